/*
 * Records that the signed-in user has received the release order, and offers the shared action-bar
 * menu, including logout. onCreate reads poid and access_token from SessionManager, warns when
 * offline, reads the GPS position and ticks the checkbox when the launching Intent says the order
 * was already received. The button starts ReceivedReleaseOrderRequest only while the box is ticked
 * and the network is up; the logout menu item starts LogoutRequest. Both tasks build their
 * parameters from fields set on the UI thread and leave their outcome in the shared message and
 * Status fields. onPostExecute then uses those fields to show a toast, end the session or move to
 * poll_day_menu.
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

public class received_release_order extends ActionBarActivity {


    JSONParser jParser = new JSONParser();
    /**
     * Becomes "JSON=Null" when a service call returns null; onPostExecute tests this before
     * message and then shows only the connection toast.
     */
    String Status = "None";
    /**
     * Shared result slot: the raw response first, then "success" or "fail" after the result length
     * check; a value left as raw text matches neither onPostExecute branch.
     */
    String message ="None";
    /**
     * Copied from the session in onCreate and sent with each request. They stay null without a
     * login session, and access_token is set to null after a failed reply.
     */
    String PO_ID,access_token;
    /**
     * Both tasks overwrite this field in onPreExecute, and onPostExecute closes whichever dialog
     * it holds at that time.
     */
    private ProgressDialog pDialog;

    private SessionManager session;
    private static final String TAG = "MAIN LOGIN";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_RESULT = "result";
    private static final String TAG_ACCESS_TOKEN = "access_token";
    /**
     * Only the "poid" and "access_token" entries of this session map are used.
     */
    HashMap<String, String> hashmap_user = null;
    CheckBox cb_received_release_order;

    // Connection detector
    ConnectionDetector cd;

    // flag for Internet connection status
    Boolean isInternetPresent;

    // GPS Location
    GPSTracker gps;
    /**
     * Set in onCreate and again before each request when GPS is available; otherwise the earlier
     * values are what the request sends.
     */
    Double latitude = 0.0;
    Double longitude = 0.0;
    Button btnOkay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_release_order);

        ActionBar mActionBar = getSupportActionBar();

        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);

        // Starts the identifiers as null, so they only hold values after SessionManager confirms a
        // login.
        PO_ID = null;
        access_token = null;

        session = new SessionManager(getApplicationContext());
        // With no stored login, logoutUser is called and the identifiers remain null; with one,
        // both are read from the user details.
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
        // This first check only raises a warning dialog; the button handler repeats the check
        // before sending.
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            showAlertDialog(received_release_order.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }

        //Get GPS location
        gps = new GPSTracker(received_release_order.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            //Getting the GPS location
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        } else {
            // Go to settings page if GPS is not enabled
            gps.showSettingsAlert();
        }


        cb_received_release_order = (CheckBox) findViewById(R.id.cbReceivedReleaseOrder);


        btnOkay = (Button) findViewById(R.id.btnReceivedReleaseOrder);

        Intent i = getIntent();
        // Reads the received_release extra, defaulting to false when the Intent lacks it.
        Boolean isDone = i.getBooleanExtra("received_release",false);

        // A release order already marked as received is shown ticked, with the button disabled so
        // it cannot be sent twice.
        if(isDone){
            cb_received_release_order.setChecked(true);
            btnOkay.setEnabled(false);
        }

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send path is only entered when the checkbox is ticked; otherwise the click
                // is just logged.
                Boolean bool_received_release_order = cb_received_release_order.isChecked();
                Log.e("EVM Received Release Order ? : ", "> " + bool_received_release_order);

                if (bool_received_release_order) {

                    // Checked again at click time; when offline, the alert is shown and no request
                    // is started.
                    isInternetPresent = cd.isConnectingToInternet();
                    Log.e("Success: ", "> onCreate button Click");
                    //Alert box if no internet connection
                    if (!isInternetPresent) {
                        showAlertDialog(received_release_order.this, "No Internet Connection",
                                "You don't have internet connection.", false);
                    } else {
                        Log.e("Success: ", "> onCreate Received Evm Request sending...");
                        // Coordinates are refreshed right before sending. If GPS is off, the
                        // settings prompt is shown and the stored coordinates are sent anyway.
                        if (gps.canGetLocation()) {
                            //Getting the GPS location
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();
                        } else {
                            // Go to settings page if GPS is not enabled
                            gps.showSettingsAlert();
                        }

                        // The request runs in the background; on success, onPostExecute moves to
                        // poll_day_menu and finishes this screen.
                        new ReceivedReleaseOrderRequest().execute();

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
     * SOS, logout and camera return true directly. Help, FAQ, acknowledgement and emergency
     * contacts start their screen and then return whatever the superclass call returns.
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
            // Logout also reports location, so the coordinates are refreshed first when GPS allows
            // it.
            if (gps.canGetLocation()) {
                //Getting the GPS location
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            } else {
                // Go to settings page if GPS is not enabled
                gps.showSettingsAlert();
            }

            // The session is only ended once the task's onPostExecute has the server reply.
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

        // Also returns here for items this method does not handle.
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
        // Shows a dialog with the given title and message on the supplied context, using a single
        // OK button.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Set Dialog Title
        alertDialog.setTitle(title);

        // Set Dialog Message
        alertDialog.setMessage(message);

        // Set OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            // The OK handler does nothing, so pressing it simply closes the dialog.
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
            // Unlike the status task, this dialog shows a logging-out message; it can be cancelled
            // with back while the request continues.
            pDialog = new ProgressDialog(received_release_order.this);
            pDialog.setMessage("Logging Out. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Logout request
         */
        @Override
        protected String doInBackground(String... args) {

            // Local copies of the session fields go into the request as name-value pairs.

            // Building Parameters

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));


            // Calling webservice
            ServiceHandler serviceClient = new ServiceHandler();

            // Calls the logout endpoint with method code 2; a null result counts as no network.
            String json = serviceClient.makeServiceCall(AppConfig.URL_LOGOUT,
                    ServiceHandler.POST, params);

            if (json != null) {
                Status = "None";
                try {
                    // Kept as the raw reply until the result check; a JSONException leaves it that
                    // way, so onPostExecute only closes the dialog.
                    message = json;

                    // converting response to JSON object after converting to a string

                    JSONObject jsonreceived = new JSONObject(json);


                    // A missing "result" key throws JSONException and skips the length check.
                    String result_server = jsonreceived.getString(TAG_RESULT);


                    // Only the length of the result decides the outcome: a two-letter value such
                    // as "ab" gives "success", and "a" or "abc" gives "fail".
                    if (result_server.length() == 2) {
                        message = "success";

                    } else {
                        message = "fail";
                        Log.e("Error: ", "> fail ");

                        message = "fail";
                        // Drops the in-memory token after a failed reply; onPostExecute ends the
                        // session next.
                        access_token = null;
                    }


                } catch (JSONException e) {
                    // Parsing problems are logged only, and no "success" or "fail" is recorded.
                    e.printStackTrace();
                    Log.e("Error: ", "> catch");

                }


            } else {
                //for log checking
                Log.e("Error: ", "> Json length =0");
                // Tells onPostExecute to show the connection toast instead of acting on message.
                Status = "JSON=Null";

            }


            // Null is returned because the outcome is passed through fields, not through the
            // result.
            return null;
        }

        /**
         * After completing background task user logged out
         **/

        @Override
        protected void onPostExecute(String result) {
            // Closes the dialog on the UI thread before the outcome is examined.
            pDialog.dismiss();
            //for network connectivity
            if (Status == "JSON=Null") {

                Toast.makeText(getApplicationContext(),
                        "NULL JSON: Please check your internet connection.",
                        android.widget.Toast.LENGTH_LONG).show();

            } else {
                // Either outcome ends the local session; success adds a "Saved." toast first.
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
     * ——————————————– AsyncTask for sending the release order received status ——————————————–
     */

    class ReceivedReleaseOrderRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same progress dialog as the logout task, stored in the same pDialog field.
            pDialog = new ProgressDialog(received_release_order.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Release order received status request
         */
        @Override
        protected String doInBackground(String... args) {

            // Uses the identifiers loaded in onCreate, which are null when no session was found.
            Boolean bool_release_order = cb_received_release_order.isEnabled();
            String release_order;

            //enabled or not, if true then String will be "true" else "false"
            if (bool_release_order){

                release_order = "true";

            } else{

                release_order ="false";

            }

            Log.e("Status ? : ", "> " + release_order);


            // Building Parameters

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            // Sends the textual flag built above under received_release, together with the
            // identity and coordinates.
            params.add(new BasicNameValuePair("received_release", release_order));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));


            // Calling webservice
            ServiceHandler serviceClient = new ServiceHandler();

            // Posts to the status endpoint with method code 2; a null reply sets Status for the
            // toast path.
            String json = serviceClient.makeServiceCall(AppConfig.URL_PO_STATUS,
                    ServiceHandler.POST, params);

            if (json != null) {
                Status = "None";
                try {
                    message = json;

                    // converting response to JSON object after converting to a string

                    JSONObject jsonreceived = new JSONObject(json);


                    // A missing "result" key throws JSONException, leaving message as the raw
                    // reply.
                    String result_server = jsonreceived.getString(TAG_RESULT);


                    Log.d("Login credential Response: ", " > " + result_server);

                    // A result of exactly two characters counts as success; every other length is
                    // a failure.
                    if (result_server.length() == 2) {
                        message = "success";

                    } else {
                        message = "fail";
                        Log.e("Error: ", "> fail ");

                        message = "fail";
                        // After a failed update, the token is dropped and onPostExecute ends the
                        // session.
                        access_token = null;
                    }


                } catch (JSONException e) {
                    // Parse errors are logged only; onPostExecute then closes the dialog and does
                    // nothing else.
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
         * After completing background task go back to the poll day menu
         **/

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before the outcome is handled.
            pDialog.dismiss();
            //for network connectivity
            if (Status == "JSON=Null") {

                Toast.makeText(getApplicationContext(),
                        "NULL JSON: Please check your internet connection.",
                        android.widget.Toast.LENGTH_LONG).show();

            } else {
                if (message == "fail") {

                    // A rejected update logs the user out rather than leaving the screen open for
                    // another try.
                    session.logoutUser();

                } else if (message == "success") {
                    Toast.makeText(getApplicationContext(),
                            "Saved.",
                            android.widget.Toast.LENGTH_LONG).show();

                    // On success, the user returns to poll_day_menu, and finish() removes this
                    // screen so back does not reach it.
                    Intent i = new Intent(received_release_order.this,poll_day_menu.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            }

        }
    }





}
