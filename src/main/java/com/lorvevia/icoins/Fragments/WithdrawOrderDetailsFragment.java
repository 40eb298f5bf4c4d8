/*
 * Shows one withdrawal's details from a WithdrawHistoryModel passed in the fragment arguments
 * under "Data", with the "ID" int as the app-bar title. onCreateView inflates the layout, binds
 * every label and value view to a field, fills in the values and decides whether the payment block
 * is shown. onViewCreated then calls SetTheme, which recolors those same fields, so it relies on
 * onCreateView having bound them first.
 */
package com.lorvevia.icoins.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.WithdrawHistoryModel;

public class WithdrawOrderDetailsFragment extends BaseFragment {

    private static final String TAG = "WithOrderDetails";


    RelativeLayout rlWithMain;

    TextView txtHeaderTitle;
    TextView txtHeaderSubTitle;

    TextView txtTransIDLable;
    TextView txtTransIDValue;
    TextView txtCurrencyLable;
    TextView txtCurrencyValue;
    TextView txtAmountLable;
    TextView txtAmountValue;
    TextView txtPayAmountLable;
    TextView txtPayAmountValue;
    TextView txtFeesLable;
    TextView txtFeesValue;
    TextView txtStatusLable;
    TextView txtStatusValue;
    TextView txtRecMethodLable;
    TextView txtRecMethodValue;
    TextView txtPayAdLable;
    TextView txtPayAdValue;

    LinearLayout llPaymentDetails;

    /**
     * Stays null unless the arguments carry a "Data" parcelable; the Set Data steps in
     * onCreateView read its getters directly, so it has to be set by then.
     */
    WithdrawHistoryModel historyModel = null;

    public WithdrawOrderDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_withdraw_order_details, container, false);

        if(getArguments() != null){

            // A missing "ID" falls back to 0, so the title reads "0"; the int is turned into text
            // because SetAppBar takes a String here.
            HomeActivity.SetAppBar(String.valueOf(getArguments().getInt("ID",0)), true);

            // The model is stored only when present; reading it rebuilds a WithdrawHistoryModel
            // through its CREATOR.
            if(getArguments().getParcelable("Data") != null)
                historyModel = getArguments().getParcelable("Data");
        }

        rlWithMain = (RelativeLayout) view.findViewById(R.id.rlWithMain);
        llPaymentDetails = (LinearLayout) view.findViewById(R.id.llPaymentDetails);

        txtHeaderTitle = (TextView) view.findViewById(R.id.txtHeaderTitle);
        txtHeaderSubTitle = (TextView) view.findViewById(R.id.txtHeaderSubTitle);

        txtTransIDLable = (TextView) view.findViewById(R.id.txtTransIDLable);
        txtTransIDValue = (TextView) view.findViewById(R.id.txtTransIDValue);
        txtCurrencyLable = (TextView) view.findViewById(R.id.txtCurrencyLable);
        txtCurrencyValue = (TextView) view.findViewById(R.id.txtCurrencyValue);
        txtAmountLable = (TextView) view.findViewById(R.id.txtAmountLable);
        txtAmountValue = (TextView) view.findViewById(R.id.txtAmountValue);
        txtPayAmountLable = (TextView) view.findViewById(R.id.txtPayAmountLable);
        txtPayAmountValue = (TextView) view.findViewById(R.id.txtPayAmountValue);
        txtFeesLable = (TextView) view.findViewById(R.id.txtFeesLable);
        txtFeesValue = (TextView) view.findViewById(R.id.txtFeesValue);
        txtStatusLable = (TextView) view.findViewById(R.id.txtStatusLable);
        txtStatusValue = (TextView) view.findViewById(R.id.txtStatusValue);
        txtRecMethodLable = (TextView) view.findViewById(R.id.txtRecMethodLable);
        txtRecMethodValue = (TextView) view.findViewById(R.id.txtRecMethodValue);
        txtPayAdLable = (TextView) view.findViewById(R.id.txtPayAdLable);
        txtPayAdValue = (TextView) view.findViewById(R.id.txtPayAdValue);

        // Set Data
        txtTransIDValue.setText(historyModel.getTransactionID());
        txtCurrencyValue.setText(historyModel.getCurrency());
        txtAmountValue.setText(historyModel.getAmount());
        txtPayAmountValue.setText(historyModel.getPayAmount());
        txtFeesValue.setText(historyModel.getFees());
        txtStatusValue.setText(historyModel.getStatus());
        // A paypal address equal to "-" marks a withdrawal with no payment details, so the payment
        // block and its subtitle are hidden and the method and address views keep their layout
        // text; any other value, such as an email address, fills both views and leaves the block
        // visible.
        if(historyModel.getPaypalAddress().equalsIgnoreCase("-")){
            llPaymentDetails.setVisibility(View.GONE);
            txtHeaderSubTitle.setVisibility(View.GONE);
        }
        else {
            txtRecMethodValue.setText(historyModel.getRecMethod());
            txtPayAdValue.setText(historyModel.getPaypalAddress());
        }

        // Both headers come from the same format string, filled once with "Order" and once with
        // "Payment"; the subtitle is set even when it was hidden above.
        txtHeaderTitle.setText(getString(R.string.transaction_details, "Order"));
        txtHeaderSubTitle.setText(getString(R.string.transaction_details, "Payment"));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // SetTheme recolors the fields bound in onCreateView, which has already returned before
        // this callback, so those views are in place here.
        SetTheme();
    }

    // Set App Theme
    private void SetTheme() {

        // Picks three colors from the night-mode flag and applies them: bgColor to the root
        // layout, txtColor to both headers and every value, lableColor to every label; in day mode
        // the night background color is reused as the text color over white.
        int txtColor;
        int bgColor;
        int lableColor;

        if(Global.GetNightMode(homeactivity)){

            txtColor = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            bgColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            lableColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
        }else{

            txtColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            bgColor = ContextCompat.getColor(homeactivity, R.color.white);
            lableColor = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
        }

        rlWithMain.setBackgroundColor(bgColor);

        txtHeaderTitle.setTextColor(txtColor);
        txtHeaderSubTitle.setTextColor(txtColor);

        // Each label and value pair is recolored in turn; a row added to the layout needs both its
        // views added here as well, or it keeps the layout's own colors.
        txtTransIDLable.setTextColor(lableColor);
        txtTransIDValue.setTextColor(txtColor);
        txtCurrencyLable.setTextColor(lableColor);
        txtCurrencyValue.setTextColor(txtColor);
        txtAmountLable.setTextColor(lableColor);
        txtAmountValue.setTextColor(txtColor);
        txtPayAmountLable.setTextColor(lableColor);
        txtPayAmountValue.setTextColor(txtColor);
        txtFeesLable.setTextColor(lableColor);
        txtFeesValue.setTextColor(txtColor);
        txtStatusLable.setTextColor(lableColor);
        txtStatusValue.setTextColor(txtColor);
        txtRecMethodLable.setTextColor(lableColor);
        txtRecMethodValue.setTextColor(txtColor);
        txtPayAdLable.setTextColor(lableColor);
        txtPayAdValue.setTextColor(txtColor);

    }


}
