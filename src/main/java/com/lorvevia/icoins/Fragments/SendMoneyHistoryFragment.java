/*
 * Shows a list of send-money transactions fetched from a history endpoint. Creating the view wires
 * a RecyclerView to modelList; performHistoryRequest then checks connectivity and queues one
 * authenticated GET through Volley. The response listener turns each JSON entry into a
 * SendMoneyModel with a formatted date, a currency-prefixed amount and status labels, and appends
 * it to modelList. It then refreshes the adapter, which shares that list, or shows the no-history
 * panel when the list is empty. HistoryAdapter binds each model to a card, colours it for day or
 * night mode, and opens OrderDetailsFragment for the tapped row.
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
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.SendMoneyModel;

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
 * The view fields below are assigned in onCreateView and are read by SetTheme, the Volley
 * listeners and the adapter. They must be assigned before any of those run.
 */
public class SendMoneyHistoryFragment extends BaseFragment {
    //Views for Fragment Layout
    RecyclerView rvWithdrawHistory;
    HistoryAdapter adapter;
    RelativeLayout rlHistoryMain;
    LinearLayout llNoHistory;
    ImageView ivNoHistory;
    TextView tvNoHistoryFound;


    /**
     * The same list object is passed to HistoryAdapter, so rows appended here by the response
     * listener appear once notifyDataSetChanged is called. Rows are only ever added in this class,
     * never removed.
     */
    List<SendMoneyModel> modelList = new ArrayList<>();
    //Volley Request
    RequestQueue queue;
    /**
     * A new dialog is created on each load and stored here, so hideProgressDialog always dismisses
     * the most recent one.
     */
    ProgressDialog pDialog;

    /**
     * Public and static, so it is shared by every instance. It is set to true in onCreateView and
     * is not reset anywhere in this class.
     */
    public static Boolean isHistory = false;

    private static final String TAG = "SendMoneyHistory";

    public SendMoneyHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the withdraw history screen. The title and empty-state text
        // are filled in below with send-money wording through format arguments.
        View view = inflater.inflate(R.layout.fragment_withdraw_history, container, false);
        //Set AppBar
        HomeActivity.SetAppBar(getString(R.string.withdrawHistory, "Send Money"), true);

        // Raised each time the view is created, before the history request starts.
        isHistory = true;

        rlHistoryMain = (RelativeLayout) view.findViewById(R.id.rlHistoryMain);
        llNoHistory = (LinearLayout) view.findViewById(R.id.llNoHistory);
        ivNoHistory = (ImageView) view.findViewById(R.id.ivNoHistory);
        tvNoHistoryFound = (TextView) view.findViewById(R.id.tvNoHistoryFound);

