/*
 * Shows a list of deposit history cards and opens a details screen for the card the user taps.
 * onCreateView binds the views and wires a HistoryAdapter to the shared modelList. It then calls
 * performHistoryRequest, which checks connectivity and sends one authorised GET through a Volley
 * queue. The response listener turns each JSON row into a HistoryModel with formatted amounts,
 * date and status text, then notifies the adapter. Night or day colours come from
 * Global.GetNightMode, both for the screen in SetTheme and for each card as it is bound. Tapping a
 * card's action view puts that row into a bundle and pushes DepositeOrderDetailsFragment.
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
 * Reuses the withdraw-history layout and string resources with the word for deposits filled in, so
 * the view ids below are the withdraw ones.
 */
public class DepositeHistoryFragment extends BaseFragment {

    RecyclerView rvWithdrawHistory;
    TextView tvNoHistoryFound;
    RelativeLayout rlHistoryMain;
    LinearLayout llNoHistory;
    ImageView ivNoHistory;

    private static final String TAG = "WithdrawHistory";
    /**
     * Replaced by a new dialog on every showProgressDialog call, so hideProgressDialog acts on
     * whichever dialog was made last.
     */
    ProgressDialog pDialog;

    /**
     * Created on the first request made while a network is up; onDestroy hands it to
     * Global.StopQueue whether or not it was ever created.
     */
    RequestQueue queue;

    /**
     * This same list instance is handed to the adapter, so anything appended here shows up after
     * notifyDataSetChanged(). It outlives the view, so each new answer replaces its rows.
     */
    List<HistoryModel> modelList = new ArrayList<>();

