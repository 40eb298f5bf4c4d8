/*
 * Shows a two-column grid of four payment modes for one transaction and, on a tap, opens the
 * matching payment screen with that transaction's details. onCreateView copies the incoming
 * arguments into fields, builds the grid and registers a touch listener that later reads those
 * fields to build the next screen's arguments. onViewCreated sets the app bar title and colours,
 * and onResume changes the title again when this screen is back on top of the back stack. A tile's
 * grid position decides both what the adapter draws and which screen the click switch opens.
 */
package com.lorvevia.icoins.Fragments;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.GridSpacingItemDecoration;
import com.lorvevia.icoins.CustomClass.RecyclerTouchListener;
import com.lorvevia.icoins.HomeActivity;

public class SelectPaymentMethod extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SelectPayment";
    /**
     * Filled from the arguments in onCreateView and read later by the click listener. They keep
     * their defaults (0 or null) when no arguments were supplied.
     */
    int transactionID,pStatus,walletID;
    /**
     * Boxed Float. Bundle.getFloat returns 0.0f when the "amount" key is absent, so a missing key
     * gives zero rather than null.
     */
    Float amount;
    String isoCode,refNumber,sCurrency;
    RecyclerView rvPaymentMode;
    RelativeLayout rlSelectPaymentMode;
    TextView txtTransactionID,txtPayNow;
    ModeAdapter adapter;
    View viewLine;


    public SelectPaymentMethod() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_payment_method, container, false);
        rlSelectPaymentMode = (RelativeLayout) view.findViewById(R.id.rlSelectPaymentMode);
        txtTransactionID = (TextView) view.findViewById(R.id.txtTransactionID);
        txtPayNow = (TextView) view.findViewById(R.id.txtPayNow);
        viewLine = (View) view.findViewById(R.id.viewLine);

        // Text colouring and field loading both happen only inside this block, so without
        // arguments the transaction line keeps its layout text.
        if (getArguments() != null) {
            if (Global.GetNightMode(homeactivity)){
                // The span offsets are fixed: characters 0 to 35 get the text colour and 37 to the
                // end get the accent colour, so the formatted string must be at least 37
                // characters long, or setSpan throws.
                SpannableString spannableString = new SpannableString(getString(R.string.your_transaction_id, getArguments().getString("ref_number")));
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorNightText)), 0, 36, 0);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorNightAccent)), 37, spannableString.length(), 0);
                txtTransactionID.setText(spannableString);
            } else {
                // Same fixed offsets as the night branch, using day colours.
                SpannableString spannableString = new SpannableString(getString(R.string.your_transaction_id, getArguments().getString("ref_number")));
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, 36, 0);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 37, spannableString.length(), 0);
                txtTransactionID.setText(spannableString);
            }

            // Incoming keys are "isoCode", "amount", "id", "ref_number", "pStatus", "walletID" and
            // "sCurrency". The outgoing bundles below pass the reference under "refNum".
            isoCode = getArguments().getString("isoCode");
            amount = getArguments().getFloat("amount");
            transactionID = getArguments().getInt("id");
            refNumber = getArguments().getString("ref_number");
            pStatus = getArguments().getInt("pStatus");
            walletID = getArguments().getInt("walletID");
            sCurrency = getArguments().getString("sCurrency");

        }

        // The typeface is loaded from assets each time the view is created and is applied only to
        // these two labels here.
        Typeface tf = Typeface.createFromAsset(homeactivity.getAssets(), "fonts/gothic.ttf");
        txtPayNow.setTypeface(tf);
        txtTransactionID.setTypeface(tf);

        adapter = new ModeAdapter();
        rvPaymentMode = (RecyclerView) view.findViewById(R.id.rvPaymentMode);
        rvPaymentMode.setNestedScrollingEnabled(false);
        // Two spans per row, so the four adapter items form two rows of two tiles.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);

        // The span count of 2 matches the layout manager. The 10 dp spacing is converted to pixels
        // through dpToPx before it is handed over.
        rvPaymentMode.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        rvPaymentMode.setLayoutManager(mLayoutManager);
        rvPaymentMode.setItemAnimator(new DefaultItemAnimator());
        rvPaymentMode.setAdapter(adapter);

        rvPaymentMode.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), rvPaymentMode, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Cases 0 to 3 match the order of the adapter's arrays (Bank, Wallet, Credit Card,
                // Cash Deposit). Reordering one without the other sends a tap to the wrong screen.
                switch(position){
                    case 0 :
                        // Only the bank screen receives pStatus, and only the wallet screen
                        // receives walletID. The other screens get amount, id, refNum and
                        // sCurrency.
                        Bundle bundleBank = new Bundle();
                        bundleBank.putFloat("amount", amount);
                        bundleBank.putInt("id", transactionID);
                        bundleBank.putInt("pStatus", pStatus);
                        bundleBank.putString("refNum",refNumber);
                        bundleBank.putString("sCurrency", sCurrency);
                        BankTransferFragment bankTransferFragment = new BankTransferFragment();
                        bankTransferFragment.setArguments(bundleBank);
                        // Each screen is added with its class name as the tag. onResume compares
                        // the top back stack entry name with a class name in the same way.
                        AddFragment(R.id.contentFragment,bankTransferFragment,BankTransferFragment.class.getName(),true);
                        break;
                    case 1 :
                        Bundle bundleWallet = new Bundle();
                        bundleWallet.putFloat("amount", amount);
                        bundleWallet.putInt("id", transactionID);
                        bundleWallet.putString("refNum", refNumber);
                        bundleWallet.putString("sCurrency", sCurrency);
                        bundleWallet.putInt("walletID", walletID);
                        WalletPaymentFragment walletPaymentFragment = new WalletPaymentFragment();
                        walletPaymentFragment.setArguments(bundleWallet);
                        AddFragment(R.id.contentFragment,walletPaymentFragment,WalletPaymentFragment.class.getName(),true);
                        break;
                    case 2 :
                        Bundle cardPayment = new Bundle();
                        cardPayment.putFloat("amount", amount);
                        cardPayment.putInt("id", transactionID);
                        cardPayment.putString("refNum",refNumber);
                        cardPayment.putString("sCurrency", sCurrency);
                        CreditCardTransferFragment creditCardTransferFragment = new CreditCardTransferFragment();
                        creditCardTransferFragment.setArguments(cardPayment);
                        AddFragment(R.id.contentFragment,creditCardTransferFragment,CreditCardTransferFragment.class.getName(),true);

                        break;
                    case 3 :
                        Bundle cashPayment = new Bundle();
                        cashPayment.putFloat("amount", amount);
                        cashPayment.putInt("id", transactionID);
                        cashPayment.putString("refNum",refNumber);
                        cashPayment.putString("sCurrency", sCurrency);
                        CashTransferFragment cashTransfer = new CashTransferFragment();
                        cashTransfer.setArguments(cashPayment);
                        AddFragment(R.id.contentFragment,cashTransfer,CashTransferFragment.class.getName(),true);
                        break;
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        return view;
    }

    /**
     * Converts density-independent pixels to whole pixels using the current display metrics and
     * rounds the result. For example, 10 dp on a display with density 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This sets the first title to send_money. onResume may later replace it with
        // select_payment_method.
        HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.send_money),true);
        // Runs after onCreateView, so the views SetTheme colours have already been looked up.
        SetTheme();
    }

    /**
     * Sets the background, divider and "pay now" colours from the night mode flag. It expects the
     * views from onCreateView to be non-null.
     */
    private void SetTheme() {
        if (Global.GetNightMode(homeactivity)){
            rlSelectPaymentMode.setBackgroundColor(ContextCompat.getColor(homeactivity,R.color.colorNightBG));
            viewLine.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtPayNow.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightText));
        } else {
            rlSelectPaymentMode.setBackgroundColor(ContextCompat.getColor(homeactivity,R.color.white));
            viewLine.setBackgroundColor((ContextCompat.getColor(homeactivity, R.color.colorPrimary)));
            txtPayNow.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
        }
    }

    /**
     * Builds the grid tiles from three parallel arrays indexed by position. getItemCount uses
     * titleList's length, so imageList and detailList must be at least as long.
     */
    public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.MyViewHolder> {


        /**
         * The third and fourth entries use the same drawable.
         */
        int[] imageList = {R.drawable.bank, R.drawable.wallet, R.drawable.card,R.drawable.card};
        String[] titleList = {"Bank", "Wallet", "Credit Card","Cash Deposit"};
        /**
         * getString runs in a field initializer, so the fragment must be attached when the adapter
         * is built. It is created inside onCreateView, where that holds. All four entries
         * currently use the same detail text.
         */
        String[] detailList = {getString(R.string.bank_payment_detail),getString(R.string.bank_payment_detail),getString(R.string.bank_payment_detail),getString(R.string.bank_payment_detail)};

        ModeAdapter() {
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_mode_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // Reads the arrays with getAdapterPosition() rather than the position parameter.
            holder.tvTitle.setText(titleList[holder.getAdapterPosition()]);
            holder.tvDetail.setText(detailList[holder.getAdapterPosition()]);
            holder.ivLogo.setBackgroundResource(imageList[holder.getAdapterPosition()]);

        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * Created once per view holder. Field initializers run after the super(view) call, so
             * itemView is already set when the asset lookup happens.
             */
            Typeface customTypeOne = Typeface.createFromAsset(itemView.getContext().getAssets(),
                    "fonts/gothic.ttf");

            TextView tvTitle, tvDetail;
            ImageView ivLogo;

            MyViewHolder(View view) {
                super(view);

                tvDetail = (TextView) view.findViewById(R.id.tvDetail);
                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                ivLogo = (ImageView) view.findViewById(R.id.ivLogo);

                tvDetail.setTypeface(customTypeOne);
                tvTitle.setTypeface(customTypeOne);

            }
        }

        @Override
        public int getItemCount() {
            return titleList.length;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the name of the newest back stack entry, which needs at least one entry on the
        // stack. The title switches to select_payment_method only when that entry's name equals
        // this class name. A null name is checked first so equals is never called on null.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(SelectPaymentMethod.class.getName())) {
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.select_payment_method), true);
            }
        }
    }

}
