/*
 * Runs a bitcoin sell screen. The user enters a BTC amount, a text watcher shows a 10% fee, and
 * the Done key or Max button asks the rate endpoint for a rate so the receivable fiat amount can
 * be filled in. Sell then posts the currency, receivable, fee and amount. The orders label
 * switches the view between that form and a list of sell orders, which are loaded into modelList
 * and shown by OrderAdapter. Every request uses one lazily created Volley queue and adds a bearer
 * token from ExchangeFragment.token when one is set. The queue is handed to Global.StopQueue in
 * onDestroy.
 */
package com.lorvevia.icoins.ExchangeBitcoin;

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
 * Uses homeactivity, which BaseFragment supplies, for night-mode checks, colours, drawables and
 * back navigation. The view fields are bound in onCreateView, and every other method reads them,
 * so none of them may run before that.
 */
public class SellBitcoinFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BuyBitCoinFragment";
    /**
     * btnBuy is the action button of the shared layout; onCreateView relabels it with the sell
     * string and its click starts a sell request.
     */
    Button btnEur, btnUsd, btnGBP, btnMax, btnBuy, btnCancel;
    /**
     * txtDiscountAmount holds the fee as text. The Done action and the Max response parse it back
     * to a number, so it must hold a number by the time they run.
     */
    EditText etAmount, etReceivableAmount, txtDiscountAmount;
    RecyclerView rvCurrentBuy;
    /**
     * Built over the same modelList instance, so changes to the list show after
     * notifyDataSetChanged.
     */
    OrderAdapter mAdapter;
    TextView tvCurrentBuyOrders, tvPayCurrency, tvLableReceiveAmount, tvLablePayAmount;
    /**
     * Null until the first network call creates it; every request after that reuses it.
     */
    RequestQueue queue;
    /**
     * Filled only by loadingSellOrder and emptied only by the collapse branch of onClick.
     */
    List<OrderModel> modelList = new ArrayList<>();
    /**
     * Starts as EUR to match setButtonColor, which draws the EUR button as the selected one.
     */
    String payCurrency = "EUR";
    /**
     * True while the sell form is shown and the order list is collapsed. A label click with true
     * fetches orders, and a click with false collapses the list.
     */
    Boolean isExpand;
    /**
     * Replaced with a new dialog on every showProgressDialog call, so hideProgressDialog only
     * reaches the most recent one.
     */
    ProgressDialog pDialog;
    InputMethodManager imm;
    LinearLayout llHeader, llNoOrder;
    /**
     * Built once in setButtonColor and reused by onClick to move the selected look between
     * currency buttons. btnDefaultDrawable is set on two buttons at once, and btnDefaultDrawable1
     * is used only by btnMax.
     */
    GradientDrawable btnSolidDrawable, btnDefaultDrawable,btnDefaultDrawable1;
    RelativeLayout rlBuyBitcoin, rlBitcoinMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the buy layout; the labels, the button text and the orders label are rewritten
        // below for selling.
        View view = inflater.inflate(R.layout.fragment_buy_bitcoins, container, false);
        // The sell form starts visible with the order list collapsed.
        isExpand = true;

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        llHeader = (LinearLayout) view.findViewById(R.id.llHeader);
        llNoOrder = (LinearLayout) view.findViewById(R.id.llNoOrder);
        rlBitcoinMain = (RelativeLayout) view.findViewById(R.id.rlBitcoinMain);
        rlBuyBitcoin = (RelativeLayout) view.findViewById(R.id.rlBuyBitcoin);
        btnEur = (Button) view.findViewById(R.id.btnEur);
        btnUsd = (Button) view.findViewById(R.id.btnUsd);
        btnGBP = (Button) view.findViewById(R.id.btnGBP);
        etAmount = (EditText) view.findViewById(R.id.etAmount);
        etReceivableAmount = (EditText) view.findViewById(R.id.etReceivableAmount);
        txtDiscountAmount = (EditText) view.findViewById(R.id.txtDiscountAmount);
        tvCurrentBuyOrders = (TextView) view.findViewById(R.id.tvCurrentBuyOrders);
        tvPayCurrency = (TextView) view.findViewById(R.id.tvPayCurrency);
        tvLableReceiveAmount = (TextView) view.findViewById(R.id.tvLableReceiveAmount);
        tvLablePayAmount = (TextView) view.findViewById(R.id.tvLablePayAmount);

        // The first amount label is the BTC amount, because the user enters bitcoin to sell.
        tvLablePayAmount.setText(getString(R.string.btc_amount));
        btnEur.setOnClickListener(this);
        btnUsd.setOnClickListener(this);
        btnGBP.setOnClickListener(this);
        rvCurrentBuy = (RecyclerView) view.findViewById(R.id.rvCurrentBuy);
        btnMax = (Button) view.findViewById(R.id.btnMax);
        btnBuy = (Button) view.findViewById(R.id.btnBuy);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnBuy.setText(getString(R.string.sell));
        btnMax.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvCurrentBuyOrders.setOnClickListener(this);
        // The label takes "Sell" as its format argument; loadingSellOrder later swaps it for the
        // collapse wording with the same argument.
        tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Sell"));

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Replaces fonts over the whole tree under rlBitcoinMain.
        setCustomFont();

        // Must run before any currency click, because onClick reuses the drawables created here.
        setButtonColor();

        mAdapter = new OrderAdapter(modelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvCurrentBuy.setLayoutManager(mLayoutManager);
        rvCurrentBuy.setItemAnimator(new DefaultItemAnimator());
        rvCurrentBuy.setAdapter(mAdapter);
        // With nested scrolling off, the list scrolls together with the enclosing screen.
        rvCurrentBuy.setNestedScrollingEnabled(false);

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A receivable quoted for the earlier amount no longer holds.
                etReceivableAmount.setText("");
                // For "2.5" the fee is 2.5 * 10 / 100 = 0.25, shown as "0.25". Very small values
                // use Double.toString's exponent form, such as "1.0E-4", which Float.parseFloat
                // still reads.
                if (s.length() > 0) {
                    etAmount.setError(null);
                    // fee is 10% of the entered amount
                    try {
                        double fee = ((Double.parseDouble(s.toString())) * 10) / 100;
                        txtDiscountAmount.setText(String.format("%s", fee));
                    } catch (NumberFormatException e) {
                        // Text that is not yet a number, such as a lone ".", shows no fee.
                        txtDiscountAmount.setText(getString(R.string.pay_amount));
                    }
                }
                // Clearing the amount resets the fee field to the pay_amount resource string.
                if (s.length() == 0) {
                    txtDiscountAmount.setText(getString(R.string.pay_amount));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Only the Done action is consumed here; every other action returns false and falls back
        // to the default handling.
        etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etAmount.getText().length() > 0) {
                        // Hides the keyboard before the request so the progress dialog is not
                        // covered.
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        try {
                            // Requests a conversion of the amount minus the fee, with a progress
                            // dialog. For "3" the fee is 0.3 and the float difference is about
                            // 2.7. Either field holding non-numeric text ends in the catch below.
                            performGetCurrencyRequest(payCurrency, String.valueOf(Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtDiscountAmount.getText().toString())), true);
                        } catch (NumberFormatException e) {
                            etAmount.setError("Please enter amount");
                        }
                    } else {
                        etAmount.setError("Please enter amount");
                    }
                    // Returning true keeps the editor from running its own Done handling.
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
        // Runs after onCreateView has bound the views, which SetTheme reads, including etAmount's
        // layout params.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the shared queue, which is still null if no request was ever made, to
        // Global.StopQueue.
        Global.StopQueue(queue);
    }

    /**
     * Picks colours and drawables for night or day mode in one branch, then applies them all in
     * the shared block at the end.
     */
    private void SetTheme() {
        int BG = 0, lable = 0, btn_text = 0, cancel_text = 0, txt = 0;
        GradientDrawable edittext_drawable, btn_drawable, cancel_drawable, tv_drawable, et_receive_calculation;
        if (Global.GetNightMode(homeactivity)) {
            BG = ContextCompat.getColor(homeactivity, R.color.colorNightBG);

            // In night mode the sell button's text uses the background colour, set against the
            // accent-coloured button fill.
            btn_text = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            lable = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            cancel_text = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            txt = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);

            // The cast requires etAmount's parent to be a LinearLayout. The width and height read
            // here size its background drawable.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            edittext_drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            edittext_drawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            edittext_drawable.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            edittext_drawable.setSize(params.width, params.height);
            etAmount.setBackground(edittext_drawable);

            btn_drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btn_drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            cancel_drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            cancel_drawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            tv_drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            tv_drawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            tv_drawable.setColor(ContextCompat.getColor(homeactivity, R.color.white));

            // A separate drawable is fetched for the receivable field, so its stroke and fill are
            // set apart from etAmount's.
            et_receive_calculation = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            et_receive_calculation.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            et_receive_calculation.setColor(ContextCompat.getColor(homeactivity, R.color.white));
        } else {
            BG = ContextCompat.getColor(homeactivity, R.color.white);

            lable = ContextCompat.getColor(homeactivity, R.color.black);
            btn_text = ContextCompat.getColor(homeactivity, R.color.white);
            cancel_text = ContextCompat.getColor(homeactivity, R.color.text_color_grey);
            txt = ContextCompat.getColor(homeactivity, R.color.black);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            edittext_drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            edittext_drawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            edittext_drawable.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            edittext_drawable.setSize(params.width, params.height);
            etAmount.setBackground(edittext_drawable);

            btn_drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btn_drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            cancel_drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            cancel_drawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));

            tv_drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            tv_drawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            tv_drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));

            et_receive_calculation = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            et_receive_calculation.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            et_receive_calculation.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
        }
        // Every branch has set all five colours and four drawables before this point, so the block
        // below applies a complete theme.
        rlBitcoinMain.setBackgroundColor(BG);
        tvCurrentBuyOrders.setTextColor(txt);
        tvPayCurrency.setTextColor(lable);
        tvLablePayAmount.setTextColor(lable);
        tvLableReceiveAmount.setTextColor(lable);
        txtDiscountAmount.setBackground(tv_drawable);
        etReceivableAmount.setBackground(et_receive_calculation);

        btnBuy.setTextColor(btn_text);
        btnCancel.setTextColor(cancel_text);
        btnBuy.setBackground(btn_drawable);
        btnCancel.setBackground(cancel_drawable);
    }

    /**
     * Called again whenever the orders label's typeface is reset, so that label goes back to the
     * custom font.
     */
    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlBitcoinMain, getActivity());
    }

    /**
     * Sets the starting look: EUR solid as the selected currency, USD and GBP with the default
     * drawable, and Max with its own drawable.
     */
    private void setButtonColor() {
        if (Global.GetNightMode(homeactivity)) {
            btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnDefaultDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            btnDefaultDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnDefaultDrawable1 = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnDefaultDrawable1.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));


            // USD and GBP share one drawable instance.
            btnEur.setBackground(btnSolidDrawable);
            btnUsd.setBackground(btnDefaultDrawable);
            btnGBP.setBackground(btnDefaultDrawable);
            btnMax.setBackground(btnDefaultDrawable1);


            btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnGBP.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnMax.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));

        } else {
            btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnDefaultDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.default_button_drawable);
            btnDefaultDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));
            btnDefaultDrawable1 = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnDefaultDrawable1.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));


            btnEur.setBackground(btnSolidDrawable);
            btnUsd.setBackground(btnDefaultDrawable);
            btnGBP.setBackground(btnDefaultDrawable);
            btnMax.setBackground(btnDefaultDrawable1);

            btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
            btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnGBP.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnMax.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
        }
    }

    @Override
    public void onClick(View view) {
        // Each currency case draws the pressed button solid, resets the other two, swaps the text
        // colours for the current mode, stores payCurrency and clears the receivable field.
        switch (view.getId()) {
            case R.id.btnEur:
                btnEur.setBackground(btnSolidDrawable);
                btnGBP.setBackground(btnDefaultDrawable);
                btnUsd.setBackground(btnDefaultDrawable);
                if (Global.GetNightMode(homeactivity)) {
                    btnGBP.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                } else {
                    btnGBP.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                }
                // The receivable is cleared rather than recalculated; a new rate is fetched only
                // on the next Done or Max.
                payCurrency = "EUR";
                etReceivableAmount.setText("");
                break;
            case R.id.btnUsd:
                btnUsd.setBackground(btnSolidDrawable);
                btnGBP.setBackground(btnDefaultDrawable);
                btnEur.setBackground(btnDefaultDrawable);
                if (Global.GetNightMode(homeactivity)) {
                    btnGBP.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                } else {
                    btnGBP.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                }
                payCurrency = "USD";
                etReceivableAmount.setText("");
                break;
            case R.id.btnGBP:
                btnGBP.setBackground(btnSolidDrawable);
                btnUsd.setBackground(btnDefaultDrawable);
                btnEur.setBackground(btnDefaultDrawable);
                if (Global.GetNightMode(homeactivity)) {
                    btnGBP.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                } else {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnGBP.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                }
                payCurrency = "GBP";
                etReceivableAmount.setText("");
                break;
            // Hides the keyboard only when something has focus, then loads the wallet balance into
            // the amount field.
            case R.id.btnMax:
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                performGetMaxRequest();
                break;
            // Sends the three fields exactly as displayed. The fiat amount comes from
            // etReceivableAmount and is empty when no conversion has finished.
            case R.id.btnBuy:
                // Only an empty amount is refused here. Whatever the other fields hold, including
                // an empty receivable, is sent as it is.
                if (etAmount.getText().length() > 0) {
                    performSellRequest(payCurrency, etReceivableAmount.getText().toString(), txtDiscountAmount.getText().toString(), etAmount.getText().toString());
                } else {
                    etAmount.setError("Please enter amount");
                }
                break;
            case R.id.btnCancel:
                // Cancel leaves the screen through the host activity's back handling.
                homeactivity.onBackPressed();
                break;
            case R.id.tvCurrentBuyOrders:
                // Expanding waits for the server: loadingSellOrder hides the form and sets
                // isExpand to false only after a response with a true flag.
                if (isExpand) {
                    performOrderRequest();
                } else {
                    // Collapsing restores the expand wording, resets the typeface and then
                    // reapplies the custom font over it.
                    tvCurrentBuyOrders.setText("");
                    tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT);
                    tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Sell"));
                    setCustomFont();
                    isExpand = true;
                    // Empties the shared list so the next expansion starts from no rows.
                    modelList.clear();
                    mAdapter.notifyDataSetChanged();
                    llHeader.setVisibility(View.GONE);
                    llNoOrder.setVisibility(View.GONE);
                    rvCurrentBuy.setVisibility(View.GONE);
                    // Shows the sell form and the currency label again and hides the header, list
                    // and empty-state views.
                    rlBuyBitcoin.setVisibility(View.VISIBLE);
                    tvPayCurrency.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Shows each order as three preformatted strings: price, BTC amount and total.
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

        OrderAdapter(List<OrderModel> modelList) {
            // Keeps the list reference rather than a copy, so it always reflects the fragment's
            // modelList.
            this.modelList = modelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The strings are bound as stored; the formatting happens when loadingSellOrder builds
            // each model.
            holder.tvPrice.setText(modelList.get(position).getPrice());
            holder.tvBTC.setText(modelList.get(position).getBtc());
            holder.tvTotal.setText(modelList.get(position).getTotal());
        }

        @Override
        public int getItemCount() {
            // The row count follows the shared list, so an empty list shows no rows.
            return modelList.size();
        }
    }

    /**
     * Returns true only when an active network exists, is connected and is of mobile or Wi-Fi
     * type; any other type, or no active network, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            if ((mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) || ((mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) && (mNetworkInfo.isConnected()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shown in place of any request when isNetworkAvailable is false; nothing is queued in that
     * case.
     */
    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a new non-cancelable dialog on every call. A newly built dialog is not showing yet,
     * so it is shown each time.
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

    private void hideProgressDialog() {
        // Needs a prior showProgressDialog call, since pDialog is null until then; every caller in
        // this class shows a dialog first.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * The request queue is created by the first request and kept for the fragment's lifetime.
     */
    private void performOrderRequest() {
        // Hides the keyboard only when both the input manager and a focused view exist.
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        if (isNetworkAvailable()) {
            // Creates the shared queue on first use; performSellRequest, performGetCurrencyRequest
            // and performGetMaxRequest do the same.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String SELL_BITCOIN_ORDERS = "https://coinapp.example/api/v1/bitcoins/sell/orders";
            loadingSellOrder(SELL_BITCOIN_ORDERS);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Fetches the sell orders with a GET request. On a true flag it fills modelList, switches the
     * screen to the list and marks it expanded. On a false flag it only shows the server message,
     * so the form stays and isExpand stays true.
     */
    private void loadingSellOrder(final String SELL_BIT_ORDERS) {
        showProgressDialog("Receiving...");
        Log.e(TAG, "URL : " + SELL_BIT_ORDERS);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, SELL_BIT_ORDERS, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                hideProgressDialog();
                Log.e(TAG, jsonResponse.toString());
                try {
                    if (jsonResponse.getBoolean("flag")) {
                        // Reading data with getString and parsing it again accepts both an
                        // embedded array and a JSON string that holds one.
                        JSONArray array = new JSONArray(jsonResponse.getString("data"));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = new JSONObject(array.getString(i));
                            // Price is fiat_amount / btc_amount. For fiat "500" and btc 0.01 the
                            // row shows "$50000.00", "0.01000" and "$500.00". The "$" prefix is
                            // added whatever the currency.
                            OrderModel model = new OrderModel("$" + String.format("%.2f", Double.parseDouble(object.getString("fiat_amount")) / object.getDouble("btc_amount")), String.format("%.5f", object.getDouble("btc_amount")), "$" + String.format("%.2f", object.getDouble("fiat_amount")));
                            // Rows are appended without clearing the list first; this relies on
                            // the collapse branch having emptied it.
                            modelList.add(model);
                        }
                        // An empty result shows the no-orders view and leaves the list hidden; the
                        // form is hidden either way.
                        if (modelList.size() > 0) {
                            rvCurrentBuy.setVisibility(View.VISIBLE);
                            llNoOrder.setVisibility(View.GONE);
                        } else {
                            llNoOrder.setVisibility(View.VISIBLE);
                        }
                        rlBuyBitcoin.setVisibility(View.GONE);
                        tvPayCurrency.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                        tvCurrentBuyOrders.setText("");
                        tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT_BOLD);
                        // Uses the fragment's getString with the collapse wording, so the next
                        // label click takes the collapse branch.
                        tvCurrentBuyOrders.setText(SellBitcoinFragment.this.getString(R.string.currentBuyOrdersCollapse, "Sell"));
                        setCustomFont();
                        isExpand = false;
                        llHeader.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing key or non-JSON content is only logged. Rows added before the
                    // failure stay in modelList.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Network or HTTP failures only close the dialog and log the error; no message
                // reaches the user.
                Log.e("ERROR", "error => " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the Authorization header only when a token is present; without one the
                // request goes out with no headers.
                Map<String, String> params = new HashMap<String, String>();
                if (ExchangeFragment.token != null) {
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return params;
            }
        };

        // A 30 s timeout and no retry, with Volley's default backoff multiplier. The same policy is
        // used for every request in this class.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);
    }

    /**
     * Hides the keyboard and, when online, posts the sell with the values taken from the form.
     */
    private void performSellRequest(String payCurrency, String fiatAmount, String fee, String btcAmount) {
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String SELL_BITCOIN = "https://coinapp.example/api/v1/bitcoins/sell";
            loadingSellBitcoins(SELL_BITCOIN, payCurrency, fiatAmount, fee, btcAmount);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Posts a JSON body whose four values are the strings as passed in, with no numeric
     * conversion.
     */
    private void loadingSellBitcoins(final String SELL_BITCOIN, String payCurrency, String fiatAmount, String fee, String btcAmount) {
        showProgressDialog("Sending request...");
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("receive_currency", payCurrency);
            jsonRequest.put("fiat_amount", fiatAmount);
            jsonRequest.put("fees", fee);
            jsonRequest.put("btc_amount", btcAmount);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, SELL_BITCOIN, jsonRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonResponse) {
                    hideProgressDialog();
                    Log.e(TAG, "Response : " + jsonResponse.toString());
                    try {
                        // Shows the server's message for both a success and a refusal; the form
                        // fields are left as they are.
                        Toast.makeText(getActivity(), jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    Log.e("ERROR", "error => " + error.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Declares a JSON body alongside the optional bearer token.
                    params.put("Content-Type", "application/json");
                    if (ExchangeFragment.token != null) {
                        params.put("Authorization", "Bearer " + ExchangeFragment.token);
                    }
                    return params;
                }
            };
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsObjRequest);
        } catch (JSONException e) {
            // Only logged; no request is queued in that case and the progress dialog stays open.
            e.printStackTrace();
        }
    }

    /**
     * The dialog flag controls whether a progress dialog is shown; the Done action passes true and
     * the Max response passes false.
     */
    private void performGetCurrencyRequest(String currecny, String btcAmount, Boolean dialog) {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String SELL_BITCOIN_CONVERT_CURRENCY = "https://coinapp.example/api/v1/getCurrencyRate";
            getSellCurrency(SELL_BITCOIN_CONVERT_CURRENCY, currecny, btcAmount, dialog);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Asks for the rate of one unit of payCurrency. The BTC amount is never sent; the division
     * happens locally when the response arrives.
     */
    private void getSellCurrency(final String SELL_BITCOIN_CONVERT_CURRENCY, final String payCurrency, final String btcAmount, final Boolean dialog) {
        if (dialog) {
            showProgressDialog("Receiving amount...");
        }
        Log.e(TAG, "Sell Bit URL : " + SELL_BITCOIN_CONVERT_CURRENCY + "?currency=" + payCurrency + "&amount=" + "1");
        // The amount parameter is fixed at 1, so the returned data is a rate rather than a
        // converted total.
        String url = SELL_BITCOIN_CONVERT_CURRENCY + "?currency=" + payCurrency + "&amount=1";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonResponse) {
                if (dialog) {
                    hideProgressDialog();
                }
                Log.e(TAG, "Response : " + jsonResponse);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    if (jsonObject.getBoolean("flag")) {
                        // Receivable = btcAmount / data. For example, "2.25" with data 0.5 gives
                        // 4.5.
                        double fiAmount = Float.parseFloat(btcAmount) / jsonObject.getDouble("data");
                        // Ten decimals with Locale.US give a "." decimal separator on any device
                        // locale.
                        etReceivableAmount.setText("" + String.format(Locale.US, "%.10f", fiAmount));
                    } else {
                        // A false flag clears the receivable field, so a later sell sends an empty
                        // fiat_amount.
                        etReceivableAmount.setText("");
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks flag or data, is only logged and the
                    // receivable field keeps its value.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog) {
                    // Closes the dialog only when this request opened one, matching the check at
                    // the start.
                    hideProgressDialog();
                }
                Log.e("ERROR", "error => " + error.toString());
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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * When online, fetches the profile to read the BTC wallet balance; otherwise it shows the
     * no-connection toast.
     */
    private void performGetMaxRequest() {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String ICOINS_PROFILE_URL = "https://coinapp.example/api/v1/profile";
            getMaxCurrency(ICOINS_PROFILE_URL);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Reads data.wallets from the profile. For each wallet whose currency is "btc", ignoring case,
     * it writes max_available_amount into the amount field and starts a conversion.
     */
    private void getMaxCurrency(final String ICOINS_PROFILE_URL) {
        showProgressDialog("Receiving value...");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ICOINS_PROFILE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonResponse) {
                hideProgressDialog();
                Log.e(TAG, "Response : " + jsonResponse);
                JSONObject jsonObject, dataObject;
                JSONArray jsonArray;
                try {
                    jsonObject = new JSONObject(jsonResponse);
                    dataObject = new JSONObject(jsonObject.getString("data"));
                    jsonArray = new JSONArray(dataObject.getString("wallets"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = new JSONObject(jsonArray.get(i).toString());
                        if (object.getString("currency").equalsIgnoreCase("btc")) {
                            // Setting the text runs the TextWatcher at once, which clears the
                            // receivable and recomputes the fee. That is why the next line reads a
                            // fee that matches the new amount. For a balance of 2.5 the field
                            // shows "2.5000000000", the fee is 0.25 and 2.25 is converted.
                            etAmount.setText(String.format(Locale.US, "%.10f", object.getDouble("max_available_amount")));
                            // Passes the amount minus the fee, as the Done action does. It also
                            // passes false so no second progress dialog opens.
                            performGetCurrencyRequest(payCurrency, String.valueOf(Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtDiscountAmount.getText().toString())), false);
                        }
                    }
                } catch (JSONException e) {
                    // Missing data, wallets or currency keys are only logged; the amount field
                    // keeps its previous text.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Closes this request's dialog and logs the error; the amount field is left
                // unchanged.
                Log.e("ERROR", "error => " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Adds the bearer token when one is set, the same as every other request here.
                if (ExchangeFragment.token != null) {
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared queue, which performGetMaxRequest created if it was still null.
        queue.add(stringRequest);
    }
}
