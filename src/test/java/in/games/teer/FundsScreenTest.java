/*
 * Checks the funds screen against the Backend's data. It covers what shows once the screen is
 * loaded, which UPI choices appear for installed apps, blocking, the network-failure message and
 * picking a package. It also covers the input checks, the two payment panels, the admin contact
 * links and the issue and back controls. Every test opens as player 101 except the blocking one,
 * which uses 102. Values such as 250 points and the Telegram id are expected to come from the data
 * file the Backend reads.
 */
package in.games.teer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.games.teer.Adapter.FundPoitList_Adapter;

public class FundsScreenTest extends FundsScreen {

    @Test
    public void opensWithTitleWalletSettingsAndQrCode() throws Exception {
        RequestActivity activity = open("101");
        waitFor(() -> activity.img_QRCode.getDrawable() != null);
        // fund_amount and wallet_amount are both expected to show player 101's wallet of 250.
        assertEquals("FUNDS", text(activity, R.id.board));
        assertEquals("250", text(activity, R.id.fund_amount));
        assertEquals("250", text(activity, R.id.wallet_amount));
        assertEquals("Add points by UPI or by QR code", text(activity, R.id.tv_addFundText));
        // Compares one pixel of the decoded image with a fixed colour, so any other drawable in
        // img_QRCode would fail.
        assertEquals(0xFF263238, ((BitmapDrawable) activity.img_QRCode.getDrawable()).getBitmap().getPixel(80, 80));
        // No UPI app is installed in this test, so the no-UPI note shows and the app choices stay
        // hidden.
        assertEquals(View.VISIBLE, activity.tv_noupi.getVisibility());
        assertEquals(View.GONE, activity.rb_gpay.getVisibility());
    }

    @Test
    public void showsOnlyInstalledUpiApps() throws Exception {
        // Only the choices for the two installed apps appear. rb_pytm stays hidden, and the no-UPI
        // note goes away once any app is found.
        install("com.google.android.apps.nbu.paisa.user", "Google Pay", "upi");
        install("com.phonepe.app", "PhonePe", "upi");
        RequestActivity activity = open("101");
        assertEquals(View.VISIBLE, activity.rb_gpay.getVisibility());
        assertEquals(View.VISIBLE, activity.rb_phonepe.getVisibility());
        assertEquals(View.GONE, activity.rb_pytm.getVisibility());
        assertEquals(View.GONE, activity.tv_noupi.getVisibility());
    }

    @Test
    public void blockedPlayerIsStopped() throws Exception {
        // Player 102 is expected to be blocked in the data file, so open returns on the finishing
        // activity rather than the loaded screen.
        RequestActivity activity = open("102");
        assertTrue(activity.isFinishing());
        assertEquals("Your account is blocked by the admin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailureShowsItsWords() throws Exception {
        // With the server stopped the connection is refused, which Volley reports as
        // NoConnectionError. launch is used because open would wait for a load that never comes.
        backend.stop();
        launch("101");
        waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappedPackageStaysPickedUntilAnotherAmountIsTyped() throws Exception {
        RequestActivity activity = open("101");
        // Row 1 is the second package. A down and an up at the same time and place form a single
        // tap for a GestureDetector-based item listener.
        View row = activity.recv_pointlist.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.recv_pointlist.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 2, row.getTop() + 2, 0));
        }
        waitFor(() -> activity.recv_pointlist.getChildAt(1).isSelected());
        // The second package is expected to carry amount 1000 and id 2, and these are copied into
        // the points field and cashback_id.
        assertEquals("1000", activity.etPoints.getText().toString());
        assertEquals("2", activity.cashback_id);
        // Typing a different amount must clear both cashback_id and the static selected_item, or
        // the old row would stay highlighted.
        activity.etPoints.setText("100");
        waitFor(() -> !activity.recv_pointlist.getChildAt(1).isSelected());
        assertEquals("", activity.cashback_id);
        assertEquals(-1, FundPoitList_Adapter.selected_item);
    }

    @Test
    public void checksTheAmountAndTheMode() throws Exception {
        RequestActivity activity = open("101");
        // The checks run in order: empty points, then below the minimum of 100 (shown in a dialog
        // rather than a toast), then no payment mode. Each click stops at the first failure.
        activity.btnRequest.performClick();
        assertEquals("Enter Some Points", activity.etPoints.getError().toString());
        activity.etPoints.setText("50");
        activity.btnRequest.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Minimum Range for points is 100", message.getText().toString());
        activity.etPoints.setText("500");
        activity.btnRequest.performClick();
        assertEquals("Please choose any method", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeShowsItsPanel() throws Exception {
        RequestActivity activity = open("101");
        activity.rv_online.performClick();
        assertEquals(View.VISIBLE, activity.line_payment.getVisibility());
        assertEquals(View.GONE, activity.linOfflinePay.getVisibility());
        activity.rv_offline.performClick();
        assertEquals(View.GONE, activity.line_payment.getVisibility());
        assertEquals(View.VISIBLE, activity.linOfflinePay.getVisibility());
    }

    @Test
    public void contactsTheAdmin() throws Exception {
        RequestActivity activity = open("101");
        activity.rl_whats.performClick();
        // Nothing handles the rl_whats link yet, so no activity starts. Once an app that takes
        // https is installed, the intent is aimed at that package.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.rl_tel.performClick();
        assertEquals("https://t.me/games_admin", shadowOf(activity).getNextStartedActivity().getDataString());
        install("com.whatsapp", "WhatsApp", "https");
        activity.rl_whats.performClick();
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getDataString().startsWith("https://api.whatsapp.com/send?phone=919800000001&text="));
    }

    @Test
    public void paymentIssueOpensAndBackCloses() throws Exception {
        RequestActivity activity = open("101");
        // Both the issue row and its text open Payment_Isuue. getNextStartedActivity consumes each
        // intent, so the loop checks two separate starts.
        for (View view : new View[]{activity.lin_issue, activity.findViewById(R.id.tv_issue)}) {
            view.performClick();
            assertEquals(Payment_Isuue.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.txtBack).performClick();
        // txtBack finishes the screen rather than starting anything.
        assertTrue(activity.isFinishing());
    }
}
