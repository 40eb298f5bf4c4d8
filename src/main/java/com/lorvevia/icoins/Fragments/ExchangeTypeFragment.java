/*
 * Hosts the tabbed trading screen for one coin chosen by the "typeExchange" argument: 1 Bitcoin, 2
 * Ripple, 3 Stellar, 4 Ethereum. onCreateView reads the code, sets the header icon and text, and
 * calls setView. setView sets the app bar title and fills the ViewPager with four child fragments
 * (buy, sell, buy history, sell history) through the inner ViewPagerAdapter. The TabLayout is then
 * linked to the pager so each page title becomes a tab. SetTheme, run from onViewCreated, colors
 * the background, header and tabs for night or day mode.
 */
package com.lorvevia.icoins.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.CustomFontFamily;
import com.lorvevia.icoins.ExchangeBitcoin.BuyBitcoinFragment;
import com.lorvevia.icoins.ExchangeBitcoin.BuyBitcoinHistoryFragment;
import com.lorvevia.icoins.ExchangeBitcoin.SellBitcoinFragment;
import com.lorvevia.icoins.ExchangeBitcoin.SellBitcoinHistoryFragment;
import com.lorvevia.icoins.ExchangeEthereum.BuyEthereumFragment;
import com.lorvevia.icoins.ExchangeEthereum.BuyEthereumHistoryFragment;
import com.lorvevia.icoins.ExchangeEthereum.SellEthereumFragment;
import com.lorvevia.icoins.ExchangeEthereum.SellEthereumHistoryFragment;
import com.lorvevia.icoins.ExchangeRipple.BuyRippleFragment;
import com.lorvevia.icoins.ExchangeRipple.BuyRippleHistoryFragment;
import com.lorvevia.icoins.ExchangeRipple.SellRippleFragment;
import com.lorvevia.icoins.ExchangeRipple.SellRippleHistoryFragment;
import com.lorvevia.icoins.ExchangeStellar.BuyStellarFragment;
import com.lorvevia.icoins.ExchangeStellar.BuyStellarHistoryFragment;
import com.lorvevia.icoins.ExchangeStellar.SellStellarFragment;
import com.lorvevia.icoins.ExchangeStellar.SellStellarHistoryFragment;
import com.lorvevia.icoins.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class ExchangeTypeFragment extends BaseFragment
{
    private static final String TAG = "ExchangeFragment";
    ViewPager viewPager;
    TabLayout tabLayout;
    RelativeLayout rlExchangeSub;
    FrameLayout frameLayoutTab;
    /**
     * Coin code from the arguments. It stays -1 when the key is missing; setView then matches no
     * case, leaving the pager without an adapter and the app bar untouched.
     */
    int type = -1;
    TextView txtHeader;
    ImageView walletIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_bitcoin_exchange, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerExchange);
        rlExchangeSub = (RelativeLayout) view.findViewById(R.id.rlExchangeType);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        walletIcon = (ImageView) view.findViewById(R.id.walletIcon);
        if (getArguments() != null)
        {
            // The containsKey check keeps type at -1 rather than taking the Bundle getInt default
            // of 0 when the key is absent.
            if (getArguments().containsKey("typeExchange"))
                type = getArguments().getInt("typeExchange");
        }
        // Picks the header icon and the coin name passed as the format argument of startTrading. A
        // code outside 1 to 4 leaves both unchanged.
        switch (getArguments().getInt("typeExchange"))
        {
            case 1:
                walletIcon.setImageResource(R.mipmap.ic_bitcoin);
                txtHeader.setText(getString(R.string.startTrading , "Bitcoins"));
                break;
            case 2:
                walletIcon.setImageResource(R.mipmap.ic_ripple);
                txtHeader.setText(getString(R.string.startTrading , "Ripple"));
                break;
            case 3:
                walletIcon.setImageResource(R.mipmap.ic_bitcoin);
                txtHeader.setText(getString(R.string.startTrading , "Stellar"));
                break;
            case 4:
                walletIcon.setImageResource(R.mipmap.ic_bitcoin);
                txtHeader.setText(getString(R.string.startTrading , "Ethereum"));
                break;
        }
        // setView runs before setupWithViewPager so the pager already has its adapter when the tab
        // layout is linked and builds one tab per page title.
        setView(type);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayoutExchange);
        tabLayout.setupWithViewPager(viewPager);
        frameLayoutTab = (FrameLayout) view.findViewById(R.id.frameLayoutTab);
        setCustomFont();
        return view;
    }

    private void setCustomFont()
    {
        CustomFontFamily.ReplaceFont(rlExchangeSub, getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        SetTheme();
    }

    /**
     * Each case passes the coin's buy/sell title with true to HomeActivity.SetAppBar, whereas
     * ExchangeFragment passes false. It then loads the coin's title array into the pager.
     */
    private void setView(int type)
    {
        switch (type)
        {
            case 1:
                HomeActivity.SetAppBar(getActivity().getResources().getString(R.string.buySellBitcoin), true);
                setupBitcoinViewPager(viewPager, getResources().getStringArray(R.array.exchangeBitcoin));
                break;
            case 2:
                HomeActivity.SetAppBar(getActivity().getResources().getString(R.string.buySellRipple), true);
                setupRippleViewPager(viewPager, getResources().getStringArray(R.array.exchangeRipple));
                break;
            case 3:
                HomeActivity.SetAppBar(getActivity().getResources().getString(R.string.buySellStellar), true);
                setupStellarViewPager(viewPager, getResources().getStringArray(R.array.exchangeStellar));
                break;
            case 4:
                HomeActivity.SetAppBar(getActivity().getResources().getString(R.string.buySellEthereum), true);
                setupEthereumViewPager(viewPager, getResources().getStringArray(R.array.exchangeEthereum));
                break;
        }
    }

    /**
     * Pages are added in a fixed order (buy, sell, buy history, sell history), so aTitle must hold
     * at least four entries in that order; indexes 0 to 3 become the tab labels.
     * getChildFragmentManager makes the pages children of this fragment rather than of the
     * activity.
     */
    private void setupBitcoinViewPager(ViewPager viewPager, String[] aTitle)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new BuyBitcoinFragment(), aTitle[0]);
        adapter.addFragment(new SellBitcoinFragment(), aTitle[1]);
        adapter.addFragment(new BuyBitcoinHistoryFragment(), aTitle[2]);
        adapter.addFragment(new SellBitcoinHistoryFragment(), aTitle[3]);
        viewPager.setAdapter(adapter);
    }

    /**
     * The Ripple, Stellar and Ethereum setups follow the same four-page order and title indexing
     * as the Bitcoin one, each with its own fragments and string array.
     */
    private void setupRippleViewPager(ViewPager viewPager, String[] aTitle)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new BuyRippleFragment(), aTitle[0]);
        adapter.addFragment(new SellRippleFragment(), aTitle[1]);
        adapter.addFragment(new BuyRippleHistoryFragment(), aTitle[2]);
        adapter.addFragment(new SellRippleHistoryFragment(), aTitle[3]);
        viewPager.setAdapter(adapter);
    }

    private void setupStellarViewPager(ViewPager viewPager, String[] aTitle)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new BuyStellarFragment(), aTitle[0]);
        adapter.addFragment(new SellStellarFragment(), aTitle[1]);
        adapter.addFragment(new BuyStellarHistoryFragment(), aTitle[2]);
        adapter.addFragment(new SellStellarHistoryFragment(), aTitle[3]);
        viewPager.setAdapter(adapter);
    }

    private void setupEthereumViewPager(ViewPager viewPager, String[] aTitle)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new BuyEthereumFragment(), aTitle[0]);
        adapter.addFragment(new SellEthereumFragment(), aTitle[1]);
        adapter.addFragment(new BuyEthereumHistoryFragment(), aTitle[2]);
        adapter.addFragment(new SellEthereumHistoryFragment(), aTitle[3]);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * tabLayout is assigned in onCreateView, so this must run afterwards, which onViewCreated
     * ensures. setTabTextColors takes the unselected color first and the selected color second.
     * Night mode gives night text to unselected tabs and the night accent to the selected tab,
     * indicator and header. Day mode gives the night background color to unselected tabs and
     * header, and colorPrimary to the selected tab and indicator.
     */
    private void SetTheme()
    {
        int headertextcolor;
        int mainbg;
        if (Global.GetNightMode(homeactivity))
        {
            // Dark Mode on
            headertextcolor = ContextCompat.getColor(homeactivity, R.color.colorNightAccent);
            mainbg = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            tabLayout.setTabTextColors(getResources().getColor(R.color.colorNightText), getResources().getColor(R.color.colorNightAccent));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorNightAccent));
        }
        else
        {
            // Dark mode off
            headertextcolor = ContextCompat.getColor(homeactivity, R.color.colorNightBG);
            mainbg = ContextCompat.getColor(homeactivity, R.color.white);
            tabLayout.setTabTextColors(getResources().getColor(R.color.colorNightBG), getResources().getColor(R.color.colorPrimary));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }
        rlExchangeSub.setBackgroundColor(mainbg);
        txtHeader.setTextColor(headertextcolor);
    }

    /**
     * Keeps pages and their titles in two parallel lists. addFragment appends to both, so index i
     * in each always refers to the same page. getCount comes from the fragment list, and getItem
     * returns the instance stored at that position rather than building a new one.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Valid positions run from 0 to getCount minus one; with the four pages added by each
            // setup method that is 0 to 3.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The TabLayout linked in onCreateView reads this to label each tab.
            return mFragmentTitleList.get(position);
        }
    }
}
