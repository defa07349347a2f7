/* Stand-in (see EasyUpiPayment): starts the upi://pay request and hands the UPI app's answer back. */
package com.shreyaspatil.EasyUpiPayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentUiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No check here that any app can take the request, so onAppNotFound is never called,
        // unlike the library.
        startActivityForResult(getIntent().getParcelableExtra("upi"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (EasyUpiPayment.current != null) {
            EasyUpiPayment.current.onResult(data == null ? null : data.getStringExtra("response"));
        }
        finish();
    }
}
