/*
 * Shows the signed-in user's profile in a form, lets the user edit it and sends the changes back
 * to the server. On view creation the fragment binds its views, styles them for night or light
 * mode, and starts a profile download. The download's answer lands in onDelieverResponse, which
 * stores the profile in Realm and fills the form. A save posts the form and comes back through the
 * same handler and request code. When SettingsFragment.isProfile is set, the send-money values
 * passed in as arguments are kept and, after a successful save, handed on to
 * SendMoneyRecipientDetails with a matching wallet id.
 */
package com.lorvevia.icoins.Fragments;

import android.app.DatePickerDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.Constants.WebConstans;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.ModelClasses.UserModel;
import com.lorvevia.icoins.WebServices.AsyncWebServiceCall;
import com.lorvevia.icoins.WebServices.DelieverResponse;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the form's buttons and birth-date field, and as the callback
 * for both web calls it starts.
 */
public class EditProfileFragment extends BaseFragment implements View.OnClickListener, DelieverResponse {

    private static final String TAG = "EditProfile";
    TextView txtProfileType, txtFName, txtLName, txtDOB, txtCountry, txtPhone, txtEmail, txtAccountNumber;
    EditText etFirstName, etLastName, etBirthDate, etCountry, etPhone, etEmail, etAccountNumber;
    Button btnSave, btnCancel, btnPersonal, btnBusiness;
    LinearLayout profileLayout;
    Realm realm;
    /**
     * Managed Realm object from the last successful profile response; it stays null until then,
     * which CallUpdateProfile checks before reading the email.
     */
    UserModel userModel;
    /**
     * Shared between the Personal/Business toggle and SetTheme. Each click replaces both drawables
     * before using them.
     */
    GradientDrawable btnDefaultDrawable, btnSolidDrawable;
    /**
     * Send-money values read from the arguments in onViewCreated and only passed back out in the
     * bundle built after a successful save; they are null if no arguments came.
     */
    String rCountry, rCurrency, sCurrency, sAmount, rAmount;
    /**
     * 0 until a type is picked, 1 for Personal, 2 for Business; the toggle clicks set it and it is
     * sent as profile_type, so saving before any type is chosen sends 0.
     */
    int profileType = 0;
    FrameLayout mainFrame;

    //Date picker variables
    Calendar myCalendar;
    /**
     * Built in onViewCreated; it must exist before ShowDatepicker runs, which only happens on a
     * birth-date click after view creation.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Rebuilt on every date pick, starting from the current time with only year, month and day
     * replaced.
     */
    Calendar cal;


    //Sets layout accordingly
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets up the realm
        realm = homeactivity.getRealm();

        // Sets up the app bar
        HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.editProfile), true);

        // The arguments are read only when the static flag is set; otherwise the five send-money
        // fields stay null and no hand-off happens after a save.
        if (SettingsFragment.isProfile)
        {
            /**
             *  Keeps the send money details passed in, so they can be handed on
             *  once the profile has been saved
             */
            if (getArguments() != null)
            {
                rCountry = getArguments().getString("rCountry");
                rCurrency = getArguments().getString("rCurrency");
                sCurrency = getArguments().getString("sCurrency");
                sAmount = getArguments().getString("sAmount");
                rAmount = getArguments().getString("rAmount");
            }
        }
        // Views must be bound before SetTheme and the response handler touch them, so this runs
        // first.
        InitView(getView());
//      Sets the theme based on the night/ light mode
        SetTheme();
