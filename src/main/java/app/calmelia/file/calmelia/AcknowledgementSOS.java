/*
 * Sends one SOS acknowledgement for the logged-in user and then closes the screen. onCreate loads
 * the user id and access token from the session, and a GPS fix, into fields, then starts
 * SOSAcknowledgementRequest. Its background step posts those fields and records the outcome in the
 * Status and message fields. onPostExecute reads those fields on the UI thread, shows a toast and
 * calls finish(). The progress dialog is created in onPreExecute and dismissed in onPostExecute.
 */
package app.calmelia.file.calmelia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AcknowledgementSOS extends ActionBarActivity {

    private static final String TAG = "Welcome Menu";

    JSONParser jParser=new JSONParser();
    ActionBar mActionBar;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    private ProgressDialog pDialog;
    private SessionManager session;
    GPSTracker gps;
    Double latitude = 0.0, longitude = 0.0;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private boolean isReceiverRegistered;

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_RESULT = "result";

    String EVMNumbers=null;
    private static final String TAG_ACCESS_TOKEN="access_token";

    ImageView arrow1,arrow2,arrow3,arrow4,work1,work2,work3,work4;

    String Status="None";
    String message="None";
    HashMap<String,String> hashmap_user=null;
    String PO_ID=null;
    String access_token=null;
    String CHECK_RESPONSE=null;
    String item4Value="-1";

    Boolean item1=false,item2=false,item3=false,item4=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acknowledgement_sos);


        session = new SessionManager(getApplicationContext());
        mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3c8dbc));
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);


        // When no user is logged in, logoutUser is called, but the request below still starts with
        // PO_ID and access_token left null.
        if(!session.isLoggedIn()){
            session.logoutUser();
        }else{
            hashmap_user = session.getUserDetails();
            PO_ID = hashmap_user.get("poid");
            access_token = hashmap_user.get("access_token");
        }

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // Only the flag is kept here; the request still runs, and a null reply is reported later
        // as a connection problem.
        if (!isInternetPresent) {
            // Internet Connection is not present
        }

        // Without a location fix, latitude and longitude keep their 0.0 defaults and are sent as
        // "0.0".
        gps = new GPSTracker(this);
        if(gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        }else
        {
            gps.showSettingsAlert();
        }

        // Started last so that doInBackground reads the id, token and coordinates set above.
        new SOSAcknowledgementRequest().execute();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; every other item goes to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class SOSAcknowledgementRequest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AcknowledgementSOS.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            // Cancelling only closes the dialog; the task is not tied to it, so it still runs and
            // finishes the activity.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("poid",PO_ID));
            params.add(new BasicNameValuePair("access_token",access_token));
            params.add(new BasicNameValuePair("sos","ok"));
            // If GPS could not give a location in onCreate, latitude and longitude keep 0.
            params.add(new BasicNameValuePair("longitude",longitude.toString()));
            params.add(new BasicNameValuePair("latitude",latitude.toString()));


            ServiceHandler serviceClient = new ServiceHandler();

            String jsonStr = serviceClient.makeServiceCall(AppConfig.URL_SOS_ACKNOWLEDGEMENT,ServiceHandler.POST,params);
            if (jsonStr != null) {
                Status = "None";
                try {
                    message=jsonStr;
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String result=jsonObj.getString(TAG_RESULT);

                    // A two-character result such as "ok" counts as success; "fail" has four
                    // characters and lands in the else branch, which clears access_token in this
                    // activity only, not in the session.
                    if(result.length() == 2) {
                        message = "success";
                    } else{
                        message = "fail";
                        access_token=null;
                    }

                } catch (JSONException e) {
                    // After a JSONException, for example when "result" is missing, message still
                    // holds the raw reply. That text matches neither branch in onPostExecute, so
                    // no outcome toast appears before finish.
                    e.printStackTrace();
                }

            } else {
                // Status marks a null reply from the service call; a reply above clears it.
                Status = "JSON=Null";
            }
            // Results reach onPostExecute through the Status and message fields, not through this
            // return value.
            return null;
        }

        protected void onPostExecute(final String result) {

            // dismiss the dialog
            pDialog.dismiss();
            // Status holds "JSON=Null" only when the service call gave no reply; any reply resets
            // it to "None" first.
            if(Status=="JSON=Null")
            {
                Toast.makeText(getApplicationContext(), "Please Check your internet connection.",Toast.LENGTH_LONG).show();
            }else
            {
                if(message=="fail") {
                    Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_LONG).show();
                } else  if(message=="success"){

                    Toast.makeText(getApplicationContext(), "All SOS resolved.", Toast.LENGTH_LONG).show();

                }
            }
            // finish runs on every outcome, so the screen closes after a single attempt, whether
            // it succeeded or not.
            finish();

        }
    }


}
