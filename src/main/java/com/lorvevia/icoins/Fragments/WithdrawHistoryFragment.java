/*
 * Loads a list of withdrawals from a JSON endpoint with Volley and shows them as cards in a
 * RecyclerView, or a no-history panel when the list comes back empty. onCreateView finds the
 * views, binds the adapter to the fragment's modelList and starts the request. The response
 * listener turns each entry into a WithdrawHistoryModel with formatted amounts, status text and
 * date, refills modelList and notifies the adapter. The adapter colours each card for night or day
 * mode and opens a details fragment for the tapped row. A non-cancellable progress dialog covers
 * the screen from the start of the request until one of the two listeners runs.
 */
package com.lorvevia.icoins.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.WithdrawHistoryModel;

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
 * homeactivity and AddFragment are not declared in this class, so they come from BaseFragment; the
 * theme code and the adapter both read colours through homeactivity.
 */
public class WithdrawHistoryFragment extends BaseFragment {
    private static final String TAG = "WithdrawHistory";
    /**
     * Created once per fragment instance and kept when the view is recreated, so each new answer
     * replaces its rows.
     */
    List<WithdrawHistoryModel> modelList = new ArrayList<>();
    RelativeLayout rlHistoryMain;
    LinearLayout llNoHistory;
    ImageView ivNoHistory;
    TextView tvNoHistoryFound;
    RecyclerView rvWithdrawHistory;
    /**
     * Built on modelList itself rather than a copy, so the response listener only has to change
     * the list and call notifyDataSetChanged for the rows to follow.
     */
    HistoryAdapter adapter;
    /**
     * Replaced by every showProgressDialog call, so hideProgressDialog can only dismiss the most
     * recent dialog.
     */
    ProgressDialog pDialog;

