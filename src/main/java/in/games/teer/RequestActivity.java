/*
 * Takes a deposit of points from the user and records it with the backend in one of two ways: the
 * online path pays through a UPI app, and the offline path uploads a payment screenshot with a UTR
 * number. onCreate binds the views, hides buttons for UPI apps that were not detected and fires
 * four asynchronous requests that fill shared fields. The request button then routes to
 * offlineMode and callApiUtr, or to Onlinecode. Onlinecode hands off to one of two UPI libraries,
 * and both success callbacks end in addRequest, which reads fields set earlier by the UI
 * listeners.
 */
package in.games.teer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.shreyaspatil.EasyUpiPayment.EasyUpiPayment;
import com.shreyaspatil.EasyUpiPayment.listener.PaymentStatusListener;
import com.shreyaspatil.EasyUpiPayment.model.PaymentApp;
import com.shreyaspatil.EasyUpiPayment.model.TransactionDetails;
import com.wangsun.upi.payment.UpiPayment;
import com.wangsun.upi.payment.model.PaymentDetail;

import in.games.teer.Adapter.FundPoitList_Adapter;
import in.games.teer.Common.Common;
import in.games.teer.Model.FundPointList_Model;
import in.games.teer.Retrofit.URLs;
import in.games.teer.utils.CustomJsonRequest;
import in.games.teer.utils.LoadingBar;
import in.games.teer.utils.RecyclerTouchListener;
import in.games.teer.utils.Session_management;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the EasyUpiPayment status listener in payViaUpi, so the onTransaction callbacks
 * below only fire for payments started through that library, not through startUpiPayment.
 */
public class RequestActivity extends AppCompatActivity implements PaymentStatusListener {

    EditText etPoints, et_utr;
    Button btnRequest;
    ImageView iv_ss, click;
    /**
     * paytype holds "online", "offline" or empty and is rewritten on every button press from the
     * radio state. The *_val strings are "true" only when the matching app was detected on the
     * device.
     */
    String paytype = "", appName = "", phonepay_val = "", paytm_val = "", Gpay_val = "";
    LinearLayout linOfflinePay;
    private TextView txtMatka, fund_amount, txtMobile, tv_issue;
    private TextView txtWallet_amount, tv_number, bt_back;
    /**
     * amt_limit stays 0 until getDetails reads min_amount from the server, so any positive amount
     * passes the minimum check before that response arrives.
     */
    int min_amount, amt_limit = 0;
    LinearLayout lin_issue, line_payment;
    ArrayList<FundPointList_Model> fndModel_List;
    FundPoitList_Adapter fundPoitList_adapter;
    RecyclerView recv_pointlist;
    LoadingBar progressDialog;
    Common common;
    /**
     * Written by the request button handler before Onlinecode runs; Onlinecode builds the payment
     * amount from this field rather than re-reading the text box.
     */
    int points;
    TextView fund_msg, tv_noupi, tv_addFundText;
    ImageView img_QRCode;
    RelativeLayout rl_whats, rl_tel;
    /**
     * Set by rd_group to GOOGLE_PAY, PHONE_PE, PAYTM or OTHER. It chooses the UPI app and is sent
     * as upi_name in addRequest; PHONE_PE also forces a pending status there.
     */
    String radio_upipay = "";
    Session_management session_management;
    private EasyUpiPayment mEasyUpiPayment;
    /**
     * True once payViaUpi has built mEasyUpiPayment; onDestroy uses it so detachListener is only
     * called on an instance that exists.
     */
    boolean upi_flag = false;
    /**
     * The payee UPI id, name, description and type come from getDetails. cashback_id is the id of
     * the tapped package, or empty when none is chosen or the amount was edited.
     */
    String upi = "", upi_name = "", upi_desc = "", upi_type = "", transactionId = "", cashback_id = "";
    String total_amount = "", package_id = "";
    /**
     * ss_url holds the chosen screenshot as a Base64 string and stays empty until an image is
     * picked. wno and addf_telegram come from getFundDetails and feed the WhatsApp and Telegram
     * buttons.
     */
    String ss_url = "", text = "", wno = "", addf_WhatsApp = "", addf_telegram = "", addf_text = "";
    // request code for picking the payment screenshot
    private static final int PICK_FILE_REQUEST = 1001;
    RadioGroup rd_group, rv_mode;
    RadioButton rb_gpay, rb_phonepe, rb_pytm, rb_others, rv_online, rv_offline;
    /**
     * The list of UPI app names handed to UpiPayment for the OTHER choice; it is refilled on each
     * such payment.
     */
    ArrayList<String> newList = new ArrayList<>();
    String QRCode_image = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Several views start non-clickable and are enabled further down. Wallet and config values
        // arrive asynchronously, so fields such as upi and amt_limit keep their defaults until the
        // responses land.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);

