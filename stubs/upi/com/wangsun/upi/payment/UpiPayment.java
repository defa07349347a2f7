/*
 * Stand-in for the wangsun UPI payment library (no registry here serves it), with only what RequestActivity calls.
 * Paying offers the upi://pay request to the listed installed UPI apps through UpiPaymentActivity; the chosen app's
 * answer, the activity result's "response" extra (txnId=...&responseCode=...&Status=...&txnRef=...), is reported to
 * the listener. Without an answer the payment ends in onError: nothing here pays by itself.
 */
package com.wangsun.upi.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.wangsun.upi.payment.model.PaymentDetail;
import com.wangsun.upi.payment.model.TransactionDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpiPayment {

    public interface OnUpiPaymentListener {
        void onSuccess(TransactionDetails transactionDetails);

        void onSubmitted(TransactionDetails transactionDetails);

        void onError(String error);
    }

    static OnUpiPaymentListener current;
    private final Activity activity;
    private PaymentDetail detail;
    private ArrayList<String> upiApps = new ArrayList<>();
    private OnUpiPaymentListener listener;

    public UpiPayment(Activity activity) {
        this.activity = activity;
    }

    public UpiPayment setPaymentDetail(PaymentDetail detail) {
        this.detail = detail;
        return this;
    }

    public UpiPayment setUpiApps(ArrayList<String> upiApps) {
        this.upiApps = upiApps;
        return this;
    }

    public UpiPayment setCallBackListener(OnUpiPaymentListener listener) {
        this.listener = listener;
        return this;
    }

    public void pay() {
        Uri uri = new Uri.Builder().scheme("upi").authority("pay").appendQueryParameter("pa", detail.vpa)
                .appendQueryParameter("pn", detail.name).appendQueryParameter("mc", detail.payeeMerchantCode)
                .appendQueryParameter("tr", detail.txnRefId).appendQueryParameter("tn", detail.description)
                .appendQueryParameter("am", detail.amount).appendQueryParameter("cu", "INR").build();
        Intent upi = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = activity.getPackageManager();
        ArrayList<Intent> targets = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(upi, 0)) {
            if (upiApps.contains(name(info, pm))) {
                targets.add(new Intent(upi).setPackage(info.activityInfo.packageName));
            }
        }
        if (targets.isEmpty()) {
            listener.onError("No UPI app found");
            return;
        }
        Intent chooser = Intent.createChooser(targets.remove(0), "Pay with");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Intent[0]));
        current = listener;
        activity.startActivity(new Intent(activity, UpiPaymentActivity.class).putExtra("upi", chooser));
    }

    public static ArrayList<String> getExistingUpiApps(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<String> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {
            apps.add(name(info, pm));
        }
        return apps;
    }

    private static String name(ResolveInfo info, PackageManager pm) {
        return info.loadLabel(pm).toString().toLowerCase().replace(" ", "");
    }

    static void onResult(String response) {
        if (response == null || response.isEmpty()) {
            current.onError("Transaction cancelled");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : response.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0].toLowerCase(), kv.length > 1 ? kv[1] : "");
        }
        String status = fields.getOrDefault("status", "FAILURE");
        TransactionDetails details = new TransactionDetails(fields.get("txnid"), status);
        if (status.equalsIgnoreCase("SUCCESS")) {
            current.onSuccess(details);
        } else if (status.equalsIgnoreCase("SUBMITTED")) {
            current.onSubmitted(details);
        } else {
            current.onError("Transaction " + status.toLowerCase());
        }
    }
}
