/*
 * Drives a screen for selling XRP. The user types an XRP amount and sees a fee of ten percent of
 * it. The server is asked for a rate that fills the receivable field in the chosen currency, and
 * the sale is then posted. Clicks and the keyboard's Done action go through onClick and the editor
 * listener to pairs of methods: a perform* method checks the network and creates the shared queue
 * if needed, then a load/get method builds a Volley request and adds it to that queue. The
 * payCurrency, modelList and isExpand fields carry state between these paths.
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates the buy layout and relabels it for selling, and is itself the click listener for the
 * currency, max, sell, cancel and order-header views.
 */
public class SellRippleFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = "SellRippleFragment";
    LinearLayout llHeader, llNoOrder;
    Button btnEur, btnUsd, btnCancel, btnBuy, btnMax;
    /**
     * txtDiscountAmount is an EditText that shows the fee; its text is parsed back as the fee
     * whenever a quote is requested and is sent as fees in the sell request.
     */
    EditText etAmount, etReceivableAmount, txtDiscountAmount;
    RecyclerView rvCurrentBuy;
    OrderAdapter mAdapter;
    /**
     * True while the order list is collapsed: the next tap on the header loads orders, and a
     * successful load sets it false so the following tap collapses again.
     */
    Boolean isExpand;
    TextView tvCurrentBuyOrders, tvPayCurrency, tvLablePayAmount, tvLableReceiveAmount,tvCurrencyType;
    InputMethodManager imm;
    /**
     * Sent as receive_currency in the sell request and as the currency query of the rate request.
     * It starts as EUR to match the EUR button that setButtonColor draws as selected, and only
     * onClick changes it.
     */
    String payCurrency = "EUR";
    /**
     * The adapter holds this same list object, so adding to it or clearing it here and then
     * calling notifyDataSetChanged updates the rows on screen.
     */
    List<OrderModel> modelList = new ArrayList<>();
    /**
     * Replaced by each showProgressDialog call, so hideProgressDialog acts on whichever dialog was
     * created last.
     */
    ProgressDialog pDialog;
    /**
     * Built by setButtonColor and then swapped between the EUR and USD buttons in onClick to mark
     * the selected one; btnSolidDrawable1 is used only for the max button.
     */
    GradientDrawable btnSolidDrawable, btnDefaultDrawable,btnSolidDrawable1;
    /**
     * Created the first time a perform* method finds a network, and handed to Global.StopQueue in
     * onDestroy.
     */
    RequestQueue queue;
    /**
     * rlBuyRipple holds the sell form that is hidden while the order list shows; rlmain is the
     * root whose background colour and fonts are set.
     */
    RelativeLayout rlmain,rlBuyRipple;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the buying screen; the texts set below turn it into a sell
        // form.
        View rootView = inflater.inflate(R.layout.fragment_buy_ripple, container, false);

        // Starts collapsed, so the first tap on the order header fetches orders.
        isExpand = true;

        // requireNonNull throws a NullPointerException here if the fragment has no activity,
        // before any view is touched.
        imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);

        //Instantiate
        llHeader = rootView.findViewById(R.id.llHeader);
        llNoOrder = rootView.findViewById(R.id.llNoOrder);
        rlmain = rootView.findViewById(R.id.rlmain);
        rlBuyRipple = rootView.findViewById(R.id.rlBuyRipple);
        btnEur = rootView.findViewById(R.id.btnEur);
        btnUsd = rootView.findViewById(R.id.btnUsd);
        etAmount = rootView.findViewById(R.id.etAmount);
        etReceivableAmount = rootView.findViewById(R.id.etReceivableAmount);
        txtDiscountAmount = rootView.findViewById(R.id.txtDiscountAmount);
        tvCurrentBuyOrders = rootView.findViewById(R.id.tvCurrentBuyOrders);
        tvPayCurrency = rootView.findViewById(R.id.tvPayCurrency);
        tvLableReceiveAmount = rootView.findViewById(R.id.tvLableReceiveAmount);
        tvLablePayAmount = rootView.findViewById(R.id.tvLablePayAmount);
        tvCurrencyType = rootView.findViewById(R.id.tvCurrencyType);

        tvCurrencyType.setText(getString(R.string.xrp));

        //Click Listener
        btnEur.setOnClickListener(this);
        btnUsd.setOnClickListener(this);

        rvCurrentBuy = rootView.findViewById(R.id.rvRippleCurrentBuy);

        btnBuy = rootView.findViewById(R.id.btnBuy);
        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnMax = rootView.findViewById(R.id.btnMax);

        // The shared layout's buy button is relabelled to sell, but its clicks still arrive under
        // R.id.btnBuy in onClick.
        btnBuy.setText(getString(R.string.sell));

        btnMax.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvCurrentBuyOrders.setOnClickListener(this);

        // The format argument fills the shared header string so that it names sell orders.
        tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand,"Sell"));

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        setCustomFont();

        // Must run before any tap on a currency button, because onClick reuses the drawables this
        // method stores in fields.
        setButtonColor();

        // The adapter receives modelList itself, so loadingSellOrder and the collapse branch of
        // onClick change rows by editing that list.
        mAdapter = new OrderAdapter(modelList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvCurrentBuy.setLayoutManager(layoutManager);
        rvCurrentBuy.setItemAnimator(new DefaultItemAnimator());
        rvCurrentBuy.setAdapter(mAdapter);


        rvCurrentBuy.setNestedScrollingEnabled(false);

        // Recomputes the fee in txtDiscountAmount on every edit of the amount, including edits
        // made by setText from the max flow.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A receivable quoted for the earlier amount no longer holds.
                etReceivableAmount.setText("");
                if (s.length() > 0) {
                    etAmount.setError(null);
                    try {
                        // The fee is ten percent of the typed amount: 250 gives the text 25.0, and
                        // 0.5 gives 0.05.
                        double percentage = Double.parseDouble(s.toString()) * 10 / 100;
                        txtDiscountAmount.setText(String.format("%s", percentage));
                    } catch (NumberFormatException e) {
                        // Text that is not yet a number, such as a lone ".", shows no fee.
                        txtDiscountAmount.setText(getString(R.string.pay_amount));
                    }
                }

                // Clearing the field resets the fee text to the pay_amount string instead of
                // leaving the last fee.
                if (s.length() == 0) {
                    txtDiscountAmount.setText(getString(R.string.pay_amount));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Pressing Done asks for a quote on the amount after the fee; the answer fills
        // etReceivableAmount.
        etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    if (etAmount.getText().length() > 0) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        try {
                            // For an amount of 250 the fee field holds 25.0, so 225.0 is sent as
                            // the amount and a progress dialog is shown. Text in either field that
                            // is not a number, such as a lone ".", lands in the catch and marks
                            // the amount field instead.
                            performGetCurrencyRequest(payCurrency, String.valueOf(Float.parseFloat(etAmount.getText().toString()) - Float.parseFloat(txtDiscountAmount.getText().toString())), true);
                        } catch (NumberFormatException e) {
                            etAmount.setError("Please enter amount");
                        }
                    } else {
                        etAmount.setError("Please enter amount");
                    }
                    // Returning true consumes Done whether or not a request was sent; other
                    // actions return false and keep their default handling.
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Theming runs here, after onCreateView has already styled the currency and max buttons
        // through setButtonColor.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes null to Global.StopQueue when no request was ever made, because the queue is
        // created only on first use.
        Global.StopQueue(queue);
    }

    /**
     * Chooses night or day colours and drawables from Global.GetNightMode, then applies them to
     * the background, labels, fee and receivable fields, and the sell and cancel buttons.
     */
    private void SetTheme() {
        int BackgroundColor, DividorColor, TextColor, SecondaryColor, titleColor;
        // btnSolidDrawable here is a local that shadows the field of the same name, so the
        // drawables that setButtonColor stored for the currency buttons stay as they were.
        GradientDrawable border, removeborder, addborder, btnSolidDrawable;

        if (Global.GetNightMode(homeactivity)) {
            BackgroundColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            DividorColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            TextColor = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            SecondaryColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            titleColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            border = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            border.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            border.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            border.setSize(params.width, params.height);

            etAmount.setBackground(border);

            btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            addborder = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            addborder.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            removeborder = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            removeborder.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            removeborder.setColor(ContextCompat.getColor(homeactivity, R.color.white));

            // border is loaded again with the same stroke and fill for the receivable field, this
            // time without the size given to the amount field's border.
            border = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            border.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            border.setColor(ContextCompat.getColor(homeactivity, R.color.white));
        } else {
            BackgroundColor = ContextCompat.getColor(homeactivity, R.color.white);
            DividorColor = ContextCompat.getColor(homeactivity, R.color.white);
            TextColor = ContextCompat.getColor(homeactivity, R.color.black);
            SecondaryColor = ContextCompat.getColor(homeactivity, R.color.text_color_grey);
            titleColor = ContextCompat.getColor(homeactivity, R.color.black);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etAmount.getLayoutParams();

            border = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            border.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            border.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            border.setSize(params.width, params.height);

            etAmount.setBackground(border);

            btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            addborder = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            addborder.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));

            removeborder = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            removeborder.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            removeborder.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));

            border = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            border.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            border.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
        }
        rlmain.setBackgroundColor(BackgroundColor);
        tvCurrentBuyOrders.setTextColor(titleColor);
        tvPayCurrency.setTextColor(TextColor);
        tvLablePayAmount.setTextColor(TextColor);
        tvLableReceiveAmount.setTextColor(TextColor);
        tvLablePayAmount.setText(getString(R.string.xrp_amount));
        txtDiscountAmount.setBackground(removeborder);
        etReceivableAmount.setBackground(border);
        // DividorColor equals BackgroundColor in both branches, so the sell button's text takes
        // the page background colour over its solid fill.
        btnBuy.setTextColor(DividorColor);
        btnCancel.setTextColor(SecondaryColor);
        btnBuy.setBackground(btnSolidDrawable);
        btnCancel.setBackground(addborder);
    }

    /**
     * Hands rlmain to CustomFontFamily.ReplaceFont. The header code calls this again right after
     * it sets a typeface, so the font replacement comes last.
     */
    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlmain,getActivity());
    }

    /**
     * Draws EUR as selected and USD as unselected to match the starting value of payCurrency, and
     * keeps the drawables in fields so that onClick can swap them.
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

            // In day mode the max button gets the unselected style with primary-coloured text; in
            // night mode it gets a solid accent fill with black text.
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
     * Dispatches each click by view id. Switching currency clears the receivable amount, because
     * that amount was quoted in the other currency.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEur:
                // Swaps the stored drawables so that EUR looks selected; the text colours follow
                // the same night and day rule as setButtonColor.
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

            case R.id.btnMax:
                // The keyboard is hidden only when a view has focus, since the window token comes
                // from that view.
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(Objects.requireNonNull(getActivity().getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Fills the amount with the wallet's available XRP, then asks for a quote without
                // showing a second dialog.
                performGetMaxRequest();
                break;

            case R.id.btnBuy: {
                // Only checks that the amount is not empty. The fee and receivable texts are sent
                // as they are, so the receivable goes out as an empty string when no quote has
                // been fetched yet.
                if (etAmount.getText().length() > 0) {
                    performSellRequest(payCurrency, etAmount.getText().toString(), txtDiscountAmount.getText().toString(), etReceivableAmount.getText().toString());
                } else {
                    etAmount.setError("Please enter amount");
                }
                break;
            }
            case R.id.btnCancel:
                // Cancel leaves the screen through the host activity's back handling.
                homeactivity.onBackPressed();
                break;

            case R.id.tvCurrentBuyOrders:
                // While collapsed, the tap fetches orders and a successful response expands the
                // list. While expanded, the else branch collapses the list locally and sends no
                // request.
                if (isExpand) {
                    performOrderRequest();
                } else {
                    // Restores the collapsed header, drops the loaded rows and shows the sell form
                    // again, undoing what a successful order load changed.
                    tvCurrentBuyOrders.setText("");
                    tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT);
                    tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersExpand,"Sell"));
                    setCustomFont();
                    isExpand = true;
                    // Rows are cleared on collapse because loadingSellOrder appends to the list,
                    // so the next load starts from empty.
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
     * True only for a connected Wi-Fi or mobile network; any other connection type, or no network,
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    && activeNetworkInfo.isConnected();
        }
        return false;

    }

    /**
     * The offline path shared by the perform* methods: it shows only a toast, and no request is
     * queued.
     */
    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * Creates a new non-cancelable dialog on each call, so back presses and touches outside it do
     * not dismiss it. The listeners of the request that showed it call hideProgressDialog when the
     * request finishes.
     */
    public void showProgressDialog(String strMsg) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(strMsg);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        // A dialog created on the line above has not been shown yet, so this check passes every
        // time.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismisses only the dialog created most recently, so a dialog replaced by a later
     * showProgressDialog call is not reached here.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    //==========================================================================================================
    // Your sell orders adapter
    //==========================================================================================================

    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

        /**
         * Holds the fragment's list; the adapter never adds or removes rows itself.
         */
        private List<OrderModel> modelList;

        OrderAdapter(List<OrderModel> modelist) {
            this.modelList = modelist;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * Each row shows the strings formatted in loadingSellOrder: the price, then the sell
         * amount in the btc slot, then the total.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.tvPrice.setText(modelList.get(position).getPrice());
            holder.tvBTC.setText(modelList.get(position).getBtc());
            holder.tvTotal.setText(modelList.get(position).getTotal());
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        /**
         * Keeps the three text views of list_item so that binding does not search the layout
         * again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvPrice, tvBTC, tvTotal;

            MyViewHolder(View view) {
                super(view);

                tvPrice = view.findViewById(R.id.tvPrice);
                tvBTC = view.findViewById(R.id.tvBTC);
                tvTotal = view.findViewById(R.id.tvTotal);
            }
        }
    }

    //====================================================================================================
    //Show your sell orders
    //=====================================================================================================
    private void performOrderRequest() {
        // Hides the keyboard before the request starts; flags of 0 hide it without the
        // HIDE_NOT_ALWAYS condition used by the Done handler.
        if (imm != null)
            if (getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(Objects.requireNonNull(getActivity().getCurrentFocus()).getWindowToken(), 0);
            }
        if (isNetworkAvailable()) {
            // The queue must be stored before loadingSellOrder runs, because that method adds
            // its request to this field. The first request creates it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingSellOrder("https://exchange.example/api/v1/ripple/sell/orders");
        } else {
            performCheckConnection();
        }
    }

    /**
     * Fetches the user's sell orders and appends one row per order to modelList. When the flag is
     * true, the screen switches from the sell form to the order list.
     */
    private void loadingSellOrder(String url) {
        showProgressDialog("Receiving...");
        Log.e(TAG, "URL : " + url);
        // A GET with no body. Volley calls the listeners on the main thread, where the view
        // changes below are allowed.
        JsonObjectRequest sellrequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e(TAG, response.toString());
                        try {
                            // A false flag only shows the server message; the form and isExpand
                            // stay unchanged, so the next tap tries again.
                            if (response.getBoolean("flag")) {
                                // data is read as a string and parsed again, which accepts the
                                // array whether the server sends it as JSON or as a JSON string.
                                JSONArray jsonArray = new JSONArray(response.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = new JSONObject(jsonArray.getString(i));
                                    // The price is receive_amount divided by sell_amount, to two
                                    // decimal places. An order selling 40 for 10 shows $0.25,
                                    // 40.00 and $10.00.
                                    OrderModel currentbuy = new OrderModel("$" + String.format("%.2f", Double.parseDouble(object.getString("receive_amount")) / object.getDouble("sell_amount")),
                                            String.format("%.2f", object.getDouble("sell_amount")),
                                            "$" + String.format("%.2f", object.getDouble("receive_amount")));
                                    modelList.add(currentbuy);
                                }
                                // An empty array shows the no-order view; the recycler view is
                                // made visible only when rows exist.
                                if (modelList.size() > 0) {
                                    rvCurrentBuy.setVisibility(View.VISIBLE);
                                    llNoOrder.setVisibility(View.GONE);
                                } else {
                                    llNoOrder.setVisibility(View.VISIBLE);
                                }
                                // Hides the sell form and the currency label so that the order
                                // list takes their place.
                                rlBuyRipple.setVisibility(View.GONE);
                                tvPayCurrency.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                                tvCurrentBuyOrders.setText("");
                                tvCurrentBuyOrders.setTypeface(Typeface.DEFAULT_BOLD);
                                tvCurrentBuyOrders.setText(getString(R.string.currentBuyOrdersCollapse,"Sell"));
                                setCustomFont();
                                // Marks the list as expanded, so the next header tap runs the
                                // collapse branch in onClick.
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
                // Network errors, timeouts and non-2xx replies all end here with the same toast,
                // and the order list is left unchanged.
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
                return params;

            }
        };
        // Volley's HttpURLConnection stack uses these 30 s as both the connect and the read
        // timeout, so a request that gets no answer ends in the error listener. With no retry, a
        // timed-out POST is not sent a second time.
        sellrequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sellrequest);
    }

    //====================================================================================================
    //Sell Ripple
    //=====================================================================================================
    private void performSellRequest(String receive_currency, String sell_amount, String fees, String receive_amount) {
        // Hides the keyboard, then sends the sale only when a network is present; otherwise only
        // the offline toast appears.
        if (imm != null) {
            if (getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(Objects.requireNonNull(getActivity().getCurrentFocus()).getWindowToken(),
                        0);
            }
        }
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingSellRipple("https://exchange.example/api/v1/ripple/sell", receive_currency, sell_amount, fees, receive_amount);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Posts the sale with all four values as strings taken from the form fields. The server's
     * message is shown as a toast, and no field or list is updated afterwards.
     */
    private void loadingSellRipple(String url, String receive_currency, String sell_amount, String fees, String receive_amount) {
        showProgressDialog("Sending request...");

        try {
            // JSONObject.put throws only for a null name or a non-finite number, so with these
            // string values the catch below is not expected to run.
            JSONObject postData = new JSONObject();
            postData.put("receive_currency", receive_currency);
            postData.put("receive_amount", receive_amount);
            postData.put("fees", fees);
            postData.put("sell_amount", sell_amount);

            JsonObjectRequest sellrequest = new JsonObjectRequest(Request.Method.POST, url, postData,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is hidden before parsing, so a reply without a message
                            // still clears it.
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
                    HashMap<String, String> params = new HashMap<>();

                    params.put("Content-Type", "application/json");
                    if (ExchangeFragment.token != null) {
                        params.put("Authorization", "Bearer " + ExchangeFragment.token);
                    }
                    return params;
                }
            };
            sellrequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sellrequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isDisplay decides whether a progress dialog is shown. It is true from the Done key and false
     * from the max flow, whose own dialog was dismissed just before the call.
     */
    private void performGetCurrencyRequest(String currency, final String amount, final Boolean isDisplay) {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            getSellCurrency("https://exchange.example/api/v1/getRippleRate", currency, amount, isDisplay);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Requests the rate with a fixed amount of 1, then divides the net amount by the returned data
     * to fill etReceivableAmount.
     */
    private void getSellCurrency(String url, String currency, final String amount, final Boolean isDisplay) {
        if (isDisplay) {
            showProgressDialog("Receiving amount...");
        }
        Log.e(TAG, "Sell Bit URL : " + url + "?currency=" + currency + "&amount=1");

        // The amount query is the literal 1; the real amount is used only when the response
        // arrives.
        url = url + "?currency=" + currency + "&amount=1";

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isDisplay) {
                    hideProgressDialog();
                }
                Log.e(TAG, "Response : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("flag")) {
                        // For a net amount of 225 and data of 2.5 the field shows 90.0000000000.
                        // The quotient is turned into a string and parsed back, then printed to
                        // ten decimal places with a US locale, so the separator is a dot.
                        etReceivableAmount.setText("" + String.format(Locale.US, "%.10f", Double.parseDouble(String.valueOf(Float.parseFloat(amount) / jsonObject.getDouble("data")))));
                    } else {
                        // A false flag empties the receivable instead of keeping a quote for
                        // another amount.
                        etReceivableAmount.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // With isDisplay false this request showed no dialog, so none is hidden.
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
                // Only the header names are logged, not the token value.
                Log.e(TAG, "Param Header : " + params.keySet().toString());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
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
     * Reads the profile's wallet list. For an XRP wallet, matched ignoring case, it writes
     * max_available_amount into etAmount and requests a quote for that amount minus the fee.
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
                    JSONObject object = new JSONObject(jsonObject.getString("data"));
                    JSONArray jsonArray = new JSONArray(object.getString("wallets"));
                    // The loop does not stop at the first match, so every entry whose currency is
                    // xrp triggers its own fill and quote.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1 = new JSONObject(jsonArray.get(i).toString());
                        if (object1.getString("currency").equalsIgnoreCase("xrp")) {
                            // setText runs the amount watcher first, which clears the receivable
                            // and writes the new fee, so the next line reads the fee for this
                            // amount: 12.5 available gives a fee of 1.25 and a net amount of 11.25
                            // for the quote.
                            etAmount.setText(String.format(Locale.US, "%.10f", object1.getDouble("max_available_amount")));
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
                // As in the rate request, only the header names reach the log.
                Log.e(TAG, "Param Header : " + params.keySet().toString());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }


}