        et_utr = findViewById(R.id.et_utr);
        iv_ss = findViewById(R.id.iv_ss);
        rv_online = findViewById(R.id.rv_online);
        rv_offline = findViewById(R.id.rv_offline);
        txtMatka = findViewById(R.id.board);
        click = findViewById(R.id.click);
        iv_ss = findViewById(R.id.iv_ss);
        etPoints = findViewById(R.id.etRequstPoints);
        btnRequest = findViewById(R.id.add_Request);
        // btnRequest is made clickable again a few lines below, once the UPI app checks have run.
        iv_ss.setClickable(false);
        click.setClickable(false);
        btnRequest.setClickable(false);
        progressDialog = new LoadingBar(this);
        lin_issue = findViewById(R.id.lin_issue);
        line_payment = findViewById(R.id.line_payment);
        linOfflinePay = findViewById(R.id.linOfflinePay);
        rd_group = findViewById(R.id.rd_group);
        rv_mode = findViewById(R.id.rv_mode);
        rb_gpay = findViewById(R.id.rb_gpay);
        rb_phonepe = findViewById(R.id.rb_phonepe);
        rb_pytm = findViewById(R.id.rb_pytm);
        rb_others = findViewById(R.id.rb_others);
        fund_msg = findViewById(R.id.fund_msg);
        fund_amount = findViewById(R.id.fund_amount);
        rl_whats = findViewById(R.id.rl_whats);
        rl_tel = findViewById(R.id.rl_tel);

        fndModel_List = new ArrayList<>();
        tv_noupi = findViewById(R.id.tv_noupi);
        recv_pointlist = findViewById(R.id.recv_pointlist);
        tv_addFundText = findViewById(R.id.tv_addFundText);
        session_management = new Session_management(this);
        recv_pointlist.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recv_pointlist.setLayoutManager(layoutManager);
        recv_pointlist.setKeepScreenOn(true);
        recv_pointlist.setHasFixedSize(true);

        bt_back = findViewById(R.id.txtBack);
        txtWallet_amount = findViewById(R.id.wallet_amount);
        tv_number = findViewById(R.id.tv_number);
        txtMobile = findViewById(R.id.textview5);
        tv_issue = findViewById(R.id.tv_issue);
        img_QRCode = findViewById(R.id.img_QRCode);


        common = new Common(this);
        txtMatka.setText("FUNDS");
        common.block_user(this);
        common.setWallet_Amount(fund_amount, progressDialog, common.getUserID());
        common.setWallet_Amount(txtWallet_amount, progressDialog, common.getUserID());

        // Order matters: installedApps sets rb_gpay visibility from app labels, and
        // isPackageInstalled then overwrites Gpay_val and rb_gpay visibility by checking the
        // package name directly, so the second call decides the Google Pay button.
        installedApps();
        isPackageInstalled("com.google.android.apps.nbu.paisa.user");
        btnRequest.setEnabled(true);
        btnRequest.setClickable(true);

        // Runs after both checks so that the "no UPI app" note reflects the final visibility of
        // the three app buttons. rb_others is not considered here.
        if (rb_phonepe.getVisibility() == View.GONE && rb_gpay.getVisibility() == View.GONE && rb_pytm.getVisibility() == View.GONE) {
            tv_noupi.setVisibility(View.VISIBLE);
        } else {
            tv_noupi.setVisibility(View.GONE);
        }

        // set  Item Default -1
        FundPoitList_Adapter.selected_item = -1;