    /*Request*/
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdraw_history, container, false);
        HomeActivity.SetAppBar(getString(R.string.withdrawHistory, "Withdraw"), true);

        /*initialize*/
        rlHistoryMain = (RelativeLayout) view.findViewById(R.id.rlHistoryMain);
        llNoHistory = (LinearLayout) view.findViewById(R.id.llNoHistory);
        ivNoHistory = (ImageView) view.findViewById(R.id.ivNoHistory);
        tvNoHistoryFound = (TextView) view.findViewById(R.id.tvNoHistoryFound);
        // The format argument fills the placeholder in the shared no-history string, so the same
        // resource can serve other history screens.
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found, "withdraw"));
        rvWithdrawHistory = (RecyclerView) view.findViewById(R.id.rvWithdrawHistory);

        /*setting list adapter*/
        adapter = new HistoryAdapter(modelList);
        // The layout manager stacks the cards vertically; without a layout manager the
        // RecyclerView would lay out no rows at all.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvWithdrawHistory.setLayoutManager(mLayoutManager);
        rvWithdrawHistory.setItemAnimator(new DefaultItemAnimator());
        rvWithdrawHistory.setAdapter(adapter);

        // The request is asynchronous, so setCustomFont and the return below run before any
        // response arrives; a new request is made each time the view is created.
        performHistoryRequest();
        setCustomFont();
        return view;
    }

    /*setting custom font*/
    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlHistoryMain, homeactivity);
    }

    /**
     * The theme is applied here rather than in onCreateView because it needs rlHistoryMain,
     * ivNoHistory and tvNoHistoryFound, which are only assigned once onCreateView has run.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        SetTheme();
    }

    /**
     * Picks the root background, the no-history text colour and the no-history icon from the
     * night-mode flag read through Global; the card colours are chosen separately in the adapter.
     */
    private void SetTheme() {
        int bgBG, text;
        if (Global.GetNightMode(homeactivity)) {  // night  mode is enable
            bgBG = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            text = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_night);
        } else {  // day mode is enable
            bgBG = ContextCompat.getColor(homeactivity, R.color.white);
            text = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_day);
        }
        rlHistoryMain.setBackgroundColor(bgBG);
        tvNoHistoryFound.setTextColor(text);
    }

    /*Resume Fragment*/
    @Override
    public void onResume() {
        super.onResume();
        // Only the top back stack entry is checked. The title is reset when that entry's name is
        // this class's name, which means the user has come back to this screen. A null name skips
        // the title change entirely.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(WithdrawHistoryFragment.class.getName())) {
                // Gives the same title as onCreateView, but the format argument is read from the
                // withdraw string resource instead of a literal.
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.withdrawHistory, getString(R.string.withdraw)), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue is created only when the first request finds a network, so it can still be
        // null here if the screen opened while offline.
        Global.StopQueue(queue);
    }

    /**
     * The check passes only for a connected Wi-Fi or mobile network. Any other connection type, or
     * no active network, counts as offline, and no request is made.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) && networkInfo.isConnected()) {
            return true;
        } else
            return false;
    }

    /*show Progressdialog*/
    public void showProgressDialog(String message) {
        // The dialog cannot be cancelled, so the user cannot close it. It stays until the response
        // or error listener calls hideProgressDialog.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /*hide Progressdialog*/
    private void hideProgressDialog() {
        // pDialog must not be null here. The only callers are the two listeners, and they run only
        // after loadingHIstoryData has created and shown the dialog.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Nothing is requested and no dialog is shown, so the list and the no-history panel keep
     * whatever they showed before.
     */
    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    private void performHistoryRequest() {
        if (isNetworkAvailable()) {
            // One request queue serves this screen; onDestroy cancels its requests and stops it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingHIstoryData("https://wallet.example/api/v1/withdrawals");
        } else {
            performCheckConnection();
        }
    }

    /*Loading History Data*/
    private void loadingHIstoryData(String url) {
        // The dialog goes up before the request is queued, so it covers the whole time until a
        // listener runs.
        showProgressDialog("Fetching data...");
        Log.e(TAG, "URL : " + url);
        // Volley calls both listeners on the main thread, which is why they can touch views and
        // the adapter directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                /*Response */
                Log.e(TAG, response.toString());
                try {
                    // When flag is false, only the server's message is shown; modelList, the
                    // adapter and the visibility of both panels stay unchanged.
                    if (response.getBoolean("flag")) {
                        // data is read as text and parsed again. getString returns the JSON text
                        // of a nested array, so this works whether the server sends an array or a
                        // string that holds one.
                        JSONArray data = new JSONArray(response.getString("data"));
                        // The rows of an earlier load (the list outlives a recreated view) are
                        // dropped, so the answer replaces them instead of being appended again.
                        modelList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            // Each element is parsed the same way, from its text form into its own
                            // JSONObject.
                            JSONObject jobj = new JSONObject(data.getString(i));
                            /*store history Data to ArrayList*/
                            WithdrawHistoryModel model = new WithdrawHistoryModel();
                            // created_at is taken as milliseconds since the epoch; see getDateTime
                            // for the text it becomes.
                            model.setDate(getDateTime(jobj.getLong("created_at")));
                            model.setCurrency(jobj.getString("pay_currency"));
                            model.setTransactionID(jobj.getString("transaction_id"));
                            model.setRecMethod(jobj.getString("receive_method"));
                            // "-" is the default address. It is kept when payment_details is null
                            // or missing, or when it has no address key.
                            model.setPaypalAddress("-");
                            // isNull is true both for a missing key and for an explicit JSON null,
                            // so both cases take the "-" branch.
                            if (jobj.isNull("payment_details")) {
                                model.setPaypalAddress("-");
                            } else {
                                // payment_details is parsed from its text form, like the entries
                                // above, so it may come as an object or as a string holding one.
                                JSONObject payObj = new JSONObject(jobj.getString("payment_details"));
                                if (payObj.has("paypal_address")) {
                                    model.setPaypalAddress(payObj.getString("paypal_address"));
                                } else {
                                    model.setPaypalAddress("-");
                                }
                            }
                            /*string format*/
                            switch (jobj.getString("currency").toLowerCase()) {
                                // Amounts are formatted with %f, and trailing zeros and then a
                                // trailing dot are stripped. For example, 12.5 gives "12.500000",
                                // then "12.5", so the text is "$ 12.5"; 3.0 gives "3.000000", then
                                // "3.", then "3". %f keeps six decimals, so 0.0000001 ends up as
                                // "0". If the default locale writes a comma instead of a dot, the
                                // contains(".") test fails and Double.toString is used instead,
                                // giving "12.5".
                                case "usd":
                                    model.setAmount("$ " + (!String.format("%f", jobj.getDouble("amount")).contains(".") ? String.format("%s", jobj.getDouble("amount")) : String.format("%f", jobj.getDouble("amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    model.setPayAmount("$ " + (!String.format("%f", jobj.getDouble("pay_amount")).contains(".") ? String.format("%s", jobj.getDouble("pay_amount")) : String.format("%f", jobj.getDouble("pay_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    // Fees skip the trimming and use plain double concatenation,
                                    // so 2.0 shows as "$ 2.0" and 0.25 as "$ 0.25".
                                    model.setFees("$ " + jobj.getDouble("fees"));
                                    break;
                                // The remaining cases repeat the same formatting with a different
                                // prefix. A currency that matches none of the six cases gets no
                                // amount, pay amount or fees set on the model.
                                case "xrp":
                                    model.setAmount("XRP " + (!String.format("%f", jobj.getDouble("amount")).contains(".") ? String.format("%s", jobj.getDouble("amount")) : String.format("%f", jobj.getDouble("amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    model.setPayAmount("XRP " + (!String.format("%f", jobj.getDouble("pay_amount")).contains(".") ? String.format("%s", jobj.getDouble("pay_amount")) : String.format("%f", jobj.getDouble("pay_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    model.setFees("XRP " + jobj.getDouble("fees"));
                                    break;
                                case "xlm":
                                    model.setAmount("XLM " + (!String.format("%f", jobj.getDouble("amount")).contains(".") ? String.format("%s", jobj.getDouble("amount")) : String.format("%f", jobj.getDouble("amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    model.setPayAmount("XLM " + (!String.format("%f", jobj.getDouble("pay_amount")).contains(".") ? String.format("%s", jobj.getDouble("pay_amount")) : String.format("%f", jobj.getDouble("pay_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    model.setFees("XLM " + jobj.getDouble("fees"));
                                    break;
                                case "eur":
                                    model.setAmount("€ " + (!String.format("%f", jobj.getDouble("amount")).contains(".") ? String.format("%s", jobj.getDouble("amount")) : String.format("%f", jobj.getDouble("amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    model.setPayAmount("€ " + (!String.format("%f", jobj.getDouble("pay_amount")).contains(".") ? String.format("%s", jobj.getDouble("pay_amount")) : String.format("%f", jobj.getDouble("pay_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    model.setFees("€ " + jobj.getDouble("fees"));
                                    break;
                                case "btc":
                                    model.setAmount("BTC " + (!String.format("%f", jobj.getDouble("amount")).contains(".") ? String.format("%s", jobj.getDouble("amount")) : String.format("%f", jobj.getDouble("amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    model.setPayAmount("BTC " + (!String.format("%f", jobj.getDouble("pay_amount")).contains(".") ? String.format("%s", jobj.getDouble("pay_amount")) : String.format("%f", jobj.getDouble("pay_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    model.setFees("BTC " + jobj.getDouble("fees"));
                                    break;
                                case "eth":
                                    model.setAmount("ETH " + (!String.format("%f", jobj.getDouble("amount")).contains(".") ? String.format("%s", jobj.getDouble("amount")) : String.format("%f", jobj.getDouble("amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    model.setPayAmount("ETH " + (!String.format("%f", jobj.getDouble("pay_amount")).contains(".") ? String.format("%s", jobj.getDouble("pay_amount")) : String.format("%f", jobj.getDouble("pay_amount")).replaceAll("0*$", "").replaceAll("\\.$", "")));
                                    model.setFees("ETH " + jobj.getDouble("fees"));
                                    break;
                            }
                            // Status codes 0 to 5 map to fixed English labels. Any other code
                            // calls no setter; a missing status key throws JSONException, so this
                            // entry and the rest are skipped.
                            switch (jobj.getInt("status")) {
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
                            // An entry is added only after all of its fields have been parsed, so
                            // an entry that throws partway through is never added.
                            modelList.add(model);
                        }
                        // Both branches notify the adapter. The non-empty branch also shows the
                        // list and hides the no-history panel.
                        if (modelList.size() > 0) {
                            adapter.notifyDataSetChanged();
                            rvWithdrawHistory.setVisibility(View.VISIBLE);
                            llNoHistory.setVisibility(View.GONE);
                        } else {
                            // The adapter is told too, so no row of an earlier load stays shown.
                            llNoHistory.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                        /*message show*/
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        /*message show*/
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    // A JSONException stops the loop. Entries added before it stay in modelList,
                    // but the adapter is not notified, the panels are not updated and the message
                    // toast is not shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, network failures and HTTP error codes all end here; the list keeps its
                // previous contents.
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The bearer token is read from a static field on ExchangeFragment at the moment
                // the request is sent. When that field is null, the request goes out with no
                // Authorization header.
                HashMap<String, String> headers = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                return headers;
            }
        };
        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit behind the progress dialog.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding the request to the queue starts it; queue is non-null here because
        // performHistoryRequest creates it before calling this method.
        queue.add(jsonObjReq);
    }

    /**
     * The adapter holds the fragment's own list reference, so it always shows what modelList
     * currently contains. It is an inner class so it can use getString, homeactivity and
     * AddFragment from the fragment.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
        private List<WithdrawHistoryModel> modelList;

        HistoryAdapter(List<WithdrawHistoryModel> modelList) {
            this.modelList = modelList;
        }

        /**
         * Holds the views of one history_item card. The font is applied once when the holder is
         * created; the colours are set again on every bind.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            Typeface customTypeOne;
            RelativeLayout rlItemMain, rlSubLayout;
            LinearLayout llSubLayout;
            TextView tvCount, tvDate, tvAmountValue, tvRecAmountValue, tvFeesValue, tvPMSValue, tvActionView;
            TextView tvAction, tvAmount, tvRecAmount, tvPMS, tvFees;
            TableRow trMethod, trRCAmount;

            MyViewHolder(View view) {
                super(view);
                // The typeface is loaded from assets for every holder created. Only new holders
                // pay this cost, because recycled holders keep theirs.
                customTypeOne = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/gothic.ttf");
                rlItemMain = (RelativeLayout) view.findViewById(R.id.rlItemMain);
                rlSubLayout = (RelativeLayout) view.findViewById(R.id.rlSubLayout);
                llSubLayout = (LinearLayout) view.findViewById(R.id.llSubLayout);
                trRCAmount = (TableRow) view.findViewById(R.id.trRCAmount);
                trMethod = (TableRow) view.findViewById(R.id.trMethod);
                tvCount = (TextView) view.findViewById(R.id.tvCount);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tvAmountValue = (TextView) view.findViewById(R.id.tvAmountValue);
                tvFeesValue = (TextView) view.findViewById(R.id.tvFeesValue);
                tvRecAmountValue = (TextView) view.findViewById(R.id.tvRecAmountValue);
                tvPMSValue = (TextView) view.findViewById(R.id.tvPMSValue);
                tvActionView = (TextView) view.findViewById(R.id.tvActionView);
                tvAction = (TextView) view.findViewById(R.id.tvAction);
                tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                tvRecAmount = (TextView) view.findViewById(R.id.tvRecAmount);
                tvPMS = (TextView) view.findViewById(R.id.tvPMS);
                tvFees = (TextView) view.findViewById(R.id.tvFees);

                tvCount.setTypeface(customTypeOne);
                tvDate.setTypeface(customTypeOne);
                tvAmountValue.setTypeface(customTypeOne);
                tvRecAmountValue.setTypeface(customTypeOne);
                tvFeesValue.setTypeface(customTypeOne);
                tvPMSValue.setTypeface(customTypeOne);
                tvAmount.setTypeface(customTypeOne);
                tvRecAmount.setTypeface(customTypeOne);
                tvPMS.setTypeface(customTypeOne);
                tvFees.setTypeface(customTypeOne);
                tvAction.setTypeface(customTypeOne);
                tvActionView.setTypeface(customTypeOne);
            }
        }

        @Override
        public HistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
            // Each card inflates history_item, attached later by the RecyclerView rather than
            // here.
            return new HistoryAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final HistoryAdapter.MyViewHolder holder, final int position) {
            // The count shown is one-based, so the first row reads as item 1.
            holder.tvCount.setText(getString(R.string.itemIndex, position + 1));
            holder.tvDate.setText(modelList.get(position).getDate());
            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getAmount()));
            holder.tvRecAmountValue.setText(String.valueOf(modelList.get(position).getPayAmount()));
            holder.tvFeesValue.setText(modelList.get(position).getFees());
            holder.tvPMSValue.setText(modelList.get(position).getStatus());
            // Visibility is set again on every bind because holders are recycled, and a reused
            // card must not keep a state set for another row.
            holder.trMethod.setVisibility(View.GONE);
            holder.trRCAmount.setVisibility(View.VISIBLE);
            int bgBG, primary, subColor, disablecolor;
            // Four colours are chosen by the night-mode flag: the card background, the header
            // colour, the sub layout colour, and the colour used for the table text.
            if (Global.GetNightMode(homeactivity)) {  // night  mode is enable
                bgBG = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
                primary = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
                subColor = ContextCompat.getColor(homeactivity, R.color.history_detail1);
                disablecolor = ContextCompat.getColor(homeactivity, R.color.colorNightModeDisable);
                holder.tvActionView.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
                holder.tvActionView.setBackgroundColor(primary);
            } else {  // day mode is enable
                bgBG = ContextCompat.getColor(homeactivity, R.color.white);
                primary = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
                subColor = ContextCompat.getColor(homeactivity, R.color.white);
                disablecolor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
                holder.tvActionView.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                holder.tvActionView.setBackgroundColor(primary);
            }
            holder.rlItemMain.setBackgroundColor(bgBG);
            holder.rlSubLayout.setBackgroundColor(primary);
            // The sub layout background uses the colour held in subColor: history_detail1 at night
            // and white by day.
            holder.llSubLayout.setBackgroundColor(subColor);
            // Only direct TextView children of rlSubLayout get the background colour as their text
            // colour, which lets them stand out against the primary-coloured header.
            for (int i = 0; i < holder.rlSubLayout.getChildCount(); i++) {
                View v = holder.rlSubLayout.getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(bgBG);
                }
            }
            // Only TextViews that sit in a TableRow inside a TableLayout directly under
            // llSubLayout are recoloured; text nested any other way keeps its layout colour.
            for (int i = 0; i < holder.llSubLayout.getChildCount(); i++) {
                View v = holder.llSubLayout.getChildAt(i);
                if (v instanceof TableLayout) {
                    for (int j = 0; j < ((TableLayout) v).getChildCount(); j++) {
                        View v1 = ((TableLayout) v).getChildAt(j);
                        if (v1 instanceof TableRow) {
                            for (int k = 0; k < ((TableRow) v1).getChildCount(); k++) {
                                View v2 = ((TableRow) v1).getChildAt(k);
                                if (v2 instanceof TextView) {
                                    ((TextView) v2).setTextColor(disablecolor);
                                }
                            }
                        }
                    }
                }
            }
            holder.tvActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // getAdapterPosition is read at click time, not the position passed to bind,
                    // so the details screen gets the row's current place. ID is one-based like
                    // tvCount, and the model itself is passed as a Parcelable.
                    bundle.putInt("ID", holder.getAdapterPosition() + 1);
                    bundle.putParcelable("Data", modelList.get(holder.getAdapterPosition()));
                    WithdrawOrderDetailsFragment dataFragment = new WithdrawOrderDetailsFragment();
                    dataFragment.setArguments(bundle);
                    // AddFragment is given the fragment's tag and true, and onResume above uses
                    // the top back stack entry's name to restore this screen's title when the user
                    // comes back.
                    AddFragment(R.id.contentFragment, dataFragment, WithdrawOrderDetailsFragment.class.getName(), true);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows modelList directly, so it changes as soon as the listener clears
            // or fills the list.
            return modelList.size();
        }
    }

    /**
     * Formats the milliseconds in the device's default time zone. The result has two lines: day,
     * short English month and two-digit year on the first, and 12-hour time with AM or PM on the
     * second.
     */
    public String getDateTime(Long timestamp) {
        DateFormat sdf = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return sdf.format(calendar.getTime());
    }
}
