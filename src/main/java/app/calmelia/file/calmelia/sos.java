/*
 * On opening, checks the session, warns when there is no connection and reads the location. On
 * Send, posts the typed text with the officer's id, token and coordinates through SOSRequest. The
 * task reports through the Status and message fields. onPostExecute turns these into a toast, a
 * logout or closing the screen.
 */
package app.calmelia.file.calmelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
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
 * Sends an emergency message (SOS) typed by the officer; an empty field sends nothing.
 */
public class sos extends ActionBarActivity {

    private static final String TAG_RESULT = "result";
    /**
     * Written by doInBackground and read by onPostExecute. Status becomes "JSON=Null" when no
     * reply came. message becomes "success", "fail", or the raw body when it isn't JSON.
     */
    String Status = "None";
    String message = "None";
    String PO_ID = null;
    String access_token = null;
    HashMap<String, String> hashmap_user = null;
    private ProgressDialog pDialog;
    private SessionManager session;
    ConnectionDetector cd;
    Boolean isInternetPresent;
    GPSTracker gps;
    /**
     * Stay 0.0 until a provider gives a fix; sent as text, e.g. "0.0".
     */
    Double latitude = 0.0, longitude = 0.0;
    EditText et_sos;
    Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);

        ActionBar mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);

        session = new SessionManager(getApplicationContext());
        // Without a session the login screen is opened, but setup still runs with PO_ID and
        // access_token null.
        if (!session.isLoggedIn()) {
            session.logoutUser();
        } else {
            hashmap_user = session.getUserDetails();
            PO_ID = hashmap_user.get("poid");
            access_token = hashmap_user.get("access_token");
        }

        cd = new ConnectionDetector(getApplicationContext());
        // Only warns; the button still works and checks the connection again on each press.
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            showAlertDialog(sos.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }

        gps = new GPSTracker(sos.this);
        // May give 0 when no fix exists yet; a press re-reads after GPSTracker's requested update
        // may have arrived.
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        } else {
            gps.showSettingsAlert();
        }

        et_sos = (EditText) findViewById(R.id.etSOS);
        btnSend = (Button) findViewById(R.id.btnSOS);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected; whitespace-only text, e.g. "  ", is
                // sent.
                if ("".equals(et_sos.getText().toString())) {
                    Log.e("SOS: ", "> Empty field");
                    return;
                }
                isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent) {
                    showAlertDialog(sos.this, "No Internet Connection",
                            "You don't have internet connection.", false);
                } else {
                    // With location off the settings dialog is shown, yet the message is still
                    // sent with the last coordinates, 0.0 if none were read.
                    if (gps.canGetLocation()) {
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();
                    } else {
                        gps.showSettingsAlert();
                    }
                    new SOSRequest().execute(et_sos.getText().toString());
                }
            }
        });
    }

    /**
     * The OK button's empty handler leaves closing the dialog to the default button behaviour.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Posts the message as sos to the SOS endpoint; on success the screen closes.
     */
    class SOSRequest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(sos.this);
            pDialog.setMessage("Sending SOS. Please wait...");
            pDialog.setIndeterminate(false);
            // Back can dismiss the dialog, but that doesn't stop the request, and onPostExecute
            // still runs.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            params.add(new BasicNameValuePair("sos", args[0]));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));

            ServiceHandler serviceClient = new ServiceHandler();
            // A null return means the request couldn't be made or read.
            String json = serviceClient.makeServiceCall(AppConfig.URL_SOS_UPDATE, ServiceHandler.POST, params);
            if (json != null) {
                // Reset so that an earlier "JSON=Null" doesn't mask this reply.
                Status = "None";
                try {
                    // The raw body is kept first. If parsing or the result lookup throws, message
                    // keeps it, matches neither literal, and nothing but the dialog dismissal
                    // follows.
                    message = json;
                    JSONObject jsonObj = new JSONObject(json);
                    // A result of exactly two characters, e.g. "ok", counts as success; any other
                    // length counts as failure.
                    if (jsonObj.getString(TAG_RESULT).length() == 2) {
                        message = "success";
                    } else {
                        message = "fail";
                        access_token = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Status = "JSON=Null";
            }
            return null;
        }

        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // These == tests match the same literals that doInBackground assigns.
            if (Status == "JSON=Null") {
                Toast.makeText(getApplicationContext(),
                        "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
            } else if (message == "fail") {
                // A failed reply clears the stored session and opens login.
                session.logoutUser();
            } else if (message == "success") {
                Toast.makeText(getApplicationContext(), "SOS sent.", Toast.LENGTH_LONG).show();
                // Only success closes the screen; otherwise the typed text stays for another try.
                finish();
            }
        }
    }
}
