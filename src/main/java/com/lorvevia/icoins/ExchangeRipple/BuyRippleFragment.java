/*
 * Runs a buy screen where the user enters a pay amount in EUR or USD, sees a 10% fee worked out as
 * they type, asks the server what they will receive, and submits a buy order; a header toggle
 * swaps that form for a list of current buy orders. Every user action goes through onClick or the
 * Done key to a perform* method, which checks the network, creates the shared Volley queue on
 * first use and hands a URL to a loading or get method that sends the request with the bearer
 * token from ExchangeFragment.token. The fields payCurrency, isExpand, modelList, pDialog and
 * queue are shared by all of these methods and by the response callbacks. onCreateView must bind
 * the views and build the currency button drawables before SetTheme or any click uses them.
 */
package com.lorvevia.icoins.ExchangeRipple;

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
 * One onClick switch handles the currency buttons, Max, Buy, Cancel and the orders header, because
 * the fragment registers itself as the click listener on each of them.
 */
public class BuyRippleFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BuyRippleFragment";
    /**
     * etAmount holds the amount to pay, txtDiscountAmount shows the fee derived from it, and
     * etReceivableAmount shows the receivable quoted by the rate request. The fee is an EditText,
     * but the code reads its text back as a number when it asks for a rate.
     */
    EditText etAmount, etReceivableAmount, txtDiscountAmount;
    TextView tvCurrencyType, tvLableReceiveAmount, tvCurrentBuyOrders, tvLablePayAmount, tvPayCurrency;
    Button btnBuy, btnCancel, btnEur, btnUsd, btnMax;
    LinearLayout llHeader, llNoOrder;
    RelativeLayout rlBuyRipple, rlmain;
    ProgressDialog pDialog;
    InputMethodManager inputManager;
    RequestQueue queue;
    /**
     * These drawables are built once in setButtonColor and reused by onClick. btnSolidDrawable
     * marks the selected currency, btnDefaultDrawable marks the unselected one, and
     * btnSolidDrawable1 is for Max.
     */
    GradientDrawable btnDefaultDrawable,btnSolidDrawable, btnSolidDrawable1;
    /**
     * When true, the form is showing and the next header tap loads the orders. When false, the
     * list is showing and the next tap returns to the form. It is set to true in onCreateView and
     * when the list collapses, and set to false only after orders load successfully.
     */
    Boolean isExpand;
    /**
     * The default "EUR" matches btnEur, which setButtonColor draws as selected. The value is sent
     * as the currency query parameter and as pay_currency. getMaxCurrency also compares it,
     * ignoring case, with each wallet's currency.
     */
    String payCurrency = "EUR";

    /**
     * The adapter holds this same list instance, so adding to it or clearing it and then calling
     * notifyDataSetChanged updates the RecyclerView. loadingBuyOrder only appends, and the list is
     * emptied only when the list collapses.
     */
    List<OrderModel> modelList = new ArrayList<>();
    RecyclerView rvCurrentBuy;
    OrderAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are bound here, before onViewCreated runs SetTheme, which styles many of them.
        View view = inflater.inflate(R.layout.fragment_buy_ripple, container, false);
        isExpand = true;
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        llHeader = (LinearLayout) view.findViewById(R.id.llHeader);
        llNoOrder = (LinearLayout) view.findViewById(R.id.llNoOrder);
        rlmain = (RelativeLayout) view.findViewById(R.id.rlmain);
        rlBuyRipple = (RelativeLayout) view.findViewById(R.id.rlBuyRipple);
        btnEur = (Button) view.findViewById(R.id.btnEur);
        btnUsd = (Button) view.findViewById(R.id.btnUsd);
        rvCurrentBuy = (RecyclerView) view.findViewById(R.id.rvRippleCurrentBuy);
        etAmount = (EditText) view.findViewById(R.id.etAmount);
        txtDiscountAmount = (EditText) view.findViewById(R.id.txtDiscountAmount);
        tvLableReceiveAmount = (TextView) view.findViewById(R.id.tvLableReceiveAmount);
        tvLablePayAmount = (TextView) view.findViewById(R.id.tvLablePayAmount);
        etReceivableAmount = (EditText) view.findViewById(R.id.etReceivableAmount);
        tvCurrentBuyOrders = (TextView) view.findViewById(R.id.tvCurrentBuyOrders);
        tvPayCurrency = (TextView) view.findViewById(R.id.tvPayCurrency);
        tvCurrencyType = (TextView) view.findViewById(R.id.tvCurrencyType);
        tvCurrencyType.setText(getString(R.string.xrp));
        btnEur.setOnClickListener(this);
        btnUsd.setOnClickListener(this);
        btnBuy = (Button) view.findViewById(R.id.btnBuy);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnUsd.setOnClickListener(this);
        btnMax = (Button) view.findViewById(R.id.btnMax);
        btnMax.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvCurrentBuyOrders.setOnClickListener(this);
        // The header starts in its expand wording with "Buy" filled into the format string. The
        // collapse branch in onClick restores this same text.
        tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Buy"));
        setCustomFont();
        // This must run before any currency click, because onClick reuses the drawables it
        // creates.
        setButtonColor();
        // The adapter gets the field list itself and not a copy, which is what lets later
        // notifyDataSetChanged calls show new data.
        mAdapter = new OrderAdapter(modelList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvCurrentBuy.setLayoutManager(mLayoutManager);
        rvCurrentBuy.setItemAnimator(new DefaultItemAnimator());
        rvCurrentBuy.setAdapter(mAdapter);
        rvCurrentBuy.setNestedScrollingEnabled(false);
        // The fee is recomputed on every edit, so it always matches the current amount text before
        // Done, Max or Buy read it.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A receivable quoted for the earlier amount no longer holds.
                etReceivableAmount.setText("");
                if (s.length() > 0) {

                    etAmount.setError(null);
                    // fee is 10% of the entered amount
                    try {
                        // Example: typing "250" gives 250 * 10 / 100 = 25.0. Formatting the Double
                        // with %s shows it as "25.0".
                        double amt = (Double.parseDouble(s.toString()) * 10) / 100;
                        txtDiscountAmount.setText(String.format("%s", amt));
                    } catch (NumberFormatException e) {
                        // Text that is not yet a number, such as a lone ".", shows no fee.
                        txtDiscountAmount.setText(getString(R.string.pay_amount));
                    }
                }

                // With an empty amount, the fee goes back to the pay_amount placeholder string,
                // the same text shown when the amount cannot be parsed.
                if (s.length() == 0) {
                    txtDiscountAmount.setText(getString(R.string.pay_amount));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Pressing Done asks for the receivable on the amount minus the fee. Example: an amount of
        // 250 and a fee of 25.0 give Float 225.0, which is sent as "225.0".
        etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etAmount.getText().length() > 0) {
                        // The keyboard is hidden before the progress dialog appears.
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        try {
                            // Passing true makes getBuyCurrency show and hide its own progress
                            // dialog.
                            performGetCurrencyRequest(payCurrency, String.valueOf(Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtDiscountAmount.getText().toString())), true);
                        } catch (NumberFormatException e) {
                            // This catch runs when either text is not a number, for example an
                            // amount of "." that left the fee showing the placeholder text.
                            etAmount.setError("Please enter amount");
                        }
                    } else {
                        etAmount.setError("Please enter amount");
                    }
                    // Returning true consumes Done. Any other editor action returns false, so the
                    // default handling still runs.
                    return true;
                }
                return false;

            }
        });
        return view;
    }

    /**
     * Runs CustomFontFamily.ReplaceFont over the rlmain view tree. It is called again after the
     * header's typeface is changed in code.
     */
    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlmain, getActivity());
    }

    /**
     * Draws EUR as selected to match the default payCurrency. In night mode, the selected button
     * is filled with the night accent and has black text, and USD gets an accent outline. In day
     * mode, the selected button is filled with the primary color and has white text, and USD and
     * Max are filled with the disabled color and have primary-colored text.
     */
    private void setButtonColor() {
        // The same Global.GetNightMode check also picks the palette in SetTheme and in the
        // currency cases of onClick, so all three stay consistent.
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

    /**
     * SetTheme runs here, after onCreateView has bound every view it styles.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SetTheme();
    }

    /**
     * Passes the shared queue to Global.StopQueue when the fragment is destroyed. The queue exists
     * only after a perform* method has created it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.StopQueue(queue);
    }



    /**
     * Each branch assigns all five shapes and five colors, and the shared tail after the branch
     * applies them. A new view added here needs a value in both the night branch and the day
     * branch.
     */
    private void SetTheme() {
        GradientDrawable shape, buyShape, cancelShape, discountShape, receivableShape;
        int mainBGColor, halfBGColor, hintColor, textTitlecolor, tabSelectedColor;

        if (Global.GetNightMode(homeactivity)) {
            mainBGColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            halfBGColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);

            tabSelectedColor = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            textTitlecolor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            hintColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);

            // The cast requires etAmount's parent to be a LinearLayout; any other parent type
            // would throw ClassCastException here.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            shape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);

            shape.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            shape.setColor(ContextCompat.getColor(homeactivity, R.color.white));

            shape.setSize(lp.width, lp.height);
            etAmount.setBackground(shape);

            buyShape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            buyShape.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));


            cancelShape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            cancelShape.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            discountShape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            discountShape.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            discountShape.setColor(ContextCompat.getColor(homeactivity, R.color.white));

            receivableShape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            receivableShape.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            receivableShape.setColor(ContextCompat.getColor(homeactivity, R.color.white));
        } else {
            mainBGColor = ContextCompat.getColor(homeactivity, R.color.white);
            tabSelectedColor = ContextCompat.getColor(homeactivity, R.color.black);
            halfBGColor = ContextCompat.getColor(homeactivity, R.color.white);
            hintColor = ContextCompat.getColor(homeactivity, R.color.text_color_grey);
            textTitlecolor = ContextCompat.getColor(homeactivity, R.color.black);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            shape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            shape.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            shape.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            shape.setSize(lp.width, lp.height);
            etAmount.setBackground(shape);

            buyShape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            buyShape.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));


            cancelShape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            cancelShape.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));

            discountShape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            discountShape.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            discountShape.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));


            receivableShape = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            receivableShape.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            receivableShape.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
        }
        // Applied once after the branch, so night mode and day mode set exactly the same views.
        rlmain.setBackgroundColor(mainBGColor);
        tvCurrentBuyOrders.setTextColor(textTitlecolor);
        tvPayCurrency.setTextColor(tabSelectedColor);
        tvLablePayAmount.setTextColor(tabSelectedColor);
        tvLableReceiveAmount.setTextColor(tabSelectedColor);
        txtDiscountAmount.setBackground(discountShape);
        etReceivableAmount.setBackground(receivableShape);
        // The Buy text takes the background color so that it stands out on the filled buyShape.
        // Cancel uses the hint color on an outlined shape.
        btnBuy.setTextColor(halfBGColor);
        btnCancel.setTextColor(hintColor);
        btnBuy.setBackground(buyShape);
        btnCancel.setBackground(cancelShape);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEur:

                // Reuses the drawables from setButtonColor, so the selected and unselected looks
                // match the initial state.
                btnEur.setBackground(btnSolidDrawable);
                btnUsd.setBackground(btnDefaultDrawable);

                if (Global.GetNightMode(homeactivity)) {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                } else {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                }
                // payCurrency is read by the Done handler, Buy and Max. Changing it here clears
                // the receivable amount already shown.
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

            // The fee and receivable are sent as their displayed text. The receivable stays empty
            // until a rate response fills it, and editing the amount or switching currency clears
            // it again.
            case R.id.btnBuy:

                if (etAmount.getText().length() > 0) {
                    performBuyRequest(payCurrency, etAmount.getText().toString(), txtDiscountAmount.getText().toString(), etReceivableAmount.getText().toString());
                } else {
                    etAmount.setError("Please enter amount");
                }
                break;

            // Max hides the keyboard only when something has focus, then fetches the wallets to
            // fill in the largest available amount.
            case R.id.btnMax:

                if (getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                performGetMaxRequest();

                break;

            // Cancel leaves the screen through the activity's back handling.
            case R.id.btnCancel:
                homeactivity.onBackPressed();
                break;

            // This toggles the header. Expanding waits for loadingBuyOrder to succeed before it
            // flips isExpand, while collapsing flips it straight away.
            case R.id.tvCurrentBuyOrders:

                if (isExpand) {
                    performOrderRequest();
                } else {
                    // Resets the header to its normal typeface and expand wording, then reapplies
                    // the custom font over the tree.
                    tvCurrentBuyOrders.setText("");
                    tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT);
                    tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Buy"));
                    setCustomFont();
                    isExpand = true;
                    // Clearing the list here stops the next expand, which only appends, from
                    // showing earlier orders twice.
                    modelList.clear();
                    mAdapter.notifyDataSetChanged();
                    llHeader.setVisibility(View.GONE);
                    llNoOrder.setVisibility(View.GONE);
                    rvCurrentBuy.setVisibility(View.GONE);
                    rlBuyRipple.setVisibility(View.VISIBLE);
                    tvPayCurrency.setVisibility(View.VISIBLE);
                    // tvPayCurrency gets new wrap-content layout params when the form is shown
                    // again.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.BELOW);
                    tvPayCurrency.setLayoutParams(lp);

                }
                break;

            default:
                break;

        }
    }


    /**
     * Returns true only when there is an active network that is connected and whose type is mobile
     * or Wi-Fi. Any other connection type gives false and leads to the offline toast.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetworkInfo.isConnected()));
    }

    /**
     * Each call creates a new dialog that the user cannot cancel and stores it in pDialog. A new
     * dialog is not yet showing, so it is always shown, and only the most recent one can be
     * reached through pDialog.
     */
    public void showProgressDialog(String msg) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }

    }

    /**
     * pDialog is set only in showProgressDialog, so every call here must follow a matching show.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Shows the offline toast used by every perform* method when isNetworkAvailable returns false.
     */
    private void performCheckConnection() {

        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();

    }

    /**
     * Hides the keyboard, then sends the order request only when a network is available.
     */
    private void performOrderRequest() {
        if (inputManager != null) {
            if (getActivity().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
        if (isNetworkAvailable()) {
            // The first request creates the RequestQueue and stores it in queue.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://exchange.example/api/v1/ripple/buy/orders";
            loadingBuyOrder(url);
        } else {
            performCheckConnection();
        }
    }

    /**
     * On a true flag, each entry in data becomes an OrderModel whose unit price is receive_amount
     * divided by sell_amount. The view then switches to the list and isExpand becomes false. On a
     * false flag, only the server message is shown and the form stays as it is.
     */
    private void loadingBuyOrder(String url) {
        showProgressDialog("Receiving...");
        Log.e(TAG, "Ripple URL : " + url);
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.d(TAG, response.toString());
                        try {
                            if (response.getBoolean("flag")) {
                                // Reading data with getString and parsing it again accepts data
                                // either as a nested array or as a string that contains one.
                                JSONArray jsonArray = new JSONArray(response.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                                    // Example: receive_amount 100 and sell_amount 40 give 2.5. The
                                    // row then shows "$2.50", "40.00" and "$100.00".
                                    double unitPrice = (Double.parseDouble(jsonObject.getString("receive_amount"))) / (jsonObject.getDouble("sell_amount"));

                                    OrderModel model = new OrderModel("$" + String.format("%.2f", unitPrice), String.format("%.2f", jsonObject.getDouble("sell_amount")), "$" + String.format("%.2f", jsonObject.getDouble("receive_amount")));
                                    modelList.add(model);
                                }

                                // An empty list shows the no-orders panel instead, while the
                                // header and the collapse wording are still applied below.
                                if (modelList.size() > 0) {
                                    rvCurrentBuy.setVisibility(View.VISIBLE);
                                    llNoOrder.setVisibility(View.GONE);
                                } else {
                                    llNoOrder.setVisibility(View.VISIBLE);
                                }
                                // The form and the pay-currency label are hidden while the list is
                                // showing. The collapse branch of onClick shows them again.
                                rlBuyRipple.setVisibility(View.GONE);
                                tvPayCurrency.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                                tvCurrentBuyOrders.setText("");
                                tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT_BOLD);
                                tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersCollapse, "Buy"));
                                setCustomFont();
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

            // Volley asks for the headers when it sends the request. The bearer header is added
            // only while ExchangeFragment.token is set.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (ExchangeFragment.token != null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return headers;
            }
        };
        // A 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // and a timed-out POST is not sent a second time. The same policy is used for every
        // request in this class.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    /**
     * Hides the keyboard, then sends the four values as the buy request when a network is
     * available.
     */
    private void performBuyRequest(final String pay_currency, final String pay_amount, final String fees, final String receive_amount) {
        if (inputManager != null) {
            if (getActivity().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }

        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://exchange.example/api/v1/ripple/buy";

            loadingBuyRipple(url, pay_currency, pay_amount, fees, receive_amount);
        } else {
            performCheckConnection();
        }
    }

    /**
     * POSTs a JSON body whose four fields are all strings taken straight from the form. The reply
     * only produces a toast with the server message, and no fields are cleared or refreshed.
     */
    private void loadingBuyRipple(String url, final String pay_currency, final String pay_amount, final String fees, final String receive_amount) {
        showProgressDialog("Sending request...");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pay_currency", pay_currency);
            jsonObject.put("pay_amount", pay_amount);
            jsonObject.put("fees", fees);
            jsonObject.put("receive_amount", receive_amount);

            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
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
                    Map<String, String> headers = new HashMap<String, String>();
                    // This request sends a JSON body, so it states the content type along with the
                    // token.
                    headers.put("Content-Type", "application/json");
                    if (ExchangeFragment.token != null) {
                        headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                    }
                    return headers;
                }

            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(strReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * The adapter is an inner class that binds each OrderModel to a row of three text views. It
     * reads the list shared with the fragment on every bind and count.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

        private List<OrderModel> modelList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvPrice, tvBTC, tvTotal;

            public MyViewHolder(View view) {
                super(view);
                tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                tvBTC = (TextView) view.findViewById(R.id.tvBTC);
                tvTotal = (TextView) view.findViewById(R.id.tvTotal);
            }
        }

        /**
         * Stores the given list by reference, so the fragment's changes are seen here after
         * notifyDataSetChanged.
         */
        OrderAdapter(List<OrderModel> modelList) {
            this.modelList = modelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * Each row shows the price, the amount through tvBTC, and the total, exactly as the
         * strings were formatted in loadingBuyOrder.
         */
        @Override
        public void onBindViewHolder(OrderAdapter.MyViewHolder holder, int position) {
            holder.tvPrice.setText(modelList.get(position).getPrice());
            holder.tvBTC.setText(modelList.get(position).getBtc());
            holder.tvTotal.setText(modelList.get(position).getTotal());
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }
    }

    /**
     * isDisplay decides whether a progress dialog is shown. The Done handler passes true, and
     * getMaxCurrency passes false because it has already shown and hidden its own dialog.
     */
    private void performGetCurrencyRequest(final String payCurrency, final String amount, final Boolean isDisplay) {

        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://exchange.example/api/v1/getRippleRate";

            getBuyCurrency(url, payCurrency, amount, isDisplay);
        } else {
            performCheckConnection();
        }
    }

    private void getBuyCurrency(String url, final String currency, final String amount, final Boolean isDisplay) {

        if (isDisplay) {
            showProgressDialog("Receiving amount...");
        }
        Log.e(TAG, "URL : " + url + "?currency=" + currency + "&amount=" + amount);

        // The parameters are joined onto the URL, so the earlier example sends
        // "?currency=EUR&amount=225.0".
        String buyUrl = url + "?currency=" + currency + "&amount=" + amount;

        StringRequest strReq = new StringRequest(Request.Method.GET, buyUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (isDisplay) {
                    hideProgressDialog();
                }
                Log.e(TAG, "Ripple Response : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // On a true flag, the data string becomes the receivable amount. On a false
                    // flag, the field is left empty, so Buy would send an empty receive_amount.
                    if (jsonObject.getBoolean("flag")) {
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
                // The error toast appears whether or not a dialog was shown.
                if (isDisplay) {
                    hideProgressDialog();
                }
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (ExchangeFragment.token != null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }

                Log.e(TAG, "Param Header : " + headers.keySet());
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    /**
     * Fetches the profile when a network is available, so the wallet balance for the current
     * currency can fill the amount.
     */
    private void performGetMaxRequest() {

        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://exchange.example/api/v1/profile";

            getMaxCurrency(url);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Looks through data.wallets for the wallet whose currency matches payCurrency. Its
     * max_available_amount becomes the amount, and then a quiet rate request is sent for that
     * amount minus the fee.
     */
    private void getMaxCurrency(String url) {
        showProgressDialog("Receiving value...");

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                Log.e(TAG, "Response : " + response);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    JSONObject jsonObject = new JSONObject(mainObject.getString("data"));
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("wallets"));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = new JSONObject(jsonArray.get(i).toString());

                        // payCurrency is read when the response arrives, so a currency switched
                        // while the request was pending decides which wallet matches.
                        if (jsonObject1.getString("currency").equalsIgnoreCase(payCurrency)) {
                            // Locale.US keeps a dot as the decimal separator so Float.parseFloat
                            // can read the text back. Setting the text fires the TextWatcher right
                            // away, which updates the fee before the next line reads it.
                            etAmount.setText(String.format(Locale.US, "%.10f", jsonObject1.getDouble("max_available_amount")));
                            // Example: a balance of 50 becomes "50.0000000000". The watcher sets
                            // the fee to "5.0", so "45.0" is sent as the amount.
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
                Map<String, String> headers = new HashMap<String, String>();
                if (ExchangeFragment.token != null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }

                Log.e(TAG, "Param Header : " + headers.keySet());
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }
}
