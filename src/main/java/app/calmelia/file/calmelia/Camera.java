/*
 * Opens the camera app once, when the screen is first created. It saves the returned bitmap as a
 * JPEG in the app's external pictures folder, previews it and enables Upload. Upload checks the
 * connection and re-reads the coordinates from GPSTracker. UploadImageRequest then reads the JPEG
 * back, Base64-encodes it and posts it with the officer's id, token and coordinates. The task
 * reports through the Status and message fields, which onPostExecute turns into a toast, a logout
 * or closing the screen. imageFile carries the photo's path from onActivityResult to the task.
 */
package app.calmelia.file.calmelia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a photo of the polling station with the phone's camera app, keeps it as a JPEG in the
 * AppConfig.IMAGE_DIRECTORY_NAME folder of the app's pictures, shows it and uploads it on request.
 */
public class Camera extends ActionBarActivity {

    /**
     * Matched in onActivityResult to recognise the camera's reply; a result with any other request
     * code is ignored.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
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
    GPSTracker gps;
    /**
     * Stays 0.0 while no provider is enabled; sent as text, e.g. "0.0".
     */
    Double latitude = 0.0, longitude = 0.0;
    ImageView imgPreview;
    Button btnUpload;
    /** The photo, as a JPEG file in the AppConfig.IMAGE_DIRECTORY_NAME folder. */
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        ActionBar mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));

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
        gps = new GPSTracker(Camera.this);
        // The first read may give 0 when no fix exists yet; the click handler reads again, after
        // GPSTracker's single update may have arrived.
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        } else {
            gps.showSettingsAlert();
        }

        imgPreview = (ImageView) findViewById(R.id.imgPreview);
        btnUpload = (Button) findViewById(R.id.btnUpload);
        // Enabled only after a photo has been saved, so the upload task always has imageFile set.
        btnUpload.setEnabled(false);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getApplicationContext(), "You don't have internet connection.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (gps.canGetLocation()) {
                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();
                }
                new UploadImageRequest().execute();
            }
        });

        // Only on first creation, so a recreated screen doesn't launch the camera again.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }
    }

    /**
     * Keeps the camera app's photo as a JPEG in the image folder and shows it; a cancelled
     * capture closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            return;
        }
        // Without an output location the camera app returns only a small bitmap in the "data"
        // extra. A cancel, a missing intent or a missing extra all give null and close the screen.
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (photo == null) {
            Toast.makeText(getApplicationContext(), "Image capture cancelled.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), AppConfig.IMAGE_DIRECTORY_NAME);
        // With the local time to the second, a photo is named like IMG_yyyyMMdd_HHmmss.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        imageFile = new File(dir, "IMG_" + timeStamp + ".jpg");
        try {
            // The result isn't checked: if the folder can't be made, opening the stream throws and
            // the catch below reports it.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                // JPEG quality 90 of 100; the inner finally closes the stream even if compress
                // throws.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("Camera", "Could not save " + imageFile, e);
            Toast.makeText(getApplicationContext(), "Could not save the photo.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Shows the bitmap held in memory, not the saved file.
        imgPreview.setImageBitmap(photo);
        btnUpload.setEnabled(true);
    }

    /**
     * Posts the photo as Base64 of its JPEG bytes to the upload endpoint.
     */
    class UploadImageRequest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Camera.this);
            pDialog.setMessage("Uploading. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            String image;
            try {
                // Reads the whole file into one array sized by its length; readFully throws if it
                // gets fewer bytes.
                byte[] bytes = new byte[(int) imageFile.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(imageFile));
                try {
                    in.readFully(bytes);
                } finally {
                    in.close();
                }
                // DEFAULT inserts a line break every 76 characters, which the form encoding sends
                // as %0A.
                image = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (IOException e) {
                Log.e("Camera", "Could not read " + imageFile, e);
                // On a read failure Status and message keep their earlier values, so onPostExecute
                // acts on those.
                return null;
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("poid", PO_ID));
            params.add(new BasicNameValuePair("access_token", access_token));
            params.add(new BasicNameValuePair("image", image));
            params.add(new BasicNameValuePair("longitude", longitude.toString()));
            params.add(new BasicNameValuePair("latitude", latitude.toString()));

            ServiceHandler serviceClient = new ServiceHandler();
            String json = serviceClient.makeServiceCall(AppConfig.URL_UPLOAD_IMAGE, ServiceHandler.POST, params);
            if (json != null) {
                // Reset so that an earlier "JSON=Null" doesn't mask this reply.
                Status = "None";
                try {
                    // The raw body is kept first. If parsing or the result lookup throws, message
                    // keeps it, matches neither literal, and onPostExecute only dismisses the
                    // dialog.
                    message = json;
                    JSONObject jsonObj = new JSONObject(json);
                    // A result of exactly two characters, e.g. "ok", counts as success; any other
                    // length counts as failure.
                    if (jsonObj.getString(TAG_RESULT).length() == 2) {
                        message = "success";
                    } else {
                        message = "fail";
                        // Failure drops the token, and onPostExecute then logs the officer out.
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
                session.logoutUser();
            } else if (message == "success") {
                Toast.makeText(getApplicationContext(), "Photo uploaded.", Toast.LENGTH_LONG).show();
                // Only success closes the screen; after other outcomes Upload can be pressed
                // again.
                finish();
            }
        }
    }
}
