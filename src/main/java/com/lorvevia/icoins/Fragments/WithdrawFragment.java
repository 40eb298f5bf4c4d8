/*
 * Builds a withdrawal form and sends it to a server. A currency spinner decides which input blocks
 * are visible, and the entered fields are checked and posted as a JSON body to a withdrawals
 * endpoint. onCreateView finds the views, fills the spinners from fixed CurrencyModel lists and
 * installs selection listeners that show or hide layout blocks. onViewCreated then colours those
 * views for day or night mode. onClick handles the Withdraw, Max, Cancel and history taps:
 * Withdraw ends in sendingWithdrawRequest, and Max ends in getMaxCurrency, which fills the amount
 * field. Both requests share one lazily created Volley queue, the single pDialog field and a
 * bearer token read from ExchangeFragment.token.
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
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.CurrencyModel;
import com.rilixtech.CountryCodePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods read view fields that are assigned in onCreateView, so none of them may run before
 * the view has been created.
 */
public class WithdrawFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "Withdraw Fragment";

    /**
     * Scratch list that onCreateView, loadDatatoReceiveMethod and loadTransferMethod each
     * reassign. Every adapter keeps the list reference it was built with, so a later reassignment
     * does not change the entries an earlier spinner shows.
     */
    List<CurrencyModel> currency_list;
    /**
     * One adapter per spinner: currencies, receive methods and transfer methods. The transfer
     * adapter stays null until Cash Withdrawal is picked and loadTransferMethod builds it.
     */
    WithdrawCurrencyAdapter spinnerAdapter, spinnerRMAdapter, spinnerTMAdapter;
    Spinner spWithdrawCurrency, spReceiveMethod, spTransferMethod;
    /**
     * Blocks switched on and off by the spinner listeners: the receive method chooser (USD and EUR
     * only), the tag field (XRP only), the cash details (Cash Withdrawal only) and the address
     * field.
     */
    LinearLayout llSelectReceiveMethod, llTag, llCashDeposite, llAddress;
    /**
     * The country picker is bound to etMobile. The cash request sends the picker's full number
     * with plus, not the raw text of the field.
     */
    CountryCodePicker ccp;
    AppCompatEditText etMobile;
    TextView txtHeaderCurrency, tvSRMethod, tvTMethod, tvAddress, tvReceiverName, tvReceiverMobile, tvTag,
            tvAmount, txtWithdrawHistory;
    EditText etAmount, etReceiverName, etAddress, etTag;
    /**
     * Null until the first Withdraw or Max request creates it; onDestroy passes it to
     * Global.StopQueue even if it is still null.
     */
    RequestQueue queue;
    /**
     * Holds the most recently created dialog; hideProgressDialog dismisses only the dialog this
     * field refers to at that moment.
     */
    ProgressDialog pDialog;
    InputMethodManager inputManager;
    Button btnWithdraw, btnCancel, btnMax;
    RelativeLayout rlWithdrawLayout;

    Boolean isExpand;

    String withdrawCurrency = "usd";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the view is returned at the end so the
        // fragment framework attaches it.
        final View layout = inflater.inflate(R.layout.fragment_withdraw, container, false);

        llSelectReceiveMethod = layout.findViewById(R.id.llSelectReceiveMethod);
        isExpand = true;

        llTag = layout.findViewById(R.id.llTag);
        llCashDeposite = layout.findViewById(R.id.llCashDeposite);
        llAddress = layout.findViewById(R.id.llAddress);


        btnWithdraw = layout.findViewById(R.id.btnWithdraw);
        btnCancel = layout.findViewById(R.id.btnCancel);
        btnMax = layout.findViewById(R.id.btnMax);

        spWithdrawCurrency = layout.findViewById(R.id.spWithdrawCurrency);
        spReceiveMethod = layout.findViewById(R.id.spReceiveMethod);
        spTransferMethod = layout.findViewById(R.id.spTransferMethod);

        tvAddress = layout.findViewById(R.id.tvAddress);

        txtHeaderCurrency = layout.findViewById(R.id.txtHeaderCurrency);
        tvSRMethod = layout.findViewById(R.id.tvSRMethod);
        tvTMethod = layout.findViewById(R.id.tvTMethod);
        tvReceiverName = layout.findViewById(R.id.tvReceiverName);
        tvReceiverMobile = layout.findViewById(R.id.tvReceiverMobile);
        tvTag = layout.findViewById(R.id.tvTag);
        tvAmount = layout.findViewById(R.id.tvAmount);

        txtWithdrawHistory = layout.findViewById(R.id.txtWithdrawHistory);
        txtWithdrawHistory.setText(getString(R.string.withdrawHistory, "Withdraw"));

        etAddress = layout.findViewById(R.id.etAddress);
        etAmount = layout.findViewById(R.id.etAmount);
        etReceiverName = layout.findViewById(R.id.etReceiverName);
        etMobile = layout.findViewById(R.id.etMobile);
        etTag = layout.findViewById(R.id.etTag);

        rlWithdrawLayout = layout.findViewById(R.id.rlWithdrawLayout);

        ccp = (CountryCodePicker) layout.findViewById(R.id.ccp);
        // Registering etMobile lets the picker read the number typed there when
        // getFullNumberWithPlus is called in the cash branch of onClick.
        ccp.registerPhoneNumberTextView(etMobile);
        etMobile.setHint(getString(R.string.receiverPhone));

        btnWithdraw.setOnClickListener(this);
        btnMax.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        txtWithdrawHistory.setOnClickListener(this);

        // Position order matters: the currency listener and btnCancel's setSelection(2) treat
        // index 0 as USD, 1 EUR, 2 BTC, 3 XRP, 4 XLM and 5 ETH. onClick instead matches the label
        // text, so inserting an entry shifts only the position-based code.
        currency_list = new ArrayList<>();
        CurrencyModel usdmodel = new CurrencyModel("USD", "USD");
        currency_list.add(usdmodel);

        CurrencyModel eurmodel = new CurrencyModel("EUR", "EUR");
        currency_list.add(eurmodel);

        CurrencyModel btcmodel = new CurrencyModel("BTC", "Bitcoin (BTC)");
        currency_list.add(btcmodel);

        CurrencyModel xrpmodel = new CurrencyModel("XRP", "Ripple (XRP)");
        currency_list.add(xrpmodel);

        CurrencyModel xlmmodel = new CurrencyModel("XLM", "Stellar (XLM)");
        currency_list.add(xlmmodel);

        CurrencyModel ethmodel = new CurrencyModel("ETH", "Ethereum (ETH)");
        currency_list.add(ethmodel);

        spinnerAdapter = new WithdrawCurrencyAdapter(currency_list);
        spWithdrawCurrency.setAdapter(spinnerAdapter);
        // Index 2 makes Bitcoin the starting currency. The label, hint and visibility lines below
        // give the same screen as case 2 of the currency listener.
        spWithdrawCurrency.setSelection(2);

        tvAddress.setText(getString(R.string.address, "Bitcoin"));
        etAddress.setHint(getString(R.string.address, "Bitcoin"));

        llSelectReceiveMethod.setVisibility(View.GONE);
        llTag.setVisibility(View.GONE);
        llAddress.setVisibility(View.VISIBLE);
        llCashDeposite.setVisibility(View.GONE);

        spWithdrawCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every currency change first empties the address, amount, name and phone fields,
                // so text typed for one currency is never sent with another.
                etAddress.setText("");
                etAmount.setText("");
                etReceiverName.setText("");
                etMobile.setText("");
                switch (position) {
                    // USD and EUR hide the address and show the receive method chooser. These
                    // cases do not touch llCashDeposite themselves; resetting the chooser to its
                    // placeholder lets the receive method listener hide the cash block when it was
                    // showing.
                    case 0:
                        tvAddress.setText(getString(R.string.address, "Paypal"));
                        etAddress.setHint(getString(R.string.address, "Paypal"));
                        llSelectReceiveMethod.setVisibility(View.VISIBLE);
                        llAddress.setVisibility(View.GONE);
                        llTag.setVisibility(View.GONE);
                        spReceiveMethod.setSelection(0);
                        break;
                    case 1:
                        tvAddress.setText(getString(R.string.address, "Paypal"));
                        etAddress.setHint(getString(R.string.address, "Paypal"));
                        llSelectReceiveMethod.setVisibility(View.VISIBLE);
                        llAddress.setVisibility(View.GONE);
                        llTag.setVisibility(View.GONE);
                        spReceiveMethod.setSelection(0);
                        break;
                    // Each cryptocurrency case shows the address field with the coin name in its
                    // label and hint, and hides the receive method and cash blocks. Only case 3
                    // (XRP) also shows the tag field, whose text onClick sends as extra_text.
                    case 2:
                        tvAddress.setText(getString(R.string.address, "Bitcoin"));
                        etAddress.setHint(getString(R.string.address, "Bitcoin"));
                        llSelectReceiveMethod.setVisibility(View.GONE);
                        llTag.setVisibility(View.GONE);
                        llAddress.setVisibility(View.VISIBLE);
                        llCashDeposite.setVisibility(View.GONE);
                        break;
                    case 3:
                        tvAddress.setText(getString(R.string.address, "XRP"));
                        etAddress.setHint(getString(R.string.address, "XRP"));
                        llAddress.setVisibility(View.VISIBLE);
                        llSelectReceiveMethod.setVisibility(View.GONE);
                        llTag.setVisibility(View.VISIBLE);
                        llCashDeposite.setVisibility(View.GONE);
                        break;
                    case 4:
                        tvAddress.setText(getString(R.string.address, "XLM"));
                        etAddress.setHint(getString(R.string.address, "XLM"));
                        llAddress.setVisibility(View.VISIBLE);
                        llSelectReceiveMethod.setVisibility(View.GONE);
                        llTag.setVisibility(View.GONE);
                        llCashDeposite.setVisibility(View.GONE);
                        break;
                    case 5:
                        tvAddress.setText(getString(R.string.address, "ETH"));
                        etAddress.setHint(getString(R.string.address, "ETH"));
                        llAddress.setVisibility(View.VISIBLE);
                        llSelectReceiveMethod.setVisibility(View.GONE);
                        llTag.setVisibility(View.GONE);
                        llCashDeposite.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Receive method positions are 0 for the Select placeholder, 1 for Paypal and 2 for Cash
        // Withdrawal. A change here also empties the four main input fields, and only position 2
        // shows the cash block.
        spReceiveMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                etAddress.setText("");
                etAmount.setText("");
                etReceiverName.setText("");
                etMobile.setText("");
                switch (position) {
                    case 0:
                        llCashDeposite.setVisibility(View.GONE);
                        llAddress.setVisibility(View.GONE);
                        break;
                    case 1:
                        llAddress.setVisibility(View.VISIBLE);
                        llCashDeposite.setVisibility(View.GONE);
                        break;
                    case 2:
                        Log.e("Withdraw", "Yes it is in with :" + position);
                        llCashDeposite.setVisibility(View.VISIBLE);
                        llAddress.setVisibility(View.VISIBLE);
                        // Rebuilding the transfer adapter each time Cash Withdrawal is picked
                        // resets the transfer spinner to its Select entry. This is the only place
                        // where the transfer spinner gets an adapter.
                        loadTransferMethod();
                        etReceiverName.requestFocus();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadDatatoReceiveMethod();

        loadDatatoReceiveMethod();

        setCustomFont();
        return layout;
    }

    /**
     * Installs a new receive method adapter with a placeholder at index 0. For USD or EUR, onClick
     * refuses to send while the placeholder is chosen, sends Paypal data for the Paypal entry, and
     * treats any other entry as a cash withdrawal.
     */
    public void loadDatatoReceiveMethod() {
        currency_list = new ArrayList<>();
        CurrencyModel selectmodel = new CurrencyModel("Select", "Select Receive Method");
        currency_list.add(selectmodel);

        CurrencyModel paypal = new CurrencyModel("paypal", "Paypal");
        currency_list.add(paypal);

        CurrencyModel cash = new CurrencyModel("cash_deposit", "Cash Withdrawal");
        currency_list.add(cash);

        spinnerRMAdapter = new WithdrawCurrencyAdapter(currency_list);
        spReceiveMethod.setAdapter(spinnerRMAdapter);
    }

    /**
     * Installs the transfer method choices. The key of the picked entry is sent as
     * cash_transfer_method, and while the placeholder at index 0 is chosen, onClick shows "Please
     * select transfer method" and sends nothing.
     */
    public void loadTransferMethod() {
        currency_list = new ArrayList<>();
        CurrencyModel selectmodel = new CurrencyModel("Select", "Select Transfer Method");
        currency_list.add(selectmodel);

        CurrencyModel wum = new CurrencyModel("1", "Western Union Money");
        currency_list.add(wum);

        CurrencyModel moneygram = new CurrencyModel("2", "Moneygram");
        currency_list.add(moneygram);

        spinnerTMAdapter = new WithdrawCurrencyAdapter(currency_list);
        spTransferMethod.setAdapter(spinnerTMAdapter);
    }

    private void setCustomFont() {
        // homeactivity is not declared here, so it comes from BaseFragment. This call runs last in
        // onCreateView, after every view under rlWithdrawLayout has been found.
        CustomFontFamily.ReplaceFont(rlWithdrawLayout, homeactivity);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SetTheme();
    }

    /**
     * Chooses four colours and three button drawables according to Global.GetNightMode, then
     * applies them in the shared block at the end. Night mode gives the five input fields a white
     * stroke over a white fill; day mode gives them a grey stroke over a transparent fill. Every
     * drawable is cast to GradientDrawable, so these drawable resources must be shape drawables or
     * the cast throws.
     */
    private void SetTheme() {
        int colorPrimaryText, colorBaseBG, colorPrimary, colorButtonText;
        GradientDrawable withdraw, cancel, max;

        if (Global.GetNightMode(homeactivity)) {
            colorPrimaryText = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            colorBaseBG = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            colorPrimary = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            colorButtonText = ContextCompat.getColor(homeactivity, R.color.colorNightBG);

            txtWithdrawHistory.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            withdraw = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            withdraw.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            cancel = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            cancel.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            max = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.default_button_drawable);
            max.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            // Each field's background is sized from its layout params, which are cast to
            // LinearLayout.LayoutParams. Each of these fields must therefore sit directly inside a
            // LinearLayout, or the cast throws ClassCastException.
            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable etAmountBack = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etAmountBack.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            etAmountBack.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            etAmountBack.setSize(llParams.width, llParams.height);
            etAmount.setBackground(etAmountBack);

            LinearLayout.LayoutParams etNameParams = (LinearLayout.LayoutParams) etReceiverName.getLayoutParams();
            GradientDrawable etNameBack = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etNameBack.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            etNameBack.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            etNameBack.setSize(etNameParams.width, etNameParams.height);
            etReceiverName.setBackground(etNameBack);

            LinearLayout.LayoutParams etMobParams = (LinearLayout.LayoutParams) etMobile.getLayoutParams();
            GradientDrawable etMobileBack = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etMobileBack.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            etMobileBack.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            etMobileBack.setSize(etMobParams.width, etMobParams.height);
            etMobile.setBackground(etMobileBack);

            LinearLayout.LayoutParams etAddressParams = (LinearLayout.LayoutParams) etAddress.getLayoutParams();
            GradientDrawable etAddressBack = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etAddressBack.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            etAddressBack.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            etAddressBack.setSize(etAddressParams.width, etAddressParams.height);
            etAddress.setBackground(etAddressBack);

            LinearLayout.LayoutParams etTagParams = (LinearLayout.LayoutParams) etTag.getLayoutParams();
            GradientDrawable etTagBack = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etTagBack.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            etTagBack.setColor(ContextCompat.getColor(homeactivity, R.color.white));
            etTagBack.setSize(etTagParams.width, etTagParams.height);
            etTag.setBackground(etTagBack);
        } else {
            colorPrimaryText = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            colorBaseBG = ContextCompat.getColor(homeactivity, R.color.white);
            colorPrimary = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            colorButtonText = ContextCompat.getColor(homeactivity, R.color.colorPrimary);

            txtWithdrawHistory.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            withdraw = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            withdraw.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            cancel = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            cancel.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));

            max = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.default_button_drawable);
            max.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));

            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) etAmount.getLayoutParams();
            GradientDrawable etAmountBack = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etAmountBack.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            etAmountBack.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            etAmountBack.setSize(llParams.width, llParams.height);
            etAmount.setBackground(etAmountBack);

            LinearLayout.LayoutParams etNameParams = (LinearLayout.LayoutParams) etReceiverName.getLayoutParams();
            GradientDrawable etNameBack = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etNameBack.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            etNameBack.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            etNameBack.setSize(etNameParams.width, etNameParams.height);
            etReceiverName.setBackground(etNameBack);

            LinearLayout.LayoutParams etMobParams = (LinearLayout.LayoutParams) etMobile.getLayoutParams();
            GradientDrawable etMobileBack = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etMobileBack.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            etMobileBack.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            etMobileBack.setSize(etMobParams.width, etMobParams.height);
            etMobile.setBackground(etMobileBack);

            LinearLayout.LayoutParams etAddressParams = (LinearLayout.LayoutParams) etAddress.getLayoutParams();
            GradientDrawable etAddressBack = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etAddressBack.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            etAddressBack.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            etAddressBack.setSize(etAddressParams.width, etAddressParams.height);
            etAddress.setBackground(etAddressBack);

            LinearLayout.LayoutParams etTagParams = (LinearLayout.LayoutParams) etTag.getLayoutParams();
            GradientDrawable etTagBack = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            etTagBack.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            etTagBack.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            etTagBack.setSize(etTagParams.width, etTagParams.height);
            etTag.setBackground(etTagBack);
        }

        // Both branches assign all seven locals, so this block applies whichever set was chosen.
        // The Withdraw button's text takes the page background colour, and its fill comes from the
        // withdraw drawable set above.
        rlWithdrawLayout.setBackgroundColor(colorBaseBG);
        tvAddress.setTextColor(colorPrimaryText);
        txtHeaderCurrency.setTextColor(colorPrimaryText);
        tvSRMethod.setTextColor(colorPrimaryText);
        tvTMethod.setTextColor(colorPrimaryText);
        tvReceiverName.setTextColor(colorPrimaryText);
        tvReceiverMobile.setTextColor(colorPrimaryText);
        tvTag.setTextColor(colorPrimaryText);
        tvAmount.setTextColor(colorPrimaryText);

        btnWithdraw.setTextColor(colorBaseBG);
        btnCancel.setTextColor(colorPrimary);

        btnMax.setBackground(max);
        btnMax.setTextColor(colorButtonText);
        btnWithdraw.setBackground(withdraw);
        btnCancel.setBackground(cancel);

        ccp.setTextColor(colorPrimaryText);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the name of the top back stack entry at index count - 1; with three entries, index
        // 2 is read. The app bar title is set only when that name equals this class's name. The
        // call expects at least one back stack entry.
        String customTag = getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        if (customTag != null) {
            if (customTag.equals(WithdrawFragment.class.getName())) {
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.withdraw), false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue is still null here when neither Withdraw nor Max was pressed during this
        // fragment's life.
        Global.StopQueue(queue);
    }

    @Override
    public void onClick(View view) {
        // Withdraw reads all three spinners, maps the currency label to an index, and then checks
        // the fields in a fixed order. It shows a toast for the first problem it finds and sends
        // nothing in that case.
        switch (view.getId()) {
            case R.id.btnWithdraw:
                CurrencyModel currencyModel = (CurrencyModel) spWithdrawCurrency.getSelectedItem();
                Log.e(TAG, "Model Value : " + currencyModel);

                CurrencyModel receivemodel = (CurrencyModel) spReceiveMethod.getSelectedItem();
                Log.e(TAG, "Model Value : " + receivemodel);

                // transfermodel is null while the transfer spinner has no adapter. The string
                // concatenation in the log accepts null, and only the cash branch dereferences the
                // model; that branch needs Cash Withdrawal to be selected, which has already
                // installed the transfer adapter.
                CurrencyModel transfermodel = (CurrencyModel) spTransferMethod.getSelectedItem();
                Log.e(TAG, "Model Value : " + transfermodel);

                int i = -1;
                // Matches the lowercased label. Picking "Ripple (XRP)" gives "ripple (xrp)", so i
                // becomes 3 and the XRP branch also sends the tag text. A label outside these six
                // leaves i at -1, so no case runs and the tap does nothing.
                switch (currencyModel.getValue().toLowerCase()) {
                    case "usd":
                        i = 0;
                        break;
                    case "eur":
                        i = 1;
                        break;
                    case "bitcoin (btc)":
                        i = 2;
                        break;
                    case "ripple (xrp)":
                        i = 3;
                        break;
                    case "stellar (xlm)":
                        i = 4;
                        break;
                    case "ethereum (eth)":
                        i = 5;
                        break;
                }

                switch (i) {

                    case 0: // USD currency
                        // The USD and EUR branches differ only in a log string. The placeholder is
                        // rejected, Paypal needs an address and an amount, and every other receive
                        // method takes the cash path.
                        if (receivemodel.getValue().toLowerCase().equalsIgnoreCase("select receive method")) {
                            Toast.makeText(getActivity(), "Please select receive method", Toast.LENGTH_SHORT).show();
                        } else if (receivemodel.getValue().toLowerCase().equalsIgnoreCase("paypal")) {
                            if (etAddress.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter paypal address", Toast.LENGTH_SHORT).show();
                            } else if (etAmount.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter withdraw amount", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    // The amount goes into the body as the raw typed string, and
                                    // the Paypal address is nested under payment_details, not
                                    // placed at the top level.
                                    jsonObject.put("currency", currencyModel.getKey());
                                    jsonObject.put("receive_mothod", receivemodel.getKey());
                                    jsonObject.put("amount", etAmount.getText().toString());
                                    JSONObject jsonObjectpayment = new JSONObject();
                                    jsonObjectpayment.put("paypal_address", etAddress.getText().toString());
                                    jsonObject.put("payment_details", jsonObjectpayment);
                                    Log.e(TAG, "JSON 4 Paypal USD : " + jsonObject.toString());

                                    performWithdrawRequest(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // The cash path checks the transfer method, name, phone, address and
                            // amount in that order. It sends all of them nested under
                            // payment_details, next to the top-level currency, amount and receive
                            // method keys.
                            if (transfermodel.getValue().toLowerCase().equalsIgnoreCase("select transfer method")) {
                                Toast.makeText(getActivity(), "Please select transfer method", Toast.LENGTH_SHORT).show();
                            } else if (etReceiverName.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter receiver name", Toast.LENGTH_SHORT).show();
                            } else if (etMobile.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter receiver phone", Toast.LENGTH_SHORT).show();
                            } else if (etAddress.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter paypal address", Toast.LENGTH_SHORT).show();
                            } else if (etAmount.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter withdraw amount", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("currency", currencyModel.getKey());
                                    jsonObject.put("amount", etAmount.getText().toString());
                                    jsonObject.put("receive_mothod", receivemodel.getKey());

                                    JSONObject jsonObjectpayment = new JSONObject();
                                    jsonObjectpayment.put("cash_transfer_method", transfermodel.getKey());
                                    jsonObjectpayment.put("receiver_name", etReceiverName.getText().toString());
                                    // receiver_phone comes from the country picker, so it carries
                                    // the selected country code. The emptiness check earlier in
                                    // this branch looks only at etMobile.
                                    jsonObjectpayment.put("receiver_phone", ccp.getFullNumberWithPlus());
                                    jsonObjectpayment.put("receiver_address", etAddress.getText().toString());

                                    jsonObject.put("payment_details", jsonObjectpayment);

                                    Log.e(TAG, "JSON Cash Depo : " + jsonObject.toString());
                                    performWithdrawRequest(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;

                    case 1: // EUR currency
                        if (receivemodel.getValue().toLowerCase().equalsIgnoreCase("select receive method")) {
                            Toast.makeText(getActivity(), "Please select receive method", Toast.LENGTH_SHORT).show();
                        } else if (receivemodel.getValue().toLowerCase().equalsIgnoreCase("paypal")) {
                            if (etAddress.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter paypal address", Toast.LENGTH_SHORT).show();
                            } else if (etAmount.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter withdraw amount", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("currency", currencyModel.getKey());
                                    jsonObject.put("receive_mothod", receivemodel.getKey());
                                    jsonObject.put("amount", etAmount.getText().toString());
                                    JSONObject jsonObjectpayment = new JSONObject();
                                    jsonObjectpayment.put("paypal_address", etAddress.getText().toString());
                                    jsonObject.put("payment_details", jsonObjectpayment);
                                    Log.e(TAG, "JSON 4 Paypal EURO : " + jsonObject.toString());

                                    performWithdrawRequest(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (transfermodel.getValue().toLowerCase().equalsIgnoreCase("select transfer method")) {
                                Toast.makeText(getActivity(), "Please select transfer method", Toast.LENGTH_SHORT).show();
                            } else if (etReceiverName.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter receiver name", Toast.LENGTH_SHORT).show();
                            } else if (etMobile.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter receiver phone", Toast.LENGTH_SHORT).show();
                            } else if (etAddress.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter paypal address", Toast.LENGTH_SHORT).show();
                            } else if (etAmount.getText().length() == 0) {
                                Toast.makeText(getActivity(), "Please enter withdraw amount", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("currency", currencyModel.getKey());
                                    jsonObject.put("amount", etAmount.getText().toString());
                                    jsonObject.put("receive_mothod", receivemodel.getKey());

                                    JSONObject jsonObjectpayment = new JSONObject();
                                    jsonObjectpayment.put("cash_transfer_method", transfermodel.getKey());
                                    jsonObjectpayment.put("receiver_name", etReceiverName.getText().toString());
                                    jsonObjectpayment.put("receiver_phone", ccp.getFullNumberWithPlus());
                                    jsonObjectpayment.put("receiver_address", etAddress.getText().toString());

                                    jsonObject.put("payment_details", jsonObjectpayment);

                                    Log.e(TAG, "JSON Cash Depo : " + jsonObject.toString());
                                    performWithdrawRequest(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;

                    case 2: // BTC currency
                        // The cryptocurrency branches need only an address and an amount. They
                        // send wallet_address at the top level, with no payment_details object.
                        if (etAddress.getText().length() == 0) {
                            Toast.makeText(getActivity(), "Please enter bitcoin address", Toast.LENGTH_SHORT).show();
                        } else if (etAmount.getText().length() == 0) {
                            Toast.makeText(getActivity(), "Please enter withdraw amount", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("currency", currencyModel.getKey());
                                jsonObject.put("wallet_address", etAddress.getText().toString());
                                jsonObject.put("amount", etAmount.getText().toString());
                                Log.e(TAG, "JSON 4 Bitcoin : " + jsonObject.toString());

                                performWithdrawRequest(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 3: // XRP currency
                        if (etAddress.getText().length() == 0) {
                            Toast.makeText(getActivity(), "Please enter ripple address", Toast.LENGTH_SHORT).show();
                        } else if (etAmount.getText().length() == 0) {
                            Toast.makeText(getActivity(), "Please enter withdraw amount", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("currency", currencyModel.getKey());
                                jsonObject.put("wallet_address", etAddress.getText().toString());
                                jsonObject.put("amount", etAmount.getText().toString());
                                // The tag is optional: an empty field is sent as an empty
                                // extra_text string, not left out of the body.
                                jsonObject.put("extra_text", etTag.getText().toString());
                                Log.e(TAG, "JSON 4 Ripple : " + jsonObject.toString());

                                performWithdrawRequest(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;

                    case 4: // XLM currency
                        if (etAddress.getText().length() == 0) {
                            Toast.makeText(getActivity(), "Please enter stellar address", Toast.LENGTH_SHORT).show();
                        } else if (etAmount.getText().length() == 0) {
                            Toast.makeText(getActivity(), "Please enter withdraw amount", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("currency", currencyModel.getKey());
                                jsonObject.put("wallet_address", etAddress.getText().toString());
                                jsonObject.put("amount", etAmount.getText().toString());
                                Log.e(TAG, "JSON 4 Stellar : " + jsonObject.toString());

                                performWithdrawRequest(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 5: // ETH currency
                        if (etAddress.getText().length() == 0) {
                            Toast.makeText(getActivity(), "Please enter ethereum address", Toast.LENGTH_SHORT).show();

                        } else if (etAmount.getText().length() == 0) {
                            Toast.makeText(getActivity(), "Please enter ethereum amount", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("currency", currencyModel.getKey());
                                jsonObject.put("wallet_address", etAddress.getText().toString());
                                jsonObject.put("amount", etAmount.getText().toString());
                                Log.e(TAG, "JSON 4 Ethereum : " + jsonObject.toString());

                                performWithdrawRequest(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                break;

            case R.id.btnMax:

                // Hides the keyboard from whichever view has focus, then asks the server for the
                // selected currency's maximum. etAmount is filled later, when the response
                // arrives.
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocusedView = getActivity().getCurrentFocus();
                if (currentFocusedView != null && inputManager != null) {
                    inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                CurrencyModel maxCurrencymodel = (CurrencyModel) spWithdrawCurrency.getSelectedItem();
                // The key of the selected currency is what getMaxCurrency compares, ignoring case,
                // with each wallet's currency field.
                performGetMaxRequest(maxCurrencymodel.getKey());

                break;

            case R.id.btnCancel:
                // Restores the Bitcoin starting state of onCreateView: cleared fields, the receive
                // method placeholder, currency index 2, the Bitcoin label and hint, and only the
                // address block visible.
                etAddress.setText("");
                etAmount.setText("");
                etReceiverName.setText("");
                etMobile.setText("");
                spReceiveMethod.setSelection(0);
                spWithdrawCurrency.setSelection(2);
                tvAddress.setText(getString(R.string.address, "Bitcoin"));
                etAddress.setHint(getString(R.string.address, "Bitcoin"));
                llSelectReceiveMethod.setVisibility(View.GONE);
                llTag.setVisibility(View.GONE);
                llAddress.setVisibility(View.VISIBLE);
                llCashDeposite.setVisibility(View.GONE);
                break;
            case R.id.txtWithdrawHistory:
                // Opens the history screen through the base class's AddFragment inside
                // contentFragment, using its class name as the tag. onResume compares the top back
                // stack entry against a name in this same form.
                AddFragment(R.id.contentFragment, new WithdrawHistoryFragment(), WithdrawHistoryFragment.class.getName(), true);
                break;
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only for a connected mobile or Wi-Fi network. No active network, or any
        // other connected type such as Ethernet, returns false, and the caller then shows the
        // no-connection toast.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                    (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected());
        }
        return false;
    }

    public void showProgressDialog(String dialogMessage) {
        // Each call creates a new non-cancelable dialog and stores it in pDialog, replacing the
        // earlier reference. A dialog that was just built is not showing yet, so it is always
        // shown, and only hideProgressDialog removes it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(dialogMessage);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Dereferences pDialog, so showProgressDialog must run first; both request methods do this
        // before queuing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Spinner adapter that shows each CurrencyModel's getValue text. BaseAdapter's default
     * getDropDownView returns getView, so the closed spinner and its dropdown list use the same
     * row layout.
     */
    private class WithdrawCurrencyAdapter extends BaseAdapter {

        /**
         * Held by reference, not copied; the list passed in is the one indexed by getItem and
         * getView.
         */
        List<CurrencyModel> _currency_list;

        WithdrawCurrencyAdapter(List<CurrencyModel> currencyModelList) {
            _currency_list = currencyModelList;
        }

        @Override
        public int getCount() {
            return _currency_list.size();
        }

        /**
         * Returning CurrencyModel, not Object, lets onClick cast getSelectedItem straight to the
         * model type.
         */
        @Override
        public CurrencyModel getItem(int position) {
            return _currency_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because the entries carry no other identifier.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CountryViewHolder viewHolder;
            // A new row is inflated only when no recycled view is passed in. Its text view is
            // cached in a holder stored as the row's tag, so the font replacement runs once per
            // new row and recycled rows keep it.
            if (convertView == null) {
                viewHolder = new CountryViewHolder();
                final LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    convertView = inflater.inflate(R.layout.layout_spinner_dropdown, null);
                }
                if (convertView != null) {
                    viewHolder.txtCountry = (TextView) convertView
                            .findViewById(R.id.txt_country);
                }
                CustomFontFamily.ReplaceFont(viewHolder.txtCountry, homeactivity);
                if (convertView != null) {
                    convertView.setTag(viewHolder);
                }
            } else {
                viewHolder = (CountryViewHolder) convertView.getTag();
            }
            // Runs for new and recycled rows alike, so a reused row always shows the text of the
            // entry at the current position.
            viewHolder.txtCountry.setText(_currency_list.get(position).getValue());
            return convertView;
        }

        class CountryViewHolder {
            TextView txtCountry;
        }
    }

    private void performCheckConnection() {
        // Shown when isNetworkAvailable is false; in that case no queue is created, no dialog
        // opens and nothing is sent.
        Toast.makeText(getActivity(), "No internet connect",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Performing volley request for withdraw currency
     */
    private void performWithdrawRequest(JSONObject jsonObject) {
        if (inputManager != null && getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        // Connectivity is checked before the queue is created, so with no network only the toast
        // appears and nothing is created.
        if (isNetworkAvailable()) {
            // One request queue serves this screen; onDestroy cancels its requests and stops it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            sendingWithdrawRequest("https://exchange.example/api/v1/withdrawals", jsonObject);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Send withdraw request to the server
     */
    private void sendingWithdrawRequest(String strUrl, JSONObject jsonObject) {
        // The dialog opens before the request is built and queued, so both listeners below can
        // close it.
        showProgressDialog("Sending request...");
        Log.e(TAG, "Withdraw URL : " + strUrl);
        Log.e(TAG, "Withdraw JSON : " + jsonObject);
        // Sends jsonObject as the POST body and parses the reply as a JSON object. A reply that
        // does not parse as an object goes to the error listener, not to onResponse.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, strUrl, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.d(TAG, response.toString());

                        try {
                            // Both branches show the server's message, so the flag only has to be
                            // readable. A reply with no usable flag or message throws here: the
                            // exception is logged and no toast appears.
                            if (response.getBoolean("flag")) {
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
                // Failures only close the dialog and write a log line; the user sees no message.
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds a bearer Authorization header only when ExchangeFragment.token is non-null;
                // without a token the request goes out with no Authorization header.
                Map<String, String> headers = new HashMap<>();
                if (ExchangeFragment.token != null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return headers;
            }
        };

        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit, and a timed-out withdrawal is not sent a second time.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Relies on the queue that performWithdrawRequest created just before calling this method.
        queue.add(jsonObjReq);
    }

    /**
     * Performing volley request for getting max available amount to withdraw
     */
    private void performGetMaxRequest(String currencyStr) {
        if (isNetworkAvailable()) {
            // Uses the same network check and lazy queue creation as the withdraw path, so both
            // requests share one queue.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            getMaxCurrency("https://exchange.example/api/v1/profile", currencyStr);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Send getMax request to the server for getting max available amount
     */
    private void getMaxCurrency(String strUrl, final String currency) {
        // Opens the dialog before the request is queued so both listeners below can close it.
        showProgressDialog("Receiving value...");
        StringRequest strReq = new StringRequest(Request.Method.GET,
                strUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                Log.e(TAG, "Response : " + response);
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);
                    // data and wallets are read as strings and then parsed again. This accepts a
                    // nested object or array, whose getString gives its JSON text, as well as a
                    // string that holds JSON.
                    JSONObject dataObj = new JSONObject(jObj.getString("data"));
                    JSONArray walletArray = new JSONArray(dataObj.getString("wallets"));
                    // Every wallet whose currency matches the selected key, ignoring case, writes
                    // its amount into etAmount. If none matches, the field keeps its earlier text,
                    // and a parse error ends the loop with the field as it was at that point.
                    for (int i = 0; i < walletArray.length(); i++) {
                        JSONObject wallet = new JSONObject(walletArray.get(i).toString());
                        if (wallet.getString("currency").equalsIgnoreCase(currency)) {
                            // Ten decimal places: 0.00123 becomes "0.0012300000". Locale.US keeps
                            // the decimal point in every device locale, because this text is sent
                            // to the server as the amount.
                            etAmount.setText(String.format(Locale.US, "%.10f", wallet.getDouble("max_available_amount")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // As with the withdraw request, an error only closes the dialog and logs; the
                // amount field is left unchanged.
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds the same optional bearer header as the withdraw request, from the same
                // static token.
                Map<String, String> headers = new HashMap<>();
                if (ExchangeFragment.token != null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return headers;
            }
        };

        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit behind the progress dialog.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Relies on the queue that performGetMaxRequest created before calling this method.
        queue.add(strReq);
    }
}
