/*
 * Fetches the user's ripple sell history from a JSON endpoint and shows it as a list of cards, or
 * an empty-state panel when the list is empty. onCreateView gives the RecyclerView an adapter that
 * shares the fragment's modelList, then starts the request. The response listener clears and
 * refills that same list, formatting the date, amounts, fees and status text, and then calls
 * notifyDataSetChanged. Theme colours and the custom font are applied to the fragment's own views,
 * while each card is themed when it is bound. The Volley queue is created on the first request and
 * passed to Global.StopQueue when the fragment is destroyed.
 */
package com.lorvevia.icoins.ExchangeRipple;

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
 * Fragment that owns the history list, the request queue and the empty-state views; the inner
 * adapter reads the fragment's list and resources directly.
 */
public class SellRippleHistoryFragment extends Fragment {

    private static final String TAG = "SellRippleHistory";
    /**
     * Assigned only by showProgressDialog, so hideProgressDialog needs showProgressDialog to have
     * run first.
     */
    ProgressDialog pDialog;
    HistoryAdapter adapter;
    /**
     * The adapter keeps this same list object, and the response listener changes it in place, so
     * it must not be reassigned or the adapter would go on showing the old list.
     */
    List<HistoryModel> modelList = new ArrayList<>();
    RecyclerView rvBitcoinHistory;
    /**
     * Stays null until performHistoryRequest finds a usable network, so onDestroy can pass null to
     * Global.StopQueue.
     */
    RequestQueue queue;
    RelativeLayout rlHistoryMain;
    LinearLayout llNoHistory;
    ImageView ivNoHistory;
    TextView tvNoHistoryFound;

