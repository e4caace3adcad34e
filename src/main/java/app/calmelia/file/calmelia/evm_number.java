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
import android.widget.EditText;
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

/**
 * Screen where the presiding officer submits an EVM number and, when opened with "done_or_not"
 * set, sees the numbered list already saved for this session.
 */
public class evm_number extends ActionBarActivity {

    Button btnOkay ;
    EditText et_evm_num;
    TextView tv_evm_num;
    // Connection detector
    ConnectionDetector cd;
    GPSTracker gps;
    Double latitude = 0.0, longitude = 0.0;
    // Internet present status
    Boolean isInternetPresent ;

    // Progress Dialog
    private ProgressDialog pDialog;

    // JSON parser class
    JSONParser jParser = new JSONParser();
    // Session Manager Class
    private SessionManager session;

    // JSON Response node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ACCESS_TOKEN = "access_token";
    private static final String TAG_RESULT = "result";


    /**
     * Set to "JSON=Null" when a request returns no body and back to "None" when one returns a
     * body, so only a request without a reply reports "NULL JSON".
     */
    String Status="None";

    // Identifier for Instance for debugging.
    private static final String TAG = "MAIN LOGIN";

    /**
     * Shared between the background tasks and their onPostExecute; holds the raw response, then
     * "success" or "fail", and is compared by reference against those literals.
     */
    String message= "None";
    HashMap<String, String> hashmap_user = null;
    String PO_ID = null;
    String access_token = null;
    String[] EVMNumbers = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evmnumber);

        ActionBar mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);
        // Session class instance
        session = new SessionManager(getApplicationContext());

        // Check if user is already logged in or not
        if (!session.isLoggedIn()) {
            session.logoutUser();

        }
        else
        {
            // Only read when the session is logged in; otherwise PO_ID and access_token stay null
            // and the requests send null values.
            hashmap_user =session.getUserDetails();
            PO_ID=hashmap_user.get("poid");
            access_token = hashmap_user.get("access_token");


        }
        // creating connection detector class instance
        cd = new ConnectionDetector(getApplicationContext());
        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if(!isInternetPresent){
            // Internet Connection is not present
            showAlertDialog(evm_number.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }

        gps = new GPSTracker(this);

        // check if GPS enabled
        if (gps.canGetLocation()) {

            // latitude and longitude stay 0 when location cannot be read, and every request
            // sends them with toString().
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

        et_evm_num= (EditText)findViewById(R.id.etEVMNumber);
        tv_evm_num= (TextView)findViewById(R.id.tvEVMList);



        // Receiving data
        Boolean isDone= getIntent().getBooleanExtra("done_or_not",false);
        // The saved list is fetched only when the caller passed done_or_not=true; otherwise the
        // list view keeps its layout text.
        if(isDone)
            new GetEVMNumberRequest().execute();

        //assign button from contentview
        btnOkay= (Button)findViewById(R.id.btnEVMNumOK);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check if you are connected or not
                isInternetPresent = cd.isConnectingToInternet();
                // check for Internet status
                Log.e("Success: ", "> onCreate button Click");
                if(!isInternetPresent){
                    // Internet Connection is not present
                    showAlertDialog(evm_number.this, "No Internet Connection",
                            "You don't have internet connection.", false);
                }
                else {
                    Log.e("Success: ", "> onCreate EVM Number Request sending...");

                    // check if GPS enabled
                    if (gps.canGetLocation()) {

                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();

                    } else {
                        // can't get location
                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        gps.showSettingsAlert();
                    }
                    // Started even when no location was just read, so it relies on coordinates
                    // from an earlier read.
                    new EVMNumberRequest().execute();
                }
            }
        });



    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if(id==R.id.sos_menu){
            Intent i = new Intent(getApplicationContext(), sos.class);
            startActivity(i);
            return true;
        }
        if(id==R.id.logout_menu){

            // check if GPS enabled
            if (gps.canGetLocation()) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }
            // Reads the current location first so the logout request carries fresh coordinates
            // when they are available.
            new LogoutRequest().execute();
            return true;

        }
        else if(id==R.id.action_camera){
            Intent i = new Intent(getApplicationContext(), Camera.class);
            startActivity(i);
            return true;
        }
        else if(id==R.id.help_menu){
            Intent i = new Intent(getApplicationContext(), Guide.class);
            startActivity(i);
        }
        else if(id==R.id.faq_menu){
            Intent i = new Intent(getApplicationContext(), FAQ.class);
            startActivity(i);
        }

        else if(id==R.id.emergency_contacts){
            Intent i = new Intent(getApplicationContext(), EmergencyContacts.class);
            startActivity(i);
        }
        // help, faq and emergency entries fall through to the superclass after starting their
        // screens, unlike sos, logout and camera which return true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * status is accepted but not used here, so every dialog looks the same.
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
     * Async Task to send the logout request to the server and read the JSON response.
     * */
    class LogoutRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(evm_number.this);
            pDialog.setMessage("Logging Out. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Log out User
         * */
        protected String doInBackground(String... args) {
            // Building Parameters

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));


            // creating service handler object
            ServiceHandler serviceClient = new ServiceHandler();

            // making a POST request to url and getting response
            String json = serviceClient.makeServiceCall(AppConfig.URL_LOGOUT,
                    ServiceHandler.POST, params);

            if (json != null) {
                Status = "None";
                try {
                    message= json;
                    JSONObject jsonObj = new JSONObject(json);
                    String result = jsonObj.getString(TAG_RESULT);



                    // Success is judged only by the "result" string being two characters long, not
                    // by its content.
                    if(result.length()==2)
                    {
                        // json success tag
                        message="success";
                    }
                    else {
                        //json failure tag
                        Log.e("Error: ", "> fail ");
                        message="fail";
                        // A failed result drops the in-memory token and onPostExecute logs the
                        // session out.
                        access_token=null;
                    }

                } catch (JSONException e) {
                    // On malformed JSON, message keeps the raw response text, so none of the
                    // onPostExecute branches match and nothing is shown.
                    e.printStackTrace();
                    Log.e("Error: ", "> catch");
                }
            } else {
                Log.e("Error: ", "> Json length =0");
                Status="JSON=Null";
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {
            // dismiss the dialog once done
            pDialog.dismiss();
            // Reference comparison against the literal; it matches because Status is only ever
            // assigned these same literals.
            if(Status=="JSON=Null"){
                // Display Toast message
                Toast.makeText(getApplicationContext(), "NULL JSON", Toast.LENGTH_LONG).show();
            }
            else if (message=="fail")
            {
                session.logoutUser();

            }
            else if (message=="success"){
                // Display Toast message
                Toast.makeText(getApplicationContext(), "Successfully Logged Out.", Toast.LENGTH_LONG).show();
                session.logoutUser();
            }

        }

    }
    /**
     * Fetches the EVM numbers already saved for this officer and shows them as a numbered list; no
     * progress dialog is shown.
     */
    class GetEVMNumberRequest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fetch the saved EVM numbers
         * */
        protected String doInBackground(String... args) {
            // Building Parameters


            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));


            // creating service handler object
            ServiceHandler serviceClient = new ServiceHandler();

            // making a POST request to url and getting response
            String json = serviceClient.makeServiceCall(AppConfig.URL_GET_EVMS,
                    ServiceHandler.POST, params);
            message=json;
            if (json != null) {
                Status = "None";
                try {
                    message= json;
                    JSONObject jsonObj = new JSONObject(json);
                    String result = jsonObj.getString(TAG_RESULT);

                    if(result.length()==2)
                    {
                        // json success tag
                        message="success";
                        // Each entry is read as a string; an empty array leaves EVMNumbers with
                        // length zero.
                        JSONArray arrJson = jsonObj.getJSONArray("evms");
                        EVMNumbers= new String[arrJson.length()];
                        for (int i = 0; i < arrJson.length(); i++) {
                            EVMNumbers[i]=arrJson.getString(i);
                        }



                    }
                    else {
                        //json failure tag
                        Log.e("Error: ", "> fail ");
                        message="fail";
                        access_token=null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("Error: ", "> Json length =0");
                Status="JSON=Null";
            }

            return null;
        }

        /**
         * After completing background task show the numbered EVM list
         * **/
        protected void onPostExecute(String result) {

            if(Status=="JSON=Null"){
                // Display Toast message
                Toast.makeText(getApplicationContext(), "NULL JSON", Toast.LENGTH_LONG).show();
            }
            else if (message=="fail")
            {
                session.logoutUser();

            }
            else if (message=="success"){
                String evmText = null;
                try
                {
                    // Builds one line per entry, numbered from 1: for ["A","B"] the text is "1.
                    // A\n2. B\n".
                    for (Integer i = 1; i <= EVMNumbers.length ; i++) {
                        // The first line assigns rather than appends, so the null starting value
                        // never reaches the text.
                        if(i==1)
                        {
                            evmText=i.toString()+". "+EVMNumbers[i-1]+"\n";

                        }
                        else
                        {
                            evmText=evmText+i.toString()+". "+EVMNumbers[i-1]+"\n";
                        }

                    }
                    // With an empty list evmText is still null here, so the text view is set to
                    // null.
                    tv_evm_num.setText(evmText);
                }
                catch (Exception e){

                }

            }

        }

    }

    /**
     * Sends the typed EVM number and, on success, returns to the welcome menu.
     */
    class EVMNumberRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(evm_number.this);
            pDialog.setMessage("Processing. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Send the entered EVM number
         * */
        protected String doInBackground(String... args) {
            // Building Parameters

            // Reads the EditText from the background thread; the value is sent as typed, including
            // empty.
            String evmnum= et_evm_num.getText().toString();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            params.add(new BasicNameValuePair("evm_number", evmnum));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));



            // creating service handler object
            ServiceHandler serviceClient = new ServiceHandler();

            // making a POST request to url and getting response
            String json = serviceClient.makeServiceCall(AppConfig.URL_PO_STATUS,
                    ServiceHandler.POST, params);
            message=json;
            if (json != null) {
                Status = "None";
                try {
                    message= json;
                    JSONObject jsonObj = new JSONObject(json);
                    String result = jsonObj.getString(TAG_RESULT);



                    if(result.length()==2)
                    {
                        // json success tag
                        message="success";
                    }
                    else {
                        //json failure tag
                        Log.e("Error: ", "> fail ");
                        message="fail";
                        access_token=null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("Error: ", "> Json length =0");
                Status="JSON=Null";
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {

            pDialog.dismiss();

            if(Status=="JSON=Null"){
                // Display Toast message
                Toast.makeText(getApplicationContext(), "NULL JSON", Toast.LENGTH_LONG).show();
            }
            else if (message=="fail")
            {
                session.logoutUser();

            }
            else if (message=="success"){
                // Display Toast message
                Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_LONG).show();
                Intent i = new Intent(evm_number.this, welcome_menu.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                // Closes this screen so Back from the menu does not return to the submitted form.
                finish();
            }

        }

    }

}
