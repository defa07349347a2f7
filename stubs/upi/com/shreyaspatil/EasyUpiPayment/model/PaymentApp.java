/* Stand-in for the EasyUpiPayment library's app choice (see EasyUpiPayment). */
package com.shreyaspatil.EasyUpiPayment.model;

public enum PaymentApp {
    NONE(null),
    GOOGLE_PAY("com.google.android.apps.nbu.paisa.user"),
    PHONE_PE("com.phonepe.app"),
    PAYTM("net.one97.paytm");

    private final String packageName;

    PaymentApp(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
