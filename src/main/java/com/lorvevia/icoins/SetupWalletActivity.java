/*
 * Lets the user set up one wallet currency. onCreate fetches the set-up charges, and the spinner
 * shows the charge for the selected wallet. The button posts the set-up for that currency. Both
 * requests report under the same id, API_WALLET_SETUP, so onDelieverResponse tells them apart by
 * the header. The charges call passes no payload and gets a null header. The set-up call passes a
 * Bundle holding the currency, which comes back as header and names the TinyDB flag to set before
 * the activity finishes.
 */
package com.lorvevia.icoins;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.WebConstans;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.CustomClass.TinyDB;
import com.lorvevia.icoins.CustomClass.Utility;
import com.lorvevia.icoins.WebServices.AsyncWebServiceCall;
import com.lorvevia.icoins.WebServices.DelieverResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up one of the user's wallets: the user picks the wallet, sees its set-up charge and sets it
 * up. On success the wallet's flag is stored under the TinyDB key LoginActivity uses for it and the
 * screen closes.
 */
public class SetupWalletActivity extends AppCompatActivity implements DelieverResponse {

    ImageView ivBack;
    LinearLayout setupWalletMainLayout;
    Spinner spWallet;
    TextView txtSetupCharge;
    Button btnSetup;
    TinyDB tinyDB;
    /** Set-up charge per lower-case currency, as the server sent it; null until it arrives. */
    JSONObject setupCharges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_wallet);
        tinyDB = new TinyDB(this);
        InitView();
        // Runs after InitView, so txtSetupCharge exists when the charges arrive and
        // ShowSetupCharge fills it.
        CallSetupCharges();
    }

    @Override
    public void onDelieverResponse(int id, int statusCode, Object result, String errorMsg, Bundle header) {
        // Both requests share this id. The branch below picks between them by whether header is
        // null.
        if (id == WebConstans.API_WALLET_SETUP) {
            if (result != null) {
                Log.e("TAG", result.toString());

                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The charges GET is sent without a payload; the set-up POST carries the
                    // currency it set up.
                    if (header == null) {
                        if (jsonObject.optBoolean("flag")) {
                            // "data" holds the charge table as a JSON string, so it is parsed
                            // again. If "data" is missing or is not JSON, the catch only logs it
                            // and the label stays empty.
                            setupCharges = new JSONObject(jsonObject.getString("data"));
                            ShowSetupCharge();
                        }
                    } else if (jsonObject.has("flag")) {
                        Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        if (jsonObject.getBoolean("flag")) {
                            // The currency echoed in the header is the one that was sent, not
                            // whatever the spinner shows now. This keeps the stored flag right
                            // even if the selection changed while the call ran.
                            tinyDB.putBoolean(setupKey(header.getString("currency")), true);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void InitView() {
        setupWalletMainLayout = (LinearLayout) findViewById(R.id.setupWalletMainLayout);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        spWallet = (Spinner) findViewById(R.id.spWallet);
        txtSetupCharge = (TextView) findViewById(R.id.txtSetupCharge);
        btnSetup = (Button) findViewById(R.id.btnSetup);

        CustomFontFamily.ReplaceFont(setupWalletMainLayout, this);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        spWallet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every selection change re-reads setupCharges. Before the charges arrive, this
                // clears the label.
                ShowSetupCharge();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isConnected(SetupWalletActivity.this)) {
                    CallSetupWallet();
                } else {
                    Toast.makeText(SetupWalletActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The chosen wallet's currency in lower case, as the server and LoginActivity name it. */
    private String selectedCurrency() {
        // The spinner label is lower-cased, so "BTC" becomes "btc". That is the form used both as
        // a charges key and as the currency sent.
        return spWallet.getSelectedItem().toString().toLowerCase();
    }

    private void ShowSetupCharge() {
        // The label shows a charge only when the table has the selected currency. For example,
        // with charges {"btc":"0.001"} and BTC selected, the label shows the setupCharge string
        // with 0.001. With EUR selected, the label is blank.
        if (setupCharges != null && setupCharges.has(selectedCurrency())) {
            txtSetupCharge.setText(getString(R.string.setupCharge, setupCharges.optString(selectedCurrency())));
        } else {
            txtSetupCharge.setText("");
        }
    }

    /** The TinyDB key LoginActivity stores each wallet's set-up flag under; xlm is "isXMLSetup". */
    private String setupKey(String currency) {
        // Any currency not listed, not just xlm, falls to the default key "isXMLSetup".
        switch (currency) {
            case "usd":
                return "isUSDSetup";
            case "eur":
                return "isEURSetup";
            case "btc":
                return "isBTCSetup";
            case "eth":
                return "isETHSetup";
            case "xrp":
                return "isXRPSetup";
            default:
                return "isXMLSetup";
        }
    }

    private void CallSetupCharges() {
        if (Utility.isConnected(this)) {
            // This constructor takes no payload, which is why this response arrives with a null
            // header.
            AsyncWebServiceCall call = new AsyncWebServiceCall(this, WebConstans.URL_SETUP_CHARGES, WebConstans.API_WALLET_SETUP, true, "Receiving charges...");
            call.execute();
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void CallSetupWallet() {
        JSONObject jsonObject = new JSONObject();

        try {
            String currency = selectedCurrency();
            jsonObject.put("currency", currency);
            Bundle payload = new Bundle();
            // The same currency goes both in the JSON body and in the payload Bundle. The payload
            // is what onDelieverResponse later reads as header.getString("currency").
            payload.putString("currency", currency);

            AsyncWebServiceCall call = new AsyncWebServiceCall(this, WebConstans.URL_SETUP_WALLET, WebConstans.API_WALLET_SETUP, jsonObject, true, "Setting up wallet...", payload);
            call.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