    /**
     * Fragments are recreated through a public no-argument constructor, so this one has to exist
     * even though it is empty.
     */
    public SellRippleHistoryFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sell_history, container, false);
        rlHistoryMain = (RelativeLayout) rootView.findViewById(R.id.rlHistoryMain);
        llNoHistory = (LinearLayout) rootView.findViewById(R.id.llNoHistory);
        ivNoHistory = (ImageView) rootView.findViewById(R.id.ivNoHistory);
        tvNoHistoryFound = (TextView) rootView.findViewById(R.id.tvNoHistoryFound);
        // The phrase is passed as the format argument of the string resource, so the layout is
        // shared with other history screens.
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found, "sell ripple"));

        rvBitcoinHistory = (RecyclerView) rootView.findViewById(R.id.rvBitcoinHistory);
        // The adapter is attached before the request starts, so a fast response always has an
        // adapter to notify.
        adapter = new HistoryAdapter(modelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvBitcoinHistory.setLayoutManager(mLayoutManager);
        rvBitcoinHistory.setItemAnimator(new DefaultItemAnimator());
        rvBitcoinHistory.setAdapter(adapter);

        // Runs on every view creation, so each new view fetches the data again; the list is
        // cleared before refilling, so rows are not duplicated.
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

        // Runs after onCreateView has assigned the views that SetTheme colours.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.StopQueue(queue);
    }

    /**
     * Chooses the background and text colours from the night-mode flag, and swaps the empty-state
     * icon to match.
     */
    private void SetTheme() {
        int colorBG;
        int colorText;
        if (Global.GetNightMode(getActivity())) {
            colorBG = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            colorText = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_night);
        } else {
            colorBG = ContextCompat.getColor(getActivity(), R.color.white);
            colorText = ContextCompat.getColor(getActivity(), R.color.colorNightText);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_day);
        }

        rlHistoryMain.setBackgroundColor(colorBG);
        tvNoHistoryFound.setTextColor(colorText);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only for a connected mobile or Wi-Fi network; any other connected network type
        // returns false and leads to the "No internet" toast.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() &&
                (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                        (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                                activeNetworkInfo.isConnected()));
    }

    /**
     * Builds a new dialog on each call that the user cannot dismiss. Because it is new, isShowing
     * is false and show runs.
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

    private void hideProgressDialog() {
        // Dismisses only a dialog that is still showing.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * The request queue is created only on this path, and loadingHIstoryData relies on it being
     * set. The first call builds the queue.
     */
    private void performHistoryRequest() {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://exchange.example/api/v1/ripple/sell/history";
            loadingHIstoryData(url);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Sends one authorised GET; all parsing, list updates and visibility changes happen in the
     * listeners below on Volley's response thread.
     */
    private void loadingHIstoryData(String requestURL) {
        Log.e(TAG, "URL : " + requestURL);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, requestURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {

                            // When flag is false the server's message is shown, and the list and
                            // visibility are left as they were.
                            if (response.getBoolean("flag")) {
                                // Reading data as a string and parsing it again accepts either a
                                // JSON array or a string that holds one; each element is handled
                                // the same way below.
                                JSONArray jsonArrData = new JSONArray(response.getString("data"));
                                modelList.clear();
                                for (int i = 0; i < jsonArrData.length(); i++) {
                                    JSONObject historyObj = new JSONObject(jsonArrData.getString(i));
                                    HistoryModel model = new HistoryModel();
                                    // created_at is taken as epoch milliseconds.
                                    model.setDate(getDateTime(historyObj.getLong("created_at")));
                                    // Amounts are formatted and stripped of trailing zeros and a trailing dot
                                    String RecAmount;
                                    // "usd" in any letter case gets a "$ " prefix, and every other
                                    // receive currency gets "€ ".
                                    if (historyObj.getString("receive_currency").equalsIgnoreCase("usd")) {
                                        // "%f" is written with Locale.US, so a "." appears whatever
                                        // the device locale; only without one would the "%s"
                                        // branch fall back to Double's own dot-based text.
                                        RecAmount = String.format(Locale.US, "%f", historyObj.getDouble("receive_amount"));
                                        if (!RecAmount.contains(".")) {
                                            RecAmount = String.format("%s", historyObj.getDouble("receive_amount"));
                                        } else {
                                            // Two decimals, then trailing zeros, then a trailing
                                            // dot are removed: 12.5 gives "12.50" then "12.5", and
                                            // 100 gives "100.00", then "100.", then "100".
                                            RecAmount = String.format(Locale.US, "%.2f", historyObj.getDouble("receive_amount")).replaceAll("0*$", "").replaceAll("\\.$", "");
                                        }
                                        model.setRecAmount("$ " + RecAmount);
                                    } else {
                                        RecAmount = String.format(Locale.US, "%f", historyObj.getDouble("receive_amount"));
                                        if (!RecAmount.contains(".")) {
                                            RecAmount = String.format("%s", historyObj.getDouble("receive_amount"));
                                        } else {
                                            // The same two-decimal trimming as the dollar branch,
                                            // e.g. 7.10 gives "7.10", then "7.1".
                                            RecAmount = String.format(Locale.US, "%.2f", historyObj.getDouble("receive_amount")).replaceAll("0*$", "").replaceAll("\\.$", "");
                                        }
                                        model.setRecAmount("€ " + RecAmount);
                                    }

                                    // Fees keep up to six decimals before trimming: 0.25 gives
                                    // "0.250000" then "0.25", and 3 gives "3.000000", then "3.",
                                    // then "3".
                                    String fees = String.format(Locale.US, "%f", historyObj.getDouble("fees"));
                                    if (!fees.contains(".")) {
                                        fees = String.format("%s", historyObj.getDouble("fees"));
                                    } else {
                                        fees = String.format(Locale.US, "%f", historyObj.getDouble("fees")).replaceAll("0*$", "").replaceAll("\\.$", "");
                                    }
                                    model.setFees("XRP " + fees);
                                    // The sell amount is trimmed like the fees but gets no prefix,
                                    // because its XRP label comes from the adapter's R.string.xrp
                                    // row.
                                    String amount = String.format(Locale.US, "%f", historyObj.getDouble("sell_amount"));
                                    if (!amount.contains(".")) {
                                        amount = String.format("%s", historyObj.getDouble("sell_amount"));
                                    } else {
                                        amount = String.format(Locale.US, "%f", historyObj.getDouble("sell_amount")).replaceAll("0*$", "").replaceAll("\\.$", "");
                                    }
                                    model.setAmount(amount);
                                    int statusCode = historyObj.getInt("status");
                                    // Maps numeric status codes 0 to 5 to display words, which the
                                    // adapter shows upper-cased.
                                    switch (statusCode) {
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

                                // Both branches notify the adapter, so an empty response also
                                // clears rows shown earlier, and only the visibility of the list
                                // and the empty panel differs.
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
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR", "error => " + error.toString());

                // On a network or HTTP error the rows from an earlier load are kept, and the empty
                // panel appears only when there are none.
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
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read from ExchangeFragment's static field each time Volley builds
                // the headers; when it is null the request is sent with no Authorization header.
                String Token = ExchangeFragment.token;
                if (Token != null) {
                    headers.put("Authorization", "Bearer " + Token);
                }
                return headers;
            }
        };

        // A 30 s timeout and no retry, so a failed GET is sent once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley runs the request off the main thread and delivers both listeners back on it.
        queue.add(jsonObjectRequest);
    }

    /**
     * Formats the timestamp as day, short month and two-digit year, a line break, then 12-hour
     * time with AM/PM, using English month names in the device's default time zone.
     */
    public String getDateTime(Long timeStamp) {
        DateFormat formatter = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return formatter.format(calendar.getTime());
    }

    /**
     * Adapter over the list passed in, which is the fragment's modelList. As an inner class it
     * calls the fragment's getString and getActivity while binding.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

        private List<HistoryModel> modelList;

        /**
         * Keeps the reference, not a copy, so changes the fragment makes show up after
         * notifyDataSetChanged.
         */
        HistoryAdapter(List<HistoryModel> historyModels) {
            modelList = historyModels;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Card numbers start at 1, so position 0 shows "#1".
            holder.tvCount.setText("#" + (position + 1));
            holder.tvDate.setText(modelList.get(position).getDate());
            // The label texts are set again on every bind because holders are reused between rows.
            holder.tvAmount.setText(getString(R.string.xrp));
            holder.tvRecAmount.setText(getString(R.string.payAmount));
            holder.tvFees.setText(getString(R.string.fees));
            holder.tvPMS.setText(getString(R.string.status));

            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getAmount()));
            holder.tvFeesValue.setText(String.valueOf(modelList.get(position).getFees()));
            holder.tvRecAmountValue.setText(String.valueOf(modelList.get(position).getRecAmount()));
            holder.tvPMSValue.setText(modelList.get(position).getStatus().toUpperCase());
            // Of the three optional table rows, only the received-amount row is shown here.
            holder.trRCAmount.setVisibility(View.VISIBLE);
            holder.trMethod.setVisibility(View.GONE);
            holder.trAction.setVisibility(View.GONE);

            int colorBG;
            int colorLabel;
            int colorTable;
            int colorValue;

            // Night mode is checked on each bind, so cards bound after a mode change use the new
            // colours.
            if (Global.GetNightMode(getActivity())) {
                colorBG = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
                colorLabel = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
                colorTable = ContextCompat.getColor(getActivity(), R.color.history_detail1);
                colorValue = ContextCompat.getColor(getActivity(), R.color.colorNightModeDisable);
            } else {
                colorBG = ContextCompat.getColor(getActivity(), R.color.white);
                colorLabel = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
                colorTable = ContextCompat.getColor(getActivity(), R.color.white);
                colorValue = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            }
            holder.rlItemMain.setBackgroundColor(colorBG);
            // The header strip gets the label colour, and its text is set to the card background
            // colour below, so the header reads inverted.
            holder.rlSubLayout.setBackgroundColor(colorLabel);
            holder.llSubLayout.setBackgroundColor(colorTable);
            // Only direct TextView children of the header are recoloured; nested views are
            // skipped.
            for (int i = 0; i < holder.rlSubLayout.getChildCount(); i++) {
                View v = holder.rlSubLayout.getChildAt(i);
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    tv.setTextColor(colorBG);
                }
            }
            // Walks only the layout of TableLayout, then TableRow, then TextView one level at a
            // time, giving every table cell text the value colour; views outside that structure
            // keep their colours.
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
                                    TextView tv = (TextView) v2;
                                    tv.setTextColor(colorValue);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count always matches what the response listener last
            // left in it.
            return modelList.size();
        }

        /**
         * Holds the card's views so they are looked up once per holder, not on every bind.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            Typeface customTypeOne;
            TextView tvCount, tvDate, tvPMS, tvAmount, tvRecAmount, tvFees, tvPMSValue, tvAmountValue, tvRecAmountValue, tvFeesValue;
            TableRow trRCAmount, trMethod, trAction;
            RelativeLayout rlItemMain, rlSubLayout;
            LinearLayout llSubLayout;

            MyViewHolder(View view) {
                super(view);
                // The font is loaded from the app's assets each time a holder is created and is
                // applied to the labels and values below.
                customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");

                rlItemMain = view.findViewById(R.id.rlItemMain);
                rlSubLayout = view.findViewById(R.id.rlSubLayout);
                llSubLayout = view.findViewById(R.id.llSubLayout);

                trRCAmount = view.findViewById(R.id.trRCAmount);
                trMethod = view.findViewById(R.id.trMethod);
                trAction = view.findViewById(R.id.trAction);

                tvCount = view.findViewById(R.id.tvCount);
                tvDate = view.findViewById(R.id.tvDate);
                tvPMS = view.findViewById(R.id.tvPMS);
                tvAmount = view.findViewById(R.id.tvAmount);
                tvRecAmount = view.findViewById(R.id.tvRecAmount);
                tvFees = view.findViewById(R.id.tvFees);

                tvRecAmountValue = view.findViewById(R.id.tvRecAmountValue);
                tvAmountValue = view.findViewById(R.id.tvAmountValue);
                tvFeesValue = view.findViewById(R.id.tvFeesValue);
                tvPMSValue = view.findViewById(R.id.tvPMSValue);

                tvCount.setTypeface(customTypeOne);
                tvDate.setTypeface(customTypeOne);
                tvAmountValue.setTypeface(customTypeOne);
                tvRecAmountValue.setTypeface(customTypeOne);
                tvFeesValue.setTypeface(customTypeOne);
                tvPMSValue.setTypeface(customTypeOne);
                tvPMSValue.setTypeface(customTypeOne);
                tvPMS.setTypeface(customTypeOne);
                tvPMS.setTypeface(customTypeOne);
                tvAmount.setTypeface(customTypeOne);
                tvRecAmount.setTypeface(customTypeOne);
                tvFees.setTypeface(customTypeOne);
            }
        }
    }
}
