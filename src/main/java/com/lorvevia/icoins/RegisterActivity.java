/*
 * Checks the sign-up form and posts it as JSON through AsyncWebServiceCall. The answer arrives in
 * onDelieverResponse under the API_REGISTRATION id. Every way out, the back key, the back arrow or
 * a successful sign-up, goes through OpenLogin, which closes this activity and starts
 * LoginActivity.
 */
package com.lorvevia.icoins;

import android.content.Intent;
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

/**
 * Signs a new user up. Login finished itself before opening this screen, so leaving it, done or
 * not, opens the login screen again.
 */
public class RegisterActivity extends AppCompatActivity implements DelieverResponse {

    ImageView ivBack;
    LinearLayout registerMainLayout;
    EditText etFirstName, etLastName, etEmail, etPassword;
    Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        InitView();
    }

    @Override
    public void onBackPressed() {
        // Overridden without calling super, so the back key never just finishes. It always opens
        // login.
        OpenLogin();
    }

    @Override
    public void onDelieverResponse(int id, int statusCode, Object result, String errorMsg, Bundle header) {
        // Other ids and a null result are ignored without any message.
        if (id == WebConstans.API_REGISTRATION && result != null) {
            Log.e("TAG", result.toString());
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                // A response without "flag" shows nothing. With "flag", the server's message is
                // toasted whether or not the sign-up succeeded.
                if (jsonObject.has("flag")) {
                    Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    // getBoolean throws JSONException if flag is not a boolean. The catch below
                    // only logs it, and the screen stays open.
                    if (jsonObject.getBoolean("flag")) {
                        OpenLogin();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void InitView() {
        registerMainLayout = (LinearLayout) findViewById(R.id.registerMainLayout);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastName = (EditText) findViewById(R.id.etLastName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        CustomFontFamily.ReplaceFont(registerMainLayout, this);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenLogin();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure. For example, a blank last
                // name is reported before a bad email, and the connection is checked only once all
                // three fields pass.
                if (etFirstName.getText().toString().trim().isEmpty() || etLastName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, "Enter your first and last name", Toast.LENGTH_SHORT).show();
                } else if (!Utility.isValidEmail(etEmail.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "Enter a valid email id", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().trim().length() < 6) {
                    // The length test uses the trimmed password, so "  abc  " counts as 3 and
                    // fails. A password that passes is still sent untrimmed.
                    Toast.makeText(RegisterActivity.this, "Enter at least 6 digit long passowrd", Toast.LENGTH_SHORT).show();
                } else if (Utility.isConnected(RegisterActivity.this)) {
                    CallRegister();
                } else {
                    Toast.makeText(RegisterActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void CallRegister() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The names are sent trimmed. Email and password are sent exactly as typed.
            jsonObject.put("first_name", etFirstName.getText().toString().trim());
            jsonObject.put("last_name", etLastName.getText().toString().trim());
            jsonObject.put("email", etEmail.getText().toString());
            jsonObject.put("password", etPassword.getText().toString());

            AsyncWebServiceCall call = new AsyncWebServiceCall(this, WebConstans.REGISTER_URL, WebConstans.API_REGISTRATION, jsonObject, true, "REGISTERING");
            // The call runs asynchronously, and its result comes back through onDelieverResponse
            // on this activity.
            call.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void OpenLogin() {
        // finish and then startActivity together replace this screen with a new LoginActivity
        // instead of returning to an earlier one.
        finish();
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
    }
}
