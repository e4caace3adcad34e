/*
 * Runs on the IntentService worker thread. It fetches the push token for this package and posts it
 * with the stored officer id and access token. It records in the default preferences whether the
 * server accepted it. It always ends with the "registrationComplete" local broadcast, so a
 * listener is told on success and on failure alike.
 */
package app.calmelia.file.calmelia;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets this device's push token and registers it with the voting service for the logged-in
 * officer, then tells welcome_menu through the local broadcast "registrationComplete".
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    private static final String TAG_RESULT = "result";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean sent = false;
        try {
            // Blocking network call, allowed here because onHandleIntent runs off the main thread;
            // it throws IOException on failure.
            String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
            HashMap<String, String> hashmap_user = new SessionManager(getApplicationContext()).getUserDetails();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("poid", hashmap_user.get("poid")));
            params.add(new BasicNameValuePair("access_token", hashmap_user.get("access_token")));
            params.add(new BasicNameValuePair("token", token));

            String json = new ServiceHandler().makeServiceCall(AppConfig.URL_REG_DEVICE, ServiceHandler.POST, params);
            if (json != null) {
                // Accepted only when result has exactly two characters, e.g. "ok". A null reply, a
                // missing key or another length leaves sent false.
                sent = new JSONObject(json).getString(TAG_RESULT).length() == 2;
            }
        } catch (IOException | JSONException e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
        // Written on every run, so a failed run overwrites an earlier true.
        sharedPreferences.edit().putBoolean("sentTokenToServer", sent).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
