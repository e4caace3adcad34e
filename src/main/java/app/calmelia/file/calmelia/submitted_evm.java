/*
 * Lets the user confirm with a checkbox that the EVM was submitted, and posts a sealed_evm flag
 * with the current GPS position to the status endpoint. onCreate loads poid and access_token from
 * the session, warns when offline and takes a first location fix. When the sealed_evm extra is
 * true, it checks the box and disables the button. A click sends SubmittedEVMRequest only while
 * the box is checked; the logout menu item runs LogoutRequest. Both tasks share pDialog, Status,
 * message and access_token, which doInBackground writes and onPostExecute reads to show a toast,
 * log out or return to poll_day_menu.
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

public class submitted_evm extends ActionBarActivity {

    /**
     * One dialog field serves both tasks: onPreExecute stores a fresh instance and onPostExecute
     * dismisses whichever one is stored when it runs.
     */
    private ProgressDialog pDialog;
    JSONParser jParser = new JSONParser();
    /**
     * Becomes the literal "JSON=Null" after a null response and is checked first in onPostExecute,
     * ahead of message.
     */
    String Status = "None";
    /**
     * Holds the raw body until the result field is read, then "success" or "fail".
     */
    String message = "None";
    HashMap<String, String> hashmap_user = null;
    /**
     * PO_ID and access_token stay null unless a session exists when onCreate runs.
     */
    String PO_ID = null;
    String access_token = null;

    private SessionManager session;
    private static final String TAG = "MAIN LOGIN";
    private static final String TAG_ACCESS_TOKEN = "access_token";
    /**
     * Response key whose string length decides the outcome.
     */
    private static final String TAG_RESULT = "result";
    private static final String TAG_SUCCESS = "success";

    // flag for Internet connection status
    Boolean isInternetPresent;
    // Connection detector class
    ConnectionDetector cd;
    // GPSTracker class
    GPSTracker gps;

    Button btnOkay;
    CheckBox cb_submitted_evm;
    /**
     * Latest coordinates from GPSTracker, refreshed before each send and logout. They keep their
     * old value, which is 0 before any fix, whenever no location can be obtained.
     */
    Double latitude = 0.0;
    Double longitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submitted_evm);

        ActionBar mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);

        // Session class instance
        session = new SessionManager(getApplicationContext());
        // Without a session, logoutUser runs immediately and the user fields are not read.
        if (!session.isLoggedIn()) {
            session.logoutUser();
        } else {
            hashmap_user = session.getUserDetails();
            PO_ID = hashmap_user.get("poid");
            access_token = hashmap_user.get("access_token");
        }

        // creating connection detector class instance
        cd = new ConnectionDetector(getApplicationContext());
        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (!isInternetPresent) {
            // Internet connection is not present
            // Ask user to connect to Internet
            showAlertDialog(this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }

        // creating GPS Class object
        gps = new GPSTracker(this);

        // Initial fix; if location is unavailable, the settings alert is shown instead and the
        // coordinates wait for a later refresh.
        if (gps.canGetLocation()) {
            // Store variable
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        }

        else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

        // The checkbox and button are fields because the click handler and SubmittedEVMRequest
        // both read the checkbox.
        cb_submitted_evm = (CheckBox) findViewById(R.id.cbSubmittedEVM);
        btnOkay = (Button) findViewById(R.id.btnSubmittedEVM);

        Intent i = getIntent();
        // A missing extra defaults to false. When it is true, the box starts checked and the
        // button disabled, so no new submission can be started from this screen.
        Boolean isDone = i.getBooleanExtra("sealed_evm",false);
        if (isDone) {
            cb_submitted_evm.setChecked(true);
            btnOkay.setEnabled(false);
        }

        btnOkay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // An unchecked box makes the click do nothing, not even the connectivity check or
                // location refresh.
                Boolean bool_submittedevm = cb_submitted_evm.isChecked();
                Log.e("EVM Submitted checked ? : ", "> "+bool_submittedevm);
                if (bool_submittedevm) {
                    // get Internet status
                    isInternetPresent = cd.isConnectingToInternet();

                    Log.e("Success: ", "> onCreate button Click");
                    // check for Internet status
                    if (isInternetPresent) {
                        Log.e("Success: ", "> onCreate Received Evm Request sending...");
                        // Refreshing the fix right before execute() lets doInBackground read the
                        // newest coordinates from the fields.
                        if (gps.canGetLocation()) {
                            // Store variable
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();
                        } else {
                            // can't get location
                            // GPS or Network is not enabled
                            // Ask user to enable GPS/network in settings
                            gps.showSettingsAlert();
                        }
                        // creating new submitted EVM request async task
                        new SubmittedEVMRequest().execute();
                        Log.e("Success: ", "> onCreate Received Evm request sent.");

                    } else {
                        // Internet connection is not present
                        // Ask user to connect to Internet
                        showAlertDialog(submitted_evm.this, "No Internet Connection",
                                "You don't have internet connection.", false);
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
        // True marks sos, logout and camera as handled. The help, FAQ, acknowledgement and
        // contacts ids open their screen and then return the superclass result, as any unlisted id
        // does.
        boolean return_bool = true;

        if (id == R.id.sos_menu) {
            Intent i = new Intent(getApplicationContext(),
                    sos.class);
            startActivity(i);
        }
        else if (id == R.id.logout_menu) {
            // Logout also sends the position, so the fix is refreshed before the task starts.
            if(gps.canGetLocation()){
                // Store variable
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            }
            else{
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }
            // creating new logout_request async task
            new LogoutRequest().execute();
        }
        else if (id == R.id.action_camera) {
            Intent i = new Intent(getApplicationContext(),
                    Camera.class);
            startActivity(i);
        }
        else {
            if (id == R.id.help_menu) {
                Intent i = new Intent(getApplicationContext(),
                        Guide.class);
                startActivity(i);
            }
            else if (id == R.id.faq_menu) {
                Intent i = new Intent(getApplicationContext(),
                        FAQ.class);
                startActivity(i);
            }
            else if (id == R.id.sos_aka) {
                Intent i = new Intent(getApplicationContext(),
                        AcknowledgementSOS.class);
                startActivity(i);
            }
            else if (id == R.id.emergency_contacts) {
                Intent i = new Intent(getApplicationContext(),
                        EmergencyContacts.class);
                startActivity(i);
            }

            return_bool = super.onOptionsItemSelected(item);
        }

        return return_bool;
    }

    /**
     * Function to display simple Alert Dialog
     *
     * @param context   - application context
     * @param title     - alert dialog title
     * @param message   - alert message
     * @param status    - unused
     * */
    @SuppressWarnings("deprecation")
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        // Shows a one-button dialog on the given context. The OK listener is empty, so tapping it
        // only closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Set Dialog Title
        alertDialog.setTitle(title);
        // Set Dialog Message
        alertDialog.setMessage(message);
        // Set OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Show Alert Message
        alertDialog.show();
    }

    class SubmittedEVMRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the activity as context, because a dialog needs an activity window to show.
            pDialog = new ProgressDialog(submitted_evm.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            // Cancelling the dialog with Back does not stop the request; onPostExecute still runs.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sending the sealed EVM status
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            String sealed_evm;
            Boolean bool_sealedevm = cb_submitted_evm.isEnabled();
            if (bool_sealedevm){
                sealed_evm = "true";
            }
            else {
                sealed_evm = "false";
            }
            Log.e("Status ? : ", "> " + sealed_evm);
            // Request fields are the identity, the token, the flag and the coordinates refreshed
            // in the click handler.
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            params.add(new BasicNameValuePair("sealed_evm", sealed_evm));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));

            // getting JSON Direct from the Client
            ServiceHandler serviceClient = new ServiceHandler();
            // Blocking call made on the worker thread; a null return is handled below as a missing
            // response.
            String json = serviceClient.makeServiceCall(AppConfig.URL_PO_STATUS,
                    ServiceHandler.POST, params);

            if(json != null){
                Status = "None";
                try {
                    message = json;
                    JSONObject jsonObj = new JSONObject(json);
                    String result = jsonObj.getString(TAG_RESULT);
                    Log.d("Login credential Response: ", " > " + result);
                    // Only the length of result matters. A two-character value sets "success". Any
                    // other length, for example five characters, sets "fail" and clears
                    // access_token, which leads to a logout in onPostExecute.
                    if (result.length() == 2) {
                        message = "success";
                    } else {
                        message = "fail";
                        Log.e("Error: ", "> fail ");
                        access_token = null;
                    }
                } catch (JSONException e) {
                    // On a parse error, message still holds the raw body, so onPostExecute matches
                    // none of its branches and only dismisses the dialog.
                    e.printStackTrace();
                    Log.e("Error: ", "> catch");
                }
            }
            else {
                Log.e("Error: ", "> Json length =0");
                Status = "JSON=Null";
            }
            // The return value is unused; the outcome travels through Status and message.
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog once done receiving json object
            pDialog.dismiss();
            // The == operator compares references, and it matches because doInBackground assigned
            // this exact interned literal.
            if (Status == "JSON=Null"){
                Toast.makeText(getApplicationContext(),
                        "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG)
                        .show();
            }
            else if (message == "fail"){
                // A failing result ends the local session.
                session.logoutUser();
            }
            else if (message == "success"){
                Toast.makeText(getApplicationContext(),
                        "Saved.", Toast.LENGTH_LONG)
                        .show();
                //Send User back to the Poll Day Menu
                Intent i = new Intent(submitted_evm.this, poll_day_menu.class);
                // Closing all the Activities
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // finish() drops this screen, so Back from poll_day_menu does not return to the
                // checkbox form.
                startActivity(i);
                finish();
            }
        }
    }

    ///////////////////////////////////////////////
    /*Background Async Task to log the user out */
    ///////////////////////////////////////////////
    class LogoutRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared pDialog while the logout request runs.
            pDialog = new ProgressDialog(submitted_evm.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sending the logout request
         * */
        protected String doInBackground(String... args) {
            // Building Parameters

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));

            // getting JSON Direct from the Client
            ServiceHandler serviceClient = new ServiceHandler();
            String json = serviceClient.makeServiceCall(AppConfig.URL_LOGOUT,
                    ServiceHandler.POST, params);

            if(json != null){
                Status = "None";
                try {
                    message = json;
                    JSONObject jsonObj = new JSONObject(json);
                    String result = jsonObj.getString(TAG_RESULT);
                    Log.d("Login credential Response: ", " > " + result);
                    // Same two-character test as the submission; any other length counts as fail.
                    if (result.length() == 2) {
                        message = "success";
                    } else {
                        message = "fail";
                        Log.e("Error: ", "> fail ");
                        access_token = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Error: ", "> catch");
                }
            }
            else {
                Log.e("Error: ", "> Json length =0");
                Status = "JSON=Null";
            }
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog once done receiving json object
            pDialog.dismiss();
            // Any outcome other than a parse error or a missing response ends the session; success
            // shows a toast first.
            if (Status == "JSON=Null"){
                Toast.makeText(getApplicationContext(),
                        "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG)
                        .show();
            }
            else if (message == "fail"){
                session.logoutUser();
            }
            else if (message == "success"){
                Toast.makeText(getApplicationContext(),
                        "Saved.", Toast.LENGTH_LONG)
                        .show();

                session.logoutUser();
            }
        }
    }

}
