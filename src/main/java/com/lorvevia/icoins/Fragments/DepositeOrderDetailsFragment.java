/*
 * Shows one deposit row from the history list as a details screen. When the view is built it reads
 * its arguments: ID becomes the app bar title, and the parcelled HistoryModel under Data fills the
 * currency, amount, fees, receivable amount, status and payment method values. onViewCreated then
 * applies night or day colours through SetTheme, once every view has been bound.
 */
package com.lorvevia.icoins.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.HistoryModel;

public class DepositeOrderDetailsFragment extends BaseFragment {

    private static final String TAG = "DepOrderDetails";

    RelativeLayout rlMain;
    TextView txtHeaderTitle, txtCurrencyLable, txtCurrencyValue, txtAmountLable, txtAmountValue, txtFeesLable, txtFeesValue, txtRecAmountLable, txtRecAmountValue, txtStatusLable, txtStatusValue, txtPMLable, txtPMValue;

    /**
     * Set only from the Data argument; it stays null when no arguments or no Data were passed.
     */
    HistoryModel moneyModel = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_deposite_order_details, container, false);

        if (getArguments() != null) {
            // The title is the row number passed by the history list, or 0 when the ID key is
            // missing.
            HomeActivity.SetAppBar(String.valueOf(getArguments().getInt("ID", 0)), true);
            if (getArguments().getParcelable("Data") != null) {
                moneyModel = getArguments().getParcelable("Data");
            }
        }

        rlMain = (RelativeLayout) v.findViewById(R.id.rlMain);
        txtHeaderTitle = (TextView) v.findViewById(R.id.txtHeaderTitle);

        txtCurrencyLable = (TextView) v.findViewById(R.id.txtCurrencyLable);
        txtCurrencyValue = (TextView) v.findViewById(R.id.txtCurrencyValue);

        txtAmountLable = (TextView) v.findViewById(R.id.txtAmountLable);
        txtAmountValue = (TextView) v.findViewById(R.id.txtAmountValue);

        txtFeesLable = (TextView) v.findViewById(R.id.txtFeesLable);
        txtFeesValue = (TextView) v.findViewById(R.id.txtFeesValue);

        txtRecAmountLable = (TextView) v.findViewById(R.id.txtRecAmountLable);
        txtRecAmountValue = (TextView) v.findViewById(R.id.txtRecAmountValue);

        txtStatusLable = (TextView) v.findViewById(R.id.txtStatusLable);
        txtStatusValue = (TextView) v.findViewById(R.id.txtStatusValue);

        txtPMLable = (TextView) v.findViewById(R.id.txtPMLable);
        txtPMValue = (TextView) v.findViewById(R.id.txtPMValue);

        // The header reuses the transaction details string with the word for orders filled in.
        txtHeaderTitle.setText(getString(R.string.transaction_details, "Order"));

        // Values arrive already formatted by the history list, such as $ 12.5 for an amount or
        // Pending for the status; the currency row shows the server's code as sent.
        txtCurrencyValue.setText(moneyModel.getCurrency());
        txtAmountValue.setText(moneyModel.getAmount());
        txtFeesValue.setText(moneyModel.getFees());
        txtRecAmountValue.setText(moneyModel.getRecAmount());
        txtStatusValue.setText(moneyModel.getStatus());
        txtPMValue.setText(moneyModel.getMethod());

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every text view that SetTheme colours is already bound.
        SetTheme();
    }

    /**
     * backgroundColor fills the background and valueTextColor colours the
     * title and values. Night gives a colorNightBG background with colorNightText values. Day
     * gives a white background with colorNightBG values. Labels always use labelTextColor.
     */
    private void SetTheme() {
        int valueTextColor;
        int backgroundColor;
        int labelTextColor;

        if (Global.GetNightMode(homeactivity)) {
            valueTextColor = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            backgroundColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            labelTextColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
        } else {
            valueTextColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            backgroundColor = ContextCompat.getColor(homeactivity, R.color.white);
            labelTextColor = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
        }

        rlMain.setBackgroundColor(backgroundColor);
        txtHeaderTitle.setTextColor(valueTextColor);

        txtCurrencyLable.setTextColor(labelTextColor);
        txtCurrencyValue.setTextColor(valueTextColor);

        txtAmountLable.setTextColor(labelTextColor);
        txtAmountValue.setTextColor(valueTextColor);

        txtFeesLable.setTextColor(labelTextColor);
        txtFeesValue.setTextColor(valueTextColor);

        txtRecAmountLable.setTextColor(labelTextColor);
        txtRecAmountValue.setTextColor(valueTextColor);

        txtStatusLable.setTextColor(labelTextColor);
        txtStatusValue.setTextColor(valueTextColor);

        txtPMLable.setTextColor(labelTextColor);
        txtPMValue.setTextColor(valueTextColor);
    }
}
