/*
 * Fetches the user's ripple buy history with one authenticated Volley GET request and shows it as
 * a list of cards in a RecyclerView. onCreateView wires the views and adapter and then starts the
 * fetch through performHistoryRequest, which checks connectivity and lazily creates the request
 * queue that loadingHIstoryData needs. The response listener parses each JSON entry into a
 * HistoryModel, formatting amounts, fees, date and status as display strings, and refills the list
 * that the fragment and HistoryAdapter share. A placeholder layout takes the list's place when
 * there is nothing to show, and both the fragment and its adapter colour themselves from the
 * night-mode setting in Global.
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

public class BuyRippleHistoryFragment extends Fragment {

    RecyclerView rvBitcoinHistory;
    HistoryAdapter adapter;
    /**
     * Shared by reference with HistoryAdapter, so a refill followed by notifyDataSetChanged is all
     * that is needed to update the list on screen.
     */
    List<HistoryModel> modelList = new ArrayList<>();
    /**
     * Stays null until performHistoryRequest finds a network, so it can still be null when
     * onDestroy runs.
     */
    RequestQueue queue;
    /**
     * Set only by showProgressDialog; hideProgressDialog reads it without a null check, so it must
     * be called after a show.
     */
    ProgressDialog pDialog;
    ImageView ivNoHistory;
    RelativeLayout rlHistoryMain;
    TextView tvNoHistoryFound;
    LinearLayout llNoHistory;
    private static final String TAG = "BuyRippleHistory";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_buy_history, container, false);
        rlHistoryMain = (RelativeLayout) view.findViewById(R.id.rlHistoryMain);
        llNoHistory = (LinearLayout) view.findViewById(R.id.llNoHistory);
        ivNoHistory = (ImageView) view.findViewById(R.id.ivNoHistory);
        tvNoHistoryFound = (TextView) view.findViewById(R.id.tvNoHistoryFound);
        // Reuses the no-history text resource and fills its format argument with "buy ripple" for
        // this screen.
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found, "buy ripple"));




        rvBitcoinHistory = (RecyclerView) view.findViewById(R.id.rvBitcoinHistory);

        // The adapter gets this fragment's list instance itself, not a copy, so later clear and
        // add calls in the response listener change what it binds.
        adapter = new HistoryAdapter(modelList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvBitcoinHistory.setLayoutManager(mLayoutManager);
        rvBitcoinHistory.setItemAnimator(new DefaultItemAnimator());
        rvBitcoinHistory.setAdapter(adapter);

        // The request only runs here; its result arrives later through the Volley listeners, after
        // this method has already returned the view.
        performHistoryRequest();
        setCustomFont();

        return view;
    }

    private void setCustomFont(){
        CustomFontFamily.ReplaceFont(rlHistoryMain,getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has filled the view fields, which SetTheme uses without null
        // checks.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the queue as it stands, which is null when no fetch was started because the
        // network was unavailable.
        Global.StopQueue(queue);
    }

    private void SetTheme() {
        // Night mode gives a dark background with accent text, and day mode a white background
        // with the text colour.
        int colorBG = ContextCompat.getColor(getActivity(),Global.GetNightMode(getActivity()) ? R.color.colorNightBG : R.color.white);
        int colorText = ContextCompat.getColor(getActivity(), Global.GetNightMode(getActivity()) ? R.color.colorNightAccent : R.color.colorNightText);

        // if Night mode is ON then set icons
        if (Global.GetNightMode(getActivity()))
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_night);
        else
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_day);
        // Setting colors

        rlHistoryMain.setBackgroundColor(colorBG);
        tvNoHistoryFound.setTextColor(colorText);
    }


    // Check if user connected to internet or not
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing NetworkInfo counts as no connection, and the else branch below returns false
        // for it.
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        boolean isAvailable = false;
        if (isConnected) {
            // Only mobile and Wi-Fi connections return true; any other connected type leaves
            // isAvailable false, so the fetch is skipped and the no-internet toast is shown.
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                isAvailable = true;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (activeNetworkInfo.isConnected()) {
                    isAvailable = true;
                }
            }
        } else
            return false;

        return isAvailable;
    }



    /**
     * Each call builds a new non-cancelable dialog and overwrites pDialog, so only the most recent
     * one can be dismissed through hideProgressDialog.
     */
    public void showProgressDialog(String Message) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(Message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();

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
     * The only path into loadingHIstoryData, which relies on the queue that is created here.
     */
    private void performHistoryRequest() {
        if (isNetworkAvailable()) {
            // The request queue is created by the first fetch.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String ENDPOINT_FETCH_HISTORY = "https://exchange.example/api/v1/ripple/buy/history";

            // The request is queued asynchronously, and list and visibility changes happen later
            // in its listeners.
            loadingHIstoryData(ENDPOINT_FETCH_HISTORY);

        } else
            performCheckConnection();
    }

    /**
     * Builds a GET request with a null body, a bearer header and a 30 s single-try policy, then
     * adds it to queue, which must already be non-null.
     */
    private void loadingHIstoryData(String ENDPOINT_FETCH_HISTORY) {
        Log.e(TAG, "URL : " + ENDPOINT_FETCH_HISTORY);
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, ENDPOINT_FETCH_HISTORY, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());

                        try {
                            // When flag is false the list and the views are left as they were, and
                            // only the server's message is shown below.
                            if (response.getBoolean("flag")) {
                                // Reading "data" as a string and reparsing it accepts either a
                                // JSON-encoded string or a real array, since getString returns an
                                // array's JSON text.
                                JSONArray jsonArray = new JSONArray(response.getString("data"));

                                // Cleared before parsing so that each successful response replaces
                                // the previous entries instead of adding to them.
                                modelList.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // Each element is likewise read as text and reparsed into its
                                    // own JSONObject.
                                    JSONObject currentObject = new JSONObject(jsonArray.getString(i));

                                    HistoryModel model = new HistoryModel();

                                    // created_at is passed to getDateTime as a millisecond count.
                                    model.setDate(getDateTime(currentObject.getLong("created_at")));
                                    StringBuilder sb;

                                    // A pay_currency of "usd" in any letter case gets a "$ "
                                    // prefix, and every other value gets a euro sign.
                                    if (currentObject.getString("pay_currency").equalsIgnoreCase("usd")) {
                                         sb = new StringBuilder();
                                        // "%f" gives six decimals, and then trailing zeros and a
                                        // bare dot are stripped. For example, 12.5 → "12.500000" →
                                        // "12.5", 100.0 → "100.000000" → "100." → "100", and
                                        // 0.0000001 → "0". "%f" is written with Locale.US, so it
                                        // has a dot whatever the device locale; only without one
                                        // would Double.toString be used instead.
                                        sb.append("$ ").append(!String.format(Locale.US, "%f", currentObject.getDouble("pay_amount")).contains(".") ? String.format("%s", currentObject.getDouble("pay_amount")) : String.format(Locale.US, "%f", currentObject.getDouble("pay_amount")).replaceAll("0*$", "").replaceAll("\\.$", ""));
                                        model.setAmount(sb.toString());
                                    } else {
                                         sb = new StringBuilder();
                                        sb.append("\u20AC ").append(!String.format(Locale.US, "%f", currentObject.getDouble("pay_amount")).contains(".") ? String.format("%s", currentObject.getDouble("pay_amount")) : String.format(Locale.US, "%f", currentObject.getDouble("pay_amount")).replaceAll("0*$", "").replaceAll("\\.$", ""));
                                        model.setAmount(sb.toString());
                                    }
                                    // Fees use the same currency choice and the same trimming as
                                    // pay_amount, so fees of 1.25 in usd show as "$ 1.25".
                                    if (currentObject.getString("pay_currency").equalsIgnoreCase("usd")) {
                                         sb = new StringBuilder();
                                        sb.append("$ ").append(!String.format(Locale.US, "%f", currentObject.getDouble("fees")).contains(".") ? String.format("%s", currentObject.getDouble("fees")) : String.format(Locale.US, "%f", currentObject.getDouble("fees")).replaceAll("0*$", "").replaceAll("\\.$", ""));
                                        model.setFees(sb.toString());
                                    } else {
                                         sb = new StringBuilder();
                                        sb.append("\u20AC ").append(!String.format(Locale.US, "%f", currentObject.getDouble("fees")).contains(".") ? String.format("%s", currentObject.getDouble("fees")) : String.format(Locale.US, "%f", currentObject.getDouble("fees")).replaceAll("0*$", "").replaceAll("\\.$", ""));
                                        model.setFees(sb.toString());
                                    }
                                    // The received amount is trimmed the same way but has no
                                    // currency prefix; for example 50.000000 becomes "50".
                                    model.setRecAmount(!String.format(Locale.US, "%f", currentObject.getDouble("receive_amount")).contains(".") ? String.format("%s", currentObject.getDouble("receive_amount")) : String.format(Locale.US, "%f", currentObject.getDouble("receive_amount")).replaceAll("0*$", "").replaceAll("\\.$", ""));
                                    // Codes 0 to 5 map to fixed labels, and any other code leaves
                                    // the model's status unset.
                                    switch (currentObject.getInt("status")) {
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

                                // A successful response with an empty data array shows the
                                // placeholder and hides the list.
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
                                // The server's "message" text is shown as it is; a missing key
                                // throws and is caught below.
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // On a parse error the trace is printed, and neither
                            // notifyDataSetChanged nor any visibility change runs.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERROR", "error => " + error.toString());
                        // A failed request keeps whatever list an earlier response left visible,
                        // and it shows the placeholder only when there is nothing to show.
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
                        Map<String, String> headerMap = new HashMap<>();
                        // With no token the request goes out with no headers at all.
                        if (ExchangeFragment.token!=null)
                            headerMap.put("Authorization", "Bearer " + ExchangeFragment.token);
                        return headerMap;
                    }
                };



        // A 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without a time limit.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers this request's response or error to the listeners above on the main
        // thread.
        queue.add(jsonObjectRequest);

    }
    /**
     * Formats with Locale.US in the device's default time zone and produces two lines: day, short
     * month and two-digit year, then a 12-hour time with AM or PM.
     */
    public String getDateTime(Long timeStamp) {
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // The value is taken as milliseconds since the epoch, so a timestamp in seconds would come
        // out close to the start of 1970.
        calendar.setTimeInMillis(timeStamp);

        return dateFormat.format(calendar.getTime());
    }
    /**
     * An inner, non-static class, so it can call the fragment's getString and getActivity while
     * binding rows.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
        private List<HistoryModel> modelList;

        /**
         * Keeps the caller's list reference, so the item count follows every change the fragment
         * makes to it.
         */
        HistoryAdapter(List<HistoryModel> modelList) {
            this.modelList = modelList;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tvCount, tvDate, tvPMS, tvAmount, tvRecAmount, tvFees, tvRecAmountValue;
            TextView tvAmountValue, tvFeesValue, tvPMSValue;
            RelativeLayout rlItemMain,rlSubLayout;
            LinearLayout llSubLayout;
            TableRow trRCAmount,trMethod,trAction;

            Typeface customTypeOne;


            MyViewHolder(View view) {
                super(view);
                // Loads the typeface from assets each time a holder is created, and applies it to
                // the labels and values below.
                customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");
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

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Numbers rows from one, so position 0 shows "#1" and position 4 shows "#5".
            holder.tvCount.setText("#" + (position + 1));
            holder.tvDate.setText(modelList.get(position).getDate());
            holder.tvAmount.setText(getString(R.string.paidAmount));
            holder.tvRecAmount.setText(getString(R.string.xrp));
            holder.tvFees.setText(getString(R.string.fees));
            holder.tvPMS.setText(getString(R.string.status));
            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getAmount()));
            holder.tvFeesValue.setText(String.valueOf(modelList.get(position).getFees()));
            holder.tvRecAmountValue.setText(String.valueOf(modelList.get(position).getRecAmount()));
            // Status is upper-cased for display, so "Delivery Pending" shows as "DELIVERY
            // PENDING".
            holder.tvPMSValue.setText(modelList.get(position).getStatus().toUpperCase());
            // This screen shows the received-amount row and hides the method and action rows that
            // the shared history_item layout also has.
            holder.trRCAmount.setVisibility(View.VISIBLE);
            holder.trMethod.setVisibility(View.GONE);
            holder.trAction.setVisibility(View.GONE);

            int colorBG ;
            int colorSubLayoutBG ;
            int tableRowBG ;
            int TextViewHeadingColor ;
            // Night mode is checked on every bind, so rows bound after a mode change use the new
            // colours.
            if (Global.GetNightMode(getActivity())){
                colorBG = ContextCompat.getColor(getActivity(),R.color.colorNightBG);
                colorSubLayoutBG = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
                tableRowBG = ContextCompat.getColor(getActivity(), R.color.history_detail1);
                TextViewHeadingColor = ContextCompat.getColor(getActivity(),R.color.colorNightModeDisable);
            }
            else{
                colorBG = ContextCompat.getColor(getActivity(),R.color.white);
                colorSubLayoutBG =ContextCompat.getColor(getActivity(), R.color.colorPrimary);
                tableRowBG = ContextCompat.getColor(getActivity(),R.color.white);
                TextViewHeadingColor =ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            }

            holder.rlItemMain.setBackgroundColor(colorBG);
            holder.rlSubLayout.setBackgroundColor(colorSubLayoutBG);
            holder.llSubLayout.setBackgroundColor(tableRowBG);

            // Only direct TextView children of the header get the card background colour, so they
            // stand out against the header's own background.
            for (int i = 0; i < holder.rlSubLayout.getChildCount(); i++) {
                View view = holder.rlSubLayout.getChildAt(i);
                if (view instanceof TextView) {
                    TextView txtView = (TextView) view;
                    txtView.setTextColor(colorBG);
                }
            }

            // Walks three levels, from LinearLayout to TableLayout to TableRow, and recolours only
            // the TextViews it meets at the last level; nested views deeper than that keep their
            // colour.
            for (int i = 0; i < holder.llSubLayout.getChildCount(); i++) {
                View view = holder.llSubLayout.getChildAt(i);
                if (view instanceof TableLayout) {

                    for (int j = 0; j < ((TableLayout) view).getChildCount(); j++) {
                        View tableRow = ((TableLayout) view).getChildAt(j);
                        if (tableRow instanceof TableRow) {
                            for (int k = 0; k < ((TableRow) tableRow).getChildCount(); k++) {
                                View rowChild = ((TableRow) tableRow).getChildAt(k);
                                if (rowChild instanceof TextView) {

                                    ((TextView) rowChild).setTextColor(TextViewHeadingColor);
                                }
                            }
                        }
                    }
                }
            }

        }


        @Override
        public int getItemCount() {
            // Reads the size of the shared list, which is zero until the first successful response
            // fills it.
            return modelList.size();
        }
    }
}
