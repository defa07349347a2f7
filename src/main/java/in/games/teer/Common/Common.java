/*
 * Gathers the helpers a screen needs around its context: reading the signed-in id from
 * Session_management, posting form requests through CustomJsonRequest on AppController's queue,
 * and showing the results as toasts, dialogs or a started activity. The network calls return at
 * once and their listeners run later on the main thread. So the wallet text or the finish appears
 * only after the response. VolleyErrorMessage maps Volley failures to short messages for the user.
 */
package in.games.teer.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import in.games.teer.AppController;
import in.games.teer.Retrofit.URLs;
import in.games.teer.utils.CustomJsonRequest;
import in.games.teer.utils.LoadingBar;
import in.games.teer.utils.Session_management;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class Common {

    private final Context context;

    public Common(Context context) {
        this.context = context;
    }

    public String getUserID() {
        // Reads the preferences again on each call, so an id saved later is picked up. With no id
        // saved the result is empty rather than null.
        return new Session_management(context).getUserDetails().get(Session_management.KEY_ID);
    }

    public void setWallet_Amount(final TextView textView, final LoadingBar progressDialog, String user_id) {
        // Both listeners dismiss the bar, so it never stays up once Volley answers or fails.
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        AppController.getInstance().addToRequestQueue(new CustomJsonRequest(Request.Method.POST, URLs.URL_GET_WALLET, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                // "responce" is spelled as the server sends it. A missing key reads as false and
                // falls to the error branch, where a missing "error" shows as an empty toast.
                if (response.optBoolean("responce")) {
                    textView.setText(response.optString("wallet"));
                } else {
                    showToast(response.optString("error"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showVolleyError(error);
            }
        }));
    }

    /**
     * Asks the server whether the signed-in player is blocked. Only when the answer's "blocked" is
     * true does it toast and finish the given activity. Any other answer, or a failure, leaves the
     * activity running.
     */
    public void block_user(final Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUserID());
        AppController.getInstance().addToRequestQueue(new CustomJsonRequest(Request.Method.POST, URLs.URL_BLOCK_USER, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("blocked")) {
                    showToast("Your account is blocked by the admin");
                    // Only this activity is finished; the saved session is left as it is.
                    activity.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyError(error);
            }
        }));
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void errorMessageDialog(String message) {
        // A null listener on OK just closes the dialog. The context must be an activity for an
        // AlertDialog to show.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * Tests the error's class against each listed type in turn. Any other class, such as a plain
     * NetworkError or an AuthFailureError, gives the general message.
     */
    public String VolleyErrorMessage(VolleyError error) {
        if (error instanceof NoConnectionError) {
            return "No internet connection";
        } else if (error instanceof TimeoutError) {
            return "Connection timed out, please try again";
        } else if (error instanceof ServerError) {
            return "Server error, please try again later";
        } else if (error instanceof ParseError) {
            return "Unexpected answer from the server";
        }
        return "Something went wrong";
    }

    public void showVolleyError(VolleyError error) {
        showToast(VolleyErrorMessage(error));
    }

    public void intentToTelegramId(String id) {
        // Opens whatever handles the Telegram link built from the id. With nothing able to take
        // it, startActivity throws ActivityNotFoundException. A context that is not an activity
        // needs FLAG_ACTIVITY_NEW_TASK for this to start.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/" + id)));
    }

    public static String convertToBase64String(Uri uri, Context context) {
        // Reads the whole content at the uri into memory and returns it as one Base64 line. Any
        // failure is caught and gives an empty string. That includes a null stream from the
        // resolver, which makes in.read throw.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream. Stopping on 0 as well changes nothing,
            // because a blocking read into a non-empty buffer never returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP leaves out line breaks, so the string can go straight into a form field;
            // PaymentTest compares against this exact encoding.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
