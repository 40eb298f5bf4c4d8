/*
 * Runs a send-money screen. The user picks a receiving country, which is loaded from the server,
 * and a send currency from a fixed list, then types an amount. Ten percent of that amount is shown
 * in txtReceiveAmount, and the rest is sent to a conversion request whose answer fills
 * etReceivableAmount. The Max button reads the wallet balances from the profile request, fills the
 * amount with the balance of the chosen currency and converts it. All three requests share one
 * lazily created Volley queue and the single pDialog field, and send a bearer token from
 * ExchangeFragment when one is set. Continue validates the form and passes the values in a Bundle
 * to EditProfileFragment.
 */
package com.lorvevia.icoins.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.CountryModel;
import com.lorvevia.icoins.ModelClasses.CurrencyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable view of the screen, told apart by view id: Cancel, Continue,
 * Max and the history link.
 */
public class SendMoneyFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "Send MOney Fragment";
    /**
     * Shown only while a real country, not the placeholder at position 0, is selected.
     */
    LinearLayout llDetails;
    Spinner spCountry, spSendCurrency;
    TextView txtCountry, tvCurrency;
    TextView tvLableSendAmount, tvLableReceiveAmount, tvLableMinTrans, txtSendMoneyHistory;
    /**
     * etReceivableAmount is written only by a successful conversion response and cleared by every
     * change of amount, country or currency, so an empty value means no current conversion.
     */
    EditText etAmount, etReceivableAmount;
    /**
     * Holds the 10% value as plain text, or the pay_amount string when the amount is empty or not
     * a number; the conversion paths parse it back as a number.
     */
    EditText txtReceiveAmount;
    Button btnCancel, btnMax, btnContinue;
    /**
     * Null until the first network call creates it; every later request reuses it.
     */
    RequestQueue queue;
    /**
     * Replaced by each showProgressDialog call, so hideProgressDialog dismisses only the dialog
     * shown last.
     */
    ProgressDialog pDialog;
    CustomSpinnerAdapter spinnerCountryAdapter;
    CurrencyAdapter spinnerAdapter;
    /**
     * The same list object is handed to spinnerCountryAdapter, so clearing and refilling it and
     * then calling notifyDataSetChanged updates the spinner without a new adapter.
     */
    List<CountryModel> countryList;
    List<CurrencyModel> currency_list;
    RelativeLayout rlSendMoneyLayout;
    InputMethodManager inputManager;

    /**
     * Binds the views, seeds both spinners, installs the listeners and starts the country
     * download. The country spinner gets its placeholder adapter before the request starts, so
     * position 0 exists while the response is still pending.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_send_money, container, false);

        // Fetched once and reused wherever the keyboard is hidden: on country selection, on the
        // Done action and on Max.
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        rlSendMoneyLayout = (RelativeLayout) v.findViewById(R.id.rlSendMoneyLayout);
        llDetails = (LinearLayout) v.findViewById(R.id.llDetails);
        txtSendMoneyHistory = (TextView) v.findViewById(R.id.txtSendMoneyHistory);
        txtCountry = (TextView) v.findViewById(R.id.txtCountry);
        tvCurrency = (TextView) v.findViewById(R.id.tvCurrency);
        tvLableSendAmount = (TextView) v.findViewById(R.id.tvLableSendAmount);
        tvLableReceiveAmount = (TextView) v.findViewById(R.id.tvLableReceiveAmount);
        tvLableMinTrans = (TextView) v.findViewById(R.id.tvLableMinTrans);
        txtReceiveAmount = (EditText) v.findViewById(R.id.txtReceiveAmount);
        etAmount = (EditText) v.findViewById(R.id.etAmount);
        etReceivableAmount = (EditText) v.findViewById(R.id.etReceivableAmount);
        btnMax = (Button) v.findViewById(R.id.btnMax);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnContinue = (Button) v.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnMax.setOnClickListener(this);
        spCountry = (Spinner) v.findViewById(R.id.spCountry);
        spSendCurrency = (Spinner) v.findViewById(R.id.spSendCurrency);

        // The history link text comes from the withdrawHistory format string, filled with "Send
        // Money".
        txtSendMoneyHistory.setText(getString(R.string.withdrawHistory, "Send Money"));
        txtSendMoneyHistory.setOnClickListener(this);

        // Key and value are the same string here. The key is sent as send_currency, and the value
        // is matched case-insensitively against a wallet's currency in getMaxCurrency.
        currency_list = new ArrayList<>();
        currency_list.add(new CurrencyModel("USD", "USD"));
        currency_list.add(new CurrencyModel("EUR", "EUR"));

        spinnerAdapter = new CurrencyAdapter(currency_list);
        spSendCurrency.setAdapter(spinnerAdapter);
        spSendCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A receivable amount converted from the other send currency no longer holds.
                etReceivableAmount.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        countryList = new ArrayList<>();
        // Placeholder row with an empty currency. Position 0 is treated as no country chosen by
        // the visibility switch, the conversion trigger and Continue.
        CountryModel model = new CountryModel("", "Select", "Select Country", "");
        countryList.add(model);
        spinnerCountryAdapter = new CustomSpinnerAdapter(countryList);
        spCountry.setAdapter(spinnerCountryAdapter);

        // Asynchronous; the spinner keeps only the placeholder until the response arrives.
        performLoadingCountry();
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A receivable amount quoted for another country's currency no longer holds.
                etReceivableAmount.setText("");
                if (position == 0) {
                    llDetails.setVisibility(View.GONE);
                } else {
                    llDetails.setVisibility(View.VISIBLE);
                }

                // A conversion needs both a typed amount and a real country; choosing the
                // placeholder only hides the details.
                if (etAmount.getText().length() > 0 && position != 0) {
                    // No view may have focus, e.g. after the Max button filled the amount.
                    if (getActivity().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // The country's currency becomes receive_currency and the currency key becomes
                    // send_currency; performGetCurrencyRequest takes them in that order (to,
                    // from).
                    CountryModel data = (CountryModel) spCountry.getSelectedItem();
                    CurrencyModel currencyModel = (CurrencyModel) spSendCurrency.getSelectedItem();
                    Log.e(TAG, "Final Data : " + data);
                    Log.e(TAG, "Data : " + currencyModel);
                    // The amount sent for conversion is the send amount minus the 10% shown in
                    // txtReceiveAmount, e.g. 100 - 10.00 = 90.0. An amount that is not a number,
                    // such as a lone ".", leaves the pay_amount text there and gets the
                    // empty-amount error instead of a conversion.
                    try {
                        float amount = Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtReceiveAmount.getText().toString());
                        String amountStr = String.valueOf(amount);
                        performGetCurrencyRequest(data.getCurrency(), currencyModel.getKey(), amountStr);
                    } catch (NumberFormatException e) {
                        etAmount.setError("Please enter amount");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Pressing Done on the keyboard starts a conversion for the typed amount with whatever
        // country and currency are selected.
        etAmount.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etAmount.getText().length() > 0) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        CountryModel data = (CountryModel) spCountry.getSelectedItem();
                        CurrencyModel currencyModel = (CurrencyModel) spSendCurrency.getSelectedItem();
                        Log.e(TAG, "Final Data : " + data);
                        Log.e(TAG, "Data : " + currencyModel);
                        try {
                            float amount = Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtReceiveAmount.getText().toString());
                            String amountStr = String.valueOf(amount);
                            performGetCurrencyRequest(data.getCurrency(), currencyModel.getKey(), amountStr);
                        } catch (NumberFormatException e) {
                            etAmount.setError("Please enter amount");
                        }
                    } else {
                        etAmount.setError("Please enter amount");
                    }

                    // Done is consumed, so the IME does not run its default action; any other
                    // action returns false and keeps its default handling.
                    return true;
                }
                return false;
            }
        });

        // Each change of the amount updates the 10% field and the look of Continue. The button
        // only changes appearance here; its click still runs every check itself.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A receivable amount converted for an earlier amount no longer holds, so it is
                // cleared until the next conversion.
                etReceivableAmount.setText("");
                if (charSequence.length() > 0) {
                    // Ten percent of the typed amount, rounded to two decimals for display:
                    // 123.456 gives 12.3456, shown as "12.35". This text is read back as the fee
                    // by every conversion request, so it is written with a dot in every locale.
                    // Text that is not a number yet, such as a lone ".", shows the pay_amount
                    // text as an empty field does.
                    try {
                        double amount = Double.parseDouble(charSequence.toString()) * 10 / 100;

                        txtReceiveAmount.setText(String.format(Locale.US, "%.2f", amount));
                    } catch (NumberFormatException e) {
                        txtReceiveAmount.setText(getString(R.string.pay_amount));
                    }

                    // A non-empty amount gives Continue its active colors: the accent fill with
                    // black text at night, the primary fill with white text by day.
                    int color;
                    GradientDrawable btnBG;
                    if (Global.GetNightMode(homeactivity)) {
                        color = ContextCompat.getColor(homeactivity, R.color.black);
                        btnBG = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
                        btnBG.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    } else {
                        color = ContextCompat.getColor(homeactivity, R.color.white);
                        btnBG = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
                        btnBG.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    }
                    btnContinue.setTextColor(color);
                    btnContinue.setBackground(btnBG);
                } else {
                    // An empty amount returns Continue to the grey look that SetTheme gives it in
                    // day mode.
                    GradientDrawable btnBG = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.default_button_drawable);
                    btnBG.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));
                    int color = ContextCompat.getColor(homeactivity, R.color.text_color_grey);
                    btnContinue.setTextColor(color);
                    btnContinue.setBackground(btnBG);

                    txtReceiveAmount.setText(getString(R.string.pay_amount));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Runs after every view is bound, so the font replacement reaches all views under the root
        // layout.
        setCustomFont();
        return v;
    }

    /**
     * Applies the custom font to the whole root layout in one call.
     */
    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlSendMoneyLayout, homeactivity);

    }

    /**
     * Runs after onCreateView has bound the fields, which SetTheme reads; the app bar title is set
     * here and again in onResume.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.send_money), true);
        SetTheme();
    }

    /**
     * Continue starts with a disabled fill in both modes, and the TextWatcher switches it once an
     * amount is typed. The three input fields' layout params are cast to
     * LinearLayout.LayoutParams, which holds only while their parent in the layout is a
     * LinearLayout.
     */
    private void SetTheme() {
    /*
      Applies day or night colors depending on the global night mode setting
    */
        int colorText, bgColor, btnMaxTextColor, btnContinueTextColor, clrHistory;
        GradientDrawable btnMaxBg, btnContBg;
        if (Global.GetNightMode(homeactivity)) {
            colorText = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            bgColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            btnMaxTextColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            btnContinueTextColor = ContextCompat.getColor(homeactivity, R.color.black);
            clrHistory = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);

            tvLableMinTrans.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnCancel.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            GradientDrawable btnBG = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            btnBG.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnCancel.setBackground(btnBG);

            btnMaxBg = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.default_button_drawable);
            btnMaxBg.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnContBg = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.default_button_drawable);
            btnContBg.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightModeDisable));


            // Night mode gives the three amount fields a white fill and white stroke, sized from
            // their layout params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) txtReceiveAmount.getLayoutParams();
            GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            drawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            drawable.setSize(layoutParams.width, layoutParams.height);
            txtReceiveAmount.setBackground(drawable);

            LinearLayout.LayoutParams layoutParamsEtAmount = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable drawableEtAmount = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            drawableEtAmount.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            drawableEtAmount.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            drawableEtAmount.setSize(layoutParamsEtAmount.width, layoutParamsEtAmount.height);
            etAmount.setBackground(drawableEtAmount);

            LinearLayout.LayoutParams layoutParamsEtReceivableAmount = (LinearLayout.LayoutParams) etReceivableAmount.getLayoutParams();
            GradientDrawable drawableEtReceivableAmount = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            drawableEtReceivableAmount.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            drawableEtReceivableAmount.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            drawableEtReceivableAmount.setSize(layoutParamsEtReceivableAmount.width, layoutParamsEtReceivableAmount.height);
            etReceivableAmount.setBackground(drawableEtReceivableAmount);
        } else {
            colorText = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            bgColor = ContextCompat.getColor(homeactivity, R.color.white);
            ContextCompat.getColor(homeactivity, R.color.colorNightText);
            btnMaxTextColor = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
            btnContinueTextColor = ContextCompat.getColor(homeactivity, R.color.text_color_grey);
            clrHistory = ContextCompat.getColor(homeactivity, R.color.colorPrimary);

            tvLableMinTrans.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnCancel.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));

            GradientDrawable btnBG = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            btnBG.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            btnCancel.setBackground(btnBG);

            btnMaxBg = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.default_button_drawable);
            btnMaxBg.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));
            btnContBg = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.default_button_drawable);
            btnContBg.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));

            // Day mode gives the same three fields a transparent fill with a grey stroke.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) txtReceiveAmount.getLayoutParams();
            GradientDrawable drawble = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            drawble.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            drawble.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            drawble.setSize(layoutParams.width, layoutParams.height);
            txtReceiveAmount.setBackground(drawble);

            LinearLayout.LayoutParams layoutParamsEtAmount = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable drawableEtAmount = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            drawableEtAmount.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            drawableEtAmount.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            drawableEtAmount.setSize(layoutParamsEtAmount.width, layoutParamsEtAmount.height);
            etAmount.setBackground(drawableEtAmount);

            LinearLayout.LayoutParams layoutParamsEtReceivableAmount = (LinearLayout.LayoutParams) etReceivableAmount.getLayoutParams();
            GradientDrawable drawableEtReceivableAmount = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            drawableEtReceivableAmount.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            drawableEtReceivableAmount.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            drawableEtReceivableAmount.setSize(layoutParamsEtReceivableAmount.width, layoutParamsEtReceivableAmount.height);
            etReceivableAmount.setBackground(drawableEtReceivableAmount);
        }
        // From here on, the colors picked in either branch are applied to the views both modes
        // share.
        rlSendMoneyLayout.setBackgroundColor(bgColor);

        txtCountry.setTextColor(colorText);
        tvCurrency.setTextColor(colorText);

        tvLableReceiveAmount.setTextColor(colorText);
        tvLableSendAmount.setTextColor(colorText);

        txtSendMoneyHistory.setTextColor(clrHistory);

        btnMax.setBackground(btnMaxBg);
        btnMax.setTextColor(btnMaxTextColor);

        btnContinue.setTextColor(btnContinueTextColor);
        btnContinue.setBackground(btnContBg);

    }

    /**
     * The back stack must hold at least one entry here, since the top entry is read as count - 1.
     * The title and the form reset apply only when that top entry is named after this class, that
     * is, when this screen is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        String tag = getActivity().getSupportFragmentManager().getBackStackEntryAt(
                getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        if (tag != null && getActivity().getSupportFragmentManager().getBackStackEntryAt(
                getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(SendMoneyFragment.class.getName())) {
            HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.send_money), true);
            // The flag is set by SendMoneyHistoryFragment. Selecting position 0 hides the details
            // through the country listener, and clearing etAmount runs the TextWatcher, which
            // restores the pay_amount text and the grey Continue button.
            if (SendMoneyHistoryFragment.isHistory) {
                spCountry.setSelection(0);
                etAmount.setText("");
                etReceivableAmount.setText("");
                // Cleared so the form is reset only once per return from the history screen.
                SendMoneyHistoryFragment.isHistory = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the shared request queue together with the fragment.
        Global.StopQueue(queue);
    }

    /**
     * True only for an active, connected network of mobile or Wi-Fi type; any other network type
     * counts as no network, and the request is replaced by a toast.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                || (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected()));
    }

    /**
     * Each call builds a new dialog that cannot be cancelled by the user and stores it in pDialog.
     * The isShowing check is made on that fresh dialog, so the dialog is shown on every call.
     */
    public void showProgressDialog(String strMsg) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(strMsg);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * Needs a prior showProgressDialog call, as every response and error listener here has.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    /**
     * Shown in place of a request whenever isNetworkAvailable returns false.
     */
    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                getActivity().onBackPressed();
                break;
            case R.id.btnContinue:
                // The checks run in this order: a real country is chosen, an amount is present,
                // the amount is at least 50, and a conversion result has filled
                // etReceivableAmount. Continue therefore cannot proceed before a conversion has
                // succeeded. An amount that is not a number, such as a lone ".", gets the same
                // message as a missing one.
                try {
                    if (spCountry.getSelectedItemPosition() == 0) {
                        Toast.makeText(homeactivity, "Please select country", Toast.LENGTH_SHORT).show();
                    } else if (etAmount.getText().length() == 0) {
                        Toast.makeText(homeactivity, "Please enter send amount", Toast.LENGTH_SHORT).show();
                    } else if (Float.parseFloat(etAmount.getText().toString()) < 50) {
                        Toast.makeText(homeactivity, "Min transaction should be $50", Toast.LENGTH_SHORT).show();
                    } else if (etReceivableAmount.getText().length() == 0) {
                        Toast.makeText(homeactivity, "Enter valid send amount", Toast.LENGTH_SHORT).show();
                    } else {
                        // The Bundle carries the country code and currency of the receiver, the
                        // send currency key, the raw typed amount and the converted amount, both
                        // as the texts shown on screen.
                        CountryModel model = (CountryModel) spCountry.getSelectedItem();
                        CurrencyModel cModel = (CurrencyModel) spSendCurrency.getSelectedItem();
                        Bundle bundle = new Bundle();
                        bundle.putString("rCountry", model.getCountryCode());
                        bundle.putString("rCurrency", model.getCurrency());
                        bundle.putString("sCurrency", cModel.getKey());
                        bundle.putString("sAmount", etAmount.getText().toString());
                        bundle.putString("rAmount", etReceivableAmount.getText().toString());

                        EditProfileFragment editProfileFragment = new EditProfileFragment();
                        editProfileFragment.setArguments(bundle);
                        AddFragment(R.id.contentFragment, editProfileFragment, EditProfileFragment.class.getName(), true);
                        // Static flag set once the profile screen has been added, for code outside
                        // this file to read.
                        SettingsFragment.isProfile = true;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(homeactivity, "Please enter send amount", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnMax:
                // The focus check keeps the keyboard call from running on a null view when no
                // field holds focus.
                if (getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                performGetMaxRequest();
                break;
            case R.id.txtSendMoneyHistory:
                // Added to the back stack under its class name; on return, onResume sees
                // SendMoneyHistoryFragment.isHistory and resets the form.
                AddFragment(R.id.contentFragment, new SendMoneyHistoryFragment(), SendMoneyHistoryFragment.class.getName(), true);
                break;
        }
    }

    /**
     * Each loader creates the queue only if it does not exist yet, so the queue is created once
     * for the fragment.
     */
    private void performLoadingCountry() {
        if (isNetworkAvailable()) {
            // One request queue serves every request of this screen; onDestroy stops it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://coinapp.example/api/v1/sendMoneyCountries";
            loadingCountryData(url);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Expects an object with "flag", "message" and "data", where "data" is a JSON array, read back
     * from its text form. The list is rebuilt with the placeholder first, then one CountryModel
     * per element from iso3Code, callingCode, name and currency.
     */
    private void loadingCountryData(String url) {
        showProgressDialog("Loading country...");
        Log.e(TAG, "URL : " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e(TAG, response.toString());
                try {
                    if (response.getBoolean("flag")) {
                        JSONArray jsonArray = new JSONArray(response.getString("data"));
                        // Cleared only after a true flag, so a false flag or a failed request
                        // leaves the earlier list in place.
                        countryList.clear();
                        CountryModel cModel = new CountryModel("", "Select", "Select Country", "");
                        countryList.add(cModel);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing key throws JSONException, which is only logged. The
                            // countries added before it stay in the list, but the adapter is not
                            // notified.
                            JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                            CountryModel model = new CountryModel(
                                    jsonObject.getString("iso3Code"),
                                    jsonObject.getString("callingCode"),
                                    jsonObject.getString("name"),
                                    jsonObject.getString("currency")
                            );
                            countryList.add(model);
                            Log.e(TAG, model.toString());
                        }
                        // The placeholder was just added, so the size is at least 1 and the notify
                        // runs after each complete parse.
                        if (countryList.size() > 0)
                            spinnerCountryAdapter.notifyDataSetChanged();

                        // The server's message is shown on success as well as on failure.
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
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
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                return params;
            }
        };
        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit, and a failed request shows a single toast.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue exists here because performLoadingCountry created it before calling.
        queue.add(jsonObjectRequest);
    }

    /**
     * Fills the amount with the largest balance of the selected send currency, read from the
     * profile response.
     */
    private void performGetMaxRequest() {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String URL = "https://coinapp.example/api/v1/profile";
            getMaxCurrency(URL);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Reads data.wallets from the response; no flag is checked. For the wallet whose currency
     * matches the selected send currency, the balance goes into etAmount and a conversion is
     * started at once.
     */
    private void getMaxCurrency(String url) {
        showProgressDialog("Receiving value...");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                Log.e(TAG, "Response : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                    JSONArray jsonArray = new JSONArray(dataObject.getString("wallets"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = new JSONObject(jsonArray.get(i).toString());
                        CurrencyModel curModel = (CurrencyModel) spSendCurrency.getSelectedItem();
                        if (json.getString("currency").equalsIgnoreCase(curModel.getValue())) {
                            // Formatted with Locale.US and eight decimals, e.g. 250 becomes
                            // "250.00000000". setText runs the TextWatcher synchronously, so
                            // txtReceiveAmount already holds "25.00" when it is read two lines
                            // below, and the amount sent is 225.0.
                            etAmount.setText(String.format(Locale.US, "%.8f", json.getDouble("max_available_amount")));

                            CountryModel data = (CountryModel) spCountry.getSelectedItem();
                            CurrencyModel currencyModel = (CurrencyModel) spSendCurrency.getSelectedItem();
                            Log.e(TAG, "Final Data : " + data);
                            Log.e(TAG, "Data : " + currencyModel);
                            // Same arithmetic as the selection and Done paths: typed amount minus
                            // the 10% value.
                            float amount = Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtReceiveAmount.getText().toString());
                            String amountStr = String.valueOf(amount);
                            performGetCurrencyRequest(data.getCurrency(), currencyModel.getKey(), amountStr);
                        }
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
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                // Logs only the header names, so the token value stays out of the log.
                Log.e(TAG, "Param Header : " + params.keySet());
                return params;
            }
        };
        // 30 s timeout and no retry, as for the other two requests.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Parameters arrive in the order receive currency, send currency, amount.
     */
    private void performGetCurrencyRequest(String toCurrency, String fromCurrency, String amount) {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String URL = "https://coinapp.example/api/v1/transactions/convert";
            getSendMOneyCurrency(URL, toCurrency, fromCurrency, amount);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Appends the three values to the query string as given. The amount comes from
     * String.valueOf(float), e.g. "90.0"; values of 10^7 and above appear in exponent form, such
     * as "1.0E7".
     */
    private void getSendMOneyCurrency(String url, String toCurrency, String fromCurrency, String amount) {
        showProgressDialog("Receiving amount...");
        String currencyURL = url + "?send_currency=" + fromCurrency +
                "&receive_currency=" + toCurrency +
                "&amount=" + amount;
        Log.e(TAG, "Currency URL : " + currencyURL);
        StringRequest request = new StringRequest(Request.Method.GET, currencyURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                Log.e(TAG, "Response : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("flag")) {
                        JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                        // Shows receive_amount without trailing zeros. "%f" follows the default
                        // locale with six decimals: 123.45 gives "123.450000", then "123.45", and
                        // 90 gives "90.000000", then "90.", then "90". Where the locale writes a
                        // comma, the text has no dot, so Double.toString is used instead, giving
                        // "123.45" or "90.0".
                        etReceivableAmount.setText("" + (!String.format("%f", dataObject.getDouble("receive_amount")).contains(".")
                                ? String.format("%s", dataObject.getDouble("receive_amount"))
                                : String.format("%f", dataObject.getDouble("receive_amount"))
                                .replaceAll("0*$", "").replaceAll("\\.$", "")));

                    } else {
                        // A false flag empties the field, so Continue stops with "Enter valid send
                        // amount" until a conversion succeeds.
                        etReceivableAmount.setText("");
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
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                Log.e(TAG, "Param Header : " + params.keySet());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Spinner adapter over the shared country list. BaseAdapter's default drop-down view calls
     * getView, so the closed spinner and its drop-down rows both show the country name.
     */
    private class CustomSpinnerAdapter extends BaseAdapter {

        List<CountryModel> _country_list;

        CustomSpinnerAdapter(List<CountryModel> country_list) {
            _country_list = country_list;
        }

        /**
         * The getter returns the list object itself, and the setter replaces the adapter's list
         * without touching countryList or notifying the spinner.
         */
        public List<CountryModel> get_country_list() {
            return _country_list;
        }

        public void set_country_list(List<CountryModel> _country_list) {
            this._country_list = _country_list;
        }

        @Override
        public int getCount() {
            return _country_list.size();
        }

        @Override
        public CountryModel getItem(int position) {
            return _country_list.get(position);
        }

        /**
         * Every row reports id 0; the selection listeners here work by position only.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup parentView) {

            CountryViewHolder holder;
            // A new row is inflated only when no view is recycled; its holder is kept in the
            // view's tag so reused rows skip findViewById.
            if (view == null) {
                holder = new CountryViewHolder();

                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                if (vi != null) {
                    // Inflated without a parent, which the InflateParams suppression covers; the
                    // row's own root layout params are therefore not applied.
                    view = vi.inflate(R.layout.layout_spinner_dropdown, null);
                }
                if (view != null) {
                    holder.txtCountry = (TextView) view.findViewById(R.id.txt_country);
                }
                // The font is set once per newly inflated row; recycled rows keep it.
                CustomFontFamily.ReplaceFont(holder.txtCountry, homeactivity);

                if (view != null) {
                    view.setTag(holder);
                }
            } else {
                holder = (CountryViewHolder) view.getTag();
            }

            holder.txtCountry.setText(_country_list.get(position).getCountryName());

            return view;
        }

        class CountryViewHolder {
            TextView txtCountry;
        }
    }

    /**
     * Same row layout and holder shape as the country adapter, over the fixed currency list.
     */
    private class CurrencyAdapter extends BaseAdapter {

        List<CurrencyModel> _currency_list;

        CurrencyAdapter(List<CurrencyModel> currency_list) {
            _currency_list = currency_list;
        }

        public List<CurrencyModel> get_currency_list() {
            return _currency_list;
        }

        public void set_currency_list(List<CurrencyModel> _currency_list) {
            this._currency_list = _currency_list;
        }

        @Override
        public int getCount() {
            return _currency_list.size();
        }

        @Override
        public CurrencyModel getItem(int position) {
            return _currency_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup parentView) {

            CountryViewHolder holder;
            if (view == null) {
                holder = new CountryViewHolder();

                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                if (vi != null) {
                    view = vi.inflate(R.layout.layout_spinner_dropdown, null);
                }
                if (view != null) {
                    holder.txtCountry = (TextView) view.findViewById(R.id.txt_country);
                }
                CustomFontFamily.ReplaceFont(holder.txtCountry, homeactivity);

                if (view != null) {
                    view.setTag(holder);
                }
            } else {
                holder = (CountryViewHolder) view.getTag();
            }

            // Shows the currency value, which for the two fixed entries equals its key.
            holder.txtCountry.setText(_currency_list.get(position).getValue());

            return view;
        }

        class CountryViewHolder {
            TextView txtCountry;
        }
    }

}
