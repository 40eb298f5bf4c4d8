/*
 * Shows the exchange home screen with four buy/sell buttons and sends each tap to a trading screen
 * for one coin. onCreateView binds the views, reads a saved token from TinyDB and applies the
 * default button look. onViewCreated then runs SetTheme, which recolors everything for night or
 * day mode and so replaces the button background set earlier. onClick builds an
 * ExchangeTypeFragment whose "typeExchange" argument picks the coin (1 Bitcoin, 2 Ripple, 3
 * Stellar, 4 Ethereum) and adds it into R.id.contentFragment. Stellar also needs the "isXMLSetup"
 * flag in TinyDB and otherwise opens SetupWalletActivity.
 */
package com.lorvevia.icoins.Fragments;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.CustomClass.TinyDB;
import com.lorvevia.icoins.HomeActivity;
import com.lorvevia.icoins.SetupWalletActivity;

public class ExchangeFragment extends BaseFragment implements View.OnClickListener
{
    TextView txtHeaderTitle;
    RelativeLayout rlExchange;
    Button btnBuySellBitcoins, btnBuySellRipple, btnBuySellStellar, btnBuySellEthereum;
    private static final String TAG = "ExchangeFragment";
    TinyDB tinyDB;
    /**
     * Static, so the value outlives this fragment instance and is shared by all instances. It is
     * overwritten only when TinyDB holds a "token" key; otherwise the previous value, or null,
     * stays.
     */
    public static String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_exchange, container, false);
        rlExchange = (RelativeLayout) view.findViewById(R.id.rlExchange);
        txtHeaderTitle = (TextView) view.findViewById(R.id.txtHeaderTitle);
        btnBuySellBitcoins = (Button) view.findViewById(R.id.btnBuySellBitcoins);
        btnBuySellRipple = (Button) view.findViewById(R.id.btnBuySellRipple);
        btnBuySellStellar = (Button) view.findViewById(R.id.btnBuySellStellar);
        btnBuySellEthereum = (Button) view.findViewById(R.id.btnBuySellEthereum);
        // The startTrading string takes one format argument; here it gets "Now", while
        // ExchangeTypeFragment fills the same resource with a coin name.
        txtHeaderTitle.setText(getString(R.string.startTrading, "Now"));
        btnBuySellBitcoins.setOnClickListener(this);
        btnBuySellRipple.setOnClickListener(this);
        btnBuySellStellar.setOnClickListener(this);
        btnBuySellEthereum.setOnClickListener(this);
        tinyDB = new TinyDB(getContext());
        if (tinyDB.isKeyExist("token"))
            token  = tinyDB.getString("token");
        // Both run after every view is bound because they use the button and layout fields. The
        // background set by setButtonColor is replaced by SetTheme once onViewCreated runs.
        setButtonColor();
        setCustomFont();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        SetTheme();
    }

    private void setCustomFont()
    {
        CustomFontFamily.ReplaceFont(rlExchange, homeactivity);
    }
	
    private void setButtonColor()
    {
        // A single GradientDrawable object becomes the background of all four buttons, so the one
        // setColor call colors every button.
        GradientDrawable solidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
        solidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
        btnBuySellBitcoins.setBackground(solidDrawable);
        btnBuySellRipple.setBackground(solidDrawable);
        btnBuySellStellar.setBackground(solidDrawable);
        btnBuySellEthereum.setBackground(solidDrawable);
    }

    /**
     * Picks header text, button text, background and button fill from Global.GetNightMode. Night
     * mode uses the night accent for header text and fill, with night background text and
     * backdrop. Day mode uses colorPrimary fill, white button text and a white backdrop.
     */
    private void SetTheme()
    {
        int headertextcolor;
        int buttontextcolor;
        int mainbg;
        GradientDrawable solidDrawable;
        if (Global.GetNightMode(homeactivity))
        {
            // Dark Mode on
            headertextcolor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            buttontextcolor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            mainbg = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            solidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            solidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorNightAccent));
        }
        else
        {
            // Dark mode off
            headertextcolor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            buttontextcolor = ContextCompat.getColor(homeactivity, R.color.white);
            mainbg = ContextCompat.getColor(homeactivity, R.color.white);
            solidDrawable = (GradientDrawable) ContextCompat.getDrawable(homeactivity, R.drawable.solid_color_button);
            solidDrawable.setColor(ContextCompat.getColor(homeactivity, R.color.colorPrimary));
        }
        rlExchange.setBackgroundColor(mainbg);
        txtHeaderTitle.setTextColor(headertextcolor);
        btnBuySellBitcoins.setTextColor(buttontextcolor);
        btnBuySellRipple.setTextColor(buttontextcolor);
        btnBuySellStellar.setTextColor(buttontextcolor);
        btnBuySellEthereum.setTextColor(buttontextcolor);
        btnBuySellBitcoins.setBackground(solidDrawable);
        btnBuySellRipple.setBackground(solidDrawable);
        btnBuySellStellar.setBackground(solidDrawable);
        btnBuySellEthereum.setBackground(solidDrawable);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reads the top back stack entry (index count minus one). The exchange title with flag
        // false is applied only when that entry's name equals this class name, so any other top
        // entry keeps its own app bar.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null)
        {
            String topEntryName = getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            if (topEntryName.equals(ExchangeFragment.class.getName()))
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.exchange), false);
        }
    }

    @Override
    public void onClick(View v)
    {
        // A fresh Bundle and ExchangeTypeFragment are built on every tap, including the Stellar
        // path that may open an activity instead.
        Bundle args = new Bundle();
        ExchangeTypeFragment fragment = new ExchangeTypeFragment();
        switch (v.getId())
        {
            case R.id.btnBuySellBitcoins:
                // The number is the coin code ExchangeTypeFragment reads from "typeExchange". The
                // fragment is added with its class name as tag and true as the last AddFragment
                // argument.
                args.putInt("typeExchange", 1);
                fragment.setArguments(args);
                AddFragment(R.id.contentFragment, fragment, ExchangeTypeFragment.class.getName(), true);
                break;
            case R.id.btnBuySellEthereum:
                args.putInt("typeExchange", 4);
                fragment.setArguments(args);
                AddFragment(R.id.contentFragment, fragment, ExchangeTypeFragment.class.getName(), true);
                break;
            case R.id.btnBuySellRipple:
                args.putInt("typeExchange", 2);
                fragment.setArguments(args);
                AddFragment(R.id.contentFragment, fragment, ExchangeTypeFragment.class.getName(), true);
                break;
            case R.id.btnBuySellStellar:
                Log.e(TAG, "Value : " + tinyDB.getBoolean("isXMLSetup"));
                // Stellar trading requires the "isXMLSetup" flag saved in TinyDB. When it is not
                // true, SetupWalletActivity is started instead and no fragment is added.
                if (tinyDB.getBoolean("isXMLSetup"))
                {
                    args.putInt("typeExchange", 3);
                    fragment.setArguments(args);
                    AddFragment(R.id.contentFragment, fragment, ExchangeTypeFragment.class.getName(), true);
                }
                else
                {
                    Intent intent = new Intent(getActivity(), SetupWalletActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
}
