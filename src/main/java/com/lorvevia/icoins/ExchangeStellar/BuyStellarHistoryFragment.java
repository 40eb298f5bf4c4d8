/*
 * Shows the signed-in user's stellar buy history as a list. When the view is created, the fragment
 * checks connectivity, sends one GET with the stored bearer token through a lazily created Volley
 * queue, and turns each returned entry into a HistoryModel with formatted date, amounts, fees and
 * status text. The fragment's modelList is the same list object the HistoryAdapter reads, so the
 * response handler clears and refills it, calls notifyDataSetChanged, and then switches between
 * the RecyclerView and the no-history panel. Day or night colours come from Global.GetNightMode
 * and are applied to the panel in onViewCreated and to each row at every bind.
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

public class BuyStellarHistoryFragment extends Fragment {
    private static final String TAG = "BuyRippleHistory";
    ImageView ivNoHistory;
    TextView tvNoHistoryFound;
    LinearLayout llNoHistory;
    RecyclerView rvBitcoinHistory;
    HistoryAdapter adapter;
    /**
     * Shared by reference with the adapter built in onCreateView. The response handler clears and
     * refills it, so the fragment and the adapter see the same rows.
     */
    List<HistoryModel> modelList = new ArrayList<>();
    /**
     * Stays null until performHistoryRequest finds a network, and is handed to Global.StopQueue in
     * onDestroy.
     */
    RequestQueue queue;
    ProgressDialog pDialog;
    RelativeLayout rlHistoryMain;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_buy_history, container, false);
        rlHistoryMain= (RelativeLayout)view.findViewById(R.id.rlHistoryMain);
        llNoHistory= (LinearLayout)view.findViewById(R.id.llNoHistory);
        ivNoHistory= (ImageView)view.findViewById(R.id.ivNoHistory);
        tvNoHistoryFound= (TextView)view.findViewById(R.id.tvNoHistoryFound);
        // The empty-state text is a formatted string resource, and "buy stellar" fills its
        // argument.
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found,"buy stellar"));
        rvBitcoinHistory=(RecyclerView)view.findViewById(R.id.rvBitcoinHistory);
        // The adapter keeps this exact list rather than a copy, which is why later clear and add
        // calls followed by notifyDataSetChanged update the rows.
        adapter = new HistoryAdapter(modelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvBitcoinHistory.setLayoutManager(mLayoutManager);
        rvBitcoinHistory.setItemAnimator(new DefaultItemAnimator());
        rvBitcoinHistory.setAdapter(adapter);
        // Starts the request before the view is returned. Volley delivers the response on the main
        // thread after onCreateView has bound every view the handlers touch.
        performHistoryRequest();

        setCustomFont();
        return view;
    }

    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlHistoryMain,getActivity());
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // SetTheme runs here because it needs ivNoHistory, tvNoHistoryFound and rlHistoryMain,
        // which onCreateView has already bound.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the network check failed, no request was made and queue is still null when it is
        // passed here.
        Global.StopQueue(queue);
    }
    private void SetTheme() {
        int colorHistory,colorText;
        // Night mode picks the dark background, accent text and night icon; otherwise the panel
        // uses white, night-text colour and the day icon.
        if (Global.GetNightMode(getActivity())) {
            colorHistory= ContextCompat.getColor(getActivity(), R.color.colorNightBG);
            colorText= ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_night);
        }
        else {
            colorHistory = ContextCompat.getColor(getActivity(), R.color.white);
            colorText= ContextCompat.getColor(getActivity(), R.color.colorNightText);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_day);
        }
        rlHistoryMain.setBackgroundColor(colorHistory);
        tvNoHistoryFound.setTextColor(colorText);
    }
    /**
     * Returns true only for a connected mobile or Wi-Fi network. No active network, or a connected
     * network of any other type, gives false, and then performHistoryRequest shows the no-internet
     * toast.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null&& activeNetwork.isConnected()) {
            return  activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ||
                    (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected());
        }
        else
        {
            return false;
        }
    }
    public void showProgressDialog(String msg) {

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if(!pDialog.isShowing())
            pDialog.show();
    }
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    private void performCheckConnection() {
        Toast.makeText(getActivity(),"No internet connect",Toast.LENGTH_LONG).show();
    }
    private void performHistoryRequest() {
        if (isNetworkAvailable()) {
            // The request queue is created by the first history request.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingHIstoryData("https://exchange.example/api/v1/stellar/buy/history");
        }
        else
        {
            // Only a toast is shown and no request is made. The list and the empty panel keep
            // their layout defaults until the view is created again.
            performCheckConnection();
        }

    }
    /**
     * Builds a bodyless GET whose success and error listeners update modelList, the adapter and
     * the two views.
     */
    private void loadingHIstoryData(String url) {
        Log.e(TAG, "URL : " + url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            // A false flag leaves the current rows untouched and shows the
                            // server's message text in a long toast.
                            if (response.getBoolean("flag")) {
                                // Reading data with getString and parsing it again accepts either
                                // a nested JSON array or a string that holds JSON array text. The
                                // same applies to each element in the loop.
                                final JSONArray jsonArray = new JSONArray(response.getString("data"));
                                // The list is cleared only after data has parsed. If data fails to
                                // parse, the earlier rows stay as they were.
                                modelList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                                    HistoryModel model = new HistoryModel();
                                    // created_at is passed to getDateTime, which treats it as
                                    // milliseconds since the epoch.
                                    model.setDate(getDateTime(jsonObject.getLong("created_at")));
                                    // Any pay_currency equal to "usd", ignoring case, gets a
                                    // dollar prefix. Every other value, including unexpected ones,
                                    // falls to the euro branch.
                                    if(jsonObject.getString("pay_currency").equalsIgnoreCase("usd"))
                                        {
                                            // Prints the amount with six decimals, then strips
                                            // trailing zeros and a bare trailing dot: 12.5 gives
                                            // "12.500000", then "12.5"; 100.0 gives "100.000000",
                                            // then "100.", then "100". "%f" is written with
                                            // Locale.US, so it has a dot on every device; only
                                            // without one would the "%s" branch give
                                            // Double.toString output such as "12.5".
                                            model.setAmount("$ "+(String.format(Locale.US, "%f", jsonObject.getDouble("pay_amount")).contains(".")?String.format(Locale.US, "%f", jsonObject.getDouble("pay_amount")).replaceAll("0*$","").replaceAll("\\.$",""):String.format("%s", jsonObject.getDouble("pay_amount"))));
                                            // Fees are trimmed the same way as the amount. For
                                            // example, 0.25 gives "$ 0.25", and 0 gives
                                            // "0.000000", then "0.", then "$ 0".
                                            model.setFees("$ " + (String.format(Locale.US, "%f", jsonObject.getDouble("fees")).contains(".") ? String.format(Locale.US, "%f", jsonObject.getDouble("fees")).replaceAll("0*$", "").replaceAll("\\.$", "") :String.format("%s", jsonObject.getDouble("fees")) ));
                                        }
                                    else
                                        {
                                            // The euro branch uses the same six-decimal trim. For
                                            // example, 7.10 gives "7.100000", which becomes "€
                                            // 7.1".
                                            model.setAmount("€ "+(String.format(Locale.US, "%f", jsonObject.getDouble("pay_amount")).contains(".")?String.format(Locale.US, "%f", jsonObject.getDouble("pay_amount")).replaceAll("0*$","").replaceAll("\\.$",""):String.format("%s", jsonObject.getDouble("pay_amount"))));
                                            model.setFees("€ "+(String.format(Locale.US, "%f",jsonObject.getDouble("fees")).contains(".")?String.format(Locale.US, "%f", jsonObject.getDouble("fees")).replaceAll("0*$","").replaceAll("\\.$",""):String.format("%s", jsonObject.getDouble("fees")) ));

                                        }
                                    // The received amount gets no currency prefix, and the row
                                    // label comes from R.string.xlm at bind time. Because "%f"
                                    // rounds to six decimals, 0.0000001 prints as "0.000000" and
                                    // ends up as "0".
                                    model.setRecAmount(String.format(Locale.US, "%f",jsonObject.getDouble("receive_amount")).contains(".")?String.format(Locale.US, "%f", jsonObject.getDouble("receive_amount")).replaceAll("0*$","").replaceAll("\\.$",""):String.format("%s", jsonObject.getDouble("receive_amount")));
                                    // Codes 0 to 5 map to fixed English labels. Any other code
                                    // sets no status on the model.
                                    switch (jsonObject.getInt("status"))
                                    {
                                        case 0:
                                            model.setStatus("Pending");
                                            break;
                                        case 3:
                                            model.setStatus("Delivery Pending");
                                            break;
                                        case 1:
                                            model.setStatus("Approved");
                                            break;
                                        case 2:
                                            model.setStatus("Cancelled");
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
                                // Both branches call notifyDataSetChanged so that the adapter's
                                // count matches the refilled list. An empty result hides the
                                // RecyclerView and shows the no-history panel.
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
                // After a timeout or server error, rows from an earlier successful load stay
                // visible. With no rows, the no-history panel is shown, and a short toast follows
                // in both cases.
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
                if (ExchangeFragment.token != null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return headers;
            }
        };
        // Sets a 30 s timeout and no retry, with a backoff multiplier of 1.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // queue is non-null here because performHistoryRequest, this method's only caller, creates
        // it first.
        queue.add(jsonRequest);
    }
    /**
     * Formats the epoch-millisecond time in the device's default time zone as two lines: the day,
     * short month and two-digit year, then the 12-hour time with an AM or PM marker.
     */
    public String getDateTime(Long timestamp) {

        DateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return simpleDateFormat.format(cal.getTime());
    }
    /**
     * The adapter is an inner class so that it can call the fragment's getString and getActivity
     * while binding.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

        /**
         * This field has the same name as the fragment's list and holds that same list object.
         */
        private List<HistoryModel> modelList;

        HistoryAdapter(List<HistoryModel> modelListTemp) {
            this.modelList = modelListTemp;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Row numbers are 1-based, so position 0 shows "#1".
            holder.tvCount.setText("#" + (position + 1));
            holder.tvDate.setText(modelList.get(position).getDate());
            holder.tvAmount.setText(getString(R.string.paidAmount));
            holder.tvRecAmount.setText(getString(R.string.xlm));
            holder.tvFees.setText(getString(R.string.fees));
            holder.tvPMS.setText(getString(R.string.status));
            // String.valueOf prints a null value as the text "null".
            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getAmount()));
            holder.tvFeesValue.setText(String.valueOf(modelList.get(position).getFees()));
            holder.tvRecAmountValue.setText(String.valueOf(modelList.get(position).getRecAmount()));
            // Status labels are upper-cased, so "Delivery Pending" shows as "DELIVERY PENDING".
            holder.tvPMSValue.setText(modelList.get(position).getStatus().toUpperCase());
            // The shared history_item layout also has method and action rows, which this screen
            // hides. Visibility is set at every bind because recycled holders keep whatever an
            // earlier bind left.
            holder.trRCAmount.setVisibility(View.VISIBLE);
            holder.trMethod.setVisibility(View.GONE);
            holder.trAction.setVisibility(View.GONE);
            int colorRLItem, colorRLSubItem;
            int colorLLItem, colorDetails;
            // Colours are read again on each bind, so rows bound after a night-mode change use the
            // new palette.
            if (Global.GetNightMode(getActivity())) {
                colorRLItem = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
                colorRLSubItem = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
                colorLLItem = ContextCompat.getColor(getActivity(), R.color.history_detail1);
                colorDetails = ContextCompat.getColor(getActivity(), R.color.colorNightModeDisable);
            } else {
                colorRLItem = ContextCompat.getColor(getActivity(), R.color.white);
                colorRLSubItem = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
                colorLLItem = ContextCompat.getColor(getActivity(), R.color.white);
                colorDetails = ContextCompat.getColor(getActivity(), R.color.colorNightBG);

            }
            holder.rlItemMain.setBackgroundColor(colorRLItem);
            holder.rlSubLayout.setBackgroundColor(colorRLSubItem);
            holder.llSubLayout.setBackgroundColor(colorLLItem);
            // Direct TextView children of the header take the item background colour, which sets
            // them against the accent or primary header background.
            for (int i = 0; i < holder.rlSubLayout.getChildCount(); i++) {
                View child = holder.rlSubLayout.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(colorRLItem);
                }
            }
            // Walks exactly three levels, from llSubLayout to TableLayout to TableRow, and
            // recolours TextViews only at the last level. TextViews nested deeper, or placed
            // outside a TableRow, keep their own colour.
            for (int i = 0; i < holder.llSubLayout.getChildCount(); i++) {
                View child = holder.llSubLayout.getChildAt(i);
                if (child instanceof TableLayout) {
                    TableLayout tlDetails = (TableLayout) child;
                    for (int j = 0; j < tlDetails.getChildCount(); j++) {
                        View childDetail = tlDetails.getChildAt(j);
                        if (childDetail instanceof TableRow) {
                            TableRow trDetail = (TableRow) childDetail;
                            for (int k = 0; k < trDetail.getChildCount(); k++) {
                                View childTvDetail = trDetail.getChildAt(k);
                                if (childTvDetail instanceof TextView) {
                                    ((TextView) childTvDetail).setTextColor(colorDetails);
                                }
                            }
                        }

                    }
                }
            }
        }


        @Override
        public int getItemCount() {
            // Counts the shared list, so the count changes only when notifyDataSetChanged is
            // called after the fragment refills it.
            return modelList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rlItemMain, rlSubLayout;
            LinearLayout llSubLayout;
            Typeface customTypeOne;
            TextView tvCount, tvDate, tvPMS, tvAmount, tvRecAmount, tvFees, tvRecAmountValue, tvAmountValue, tvFeesValue, tvPMSValue;
            TableRow trRCAmount,trMethod,trAction;
            /**
             * Each new holder looks up its views once and loads the gothic typeface from the app's
             * assets. The layout's TextViews are then set to that typeface, while colours are left
             * to onBindViewHolder.
             */
            MyViewHolder(View view) {
                super(view);
                customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");
                rlItemMain = (RelativeLayout) view.findViewById(R.id.rlItemMain);
                rlSubLayout = (RelativeLayout) view.findViewById(R.id.rlSubLayout);
                llSubLayout = (LinearLayout) view.findViewById(R.id.llSubLayout);
                trRCAmount= (TableRow)view.findViewById(R.id.trRCAmount);
                trMethod= (TableRow)view.findViewById(R.id.trMethod);
                trAction= (TableRow)view.findViewById(R.id.trAction);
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


                //set Font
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
