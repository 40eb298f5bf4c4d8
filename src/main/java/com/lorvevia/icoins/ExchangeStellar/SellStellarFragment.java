/*
 * Runs a screen for selling an amount against EUR or USD, with the asset label set from
 * R.string.xlm. The fee field shows 10% of the entered amount. The Done key or the Max button asks
 * the rate endpoint for the price of one unit and fills the receivable field with (amount − fee)
 * divided by that price. Max first loads the profile wallets, copies the "xlm" wallet's maximum
 * into the amount field and then requests the rate. Sell posts the four form values. Tapping the
 * orders header swaps the form for a list of sell orders and back, with isExpand tracking which
 * side is shown. Every request goes through one lazily created Volley queue, and each adds a
 * bearer header when ExchangeFragment.token is set.
 */
package com.lorvevia.icoins.ExchangeStellar;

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
 * Acts as the click listener for every button and for the orders header, dispatching on view id in
 * onClick. Its fields hold the view state that the network callbacks update later.
 */
public class SellStellarFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "SellStellarFragment";
    RecyclerView rvCurrentBuy;
    OrderAdapter mAdapter;
    /**
     * The same list instance is handed to OrderAdapter in onCreateView. Adding to or clearing it,
     * followed by notifyDataSetChanged, is therefore what changes the rows on screen.
     */
    List<OrderModel> modelList = new ArrayList<>();
    /**
     * etAmount holds the entered amount and txtDiscountAmount the computed fee. etReceivableAmount
     * is filled only by rate responses and is cleared whenever the amount or currency changes.
     */
    EditText etAmount,txtDiscountAmount,etReceivableAmount;
    TextView tvCurrentBuyOrders, tvPayCurrency, tvCurrencyType, tvLablePayAmount, tvLableReceiveAmount;
    /**
     * True while the form is shown and the order list is hidden. It becomes false only after a
     * successful order load and returns to true when the list is collapsed.
     */
    Boolean isExpand;
    Button btnEur, btnUsd, btnBuy, btnCancel,btnMax;
    /**
     * Sent as the currency query parameter and as receive_currency. It always holds "EUR" or
     * "USD", and the EUR default matches the button that setButtonColor draws as selected.
     */
    String payCurrency = "EUR";
    RelativeLayout rlBuyRipple, rlmain;
    LinearLayout llNoOrder,llHeader;
    /**
     * btnSolidDrawable marks the selected currency button and btnDefaultDrawable the other one.
     * The currency clicks in onClick swap these same two objects between btnEur and btnUsd, so
     * setButtonColor must create them first. btnSolidDrawable1 is used only for btnMax.
     */
    GradientDrawable btnSolidDrawable, btnDefaultDrawable,btnSolidDrawable1;
    InputMethodManager imm;
    /**
     * Replaced with a new dialog on every showProgressDialog call, so hideProgressDialog can
     * dismiss only the most recent one.
     */
    ProgressDialog pDialog;
    /**
     * Null until the first request needs it. Each perform* method creates it on demand, and
     * onDestroy stops it.
     */
    RequestQueue queue;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views, relabels the shared layout for selling (XLM type, Sell button, "Sell"
        // in the orders header), then wires the listeners and the order list. The views must be
        // bound before setButtonColor runs, and before SetTheme runs in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_buy_ripple, container, false);
        isExpand = true;
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        llHeader = (LinearLayout) view.findViewById(R.id.llHeader);
        llNoOrder = (LinearLayout) view.findViewById(R.id.llNoOrder);
        rlmain = (RelativeLayout) view.findViewById(R.id.rlmain);
        rlBuyRipple = (RelativeLayout) view.findViewById(R.id.rlBuyRipple);
        btnEur = (Button) view.findViewById(R.id.btnEur);
        btnUsd = (Button) view.findViewById(R.id.btnUsd);
        etAmount = (EditText) view.findViewById(R.id.etAmount);
        etReceivableAmount = (EditText) view.findViewById(R.id.etReceivableAmount);
        txtDiscountAmount = (EditText) view.findViewById(R.id.txtDiscountAmount);
        tvCurrentBuyOrders = (TextView) view.findViewById(R.id.tvCurrentBuyOrders);
        tvPayCurrency = (TextView) view.findViewById(R.id.tvPayCurrency);
        tvLableReceiveAmount = (TextView) view.findViewById(R.id.tvLableReceiveAmount);
        tvLablePayAmount = (TextView) view.findViewById(R.id.tvLablePayAmount);
        tvCurrencyType = (TextView) view.findViewById(R.id.tvCurrencyType);
        tvCurrencyType.setText(getString(R.string.xlm));
        btnEur.setOnClickListener(this);
        btnUsd.setOnClickListener(this);
        rvCurrentBuy = (RecyclerView) view.findViewById(R.id.rvRippleCurrentBuy);
        btnBuy = (Button) view.findViewById(R.id.btnBuy);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnMax = (Button) view.findViewById(R.id.btnMax);
        btnBuy.setText(getString(R.string.sell));
        btnMax.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvCurrentBuyOrders.setOnClickListener(this);
        // Header starts in its collapsed wording because isExpand starts true. The "Sell" argument
        // fills the format placeholder in the string resource.
        tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand,"Sell"));
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Fonts are replaced across the whole rlmain tree once here. The order toggles call it
        // again after they change the header typeface.
        setCustomFont();
        setButtonColor();

        // The adapter wraps modelList itself rather than a copy, so later changes to modelList
        // show through after notifyDataSetChanged.
        mAdapter = new OrderAdapter(modelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvCurrentBuy.setLayoutManager(mLayoutManager);
        rvCurrentBuy.setItemAnimator(new DefaultItemAnimator());
        rvCurrentBuy.setAdapter(mAdapter);
        // Turns off nested scrolling so the list scrolls together with its parent container
        // instead of on its own.
        rvCurrentBuy.setNestedScrollingEnabled(false);

        etAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A receivable quoted for the earlier amount no longer holds.
                etReceivableAmount.setText("");

                if (s.length() > 0) {
                    etAmount.setError(null);
                    // fee is 10% of the entered amount
                    try {
                        // Example: "50" gives 50 × 10 / 100 = 5.0, and "%s" formats the double as
                        // "5.0". The Done action later subtracts this text from the amount.
                        double calFee = (Double.parseDouble(s.toString()) * 10) / 100;
                        txtDiscountAmount.setText(String.format("%s", calFee));
                    } catch (NumberFormatException e) {
                        // Text that is not yet a number, such as a lone ".", shows no fee.
                        txtDiscountAmount.setText(getString(R.string.pay_amount));
                    }
                }
                // Empty input resets the fee field to the placeholder string. This is separate
                // from the parse-failure case above, which only applies to non-empty text.
                if (s.length() == 0) {
                    txtDiscountAmount.setText(getString(R.string.pay_amount));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled here. Returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etAmount.getText().length() > 0) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        try {
                            // Example: amount "50" with fee "5.0" sends "45.0" as the amount and
                            // opens the dialog. If either field's text does not parse as a float,
                            // the catch marks the amount field instead of sending a request.
                            performGetCurrencyRequest(payCurrency, String.valueOf(Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtDiscountAmount.getText().toString())),true);
                        } catch (NumberFormatException e) {
                            etAmount.setError("Please enter amount");
                        }
                    } else {
                        etAmount.setError("Please enter amount");
                    }
                    // Returning true consumes the Done action, including the case where input is
                    // empty and only an error is shown.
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
        // Theme colors are applied here rather than in onCreateView. By this point every view that
        // SetTheme touches has been bound.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue along with the fragment, so no response handler runs after that point.
        Global.StopQueue(queue);
    }

    /**
     * Picks night or day colors and builds backgrounds for the amount field, the fee field, the
     * receivable field and the Sell and Cancel buttons. It then applies all of them in one block
     * at the end. The currency and Max buttons are styled separately in setButtonColor.
     */
    private void SetTheme() {
        int mainBG, btnBuyTextColor, btnCancelTextColor, tvAccText, txtColor;
        GradientDrawable drawable, gDrawableEditText, gDrawableTextView, gdDefaultButton;

        if (Global.GetNightMode(homeactivity)) {
            mainBG = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            btnBuyTextColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            txtColor = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            btnCancelTextColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            tvAccText = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable sd = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            sd.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            sd.setColor(ContextCompat.getColor(homeactivity, R.color.white));

            // The drawable's intrinsic size is taken from the amount field's layout params, which
            // may hold the layout constants rather than pixel sizes.
            sd.setSize(lp.width, lp.height);
            etAmount.setBackground(sd);

            drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            gdDefaultButton = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            gdDefaultButton.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            gDrawableTextView = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            gDrawableTextView.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            gDrawableTextView.setColor(ContextCompat.getColor(homeactivity, R.color.white));

            gDrawableEditText = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            gDrawableEditText.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            gDrawableEditText.setColor(ContextCompat.getColor(homeactivity, R.color.white));

        } else {
            mainBG = ContextCompat.getColor(homeactivity, R.color.white);
            txtColor = ContextCompat.getColor(homeactivity, R.color.black);
            btnCancelTextColor = ContextCompat.getColor(homeactivity, R.color.text_color_grey);
            tvAccText = ContextCompat.getColor(homeactivity, R.color.black);
            btnBuyTextColor = ContextCompat.getColor(homeactivity, R.color.white);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable sd = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            sd.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            sd.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            sd.setSize(lp.width, lp.height);
            etAmount.setBackground(sd);

            drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            gdDefaultButton = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            gdDefaultButton.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));

            gDrawableTextView = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            gDrawableTextView.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            gDrawableTextView.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));

            gDrawableEditText = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            gDrawableEditText.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            gDrawableEditText.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
        }

        // Both branches above assign every local, so this shared block applies to either mode.
        rlmain.setBackgroundColor(mainBG);
        tvCurrentBuyOrders.setTextColor(tvAccText);
        tvPayCurrency.setTextColor(txtColor);
        tvLablePayAmount.setTextColor(txtColor);
        tvLableReceiveAmount.setTextColor(txtColor);
        // Pay-amount label wording is set from code on each theme pass, not left to the layout.
        tvLablePayAmount.setText(getString(R.string.xlm_amount));
        txtDiscountAmount.setBackground(gDrawableTextView);
        etReceivableAmount.setBackground(gDrawableEditText);
        btnBuy.setTextColor(btnBuyTextColor);
        btnCancel.setTextColor(btnCancelTextColor);
        btnBuy.setBackground(drawable);
        btnCancel.setBackground(gdDefaultButton);
    }

    /**
     * Wraps CustomFontFamily.ReplaceFont for the root layout. It is called after each setTypeface
     * change on the orders header, so ReplaceFont's result is what is applied last.
     */
    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlmain, getActivity());
    }

    /**
     * Sets the starting selection: EUR solid, USD outlined or greyed, and Max on its own drawable.
     * The text colors contrast with each background. onClick repeats the same color choices when
     * the selection changes.
     */
    private void setButtonColor() {
        if (Global.GetNightMode(homeactivity)) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMax:
                // getCurrentFocus returns null when no view in the window has focus. The check
                // avoids dereferencing it before hiding the keyboard.
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                performGetMaxRequest();
                break;
            // Swaps the two shared drawables and reapplies the text colors from setButtonColor for
            // the current mode. It then clears the receivable, because that value was quoted in
            // the previous currency. The amount and fee stay, so a new quote needs Done or Max
            // again.
            case R.id.btnEur:
                btnEur.setBackground(btnSolidDrawable);
                btnUsd.setBackground(btnDefaultDrawable);
                if (Global.GetNightMode(homeactivity)) {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                } else {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                }
                payCurrency = "EUR";
                etReceivableAmount.setText("");
                break;
            case R.id.btnUsd:
                btnUsd.setBackground(btnSolidDrawable);
                btnEur.setBackground(btnDefaultDrawable);
                if (Global.GetNightMode(homeactivity)) {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                } else {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                }
                payCurrency = "USD";
                etReceivableAmount.setText("");
                break;

            case R.id.btnBuy:
                // Only checks that the amount is non-empty. The fee and receivable are sent
                // exactly as their fields show them. The receivable is empty if no rate answer has
                // filled it since the last amount or currency change.
                if (etAmount.getText().length() > 0){
                    performSellRequest(payCurrency, etAmount.getText().toString(), txtDiscountAmount.getText().toString(),etReceivableAmount.getText().toString());
                } else {
                    etAmount.setError("Please enter amount");
                }
                break;

            case R.id.btnCancel:
                homeactivity.onBackPressed();
                break;

            case R.id.tvCurrentBuyOrders:
                // Expanding does not change any state here; loadingSellOrder flips isExpand and
                // the views only after a successful response. Collapsing restores the form, clears
                // the list and resets the header text and typeface.
                if (isExpand) {
                    performOrderRequest();
                } else {
                    tvCurrentBuyOrders.setText("");
                    tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT);
                    tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Sell"));
                    setCustomFont();
                    isExpand = true;
                    // loadingSellOrder appends to modelList without clearing it first. This clear
                    // is what stops a second expand from showing duplicate rows.
                    modelList.clear();
                    mAdapter.notifyDataSetChanged();
                    llHeader.setVisibility(View.GONE);
                    llNoOrder.setVisibility(View.GONE);
                    rvCurrentBuy.setVisibility(View.GONE);
                    rlBuyRipple.setVisibility(View.VISIBLE);
                    tvPayCurrency.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * True only for a connected active network of mobile or Wi-Fi type. Any other connected type,
     * such as Ethernet, counts as offline here.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected()));
    }

    /**
     * Shows only a toast; the caller sends no request and changes no state.
     */
    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * A new non-cancelable dialog is created each time, so the back key cannot dismiss it while a
     * request is pending. Because the dialog is fresh, isShowing is false and show always runs.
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
     * Requires showProgressDialog to have run first, since pDialog is null before that. Only the
     * most recently created dialog is checked.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Hides the keyboard, checks connectivity, and makes sure the shared queue exists before
     * loading orders.
     */
    private void performOrderRequest() {
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        if (isNetworkAvailable()) {
            String sellOrderURL = "https://exchange.example/api/v1/stellar/sell/orders";
            // The first request creates the RequestQueue and stores it in this field; later
            // requests reuse it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingSellOrder(sellOrderURL);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Expects a response with a boolean "flag", a "data" array and a "message". On a true flag it
     * builds a row per order, switches the screen to the list view and sets isExpand to false. On
     * a false flag it only shows the message.
     */
    private void loadingSellOrder(String url) {
        showProgressDialog("Receiving...");
        Log.e(TAG, "URL : " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e(TAG, response.toString());
                try {
                    if (response.getBoolean("flag")) {
                        // Reading "data" as a string and parsing it again works whether the server
                        // sends a JSON array or the array's text form.
                        JSONArray jsonArray = new JSONArray(response.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = new JSONObject(jsonArray.getString(i));
                            // Example: receive_amount 120 and sell_amount 40 give the price
                            // "$3.00", the amount "40.00" and the total "$120.00". A sell_amount
                            // of 0 makes the division yield Infinity, which is formatted as
                            // "$Infinity".
                            OrderModel model = new OrderModel("$" + String.format("%.2f", (Double.parseDouble(object.getString("receive_amount")) / object.getDouble("sell_amount"))), String.format("%.2f", object.getDouble("sell_amount")),
                            "$" + String.format("%.2f", object.getDouble("receive_amount")));
                            modelList.add(model);
                        }
                        // An empty data array still counts as success. It shows the no-order
                        // panel, and the list itself keeps its earlier visibility.
                        if (modelList.size() > 0) {
                            rvCurrentBuy.setVisibility(View.VISIBLE);
                            llNoOrder.setVisibility(View.GONE);
                        } else {
                            llNoOrder.setVisibility(View.VISIBLE);
                        }
                        // The form and currency line are hidden whether or not any orders came
                        // back.
                        rlBuyRipple.setVisibility(View.GONE);
                        tvPayCurrency.setVisibility(View.GONE);

                        mAdapter.notifyDataSetChanged();
                        tvCurrentBuyOrders.setText("");
                        tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT_BOLD);
                        tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersCollapse, "Sell"));
                        setCustomFont();
                        // Set only after the whole response has parsed. A JSONException part-way
                        // through leaves isExpand true and the form in place, though rows already
                        // added stay in modelList.
                        isExpand = false;
                        llHeader.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed. The dialog was already dismissed at the
                    // start of the handler.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts, HTTP errors and unparsable bodies. The dialog is dismissed and
                // the view state is left as it was.
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            // Adds the Authorization header only when ExchangeFragment.token is non-null.
            // Otherwise the request goes without credentials.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                return params;
            }
        };

        // Timeout is 30 s, no retry is allowed, and the backoff multiplier is 1.0, so a request
        // that gets no answer ends in the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Hides the keyboard, checks connectivity and sets up the queue before posting the sale.
     */
    private void performSellRequest(String receiveCurrency, String sellAmount, String fee, String receiveAmount) {
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        if (isNetworkAvailable()) {
            String sellStellarURL = "https://exchange.example/api/v1/stellar/sell";
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingSellStellar(sellStellarURL, receiveCurrency, sellAmount, fee, receiveAmount);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Posts a JSON body with all four values as strings. Example: EUR, amount "50", fee "5.0" and
     * receivable "180.0000000000" become
     * {"receive_currency":"EUR","receive_amount":"180.0000000000","fees":"5.0","sell_amount":"50"}.
     */
    private void loadingSellStellar(String url, String receiveCurrency, String sellAmount, String fee, String receiveAmount) {
        showProgressDialog("Sending request...");
        try {
            JSONObject postData = new JSONObject();
            postData.put("receive_currency", receiveCurrency);
            postData.put("receive_amount", receiveAmount);
            postData.put("fees", fee);
            postData.put("sell_amount", sellAmount);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideProgressDialog();
                    Log.e(TAG, "Response : " + response.toString());
                    try {
                        // Success shows only the server message. The form is not cleared and the
                        // order list is not reloaded.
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
                    Map<String, String> params = new HashMap<>();
                    // Declares the JSON content type alongside the optional bearer token.
                    params.put("Content-Type", "application/json");
                    if (ExchangeFragment.token != null)
                        params.put("Authorization", "Bearer " + ExchangeFragment.token);
                    return params;
                }
            };
            // The same policy applies to this sell POST, so a timed-out attempt is not sent a
            // second time.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isDisplay decides whether this rate request opens its own progress dialog. Done passes true,
     * and the Max flow passes false because it already showed and dismissed one.
     */
    private void performGetCurrencyRequest(String payCurrency, String amount, Boolean isDisplay) {
        if (isNetworkAvailable()) {
            String getSellCurrencyURL = "https://exchange.example/api/v1/getStellarRate";
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            getSellCurrency(getSellCurrencyURL, payCurrency, amount, isDisplay);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Always asks for the price of one unit (amount=1) and computes the receivable locally, so the
     * entered amount is never sent to the rate endpoint. Example: amount "45.0" with data 0.25
     * gives 180.0, which is shown as "180.0000000000".
     */
    private void getSellCurrency(String url, String selCurrency, String amount, Boolean isDisplay) {
        if(isDisplay)
            showProgressDialog("Receiving amount...");
        Log.e(TAG, "Sell Bit URL : " + url + "?currency=" + selCurrency + "&amount=1");
        String URL = url + "?currency=" + selCurrency + "&amount=1";
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hides the dialog only when this call opened one, keeping show and hide paired.
                if(isDisplay)
                    hideProgressDialog();
                Log.e(TAG, "Response : " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("flag")) {
                        // The amount string was built from floats by the callers, so parseFloat
                        // accepts it. A "data" of 0 makes the division yield Infinity, which is
                        // then shown as text.
                        double value = (Float.parseFloat(amount) / object.getDouble("data"));
                        etReceivableAmount.setText(String.format(Locale.US, "%.10f", value));
                    }
                    else{
                        // A false flag empties the receivable, so no quote from an earlier request
                        // stays on screen.
                        etReceivableAmount.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isDisplay)
                    hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                // Logs only the header names, so the token value does not reach the log.
                Log.e(TAG, "Param Header : " + params.keySet().toString());
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Checks connectivity and sets up the queue before loading the profile for the Max button.
     */
    private void performGetMaxRequest() {
        if (isNetworkAvailable()) {
            String profileURL = "https://exchange.example/api/v1/profile";
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            getMaxCurrency(profileURL);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Expects data.wallets in the profile response. For each wallet whose currency equals "xlm",
     * ignoring case, it copies max_available_amount into the amount field and requests a quote. If
     * no wallet matches, nothing changes.
     */
    private void getMaxCurrency(String url) {
        showProgressDialog("Receiving value...");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                Log.e(TAG, "Response : " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject jsonObject = new JSONObject(object.getString("data"));
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("wallets"));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject wallet = new JSONObject(jsonArray.get(i).toString());
                        if (wallet.getString("currency").equalsIgnoreCase("xlm")) {
                            // setText triggers the TextWatcher at once: the receivable is cleared
                            // and the fee recomputed before the next line reads the fee field.
                            // Example: 100 becomes "100.0000000000" with fee 10.0, so "90.0" is
                            // quoted.
                            etAmount.setText(String.format(Locale.US, "%.10f", wallet.getDouble("max_available_amount")));
                            // This passes the amount with the fee subtracted, as the Done action
                            // does. isDisplay is false so no second dialog is opened.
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
                Map<String, String> params = new HashMap<>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                Log.e(TAG, "Param Header : " + params.keySet().toString());
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Binds each OrderModel in modelList to one list_item row with three text cells.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {
        private List<OrderModel> modelList;

        OrderAdapter(List<OrderModel> modelList) {
            this.modelList = modelList;
        }

        @Override
        public OrderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new OrderAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(OrderAdapter.MyViewHolder holder, int position) {
            // Fills the cells from the model built in loadingSellOrder: price, then sell amount
            // (read through getBtc), then total.
            holder.tvPrice.setText(modelList.get(position).getPrice());
            holder.tvBTC.setText(modelList.get(position).getBtc());
            holder.tvTotal.setText(modelList.get(position).getTotal());
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        /**
         * Caches the three cell views once per inflated row so that binding does no lookups.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvPrice, tvBTC, tvTotal;


            MyViewHolder(View view) {
                super(view);
                tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                tvBTC = (TextView) view.findViewById(R.id.tvBTC);
                tvTotal = (TextView) view.findViewById(R.id.tvTotal);

            }
        }
    }
}
