/*
 * Shows the signed-in user's sell-bitcoin history as a themed list. onCreateView binds the views,
 * attaches HistoryAdapter to the shared modelList and, when a mobile or Wi-Fi network is up, sends
 * one authorized GET through a lazily created Volley queue. The response listener rebuilds
 * modelList in place from the JSON, formats the amounts, fees and status, then notifies the
 * adapter and switches between the list and the empty-history panel. Colours for the fragment and
 * for each row follow Global.GetNightMode, and the queue is handed to Global.StopQueue in
 * onDestroy.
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

public class SellBitcoinHistoryFragment extends Fragment {

    private static final String TAG = "BuyBTCHistory";
    RecyclerView rvBitcoinHistory;
    HistoryAdapter adapter;
    /**
     * The one list instance shared with HistoryAdapter; the response handler clears and refills it
     * rather than replacing it, so the adapter sees new rows once notifyDataSetChanged runs.
     */
    List<HistoryModel> modelList = new ArrayList<>();
    /**
     * Null until showProgressDialog runs; each call to that method replaces it with a new dialog.
     */
    ProgressDialog pDialog;
    /**
     * Stays null when there was no network at creation, since only performHistoryRequest assigns
     * it.
     */
    RequestQueue queue;
    LinearLayout llNoHistory;
    TextView tvNoHistoryFound;
    ImageView ivNoHistory;
    RelativeLayout rlHistoryMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sell_history, container, false);
        rlHistoryMain = (RelativeLayout) rootView.findViewById(R.id.rlHistoryMain);
        llNoHistory = (LinearLayout) rootView.findViewById(R.id.llNoHistory);
        ivNoHistory = (ImageView) rootView.findViewById(R.id.ivNoHistory);
        tvNoHistoryFound = (TextView) rootView.findViewById(R.id.tvNoHistoryFound);
        // Fills the string resource's format argument with "sell bitcoin", so the empty-state text
        // names this history type.
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found, "sell bitcoin"));
        rvBitcoinHistory = (RecyclerView) rootView.findViewById(R.id.rvBitcoinHistory);

        adapter = new HistoryAdapter(modelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvBitcoinHistory.setLayoutManager(mLayoutManager);
        rvBitcoinHistory.setItemAnimator(new DefaultItemAnimator());
        rvBitcoinHistory.setAdapter(adapter);
        // The request is asynchronous; its listeners run later and update the views that were
        // bound above.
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
        // Runs after onCreateView has assigned ivNoHistory, tvNoHistoryFound and rlHistoryMain,
        // which SetTheme dereferences.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.StopQueue(queue);
    }

    /**
     * Picks the fragment background, the empty-state text colour and the empty-state icon from the
     * night-mode flag; the rows are themed separately in onBindViewHolder.
     */
    private void SetTheme() {
        int Background = 0;
        int AccentColor = 0;
        if (Global.GetNightMode(getActivity())) {
            Background = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            AccentColor = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_night);
        } else {
            Background = ContextCompat.getColor(getActivity(), R.color.white);
            AccentColor = ContextCompat.getColor(getActivity(), R.color.colorNightText);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_day);
        }


        rlHistoryMain.setBackgroundColor(Background);
        tvNoHistoryFound.setTextColor(AccentColor);
    }

    /**
     * && binds tighter than ||, so the test reads as mobile OR (Wi-Fi AND connected); connection
     * is already checked above, so any other network type returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // Only mobile data or Wi-Fi connections count as available
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * The dialog cannot be dismissed by the user, so hideProgressDialog must be called to close
     * it.
     */
    public void showProgressDialog(String body) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(body);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * Needs showProgressDialog to have run first, since pDialog is null until then.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * With no network only a toast appears: no request is sent and the list and empty panel keep
     * their current state.
     */
    private void performHistoryRequest() {
        if (isNetworkAvailable()) {
            // The first call creates the RequestQueue; later calls reuse it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingHIstoryData("https://icoins.example/api/v1/bitcoins/sell/history");
        } else {
            performCheckConnection();
        }

    }

    /**
     * Needs queue to be non-null, which performHistoryRequest ensures before calling. The GET has
     * no body, and headers come from getHeaders when Volley sends it.
     */
    private void loadingHIstoryData(String url) {
        Log.e(TAG, "URL : " + url);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            // "flag" false sends the server's "message" to a toast and leaves
                            // modelList untouched.
                            if (response.getBoolean("flag")) {
                                JSONArray jsonArray = new JSONArray(response.getString("data"));
                                // Clearing before refilling keeps a repeated response from
                                // duplicating rows.
                                modelList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                                    HistoryModel model = new HistoryModel();
                                    // created_at is read as epoch milliseconds by getDateTime. The
                                    // amount just below uses two decimals and a "$ " prefix when
                                    // receive_currency is "usd" in any case, otherwise a euro
                                    // sign: 12.5 gives "12.50", trailing zeros are removed to
                                    // "12.5", and 100 goes "100.00" to "100." to "100".
                                    model.setDate(getDateTime(jsonObject.getLong("created_at")));
                                    // Formatted values get trailing zeros and a trailing decimal point stripped
                                    model.setAmount(jsonObject.getString("receive_currency").equalsIgnoreCase("usd") ? "$ " + (!String.format(Locale.US, "%.2f", jsonObject.getDouble("fiat_amount")).contains(".") ? String.format("%s", jsonObject.getDouble("fiat_amount")) : String.format(Locale.US, "%.2f", jsonObject.getDouble("fiat_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")) : "\u20ac " + (!String.format(Locale.US, "%.2f", jsonObject.getDouble("fiat_amount")).contains(".") ? String.format("%s", jsonObject.getDouble("fiat_amount")) : String.format(Locale.US, "%.2f", jsonObject.getDouble("fiat_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    // Fees use %f, six decimals, with the same prefix rule: 0.0005
                                    // gives "0.000500" and then "0.0005"; a fee below 0.0000005
                                    // rounds to "0.000000" and ends as "0".
                                    model.setFees(jsonObject.getString("receive_currency").equalsIgnoreCase("usd") ? "$ " + (!String.format(Locale.US, "%f", jsonObject.getDouble("fees")).contains(".") ? String.format("%s", jsonObject.getDouble("fees")) : String.format(Locale.US, "%f", jsonObject.getDouble("fees")).replaceAll("0*$", "").replaceAll("\\.$", "")) : "\u20ac " + (!String.format(Locale.US, "%f", jsonObject.getDouble("fees")).contains(".") ? String.format("%s", jsonObject.getDouble("fees")) : String.format(Locale.US, "%f", jsonObject.getDouble("fees")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    // The bitcoin amount has no currency prefix and the same
                                    // six-decimal trimming, so 0.0015 gives "0.001500" and then
                                    // "0.0015".
                                    model.setRecAmount(!String.format(Locale.US, "%f", jsonObject.getDouble("btc_amount")).contains(".") ? String.format("%s", jsonObject.getDouble("btc_amount")) : String.format(Locale.US, "%f", jsonObject.getDouble("btc_amount")).replaceAll("0*$", "").replaceAll("\\.$", ""));
                                    // Formats fiat_amount with six decimals and the same trimming
                                    // as the bitcoin amount.
                                    model.setMethod(!String.format(Locale.US, "%f", jsonObject.getDouble("fiat_amount")).contains(".") ? String.format("%s", jsonObject.getDouble("fiat_amount")) : String.format(Locale.US, "%f", jsonObject.getDouble("fiat_amount")).replaceAll("0*$", "").replaceAll("\\.$", ""));
                                    // Codes 0 to 5 map to labels; any other code leaves setStatus
                                    // uncalled for this model.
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

                                // Both branches notify the adapter, so a response with an empty
                                // array also clears previously shown rows.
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
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request keeps rows from an earlier load on screen and shows the empty
                // panel only when there are none.
                if (modelList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    rvBitcoinHistory.setVisibility(View.VISIBLE);
                    llNoHistory.setVisibility(View.GONE);
                } else {
                    llNoHistory.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getActivity(), "Soemthing went wrong,Please try again", Toast.LENGTH_SHORT).show();
                Log.e("ERROR", "error => " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // ExchangeFragment.token is a static read at send time; when it is null the
                // request goes out with no Authorization header.
                if (ExchangeFragment.token != null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return headers;
            }
        };
        // A 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without a limit.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers both listeners on the main thread, so they may touch views directly.
        queue.add(objectRequest);
    }

    /**
     * Formats epoch milliseconds in the device's default time zone as day, short month and
     * two-digit year on one line, then 12-hour time with AM/PM on a second line.
     */
    public String getDateTime(Long timestamp) {
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Holds the same list object as the fragment's modelList, so item count and content follow its
     * in-place updates.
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

            // Positions are zero-based, so the first row shows "#1".
            holder.tvCount.setText("#" + (position + 1));
            holder.tvDate.setText(modelList.get(position).getDate());
            holder.tvAmount.setText(getString(R.string.payAmount));
            holder.tvRecAmount.setText(getString(R.string.btc));
            holder.tvFees.setText(getString(R.string.fees));
            holder.tvPMS.setText(getString(R.string.status));
            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getAmount()));
            holder.tvFeesValue.setText(String.valueOf(modelList.get(position).getFees()));
            holder.tvRecAmountValue.setText(String.valueOf(modelList.get(position).getRecAmount()));
            // Labels are shown upper-cased, e.g. "Delivery Pending" becomes "DELIVERY PENDING".
            holder.tvPMSValue.setText(modelList.get(position).getStatus().toUpperCase());
            // Visibility is set on every bind because holders are recycled across positions.
            holder.trMethod.setVisibility(View.GONE);
            holder.trAction.setVisibility(View.GONE);
            holder.trRCAmount.setVisibility(View.VISIBLE);
            int BackgroundColor = 0;
            int SubReletiveLayoutBackground = 0;
            int SubLiniarLayoutBackground = 0;
            int TextColor = 0;
            // Night mode is read again for each bound row, so rows bound after a mode change pick
            // up the new colours.
            if (Global.GetNightMode(getActivity())) {
                BackgroundColor = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
                SubReletiveLayoutBackground = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
                SubLiniarLayoutBackground = ContextCompat.getColor(getActivity(), R.color.history_detail1);
                TextColor = ContextCompat.getColor(getActivity(), R.color.colorNightModeDisable);
            } else {
                BackgroundColor = ContextCompat.getColor(getActivity(), R.color.white);
                SubReletiveLayoutBackground = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
                SubLiniarLayoutBackground = ContextCompat.getColor(getActivity(), R.color.white);
                TextColor = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            }

            holder.rlItemMain.setBackgroundColor(BackgroundColor);
            holder.rlSubLayout.setBackgroundColor(SubReletiveLayoutBackground);
            holder.llSubLayout.setBackgroundColor(SubLiniarLayoutBackground);

            // Only direct TextView children of rlSubLayout are recoloured; they take the row
            // background colour so they contrast with the sub-layout's accent fill.
            for (int i = 0; i < holder.rlSubLayout.getChildCount(); i++) {
                View v = holder.rlSubLayout.getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(BackgroundColor);
                }
            }
            // Walks exactly LinearLayout, then TableLayout, then TableRow, then TextView; text
            // views nested any other way keep their original colour.
            for (int i = 0; i < holder.llSubLayout.getChildCount(); i++) {
                View v = holder.llSubLayout.getChildAt(i);
                if (v instanceof TableLayout) {
                    for (int j = 0; j < ((TableLayout) v).getChildCount(); j++) {
                        View vv = ((TableLayout) v).getChildAt(j);
                        if (vv instanceof TableRow) {
                            for (int k = 0; k < ((TableRow) vv).getChildCount(); k++) {
                                View vvv = ((TableRow) vv).getChildAt(k);
                                if (vvv instanceof TextView) {
                                    ((TextView) vvv).setTextColor(TextColor);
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

        /**
         * Caches the row's views once per holder so binding avoids repeated lookups.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rlItemMain, rlSubLayout;
            LinearLayout llSubLayout;
            TableRow trRCAmount, trAction, trMethod;
            TextView tvCount, tvDate, tvPM, tvPMS, tvAmount, tvRecAmount, tvFees, tvPMSValue, tvAmountValue, tvFeesValue, tvRecAmountValue;
            /**
             * Field initializers run after super(v), so itemView is already set here; a Typeface
             * is loaded from the asset for every holder created.
             */
            Typeface customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");

            MyViewHolder(View v) {
                super(v);

                rlItemMain = (RelativeLayout) v.findViewById(R.id.rlItemMain);
                rlSubLayout = (RelativeLayout) v.findViewById(R.id.rlSubLayout);
                llSubLayout = (LinearLayout) v.findViewById(R.id.llSubLayout);
                trMethod = (TableRow) v.findViewById(R.id.trMethod);
                trRCAmount = (TableRow) v.findViewById(R.id.trRCAmount);
                trAction = (TableRow) v.findViewById(R.id.trAction);
                tvPM = (TextView) v.findViewById(R.id.tvPM);
                tvPMS = (TextView) v.findViewById(R.id.tvPMS);
                tvAmount = (TextView) v.findViewById(R.id.tvAmount);
                tvRecAmount = (TextView) v.findViewById(R.id.tvRecAmount);
                tvFees = (TextView) v.findViewById(R.id.tvFees);
                tvRecAmountValue = (TextView) v.findViewById(R.id.tvRecAmountValue);
                tvCount = (TextView) v.findViewById(R.id.tvCount);
                tvDate = (TextView) v.findViewById(R.id.tvDate);
                tvAmountValue = (TextView) v.findViewById(R.id.tvAmountValue);
                tvFeesValue = (TextView) v.findViewById(R.id.tvFeesValue);
                tvPMSValue = (TextView) v.findViewById(R.id.tvPMSValue);


                // Applies the asset font to the label and value views, which
                // CustomFontFamily.ReplaceFont in the fragment does not reach because rows are
                // inflated separately.
                tvCount.setTypeface(customTypeOne);
                tvDate.setTypeface(customTypeOne);
                tvAmount.setTypeface(customTypeOne);
                tvRecAmount.setTypeface(customTypeOne);
                tvFees.setTypeface(customTypeOne);
                tvPMS.setTypeface(customTypeOne);
                tvAmountValue.setTypeface(customTypeOne);
                tvFeesValue.setTypeface(customTypeOne);
                tvRecAmountValue.setTypeface(customTypeOne);
                tvPMSValue.setTypeface(customTypeOne);
            }
        }
    }

}
