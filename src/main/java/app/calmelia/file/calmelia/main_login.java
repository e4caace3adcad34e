package app.calmelia.file.calmelia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen; skips straight to the welcome menu when a session already exists and the network
 * is available.
 */
public class main_login extends Activity {

    EditText  PS_Number,PO_ID;

    /**
     * Stay 0 until a location fix is read; the login request converts them with toString().
     */
    Double latitude = 0.0, longitude = 0.0;

    Button loginButton;

    // Progress Dialog
    private ProgressDialog pDialog;

    // JSON parser class
    JSONParser jParser = new JSONParser();
    // Session Manager Class
    private SessionManager session;
    // Connection detector
    ConnectionDetector cd;

    // Internet present status
    Boolean isInternetPresent ;
    GPSTracker gps;


    // Alarm Related property
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    // JSON Response node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ACCESS_TOKEN = "access_token";
    private static final String TAG_RESULT = "result";

    /**
     * Set to "JSON=Null" on an empty response and cleared by the next response, so only an
     * attempt without a reply reports the network message.
     */
    String Status="None";

    // Identifier for Instance for debugging.
    private static final String TAG = "MAIN LOGIN";

    //access token returned by the server
    String access_token=null;

    String message= "None";

    BroadcastReceiver br;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);

        loginButton=(Button) findViewById(R.id.btnLogin);
        PS_Number=(EditText) findViewById(R.id.etPollingStationNumber);
        PO_ID=(EditText) findViewById(R.id.etPresidingOfficerID);
        // This dialog is replaced by a new one in every LoginInRequest, so this setup does not
        // apply to it.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        // Session Manager
        session = new SessionManager(getApplicationContext());
        // creating connection detector class instance
        cd = new ConnectionDetector(getApplicationContext());
        //creating GPS Class instance
        gps = new GPSTracker(main_login.this);


        // check if GPS enabled
        if (gps.canGetLocation()) {

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            // \n is for new line
            Toast.makeText(getApplicationContext(), "Your Location is - \nLat: "
                    + latitude + "\nLong: " + longitude, Toast.LENGTH_LONG).show();
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }


        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if(!isInternetPresent){
            // Internet Connection is not present
            showAlertDialog(main_login.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }
        else {

            // login user already if detail is present
            // Check if user is already logged in or not

            if (session.isLoggedIn()) {
                // User is already logged in. Take him to main activity
                Intent i = new Intent(main_login.this, welcome_menu.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                // Finish so Back from the menu does not reopen the login form.
                finish();
            }

        }

        // Login button Click Event
        loginButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // check if you are connected or not
                isInternetPresent = cd.isConnectingToInternet();
                // check for Internet status
                if(!isInternetPresent){
                    // Internet Connection is not present
                    showAlertDialog(main_login.this, "No Internet Connection",
                            "You don't have internet connection.", false);
                }
                else {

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

                    // Started even when location could not be read just now, depending on an
                    // earlier fix.
                    new LoginInRequest().execute();

                }
                }

        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed(){
        // Back sends the app to the background instead of closing the login screen.
        this.moveTaskToBack(true);
    }

    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Showing Alert Message
        alertDialog.show();
    }





    /**
     * Async Task to send the login request to the server and read the JSON response.
     * */
    class LoginInRequest extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(main_login.this);
            pDialog.setMessage("Login in. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * LoginIn User
         * */
        protected String doInBackground(String... args) {
            // Building Parameters

            String ps_number = PS_Number.getText().toString();
            String po_ID= PO_ID.getText().toString();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("psid", ps_number));
            params.add(new BasicNameValuePair("poid", po_ID));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));

            // creating service handler object
            ServiceHandler serviceClient = new ServiceHandler();

            // making a POST request to url and getting response
            String json = serviceClient.makeServiceCall(AppConfig.URL_LOGIN,
                    ServiceHandler.POST, params);

            if (json != null) {
                Status = "None";
                try {
                    message= json;
                    JSONObject jsonObj = new JSONObject(json);
                    String result = jsonObj.getString(TAG_RESULT);


                    // Success is decided only by the "result" value being two characters long.
                    if(result.length()==2)
                    {
                        // json success tag
                        // A non-null token is what onPostExecute takes as a successful login.
                        access_token=jsonObj.getString(TAG_ACCESS_TOKEN);
                    }
                    else {
                        //json failure tag

                        access_token=null;
                    }

                } catch (JSONException e) {
                    // On malformed JSON the token keeps its earlier value, which may be null.
                    e.printStackTrace();
                }
            } else {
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
            // Reference comparison against the literal; it holds because Status is only assigned
            // these literals.
            if(Status=="JSON=Null"){
                // Display Toast message
                Toast.makeText(getApplicationContext(), "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
            }
            else if (access_token!=null)
            {
                // creating Login session

                session.createLoginSession(PS_Number.getText().toString(), PO_ID.getText().toString(),access_token);
                Intent i = new Intent(main_login.this, welcome_menu.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();

            }
            else {
                // Display Toast message
                Toast.makeText(getApplicationContext(), "Login Failed! Try Again", Toast.LENGTH_LONG).show();
            }

        }

    }




}
