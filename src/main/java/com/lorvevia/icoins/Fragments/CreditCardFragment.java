/*
 * A form whose fields depend on the deposit kind given in the arguments. It checks the input, then
 * either sends the card payment in one call or, for the other kinds, fetches a deposit reference
 * and records the deposit with it in a second call. All web calls answer through
 * onDelieverResponse, which tells them apart by their API id. Only the reference answer leads on
 * to another call; the others end in a toast with the server's message. Currency and kind are read
 * once in onCreateView and shape the labels, the request bodies and which fields are checked.
 */
package com.lorvevia.icoins.Fragments;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.Constants.WebConstans;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.CustomClass.Utility;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.WebServices.AsyncWebServiceCall;
import com.lorvevia.icoins.WebServices.DelieverResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The USD/EUR deposit form. "type" 1 pays by card; 3 (bank transfer) and 4 (cash deposit) get a
 * deposit reference and record the deposit, which is credited once the money arrives. "currency"
 * is 0 for USD and 1 for EUR.
 */
public class CreditCardFragment extends BaseFragment implements View.OnClickListener, DelieverResponse {

    private static final String TAG = "CreditCardFragment";

    /**
     * Views are found once in InitView; SetTheme sets their colours later.
     */
    RelativeLayout rlCreditCard;
    LinearLayout llCardDetails;
    TextView txtHeaderTitle, txtSubTitle, txtAmountLable, txtCardNumberLable, txtCardNameLable, txtExpiryLable, txtCvvLable, txtReference;
    EditText etAmount, etCardNumber, etCardName, etExpiry, etCvv;
    Button btnDeposit;

