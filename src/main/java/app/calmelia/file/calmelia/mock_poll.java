/*
 * Runs a mock poll screen for the logged-in session. On creation it reads the session's poid and
 * access token, checks connectivity and location, disables the three control buttons and asks the
 * server for the current mock poll status. CheckStatusOfList turns the reply's three flags into
 * which of Start, Reset and End is enabled, so the buttons step through start, then reset, then
 * end. A click asks for confirmation in alertMessage, then PollStartEndRequest posts the chosen
 * flag and, on success, runs the status check again. The background tasks share the activity's
 * Status, message, pDialog and access_token fields: doInBackground writes them and onPostExecute
 * reads them, and in each task a failed result ends in session.logoutUser().
 */
package app.calmelia.file.calmelia;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that handles clicks on its own buttons. The fields below are shared by the nested
 * AsyncTasks, whose doInBackground runs off the main thread while onPostExecute runs back on it.
 */
public class mock_poll extends ActionBarActivity implements View.OnClickListener {

    private static final String TAG = "MAIN LOGIN";
    private static final String TAG_SUCCESS = "success";
    /**
     * Key of the reply field whose string length decides success or failure in each request below.
     */
    private static final String TAG_RESULT = "result";
    private static final String TAG_ACCESS_TOKEN = "access_token";

    JSONParser jParser = new JSONParser();
    ConnectionDetector cd;
    Boolean isInternetPresent;

    /**
     * Status and message carry a task's outcome from doInBackground to its onPostExecute. Both
     * start as "None", and the most recent task to run overwrites them.
     */
    String Status = "None";
    String message = "None";
    /**
     * Holds the raw reply of the latest status check, or null when the service call returned
     * nothing.
     */
    String CHECK_RESPONSE;

    EditText et9am, et11am, et1pm, et3pm, et5pm, etlastvote;
    /**
     * Filled from the session only when logged in; otherwise it stays null, and so do PO_ID and
     * access_token.
     */
    HashMap<String, String> hashmap_user=null;
    private ProgressDialog pDialog;
    Button btnPollStart, btnPollEnds, btnPollReset,
            btn9am, btn11am, btn1pm, btn3pm, btn5pm, btnLastVoteUpdate;

    String PO_ID = null;
    String access_token = null;
    /**
     * Set true by PollStartEndRequest after an ends request gets a two-character result. Once set,
     * it stays true for this activity instance.
     */
    Boolean gotoPrev = false;
    /**
     * These mirror the server's three mock poll flags and are written only by CheckStatusOfList.
     */
    Boolean bool_btnPollEnds= false,
            bool_btnPollReset= false,
            bool_btnPollStart= false;