        etPoints.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text before the edit is saved so afterTextChanged can compare lengths.
                total_amount = s.toString();
                Log.e("beforeTextChanged", "" + total_amount);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onTextChanged", "" + s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("afterTextChanged", "" + s.toString());
                // Only a change in length counts as a manual edit: typing "50" to "500" clears the
                // package choice, while replacing "50" with "60" keeps it. When a selection is
                // cleared, cashback_id is emptied so no package id is sent with an amount the user
                // typed.
                boolean result = total_amount.length() != s.toString().length();
                if (result) {
                    cashback_id = "";
                    if (fundPoitList_adapter != null) {
                        FundPoitList_Adapter.selected_item = -1;
                        fundPoitList_adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        recv_pointlist.addOnItemTouchListener(new RecyclerTouchListener(this, recv_pointlist, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // setText comes first because it fires the TextWatcher, which may clear
                // cashback_id and the selection. Setting selected_item and cashback_id afterwards
                // keeps the tapped package chosen.
                etPoints.setText(fndModel_List.get(position).getAmount());
                FundPoitList_Adapter.selected_item = position;
                fundPoitList_adapter.notifyDataSetChanged();
                Log.e("cashbackid", "onItemClick: " + fndModel_List.get(position).getId());
                cashback_id = fndModel_List.get(position).getId();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        // amt_limit is still 0 here because getDetails has not responded yet, so min_amount
        // becomes 0.
        min_amount = amt_limit;
        // These four requests run independently and finish in any order; three of them show or
        // dismiss the same LoadingBar.
        getDetails();
        getFundDetails();
        getPackages();
        getApiData();
        initClick();

        // Lists launcher activities only to log their resolvePackageName; nothing in this class
        // reads the result.
        final Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(main, 0);
        Log.e("paka", "onCreate: " + pkgAppsList.size());
        for (int i = 0; i < pkgAppsList.size(); i++) {
            ResolveInfo info = pkgAppsList.get(i);
            Log.e("name_app", "onCreate: " + info.resolvePackageName);
        }
    }

    /**
     * Wires every click and radio listener; called once from onCreate after the views are bound.
     */
    private void initClick() {
        rl_whats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wno stays empty until getFundDetails responds, so an early tap builds a link
                // with no phone number.
                whatsapp(wno, "Hello! Admin,");
            }
        });

        rl_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                common.intentToTelegramId(addf_telegram);
            }
        });

        lin_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RequestActivity.this, Payment_Isuue.class);
                startActivity(intent);
            }
        });

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        });

        iv_ss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        });

        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty amount stops here with an inline error. Otherwise the amount is stored
                // in points, checked against amt_limit, and the mode is taken from the radio
                // buttons at the moment of the press.
                if (TextUtils.isEmpty(etPoints.getText().toString())) {
                    etPoints.setError("Enter Some Points");
                } else {
                    // The trimmed text must parse as an int. The result is kept in the field
                    // because Onlinecode reads points instead of the text box.
                    points = Integer.parseInt(etPoints.getText().toString().trim());
                    if (points < amt_limit)
                        common.errorMessageDialog("Minimum Range for points is " + amt_limit);
                    else {
                        // paytype is recomputed here, so the value rv_mode wrote earlier is
                        // replaced by the current checked state. With neither button checked,
                        // paytype ends up empty.
                        if (rv_offline.isChecked()) {
                            paytype = "offline";
                        } else if (rv_online.isChecked()){
                            paytype = "online";
                        } else {
                            paytype = "";
                        }
                        if (paytype.equalsIgnoreCase("")) {
                            Toast.makeText(RequestActivity.this, "Please choose any method", Toast.LENGTH_SHORT).show();
                        } else if (paytype.equalsIgnoreCase("online")) {
                            Onlinecode();
                        } else if (paytype.equalsIgnoreCase("offline")) {
                            offlineMode();
                        } else {
                            Toast.makeText(RequestActivity.this, "Please choose any method", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        rd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("fgchbjn", "onCheckedChanged: " + rd_group);
                // Maps each app button to the key that payViaUpi switches on. Any other id leaves
                // radio_upipay unchanged.
                switch (checkedId) {
                    case R.id.rb_gpay:
                        radio_upipay = "GOOGLE_PAY";
                        break;
                    case R.id.rb_phonepe:
                        radio_upipay = "PHONE_PE";
                        break;
                    case R.id.rb_pytm:
                        radio_upipay = "PAYTM";
                        break;
                    case R.id.rb_others:
                        radio_upipay = "OTHER";
                        break;
                }

            }
        });

        rv_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("fgchbjn", "onCheckedChanged: " + rd_group);
                // Shows either the online app choices or the offline screenshot/UTR panel, so only
                // one input set is visible at a time.
                switch (checkedId) {
                    case R.id.rv_offline:
                        line_payment.setVisibility(View.GONE);
                        linOfflinePay.setVisibility(View.VISIBLE);
                        paytype = "offline";
                        break;
                    case R.id.rv_online:
                        line_payment.setVisibility(View.VISIBLE);
                        linOfflinePay.setVisibility(View.GONE);
                        paytype = "online";
                        break;
                }
            }
        });

        tv_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RequestActivity.this, Payment_Isuue.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the first element of data from the index endpoint and loads its admin_QRCode path,
     * relative to the backend host, into img_QRCode. Glide shows the nodata_found drawable if the
     * load fails.
     */
    private void getApiData() {
        final HashMap<String, String> params = new HashMap<>();
        CustomJsonRequest jsonObjReq = new CustomJsonRequest(Request.Method.GET, "https://backend.example/ApiNew_one/getIndex", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("NoticeBoard", "" + response.toString());
                try {
                    // The server flag key is spelled "responce", and this method, getDetails,
                    // getFundDetails and callApiUtr all read it under that spelling.
                    if (response.getBoolean("responce")) {
                        JSONObject data = response.getJSONArray("data").getJSONObject(0);
                        QRCode_image = data.getString("admin_QRCode");
                        Glide.with(RequestActivity.this)
                                .load("https://backend.example/" + QRCode_image)
                                .error(R.drawable.nodata_found)
                                .into(img_QRCode);
                    } else
                        common.showToast(response.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RequestActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // VolleyErrorMessage may return an empty string, and in that case no toast is
                // shown.
                String message = common.VolleyErrorMessage(error);
                if (!message.isEmpty()) {
                    common.showToast("" + message);
                }
            }
        }
        );
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_splash_request");
    }

    /**
     * Opens an image picker over external media; the result comes back to onActivityResult under
     * PICK_FILE_REQUEST.
     */
    private void chooseFile() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_FILE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picker request is handled; cancelling leaves the
        // previous preview and ss_url as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_FILE_REQUEST) {
                if (data != null) {
                    Uri selectedImageUri = data.getData();
                    iv_ss.setImageURI(selectedImageUri);
                    // The image is previewed from its Uri and also converted to Base64 at once,
                    // and that string is what callApiUtr sends as qr_image.
                    ss_url = Common.convertToBase64String(selectedImageUri, this);
                } else {
                    Toast.makeText(this, "Please select any image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Checks in order that a screenshot, a UTR number and an amount are all present. Then it
     * re-parses points and applies the same minimum check as the button before uploading.
     */
    private void offlineMode() {
        if (ss_url.equalsIgnoreCase("")) {
            common.showToast("Payment screenshot required");
        } else if (et_utr.getText().toString().equalsIgnoreCase("")) {
            common.showToast("UTR number required");
        } else if (TextUtils.isEmpty(etPoints.getText().toString())) {
            etPoints.setError("Enter Some Points");
        } else {
            points = Integer.parseInt(etPoints.getText().toString());
            if (points < amt_limit) common.errorMessageDialog("Minimum Range for points is " + amt_limit);
            else
                callApiUtr(points, ss_url, et_utr.getText().toString());
        }
    }

    private void callApiUtr(int points, String ss_url, String utr_number) {
        // The button is disabled so a second press cannot submit the same deposit while the
        // request is in flight. It is re-enabled in the success path of onResponse.
        btnRequest.setEnabled(false);
        btnRequest.setClickable(false);
        progressDialog.show();
        String id = common.getUserID();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", id);
        params.put("points", String.valueOf(points));
        params.put("qr_image", ss_url);
        params.put("utr_no", utr_number);
        Log.e("checkk", "addRequest_api: " + params);
        CustomJsonRequest jsonObjReq = new CustomJsonRequest(Request.Method.POST, "https://backend.example/ApiNew_one/AddFund_qrdetails", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    Log.d("bxhjagxa", "onResponse: " + response.toString());
                    // On success the form is reset: UTR and amount are cleared, the preview goes
                    // back to the upload placeholder and ss_url is emptied, so the next offline
                    // request needs a new screenshot.
                    Boolean status = response.getBoolean("responce");
                    btnRequest.setEnabled(true);
                    btnRequest.setClickable(true);
                    if (status) {
                        progressDialog.dismiss();
                        Toast.makeText(RequestActivity.this, response.getString("data"), Toast.LENGTH_LONG).show();
                        et_utr.setText("");
                        etPoints.setText("");
                        iv_ss.setImageDrawable(getDrawable(R.drawable.upload_docs));
                        // Qualified with RequestActivity.this because the ss_url parameter of the
                        // enclosing method would otherwise hide the field.
                        RequestActivity.this.ss_url = "";
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(RequestActivity.this, response.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(RequestActivity.this, "Error :" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String message = common.VolleyErrorMessage(error);
                if (!message.isEmpty()) {
                    common.showToast(message);
                }
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Builds one transaction id and amount string, then picks the library: OTHER goes through
     * UpiPayment with an app list, and any named app goes through EasyUpiPayment.
     */
    private void Onlinecode() {
        // Stops when no UPI app button has been chosen, because radio_upipay is empty until
        // rd_group fires.
        if (radio_upipay.equals("") && radio_upipay.isEmpty()) {
            Toast.makeText(this, "Please choose any payment method", Toast.LENGTH_SHORT).show();
        } else {

            String pointt = String.valueOf(points);
            // The id is "TXN" plus the current epoch milliseconds and serves as both transaction
            // id and reference id. It is also kept in transactionId.
            String txn_id = "TXN" + System.currentTimeMillis();
            transactionId = txn_id;
            String p_vpa = upi;
            String p_name = upi_name;
            String desc = upi_desc;
            String refId = txn_id;
            // The integer points gain a fixed ".00", so 500 becomes "500.00" for the payment
            // request.
            String amt = pointt + ".00";
            Log.e("addpoint_cashbackid", cashback_id);
            // Copies the selected package id at payment time; addRequest itself sends cashback_id
            // directly.
            package_id = cashback_id;

            if (radio_upipay.equalsIgnoreCase("OTHER")) {
                newList.clear();
                // Rebuilds the candidate list from the UPI apps UpiPayment finds, so stale entries
                // from an earlier payment are dropped first.
                newList.addAll(UpiPayment.getExistingUpiApps(this));
                // PhonePe is left out of the "other" apps list
                newList.remove("phonepe");
                startUpiPayment(transactionId, p_vpa, p_name, refId, desc, amt);
            } else {
                payViaUpi(transactionId, p_vpa, p_name, refId, desc, amt);
            }
        }
    }

    /**
     * Shows a dialog with online and offline options. Tapping one hides the other option's view,
     * closes the dialog and sets paytype.
     */
    private void showChoosePayDialog() {
        final Dialog dialog_mode = new Dialog(this);
        dialog_mode.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_mode.setContentView(R.layout.dialog_choose_pay_dialog);
        dialog_mode.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout linPaymentOnline = dialog_mode.findViewById(R.id.linPaymentOnline);
        LinearLayout linPaymentOffline = dialog_mode.findViewById(R.id.linPaymentOffline);

        linPaymentOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linPaymentOnline.setVisibility(View.VISIBLE);
                linPaymentOffline.setVisibility(View.GONE);
                dialog_mode.dismiss();
                paytype = "online";
            }
        });

        linPaymentOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linPaymentOnline.setVisibility(View.GONE);
                linPaymentOffline.setVisibility(View.VISIBLE);
                dialog_mode.dismiss();
                paytype = "offline";
            }
        });
        dialog_mode.show();
    }

    /**
     * Fetches contact settings from the same index endpoint: the WhatsApp number, the add-fund
     * WhatsApp number, the Telegram id and the banner text shown in tv_addFundText.
     */
    private void getFundDetails() {

        final HashMap<String, String> params = new HashMap<>();
        CustomJsonRequest jsonObjReq = new CustomJsonRequest(Request.Method.GET, "https://backend.example/ApiNew_one/getIndex", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("request_fundmsg", "onResponse: " + response);
                try {
                    if (response.getBoolean("responce")) {
                        JSONObject data = response.getJSONArray("data").getJSONObject(0);
                        wno = data.getString("whatsapp_no");
                        addf_WhatsApp = data.getString("addf_whatsapp_no");
                        addf_telegram = data.getString("addf_telegram_id");
                        addf_text = data.getString("addf_title");
                        tv_addFundText.setText(addf_text);
                    } else
                        common.showToast(response.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                String message = common.VolleyErrorMessage(error);
                if (!message.isEmpty()) {
                    common.showToast("" + message);
                }
            }
        }
        );
        // Uses a 500000 ms timeout with one retry and a backoff multiplier of 1.0, so a slow
        // response waits about eight minutes per attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_splash_request");
    }

    /**
     * Refreshes both wallet labels every time the screen becomes visible, so balance changes made
     * elsewhere show on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        common.setWallet_Amount(fund_amount, progressDialog, common.getUserID());
        common.setWallet_Amount(txtWallet_amount, progressDialog, common.getUserID());
        btnRequest.setClickable(true);

    }

    /**
     * Loads the payee UPI id, name, description and type, plus the minimum amount, from the first
     * data element. Payments and the minimum check use defaults until this response arrives.
     */
    public void getDetails() {
        progressDialog.show();
        final HashMap<String, String> params = new HashMap<>();
        CustomJsonRequest jsonObjReq = new CustomJsonRequest(Request.Method.POST, "https://backend.example/ApiNew_one/getIndex", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    if (response.getBoolean("responce")) {
                        JSONObject data = response.getJSONArray("data").getJSONObject(0);
                        upi = data.getString("upi");
                        upi_name = data.getString("upi_name");
                        upi_desc = data.getString("upi_desc");
                        upi_type = data.getString("upi_type");
                        // min_amount is parsed from a string. A non-numeric value throws, is
                        // caught below and leaves amt_limit at its previous value.
                        amt_limit = Integer.parseInt(data.getString("min_amount"));
                    } else
                        common.showToast(response.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                common.showVolleyError(error);
            }
        }
        );
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Called by EasyUpiPayment when the UPI app returns. A "success" status is forwarded to
     * addRequest with the library's amount and transaction id; any other status only shows a
     * toast.
     */
    @Override
    public void onTransactionCompleted(@NonNull TransactionDetails transactionDetails) {
        Log.e("transactionDetails", "" + transactionDetails);
        if (transactionDetails.getStatus().equalsIgnoreCase("success")) {
            addRequest(common.getUserID(), transactionDetails.getAmount().toString(), "approved", transactionDetails.getTransactionId().toString(), radio_upipay);
        } else {
            common.showToast("Payment Failed.");
        }
    }

    @Override
    public void onTransactionSuccess() {

    }

    @Override
    public void onTransactionSubmitted() {

    }

    @Override
    public void onTransactionFailed() {

        common.showToast("Failed");
    }

    @Override
    public void onTransactionCancelled() {
        common.showToast("Cancelled");
    }

    @Override
    public void onAppNotFound() {
        common.showToast("App Not Found");
    }

    /**
     * Builds the EasyUpiPayment request, registers this activity for its callbacks and sets the
     * default app from radio_upipay before starting.
     */
    private void payViaUpi(final String transactionId, String upiId, String name, String refId, String description, String amount) {

        // Set before building so that onDestroy detaches the listener even if the payment never
        // starts.
        upi_flag = true;
        mEasyUpiPayment = new EasyUpiPayment.Builder()
                .with(this)
                .setPayeeVpa(upiId)
                .setPayeeName(name)
                .setTransactionId(transactionId)
                .setTransactionRefId(refId)
                .setDescription(description)
                .setAmount(amount)
                .build();
        mEasyUpiPayment.setPaymentStatusListener(this);

        // Maps the rd_group keys to the library's app enum. OTHER and None both use
        // PaymentApp.NONE, and any other value leaves the library default.
        switch (radio_upipay) {
            case "PAYTM":
                mEasyUpiPayment.setDefaultPaymentApp(PaymentApp.PAYTM);
                break;
            case "GOOGLE_PAY":
                mEasyUpiPayment.setDefaultPaymentApp(PaymentApp.GOOGLE_PAY);
                break;
            case "PHONE_PE":
                mEasyUpiPayment.setDefaultPaymentApp(PaymentApp.PHONE_PE);
                break;
            case "OTHER":
                mEasyUpiPayment.setDefaultPaymentApp(PaymentApp.NONE);
                break;
            case "None":
                mEasyUpiPayment.setDefaultPaymentApp(PaymentApp.NONE);
                break;
        }

        // When the chosen app is not installed, onAppNotFound is called directly and no payment is
        // attempted.
        if (!mEasyUpiPayment.isDefaultAppExist()) {
            onAppNotFound();
        } else {
            mEasyUpiPayment.startPayment();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the EasyUpiPayment listener so the library no longer holds this activity after
        // it is destroyed.
        if (upi_flag)
            mEasyUpiPayment.detachListener();
    }

    /**
     * Posts the completed online deposit. The button is disabled during the call, and on a
     * "success" status the user goes to HomeActivity and this screen finishes.
     */
    public void addRequest(String id, String amount, String status, String txn_id, String upi_type) {
        btnRequest.setEnabled(false);
        btnRequest.setClickable(false);
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", id);
        params.put("points", amount);
        // Requests paid through PhonePe are always sent as pending, whatever status the caller
        // passed; other apps send the given status, which is "approved" from both success
        // callbacks.
        if (radio_upipay.equalsIgnoreCase("PHONE_PE"))
            params.put("request_status", "pending");
        else
            params.put("request_status", status);
        params.put("type", "Add");
        params.put("txn_id", txn_id);
        // The wallet value sent is whatever text the wallet label shows at this moment.
        params.put("wallet", txtWallet_amount.getText().toString().trim());
        // Sends the package chosen in the list, or an empty string when none is selected.
        params.put("package_id", cashback_id);
        params.put("upi_name", upi_type);
        // Reads referred_code from the stored user details; a missing key would throw on toString
        // before the request is queued.
        params.put("refer_code", session_management.getUserDetails().get("referred_code").toString());
        Log.e("checkk","addRequest_api: "+params);
        CustomJsonRequest jsonObjReq = new CustomJsonRequest(Request.Method.POST, "https://backend.example/ApiNew_one/request_points", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    btnRequest.setEnabled(true);
                    btnRequest.setClickable(true);
                    // This endpoint reports its result as a status string rather than the
                    // "responce" boolean the other calls read.
                    if (response.getString("status").equals("success")) {
                        progressDialog.dismiss();
                        Toast.makeText(RequestActivity.this, "successful", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(RequestActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(RequestActivity.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(RequestActivity.this, "Error :" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String message = common.VolleyErrorMessage(error);
                if (!message.isEmpty()) {
                    common.showToast(message);
                }
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Fills fndModel_List with the cashback packages and attaches the adapter only when at least
     * one package came back, so an empty reply leaves the list with no adapter.
     */
    public void getPackages() {
        progressDialog.show();
        final HashMap<String, String> params = new HashMap<>();
        CustomJsonRequest jsonObjReq = new CustomJsonRequest(Request.Method.POST, URLs.URL_GET_PACKAGES, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                Log.e("URL_GET_PACKAGES", "onResponse: " + response);
                try {
                    JSONObject respObj = new JSONObject(response.toString());
                    if (respObj.getString("status").equalsIgnoreCase("success")) {
                        JSONArray array = respObj.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            FundPointList_Model model = new FundPointList_Model();
                            model.setId(jsonObject.getString("id"));
                            model.setAmount(jsonObject.getString("amount"));
                            model.setCashback(jsonObject.getString("cashback"));
                            model.setStatus(jsonObject.getString("status"));
                            // Items are appended to the existing list without clearing it first,
                            // so calling this method again would add duplicates.
                            fndModel_List.add(model);
                        }
                        if (fndModel_List.size() > 0) {
                            fundPoitList_adapter = new FundPoitList_Adapter(RequestActivity.this, fndModel_List);
                            recv_pointlist.setAdapter(fundPoitList_adapter);
                            fundPoitList_adapter.notifyDataSetChanged();
                        }
                    } else
                        common.showToast(response.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                common.showVolleyError(error);
            }
        }
        );
        // Same long timeout as getFundDetails: 500000 ms, one retry and a backoff multiplier of
        // 1.0.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Opens a WhatsApp chat with the number and message, URL-encoding the message as UTF-8. The
     * intent is pinned to the WhatsApp package and only started if some activity resolves it, so
     * nothing happens when the app is missing.
     */
    public void whatsapp(String no, String msg) {
        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        Log.e("reqest_whatsapp", "whatsapp: " + no);
        try {
            String url = "https://api.whatsapp.com/send?phone=" + no + "&text=" + URLEncoder.encode(msg, "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through installed non-system packages and matches each display label, ignoring case, to
     * mark PhonePe, Paytm and the Google Pay flag. It then shows or hides the three app buttons
     * from those flags.
     */
    public void installedApps() {
        List<PackageInfo> packList = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo packInfo = packList.get(i);
            // The FLAG_SYSTEM test skips preinstalled system apps, so an app shipped as part of
            // the system image is not matched here.
            if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                appName = packInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                Log.e("Appname", appName);
                if (appName.equalsIgnoreCase("PhonePe"))
                    phonepay_val = "true";
                if (appName.equalsIgnoreCase("Paytm"))
                    paytm_val = "true";
                if (appName.equalsIgnoreCase("Google Play Services for AR"))
                    Gpay_val = "true";
                Log.e("allval", "installedApps: " + paytm_val + "-" + phonepay_val + Gpay_val);
            }
        }
        if (phonepay_val.equalsIgnoreCase("true"))
            rb_phonepe.setVisibility(View.VISIBLE);
        else
            rb_phonepe.setVisibility(View.GONE);
        if (Gpay_val.equalsIgnoreCase("true"))
            rb_gpay.setVisibility(View.VISIBLE);
        else
            rb_gpay.setVisibility(View.GONE);
        if (paytm_val.equalsIgnoreCase("true"))
            rb_pytm.setVisibility(View.VISIBLE);
        else
            rb_pytm.setVisibility(View.GONE);
    }

    /**
     * Looks up the given package name and sets Gpay_val and rb_gpay visibility from whether the
     * lookup succeeds. Because this runs after installedApps, its result replaces the label-based
     * flag.
     */
    public void isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            Gpay_val = "true";
        } catch (PackageManager.NameNotFoundException e) {
            Gpay_val = "false";
        }
        if (Gpay_val.equalsIgnoreCase("true"))
            rb_gpay.setVisibility(View.VISIBLE);
        else
            rb_gpay.setVisibility(View.GONE);
    }

    /**
     * Starts a payment through UpiPayment limited to the apps in newList, with empty transaction
     * and reference ids in PaymentDetail. Its success callback mirrors onTransactionCompleted and
     * calls addRequest.
     */
    public void startUpiPayment(final String transactionId, String payeeVirtualAddress, String merchantName, String refId, String description, final String digitAmount) {
        // The amount goes through double and back, so "500.00" is passed on as "500.0".
        double amount = Double.parseDouble(digitAmount);
        final String stringAmount = String.valueOf(amount);

        PaymentDetail information = new PaymentDetail(payeeVirtualAddress, merchantName, "", "", description, stringAmount);
        new UpiPayment(RequestActivity.this).setPaymentDetail(information).setUpiApps(newList)
                .setCallBackListener(new UpiPayment.OnUpiPaymentListener() {
                    @Override
                    public void onSuccess(com.wangsun.upi.payment.model.TransactionDetails transactionDetails) {
                        Log.e("success", String.valueOf(transactionDetails));
                        Toast.makeText(RequestActivity.this, "transaction sucess: " + transactionDetails, Toast.LENGTH_LONG).show();
                        // Only a "success" status records the deposit. addRequest receives the
                        // original digitAmount string, not the reformatted value.
                        if (transactionDetails.getStatus().equalsIgnoreCase("success")) {
                            String ID = common.getUserID();
                            addRequest(ID, digitAmount, "approved", transactionDetails.getTransactionId().toString(), radio_upipay);
                        } else {
                            common.showToast("Payment Failed.");
                        }
                    }

                    @Override
                    public void onSubmitted(com.wangsun.upi.payment.model.TransactionDetails transactionDetails) {
                        Log.e("onSubmitted", String.valueOf(transactionDetails));
                        Toast.makeText(RequestActivity.this, "transaction pending: " + transactionDetails, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(String e) {
                        Log.e("error", String.valueOf(e));
                        Toast.makeText(RequestActivity.this, "transaction failed: " + e, Toast.LENGTH_LONG).show();
                    }
                }).pay();
    }

    /**
     * Re-enables the request button each time the screen resumes, including on return from a UPI
     * app or the image picker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        btnRequest.setEnabled(true);
        btnRequest.setClickable(true);
    }
}
