/*
 * Reads the signed-in player's details from the private "session" preferences file, where
 * FundsScreen.launch writes the id in the tests. getUserDetails copies the values into a new map
 * on each call, so changes to that map are not saved.
 */
package in.games.teer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Session_management {

    public static final String PREFS_NAME = "session";
    public static final String KEY_ID = "id";
    public static final String KEY_REFERRED_CODE = "referred_code";

    private final SharedPreferences prefs;

    public Session_management(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // Missing keys read as empty strings, so callers never get null for these two keys.
        user.put(KEY_ID, prefs.getString(KEY_ID, ""));
        user.put(KEY_REFERRED_CODE, prefs.getString(KEY_REFERRED_CODE, ""));
        return user;
    }
}