    GPSTracker gps;
    /**
     * Both coordinates start at 0.0, so until a fix is read every request sends the text "0.0" for
     * each.
     */
    Double latitude = 0.0, longitude = 0.0;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_poll_status);

        ActionBar mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setTitle("Mock Poll");

        // The session is read before any request is built, because every task posts PO_ID and
        // access_token.
        session = new SessionManager(getApplicationContext());
        if (!session.isLoggedIn()){
            session.logoutUser();
        } else {
            hashmap_user=session.getUserDetails();
            PO_ID=hashmap_user.get("poid");
            access_token=hashmap_user.get("access_token");
        }

        // creating connection detector class instance

        cd = new ConnectionDetector(getApplicationContext());

        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();

        // check for Internet status
        if (!isInternetPresent) {
            // Internet connection is not present
            // Ask user to connect to Internet
            showAlertDialog(mock_poll.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }
        // GPS Location
        gps = new GPSTracker(this);
        // check if GPS enabled
        if(gps.canGetLocation()){

            // Coordinates are read only when canGetLocation reports true; otherwise the previous
            // values remain and the settings alert is shown instead.
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

        btnPollEnds = (Button)findViewById(R.id.btnMockPollEnds);
        btnPollEnds.setOnClickListener(this);
        // All three buttons start disabled. Only CheckStatusOfList's onPostExecute enables one, so
        // nothing can be clicked until a successful status reply arrives.
        btnPollEnds.setEnabled(false);

        btnPollStart = (Button)findViewById(R.id.btnPollStart);
        btnPollStart.setOnClickListener(this);
        btnPollStart.setEnabled(false);

        btnPollReset = (Button)findViewById(R.id.btnMockReset);
        btnPollReset.setOnClickListener(this);
        btnPollReset.setEnabled(false);

        // The status check starts whatever the connectivity result above was.
        new CheckStatusOfList().execute();//check status request

    }

    @Override
    public void onClick(View v) {
        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();
        Log.e("Success: ", "> onCreate button Click");
        // check for Internet status
        if (isInternetPresent) {
            Log.e("Success: ", "> onClick Request sending...");
            // GPS Location
            if(gps.canGetLocation()){

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

            }else{
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }

            // Each case passes the exact server flag name to alertMessage, and that name later
            // becomes the key of a POST parameter.
            switch (v.getId()) {
                case R.id.btnPollStart:
                    // Start asks for confirmation only while the last status reply said the poll
                    // had not started. Reset and End have no such guard and depend on the button's
                    // enabled state.
                    if(bool_btnPollStart == false) { //=> bool = false (not started)
                        alertMessage("mock_poll_starts");
                    }
                    break;
                case R.id.btnMockReset:
                    alertMessage("mock_poll_resetted");
                    break;
                case R.id.btnMockPollEnds:
                    alertMessage("mock_poll_ends");
                    break;
            }
        } else {
            // Internet connection is not present
            // Ask user to connect to Internet
            showAlertDialog(mock_poll.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // handled defaults to true, so the SOS, logout and camera items report the event as
        // handled without calling the superclass.
        boolean handled = true;
        Intent i;

        if(id == R.id.sos_menu) {
            // Launching SoS Activity
            i = new Intent(getApplicationContext(), sos.class);
            startActivity(i);
        } else if(id == R.id.logout_menu) {
            // GPS Location
            if(gps.canGetLocation()){

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

            }else{
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }
            // Starts the logout request; when it gets a parsed reply, both the fail and the
            // success path end in session.logoutUser().
            new LogoutRequest().execute();

        } else if (id == R.id.action_camera) {
            i = new Intent(getApplicationContext(), Camera.class);
            startActivity(i);

        } else {
            if(id == R.id.help_menu) {
                i = new Intent(getApplicationContext(), Guide.class);
                startActivity(i);

            } else if(id == R.id.faq_menu) {
                i = new Intent(getApplicationContext(), FAQ.class);
                startActivity(i);

            } else if(id == R.id.emergency_contacts) {
                i = new Intent(getApplicationContext(), EmergencyContacts.class);
                startActivity(i);

            }
            // Help, FAQ and emergency contacts, and any unmatched item, fall through to the
            // superclass, whose result is returned.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }

    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        // Builds a dialog with a single OK button. Its listener does nothing, so pressing OK only
        // closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(message);
        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Confirms an action before sending it. argument is expected to be mock_poll_starts,
     * mock_poll_resetted or mock_poll_ends. A string shorter than 11 characters would make
     * charAt(10) throw StringIndexOutOfBoundsException.
     */
    public void alertMessage(String argument){
        // One listener serves both the Yes and No buttons, which is why it switches on which.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        new PollStartEndRequest().execute(argument);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        // the character after "mock_poll_" tells the action
        String message= "Resetting";
        // Worked example: "mock_poll_starts".charAt(10) is 's', giving Starting; "mock_poll_ends"
        // gives 'e', giving Ending; "mock_poll_resetted" gives 'r', which keeps the default
        // Resetting.
        if(argument.charAt(10)=='s') {
            message= "Starting";
        } else if (argument.charAt(10)=='e') {
            message= "Ending";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With mock_poll_ends, for example, the dialog reads "Are you sure Ending Polls?".
        builder.setMessage("Are you sure "+message+" Polls?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Poll end request
     * */
    class PollEndRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sends a fixed poll_end=true request. Its progress dialog cannot be cancelled, unlike
            // the dialogs of the other tasks.
            pDialog = new ProgressDialog(mock_poll.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Sends the request in background
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Parameters are poid, token, the flag and both coordinates as Double.toString text,
            // so 0.0 is sent as "0.0".
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token",access_token));
            params.add(new BasicNameValuePair("poll_end","true"));
            params.add(new BasicNameValuePair("longitude",longitude.toString()));
            params.add(new BasicNameValuePair("latitude",latitude.toString()));

            // getting JSON string from URL
            ServiceHandler serviceClient = new ServiceHandler();
            String json = serviceClient.makeServiceCall(AppConfig.URL_PO_STATUS, ServiceHandler.POST, params);

            // message holds the raw reply first, so the catch log can show the reply text if
            // parsing fails.
            message = json;

            if (json!= null) {
                // Status is reset here, so a null reply seen by an earlier task does not block
                // this task's success path.
                Status = "None";
                try {

                    message = json;
                    JSONObject jsonObj = new JSONObject(json);
                    // getString throws JSONException if the key is missing, which lands in the
                    // catch with message still holding the raw JSON.
                    String response = jsonObj.getString(TAG_RESULT);

                    Log.d("Login credential Response: ", " > " + response);

                    int resultLength = response.length();

                    // Only a result string of exactly two characters counts as success; any other
                    // length, including an empty string, counts as failure.
                    if(resultLength==2) {

                        message = "success";

                    } else {

                        message = "fail";
                        Log.e("Error: ", "> fail ");
                        message = "fail";
                        // On failure the token is cleared on the activity, so later requests from
                        // this screen build their access_token pair with null.
                        mock_poll.this.access_token = null;

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    Log.e("Error: ", "> catch"+message);
                }

            } else {
                Log.e("Error: ", "> Json length =0");
                Status = "JSON=Null";
            }

            // The return value is unused; onPostExecute reads the shared fields instead.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String result) {
            // dismiss the dialog once done
            pDialog.dismiss();

            // This is a reference comparison. It matches only because Status is assigned this same
            // literal above. A later reply sets it back to "None".
            if (Status=="JSON=Null") {
                Toast.makeText(getApplicationContext(),
                        "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
            } else {
                // message is also compared by reference, which matches the literals assigned
                // above. Raw JSON left after a parse error matches neither branch, so only the
                // dialog is dismissed.
                if(message=="fail") {
                    session.logoutUser();
                } else if (message=="success"){
                    // On success the user sees "Saved." and the activity finishes.
                    Toast.makeText(getApplicationContext(),
                            "Saved.", Toast.LENGTH_LONG).show();

                    //go to previous page
                    finish();
                }
            }
        }

    }

    /**
     * Logout Request
     * */
    class LogoutRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The logout dialog can be cancelled, and cancelling it does not stop the request.
            pDialog = new ProgressDialog(mock_poll.this);
            pDialog.setMessage("Logging Out. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sends the request in background
         * */
        protected String doInBackground(String... args) {

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Only poid and token are posted; no coordinates are sent with a logout.
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token",access_token));

            // getting JSON string from URL
            ServiceHandler serviceClient = new ServiceHandler();
            String json = serviceClient.makeServiceCall(AppConfig.URL_LOGOUT, ServiceHandler.POST, params);

            if (json!= null) {
                Status = "None";
                try {
                    // message is set to the raw reply before parsing, so a JSONException leaves it
                    // matching neither "fail" nor "success".
                    message = json;
                    JSONObject jsonObj = new JSONObject(json);
                    String result  = jsonObj.getString(TAG_RESULT);

                    Log.d("Login credential Response: ", " > " + result);

                    int resultLength = result.length();

                    // This uses the same two-character rule for success as the poll requests.
                    if ( resultLength ==2) {

                        message = "success";

                    } else {

                        message = "fail";
                        Log.e("Error: ", "> fail ");
                        message = "fail";
                        mock_poll.this.access_token = null;

                    }

                } catch (JSONException e) {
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
         **/
        protected void onPostExecute(String result) {
            // dismiss the dialog once done
            pDialog.dismiss();

            if (Status=="JSON=Null") {
                Toast.makeText(getApplicationContext(),
                        "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
            } else {
                // Both outcomes log the user out; success shows "Saved." first.
                if(message=="fail") {
                    session.logoutUser();
                } else if (message=="success"){
                    Toast.makeText(getApplicationContext(),
                            "Saved.", Toast.LENGTH_LONG).show();
                    session.logoutUser();
                }
            }
        }

    }

    /**
     * Sends whichever flag alertMessage chose. args[0] becomes the key of a "true" parameter, so
     * mock_poll_resetted, for example, is posted as mock_poll_resetted=true along with poid, token
     * and coordinates.
     */
    class PollStartEndRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(mock_poll.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sends the request in background
         * */
        protected String doInBackground(String... args) {
            // args[0] must be present; execute is called here only with the single flag name.
            String pollstartORend= args[0];

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token",access_token));
            params.add(new BasicNameValuePair(pollstartORend,"true"));
            params.add(new BasicNameValuePair("longitude",longitude.toString()));
            params.add(new BasicNameValuePair("latitude",latitude.toString()));

            // getting JSON string from URL
            ServiceHandler serviceClient = new ServiceHandler();
            // This request goes to the same status URL as PollEndRequest and differs only in which
            // flag key is sent.
            String json = serviceClient.makeServiceCall(AppConfig.URL_PO_STATUS, ServiceHandler.POST, params);

            message = json;

            if (json!= null) {
                Status = "None";
                try {

                    message = json;
                    JSONObject jsonObj = new JSONObject(json);
                    String response = jsonObj.getString(TAG_RESULT);

                    //if poll end succeeded, return to the previous screen

                    if (pollstartORend.charAt(10)=='e') {//mock_poll_ends
                        // gotoPrev needs both an ends request (character 10 is 'e') and a
                        // two-character result.
                        if(response.length()==2) {
                            gotoPrev= true;
                        }
                    }
                    Log.d("PollEND_RESET_START credential Response: ", " > " + response+": "+message);

                    int resultLength = response.length();

                    // The success or failure decision is made the same way as in the other tasks,
                    // and failure also clears the token.
                    if(resultLength==2) {
                        message = "success";
                    } else {
                        message = "fail";
                        Log.e("Error: ", "> fail ");
                        message = "fail";
                        mock_poll.this.access_token = null;
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    Log.e("Error: ", "> catch"+message);
                }

            } else {
                Log.e("Error: ", "> Json length =0");
                Status = "JSON=Null";
            }

            // The flag name is passed on to onPostExecute as msg, which does not read it.
            return pollstartORend;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String msg) {
            // dismiss the dialog once done
            pDialog.dismiss();

            // The toast shows message, which is "success" or "fail" after parsing, or the raw
            // reply text after a parse error.
            Toast.makeText(getApplicationContext(),
                    message, Toast.LENGTH_LONG).show();

            // finish() does not return from this method, so the checks below still run, including
            // the status refresh on success.
            if(gotoPrev) {
                //go to previous page
                finish();
            }

            if (Status=="JSON=Null") {
                Toast.makeText(getApplicationContext(),
                        "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
            } else {
                if(message=="fail") {
                    session.logoutUser();
                } else if (message=="success"){
                    Toast.makeText(getApplicationContext(),
                            "Saved.", Toast.LENGTH_LONG).show();
                    // The refresh enables the next button. For example, after mock_poll_starts
                    // succeeds, a reply with starts true and resetted false enables only Reset.
                    new CheckStatusOfList().execute();//check status request
                }
            }
        }

    }

    /**
     * Fetches the three poll flags with no progress dialog, since onPreExecute only calls the
     * superclass.
     */
    class CheckStatusOfList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Requests the mock poll status in background
         * */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // These are the same parameters as the poll requests, without any flag key.
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token",access_token));
            params.add(new BasicNameValuePair("longitude",longitude.toString()));
            params.add(new BasicNameValuePair("latitude",latitude.toString()));

            // getting JSON string from URL
            ServiceHandler serviceClient = new ServiceHandler();
            String json = serviceClient.makeServiceCall(AppConfig.URL_CHECK_STATUS, ServiceHandler.POST, params);
            // The raw reply is kept in CHECK_RESPONSE before any parsing.
            CHECK_RESPONSE=json;

            message = json;

            if (json!= null) {
                Status = "None";
                try {

                    message = json;
                    JSONObject jsonObj = new JSONObject(json);
                    String result  = jsonObj.getString(TAG_RESULT);

                    Log.d("MAIN LOGIN->Check Status Response: ", " > " + result);

                    int resultLength = result.length();

                    // On success, each flag becomes false only for the exact string "false"; any
                    // other value, such as "true", makes it true.
                    if ( resultLength ==2) {
                        message = "success";
                        //check logic

                        if(jsonObj.getString("mock_poll_starts").equals("false")) {//if not started yet
                            bool_btnPollStart= false;
                        } else {
                            bool_btnPollStart= true;
                        }
                        if(jsonObj.getString("mock_poll_resetted").equals("false")) {//if not reset yet
                            bool_btnPollReset= false;
                        } else {
                            bool_btnPollReset= true;
                        }
                        if(jsonObj.getString("mock_poll_ends").equals("false")) {//if not ended yet
                            bool_btnPollEnds= false;
                        } else {
                            bool_btnPollEnds= true;
                        }

                    } else {
                        message = "fail";
                        Log.e("Error: ", "> fail ");
                        message = "fail";
                        // A failed status check also clears the token, so the logout in
                        // onPostExecute follows.
                        mock_poll.this.access_token = null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Error: ", "> catch"+message);
                }

            } else {
                Log.e("Error: ", "> Json length =0");
                Status = "JSON=Null";
            }

            return null;
        }

        /**
         * Enables the buttons matching the poll status
         **/
        protected void onPostExecute(String result) {

            // The buttons are changed only when message is exactly "success"; the null-reply and
            // failure paths leave them as they were.
            if (Status=="JSON=Null") {
                Toast.makeText(getApplicationContext(),
                        "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
            } else {
                if(message=="fail") {
                    session.logoutUser();
                } else if (message=="success"){
                    // Decision table for (start, reset, ends): false,any,any enables only Start;
                    // true,false,any enables only Reset; true,true,false enables only End;
                    // true,true,true enables none. This branch therefore leaves at most one button
                    // enabled and enforces the order start, reset, end.
                    if(bool_btnPollStart) {//=> true
                        if(bool_btnPollReset) {//=> true
                            if(bool_btnPollEnds) {//=>true
                                btnPollEnds.setEnabled(false);
                                btnPollStart.setEnabled(false);
                                btnPollReset.setEnabled(false);
                            } else {//=>false
                                btnPollReset.setEnabled(false);
                                btnPollStart.setEnabled(false);
                                btnPollEnds.setEnabled(true);
                            }
                        } else {//=>false
                            btnPollStart.setEnabled(false);
                            btnPollEnds.setEnabled(false);
                            btnPollReset.setEnabled(true);
                        }
                    } else {//=> false (not started)
                        btnPollEnds.setEnabled(false);
                        btnPollStart.setEnabled(true);
                        btnPollReset.setEnabled(false);
                    }

                }
            }
        }

    }

}
