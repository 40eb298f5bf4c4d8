/*
 * Hosts the main screen: a toolbar, a fragment container and a bottom navigation bar whose five
 * items each load one fragment. onCreate opens a Realm from the shared configuration and builds
 * the views; the Realm is exposed through getRealm and closed in onDestroy. The title and back
 * arrow are held in static fields so SetAppBar can be called without an activity reference, which
 * requires InitView to have run first. onResume reapplies day or night colours, and a back press
 * either unwinds the fragment stack or needs a second press within two seconds to exit.
 */
package com.lorvevia.icoins;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.AppConstants;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.BottomNavigationViewHelper;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.CustomClass.TinyDB;
import com.lorvevia.icoins.Fragments.DepositFragmentNew;
import com.lorvevia.icoins.Fragments.ExchangeFragment;
import com.lorvevia.icoins.Fragments.SettingsFragment;
import com.lorvevia.icoins.Fragments.WalletFragment;
import com.lorvevia.icoins.Fragments.WithdrawFragment;

import io.realm.Realm;

@SuppressLint("StaticFieldLeak")
public class HomeActivity extends BaseActivity implements View.OnClickListener {


    FrameLayout contentFragment;
    TinyDB tinyDB;
    /**
     * Set by the first back press at the root screen and cleared 2000 ms later; the activity
     * finishes only if a second press arrives while it is true.
     */
    boolean doubleBackToExitPressedOnce;
    Toolbar appbar;
    /**
     * Static so SetAppBar can reach it. It points at the view of the most recently created
     * HomeActivity and is null until InitView runs.
     */
    public static ImageView ivBack;
    private Realm realm;
    BottomNavigationView bottomNavigationView;
    public static TextView txtTitle;
    CoordinatorLayout coordinatorLayout;

    /**
     * INVISIBLE rather than GONE keeps the arrow's space in the layout when it is hidden.
     */
    public static void SetAppBar(String text, boolean isShowBackButton) {
        txtTitle.setText(text);
        if (isShowBackButton) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            //hide back button
            ivBack.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_with_bottom_tab);

        // Pan mode moves the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Relies on AppClass having built AppConstants.realmConfig before this activity starts.
        realm = Realm.getInstance(AppConstants.realmConfig);
        tinyDB = new TinyDB(this);

