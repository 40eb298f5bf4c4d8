/*
 * Lets the user pay an existing transfer from a wallet. The screen is prefilled from its arguments
 * (amount, send currency, transaction and wallet ids), and Pay posts the edited amount, the chosen
 * currency and the wallet id to the transaction's payByWallet endpoint. The POST runs on a Volley
 * queue that is created on the first Pay and handed to Global.StopQueue in onDestroy. While it
 * runs, a modal progress dialog is shown, and both response listeners dismiss it. A successful
 * reply is mapped into a SendMoneyModel and opened in an OrderDetailsFragment; a negative or
 * failed reply only shows a toast.
 */
package com.lorvevia.icoins.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.CurrencyModel;
import com.lorvevia.icoins.ModelClasses.SendMoneyModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPaymentFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "WalletPayment";
    Spinner spWalletCurrency;
    EditText etReceivableAmount;
    View viewLine;
    RelativeLayout rlWalletTransfer;
    TextView txtSelectWalletLable, txtWireTansfer, txtPayAmountLable;
    Button btnBack, btnPay;

    /**
     * Spinner adapter over CurrencyModel entries. Rows show getValue() while onClick sends
     * getKey(), so display text and request code can differ. Positions follow list order, which
     * the currency preselection in onCreateView relies on.
     */
    private class CurrencyAdapter extends BaseAdapter {

        List<CurrencyModel> _currency_list;

        CurrencyAdapter(List<CurrencyModel> _currency_list) {
            this._currency_list = _currency_list;
        }

        public List<CurrencyModel> get_currency_list() {
            return _currency_list;
        }

        public void set_currency_list(List<CurrencyModel> _currency_list) {
            this._currency_list = _currency_list;
        }

        @Override
        public int getCount() {
            return _currency_list.size();
        }

        @Override
        public CurrencyModel getItem(int i) {
            return _currency_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CountryViewHolder holder;
            // A recycled row already carries its holder, so only a fresh row is inflated,
            // font-replaced and tagged; getTag in the else branch therefore always finds a holder.
            if (convertView == null) {
                holder = new CountryViewHolder();

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (inflater != null) {
                    // Inflated with no parent, so layout params from the row XML root are not
                    // applied; the lint warning for this is suppressed on the method.
                    convertView = inflater.inflate(R.layout.layout_spinner_dropdown, null);
                }

                if (convertView != null) {
                    holder.txtCountry = (TextView) convertView.findViewById(R.id.txt_country);
                }

                CustomFontFamily.ReplaceFont(holder.txtCountry, homeactivity);

                if (convertView != null) {
                    convertView.setTag(holder);
                }
            } else {
                holder = (CountryViewHolder) convertView.getTag();
            }

            // Position indexes straight into the list, so the list must not shrink while the
            // spinner is showing it.
            holder.txtCountry.setText(_currency_list.get(position).getValue());
            return convertView;
        }

        class CountryViewHolder {
            TextView txtCountry;
        }
    }

    CurrencyAdapter spinnerAdapter;
    List<CurrencyModel> currency_list = new ArrayList<>();
    /**
     * transactionID goes into the request path and walletID into the request body; both stay 0
     * when the fragment gets no arguments.
     */
    int transactionID, walletID;
    String amount, refNum;
    /**
     * Created on the first Pay that finds a network and reused by every later Pay.
     */
    RequestQueue queue;
    /**
     * Replaced by a new dialog on every showProgressDialog call; hideProgressDialog expects one to
     * exist.
     */
    ProgressDialog pDialog;

    public WalletPaymentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_payment, container, false);

        if (getArguments() != null) {
            refNum = getArguments().getString("refNum");
            // Formatting a float with %s gives Float.toString, so 100.0f becomes "100.0" and 12.5f
            // becomes "12.5".
            String totalPrice = String.format("%s", getArguments().getFloat("amount"));
            // Float.toString output without a dot, such as NaN or Infinity, is used unchanged.
            if (!totalPrice.contains(".")) {
                totalPrice = String.format("%s", getArguments().getFloat("amount"));
                amount = totalPrice;
            } else {
                // Strip trailing zeros and a dangling decimal point
                totalPrice = String.format("%s", getArguments().getFloat("amount"));
                // Trace: "100.0" loses its trailing 0 to become "100.", then loses the dot to
                // become "100"; "12.5" has no trailing zero and stays as it is.
                totalPrice = totalPrice.replaceAll("0*$", "").replaceAll("\\.$", "");
                amount = totalPrice;
            }
            transactionID = getArguments().getInt("id");
            walletID = getArguments().getInt("walletID");
        }

        rlWalletTransfer = view.findViewById(R.id.rlWalletTransfer);
        spWalletCurrency = view.findViewById(R.id.spWalletCurrency);
        etReceivableAmount = view.findViewById(R.id.etReceivableAmount);
        viewLine = view.findViewById(R.id.viewLine);

        txtWireTansfer = view.findViewById(R.id.txtWireTansfer);
        txtSelectWalletLable = view.findViewById(R.id.txtSelectWalletLable);
        txtPayAmountLable = view.findViewById(R.id.txtPayAmountLable);

        btnBack = view.findViewById(R.id.btnBack);
        btnPay = view.findViewById(R.id.btnPay);

        btnBack.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        // The order here fixes the indexes 0, 1 and 2 that the switch below selects.
        currency_list.add(new CurrencyModel("USD", "USD"));
        currency_list.add(new CurrencyModel("EUR", "EUR"));
        currency_list.add(new CurrencyModel("GBP", "GBP"));
        spinnerAdapter = new CurrencyAdapter(currency_list);
        spWalletCurrency.setAdapter(spinnerAdapter);

        // The send currency is matched case-insensitively, and any code other than eur or gbp, usd
        // included, selects index 0. This line needs the arguments bundle and its sCurrency key to
        // be present.
        String currency = getArguments().getString("sCurrency").toLowerCase();
        switch (currency) {
            case "eur":
                spWalletCurrency.setSelection(1);
                break;

            case "gbp":
                spWalletCurrency.setSelection(2);
                break;

            default:
                spWalletCurrency.setSelection(0);
                break;
        }

        // Shows the trimmed amount, which onClick later parses back as send_amount.
        etReceivableAmount.setText(amount);
        setCustomFont();
        return view;
    }

    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlWalletTransfer, homeactivity);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the title once the view exists; onResume sets it again when the user comes back to
        // this screen.
        HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.pay_money), true);
        SetTheme();
    }

    /**
     * Both branches style the same views, so every styled view gets a color in either mode. Each
     * drawable is loaded from resources and recolored before it is assigned. The amount box
     * background is sized from the EditText's layout params, which must be LinearLayout params for
     * the cast to succeed.
     */
    private void SetTheme() {
        if (Global.GetNightMode(homeactivity)) {
            rlWalletTransfer.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            viewLine.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtWireTansfer.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            txtSelectWalletLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtPayAmountLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnPay.setBackground(drawable);
            btnPay.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));

            GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            gradientDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnBack.setBackground(gradientDrawable);
            btnBack.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            LinearLayout.LayoutParams amountLayoutParams = (LinearLayout.LayoutParams) etReceivableAmount.getLayoutParams();

            GradientDrawable amountBackground = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            amountBackground.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightModeDisable));
            amountBackground.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightModeDisable));
            amountBackground.setSize(amountLayoutParams.width, amountLayoutParams.height);
            etReceivableAmount.setBackground(amountBackground);
        } else {
            rlWalletTransfer.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.white));
            viewLine.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtWireTansfer.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtSelectWalletLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            txtPayAmountLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

            GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnPay.setBackground(drawable);
            btnPay.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));

            // In day mode the back button reuses the solid button shape filled grey, while night
            // mode gives it an outlined border shape instead.
            GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            gradientDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorGrey));
            btnBack.setBackground(gradientDrawable);
            btnBack.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));

            LinearLayout.LayoutParams amountLayoutParams = (LinearLayout.LayoutParams) etReceivableAmount.getLayoutParams();

            GradientDrawable amountBackground = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            amountBackground.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            amountBackground.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));
            amountBackground.setSize(amountLayoutParams.width, amountLayoutParams.height);
            etReceivableAmount.setBackground(amountBackground);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the title only when the top back-stack entry is named after this class, so a
        // different fragment on top keeps its own title. The back stack must hold at least one
        // entry, because index count - 1 is read.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(WalletPaymentFragment.class.getName())) {
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.pay_money), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue is still null if Pay never reached the network step; requests added to it are
        // tagged with TAG.
        Global.StopQueue(queue);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only for a connected mobile or Wi-Fi network; any other connected type counts as
        // offline and leads to the no-connection toast.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected()) && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || (
                activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected()));
    }

    public void showProgressDialog(String message) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        // Not cancelable, so the user cannot dismiss it; only hideProgressDialog in the response
        // or error listener closes it.
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            this.pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    private void performWireTransaferRequest(JSONObject jsonObject) {
        //Hide the keyboard before showing dialog
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window token; when nothing has focus,
        // this step is skipped.
        View v = getActivity().getCurrentFocus();
        if (v != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (isNetworkAvailable()) {
            // The queue is built here, before sendingWireTransaferRequest, which adds to queue
            // directly and would fail if called without this step.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            // The transaction id goes into the path; the body holds amount, currency and wallet.
            sendingWireTransaferRequest("https://payments.example/api/v1/transactions/" + transactionID + "/payByWallet", jsonObject);
        } else {
            performCheckConnection();
        }
    }

    private void sendingWireTransaferRequest(String URL, JSONObject jsonObject) {
        showProgressDialog("Processing...");
        Log.e(TAG, "URL : "+URL);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first, so a JSONException below still leaves the screen usable, with
                // only a stack trace printed.
                hideProgressDialog();
                Log.e(TAG, "Response : " + response.toString());
                try {
                    if (response.getBoolean("flag")) {
                        // data is read in string form and parsed again, which works whether the
                        // server sends it as a nested object or as JSON text; recipient below is
                        // read the same way.
                        JSONObject jsonObject = new JSONObject(response.getString("data"));
                        SendMoneyModel _model = new SendMoneyModel();
                        // created_at is passed to getDateTime, which reads it as epoch
                        // milliseconds.
                        _model.setCreatedDate(getDateTime(jsonObject.getLong("created_at")));
                        _model.setSendCurrency(jsonObject.getString("send_currency"));

                        // usd gives "$", gbp gives "£", and every other code falls through to "€".
                        // For example, usd with send_amount 25 shows "$25.0", because the double
                        // is appended with its decimal part.
                        if (jsonObject.getString("send_currency").equalsIgnoreCase("usd")) {
                            _model.setSendAmount("$" + jsonObject.getDouble("send_amount"));
                        } else if (jsonObject.getString("send_currency").equalsIgnoreCase("gbp")) {
                            _model.setSendAmount("£" + jsonObject.getDouble("send_amount"));
                        } else {
                            _model.setSendAmount("€" + jsonObject.getDouble("send_amount"));
                        }

                        _model.setReceiveAmount(jsonObject.getString("receive_amount"));

                        JSONObject jobRecipient = new JSONObject(jsonObject.getString("recipient"));

                        _model.setRecName(jobRecipient.getString("name"));
                        _model.setCountry(jsonObject.getString("receiving_country"));
                        _model.setRecEmail(jobRecipient.getString("email"));
                        _model.setReceiveCurrency(jsonObject.getString("receive_currency"));

                        //receive_Status
                        // 0 => Pending
                        // 1 => Approved
                        // 2 => Cancelled
                        // 3 => Delivery_Pending
                        // 4 => Delivered
                        // 5 => Verified

                        switch (jsonObject.getInt("receive_status")) {
                            // A code outside 0 to 5 matches no case, so setReceiveStatus is never
                            // called for it.
                            case 0:
                                _model.setReceiveStatus("Pending");
                                break;
                            case 1:
                                _model.setReceiveStatus("Approved");
                                break;
                            case 2:
                                _model.setReceiveStatus("Cancelled");
                                break;
                            case 3:
                                _model.setReceiveStatus("Delivery Pending");
                                break;
                            case 4:
                                _model.setReceiveStatus("Delivered");
                                break;
                            case 5:
                                _model.setReceiveStatus("Verified");
                                break;
                        }

                        //payment_status
                        // 0 => Pending
                        // 1 => Done
                        // 2 => ----
                        // 3 => Received
                        // 4 => Pay Later
                        // 5 => Canceled

                        switch (jsonObject.getInt("payment_status")) {
                            // Code 2 has no case, like any code outside the listed ones, so
                            // setPaymentStatus is not called for it.
                            case 0:
                                _model.setPaymentStatus("Pending");
                                break;
                            case 1:
                                _model.setPaymentStatus("Done");
                                break;
                            case 3:
                                _model.setPaymentStatus("Received");
                                break;
                            case 4:
                                _model.setPaymentStatus("Pay Later");
                                break;
                            case 5:
                                _model.setPaymentStatus("Cancelled");
                                break;
                        }


                        Bundle bundle = new Bundle();
                        // The model is passed as a Parcelable under Data, with ID fixed at 1.
                        bundle.putInt("ID", 1);
                        bundle.putParcelable("Data", _model);
                        OrderDetailsFragment fragment = new OrderDetailsFragment();
                        fragment.setArguments(bundle);
                        // Opens the order details in R.id.contentFragment, named with
                        // OrderDetailsFragment's class name.
                        AddFragment(R.id.contentFragment, fragment, OrderDetailsFragment.class.getName(), true);
                        // The server's message is shown on both success and failure; optString
                        // avoids a JSONException when message is absent.
                        Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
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
                // Volley calls this for network errors, error status codes and the 30 s timeout
                // alike, and the user sees one fixed message for all of them.
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read from a static field on ExchangeFragment at send time; when it
                // is null, the request goes out without an Authorization header.
                if (ExchangeFragment.token != null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return headers;
            }
        };

        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit, and a timed-out POST is not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets requests from this screen be found on the queue by TAG.
        jsonObjectRequest.setTag(TAG);
        queue.add(jsonObjectRequest);
    }

    public String getDateTime(Long timestamp) {
        // Gives a two-line result: for example, 0 becomes "01 Jan 70" and "12:00 AM" on the next
        // line when the device zone is UTC. hh is the 12-hour clock, so midnight shows as 12.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar cal = Calendar.getInstance();
        // The timestamp is read as milliseconds since the epoch, in the device's default time
        // zone.
        cal.setTimeInMillis(timestamp);
        return sdf.format(cal.getTime());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                // Back is handed to the activity, so it behaves the same as the system back key.
                homeactivity.onBackPressed();
                break;

            case R.id.btnPay:
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Parses whatever the field holds, which starts as the trimmed amount; "100"
                    // is sent as 100.0.
                    jsonObject.put("send_amount", Float.parseFloat(etReceivableAmount.getText().toString()));
                    // The wallet currency the user chose in the spinner, which starts on the
                    // transfer's send currency.
                    jsonObject.put("send_currency", ((CurrencyModel) spWalletCurrency.getSelectedItem()).getKey());
                    // walletID comes from the arguments and is not editable on this screen.
                    jsonObject.put("wallet_id", walletID);
                    Log.e(TAG, "JSON : " + jsonObject.toString());

                    performWireTransaferRequest(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
