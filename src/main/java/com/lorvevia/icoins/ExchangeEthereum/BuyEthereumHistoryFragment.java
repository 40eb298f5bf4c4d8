/*
 * Loads the signed-in user's Ethereum buy history from a remote JSON endpoint with Volley and
 * shows it as a list of cards, or a placeholder when there is nothing to show. onCreateView binds
 * the views, attaches the adapter to the fragment's modelList and starts the request. The success
 * callback clears and refills that same list with HistoryModel entries that hold a formatted date,
 * amounts and status text, then notifies the adapter. The adapter holds the same list object, so
 * the list is changed in place and never reassigned. Both SetTheme and each row bind pick their
 * colours from Global.GetNightMode.
 */
package com.lorvevia.icoins.ExchangeEthereum;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class BuyEthereumHistoryFragment extends Fragment {

    /**
     * Built in onCreateView around modelList; the response callbacks call notifyDataSetChanged on
     * it after changing that list.
     */
    HistoryAdapter adapter;
    /**
     * Created with the fragment instance and refilled on each successful response.
     */
    List<HistoryModel> modelList = new ArrayList<>();
    RecyclerView rvBitcoinHistory;
    RelativeLayout rlHistoryMain;
    LinearLayout llNoHistory;
    ImageView ivNoHistory;
    TextView tvNoHistoryFound;
    /**
     * Replaced by a new dialog on every showProgressDialog call.
     */
    ProgressDialog pDialog;
    private static final String TAG = "BuyEthereumHistory";

    /**
     * Stays null until performHistoryRequest first finds a network; onDestroy passes it to
     * Global.StopQueue even if it is still null.
     */
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned before performHistoryRequest runs, because the response and
        // error callbacks change the visibility of llNoHistory and rvBitcoinHistory.
        View view = inflater.inflate(R.layout.fragment_buy_history, container, false);
        rlHistoryMain = (RelativeLayout) view.findViewById(R.id.rlHistoryMain);
        llNoHistory = (LinearLayout) view.findViewById(R.id.llNoHistory);
        ivNoHistory = (ImageView) view.findViewById(R.id.ivNoHistory);
        tvNoHistoryFound = (TextView) view.findViewById(R.id.tvNoHistoryFound);
        // Fills the format argument of a shared "no history" string with "buy ethereum".
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found,"buy ethereum"));
        rvBitcoinHistory = (RecyclerView) view.findViewById(R.id.rvBitcoinHistory);
        // The adapter is attached before the request starts, so a response that arrives later only
        // needs notifyDataSetChanged.
        adapter = new BuyEthereumHistoryFragment.HistoryAdapter(modelList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvBitcoinHistory.setLayoutManager(layoutManager);
        rvBitcoinHistory.setItemAnimator(new DefaultItemAnimator());
        rvBitcoinHistory.setAdapter(adapter);
        performHistoryRequest();
        setCustomFont();
        return view;
    }

    private void setCustomFont() {
        // Passes the root layout and activity to CustomFontFamily.ReplaceFont right after
        // inflation.
        CustomFontFamily.ReplaceFont(rlHistoryMain, getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView returns, so ivNoHistory, rlHistoryMain and tvNoHistoryFound are
        // already assigned.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the request queue to Global.StopQueue when the fragment is destroyed; the value
        // may still be null if no request was ever made.
        Global.StopQueue(queue);
    }

    /**
     * Night mode gives the night background, accent-coloured text and the night icon; otherwise it
     * uses a white background, colorNightText text and the day icon.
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

    /**
     * Returns true only for a connected mobile or Wi-Fi network; no active network, or a connected
     * network of any other type, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager)getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()){
            boolean isAvilabel = false;
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                isAvilabel = true;
            }else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()){
                isAvilabel = true;
            }else {
                isAvilabel = false;
            }
            return isAvilabel;
        }else {
            return false;
        }
    }

    /**
     * Each call makes a new dialog that cannot be cancelled and shows it.
     */
    public void showProgressDialog(String message) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void performCheckConnection() {
        // Shown in place of the request when isNetworkAvailable is false; nothing else is loaded
        // and the views stay as inflated.
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    private void performHistoryRequest() {
        // The queue is created only on this branch, and loadingHIstoryData relies on that to add
        // its request.
        if (isNetworkAvailable()) {
            // The request runs once per onCreateView; the queue is created the first time.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://exchange.example/api/v1/ethereum/buy/history";
            loadingHIstoryData(url);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Builds a GET JsonObjectRequest with no body; Volley delivers both callbacks on the main
     * thread, so they can touch views and modelList directly.
     */
    private void loadingHIstoryData(String url) {
        Log.e(TAG, "URL : "+url);
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            // A flag of false keeps the current list and only shows the server's
                            // message; a missing flag or message throws JSONException, which the
                            // catch below absorbs.
                            if (response.getBoolean("flag")) {
                                // Reading "data" with getString and parsing it again accepts
                                // either a real JSON array or a string that holds the array's JSON
                                // text, because getString turns a nested array into its JSON text.
                                JSONArray jsonArray = new JSONArray(response.getString("data"));
                                // The list is cleared only after "data" parses, so a malformed
                                // array keeps the previous entries. An exception later inside the
                                // loop jumps to the catch, leaving only the entries added so far
                                // in the list without a notify.
                                modelList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element is read the same way, so elements may be
                                    // objects or strings that hold JSON objects.
                                    JSONObject tempObj = new JSONObject(jsonArray.getString(i));
                                    HistoryModel model = new HistoryModel();
                                    // created_at is taken as epoch milliseconds; getDateTime then
                                    // formats it in the device's time zone.
                                    model.setDate(getDateTime(tempObj.getLong("created_at")));
                                    // %f always prints six decimals, which are then trimmed: 12.5
                                    // becomes "12.500000", then "12.5"; 100.0 becomes
                                    // "100.000000", then "100.", then "100". Anything below
                                    // 0.0000005 rounds to "0". %f is written with Locale.US, so
                                    // it has a "." on every device; Double.toString is used only
                                    // if it has none. A pay_currency
                                    // of "usd" in any case gets "$ "; every other value gets the
                                    // euro sign.
                                    model.setAmount(tempObj.getString("pay_currency").equalsIgnoreCase("usd") ?
                                            "$ " + (!String.format(Locale.US, "%f", tempObj.getDouble("pay_amount")).contains(".") ?
                                                    String.format("%s", tempObj.getDouble("pay_amount")) :
                                                    String.format(Locale.US, "%f", tempObj.getDouble("pay_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")) :
                                            "\u20AC " + (!String.format(Locale.US, "%f", tempObj.getDouble("pay_amount")).contains(".") ?
                                                    String.format("%s", tempObj.getDouble("pay_amount")) :
                                                    String.format(Locale.US, "%f", tempObj.getDouble("pay_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    // Fees take the same currency prefix as the amount, chosen by
                                    // the same pay_currency field, and use the same six-decimal
                                    // trimming.
                                    model.setFees(tempObj.getString("pay_currency").equalsIgnoreCase("usd") ?
                                            "$ " + (!String.format(Locale.US, "%f", tempObj.getDouble("fees")).contains(".") ?
                                                    String.format("%s", tempObj.getDouble("fees")) :
                                                    String.format(Locale.US, "%f", tempObj.getDouble("fees")).replaceAll("0*$", "").replaceAll("\\.$", "")) :
                                            "\u20AC " + (!String.format(Locale.US, "%f", tempObj.getDouble("fees")).contains(".") ?
                                                    String.format("%s", tempObj.getDouble("fees")) :
                                                    String.format(Locale.US, "%f", tempObj.getDouble("fees")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    // The received amount gets no currency prefix; its row label
                                    // comes from R.string.eth in onBindViewHolder.
                                    model.setRecAmount(!String.format(Locale.US, "%f", tempObj.getDouble("receive_amount")).contains(".") ?
                                            String.format("%s", tempObj.getDouble("receive_amount")) :
                                            String.format(Locale.US, "%f", tempObj.getDouble("receive_amount")).replaceAll("0*$", "").replaceAll("\\.$", ""));
                                    // Codes 0 to 5 map to display labels; any other code skips
                                    // setStatus and leaves the model's status as HistoryModel
                                    // initialised it.
                                    switch (tempObj.getInt("status")) {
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
                                        default:
                                            break;
                                    }
                                    modelList.add(model);
                                }
                                // An empty data array shows the placeholder and hides the
                                // emptied list.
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
                                // The server's message text is shown as is.
                                Toast.makeText(getActivity(),response.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A parse failure only prints the stack trace; visibility and the
                            // adapter are left unchanged.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR", "error => " + error.toString());
                if (modelList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    rvBitcoinHistory.setVisibility(View.VISIBLE);
                    llNoHistory.setVisibility(View.GONE);
                } else {
                    llNoHistory.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getActivity(),"Soemthing went wrong,Please try again",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if(ExchangeFragment.token != null) {
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return params;
            }
        };
        // A 30 s timeout and no retry. The backoff multiplier keeps Volley's default.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Needs queue to be non-null, which performHistoryRequest ensures by creating it before
        // calling here.
        queue.add(getRequest);
    }

    /**
     * Formats the instant as a two-line label with day, short month and two-digit year, then a
     * 12-hour time with AM/PM, in English month names and the device time zone. For example
     * 86400000 in UTC gives "02 Jan 70" on the first line and "12:00 AM" on the second.
     */
    public String getDateTime(Long timestamp) {
        DateFormat df = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        return df.format(c.getTime());
    }

    /**
     * An inner class so it can use the fragment's getString and getActivity when binding rows.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

        private List<HistoryModel> modelList;

        /**
         * Keeps the caller's list reference, so the fragment's clear and add calls change what the
         * adapter shows.
         */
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
        public void onBindViewHolder(HistoryAdapter.MyViewHolder holder, int position) {
            // Rows are numbered from one: position 0 shows "#1", position 4 shows "#5".
            holder.tvCount.setText("#"+(position + 1));
            holder.tvDate.setText(modelList.get(position).getDate());
            // Label texts come from resources each bind; only the value fields vary per entry.
            holder.tvAmount.setText(getString(R.string.paidAmount));
            holder.tvRecAmount.setText(getString(R.string.eth));
            holder.tvFees.setText(getString(R.string.fees));
            holder.tvPMS.setText(getString(R.string.status));
            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getAmount()));
            holder.tvFeesValue.setText(String.valueOf(modelList.get(position).getFees()));
            holder.tvRecAmountValue.setText(String.valueOf(modelList.get(position).getRecAmount()));
            // Upper-cases the mapped label with the default locale, so "Delivery Pending" shows as
            // "DELIVERY PENDING".
            holder.tvPMSValue.setText(modelList.get(position).getStatus().toUpperCase());
            // All three rows are set on every bind, so a recycled holder never keeps visibility
            // from another layout use: received amount shown, method and action rows hidden.
            holder.trRCAmount.setVisibility(View.VISIBLE);
            holder.trMethod.setVisibility(View.GONE);
            holder.trAction.setVisibility(View.GONE);
            int colorBG,colorSubLayoutBG,colorSub,colorSubText;
            // Night mode is checked on every bind, so a mode change shows on rows as they are
            // rebound.
            if (Global.GetNightMode(getActivity())) {
                colorBG = ContextCompat.getColor(getActivity(), R.color.colorNightBG);
                colorSubLayoutBG = ContextCompat.getColor(getActivity(), R.color.colorNightAccent);
                colorSub = ContextCompat.getColor(getActivity(),R.color.history_detail1);
                colorSubText = ContextCompat.getColor(getActivity(),R.color.colorNightModeDisable);
            } else {
                colorBG = ContextCompat.getColor(getActivity(), R.color.white);
                colorSubLayoutBG = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
                colorSub = ContextCompat.getColor(getActivity(),R.color.white);
                colorSubText = ContextCompat.getColor(getActivity(),R.color.colorNightBG);
            }
            holder.rlItemMain.setBackgroundColor(colorBG);
            holder.rlSubLayout.setBackgroundColor(colorSubLayoutBG);
            holder.llSubLayout.setBackgroundColor(colorSub);
            // Only direct TextView children of rlSubLayout get the card background colour as text
            // colour; TextViews nested deeper keep their own colour.
            for(int i=0;i<holder.rlSubLayout.getChildCount();i++) {
                View view1 = holder.rlSubLayout.getChildAt(i);
                if (view1 instanceof TextView) {
                    ((TextView)view1).setTextColor(colorBG);
                }
            }

            // Recolour every TextView nested in the detail table rows
            for(int k=0;k<holder.llSubLayout.getChildCount();k++) {
                View view2 = holder.llSubLayout.getChildAt(k);
                // Reaches only TextViews that sit exactly at TableLayout, then TableRow, then
                // TextView depth under llSubLayout; other nesting is not recoloured.
                if (view2 instanceof TableLayout) {
                    for(int m=0;m<((TableLayout)view2).getChildCount();m++) {
                        View view3 = ((TableLayout)view2).getChildAt(m);
                        if (view3 instanceof TableRow) {
                            for(int n=0;n<((TableRow)view3).getChildCount();n++) {
                                View view4 = ((TableRow)view3).getChildAt(n);
                                if (view4 instanceof TextView) {
                                    ((TextView)view4).setTextColor(colorSubText);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's size, so it matches whatever the response callback last put
            // there.
            return modelList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout rlItemMain,rlSubLayout;
            LinearLayout llSubLayout;
            TableRow trMethod,trAction,trRCAmount;
            TextView tvCount, tvDate, tvPMS,tvPMSValue,
                    tvAmount, tvRecAmount, tvFees,tvRecAmountValue,tvAmountValue,tvFeesValue;

            /**
             * The field initialiser runs after the super constructor has set itemView, so the
             * context is available. The font is loaded from assets each time a holder is created.
             */
            Typeface customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");

            MyViewHolder(View view) {
                super(view);
                rlItemMain = (RelativeLayout)view.findViewById(R.id.rlItemMain);
                rlSubLayout = (RelativeLayout)view.findViewById(R.id.rlSubLayout);
                llSubLayout = (LinearLayout)view.findViewById(R.id.llSubLayout);
                trRCAmount = (TableRow)view.findViewById(R.id.trRCAmount);
                trMethod = (TableRow)view.findViewById(R.id.trMethod);
                trAction = (TableRow)view.findViewById(R.id.trAction);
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

                // Applies the asset font to every label and value TextView the holder binds; the
                // two TableRow fields and the layouts are left alone.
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