//      Calls the get profile API to show current user's details
        CallGetProfile();



        /*
        ******************* Sets date picker for birth date start ********************
         */
        myCalendar = Calendar.getInstance();

        // The dialog reports a zero-based month, which Calendar.MONTH also uses. For example, year
        // 1990, monthOfYear 4 and day 7 produce "1990-05-07".
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Locale.US keeps the digits in ASCII form whatever the device locale is, so the
                // text sent as date_of_birth has the same shape on every device.
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.US);

                cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // This text is what CallUpdateProfile reads as date_of_birth; the picker is the
                // only writer besides the loaded profile.
                etBirthDate.setText(format.format(cal.getTime()));
                // Clears any error mark left on the field once a valid date has been picked.
                etBirthDate.setError(null);
            }
        };
        /*
         ******************* Sets date picker for birth date end ********************
         */
    }

    @Override
    public void onClick(View v) {
        Global.HideKeyboard(homeactivity, v);
        // etCountry also has this listener but no case here, so a tap on it only hides the
        // keyboard.
        switch (v.getId()) {
            case R.id.btnPersonal:
                // The two toggle cases mirror each other: the chosen button gets a filled shape in
                // the accent colour (night) or primary colour (light), and the other gets the grey
                // shape and grey text.
                profileType = 1;
                if (Global.GetNightMode(homeactivity)) {
                    // Fresh drawables are fetched on every click and recoloured, so the selected
                    // and unselected buttons each end up with their own colour.
                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.btn_gray_squre);
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

                    btnDefaultDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.btn_gray_squre);
                    btnDefaultDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorGrey));

                    btnPersonal.setBackground(btnSolidDrawable);
                    btnBusiness.setBackground(btnDefaultDrawable);

                    btnPersonal.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                    btnBusiness.setTextColor(ContextCompat.getColor(homeactivity, R.color.text_color_grey));
                } else {
                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.btn_gray_squre);
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

                    btnDefaultDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.btn_gray_squre);
                    btnDefaultDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorGrey));

                    btnPersonal.setBackground(btnSolidDrawable);
                    btnBusiness.setBackground(btnDefaultDrawable);

                    btnPersonal.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                    btnBusiness.setTextColor(ContextCompat.getColor(homeactivity, R.color.text_color_grey));
                }
                break;


            case R.id.btnBusiness:
                // Same styling as the Personal case with the roles of the two buttons swapped.
                profileType = 2;
                if (Global.GetNightMode(homeactivity)) {
                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.btn_gray_squre);
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

                    btnDefaultDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.btn_gray_squre);
                    btnDefaultDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorGrey));

                    btnPersonal.setBackground(btnDefaultDrawable);
                    btnBusiness.setBackground(btnSolidDrawable);

                    btnPersonal.setTextColor(ContextCompat.getColor(homeactivity, R.color.text_color_grey));
                    btnBusiness.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
                } else {
                    btnSolidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.btn_gray_squre);
                    btnSolidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));

                    btnDefaultDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.btn_gray_squre);
                    btnDefaultDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorGrey));

                    btnPersonal.setBackground(btnDefaultDrawable);
                    btnBusiness.setBackground(btnSolidDrawable);

                    btnPersonal.setTextColor(ContextCompat.getColor(homeactivity, R.color.text_color_grey));
                    btnBusiness.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
                }
                break;

            case R.id.btnSave:
                // The result comes back asynchronously through onDelieverResponse; the form stays
                // open until then.
                CallUpdateProfile();
                break;

            case R.id.btnCancel:
                // Leaves the screen without sending anything; edits made in the form are dropped.
                PopFragment();
                break;

            case R.id.etBirthDate:
                // The birth-date field opens a picker instead of taking typed input, so dates
                // reach the form in the listener's fixed format.
                ShowDatepicker();
                break;
        }
    }

    //Shows Date picker dialog
    public void ShowDatepicker() {
        // The picker always opens on myCalendar, which holds the moment the view was created, not
        // the date already in the field.
        DatePickerDialog datePickerDialog;

        //Check sdk_int version to assign proper theme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, dateSetListener,
                    myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
        else
            datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener,
                    myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));

        //Sets max. selectable date in picker
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        // With the maximum set to the present moment, a birth date in the future cannot be picked.
        datePickerDialog.show();
    }

    //Handles web service responses
    @Override
    public void onDelieverResponse(int requestCode, int responseCode, Object results,
                                   String errMsg, Bundle requestParams) {
        // Both the download and the save use this request code and URL, so this one branch handles
        // both answers.
        if (requestCode == WebConstans.API_GET_PROFILE) {
            if (results != null) {
                Log.e("TAG", results.toString());
                try {
                    JSONObject responseJson = new JSONObject(results.toString());
                    // Nothing happens unless "flag" is present and true; a false flag or a missing
                    // key leaves the form as it was and shows no message.
                    if (responseJson.has("flag")) {
                        if (responseJson.optBoolean("flag") == true) {
                            // The save call passes a Bundle and the download call passes none, so
                            // this branch is meant to run only for a save: it shows the server's
                            // message and may move on to the next screen.
                            if (requestParams != null) {
                                Toast.makeText(getActivity(), responseJson.optString("message"), Toast.LENGTH_SHORT).show();

                                // The next fragment is added before the profile is written to
                                // Realm below, so the form is still refreshed behind it.
                                if (SettingsFragment.isProfile) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("rCountry", rCountry);
                                    bundle.putString("rCurrency", rCurrency);
                                    bundle.putString("sCurrency", sCurrency);
                                    bundle.putString("sAmount", sAmount);
                                    bundle.putString("rAmount", rAmount);

                                    //Passes wallet ID for further reference to next fragment
                                    JSONObject dataObj = new JSONObject(responseJson.getString("data"));

                                    // The wallets arrive as a JSON array inside data; each entry
                                    // is parsed on its own to read its currency and id.
                                    JSONArray walletsArray = new JSONArray(dataObj.getString("wallets"));
                                    for (int i = 0; i < walletsArray.length(); i++) {
                                        JSONObject walletJson = new JSONObject(walletsArray.getString(i));
                                        // Matching is case-insensitive against the send currency.
                                        // If several wallets match, the last one's id wins; if
                                        // none match, no walletID is put in the bundle.
                                        if (walletJson.getString("currency").equalsIgnoreCase(sCurrency)) {
                                            bundle.putInt("walletID", walletJson.getInt("id"));
                                            Log.e(TAG, "Wallet ID : " + walletJson.getInt("id"));
                                        }
                                    }
                                    // The bundle carries the five send-money values plus walletID
                                    // when one was found.
                                    SendMoneyRecipientDetails recipientDetails = new SendMoneyRecipientDetails();
                                    recipientDetails.setArguments(bundle);
                                    AddFragment(R.id.contentFragment, recipientDetails, SendMoneyRecipientDetails.class.getName(), true);
                                }
                            }

                            // Both the download and save answers are expected to carry the full
                            // profile under data; a missing key throws JSONException and skips the
                            // rest.
                            JSONObject profileJson = responseJson.getJSONObject("data");
                            realm.beginTransaction();
                            // Inserts the user or updates the existing row, then returns the
                            // managed object the form is filled from.
                            userModel = realm.createOrUpdateObjectFromJson(UserModel.class, profileJson);
                            realm.commitTransaction();
                            Log.e(TAG, "User data : " + userModel.toString());

                            if (userModel != null) {
                                etEmail.setText(userModel.getEmail());
                                etAccountNumber.setText(userModel.getAccountNumber());
                                etFirstName.setText(userModel.getFirst_name());
                                etLastName.setText(userModel.getLast_name());
                                etBirthDate.setText(userModel.getDate_of_birth());
                                etCountry.setText(userModel.getCountry());
                                etPhone.setText(userModel.getPhone());
                                // performClick runs the toggle code in onClick, which restyles the
                                // buttons and sets profileType. Any other value leaves both
                                // buttons grey and profileType unchanged.
                                if (userModel.getProfile_type() == 1)
                                    btnPersonal.performClick();
                                else if (userModel.getProfile_type() == 2)
                                    btnBusiness.performClick();
                            }
                        }
                    }


                } catch (JSONException e) {
                    // A malformed response is only logged; the form and Realm keep their previous
                    // state.
                    e.printStackTrace();
                }
            }
        }
    }

    //This function sets the theme based on night/ light mode being switched on/ off
    private void SetTheme() {
        // Colours picked in the branch below and applied after it to the fields and views that
        // both modes share.
        int txtColor;
        GradientDrawable bgDrawable;
        int bgColor;

        /**
         *  Sets color values for backgrounds based on the night mode setting
         *  It uses light colors for light mode, and dark colors for night mode
         */
        if (Global.GetNightMode(homeactivity)) {
            // Sets color values for night mode
            txtColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            bgColor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);

            // Sets color for edit texts
            bgDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            // One edittext drawable is shared by the five editable fields set after the branch, so
            // its stroke and fill apply to all of them at once.
            bgDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.white));
            bgDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.white));

            // Sets color for buttons
            GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnSave.setBackground(drawable);

            // In night mode Cancel gets an accent-coloured outline; the light-mode branch instead
            // only changes its fill to grey.
            drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            drawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            btnCancel.setBackground(drawable);

            // Sets color for text views
            drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            // Email and account number use the disabled-looking drawable in both modes to set them
            // apart from the editable fields.
            drawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));
            etEmail.setBackground(drawable);
            etAccountNumber.setBackground(drawable);
            txtEmail.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtAccountNumber.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtFName.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtLName.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtDOB.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtCountry.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
            txtPhone.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

            // Sets color for other buttons
            btnDefaultDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.btn_gray_squre);
            // Both toggle buttons start with the same grey drawable; a later toggle click gives
            // each its own.
            btnDefaultDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorGrey));

            btnPersonal.setBackground(btnDefaultDrawable);
            btnBusiness.setBackground(btnDefaultDrawable);

            btnPersonal.setTextColor(ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            btnBusiness.setTextColor(ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            btnSave.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            btnCancel.setTextColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));

        } else {
            // Sets color values for light mode
            txtColor = ContextCompat.getColor(homeactivity, R.color.black);
            bgColor = ContextCompat.getColor(homeactivity, R.color.white);

            // Sets color for edit texts
            bgDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.edittext_drawable);
            // Light mode uses a grey outline with a transparent fill, where night mode uses a
            // white outline and white fill.
            bgDrawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            bgDrawable.setColor(ContextCompat.getColor(homeactivity, android.R.color.transparent));

            // Sets color for buttons
            GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
            btnSave.setBackground(drawable);

            /*Sets background for btnCancel*/
            drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.border_btn_drawable);
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorGrey));
            btnCancel.setBackground(drawable);

            // Sets color for text views
            drawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.textview_drawable);
            drawable.setStroke(2, ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            drawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorDisable));
            etEmail.setBackground(drawable);
            etAccountNumber.setBackground(drawable);
            txtEmail.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtAccountNumber.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtFName.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtLName.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtDOB.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtCountry.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
            txtPhone.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));

            // Sets color for other buttons
            btnDefaultDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.btn_gray_squre);
            btnDefaultDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorGrey));

            btnPersonal.setBackground(btnDefaultDrawable);
            btnBusiness.setBackground(btnDefaultDrawable);

            btnPersonal.setTextColor(ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            btnBusiness.setTextColor(ContextCompat.getColor(homeactivity, R.color.text_color_grey));
            btnSave.setTextColor(ContextCompat.getColor(homeactivity, R.color.white));
            btnCancel.setTextColor(ContextCompat.getColor(homeactivity, R.color.black));
        }

        // Sets according to appropriate color values
        etFirstName.setBackground(bgDrawable);
        etLastName.setBackground(bgDrawable);
        etBirthDate.setBackground(bgDrawable);
        etCountry.setBackground(bgDrawable);
        etPhone.setBackground(bgDrawable);
        txtProfileType.setTextColor(txtColor);
        mainFrame.setBackgroundColor(bgColor);
    }

    //Updates profile values to server
    private void CallUpdateProfile() {
        // Every editable value is sent as typed, with no checks, including empty strings.
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("first_name", etFirstName.getText().toString());
            jsonParam.put("last_name", etLastName.getText().toString());
            // Email comes from the last loaded profile, not from the email field, so edits to that
            // field are never sent. Before a profile has loaded there is none, and put(null)
            // leaves the key out.
            jsonParam.put("email", userModel != null ? userModel.getEmail() : null);
            jsonParam.put("phone", etPhone.getText().toString());
            jsonParam.put("country", etCountry.getText().toString());
            // Sends 0 if neither Personal nor Business has been selected yet.
            jsonParam.put("profile_type", profileType);
            // Holds either the loaded profile's date or a picker value in yyyy-MM-dd form.
            jsonParam.put("date_of_birth", etBirthDate.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "JSON REQ : " + jsonParam.toString());
        // The new Bundle is what marks this answer as a save in onDelieverResponse; it comes back
        // through the same request code as the download.
        AsyncWebServiceCall updateProfile = new AsyncWebServiceCall(this, "https://service.example/api/v1/profile", WebConstans.API_GET_PROFILE, jsonParam, true, "Updating profile...", new Bundle());
        updateProfile.execute();
    }

    //Retrieves profile details from server
    private void CallGetProfile() {
        // This constructor takes no Bundle, so the response handler treats its answer as a plain
        // load: no message and no navigation.
        AsyncWebServiceCall getProfile = new AsyncWebServiceCall(this, "https://service.example/api/v1/profile", WebConstans.API_GET_PROFILE, true, "Retrieving profile...");
        getProfile.execute();
    }

    //Initializes the views and sets custom fonts
    private void InitView(View view) {
        // Every view the other methods use is bound here; they all rely on InitView having run
        // first.
        mainFrame = (FrameLayout) view.findViewById(R.id.mainFrame);
        txtProfileType = (TextView) view.findViewById(R.id.txtProfileType);
        txtEmail = (TextView) view.findViewById(R.id.txtEmail);
        txtAccountNumber = (TextView) view.findViewById(R.id.txtAccountNumber);
        txtFName = (TextView) view.findViewById(R.id.txtFName);
        txtLName = (TextView) view.findViewById(R.id.txtLName);
        txtDOB = (TextView) view.findViewById(R.id.txtDOB);
        txtCountry = (TextView) view.findViewById(R.id.txtCountry);
        txtPhone = (TextView) view.findViewById(R.id.txtPhone);
        etFirstName = (EditText) view.findViewById(R.id.etFirstName);
        etLastName = (EditText) view.findViewById(R.id.etLastName);
        etBirthDate = (EditText) view.findViewById(R.id.etBirthDate);
        etCountry = (EditText) view.findViewById(R.id.etCountry);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etAccountNumber = (EditText) view.findViewById(R.id.etAccountNumber);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnPersonal = (Button) view.findViewById(R.id.btnPersonal);
        btnBusiness = (Button) view.findViewById(R.id.btnBusiness);
        profileLayout = (LinearLayout) view.findViewById(R.id.profileLayout);
        // Fonts are replaced across the whole profile layout in one pass.
        CustomFontFamily.ReplaceFont(profileLayout, homeactivity);

        // Taps on the birth-date field go to onClick, which opens the date picker.
        etBirthDate.setOnClickListener(this);
        etCountry.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnPersonal.setOnClickListener(this);
        btnBusiness.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Resets the title only when this fragment's entry is on top of the back stack, for
        // example on returning from a fragment added above it. The check reads the last entry, so
        // it expects the back stack to hold at least one entry.
        super.onResume();

        //Checks current backstack for current fragment visible on screen
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null &&
                getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(EditProfileFragment.class.getName()))
            HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.editProfile), true);
    }

}
