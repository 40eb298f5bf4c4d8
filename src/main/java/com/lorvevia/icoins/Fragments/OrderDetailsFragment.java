/*
 * Shows the details of one money transfer passed in as arguments. The "ID" int becomes the app bar
 * title, and the "Data" parcelable SendMoneyModel fills eight value fields: sent and received
 * currency and amount, recipient name and email, and payment and delivery status. onCreateView
 * reads the arguments, binds every label/value pair and sets the texts. onViewCreated then runs
 * SetTheme, which gives labels one color and values and header another, for night or day mode.
 */
package com.lorvevia.icoins.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.SendMoneyModel;

public class OrderDetailsFragment extends BaseFragment
{
    RelativeLayout rlMain;
    TextView txtHeaderTitle;
    TextView txtSendCurrencyLable, txtSendCurrencyValue;
    TextView txtSendAmountLable, txtSendAmountValue;

    TextView txtRecCurrencyLable, txtRecCurrencyValue;
    TextView txtRecAmountLable, txtRecAmountValue;

    TextView txtReciNameLable, txtReciNameValue;
    TextView txtReciEmailLable, txtReciEmailValue;

    TextView txtPayStatusLable, txtPayStatusValue;
    TextView txtDeliverStatusLable, txtDeliverStatusValue;

    /**
     * Filled from the "Data" argument. onCreateView reads all eight getters from it right after
     * binding the views, so callers are expected to supply it.
     */
    SendMoneyModel moneyModel = null;

    private static final String TAG = "OrderDetails";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_order_details, container, false);
        if (getArguments() != null)
        {
            // getInt falls back to 0 when "ID" is missing, so the title then reads "0"; an ID of
            // 125 gives the title "125". The true flag matches the other sub screens' SetAppBar
            // calls.
            HomeActivity.SetAppBar(String.valueOf(getArguments().getInt("ID", 0)), true);

            if (getArguments().getParcelable("Data") != null)
            {
                moneyModel = getArguments().getParcelable("Data");
                Log.e(TAG , "Data : " + moneyModel.toString());
            }
        }


        rlMain = (RelativeLayout) view.findViewById(R.id.rlMain);

        txtHeaderTitle = (TextView) view.findViewById(R.id.txtHeaderTitle);

        txtSendCurrencyLable = (TextView) view.findViewById(R.id.txtSendCurrencyLable);
        txtSendCurrencyValue = (TextView) view.findViewById(R.id.txtSendCurrencyValue);

        txtSendAmountLable = (TextView) view.findViewById(R.id.txtSendAmountLable);
        txtSendAmountValue = (TextView) view.findViewById(R.id.txtSendAmountValue);

        txtRecCurrencyLable = (TextView) view.findViewById(R.id.txtRecCurrencyLable);
        txtRecCurrencyValue = (TextView) view.findViewById(R.id.txtRecCurrencyValue);

        txtRecAmountLable = (TextView) view.findViewById(R.id.txtRecAmountLable);
        txtRecAmountValue = (TextView) view.findViewById(R.id.txtRecAmountValue);

        txtReciNameLable = (TextView) view.findViewById(R.id.txtReciNameLable);
        txtReciNameValue = (TextView) view.findViewById(R.id.txtReciNameValue);

        txtReciEmailLable = (TextView) view.findViewById(R.id.txtReciEmailLable);
        txtReciEmailValue = (TextView) view.findViewById(R.id.txtReciEmailValue);

        txtPayStatusLable = (TextView) view.findViewById(R.id.txtPayStatusLable);
        txtPayStatusValue = (TextView) view.findViewById(R.id.txtPayStatusValue);

        txtDeliverStatusLable = (TextView) view.findViewById(R.id.txtDeliverStatusLable);
        txtDeliverStatusValue = (TextView) view.findViewById(R.id.txtDeliverStatusValue);

        // transaction_details is a format string filled with "Transaction"; the eight setText
        // calls below copy the model's getters into the matching value views.
        txtHeaderTitle.setText(getString(R.string.transaction_details, "Transaction"));
        txtSendCurrencyValue.setText(moneyModel.getSendCurrency());
        txtSendAmountValue.setText(moneyModel.getSendAmount());
        txtRecCurrencyValue.setText(moneyModel.getReceiveCurrency());
        txtRecAmountValue.setText(moneyModel.getReceiveAmount());
        txtReciNameValue.setText(moneyModel.getRecName());
        txtReciEmailValue.setText(moneyModel.getRecEmail());
        txtPayStatusValue.setText(moneyModel.getPaymentStatus());
        txtDeliverStatusValue.setText(moneyModel.getReceiveStatus());

        // Declares that this fragment contributes to the options menu, so the host calls its menu
        // callbacks.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        SetTheme();
    }

    /**
     * headertextcolor doubles as the color for every value text, and textlabel for every label
     * text, so each pair contrasts in both modes. Night mode uses night text on the night
     * background with night accent labels. Day mode uses the night background color as text on
     * white with colorPrimary labels.
     */
    private void SetTheme()
    {
        int headertextcolor, mainbg, textlabel;
        if (Global.GetNightMode(homeactivity))
        {
            // Dark Mode on
            headertextcolor = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            mainbg = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            textlabel = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
        }
        else
        {
            // Dark mode off
            headertextcolor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            mainbg = ContextCompat.getColor(homeactivity, R.color.white);
            textlabel = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
        }
        // Every view used here is bound in onCreateView, which the framework runs before
        // onViewCreated calls this method.
        rlMain.setBackgroundColor(mainbg);

        txtHeaderTitle.setTextColor(headertextcolor);

        txtSendCurrencyLable.setTextColor(textlabel);
        txtSendCurrencyValue.setTextColor(headertextcolor);

        txtSendAmountLable.setTextColor(textlabel);
        txtSendAmountValue.setTextColor(headertextcolor);

        txtRecCurrencyLable.setTextColor(textlabel);
        txtRecCurrencyValue.setTextColor(headertextcolor);

        txtRecAmountLable.setTextColor(textlabel);
        txtRecAmountValue.setTextColor(headertextcolor);

        txtReciNameLable.setTextColor(textlabel);
        txtReciNameValue.setTextColor(headertextcolor);

        txtReciEmailLable.setTextColor(textlabel);
        txtReciEmailValue.setTextColor(headertextcolor);

        txtPayStatusLable.setTextColor(textlabel);
        txtPayStatusValue.setTextColor(headertextcolor);

        txtDeliverStatusLable.setTextColor(textlabel);
        txtDeliverStatusValue.setTextColor(headertextcolor);
    }
}
