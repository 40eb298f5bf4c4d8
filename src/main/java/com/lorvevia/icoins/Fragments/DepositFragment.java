/*
 * Shows the deposit screen: three square option boxes for credit or debit card, bank transfer and
 * cash deposit, coloured for night or day mode. onViewCreated looks up the views, sizes the boxes
 * from the screen width, then applies colours. Each box tap opens CreditCardFragment with an
 * integer "type" argument naming the chosen box. onResume sets the app bar title only when this
 * fragment is the newest back-stack entry. Colours, fonts and the title all come through the
 * homeactivity field.
 */
package com.lorvevia.icoins.Fragments;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.HomeActivity;

public class DepositFragment extends BaseFragment implements View.OnClickListener {

    RelativeLayout rlMain;
    LinearLayout lCreditCard, lBankTransfer, lCashDeposit;
    TextView txtHeaderTitle, txtSubTitle, txtCreditDebitCard, txtBankTransfer, txtCashDeposit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deposit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // InitView must run first, because SetBoxWidthHeight and SetTheme both read the view
        // fields it assigns and would hit null references otherwise.
        InitView(view);
        SetBoxWidthHeight();
        SetTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the name of the newest back-stack entry (index count - 1). The null check comes
        // before equals because an entry added without a name returns null. The title is set only
        // when that name matches this class, so a resume while another fragment is on top leaves
        // that fragment's title alone.
        if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null)
            if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(DepositFragment.class.getName())) {
                Log.e("Deposite", "Yes in on resume");
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.deposit), false);
            }
    }

    //InitView method is used to Initiate view and Initiate all variable
    private void InitView(View view) {

        rlMain = view.findViewById(R.id.rlMain);
        //linear layouts
        lCreditCard = view.findViewById(R.id.lCreditCard);
        lBankTransfer = view.findViewById(R.id.lBankTransfer);
        lCashDeposit = view.findViewById(R.id.lCashDeposit);

        //text view
        txtHeaderTitle = view.findViewById(R.id.txtHeaderTitle);
        txtSubTitle = view.findViewById(R.id.txtSubTitle);
        txtCreditDebitCard = view.findViewById(R.id.txtCreditDebitCard);
        txtBankTransfer = view.findViewById(R.id.txtBankTransfer);
        txtCashDeposit = view.findViewById(R.id.txtCashDeposit);

        lCreditCard.setOnClickListener(this);
        lBankTransfer.setOnClickListener(this);
        lCashDeposit.setOnClickListener(this);

        // Runs after all lookups and passes the root layout, so the font change reaches every view
        // found above.
        CustomFontFamily.ReplaceFont(rlMain, homeactivity);
    }

    private void SetTheme() {
        Drawable backGround;
        int mainBG = 0;
        int mainTextHeader = 0;
        int mainTextSub = 0;
        int mainTextOther = 0;
        int strokeColor = 0;
        // Both branches load the same bg_shadow drawable. Only the text colours, page background
        // and box tint differ between night and day mode.
        if (Global.GetNightMode(homeactivity)) {
            //Get Main BG
            mainBG = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            //Get Header Text
            mainTextHeader = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            //Get Sub Text
            mainTextSub = ContextCompat.getColor(homeactivity, R.color.colorNightText);
            //Get Other Text
            mainTextOther = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            //get Stroke color
            strokeColor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);

            //get Drawble
            backGround = ContextCompat.getDrawable(homeactivity, R.drawable.bg_shadow);
        } else {
            //Get Main BG
            mainBG = ContextCompat.getColor(homeactivity, R.color.white);
            //Get Header Text
            mainTextHeader = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
            //Get Sub Text
            mainTextSub = ContextCompat.getColor(homeactivity, R.color.text_color_grey);
            //Get Other Text
            mainTextOther = ContextCompat.getColor(homeactivity, R.color.colorPrimary);
            //get Stroke color
            strokeColor = ContextCompat.getColor(homeactivity, R.color.text_color_grey);

            //get Drawble
            backGround = ContextCompat.getDrawable(homeactivity, R.drawable.bg_shadow);
        }
        //Apply theme
        txtHeaderTitle.setTextColor(mainTextHeader);
        txtSubTitle.setTextColor(mainTextSub);

        txtCreditDebitCard.setTextColor(mainTextOther);
        txtBankTransfer.setTextColor(mainTextOther);
        txtCashDeposit.setTextColor(mainTextOther);

        // SRC_IN keeps the drawable's shape but paints its visible pixels in strokeColor, so the
        // boxes get the accent tint at night and grey by day.
        backGround.setColorFilter(new PorterDuffColorFilter(strokeColor, PorterDuff.Mode.SRC_IN));

        // All three boxes get the same Drawable instance, so they share the one colour filter set
        // above.
        lCreditCard.setBackground(backGround);
        lBankTransfer.setBackground(backGround);
        lCashDeposit.setBackground(backGround);

        rlMain.setBackgroundColor(mainBG);
    }

    //make each box a square, two boxes per screen width
    private void SetBoxWidthHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The 40 pixels are taken off the full width before halving. For example, a 1080 px wide
        // display gives (1080 - 40) / 2 = 520 px for both sides of each box. Values are raw
        // pixels, not density-independent units.
        int width = (metrics.widthPixels - 40) / 2;

        // Changes the layout params object the box already has from the inflated layout. No new
        // params are created.
        lCreditCard.getLayoutParams().width = width;
        lCreditCard.getLayoutParams().height = width;

        lBankTransfer.getLayoutParams().width = width;
        lBankTransfer.getLayoutParams().height = width;

        lCashDeposit.getLayoutParams().width = width;
        lCashDeposit.getLayoutParams().height = width;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // Type codes are 1 for card, 3 for bank transfer and 4 for cash deposit. Only these three
        // boxes register this listener, so one case always matches.
        switch (v.getId()) {
            case R.id.lCreditCard:
                bundle.putInt("type", 1);
                break;
            case R.id.lBankTransfer:
                bundle.putInt("type", 3);
                break;
            case R.id.lCashDeposit:
                bundle.putInt("type", 4);
                break;
        }
        // All three options open the same fragment class. It tells them apart only by the "type"
        // value in the bundle.
        CreditCardFragment fragment = new CreditCardFragment();
        fragment.setArguments(bundle);
        // Places the fragment in the contentFragment container, with its class name as the tag.
        AddFragment(R.id.contentFragment, fragment, CreditCardFragment.class.getName(), true);
    }

}