    /**
     * Built in onCreateView over modelList, so a recreated view gets a new adapter over the same
     * rows.
     */
    HistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_withdraw_history, container, false);
        // Title set while the view is built; onResume sets it again with the deposit string
        // resource, not this literal, when this screen is back on top.
        HomeActivity.SetAppBar(getString(R.string.withdrawHistory, "Deposite"), true);

        rlHistoryMain = (RelativeLayout) v.findViewById(R.id.rlHistoryMain);
        llNoHistory = (LinearLayout) v.findViewById(R.id.llNoHistory);
        ivNoHistory = (ImageView) v.findViewById(R.id.ivNoHistory);
        tvNoHistoryFound = (TextView) v.findViewById(R.id.tvNoHistoryFound);
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found, "deposite"));
        rvWithdrawHistory = (RecyclerView) v.findViewById(R.id.rvWithdrawHistory);
        adapter = new HistoryAdapter(modelList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvWithdrawHistory.setLayoutManager(mLayoutManager);
        rvWithdrawHistory.setItemAnimator(new DefaultItemAnimator());
        rvWithdrawHistory.setAdapter(adapter);

        // Starts the request before the fonts and theme are applied. Volley delivers the answer
        // later on the main thread, by which time every view the listener touches is bound.
        performHistoryRequest();

        // Passes the root layout and the activity to CustomFontFamily.ReplaceFont.
        setCustomFont();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the name of the top back-stack entry. The title is reset only when that entry was
        // added under this class's name.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(DepositeHistoryFragment.class.getName())) {
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.withdrawHistory, getString(R.string.deposit)), true);
            }
        }
    }

    private void setCustomFont() {
        CustomFontFamily.ReplaceFont(rlHistoryMain, homeactivity);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so ivNoHistory, rlHistoryMain and tvNoHistoryFound are already
        // bound when SetTheme colours them.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.StopQueue(queue);
    }

    private void SetTheme() {
        int mainBackgroundvalue;
        int textColorvalue;

        if (Global.GetNightMode(homeactivity)) {
            mainBackgroundvalue = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            textColorvalue = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_night);
        } else {
            mainBackgroundvalue = ContextCompat.getColor(homeactivity, R.color.white);
            textColorvalue = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_day);
        }

        rlHistoryMain.setBackgroundColor(mainBackgroundvalue);
        tvNoHistoryFound.setTextColor(textColorvalue);
    }

    /**
     * True only when an active network is connected and its type is mobile or Wi-Fi. No active
     * network, a disconnected one, or any other type such as Ethernet gives false, and then no
     * request is sent.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ||
                    (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected())) {
                return true;
            }
        }
        return false;
    }

    public void showProgressDialog(String message) {
        // A fresh dialog is never showing, so the isShowing check below is false and show() runs
        // on every call.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Dismisses only the dialog from the last showProgressDialog call; both response listeners
        // call this first.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private void performCheckConnection() {
        // Shown instead of a request; nothing is retried when the connection comes back.
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    private void performHistoryRequest() {
        if (isNetworkAvailable()) {
            // One request queue serves this screen; onDestroy cancels its requests and stops it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            // The queue must exist before this call, because loadingHIstoryData adds to it without
            // checking.
            loadingHIstoryData("https://icoins.example/api/v1/deposit/history");

        } else {
            performCheckConnection();
        }
    }

    private void loadingHIstoryData(String url) {

        // The dialog is not cancelable, so it stays on screen until one of the two listeners below
        // hides it.
        showProgressDialog("Fetching data...");

        Log.e(TAG, "URL : " + url);
        // GET with no body. The success listener gets the parsed JSON object, while HTTP errors,
        // timeouts and bodies that are not JSON go to the error listener.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                hideProgressDialog();
                Log.e(TAG, response.toString());

                try {
                    // A missing flag, data or message key, or a malformed row, throws
                    // JSONException. The catch below only prints it, so no toast is shown. A false
                    // flag shows the server's message and leaves the list as it was.
                    if (response.getBoolean("flag")) {
                        // data is read as a string and parsed again, which works whether the
                        // server sends the array itself or its JSON text; each element is reparsed
                        // the same way below.
                        JSONArray jsonArray = new JSONArray(response.getString("data"));

                        // The rows of an earlier fetch (the list outlives a recreated view) are
                        // dropped, so the answer replaces them instead of being appended again.
                        modelList.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                            HistoryModel model = new HistoryModel();
                            model.setCurrency(jsonObject.getString("currency"));
                            // created_at is taken as epoch milliseconds and formatted by
                            // getDateTime.
                            model.setDate(getDateTime(jsonObject.getLong("created_at")));
                            // A currency code of usd, in any case, gets a dollar prefix and any
                            // other code gets a euro prefix, with the double printed in Java's
                            // default form. For example, usd with amount 12.5 gives $ 12.5 and eur
                            // with 3 gives € 3.0. The same rule formats receivable_amount and
                            // fees.
                            model.setAmount((jsonObject.getString("currency").equalsIgnoreCase("usd")) ? "$ " + jsonObject.getDouble("amount") : "\u20ac " + jsonObject.getDouble("amount"));
                            model.setRecAmount((jsonObject.getString("currency").equalsIgnoreCase("usd")) ? "$ " + jsonObject.getDouble("receivable_amount") : "\u20ac " + jsonObject.getDouble("receivable_amount"));
                            model.setFees((jsonObject.getString("currency").equalsIgnoreCase("usd")) ? "$ " + jsonObject.getDouble("fees") : "\u20ac " + jsonObject.getDouble("fees"));
                            model.setMethod(jsonObject.getString("payment_method"));
                            // Codes 0, 1, 3, 4 and 5 map to display labels; for any other code,
                            // setStatus is not called on that row.
                            switch (jsonObject.getInt("status")) {
                                case 0:
                                    model.setStatus("Pending");
                                    break;
                                case 1:
                                    model.setStatus("Done");
                                    break;
                                case 3:
                                    model.setStatus("Received");
                                    break;
                                case 4:
                                    model.setStatus("Pay Later");
                                    break;
                                case 5:
                                    model.setStatus("Cancelled");
                                    break;
                                default:
                                    break;
                            }
                            // Rows keep the server's order, which is also the order of the #
                            // numbers shown on the cards.
                            modelList.add(model);
                        }

                        // An empty array shows the no-history panel. The recycler's visibility is
                        // not changed in that case, but the adapter is told so that no row of an
                        // earlier fetch stays shown.
                        if (modelList.size() > 0) {
                            rvWithdrawHistory.setVisibility(View.VISIBLE);
                            llNoHistory.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            llNoHistory.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }

                        // Shown after a successful parse whether or not any rows came back.
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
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
                // Hides the dialog so the screen is usable again; the list and panels keep
                // whatever the last successful fetch set.
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (ExchangeFragment.token != null)
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);

                return headers;
            }
        };

        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit behind the progress dialog.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsObjRequest);
    }

    /**
     * Holds the same list object as the fragment's modelList, so rows changed there appear after
     * notifyDataSetChanged. As an inner class it can read homeactivity and call AddFragment.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
        private List<HistoryModel> modelList;

        HistoryAdapter(List<HistoryModel> modelList) {
            this.modelList = modelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The card number is the position plus one, so the first row shows #1; the tap handler
            // passes this same number as ID.
            holder.tvCount.setText("#" + (position + 1));
            holder.tvDate.setText(modelList.get(position).getDate());
            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getAmount()));
            holder.tvRecAmountValue.setText(String.valueOf(modelList.get(position).getRecAmount()));
            holder.tvFeesValue.setText(String.valueOf(modelList.get(position).getFees()));
            holder.tvPMValue.setText(modelList.get(position).getMethod());
            holder.tvPMSValue.setText(modelList.get(position).getStatus());

            //Visible Receivable Amount
            holder.trRCAmount.setVisibility(View.VISIBLE);

            int mainbackground;
            int headerColor;
            int subColor;
            int textColor;

            // The theme is chosen on every bind, so cards bound after a night-mode change pick up
            // the new colours.
            if (Global.GetNightMode(homeactivity)) {
                mainbackground = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
                headerColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
                subColor = ContextCompat.getColor(homeactivity, R.color.history_detail1);
                textColor = ContextCompat.getColor(homeactivity, R.color.colorNightModeDisable);

                holder.tvActionView.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
                holder.tvActionView.setBackgroundColor(headerColor);
            } else {
                mainbackground = ContextCompat.getColor(homeactivity, R.color.white);
                headerColor = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
                subColor = ContextCompat.getColor(homeactivity, R.color.white);
                textColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
                holder.tvActionView.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                holder.tvActionView.setBackgroundColor(headerColor);
            }

            // The header strip gets headerColor and its TextViews get the card background colour,
            // so header text stands out against the strip.
            holder.rlItemMain.setBackgroundColor(mainbackground);
            holder.rlSubLayout.setBackgroundColor(headerColor);
            holder.llSubLayout.setBackgroundColor(subColor);

            for (int i = 0; i < holder.rlSubLayout.getChildCount(); i++) {
                View v = holder.rlSubLayout.getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(mainbackground);
                }
            }

            // Only TextViews inside a TableRow of a TableLayout that sits directly under
            // llSubLayout get textColor; TextViews at any other depth keep their layout colour.
            for (int i = 0; i < holder.llSubLayout.getChildCount(); i++) {

                View v = holder.llSubLayout.getChildAt(i);
                if (v instanceof TableLayout) {
                    for (int j = 0; j < ((TableLayout) v).getChildCount(); j++) {
                        View childView = ((TableLayout) v).getChildAt(j);
                        if (childView instanceof TableRow) {

                            for (int x = 0; x < ((TableRow) childView).getChildCount(); x++) {
                                View rowview = ((TableRow) childView).getChildAt(x);
                                if (rowview instanceof TextView) {
                                    ((TextView) rowview).setTextColor(textColor);
                                }
                            }
                        }
                    }
                }
            }

            holder.tvActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Uses the holder's position at tap time. ID is that position plus one,
                    // matching the # on the card, and Data is the row model placed in the bundle
                    // as a Parcelable.
                    bundle.putInt("ID", holder.getAdapterPosition() + 1);
                    bundle.putParcelable("Data", modelList.get(holder.getAdapterPosition()));

                    DepositeOrderDetailsFragment mFragment = new DepositeOrderDetailsFragment();
                    mFragment.setArguments(bundle);

                    // Adds the details screen into R.id.contentFragment, tagged with its class
                    // name.
                    AddFragment(R.id.contentFragment, mFragment, DepositeOrderDetailsFragment.class.getName(), true);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it reflects the listener's clear() and add() calls.
            return modelList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout rlItemMain, rlSubLayout;
            LinearLayout llSubLayout;
            TextView tvAction,
                    tvActionView,
                    tvPM,
                    tvPMS,
                    tvAmount,
                    tvRecAmount,
                    tvFees,
                    tvCount,
                    tvDate,
                    tvAmountValue,
                    tvRecAmountValue,
                    tvFeesValue,
                    tvPMValue,
                    tvPMSValue;

            TableRow trRCAmount;

            /**
             * Field initialisers run after super(view), so itemView is already set here; each
             * holder loads its own Typeface from the assets file.
             */
            Typeface customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");

            MyViewHolder(View view) {
                super(view);
                rlItemMain = (RelativeLayout) view.findViewById(R.id.rlItemMain);
                rlSubLayout = (RelativeLayout) view.findViewById(R.id.rlSubLayout);
                llSubLayout = (LinearLayout) view.findViewById(R.id.llSubLayout);
                tvAction = (TextView) view.findViewById(R.id.tvAction);
                tvActionView = (TextView) view.findViewById(R.id.tvActionView);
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

                trRCAmount = (TableRow) view.findViewById(R.id.trRCAmount);

                tvAction = (TextView) view.findViewById(R.id.tvAction);

                // Applies the same typeface to every bound TextView, labels and values alike.
                tvActionView.setTypeface(customTypeOne);
                tvAction.setTypeface(customTypeOne);
                tvPM.setTypeface(customTypeOne);
                tvPMS.setTypeface(customTypeOne);
                tvAmount.setTypeface(customTypeOne);
                tvRecAmount.setTypeface(customTypeOne);
                tvFees.setTypeface(customTypeOne);
                tvCount.setTypeface(customTypeOne);
                tvDate.setTypeface(customTypeOne);
                tvAmountValue.setTypeface(customTypeOne);
                tvRecAmountValue.setTypeface(customTypeOne);
                tvFeesValue.setTypeface(customTypeOne);
                tvPMValue.setTypeface(customTypeOne);
                tvPMSValue.setTypeface(customTypeOne);
            }
        }
    }

    /**
     * Treats timeStamp as epoch milliseconds and formats it in the device's default time zone with
     * US month names, date and time on two lines. For example, 0 in a UTC zone gives 01 Jan 70,
     * then 12:00 AM on the next line.
     */
    public String getDateTime(Long timeStamp) {
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return dateFormat.format(calendar.getTime());
    }
}
