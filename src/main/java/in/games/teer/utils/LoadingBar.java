/*
 * Wraps a dialog holding a spinner. show and dismiss check isShowing first, so repeated calls do
 * nothing extra and a dismiss without a show is ignored.
 */
package in.games.teer.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingBar {

    private final Dialog dialog;

    public LoadingBar(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // The back key and outside taps can't close it, so every path after show must reach
        // dismiss.
        dialog.setCancelable(false);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
