/*
 * Shows the bank wire-transfer details for one transaction and lets the user pay now or pay later
 * through a POST to the server. onCreateView reads the fragment arguments (reference number,
 * amount, transaction id, payment status, send currency), trims the amount and builds a coloured
 * wire-detail line, then binds the views and click handlers; onViewCreated sets the app bar title
 * and applies the day or night colours. A button click builds a small JSON body, hides the
 * keyboard, checks connectivity and hands the body to sendingWireTransaferRequest, which shows a
 * blocking progress dialog and queues a Volley request on the shared queue. A successful reply is
 * turned into a SendMoneyModel and opens OrderDetailsFragment on top of this screen, and onDestroy
 * hands the queue to Global.StopQueue.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankTransferFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in onCreateView; SetTheme recolours every one of these labels and values, so it can
     * only run after that binding has happened.
     */
    TextView txtWireTansfer, txtToLable, txtToValue, txtRefNumLable, txtRefNumValue, txtShortCodeValue, txtShortCodeLable,
            txtAccountNumLable, txtAccountNumValue, txtBankAddressLable, txtBankAddressValue, txtWireDetail;
    Button btnBack, btnPayLater, btnPayNow;
    /**
     * refNum is shown as the reference number; amount is the trimmed text form of the "amount"
     * argument that is placed into the wire-detail line.
     */
    String refNum, amount;
    /**
     * transactionID becomes part of the request URL and paymentStatus is the status Pay Now sends;
     * both stay 0 when there are no arguments or the key is absent.
     */
    int transactionID, paymentStatus;
    RelativeLayout rlBankTransfer;
    /**
     * Created on the first payment request and reused for later ones; it is still null if the user
     * never pressed Pay Now or Pay Later.
     */
    RequestQueue queue;
    private static final String TAG = "BankTransfer";
    /**
     * Replaced by a new dialog for each request; hideProgressDialog reads it, so it must have been
     * set by showProgressDialog before any response arrives.
     */
    ProgressDialog pDialog;
    View viewLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_transfer, container, false);
        // Bound before the other views because the argument block below writes the coloured
        // wire-detail text into it; without arguments the view keeps the text from the layout.
        txtWireDetail = (TextView) view.findViewById(R.id.txtWireDetail);
        if (getArguments() != null) {
            refNum = getArguments().getString("refNum");
            // Float.toString puts a "." in every finite value, so this branch strips trailing
            // zeros and then a trailing dot: 100.0 becomes "100." and then "100", while 12.5 stays
            // "12.5". Without an "amount" key getFloat returns 0.0, which ends up as "0".
            if (String.format("%s", getArguments().getFloat("amount"))
                    .contains(".")) {
                amount = String.format("%s",
                        getArguments().getFloat("amount")).replaceAll(
                        "0*$", "").replaceAll("\\.$", "");
            } else {
                amount = String.format("%s", getArguments().getFloat("amount"));
            }
            transactionID = getArguments().getInt("id");
            paymentStatus = getArguments().getInt("pStatus");

            SpannableString span;
            // Both branches build the same text and differ only in the three span colours: night
            // mode uses the night text and accent colours, day mode uses black and the primary
            // colour.
            if (Global.GetNightMode(homeactivity)) {
                // Chooses the symbol passed with the amount into the wireDetail string: usd gives
                // $, gbp gives £, eur gives €, and any other code falls back to $. Lowercasing
                // makes "GBP" and "gbp" match, and the "sCurrency" argument must be present since
                // toLowerCase is called on it directly.
                switch (getArguments().getString("sCurrency").toLowerCase()) {
                    case "usd":
                        span = new SpannableString(getString(R.string.wireDetail, "$", amount));
                        break;
                    case "gbp":
                        span = new SpannableString(getString(R.string.wireDetail, "£", amount));
                        break;
                    case "eur":
                        span = new SpannableString(getString(R.string.wireDetail, "€", amount));
                        break;
                    default:
                        span = new SpannableString(getString(R.string.wireDetail, "$", amount));
                        break;
                }

                // Fixed offsets: characters 0 to 32 get the text colour, 34 up to but not
                // including 35 + amount.length() get the accent, and the rest get the text colour
                // again, while character 33 keeps the view's own colour. With amount "12.5" the
                // accent covers indices 34 to 38.
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorNightText)), 0, 33, 0);
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorNightAccent)), 34, 35 + amount.length(), 0);
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorNightText)), 35 + amount.length(), span.length(), 0);
                txtWireDetail.setText(span);
            } else {
                switch (getArguments().getString("sCurrency").toLowerCase()) {
                    case "usd":
                        span = new SpannableString(getString(R.string.wireDetail, "$", amount));
                        break;
                    case "gbp":
                        span = new SpannableString(getString(R.string.wireDetail, "£", amount));
                        break;
                    case "eur":
                        span = new SpannableString(getString(R.string.wireDetail, "€", amount));
                        break;
                    default:
                        span = new SpannableString(getString(R.string.wireDetail, "$", amount));
                        break;
                }

                // Same offsets as the night branch, with black for the plain text and the primary
                // colour for the currency-and-amount range.
                span.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.black)), 0, 33, 0);
                span.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.colorPrimary)), 34, 35 + amount.length(), 0);
                span.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.black)), 35 + amount.length(), span.length(), 0);
                txtWireDetail.setText(span);
            }
        }

        rlBankTransfer = (RelativeLayout) view.findViewById(R.id.rlBankTransfer);
        viewLine = (View) view.findViewById(R.id.viewLine);
        txtWireTansfer = (TextView) view.findViewById(R.id.txtWireTansfer);
        txtToLable = (TextView) view.findViewById(R.id.txtToLable);
        txtToValue = (TextView) view.findViewById(R.id.txtToValue);
        txtRefNumLable = (TextView) view.findViewById(R.id.txtRefNumLable);
        txtRefNumValue = (TextView) view.findViewById(R.id.txtRefNumValue);
        txtShortCodeValue = (TextView) view.findViewById(R.id.txtShortCodeValue);
        txtShortCodeLable = (TextView) view.findViewById(R.id.txtShortCodeLable);
        txtAccountNumValue = (TextView) view.findViewById(R.id.txtAccountNumValue);
        txtAccountNumLable = (TextView) view.findViewById(R.id.txtAccountNumLable);
        txtBankAddressValue = (TextView) view.findViewById(R.id.txtBankAddressValue);
        txtBankAddressLable = (TextView) view.findViewById(R.id.txtBankAddressLable);

        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnPayLater = (Button) view.findViewById(R.id.btnPayLater);
        btnPayNow = (Button) view.findViewById(R.id.btnPayNow);
        // A single listener, onClick, serves all three buttons and tells them apart by view id.
        btnBack.setOnClickListener(this);
        btnPayLater.setOnClickListener(this);
        btnPayNow.setOnClickListener(this);
        txtRefNumValue.setText(refNum);

        setCustomFont();

        return view;
    }

    /**
     * All View Font Change
     */
    private void setCustomFont() {
        // Uses the root layout rlBankTransfer, bound just before this call, together with the
        // activity reference cached by BaseFragment.onCreate.
        CustomFontFamily.ReplaceFont(rlBankTransfer, homeactivity);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // homeactivity is set in BaseFragment.onCreate and stays null when the host is not a
        // HomeActivity, so this screen expects to live in that activity.
        HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.pay_money), true);
        // Runs after onCreateView has returned, so every view that SetTheme recolours is already
        // bound.
        SetTheme();
    }

    /**
     * Set theme for night and day mode
     */
    private void SetTheme() {
        // In both modes labels take the accent or primary colour and values take the plain text
        // colour, keeping the same label/value pairing.
        if (Global.GetNightMode(homeactivity)) {
            rlBankTransfer.setBackgroundColor((ContextCompat.getColor(homeactivity, R.color.colorNightBG)));
            viewLine.setBackgroundColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightAccent));
            txtWireTansfer.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightText));
            txtToLable.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightAccent));
            txtToValue.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightText));
            txtRefNumLable.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightAccent));
            txtRefNumValue.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightText));
            txtShortCodeLable.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightAccent));
            txtShortCodeValue.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightText));
            txtAccountNumLable.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightAccent));
            txtAccountNumValue.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightText));
            txtBankAddressValue.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightText));
            txtBankAddressLable.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightAccent));

            // The casts hold only while these drawable resources inflate to GradientDrawable; each
            // button's colour is set on its drawable before that drawable becomes the background.
            GradientDrawable btnPayNowDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                    R.drawable.solid_color_button);
            btnPayNowDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnPayNow.setBackground(btnPayNowDrawable);
            btnPayNow.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            GradientDrawable btnPayLaterDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                    R.drawable.solid_color_button);
            btnPayLaterDrawable.setColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightModeDisable));
            btnPayLater.setBackground(btnPayLaterDrawable);
            btnPayLater.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));

            GradientDrawable btnBackDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                    R.drawable.border_btn_drawable);
            // Night mode draws Back as an outline: a 2-pixel accent stroke on border_btn_drawable
            // with accent-coloured text.
            btnBackDrawable.setStroke(2,ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnBack.setBackground(btnBackDrawable);
            btnBack.setTextColor(ContextCompat.getColor(homeactivity,
                    R.color.colorNightAccent));
        } else {
            rlBankTransfer.setBackgroundColor((ContextCompat.getColor(homeactivity, R.color.white)));
            viewLine.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtWireTansfer.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtToLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtToValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtRefNumLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtRefNumValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtShortCodeLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtShortCodeValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtAccountNumLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtAccountNumValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtBankAddressValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtBankAddressLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            GradientDrawable btnPayNowDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                    R.drawable.solid_color_button);
            btnPayNowDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnPayNow.setBackground(btnPayNowDrawable);
            btnPayNow.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
            // Day mode uses default_button_drawable for Pay Later and a solid grey fill for Back,
            // where the night branch uses a solid disabled colour and an outline.
            GradientDrawable btnPayLaterDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                    R.drawable.default_button_drawable);
            btnPayLaterDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));
            btnPayLater.setBackground(btnPayLaterDrawable);
            btnPayLater.setTextColor(ContextCompat.getColor(homeactivity, R.color.text_color_grey));

            GradientDrawable btnBackDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                    R.drawable.solid_color_button);
            btnBackDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorGrey));
            btnBack.setBackground(btnBackDrawable);
            btnBack.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the newest back-stack entry and restores the title only when its name equals this
        // class's name; entries added through BaseFragment with isBacked are named by their TAG.
        // Indexing at count - 1 needs at least one entry on the back stack when this runs.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null && getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(BankTransferFragment.class.getName())) {
            HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.pay_money), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the request queue to Global.StopQueue when the fragment is destroyed; the value
        // passed is still null if no payment request was ever made.
        Global.StopQueue(queue);
    }

    /**
     * @return boolean - for checking internet connectivity
     */
    private boolean isNetworkAvailable() {
        // The connectivity service is looked up through the host activity, so this must be called
        // while the fragment is attached.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        // Returns true only for an active network that is connected and of type mobile or Wi-Fi;
        // any other network type, or no active network at all, yields false.
        if (isConnected) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                isConnected = true;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    && activeNetworkInfo.isConnected()) {
                isConnected = true;
            } else {
                isConnected = false;
            }

        } else {
            isConnected = false;
        }
        return isConnected;
    }

    /********
     * @param message to show progress dialog
     *******/
    public void showProgressDialog(String message) {

        // A fresh dialog is built on every call, so isShowing is false and show always runs; it is
        // not cancelable, so in this class only hideProgressDialog removes it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Needs pDialog to be set; it is called only from the two request callbacks, after
        // showProgressDialog ran for that request.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * toast for no internet connection
     */
    private void performCheckConnection() {
        // Shown instead of sending when isNetworkAvailable returns false; in that case no request
        // is built and no progress dialog appears.
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * @param object - json data for performing wire transfer
     */
    private void performWireTransaferRequest(JSONObject object) {
        // Hides the soft keyboard from the focused view first, whether or not the request is sent
        // later; the null checks skip this when nothing has focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (isNetworkAvailable()) {
            // One request queue serves every request of this screen; onDestroy stops it. The URL
            // takes transactionID from the "id" argument, which is 0 when absent.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String URL = "https://payments.example/api/v1/transactions/" + transactionID + "/payByBankTransfer";
            sendingWireTransaferRequest(URL, object);
        } else {
            performCheckConnection();
        }
    }

    /**
     * @param URL  - Url for wire transfer request
     * @param data - json data for wire transfer request
     */
    private void sendingWireTransaferRequest(String URL, JSONObject data) {
        // The dialog goes up before the request is built, and both the success and error callbacks
        // dismiss it as their first step.
        showProgressDialog("Processing...");
        Log.e(TAG, "URL : " + URL);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, URL, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before any parsing, so a JSONException further down still
                        // leaves the screen free of the blocking dialog.
                        hideProgressDialog();
                        Log.e(TAG, "Response : " + response.toString());
                        try {
                            // A true "flag" means success; false only shows the server's message,
                            // and a missing flag throws JSONException, which is caught below.
                            if (response.getBoolean("flag")) {
                                // "data" is read as a string and parsed again, which accepts both
                                // a nested JSON object and a JSON-encoded string.
                                JSONObject object = new JSONObject(response.getString("data"));
                                // created_at is passed to getDateTime as milliseconds. The send
                                // amount gets $ for usd and £ for gbp, compared ignoring case, and
                                // € for any other code; the double is concatenated as is, so
                                // send_amount 25 with "GBP" becomes "£25.0". receive_amount stays
                                // the raw string, and the recipient's name and email come from the
                                // nested "recipient" object.
                                SendMoneyModel sendMoneyDetails = new SendMoneyModel();
                                //cretaed_date
                                sendMoneyDetails.setCreatedDate(getDateTime(object.getLong("created_at")));
                                //send_currency
                                sendMoneyDetails.setSendCurrency(object.getString("send_currency"));
                                //send_amount
                                if (object.getString("send_currency").equalsIgnoreCase("usd"))
                                    sendMoneyDetails.setSendAmount("$" + object.getDouble("send_amount"));
                                else if (object.getString("send_currency").equalsIgnoreCase("gbp"))
                                    sendMoneyDetails.setSendAmount("£" + object.getDouble("send_amount"));
                                else
                                    sendMoneyDetails.setSendAmount("€" + object.getDouble("send_amount"));
                                //receive_amount
                                sendMoneyDetails.setReceiveAmount(object.getString("receive_amount"));
                                //JSON Object
                                JSONObject jsonObject = new JSONObject(object.getString("recipient"));
                                //rec_name
                                sendMoneyDetails.setRecName(jsonObject.getString("name"));
                                //country
                                sendMoneyDetails.setCountry(object.getString("receiving_country"));
                                //rec_email
                                sendMoneyDetails.setRecEmail(jsonObject.getString("email"));
                                //receive_currency
                                sendMoneyDetails.setReceiveCurrency(object.getString("receive_currency"));
                                //recive_status
                                switch (object.getInt("receive_status")) {
                                    // receive_status codes 0 to 5 map to text labels; any other
                                    // code leaves the model's receive status unset.
                                    case 0:
                                        sendMoneyDetails.setReceiveStatus("Pending");
                                        break;
                                    case 1:
                                        sendMoneyDetails.setReceiveStatus("Approved");
                                        break;
                                    case 2:
                                        sendMoneyDetails.setReceiveStatus("Cancelled");
                                        break;
                                    case 3:
                                        sendMoneyDetails.setReceiveStatus("Delivery Pending");
                                        break;
                                    case 4:
                                        sendMoneyDetails.setReceiveStatus("Delivered");
                                        break;
                                    case 5:
                                        sendMoneyDetails.setReceiveStatus("Verified");
                                        break;
                                }
                                //payment_status
                                switch (object.getInt("payment_status")) {
                                    // payment_status has no label for 2, and 4 is the code that
                                    // Pay Later sends; codes without a case leave the model's
                                    // payment status unset.
                                    case 0:
                                        sendMoneyDetails.setPaymentStatus("Pending");
                                        break;
                                    case 1:
                                        sendMoneyDetails.setPaymentStatus("Done");
                                        break;
                                    case 3:
                                        sendMoneyDetails.setPaymentStatus("Received");
                                        break;
                                    case 4:
                                        sendMoneyDetails.setPaymentStatus("Pay Later");
                                        break;
                                    case 5:
                                        sendMoneyDetails.setPaymentStatus("Cancelled");
                                        break;
                                }
                                // The value 1 travels as "ID" and the filled model as "Data" in
                                // the arguments of OrderDetailsFragment.
                                int tabSelection = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("ID", tabSelection);
                                bundle.putParcelable("Data", sendMoneyDetails);
                                OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
                                orderDetailsFragment.setArguments(bundle);
                                // Added on top of this screen rather than replacing it, with a
                                // back-stack entry named after OrderDetailsFragment, so popping
                                // that entry shows this screen again.
                                AddFragment(R.id.contentFragment, orderDetailsFragment, OrderDetailsFragment.class.getName(), true);
                                // optString yields an empty string, and so an empty toast, when
                                // the reply has no "message" field.
                                Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged: the dialog is already dismissed and
                            // no new screen is opened.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts, network failures and HTTP error statuses all arrive here and
                        // get the same generic message.
                        hideProgressDialog();
                        Log.e("ERROR", "error => " + error.toString());
                        Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Without ExchangeFragment.token the request is sent with no Authorization header
                // at all.
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                return params;
            }
        };

        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit, and a timed-out POST is not resent.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with TAG lets Volley's RequestQueue.cancelAll(TAG) find the requests made from
        // this screen.
        objectRequest.setTag(TAG);
        // queue is non-null here because performWireTransaferRequest creates it before calling
        // this method.
        queue.add(objectRequest);
    }

    /**
     * @param milSecond - milliseconds to convert
     * @return date regarding to millsecond
     */
    public String getDateTime(Long milSecond) {
        // Produces a two-digit day, short month name, two-digit year, a line break, then 12-hour
        // time with AM/PM, using US month names and the device's default time zone.
        DateFormat formatter = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((milSecond));
        return formatter.format(calendar.getTime());
    }

    @Override
    public void onClick(View v) {
        // Pay Now and Pay Later build the same body except for payment_status, and both go through
        // the keyboard and connectivity steps in performWireTransaferRequest.
        switch (v.getId()) {
            case R.id.btnBack:
                // Back leaves the screen through the activity's own back handling rather than
                // popping the stack directly.
                homeactivity.onBackPressed();
                break;
            case R.id.btnPayNow:
                try {
                    JSONObject object = new JSONObject();
                    object.put("payment_method", "bank_transfer");
                    // Pay Now sends the status that arrived in the "pStatus" argument, or 0 when
                    // that argument was absent.
                    object.put("payment_status", paymentStatus);
                    Log.e(TAG, "Pay JSON : " + object.toString());
                    performWireTransaferRequest(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnPayLater:
                try {
                    JSONObject object = new JSONObject();
                    object.put("payment_method", "bank_transfer");
                    // Pay Later always sends 4, the same code the response handler labels "Pay
                    // Later".
                    object.put("payment_status", 4);
                    Log.e(TAG, "PAY Later JSON : " + object.toString());
                    performWireTransaferRequest(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
