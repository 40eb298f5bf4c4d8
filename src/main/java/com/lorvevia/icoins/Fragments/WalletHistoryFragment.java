/*
 * Runs a three-tab wallet screen: a pie chart of balances per coin, a line chart of one coin's
 * price over a chosen period, and a list of the wallet's transactions. Choosing a tab calls
 * setCurrentTabFragment, which shows one section, hides the other two and starts the matching GET
 * request. All requests go through one shared Volley queue. On success they fill shared fields
 * such as amount, priceList or modelList, and then redraw a chart or a list. The fields currency
 * and byTime hold the chosen coin and period; onClick, the request methods and the date formatters
 * all read them.
 */
package com.lorvevia.icoins.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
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
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.MyMarkerView;
import com.lorvevia.icoins.CustomClass.TinyDB;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.KeyValueModel;
import com.lorvevia.icoins.ModelClasses.OrderModel;
import com.lorvevia.icoins.ModelClasses.WalletModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both charts report taps to this fragment. The nine price and period buttons share onClick below,
 * which tells them apart by view id.
 */
public class WalletHistoryFragment extends BaseFragment implements OnChartValueSelectedListener, View.OnClickListener {
    private static final String TAG = "WalletDetails";
    /**
     * Created by the first perform*Request call that finds it null, then reused by every later
     * request. onDestroy passes it to Global.StopQueue.
     */
    RequestQueue queue;
    /**
     * Both adapters hold references to lists owned by this fragment. The screen is updated by
     * filling or clearing those lists and then notifying the adapter.
     */
    HistoryAdapter adapter;
    PriceListAdapter priceAdapter;
    TinyDB tinyDB;
    ProgressDialog pDialog;
    PieChart pieChart;
    LineChart priceChart;
    RecyclerView rvWalletHistory, rvPriceList;
    TextView tvWallet, tvWalletValue, tvdot1, tvdot2, tvAmount, tvAmountValue, tvYear, tvMonth, tvWeek, tvDay, tvAll,
            tvBtcLable, tvRippleLable, tvStellarLable, tvEthereumLable,
            tvBtcDetails, tvRippleDetails, tvStellarDetails, tvEthereumDetails,
            tvBtcPrice, tvXPRPrice, tvXLMPrice, tvEthPrice, tvNoHistoryFound;
    View view1, view2, view3, view4;
    TabLayout tabLayout;
    LinearLayout llYourBalanceMain, llBtcRipple, llBtcRipplePrice, llStellarEthe, llXlmEthPrice, llNoHistory;
    RelativeLayout rlWalletHistoryMain, rlPriceChart, rlWalletHistoryDetails;
    /**
     * Backing list of HistoryAdapter. It is cleared when the history tab opens and filled by
     * loadingHistoryData.
     */
    List<WalletModel> modelList;
    /**
     * Holds one date label and one price string per line-chart point. Each successful price
     * response rebuilds it.
     */
    List<KeyValueModel> priceList;
    /**
     * Rate strings from the cList argument, shown by PriceListAdapter. onCreateView replaces this
     * empty starting list.
     */
    List<String> currentRateList;
    /**
     * Entries from the FD argument. loadPieChart reads their codes and totals to fill the per-coin
     * texts.
     */
    List<OrderModel> orderModelList;
    /**
     * Wallet from the Data argument. getBtc() gives its code and getTotal() its balance.
     * getPrice() is the value put into the history URL and the walletId header.
     */
    OrderModel orderModel = null;
    /**
     * Slots 0 to 3 hold the btc, xrp, xlm and eth balances, and slot 4 holds the total;
     * loadPieChartData fills all five. Only slots 0 to 3 become pie slices. Java starts every slot
     * at 0, and a key missing from a response keeps the earlier value.
     */
    float amount[] = new float[5];
    /**
     * Lower-case code of the coin shown in the price chart. It starts as the wallet's code. The
     * coin buttons change it, and the price tab resets it to btc when the code is unknown.
     */
    String currency;
    /**
     * Filled highlight created in setTimeColor, which onClick moves between the four price
     * buttons. It stays null until setTimeColor has run.
     */
    GradientDrawable btnSolidDrawable;
    ImageView ivNoHistory;
    /**
     * Period code sent to the price API and used for axis labels: 1 All, 2 Year, 3 Month, 4 Week,
     * 5 Day, as set in onClick. It stays 0 until a period button or the price tab sets it, and 0
     * falls through to the hh:mm label format.
     */
    int byTime = 0;

