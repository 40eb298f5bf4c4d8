/*
 * Shows the amount owed for one transaction, collects card details and posts them with Volley to
 * that transaction's payByCreditCard endpoint. On a flagged success it turns the returned
 * transaction into a SendMoneyModel, with labelled statuses and a currency-prefixed amount, and
 * adds OrderDetailsFragment. The request queue is made on the first pay attempt and shared by
 * later ones. Requests carry TAG so onPause can cancel them, and onDestroy stops the queue. A
 * progress dialog the user cannot dismiss spans each request and is hidden in both listeners.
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

/**
 * Pays an existing send-money transaction by card. Reached from SelectPaymentMethod (third item)
 * with the same arguments as its siblings; on success it opens OrderDetailsFragment.
 */
public class CreditCardTransferFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "CardTransfer";
    RelativeLayout rlCardTransfer;
    View viewLine;
    TextView txtWireTansfer, txtCardDetail, txtCardNumberLable, txtCardNameLable, txtExpiryLable, txtCvvLable;
    EditText etCardNumber, etCardName, etExpiry, etCvv;
    Button btnBack, btnPay;
    /**
     * The transaction to pay, taken from the "id" argument; it forms part of the request path.
     */
    int transactionID;
    /**
     * amount is the display text made from the float argument; refNum is stored from the
     * arguments.
     */
    String amount, refNum;
    /**
     * Created by performCardTransaferRequest; it stays null until the first pay attempt made with
     * a connection.
     */
    RequestQueue queue;
    /**
     * The most recent dialog; each request replaces it with a new one.
     */
    ProgressDialog pDialog;

    /**
     * The empty public constructor lets the framework recreate the fragment, so values come only
     * through setArguments.
     */
    public CreditCardTransferFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_card_transfer, container, false);

        rlCardTransfer = view.findViewById(R.id.rlCardTransfer);
        viewLine = view.findViewById(R.id.viewLine);
        txtWireTansfer = view.findViewById(R.id.txtWireTansfer);
        txtCardDetail = view.findViewById(R.id.txtCardDetail);
        txtCardNumberLable = view.findViewById(R.id.txtCardNumberLable);
        txtCardNameLable = view.findViewById(R.id.txtCardNameLable);
        txtExpiryLable = view.findViewById(R.id.txtExpiryLable);
        txtCvvLable = view.findViewById(R.id.txtCvvLable);
        etCardNumber = view.findViewById(R.id.etCardNumber);
        etCardName = view.findViewById(R.id.etCardName);
        etExpiry = view.findViewById(R.id.etExpiry);
        etCvv = view.findViewById(R.id.etCvv);
        btnBack = view.findViewById(R.id.btnBack);
        btnPay = view.findViewById(R.id.btnPay);
        btnBack.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        // Without arguments the fields stay null or 0, and the card detail text keeps its layout
        // value.
        if (getArguments() != null) {
            refNum = getArguments().getString("refNum");
            // Strip trailing zeros and a dangling decimal point, as the sibling pay screens do
            amount = String.format("%s", getArguments().getFloat("amount"));
            // Float.toString always keeps at least one decimal digit. 100.0 becomes 100. after the
            // first replace and 100 after the second, while 12.5 is left as it is; the dot check
            // keeps zeros that are not decimals from being removed.
            if (amount.contains(".")) {
                amount = amount.replaceAll("0*$", "").replaceAll("\\.$", "");
            }
            // A missing id reads as 0, which then appears in the request path.
            transactionID = getArguments().getInt("id");

            String symbol;
            // Matched in lower case, so GBP and gbp both give £. EUR gives €, and every other code
            // falls back to $.
            switch (getArguments().getString("sCurrency").toLowerCase()) {
                case "gbp":
                    symbol = "£";
                    break;
                case "eur":
                    symbol = "€";
                    break;
                default:
                    symbol = "$";
                    break;
            }
            // The format string takes the symbol and then the trimmed amount, for example € and
            // 12.5.
            txtCardDetail.setText(getString(R.string.sm_card_detail, symbol, amount));
        }

        setCustomFont();
        return view;
    }

    private void setCustomFont() {
        // Applied to the whole layout under rlCardTransfer after all texts are set.
        CustomFontFamily.ReplaceFont(rlCardTransfer, homeactivity);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the title on first display whatever is on the back stack; later resumes set it only
        // when this screen is on top.
        HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.pay_money), true);
        SetTheme();
    }

    private void SetTheme() {
        int bgColor, textColor, labelColor;
        GradientDrawable payBG, backBG;
        // The modes also differ in the back button's look. Night mode strokes the border drawable
        // with the accent colour, and day mode fills the solid drawable with grey.
        if (Global.GetNightMode(homeactivity)) {
            bgColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            textColor = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            labelColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);

            payBG = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            payBG.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnPay.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));

            backBG = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            backBG.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnBack.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
        } else {
            bgColor = ContextCompat.getColor(homeactivity, R.color.white);
            textColor = ContextCompat.getColor(homeactivity, R.color.black);
            labelColor = ContextCompat.getColor(homeactivity, R.color.colorPrimary);

            payBG = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            payBG.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnPay.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));

            backBG = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            backBG.setColor(ContextCompat.getColor(homeactivity, R.color.colorGrey));
            btnBack.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
        }
        rlCardTransfer.setBackgroundColor(bgColor);
        // Labels and the divider line share the accent colour; body text uses the plain text
        // colour.
        viewLine.setBackgroundColor(labelColor);
        txtWireTansfer.setTextColor(textColor);
        txtCardDetail.setTextColor(textColor);
        txtCardNumberLable.setTextColor(labelColor);
        txtCardNameLable.setTextColor(labelColor);
        txtExpiryLable.setTextColor(labelColor);
        txtCvvLable.setTextColor(labelColor);
        btnPay.setBackground(payBG);
        btnBack.setBackground(backBG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares the top back-stack entry name with this class's name, so a resume while
        // OrderDetailsFragment or another screen is on top leaves that title alone.
        // Global.ManageBackStackFragment calls this again after a pop.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(CreditCardTransferFragment.class.getName())) {
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.pay_money), true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (queue != null) {
            // Cancelled requests never call their listeners, so a reply arriving after the screen
            // is paused is dropped, including any move to OrderDetailsFragment.
            queue.cancelAll(TAG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // StopQueue accepts the null queue of a screen where Pay never reached the network.
        Global.StopQueue(queue);
    }

    private boolean isNetworkAvailable() {
        // Same rule as Utility.isConnected: only a connected mobile or Wi-Fi network counts.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected()) && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || (
                activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected()));
    }

    public void showProgressDialog(String message) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        // Not cancelable, so back presses and outside taps can't close it; only hideProgressDialog
        // removes it.
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        // Dismisses only the dialog held in pDialog, which is the one shown for the latest
        // request.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    private void performCardTransaferRequest(JSONObject jsonObject) {
        //Hide the keyboard before showing dialog
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null && inputManager != null) {
            // With HIDE_NOT_ALWAYS, the keyboard stays open only if it was forced open.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (isNetworkAvailable()) {
            // One queue serves every later attempt on this screen, so only the first pay builds
            // it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            // transactionID forms a path segment; id 42 gives the path
            // transactions/42/payByCreditCard.
            sendingCardTransaferRequest("https://payments.example/api/v1/transactions/" + transactionID + "/payByCreditCard", jsonObject);
        } else {
            // When offline only a toast is shown, and the queue and dialog are not touched.
            performCheckConnection();
        }
    }

    private void sendingCardTransaferRequest(String URL, JSONObject jsonObject) {
        // Shown before the request is built and hidden as the first step of either listener.
        showProgressDialog("Processing...");
        Log.e(TAG, "URL : " + URL);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    // A false flag shows the server's message. A missing flag throws, so no toast
                    // appears, though the dialog is already hidden.
                    if (response.getBoolean("flag")) {
                        // data is read as a string and parsed again, so it works whether the
                        // server sends an object or its JSON text.
                        JSONObject jsonObject = new JSONObject(response.getString("data"));
                        SendMoneyModel _model = new SendMoneyModel();
                        // getDateTime treats created_at as epoch milliseconds.
                        _model.setCreatedDate(getDateTime(jsonObject.getLong("created_at")));
                        _model.setSendCurrency(jsonObject.getString("send_currency"));
                        // usd gets $, gbp gets £ and any other code gets €, all case-insensitive.
                        // The amount is the double's own text, so 12.5 shows as 12.5 and 10 shows
                        // as 10.0.
                        if (jsonObject.getString("send_currency").equalsIgnoreCase("usd")) {
                            _model.setSendAmount("$" + jsonObject.getDouble("send_amount"));
                        } else if (jsonObject.getString("send_currency").equalsIgnoreCase("gbp")) {
                            _model.setSendAmount("£" + jsonObject.getDouble("send_amount"));
                        } else {
                            _model.setSendAmount("€" + jsonObject.getDouble("send_amount"));
                        }
                        // The receive amount is kept as sent, with no symbol.
                        _model.setReceiveAmount(jsonObject.getString("receive_amount"));
                        // recipient is also parsed from its string form to read the name and
                        // email.
                        JSONObject jobRecipient = new JSONObject(jsonObject.getString("recipient"));
                        _model.setRecName(jobRecipient.getString("name"));
                        _model.setCountry(jsonObject.getString("receiving_country"));
                        _model.setRecEmail(jobRecipient.getString("email"));
                        _model.setReceiveCurrency(jsonObject.getString("receive_currency"));

                        // Codes 0 to 5 get a label; any other code leaves the receive status unset
                        // on the model.
                        switch (jsonObject.getInt("receive_status")) {
                            case 0:
                                _model.setReceiveStatus("Pending");
                                break;
                            case 1:
                                _model.setReceiveStatus("Approved");
                                break;
                            case 2:
                                _model.setReceiveStatus("Cancelled");
                                break;
                            case 3:
                                _model.setReceiveStatus("Delivery Pending");
                                break;
                            case 4:
                                _model.setReceiveStatus("Delivered");
                                break;
                            case 5:
                                _model.setReceiveStatus("Verified");
                                break;
                        }

                        // Labels exist for 0, 1, 3, 4 and 5; 2 and any other code leave the
                        // payment status unset.
                        switch (jsonObject.getInt("payment_status")) {
                            case 0:
                                _model.setPaymentStatus("Pending");
                                break;
                            case 1:
                                _model.setPaymentStatus("Done");
                                break;
                            case 3:
                                _model.setPaymentStatus("Received");
                                break;
                            case 4:
                                _model.setPaymentStatus("Pay Later");
                                break;
                            case 5:
                                _model.setPaymentStatus("Cancelled");
                                break;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putInt("ID", 1);
                        bundle.putParcelable("Data", _model);
                        OrderDetailsFragment fragment = new OrderDetailsFragment();
                        fragment.setArguments(bundle);
                        AddFragment(R.id.contentFragment, fragment, OrderDetailsFragment.class.getName(), true);
                        // optString gives an empty string when message is absent, so no exception
                        // is raised here.
                        Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse failure after the dialog is hidden only prints the trace, and the
                    // user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, network failures and non-2xx answers all end up here with the same
                // generic toast.
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read from ExchangeFragment's static field at send time. If there is
                // none, the request goes out without an Authorization header.
                if (ExchangeFragment.token != null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return headers;
            }
        };

        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit, and a timed-out POST is not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onPause cancel only this screen's requests.
        jsonObjectRequest.setTag(TAG);
        queue.add(jsonObjectRequest);
    }

    /**
     * Takes epoch milliseconds and formats them in the device time zone as day, short month and
     * two-digit year, then a line break, then 12-hour time with AM or PM, using US month names.
     */
    public String getDateTime(Long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return sdf.format(cal.getTime());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                // Back goes through the activity's back handling, the same as the system back key.
                homeactivity.onBackPressed();
                break;

            case R.id.btnPay:
                // Fields are checked top to bottom, and the first empty one stops the flow with
                // its own toast; nothing beyond emptiness is checked.
                if (etCardNumber.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter card number", Toast.LENGTH_SHORT).show();
                } else if (etCardName.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter name on card", Toast.LENGTH_SHORT).show();
                } else if (etExpiry.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter expiry date", Toast.LENGTH_SHORT).show();
                } else if (etCvv.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter CVV", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The body names the method credit_card and uses name_on_card, unlike the
                        // deposit form's card_name; all values are trimmed strings.
                        jsonObject.put("payment_method", "credit_card");
                        jsonObject.put("card_number", etCardNumber.getText().toString().trim());
                        jsonObject.put("name_on_card", etCardName.getText().toString().trim());
                        jsonObject.put("expiry_date", etExpiry.getText().toString().trim());
                        jsonObject.put("cvv", etCvv.getText().toString().trim());
                        // The network check and keyboard hiding happen inside this call, so an
                        // offline tap still closes the keyboard.
                        performCardTransaferRequest(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
