/*
 * Builds a deposit screen where the user picks a currency from a fixed list and, for USD or EUR, a
 * deposit method; for a crypto currency it fetches a wallet address from a server and shows it as
 * text and as a QR code. onCreateView fills both spinners, and the currency spinner's listener
 * switches on the selected position. Positions 0 and 1 show the method row, and btnNext then opens
 * CreditCardFragment with type and currency arguments. Positions 2 to 5 hide that row and call
 * performRequestForImage, which clears the old address, reuses one Volley queue, cancels pending
 * tagged requests and hands off to getImageForCurrency for the authenticated GET and rendering.
 * SetTheme colours the views for night or day mode once the view exists, and onDestroy cancels and
 * stops the queue.
 */
package com.lorvevia.icoins.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.icoins.R;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.CurrencyModel;
import com.lorvevia.icoins.SetupWalletActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are bound in onCreateView and then shared by the spinner listener, onClick and
 * the request callbacks, so none of those may run before onCreateView.
 */
public class DepositFragmentNew extends BaseFragment implements View.OnClickListener {

    /**
     * Also the Volley request tag, which is how performRequestForImage and onDestroy find pending
     * address requests with cancelAll.
     */
    private static final String TAG = "DepositeFragment";

    LinearLayout llDepositeMethod, llImage;
    Spinner spDepositeCurrency, spDepositeMethod;
    RelativeLayout rlMain;
    Button btnNext;
    TextView txtDepoCurrency, txtDepoMethod, txtImageSubTitle, txtDepositeHistory, txtHeaderTitle, txtSubTitle, txtImageData;
    DepoCurrencyAdapter spinnerAdapter, spinnerMAdapter;
    /**
     * The order of entries in currency_list is part of the logic: spinner positions drive the
     * switch in the selection listener and the "< 2" test in onClick, so reordering or inserting
     * currencies means changing both.
     */
    List<CurrencyModel> currency_list, methodList;

