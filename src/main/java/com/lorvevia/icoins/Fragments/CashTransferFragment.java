/*
 * Shows the payment step for one existing transaction, where the user enters a deposit reference
 * and submits it as a cash-deposit payment. onCreateView reads the transaction from the fragment
 * arguments ("refNum", "amount", "id", "pStatus", "sCurrency"), builds a coloured summary line and
 * wires the three buttons. onViewCreated then sets the app bar title and theme colours. A Pay Now
 * or Pay Later click builds a JSON body, hides the keyboard and checks the network. It then posts
 * the body with the bearer token from ExchangeFragment.token through a lazily created Volley
 * queue. A successful reply becomes a SendMoneyModel handed to a new OrderDetailsFragment.
 */
package com.lorvevia.icoins.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.icoins.R;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.SendMoneyModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashTransferFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "CashTransfer";
    TextView txtCashDetail, txtWireTansfer, txtTransRefLable, txtTransRefValue, txtToLable, txtToValue,
            txtRefNumLable, txtRefNumValue, txtTRNLable;
    Button btnBack, btnPayNow, btnPayLater;
    EditText etRefNumber;
    RelativeLayout rlCashTransfer;
    View viewLine;
    /**
     * Created on the first submission and reused after that, so it is still null in onDestroy if
     * no payment was ever sent.
     */
    RequestQueue queue;
    /**
     * Replaced by a new dialog on every showProgressDialog call; hideProgressDialog dereferences
     * it, so it must only run after a show.
     */
    ProgressDialog pDialog;

    /**
     * Both come from the arguments; amount is a display string, not a number, and also sets the
     * span offsets below.
     */
    String refNum, amount;
    /**
     * transactionID becomes a path segment of the request URL; paymentStatus is sent unchanged as
     * payment_status by Pay Now.
     */
    int transactionID;
    int paymentStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_transfer, container, false);

        txtCashDetail = (TextView) view.findViewById(R.id.txtCashDetail);
        // Without arguments, refNum stays null and txtCashDetail keeps whatever text the layout
        // gives it.
        if (getArguments() != null) {
            refNum = getArguments().getString("refNum");
            // strip trailing zeros and a dangling decimal point from the amount
            if (!String.format("%s", getArguments().getFloat("amount")).contains(".")) {
                // Float.toString output nearly always has a point, so this branch only keeps forms
                // such as NaN or Infinity as they are.
                amount = String.format("%s", getArguments().getFloat("amount"));
            } else {
                // Worked example: 150.0f prints "150.0", the first replace leaves "150." and the
                // second gives "150". For 12.5f the result is "12.5", and a missing key reads as
                // 0.0f and ends as "0".
                amount = String.format("%s", getArguments().getFloat("amount")).
                        replaceAll("0*$", "").replaceAll("\\.$", "");
            }
            // Bundle.getInt returns 0 when the key is absent, so a missing id or pStatus silently
            // becomes 0.
            transactionID = getArguments().getInt("id");
            paymentStatus = getArguments().getInt("pStatus");

            SpannableString cashDetailSpan;
            // Both branches pick the same currency symbol and differ only in the three span
            // colours.
            if (Global.GetNightMode(homeactivity)) {
                // "sCurrency" must be present; a null value would throw when lowercased. Unknown
                // codes fall back to the dollar sign.
                switch (getArguments().getString("sCurrency").toLowerCase()) {
                    case "usd":
                        cashDetailSpan = new SpannableString(getString(R.string.cashDetail, "$", amount));
                        break;
                    case "gbp":
                        cashDetailSpan = new SpannableString(getString(R.string.cashDetail, "£", amount));
                        break;
                    case "eur":
                        cashDetailSpan = new SpannableString(getString(R.string.cashDetail, "€", amount));
                        break;
                    default:
                        cashDetailSpan = new SpannableString(getString(R.string.cashDetail, "$", amount));
                        break;
                }
                // The offsets fit a cashDetail text with 19 plain characters, then the currency
                // symbol at index 20 followed by the amount. For amount "150" the accent covers
                // indexes 20 to 23 and the last span starts at 24. Index 19 gets no span.
                cashDetailSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorNightText)), 0, 19, 0);
                cashDetailSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorNightAccent)), 20, 21 + amount.length(), 0);
                cashDetailSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorNightText)), 21 + amount.length(), cashDetailSpan.length(), 0);
                txtCashDetail.setText(cashDetailSpan);
            } else {
                switch (getArguments().getString("sCurrency").toLowerCase()) {
                    case "usd":
                        cashDetailSpan = new SpannableString(getString(R.string.cashDetail, "$", amount));
                        break;
                    case "gbp":
                        cashDetailSpan = new SpannableString(getString(R.string.cashDetail, "£", amount));
                        break;
                    case "eur":
                        cashDetailSpan = new SpannableString(getString(R.string.cashDetail, "€", amount));
                        break;
                    default:
                        cashDetailSpan = new SpannableString(getString(R.string.cashDetail, "$", amount));
                        break;
                }

                // Same offsets as the night branch, with black and colorPrimary in place of the
                // night colours.
                cashDetailSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, 19, 0);
                cashDetailSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 20, 21 +
                        amount.length(), 0);
                cashDetailSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 21 +
                        amount.length(), cashDetailSpan.length(), 0);
                txtCashDetail.setText(cashDetailSpan);
            }
        }

        // These are bound after the argument block; only txtCashDetail is needed earlier, because
        // that block writes to it.
        rlCashTransfer = (RelativeLayout) view.findViewById(R.id.rlCashTransfer);
        viewLine = view.findViewById(R.id.viewLine);
        txtWireTansfer = (TextView) view.findViewById(R.id.txtWireTansfer);
        txtTransRefLable = (TextView) view.findViewById(R.id.txtTransRefLable);
        txtTransRefValue = (TextView) view.findViewById(R.id.txtTransRefValue);
        txtToLable = (TextView) view.findViewById(R.id.txtToLable);
        txtToValue = (TextView) view.findViewById(R.id.txtToValue);

        txtRefNumLable = (TextView) view.findViewById(R.id.txtRefNumLable);
        txtRefNumValue = (TextView) view.findViewById(R.id.txtRefNumValue);
        txtTRNLable = (TextView) view.findViewById(R.id.txtTRNLable);

        etRefNumber = (EditText) view.findViewById(R.id.etRefNumber);

        txtTransRefValue.setText(refNum);

        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnPayLater = (Button) view.findViewById(R.id.btnPayLater);
        btnPayNow = (Button) view.findViewById(R.id.btnPayNow);

        // All three buttons share onClick, which tells them apart by view id.
        btnBack.setOnClickListener(this);
        btnPayLater.setOnClickListener(this);
        btnPayNow.setOnClickListener(this);

        // Needs rlCashTransfer assigned, so it must stay after the findViewById calls.
        setCustomFont();

        return view;
    }

    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlCashTransfer, homeactivity);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.pay_money), true);
        // Runs here rather than in onCreateView because every view field it colours is assigned by
        // then.
        SetTheme();
    }

    /**
     * Sets colours for every label, value, the reference field and the three buttons from
     * Global.GetNightMode. The drawables are fetched from resources and then recoloured per mode.
     */
    private void SetTheme() {
        if (Global.GetNightMode(homeactivity)) {
            rlCashTransfer.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            viewLine.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtWireTansfer.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtTransRefLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtTransRefValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtToLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtToValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtRefNumLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtRefNumValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtTRNLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            // edittext_drawable, solid_color_button and border_btn_drawable must be shape
            // drawables, or these casts throw ClassCastException.
            GradientDrawable shapeDrawable = (GradientDrawable)
                    ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            // Night mode gives the reference field a white stroke and fill; day mode below uses a
            // grey stroke over a transparent fill.
            shapeDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            shapeDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            etRefNumber.setBackground(shapeDrawable);

            // In night mode Pay Now is filled with the accent colour and Pay Later with the
            // disabled colour, and Back is outlined in the accent colour.
            GradientDrawable btnPayNowDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnPayNowDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnPayNow.setBackground(btnPayNowDrawable);
            btnPayNow.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));

            GradientDrawable btnPayLaterDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnPayLaterDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightModeDisable));
            btnPayLater.setBackground(btnPayLaterDrawable);
            btnPayLater.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));

            GradientDrawable btnBackDrawable = (GradientDrawable)
                    ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            btnBackDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnBack.setBackground(btnBackDrawable);
            btnBack.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
        } else {
            rlCashTransfer.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.white));
            viewLine.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtWireTansfer.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtTransRefLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtTransRefValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtToLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtToValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));

            txtRefNumLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtRefNumValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtTRNLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            GradientDrawable shapeDrawable = (GradientDrawable)
                    ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            shapeDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            shapeDrawable.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            etRefNumber.setBackground(shapeDrawable);

            GradientDrawable btnPayNowDrawable = (GradientDrawable)
                    ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnPayNowDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnPayNow.setBackground(btnPayNowDrawable);
            btnPayNow.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));

            // In day mode Pay Later gets an outlined drawable with a fill, while Back switches to
            // a solid grey button.
            GradientDrawable btnPayLaterDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            btnPayLaterDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnPayLaterDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightModeDisable));
            btnPayLater.setBackground(btnPayLaterDrawable);
            btnPayLater.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));

            GradientDrawable btnBackDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnBackDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorGrey));
            btnBack.setBackground(btnBackDrawable);
            btnBack.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title only when this fragment's class name is the top back-stack entry; the
        // null check keeps equals off an unnamed entry. Needs at least one back-stack entry, since
        // the index is the count minus one.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null
                && getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(CashTransferFragment.class.getName())) {
            HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.pay_money), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue is null here when no payment was submitted.
        Global.StopQueue(queue);
    }

    /**
     * True only for a connected active network of mobile or Wi-Fi type; any other connected type,
     * such as Ethernet, counts as no network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() &&
                (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected()));
    }

    /**
     * setCancelable(false) keeps the user from dismissing the dialog while a request runs. A
     * freshly built dialog is never showing, so show always runs.
     */
    public void showProgressDialog(String message) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Called from both Volley listeners, after sendingWireTransaferRequest has already shown the
     * dialog.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Only informs the user; no request is queued and no dialog is shown.
     */
    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * The keyboard is hidden before the network check, so it is also hidden when the offline toast
     * appears. currentFocus is null when no view has focus.
     */
    private void performCashTransaferRequest(JSONObject jsonObject) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (isNetworkAvailable()) {
            // One request queue serves every submission of this screen; onDestroy stops it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            // The transaction id from the arguments goes into the path; for id 42 the path ends
            // "/transactions/42/payByBankTransfer".
            String url = "https://api.example/api/v1/transactions/" + transactionID + "/payByBankTransfer";
            sendingWireTransaferRequest(url, jsonObject);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Shows the blocking dialog, then posts jsonObject as the request body. The success and error
     * listeners both dismiss the dialog first.
     */
    private void sendingWireTransaferRequest(String url, JSONObject jsonObject) {
        showProgressDialog("Processing...");
        Log.e(TAG, "URL : " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e(TAG, "Response : " + response.toString());
                try {
                    // If "flag" is false, only the server message is shown. A reply without "flag"
                    // or any required field throws JSONException, which is only printed; the
                    // dialog is already gone and the user sees nothing.
                    if (response.getBoolean("flag")) {
                        // org.json's getString returns a nested object as its JSON text, so
                        // re-parsing it rebuilds the object.
                        JSONObject dataObject = new JSONObject(response.getString("data"));
                        SendMoneyModel model = new SendMoneyModel();
                        // created_at is read as epoch milliseconds and turned into display text by
                        // getDateTime.
                        model.setCreatedDate(getDateTime(dataObject.getLong("created_at")));
                        model.setSendCurrency(dataObject.getString("send_currency"));
                        // "usd" gets a dollar sign and "gbp" a pound sign; every other send
                        // currency is shown with the euro sign.
                        if (dataObject.getString("send_currency").equalsIgnoreCase("usd")) {
                            // Concatenating a double uses Double.toString, so 150 becomes
                            // "$150.0"; the trailing-zero trimming used for the header is not
                            // applied here.
                            model.setSendAmount("$" + dataObject.getDouble("send_amount"));
                        } else if (dataObject.getString("send_currency").equalsIgnoreCase("gbp")) {
                            model.setSendAmount("£" + dataObject.getDouble("send_amount"));
                        } else {
                            model.setSendAmount("€" + dataObject.getDouble("send_amount"));
                        }
                        model.setReceiveAmount(dataObject.getString("receive_amount"));

                        // Name and email come from the nested recipient object, but the country
                        // comes from the outer data object.
                        JSONObject receDetail = new JSONObject(dataObject.getString("recipient"));
                        model.setRecName(receDetail.getString("name"));
                        model.setCountry(dataObject.getString("receiving_country"));
                        model.setRecEmail(receDetail.getString("email"));

                        model.setReceiveCurrency(dataObject.getString("receive_currency"));

                        // Codes outside 0 to 5 match no case and leave the receive status unset on
                        // the model.
                        switch (dataObject.getInt("receive_status")) {
                            case 0:
                                model.setReceiveStatus("Pending");
                                break;
                            case 1:
                                model.setReceiveStatus("Approved");
                                break;
                            case 2:
                                model.setReceiveStatus("Cancelled");
                                break;
                            case 3:
                                model.setReceiveStatus("Delivery Pending");
                                break;
                            case 4:
                                model.setReceiveStatus("Delivered");
                                break;
                            case 5:
                                model.setReceiveStatus("Verified");
                                break;
                        }

                        // Codes 0, 1, 3, 4 and 5 are mapped; 2 or any other value leaves the
                        // payment status unset. Pay Later sends 4, which comes back as "Pay
                        // Later".
                        switch (dataObject.getInt("payment_status")) {
                            case 0:
                                model.setPaymentStatus("Pending");
                                break;
                            case 1:
                                model.setPaymentStatus("Done");
                                break;
                            case 3:
                                model.setPaymentStatus("Received");
                                break;
                            case 4:
                                model.setPaymentStatus("Pay Later");
                                break;
                            case 5:
                                model.setPaymentStatus("Cancelled");
                                break;
                        }

                        // OrderDetailsFragment gets the constant "ID" of 1 plus the parcelled
                        // model, and is added with the last argument true.
                        Bundle bundle = new Bundle();
                        bundle.putInt("ID", 1);
                        bundle.putParcelable("Data", model);
                        OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
                        orderDetailsFragment.setArguments(bundle);
                        AddFragment(R.id.contentFragment, orderDetailsFragment,
                                OrderDetailsFragment.class.getName(), true);

                        // The toast appears after navigation starts; optString yields an empty
                        // string when "message" is missing.
                        Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, connection failures and HTTP error statuses all end here with the same
                // generic toast; the server's message is not read.
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Authorization header is added only when ExchangeFragment.token is non-null;
                // otherwise the request goes out without it.
                Map<String, String> params = new HashMap<>();
                if (ExchangeFragment.token != null) {
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return params;
            }
        };

        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit, and a timed-out POST is not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag(TAG);
        // queue is non-null here because the only caller, performCashTransaferRequest, creates it
        // first.
        queue.add(jsonObjectRequest);
    }

    /**
     * Produces two lines: day, short English month and two-digit year, then a 12-hour time with
     * AM/PM. It uses the device's default time zone. A null argument would throw on unboxing, but
     * the only caller passes a value from getLong.
     */
    public String getDateTime(Long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy\nhh:mm a",
                Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                homeactivity.onBackPressed();
                break;
            case R.id.btnPayLater:
                // The check uses trimmed text, so blank input is rejected, but the untrimmed text
                // is what gets sent as payment_ref_id.
                if (etRefNumber.getText().toString().trim().length() != 0) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("payment_method", "cash_deposit");
                        // Pay Later always sends status 4, whatever pStatus was passed in.
                        object.put("payment_status", 4);
                        object.put("payment_ref_id", etRefNumber.getText().toString());
                        Log.e(TAG, "PAY Later JSON : " + object.toString());
                        performCashTransaferRequest(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(homeactivity, "Please enter WUM/Money gram transaction number", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btnPayNow:
                if (etRefNumber.getText().toString().trim().length() != 0) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("payment_method", "cash_deposit");
                        // Pay Now forwards the pStatus argument, which is 0 when the caller did
                        // not supply it.
                        object.put("payment_status", paymentStatus);
                        object.put("payment_ref_id", etRefNumber.getText().toString());
                        Log.e(TAG, "PAY Later JSON : " + object.toString());
                        performCashTransaferRequest(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(homeactivity, "Please enter WUM/Money gram transaction number", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
