/*
 * Runs a buy-Ethereum screen: the user picks EUR or USD, enters an amount, sees a 10% fee, fetches
 * the receivable quantity, and posts a buy order. It can also fill the amount with the wallet's
 * maximum for the chosen currency, and it can toggle a list of current buy orders in place of the
 * form. Every network action follows the same path: a perform method checks connectivity and
 * creates the shared Volley queue on first use, and a loading or get method builds the request,
 * shows a progress dialog, and queues it. Requests carry a Bearer header whenever
 * ExchangeFragment.token is set, and every response or error listener hides the dialog it showed.
 */
package com.lorvevia.icoins.ExchangeEthereum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.Fragments.BaseFragment;
import com.lorvevia.icoins.Fragments.ExchangeFragment;
import com.lorvevia.icoins.ModelClasses.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose own onClick handles the currency, Max, Buy, Cancel and order-header taps; the
 * amount field gets its own text and editor listeners.
 */
public class BuyEthereumFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "BuyEthereumFragment";
    /**
     * Volley queue shared by all requests, created on the first request and handed to
     * Global.StopQueue in onDestroy; it is still null there if no request was made.
     */
    RequestQueue queue;
    /**
     * Holds only the dialog from the latest showProgressDialog call, because each call creates a
     * new one.
     */
    ProgressDialog pDialog;
    Button btnEur, btnUsd, btnBuy, btnCancel, btnMax;
    RecyclerView rvCurrentBuy;
    /**
     * Currency sent with rate and buy requests, and matched against wallets for Max; starts as EUR
     * to match the EUR button drawn as selected in setButtonColor.
     */
    String payCurrency = "EUR";

    EditText etAmount, txtDiscountAmount, etReceivableAmount;
    LinearLayout llHeader, llNoOrder;
    RelativeLayout rlmain, rlBuyRipple;
    TextView tvCurrentBuyOrders, tvLablePayAmount, tvLableReceiveAmount, tvPayCurrency, tvCurrencyType;
    /**
     * True while the order list is collapsed, so a header tap loads orders; false while the list
     * is shown, so a tap collapses it.
     */
    Boolean isExpand;
    InputMethodManager inputManager;
    /**
     * Built by setButtonColor and reused by onClick, so the EUR and USD buttons swap these same
     * drawables when the currency changes.
     */
    GradientDrawable btnSolidDrawable, btnSolidDrawable1, btnDefaultDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_buy_ripple, container, false);

        // Starts collapsed: the form is visible and the first header tap fetches orders.
        isExpand = true;
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        llHeader = (LinearLayout) rootView.findViewById(R.id.llHeader);
        llNoOrder = (LinearLayout) rootView.findViewById(R.id.llNoOrder);
        rlmain = (RelativeLayout) rootView.findViewById(R.id.rlmain);
        rlBuyRipple = (RelativeLayout) rootView.findViewById(R.id.rlBuyRipple);
        btnEur = (Button) rootView.findViewById(R.id.btnEur);
        btnUsd = (Button) rootView.findViewById(R.id.btnUsd);
        rvCurrentBuy = (RecyclerView) rootView.findViewById(R.id.rvRippleCurrentBuy);
        etAmount = (EditText) rootView.findViewById(R.id.etAmount);
        txtDiscountAmount = (EditText) rootView.findViewById(R.id.txtDiscountAmount);
        tvLableReceiveAmount = (TextView) rootView.findViewById(R.id.tvLableReceiveAmount);
        tvLablePayAmount = (TextView) rootView.findViewById(R.id.tvLablePayAmount);
        etReceivableAmount = (EditText) rootView.findViewById(R.id.etReceivableAmount);
        tvCurrentBuyOrders = (TextView) rootView.findViewById(R.id.tvCurrentBuyOrders);
        tvPayCurrency = (TextView) rootView.findViewById(R.id.tvPayCurrency);
        tvCurrencyType = (TextView) rootView.findViewById(R.id.tvCurrencyType);

        tvCurrencyType.setText(getString(R.string.eth));
        btnEur.setOnClickListener(this);
        btnUsd.setOnClickListener(this);
        btnBuy = (Button) rootView.findViewById(R.id.btnBuy);
        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);

        btnUsd.setOnClickListener(this);
        btnMax = (Button) rootView.findViewById(R.id.btnMax);
        btnMax.setOnClickListener(this);

        btnBuy.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvCurrentBuyOrders.setOnClickListener(this);
        // The header text is a format string filled with "Buy"; the collapse text is filled the
        // same way once orders are shown.
        tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Buy"));

        setCustomFont();
        setButtonColor();

        // The adapter is given the fragment's own modelList, so adding to or clearing that list
        // and then calling notifyDataSetChanged is how the rows are updated.
        mAdapter = new OrderAdapter(modelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvCurrentBuy.setLayoutManager(mLayoutManager);
        rvCurrentBuy.setItemAnimator(new DefaultItemAnimator());
        rvCurrentBuy.setAdapter(mAdapter);

        rvCurrentBuy.setNestedScrollingEnabled(false);

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A receivable quoted for the earlier amount no longer holds.
                etReceivableAmount.setText("");
                // Any non-empty text gets its error cleared and a fee computed; empty text falls
                // through to the check below, which shows the placeholder instead.
                if (s.length() > 0) {
                    etAmount.setError(null);
                    // 10% fee on the entered amount
                    try {
                        // For example, entering 250 gives (250 * 10) / 100 = 25.0, shown as
                        // "25.0".
                        double fees = (Double.parseDouble(s.toString()) * 10) / 100;
                        txtDiscountAmount.setText(String.format("%s", fees));
                    } catch (NumberFormatException e) {
                        // Text that is not yet a number, such as a lone ".", shows no fee.
                        txtDiscountAmount.setText(getString(R.string.pay_amount));
                    }
                }
                if (s.length() == 0) {
                    txtDiscountAmount.setText(getString(R.string.pay_amount));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed (return true); other editor actions return
                // false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etAmount.getText().length() > 0) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        try {
                            // The rate is asked for the amount after the fee: with 250 entered and
                            // a fee of 25.0 this sends "225.0". If the fee field still holds the
                            // placeholder text, parsing it throws and the amount error is shown
                            // instead.
                            performGetCurrencyRequest(payCurrency, String.valueOf(Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtDiscountAmount.getText().toString())), true);
                        } catch (NumberFormatException e) {
                            etAmount.setError("Please enter amount");
                        }
                    } else {
                        etAmount.setError("Please enter amount");
                    }
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Applies the app font to every view under rlmain; it runs again after the header typeface is
     * changed so that text keeps the custom font.
     */
    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlmain, getActivity());
    }

    private void setButtonColor() {
        // EUR is drawn as the selected button and USD as unselected, matching the default
        // payCurrency; Max uses its own drawable so currency changes never restyle it.
        if (Global.GetNightMode(homeactivity)) { // Night mode
            btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            btnSolidDrawable1 = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnSolidDrawable1.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            btnDefaultDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            btnDefaultDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            btnEur.setBackground(btnSolidDrawable);
            btnUsd.setBackground(btnDefaultDrawable);
            btnMax.setBackground(btnSolidDrawable1);

            btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnMax.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
        } else {
            btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            // In light mode Max is given the unselected, disabled-color look, unlike night mode
            // where it shares the accent fill.
            btnSolidDrawable1 = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.default_button_drawable);
            btnSolidDrawable1.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));

            btnDefaultDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.default_button_drawable);
            btnDefaultDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));

            btnEur.setBackground(btnSolidDrawable);
            btnUsd.setBackground(btnDefaultDrawable);
            btnMax.setBackground(btnSolidDrawable1);

            btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
            btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnMax.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
        }
    }

    /**
     * Themes the views after onCreateView has found them all, since SetTheme uses those fields.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the queue, which is null if the screen never sent a request.
        Global.StopQueue(queue);
    }

    /**
     * Chooses colors and backgrounds for night or light mode, then applies them all together in
     * the shared block after the branch.
     */
    private void SetTheme() {
        int body_color, cancel_btn_text_color, buy_btn_text_color, header_text_color, pay_text_color;
        GradientDrawable buyButtonDrawable, cancelBtnDrawable, discountAmountDrawable, payAmountDrawable;

        if (Global.GetNightMode(homeactivity)) { // Night mode
            body_color = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            buy_btn_text_color = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            cancel_btn_text_color = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            header_text_color = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);

            // The amount field's current layout width and height become the new background's size,
            // so swapping the drawable keeps the same box.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable amountDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            amountDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            amountDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            amountDrawable.setSize(p.width, p.height);
            etAmount.setBackground(amountDrawable);

            buyButtonDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            buyButtonDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            cancelBtnDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            cancelBtnDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            discountAmountDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            discountAmountDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            discountAmountDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.white));

            payAmountDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            payAmountDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            payAmountDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            pay_text_color = ContextCompat.getColor(homeactivity, R.color.colorNightText);
        } else { // Light mode
            body_color = ContextCompat.getColor(homeactivity, R.color.white);
            buy_btn_text_color = ContextCompat.getColor(homeactivity, R.color.white);
            cancel_btn_text_color = ContextCompat.getColor(homeactivity, R.color.text_color_grey);
            header_text_color = ContextCompat.getColor(homeactivity, R.color.black);
            pay_text_color = ContextCompat.getColor(homeactivity, R.color.black);

            // Same sizing as the night branch, with a grey border and a transparent fill in place
            // of white.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable amountDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            amountDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            amountDrawable.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            amountDrawable.setSize(p.width, p.height);
            etAmount.setBackground(amountDrawable);

            buyButtonDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            buyButtonDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            cancelBtnDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            cancelBtnDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));

            discountAmountDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            discountAmountDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            discountAmountDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));

            payAmountDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            payAmountDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            payAmountDrawable.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
        }
        // Runs for both modes with the values chosen above, so each mode only has to set the
        // locals.
        rlmain.setBackgroundColor(body_color);
        tvCurrentBuyOrders.setTextColor(header_text_color);
        tvPayCurrency.setTextColor(pay_text_color);
        tvLablePayAmount.setTextColor(pay_text_color);
        tvLableReceiveAmount.setTextColor(pay_text_color);
        txtDiscountAmount.setBackground(discountAmountDrawable);
        etReceivableAmount.setBackground(payAmountDrawable);

        btnBuy.setTextColor(buy_btn_text_color);
        btnCancel.setTextColor(cancel_btn_text_color);
        btnBuy.setBackground(buyButtonDrawable);
        btnCancel.setBackground(cancelBtnDrawable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Selecting EUR gives it the solid drawable and USD the default one, with text colors
            // swapped per mode so the text stays readable on each fill.
            case R.id.btnEur:
                btnEur.setBackground(btnSolidDrawable);
                btnUsd.setBackground(btnDefaultDrawable);
                if (Global.GetNightMode(homeactivity)) { // Night mode
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                } else {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                }

                // The quoted receivable depends on the currency, so it is cleared; the fee does
                // not depend on it and is kept.
                payCurrency = "EUR";

                etReceivableAmount.setText("");
                break;

            // Mirror of the EUR case with the two buttons' roles swapped.
            case R.id.btnUsd:
                btnUsd.setBackground(btnSolidDrawable);
                btnEur.setBackground(btnDefaultDrawable);
                if (Global.GetNightMode(homeactivity)) { // Night mode
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                } else {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                }

                payCurrency = "USD";

                etReceivableAmount.setText("");
                break;

            case R.id.btnMax:
                // The focus check avoids calling getWindowToken on a null view when nothing holds
                // focus.
                if (null != getActivity().getCurrentFocus())
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                performGetMaxRequest();
                break;

            case R.id.btnBuy:
                // Only the amount is checked; the fee and receivable are sent as the fields hold
                // them, so the receivable is empty if no rate came back since the last edit or
                // currency change.
                if (etAmount.getText().length() > 0) {
                    performBuyRequest(payCurrency, etAmount.getText().toString(), txtDiscountAmount.getText().toString(), etReceivableAmount.getText().toString());
                } else {
                    etAmount.setError("Please enter amount");
                }
                break;

            case R.id.btnCancel:
                // Cancel leaves the screen through the host activity's back handling.
                homeactivity.onBackPressed();
                break;

            case R.id.tvCurrentBuyOrders:
                // Expanding waits for the order response, which flips isExpand; collapsing is done
                // right here with no request.
                if (isExpand) {
                    performOrderRequest();
                } else {
                    tvCurrentBuyOrders.setText("");
                    tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT);
                    tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Buy"));
                    setCustomFont();

                    isExpand = true;
                    // Clearing the list here is what lets loadingBuyOrder simply append, since the
                    // next expand starts from an empty list.
                    modelList.clear();
                    mAdapter.notifyDataSetChanged();
                    llHeader.setVisibility(View.GONE);
                    llNoOrder.setVisibility(View.GONE);
                    rvCurrentBuy.setVisibility(View.GONE);
                    rlBuyRipple.setVisibility(View.VISIBLE);
                    tvPayCurrency.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.BELOW);
                    tvPayCurrency.setLayoutParams(layoutParams);
                }
                break;
        }
    }

    /**
     * Counts only a connected mobile or Wi-Fi network; no active network, or another connection
     * type, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Each call creates a fresh non-cancelable dialog, so the user cannot dismiss it and must wait
     * for the request's listener to hide it.
     */
    public void showProgressDialog(String s) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(s);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Requires an earlier showProgressDialog call, since pDialog is null until then; it dismisses
     * only the most recently created dialog.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the keyboard when something has focus, then either starts the order fetch or shows the
     * no-connection toast.
     */
    private void performOrderRequest() {
        if (null != inputManager && null != getActivity().getCurrentFocus())
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        if (isNetworkAvailable()) {
            // The request queue is created by the first request and stored in queue before
            // loadingBuyOrder adds to it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://exchange.example/api/v1/ethereum/buy/orders";
            loadingBuyOrder(url);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Fetches the user's buy orders; on success it appends each one to modelList and swaps the
     * form for the list.
     */
    private void loadingBuyOrder(String uRL) {
        showProgressDialog("Receiving...");
        Log.e(TAG, "Ethereum URL : " + uRL);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uRL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e(TAG, response.toString());
                        try {
                            // A false flag only shows the server message, leaving the list, the
                            // views and isExpand as they were, so the next tap tries again.
                            Boolean flag = response.getBoolean("flag");
                            if (flag) {
                                JSONArray jsonArray = new JSONArray(response.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                                    // Price is pay divided by receive: pay 300 and receive 0.5
                                    // give "$600.00". The receive amount is printed with six
                                    // decimals and then trimmed, so 0.500000 becomes "0.5" and
                                    // 2.000000 becomes "2." and then "2"; total is pay as
                                    // "$300.00".
                                    OrderModel model = new OrderModel("$" + String.format("%.2f", (jsonObject.getDouble("pay_amount") / jsonObject.getDouble("receive_amount"))),
                                            (String.format(Locale.US, "%f", jsonObject.getDouble("receive_amount")).contains(".") ?
                                                    String.format(Locale.US, "%f", jsonObject.getDouble("receive_amount")).replaceAll("0*$", "").replaceAll("\\.$", "") : String.format("%s", jsonObject.getDouble("receive_amount"))),
                                            "$" + String.format("%.2f", jsonObject.getDouble("pay_amount")));
                                    modelList.add(model);
                                    Log.e(TAG, model.toString());
                                }

                                // An empty data array still switches to list mode, showing the
                                // no-orders panel in place of the rows.
                                if (modelList.size() > 0) {
                                    rvCurrentBuy.setVisibility(View.VISIBLE);
                                    llNoOrder.setVisibility(View.GONE);
                                } else {
                                    llNoOrder.setVisibility(View.VISIBLE);
                                }

                                // The form and the currency label are hidden while the list is
                                // shown; the collapse branch in onClick restores them.
                                rlBuyRipple.setVisibility(View.GONE);
                                tvPayCurrency.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();

                                tvCurrentBuyOrders.setText("");
                                tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT_BOLD);
                                tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersCollapse, "Buy"));
                                setCustomFont();

                                // Flipped only after a successful load, so the next header tap
                                // collapses.
                                isExpand = false;
                                llHeader.setVisibility(View.VISIBLE);
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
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

            // Volley calls this when sending; with no token the request goes without an
            // Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (ExchangeFragment.token != null)
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);

                return headers;
            }
        };

        // A 30 s timeout and no retry, with Volley's default backoff, so a request that gets no
        // answer ends in the error listener and a timed-out POST is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // queue must already exist; performOrderRequest creates it before calling here.
        queue.add(request);
    }

    /**
     * The payCurrency parameter shadows the field; onClick passes the field's current value.
     */
    private void performBuyRequest(String payCurrency, String payAmount, String fees, String receiveAmount) {
        if (null != inputManager && null != getActivity().getCurrentFocus())
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://exchange.example/api/v1/ethereum/buy";
            loadingBuyEthereum(url, payCurrency, payAmount, fees, receiveAmount);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Posts a buy order and shows only the server's message; the order list and form are not
     * refreshed afterwards.
     */
    private void loadingBuyEthereum(String url, String payCurrency, String payAmount, String fees, String receiveAmount) {
        showProgressDialog("Sending request...");
        try {
            JSONObject jsonBody = new JSONObject();
            // All four values go in as strings copied from the fields, not parsed numbers.
            jsonBody.put("pay_currency", payCurrency);
            jsonBody.put("pay_amount", payAmount);
            jsonBody.put("fees", fees);
            jsonBody.put("receive_amount", receiveAmount);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The message is shown whatever the flag says; a missing message key
                            // goes to the catch and shows nothing.
                            hideProgressDialog();
                            Log.e(TAG, "Response : " + response.toString());
                            try {
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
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
                    HashMap<String, String> headerParams = new HashMap<>();
                    headerParams.put("Content-Type", "application/json");
                    if (ExchangeFragment.token != null)
                        headerParams.put("Authorization", "Bearer " + ExchangeFragment.token);

                    return headerParams;
                }
            };

            // Same 30-second timeout with no retries as the other requests.
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isDisplay is true on the Done key path and false from Max, where getMaxCurrency has already
     * shown and hidden its own dialog.
     */
    private void performGetCurrencyRequest(String currency, String amount, Boolean isDisplay) {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://exchange.example/api/v1/getEthereumRate";
            getBuyCurrency(url, currency, amount, isDisplay);
        } else
            performCheckConnection();
    }

    /**
     * Fetches the receivable quantity for an amount and currency and writes it to
     * etReceivableAmount; a false flag leaves the field empty.
     */
    private void getBuyCurrency(String url, String currency, String amount, Boolean isDisplay) {
        if (isDisplay)
            showProgressDialog("Receiving amount...");

        Log.e(TAG, "URL : " + url + "?currency=" + currency + "&amount=" + amount);
        // Currency and amount go in the query string as given; amount is the String.valueOf of a
        // float such as "225.0".
        String requestURL = url + "?currency=" + currency + "&amount=" + amount;
        StringRequest request = new StringRequest(Request.Method.GET, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden only if this call showed it, keeping show and hide paired.
                if (isDisplay)
                    hideProgressDialog();

                Log.e(TAG, "Ripple Response : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean flag = jsonObject.getBoolean("flag");
                    // The field is cleared first in both branches, so a failed lookup never leaves
                    // an older quote behind.
                    if (flag) {
                        etReceivableAmount.setText("");
                        etReceivableAmount.setText(String.format("%s", jsonObject.getString("data")));
                    } else {
                        etReceivableAmount.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isDisplay)
                    hideProgressDialog();

                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (ExchangeFragment.token != null)
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);

                Log.e(TAG, "Param Header : " + headers.keySet().toString());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Max reads the user's profile, not a separate balance call.
     */
    private void performGetMaxRequest() {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://exchange.example/api/v1/profile";
            getMaxCurrency(url);
        } else
            performCheckConnection();
    }

    /**
     * Expects data to be a JSON object whose wallets array holds entries with currency and
     * max_available_amount; each wallet matching payCurrency, case-insensitively, fills the amount
     * and starts a rate request.
     */
    private void getMaxCurrency(String url) {
        showProgressDialog("Receiving value...");
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();
                        Log.e(TAG, "Response : " + response);

                        try {
                            JSONObject jsonOBJ = new JSONObject(response);
                            JSONObject dataObj = new JSONObject(jsonOBJ.getString("data"));
                            JSONArray jsonArray = new JSONArray(dataObj.getString("wallets"));

                            // Every matching wallet writes etAmount and sends its own rate
                            // request; no match leaves the amount unchanged.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject walletObj = new JSONObject(jsonArray.get(j).toString());
                                if (walletObj.getString("currency").equalsIgnoreCase(payCurrency)) {
                                    // setText runs the amount watcher at once, which clears the
                                    // receivable and writes the 10% fee, so the fee read just
                                    // below belongs to this amount: 1.5 gives 1.5000000000, a fee
                                    // of 0.15, and a request for about 1.35 in float arithmetic.
                                    etAmount.setText(String.format(Locale.US, "%.10f", walletObj.getDouble("max_available_amount")));
                                    // As on the Done key path, the rate is requested for the
                                    // amount minus the fee, here without a second progress dialog.
                                    performGetCurrencyRequest(payCurrency, String.valueOf(Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtDiscountAmount.getText().toString())), false);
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
                Map<String, String> headers = new HashMap<>();
                if (ExchangeFragment.token != null)
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);

                Log.e(TAG, "Param Header : " + headers.keySet().toString());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Set once in onCreateView and then only notified, never replaced.
     */
    OrderAdapter mAdapter;
    /**
     * Created with the fragment, so it exists before onCreateView hands it to the adapter;
     * loadingBuyOrder appends to it and the collapse branch clears it.
     */
    List<OrderModel> modelList = new ArrayList<>();

    /**
     * Shows each OrderModel as one row of price, quantity and total from R.layout.list_item.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {
        private List<OrderModel> modelList;

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvPrice, tvBTC, tvTotal;

            MyViewHolder(View view) {
                super(view);
                tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                tvBTC = (TextView) view.findViewById(R.id.tvBTC);
                tvTotal = (TextView) view.findViewById(R.id.tvTotal);
            }
        }

        /**
         * Keeps the list it is given rather than a copy, so changes the fragment makes to
         * modelList show up after notifyDataSetChanged.
         */
        OrderAdapter(List<OrderModel> modelList) {
            this.modelList = modelList;
        }

        @Override
        public OrderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);

            return new OrderAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(OrderAdapter.MyViewHolder holder, int position) {
            Log.e(TAG,"Value : " + modelList.get(holder.getAdapterPosition()).toString());
            holder.tvPrice.setText(modelList.get(position).getPrice());
            holder.tvBTC.setText(modelList.get(position).getBtc());
            holder.tvTotal.setText(modelList.get(position).getTotal());
        }

        @Override
        public int getItemCount() {
            // Row count is the shared list's size, so clearing modelList empties the list view
            // once notified.
            return modelList.size();
        }
    }
}