    ImageView ivImage, ivRefreshImage;
    ProgressBar pbImageLoad;
    RequestQueue queue;
    ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_new, container, false);

        txtHeaderTitle = (TextView) view.findViewById(R.id.txtHeaderTitle);
        txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);
        txtDepoCurrency = (TextView) view.findViewById(R.id.txtDepoCurrency);
        txtDepoMethod = (TextView) view.findViewById(R.id.txtDepoMethod);
        txtImageSubTitle = (TextView) view.findViewById(R.id.txtImageSubTitle);
        txtDepositeHistory = (TextView) view.findViewById(R.id.txtDepositeHistory);
        ivRefreshImage = (ImageView) view.findViewById(R.id.ivRefreshImage);
        txtImageData = (TextView) view.findViewById(R.id.txtImageData);

        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        pbImageLoad = (ProgressBar) view.findViewById(R.id.pbImageLoad);

        spDepositeCurrency = (Spinner) view.findViewById(R.id.spDepositeCurrency);
        spDepositeMethod = (Spinner) view.findViewById(R.id.spDepositeMethod);

        rlMain = (RelativeLayout) view.findViewById(R.id.rlMain);
        llDepositeMethod = (LinearLayout) view.findViewById(R.id.llDepositeMethod);
        llImage = (LinearLayout) view.findViewById(R.id.llImage);
        btnNext = (Button) view.findViewById(R.id.btnNext);

        btnNext.setOnClickListener(this);
        ivRefreshImage.setOnClickListener(this);
        txtDepositeHistory.setOnClickListener(this);

        // The history link text comes from a format string shared with the withdraw screen, with
        // "Deposit" filled in as its argument.
        txtDepositeHistory.setText(getString(R.string.withdrawHistory, "Deposit"));

        //For Currency Spinner
        currency_list = new ArrayList<>();
        // In each model the key is used by the code (onClick compares it to "usd"), and the value
        // is the text the spinner row shows.
        currency_list.add(new CurrencyModel("USD", "USD"));
        currency_list.add(new CurrencyModel("EUR", "EUR"));
        currency_list.add(new CurrencyModel("BTC", "Bitcoin (BTC)"));
        currency_list.add(new CurrencyModel("XRP", "Ripple (XRP)"));
        currency_list.add(new CurrencyModel("XLM", "Stellar (XLM)"));
        currency_list.add(new CurrencyModel("ETH", "Ethereum (ETH)"));

        spinnerAdapter = new DepoCurrencyAdapter(currency_list);
        spDepositeCurrency.setAdapter(spinnerAdapter);

        //For Method Spinner
        methodList = new ArrayList<>();
        // onClick compares the key "Credit/Debit" case-insensitively to choose type 1; every other
        // method, here only Cash Deposit, gives type 4.
        methodList.add(new CurrencyModel("Credit/Debit", "Credit/Debit Card"));
        methodList.add(new CurrencyModel("CashDeposit", "Cash Deposit"));

        // Both spinners share the same adapter class, each with its own list.
        spinnerMAdapter = new DepoCurrencyAdapter(methodList);
        spDepositeMethod.setAdapter(spinnerMAdapter);

        spDepositeCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The cases follow currency_list: 0 USD, 1 EUR, 2 BTC, 3 XRP, 4 XLM, 5 ETH. The
                // two fiat cases are identical: they show the method row, put back the placeholder
                // image for the current mode and label the button Next.
                switch (i) {
                    case 0:
                        llDepositeMethod.setVisibility(View.VISIBLE);
                        llImage.setVisibility(View.GONE);
                        if (Global.GetNightMode(homeactivity))
                            ivImage.setBackgroundResource(R.drawable.image_white_n);
                        else
                            ivImage.setBackgroundResource(R.drawable.image_black_n);
                        btnNext.setText(getResources().getString(R.string.next));
                        break;
                    case 1:
                        llDepositeMethod.setVisibility(View.VISIBLE);
                        llImage.setVisibility(View.GONE);
                        if (Global.GetNightMode(homeactivity))
                            ivImage.setBackgroundResource(R.drawable.image_white_n);
                        else
                            ivImage.setBackgroundResource(R.drawable.image_black_n);
                        btnNext.setText(getResources().getString(R.string.next));
                        break;
                    // BTC is the only currency that passes isBTC as true, so it is the only one
                    // whose address view offers the refresh icon after a successful load.
                    case 2:
                        llDepositeMethod.setVisibility(View.GONE);
                        llImage.setVisibility(View.VISIBLE);
                        performRequestForImage("https://api.example/api/v1/wallets/newWalletAddress", true);
                        // For crypto currencies btnNext reads Cancel, and onClick then resets the
                        // screen instead of navigating.
                        btnNext.setText(getResources().getString(R.string.cancel));
                        break;
                    case 3:
                        llDepositeMethod.setVisibility(View.GONE);
                        llImage.setVisibility(View.VISIBLE);
                        performRequestForImage("https://api.example/api/v1/wallets/newRippleAddress", false);
                        btnNext.setText(getResources().getString(R.string.cancel));
                        break;
                    case 4:
                        llDepositeMethod.setVisibility(View.GONE);
                        llImage.setVisibility(View.VISIBLE);
                        performRequestForImage("https://api.example/api/v1/wallets/newStellarAddress", false);
                        btnNext.setText(getResources().getString(R.string.cancel));
                        break;
                    case 5:
                        llDepositeMethod.setVisibility(View.GONE);
                        llImage.setVisibility(View.VISIBLE);
                        performRequestForImage("https://api.example/api/v1/wallets/newEthereumAddress", false);
                        btnNext.setText(getResources().getString(R.string.cancel));
                        break;
                    // currency_list has exactly six entries, so no other position can arrive here.
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Applies the custom font to the views under rlMain.
        CustomFontFamily.ReplaceFont(rlMain, homeactivity);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Theming runs here because it needs the views that onCreateView has just bound.
        SetTheme();
    }

    /**
     * Chooses accent, text and background colours from the night-mode flag, tints the button
     * drawable and the progress bar, picks light or dark icons, then applies the colours in one
     * shared block after the branch.
     */
    private void SetTheme() {
        // The zero starting values never reach a view; both branches assign all three.
        int iAccent = 0, iText = 0, iBg = 0;
        GradientDrawable drawable;
        if (Global.GetNightMode(homeactivity)) {
            iAccent = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            iText = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            iBg = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            ivRefreshImage.setBackgroundResource(R.drawable.ic_refresh_white);
            ivImage.setBackgroundResource(R.drawable.image_white_n);
            pbImageLoad.getIndeterminateDrawable()
                    .setColorFilter(getResources().getColor(R.color.colorNightAccent), android.graphics.PorterDuff.Mode.SRC_IN);

        } else {
            iAccent = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
            // In day mode the night background colour becomes the text colour and white the
            // background, so text is dark on light, the reverse of night mode.
            iText = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            iBg = ContextCompat.getColor(homeactivity, R.color.white);
            drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            ivRefreshImage.setBackgroundResource(R.drawable.ic_refresh_black);
            ivImage.setBackgroundResource(R.drawable.image_black_n);
            pbImageLoad.getIndeterminateDrawable()
                    .setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        txtHeaderTitle.setTextColor(iAccent);
        txtSubTitle.setTextColor(iText);
        txtDepoCurrency.setTextColor(iText);
        txtDepoMethod.setTextColor(iText);
        txtDepositeHistory.setTextColor(iAccent);

        btnNext.setBackground(drawable);
        // The button text uses the page background colour so it stays readable on the
        // accent-filled button.
        btnNext.setTextColor(iBg);
        txtImageData.setTextColor(iText);
        txtImageSubTitle.setTextColor(iText);

        rlMain.setBackgroundColor(iBg);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only sets the app bar title when the top back-stack entry is this fragment. That way,
        // resuming while another fragment is on top does not overwrite its title. The null check
        // comes first because entries can be added without a name, and calling equals on a null
        // name would throw.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(
                getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null)
            if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().
                    getBackStackEntryCount() - 1).getName().equals(DepositFragmentNew.class.getName())) {
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.deposit), false);
            }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The queue is created lazily on the first crypto selection, so it is still null if the
        // user never left the fiat currencies.
        if (queue != null) {
            queue.cancelAll(TAG);
            queue.stop();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtDepositeHistory:
                // The history screen is added to the back stack, so Back returns here.
                AddFragment(R.id.contentFragment, new DepositeHistoryFragment(), DepositeHistoryFragment.class.getName(), true);
                break;
            case R.id.ivRefreshImage:
                // The refresh icon is only made visible after a BTC address loads, so this always
                // asks for a new BTC address.
                llDepositeMethod.setVisibility(View.GONE);
                llImage.setVisibility(View.VISIBLE);
                performRequestForImage("https://api.example/api/v1/wallets/newWalletAddress", true);
                break;
            case R.id.btnNext:

                // Positions 0 and 1 are USD and EUR, where the button reads Next. Any crypto
                // position gets the reset branch, where the button reads Cancel.
                if (spDepositeCurrency.getSelectedItemPosition() < 2) {

                    Bundle bundle = new Bundle();
                    CurrencyModel model = (CurrencyModel) spDepositeCurrency.getSelectedItem();
                    CurrencyModel methodModel = (CurrencyModel) spDepositeMethod.getSelectedItem();
                    // For example, Credit/Debit Card gives type 1 and Cash Deposit gives type 4.
                    if (methodModel.getKey().equalsIgnoreCase("Credit/Debit"))
                        bundle.putInt("type", 1);
                    else
                        bundle.putInt("type", 4);
                    // USD gives currency 0; any other key, which in this branch can only be EUR,
                    // gives 1.
                    bundle.putInt("currency", !model.getKey().equalsIgnoreCase("usd") ? 1 : 0);

                    CreditCardFragment fragment = new CreditCardFragment();
                    fragment.setArguments(bundle);

                    AddFragment(R.id.contentFragment, fragment, CreditCardFragment.class.getName(), true);
                } else {
                    // Returns to USD and the first method and restores the fiat layout,
                    // placeholder image and Next label, undoing what a crypto selection changed.
                    spDepositeCurrency.setSelection(0);
                    spDepositeMethod.setSelection(0);
                    llDepositeMethod.setVisibility(View.VISIBLE);
                    llImage.setVisibility(View.GONE);
                    if (Global.GetNightMode(homeactivity)) {
                        ivImage.setBackgroundResource(R.drawable.image_white_n);
                    } else
                        ivImage.setBackgroundResource(R.drawable.image_black_n);
                    btnNext.setText(getResources().getString(R.string.next));
                }

                break;
        }
    }

    /* Check the Network Availability */
    private boolean isNetworkAvailable() {

        // Returns true only for a connected mobile or Wi-Fi network; other network types, or no
        // active network, count as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                || (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isConnected()));
    }

    /**
     * Builds a new non-cancelable dialog on each call and stores it in pDialog, replacing any
     * earlier reference.
     */
    public void showProgressDialog(String message) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * Relies on showProgressDialog having run first, since pDialog is null until then.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /* Tell the user that there is no internet connection */
    private void performCheckConnection() {
        // Shown instead of sending the request when isNetworkAvailable is false, so the address
        // area stays cleared.
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    // ******************** REQUEST FOR WALLET ADDRESS ********************

    private void performRequestForImage(String url, final Boolean isBTC) {
        // The address, QR code and refresh icon of the currency shown before are cleared first, so
        // they never stay visible under a currency whose request fails or is still loading.
        ivImage.setImageDrawable(null);
        txtImageData.setText("");
        txtImageData.setVisibility(View.GONE);
        ivRefreshImage.setVisibility(View.GONE);
        // One request queue serves this screen; onDestroy cancels its requests and stops it. A
        // request still pending for the previous currency is cancelled, so its late answer cannot
        // show that currency's address under this one.
        if (isNetworkAvailable()) {
            // Created on the first request with the activity as context and then kept for the
            // fragment's lifetime.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            queue.cancelAll(TAG);
            getImageForCurrency(url, isBTC);
        } else {
            performCheckConnection();
        }
    }

    private void getImageForCurrency(String URL, final Boolean isBTC) {

        // The progress bar stays visible until either the response or the error listener hides it.
        pbImageLoad.setIndeterminate(true);
        pbImageLoad.setVisibility(View.VISIBLE);

        Log.e(TAG, "URL : " + URL);
        final StringRequest myReq = new StringRequest(Request.Method.GET, URL,
                response -> {
                    pbImageLoad.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean throws JSONException if "flag" is missing or is not a
                        // boolean. The catch below only logs it, so the address area stays as
                        // performRequestForImage left it.
                        if (jsonObject.getBoolean("flag")) {

                            // Clears the placeholder background so the QR bitmap is not drawn over
                            // it.
                            ivImage.setBackgroundResource(0);
                            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

                            try {
                                BitMatrix bitMatrix = multiFormatWriter.encode(
                                        jsonObject.getString("data"), BarcodeFormat.QR_CODE, 200, 200);
                                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                                ivImage.setImageBitmap(bitmap);

                            } catch (WriterException e) {
                                e.printStackTrace();
                            }

                            txtImageData.setText(jsonObject.getString("data"));
                            txtImageData.setVisibility(View.VISIBLE);

                            // The flag comes from the caller: true only for the BTC selection and
                            // the refresh icon, so only BTC gets a refresh control.
                            if (isBTC){
                                Log.e(TAG, "YES TRUE");
                                ivRefreshImage.setVisibility(View.VISIBLE);
                            }else
                                ivRefreshImage.setVisibility(View.GONE);

                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            // This exact message, compared case-insensitively, resets both
                            // spinners to their first entries, hides the address area and opens
                            // wallet setup. Any other failure message only shows a toast.
                            if (jsonObject.getString("message").equalsIgnoreCase("Wallet setup not done. Please setup wallet.")) {
                                spDepositeCurrency.setSelection(0);
                                spDepositeMethod.setSelection(0);
                                llImage.setVisibility(View.GONE);

                                startActivity(new Intent(getActivity(), SetupWalletActivity.class));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "Response : " + response);
                },
                error -> {
                    // On a network error, timeout or HTTP error, the address area stays cleared
                    // and only the progress bar is hidden.
                    Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    pbImageLoad.setVisibility(View.GONE);
                    Log.e("ERROR", "error => " + error.toString());
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (ExchangeFragment.token != null)
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                return headers;
            }
        };
        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit.
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets a new currency choice and onDestroy cancel pending address requests with
        // cancelAll(TAG), so no stale response arrives and none arrives after the fragment is gone.
        myReq.setTag(TAG);
        queue.add(myReq);
    }

    /**
     * Feeds both spinners from a list of CurrencyModel. Each row shows the model's value, and
     * getItem returns the model itself, which onClick casts back to read its key.
     */
    private class DepoCurrencyAdapter extends BaseAdapter {

        List<CurrencyModel> _currency_list;

        DepoCurrencyAdapter(List<CurrencyModel> _currency_list) {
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
            // Row ids are just positions; they are not derived from the model.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CountryViewHolder viewHolder;
            // View-holder pattern: a row is inflated once, its TextView is kept in a holder stored
            // as the view's tag, and a recycled row reuses that holder instead of looking up the
            // view again.
            if (convertView == null) {
                viewHolder = new CountryViewHolder();
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    convertView = inflater.inflate(R.layout.layout_spinner_dropdown, null);
                }
                if (convertView != null) {
                    viewHolder.txtCountry = (TextView) convertView.findViewById(R.id.txt_country);
                }

                // The font is applied only when a row is first inflated; recycled rows keep it.
                CustomFontFamily.ReplaceFont(viewHolder.txtCountry, homeactivity);

                if (convertView != null) {
                    convertView.setTag(viewHolder);
                }
            }else{
                viewHolder = (CountryViewHolder) convertView.getTag();
            }
            // Rebinds the text on every call, because a recycled row may still show another
            // position's value.
            viewHolder.txtCountry.setText(_currency_list.get(position).getValue());
            return convertView;
        }

        class CountryViewHolder {
            TextView txtCountry;
        }
    }
}
