/*
 * Fetches the user's bitcoin purchase history over HTTP and shows it as a themed list with one
 * card per purchase, or an empty-state icon and message when there are none. When the view is
 * created, the fragment wires a RecyclerView to HistoryAdapter, which wraps the same modelList the
 * fragment fills. It then sends one Volley GET if a mobile or Wi-Fi network is up. The response
 * handler clears and refills modelList with display-ready HistoryModel strings, notifies the
 * adapter and switches between list and empty state. Colors for the screen and for each bound row
 * follow Global.GetNightMode, which is read anew each time.
 */
package com.lorvevia.icoins.ExchangeBitcoin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.lorvevia.icoins.Fragments.ExchangeFragment;
import com.lorvevia.icoins.ModelClasses.HistoryModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreateView looks up the views and starts the request,
 * onViewCreated then themes those views, and onDestroy passes the queue to Global.StopQueue.
 */
public class BuyBitcoinHistoryFragment extends Fragment {

    private final static String TAG = "BuyBTCHistory";
    HistoryAdapter adapter;
    ProgressDialog pDialog;
    ImageView ivNoHistory;
    LinearLayout llNoHistory;
    /**
     * Created lazily by the first request made while online, so it stays null if the device was
     * offline every time the view was created.
     */
    RequestQueue queue;
    RelativeLayout rlHistoryMain;
    TextView tvNoHistoryFound;
    RecyclerView rvBitcoinHistory;
    /**
     * Shared by reference with HistoryAdapter, so changes made in onResponse reach the screen only
     * after notifyDataSetChanged; it belongs to the fragment, so it outlives a recreated view.
     */
    List<HistoryModel> modelList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buy_history, container, false);
        rlHistoryMain = (RelativeLayout) rootView.findViewById(R.id.rlHistoryMain);
        llNoHistory = (LinearLayout) rootView.findViewById(R.id.llNoHistory);
        ivNoHistory = (ImageView) rootView.findViewById(R.id.ivNoHistory);
        tvNoHistoryFound = (TextView) rootView.findViewById(R.id.tvNoHistoryFound);
        // The string resource takes one format argument, filled here with "buy bitcoin".
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found, "buy bitcoin"));
        rvBitcoinHistory = (RecyclerView) rootView.findViewById(R.id.rvBitcoinHistory);
        // The adapter gets modelList itself, not a copy, so later clear and add calls on the field
        // change what it shows.
        adapter = new HistoryAdapter(modelList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvBitcoinHistory.setLayoutManager(mLayoutManager);
        rvBitcoinHistory.setItemAnimator(new DefaultItemAnimator());
        rvBitcoinHistory.setAdapter(adapter);
        // A new request is sent every time the view is created; the queue is made once.
        performHistoryRequest();
        setCustomFont();
        return rootView;
    }

    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlHistoryMain, getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views that SetTheme recolors have already been looked
        // up.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue is still null here if no request was ever sent because the device was offline.
        Global.StopQueue(queue);
    }

    /**
     * Picks background and text colors plus the empty-state drawable for night or day mode; only
     * the root layout and the empty-state icon and text are themed here, while rows are themed in
     * onBindViewHolder.
     */
    private void SetTheme() {
        boolean nightMode = Global.GetNightMode(getActivity());
        int colorBackground = 0, colorText = 0;
        if (nightMode) {
            colorBackground = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            colorText = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_night);
        } else {
            colorBackground = ContextCompat.getColor(getActivity(), R.color.white);
            colorText = ContextCompat.getColor(getActivity(), R.color.colorNightText);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_day);

        }
        rlHistoryMain.setBackgroundColor(colorBackground);
        tvNoHistoryFound.setTextColor(colorText);
    }

    /**
     * Counts the device as online only when the active network is connected and is a mobile or
     * Wi-Fi network; any other connected type, or no active network, yields false, and
     * performHistoryRequest then shows the offline toast instead of sending.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            isConnected = (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) || (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected());
        } else {
            isConnected = false;
        }

        return isConnected;
    }

    public void showProgressDialog(String message) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }

    }

    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }


    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * When offline, no request is made and no view visibility is changed, so list and empty state
     * stay as they were.
     */
    private void performHistoryRequest() {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingHIstoryData("https://exchange.example/api/v1/bitcoins/buy/history");
        } else {
            performCheckConnection();
        }
    }

    private void loadingHIstoryData(String url) {
        Log.e(TAG, "URL : " + url);
        // GET with no body; on success the listener parses the payload, and on any network or HTTP
        // failure the error listener below runs instead.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            // The server signals success with a boolean flag; when it is false,
                            // the text under message is shown and modelList is left untouched, and
                            // a missing message key throws into the catch below.
                            if (response.getBoolean("flag")) {
                                // data is read as a string and parsed again, so this accepts both
                                // a real JSON array and a string holding array text; each element
                                // is likewise re-parsed into a JSONObject.
                                JSONArray jsonArray = new JSONArray(response.getString("data"));
                                // Cleared only after the flag check passes, so an unsuccessful
                                // response keeps the previous list on screen.
                                modelList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                                    HistoryModel model = new HistoryModel();
                                    // created_at is taken as milliseconds since the epoch, since
                                    // getDateTime hands it straight to setTimeInMillis.
                                    model.setDate(getDateTime(jsonObject.getLong("created_at")));
                                    // Amounts are shown without trailing zeros or a dangling decimal point
                                    model.setAmount(jsonObject.getString("buy_currency").equalsIgnoreCase("usd") ? ("$ " + (!String.format(Locale.US, "%f", jsonObject.getDouble("fiat_amount")).contains(".") ? String.format("%s", jsonObject.getDouble("fiat_amount")) : String.format(Locale.US, "%.2f", jsonObject.getDouble("fiat_amount")).replaceAll("0*$", "").replaceAll("\\.$", ""))) :
                                            ("\u20ac " + (!String.format(Locale.US, "%f", jsonObject.getDouble("fiat_amount")).contains(".") ? String.format("%s", jsonObject.getDouble("fiat_amount")) : String.format(Locale.US, "%.2f", jsonObject.getDouble("fiat_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")))
                                    );
                                    // Same rule as the amount above: a buy_currency of usd in any
                                    // letter case gets a dollar sign, and every other value gets a
                                    // euro sign. The value is rounded to two places, then trimmed,
                                    // so 12.499 gives "12.50", then "12.5", and 100.0 gives
                                    // "100.00", "100." and finally "100". Because "%f" prints a
                                    // decimal point for any finite value, the %s branch is reached
                                    // only for values it prints without one, such as NaN or
                                    // Infinity.
                                    model.setFees(jsonObject.getString("buy_currency").equalsIgnoreCase("usd") ? ("$ " + (!String.format(Locale.US, "%f", jsonObject.getDouble("fees")).contains(".") ? String.format("%s", jsonObject.getDouble("fees")) : String.format(Locale.US, "%.2f", jsonObject.getDouble("fees")).replaceAll("0*$", "").replaceAll("\\.$", ""))) :
                                            ("\u20ac " + (!String.format(Locale.US, "%f", jsonObject.getDouble("fees")).contains(".") ? String.format("%s", jsonObject.getDouble("fees")) : String.format(Locale.US, "%.2f", jsonObject.getDouble("fees")).replaceAll("0*$", "").replaceAll("\\.$", "")))
                                    );
                                    // BTC values keep the six decimal places of "%f" before
                                    // trimming, so 0.5 becomes "0.500000", then "0.5", while
                                    // 0.0000004 rounds to "0.000000", loses its zeros and dot, and
                                    // shows as "0". No currency sign is added.
                                    model.setRecAmount(!String.format(Locale.US, "%f", jsonObject.getDouble("btc_amount")).contains(".") ? String.format("%s", jsonObject.getDouble("btc_amount")) : String.format(Locale.US, "%f", jsonObject.getDouble("btc_amount")).replaceAll("0*$", "").replaceAll("\\.$", ""));
                                    // received_btc_amount is stored through setMethod, formatted
                                    // like btc_amount, and shown by the adapter under the
                                    // receivedBTC label.
                                    model.setMethod(!String.format(Locale.US, "%f", jsonObject.getDouble("received_btc_amount")).contains(".") ? String.format("%s", jsonObject.getDouble("received_btc_amount")) : String.format(Locale.US, "%f", jsonObject.getDouble("received_btc_amount")).replaceAll("0*$", "").replaceAll("\\.$", ""));
                                    // Codes 0 to 5 map to fixed labels; any other code sets no
                                    // status on the model.
                                    switch (jsonObject.getInt("status")) {
                                        case 0:
                                            model.setStatus("Pending");
                                            break;
                                        case 1:
                                            model.setStatus("Approved");
                                            break;
                                        case 2:
                                            model.setStatus("Cancelled");
                                            break;
                                        case 3:
                                            model.setStatus("Delivery Pending");
                                            break;
                                        case 4:
                                            model.setStatus("Delivered");
                                            break;
                                        case 5:
                                            model.setStatus("Verified");
                                            break;
                                    }
                                    modelList.add(model);
                                }

                                // An empty data array shows the empty-state view;
                                // notifyDataSetChanged runs in both branches because modelList was
                                // cleared either way.
                                if (modelList.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    rvBitcoinHistory.setVisibility(View.VISIBLE);
                                    llNoHistory.setVisibility(View.GONE);
                                } else {
                                    llNoHistory.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                    rvBitcoinHistory.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A JSONException, such as one from a missing key or a non-numeric
                            // field, stops the loop: items already added stay in modelList, but
                            // the adapter is not notified and visibilities are not changed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERROR", "error => " + error.toString());
                        // On error, any list from an earlier successful load is kept and shown;
                        // otherwise only the empty state is made visible.
                        if (modelList.size() > 0) {
                            adapter.notifyDataSetChanged();
                            rvBitcoinHistory.setVisibility(View.VISIBLE);
                            llNoHistory.setVisibility(View.GONE);
                        } else {
                            llNoHistory.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(getActivity(), "Soemthing went wrong,Please try again", Toast.LENGTH_SHORT).show();
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds a Bearer Authorization header only when ExchangeFragment.token is set; with
                // no token, the request goes out with no extra headers.
                Map<String, String> headers = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);

                return headers;
            }

        };
        
        // 30-second timeout with zero retries, so a slow or failed call reaches onErrorResponse
        // once, without resending.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // queue is non-null here because performHistoryRequest creates it before calling this
        // method.
        queue.add(jsObjRequest);
    }

    /**
     * Binds each HistoryModel to a history_item row; its list is the fragment's modelList, so
     * getItemCount follows every change made there.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

        private List<HistoryModel> modelList;

        class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * The gothic font is loaded from assets once per view holder, not once per bind, and
             * applied to every label and value view below.
             */
            Typeface customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");
            RelativeLayout rlItemMain, rlSubLayout;
            LinearLayout llSubLayout;
            TableRow trRCAmount, trAction;
            TextView tvCount, tvDate, tvAmount, tvRecAmount, tvFees,
                    tvPM, tvPMS, tvAmountValue, tvRecAmountValue,
                    tvFeesValue, tvPMValue, tvPMSValue;

            MyViewHolder(View view) {
                super(view);
                rlItemMain = (RelativeLayout) view.findViewById(R.id.rlItemMain);
                rlSubLayout = (RelativeLayout) view.findViewById(R.id.rlSubLayout);
                llSubLayout = (LinearLayout) view.findViewById(R.id.llSubLayout);
                trRCAmount = (TableRow) view.findViewById(R.id.trRCAmount);
                trAction = (TableRow) view.findViewById(R.id.trAction);
                tvPM = (TextView) view.findViewById(R.id.tvPM);
                tvPMS = (TextView) view.findViewById(R.id.tvPMS);
                tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                tvRecAmount = (TextView) view.findViewById(R.id.tvRecAmount);
                tvFees = (TextView) view.findViewById(R.id.tvFees);
                tvCount = (TextView) view.findViewById(R.id.tvCount);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tvAmountValue = (TextView) view.findViewById(R.id.tvAmountValue);
                tvRecAmountValue = (TextView) view.findViewById(R.id.tvRecAmountValue);
                tvFeesValue = (TextView) view.findViewById(R.id.tvFeesValue);
                tvPMValue = (TextView) view.findViewById(R.id.tvPMValue);
                tvPMSValue = (TextView) view.findViewById(R.id.tvPMSValue);

                tvCount.setTypeface(customTypeOne);
                tvDate.setTypeface(customTypeOne);
                tvAmountValue.setTypeface(customTypeOne);
                tvRecAmountValue.setTypeface(customTypeOne);
                tvFeesValue.setTypeface(customTypeOne);
                tvPMValue.setTypeface(customTypeOne);
                tvPMSValue.setTypeface(customTypeOne);
                tvPM.setTypeface(customTypeOne);
                tvPMS.setTypeface(customTypeOne);
                tvAmount.setTypeface(customTypeOne);
                tvRecAmount.setTypeface(customTypeOne);
                tvFees.setTypeface(customTypeOne);
            }
        }


        HistoryAdapter(List<HistoryModel> modelList) {
            this.modelList = modelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // Rows are numbered from 1 by adapter position, so the first item shows "#1".
            holder.tvCount.setText("#" + (position + 1));
            holder.tvDate.setText(modelList.get(position).getDate());
            // Labels are set on every bind from string resources; the btc_amount value goes under
            // the btc label and the received amount under receivedBTC.
            holder.tvAmount.setText(getString(R.string.paidAmount));
            holder.tvRecAmount.setText(getString(R.string.btc));
            holder.tvFees.setText(getString(R.string.fees));
            holder.tvPM.setText(getString(R.string.receivedBTC));
            holder.tvPMS.setText(getString(R.string.status));

            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getAmount()));
            holder.tvFeesValue.setText(String.valueOf(modelList.get(position).getFees()));
            holder.tvRecAmountValue.setText(String.valueOf(modelList.get(position).getRecAmount()));
            // For buy history, the received-amount row is always shown and the action row always
            // hidden.
            holder.trRCAmount.setVisibility(View.VISIBLE);
            holder.tvPMValue.setText(modelList.get(position).getMethod());
            // Status is shown in upper case, so "Delivery Pending" appears as "DELIVERY PENDING".
            holder.tvPMSValue.setText(modelList.get(position).getStatus().toUpperCase());
           holder.trAction.setVisibility(View.GONE);
            int colorBackground = 0,
                    colorDark = 0,
                    colorSubLayout = 0,
                    colorText = 0;
            // Night mode is checked on each bind, so rows bound after a theme change pick up the
            // new colors.
            if (Global.GetNightMode(getActivity())) {
                colorBackground = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
                colorDark = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
                colorSubLayout = ContextCompat.getColor(getActivity(), R.color.history_detail1);
                colorText = ContextCompat.getColor(getActivity(), R.color.colorNightModeDisable);
            } else {
                colorBackground = ContextCompat.getColor(getActivity(), R.color.white);
                colorDark = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
                colorSubLayout = ContextCompat.getColor(getActivity(), R.color.white);
                colorText = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            }
            holder.rlItemMain.setBackgroundColor(colorBackground);
            holder.rlSubLayout.setBackgroundColor(colorDark);
            holder.llSubLayout.setBackgroundColor(colorSubLayout);
            // Direct TextView children of the header take the row background color as their text
            // color, so they contrast with colorDark behind them.
            for (int i = 0; i < holder.rlSubLayout.getChildCount(); i++) {
                View v = holder.rlSubLayout.getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(colorBackground);
                }
            }
            // Only TextViews nested exactly as TableLayout, then TableRow, then TextView inside
            // llSubLayout get colorText; text views placed any other way keep their own color.
            for (int i = 0; i < holder.llSubLayout.getChildCount(); i++) {
                View v = holder.llSubLayout.getChildAt(i);
                if (v instanceof TableLayout) {
                    TableLayout tl = (TableLayout) v;
                    for (int j = 0; j < tl.getChildCount(); j++) {
                        View v1 = tl.getChildAt(j);
                        if (v1 instanceof TableRow) {
                            TableRow tr = (TableRow) v1;
                            for (int k = 0; k < tr.getChildCount(); k++) {
                                View v2 = tr.getChildAt(k);
                                if (v2 instanceof TextView) {
                                    ((TextView) v2).setTextColor(colorText);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }
    }

    /**
     * Formats a millisecond timestamp in the device's default time zone as day, short month name
     * and two-digit year, then on a second line the 12-hour time with an AM or PM marker;
     * Locale.US keeps month names and the marker in English.
     */
    public String getDateTime(Long timeStamp) {
        DateFormat simple = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return simple.format(calendar.getTime());
    }
}
