/*
 * Shows the logged-in user's emergency contacts as a numbered list. onCreate reads the user id and
 * token from the session, checks connectivity, takes a GPS fix and starts GetContactsRequest. That
 * request copies the reply's contacts array into a two-column array, which onPostExecute formats
 * into the text view. The options menu opens other screens or starts LogoutRequest, which posts
 * the same id, token and coordinates and then ends the session. Both tasks share the Status and
 * message fields: doInBackground writes them and onPostExecute reads them. latitude and longitude
 * hold whichever fix was taken last.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContacts extends ActionBarActivity {

    private static final String TAG = "MAIN LOGIN";
    JSONParser jParser =new JSONParser();

    ConnectionDetector cd;

    Boolean isInternetPresent = false;
    private ProgressDialog pDialog;
    private SessionManager session;
    GPSTracker gps;
    Double latitude = 0.0, longitude = 0.0;
    Button btnOkay;


    private static final String TAG_SUCCESS = "success";
    private static final String TAG_RESULT = "result";

    String Status="None";
    String message="None";
    HashMap<String,String> hashmap_user=null;
    String PO_ID=null;
    String access_token=null;

    TextView tv_contacts;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contacts);

        tv_contacts=(TextView)findViewById(R.id.tvEmergency_contacts);



                ActionBar mActionBar = getSupportActionBar();
                assert mActionBar != null;
                mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3c8dbc));
                mActionBar.setDisplayShowTitleEnabled(false);
                mActionBar.setDisplayShowTitleEnabled(true);


                session = new SessionManager(getApplicationContext());

                // When no user is logged in, logoutUser is called while PO_ID and access_token
                // stay null; the contacts request below still starts and sends them as null
                // values.
                if(!session.isLoggedIn()){
                    session.logoutUser();
                }else{
                    hashmap_user = session.getUserDetails();
                    PO_ID = hashmap_user.get("poid");
                    access_token = hashmap_user.get("access_token");
                }



                cd = new ConnectionDetector(getApplicationContext());
                isInternetPresent = cd.isConnectingToInternet();
                // The alert only informs the user; the contacts request still runs, and a null
                // reply shows the "NULL JSON" toast.
                if (!isInternetPresent) {
                    // Internet Connection is not present
                    showAlertDialog(EmergencyContacts.this, "No Internet Connection",
                            "You don't have internet connection.", false);
                }



                // Without a fix, latitude and longitude keep 0.0 and are posted as "0.0".
                gps = new GPSTracker(this);
                if(gps.canGetLocation()) {
                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();
                }else
                {
                    gps.showSettingsAlert();
                }

        // Started after the fields above are set, because its doInBackground reads PO_ID,
        // access_token and the coordinates.
        new GetContactsRequest().execute();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The sos and camera items return true after opening their screens; the help and faq items
        // open theirs and then fall through to the superclass call.
        if (id == R.id.sos_menu) {

            Intent i = new Intent(getApplicationContext(), sos.class);
            startActivity(i);
            return true;
        }else if (id == R.id.logout_menu) {

            // The location is read again so the logout post carries a current fix; if none is
            // available, the previous values are sent.
            if(gps.canGetLocation()) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            }else
            {
                gps.showSettingsAlert();
            }

            new LogoutRequest().execute();
            return true;
        }
        else if (id == R.id.action_camera) {
            Intent i = new Intent(getApplicationContext(), Camera.class);
            startActivity(i);
            return true;
        }
        else if (id == R.id.help_menu) {
            Intent i = new Intent(getApplicationContext(), Guide.class);
            startActivity(i);
        }
        else if (id == R.id.faq_menu) {
            Intent i = new Intent(getApplicationContext(), FAQ.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a one-button alert whose OK listener is empty, so pressing it only closes the dialog.
     */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);


        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Ends the session when the server answers either success or fail. On a null reply it only
     * shows a toast and the user stays logged in.
     */
    class LogoutRequest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EmergencyContacts.this);
            pDialog.setMessage("Logging Out. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("poid",PO_ID));
            params.add(new BasicNameValuePair("access_token",access_token));
            params.add(new BasicNameValuePair("longitude",longitude.toString()));
            params.add(new BasicNameValuePair("latitude",latitude.toString()));


            ServiceHandler serviceClient = new ServiceHandler();

            String jsonStr = serviceClient.makeServiceCall(AppConfig.URL_LOGOUT,ServiceHandler.POST,params);
            if (jsonStr != null) {
                Status = "None";
                try {
                    message=jsonStr;
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String result=jsonObj.getString(TAG_RESULT);

                    // A two-character result such as "ok" means success; any other length is
                    // treated as failure and clears the in-memory access_token.
                    if(result.length() == 2) {
                        message = "success";
                    } else{
                        message = "fail";
                        Log.e("Error: ", "> fail ");
                        access_token=null;
                    }

                } catch (JSONException e) {
                    // After a JSONException, message still holds the raw reply. That matches
                    // neither branch in onPostExecute, so the session is not ended.
                    e.printStackTrace();
                    Log.e("Error: ", "> catch");
                }

            } else {
                 Log.e("Error: ", "> Json length =0");
                Status = "JSON=Null";
            }
            return null;
        }

        protected void onPostExecute(final String result) {

            // dismiss the dialog
            pDialog.dismiss();
            // Status holds "JSON=Null" only when the service call returned null; a reply resets it
            // to "None".
            if(Status=="JSON=Null")
            {
                Toast.makeText(getApplicationContext(), "NULL JSON",Toast.LENGTH_LONG).show();
            }else
            {
                if(message=="fail") {
                    session.logoutUser();
                } else  if(message=="success"){
                    Toast.makeText(getApplicationContext(), "Successfully Logged Out.", Toast.LENGTH_LONG).show();
                    session.logoutUser();
                }
            }

        }
    }

    /**
     * One row per contact, with the contact value at index 0 and the name at index 1; null until a
     * successful reply is parsed.
     */
    String [][] contacts=null;

    /**
     * Runs without a progress dialog; the list simply appears in tv_contacts when the reply has
     * been parsed.
     */
    class GetContactsRequest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("poid",PO_ID));
            params.add(new BasicNameValuePair("access_token",access_token));
            params.add(new BasicNameValuePair("longitude",longitude.toString()));
            params.add(new BasicNameValuePair("latitude",latitude.toString()));


            ServiceHandler serviceClient = new ServiceHandler();

            String jsonStr = serviceClient.makeServiceCall(AppConfig.URL_GET_EMERGENCY_CONTACTS,ServiceHandler.POST,params);
            // Set before the null check, so a null reply leaves message null as well as setting
            // Status.
            message=jsonStr;
            if (jsonStr != null) {
                Status = "None";
                try {
                    message=jsonStr;
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String result=jsonObj.getString(TAG_RESULT);

                    Log.d("Get Contacts Response: ", " > " + result+"-:"+jsonStr );

                    if(result.length() == 2) {
                        message = "success";
                        // message is already "success" here. If "contacts" is missing,
                        // getJSONArray throws and contacts stays null, and onPostExecute then
                        // still tries to display it.
                        JSONArray arrJson = jsonObj.getJSONArray("contacts");
                        JSONObject jobj;
                        // The array is sized to the reply; an empty contacts array gives zero
                        // rows.
                        contacts=new String[arrJson.length()][2];
                        for(int i=0;i<arrJson.length();i++){
                            jobj=arrJson.getJSONObject(i);
                            contacts[i][0]=jobj.getString("contact");
                            contacts[i][1]=jobj.getString("name");

                        }
                    } else{
                        message = "fail";
                        Log.e("Error: ", "> fail ");
                        access_token=null;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }

            } else {
                Log.e("Error: ", "> Json length =0");
                Status = "JSON=Null";
            }
            return null;
        }

        protected void onPostExecute(final String result) {

            if(Status=="JSON=Null")
            {
                Toast.makeText(getApplicationContext(), "NULL JSON",Toast.LENGTH_LONG).show();
            }else
            {
                // A failed result leaves the text view unchanged.
                if(message=="fail") {
                } else  if(message=="success"){
                    String displayString=null;
                    // Any exception while building or setting the text, such as contacts being
                    // null, is caught and ignored, so the view keeps its old text. With zero
                    // contacts the loop is skipped and setText receives null.
                    try {
                        // Numbering starts at 1 for display while rows are read at i-1, so with
                        // two contacts the text becomes "1. Name:\tNumber\n2. Name:\tNumber\n".
                        for(Integer i=1;i<=contacts.length;i++){

                            // The first line starts the string, since displayString begins as null
                            // and appending to it would print "null".
                            if(i==1){
                                displayString=i.toString()+". "+contacts[i-1][1]+":\t"+contacts[i-1][0]+"\n";
                            }else {
                                displayString=displayString+i.toString()+". "+contacts[i-1][1]+":\t"+contacts[i-1][0]+"\n";
                            }
                        }
                        tv_contacts.setText(displayString);
                    }catch(Exception e){
                        }

                }
            }

        }
    }





}
