/*
 * Shows the user's sell-Ethereum history as a scrolling list of cards. onCreateView binds the
 * views, attaches a HistoryAdapter to modelList and at once sends one authenticated GET through a
 * Volley queue. The JSON reply is turned into HistoryModel rows, modelList is refilled in place
 * and the adapter is notified, while the empty-state panel is toggled against the list. The
 * adapter reads the same list object, and Volley delivers its callbacks on the main thread, so the
 * list changes and the notify calls happen on the UI thread. Day or night colours come from
 * Global.GetNightMode, both for the page and for each bound card.
 */
package com.lorvevia.icoins.ExchangeEthereum;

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

public class SellEthereumHistoryFragment extends Fragment {
    private static final String TAG = "SellEthereumHistory";
    RelativeLayout rlHistoryMain;
    LinearLayout llNoHistory;
    ImageView ivNoHistory;
    TextView tvNoHistoryFound;
    RecyclerView rvBitcoinHistory;
    /**
     * The adapter keeps this exact reference, so replies clear it and add to it instead of
     * replacing it. Assigning a new list here would leave the adapter reading the old one.
     */
    List<HistoryModel> modelList = new ArrayList<>();
    HistoryAdapter adapter;
    ProgressDialog pDialog;
    /**
     * Created lazily by performHistoryRequest when the network check passes, and passed to
     * Global.StopQueue in onDestroy. It stays null if the page opened without a connection.
     */
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sell_history, container, false);
        rlHistoryMain = view.findViewById(R.id.rlHistoryMain);
        llNoHistory = view.findViewById(R.id.llNoHistory);
        ivNoHistory = view.findViewById(R.id.ivNoHistory);
        tvNoHistoryFound = view.findViewById(R.id.tvNoHistoryFound);
        // The second argument fills the format placeholder of the no-history string with this
        // page's wording.
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found, "sell ethereum"));
        rvBitcoinHistory = view.findViewById(R.id.rvBitcoinHistory);
        // The adapter is attached before the request is sent, so a reply that arrives later finds
        // it in place. Each time the view is created, a fresh request goes out.
        adapter = new HistoryAdapter(modelList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvBitcoinHistory.setLayoutManager(mLayoutManager);
        rvBitcoinHistory.setItemAnimator(new DefaultItemAnimator());
        rvBitcoinHistory.setAdapter(adapter);
        performHistoryRequest();
        setCustomFont();
        return view;
    }

    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlHistoryMain, getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colours are applied here, after onCreateView has bound rlHistoryMain, ivNoHistory and
        // tvNoHistoryFound, which SetTheme dereferences.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing the queue on teardown is meant to end pending work for this page. queue may
        // still be null if no request was ever started.
        Global.StopQueue(queue);
    }

    /**
     * Night mode pairs the night background with the night accent for the empty-state text. Day
     * mode uses white with the night text colour. Each mode also sets the matching history icon as
     * the image's background.
     */
    private void SetTheme() {
        int colorBG, colorAccent;
        if (Global.GetNightMode(getActivity())) {
            colorBG = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            colorAccent = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_night);
        } else {
            colorBG = ContextCompat.getColor(getActivity(), R.color.white);
            colorAccent = ContextCompat.getColor(getActivity(), R.color.colorNightText);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_day);
        }
        rlHistoryMain.setBackgroundColor(colorBG);
        tvNoHistoryFound.setTextColor(colorAccent);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Operator precedence makes the last clause read as mobile OR (wifi AND connected), so the
        // result is true only for a connected network of mobile or wifi type. Any other type, or
        // no active network, gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected());
    }

    /**
     * A new non-cancelable dialog is built on every call, replacing the reference held in pDialog.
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
     * Dismisses only the dialog built by the most recent showProgressDialog call.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /*called when user go to history fragments and auto fetch data.*/
    private void performHistoryRequest() {
        // When there is no connection, no queue is made and no request is sent; the user only sees
        // the toast.
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingHIstoryData("https://exchange.example/api/v1/ethereum/sell/history");
        } else {
            performCheckConnection();
        }
    }

    /**
     * Builds one GET whose success listener rebuilds modelList from the reply. The error listener
     * keeps whatever rows are already shown. Every request carries the bearer token when one is
     * set.
     */
    private void loadingHIstoryData(String URL) {
        android.util.Log.e(TAG, "URL : " + URL);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        android.util.Log.e(TAG, response.toString());
                        try {
                            // A false flag skips parsing entirely and falls through to the
                            // server's message.
                            boolean flag = response.getBoolean("flag");
                            if (flag) {
                                // data is read as a string and parsed again. getString on an array
                                // value returns its JSON text, so this accepts data sent either as
                                // an array or as a string that holds one. Each entry is handled
                                // the same way.
                                JSONArray jsonArrayData = new JSONArray(response.getString("data"));
                                // The list is cleared only after a true flag. If an entry then
                                // throws JSONException, the loop stops with the rows added so far
                                // still in the list, and the adapter is not notified.
                                modelList.clear();
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    JSONObject jsonObject = new JSONObject(jsonArrayData.getString(i));
                                    HistoryModel model = new HistoryModel();
                                    // created_at is taken as epoch milliseconds, because
                                    // getDateTime feeds it to setTimeInMillis.
                                    model.setDate(getDateTime(jsonObject.getLong("created_at")));
                                    // Amounts are formatted with "%f" and then trimmed. For
                                    // example, 12.5 becomes "12.500000", the trailing zeros are
                                    // stripped to give "12.5", and 3.0 becomes "3." and then "3".
                                    // The dot stops the zero strip, so 100.0 stays "100". "%f"
                                    // rounds to six decimals, so 0.0000004 ends up as "0". It is
                                    // written with Locale.US, so the dot is there on every device;
                                    // only without one would the "%s" branch give Double.toString
                                    // output such as "3.0". A "usd"
                                    // receive_currency, in any letter case, gets "$ ", and every
                                    // other currency gets "€ ".
                                    model.setAmount(jsonObject.getString("receive_currency").equalsIgnoreCase("usd")
                                            ? "$ " + (!String.format(Locale.US, "%f", jsonObject.getDouble("receive_amount")).contains(".") ? String.format("%s", jsonObject.getDouble("receive_amount")) :
                                            String.format(Locale.US, "%f", jsonObject.getDouble("receive_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")) : "€ " + (!String.format(Locale.US, "%f", jsonObject.getDouble("receive_amount")).contains(".") ? String.format("%s", jsonObject.getDouble("receive_amount")) :
                                            String.format(Locale.US, "%f", jsonObject.getDouble("receive_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    // This uses the same trim as the amount. For example, a fee of
                                    // 0.25 shows as "ETH 0.25".
                                    model.setFees("ETH " + (!String.format(Locale.US, "%f", jsonObject.getDouble("fees")).contains(".") ? String.format("%s", jsonObject.getDouble("fees")) :
                                            String.format(Locale.US, "%f", jsonObject.getDouble("fees")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    // The sold quantity gets the same trim but no prefix; the
                                    // card's label row supplies the ETH context.
                                    model.setRecAmount((!String.format(Locale.US, "%f", jsonObject.getDouble("sell_amount")).contains(".") ? String.format("%s", jsonObject.getDouble("sell_amount")) :
                                            String.format(Locale.US, "%f", jsonObject.getDouble("sell_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    // Codes 0 to 5 map to fixed English labels in the order shown,
                                    // for example 3 gives "Delivery Pending" and 5 gives
                                    // "Verified".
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
                                // An empty data array still clears the old rows and notifies, then
                                // swaps the list for the no-history panel.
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
                                // Shows the server's message text. A reply without "message"
                                // throws JSONException here, which is caught below.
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
                        // A failed request leaves modelList untouched. Earlier rows are re-shown,
                        // and the empty panel appears only when there were none.
                        if (modelList.size() > 0) {
                            adapter.notifyDataSetChanged();
                            rvBitcoinHistory.setVisibility(View.VISIBLE);
                            llNoHistory.setVisibility(View.GONE);
                        } else {
                            llNoHistory.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(getActivity(), "Soemthing went wrong,Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Without a token the map stays empty and the request goes out with no
                // Authorization header.
                if (ExchangeFragment.token != null)
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                return headers;
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy above is a 30000 ms timeout with zero retries, so there is exactly one
        // attempt, and a timeout reaches onErrorResponse. queue is non-null here because
        // performHistoryRequest, the only caller, creates it first.
        queue.add(jsonObjReq);
    }

    /**
     * Formats in the device's default time zone as a day, abbreviated English month and two-digit
     * year, then a line break and 12-hour time with an AM/PM marker. The result fills two lines on
     * the card.
     */
    public String getDateTime(Long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        return sdf.format(cal.getTime());
    }

    /**
     * Reads the list it is given by reference, so it always shows the fragment's current modelList
     * after a notify.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
        private List<HistoryModel> modelList;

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
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Positions are zero-based, so the first card reads "#1".
            holder.tvCount.setText("#" + (position + 1));
            holder.tvDate.setText(modelList.get(position).getDate());
            holder.tvAmount.setText(getString(R.string.eth));
            holder.tvRecAmount.setText(getString(R.string.payAmount));
            holder.tvFees.setText(getString(R.string.fees));
            holder.tvPMS.setText(getString(R.string.status));
            // The ETH row shows the sold quantity from sell_amount. The pay-amount row shows the
            // received sum with its currency sign.
            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getRecAmount()));
            holder.tvFeesValue.setText(String.valueOf(modelList.get(position).getFees()));
            holder.tvRecAmountValue.setText(String.valueOf(modelList.get(position).getAmount()));
            // Status is shown in capitals, so "Delivery Pending" becomes "DELIVERY PENDING".
            holder.tvPMSValue.setText(modelList.get(position).getStatus().toUpperCase());
            // Visibilities are set on every bind because holders are recycled. This card always
            // shows the pay-amount row and hides the method and action rows.
            holder.trRCAmount.setVisibility(View.VISIBLE);
            holder.trMethod.setVisibility(View.GONE);
            holder.trAction.setVisibility(View.GONE);
            int colorBackground, colorSubTitle, colorSubLayout, colorSubMessage;
            // Colours are looked up on every bind, so cards bound after a night-mode change pick
            // up the new scheme.
            if (Global.GetNightMode(getActivity())) {
                colorBackground = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
                colorSubTitle = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
                colorSubLayout = ContextCompat.getColor(getActivity(), R.color.history_detail1);
                colorSubMessage = ContextCompat.getColor(getActivity(), R.color.colorNightModeDisable);
            } else {
                colorBackground = ContextCompat.getColor(getActivity(), R.color.white);
                colorSubTitle = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
                colorSubLayout = ContextCompat.getColor(getActivity(), R.color.white);
                colorSubMessage = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            }
            holder.rlItemMain.setBackgroundColor(colorBackground);
            holder.rlSubLayout.setBackgroundColor(colorSubTitle);
            holder.llSubLayout.setBackgroundColor(colorSubLayout);
            // Direct TextView children of the header take the card background colour, which
            // contrasts with the header's colorSubTitle fill.
            for (int i = 0; i < holder.rlSubLayout.getChildCount(); i++) {
                View view = holder.rlSubLayout.getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(colorBackground);
                }
            }
            // Walks exactly three levels: TableLayout, then TableRow, then TextView. Text nested
            // any deeper, or outside a TableLayout, keeps its layout colour.
            for (int i = 0; i < holder.llSubLayout.getChildCount(); i++) {
                View view = holder.llSubLayout.getChildAt(i);
                if (view instanceof TableLayout) {
                    for (int j = 0; j < ((TableLayout) view).getChildCount(); j++) {
                        View vTableRow = ((TableLayout) view).getChildAt(j);
                        if (vTableRow instanceof TableRow) {
                            for (int k = 0; k < ((TableRow) vTableRow).getChildCount(); k++) {
                                View vTextView = ((TableRow) vTableRow).getChildAt(k);
                                if (vTextView instanceof TextView) {
                                    ((TextView) vTextView).setTextColor(colorSubMessage);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it reflects clears and adds as soon as
            // notifyDataSetChanged runs.
            return modelList.size();
        }

        /**
         * Caches the row's views so binding needs no repeated lookups.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rlItemMain, rlSubLayout;
            LinearLayout llSubLayout;
            TextView tvCount, tvDate, tvAmount, tvFees, tvRecAmount,tvPMS, tvAmountValue, tvRecAmountValue, tvFeesValue, tvPMSValue;
            TableRow trRCAmount, trAction, trMethod;
            /**
             * This field initializer runs after super(view) has returned, so itemView is already
             * set. The font is loaded from assets once per holder, not once per bind.
             */
            Typeface customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");

            /**
             * Binds every view used in onBindViewHolder and applies the Gothic typeface to the
             * count, date, labels and values once, when the holder is created.
             */
            MyViewHolder(View view) {
                super(view);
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
                /* custom font Gothic */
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
