/*
 * Records that the signed-in user has received the EVM, and offers the shared action-bar menu,
 * including logout. onCreate loads poid and access_token from SessionManager, checks connectivity,
 * reads the GPS position and pre-sets the checkbox from the launching Intent. Pressing the button
 * with the box ticked checks the network again, refreshes the coordinates and runs
 * ReceivedEVMRequest; the logout menu item runs LogoutRequest instead. Both tasks read PO_ID,
 * access_token, latitude and longitude on a background thread. They report back through the shared
 * message, Status and pDialog fields, which onPostExecute reads on the UI thread to choose a
 * toast, a logout or a move to another screen.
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

public class received_evm extends ActionBarActivity {

    JSONParser jParser = new JSONParser();
    /**
     * Outcome flag read by both onPostExecute methods. It starts as "None", and doInBackground
     * sets it to "JSON=Null" when the service call returns null, which makes onPostExecute show
     * the connection toast instead of checking message.
     */
    String Status = "None";
    /**
     * Written by doInBackground and read by onPostExecute. It briefly holds the raw response, then
     * "success" or "fail" once the result field is checked; any other value leads onPostExecute to
     * do nothing beyond closing the dialog.
     */
    String message ="None";
    /**
     * Filled from the stored session in onCreate and sent with every request. Both stay null when
     * no login session exists, and access_token is also cleared when the server's result is not a
     * success.
     */
    String PO_ID,access_token;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and each
     * onPostExecute closes whatever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;

    private SessionManager session;
    private static final String TAG = "MAIN LOGIN";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_RESULT = "result";
    private static final String TAG_ACCESS_TOKEN = "access_token";
    /**
     * Session details map; only its "poid" and "access_token" entries are read here.
     */
    HashMap<String, String> hashmap_user = null;
    CheckBox cb_received_evm;

    // Connection detector
    ConnectionDetector cd;

    // flag for Internet connection status
    Boolean isInternetPresent;

    // GPS Location
    GPSTracker gps;
    /**
     * Boxed coordinates set from GPSTracker in onCreate and refreshed before each request; a
     * request sends the last values stored here, converted with toString().
     */
    Double latitude = 0.0;
    Double longitude = 0.0;
    Button btnOkay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_evm);

        ActionBar mActionBar = getSupportActionBar();

        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);

        // Clears the identifiers before the session lookup, so they only carry values when
        // SessionManager reports a logged-in user.
        PO_ID = null;
        access_token = null;

        session = new SessionManager(getApplicationContext());
        // Without a stored login, the session is ended through logoutUser and the identifiers stay
        // null; otherwise both are copied from the user details map.
        if (!session.isLoggedIn()) {
            //No login session stored, so log out
            session.logoutUser();
        } else {
            //If there is session then get the user details
            hashmap_user = session.getUserDetails();
            PO_ID = hashmap_user.get("poid");
            access_token = hashmap_user.get("access_token");
        }

        cd = new ConnectionDetector(getApplicationContext());
        // Connectivity is checked here only to warn the user; the click handler checks again, so
        // this result does not block a later request.
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            showAlertDialog(received_evm.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }

        //Get GPS location
        gps = new GPSTracker(received_evm.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            //Getting the GPS location
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        } else {
            // Go to settings page if GPS is not enabled
            gps.showSettingsAlert();
        }

        cb_received_evm = (CheckBox) findViewById(R.id.cbReceivedEVM);


        Intent i = getIntent();
        btnOkay = (Button) findViewById(R.id.btnReceivedEVMOK);

        // The launching Intent may pass done_or_not; when it is absent, the default false leaves
        // the checkbox and button as the layout defines them.
        Boolean isDone = i.getBooleanExtra("done_or_not",false);

        // An already recorded receipt is shown as a ticked box with the button disabled, so the
        // status cannot be submitted again from this screen.
        if(isDone){
            cb_received_evm.setChecked(true);
            btnOkay.setEnabled(false);
        }

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the box is ticked; a click with the box unticked only
                // logs the state.
                Boolean bool_receivedevm = cb_received_evm.isChecked();
                Log.e("EVM Received checked ? : ", "> " + bool_receivedevm);

                if (bool_receivedevm) {

                    // The network is checked again at click time because it may have changed since
                    // onCreate. With no connection the alert is shown and no task is started.
                    isInternetPresent = cd.isConnectingToInternet();
                    Log.e("Success: ", "> onCreate button Click");
                    //Alert box if no internet connection
                    if (!isInternetPresent) {
                        showAlertDialog(received_evm.this, "No Internet Connection",
                                "You don't have internet connection.", false);
                    } else {
                        Log.e("Success: ", "> onCreate Received Evm Request sending...");
                        // Refreshes the coordinates just before sending. When GPS is unavailable,
                        // the settings prompt is shown but the request still goes out with the
                        // coordinates stored earlier.
                        if (gps.canGetLocation()) {
                            //Getting the GPS location
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();
                        } else {
                            // Go to settings page if GPS is not enabled
                            gps.showSettingsAlert();
                        }
                        // Runs the request off the UI thread; its onPostExecute decides between a
                        // toast, a logout and returning to welcome_menu.
                        new ReceivedEVMRequest().execute();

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

    /**
     * The SOS and camera items start their screen and return true at once. Help, FAQ, SOS
     * acknowledgement and emergency contacts start their screen and then fall through to the
     * superclass call, which decides the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.sos_menu) {
            //Open SOS and acknowledgement panel
            Intent i = new Intent(getApplicationContext(), sos.class);
            startActivity(i);

            return true;


        } else if (id == R.id.logout_menu) {
            // The logout request carries the current location too, so the coordinates are
            // refreshed first; without GPS the settings prompt appears and the earlier coordinates
            // are sent.
            if (gps.canGetLocation()) {
                //Getting the GPS location
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            } else {
                // Go to settings page if GPS is not enabled
                gps.showSettingsAlert();
            }

            // The local session is ended in onPostExecute after the server replies, not here.
            new LogoutRequest().execute();


            return true;

        } else if (id == R.id.action_camera) {
            Intent i = new Intent(getApplicationContext(), Camera.class);
            startActivity(i);

            return true;

        } else if (id == R.id.help_menu) {
            Intent i = new Intent(getApplicationContext(), Guide.class);
            startActivity(i);

        } else if (id == R.id.faq_menu) {
            Intent i = new Intent(getApplicationContext(), FAQ.class);
            startActivity(i);

        } else if (id == R.id.sos_aka) {
            Intent i = new Intent(getApplicationContext(), AcknowledgementSOS.class);
            startActivity(i);

        } else if (id == R.id.emergency_contacts) {
            Intent i = new Intent(getApplicationContext(), EmergencyContacts.class);
            startActivity(i);
        }

        // Reached by the help, FAQ, acknowledgement and emergency-contact items, as well as by any
        // id not handled above.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Function to display simple Alert Dialog
     *
     * @param context - application context
     * @param title   - alert dialog title
     * @param message - alert message
     * @param status  - unused
     */

    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        // Builds and shows a one-button dialog on the given context, with the caller's title and
        // message shown as passed.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Set Dialog Title
        alertDialog.setTitle(title);

        // Set Dialog Message
        alertDialog.setMessage(message);

        // Set OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            // Empty handler: pressing OK only closes the dialog and triggers nothing else.
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * ——————————————– AsyncTask for logging out ——————————————–
     */

    class LogoutRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background work starts. setCancelable(true) lets
            // the user close it with the back button while the request keeps running.
            pDialog = new ProgressDialog(received_evm.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Logout request
         */
        @Override
        protected String doInBackground(String... args) {

            // Building Parameters

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));


            // Calling webservice
            ServiceHandler serviceClient = new ServiceHandler();

            // Sends the parameters to the logout endpoint, with the method code 2 passed as is; a
            // null return is treated as a network failure.
            String json = serviceClient.makeServiceCall(AppConfig.URL_LOGOUT,
                    ServiceHandler.POST, params);

            if (json != null) {
                Status = "None";
                try {
                    // Holds the raw response until the result check replaces it. If parsing fails,
                    // message keeps this text and matches neither branch in onPostExecute.
                    message = json;

                    // converting response to JSON object after converting to a string

                    JSONObject jsonreceived = new JSONObject(json);


                    // getString throws JSONException when the response has no "result" key, which
                    // lands in the catch below with message still holding the raw text.
                    String result_server = jsonreceived.getString(TAG_RESULT);


                    Log.d("Login credential Response: ", " > " + result_server);

                    // Success is decided only by the length of the result string. A two-character
                    // value such as "ab" sets "success", while "abc" or an empty string sets
                    // "fail".
                    if (result_server.length() == 2) {
                        message = "success";

                    } else {
                        message = "fail";
                        Log.e("Error: ", "> fail ");

                        message = "fail";
                        // Clearing the in-memory token means any further request from this
                        // activity would send a null access_token.
                        access_token = null;
                    }


                } catch (JSONException e) {
                    // Parse errors are only logged, and no "success" or "fail" outcome is written
                    // to message.
                    e.printStackTrace();
                    Log.e("Error: ", "> catch");

                }


            } else {
                //for log checking
                Log.e("Error: ", "> Json length =0");
                // Marks a network failure for onPostExecute, which then shows a toast and leaves
                // the session in place.
                Status = "JSON=Null";

            }


            // The return value is unused; outcomes travel through the message and Status fields
            // instead.
            return null;
        }

        /**
         * After completing background task user logged out
         **/

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground, and the dialog is closed first whatever
            // the outcome.
            pDialog.dismiss();
            //for network connectivity
            if (Status == "JSON=Null") {

                Toast.makeText(getApplicationContext(),
                        "NULL JSON: Please check your internet connection.",
                        android.widget.Toast.LENGTH_LONG).show();

            } else {
                // Both a failed and a successful reply end the local session; only success shows
                // the toast first.
                if (message == "fail") {
                    session.logoutUser();

                } else if (message == "success") {
                    Toast.makeText(getApplicationContext(),
                            "Saved.",
                            android.widget.Toast.LENGTH_LONG).show();
                    session.logoutUser();
                }
            }

        }
    }

    /**
     * ——————————————– AsyncTask for sending the EVM received status ——————————————–
     */

    class ReceivedEVMRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same dialog setup as the logout task; it replaces the dialog held in pDialog.
            pDialog = new ProgressDialog(received_evm.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * EVM received status request
         */
        @Override
        protected String doInBackground(String... args) {

            // Copies the identifiers read in onCreate; both may be null when no session was found.
            Boolean bool_evm_received = cb_received_evm.isEnabled();


            // Building Parameters

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            // The receipt is always sent as the literal "true", because the task is only started
            // when the checkbox is ticked.
            params.add(new BasicNameValuePair("received_evm", "true"));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));


            // Calling webservice
            ServiceHandler serviceClient = new ServiceHandler();

            // Posts the receipt and coordinates to the status endpoint with the method code 2; a
            // null reply marks Status for the connection toast.
            String json = serviceClient.makeServiceCall(AppConfig.URL_PO_STATUS,
                    ServiceHandler.POST, params);

            if (json != null) {
                Status = "None";
                try {
                    message = json;

                    // converting response to JSON object after converting to a string

                    JSONObject jsonreceived = new JSONObject(json);


                    String result_server = jsonreceived.getString(TAG_RESULT);


                    // Same length rule as the logout task: a result of length 2 means success, and
                    // any other length means fail.
                    if (result_server.length() == 2) {
                        message = "success";

                    } else {
                        message = "fail";
                        Log.e("Error: ", "> fail ");

                        message = "fail";
                        // A failed status update also drops the in-memory token, and onPostExecute
                        // then ends the session.
                        access_token = null;
                    }


                } catch (JSONException e) {
                    // Parse errors leave message holding the raw reply, so onPostExecute does
                    // nothing more after closing the dialog.
                    e.printStackTrace();
                    Log.e("Error: ", "> catch");

                }


            } else {
                //for log checking
                Log.e("Error: ", "> Json length =0");
                Status = "JSON=Null";

            }


            return null;
        }

        /**
         * After completing background task go back to the menu
         **/

        @Override
        protected void onPostExecute(String result) {
            // Closes the progress dialog before acting on the outcome.
            pDialog.dismiss();
            //for network connectivity
            if (Status == "JSON=Null") {

                Toast.makeText(getApplicationContext(),
                        "NULL JSON: Please check your internet connection.",
                        android.widget.Toast.LENGTH_LONG).show();

            } else {
                // A rejected update ends the session through SessionManager; no retry is offered.
                if (message == "fail") {
                    session.logoutUser();

                } else if (message == "success") {
                    Toast.makeText(getApplicationContext(),
                            "Saved.",
                            android.widget.Toast.LENGTH_LONG).show();

                    // After a saved receipt, the user is sent to welcome_menu, and this activity
                    // is finished so the back button does not return to it.
                    Intent i = new Intent(received_evm.this,welcome_menu.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            }

        }
    }


}
