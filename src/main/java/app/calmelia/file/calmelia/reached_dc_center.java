/*
 * Lets a logged-in officer report reaching the DC center, sending the report to the server
 * together with the current GPS position. onCreate reads the officer's poid and access token from
 * SessionManager, warns once about missing connectivity or location, and marks the step done when
 * the launching intent asks for it. A click on the button with the box checked refreshes the
 * location and starts ReachedDCRequest, while the logout menu item starts LogoutRequest. Both
 * tasks share the activity's Status, message, access_token and pDialog fields. doInBackground
 * writes them off the main thread, and onPostExecute reads them to choose a toast, a local logout
 * or a return to poll_day_menu.
 */
package app.calmelia.file.calmelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class reached_dc_center extends ActionBarActivity {

    private SessionManager session;
    GPSTracker gps;
    CheckBox cb_reachedDC;
    Button btnOkay;

    Boolean isInternetPresent;
    ConnectionDetector cd;

    /**
     * Last position read from GPSTracker. Both stay 0 until canGetLocation() first succeeds,
     * and both request tasks build their longitude and latitude parameters from them.
     */
    Double latitude = 0.0, longitude = 0.0;

    JSONParser jParser = new JSONParser();
    private static final String TAG = "MAIN LOGIN";
    private static final String TAG_ACCESS_TOKEN = "access_token";
    private static final String TAG_RESULT = "result";
    private static final String TAG_SUCCESS = "success";

    /**
     * Set to "JSON=Null" by either task when the server call returns null. onPostExecute tests it
     * before looking at message.
     */
    String Status = "None";
    /**
     * Holds the raw response text, then "success" or "fail" once the result is parsed. If parsing
     * throws, it keeps the raw text, so onPostExecute matches no branch and only dismisses the
     * dialog.
     */
    String message = "None";

    HashMap<String,String> hashmap_user = null;
    /**
     * Filled in onCreate from the session's user details under "poid" and access_token. They stay
     * null when the session is not logged in, because the lookup is then skipped.
     */
    String PO_ID = null;
    String access_token = null;
    // Progress Dialog
    private ProgressDialog pDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reached_dc_center);

        android.support.v7.app.ActionBar mActionBar = getSupportActionBar();

        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xff3c8dbc));
        mActionBar.setDisplayShowTitleEnabled(false);
        // The second call wins, so the action bar ends up showing its title.
        mActionBar.setDisplayShowTitleEnabled(true);



        session = new SessionManager(getApplicationContext());
        // Without a session the user is logged out through SessionManager, but onCreate still goes
        // on to build the screen, with PO_ID and access_token left null.
        if(!session.isLoggedIn()){
            session.logoutUser();
        }
        else{
            hashmap_user  = session.getUserDetails();
            PO_ID= hashmap_user.get("poid");
            access_token = hashmap_user.get(TAG_ACCESS_TOKEN);
        }
        cd = new ConnectionDetector(getApplicationContext());
        // The no-connection alert here is only a warning. The button handler checks connectivity
        // again before anything is sent.
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (!isInternetPresent) {
            // Internet Connection is not present
            showAlertDialog(reached_dc_center.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }
        gps = new GPSTracker(reached_dc_center.this);
        if(gps.canGetLocation()){

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();


        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
        cb_reachedDC = (CheckBox) findViewById(R.id.cbReachedDC);
        btnOkay = (Button) findViewById(R.id.btnReachedDC);


        // Whether this step was already reported
        Boolean isDone = getIntent().getBooleanExtra("reached_dc", false);
        // The extra defaults to false when absent. When it is true, the box is shown checked and
        // the button disabled, so its click listener can't fire and this screen sends no further
        // report.
        if (isDone == true) {
            // This is done.
            cb_reachedDC.setChecked(true);
            btnOkay.setEnabled(false);
        }
        btnOkay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Boolean bool_reachedDC = cb_reachedDC.isChecked();
                Log.e("EVM reached Strong Room ? : ", "> " + bool_reachedDC);
                // With the box unchecked the click does nothing at all and shows no message.
                if(bool_reachedDC) {
                    isInternetPresent = cd.isConnectingToInternet();
                    Log.e("Success: ", "> onCreate button Click");
                    // check for Internet status
                    if (!isInternetPresent) {
                        // Internet Connection is not present
                        showAlertDialog(reached_dc_center.this, "No Internet Connection",
                                "You don't have internet connection.", false);
                    } else {

                        Log.e("Success: ", "> onCreate Received Evm Request sending...");
                        // The location is read again just before sending. If it can't be read, the
                        // settings alert appears but the request still starts with the latitude
                        // and longitude stored last.
                        if(gps.canGetLocation()){
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();
                        }else{
                            // can't get location
                            // GPS or Network is not enabled
                            // Ask user to enable GPS/network in settings
                            gps.showSettingsAlert();
                        }
                        // execute() returns at once, so the log line below is printed before the
                        // server has answered.
                        new ReachedDCRequest().execute();
                        Log.e("Success: ", "> onCreate Received Evm request sent.");
                    }
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // SOS, logout and camera consume the event by returning true. Help, FAQ, SOS
        // acknowledgement and emergency contacts start their activity and then fall through to the
        // superclass result.
        if (id == R.id.sos_menu) {

            Intent i = new Intent(getApplicationContext(), sos.class);
            startActivity(i);
            return true;
        }else if (id == R.id.logout_menu) {
            if(gps.canGetLocation()){
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            }else{
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }
            // The server logout carries the position refreshed just above. The local session is
            // cleared only later, in onPostExecute.
            new LogoutRequest().execute();
            return true;
        }
        else if (id == R.id.action_camera) {
            Intent i = new Intent(getApplicationContext(), Camera.class);
            startActivity(i);
            return true;
        } else if (id == R.id.help_menu) {
            Intent i = new Intent(getApplicationContext(), Guide.class);
            startActivity(i);
        } else if (id == R.id.faq_menu) {
            Intent i = new Intent(getApplicationContext(), FAQ.class);
            startActivity(i);
        }
        else if (id == R.id.sos_aka) {
            Intent i = new Intent(getApplicationContext(), AcknowledgementSOS.class);
            startActivity(i);
        }
        else if (id == R.id.emergency_contacts) {
            Intent i = new Intent(getApplicationContext(), EmergencyContacts.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a plain alert whose single OK button has an empty listener, so tapping it just closes
     * the dialog. The status argument is not read.
     */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);


        alertDialog.setButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // DO Nothing
                    }
                });
        // Showing Alert Message
        alertDialog.show();
    }
    /**
     * Logs the officer out on the server
     * */
    class LogoutRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is one field shared by both tasks, so onPostExecute dismisses whichever
            // dialog was created last.
            pDialog = new ProgressDialog(reached_dc_center.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sends the logout request
         * */
        @Override
        protected String doInBackground(String... args) {


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair(TAG_ACCESS_TOKEN, access_token));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));
            ServiceHandler serviceClient = new ServiceHandler();

            // The call blocks this background thread until the server answers. A null return
            // sets Status to "JSON=Null" and a reply sets it back to "None".
            String json = serviceClient.makeServiceCall(AppConfig.URL_LOGOUT,
                    ServiceHandler.POST, params);

            // Check if json is not null
            if (json != null) {
                Status = "None";

                try {

                    message = json;
                    JSONObject jsonObj = new JSONObject(json);

                    String result = jsonObj.getString(TAG_RESULT);

                    Log.d("Login credential Response: ", " > " + result);

                    // Only the length of the result string is checked. Exactly two characters sets
                    // message to "success". Any other length, say five, sets "fail" and also
                    // clears access_token for the rest of the activity. A response without a
                    // result key throws JSONException and leaves message as the raw text.
                    if (result.length() == 2) {

                        message = "success";
                    } else {
                        // error in response
                        message = "fail";
                        Log.e("Error: ", "> fail ");
                        message = "fail";
                        access_token=null;
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Log.e("Error: ", "> catch");
                }

            } else {
                Log.e("Error: ", "> Json length =0");
                Status = "JSON=Null";
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {
            // dismiss the dialog
            pDialog.dismiss();
            // The no-response case is tested first, so once Status holds "JSON=Null" the success
            // and fail branches below are not reached.
            if (Status == "JSON=Null")
                Toast.makeText(getApplicationContext(), "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
            else if (message == "fail") {
                // Request failed, so log out locally.
                session.logoutUser();
            } else if (message == "success") {
                // Logged out on the server.
                Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_LONG).show();

                // Both parsed outcomes end in a local logout. Only success shows the Saved toast
                // first.
                session.logoutUser();
            }
        }

    }
    /**
     * Reports that the officer reached the DC center
     * */
    class ReachedDCRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(reached_dc_center.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sends the status update
         * */
        @Override
        protected String doInBackground(String... args) {


            // Status follows whether the check box is enabled
            String status = null;
            if(cb_reachedDC.isEnabled())
            {
                status = "true";
            }
            else {
                status = "false";
            }
            Log.e("Status ? : ", "> "+status);

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair(TAG_ACCESS_TOKEN, access_token));
            // The status string goes under the reached_dc key next to poid, token and position,
            // and is posted to the PO status URL rather than the logout URL.
            params.add(new BasicNameValuePair("reached_dc", status));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));
            ServiceHandler serviceClient = new ServiceHandler();

            String json = serviceClient.makeServiceCall(AppConfig.URL_PO_STATUS,
                    ServiceHandler.POST, params);

            // Check if json is not null
            if (json != null) {
                Status = "None";

                try {

                    message = json;
                    JSONObject jsonObj = new JSONObject(json);

                    String result = jsonObj.getString(TAG_RESULT);

                    Log.d("Login credential Response: ", " > " + result);

                    // The same two-character length rule as in LogoutRequest decides success. A
                    // failure here clears the token the next request would send.
                    if (result.length() == 2) {

                        message = "success";
                    } else {
                        // error in response
                        message = "fail";
                        Log.e("Error: ", "> fail ");
                        message = "fail";
                        access_token=null;
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Log.e("Error: ", "> catch");
                }

            } else {
                Log.e("Error: ", "> Json length =0");
                Status = "JSON=Null";
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {
            // dismiss the dialog
            pDialog.dismiss();
            // A missing response only shows a toast and keeps this screen open, so the officer can
            // press the button again.
            if (Status == "JSON=Null")
                Toast.makeText(getApplicationContext(), "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
            else if (message == "fail") {
                // Request failed. So take him back to Login Screen and Logout.
                session.logoutUser();
            } else if (message == "success") {
                // Status saved, go back to the poll day menu.
                Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_LONG).show();
                // On success the officer is sent to poll_day_menu and this activity finishes, so
                // Back does not return to the already reported step.
                Intent i = new Intent (reached_dc_center.this, poll_day_menu.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                reached_dc_center.this.finish();
            }
        }

    }
}
