/*
 * Fetches stellar sell records from a fixed endpoint with a Volley GET, turns each JSON record
 * into a HistoryModel and shows them in a RecyclerView, or shows an empty-state panel when there
 * are none. onCreateView finds the views, binds the adapter to the shared modelList and starts the
 * request. The response callback clears and refills that same list object and then notifies the
 * adapter, so the list is changed in place and never replaced. The request queue is created on the
 * first request made while online and is passed to Global.StopQueue in onDestroy. Colours follow
 * Global.GetNightMode: onViewCreated applies them to the screen, and onBindViewHolder applies them
 * to each row.
 */
package com.lorvevia.icoins.ExchangeStellar;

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

public class SellStellarHistoryFragment extends Fragment {
    RelativeLayout rlHistoryMain;
    RecyclerView rvBitcoinHistory;
    /**
     * The adapter holds this same list by reference. The response callback only clears it and adds
     * to it, which is why a notifyDataSetChanged call is enough to refresh the rows.
     */
    List<HistoryModel> modelList = new ArrayList<>();
    LinearLayout llNoHistory;
    ImageView ivNoHistory;
    TextView tvNoHistoryFound;
    HistoryAdapter adapter;
    /**
     * Stays null until a request is made while online. If the fragment starts offline, it is still
     * null when onDestroy passes it on.
     */
    RequestQueue queue;
    /**
     * Assigned by showProgressDialog. It starts null, so hideProgressDialog needs
     * showProgressDialog to have run first.
     */
    ProgressDialog pDialog;
    private static final String TAG = "SellRippleHistory";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sell_history, container, false);
        rlHistoryMain = (RelativeLayout) view.findViewById(R.id.rlHistoryMain);
        llNoHistory = (LinearLayout) view.findViewById(R.id.llNoHistory);
        ivNoHistory = (ImageView) view.findViewById(R.id.ivNoHistory);
        tvNoHistoryFound = (TextView) view.findViewById(R.id.tvNoHistoryFound);

        // The string resource takes "sell stellar" as its format argument, so one template serves
        // several history screens.
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found, "sell stellar"));

        rvBitcoinHistory = (RecyclerView) view.findViewById(R.id.rvBitcoinHistory);
        // The adapter gets the fragment's own modelList, not a copy, so later changes to the list
        // show up after a notify call.
        adapter = new HistoryAdapter(modelList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvBitcoinHistory.setLayoutManager(mLayoutManager);
        rvBitcoinHistory.setItemAnimator(new DefaultItemAnimator());
        rvBitcoinHistory.setAdapter(adapter);

        // The request starts before the view is returned. Its callbacks use the adapter, the
        // RecyclerView and the empty-state views, so every lookup above must come first.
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
        // Theming runs here rather than in onCreateView. By this point every view field has been
        // assigned.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue is still null here if no request was ever made, for example when the device was
        // offline at creation.
        Global.StopQueue(queue);
    }
    /**
     * Night mode gives a dark background, night accent text and the night icon. Day mode gives a
     * white background with dark text and the day icon. Rows are themed separately when they are
     * bound.
     */
    private void SetTheme() {
        int bgColor, accentColor;
        if (Global.GetNightMode(getActivity())) {
            bgColor = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            accentColor = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_night);
        } else {
            bgColor = ContextCompat.getColor(getActivity(), R.color.white);
            accentColor = ContextCompat.getColor(getActivity(), R.color.colorNightText);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_day);
        }
        rlHistoryMain.setBackgroundColor(bgColor);
        tvNoHistoryFound.setTextColor(accentColor);
    }
    // Checks for an active mobile or Wi-Fi connection
    private boolean isNetworkAvailable() {
        // Returns true only when the active network is connected and its type is mobile or Wi-Fi.
        // No active network, a disconnected one, or any other type such as Ethernet all give
        // false.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (!activeNetworkInfo.isConnected()) {
                return false;

            } else {
                return (activeNetworkInfo != null
                        && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                        || (activeNetworkInfo != null
                        && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && activeNetworkInfo.isConnected());
            }
        } else {
            return false;
        }
    }
    public void showProgressDialog(String ProgressString) {

        // Each call builds a new dialog and overwrites pDialog, so hideProgressDialog can only
        // reach the most recent one.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(ProgressString);
        pDialog.setIndeterminate(false);
        // Not cancelable, so back presses and outside touches leave the dialog up until code
        // dismisses it.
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
    // Tells the user there is no internet connection
    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }
    private void performHistoryRequest() {
        // When offline, the code only shows a toast: no request is sent, and the list and its
        // visibility stay as the layout set them.
        if (isNetworkAvailable()) {
            // The first request creates the queue; loadingHIstoryData relies on it being set here
            // first.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            // Always the same endpoint. The call adds no paging or filter parameters.
            String sellHistory = "https://exchange.example/api/v1/stellar/sell/history";
            loadingHIstoryData(sellHistory);
        } else {
            performCheckConnection();
        }
    }
    // Loads the sell history and fills the list
    private void loadingHIstoryData(String strUrl) {
        Log.e(TAG, "URL : " + strUrl);
        // The body is null, so this is a plain GET. The listeners below run on the main thread,
        // which lets them touch views directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, strUrl, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            // When flag is false, the current list is kept unchanged and the
                            // server's message is shown in a toast.
                            if (response.getBoolean("flag")) {
                                // data is read with getString and parsed again. With org.json this
                                // accepts both a real JSON array and a string that holds one.
                                JSONArray array = new JSONArray(response.getString("data"));
                                // Cleared before refilling so a repeated load replaces rows
                                // instead of appending duplicates.
                                modelList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    // Each element is read as a string and parsed again, in the
                                    // same way as data above.
                                    JSONObject object = new JSONObject(array.getString(i));
                                    HistoryModel model = new HistoryModel();

                                    // created_at goes straight to getDateTime, which treats it as
                                    // epoch milliseconds.
                                    model.setDate(getDateTime(object.getLong("created_at")));
                                    if (object.getString("receive_currency").equalsIgnoreCase("usd")) {
                                        // The receive amount is rounded to two places, then
                                        // trailing zeros and a bare point are stripped. For
                                        // example, 12.50 gives "12.50" then "12.5", and 7.0 gives
                                        // "7.00", "7." then "7". The %s fallback (Double.toString)
                                        // applies only when the %f text, written with Locale.US,
                                        // has no '.'.
                                        // The sign is "$" for usd in any letter case and the euro
                                        // sign for every other currency.
                                        String rec = String.format(Locale.US, "%f", object.getDouble("receive_amount"));
                                        model.setAmount("$ " + (!rec.contains(".") ? String.format("%s", object.getDouble("receive_amount"))
                                                : String.format(Locale.US, "%.2f", object.getDouble("receive_amount"))
                                                .replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    } else {
                                        String rec = String.format(Locale.US, "%f", object.getDouble("receive_amount"));
                                        model.setAmount("\u20AC " + (!rec.contains(".") ? String.format("%s", object.getDouble("receive_amount"))
                                                : String.format(Locale.US, "%.2f", object.getDouble("receive_amount"))
                                                .replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    }
                                    // Fees take the same sign as the receive amount, chosen by
                                    // receive_currency. They are formatted with %f, so up to six
                                    // decimals are kept. For example, 0.0125 gives "0.012500" and
                                    // then "0.0125", while 0.0000001 gives "0.000000", "0." and
                                    // finally "0".
                                    if (object.getString("receive_currency").equalsIgnoreCase("usd")) {
                                        String feeText = String.format(Locale.US, "%f", object.getDouble("fees"));
                                        model.setFees("$ " + (!feeText.contains(".") ? String.format("%s", object.getDouble("fees"))
                                                : String.format(Locale.US, "%f", object.getDouble("fees"))
                                                .replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    } else {
                                        String feeText = String.format(Locale.US, "%f", object.getDouble("fees"));
                                        model.setFees("\u20AC " + (!feeText.contains(".") ? String.format("%s", object.getDouble("fees"))
                                                : String.format(Locale.US, "%f", object.getDouble("fees"))
                                                .replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    }
                                    // The sell amount has no currency sign and keeps up to six
                                    // decimals. For example, 150.25 gives "150.250000" and then
                                    // "150.25", and 100.0 gives "100.000000", "100." and finally
                                    // "100".
                                    String sellText = String.format(Locale.US, "%f", object.getDouble("sell_amount"));

                                    model.setRecAmount((!sellText.contains(".") ? String.format("%s", object.getDouble("sell_amount"))
                                            : String.format(Locale.US, "%f", object.getDouble("sell_amount"))
                                            .replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    // Codes 0 to 5 map to fixed English labels. Any other code
                                    // matches no case, so setStatus is not called for that row.
                                    switch (object.getInt("status")) {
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
                                // The list and the empty-state panel are switched so that only one
                                // of them is visible. The adapter is notified in both branches
                                // because the list was cleared either way.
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
                                // Throws JSONException if the failure response has no message
                                // field, which lands in the catch below.
                                String message = response.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped field only gets printed. Rows added before the
                            // bad record stay in the list, and the visibility switch above is
                            // skipped.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors and timeouts both land here. Timeouts happen because the
                        // retry policy below allows no retries.
                        Log.e("ERROR", "error => " + error.toString());
                        // modelList is not touched on error, so rows from an earlier successful
                        // load stay visible. With no rows, the empty-state panel is shown, and the
                        // RecyclerView's visibility is left as it was.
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

                        Map<String, String> headers = new HashMap<>();
                        // The static token is read when Volley builds the request. When it is
                        // null, no Authorization header is sent at all.
                        if (ExchangeFragment.token != null)
                            headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                        return headers;
                    }
                };
        // A 30 s timeout and no retry. Volley passes the timeout to the connection, so a request
        // that gets no answer ends in the error listener.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        queue.add(jsObjRequest);
    }
    /**
     * Formats epoch milliseconds in the device's default time zone as two lines: day, short month
     * name and two-digit year, then 12-hour time with AM or PM. Locale.US keeps the month names
     * and AM/PM markers in English on every device.
     */
    public String getDateTime(Long date) {
        DateFormat sdf = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return sdf.format(calendar.getTime());

    }
    /**
     * Reads the fragment's list by reference, so getItemCount and binding always reflect the
     * list's current contents after a notify call.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

        private List<HistoryModel> modelList;


        class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * The font asset is loaded once per view holder. Because holders are recycled, it is
             * loaded only as many times as there are holders, not once for each bound row.
             */
            Typeface customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");

            RelativeLayout rlItemMain, rlSubLayout;
            TextView tvCount, tvDate, tvPMS, tvAmount, tvRecAmount, tvFees, tvRecAmountValue, tvAmountValue, tvFeesValue, tvPMSValue;
            TableRow trRCAmount, trMethod, trAction;
            LinearLayout llSubLayout;

            MyViewHolder(View view) {
                super(view);
                rlItemMain = (RelativeLayout) view.findViewById(R.id.rlItemMain);
                rlSubLayout = (RelativeLayout) view.findViewById(R.id.rlSubLayout);
                llSubLayout = (LinearLayout) view.findViewById(R.id.llSubLayout);
                trRCAmount = (TableRow) view.findViewById(R.id.trRCAmount);
                trMethod = (TableRow) view.findViewById(R.id.trMethod);
                trAction = (TableRow) view.findViewById(R.id.trAction);

                tvCount = (TextView) view.findViewById(R.id.tvCount);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tvPMS = (TextView) view.findViewById(R.id.tvPMS);
                tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                tvRecAmount = (TextView) view.findViewById(R.id.tvRecAmount);
                tvFees = (TextView) view.findViewById(R.id.tvFees);

                tvRecAmountValue = (TextView) view.findViewById(R.id.tvRecAmountValue);
                tvAmountValue = (TextView) view.findViewById(R.id.tvAmountValue);
                tvFeesValue = (TextView) view.findViewById(R.id.tvFeesValue);
                tvPMSValue = (TextView) view.findViewById(R.id.tvPMSValue);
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


        HistoryAdapter(List<HistoryModel> historyList) {
            this.modelList = historyList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The row number is one-based, so position 0 shows "#1".
            holder.tvCount.setText("#" + (position + 1));
            holder.tvDate.setText(modelList.get(position).getDate());
            // The labels are set on every bind because the same layout is reused by other history
            // lists.
            holder.tvAmount.setText(getString(R.string.xlm));
            holder.tvRecAmount.setText(getString(R.string.payAmount));
            holder.tvFees.setText(getString(R.string.fees));
            holder.tvPMS.setText(getString(R.string.status));
            // The sell amount, which has no currency sign, goes under the xlm label. The signed
            // receive amount from getAmount goes under the payAmount label.
            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getRecAmount()));
            holder.tvFeesValue.setText(String.valueOf(modelList.get(position).getFees()));
            holder.tvRecAmountValue.setText(String.valueOf(modelList.get(position).getAmount()));
            // The status label is shown in capitals, so "Delivery Pending" shows as "DELIVERY
            // PENDING".
            holder.tvPMSValue.setText(modelList.get(position).getStatus().toUpperCase());
            // The row visibility is set explicitly on each bind, because a recycled holder keeps
            // whatever state it had before.
            holder.trRCAmount.setVisibility(View.VISIBLE);
            holder.trMethod.setVisibility(View.GONE);
            holder.trAction.setVisibility(View.GONE);
            // Colours are read again on every bind, so a change to night mode reaches the rows the
            // next time they are bound.
            int backColor, accentColor, subBG, textColor;
            if (Global.GetNightMode(getActivity())) {
                backColor = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
                accentColor = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
                subBG = ContextCompat.getColor(getActivity(), R.color.history_detail1);
                textColor = ContextCompat.getColor(getActivity(), R.color.colorNightModeDisable);
            } else {
                backColor = ContextCompat.getColor(getActivity(), R.color.white);
                accentColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
                subBG = ContextCompat.getColor(getActivity(), R.color.white);
                textColor = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            }
            holder.rlItemMain.setBackgroundColor(backColor);
            holder.rlSubLayout.setBackgroundColor(accentColor);
            holder.llSubLayout.setBackgroundColor(subBG);

            // Direct TextView children of the header strip get the row's background colour. This
            // makes them contrast with the accent colour the strip was just painted.
            for (int i = 0; i < holder.rlSubLayout.getChildCount(); i++) {
                View view = holder.rlSubLayout.getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(backColor);
                }
            }
            // Only TextViews nested as TableLayout, then TableRow, then TextView inside
            // llSubLayout are recoloured. Views nested at any other depth keep their layout
            // colour.
            for (int i = 0; i < holder.llSubLayout.getChildCount(); i++) {
                View view = holder.llSubLayout.getChildAt(i);
                if (view instanceof TableLayout) {
                    for (int row = 0; row < ((TableLayout) view).getChildCount(); row++) {
                        View rowView = ((TableLayout) view).getChildAt(row);
                        if (rowView instanceof TableRow) {
                            for (int span = 0; span < ((TableRow) rowView).getChildCount(); span++) {
                                View cellView = ((TableRow) rowView).getChildAt(span);
                                if (cellView instanceof TextView) {
                                    ((TextView) cellView).setTextColor(textColor);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count is the size of the shared list, so it is 0 before the first successful
            // response and after a flag-true reply with an empty array.
            return modelList.size();
        }

    }
}
