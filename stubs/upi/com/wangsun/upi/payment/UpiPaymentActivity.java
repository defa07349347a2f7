/* Stand-in (see UpiPayment): offers the upi://pay request to the UPI apps and hands the chosen app's answer back. */
package com.wangsun.upi.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UpiPaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(getIntent().getParcelableExtra("upi"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UpiPayment.onResult(data == null ? null : data.getStringExtra("response"));
        finish();
    }
}
