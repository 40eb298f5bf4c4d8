/*
 * Runs a currency buy screen where the user picks EUR or USD, types a pay amount, sees a 10% fee,
 * fetches a receivable amount from a rate endpoint and posts a buy order. A label toggles the form
 * away and shows a list of current buy orders instead. Each network call first checks
 * connectivity, creates one shared Volley queue on first use, shows a blocking progress dialog and
 * sends a bearer token from ExchangeFragment when one is set. The payCurrency field and the
 * amount, fee and receivable fields link the steps: Max fills the amount from the wallet balance,
 * which re-derives the fee, and then requests the rate for amount minus fee, while Buy sends the
 * four values as they stand.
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
 * Fragment that owns every view and request on the screen; it is its own click listener, so each
 * clickable view is routed by id in onClick.
 */
public class BuyStellarFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BuyStellarFragment";
    EditText etAmount, etReceivableAmount, txtDiscountAmount;
    TextView tvCurrencyType, tvLableReceiveAmount, tvLablePayAmount, tvCurrentBuyOrders, tvPayCurrency;
    Button btnEur, btnUsd, btnCancel, btnBuy, btnMax;
    /**
     * Built in setButtonColor. btnSolidDrawable marks the selected currency button and
     * btnDefaultDrawable the unselected one, and onClick swaps these two between btnEur and
     * btnUsd; btnSolidDrawable1 is used only by btnMax.
     */
    GradientDrawable btnDefaultDrawable, btnSolidDrawable, btnSolidDrawable1;
    LinearLayout llHeader, llNoOrder;
    /**
     * Created by whichever request method runs first and then reused; it stays null until a
     * request is made, and onDestroy passes it on either way.
     */
    RequestQueue queue;
    /**
     * Replaced on each showProgressDialog call, so hideProgressDialog only reaches the most recent
     * dialog.
     */
    ProgressDialog pDialog;
    InputMethodManager inputManager;

    /**
     * Currency code sent with the rate, max and buy requests. "EUR" matches the button that
     * setButtonColor draws as selected at start, and only the EUR and USD buttons change it.
     */
    String payCurrency = "EUR";
    OrderAdapter mAdapter;
    /**
     * True while the order list is hidden and the next tap on tvCurrentBuyOrders should fetch it;
     * false while the list is shown and the next tap should hide it.
     */
    Boolean isExpand;
    RecyclerView rvCurrentBuy;
    /**
     * The same list object is handed to OrderAdapter, so rows change by adding to or clearing this
     * field and then calling notifyDataSetChanged.
     */
    List<OrderModel> modelList = new ArrayList<>();
    RelativeLayout rlBuyRipple, rlmain;


    /**
     * Inflates the layout, binds views, wires listeners and the list, and installs the amount
     * watcher and Done handler. Theme colors are applied afterwards in onViewCreated, once the
     * view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_ripple, container, false);
        // Start with the order list collapsed so the first tap on tvCurrentBuyOrders fetches
        // orders.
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
        tvCurrencyType = (TextView) view.findViewById(R.id.tvCurrencyType);

        etReceivableAmount = (EditText) view.findViewById(R.id.etReceivableAmount);
        tvCurrentBuyOrders = (TextView) view.findViewById(R.id.tvCurrentBuyOrders);
        tvPayCurrency = (TextView) view.findViewById(R.id.tvPayCurrency);

        tvCurrencyType.setText(getString(R.string.xlm));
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

        // The label starts in the expand form of the string with "Buy" filled in; loadingBuyOrder
        // switches it to the collapse form and the collapse branch of onClick switches it back.
        tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Buy"));
        setCustomFont();
        // Fills the drawable fields; this has to happen before any currency button click, since
        // onClick reuses those objects rather than building new ones.
        setButtonColor();

        // The adapter starts with the empty field list; rows appear only after loadingBuyOrder
        // fills it.
        mAdapter = new OrderAdapter(modelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvCurrentBuy.setLayoutManager(mLayoutManager);
        rvCurrentBuy.setItemAnimator(new DefaultItemAnimator());
        rvCurrentBuy.setAdapter(mAdapter);
        rvCurrentBuy.setNestedScrollingEnabled(false);

        // Runs on every change to the amount text, including setText from the Max response, so the
        // fee and the cleared receivable always follow the current amount.
        etAmount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A receivable quoted for the earlier amount no longer holds.
                etReceivableAmount.setText("");
                if (s.length() > 0) {
                    etAmount.setError(null);
                    // Fee is 10% of the entered amount
                    try {
                        // Example: "250" parses to 250.0, the fee is 250 * 10 / 100 = 25.0, and
                        // "%s" on a double prints its Double.toString form, so the field shows
                        // "25.0".
                        double dAmount = Double.parseDouble(s.toString());
                        double charges = dAmount * 10 / 100;
                        txtDiscountAmount.setText(String.format("%s", charges));
                    } catch (NumberFormatException e) {
                        // Text that is not yet a number, such as a lone ".", shows no fee.
                        txtDiscountAmount.setText(getString(R.string.pay_amount));
                    }
                }
                // An empty amount resets the fee field to the pay_amount string; the receivable
                // was already emptied at the top of this method.
                if (s.length() == 0) {
                    txtDiscountAmount.setText(getString(R.string.pay_amount));
                }
            }
        });
        // The Done key requests the receivable for amount minus fee, showing the progress dialog
        // while it waits.
        etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the default editor handling still runs for
                // them.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (etAmount.getText().length() > 0) {
                        // Hides the keyboard before the blocking dialog appears.
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        try {
                            // Example: amount "250" and fee "25.0" give 250 - 25 = 225.0 as
                            // floats, sent as "225.0". If either text does not parse, such as a
                            // fee field still holding the pay_amount string, the catch marks the
                            // amount field and no request is sent.
                            performGetCurrencyRequest(payCurrency, String.valueOf(Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtDiscountAmount.getText().toString())), true);
                        } catch (NumberFormatException e) {
                            etAmount.setError("Please enter amount");
                        }
                    } else {
                        etAmount.setError("Please enter amount");
                    }
                    // Returning true consumes the Done action whether or not a request was sent.
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Passes rlmain and the activity to CustomFontFamily.ReplaceFont; it is called again after
     * each text and typeface change on tvCurrentBuyOrders.
     */
    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlmain, getActivity());
    }

    /**
     * Picks the currency and Max button drawables and text colors for night or day mode, with EUR
     * drawn as selected to match the starting payCurrency. The drawables go into fields for
     * onClick to reuse.
     */
    private void setButtonColor() {
        // homeactivity comes from BaseFragment; the night-mode flag chooses which palette applies
        // here, in SetTheme and in onClick.
        if (Global.GetNightMode(homeactivity)) {
            btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            btnSolidDrawable1 = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnSolidDrawable1.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            btnDefaultDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            // In night mode the unselected button is outlined in the accent color; in day mode it
            // is filled with colorDisable instead.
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
     * onViewCreated runs after onCreateView has returned, so every view field SetTheme reads is
     * already bound.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the shared queue, which is still null if no request was made while this fragment
        // existed.
        Global.StopQueue(queue);
    }

    /**
     * Chooses one set of colors and drawables per mode, then applies them in one shared block
     * after the if/else, so each branch must assign every local that block reads.
     */
    private void SetTheme() {
        int bgColor, btnBorderColor, btnTextColor, lableTextColor, btnBuyTextColor;
        GradientDrawable gdSolidButton, gdDefaultButton;
        GradientDrawable gDrawableTextView, gDrawableEditText;
        if (Global.GetNightMode(homeactivity)) {
            bgColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            btnBuyTextColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            lableTextColor = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            btnBorderColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            btnTextColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);

            /**
             * Edit Text Border Drawable
             * **/
            LinearLayout.LayoutParams amountParams = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable gdrawableET = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            gdrawableET.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            gdrawableET.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            // Sizes the amount field's drawable from that field's layout params before setting it
            // as the background.
            gdrawableET.setSize(amountParams.width, amountParams.height);
            etAmount.setBackground(gdrawableET);
            /**
             * Button Drawable Solid
             * **/
            gdSolidButton = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            gdSolidButton.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            /**
             * Button Drawable Border
             * **/

            gdDefaultButton = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            gdDefaultButton.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            /**
             * TextView Drawable For "Pay Amount"
             * **/
            gDrawableTextView = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            gDrawableTextView.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            gDrawableTextView.setColor(ContextCompat.getColor(homeactivity, R.color.white));

            /**
             * Edit Text Drawable
             * **/
            gDrawableEditText = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            gDrawableEditText.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            gDrawableEditText.setColor(ContextCompat.getColor(homeactivity, R.color.white));


        } else {
            bgColor = ContextCompat.getColor(homeactivity, R.color.white);
            lableTextColor = ContextCompat.getColor(homeactivity, R.color.black);
            btnBuyTextColor = ContextCompat.getColor(homeactivity, R.color.white);
            btnBorderColor = ContextCompat.getColor(homeactivity, R.color.text_color_grey);
            btnTextColor = ContextCompat.getColor(homeactivity, R.color.black);


            /**
             * Edit Text Border Drawable
             * **/
            LinearLayout.LayoutParams amountParams = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable gdrawableET = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            gdrawableET.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            gdrawableET.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            gdrawableET.setSize(amountParams.width, amountParams.height);
            etAmount.setBackground(gdrawableET);

            /**
             * Button Drawable Solid
             * **/
            gdSolidButton = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            gdSolidButton.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            /**
             * Button Drawable Border
             * **/

            gdDefaultButton = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            gdDefaultButton.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));

            /**
             * TextView Drawable For "Pay Amount"
             * **/
            gDrawableTextView = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            gDrawableTextView.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            gDrawableTextView.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));


            /**
             * Edit Text Drawable
             * **/
            gDrawableEditText = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            gDrawableEditText.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            gDrawableEditText.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));

        }

        /**
         * Set Backgound As Per NightMode
         * **/
        rlmain.setBackgroundColor(bgColor);

        /**
         * Set Lable Text Color
         * **/
        tvCurrentBuyOrders.setTextColor(btnTextColor);
        // Labels use lableTextColor, while the orders toggle uses btnTextColor so it matches the
        // button text in each mode.
        tvPayCurrency.setTextColor(lableTextColor);
        tvLablePayAmount.setTextColor(lableTextColor);
        tvLableReceiveAmount.setTextColor(lableTextColor);

        /**
         * Set Drawable TextView Edittext Drawable
         * **/

        txtDiscountAmount.setBackground(gDrawableTextView);
        etReceivableAmount.setBackground(gDrawableEditText);


        // btnBuy text takes btnBuyTextColor, which equals bgColor in both modes.
        btnBuy.setTextColor(btnBuyTextColor);
        // Cancel text takes btnBorderColor so it matches the outline drawn by gdDefaultButton.
        btnCancel.setTextColor(btnBorderColor);

        // Buy is filled and Cancel outlined in both modes; only the colors differ.
        btnBuy.setBackground(gdSolidButton);

        btnCancel.setBackground(gdDefaultButton);

    }

    /**
     * Dispatches by view id. The currency buttons only change the selection and payCurrency, Max
     * and Buy start requests, the orders label toggles between fetching and hiding, and Cancel
     * hands back to the activity.
     */
    @Override
    public void onClick(final View view) {

        switch (view.getId()) {

            case R.id.btnEur:
                // Reuses the field drawables from setButtonColor, so EUR and USD swap the same two
                // objects back and forth.
                btnEur.setBackground(btnSolidDrawable);
                btnUsd.setBackground(btnDefaultDrawable);

                if (Global.GetNightMode(homeactivity)) {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));

                } else {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));

                }
                // Changes the selection and clears the receivable amount. No rate is requested
                // until Done, Max or Buy is used.
                payCurrency = "EUR";
                etReceivableAmount.setText("");
                break;

            case R.id.btnUsd:
                // Same steps as the EUR case with the two buttons' roles swapped.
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
            case R.id.btnMax:
                // The null check guards the focus lookup, since there may be no focused view when
                // Max is tapped.
                if (getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Fills the amount for the current payCurrency and then chains a rate request
                // without a second dialog.
                performGetMaxRequest();
                break;

            case R.id.btnBuy:
                // Only emptiness is checked here; the amount, fee and receivable texts go to the
                // server as they are, so the receivable may be empty if no rate has come back
                // since the last edit or currency change.
                if (etAmount.getText().length() > 0) {
                    performBuyRequest(payCurrency, etAmount.getText().toString(), txtDiscountAmount.getText().toString(), etReceivableAmount.getText().toString());
                } else {
                    etAmount.setError("Please enter amount");
                }
                break;

            case R.id.tvCurrentBuyOrders:
                // Expanding needs a network round trip, and the view swap happens in
                // loadingBuyOrder only on a true flag, so a failed fetch leaves isExpand true and
                // the form shown.
                if (isExpand) {
                    performOrderRequest();
                } else {
                    // Collapse path: restores the plain label, clears the rows, hides the list
                    // parts and shows the form again.
                    tvCurrentBuyOrders.setText("");
                    tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT);
                    tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Buy"));
                    setCustomFont();

                    isExpand = true;
                    // Clearing here matters because loadingBuyOrder appends to modelList without
                    // clearing it, so each fetch after a collapse starts from an empty list.
                    modelList.clear();
                    mAdapter.notifyDataSetChanged();

                    llHeader.setVisibility(View.GONE);
                    llNoOrder.setVisibility(View.GONE);
                    rvCurrentBuy.setVisibility(View.GONE);
                    rlBuyRipple.setVisibility(View.VISIBLE);
                    tvPayCurrency.setVisibility(View.VISIBLE);
                    // tvPayCurrency gets fresh wrap-content params when the form returns.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.BELOW);
                    tvPayCurrency.setLayoutParams(layoutParams);

                }

                break;
            case R.id.btnCancel:
                // Cancel leaves the screen through the activity's back handling; nothing on this
                // screen is reset first.
                homeactivity.onBackPressed();

                break;

            default:
                break;
        }
    }

    /**
     * Binds each OrderModel to a three-column row of price, amount and total, all already
     * formatted as strings by loadingBuyOrder. It keeps the list it is given by reference and
     * makes no copy.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

        private List<OrderModel> modelList;

        /**
         * The fragment passes its own modelList, so this field and the fragment field name the
         * same list.
         */
        OrderAdapter(List<OrderModel> modelList) {
            this.modelList = modelList;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvPrice, tvBTC, tvTotal;

            MyViewHolder(View view) {
                super(view);
                tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                tvBTC = (TextView) view.findViewById(R.id.tvBTC);
                tvTotal = (TextView) view.findViewById(R.id.tvTotal);

            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates list_item, which must hold the three TextView ids MyViewHolder
            // looks up.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The model values are set as is; all formatting was done when the models were built.
            holder.tvPrice.setText(modelList.get(position).getPrice());
            holder.tvBTC.setText(modelList.get(position).getBtc());
            holder.tvTotal.setText(modelList.get(position).getTotal());

        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so the count is zero until a fetch succeeds and again after
            // each collapse.
            return modelList.size();
        }
    }

    /**
     * True only when the active network is connected and is mobile or Wi-Fi. No active network, a
     * disconnected one, or any other type gives false, and each caller then shows a toast instead
     * of sending.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                    (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                            && activeNetworkInfo.isConnected())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh non-cancelable dialog on each call and keeps it in pDialog. The user cannot
     * dismiss it, so each path that shows one reaches hideProgressDialog in its success or error
     * listener.
     */
    public void showProgressDialog(String strMessage) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(strMessage);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        if (!pDialog.isShowing())
            pDialog.show();

    }

    /**
     * Needs a prior showProgressDialog, since pDialog is null until the first one; every caller
     * pairs the two calls.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Shown whenever isNetworkAvailable is false; no request is queued in that case.
     */
    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the keyboard, then fetches the current buy orders if a network is up.
     */
    private void performOrderRequest() {
        if (inputManager != null && getActivity().getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        if (isNetworkAvailable()) {
            // The first request builds the Volley queue in the queue field. The add in
            // loadingBuyOrder uses that queue.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String strURL = "https://exchange.example/api/v1/stellar/buy/orders";
            loadingBuyOrder(strURL);
        } else
            performCheckConnection();
    }

    /**
     * GETs the order list. On a true flag it appends one row per entry, swaps the form for the
     * list, flips the label to its collapse form in bold and sets isExpand false; on a false flag
     * it only shows the message.
     */
    private void loadingBuyOrder(String strURL) {
        showProgressDialog("Receiving...");

        Log.e(TAG, "STELLAR URL : " + strURL);
        JsonObjectRequest jsReq = new JsonObjectRequest(Request.Method.GET, strURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is hidden before parsing, so a parse error below does not
                        // leave it on screen.
                        hideProgressDialog();
                        Log.d(TAG, response.toString());
                        try {
                            if (response.getBoolean("flag")) {
                                // data arrives as a string holding a JSON array, so it is parsed
                                // again, and each element is parsed again the same way.
                                JSONArray jArr = new JSONArray(response.getString("data"));
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject jData = new JSONObject(jArr.getString(i));
                                    // Example: receive_amount 90 and sell_amount 300 give price 90
                                    // / 300 = 0.30 shown as "$0.30", amount "300.00" and total
                                    // "$90.00". "%.2f" here uses the default locale, so the
                                    // decimal separator follows the device settings.
                                    OrderModel orderModel = new OrderModel(
                                            "$" + String.format("%.2f", Double.parseDouble(jData.getString("receive_amount")) / jData.getDouble("sell_amount")),
                                            String.format("%.2f", jData.getDouble("sell_amount")),
                                            "$" + String.format("%.2f", jData.getDouble("receive_amount")));
                                    modelList.add(orderModel);
                                }
                                // An empty result shows the no-order panel in place of rows; the
                                // form is hidden and the header shown either way.
                                if (modelList.size() > 0) {
                                    rvCurrentBuy.setVisibility(View.VISIBLE);
                                    llNoOrder.setVisibility(View.GONE);
                                } else {
                                    llNoOrder.setVisibility(View.VISIBLE);
                                }
                                rlBuyRipple.setVisibility(View.GONE);
                                tvPayCurrency.setVisibility(View.GONE);


                                // Notifies after the loop so all appended rows appear together.
                                mAdapter.notifyDataSetChanged();
                                tvCurrentBuyOrders.setText("");
                                tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT_BOLD);
                                tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersCollapse, "Buy"));
                                setCustomFont();
                                isExpand = false;

                                llHeader.setVisibility(View.VISIBLE);
                                // The server message is toasted on both outcomes.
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
                // Errors leave isExpand and the views as they were, so the user can tap the label
                // again to retry.
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_LONG).show();
            }
        }
        ) {

            // Sends only Authorization, and only when ExchangeFragment.token is set; otherwise the
            // header map is empty.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                return params;
            }

        };
        // A 30 s timeout, no retry, and a backoff multiplier of 1. The same policy is used for
        // every request on this screen.
        jsReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every caller creates the queue before reaching this method, so queue is non-null here.
        queue.add(jsReq);
    }

    /**
     * Hides the keyboard, then posts the buy order if a network is up.
     */
    private void performBuyRequest(String payCurrency, String payAmount, String fees, String recivAmount) {
        if (inputManager != null && getActivity().getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        if (isNetworkAvailable()) {
            // The same queue as the other request paths.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String strURL = "https://exchange.example/api/v1/stellar/buy";

            loadingBuyStellar(strURL, payCurrency, payAmount, fees, recivAmount);
        } else
            performCheckConnection();
    }

    /**
     * POSTs the four values as a JSON body and toasts the server message on success; the screen
     * fields are left as they are.
     */
    private void loadingBuyStellar(String strURL, String payCurrency, String payAmount, String fees, String recivAmount) {
        showProgressDialog("Sending request...");

        try {
            JSONObject jObj = new JSONObject();
            jObj.put("pay_currency", payCurrency);
            jObj.put("pay_amount", payAmount);
            jObj.put("fees", fees);
            // All four values are strings; the fee is the field text such as "25.0", and
            // receive_amount may be "".
            jObj.put("receive_amount", recivAmount);

            JsonObjectRequest jsReq = new JsonObjectRequest(Request.Method.POST, strURL, jObj,
                    new Response.Listener<JSONObject>() {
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
            }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // The POST names a JSON content type next to the token; the GET requests on
                    // this screen send only Authorization.
                    headers.put("Content-Type", "application/json");
                    if (ExchangeFragment.token != null)
                        headers.put("Authorization", "Bearer " + ExchangeFragment.token);

                    return headers;
                }

            };
            jsReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsReq);

        } catch (JSONException ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Queues a rate request if a network is up; isDisplay decides whether that request shows and
     * hides a dialog.
     */
    private void performGetCurrencyRequest(String payCurrency, String payAmount, Boolean isDisplay) {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String strURL = "https://exchange.example/api/v1/getStellarRate";
            getBuyCurrency(strURL, payCurrency, payAmount, isDisplay);
        } else
            performCheckConnection();
    }

    /**
     * GETs the rate for a currency and a net amount passed as query parameters and writes the
     * result into etReceivableAmount. isDisplay gates both the show and the hide, so the dialog
     * calls stay paired.
     */
    private void getBuyCurrency(String strURL, final String payCurrency, final String ammount, final Boolean isDisplay) {
        if (isDisplay)
            showProgressDialog("Receiving amount...");

        Log.e(TAG, "URL : " + strURL + "?currency=" + payCurrency + "&amount=" + ammount);
        // Example: EUR and "225.0" append ?currency=EUR&amount=225.0 to strURL.
        String URL = strURL + "?currency=" + payCurrency + "&amount=" + ammount;
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isDisplay)
                            hideProgressDialog();
                        Log.e(TAG, "Ripple Response : " + response);
                        try {

                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getBoolean("flag")) {
                                etReceivableAmount.setText("");
                                // The data value is shown as the server sent it. A false flag
                                // empties the field in the else branch below, so it never keeps a
                                // rate from an earlier amount.
                                etReceivableAmount.setText(String.format("%s", jObj.getString("data")));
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
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                // Logs only the header names, not the token value.
                Log.e(TAG, "Param Header : " + params.keySet().toString());
                return params;
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The response may arrive after further edits; it still writes into the receivable field
        // when it does.
        queue.add(jsonObjReq);
    }

    /**
     * Queues the profile request behind the Max button if a network is up.
     */
    private void performGetMaxRequest() {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String strURL = "https://exchange.example/api/v1/profile";
            getMaxCurrency(strURL);
        } else
            performCheckConnection();
    }

    /**
     * Fetches the profile and fills the amount with the wallet balance that matches payCurrency,
     * then asks for the rate on that balance minus the fee.
     */
    private void getMaxCurrency(String strURL) {

        showProgressDialog("Receiving value...");

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();
                        Log.e(TAG, "Response : " + response);
                        try {

                            JSONObject jObj = new JSONObject(response);
                            // data and wallets arrive as strings and are parsed again into an
                            // object and an array.
                            JSONObject jObjData = new JSONObject(jObj.getString("data"));
                            JSONArray jArrWallets = new JSONArray(jObjData.getString("wallets"));

                            for (int i = 0; i < jArrWallets.length(); i++) {
                                JSONObject jWallet = new JSONObject(jArrWallets.get(i).toString());

                                // Compares with the payCurrency field, ignoring case, so "eur"
                                // matches EUR; if no wallet matches, the amount stays as it was
                                // and no rate request is sent.
                                if (jWallet.getString("currency").equalsIgnoreCase(payCurrency)) {
                                    // Locale.US keeps a dot as the separator so parseFloat below
                                    // can read it. Example: 12.5 becomes "12.5000000000", setText
                                    // runs the watcher, which sets the fee to 1.25 before the next
                                    // line reads it, and 12.5 - 1.25 = 11.25 goes out as "11.25".
                                    etAmount.setText(String.format(Locale.US, "%.10f", jWallet.getDouble("max_available_amount")));
                                    // isDisplay is false here because this response has already
                                    // dismissed its own dialog. The rate request then shows none
                                    // and hides none. As on the Done key path, the amount is sent
                                    // with the fee taken off.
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
                // On error the amount field is untouched and no rate request follows.
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                Log.e(TAG, "Param Header : " + params.keySet().toString());
                return params;
            }

        };
        // Same single-try 30 s policy as the other requests, added to the shared queue.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }
}
