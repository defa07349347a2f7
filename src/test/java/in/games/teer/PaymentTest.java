/*
 * Runs add-points requests end to end against the Backend. Online, payment goes through an
 * installed UPI app whose result the test feeds back by hand; offline, it goes with a screenshot
 * and a UTR number. Each test checks what the Backend recorded in requests and wallets, and what
 * the player was told. payOnline starts from the loaded funds screen and builds the payment
 * activity that btnRequest started. It then answers the UPI intent that this activity starts for a
 * result.
 */
package in.games.teer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class PaymentTest extends FundsScreen {

    private static final String GPAY = "com.google.android.apps.nbu.paisa.user";
    /** The picked screenshot: Robolectric's ImageDecoder reads no file descriptor, so a resource stands in for a file. */
    private static final File SCREENSHOT = new File("src/main/res/drawable/nodata_found.png");
    /**
     * Reply in name=value pairs joined by &, with Status SUCCESS and a transaction id of T1.
     */
    private static final String PAID = "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1";

    /** Asks for 500 points online with the given app; the UPI app answers with the response (null: no answer). */
    private static Intent payOnline(RequestActivity activity, int app, String response) throws Exception {
        activity.etPoints.setText("500");
        activity.rv_online.performClick();
        // app is the id of one of the UPI choices, such as R.id.rb_gpay.
        activity.findViewById(app).performClick();
        activity.btnRequest.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric records a started activity but doesn't run it, so the test builds it from
        // the recorded intent to run its onCreate.
        Activity payment = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        Intent upi = shadowOf(payment).getNextStartedActivityForResult().intent;
        // With no data intent the payment screen gets no reply at all, the case the cancelled test
        // relies on.
        shadowOf(payment).receiveResult(upi, Activity.RESULT_OK, response == null ? null : new Intent().putExtra("response", response));
        return upi;
    }

    @Test
    public void paidGooglePayIsCreditedAndOpensHome() throws Exception {
        install(GPAY, "Google Pay", "upi");
        RequestActivity activity = open("101");
        Intent upi = payOnline(activity, R.id.rb_gpay, PAID);
        // The UPI intent goes straight to the chosen app's package and carries the payee address
        // in its pa parameter.
        assertEquals(GPAY, upi.getPackage());
        assertEquals("admin@upi", upi.getData().getQueryParameter("pa"));
        waitFor(activity::isFinishing);
        // 500 points on top of the starting 250 gives 750. The Backend credits points only when
        // request_status is approved.
        assertEquals(750L, (long) backend.wallets.get("101"));
        Map<String, String> request = backend.requests.get(0);
        assertEquals("approved", request.get("request_status"));
        assertEquals("T1", request.get("txn_id"));
        assertEquals("successful", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phonePePaymentStaysPending() throws Exception {
        install("com.phonepe.app", "PhonePe", "upi");
        RequestActivity activity = open("101");
        payOnline(activity, R.id.rb_phonepe, PAID);
        waitFor(activity::isFinishing);
        // Same reply as the paid case, but a request through rb_phonepe is recorded as pending and
        // the wallet stays at 250.
        assertEquals("pending", backend.requests.get(0).get("request_status"));
        assertEquals(250L, (long) backend.wallets.get("101"));
    }

    @Test
    public void unpaidOrCancelledPaymentPostsNothing() throws Exception {
        install(GPAY, "Google Pay", "upi");
        RequestActivity activity = open("101");
        // showedToast is used because the later cancelled payment replaces the latest toast.
        // Neither the failed reply nor the missing one records a request.
        payOnline(activity, R.id.rb_gpay, "txnId=T2&responseCode=ZD&Status=FAILURE&txnRef=R2");
        assertTrue(ShadowToast.showedToast("Payment Failed."));
        payOnline(activity, R.id.rb_gpay, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests.isEmpty());
    }

    @Test
    public void onlineNeedsAnApp() throws Exception {
        RequestActivity activity = open("101");
        activity.etPoints.setText("500");
        activity.rv_online.performClick();
        activity.btnRequest.performClick();
        // Online mode with no app picked is stopped before any intent starts, and with a message
        // different from the no-mode one.
        assertEquals("Please choose any payment method", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherUpiAppsLeavePhonePeOut() throws Exception {
        install("com.phonepe.app", "PhonePe", "upi");
        install("in.org.npci.upiapp", "BHIM", "upi");
        RequestActivity activity = open("101");
        // For rb_others a chooser is started. Its target intent is aimed at the other installed
        // UPI app rather than the rb_phonepe one, and no initial intents are added.
        Intent chooser = payOnline(activity, R.id.rb_others, PAID);
        assertEquals("in.org.npci.upiapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        waitFor(activity::isFinishing);
        // Paid through rb_others, the request is recorded with upi_name OTHER and credited, so the
        // wallet reaches 750.
        assertEquals("OTHER", backend.requests.get(0).get("upi_name"));
        assertEquals(750L, (long) backend.wallets.get("101"));
    }

    private static void pickScreenshot(RequestActivity activity) {
        activity.click.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker's reply points at the nodata_found drawable, whose file SCREENSHOT reads to
        // build the expected Base64.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("android.resource://in.games.teer/drawable/nodata_found")));
    }

    @Test
    public void offlineRequestSendsScreenshotAndUtr() throws Exception {
        RequestActivity activity = open("101");
        activity.etPoints.setText("500");
        activity.rv_offline.performClick();
        // Checks run screenshot first, then UTR, and a click that fails a check records nothing.
        activity.btnRequest.performClick();
        assertEquals("Payment screenshot required", ShadowToast.getTextOfLatestToast());
        pickScreenshot(activity);
        // One pixel of the shown image proves the picked file was decoded into iv_ss.
        assertEquals(0xFF9E9E9E, ((BitmapDrawable) activity.iv_ss.getDrawable()).getBitmap().getPixel(0, 0));
        activity.btnRequest.performClick();
        assertEquals("UTR number required", ShadowToast.getTextOfLatestToast());
        activity.et_utr.setText("UTR1");
        activity.btnRequest.performClick();
        // The cleared UTR field marks the end of a successful request.
        waitFor(() -> activity.et_utr.getText().length() == 0);
        Map<String, String> request = backend.requests.get(0);
        // The image must arrive as the file's bytes in Base64 without line breaks, the NO_WRAP
        // form that Common.convertToBase64String produces.
        assertEquals(Base64.encodeToString(Files.readAllBytes(SCREENSHOT.toPath()), Base64.NO_WRAP), request.get("qr_image"));
        assertEquals("UTR1", request.get("utr_no"));
        assertEquals("500", request.get("points"));
        assertEquals("Request received: points are added once the payment is checked", ShadowToast.getTextOfLatestToast());
        // A success also clears the points field, so the test fills it again for the second round.
        assertEquals("", activity.etPoints.getText().toString());
        activity.etPoints.setText("500");
        pickScreenshot(activity);
        activity.et_utr.setText("UTR1");
        activity.btnRequest.performClick();
        // The Backend refuses a UTR number it has already recorded, so the repeat adds no request.
        waitFor(() -> "This UTR number is already used".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.requests.size());
    }
}
