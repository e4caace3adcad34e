/*
 * Lets a logged-in user pick one of three station conditions and post it, with the current GPS
 * position, to the status endpoint. onCreate reads poid and access_token from the session, takes a
 * first location fix, warns when offline and preselects a radio button from the done_or_not extra.
 * The button rechecks connectivity and the fix, then runs StationConditionRequest; the logout menu
 * item runs LogoutRequest. Both tasks write Status, message and access_token on the worker thread,
 * and each onPostExecute reads them on the UI thread to show a toast, end the session or return to
 * welcome_menu.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class station_condition extends ActionBarActivity {

    /**
     * Shared by both request tasks: each onPreExecute stores a new dialog here and each
     * onPostExecute dismisses whatever instance the field holds when it runs.
     */
    private ProgressDialog pDialog;
    JSONParser jParser = new JSONParser();
    /**
     * Set to the literal "JSON=Null" when a call returns null; onPostExecute tests it before
     * message, so a missing response takes priority over any success or fail value.
     */
    String Status = "None";
    /**
     * Briefly holds the raw response body, then "success" or "fail" once the result field is read;
     * onPostExecute chooses its action from this value.
     */
    String message = "None";
    HashMap<String, String> hashmap_user = null;
    /**
     * PO_ID and access_token are filled from the session only in the logged-in branch of onCreate;
     * otherwise they keep their null defaults.
     */
    String PO_ID = null;
    /**
     * Cleared by either task whenever the server's result fails the length test.
     */
    String access_token = null;

    Button btnOkay;
    private SessionManager session;
    private static final String TAG = "MAIN LOGIN";
    private static final String TAG_ACCESS_TOKEN = "access_token";
    /**
     * Response key whose string length decides success or failure.
     */
    private static final String TAG_RESULT = "result";
    private static final String TAG_SUCCESS = "success";

    // flag for Internet connection status
    Boolean isInternetPresent;
    // Connection detector class
    ConnectionDetector cd;
    // GPSTracker class
    GPSTracker gps;

    RadioGroup rg_station_condition;
    /**
     * Latest fix from GPSTracker, refreshed before every send and logout. When no location is
     * available the previous value stays, which is 0 until a first fix. Both tasks turn these
     * values into strings for the request.
     */
    Double latitude = 0.0;
    Double longitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_condition);

        ActionBar mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);

        // Session class instance
        session = new SessionManager(getApplicationContext());
        // A missing session triggers logoutUser at once; the user fields are only read when a
        // session exists.
        if (!session.isLoggedIn()) {
            session.logoutUser();
        } else {
            hashmap_user = session.getUserDetails();
            PO_ID = hashmap_user.get("poid");
            access_token = hashmap_user.get("access_token");
        }

        // creating GPS Class object
        gps = new GPSTracker(this);
        // First fix taken when the screen opens; if location is off, the settings alert is shown
        // and the coordinates stay 0 until a later refresh succeeds.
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

        // Kept as a field because StationConditionRequest reads its checked button.
        rg_station_condition = (RadioGroup) findViewById(R.id.rg_station_condition);
        RadioButton rbGood= (RadioButton) findViewById(R.id.radioGood);
        RadioButton rbOK = (RadioButton) findViewById(R.id.radioOK);
        RadioButton rbBad = (RadioButton) findViewById(R.id.radioBad);

        Intent i = getIntent();
        // An absent extra gives -1, which matches no branch and leaves all three buttons
        // unchecked. Values 0, 1 and 2 check radioGood, radioOK and radioBad; for example,
        // done_or_not = 1 opens with radioOK selected.
        Integer condition = i.getIntExtra("done_or_not",-1);
        Log.e("IsDone", condition.toString());
        if (condition == 0) {
            rbGood.setChecked(true);
        } else if (condition == 1) {
            rbOK.setChecked(true);
        } else if (condition == 2) {
            rbBad.setChecked(true);
        }

        btnOkay = (Button) findViewById(R.id.btn_station_condition);

        btnOkay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Nothing is sent until a condition is chosen.
                if (rg_station_condition.getCheckedRadioButtonId() == -1) return;
                // get Internet status
                isInternetPresent = cd.isConnectingToInternet();

                Log.e("Success: ", "> onCreate button Click");
                // check for Internet status
                if (isInternetPresent) {
                    Log.e("Success: ", "> onCreate Station Condition Request sending...");
                    // The fix is refreshed before the task starts so doInBackground reads the
                    // newest coordinates from the latitude and longitude fields.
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
                    // creating new station_condition_request async task
                    new StationConditionRequest().execute();

                } else {
                    // Internet connection is not present
                    // Ask user to connect to Internet
                    showAlertDialog(station_condition.this, "No Internet Connection",
                            "You don't have internet connection.", false);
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
        // True reports the item as handled for sos, logout and camera. The help, FAQ,
        // acknowledgement and contacts ids start their screen and then return the superclass
        // result, as does any id not listed here.
        boolean return_bool = true;
        if (id == R.id.sos_menu) {
            Intent i = new Intent(getApplicationContext(),
                    sos.class);
            startActivity(i);
        }
        else if (id == R.id.logout_menu) {
            // The logout request also carries the position, so the fix is refreshed first.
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
        // Builds and shows a dialog on the given context with a single OK button. Its listener is
        // empty, so tapping OK only closes the dialog.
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

    ///////////////////////////////////////////////
    /*Background Async Task to send the station condition */
    ///////////////////////////////////////////////
    class StationConditionRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the activity rather than the application context, because a dialog needs
            // the activity's window to be shown.
            pDialog = new ProgressDialog(station_condition.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            // Back can dismiss the dialog, but that does not stop the task; onPostExecute still
            // runs and handles the result.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sending the selected station condition
         * */
        protected String doInBackground(String... args) {
            // The checked id is turned back into its view to read the label; the click handler
            // starts this task only when one of the buttons is checked.
            int selectedId = rg_station_condition.getCheckedRadioButtonId();
            RadioButton rb = (RadioButton) findViewById(selectedId);

            String string_polling_station_condition = rb.getText().toString();

            // condition code chosen by the label length of the selected button
            String polling_station_condition;
            // For example, a four-character label sends "0", a two-character label sends "1", and
            // any other length, such as three or five characters, sends "2". Renaming a button in
            // the layout therefore changes the code that is sent.
            if (string_polling_station_condition.length() == 4){
                polling_station_condition = "0";
            }
            else if (string_polling_station_condition.length() == 2){
                polling_station_condition = "1";
            }
            else {
                polling_station_condition = "2";
            }

            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            params.add(new BasicNameValuePair("polling_station_condition", polling_station_condition));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));

            // getting JSON Direct from the Client
            ServiceHandler serviceClient = new ServiceHandler();
            // Runs on the worker thread, so the blocking call stays off the UI thread. A null
            // result is handled below as no response.
            String json = serviceClient.makeServiceCall(AppConfig.URL_PO_STATUS,
                    ServiceHandler.POST, params);

            if(json != null){
                Status = "None";
                try {
                    message = json;
                    JSONObject jsonObj = new JSONObject(json);
                    // Success is judged only by the length of the result string. Exactly two
                    // characters sets message to "success". Any other length, for example five
                    // characters, sets "fail" and clears access_token, and onPostExecute answers
                    // that with a logout.
                    int resultLength = jsonObj.getString(TAG_RESULT).length();
                    if (resultLength == 2) {
                        message = "success";
                    } else {
                        message = "fail";
                        Log.e("Error: ", "> fail ");
                        access_token = null;
                    }
                } catch (JSONException e) {
                    // If the body is not valid JSON or lacks result, message keeps the raw
                    // response text, so onPostExecute matches none of its branches and only
                    // dismisses the dialog.
                    e.printStackTrace();
                    Log.e("Error: ", "> catch");
                }
            }
            else {
                Log.e("Error: ", "> Json length =0");
                Status = "JSON=Null";
            }
            // The return value is ignored; the outcome reaches onPostExecute through the Status
            // and message fields.
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog once done receiving json object
            pDialog.dismiss();
            // The == operator compares references. It matches because the field was assigned the
            // same string literal in doInBackground, and Java interns identical literals.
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
                //Send User back to Welcome Menu
                Intent i = new Intent(station_condition.this, welcome_menu.class);
                // Closing all the Activities
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // finish() removes this screen, so pressing Back from welcome_menu does not return
                // to the submitted form.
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
            // Replaces the shared pDialog, so logout progress is shown the same way as a send.
            pDialog = new ProgressDialog(station_condition.this);
            pDialog.setMessage("Logging Out. Please wait...");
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
                    // Same two-character test as the send: any other length counts as fail and
                    // clears access_token.
                    int resultLength = jsonObj.getString(TAG_RESULT).length();
                    if (resultLength == 2) {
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
            // Both a failed and a successful logout end the local session; only success also shows
            // a toast.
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
                        "Successfully Logged Out.", Toast.LENGTH_LONG)
                        .show();
                session.logoutUser();
            }
        }
    }

}
