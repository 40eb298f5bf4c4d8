/*
 * Lets the user sell ether from a form: typing an amount shows a 10% fee, the keyboard Done action
 * looks up a rate to fill the receivable field, and the sell button posts amount, fee, receivable
 * and the chosen EUR or USD currency. The Max button loads the ether wallet's available amount,
 * writes it into the amount field, which recomputes the fee through the text watcher, then repeats
 * the rate lookup without a dialog. Tapping the orders header alternates between fetching the
 * sell-order list and restoring the form. All requests share one lazily built Volley queue and one
 * progress dialog field.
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
 * The view fields are assigned once in onCreateView and then read by the click handler and by the
 * Volley callbacks, which run later on the main thread. Request methods build the queue field on
 * first use. SetTheme then needs those views to exist, which is why it runs from onViewCreated.
 */
public class SellEthereumFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SellRippleFragment";
    RecyclerView rvCurrentBuy;
    RequestQueue queue;
    Button btnBuy, btnCancel, btnEur, btnUsd, btnMax;
    OrderAdapter mAdapter;
    EditText etAmount, etReceivableAmount;
    /**
     * Starts as "EUR", matching the EUR button that setButtonColor draws as selected. The rate
     * lookup and the sell request both read it, and the EUR and USD clicks rewrite it.
     */
    String payCurrency = "EUR";
    /**
     * The same list instance is handed to OrderAdapter, so loadingSellOrder and the collapse
     * branch of onClick change it in place and then call notifyDataSetChanged to refresh the rows.
     */
    List<OrderModel> modelList = new ArrayList<>();
    /**
     * Holds only the most recently created dialog. hideProgressDialog dismisses whatever this
     * field points to at the moment it runs.
     */
    ProgressDialog pDialog;
    /**
     * Shows either the computed fee or the pay_amount string. The Done action and getMaxCurrency
     * parse its text back into a number and subtract it from the amount.
     */
    EditText txtDiscountAmount;
    TextView tvCurrentBuyOrders, tvPayCurrency, tvCurrencyType, tvLableReceiveAmount, tvLablePayAmount;
    /**
     * True while the order list is hidden, so the next header tap fetches orders. False while the
     * list is shown, so the next tap collapses it. Only a successful fetch sets it to false, and
     * only the collapse branch sets it back to true.
     */
    Boolean isExpand;
    LinearLayout llHeader, llNoOrder;
    /**
     * Built by setButtonColor for the current night or day mode. onClick reuses the solid and
     * default drawables to swap which currency button looks selected, so they must exist before
     * the first click.
     */
    GradientDrawable btnDefaultDrawable, btnSolidDrawable, btnSolidDrawable1;
    InputMethodManager imm;
    RelativeLayout rlmain, rlBuyRipple;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_ripple, container, false);

        // Begins in the collapsed state: the list is hidden and the header offers to expand.
        isExpand = true;

        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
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

        // The currency label and the action button text are set in code rather than taken from the
        // layout.
        tvCurrencyType.setText(getString(R.string.eth));

        btnEur.setOnClickListener(this);
        btnUsd.setOnClickListener(this);

        rvCurrentBuy = (RecyclerView) view.findViewById(R.id.rvRippleCurrentBuy);
        btnBuy = (Button) view.findViewById(R.id.btnBuy);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnMax = (Button) view.findViewById(R.id.btnMax);
        // The button with id btnBuy is relabelled as sell. Its click builds the sell request in
        // onClick.
        btnBuy.setText(getString(R.string.sell));

        btnMax.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvCurrentBuyOrders.setOnClickListener(this);

        // "Sell" fills the placeholder in the expand string. The collapse string used in
        // loadingSellOrder receives the same argument.
        tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Sell"));

        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        setCustomFont();
        // Must run before any currency button is clicked, because onClick assigns the drawable
        // fields that this call creates.
        setButtonColor();

        // The adapter keeps a reference to modelList rather than its own list, so both sides see
        // the same rows.
        mAdapter = new OrderAdapter(modelList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvCurrentBuy.setLayoutManager(mLayoutManager);
        rvCurrentBuy.setItemAnimator(new DefaultItemAnimator());
        rvCurrentBuy.setAdapter(mAdapter);
        // The list does not run nested scrolling of its own, so it scrolls together with its
        // enclosing layout.
        rvCurrentBuy.setNestedScrollingEnabled(false);

        // Fires on every change to the amount, including the setText in getMaxCurrency. That
        // programmatic change is what refreshes the fee before the Max path reads it.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A receivable quoted for the earlier amount no longer holds.
                etReceivableAmount.setText("");
                if (charSequence.length() > 0) {
                    etAmount.setError(null);

                    // fee is 10% of the entered amount
                    try {
                        // A worked case: an entry of "200" gives 200 * 10 / 100 = 20.0, which is
                        // shown as "20.0".
                        double discount = Double.parseDouble(charSequence.toString()) * 10 / 100;
                        txtDiscountAmount.setText(String.format("%s", discount));
                    } catch (NumberFormatException e) {
                        // Text that is not yet a number, such as a lone ".", shows no fee.
                        txtDiscountAmount.setText(getString(R.string.pay_amount));
                    }
                }
                // When the field is cleared, the fee box returns to its pay_amount text instead of
                // showing a number.
                if (charSequence.length() == 0) {
                    txtDiscountAmount.setText(getString(R.string.pay_amount));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Only the Done action is handled. It hides the keyboard and requests a rate for the net
        // amount, which is the amount minus the fee.
        etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etAmount.getText().length() > 0) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        try {
                            // With amount "200" and fee "20.0", the value passed is 200 - 20 =
                            // "180.0". If either field's text does not parse as a float, for
                            // example when the fee box holds its pay_amount text, the catch below
                            // marks the amount field instead.
                            performGetCurrencyRequest(payCurrency, String.valueOf(Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtDiscountAmount.getText().toString())), true);
                        } catch (NumberFormatException e) {
                            etAmount.setError("Please enter amount");
                        }
                    } else {
                        etAmount.setError("Please enter amount");
                    }
                    // Returning true consumes the Done action. Returning false for other actions
                    // leaves them to the default editor handling.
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
        // Runs after onCreateView has assigned every view field that SetTheme styles.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the shared queue to Global.StopQueue when the fragment is destroyed. The field is
        // still null here if no request was ever made.
        Global.StopQueue(queue);
    }

    /**
     * Picks background, text and button colours from Global.GetNightMode. It builds drawables for
     * the amount field, the fee box, the receivable field and the sell and cancel buttons, then
     * applies them all in the shared block at the end.
     */
    private void SetTheme() {
        int BgBackground = 0, txtColor = 0, btnTxtColor, btnCancelTxtColor, tvCurrentBuyOrdersTextColor;
        GradientDrawable btnBuyDrawable, btnCancleDrawable, txtDiscountAmountDrawable, etPayAmountDrawable;
        if (Global.GetNightMode(homeactivity)) {
            BgBackground = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            btnTxtColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            txtColor = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            btnCancelTxtColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            tvCurrentBuyOrdersTextColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);

            LinearLayout.LayoutParams amountLayoutParams = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable edittextDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            edittextDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            edittextDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            // Sizes the amount background to the width and height in the field's layout params.
            // Both branches do this for etAmount only.
            edittextDrawable.setSize(amountLayoutParams.width, amountLayoutParams.height);
            etAmount.setBackground(edittextDrawable);

            // The sell button gets the night accent colour as a solid fill, and the cancel button
            // gets an accent-coloured 2px border.
            btnBuyDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnBuyDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnCancleDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            btnCancleDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtDiscountAmountDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            txtDiscountAmountDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            txtDiscountAmountDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            etPayAmountDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etPayAmountDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            etPayAmountDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.white));
        } else {
            BgBackground = ContextCompat.getColor(homeactivity, R.color.white);
            txtColor = ContextCompat.getColor(homeactivity, R.color.black);
            btnTxtColor = ContextCompat.getColor(homeactivity, R.color.white);
            btnCancelTxtColor = ContextCompat.getColor(homeactivity, R.color.text_color_grey);
            tvCurrentBuyOrdersTextColor = ContextCompat.getColor(homeactivity, R.color.black);

            LinearLayout.LayoutParams amountLayoutParams = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable edittextDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            edittextDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            edittextDrawable.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            edittextDrawable.setSize(amountLayoutParams.width, amountLayoutParams.height);
            etAmount.setBackground(edittextDrawable);

            // In day mode the sell button is filled with the primary colour, and the cancel border
            // and the fee box stroke use grey.
            btnBuyDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnBuyDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnCancleDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            btnCancleDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            txtDiscountAmountDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            txtDiscountAmountDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            txtDiscountAmountDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));

            etPayAmountDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etPayAmountDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            etPayAmountDrawable.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
        }
        // Applied after either branch, so every colour variable is set at this point whichever
        // mode was chosen.
        rlmain.setBackgroundColor(BgBackground);
        tvCurrentBuyOrders.setTextColor(tvCurrentBuyOrdersTextColor);
        tvPayCurrency.setTextColor(txtColor);
        tvLablePayAmount.setTextColor(txtColor);
        tvLableReceiveAmount.setTextColor(txtColor);

        // Sets the pay label text here, the same in both modes.
        tvLablePayAmount.setText(getString(R.string.eth_amount));

        txtDiscountAmount.setBackground(txtDiscountAmountDrawable);
        etReceivableAmount.setBackground(etPayAmountDrawable);

        btnBuy.setTextColor(btnTxtColor);
        btnCancel.setTextColor(btnCancelTxtColor);
        btnBuy.setBackground(btnBuyDrawable);
        btnCancel.setBackground(btnCancleDrawable);
    }

    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlmain, getActivity());
    }

    /**
     * Draws EUR as the selected currency, to match the initial payCurrency, and USD as unselected.
     * It also styles the Max button. The two currency drawables are kept in fields so onClick can
     * swap them later.
     */
    private void setButtonColor() {
        if (Global.GetNightMode(homeactivity)) {

            // Night mode uses two separate solid drawables, one for EUR and one for Max, both
            // filled with the accent colour.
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
            // In day mode the Max button uses the default grey-filled drawable with
            // primary-coloured text, rather than the solid selected look.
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
     * Binds each OrderModel to one row. The list it reads is the fragment's modelList, which is
     * filled by loadingSellOrder.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

        private List<OrderModel> modelList;

        OrderAdapter(List<OrderModel> modelList) {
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
            // Each row shows the three strings that loadingSellOrder already formatted: price,
            // amount and total. No formatting happens here.
            holder.tvPrice.setText(modelList.get(position).getPrice());
            holder.tvBTC.setText(modelList.get(position).getBtc());
            holder.tvTotal.setText(modelList.get(position).getTotal());
        }

        @Override
        public int getItemCount() {
            return modelList.size();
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

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The same listener is registered on the EUR, USD,
        // Max, sell and cancel buttons and on the orders header.
        switch (view.getId()) {
            case R.id.btnEur:
                // The drawables swap so that EUR looks selected. The text colours in each branch
                // are chosen to contrast with the solid or outlined background for the current
                // mode.
                btnEur.setBackground(btnSolidDrawable);
                btnUsd.setBackground(btnDefaultDrawable);

                if (Global.GetNightMode(homeactivity)) {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                } else {
                    btnUsd.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnEur.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                }
                // Clearing the receivable drops any quote made for the other currency. A new quote
                // appears only after the next Done action or Max press.
                payCurrency = "EUR";
                etReceivableAmount.setText("");
                break;
            case R.id.btnUsd:
                // This mirrors the EUR case with the roles reversed: USD takes the solid drawable,
                // and the receivable is cleared for the same reason.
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
                // Only an empty amount is rejected here. The amount, fee and receivable texts are
                // sent exactly as they appear in their fields, with no parsing.
                if (etAmount.getText().length() > 0) {
                    // fees comes from txtDiscountAmount, which holds the computed fee whenever
                    // etAmount is non-empty. receiveAmount is whatever the last rate lookup put in
                    // etReceivableAmount, and is empty if none succeeded since the amount or
                    // currency last changed.
                    performSellRequest(payCurrency, etAmount.getText().toString(), txtDiscountAmount.getText().toString(), etReceivableAmount.getText().toString());
                } else {
                    etAmount.setError("Please enter amount");
                }
                break;
            case R.id.btnCancel:
                // Cancel leaves the screen by delegating to the activity's back handling.
                homeactivity.onBackPressed();
                break;
            case R.id.tvCurrentBuyOrders:
                // When collapsed, a tap only starts the fetch. The header text, the flag and the
                // visibility changes wait for a successful response in loadingSellOrder.
                if (isExpand) {
                    performOrderRequest();
                } else {
                    // The header is cleared and reset to the plain typeface before the expand text
                    // is applied. setCustomFont then reapplies the custom font across rlmain.
                    tvCurrentBuyOrders.setText("");
                    tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT);
                    tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand, "Sell"));
                    setCustomFont();
                    isExpand = true;
                    // The list is emptied here because loadingSellOrder appends to modelList
                    // rather than replacing it, so the next expand starts from no rows.
                    modelList.clear();
                    mAdapter.notifyDataSetChanged();
                    llHeader.setVisibility(View.GONE);
                    llNoOrder.setVisibility(View.GONE);
                    rvCurrentBuy.setVisibility(View.GONE);
                    rlBuyRipple.setVisibility(View.VISIBLE);
                    tvPayCurrency.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnMax:
                // The keyboard is hidden only when some view has focus, since getCurrentFocus
                // returns null otherwise.
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                performGetMaxRequest();
                break;
        }
    }

    //check internet connection
    private boolean isNetworkAvailable() {
        // Reads the active network from the system connectivity service.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Returns true only when the active network is connected and its type is mobile or
            // wifi. Any other connected type, or no active network at all, returns false.
            return ((activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) || ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) && activeNetwork.isConnected()));
        } else {
            return false;
        }
    }

    //if no internet connection
    private void performCheckConnection() {
        // Every request path calls this instead of sending when isNetworkAvailable is false.
        // Nothing is queued in that case.
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    //progress dialog
    public void showProgressDialog(String message) {
        // Creates a new non-cancelable dialog on every call and replaces the previous reference,
        // which is why the isShowing check just below always sees a fresh dialog.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();
    }

    //hide progress dialog
    private void hideProgressDialog() {
        // Precondition: showProgressDialog has run at least once, since pDialog is null before
        // that. The isShowing check makes a repeated hide harmless.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    //perform get data request
    private void performOrderRequest() {
        // Hides the keyboard before fetching, when a view holds focus, so the list is not covered
        // when it appears.
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        if (isNetworkAvailable()) {
            // Whichever request path runs first builds the queue; the others reuse it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingSellOrder("https://exchange.example/api/v1/ethereum/sell/orders");
        } else {
            performCheckConnection();
        }
    }

    //load current sell orders
    private void loadingSellOrder(final String url) {
        // Sends a GET with no body. The response JSON must have "flag" and "message", and when
        // flag is true it must also have "data", a JSON array of order objects.
        showProgressDialog("Receiving...");
        Log.e(TAG, "URL : " + url);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e(TAG, response.toString());
                try {
                    // When flag is false only the message is shown, so the form stays visible and
                    // isExpand stays true.
                    if (response.getBoolean("flag")) {
                        JSONArray jsonArray = new JSONArray(response.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObj = new JSONObject(jsonArray.getString(i));
                            // Price is receive_amount divided by sell_amount. For example,
                            // receive_amount "150" and sell_amount 0.5 give "$300.00", with amount
                            // "0.50" and total "$150.00". The price and total are always prefixed
                            // with "$".
                            OrderModel order = new OrderModel("$" + String.format("%.2f", Double.parseDouble(dataObj.getString("receive_amount")) / dataObj.getDouble("sell_amount")), String.format("%.2f", dataObj.getDouble("sell_amount")), ("$" + String.format("%.2f", dataObj.getDouble("receive_amount"))));
                            modelList.add(order);
                        }
                        // An empty array still counts as success: the no-order panel appears in
                        // place of the list, and the header still switches to its collapse state.
                        if (modelList.size() > 0) {
                            rvCurrentBuy.setVisibility(View.VISIBLE);
                            llNoOrder.setVisibility(View.GONE);
                        } else {
                            llNoOrder.setVisibility(View.VISIBLE);
                        }
                        // Hides the sell form and the currency label so the order list takes their
                        // place.
                        rlBuyRipple.setVisibility(View.GONE);
                        tvPayCurrency.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                        tvCurrentBuyOrders.setText("");
                        tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT_BOLD);
                        tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersCollapse, "Sell"));
                        setCustomFont();
                        // From this point the next header tap runs the collapse branch in onClick
                        // rather than another fetch.
                        isExpand = false;
                        llHeader.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed or missing field stops the update part-way, so any orders
                    // already added stay in modelList and the view is not switched.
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
                // The header is sent only when ExchangeFragment.token is non-null. Otherwise the
                // request goes out with no Authorization header.
                if (ExchangeFragment.token != null) {
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return params;
            }
        };

        // Every request here uses the same policy: a 30 s timeout, no retry, backoff multiplier
        // 1.0.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    //perform sell request
    private void performSellRequest(String receive_currency, String sellAmount, String fees, String receiveAmount) {
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingSellEthereum("https://exchange.example/api/v1/ethereum/sell", receive_currency, sellAmount, fees, receiveAmount);
        } else {
            performCheckConnection();
        }
    }

    //send sell ethereum request
    private void loadingSellEthereum(final String url, final String receive_currency, String sellAmount, String fees, String receiveAmount) {
        // Posts a JSON body. Whatever the server answers, success only shows its "message" field,
        // and the form is left as it was.
        showProgressDialog("Sending request...");
        try {
            // All four values are put as strings, exactly as taken from the fields, so an empty
            // receivable is sent as an empty string.
            JSONObject params = new JSONObject();
            params.put("receive_currency", receive_currency);
            params.put("receive_amount", receiveAmount);
            params.put("fees", fees);
            params.put("sell_amount", sellAmount);

            Log.e(TAG, "Data : " + params.toString());

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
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
                    HashMap<String, String> headers = new HashMap<>();
                    // Declares a JSON content type alongside the optional bearer token, to match
                    // the JSON object body.
                    headers.put("Content-Type", "application/json");
                    if (ExchangeFragment.token != null) {
                        headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                    }
                    return headers;
                }

            };
            req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isDisplay is true when the user pressed Done, which shows a dialog. It is false when called
     * from getMaxCurrency, where the lookup runs silently after that request's own dialog has
     * already closed.
     */
    private void performGetCurrencyRequest(String pay_currency, String amount, Boolean isDisplay) {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            getSellCurrency("https://exchange.example/api/v1/getEthereumRate", pay_currency, amount, isDisplay);
        } else {
            performCheckConnection();
        }
    }

    //Get receivable amount from the current rate
    private void getSellCurrency(final String url, final String pay_currency, final String amount, final Boolean isDisplay) {
        // The dialog is shown and hidden only when isDisplay is true, so the silent call never
        // touches pDialog.
        if (isDisplay) {
            showProgressDialog("Receiving amount...");
        }
        Log.e(TAG, "Sell Bit URL : " + url + "?currency=" + pay_currency + "&amount=" + 1);
        // The query always asks for amount=1 in the chosen currency. The net amount is never sent;
        // it is combined with the returned rate locally in onResponse.
        String sellValueURL = url + "?currency=" + pay_currency + "&amount=" + 1;
        StringRequest req = new StringRequest(Request.Method.GET, sellValueURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String resultResponse) {
                if (isDisplay) {
                    hideProgressDialog();
                }
                Log.e(TAG, "Response : " + resultResponse);
                try {
                    JSONObject response = new JSONObject(resultResponse);
                    if (response.getBoolean("flag")) {
                        // The receivable is the net amount divided by the returned "data". For
                        // example, amount "180.0" with data 2000 gives 0.09, shown as
                        // "0.0900000000". Locale.US keeps the decimal separator a dot.
                        etReceivableAmount.setText("" + String.format(Locale.US, "%.10f", Double.parseDouble(String.valueOf(Float.parseFloat(amount) / response.getDouble("data")))));
                    } else {
                        // A false flag clears the receivable rather than leaving a stale value in
                        // the field.
                        etReceivableAmount.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isDisplay) {
                    hideProgressDialog();
                }
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (ExchangeFragment.token != null) {
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                // Logs only the header names, never the token value.
                Log.e(TAG, "Param Header : " + params.keySet().toString());
                return params;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    private void performGetMaxRequest() {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            getMaxCurrency("https://exchange.example/api/v1/profile");
        } else {
            performCheckConnection();
        }
    }

    /**
     * Expects "data" to hold a JSON object whose "wallets" string is a JSON array of objects with
     * "currency" and "max_available_amount".
     */
    private void getMaxCurrency(String url) {
        showProgressDialog("Receiving value...");
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resultResponse) {
                hideProgressDialog();
                Log.e(TAG, "Response : " + resultResponse);
                try {
                    JSONObject response = new JSONObject(resultResponse);
                    JSONObject dataObj = new JSONObject(response.getString("data"));
                    JSONArray walletsary = new JSONArray(dataObj.getString("wallets"));
                    for (int i = 0; i < walletsary.length(); i++) {
                        JSONObject walletsObj = new JSONObject(walletsary.get(i).toString());
                        // Matches on the currency "eth", ignoring case. If several wallets match,
                        // each one overwrites the amount and starts its own rate lookup.
                        if (walletsObj.getString("currency").equalsIgnoreCase("eth")) {
                            // Formats with Locale.US and ten decimals, so the text parses back
                            // with Float.parseFloat. The setText runs the watcher, which rewrites
                            // the fee before the next line reads it. For example, 1.5 gives
                            // "1.5000000000" and a fee of 0.15.
                            etAmount.setText(String.format(Locale.US, "%.10f", walletsObj.getDouble("max_available_amount")));
                            // The net amount here is about 1.35, that is 1.5 minus 0.15 computed
                            // in float, and it is passed with isDisplay false so that no second
                            // dialog appears.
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
                if (ExchangeFragment.token != null) {
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                }

                Log.e(TAG, "Param Header : " + params.keySet().toString());
                return params;
            }
        };
        // This uses the same 30-second, no-retry policy as the other three requests.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

}
