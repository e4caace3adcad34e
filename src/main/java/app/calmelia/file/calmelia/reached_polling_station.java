/*
 * Lets a logged-in officer report reaching the polling station, posting that status with the
 * current GPS position to the server. onCreate loads poid and access token from SessionManager, or
 * logs out and finishes when there is no session. It then reads the location, warns about missing
 * connectivity, and marks the step done when the launching intent says so. Pressing the button
 * with the box checked refreshes the position and runs ReachedPollingStationRequest, while the
 * logout menu item runs LogoutRequest. Both tasks write the shared Status, message and
 * access_token fields in the background and read them in onPostExecute to decide between a toast,
 * a logout or a return to welcome_menu.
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

public class reached_polling_station extends ActionBarActivity {

    private SessionManager session;
    GPSTracker gps;
    CheckBox cb_reached_station;
    Button btnOkay;

    Boolean isInternetPresent;
    ConnectionDetector cd;

    /**
     * Last position from GPSTracker. Both are 0 until a successful read, and both request tasks
     * send them as the longitude and latitude parameters.
     */
    Double latitude = 0.0, longitude = 0.0;

    JSONParser jParser = new JSONParser();
    private static final String TAG = "MAIN LOGIN";
    private static final String TAG_ACCESS_TOKEN = "access_token";
    private static final String TAG_RESULT = "result";
    private static final String TAG_SUCCESS = "success";

    /**
     * Becomes "JSON=Null" when either task gets a null response. onPostExecute checks it ahead of
     * message.
     */
    String Status = "None";
    /**
     * Takes the raw response text, then "success" or "fail" after parsing. A JSONException leaves
     * the raw text in place, so onPostExecute only dismisses the dialog.
     */
    String message = "None";

    HashMap<String,String> hashmap_user = null;
    /**
     * Read from the session's user details in onCreate. They stay null when there is no session.
     */
    String PO_ID = null;
    String access_token = null;
    // Progress Dialog
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reached_polling_station);
        android.support.v7.app.ActionBar mActionBar = getSupportActionBar();

        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xff3c8dbc));
        mActionBar.setDisplayShowTitleEnabled(false);
        // The later call overrides the earlier one, so the title stays visible.
        mActionBar.setDisplayShowTitleEnabled(true);


        session = new SessionManager(getApplicationContext());
        if(!session.isLoggedIn()){
            session.logoutUser();
            // finish() closes this screen right after the local logout, but onCreate keeps running
            // to its end, with PO_ID and access_token still null.
            finish();
        }
        else{
            hashmap_user  = session.getUserDetails();
            PO_ID= hashmap_user.get("poid");
            access_token = hashmap_user.get(TAG_ACCESS_TOKEN);
        }

        gps = new GPSTracker(reached_polling_station.this);
        // Location is read before the connectivity check here, so the settings alert and the
        // no-connection alert can both appear on start.
        if(gps.canGetLocation()){

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();


        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
        cd = new ConnectionDetector(getApplicationContext());
        // This check only warns. The click handler repeats it before sending.
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (!isInternetPresent) {
            // Internet Connection is not present
            showAlertDialog(reached_polling_station.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }
        cb_reached_station = (CheckBox) findViewById(R.id.cbReachedPollingStation);
        btnOkay = (Button) findViewById(R.id.btnReachedPollingStationOK);



        // Whether this step was already reported
        Boolean isDone = getIntent().getBooleanExtra("done_or_not", false);
        // The "done_or_not" extra defaults to false. When it is true, the box is pre-checked and
        // the button disabled, so no click can start another report.
        if (isDone == true) {
            // This is done.
            cb_reached_station.setChecked(true);
            btnOkay.setEnabled(false);
        }
        btnOkay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Boolean bool_reached_station = cb_reached_station.isChecked();
                Log.e("EVM Received checked ? : ","> "+bool_reached_station);
                // An unchecked box makes the click a no-op, with no message shown.
                if(bool_reached_station) {
                    isInternetPresent = cd.isConnectingToInternet();
                    Log.e("Success: ", "> onCreate button Click");
                    // check for Internet status
                    if (!isInternetPresent) {
                        // Internet Connection is not present
                        showAlertDialog(reached_polling_station.this, "No Internet Connection",
                                "You don't have internet connection.", false);
                    } else {

                        Log.e("Success: ", "> onCreate Reached Polling Status Request sending...");
                        // The position is refreshed right before sending. If it can't be read, the
                        // settings alert is shown and the request still goes out with the last
                        // stored coordinates.
                        if(gps.canGetLocation()){
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();
                        }else{
                            // can't get location
                            // GPS or Network is not enabled
                            // Ask user to enable GPS/network in settings
                            gps.showSettingsAlert();
                        }
                        // Runs asynchronously; the result is handled in onPostExecute on the main
                        // thread.
                        new ReachedPollingStationRequest().execute();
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

        // SOS, logout and camera return true after handling the item. Help, FAQ, SOS
        // acknowledgement and emergency contacts start their screen and then return the superclass
        // result.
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
            // The position is refreshed before the server logout. The local session is cleared in
            // onPostExecute once the answer arrives.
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
     * Shows an alert with one OK button whose listener is empty, so OK only closes it. The status
     * parameter has no effect.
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
            // pDialog is shared with ReachedPollingStationRequest, so the most recently created
            // dialog is the one dismissed.
            pDialog = new ProgressDialog(reached_polling_station.this);
            pDialog.setMessage("Logging Out. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sends the logout request
         * */
        @Override
        protected String doInBackground(String... args) {


            if(cb_reached_station.isEnabled())
            {
            }

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair(TAG_ACCESS_TOKEN, access_token));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));
            ServiceHandler serviceClient = new ServiceHandler();

            // Blocks the background thread until the server replies. Only a null reply sets
            // Status.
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

                    // Success depends only on the result string being exactly two characters long.
                    // A result of, say, four characters sets "fail" and nulls access_token. A
                    // missing result key throws and leaves message as the raw response.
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
            // A no-response Status is tested first and hides the other branches.
            if (Status == "JSON=Null")
                Toast.makeText(getApplicationContext(), "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
            else if (message == "fail") {
                // Request failed, so log out locally.
                session.logoutUser();
            } else if (message == "success") {
                // Logged out on the server.
                Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_LONG).show();

                // Both parsed outcomes clear the local session. Success adds the Saved toast.
                session.logoutUser();
            }
        }

    }
    /**
     * Reports that the officer reached the polling station
     * */
    class ReachedPollingStationRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(reached_polling_station.this);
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
            // The value computed here becomes the reached_polling_station parameter below.
            if(cb_reached_station.isEnabled())
            {
                status = "true";
            }
            else {
                status = "false";
            }

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair(TAG_ACCESS_TOKEN, access_token));
            // This status is posted to the PO status URL, alongside poid, token and position,
            // under the reached_polling_station key.
            params.add(new BasicNameValuePair("reached_polling_station", status));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));
            ServiceHandler serviceClient = new ServiceHandler();

            String json = serviceClient.makeServiceCall(AppConfig.URL_PO_STATUS,
                    ServiceHandler.POST, params);
            // Logs the status sent together with the raw reply, which may be null at this point.
            Log.d("Login credential Response: ", " > " + status +"-> "+ json);
            // Check if json is not null
            if (json != null) {
                Status = "None";

                try {

                    message = json;
                    JSONObject jsonObj = new JSONObject(json);

                    String result = jsonObj.getString(TAG_RESULT);

                    Log.d("Login credential Response: ", " > " +status+ result);

                    // The same two-character length test as in LogoutRequest decides success. A
                    // failure also clears access_token for any later request from this activity.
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
            // A missing response only shows a toast and leaves the screen open for another try.
            if (Status == "JSON=Null")
                Toast.makeText(getApplicationContext(), "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
            else if (message == "fail") {
                // Request failed. So take him back to Login Screen and Logout.
                session.logoutUser();
            } else if (message == "success") {
                // Status saved, go back to the welcome menu.
                Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_LONG).show();
                // On success the officer returns to welcome_menu and this activity finishes, so
                // Back does not reopen the reported step.
                Intent i = new Intent (reached_polling_station.this, welcome_menu.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                reached_polling_station.this.finish();
            }
        }

    }
}