        // The empty-state panel stays hidden until a load finishes with zero rows.
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found, "send money"));

        rvWithdrawHistory = (RecyclerView) view.findViewById(R.id.rvWithdrawHistory);
        // The adapter is built on the (possibly empty) modelList before any data arrives, so the
        // listeners only need to notify it rather than create it.
        adapter = new HistoryAdapter(modelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvWithdrawHistory.setLayoutManager(mLayoutManager);
        rvWithdrawHistory.setItemAnimator(new DefaultItemAnimator());
        rvWithdrawHistory.setAdapter(adapter);

        // Starts the load while the view is still being built; the progress dialog appears at once
        // and blocks input until a listener hides it.
        performHistoryRequest();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has assigned ivNoHistory, rlHistoryMain and tvNoHistoryFound,
        // which SetTheme dereferences.
        SetTheme();
    }

    /**
     * Picks the background, text colour and empty-state icon from Global.GetNightMode and applies
     * them to the fragment's own views. The list cards are coloured separately in
     * onBindViewHolder.
     */
    private void SetTheme() {
        int colorBG, colorText;
        if (Global.GetNightMode(homeactivity)) {
            colorBG = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            colorText = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_night);
        } else {
            colorBG = ContextCompat.getColor(homeactivity, R.color.white);
            colorText = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_day);
        }

        rlHistoryMain.setBackgroundColor(colorBG);
        tvNoHistoryFound.setTextColor(colorText);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the name of the top back-stack entry twice; the null check comes first so equals
        // is not called on a null name. The app bar is only reset when this fragment's entry is on
        // top, so a fragment pushed above it keeps its own title.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null
                && getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals
                (SendMoneyHistoryFragment.class.getName())) {
            //Set AppBar
            HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.withdrawHistory, "Send Money"), true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue is only created when a network was available, so it can still be null here when it
        // is handed to Global.StopQueue.
        Global.StopQueue(queue);
    }


    /**
     * Reports true only for a connected network whose type is mobile or Wi-Fi. Any other connected
     * type, such as Ethernet, counts as unavailable, and so does a null active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected();
        }
        return false;
    }

    /* Show Progress Dialog */
    public void showProgressDialog(String msg) {

        // The dialog is not cancelable, so the user cannot dismiss it. Only hideProgressDialog,
        // called from both Volley listeners, removes it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /*Hide Progress Dialog*/
    private void hideProgressDialog() {
        // Requires showProgressDialog to have run first, since pDialog is only assigned there;
        // both listeners satisfy this because loadingHIstoryData shows the dialog before queuing.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private void performCheckConnection() {
        // Only a toast is shown; no request is made, so modelList, the list and the empty-state
        // panel keep their current state.
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    private void performHistoryRequest() {
        if (isNetworkAvailable()) {
            // One request queue serves every load of this screen; onDestroy stops it. The queue
            // must exist before loadingHIstoryData adds to it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String url = "https://api.example/api/v1/transactions/history";
            // The endpoint is fixed; the only variable part of the request is the bearer token
            // added in getHeaders.
            loadingHIstoryData(url);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Shows the progress dialog, then builds a GET with no body, attaches both listeners and the
     * auth header, and adds it to the queue. Volley calls exactly one of the two listeners on the
     * main thread when the request finishes.
     */
    private void loadingHIstoryData(String url) {

        showProgressDialog("Fetching data...");

        Log.e(TAG, "URL : " + url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first, so the dialog goes away even when parsing below throws.
                        hideProgressDialog();
                        Log.e(TAG, response.toString());

                        try {
                            // When "flag" is false, only the server's "message" is toasted; the
                            // list and the panels are left unchanged.
                            if (response.getBoolean("flag")) {
                                // The array is read with getString and parsed again, which accepts
                                // either a real JSON array or the same array sent as a string. The
                                // same applies to each entry and to "recipient".
                                JSONArray jaData = new JSONArray(response.getString("data"));
                                for (int i = 0; i < jaData.length(); i++) {
                                    JSONObject jo = new JSONObject(jaData.getString(i));
                                    SendMoneyModel model = new SendMoneyModel();

                                    // created_at is passed straight to getDateTime, which treats
                                    // it as epoch milliseconds.
                                    model.setCreatedDate(getDateTime(jo.getLong("created_at")));
                                    model.setSendCurrency(jo.getString("send_currency"));

                                    // "usd" gets the dollar sign and "gbp" the pound sign (in any
                                    // case); every other currency gets the euro sign.
                                    if (jo.getString("send_currency").equalsIgnoreCase("usd")) {
                                        // send_amount is read as a double and concatenated, so 100
                                        // from the server shows as "$100.0" and 12.5 as "$12.5".
                                        model.setSendAmount("$" + jo.getDouble("send_amount"));
                                    } else if (jo.getString("send_currency").equalsIgnoreCase("gbp")) {
                                        model.setSendAmount("\u00a3" + jo.getDouble("send_amount"));
                                    } else {
                                        model.setSendAmount("\u20ac" + jo.getDouble("send_amount"));
                                    }

                                    // Kept as the server's string, so the receive amount shows
                                    // exactly as sent, unlike the send amount.
                                    model.setReceiveAmount(jo.getString("receive_amount"));

                                    JSONObject recipientObj = new JSONObject(jo.getString("recipient"));
                                    model.setRecName(recipientObj.getString("name"));
                                    model.setCountry(jo.getString("receiving_country"));
                                    model.setRecEmail(recipientObj.getString("email"));
                                    model.setReceiveCurrency(jo.getString("receive_currency"));

                                    //Status for receive
                                    switch (jo.getInt("receive_status")) {
                                        case 0:
                                            model.setReceiveStatus("Pending");
                                            break;
                                        case 1:
                                            model.setReceiveStatus("Approved");
                                            break;
                                        case 2:
                                            model.setReceiveStatus("Cancelled");
                                            break;
                                        case 3:
                                            model.setReceiveStatus("Delivery Pending");
                                            break;
                                        case 4:
                                            model.setReceiveStatus("Delivered");
                                            break;
                                        case 5:
                                            model.setReceiveStatus("Verified");
                                            break;
                                    }

                                    //Status for payment
                                    switch (jo.getInt("payment_status")) {
                                        case 0:
                                            model.setPaymentStatus("Pending");
                                            break;
                                        case 1:
                                            model.setPaymentStatus("Done");
                                            break;
                                        case 3:
                                            model.setPaymentStatus("Received");
                                            break;
                                        case 4:
                                            model.setPaymentStatus("Pay Later");
                                            break;
                                        case 5:
                                            model.setPaymentStatus("Cancelled");
                                            break;
                                    }

                                    // A missing key or wrong type anywhere in an entry throws
                                    // JSONException and stops the loop. Entries added before that
                                    // stay in modelList, but the refresh and panel update below
                                    // are skipped.
                                    modelList.add(model);
                                }

                                if (modelList.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    rvWithdrawHistory.setVisibility(View.VISIBLE);
                                    llNoHistory.setVisibility(View.GONE);
                                } else {
                                    // With zero rows only the empty-state panel is made visible;
                                    // the RecyclerView's visibility is left as it was.
                                    llNoHistory.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed to the log; no toast is shown and
                            // the list is not refreshed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network, timeout or HTTP error ends here. The dialog is hidden and the list
                // is shown again from whatever modelList already holds.
                hideProgressDialog();
                Toast.makeText(getActivity(),
                        "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                // Mirrors the success branch, so rows loaded earlier stay visible after a failed
                // reload.
                if (modelList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    rvWithdrawHistory.setVisibility(View.VISIBLE);
                    llNoHistory.setVisibility(View.GONE);
                } else {
                    llNoHistory.setVisibility(View.VISIBLE);
                }
                Log.e("ERROR", "error => " + error.toString());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so the token is read at send time,
                // not when the request is built.
                Map<String, String> headers = new HashMap<>();
                // With a null token no Authorization header is sent at all, and the server answers
                // without credentials.
                if (ExchangeFragment.token != null)
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);

                return headers;
            }
        };
        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding the request starts it. Nothing after this line may assume data has arrived,
        // because results come only through the listeners.
        queue.add(jsonObjReq);

    }

    /**
     * Formats epoch milliseconds in the device's default time zone as a two-line label. The first
     * line is a two-digit day, a three-letter month in English and a two-digit year; the second is
     * 12-hour time with AM or PM.
     */
    public String getDateTime(Long milliSeconds) {
        DateFormat formatter = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Binds each SendMoneyModel to a card. It reads the fragment's modelList by reference, so it
     * needs no data of its own beyond that list.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
        private List<SendMoneyModel> modelList;

        HistoryAdapter(List<SendMoneyModel> modelList) {
            // The list is stored as given, not copied, which is what lets the fragment's appends
            // show after notifyDataSetChanged.
            this.modelList = modelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sm_history_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            // Position 0 shows "#1". The same one-based number is passed as "ID" when the card is
            // tapped.
            holder.tvCount.setText("#" + (position + 1));
            holder.tvDate.setText(modelList.get(position).getCreatedDate());
            // The label views get fixed strings on every bind, and the matching value views are
            // filled below from the model.
            holder.tvAmount.setText(getString(R.string.sendAmount));
            holder.tvRecAmount.setText(getString(R.string.receiveAmount));
            holder.tvFees.setText(getString(R.string.receiver));
            holder.tvPM.setText(getString(R.string.payment_status));
            holder.tvPMS.setText(getString(R.string.receiveStatus));
            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getSendAmount()));
            holder.tvFeesValue.setText(String.valueOf((modelList.get(position).getRecName())));
            // An "inr" receive currency (any case) is prefixed "Rs. ", and every other currency is
            // prefixed with its own code in capitals, such as "EUR ".
            holder.tvRecAmountValue.setText((modelList.get(holder.getAdapterPosition()).getReceiveCurrency().equalsIgnoreCase("inr") ? "Rs. " : modelList.get(position).getReceiveCurrency().toUpperCase(Locale.US) + " ") + modelList.get(position).getReceiveAmount());
            holder.tvPMValue.setText(modelList.get(position).getPaymentStatus());
            holder.tvPMSValue.setText(modelList.get(position).getReceiveStatus());

            holder.tvRecCountry.setText(modelList.get(position).getCountry());

            int colorBG, colorText, colorSubText, colorSubText1;

            // Colours are chosen per bind from the current night-mode setting, so recycled cards
            // follow a mode change when rebound.
            if (Global.GetNightMode(homeactivity)) {
                colorBG = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
                colorText = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
                colorSubText = ContextCompat.getColor(homeactivity, R.color.history_detail1);
                colorSubText1 = ContextCompat.getColor(homeactivity, R.color.colorNightModeDisable);

                holder.tvActionView.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
                holder.tvActionView.setBackgroundColor(colorText);
            } else {
                colorBG = ContextCompat.getColor(homeactivity, R.color.white);
                colorText = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
                colorSubText = ContextCompat.getColor(homeactivity, R.color.white);
                colorSubText1 = ContextCompat.getColor(homeactivity, R.color.colorNightBG);

                holder.tvActionView.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                holder.tvActionView.setBackgroundColor(colorText);
            }

            holder.rlItemMain.setBackgroundColor(colorBG);
            // The header strip uses the text colour as its background, and its text below uses the
            // card background colour, which inverts the two.
            holder.rlSubLayout.setBackgroundColor(colorText);
            holder.llSubLayout.setBackgroundColor(colorSubText);

            // Only direct children of rlSubLayout that are TextViews are recoloured; TextViews
            // nested inside other containers keep their layout colours.
            for (int i = 0; i < holder.rlSubLayout.getChildCount(); i++) {
                View view = holder.rlSubLayout.getChildAt(i);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view; // found TextView object
                    textView.setTextColor(colorBG);
                }
            }
            // Walks exactly three levels: TableLayout, then TableRow, then TextView. Any TextView
            // outside that shape inside llSubLayout is not recoloured.
            for (int i = 0; i < holder.llSubLayout.getChildCount(); i++) {
                View view = holder.llSubLayout.getChildAt(i);
                if (view instanceof TableLayout) {
                    for (int j = 0; j < ((TableLayout) view).getChildCount(); j++) {
                        View viewTR = ((TableLayout) view).getChildAt(j);
                        if (viewTR instanceof TableRow) {
                            for (int k = 0; k < ((TableRow) viewTR).getChildCount(); k++) {
                                View viewTV = ((TableRow) viewTR).getChildAt(k);
                                if (viewTV instanceof TextView) {
                                    TextView textView = (TextView) viewTV;
                                    textView.setTextColor(colorSubText1);
                                }
                            }
                        }
                    }
                }
            }

            holder.tvActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    // The adapter position is read at click time, not captured at bind time, so
                    // the details match the row even if rows shifted after binding.
                    args.putInt("ID", holder.getAdapterPosition() + 1);
                    // SendMoneyModel is passed as a Parcelable under "Data", next to the one-based
                    // "ID" that matches the "#n" label on the card.
                    args.putParcelable("Data", modelList.get(holder.getAdapterPosition()));
                    OrderDetailsFragment orderFullDetail = new OrderDetailsFragment();
                    orderFullDetail.setArguments(args);
                    // The details fragment is added into the contentFragment container, with its
                    // class name as the tag.
                    AddFragment(R.id.contentFragment, orderFullDetail, OrderDetailsFragment.class.getName(), true);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it grows as the response listener appends rows.
            return modelList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * This field initializer runs after super(view) returns, so itemView is already set
             * when the font is loaded. The font is loaded again from assets for every holder
             * created.
             */
            Typeface customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");
            RelativeLayout rlItemMain, rlSubLayout;
            LinearLayout llSubLayout;
            TextView tvAction, tvdot1, tvdot2, tvdot3, tvdot4, tvdot5, tvdot6,
                    tvActionView, tvActionPay, tvPM, tvPMS, tvAmount, tvRecAmount, tvFees, tvCount, tvRecCountry,
                    tvDate, tvRecAmountValue, tvAmountValue, tvFeesValue, tvPMValue, tvPMSValue;
            TableRow trRCAmount;

            MyViewHolder(View view) {
                super(view);

                rlItemMain = (RelativeLayout) view.findViewById(R.id.rlItemMain);
                rlSubLayout = (RelativeLayout) view.findViewById(R.id.rlSubLayout);
                llSubLayout = (LinearLayout) view.findViewById(R.id.llSubLayout);
                // trRCAmount is looked up and kept, but nothing in this class reads it.
                trRCAmount = (TableRow) view.findViewById(R.id.trRCAmount);
                tvAction = (TextView) view.findViewById(R.id.tvAction);
                tvdot1 = (TextView) view.findViewById(R.id.tvdot1);
                tvdot2 = (TextView) view.findViewById(R.id.tvdot2);
                tvdot3 = (TextView) view.findViewById(R.id.tvdot3);
                tvdot4 = (TextView) view.findViewById(R.id.tvdot4);
                tvdot5 = (TextView) view.findViewById(R.id.tvdot5);
                tvdot6 = (TextView) view.findViewById(R.id.tvdot6);
                tvActionView = (TextView) view.findViewById(R.id.tvActionView);
                tvActionPay = (TextView) view.findViewById(R.id.tvActionPay);
                tvPM = (TextView) view.findViewById(R.id.tvPM);
                tvPMS = (TextView) view.findViewById(R.id.tvPMS);
                tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                tvRecAmount = (TextView) view.findViewById(R.id.tvRecAmount);
                tvFees = (TextView) view.findViewById(R.id.tvFees);
                tvCount = (TextView) view.findViewById(R.id.tvCount);
                tvRecCountry = (TextView) view.findViewById(R.id.tvRecCountry);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tvRecAmountValue = (TextView) view.findViewById(R.id.tvRecAmountValue);
                tvAmountValue = (TextView) view.findViewById(R.id.tvAmountValue);
                tvFeesValue = (TextView) view.findViewById(R.id.tvFeesValue);
                tvPMValue = (TextView) view.findViewById(R.id.tvPMValue);
                tvPMSValue = (TextView) view.findViewById(R.id.tvPMSValue);

                // Every TextView looked up above receives the same font once here, at holder
                // creation; onBindViewHolder only changes the text and colours.
                tvActionView.setTypeface(customTypeOne);
                tvActionPay.setTypeface(customTypeOne);
                tvPM.setTypeface(customTypeOne);
                tvPMS.setTypeface(customTypeOne);
                tvAmount.setTypeface(customTypeOne);
                tvRecAmount.setTypeface(customTypeOne);
                tvFees.setTypeface(customTypeOne);
                tvRecAmountValue.setTypeface(customTypeOne);
                tvCount.setTypeface(customTypeOne);
                tvDate.setTypeface(customTypeOne);
                tvAmountValue.setTypeface(customTypeOne);
                tvFeesValue.setTypeface(customTypeOne);
                tvPMValue.setTypeface(customTypeOne);
                tvPMSValue.setTypeface(customTypeOne);
                tvRecCountry.setTypeface(customTypeOne);
                tvAction.setTypeface(customTypeOne);
                tvdot1.setTypeface(customTypeOne);
                tvdot2.setTypeface(customTypeOne);
                tvdot3.setTypeface(customTypeOne);
                tvdot4.setTypeface(customTypeOne);
                tvdot5.setTypeface(customTypeOne);
                tvdot6.setTypeface(customTypeOne);
            }
        }


    }
}
