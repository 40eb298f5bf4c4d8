/*
 * Collects a money transfer recipient's personal and bank details, checks them, and posts them
 * with the transfer amounts to a transactions endpoint. onCreateView reads the country,
 * currencies, amounts and wallet id from the fragment arguments and binds the form views, and
 * onViewCreated then sets the app bar and colours. A click on the transaction button checks the
 * fields in order, builds a nested JSON body and passes it to performTransactionRequest. That
 * method hides the keyboard, checks connectivity, creates the Volley queue on first use and sends
 * the POST. When the response flag is true, the data is packed into a bundle for
 * SelectPaymentMethod; queued requests are cancelled on pause and the queue is stopped on destroy.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.HomeActivity;
import com.rilixtech.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the lifecycle callbacks, the click handler and the anonymous Volley
 * listeners, which read sCurrency, walletID and pDialog after the request returns.
 */
public class SendMoneyRecipientDetails extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SndMnyRecDetails";
    EditText etName, etEmail, etPhone, etReciAddress, etBankName, etBankAddress, etAccountNumber, etBCSC, etSwiftCode, etTelephone;
    Button btnTransaction;
    RequestQueue queue;
    /**
     * sAmount and rAmount must hold numeric text by the time the button is clicked, because
     * onClick parses both with Float.parseFloat. All five stay null unless the arguments block in
     * onCreateView runs.
     */
    String rCountry, rCurrency, sCurrency, sAmount, rAmount;
    int walletID;
    /**
     * Replaced by each showProgressDialog call, so hideProgressDialog always acts on the most
     * recently created dialog.
     */
    ProgressDialog pDialog;
    RelativeLayout rlSendMoneyRecipient;
    CountryCodePicker ccp;
    TextView txtReciName, txtEmail, txtPhone, txtReciAddress, tvBankDetails, txtBankName, txtBankAddress,
            txtAccountNumber, txtBCSC, txtSwiftCode, txtTelephone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_money_recipient, container, false);
        // Arguments are read only while SettingsFragment.isProfile is true. Otherwise the transfer
        // fields keep their defaults: null for the strings and 0 for walletID.
        if (SettingsFragment.isProfile && getArguments() != null) {
            rCountry = getArguments().getString("rCountry");
            rCurrency = getArguments().getString("rCurrency");
            sCurrency = getArguments().getString("sCurrency");
            sAmount = getArguments().getString("sAmount");
            rAmount = getArguments().getString("rAmount");
            // Falls back to 0 when absent. The value is passed on unchanged as "walletID" after a
            // successful response.
            walletID = getArguments().getInt("walletID", 0);
        }
        rlSendMoneyRecipient = view.findViewById(R.id.rlSendMoneyRecipient);
        etName = view.findViewById(R.id.etName);
        etEmail = view.findViewById(R.id.etEmail);
        etEmail = view.findViewById(R.id.etEmail);
        etPhone = view.findViewById(R.id.etPhone);
        etReciAddress = view.findViewById(R.id.etReciAddress);
        etBankName = view.findViewById(R.id.etBankName);
        etBankAddress = view.findViewById(R.id.etBankAddress);
        etAccountNumber = view.findViewById(R.id.etAccountNumber);
        etBCSC = view.findViewById(R.id.etBCSC);
        etSwiftCode = view.findViewById(R.id.etSwiftCode);
        etTelephone = view.findViewById(R.id.etTelephone);
        txtReciName = view.findViewById(R.id.txtReciName);
        txtEmail = view.findViewById(R.id.txtEmail);
        txtPhone = view.findViewById(R.id.txtPhone);
        txtReciAddress = view.findViewById(R.id.txtReciAddress);
        tvBankDetails = view.findViewById(R.id.tvBankDetails);
        txtBankName = view.findViewById(R.id.txtBankName);
        txtBankAddress = view.findViewById(R.id.txtBankAddress);
        txtAccountNumber = view.findViewById(R.id.txtAccountNumber);
        txtBCSC = view.findViewById(R.id.txtBCSC);
        txtSwiftCode = view.findViewById(R.id.txtSwiftCode);
        txtTelephone = view.findViewById(R.id.txtTelephone);
        // Provides the dialing code that onClick puts in front of the typed phone number.
        ccp = view.findViewById(R.id.ccp);
        btnTransaction = view.findViewById(R.id.btnTransaction);
        // The fragment is its own listener, so the click is routed to the switch in onClick.
        btnTransaction.setOnClickListener(this);
        // Runs after every view is bound, so the font pass reaches the whole form inside
        // rlSendMoneyRecipient.
        setCustomFont();
        return view;
    }

    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlSendMoneyRecipient, homeactivity); // Set Font Family
    }

    @Override
    public void onClick(View view) {
        // Only btnTransaction is handled; clicks from any other id fall through and do nothing.
        switch (view.getId()) {
            case R.id.btnTransaction:
                // The checks run top to bottom and stop at the first field whose trimmed text is
                // empty. That field's toast is shown and nothing is sent. For example, a name of "
                // " with every other field filled gives "Please enter recipient  name".
                if (etName.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter recipient  name", Toast.LENGTH_SHORT).show();
                } else if (etEmail.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter recipient  email", Toast.LENGTH_SHORT).show();
                } else if (etPhone.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter recipient  mobile", Toast.LENGTH_SHORT).show();
                } else if (etReciAddress.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter recipient  address", Toast.LENGTH_SHORT).show();
                } else if (etBankName.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter bank name", Toast.LENGTH_SHORT).show();
                } else if (etBankAddress.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter bank address", Toast.LENGTH_SHORT).show();
                } else if (etAccountNumber.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter account number", Toast.LENGTH_SHORT).show();
                } else if (etBCSC.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter branch/short code", Toast.LENGTH_SHORT).show();
                } else if (etSwiftCode.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter swift code", Toast.LENGTH_SHORT).show();
                } else if (etTelephone.getText().toString().trim().length() == 0) {
                    Toast.makeText(homeactivity, "Please enter telephone number", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when all ten fields are non-empty. The outer object holds the
                    // transfer data and the inner object holds the recipient.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("receiving_country", rCountry);
                        jsonObject.put("receive_currency", rCurrency);
                        jsonObject.put("send_currency", sCurrency);
                        // The amounts go into the JSON as numbers, not strings. For example,
                        // "100.50" becomes 100.5, with float precision of about seven significant
                        // digits.
                        jsonObject.put("send_amount", Float.parseFloat(sAmount));
                        jsonObject.put("receive_amount", Float.parseFloat(rAmount));
                        JSONObject recipientObject = new JSONObject();
                        recipientObject.put("name", etName.getText().toString().trim());
                        recipientObject.put("email", etEmail.getText().toString().trim());
                        // The phone value joins the picker's dialing code to the typed text. For
                        // example, "+44" and "7700900123" give "+447700900123". Unlike the other
                        // fields, the phone text is not trimmed.
                        recipientObject.put("phone", ccp.getSelectedCountryCodeWithPlus() + etPhone.getText().toString());
                        recipientObject.put("address", etReciAddress.getText().toString().trim());
                        recipientObject.put("bank_name", etBankName.getText().toString().trim());
                        recipientObject.put("bank_address", etBankAddress.getText().toString().trim());
                        recipientObject.put("bank_account_number", etAccountNumber.getText().toString().trim());
                        recipientObject.put("branch_code", etBCSC.getText().toString().trim());
                        recipientObject.put("swift_code", etSwiftCode.getText().toString().trim());
                        recipientObject.put("bank_tel", etTelephone.getText().toString().trim());
                        // The recipient is nested under its own key, so the server receives one
                        // body holding both the transfer and the beneficiary.
                        jsonObject.put("recipient", recipientObject);
                        Log.e(TAG, "JSON : " + jsonObject.toString());
                        // Sent only when building the JSON raised nothing; a JSONException is
                        // printed and the request is skipped.
                        performTransactionRequest(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Sets the title when the view is created; onResume sets it again when the fragment comes
        // back to the top of the back stack.
        HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.recipient_details), true); // Set App Bar
        SetTheme();
    }

    private void SetTheme() {
        // Both branches set the same views, so the screen changes fully between the night and day
        // palettes.
        if (Global.GetNightMode(homeactivity)) {
            //Set Night Theme
            rlSendMoneyRecipient.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            txtReciName.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtEmail.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtPhone.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtReciAddress.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvBankDetails.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtBankName.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtBankAddress.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtAccountNumber.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtBCSC.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtSwiftCode.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtTelephone.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            ccp.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));

            // Button Set BG Color
            GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            shape.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnTransaction.setBackground(shape);
            btnTransaction.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
        } else {
            // Set Default Theme
            rlSendMoneyRecipient.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.white));
            txtReciName.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtEmail.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtPhone.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtReciAddress.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            tvBankDetails.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtBankName.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtBankAddress.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtAccountNumber.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtBCSC.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtSwiftCode.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtTelephone.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            ccp.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));

            //Button Set BG
            GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            shape.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnTransaction.setBackground(shape);
            btnTransaction.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The queue stays null until the first submission. Cancelling by TAG stops any pending
        // transaction request from calling its listeners after the screen is paused.
        if (queue != null) {
            queue.cancelAll(TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the name of the top back stack entry and restores the app bar only when that name
        // is this class's name. This happens, for example, after SelectPaymentMethod is popped. It
        // assumes the back stack holds at least one entry, since the index is count minus one.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null && getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(SendMoneyRecipientDetails.class.getName())) {
            HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.recipient_details), true); // Set App Bar
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue may still be null here if nothing was ever submitted.
        Global.StopQueue(queue);
    }

    /**
     * Returns true only for a connected mobile or Wi-Fi network. Any other connected type, or no
     * active network, returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public void showProgressDialog(String message) {
        // A new dialog is created on every call. Because it cannot be cancelled, the back key does
        // not close it; only hideProgressDialog does.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Relies on showProgressDialog having run first. sendingTransactionRequest always calls it
     * before queueing, so both listeners find pDialog set.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect",
                Toast.LENGTH_LONG).show();
    }

    private void performTransactionRequest(JSONObject jsonObject) {
        // Hides the keyboard using the window token of the focused view. Nothing happens when no
        // view has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // With no mobile or Wi-Fi connection, only a toast is shown: no queue is created and no
        // request is sent.
        if (isNetworkAvailable()) {
            // One queue serves every submission of this screen; onPause cancels on it and
            // onDestroy stops it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://payments.example/api/v1/transactions";
            sendingTransactionRequest(url, jsonObject);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Shows the dialog, builds an authorised JSON POST with a fixed retry policy, tags it so
     * onPause can cancel it, and adds it to the shared queue.
     */
    private void sendingTransactionRequest(final String url, JSONObject jsonObject) {
        // The dialog is shown before the request is queued. It then blocks the screen until the
        // success or error listener runs.
        showProgressDialog("Processing...");
        Log.e(TAG, "URL : " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e(TAG, "Response : " + response.toString());
                try {
                    // A missing or non-boolean flag throws JSONException, which is caught below.
                    // By then the dialog is already hidden, so no message is shown and no
                    // navigation happens.
                    if (response.getBoolean("flag")) {
                        // getString returns the text of "data" even when it is a nested object,
                        // and that text is parsed again here. So both an object and a JSON-encoded
                        // string are accepted.
                        JSONObject jObj = new JSONObject(response.getString("data"));
                        Bundle bundle = new Bundle();
                        bundle.putString("ref_number", jObj.getString("transaction_ref_number"));
                        // send_amount is read as text and then parsed, so a numeric 250 and a
                        // string "250" both give 250.0f.
                        bundle.putFloat("amount", Float.parseFloat(jObj.getString("send_amount")));
                        bundle.putInt("id", jObj.getInt("id"));
                        bundle.putInt("pStatus", jObj.getInt("payment_status"));
                        bundle.putString("isoCode", jObj.getString("receiving_country"));
                        // These two values come from this fragment's own arguments, not from the
                        // response, and are passed on unchanged to the next screen.
                        bundle.putString("sCurrency", sCurrency);
                        bundle.putInt("walletID", walletID);
                        SelectPaymentMethod fragment = new SelectPaymentMethod();
                        fragment.setArguments(bundle);
                        // The tag is the next fragment's class name, the same naming this
                        // fragment's onResume compares against the top back stack entry.
                        AddFragment(R.id.contentFragment, fragment, SelectPaymentMethod.class.getName(), true);
                        // optString gives an empty string when the response has no message, so an
                        // empty toast can appear.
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
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                // The user sees one generic message for every failure, including timeouts and HTTP
                // error codes; the details go only to the log.
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerParams = new HashMap<>();
                // The bearer header is added only when ExchangeFragment.token is non-null;
                // otherwise the request is sent with no Authorization header.
                if (ExchangeFragment.token != null)
                    headerParams.put("Authorization", "Bearer " + ExchangeFragment.token);
                return headerParams;
            }
        };
        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit, and a timed-out POST is not resent.
        int socketTimeout = 30000;
        // The second argument is the retry count, set to zero; the backoff multiplier therefore
        // has no effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        //set a tag
        jsonObjectRequest.setTag(TAG);
        //add to request queue
        queue.add(jsonObjectRequest);
    }
}