        InitView();
    }

    public Realm getRealm() {
        return realm;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard keeps an already closed Realm from being closed a second time.
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Colours are reapplied on every resume, so a change in the night-mode setting shows when
        // the screen comes back.
        SetTheme();
    }

    @Override
    public void onClick(View view) {
        // The only view registered here is the toolbar back arrow. It takes the same path as a
        // back press when more than one entry is on the stack.
        Global.HideKeyboard(this, appbar);
        Global.ManageBackStackFragment(getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        // InitView adds the first ExchangeFragment with a back-stack entry, so a count of 1 means
        // the root screen alone. A higher count means a fragment sits above it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Global.HideKeyboard(this, appbar);
            Global.ManageBackStackFragment(getSupportFragmentManager());

        } else {
            if (doubleBackToExitPressedOnce) {
                finish();
            } else {
                this.doubleBackToExitPressedOnce = true;
                if (getApplicationContext() == null) {
                    return;
                }
                Global.ToastMessage(getResources().getString(R.string.exitMsg), this);
                // Example: a press at 0 s sets the flag and shows the exit message. A press at 1.5
                // s finishes the activity, while a press at 2.5 s only shows the message again.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }

    }

    private void InitView() {
        contentFragment = (FrameLayout) findViewById(R.id.contentFragment);
        appbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(appbar);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setVisibility(View.INVISIBLE);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);

        // Exchange is the starting screen. Its back-stack entry is the one onBackPressed treats as
        // the root.
        AddFragment(R.id.contentFragment, new ExchangeFragment(), ExchangeFragment.class.getName(), true);
        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        CustomFontFamily.ReplaceFont(coordinatorLayout, this);
        //set click listener
        ivBack.setOnClickListener(this);

        //bottom tab listener
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                ClearFragment();
                TabSelection(item.getItemId());
                return true;
            }
        });

        // Reselecting the current tab runs the same reset, which replaces it with a new fragment
        // instance.
        bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {

                ClearFragment();
                TabSelection(item.getItemId());

            }
        });

    }

    /**
     * Requests an inclusive pop by name for each entry, removing that entry and everything above
     * it. Nothing happens when the stack is empty.
     */
    private void ClearFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(i).getName(), getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Maps a menu id to a new fragment tagged with its class name. An unlisted id adds nothing and
     * leaves the container as ClearFragment left it.
     */
    private void TabSelection(int itemId) {
        switch (itemId) {
            case R.id.mExchange:
                AddFragment(R.id.contentFragment, new ExchangeFragment(), ExchangeFragment.class.getName(), true);
                break;
            case R.id.mWallets:
                AddFragment(R.id.contentFragment, new WalletFragment(), WalletFragment.class.getName(), true);
                break;
            case R.id.mDeposit:
                AddFragment(R.id.contentFragment, new DepositFragmentNew(), DepositFragmentNew.class.getName(), true);
                break;
            case R.id.mWithdraw:
                AddFragment(R.id.contentFragment, new WithdrawFragment(), WithdrawFragment.class.getName(), true);
                break;
            case R.id.mSettings:
                AddFragment(R.id.contentFragment, new SettingsFragment(), SettingsFragment.class.getName(), true);
                break;
        }
    }

    /**
     * Picks five colours from the night or day palette and applies them to the status bar,
     * toolbar, backgrounds and bottom bar.
     */
    private void SetTheme() {
        int colorAccent, colorPrimary, colorBackground, colorTabSelected, colorTabUnselected;

        if (Global.GetNightMode(this)) {
            colorPrimary = ContextCompat.getColor(this, R.color.colorNightModePrimary);
            colorBackground = ContextCompat.getColor(this, R.color.colorNightBG);
            colorAccent = ContextCompat.getColor(this, R.color.colorNightAccent);
            colorTabSelected = ContextCompat.getColor(this, R.color.colorNightText);
            colorTabUnselected = ContextCompat.getColor(this, R.color.colorNightModePrimary);

        } else {
            colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
            colorBackground = ContextCompat.getColor(this, R.color.white);
            colorAccent = ContextCompat.getColor(this, R.color.colorPrimary);
            colorTabSelected = ContextCompat.getColor(this, R.color.text_color_grey);
            colorTabUnselected = ContextCompat.getColor(this, R.color.white);
        }

        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Global.GenerateStatusColor(colorPrimary));
        }

        //Toolbar color
        appbar.setBackgroundColor(colorPrimary);

        //background color
        coordinatorLayout.setBackgroundColor(colorBackground);
        contentFragment.setBackgroundColor(colorBackground);

        //set background color to Tab
        LayerDrawable background = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.tab_background);
        // tab_background must be a layer list with a GradientDrawable layer whose id is
        // mainDrawable, or these casts fail. That layer is tinted with colorTabUnselected.
        GradientDrawable mainDrawable = (GradientDrawable) background.findDrawableByLayerId(R.id.mainDrawable);
        mainDrawable.setColorFilter(colorTabUnselected, PorterDuff.Mode.SRC_IN);
        mainDrawable.setShape(GradientDrawable.RECTANGLE);
        bottomNavigationView.setBackground(background);

        //Set Tab colors
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        colorAccent,
                        colorTabSelected
                }
        );
        bottomNavigationView.setItemIconTintList(colorStateList);
        bottomNavigationView.setItemTextColor(colorStateList);

        // Label sizes and caps are reset after the colours on every resume.
        SetTabTextSize();

    }

    /**
     * Finds the largeLabel and smallLabel views inside each of the five menu item views and sets
     * both to 12 sp in capitals, so active and inactive labels match in size. This needs a menu
     * item view for each of the five ids. The lint suppression covers the repeated lookups by the
     * same ids.
     */
    @SuppressLint("CutPasteId")
    private void SetTabTextSize() {

        TextView txtTabExchangeLarge = (TextView) bottomNavigationView.findViewById(R.id.mExchange).findViewById(R.id.largeLabel);
        TextView txtTabExchangeSmall = (TextView) bottomNavigationView.findViewById(R.id.mExchange).findViewById(R.id.smallLabel);
        TextView txtTabWalletLarge = (TextView) bottomNavigationView.findViewById(R.id.mWallets).findViewById(R.id.largeLabel);
        TextView txtTabWalletSmall = (TextView) bottomNavigationView.findViewById(R.id.mWallets).findViewById(R.id.smallLabel);
        TextView txtTabDepositLarge = (TextView) bottomNavigationView.findViewById(R.id.mDeposit).findViewById(R.id.largeLabel);
        TextView txtTabDepositSmall = (TextView) bottomNavigationView.findViewById(R.id.mDeposit).findViewById(R.id.smallLabel);
        TextView txtTabWithdrawLarge = (TextView) bottomNavigationView.findViewById(R.id.mWithdraw).findViewById(R.id.largeLabel);
        TextView txtTabWithdrawSmall = (TextView) bottomNavigationView.findViewById(R.id.mWithdraw).findViewById(R.id.smallLabel);
        TextView txtTabSettingLarge = (TextView) bottomNavigationView.findViewById(R.id.mSettings).findViewById(R.id.largeLabel);
        TextView txtTabSettingSmall = (TextView) bottomNavigationView.findViewById(R.id.mSettings).findViewById(R.id.smallLabel);

        txtTabExchangeLarge.setTextSize(12);
        txtTabExchangeSmall.setTextSize(12);
        txtTabWalletLarge.setTextSize(12);
        txtTabWalletSmall.setTextSize(12);
        txtTabDepositLarge.setTextSize(12);
        txtTabDepositSmall.setTextSize(12);
        txtTabWithdrawLarge.setTextSize(12);
        txtTabWithdrawSmall.setTextSize(12);
        txtTabSettingLarge.setTextSize(12);
        txtTabSettingSmall.setTextSize(12);

        txtTabExchangeLarge.setAllCaps(true);
        txtTabExchangeSmall.setAllCaps(true);
        txtTabWalletLarge.setAllCaps(true);
        txtTabWalletSmall.setAllCaps(true);
        txtTabDepositLarge.setAllCaps(true);
        txtTabDepositSmall.setAllCaps(true);
        txtTabWithdrawLarge.setAllCaps(true);
        txtTabWithdrawSmall.setAllCaps(true);
        txtTabSettingLarge.setAllCaps(true);
        txtTabSettingSmall.setAllCaps(true);
    }
}