    /**
     * The lists start out empty, so the adapters and loops have something to read before any
     * argument or response arrives.
     */
    public WalletHistoryFragment() {
        // Required empty public constructor
        modelList = new ArrayList<>();
        priceList = new ArrayList<>();
        currentRateList = new ArrayList<>();
        orderModelList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_details, container, false);
        HomeActivity.SetAppBar(getString(R.string.withdrawHistory, "Wallet"), true);
        // The lines below use orderModel and currentRateList without a null check. The caller must
        // therefore supply the Data parcelable and the cList list. FD is read only when Data is
        // present.
        if (getArguments() != null && getArguments().getParcelable("Data") != null) {
            orderModel = getArguments().getParcelable("Data");
            orderModelList = getArguments().getParcelableArrayList("FD");
            Log.e(TAG, "All Model List : " + orderModelList.toString());
        }
        // Used below only to read the isXMLSetup flag, which decides whether the xlm group is
        // shown.
        tinyDB = new TinyDB(homeactivity);
        currentRateList = getArguments().getStringArrayList("cList");
        // currency starts as the wallet's own code. The price tab therefore first shows that coin,
        // and setTimeColor highlights its button.
        currency = orderModel.getBtc();
        rlWalletHistoryMain = view.findViewById(R.id.rlWalletHistoryMain);
        rlPriceChart = view.findViewById(R.id.rlPriceChart);
        rlWalletHistoryDetails = view.findViewById(R.id.rlWalletHistoryDetails);
        llYourBalanceMain = view.findViewById(R.id.llYourBalanceMain);
        llNoHistory = view.findViewById(R.id.llNoHistory);
        llBtcRipple = view.findViewById(R.id.llBtcRipple);
        llStellarEthe = view.findViewById(R.id.llStellarEthe);
        llBtcRipplePrice = view.findViewById(R.id.llBtcRipplePrice);
        llXlmEthPrice = view.findViewById(R.id.llXlmEthPrice);
        tvNoHistoryFound = view.findViewById(R.id.tvNoHistoryFound);
        tvNoHistoryFound.setText(getString(R.string.no_withdraw_history_found, "wallet"));
        tabLayout = view.findViewById(R.id.tabLayout);
        rvWalletHistory = view.findViewById(R.id.rvWalletHistory);
        rvPriceList = view.findViewById(R.id.rvPriceList);
        ivNoHistory = view.findViewById(R.id.ivNoHistory);
        // The tabs are added before bindWidgetsWithAnEvent attaches the listener. Selecting the
        // first tab here therefore does not reach setCurrentTabFragment, so the balance request is
        // started directly further down.
        setupTabLayout();
        bindWidgetsWithAnEvent();
        pieChart = view.findViewById(R.id.pieChart);
        priceChart = view.findViewById(R.id.priceChart);
        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        view3 = view.findViewById(R.id.view3);
        view4 = view.findViewById(R.id.view4);
        tvWallet = view.findViewById(R.id.tvWallet);
        tvWalletValue = view.findViewById(R.id.tvWalletValue);
        tvdot1 = view.findViewById(R.id.tvdot1);
        tvdot2 = view.findViewById(R.id.tvdot2);
        tvAmount = view.findViewById(R.id.tvAmount);
        tvAmountValue = view.findViewById(R.id.tvAmountValue);
        tvBtcDetails = view.findViewById(R.id.tvBtcDetails);
        tvRippleDetails = view.findViewById(R.id.tvRippleDetails);
        tvStellarDetails = view.findViewById(R.id.tvStellarDetails);
        tvEthereumDetails = view.findViewById(R.id.tvEthereumDetails);
        tvAll = view.findViewById(R.id.tvAll);
        tvYear = view.findViewById(R.id.tvYear);
        tvMonth = view.findViewById(R.id.tvMonth);
        tvWeek = view.findViewById(R.id.tvWeek);
        tvDay = view.findViewById(R.id.tvDay);
        tvBtcLable = view.findViewById(R.id.tvBtcLable);
        tvRippleLable = view.findViewById(R.id.tvRippleLable);
        tvStellarLable = view.findViewById(R.id.tvStellarLable);
        tvEthereumLable = view.findViewById(R.id.tvEthereumLable);
        tvBtcPrice = view.findViewById(R.id.tvBtcPrice);
        tvXPRPrice = view.findViewById(R.id.tvXPRPrice);
        tvXLMPrice = view.findViewById(R.id.tvXLMPrice);
        tvEthPrice = view.findViewById(R.id.tvEthPrice);
        // All nine buttons send their taps to onClick, which switches on the view id.
        tvBtcPrice.setOnClickListener(this);
        tvXPRPrice.setOnClickListener(this);
        tvXLMPrice.setOnClickListener(this);
        tvEthPrice.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        tvYear.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvDay.setOnClickListener(this);
        // The isXMLSetup flag shows or hides the whole xlm group together: price button, label,
        // amount text and view3.
        if (tinyDB.getBoolean("isXMLSetup")) {
            tvXLMPrice.setVisibility(View.VISIBLE);
            tvStellarLable.setVisibility(View.VISIBLE);
            tvStellarDetails.setVisibility(View.VISIBLE);
            view3.setVisibility(View.VISIBLE);
        } else {
            view3.setVisibility(View.GONE);
            tvXLMPrice.setVisibility(View.GONE);
            tvStellarLable.setVisibility(View.GONE);
            tvStellarDetails.setVisibility(View.GONE);
        }
        // The highlight code is fixed to the wallet's code when the adapter is built. Later coin
        // taps change the currency field but not this adapter.
        priceAdapter = new PriceListAdapter(currentRateList, orderModel.getBtc());
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity());
        mLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPriceList.setLayoutManager(mLayoutManager1);
        rvPriceList.setItemAnimator(new DefaultItemAnimator());
        rvPriceList.setAdapter(priceAdapter);
        // The list is made visible only when rates were passed in. With an empty list, the
        // visibility set in the layout stays as it is.
        if (currentRateList.size() > 0) {
            rvPriceList.setVisibility(View.VISIBLE);
        }
        // modelList is passed by reference, so rows added in loadingHistoryData appear once
        // notifyDataSetChanged is called.
        adapter = new HistoryAdapter(modelList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvWalletHistory.setLayoutManager(mLayoutManager);
        rvWalletHistory.setItemAnimator(new DefaultItemAnimator());
        rvWalletHistory.setAdapter(adapter);
        // The history list scrolls with its parent instead of on its own.
        rvWalletHistory.setNestedScrollingEnabled(false);

        // Loads the balance data for the first tab, because that tab is selected at start without
        // a listener callback.
        performPieChartRequest();
        setCustomFont();
        // Must run after currency is set and the views are found. It also creates
        // btnSolidDrawable, which the coin buttons in onClick reuse.
        setTimeColor();
        llYourBalanceMain.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Applies the gothic font from assets to the balance-tab texts. The Wallet and Amount headers
     * get the bold style.
     */
    private void setCustomFont() {
        Typeface gothicTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gothic.ttf");
        tvWallet.setTypeface(gothicTypeface, Typeface.BOLD);
        tvAmount.setTypeface(gothicTypeface, Typeface.BOLD);
        tvBtcDetails.setTypeface(gothicTypeface);

        tvRippleDetails.setTypeface(gothicTypeface);
        tvStellarDetails.setTypeface(gothicTypeface);
        tvEthereumDetails.setTypeface(gothicTypeface);
        tvBtcLable.setTypeface(gothicTypeface);
        tvRippleLable.setTypeface(gothicTypeface);
        tvStellarLable.setTypeface(gothicTypeface);
        tvEthereumLable.setTypeface(gothicTypeface);

    }

    /**
     * Colors are applied here, after onCreateView has returned and every view field is set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the shared queue to Global.StopQueue when the fragment is destroyed. queue is
        // still null if no request was ever made.
        Global.StopQueue(queue);
    }

    /**
     * Sets background and text colors from the night-mode flag returned by Global.GetNightMode.
     * view1 to view4 get the same colors in both modes. Only the texts, backgrounds, tab colors
     * and the empty-history image differ.
     */
    private void SetTheme() {
        if (Global.GetNightMode(homeactivity)) {
            rlWalletHistoryMain.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            view1.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.pie_one_day));
            view2.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.pie_two_day));
            view3.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.pie_three_day));
            view4.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.pie_four_day));
            tvWallet.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            tvWalletValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvdot1.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvdot2.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvAmount.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            tvAmountValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            // The first argument is the normal tab text color and the second is the selected tab's
            // color.
            tabLayout.setTabTextColors(getResources().getColor(R.color.colorNightText),
                    getResources().getColor(R.color.colorNightAccent));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorNightAccent));

            tvBtcDetails.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvRippleDetails.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvStellarDetails.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvEthereumDetails.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvBtcLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvRippleLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvStellarLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvEthereumLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            tvNoHistoryFound.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_night);
        } else {
            rlWalletHistoryMain.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.white));
            view1.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.pie_one_day));
            view2.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.pie_two_day));
            view3.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.pie_three_day));
            view4.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.pie_four_day));
            tvWallet.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            tvWalletValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tvdot1.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tvdot2.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tvAmount.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            tvAmountValue.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tabLayout.setTabTextColors(getResources().getColor(R.color.colorNightBG),
                    getResources().getColor(R.color.colorPrimary));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

            tvBtcDetails.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tvRippleDetails.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tvStellarDetails.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tvEthereumDetails.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tvBtcLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tvRippleLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tvStellarLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tvEthereumLable.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            tvNoHistoryFound.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            ivNoHistory.setBackgroundResource(R.drawable.ic_history_day);
        }
    }

    /**
     * Marks All as the chosen period and highlights the price button of the current coin. Each
     * switch case also rebuilds btnSolidDrawable from textview_border, with a zero-width stroke
     * and a night_trans or day_trans fill. That drawable becomes the background of the highlighted
     * button only.
     */
    public void setTimeColor() {
        // OR-ing the flag keeps the paint flags already set and adds the underline.
        tvAll.setPaintFlags(tvAll.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (Global.GetNightMode(homeactivity)) {
            tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
            tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
            tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
            tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
            tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));

            // Any currency other than xrp, xlm or eth highlights the BTC price
            switch (currency) {
                case "btc":
                default:
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));

                    // The drawable is loaded in every case and stored in the field, so onClick can
                    // later move it to another button.
                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                            R.drawable.textview_border);
                    btnSolidDrawable.setStroke(0, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.night_trans));
                    tvBtcPrice.setBackground(btnSolidDrawable);
                    break;
                case "xrp":
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));

                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                            R.drawable.textview_border);
                    btnSolidDrawable.setStroke(0, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.night_trans));
                    tvXPRPrice.setBackground(btnSolidDrawable);
                    break;
                case "xlm":
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));

                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                            R.drawable.textview_border);
                    btnSolidDrawable.setStroke(0, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.night_trans));
                    tvXLMPrice.setBackground(btnSolidDrawable);
                    break;
                case "eth":
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));

                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                            R.drawable.textview_border);
                    btnSolidDrawable.setStroke(0, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.night_trans));
                    tvEthPrice.setBackground(btnSolidDrawable);
                    break;
            }
        } else {
            tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
            tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
            tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
            tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
            tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));

            // Same choices as the night branch, but with colorPrimary for the highlight and
            // day_trans for the fill. The other three buttons still get colorNightText.
            switch (currency) {
                case "btc":
                default:
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));

                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                            R.drawable.textview_border);
                    btnSolidDrawable.setStroke(0, ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.day_trans));
                    tvBtcPrice.setBackground(btnSolidDrawable);
                    break;
                case "xrp":
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));

                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                            R.drawable.textview_border);
                    btnSolidDrawable.setStroke(0, ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.day_trans));
                    tvXPRPrice.setBackground(btnSolidDrawable);
                    break;
                case "xlm":
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));

                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                            R.drawable.textview_border);
                    btnSolidDrawable.setStroke(0, ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.day_trans));
                    tvXLMPrice.setBackground(btnSolidDrawable);
                    break;
                case "eth":
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));

                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,
                            R.drawable.textview_border);
                    btnSolidDrawable.setStroke(0, ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.day_trans));
                    tvEthPrice.setBackground(btnSolidDrawable);
                    break;
            }
        }
    }

    /**
     * Fills the per-coin texts from orderModelList and draws the balance pie from amount. It is
     * called only after loadPieChartData has stored a successful response.
     */
    private void loadPieChart() {

        // Each entry's code picks one of the four texts. An entry with any other code changes
        // nothing, and a later entry with the same code overwrites the earlier text.
        for (int i = 0; i < orderModelList.size(); i++) {
            switch (orderModelList.get(i).getBtc()) {
                case "btc":
                    tvBtcDetails.setText(getString(R.string.btcValue, orderModelList.get(i).getTotal()));
                    break;
                case "xrp":
                    tvRippleDetails.setText(getString(R.string.xrpValue, orderModelList.get(i).getTotal()));
                    break;
                case "xlm":
                    tvStellarDetails.setText(getString(R.string.xlmValue, orderModelList.get(i).getTotal()));
                    break;
                case "eth":
                    tvEthereumDetails.setText(getString(R.string.ethValue, orderModelList.get(i).getTotal()));
                    break;
            }
        }

        // The center text shows slot 4, the total. For example, 250.5 is shown as $250.5.
        pieChart.setCenterText(generateCenterSpannableText(amount[4]));
        llBtcRipple.setVisibility(View.VISIBLE);
        llStellarEthe.setVisibility(View.VISIBLE);
        Typeface gothicTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/gothic.ttf");
        // With percent values, each slice shows its share of the four slots instead of the raw
        // amount. For example, amounts 3, 1, 0 and 0 show as 75, 25, 0 and 0 percent.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setCenterTextTypeface(gothicTypeface);
        pieChart.setDrawHoleEnabled(true);
        if (Global.GetNightMode(homeactivity)) {
            pieChart.setHoleColor(getResources().getColor(R.color.colorNightModeDisable));
            pieChart.setTransparentCircleColor(getResources().getColor(R.color.colorNightModeDisable));
            pieChart.setCenterTextColor(getResources().getColor(R.color.colorNightText));
        } else {
            pieChart.setHoleColor(Color.WHITE);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setCenterTextColor(getResources().getColor(R.color.colorNightBG));
        }
        // Hole and ring sizes are percentages of the pie radius, so the translucent ring shows as
        // a band 3 points wide around the hole. Its alpha is 110 out of 255.
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(270);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        // Slice taps only reach onValueSelected, which logs them.
        pieChart.setOnChartValueSelectedListener(this);
        // Data is set before animateY is called, so the animation plays on the new slices.
        setPiechartData();
        // Slices grow in over 1400 ms on an ease-in-out curve.
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setEnabled(false);
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(12f);
    }

    /**
     * Builds a pie data set of four slices from amount[0] to amount[3]. The loop stops one short
     * of the array length, so the total in slot 4 is left out. Each entry carries its index as its
     * data object.
     */
    private void setPiechartData() {
        ArrayList<PieEntry> entries = new ArrayList<>();
        for (int i = 0; i < amount.length - 1; i ++) {
            entries.add(new PieEntry(amount[i], i));
        }
        // This label is never shown, because loadPieChart turns off both the legend and the
        // description.
        PieDataSet dataSet = new PieDataSet(entries, "Election Results");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();
        // Slice colors come from the library's COLORFUL_COLORS template, used in order for the
        // four slices.
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);
        // Clears any slice still highlighted from an earlier draw before the chart redraws.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * Configures the price line chart and fills it through setData. It runs after each successful
     * price response, so this setup is repeated every time.
     */
    private void loadLineChart() {
        priceChart.setOnChartValueSelectedListener(this);
        priceChart.setDrawGridBackground(false);
        Description description = priceChart.getDescription();
        description.setEnabled(false);
        priceChart.setTouchEnabled(true);
        priceChart.setDragEnabled(true);
        priceChart.setScaleEnabled(true);
        priceChart.setPinchZoom(true);
        // The marker view shows the details of a touched point. setChartView ties it to this
        // chart.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(priceChart);
        priceChart.setMarker(mv);
        XAxis xAxis = priceChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.removeAllLimitLines();
        YAxis leftAxis = priceChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        // Only the left axis is drawn, and setData binds the data set to that axis.
        priceChart.getAxisRight().setEnabled(false);
        setData();
        priceChart.animateX(2500);
        Legend l = priceChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setFormSize(25f);
        l.setEnabled(true);
        // Axis and legend text colors are set after setData, and the closing invalidate applies
        // them.
        if (Global.GetNightMode(homeactivity)) {
            xAxis.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            leftAxis.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
            l.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
        } else {
            xAxis.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            leftAxis.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            l.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
        }
        priceChart.invalidate();
    }


    /**
     * Turns priceList into chart points. x is the list index and y is the parsed price, and the
     * key at the same index becomes the axis label for that x. For example, keys A, B, C with
     * prices 1.5, 2 and 2.5 give the points (0, 1.5), (1, 2) and (2, 2.5), labelled A, B and C.
     */
    private void setData() {
        final List<String> labelList = new ArrayList<>();
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < priceList.size(); i++) {
            values.add(new Entry(i, Float.parseFloat(priceList.get(i).getValue())));
            labelList.add(priceList.get(i).getKey());
        }
        LineDataSet set1;
        // The legend label is the coin code in upper case; for example, xrp is shown as XRP.
        set1 = new LineDataSet(values, currency.toUpperCase());
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setValueTextSize(10f);
        set1.setColor(ColorTemplate.getHoloBlue());
        set1.setValueTextColor(ColorTemplate.getHoloBlue());
        set1.setLineWidth(1.5f);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircleHole(false);
        LineData data = new LineData(set1);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);
        IAxisValueFormatter xAxisFormatter = null;
        XAxis xAxis = priceChart.getXAxis();
        priceChart.setData(data);
        priceChart.invalidate();
        // The formatter reads the labelList built in this call. Each new setData therefore
        // replaces the labels together with the points.
        xAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Fractional axis values are cut to an index, so 1.8 shows the label at index 1.
                // Any value past the last label returns null.
                if (labelList.size() > (int) value)
                    return labelList.get((int) value);
                else
                    return null;
            }
        };
        xAxis.setValueFormatter(xAxisFormatter);
    }

    /**
     * Shared by the pie chart and the line chart. It only logs the selected value and ignores a
     * null entry.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null)
            return;
        Log.e("VAL SELECTED",
                "Value: " + e.getY() + ", index: " + h.getX()
                        + ", DataSet index: " + h.getDataSetIndex());
    }

    @Override
    public void onNothingSelected() {
        Log.e("PieChart", "nothing selected");
    }

    /**
     * Puts a dollar sign before the Float's string form, so 1200 becomes $1200.0. The whole text
     * is then enlarged 1.7 times with normal style.
     */
    private SpannableString generateCenterSpannableText(Float value) {
        SpannableString s = new SpannableString("$" + value);
        s.setSpan(new RelativeSizeSpan(1.7f), 0, s.length(), 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 0, s.length(), 0);
        return s;
    }

    /**
     * Tab positions 0, 1 and 2 map to balance, price charts and history in setCurrentTabFragment.
     * The first tab is added already selected.
     */
    private void setupTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.your_balance)), true);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.price_charts)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.wallet_history)));
    }

    /**
     * bindWidgetsWithAnEvent() is used to fire an event
     * when the selected tab changes.
     */
    private void bindWidgetsWithAnEvent() {
        // Only a change of tab is acted on. Tapping the tab that is already selected does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setCurrentTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * setCurrentTabFragment() is used to show the section for the selected tab and load its data.
     *
     * @param tabPosition => Current Tab Position
     */
    private void setCurrentTabFragment(int tabPosition) {
        // Each case shows one of the three sections and hides the other two. Its data is reloaded
        // every time the tab is chosen, not only the first time.
        switch (tabPosition) {
            // Balance tab: the balance data is requested again, so the pie reflects the latest
            // amounts.
            case 0:
                Log.e(TAG, "Yes First Tab");
                performPieChartRequest();
                llYourBalanceMain.setVisibility(View.VISIBLE);
                rlPriceChart.setVisibility(View.GONE);
                rlWalletHistoryDetails.setVisibility(View.GONE);
                break;
            case 1:
                // All four known codes and the fallback go back to byTime 1 through the All
                // button, so its mark moves back too. Returning to this tab always starts at the
                // All period, whichever period was picked before.
                switch (currency) {
                    case "btc":
                        onClick(tvAll);
                        break;
                    case "xrp":
                        onClick(tvAll);
                        break;
                    case "xlm":
                        onClick(tvAll);
                        break;
                    case "eth":
                        onClick(tvAll);
                        break;
                    default:
                        // Unknown currencies fall back to BTC prices
                        currency = "btc";
                        onClick(tvAll);
                        break;
                }
                Log.e(TAG, "Yes Sec Tab");
                llYourBalanceMain.setVisibility(View.GONE);
                rlPriceChart.setVisibility(View.VISIBLE);
                rlWalletHistoryDetails.setVisibility(View.GONE);
                // Current rates load without a progress dialog, alongside the price request that
                // onClick(tvAll) started above.
                performCurrentRateRequest();
                break;
            // History tab: the header shows the wallet code in upper case and the balance. eur and
            // usd use formatted string resources. Any other code is shown as code and total; for
            // example, xrp with total 10 gives XRP 10.
            case 2:
                Log.e(TAG, "Yes third Tab");
                tvWalletValue.setText(orderModel.getBtc().toUpperCase());

                switch (orderModel.getBtc().toLowerCase()){
                    case "eur":
                        tvAmountValue.setText(getString(R.string.euro_value, orderModel.getTotal()));
                        break;
                    case "usd":
                        tvAmountValue.setText(getString(R.string.usd_value, orderModel.getTotal()));
                        break;
                    default:
                        tvAmountValue.setText(orderModel.getBtc().toUpperCase() + " " + orderModel.getTotal());
                        break;
                }

                // Old rows are cleared first, so the reloaded history does not add to the previous
                // list.
                modelList.clear();
                adapter.notifyDataSetChanged();
                performHistoryRequest();
                llYourBalanceMain.setVisibility(View.GONE);
                rlPriceChart.setVisibility(View.GONE);
                rlWalletHistoryDetails.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns true only for a connected mobile or Wi-Fi network. With no active network, or with
     * another connected type, it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                    activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected());
        }
        return false;
    }

    /**
     * Creates a new, non-cancellable dialog on each call and stores it in pDialog.
     * hideProgressDialog acts on the dialog made most recently.
     */
    public void showProgressDialog() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * showProgressDialog must have run first, because this method reads pDialog.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Shown instead of sending a request whenever isNetworkAvailable returns false.
     */
    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * Starts the balance request only when a network is available.
     */
    private void performPieChartRequest() {
        if (isNetworkAvailable()) {
            // One request queue serves this screen and all its requests; onDestroy cancels them
            // and stops it.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String URL = "https://wallet-service.example/api/v1/wallets/balanceChartData";
            loadPieChartData(URL);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Sends a GET with no body; the response is read for flag, message and data. On success,
     * amount is filled and loadPieChart draws it. With a false flag, only the message is shown.
     */
    private void loadPieChartData(String URL) {
        showProgressDialog();
        Log.e(TAG, "URL : " + URL);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e(TAG, response.toString());
                        try {
                            // data is read as a string and parsed again, which accepts either an
                            // array value or a string holding one.
                            if (response.getBoolean("flag")) {
                                JSONArray jsonArray = new JSONArray(response.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = new JSONObject(jsonArray.getString(i));
                                    // Every key of every array element is compared, ignoring case,
                                    // with the five codes. Other keys are ignored, and a later
                                    // element with the same key overwrites the earlier value.
                                    Iterator<String> iterator = object.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        if (key.equalsIgnoreCase("btc"))
                                            amount[0] = (float) object.getDouble(key);
                                        if (key.equalsIgnoreCase("xrp"))
                                            amount[1] = (float) object.getDouble(key);
                                        if (key.equalsIgnoreCase("xlm"))
                                            amount[2] = (float) object.getDouble(key);
                                        if (key.equalsIgnoreCase("eth"))
                                            amount[3] = (float) object.getDouble(key);
                                        if (key.equalsIgnoreCase("total"))
                                            amount[4] = (float) object.getDouble(key);
                                    }
                                }
                                // The pie is drawn only after all elements are read, so every slot
                                // is set before the chart uses it.
                                loadPieChart();
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A missing key or malformed data ends parsing here. The stack trace
                            // is printed, and neither a toast nor a chart update follows.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP errors arrive here. The dialog is closed and a generic message
                // is shown.
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                return params;
            }
        };
        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit behind the progress dialog. The other requests of this
        // screen use the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Builds the history URL from orderModel.getPrice() and starts the request only when online.
     */
    private void performHistoryRequest() {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String URL = "https://wallet-service.example/api/v1/wallets/" + orderModel.getPrice() + "/transactions";
            loadingHistoryData(URL);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Loads the wallet's transactions into modelList. Each array element becomes one WalletModel
     * with a formatted date, amount, fee, transaction and type.
     */
    private void loadingHistoryData(String URL) {
        showProgressDialog();
        Log.e(TAG, "URL : " + URL);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e(TAG, response.toString());
                        try {
                            if (response.getBoolean("flag")) {
                                JSONArray jsonArray = new JSONArray(response.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = new JSONObject(jsonArray.getString(i));
                                    WalletModel model = new WalletModel();
                                    // created_at is treated as milliseconds and formatted by
                                    // getDateTime.
                                    model.setDate(getDateTime(object.getLong("created_at")));
                                    // Amount and fees are rounded to two decimals in the default
                                    // locale; for example, 3.1 becomes 3.10.
                                    model.setAmount(String.format("%.2f", Double.parseDouble(String.valueOf(object.getDouble("amount")))));
                                    model.setFees(String.format("%.2f", Double.parseDouble(String.valueOf(object.getDouble("fees")))));
                                    model.setTransaction(object.getString("transaction"));
                                    // Type 1 is shown as a credit; every other value is shown as a
                                    // debit.
                                    model.setTransactionType(object.getInt("transaction_type") == 1 ? "Credit" : "Debit");
                                    modelList.add(model);
                                }
                                // With no rows, the empty-state layout is shown and the list
                                // view's visibility is left unchanged.
                                if (modelList.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    rvWalletHistory.setVisibility(View.VISIBLE);
                                    llNoHistory.setVisibility(View.GONE);
                                } else {
                                    llNoHistory.setVisibility(View.VISIBLE);
                                }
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
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                // The value used in the URL path is also sent as the walletId header.
                params.put("walletId", orderModel.getPrice());
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Requests price history for one coin and period. Both are passed in as arguments, not read
     * from the fields here.
     */
    private void performPriceRequest(String mCurrency, int timePeriod) {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            // timePeriod is the byTime code 1 to 5, not a duration. It is appended
            // unchanged as timePeriod, e.g. timePeriod=3 for Month.
            String URL = "https://wallet-service.example/api/v1/wallets/" + mCurrency + "/ratesChartData?timePeriod=" + timePeriod;
            loadingPriceHistory(URL, mCurrency);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Parses price points into priceList and redraws the line chart. The JSON shape depends on the
     * coin: btc, xlm and eth use timestamp and price, while xrp uses open_time and close.
     */
    private void loadingPriceHistory(String URL, final String mCurrency) {
        showProgressDialog();
        Log.e(TAG, "URL : " + URL);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e(TAG, response.toString());
                        try {
                            if (response.getBoolean("flag")) {
                                JSONArray jsonArray = new JSONArray(response.getString("data"));
                                // The list is cleared only on a successful flag, so a failed
                                // response keeps the previous points.
                                priceList.clear();
                                // mCurrency is the code captured when the request was made, so the
                                // parse matches that request even if currency has changed since. A
                                // code outside the four leaves priceList empty. Labels use byTime
                                // as it stands when the response arrives.
                                switch (mCurrency) {
                                    case "btc":
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = new JSONObject(jsonArray.getString(i));
                                            KeyValueModel model = new KeyValueModel();
                                            // btc timestamps are in seconds, hence isBtc is true.
                                            model.setKey(getDateTimeAll(object.getLong("timestamp"), byTime, true));
                                            model.setValue(object.getString("price"));
                                            priceList.add(model);
                                        }
                                        break;
                                    case "xrp":
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = new JSONObject(jsonArray.getString(i));
                                            KeyValueModel model = new KeyValueModel();
                                            // xrp times arrive as text and are parsed by
                                            // getDateTimeFromLFormat.
                                            model.setKey(getDateTimeFromLFormat(object.getString("open_time"), byTime));
                                            model.setValue(object.getString("close"));
                                            priceList.add(model);
                                        }
                                        break;
                                    case "xlm":
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = new JSONObject(jsonArray.getString(i));
                                            KeyValueModel model = new KeyValueModel();
                                            // xlm and eth timestamps are in milliseconds, so no
                                            // scaling is applied.
                                            model.setKey(getDateTimeAll(object.getLong("timestamp"), byTime, false));
                                            model.setValue(object.getString("price"));
                                            priceList.add(model);
                                        }
                                        break;
                                    case "eth":
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = new JSONObject(jsonArray.getString(i));
                                            KeyValueModel model = new KeyValueModel();
                                            model.setKey(getDateTimeAll(object.getLong("timestamp"), byTime, false));
                                            model.setValue(object.getString("price"));
                                            priceList.add(model);
                                        }
                                        break;
                                }
                                // Redraws with the new points, even when priceList is empty.
                                loadLineChart();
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
                hideProgressDialog();
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Fetches the latest rate of all four coins to fill the price button texts.
     */
    private void performCurrentRateRequest() {
        if (isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            String URL = "https://wallet-service.example/api/v1/wallets/currentRates";
            loadingCurrenctRate(URL);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Unlike the other requests, this one shows no progress dialog, so neither listener touches
     * pDialog.
     */
    private void loadingCurrenctRate(String URL) {
        Log.e(TAG, "URL : " + URL);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "Current rate : " + response.toString());
                        try {
                            // With a false flag, nothing is shown and both rows of buttons keep
                            // their current visibility.
                            if (response.getBoolean("flag")) {
                                JSONObject object = new JSONObject(response.getString("data"));
                                // Each button text is a formatted resource that holds the rate
                                // string for its code.
                                tvBtcPrice.setText(getString(R.string.btcPrice, object.getString("btc")));
                                tvXPRPrice.setText(getString(R.string.xrpPrice, object.getString("xrp")));
                                tvXLMPrice.setText(getString(R.string.xlmPrice, object.getString("xlm")));
                                tvEthPrice.setText(getString(R.string.ethPrice, object.getString("eth")));
                                // Both rows of price buttons are shown only after their texts are
                                // set.
                                llBtcRipplePrice.setVisibility(View.VISIBLE);
                                llXlmEthPrice.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR", "error => " + error.toString());
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if (ExchangeFragment.token != null)
                    params.put("Authorization", "Bearer " + ExchangeFragment.token);
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Formats a millisecond timestamp on two lines: day, month and two-digit year, then 12-hour
     * time with AM/PM. It uses the device's time zone, and Locale.US fixes the month names and
     * AM/PM text.
     */
    public String getDateTime(Long timestamp) {
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yy\nhh:mm a", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Formats a price point's time as an axis label chosen by the period code. isBtc means the
     * timestamp is in seconds rather than milliseconds. The device's locale and time zone are
     * used.
     */
    public String getDateTimeAll(Long timestamp, int byTime, Boolean isBtc) {
        DateFormat dateFormat;
        // 1 (All) shows the year; 2 (Year) shows the month and two-digit year; 3 (Month) and 4
        // (Week) show day and month; 5 (Day) or any other code shows hours and minutes.
        switch (byTime) {
            case 1:
                dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                break;
            case 2:
                // The doubled quote writes one literal apostrophe before the two-digit year.
                dateFormat = new SimpleDateFormat("MMM ''yy", Locale.getDefault());
                break;
            case 3:
                dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
                break;
            case 4:
                dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
                break;
            default:
                // hh is the 12-hour clock, and this pattern has no AM/PM marker.
                dateFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
                break;
        }
        Calendar cal = Calendar.getInstance();
        // BTC timestamps are in seconds, the others in milliseconds
        if (isBtc) {
            cal.setTimeInMillis(timestamp * 1000);
        } else
            cal.setTimeInMillis(timestamp);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Picks the same label formats as getDateTimeAll, but for time given as text. The text is
     * parsed in UTC, and the label is formatted in the device's time zone.
     */
    public static String getDateTimeFromLFormat(String timeStamp, int byTime) {
        // The pattern has no separator between date and time, matching the text once T and Z are
        // removed below.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-ddhh:mm:ss", Locale.getDefault());
        SimpleDateFormat dateFormat;
        switch (byTime) {
            case 1:
                dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                break;
            case 2:
                dateFormat = new SimpleDateFormat("MMM ''yy", Locale.getDefault());
                break;
            case 3:
                dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
                break;
            case 4:
                dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
                break;
            default:
                dateFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
                break;
        }
        String strDate = "";
        try {
            // Every "T" and "Z" is removed so that a value like yyyy-MM-ddThh:mm:ssZ matches the
            // pattern above. The Z stands for UTC, so the string is read in UTC.
            timeStamp = timeStamp.replace("T", "");
            timeStamp = timeStamp.replace("Z", "");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = formatter.parse(timeStamp);
            strDate = dateFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Coin buttons set currency and keep byTime. Period buttons set byTime and keep currency.
     * Either way, prices are then requested for the new pair.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBtcPrice:
                if (Global.GetNightMode(homeactivity)) {
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));

                } else {
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));

                }
                // The single highlight drawable moves to the tapped button, and the other three
                // lose their background.
                tvBtcPrice.setBackground(btnSolidDrawable);
                tvXPRPrice.setBackground(null);
                tvXLMPrice.setBackground(null);
                tvEthPrice.setBackground(null);
                currency = "btc";
                performPriceRequest(currency, byTime);
                break;
            case R.id.tvXPRPrice:
                if (Global.GetNightMode(homeactivity)) {
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));

                } else {
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));

                }
                tvBtcPrice.setBackground(null);
                tvXPRPrice.setBackground(btnSolidDrawable);
                tvXLMPrice.setBackground(null);
                tvEthPrice.setBackground(null);
                currency = "xrp";
                performPriceRequest(currency, byTime);
                break;
            case R.id.tvXLMPrice:
                if (Global.GetNightMode(homeactivity)) {
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));

                } else {
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));

                }
                tvBtcPrice.setBackground(null);
                tvXPRPrice.setBackground(null);
                tvXLMPrice.setBackground(btnSolidDrawable);
                tvEthPrice.setBackground(null);
                currency = "xlm";
                performPriceRequest(currency, byTime);
                break;
            case R.id.tvEthPrice:
                if (Global.GetNightMode(homeactivity)) {
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));

                } else {
                    tvBtcPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvXPRPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvXLMPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvEthPrice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));

                }
                tvBtcPrice.setBackground(null);
                tvXPRPrice.setBackground(null);
                tvXLMPrice.setBackground(null);
                tvEthPrice.setBackground(btnSolidDrawable);
                currency = "eth";
                performPriceRequest(currency, byTime);
                break;
            // Each period button underlines itself and sets the paint flags of the other four to
            // 0. It also gives itself the accent or primary color and the others the plain color.
            case R.id.tvAll:
                tvAll.setPaintFlags(tvAll.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tvYear.setPaintFlags(0);
                tvMonth.setPaintFlags(0);
                tvWeek.setPaintFlags(0);
                tvDay.setPaintFlags(0);
                if (Global.GetNightMode(homeactivity)) {
                    tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
                    tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                } else {
                    tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                    tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                }
                byTime = 1;
                performPriceRequest(currency, byTime);
                break;
            case R.id.tvDay:
                tvAll.setPaintFlags(0);
                tvYear.setPaintFlags(0);
                tvMonth.setPaintFlags(0);
                tvWeek.setPaintFlags(0);
                tvDay.setPaintFlags(tvDay.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                if (Global.GetNightMode(homeactivity)) {
                    tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
                } else {
                    tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                }
                // Day is code 5, the last in the range; getDateTimeAll labels these points by time
                // of day.
                byTime = 5;
                performPriceRequest(currency, byTime);
                break;
            case R.id.tvMonth:
                tvAll.setPaintFlags(0);
                tvYear.setPaintFlags(0);
                tvMonth.setPaintFlags(tvMonth.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tvWeek.setPaintFlags(0);
                tvDay.setPaintFlags(0);
                if (Global.GetNightMode(homeactivity)) {
                    tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
                    tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                } else {
                    tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                    tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                }
                // Month is code 3 and Week is code 4. Both label points by day and month.
                byTime = 3;
                performPriceRequest(currency, byTime);
                break;
            case R.id.tvWeek:
                tvAll.setPaintFlags(0);
                tvYear.setPaintFlags(0);
                tvMonth.setPaintFlags(0);
                tvWeek.setPaintFlags(tvWeek.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tvDay.setPaintFlags(0);
                if (Global.GetNightMode(homeactivity)) {
                    tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
                    tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                } else {
                    tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                    tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                }
                byTime = 4;
                performPriceRequest(currency, byTime);
                break;
            case R.id.tvYear:
                tvAll.setPaintFlags(0);
                tvYear.setPaintFlags(tvYear.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tvMonth.setPaintFlags(0);
                tvWeek.setPaintFlags(0);
                tvDay.setPaintFlags(0);
                if (Global.GetNightMode(homeactivity)) {
                    tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightAccent));
                    tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                    tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightText));
                } else {
                    tvAll.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvYear.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
                    tvMonth.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvWeek.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                    tvDay.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.colorNightBG));
                }
                // Year is code 2, labelled by month and two-digit year.
                byTime = 2;
                performPriceRequest(currency, byTime);
                break;
        }
    }

    /**
     * Shows modelList rows with a 1-based number, date, transaction, type, amount and fees. Each
     * row is colored for the current mode on every bind.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
        private List<WalletModel> modelList;

        /**
         * Keeps the list passed in, which is the fragment's own modelList, so the fragment's
         * changes appear after a notify.
         */
        HistoryAdapter(List<WalletModel> modelList) {
            this.modelList = modelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_history_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Positions start at 0, so the first row is numbered 1.
            holder.tvCount.setText(getString(R.string.itemIndex, position + 1));
            holder.tvDate.setText(modelList.get(position).getDate());
            holder.tvTransactionValue.setText(modelList.get(position).getTransaction());
            holder.tvTransTypeValue.setText(modelList.get(position).getTransactionType());
            holder.tvAmountValue.setText(String.valueOf(modelList.get(position).getAmount()));
            holder.tvFeesValue.setText(String.valueOf(modelList.get(position).getFees()));

            // Colors are chosen again on every bind, so a recycled row follows the mode in force
            // when it is bound.
            int parentBG, subBG, itemBG, textColor;
            if (Global.GetNightMode(homeactivity)) {
                parentBG = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
                subBG = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
                itemBG = ContextCompat.getColor(homeactivity, R.color.history_detail1);
                textColor = ContextCompat.getColor(homeactivity, R.color.colorNightModeDisable);
            } else {
                parentBG = ContextCompat.getColor(homeactivity, R.color.white);
                subBG = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
                itemBG = ContextCompat.getColor(homeactivity, R.color.white);
                textColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            }

            holder.rlItemMain.setBackgroundColor(parentBG);
            holder.rlSubLayout.setBackgroundColor(subBG);
            holder.llSubLayout.setBackgroundColor(itemBG);

            // Direct TextView children of the header layout get parentBG as their text color, the
            // same color as the row background.
            for (int i = 0; i < holder.rlSubLayout.getChildCount(); i++) {
                View view = holder.rlSubLayout.getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(parentBG);
                }
            }
            // The walk goes two levels down. TextViews inside TableRows, inside TableLayouts that
            // are direct children of llSubLayout, get textColor; all other views are left alone.
            for (int i = 0; i < holder.llSubLayout.getChildCount(); i++) {
                View view = holder.llSubLayout.getChildAt(i);
                if (view instanceof TableLayout) {
                    // loop of sub-views of TableLayout
                    int index = 0;
                    TableLayout tableLayout = ((TableLayout) view);
                    while (index < tableLayout.getChildCount()) {
                        View tableChild = tableLayout.getChildAt(index);
                        if (tableChild instanceof TableRow) {
                            // loop of sub-views of TableRow
                            int subIndex = 0;
                            TableRow tableRow = ((TableRow) tableChild);
                            while (subIndex < tableRow.getChildCount()) {
                                View rowChild = tableRow.getChildAt(subIndex);
                                if (rowChild instanceof TextView) {
                                    ((TextView) rowChild).setTextColor(textColor);
                                }
                                subIndex++;
                            }
                        }
                        index++;
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * Each holder loads the gothic font from assets when it is created.
             */
            Typeface customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");
            TextView tvCount, tvDate, tvdot1, tvdot2, tvdot3, tvdot4,
                    tvTransacation, tvTransType, tvAmount, tvFees,
                    tvTransactionValue, tvTransTypeValue, tvAmountValue, tvFeesValue;
            RelativeLayout rlItemMain, rlSubLayout;
            LinearLayout llSubLayout;

            MyViewHolder(View view) {
                super(view);
                rlItemMain = view.findViewById(R.id.rlItemMain);
                rlSubLayout = view.findViewById(R.id.rlSubLayout);
                llSubLayout = view.findViewById(R.id.llSubLayout);
                tvCount = view.findViewById(R.id.tvCount);
                tvDate = view.findViewById(R.id.tvDate);
                tvdot1 = view.findViewById(R.id.tvdot1);
                tvdot2 = view.findViewById(R.id.tvdot2);
                tvdot3 = view.findViewById(R.id.tvdot3);
                tvdot4 = view.findViewById(R.id.tvdot4);
                tvTransacation = view.findViewById(R.id.tvTransacation);
                tvTransType = view.findViewById(R.id.tvTransType);
                tvAmount = view.findViewById(R.id.tvAmount);
                tvFees = view.findViewById(R.id.tvFees);
                tvTransactionValue = view.findViewById(R.id.tvTransactionValue);
                tvTransTypeValue = view.findViewById(R.id.tvTransTypeValue);
                tvAmountValue = view.findViewById(R.id.tvAmountValue);
                tvFeesValue = view.findViewById(R.id.tvFeesValue);
                // Only the count, date, amount and fees texts get this font; the label texts keep
                // the font from the layout.
                tvCount.setTypeface(customTypeOne);
                tvDate.setTypeface(customTypeOne);
                tvAmountValue.setTypeface(customTypeOne);
                tvFeesValue.setTypeface(customTypeOne);
                tvAmountValue.setTypeface(customTypeOne);
                tvFeesValue.setTypeface(customTypeOne);
                tvAmountValue.setTypeface(customTypeOne);
                tvFeesValue.setTypeface(customTypeOne);
                tvAmountValue.setTypeface(customTypeOne);
                tvFeesValue.setTypeface(customTypeOne);
            }
        }
    }

    /**
     * Horizontal list of rate strings. The row that matches the wallet's code is drawn bold in the
     * accent or primary color.
     */
    public class PriceListAdapter extends RecyclerView.Adapter<PriceListAdapter.MyViewHolder> {
        private List<String> currentRateList;
        private String itemCurrency;
        /**
         * Created when the adapter is built in onCreateView, which needs the fragment attached to
         * its activity.
         */
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gothic.ttf");

        PriceListAdapter(List<String> currentRateList, String itemCurrency) {
            this.currentRateList = currentRateList;
            this.itemCurrency = itemCurrency;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.price_list_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // getAdapterPosition is used for every list lookup in this bind.
            holder.tvPrice.setText(currentRateList.get(holder.getAdapterPosition()));
            if (Global.GetNightMode(homeactivity)) {
                holder.llMain.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.night_trans));
                // Direct TextView children of llMain are first set to the plain text color. This
                // resets a recycled row before the match check.
                for (int i = 0; i < holder.llMain.getChildCount(); i++) {
                    View view = holder.llMain.getChildAt(i);
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
                    }
                }

                // Matching works per code: eur looks for the euro sign, usd for the dollar sign,
                // and any other code for itself in upper case; for example, xrp matches a row
                // containing XRP. Every branch sets the typeface, so a recycled row never keeps a
                // bold face from an earlier item.
                switch (itemCurrency) {
                    case "eur":
                        if (currentRateList.get(holder.getAdapterPosition()).contains("€")) {
                            holder.tvPrice.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                            holder.tvPrice.setTypeface(font, Typeface.BOLD);
                        } else {
                            holder.tvPrice.setTypeface(font);
                        }
                        break;
                    case "usd":
                        if (currentRateList.get(holder.getAdapterPosition()).contains("$")) {
                            holder.tvPrice.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                            holder.tvPrice.setTypeface(font, Typeface.BOLD);
                        } else {
                            holder.tvPrice.setTypeface(font);
                        }
                        break;
                    default:
                        if (currentRateList.get(holder.getAdapterPosition()).contains(this.itemCurrency.toUpperCase())) {
                            holder.tvPrice.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
                            holder.tvPrice.setTypeface(font, Typeface.BOLD);
                        } else {
                            holder.tvPrice.setTypeface(font);
                        }
                        break;
                }
            } else {
                holder.llMain.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.day_trans));
                for (int i = 0; i < holder.llMain.getChildCount(); i++) {
                    View view = holder.llMain.getChildAt(i);
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
                    }
                }

                // In day mode the lower-case code is checked first. The switch below runs after
                // it, and its setTypeface call decides between bold and normal.
                if (currentRateList.get(holder.getAdapterPosition()).contains(this.itemCurrency)) {
                    holder.tvPrice.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                    holder.tvPrice.setTypeface(font, Typeface.BOLD);
                } else {
                    holder.tvPrice.setTypeface(font);
                }

                switch (itemCurrency) {
                    case "eur":
                        if (currentRateList.get(holder.getAdapterPosition()).contains("€")) {
                            holder.tvPrice.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                            holder.tvPrice.setTypeface(font, Typeface.BOLD);
                        } else {
                            holder.tvPrice.setTypeface(font);
                        }
                        break;
                    case "usd":
                        if (currentRateList.get(holder.getAdapterPosition()).contains("$")) {
                            holder.tvPrice.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                            holder.tvPrice.setTypeface(font, Typeface.BOLD);
                        } else {
                            holder.tvPrice.setTypeface(font);
                        }
                        break;
                    default:
                        if (currentRateList.get(holder.getAdapterPosition()).contains(this.itemCurrency.toUpperCase())) {
                            holder.tvPrice.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
                            holder.tvPrice.setTypeface(font, Typeface.BOLD);
                        } else {
                            holder.tvPrice.setTypeface(font);
                        }
                        break;
                }
            }

        }

        @Override
        public int getItemCount() {
            return currentRateList.size();
        }

        /**
         * Each holder loads the gothic font and applies it to the price text when it is created.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            Typeface customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/gothic.ttf");
            TextView tvPrice;
            LinearLayout llMain;

            MyViewHolder(View view) {
                super(view);
                llMain = view.findViewById(R.id.llMain);
                tvPrice = view.findViewById(R.id.tvPrice);
                tvPrice.setTypeface(customTypeOne);
            }
        }
    }
}
