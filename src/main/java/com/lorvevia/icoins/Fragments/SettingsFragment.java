/*
 * Shows the settings list and its night mode switch, and pushes the chosen screen into the
 * contentFragment container through AddFragment. onCreateView builds the view and wires the
 * listeners. onViewCreated then applies the stored theme. Every click either adds a fragment or
 * opens a WebviewFragment with a page type. The switch writes the mode to TinyDB and repaints this
 * screen at once. onResume sets the app bar title only while this fragment is on top of the back
 * stack.
 */
package com.lorvevia.icoins.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.CustomClass.TinyDB;
import com.lorvevia.icoins.HomeActivity;

/**
 * Root of the settings tab: opens the profile, security, send money, terms and privacy screens and
 * switches night mode.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * True while EditProfileFragment is opened from the send money flow, which then hands the
     * send money details on after a save. Set back to false here before a plain profile edit.
     */
    public static boolean isProfile;

    RelativeLayout rlSettingsMain;
    LinearLayout llSettings;
    TextView txtEditProfile, txtSecurity, txtSendMoney, txtTerms, txtPrivacy, txtNightMode;
    Switch swNightMode;
    /**
     * Used only to write the night mode flag. Reads of the mode go through Global.GetNightMode.
     */
    TinyDB tinyDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; true would add it a second time.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        InitView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views SetTheme colours have already been looked up by
        // InitView.
        SetTheme();
    }

    private void InitView(View view) {
        tinyDB = new TinyDB(homeactivity);
        rlSettingsMain = (RelativeLayout) view.findViewById(R.id.rlSettingsMain);
        llSettings = (LinearLayout) view.findViewById(R.id.llSettings);
        txtEditProfile = (TextView) view.findViewById(R.id.txtEditProfile);
        txtSecurity = (TextView) view.findViewById(R.id.txtSecurity);
        txtSendMoney = (TextView) view.findViewById(R.id.txtSendMoney);
        txtTerms = (TextView) view.findViewById(R.id.txtTerms);
        txtPrivacy = (TextView) view.findViewById(R.id.txtPrivacy);
        txtNightMode = (TextView) view.findViewById(R.id.txtNightMode);
        swNightMode = (Switch) view.findViewById(R.id.swNightMode);
        // Only the views inside llSettings get the custom font; anything else under rlSettingsMain
        // keeps its default.
        CustomFontFamily.ReplaceFont(llSettings, homeactivity);

        txtEditProfile.setOnClickListener(this);
        txtSecurity.setOnClickListener(this);
        txtSendMoney.setOnClickListener(this);
        txtTerms.setOnClickListener(this);
        txtPrivacy.setOnClickListener(this);

        // The switch shows the stored mode before it starts listening, so this does not write.
        swNightMode.setChecked(Global.GetNightMode(homeactivity));
        swNightMode.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtEditProfile:
                isProfile = false;
                AddFragment(R.id.contentFragment, new EditProfileFragment(), EditProfileFragment.class.getName(), true);
                break;
            case R.id.txtSecurity:
                AddFragment(R.id.contentFragment, new SecurityFragment(), SecurityFragment.class.getName(), true);
                break;
            case R.id.txtSendMoney:
                AddFragment(R.id.contentFragment, new SendMoneyFragment(), SendMoneyFragment.class.getName(), true);
                break;
            case R.id.txtTerms:
                OpenWebview(Global.WebviewType.TermsAndService.getValue());
                break;
            case R.id.txtPrivacy:
                OpenWebview(Global.WebviewType.PrivacyPolicy.getValue());
                // There is no default case; a click from any other view does nothing.
                break;
        }
    }

    // The toolbar shows the back arrow here, so the page's own arrow stays hidden.
    private void OpenWebview(int type) {
        // Both arguments ride in the fragment's arguments bundle; type is the WebviewType value
        // onClick picked.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBackShow", false);
        bundle.putInt("type", type);
        WebviewFragment fragment = new WebviewFragment();
        fragment.setArguments(bundle);
        AddFragment(R.id.contentFragment, fragment, WebviewFragment.class.getName(), true);
    }

    /**
     * Stores the mode every SetTheme reads. This screen recolours at once; HomeActivity does on
     * its next onResume and the other screens when they are created.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The write comes before SetTheme because SetTheme reads the mode back through
        // Global.GetNightMode rather than using isChecked.
        tinyDB.putBoolean(Global.NIGHT_MODE, isChecked);
        SetTheme();
    }

    /**
     * Picks one background and one text colour from the stored mode. Night gives colorNightBG with
     * colorNightText, day gives white with black.
     */
    private void SetTheme() {
        int txtColor;
        if (Global.GetNightMode(homeactivity)) {
            rlSettingsMain.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.colorNightBG));
            txtColor = ContextCompat.getColor(homeactivity, R.color.colorNightText);
        } else {
            rlSettingsMain.setBackgroundColor(ContextCompat.getColor(homeactivity, R.color.white));
            txtColor = ContextCompat.getColor(homeactivity, R.color.black);
        }
        // All six labels share txtColor; the switch itself is not recoloured.
        txtEditProfile.setTextColor(txtColor);
        txtSecurity.setTextColor(txtColor);
        txtSendMoney.setTextColor(txtColor);
        txtTerms.setTextColor(txtColor);
        txtPrivacy.setTextColor(txtColor);
        txtNightMode.setTextColor(txtColor);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set only when this fragment is the top entry under its own class name.
        String customTag = getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        if (customTag != null && customTag.equals(SettingsFragment.class.getName())) {
            HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.settings), false);
        }
    }
}
