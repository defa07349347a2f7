/*
 * Stand-in for the EasyUpiPayment library (no registry here serves it), with only what RequestActivity calls.
 * Paying sends a upi://pay request to the chosen UPI app through PaymentUiActivity; the app's answer, the
 * activity result's "response" extra (txnId=...&responseCode=...&Status=...&txnRef=...), is reported to the
 * listener. Without an answer the payment counts as cancelled: nothing here pays by itself.
 */
package com.shreyaspatil.EasyUpiPayment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.shreyaspatil.EasyUpiPayment.listener.PaymentStatusListener;
import com.shreyaspatil.EasyUpiPayment.model.PaymentApp;
import com.shreyaspatil.EasyUpiPayment.model.TransactionDetails;

import java.util.HashMap;
import java.util.Map;

public final class EasyUpiPayment {

    static EasyUpiPayment current;
    private final Activity activity;
    private final Uri uri;
    private final String amount;
    private PaymentApp defaultApp = PaymentApp.NONE;
    private PaymentStatusListener listener;

    private EasyUpiPayment(Builder builder) {
        activity = builder.activity;
        amount = builder.amount;
        uri = new Uri.Builder().scheme("upi").authority("pay").appendQueryParameter("pa", builder.vpa)
                .appendQueryParameter("pn", builder.name).appendQueryParameter("tid", builder.transactionId)
                .appendQueryParameter("tr", builder.refId).appendQueryParameter("tn", builder.description)
                .appendQueryParameter("am", amount).appendQueryParameter("cu", "INR").build();
    }

    public void setPaymentStatusListener(PaymentStatusListener listener) {
        this.listener = listener;
    }

    public void setDefaultPaymentApp(PaymentApp app) {
        defaultApp = app;
    }

    private Intent upiIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return defaultApp == PaymentApp.NONE ? intent : intent.setPackage(defaultApp.getPackageName());
    }

    public boolean isDefaultAppExist() {
        return !activity.getPackageManager().queryIntentActivities(upiIntent(), 0).isEmpty();
    }

    public void startPayment() {
        current = this;
        activity.startActivity(new Intent(activity, PaymentUiActivity.class).putExtra("upi", upiIntent()));
    }

    public void detachListener() {
        listener = null;
    }

    void onResult(String response) {
        if (listener == null) {
            return;
        }
        if (response == null || response.isEmpty()) {
            listener.onTransactionCancelled();
            return;
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : response.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0].toLowerCase(), kv.length > 1 ? kv[1] : "");
        }
        String status = fields.getOrDefault("status", "FAILURE");
        listener.onTransactionCompleted(new TransactionDetails(fields.get("txnid"), status, amount));
        if (status.equalsIgnoreCase("SUCCESS")) {
            listener.onTransactionSuccess();
        } else if (status.equalsIgnoreCase("SUBMITTED")) {
            listener.onTransactionSubmitted();
        } else {
            listener.onTransactionFailed();
        }
    }

    public static final class Builder {
        private Activity activity;
        private String vpa, name, transactionId, refId, description, amount;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPayeeVpa(String vpa) {
            this.vpa = vpa;
            return this;
        }

        public Builder setPayeeName(String name) {
            this.name = name;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setTransactionRefId(String refId) {
            this.refId = refId;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        /**
         * Builds with no checks in this stub, unlike the library, whose build() throws
         * IllegalStateException when a required field such as the activity, payee VPA or amount is
         * missing or malformed.
         */
        public EasyUpiPayment build() {
            return new EasyUpiPayment(this);
        }
    }
}
