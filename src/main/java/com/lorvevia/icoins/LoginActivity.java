/*
 * Runs a login screen that checks the email, password and terms checkbox, then posts the
 * credentials as JSON through a Volley queue. onClick sends the login button to requestLogin,
 * which creates the queue once and passes control to requestToActivate to build and send the
 * request. On a flagged success the listener saves the token and login flag in TinyDB, writes the
 * user object to Realm, records each wallet's setup state and opens HomeActivity. When the
 * server's error body asks for two factor auth, a dialog collects a code and the same path runs
 * again with isAuth true, so the error listener can tell a first attempt from a code attempt.
 * onDestroy closes Realm and stops the queue.
 */
package com.lorvevia.icoins;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.icoins.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvevia.icoins.Constants.AppConstants;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.Constants.WebConstans;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.CustomClass.TinyDB;
import com.lorvevia.icoins.CustomClass.Utility;
import com.lorvevia.icoins.Fragments.WebviewFragment;
import com.lorvevia.icoins.ModelClasses.UserModel;
import com.lorvevia.icoins.WebServices.AsyncWebServiceCall;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout loginMainLayout;
    Button btnRegister, btnLogin;
    EditText etEmail, etPassword;
    TextView txtForgot, txtTermsCondition;
    CheckBox cbTermsCondition;
    /**
     * Replaced by each showProgressDialog call, so hideProgressDialog always acts on the dialog
     * created most recently.
     */
    ProgressDialog pDialog;
    /**
     * Null until the first login attempt reaches requestLogin, which creates it; it may still be
     * null when onDestroy runs.
     */
    RequestQueue queue;

    String tokan;
    /**
     * Key-value store for the auth token, the isLoggedIn flag and one setup flag per wallet
     * currency, all written in the success listener.
     */
    TinyDB tinyDB;
    /**
     * Opened in onCreate and closed in onDestroy; the success listener writes the user into it, so
     * it must stay open while a request is in flight.
     */
    Realm realm;
    private static final String TAG = "LoginActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        realm = Realm.getInstance(AppConstants.realmConfig);
        tinyDB = new TinyDB(LoginActivity.this);
        InitView();
        // Must follow InitView, because it styles btnLogin and btnRegister, which stay null until
        // InitView finds them.
        SetTheme();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Checks run in order (email, then password length, then checkbox), and only the
                // first failing one is shown as a toast.
                if (!Utility.isValidEmail(etEmail.getText().toString())) {
                    Toast.makeText(LoginActivity.this, "Enter a valid email id", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().trim().length() < 6) {
                    Toast.makeText(LoginActivity.this, "Enter at least 6 digit long passowrd", Toast.LENGTH_SHORT).show();
                } else if (!cbTermsCondition.isChecked()) {
                    Toast.makeText(LoginActivity.this, "Please agree our terms & conditions", Toast.LENGTH_SHORT).show();
                } else {
                    if (isNetworkAvailable()) {
                        // First attempt, so isAuth is false and the code is empty; the body
                        // carries no "code" key.
                        requestLogin("https://api.example/api/v1/login", false, "", "Login...");
                    } else {
                        performCheckConnection();
                    }
                }
                break;
            case R.id.btnRegister:
                // Finishing first takes this screen off the back stack, so Back from
                // RegisterActivity does not return here.
                finish();
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.txtForgot:
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                break;
            case R.id.txtTermsCondition:
                // The web view fragment gets a back flag and the terms-of-service type, and it is
                // added over the activity's root content view.
                Bundle mArgs = new Bundle();
                mArgs.putBoolean("isBackShow", true);
                mArgs.putInt("type", Global.WebviewType.TermsAndService.getValue());
                WebviewFragment fragment = new WebviewFragment();
                fragment.setArguments(mArgs);
                AddFragment(android.R.id.content, fragment, WebviewFragment.class.getName(), true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isClosed check keeps close from running on a Realm instance that is already closed.
        if (!realm.isClosed()) {
            realm.close();
        }
        Global.StopQueue(queue);
    }

    private void SetTheme() {
        // The casts need both drawable resources to be shape drawables; any other type throws
        // ClassCastException here.
        GradientDrawable drawableLogin = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.btn_pink_rounded);
        drawableLogin.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

        GradientDrawable drawableRegister = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.btn_gray_rounded);
        drawableRegister.setColor(ContextCompat.getColor(this, R.color.colorGrey));


        btnLogin.setBackground(drawableLogin);
        btnLogin.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.white));

        btnRegister.setBackground(drawableRegister);
        btnRegister.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.colorPrimary));
    }

    void InitView() {
        loginMainLayout = (LinearLayout) findViewById(R.id.loginMainLayout);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);

        txtForgot = (TextView) findViewById(R.id.txtForgot);
        txtTermsCondition = (TextView) findViewById(R.id.txtTermsCondition);

        cbTermsCondition = (CheckBox) findViewById(R.id.cbTermsCondition);

        // Set Custom Font
        CustomFontFamily.ReplaceFont(loginMainLayout, LoginActivity.this);

        // The checkbox gets no listener; its state is read only when login is tapped.
        btnRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        txtForgot.setOnClickListener(this);
        txtTermsCondition.setOnClickListener(this);
    }

    /**
     * Builds the same JSON body as requestToActivate, adding "code" only when isAuth is true, and
     * hands it to AsyncWebServiceCall under the login service id; that class handles the reply.
     * isAuth must not be null, because the if unboxes it.
     */
    public void CallLoginApi(final Boolean isAuth, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", etEmail.getText().toString());
            jsonObject.put("password", etPassword.getText().toString());

            if (isAuth) {
                jsonObject.put("code", code);
            }

            AsyncWebServiceCall webServiceCall = new AsyncWebServiceCall(this,
                    "https://api.example/api/v1/login",
                    WebConstans.API_LOGIN,
                    jsonObject,
                    true,
                    "Login in..");
            webServiceCall.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            // Because && binds tighter than ||, this reads as mobile || (wifi && connected); since
            // the connection was already checked, it returns true for mobile or Wi-Fi and false
            // for other types such as Ethernet, even when they are connected.
            return netInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    || netInfo.getType() == ConnectivityManager.TYPE_WIFI
                    && netInfo.isConnected();
        }
        return false;
    }

    //Show Connection Failed Message
    private void performCheckConnection() {
        Toast.makeText(LoginActivity.this, "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a non-cancelable progress dialog with the given message.
     */
    public void showProgressDialog(String message) {
        // The dialog cannot be cancelled, so Back cannot close it; only hideProgressDialog, called
        // from either Volley listener, dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        if (!pDialog.isShowing()) {
            pDialog.show();
        }

    }

    private void hideProgressDialog() {
        // Needs pDialog to be non-null; both callers are listeners that run only after
        // requestToActivate has shown a dialog.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /*
    * Request Authenticate
    * */
    private void requestLogin(String url, final Boolean isAuth, final String code, String message) {
        if (isNetworkAvailable()) {
            // One request queue serves every attempt on this screen; onDestroy stops it.
            if (queue == null) queue = Volley.newRequestQueue(this);
            requestToActivate(url, isAuth, code, message);
        } else {
            // No request is made and the progress dialog is never shown, so nothing needs to be
            // hidden.
            performCheckConnection();
        }
    }

    /*
    * Request Authenticate
    * */
    private void requestToActivate(String url, final Boolean isAuth, final String code, String message) {
        // Only requestLogin calls this method, and it does so after creating the queue, so
        // queue.add at the end has a queue to use.
        showProgressDialog(message);
        Log.e("LoginActivity", "URL : " + url);
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("email", etEmail.getText().toString());
            jsonBody.put("password", etPassword.getText().toString());
            // "code" is added only on the two-factor retry; its presence is what sets the second
            // attempt apart on the wire.
            if (isAuth) {
                jsonBody.put("code", code);
            }
            Log.e("LoginActivity", "Json : " + jsonBody.optString("email"));
            // Volley delivers both listeners on the main thread, so the UI calls and the Realm
            // writes inside them run on the thread that opened realm.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,

                    //============================RESPONCE=================================
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            hideProgressDialog();
                            Log.e("LoginActivity", "Response flag : " + response.optBoolean("flag"));

                            try {
                                // Only a response with "flag" true does anything beyond dismissing
                                // the dialog; a missing or false flag leaves the user on this
                                // screen without a message.
                                if (response.has("flag")) {
                                    if (response.optBoolean("flag")) {
                                        JSONObject data = response.getJSONObject("data");
                                        // Saves the token before the user and wallets are
                                        // processed, so a later JSONException still leaves the
                                        // token stored.
                                        tinyDB.putString("token", data.getString("token"));
                                        JSONObject jsonObject = data.getJSONObject("user");
                                        Log.e("LoginActivity", "User Data : " + jsonObject.toString());
                                        // createOrUpdateObjectFromJson inserts the user or updates
                                        // the row with the same primary key; the transaction
                                        // around it is required for any Realm write.
                                        realm.beginTransaction();
                                        realm.createOrUpdateObjectFromJson(UserModel.class, jsonObject);
                                        realm.commitTransaction();
                                        tinyDB.remove("isLoggedIn");
                                        tinyDB.putBoolean("isLoggedIn", true);
                                        // getString on the "wallets" array returns its JSON text,
                                        // which is parsed again into a JSONArray. For example
                                        // [{"currency":"USD","setup_done":true}] gives one wallet,
                                        // "usd", and isUSDSetup becomes true.
                                        JSONArray wallets = new JSONArray(jsonObject.getString("wallets"));
                                        for (int i = 0; i < wallets.length(); i++) {
                                            JSONObject wallet = new JSONObject(wallets.getString(i));
                                            // Lowercasing makes the match case-insensitive. A
                                            // currency not listed here is skipped, and a currency
                                            // missing from the response keeps whatever flag was
                                            // stored before.
                                            switch (wallet.getString("currency").toLowerCase()) {
                                                case "usd":
                                                    if (wallet.getBoolean("setup_done")) {
                                                        tinyDB.remove("isUSDSetup");
                                                        tinyDB.putBoolean("isUSDSetup", true);
                                                    } else {
                                                        tinyDB.remove("isUSDSetup");
                                                        tinyDB.putBoolean("isUSDSetup", false);
                                                    }
                                                    break;
                                                case "eur":
                                                    if (wallet.getBoolean("setup_done")) {
                                                        tinyDB.remove("isEURSetup");
                                                        tinyDB.putBoolean("isEURSetup", true);
                                                    } else {
                                                        tinyDB.remove("isEURSetup");
                                                        tinyDB.putBoolean("isEURSetup", false);
                                                    }
                                                    break;
                                                case "btc":
                                                    if (wallet.getBoolean("setup_done")) {
                                                        tinyDB.remove("isBTCSetup");
                                                        tinyDB.putBoolean("isBTCSetup", true);
                                                    } else {
                                                        tinyDB.remove("isBTCSetup");
                                                        tinyDB.putBoolean("isBTCSetup", false);
                                                    }
                                                    break;
                                                case "xlm":
                                                    if (wallet.getBoolean("setup_done")) {
                                                        // The xlm state is stored under the key isXMLSetup,
                                                        // so readers must use that exact key.
                                                        tinyDB.remove("isXMLSetup");
                                                        tinyDB.putBoolean("isXMLSetup", true);
                                                    } else {
                                                        tinyDB.remove("isXMLSetup");
                                                        tinyDB.putBoolean("isXMLSetup", false);
                                                    }
                                                    break;
                                                case "eth":
                                                    if (wallet.getBoolean("setup_done")) {
                                                        tinyDB.remove("isETHSetup");
                                                        tinyDB.putBoolean("isETHSetup", true);
                                                    } else {
                                                        tinyDB.remove("isETHSetup");
                                                        tinyDB.putBoolean("isETHSetup", false);
                                                    }
                                                    break;
                                                case "xrp":
                                                    if (wallet.getBoolean("setup_done")) {
                                                        tinyDB.remove("isXRPSetup");
                                                        tinyDB.putBoolean("isXRPSetup", true);
                                                    } else {
                                                        tinyDB.remove("isXRPSetup");
                                                        tinyDB.putBoolean("isXRPSetup", false);
                                                    }
                                                    break;
                                            }
                                        }
                                        // getBoolean throws if "wallet_setup_done" is absent;
                                        // control then jumps to the catch, so finish and
                                        // navigation are skipped even though the token, user and
                                        // flags are already saved.
                                        Log.e("LoginActivity", "Inside of true " + jsonObject.getBoolean("wallet_setup_done"));


                                        // Finishing before starting HomeActivity keeps the login
                                        // screen off the back stack.
                                        finish();
                                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                        // The toast uses the server's "message"; if that key is
                                        // missing, only this toast is lost, because navigation has
                                        // already started.
                                        Toast.makeText(LoginActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    //====================================Error code responce==============
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideProgressDialog();
                            Log.e("Error Msg", "IsAuth : " + String.valueOf(isAuth));
                            // An error with no server answer (no connection, a failed handshake or
                            // a timeout) is shown as a general failure. Otherwise a failed first
                            // attempt may be the server asking for a second factor; once a code
                            // has been sent, any answered error is shown as an invalid code.
                            if (error.networkResponse == null) {
                                Toast.makeText(LoginActivity.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                            } else if (!isAuth) {
                                try {
                                    // The error body is decoded as UTF-8 and parsed as JSON, and
                                    // only its "error" string decides what to show.
                                    String responseBody = new String(error.networkResponse.data, "utf-8");
                                    Log.e("Error Data", responseBody);
                                    JSONObject data = new JSONObject(responseBody);
                                    String msgError = "" + data.getString("error");
                                    // The comparison ignores case but needs this exact phrase; any
                                    // other wording falls through.
                                    if (msgError.equalsIgnoreCase("Two factor auth required")) {
                                        View promptView = getLayoutInflater().inflate(R.layout.auth_prompt, null);
                                        final EditText etCode = (EditText) promptView.findViewById(R.id.etCode);
                                        Button btnClose = (Button) promptView.findViewById(R.id.btnClose);
                                        // Looked up in promptView, so this is the dialog's submit
                                        // button, not the activity's btnLogin with the same id.
                                        Button btnSubmit = (Button) promptView.findViewById(R.id.btnLogin);

                                        final AlertDialog alertD = new AlertDialog.Builder(LoginActivity.this).create();
                                        alertD.setView(promptView);
                                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                // An empty or all-space code is rejected here, but
                                                // the code sent is the untrimmed text.
                                                if (etCode.getText().toString().trim().length() == 0) {
                                                    Toast.makeText(LoginActivity.this, "Enter code", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // The dialog is not dismissed, so after an "Invalid
                                                    // code" toast the user can enter another code and
                                                    // submit again.
                                                    requestLogin("https://api.example/api/v1/login", true, etCode.getText().toString(), "Authenticating...");
                                                }
                                            }
                                        });
                                        btnClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertD.dismiss();
                                            }
                                        });
                                        // Not cancelable, so Back and outside taps do not close
                                        // it; only the Close button does.
                                        alertD.setCancelable(false);
                                        alertD.show();

                                    } else if (msgError.equalsIgnoreCase("Invalid Credentials! Try again.")) {
                                        Toast.makeText(LoginActivity.this, msgError, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON or has no "error" key is only
                                    // logged; the user sees no message.
                                    Log.e("JsnE", e.getMessage());
                                } catch (UnsupportedEncodingException e) {

                                }
                            } else {
                                // On the code attempt, any error the server answers is shown as an
                                // invalid code, whatever the body says.
                                Toast.makeText(LoginActivity.this, "Invalid code, Please try again", Toast.LENGTH_SHORT).show();
                            }
                            Log.e("ERROR", "error => " + error.toString());
                        }
                    });

            // 30 s timeout and no retry, so a request that gets no answer ends in the error
            // listener instead of waiting without limit, and a timed-out POST is not resent.
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);

            // The request runs on the shared queue; stopping it in onDestroy affects requests
            // still waiting in it.
            queue.add(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
