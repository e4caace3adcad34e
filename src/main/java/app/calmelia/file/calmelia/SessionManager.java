/*
 * Keeps the login in the private preferences file "PollFriendSession": the station number, officer
 * id, access token and a logged-in flag. createLoginSession writes all four. logoutUser wipes the
 * file and opens the login screen.
 */
package app.calmelia.file.calmelia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;

/**
 * Keeps the officer's login (polling station number, officer id and access token) in the app's
 * private preferences.
 */
public class SessionManager {
    SharedPreferences pref;
    /**
     * A single editor is created and reused by every write of this instance.
     */
    Editor editor;
    Context _context;

    private static final String PREF_NAME = "PollFriendSession";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_PSID = "psid";
    public static final String KEY_POID = "poid";
    public static final String KEY_ACCESS_TOKEN = "access_token";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void createLoginSession(String psNumber, String poId, String accessToken) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_PSID, psNumber);
        editor.putString(KEY_POID, poId);
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        // commit writes synchronously, so a new SessionManager created right after sees the
        // session.
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // A missing key gives a null value in the map, e.g. after logout.
        user.put(KEY_PSID, pref.getString(KEY_PSID, null));
        user.put(KEY_POID, pref.getString(KEY_POID, null));
        user.put(KEY_ACCESS_TOKEN, pref.getString(KEY_ACCESS_TOKEN, null));
        return user;
    }

    /**
     * Clears the stored session and opens the login screen as a new task.
     */
    public void logoutUser() {
        // Removes every key in this file, including the logged-in flag.
        editor.clear();
        editor.commit();
        Intent i = new Intent(_context, main_login.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK lets this start an activity from a non-activity context, such as the
        // application context that Camera and sos pass.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(i);
    }
}