    /**
     * Deposit kind from the arguments: 1 is card, 3 is bank transfer, and anything else is handled
     * as cash.
     */
    int type;
    /**
     * The currency code sent in every request and shown in the amount label.
     */
    String currency;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_card, container, false);

        // The caller must set arguments; a missing type reads as 0 and gets the cash layout.
        type = getArguments().getInt("type");
        // Only 0 maps to USD, and 1 or any other value gives EUR; a missing key reads as 0, so it
        // gives USD.
        currency = getArguments().getInt("currency") == 0 ? "USD" : "EUR";

        InitView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after InitView, so every view that SetTheme colours already exists.
        SetTheme();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the title only when this screen's entry is on top of the back stack, so a resume
        // while another screen sits above leaves that screen's title alone.
        // Global.ManageBackStackFragment calls onResume again after a pop so this branch is
        // reached.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(
                getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null)
            if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().
                    getBackStackEntryCount() - 1).getName().equals(CreditCardFragment.class.getName())) {
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.deposit), true);
            }
    }

    //InitView method is used to Initiate view and Initiate all variable
    private void InitView(View view) {
        rlCreditCard = (RelativeLayout) view.findViewById(R.id.rlCreditCard);
        llCardDetails = (LinearLayout) view.findViewById(R.id.llCardDetails);

        txtHeaderTitle = (TextView) view.findViewById(R.id.txtHeaderTitle);
        txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);
        txtAmountLable = (TextView) view.findViewById(R.id.txtAmountLable);
        txtCardNumberLable = (TextView) view.findViewById(R.id.txtCardNumberLable);
        txtCardNameLable = (TextView) view.findViewById(R.id.txtCardNameLable);
        txtExpiryLable = (TextView) view.findViewById(R.id.txtExpiryLable);
        txtCvvLable = (TextView) view.findViewById(R.id.txtCvvLable);
        txtReference = (TextView) view.findViewById(R.id.txtReference);

        etAmount = (EditText) view.findViewById(R.id.etAmount);
        etCardNumber = (EditText) view.findViewById(R.id.etCardNumber);
        etCardName = (EditText) view.findViewById(R.id.etCardName);
        etExpiry = (EditText) view.findViewById(R.id.etExpiry);
        etCvv = (EditText) view.findViewById(R.id.etCvv);

        btnDeposit = (Button) view.findViewById(R.id.btnDeposit);
        btnDeposit.setOnClickListener(this);

        // dep_amount_in is a format string filled with the currency code.
        txtAmountLable.setText(getString(R.string.dep_amount_in, currency));

        // Only the card deposit takes card details; bank and cash deposits take the amount alone.
        switch (type) {
            case 1:
                txtHeaderTitle.setText(R.string.dep_credit_debit_card);
                txtSubTitle.setText(R.string.dep_card_detail);
                llCardDetails.setVisibility(View.VISIBLE);
                break;
            case 3:
                txtHeaderTitle.setText(R.string.dep_bank_transfer);
                txtSubTitle.setText(R.string.dep_bank_detail);
                llCardDetails.setVisibility(View.GONE);
                break;
            default:
                txtHeaderTitle.setText(R.string.dep_cash_deposit);
                txtSubTitle.setText(R.string.dep_cash_detail);
                llCardDetails.setVisibility(View.GONE);
                break;
        }

        // Fonts are replaced last, across the whole layout under rlCreditCard, after all texts are
        // set.
        CustomFontFamily.ReplaceFont(rlCreditCard, homeactivity);
    }

    private void SetTheme() {
        int iAccent, iText, iBg;
        GradientDrawable drawable;
        // In day mode the night background colour serves as the text colour, which gives dark text
        // on white.
        if (Global.GetNightMode(homeactivity)) {
            iAccent = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            iText = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            iBg = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
        } else {
            iAccent = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
            iText = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            iBg = ContextCompat.getColor(homeactivity, R.color.white);
        }
        drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
        drawable.setColor(iAccent);

        txtHeaderTitle.setTextColor(iAccent);
        txtSubTitle.setTextColor(iText);
        txtAmountLable.setTextColor(iText);
        txtCardNumberLable.setTextColor(iText);
        txtCardNameLable.setTextColor(iText);
        txtExpiryLable.setTextColor(iText);
        txtCvvLable.setTextColor(iText);
        txtReference.setTextColor(iAccent);

        // The button text takes the page background colour so it stands out on the accent-coloured
        // button.
        btnDeposit.setBackground(drawable);
        btnDeposit.setTextColor(iBg);

        rlCreditCard.setBackgroundColor(iBg);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDeposit) {
            // The amount is only checked for being empty after trimming; its format and value are
            // left to the server.
            if (etAmount.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), "Please enter deposit amount", Toast.LENGTH_SHORT).show();
            } else if (type == 1) {
                if (etCardNumber.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter card number", Toast.LENGTH_SHORT).show();
                } else if (etCardName.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter name on card", Toast.LENGTH_SHORT).show();
                } else if (etExpiry.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter expiry date", Toast.LENGTH_SHORT).show();
                } else if (etCvv.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter cvv", Toast.LENGTH_SHORT).show();
                } else if (Utility.isConnected(getActivity())) {
                    CallCardPayment();
                } else {
                    Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
                }
            } else if (Utility.isConnected(getActivity())) {
                CallGenerateId();
            } else {
                Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void CallCardPayment() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The amount is sent as the trimmed text, not as a number, so " 25.50 " goes out as
            // "25.50".
            jsonObject.put("currency", currency);
            jsonObject.put("amount", etAmount.getText().toString().trim());
            jsonObject.put("card_number", etCardNumber.getText().toString().trim());
            jsonObject.put("card_name", etCardName.getText().toString().trim());
            jsonObject.put("expiry_date", etExpiry.getText().toString().trim());
            jsonObject.put("cvv", etCvv.getText().toString().trim());

            // The answer arrives in onDelieverResponse under API_CARD_PAYMENT. Because it is not
            // the reference call, it ends in a message toast.
            AsyncWebServiceCall call = new AsyncWebServiceCall(this, WebConstans.URL_CARD_PAYMENT, WebConstans.API_CARD_PAYMENT, jsonObject, true, "Processing...");
            call.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void CallGenerateId() {
        // Sends no body; the answer carries the reference in data and comes back under
        // API_GET_DIPOSIT_ID.
        AsyncWebServiceCall call = new AsyncWebServiceCall(this, WebConstans.URL_GET_DIPOSIT_ID, WebConstans.API_GET_DIPOSIT_ID, true, "Processing...");
        call.execute();
    }

    /**
     * Called only from onDelieverResponse once a reference has arrived. The amount is read from
     * the field again at this point, so an edit made while waiting is what gets sent.
     */
    private void CallDeposit(String depositId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("currency", currency);
            jsonObject.put("amount", etAmount.getText().toString().trim());
            // Type 3 is sent as bank_transfer and every other non-card type as cash_deposit,
            // matching the layout chosen in InitView.
            jsonObject.put("payment_method", type == 3 ? "bank_transfer" : "cash_deposit");
            jsonObject.put("deposit_id", depositId);

            AsyncWebServiceCall call = new AsyncWebServiceCall(this, WebConstans.URL_DIPOSIT, WebConstans.API_DIPOSIT, jsonObject, true, "Processing...");
            call.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDelieverResponse(int id, int responseCode, Object response, String error, Bundle payload) {
        // A null response gets the generic toast whichever of the three calls it came from, since
        // the id is not checked first.
        if (response == null) {
            Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e(TAG, response.toString());
        try {
            // The answer is parsed from its string form, so either a JSONObject or JSON text
            // works.
            JSONObject jsonObject = new JSONObject(response.toString());
            // The reference comes first; the deposit is recorded under it, and shown to the user,
            // who quotes it when paying in.
            if (id == WebConstans.API_GET_DIPOSIT_ID && jsonObject.getBoolean("flag")) {
                // data holds the reference itself as a string.
                String depositId = jsonObject.getString("data");
                txtReference.setText(getString(R.string.dep_reference, depositId));
                txtReference.setVisibility(View.VISIBLE);
                // The reference is shown before the deposit call starts, so it stays visible even
                // if that call fails.
                CallDeposit(depositId);
            } else {
                // Card payment and deposit answers, and a reference answer with flag false, all
                // end here with the server's message; a missing flag or message throws and is only
                // printed.
                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
