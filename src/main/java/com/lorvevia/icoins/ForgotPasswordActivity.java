/*
 * Collects an email address and asks the server to send a password reset mail. The send button
 * checks the address format and connectivity before CallForgotPassword posts a JSON body through
 * AsyncWebServiceCall. The activity passes itself as the DelieverResponse listener, so the reply
 * comes back to onDelieverResponse tagged with API_FORGOT_PASSWORD. Any reply with a flag shows
 * the server's message, and a true flag also closes the screen.
 */
package com.lorvevia.icoins;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.WebConstans;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.CustomClass.Utility;
import com.lorvevia.icoins.WebServices.AsyncWebServiceCall;
import com.lorvevia.icoins.WebServices.DelieverResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements DelieverResponse {

    ImageView ivBack;
    LinearLayout forgotPasswordMainLayout;
    EditText etEmail;
    Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);
        InitView();
    }

    @Override
    public void onDelieverResponse(int id, int statusCode, Object result, String errorMsg, Bundle header) {
        // Only replies to the reset request are handled; any other id is ignored.
        if (id == WebConstans.API_FORGOT_PASSWORD) {
            if (result != null) {
                Log.e("TAG", result.toString());

                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // A reply without a flag key shows nothing. The message is shown before the
                    // flag is read, so a false flag keeps the screen open with the server's
                    // explanation. A flag that is not a boolean throws JSONException after the
                    // toast, which is only logged.
                    if (jsonObject.has("flag")) {
                        Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        if (jsonObject.getBoolean("flag")) {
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
        forgotPasswordMainLayout = (LinearLayout) findViewById(R.id.forgotPasswordMainLayout);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        etEmail = (EditText) findViewById(R.id.etEmail);
        btnSend = (Button) findViewById(R.id.btnSend);

        CustomFontFamily.ReplaceFont(forgotPasswordMainLayout, this);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The email format is checked before connectivity, so an invalid address gets its
                // own message even while offline.
                if (Utility.isValidEmail(etEmail.getText().toString())) {
                    if (Utility.isConnected(ForgotPasswordActivity.this)) {
                        CallForgotPassword();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, "enter a valid email id", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void CallForgotPassword() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("email", etEmail.getText().toString());

            AsyncWebServiceCall call = new AsyncWebServiceCall(this, "https://icoins.example/api/v1/sendPasswordResetMail", WebConstans.API_FORGOT_PASSWORD, jsonObject, true, "SENDING MAIL");
            call.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
