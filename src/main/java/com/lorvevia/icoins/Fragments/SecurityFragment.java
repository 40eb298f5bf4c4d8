package com.lorvevia.icoins.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view fields, the shared preferences, one reused progress dialog and one lazily created
 * request queue, and is itself the click listener for all three buttons.
 */
public class SecurityFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These view fields stay null until onCreateView binds them, so SetTheme, onClick and the
     * response callbacks all depend on onCreateView having run first.
     */
    RelativeLayout rlSecurityMain;
    LinearLayout llGoogleAuthDetails;
    ImageView ivLock;
    ImageView ivQrCode;
    EditText etCode;
    TextView tvTwoFactorAuth;
    TextView tvGoogleAuth;
    TextView tvGoogleAuthEnable,tvSmsAuthEnable;
    TextView tvNote;
    TextView tvSecretCode;
    TextView tvSecretCodeValue;
    TextView tvQrCode;
    TextView tvEnterCode;
    TextView tvSmsAuth;
    Button btnGoogleAuth;
    Button btnSmsAuth;
    Button btnActivate;

    /**
     * Only the most recently created dialog is held here, and hideProgressDialog dismisses only
     * that one.
     */
    ProgressDialog pDialog;
    /**
     * Keys used here are "isEnable" (app factor on), "sCode" (its secret) and "isSmsDisable" (SMS
     * off, which defaults to true when the key is absent).
     */
    SharedPreferences pref;
    private static final String TAG = "SecurityFragment";
    /**
     * Stays null until the first request, then is reused by all three request paths and handed to
     * Global.StopQueue in onDestroy.
     */
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_security, container, false);
        HomeActivity.SetAppBar("Security",true);
        // The preferences are read through homeactivity, so that field must already be set when
        // the view is built.
        pref = homeactivity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        rlSecurityMain = (RelativeLayout)v.findViewById(R.id.rlSecurityMain);
        llGoogleAuthDetails = (LinearLayout)v.findViewById(R.id.llGoogleAuthDetails);
        ivLock = (ImageView)v.findViewById(R.id.ivLock);
        ivQrCode = (ImageView)v.findViewById(R.id.ivQrCode);
        etCode = (EditText)v.findViewById(R.id.etCode);
        tvTwoFactorAuth = (TextView)v.findViewById(R.id.tvTwoFactorAuth);
        tvGoogleAuth = (TextView)v.findViewById(R.id.tvGoogleAuth);
        tvGoogleAuthEnable = (TextView)v.findViewById(R.id.tvGoogleAuthEnable);
        tvSmsAuthEnable = (TextView)v.findViewById(R.id.tvSmsAuthEnable);
        tvNote = (TextView)v.findViewById(R.id.tvNote);
        tvSecretCode = (TextView)v.findViewById(R.id.tvSecretCode);
        tvSecretCodeValue = (TextView)v.findViewById(R.id.tvSecretCodeValue);
        tvEnterCode = (TextView)v.findViewById(R.id.tvEnterCode);
        tvSmsAuth = (TextView)v.findViewById(R.id.tvSmsAuth);
        tvQrCode = (TextView)v.findViewById(R.id.tvQrCode);
        btnGoogleAuth = (Button)v.findViewById(R.id.btnGoogleAuth);
        btnSmsAuth = (Button)v.findViewById(R.id.btnSmsAuth);
        btnActivate = (Button)v.findViewById(R.id.btnActivate);
        // One listener serves all three buttons, and onClick tells them apart by view id.
        btnGoogleAuth.setOnClickListener(this);
        btnSmsAuth.setOnClickListener(this);
        btnActivate.setOnClickListener(this);

        // One format string is used for both status labels, filled with "Google" for one and "SMS"
        // for the other.
        tvGoogleAuthEnable.setText(getString(R.string.google_authenticator_is_enabled,"Google"));
        tvSmsAuthEnable.setText(getString(R.string.google_authenticator_is_enabled,"SMS"));

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only restyles the Activate button and never disables it. For example, typing a
                // single space gives length 1 and the active style, but onClick trims that to
                // length 0 and shows the "Please enter your code" toast instead of sending.
                if(s.length()>0){
                    // The filled style uses the night accent with black text in night mode and the
                    // primary colour with white text otherwise. Clearing the field falls back to
                    // the grey "disabled" look in either mode.
                    if(Global.GetNightMode(homeactivity)){
                        GradientDrawable btnAcivate = (GradientDrawable) ContextCompat.getDrawable(homeactivity,R.drawable.solid_color_button);
                        btnAcivate.setColor(ContextCompat.getColor(homeactivity,R.color.colorNightAccent));
                        btnActivate.setBackground(btnAcivate);
                        btnActivate.setTextColor(ContextCompat.getColor(homeactivity,R.color.black));
                    }else{
                        GradientDrawable btnAcivate = (GradientDrawable) ContextCompat.getDrawable(homeactivity,R.drawable.solid_color_button);
                        btnAcivate.setColor(ContextCompat.getColor(homeactivity,R.color.colorPrimary));
                        btnActivate.setBackground(btnAcivate);
                        btnActivate.setTextColor(ContextCompat.getColor(homeactivity,R.color.white));
                    }
                } else {
                    GradientDrawable btnAcivate = (GradientDrawable) ContextCompat.getDrawable(homeactivity,R.drawable.default_button_drawable);
                    btnAcivate.setColor(ContextCompat.getColor(homeactivity,R.color.colorDisable));
                    btnActivate.setBackground(btnAcivate);
                    btnActivate.setTextColor(ContextCompat.getColor(homeactivity,R.color.black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Rebuilds the app-factor section from stored state, so a reopened screen shows the saved
        // secret and its QR code without a server call.
        if(pref.getBoolean("isEnable",false)){
            tvSecretCodeValue.setText(pref.getString("sCode",""));
            // Removes any background resource so that only the generated QR bitmap is drawn in the
            // image view.
            ivQrCode.setBackgroundResource(0);
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // This QR code is drawn at 160×160 pixels, while the freshly enabled one in
                // getGoogleAuthData is 200×200.
                BitMatrix bitMatrix = multiFormatWriter.encode(pref.getString("sCode",""), BarcodeFormat.QR_CODE, 160, 160);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                ivQrCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            btnGoogleAuth.setText(getString(R.string.disable));
            llGoogleAuthDetails.setVisibility(View.VISIBLE);
        }

        // Because the default is true, a missing key counts as SMS being off and the button offers
        // "enable". Only the label is restored here; tvSmsAuthEnable keeps its layout visibility.
        if(pref.getBoolean("isSmsDisable",true)){
            btnSmsAuth.setText(getString(R.string.enable));
        } else {
            btnSmsAuth.setText(getString(R.string.disable));
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Theming runs here rather than in onCreateView so that every view field is already bound
        // when SetTheme reads them.
        SetTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue passed here is null if no request was ever made from this fragment.
        Global.StopQueue(queue);
    }

    /**
     * Applies night or day colours to the background, the lock icon, the texts, the buttons and
     * the code field. The Activate button always starts in the grey style, which the TextWatcher
     * changes only once the text changes.
     */
    private void SetTheme(){
        if(Global.GetNightMode(homeactivity)){
            rlSecurityMain.setBackgroundColor(ContextCompat.getColor(homeactivity,R.color.colorNightBG));

            // Tints the lock icon's current drawable in place with the night accent.
            DrawableCompat.setTint(
                    ivLock.getDrawable(),
                    ContextCompat.getColor(homeactivity, R.color.colorNightAccent)
            );

            tvTwoFactorAuth.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightText));
            tvNote.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightText));
            tvSecretCode.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightAccent));
            tvSecretCodeValue.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightText));
            tvGoogleAuth.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightText));
            tvGoogleAuthEnable.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightText));
            tvSmsAuthEnable.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightText));
            tvQrCode.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightAccent));
            tvEnterCode.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightAccent));
            tvSmsAuth.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightText));
            // This one drawable instance becomes the background of both the Google and SMS
            // buttons, so changing its colour later changes both buttons.
            GradientDrawable btngoogle = (GradientDrawable) ContextCompat.getDrawable(homeactivity,R.drawable.solid_color_button);
            btngoogle.setColor(ContextCompat.getColor(homeactivity,R.color.colorNightAccent));

            GradientDrawable btnAcivate = (GradientDrawable) ContextCompat.getDrawable(homeactivity,R.drawable.default_button_drawable);
            btnAcivate.setColor(ContextCompat.getColor(homeactivity,R.color.colorDisable));
            btnActivate.setBackground(btnAcivate);
            btnActivate.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightBG));

            // The cast needs etCode's parent to be a LinearLayout; under any other parent type
            // this line throws ClassCastException.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) etCode.getLayoutParams();
            GradientDrawable etDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,R.drawable.edittext_drawable);
            etDrawable.setStroke(2, ContextCompat.getColor(homeactivity,R.color.white));
            etDrawable.setColor(ContextCompat.getColor(homeactivity,R.color.white));
            // Gives the field's background the same width and height as its layout params, so the
            // background matches the field's declared size.
            etDrawable.setSize(param.width,param.height);
            etCode.setBackground(etDrawable);


            btnGoogleAuth.setBackground(btngoogle);
            btnGoogleAuth.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightBG));
            btnSmsAuth.setBackground(btngoogle);
            btnSmsAuth.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightBG));

        } else {
            rlSecurityMain.setBackgroundColor(ContextCompat.getColor(homeactivity,R.color.white));

            // Tints the lock icon with the primary colour in day mode.
            DrawableCompat.setTint(
                    ivLock.getDrawable(),
                    ContextCompat.getColor(homeactivity, R.color.colorPrimary)
            );

            tvTwoFactorAuth.setTextColor(ContextCompat.getColor(homeactivity,R.color.text_color_grey));
            tvNote.setTextColor(ContextCompat.getColor(homeactivity,R.color.text_color_grey));
            tvSecretCode.setTextColor(ContextCompat.getColor(homeactivity,R.color.text_color_grey));
            tvSecretCodeValue.setTextColor(ContextCompat.getColor(homeactivity,R.color.text_color_grey));
            tvQrCode.setTextColor(ContextCompat.getColor(homeactivity,R.color.text_color_grey));
            tvGoogleAuth.setTextColor(ContextCompat.getColor(homeactivity,R.color.text_color_grey));
            tvGoogleAuthEnable.setTextColor(ContextCompat.getColor(homeactivity,R.color.text_color_grey));
            tvSmsAuthEnable.setTextColor(ContextCompat.getColor(homeactivity,R.color.text_color_grey));
            tvEnterCode.setTextColor(ContextCompat.getColor(homeactivity,R.color.text_color_grey));
            tvSmsAuth.setTextColor(ContextCompat.getColor(homeactivity,R.color.text_color_grey));
            GradientDrawable btngoogle = (GradientDrawable) ContextCompat.getDrawable(homeactivity,R.drawable.solid_color_button);
            btngoogle.setColor(ContextCompat.getColor(homeactivity,R.color.colorPrimary));

            GradientDrawable btnAcivate = (GradientDrawable) ContextCompat.getDrawable(homeactivity,R.drawable.default_button_drawable);
            btnAcivate.setColor(ContextCompat.getColor(homeactivity,R.color.colorDisable));
            btnActivate.setBackground(btnAcivate);
            btnActivate.setTextColor(ContextCompat.getColor(homeactivity,R.color.colorNightBG));

            // Same LinearLayout precondition as in the night branch.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) etCode.getLayoutParams();
            GradientDrawable etDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity,R.drawable.edittext_drawable);
            etDrawable.setStroke(2, ContextCompat.getColor(homeactivity,R.color.text_color_grey));
            // In day mode the field gets a transparent fill with a grey 2 px stroke, while night
            // mode uses a white fill and a white stroke.
            etDrawable.setColor(ContextCompat.getColor(homeactivity,android.R.color.transparent));
            etDrawable.setSize(param.width,param.height);
            etCode.setBackground(etDrawable);

            btnGoogleAuth.setBackground(btngoogle);
            btnGoogleAuth.setTextColor(ContextCompat.getColor(homeactivity,R.color.white));
            btnSmsAuth.setBackground(btngoogle);
            btnSmsAuth.setTextColor(ContextCompat.getColor(homeactivity,R.color.white));
        }

    }

    @Override
    public void onClick(View view) {
        // Each case only chooses the endpoint and flags. The network check and the request itself
        // happen in the request* helpers.
        switch (view.getId()){
            case R.id.btnGoogleAuth:
                // The Google branch decides by comparing the button's label to "enable", ignoring
                // case, so it depends on R.string.enable and R.string.disable reading as those
                // words. The SMS branch below decides from the stored "isSmsDisable" flag instead.
                if(btnGoogleAuth.getText().toString().equalsIgnoreCase("enable")) {
                    // SMS authentication stays on until the server has verified a code for the
                    // authenticator app; requestToActivate turns it off then.
                    requestEnableGoogleAuth("https://exchange-api.example/api/v1/security/2fga/enable", true);
                } else {
                    requestEnableGoogleAuth("https://exchange-api.example/api/v1/security/2fga/disable", false);
                }
                break;
            case R.id.btnSmsAuth:
                // When SMS is stored as off (or was never stored), this sends an enable request;
                // otherwise it sends a disable request. Both pass isDialog true, so the progress
                // dialog and the toasts are shown.
                if(pref.getBoolean("isSmsDisable",true)){
                    requestEnableSmsAuth("https://exchange-api.example/api/v1/security/sms/enable", true,true);
                }  else {
                    requestEnableSmsAuth("https://exchange-api.example/api/v1/security/sms/disable", false,true);
                }
                break;
            case R.id.btnActivate:
                // The empty check uses trimmed text, but requestToActivate sends the untrimmed
                // field content.
                if(etCode.getText().toString().trim().length()==0){
                    Toast.makeText(homeactivity,"Please enter your code",Toast.LENGTH_SHORT).show();
                } else {
                    requestActivateGoogleAuth("https://exchange-api.example/api/v1/security/2fga/verify");
                }
                break;
        }
    }

    /**
     * Needs the fragment to be attached, since getActivity() supplies the system service.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only for a connected mobile or Wi-Fi network. A connected network of any
        // other type, for example Ethernet, counts as no connection, and so does a null active
        // network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected()));
    }

    /**
     * Each call builds a new non-cancelable dialog and overwrites pDialog. Because a fresh dialog
     * is never showing, the isShowing check always passes and show() always runs.
     */
    public void showProgressDialog(String msg) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * pDialog starts null, so this may be called only after showProgressDialog has run at least
     * once.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private void performCheckConnection() {
        Toast.makeText(getActivity(), "No internet connect", Toast.LENGTH_LONG).show();
    }

    /**
     * The isEnable flag picks both the dialog message and how a successful response is applied:
     * enabling stores and shows the secret, while disabling clears it.
     */
    private void requestEnableGoogleAuth(String url,Boolean isEnable){
        if(isNetworkAvailable()) {
            // Lazily creates the single queue that every later request reuses.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            getGoogleAuthData(url,isEnable);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Sends a GET with the bearer header. The JSON reply must hold "flag" and "message", and on
     * enable also "data" with a "secret" inside.
     */
    private void getGoogleAuthData(String url,final Boolean isEnable) {
        if(isEnable){
            showProgressDialog("Enabling authentication...");
        } else {
            showProgressDialog("Disabling authentication...");
        }
        Log.e(TAG, "URL : " + url);
        StringRequest authRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden before parsing, so it closes even when the JSON is
                // malformed.
                hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If "flag" or "message" is missing, getBoolean or getString throws
                    // JSONException, which is only printed, so the user sees no toast.
                    if(jsonObject.getBoolean("flag")){
                        if (isEnable) {
                            // Reads "data" as text and parses it again, so it works whether the
                            // server sends data as a nested object or as a JSON-encoded string.
                            JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                            ivQrCode.setBackgroundResource(0);
                            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                            try {
                                BitMatrix bitMatrix = multiFormatWriter.encode(jsondata.getString("secret"), BarcodeFormat.QR_CODE, 200, 200);
                                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                                ivQrCode.setImageBitmap(bitmap);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            tvSecretCodeValue.setText(jsondata.getString("secret"));
                            btnGoogleAuth.setText(getString(R.string.disable));
                            llGoogleAuthDetails.setVisibility(View.VISIBLE);
                            // "isEnable" is stored as true as soon as the secret arrives, before
                            // any code is verified. A reopened screen therefore shows the secret
                            // and QR section again.
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("isEnable", true);
                            editor.putString("sCode", jsondata.getString("secret"));
                            editor.commit();
                            editor.apply();
                        } else {
                            // A successful disable clears the stored secret, hides the section and
                            // turns the button back into "enable".
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("isEnable", false);
                            editor.remove("sCode");
                            editor.commit();
                            editor.apply();
                            llGoogleAuthDetails.setVisibility(View.GONE);
                            tvSecretCodeValue.setText("");
                            btnGoogleAuth.setText(getString(R.string.enable));

                        }
                        // The server's "message" is shown whether or not "flag" is true.
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Timeouts, HTTP errors and network failures all end here with one generic toast.
                Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                Log.e("ERROR", "error => " + error.toString());
            }
        })  {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if(ExchangeFragment.token!=null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return headers;
            }
        };
        // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
        // instead of waiting without limit.
        authRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(authRequest);
    }

    /**
     * isDialog false makes the request silent. requestToActivate uses that to switch SMS off in
     * the background once the authenticator code is verified.
     */
    private void requestEnableSmsAuth(String url,Boolean isEnable,Boolean isDialog){
        if(isNetworkAvailable()) {
            // Unlike the other two paths, this one creates the queue from homeactivity rather than
            // getActivity().
            if (queue == null) queue = Volley.newRequestQueue(homeactivity);
            getSmsAuthData(url,isEnable,isDialog);
        } else {
            performCheckConnection();
        }
    }

    private void getSmsAuthData(String url,final Boolean isEnable,final Boolean isDialog) {
        // The three cases are: enable with isDialog true shows "Enabling…", disable with isDialog
        // true shows "Disabling…", and isDialog false shows no dialog at all.
        if(isEnable && isDialog){
            showProgressDialog("Enabling authentication...");
        } else {
            if(isDialog){
                showProgressDialog("Disabling authentication...");
            }
        }
        Log.e(TAG, "URL : " + url);
        StringRequest authRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden only when this call showed one, so a silent call leaves any
                // dialog from another request untouched.
                if(isDialog) {
                    hideProgressDialog();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("flag")) {
                        // Success inverts the flag into "isSmsDisable": enabling stores false and
                        // disabling stores true. The label and status text are updated to match,
                        // so the next onClick picks the other endpoint.
                        if (isEnable) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("isSmsDisable", false);
                            editor.commit();
                            editor.apply();
                            btnSmsAuth.setText(getText(R.string.disable));
                            tvSmsAuthEnable.setVisibility(View.VISIBLE);
                        } else {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("isSmsDisable", true);
                            editor.commit();
                            editor.apply();
                            btnSmsAuth.setText(getText(R.string.enable));
                            tvSmsAuthEnable.setVisibility(View.GONE);
                        }
                        // Toasts are shown only for calls that had a dialog, so the silent disable
                        // run after verification shows nothing.
                        if(isDialog) {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if(isDialog) {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logs the raw response after handling it, even when parsing threw.
                Log.e(TAG, "Response : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isDialog) {
                    hideProgressDialog();
                    Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
                Log.e("ERROR", "error => " + error.toString());
            }
        })  {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if(ExchangeFragment.token!=null) {
                    headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                }
                return headers;
            }
        };
        // Timeout of 30 s with no retry, matching the other two requests.
        authRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(authRequest);
    }

    /**
     * Runs only from onClick after the trimmed code is known to be non-empty.
     */
    private void requestActivateGoogleAuth(String url){
        if(isNetworkAvailable()) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            requestToActivate(url);
        } else {
            performCheckConnection();
        }
    }

    /**
     * Posts {"code": field text} with the bearer header and expects a JSON reply holding "flag"
     * and "message".
     */
    private void requestToActivate(String url){
        showProgressDialog("Activating authentication...");
        Log.e(TAG, "URL : " + url);
        try {
            JSONObject jsonObject = new JSONObject();
            // The raw field text is sent without trimming. For example, " 123456 " goes to the
            // server with its spaces.
            jsonObject.put("code", etCode.getText().toString());
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Hides the dialog before reading the reply, so a missing "flag" or
                            // "message" still closes it.
                            hideProgressDialog();
                            Log.e(TAG, response.toString());
                            try {
                                // A verified code keeps "isEnable" and the stored secret, since
                                // the app factor is now active, and hides the QR section. The
                                // label stays "disable", so the next tap sends the disable
                                // request.
                                if(response.getBoolean("flag")){
                                    // Sets "isEnable" again and leaves "sCode" untouched, so the
                                    // stored secret outlives verification.
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("isEnable", true);
                                    editor.commit();
                                    editor.apply();
                                    llGoogleAuthDetails.setVisibility(View.GONE);
                                    btnGoogleAuth.setText(getString(R.string.disable));
                                    // The authenticator app now replaces SMS authentication. With
                                    // isDialog false this call is silent: it shows no progress
                                    // dialog and no toasts, and only logs on error.
                                    if(btnSmsAuth.getText().toString().equalsIgnoreCase("disable")){
                                        requestEnableSmsAuth("https://exchange-api.example/api/v1/security/sms/disable", false,false);
                                    }
                                    // The message is shown after the background SMS disable
                                    // request has been queued, not after it finishes.
                                    Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                }  else {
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
                    Toast.makeText(getActivity(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    Log.e("ERROR", "error => " + error.toString());
                }
            })  {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    if(ExchangeFragment.token!=null) {
                        headers.put("Authorization", "Bearer " + ExchangeFragment.token);
                    }
                    return headers;
                }
            };
            // 30 s timeout and no retry, so a request that gets no answer ends in the error listener
            // instead of waiting without limit, and a timed-out POST is not resent.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjReq);

        } catch (JSONException e) {
            // Covers the checked exception that JSONObject.put declares while the request body is
            // built.
            e.printStackTrace();
        }
    }
}
