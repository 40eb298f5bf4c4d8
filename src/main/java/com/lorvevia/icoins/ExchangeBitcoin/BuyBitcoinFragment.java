/*
 * Lets the user buy bitcoin with EUR or USD and view their open buy orders. Typing an amount shows
 * a 10% fee, and the amount minus that fee is sent to a currency-rate endpoint whose answer fills
 * the receivable field. Max fetches the user's profile, copies the wallet balance for the chosen
 * currency into the amount field, and then runs the same rate lookup. Buy posts currency, amount,
 * fee and receivable as JSON, while the orders label switches between the buy form and a list of
 * buy orders held in OrderAdapter. All requests share one lazily created Volley queue, one
 * ProgressDialog field and the token in ExchangeFragment.token, and payCurrency and isExpand hold
 * the state that the click handlers read.
 */
package com.lorvevia.icoins.ExchangeBitcoin;

import android.annotation.SuppressLint;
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
 * Fragment that draws the buy form and also issues every network call behind it; it uses
 * homeactivity from BaseFragment for theme colours and for back navigation.
 */
public class BuyBitcoinFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BuyBitCoinFragment";
    /**
     * txtDiscountAmount is an EditText, but here it is written only by the amount watcher; its
     * text is parsed as the fee on Done and Max and is sent as "fees" on Buy.
     */
    EditText etAmount, etReceivableAmount, txtDiscountAmount;
    TextView tvPayCurrency, tvLablePayAmount, tvLableReceiveAmount, tvCurrentBuyOrders;
    Button btnEur, btnUsd, btnGBP, btnMax, btnBuy, btnCancel;
    ProgressDialog pDialog;
    /**
     * Created by whichever perform* method first finds a network, so it stays null until then,
     * including at onDestroy if no request was ever made.
     */
    RequestQueue queue;
    /**
     * btnSolidDrawable marks the selected currency button and btnDefaultDrawable the unselected
     * one; onClick swaps them between EUR and USD, so setButtonColor must have run before any
     * click. btnDefaultDrawable1 is the Max button's background in day mode.
     */
    GradientDrawable btnSolidDrawable, btnDefaultDrawable, btnDefaultDrawable1;
    /**
     * Defaults to "EUR" to match the initial styling in setButtonColor; it is sent as the currency
     * query parameter, as buy_currency, and is compared case-insensitively with each wallet's
     * currency on Max.
     */
    String payCurrency = "EUR";
    RelativeLayout rlBitcoinMain, rlBuyBitcoin;
    RecyclerView rvCurrentBuy;
    OrderAdapter mAdapter;
    /**
     * True while the buy form is showing, so a tap on the orders label loads orders; it is set to
     * false only after a successful orders response and back to true on collapse.
     */
    Boolean isExpand;
    /**
     * The same list instance is handed to OrderAdapter, so adding to it or clearing it here,
     * followed by notifyDataSetChanged, is what updates the visible list.
     */
    List<OrderModel> modelList = new ArrayList<>();
    LinearLayout llHeader, llNoOrder;
    InputMethodManager inputManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_bitcoins, container, false);
        // Set before any listener is attached, so onClick never reads a null Boolean here.
        isExpand = true;

        // Kept in a field because Done, Max, Buy and the orders request all hide the soft keyboard
        // before their request.
        inputManager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        llHeader = (LinearLayout) view.findViewById(R.id.llHeader);
        llNoOrder = (LinearLayout) view.findViewById(R.id.llNoOrder);
        rlBitcoinMain = (RelativeLayout) view.findViewById(R.id.rlBitcoinMain);
        rlBuyBitcoin = (RelativeLayout) view.findViewById(R.id.rlBuyBitcoin);
        btnEur = (Button) view.findViewById(R.id.btnEur);
        btnUsd = (Button) view.findViewById(R.id.btnUsd);
        btnGBP = (Button) view.findViewById(R.id.btnGBP);
        rvCurrentBuy = (RecyclerView) view.findViewById(R.id.rvCurrentBuy);
        // The GBP button is hidden and never gets a click listener, so only EUR and USD can be
        // chosen.
        btnGBP.setVisibility(View.GONE);
        etAmount = (EditText) view.findViewById(R.id.etAmount);
        etReceivableAmount = (EditText) view.findViewById(R.id.etReceivableAmount);
        tvLableReceiveAmount = (TextView) view.findViewById(R.id.tvLableReceiveAmount);
        tvLablePayAmount = (TextView) view.findViewById(R.id.tvLablePayAmount);
        txtDiscountAmount = (EditText) view.findViewById(R.id.txtDiscountAmount);
        tvCurrentBuyOrders = (TextView) view.findViewById(R.id.tvCurrentBuyOrders);
        tvPayCurrency = (TextView) view.findViewById(R.id.tvPayCurrency);
        btnEur.setOnClickListener(this);
        btnUsd.setOnClickListener(this);
        btnBuy = (Button) view.findViewById(R.id.btnBuy);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnMax = (Button) view.findViewById(R.id.btnMax);
        btnMax.setOnClickListener(this);

        rlBitcoinMain.requestLayout();
        btnBuy.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvCurrentBuyOrders.setOnClickListener(this);
        // The label text comes from a format string with "Buy" as its argument; the Collapse
        // variant replaces it once orders load, and the Expand variant comes back on collapse.
        tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Buy"));
        // Fonts are applied first, then setButtonColor picks drawables for night or day mode and
        // shows EUR as selected.
        setCustomFont();
        setButtonColor();

        // The adapter keeps a reference to modelList rather than a copy of its items.
        mAdapter = new OrderAdapter(modelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvCurrentBuy.setLayoutManager(mLayoutManager);
        rvCurrentBuy.setItemAnimator(new DefaultItemAnimator());
        rvCurrentBuy.setAdapter(mAdapter);
        // The list does not take part in nested scrolling with its container.
        rvCurrentBuy.setNestedScrollingEnabled(false);

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A receivable quoted for the earlier amount no longer holds.
                etReceivableAmount.setText("");
                // Clears any "Please enter amount" error left by Done or Buy once the user types
                // again.
                if (s.length() > 0) {
                    etAmount.setError(null);
                    // Fee is 10% of the entered amount
                    try {
                        double fee = ((Double.parseDouble(s.toString()) * 10) / 100);
                        // For an entry of 250 this shows 25.0. Every change to etAmount reaches
                        // this watcher, including setText from the Max response.
                        txtDiscountAmount.setText(String.format("%s", fee));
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Done hides the keyboard and requests a rate for the amount minus the fee shown, with a
        // progress dialog. For 250 with fee 25.0 it sends amount "225.0"; if either text is not a
        // float, the catch shows the error instead.
        etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etAmount.getText().toString().trim().length() > 0) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                                        getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        try {
                            performGetCurrencyRequest(payCurrency,
                                    String.valueOf(Float.parseFloat(etAmount.getText().toString()) -
                                            Float.parseFloat(txtDiscountAmount.getText().toString())),
                                    true);
                        } catch (NumberFormatException e) {
                            etAmount.setError("Please enter amount");
                        }
                    } else {
                        etAmount.setError("Please enter amount");
                    }
                    // Returning true consumes Done; any other editor action returns false so its
                    // default handling still runs.
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has bound every view, because SetTheme reads etAmount's layout
        // params and restyles several fields.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the shared queue to Global.StopQueue when the fragment is destroyed.
        Global.StopQueue(queue);
    }

    private void setCustomFont() {
        // Walks rlBitcoinMain with CustomFontFamily; it is called again each time the orders label
        // text and typeface change.
        CustomFontFamily.ReplaceFont(rlBitcoinMain, getActivity());
    }

    @SuppressLint("NewApi")
    private void setButtonColor() {
        // Night mode uses the accent colour with bordered drawables; day mode uses the primary
        // colour and the disabled-colour fill for unselected buttons.
        if (Global.GetNightMode(homeactivity)) {
            btnSolidDrawable = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.solid_color_button);
            btnSolidDrawable.setColor(ContextCompat.
                    getColor(homeactivity, R.color.colorNightAccent));

            btnDefaultDrawable = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.border_btn_drawable);
            // A 2-pixel stroke draws the outline of the unselected button in night mode.
            btnDefaultDrawable.setStroke(2, ContextCompat.
                    getColor(homeactivity, R.color.colorNightAccent));

            btnDefaultDrawable1 = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.border_btn_drawable);
            btnDefaultDrawable1.setStroke(2, ContextCompat.
                    getColor(homeactivity, R.color.colorNightAccent));

            // EUR starts selected to match payCurrency's default, and Max takes the solid style in
            // night mode.
            btnEur.setBackground(btnSolidDrawable);
            btnUsd.setBackground(btnDefaultDrawable);
            btnMax.setBackground(btnSolidDrawable);

            btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnMax.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
        } else {
            btnSolidDrawable = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.solid_color_button);
            btnSolidDrawable.setColor(ContextCompat.
                    getColor(homeactivity, R.color.colorPrimary));

            btnDefaultDrawable = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.default_button_drawable);
            btnDefaultDrawable.setColor(ContextCompat.
                    getColor(homeactivity, R.color.colorDisable));

            btnDefaultDrawable1 = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.default_button_drawable);
            btnDefaultDrawable1.setColor(ContextCompat.
                    getColor(homeactivity, R.color.colorDisable));

            btnEur.setBackground(btnSolidDrawable);
            btnUsd.setBackground(btnDefaultDrawable);
            // In day mode Max uses its own disabled-style drawable instance, not the one the
            // currency buttons swap.
            btnMax.setBackground(btnDefaultDrawable1);

            btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
            btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnMax.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
        }
    }

    /**
     * Picks colours and drawables for the form by night mode, filling every local in both branches
     * so that the shared tail can apply them without further checks.
     */
    @SuppressLint("NewApi")
    private void SetTheme() {
        int parentBG, txtColor, SolidTextColor, cancelBtnTxtColor, ordersTxtColor;
        GradientDrawable buyBtnDrawable, cancelBtnDrawable, txtdiscountBg, receiveBg;
        if (Global.GetNightMode(homeactivity)) {
            parentBG = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            txtColor = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            SolidTextColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            cancelBtnTxtColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            ordersTxtColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);

            // Casting to LinearLayout.LayoutParams requires etAmount's parent to be a
            // LinearLayout; any other parent would throw ClassCastException here.
            LinearLayout.LayoutParams etLayoutParams = (LinearLayout.LayoutParams) etAmount.getLayoutParams();

            GradientDrawable amountBg = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.edittext_drawable);
            amountBg.setStroke(2, ContextCompat
                    .getColor(homeactivity, R.color.white));
            amountBg.setColor(ContextCompat
                    .getColor(homeactivity, R.color.white));
            // The background is sized from etAmount's own layout width and height.
            amountBg.setSize(etLayoutParams.width, etLayoutParams.height);
            etAmount.setBackground(amountBg);
            buyBtnDrawable = (GradientDrawable) ContextCompat
                    .getDrawable(homeactivity, R.drawable.solid_color_button);
            buyBtnDrawable.setColor(ContextCompat
                    .getColor(homeactivity, R.color.colorNightAccent));

            cancelBtnDrawable = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.border_btn_drawable);
            cancelBtnDrawable.setStroke(2, ContextCompat
                    .getColor(homeactivity, R.color.colorNightAccent));

            txtdiscountBg = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.textview_drawable);
            txtdiscountBg.setStroke(2, ContextCompat
                    .getColor(homeactivity, R.color.white));
            txtdiscountBg.setColor(ContextCompat
                    .getColor(homeactivity, R.color.white));
            // The receivable field shares the edit text drawable but not the explicit size given
            // to the amount field.
            receiveBg = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.edittext_drawable);
            receiveBg.setStroke(2, ContextCompat
                    .getColor(homeactivity, R.color.white));
            receiveBg.setColor(ContextCompat
                    .getColor(homeactivity, R.color.white));

        } else {
            parentBG = ContextCompat.getColor(homeactivity, R.color.white);
            txtColor = ContextCompat.getColor(homeactivity, R.color.black);
            SolidTextColor = ContextCompat.getColor(homeactivity, R.color.white);
            cancelBtnTxtColor = ContextCompat.getColor(homeactivity, R.color.text_color_grey);
            ordersTxtColor = ContextCompat.getColor(homeactivity, R.color.black);

            LinearLayout.LayoutParams etLayoutParams = (LinearLayout.LayoutParams) etAmount.getLayoutParams();

            GradientDrawable amountBg = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.edittext_drawable);
            amountBg.setStroke(2, ContextCompat
                    .getColor(homeactivity, R.color.text_color_grey));
            amountBg.setColor(ContextCompat
                    .getColor(homeactivity, android.R.color.transparent));
            amountBg.setSize(etLayoutParams.width, etLayoutParams.height);
            etAmount.setBackground(amountBg);
            buyBtnDrawable = (GradientDrawable) ContextCompat
                    .getDrawable(homeactivity, R.drawable.solid_color_button);
            buyBtnDrawable.setColor(ContextCompat
                    .getColor(homeactivity, R.color.colorPrimary));

            cancelBtnDrawable = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.border_btn_drawable);
            cancelBtnDrawable.setStroke(2, ContextCompat
                    .getColor(homeactivity, R.color.text_color_grey));

            txtdiscountBg = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.textview_drawable);
            txtdiscountBg.setStroke(2, ContextCompat
                    .getColor(homeactivity, R.color.text_color_grey));
            txtdiscountBg.setColor(ContextCompat
                    .getColor(homeactivity, R.color.colorDisable));

            receiveBg = (GradientDrawable) ContextCompat.
                    getDrawable(homeactivity, R.drawable.edittext_drawable);
            receiveBg.setStroke(2, ContextCompat
                    .getColor(homeactivity, R.color.text_color_grey));
            receiveBg.setColor(ContextCompat
                    .getColor(homeactivity, android.R.color.transparent));
        }

        // Shared tail: the same views are styled in both modes, only the values chosen above
        // differ.
        rlBitcoinMain.setBackgroundColor(parentBG);
        tvCurrentBuyOrders.setTextColor(ordersTxtColor);
        tvPayCurrency.setTextColor(txtColor);
        tvLablePayAmount.setTextColor(txtColor);
        tvLableReceiveAmount.setTextColor(txtColor);
        txtDiscountAmount.setBackground(txtdiscountBg);
        etReceivableAmount.setBackground(receiveBg);

        btnBuy.setTextColor(SolidTextColor);
        btnCancel.setTextColor(cancelBtnTxtColor);

        btnBuy.setBackground(buyBtnDrawable);
        btnCancel.setBackground(cancelBtnDrawable);
    }

    @Override
    public void onClick(View v) {
        // Currency buttons restyle and change payCurrency, Max and Buy start requests, Cancel
        // navigates back, and the orders label toggles the list.
        switch (v.getId()) {
            case R.id.btnEur:
                // The selected button takes the solid drawable and the other takes the default
                // one; text colours are then swapped to contrast with each background.
                btnEur.setBackground(btnSolidDrawable);
                btnUsd.setBackground(btnDefaultDrawable);

                if (Global.GetNightMode(homeactivity)) {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                } else {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                }

                // Switching currency changes payCurrency and the button styling and clears the
                // receivable amount, which is not recalculated until the next Done or Max.
                payCurrency = "EUR";
                etReceivableAmount.setText("");
                break;

            case R.id.btnUsd:
                // Mirror of the EUR case with the roles reversed.
                btnUsd.setBackground(btnSolidDrawable);
                btnEur.setBackground(btnDefaultDrawable);
                if (Global.GetNightMode(homeactivity)) {
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                } else {
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                }
                payCurrency = "USD";
                etReceivableAmount.setText("");
                break;
            case R.id.btnMax:
                // Hides the keyboard only when some view holds focus.
                if (getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                                    getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The result arrives asynchronously: the amount field and, through the chained
                // lookup, the receivable field are filled when the response comes.
                performGetMaxRequest();
                break;
            case R.id.btnBuy:
                // Only emptiness is checked here; all three texts go to the server as entered. The
                // receivable may be empty, because the amount watcher and the currency buttons
                // clear it until a rate lookup completes.
                if (etAmount.getText().length() > 0) {
                    performBuyRequest(payCurrency, etAmount.getText().toString(),
                            txtDiscountAmount.getText().toString(), etReceivableAmount.getText().toString());

                } else {
                    etAmount.setError("Please enter amount");
                }
                break;
            case R.id.btnCancel:
                // Cancel leaves the screen through the hosting activity's back handling.
                homeactivity.onBackPressed();
                break;
            case R.id.tvCurrentBuyOrders:
                // While expanded, the layout changes only when the orders response arrives, so a
                // failed or rejected request leaves the form as it was.
                if (isExpand) {
                    performOrderRequest();
                } else {
                    tvCurrentBuyOrders.setText("");
                    tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT);
                    tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand,
                            "Buy"));
                    setCustomFont();
                    isExpand = true;
                    // Clearing the list here matters because loadingBuyOrder appends to modelList;
                    // without it a second expand would show every order twice.
                    modelList.clear();
                    mAdapter.notifyDataSetChanged();
                    llHeader.setVisibility(View.GONE);
                    llNoOrder.setVisibility(View.GONE);
                    rvCurrentBuy.setVisibility(View.GONE);
                    // Collapsing restores the form and the currency label that the orders response
                    // hid.
                    rlBuyBitcoin.setVisibility(View.VISIBLE);
                    tvPayCurrency.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * True only when an active network is connected and is of the mobile or Wi-Fi type; other
     * network types count as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && ((activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                || (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected()));
    }

    /**
     * Builds a new non-cancelable dialog on every call and replaces pDialog, so the user waits
     * until the response or error listener dismisses it.
     */
    public void showProgressDialog(String msg) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismisses whichever dialog pDialog last referred to; pDialog is null until
     * showProgressDialog has run once, so this must follow a show.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Called in place of every request when isNetworkAvailable returns false; no dialog is shown
     * in that path.
     */
    private void performCheckConnection() {

        Toast.makeText(getActivity(), "No internet connect",
                Toast.LENGTH_LONG).show();
    }

    /*-------------------------------------- Display Buy Orders ---------------------------------------*/

    private void performOrderRequest() {
        // Hides the keyboard with flag 0, unlike the Done and Max paths, which pass
        // HIDE_NOT_ALWAYS.
        if (inputManager != null && getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                            getWindowToken(),
                    0);
        }
        if (isNetworkAvailable()) {
            // The queue is shared by all four request types and created here on first use.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String buyOrderUrl = "https://icoins.example/api/v1/bitcoins/buy/orders";

            loadingBuyOrder(buyOrderUrl);
        } else {
            performCheckConnection();
        }
    }

    /**
     * GET of the user's buy orders with the bearer token. On success each order becomes a row:
     * fiat_amount 500 and btc_amount 0.05 give price "$10000.00", BTC "0.05000" and total
     * "$500.00".
     */
    private void loadingBuyOrder(final String url) {
        showProgressDialog("Receiving...");

        Log.e(TAG, "URL : " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        hideProgressDialog();
                        Log.d(TAG, response.toString());
                        try {

                            // When flag is false only the server message is shown, and the form,
                            // the list and isExpand stay unchanged.
                            if (response.getBoolean("flag")) {


                                // data is read as a string and parsed again as an array, and each
                                // element is re-parsed the same way below.
                                JSONArray jArrOrders = new JSONArray(response.getString("data"));

                                for (int i = 0; i < jArrOrders.length(); i++) {

                                    JSONObject jObjOrder = new JSONObject(jArrOrders.getString(i));

                                    // Price is fiat divided by BTC. The "$" prefix is fixed
                                    // whatever the order's currency, and String.format without a
                                    // Locale uses the device's default decimal separator.
                                    OrderModel model = new OrderModel("$" +
                                            String.format("%.2f",
                                                    (jObjOrder.getDouble("fiat_amount") /
                                                            jObjOrder.getDouble("btc_amount"))),
                                            String.format("%.5f",
                                                    jObjOrder.getDouble("btc_amount")),
                                            "$" +
                                                    String.format("%.2f",
                                                            jObjOrder.getDouble("fiat_amount")));
                                    // Appends to the list shared with the adapter; only a collapse
                                    // in onClick empties it.
                                    modelList.add(model);

                                }
                                // An empty result shows llNoOrder and leaves rvCurrentBuy hidden;
                                // otherwise the list is shown and the empty notice is hidden.
                                if (modelList.size() > 0) {
                                    rvCurrentBuy.setVisibility(View.VISIBLE);
                                    llNoOrder.setVisibility(View.GONE);
                                } else {
                                    llNoOrder.setVisibility(View.VISIBLE);
                                }
                                // The buy form and currency label are hidden whether or not orders
                                // were returned.
                                rlBuyBitcoin.setVisibility(View.GONE);
                                tvPayCurrency.setVisibility(View.GONE);

                                mAdapter.notifyDataSetChanged();
                                tvCurrentBuyOrders.setText("");
                                tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT_BOLD);
                                tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersCollapse,
                                        "Buy"));
                                setCustomFont();
                                // The only place isExpand becomes false, so the next label tap
                                // takes the collapse branch.
                                isExpand = false;
                                llHeader.setVisibility(View.VISIBLE);

                                Toast.makeText(getActivity(), response.getString("message"),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), response.getString("message"),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Only logged, and the dialog was already hidden; orders parsed before
                            // the failing element stay in modelList without a notify.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressDialog();
                        Log.e("ERROR", "error => " + error.toString());
                        Toast.makeText(getActivity(),
                                "Something went wrong, Please try again",
                                Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Authorization header is added only when ExchangeFragment.token is set;
                // otherwise the request goes without one.
                Map<String, String> params = new HashMap<String, String>();

                if (ExchangeFragment.token != null) {
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return params;
            }
        };

        // A 30 s timeout and no retry: a request that gets no answer ends in the error listener
        // instead of waiting without limit, and a timed-out POST is not sent a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers both listeners on the main thread, so they may touch views directly.
        queue.add(jsonObjectRequest);
    }

    /*-------------------------------------- Buy Bitcoins ---------------------------------------*/

    private void performBuyRequest(String btn_type, String amount, String fees, String real_amt) {
        if (inputManager != null && getActivity().
                getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                            getWindowToken(),
                    0);
        }
        // Same pattern as the other perform* methods: check the network, create the queue if
        // needed, then build and send the request.
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String buyBTCUrl = "https://icoins.example/api/v1/bitcoins/buy";
            loadingBuyBitcoins(buyBTCUrl, btn_type, amount, fees, real_amt);
        } else {
            performCheckConnection();
        }
    }

    /**
     * POSTs the buy as JSON, with every value sent as the string the user saw, for example
     * buy_currency "EUR", fiat_amount "250", fees "25.0" and btc_amount as the receivable text.
     */
    private void loadingBuyBitcoins(final String url, final String btn_type, final String amount,
                                    final String fees, final String real_amt) {
        showProgressDialog("Sending request...");

        try {
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("buy_currency", btn_type);
            jsonObj.put("fiat_amount", amount);
            jsonObj.put("fees", fees);
            jsonObj.put("btc_amount", real_amt);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideProgressDialog();
                            Log.e(TAG, "Response : " + response.toString());

                            try {
                                // The server message is shown whatever its outcome, since the
                                // response is not checked for a flag, and the form is left filled
                                // in.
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
                            Toast.makeText(getActivity(),
                                    "Something went wrong, Please try again",
                                    Toast.LENGTH_LONG).show();
                        }
                    }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Content-Type is set here alongside the token for the JSON body.
                    headers.put("Content-Type", "application/json");
                    if (ExchangeFragment.token != null) {
                        headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                    }

                    return headers;
                }

            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*-------------------------------------- Set Receieve Amount ---------------------------------------*/

    private void performGetCurrencyRequest(String currency, String amount, Boolean isDisplay) {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String currencyUrl = "https://icoins.example/api/v1/getCurrencyRate";

            getBuyCurrency(currencyUrl, currency, amount, isDisplay);
        } else {
            performCheckConnection();
        }
    }

    /**
     * GET for the receivable amount, with currency and amount appended as query parameters, for
     * example "?currency=EUR&amount=225.0". isDisplay decides whether this call owns a progress
     * dialog, so the Max chain can reuse it without showing a second one.
     */
    private void getBuyCurrency(final String url, final String currency, final String amount,
                                final Boolean isDisplay) {
        if (isDisplay) {
            showProgressDialog("Receiving amount...");
        }

        Log.e(TAG, "URL : " + url + "?currency=" + currency + "&amount=" + amount);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url + "?currency=" + currency + "&amount=" + amount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isDisplay) {
                            hideProgressDialog();
                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // On flag true the rate result is written with ten decimals in
                            // Locale.US, so 0.0025 becomes "0.0025000000" with a dot separator; on
                            // false the receivable is cleared.
                            if (jObj.getBoolean("flag")) {
                                etReceivableAmount.setText("" + String.format(Locale.US, "%.10f", Double.parseDouble(jObj.getString("data"))));
                            } else {
                                etReceivableAmount.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "Response : " + response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the dialog only when this call showed one, matching the response listener.
                if (isDisplay) {
                    hideProgressDialog();
                }
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(),
                        "Something went wrong, Please try again",
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                if (ExchangeFragment.token != null) {
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /*-------------------------------------- Get Max Amount ---------------------------------------*/

    private void performGetMaxRequest() {
        // Reads the user's profile to find the balance available in the selected currency.
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String maxUrl = "https://icoins.example/api/v1/profile";

            getMaxCurrency(maxUrl);
        } else {

            performCheckConnection();
        }
    }

    /**
     * The profile response nests a wallets array inside data; every wallet whose currency matches
     * payCurrency fills the amount field and starts a rate lookup.
     */
    private void getMaxCurrency(final String url) {
        showProgressDialog("Receiving value...");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();
                        Log.e(TAG, "Response : " + response);

                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject jObjData = new JSONObject(jObj.getString("data"));

                            JSONArray jArrWallets = new JSONArray(jObjData.
                                    getString("wallets"));
                            for (int i = 0; i < jArrWallets.length(); i++) {

                                JSONObject jObjWallet = new JSONObject(jArrWallets.get(i).
                                        toString());
                                // The match is case-insensitive, so a wallet currency of "eur"
                                // also matches "EUR".
                                if (jObjWallet.getString("currency").
                                        equalsIgnoreCase(payCurrency)) {
                                    // Formatted with ten decimals in Locale.US; setText fires the
                                    // amount watcher, which recomputes the fee and clears the
                                    // receivable before the lookup below. A balance of 120.5 gives
                                    // "120.5000000000", fee 12.05, and a rate request for about
                                    // 108.45.
                                    etAmount.setText("" + String.format(Locale.US, "%.10f",
                                            jObjWallet.getDouble("max_available_amount")));
                                    // isDisplay is false because this request's dialog was already
                                    // dismissed above, so the nested lookup neither shows nor
                                    // hides one. As on the Done action, the rate is requested for
                                    // the amount minus the fee.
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
                Toast.makeText(getActivity(),
                        "Something went wrong, Please try again",
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                if (ExchangeFragment.token != null) {
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                // Logs only the header names, not the token value.
                Log.e(TAG, "Param Header : " + params.keySet().toString());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /**
     * Set values in current buy orders list adapter
     */

    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

        /**
         * Holds the fragment's modelList itself, so getItemCount and binding always reflect its
         * current contents.
         */
        private List<OrderModel> modelList;

        /**
         * Caches the three row text views so binding does not look them up again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tvPrice, tvBTC, tvTotal;

            MyViewHolder(View view) {
                super(view);
                tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                tvBTC = (TextView) view.findViewById(R.id.tvBTC);
                tvTotal = (TextView) view.findViewById(R.id.tvTotal);
            }
        }

        OrderAdapter(List<OrderModel> modelList) {
            this.modelList = modelList;
        }

        @Override
        public OrderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates list_item with attachToRoot false, so RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);

            return new OrderAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(OrderAdapter.MyViewHolder holder, int position) {
            // Rows show the strings already formatted in loadingBuyOrder; no formatting happens at
            // bind time.
            holder.tvPrice.setText(modelList.get(position).getPrice());
            holder.tvBTC.setText(modelList.get(position).getBtc());
            holder.tvTotal.setText(modelList.get(position).getTotal());
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }


    }

}
