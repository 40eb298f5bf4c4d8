/*
 * Shows the user's wallets in a list and opens a history screen for the tapped wallet.
 * onCreateView sets up the RecyclerView and calls performRequest, which checks connectivity and
 * sends one GET through a Volley queue. The response listener refills modelList, currentRate,
 * amounts and amountValue, then notifies WalletListAdapter, which reads the same modelList object.
 * A tap bundles those collections with the chosen wallet for WalletHistoryFragment. Screen and row
 * colours follow Global.GetNightMode, which is read in onViewCreated and again on every row bind.
 */
package com.lorvevia.icoins.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.lorvevia.icoins.CustomClass.GridSpacingItemDecoration;
import com.lorvevia.icoins.CustomClass.RecyclerTouchListener;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends BaseFragment {

    /**
     * The adapter holds this same list object, so the listener's clear and add calls become
     * visible after notifyDataSetChanged. A tapped row's index selects from it.
     */
    List<OrderModel> modelList = new ArrayList<>();
    /**
     * Filled in response order by btc, xrp, xlm and eth wallets only. Slots that no wallet reaches
     * keep 0f, or whatever value an earlier fetch left there.
     */
    float[] amounts = new float[4];
    /**
     * Raw amount strings, in the same slots as amounts. Unreached slots stay null, or keep an
     * earlier fetch's text.
     */
    String[] amountValue = new String[4];
    WalletListAdapter adapter;
    RecyclerView rvWallet;
    RelativeLayout rlWalletMain;
    ProgressDialog pDialog;
    /**
     * Created on the first performRequest and reused by later fetches.
     */
    RequestQueue queue;
    /**
     * Display strings such as "$ 12.50" or "BTC 0.12". An entry is added only for a set-up wallet
     * whose currency is btc, xrp, xlm, eth, usd or eur.
     */
    List<String> currentRate = new ArrayList<>();
    private static final String TAG = "WalletFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);

        rlWalletMain = (RelativeLayout) view.findViewById(R.id.rlWalletMain);
        adapter = new WalletListAdapter(modelList);
        rvWallet = (RecyclerView) view.findViewById(R.id.rvWallet);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        rvWallet.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), true));
        rvWallet.setLayoutManager(layoutManager);
        rvWallet.setItemAnimator(new DefaultItemAnimator());
        rvWallet.setAdapter(adapter);

        rvWallet.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), rvWallet, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The casts to ArrayList hold because both fields are initialised as ArrayList.
                // The receiver gets the whole wallet list and rates along with the tapped wallet
                // and its currency.
                Bundle bundle = new Bundle();
                bundle.putParcelable("Data", modelList.get(position));
                bundle.putParcelableArrayList("FD", (ArrayList<OrderModel>) modelList);
                bundle.putStringArrayList("cList", (ArrayList<String>) currentRate);
                bundle.putFloatArray("amount", amounts);
                bundle.putStringArray("aValue", amountValue);
                bundle.putString("currency", modelList.get(position).getBtc());

                WalletHistoryFragment fragment = new WalletHistoryFragment();
                fragment.setArguments(bundle);

                AddFragment(R.id.contentFragment, fragment, WalletHistoryFragment.class.getName(),
                        true);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        performRequest();

        return view;
    }

    /**
     * Converts density-independent pixels to whole pixels using the screen density. For example, 8
     * dp at density 1.5 gives 12.0, which rounds to 12 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so rlWalletMain has already been found.
        SetTheme();
    }

    private void SetTheme() {
        boolean nightMode = Global.GetNightMode(homeactivity);

        if (nightMode) {
            ContextCompat.getColor(homeactivity, R.color.colorNightText);
            ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            ContextCompat.getColor(homeactivity, R.color.colorNightBG);

            // Only the root background changes here. The row colours are chosen per item in
            // onBindViewHolder.
            rlWalletMain.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
        } else {
            ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            ContextCompat.getColor(homeactivity, R.color.colorNightText);
            ContextCompat.getColor(homeactivity, R.color.colorPrimary);

            rlWalletMain.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.white));
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Reads the name of the top back stack entry. The app bar title is set to the wallets
        // string only when that entry was added under this class's name; an unnamed entry leaves
        // the title unchanged.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().
                getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null) {

            if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().
                    getSupportFragmentManager().getBackStackEntryCount() - 1).
                    getName().equals(WalletFragment.class.getName())) {
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.wallets), false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.StopQueue(queue);
    }

    //Checking for Active Connection
    private boolean isNetworkAvailable() {
        final ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        // Returns true only for a connected mobile or Wi-Fi network. Other connection types, or no
        // active network, give false.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ||
                    activeNetwork.getType() == ConnectivityManager.TYPE_WIFI &&
                            activeNetwork.isConnected();
        }
        return false;
    }

    public void showProgressDialog(String content_message) {
        // Each call builds a new dialog and replaces the reference, so hideProgressDialog only
        // dismisses the most recent one. The dialog cannot be cancelled by the user, so it stays
        // up until a listener dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(content_message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    //Hide Progress Dialog
    private void hideProgressDialog() {
        // Depends on showProgressDialog having run first. loadingData always calls it before
        // queuing the request.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void performCheckConnection() {
        // Only shows a toast. Nothing is retried, so the list stays empty until the view is
        // created again.
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * One request queue serves this screen; onDestroy cancels its requests and stops it. Because
     * onCreateView calls this, every recreation of the view fetches again.
     */
    private void performRequest() {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            loadingData("https://wallet-api.example/api/v1/profile");
        } else {
            performCheckConnection();
        }
    }

    private void loadingData(String URL) {
        // The dialog is shown before the request is queued, so both listeners can dismiss it.
        showProgressDialog("Fetching data...");
        Log.e(TAG, "URL : " + URL);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e(TAG, response.toString());
                        try {
                            if (response.getBoolean("flag")) {
                                // Reading data with getString and then reparsing it accepts either
                                // a nested object or a JSON string. The wallets array below is
                                // read the same way.
                                JSONObject jsonObject = new JSONObject(response.getString("data"));

                                JSONArray jsonArray = new JSONArray(jsonObject.getString("wallets"));

                                OrderModel model = null;
                                JSONObject object;
                                // Both lists are refilled from this answer, so the rates stay in
                                // step with the wallets when the data is fetched again.
                                modelList.clear();
                                currentRate.clear();
                                // Next free slot in amounts and amountValue. It restarts at 0 on
                                // every response, so a new fetch writes over the old values from
                                // the start.
                                int position = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    object = new JSONObject(jsonArray.getString(i));

                                    // Wallets without setup_done true are skipped entirely. A
                                    // missing key throws JSONException, which ends parsing, leaves
                                    // the lists as filled so far and shows no toast.
                                    if (object.getBoolean("setup_done")) {
                                        model = new OrderModel();
                                        model.setPrice(object.getString("id"));
                                        model.setBtc(object.getString("currency"));
                                        model.setTotal(object.getString("amount"));
                                        modelList.add(model);

                                        // Fiat branch: usd and eur get a symbol prefix, as in "€
                                        // 3.40". Any other non-crypto currency adds a wallet row
                                        // but no rate entry. String.format uses the device's
                                        // default locale for the decimal separator.
                                        if (!object.getString("currency").equalsIgnoreCase("btc") && !object.getString("currency").equalsIgnoreCase("xrp")
                                                && !object.getString("currency").equalsIgnoreCase("xlm") && !object.getString("currency").equalsIgnoreCase("eth")) {


                                            if (object.getString("currency").equalsIgnoreCase("usd")) {
                                                currentRate.add("$ " + String.format("%.2f", object.getDouble("amount")));
                                            } else if (object.getString("currency").equalsIgnoreCase("eur")) {
                                                currentRate.add("€ " + String.format("%.2f", object.getDouble("amount")));
                                            }
                                        } else {
                                            // Crypto branch: stores the raw and float amounts,
                                            // then adds a rate in the form "ETH 0.50", where the
                                            // currency is upper-cased and the amount has two
                                            // decimals.
                                            amountValue[position] = object.getString("amount");
                                            amounts[position] = Float.parseFloat(object.getString("amount"));
                                            position++;
                                            currentRate.add(object.getString("currency").toUpperCase() + " "
                                                    + String.format("%.2f", object.getDouble("amount")));
                                        }

                                    }
                                }
                                // When no wallet passes the filter, the lists have still been
                                // cleared, but the adapter is not notified and the RecyclerView's
                                // visibility is left as it was.
                                if (modelList.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    rvWallet.setVisibility(View.VISIBLE);
                                }

                                Toast.makeText(getActivity(), "Data retrieved successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The bearer token comes from a static field on ExchangeFragment. When it is null,
                // the request goes out with no Authorization header.
                if (ExchangeFragment.token != null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return headers;
            }
        };

        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit behind the progress dialog.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }


    public class WalletListAdapter extends RecyclerView.Adapter<WalletListAdapter.MyViewHolder> {

        /**
         * The same object as the fragment's modelList, handed in by onCreateView.
         */
        private List<OrderModel> modelList;

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tvViewAccount, tvAmount, tvCurrency;
            RelativeLayout rlItemMain;
            LinearLayout llSubMainLayout, llSubBackground;
            ImageView ivCurrency;
            /**
             * This field initialiser runs after super(view) has set itemView, so the context is
             * available. Every holder loads its own Typeface from the asset.
             */
            Typeface customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");

            MyViewHolder(View view) {
                super(view);
                rlItemMain = (RelativeLayout) view.findViewById(R.id.rlItemMain);
                llSubBackground = (LinearLayout) view.findViewById(R.id.llSubBackground);
                llSubMainLayout = (LinearLayout) view.findViewById(R.id.llSubMainLayout);
                ivCurrency = (ImageView) view.findViewById(R.id.ivCurrency);
                tvViewAccount = (TextView) view.findViewById(R.id.tvViewAccount);
                tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                tvCurrency = (TextView) view.findViewById(R.id.tvCurrency);

                tvViewAccount.setTypeface(customTypeOne);
                tvAmount.setTypeface(customTypeOne, Typeface.BOLD);
                tvCurrency.setTypeface(customTypeOne, Typeface.BOLD);
            }
        }

        WalletListAdapter(List<OrderModel> modelList) {
            this.modelList = modelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wallet_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Uses the holder's adapter position, not the position parameter, for every lookup in
            // this method.
            holder.tvAmount.setText(modelList.get(holder.getAdapterPosition()).getTotal());
            holder.tvCurrency.setText(modelList.get(holder.getAdapterPosition()).getBtc());

            // Lowercasing makes the match case-insensitive. A currency outside these six keeps
            // whatever image the recycled row or the layout already had.
            switch (modelList.get(holder.getAdapterPosition()).getBtc().toLowerCase()) {
                case "xrp":
                    holder.ivCurrency.setImageResource(R.drawable.ripple);
                    break;
                case "xlm":
                    holder.ivCurrency.setImageResource(R.drawable.stellar);
                    break;
                case "eur":
                    holder.ivCurrency.setImageResource(R.drawable.euro_new);
                    break;
                case "btc":
                    holder.ivCurrency.setImageResource(R.drawable.bitcoin_new);
                    break;
                case "eth":
                    holder.ivCurrency.setImageResource(R.drawable.ethereum);
                    break;
                case "usd":
                    holder.ivCurrency.setImageResource(R.drawable.usd);
                    break;
            }

            GradientDrawable subMainBackground;

            // Read on every bind, so a mode change shows on rows as they are rebound.
            boolean nightMode = Global.GetNightMode(getActivity());

            // At night, the inner panel gets a colorNightAccent stroke over the history_detail1
            // fill. The outer layout is filled with colorNightAccent and keeps the resource's own
            // thin grey stroke.
            if (nightMode) {

                holder.rlItemMain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorNightBG));

                // Each drawable is mutated before it is coloured, because drawables loaded from
                // the same resource share their state otherwise.
                GradientDrawable subBackground = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                        R.drawable.textview_border).mutate();
                // setStroke takes its width in pixels, so this 4 px border looks thinner on denser
                // screens.
                subBackground.setStroke(4, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                subBackground.setColor(getResources().getColor(R.color.history_detail1));

                holder.llSubBackground.setBackground(subBackground);

                subMainBackground = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                        R.drawable.textview_border).mutate();
                subMainBackground.setColor(getResources().getColor(R.color.colorNightAccent));

                holder.tvAmount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorNightModeDisable));
                holder.tvCurrency.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorNightModeDisable));
                holder.tvViewAccount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorNightBG));

                // Tints the drawable currently in the ImageView, which is the icon set by the
                // switch above when the currency matched.
                DrawableCompat.setTint(holder.ivCurrency.getDrawable(), ContextCompat.getColor(getActivity(), R.color.colorNightModeDisable));
            } else {

                // In day mode, the colorPrimary stroke and white fill go on the outer panel, while
                // the inner panel gets a plain colorPrimary colour.
                subMainBackground = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                        R.drawable.textview_border).mutate();
                subMainBackground.setStroke(4, ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                subMainBackground.setColor(getResources().getColor(R.color.white));


                holder.rlItemMain.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                holder.llSubBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                holder.tvAmount.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                holder.tvCurrency.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                holder.tvViewAccount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorNightBG));

                DrawableCompat.setTint(holder.ivCurrency.getDrawable(),
                        ContextCompat.getColor(getActivity(), R.color.white));
            }
            // Both branches assign subMainBackground, so it is always set before this line.
            holder.llSubMainLayout.setBackground(subMainBackground);
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count follows each refill once notifyDataSetChanged
            // has been called.
            return modelList.size();
        }
    }
}
