/*
 * Robolectric tests that drive the Wallets tab of HomeActivity through its views and check what it
 * shows against answers read back with StandIn.call. Each test first builds a fresh user with
 * user(), then opens the tab with walletsTab() and, where it needs them, the per-wallet screens
 * with details(), whose tabs hold the balance pie, the price charts and the history. The tests
 * wait on visible state with StandIn.waitFor, because answers arrive asynchronously. One test
 * changes the JVM-wide default time zone and restores it in a finally block.
 */
package com.lorvevia.icoins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Fragments.WalletFragment;
import com.lorvevia.icoins.Fragments.WalletHistoryFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wallets tab: the wallet list, the balance pie, the price charts and the wallet history. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /** A new user with 100 USD deposited by card (2.50 fee) and the given wallets set up; returns its token. */
    private static String user(String... wallets) throws Exception {
        // Each call makes a new account, so tests never share balances or history.
        String email = StandIn.newUser();
        String token = StandIn.token(email);
        // The expected amounts in the tests follow from this deposit: 100 less the 2.50 card fee
        // leaves 97.50 USD before any wallet set-up charges.
        StandIn.fund(token, "USD", 100);
        // Wallets are set up in the order given, and each may add a debit to the history. With
        // ("usd", "btc") the USD wallet ends at 92.5, because the BTC set-up debit is 5.00.
        for (String wallet : wallets) {
            StandIn.setUp(token, wallet);
        }
        return token;
    }

    private static String email(String token) throws Exception {
        // The login helper takes an email, so the token is turned back into one through the
        // profile answer's data.email.
        return StandIn.call("GET", "profile", null, token).getJSONObject("data").getString("email");
    }

    /** Logs in, opens the Wallets tab and waits for its rows. */
    private static HomeActivity walletsTab(String token, int rows) throws Exception {
        // Switching tabs through the BottomNavigationView goes through the same listener a user's
        // tap would reach.
        HomeActivity home = StandIn.home(email(token));
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.mWallets);
        // The list id is looked up again on every poll, because the list view exists only once the
        // tab's fragment has its view. Matching the exact row count keeps the tests from reading a
        // half-filled list.
        StandIn.waitFor(() -> home.findViewById(R.id.rvWallet) != null
                && ((RecyclerView) home.findViewById(R.id.rvWallet)).getChildCount() == rows);
        return home;
    }

    private static View row(HomeActivity home, String currency) {
        // This sees only the rows that are attached as children, so it finds a wallet only if its
        // row is laid out on screen.
        RecyclerView list = home.findViewById(R.id.rvWallet);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.tvCurrency).equals(currency)) {
                return row;
            }
        }
        // Callers dereference the result straight away, so an unknown currency ends in a
        // NullPointerException rather than a clean assertion failure.
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        // Both events share one down time and reuse the same point, so the list sees a click and
        // not a drag. The UP event is stamped 50 ms later so that it is not read as a long press.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the wallet's row and waits for the details screen's balance tab. */
    private static View details(HomeActivity home, String currency) throws Exception {
        View row = row(home, currency);
        // The tap goes to the RecyclerView at the row's centre, in the list's own coordinates, so
        // the adapter's item-touch handling runs. Calling performClick on the row would bypass
        // that handling.
        tap(home.findViewById(R.id.rvWallet), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        // The balance-tab layout llBtcRipple being shown marks the details fragment as attached
        // and drawn.
        StandIn.waitFor(() -> home.findViewById(R.id.llBtcRipple) != null && home.findViewById(R.id.llBtcRipple).isShown());
        // The root of the details screen is returned so that later lookups stay inside this
        // fragment and never match ids in the wallet list underneath.
        return home.findViewById(R.id.rlWalletHistoryMain);
    }

    /** Covers the screens with another page on the back stack and goes back to them: they get new views. */
    private static void leaveAndComeBack(HomeActivity home) {
        FragmentManager manager = home.getSupportFragmentManager();
        // A blank Fragment replaces the screens on the back stack, so their views are destroyed
        // while the fragments are kept.
        manager.beginTransaction().replace(R.id.contentFragment, new Fragment()).addToBackStack(null).commit();
        manager.executePendingTransactions();
        // Popping straight away recreates the covered fragments' views, which runs their
        // view-creation and loading code a second time.
        manager.popBackStackImmediate();
    }

    /** Waits until the last "Loading..." dialog is gone, i.e. its request has been answered. */
    private static void loaded() throws Exception {
        // getLatestDialog is read on every poll, so a dialog must already have been shown before
        // this is called. With none the lambda throws instead of waiting.
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The texts a chart draws. */
    private static List<String> drawn(View chart) {
        // The chart must already be laid out, because Bitmap.createBitmap rejects a zero width or
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // ShadowLegacyCanvas records every drawText call, so pie labels, axis labels and legend
        // entries come back as plain strings in draw order.
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void walletListShowsTheWalletsThatAreSetUp() throws Exception {
        String token = user("usd", "btc");
        HomeActivity home = walletsTab(token, 2);

        // txtTitle is a static on HomeActivity, so it holds the title set by whichever screen ran
        // last.
        assertEquals(home.getString(R.string.wallets), HomeActivity.txtTitle.getText().toString());
        View usd = row(home, "usd");
        // 97.5 after the card deposit fee, less the 5.00 BTC set-up charge, gives 92.5.
        assertEquals("92.5", text(usd, R.id.tvAmount));
        // getCreatedFromResId shows which drawable resource the icon was inflated from, which ties
        // the currency code to its image.
        assertEquals(R.drawable.usd, shadowOf(((ImageView) usd.findViewById(R.id.ivCurrency)).getDrawable()).getCreatedFromResId());
        View btc = row(home, "btc");
        assertEquals("0.0", text(btc, R.id.tvAmount));
        assertEquals(R.drawable.bitcoin_new, shadowOf(((ImageView) btc.findViewById(R.id.ivCurrency)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void walletsShownAgainKeepOneRatePerWallet() throws Exception {
        String token = user("usd", "btc");
        HomeActivity home = walletsTab(token, 2);
        // The toast history is cleared so that the wait below can only be satisfied by the reload
        // after coming back.
        ShadowToast.reset();
        leaveAndComeBack(home);
        // The toast text confirms that the wallets request was answered again before the rows are
        // counted.
        StandIn.waitFor(() -> "Data retrieved successfully".equals(ShadowToast.getTextOfLatestToast())
                && ((RecyclerView) home.findViewById(R.id.rvWallet)).getChildCount() == 2);

        View screen = details(home, "btc");
        // One price row per wallet (USD and BTC) is expected. A higher count would mean the reload
        // added the rates on top of the first load's rates.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rvPriceList)).getAdapter().getItemCount());
    }

    @Test
    public void nightRowsKeepTheirOwnPanelColours() throws Exception {
        String token = user("usd", "btc");
        HomeActivity home = StandIn.home(email(token));
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.mSettings);
        // The Settings fragment has to be attached before its night-mode switch can be found.
        ShadowLooper.idleMainLooper();
        // Night mode is turned on before the Wallets tab is opened, so the rows are built with the
        // night colours from the start.
        home.findViewById(R.id.swNightMode).performClick();
        tabs.setSelectedItemId(R.id.mWallets);
        StandIn.waitFor(() -> home.findViewById(R.id.rvWallet) != null
                && ((RecyclerView) home.findViewById(R.id.rvWallet)).getChildCount() == 2);

        View usd = row(home, "usd");
        GradientDrawable inner = (GradientDrawable) usd.findViewById(R.id.llSubBackground).getBackground();
        GradientDrawable outer = (GradientDrawable) usd.findViewById(R.id.llSubMainLayout).getBackground();
        // Each row has a nested panel and an outer panel, whose GradientDrawable backgrounds must
        // each get their own colour resource.
        assertEquals(ContextCompat.getColor(home, R.color.history_detail1), inner.getColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(home, R.color.colorNightAccent), outer.getColor().getDefaultColor());
    }

    @Test
    public void leavingWalletScreensBeforeTheirAnswersIsSafe() throws Exception {
        String token = user("usd", "btc");
        HomeActivity home = StandIn.home(email(token));
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        FragmentManager manager = home.getSupportFragmentManager();
        // Fragments are looked up by their class name as tag, so every tab switch must commit its
        // fragment under that tag for these checks to work.
        tabs.setSelectedItemId(R.id.mWallets);
        manager.executePendingTransactions();
        assertNotNull(manager.findFragmentByTag(WalletFragment.class.getName()));
        // Leaving for Exchange right after the commit means the wallets request is still
        // outstanding.
        tabs.setSelectedItemId(R.id.mExchange);
        manager.executePendingTransactions();
        // Idling for a second lets the late answer arrive after WalletFragment is gone. The test
        // fails if that answer throws or brings the fragment back.
        StandIn.idle(1000);
        assertNull(manager.findFragmentByTag(WalletFragment.class.getName()));

        tabs.setSelectedItemId(R.id.mWallets);
        StandIn.waitFor(() -> home.findViewById(R.id.rvWallet) != null
                && ((RecyclerView) home.findViewById(R.id.rvWallet)).getChildCount() == 2);
        View row = row(home, "btc");
        // This is the same centre tap that details() performs, but without waiting for the screen,
        // so the history request is still pending when Back is pressed.
        tap(home.findViewById(R.id.rvWallet), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        manager.executePendingTransactions();
        assertNotNull(manager.findFragmentByTag(WalletHistoryFragment.class.getName()));
        home.onBackPressed();
        StandIn.idle(1000);
        // WalletHistoryFragment must have been popped even though its answer came after it left.
        assertNull(manager.findFragmentByTag(WalletHistoryFragment.class.getName()));
    }

    @Test
    public void balanceTabShowsThePieAndTheTotalWithoutStellar() throws Exception {
        // 90.50 USD after the set-up charges; 40 USD buys 36 USD of BTC and 20 USD 18 USD of XRP.
        String token = user("usd", "btc", "xrp");
        // 40 USD buys 36 USD of BTC and 20 USD buys 18 USD of XRP. That leaves 90.50 − 60 = 30.50
        // USD.
        StandIn.call("POST", "bitcoins/buy", new JSONObject().put("buy_currency", "USD").put("fiat_amount", "40"), token);
        StandIn.call("POST", "ripple/buy", new JSONObject().put("pay_currency", "USD").put("pay_amount", "20"), token);
        HomeActivity home = walletsTab(token, 3);
        View screen = details(home, "btc");

        // The chart data comes straight from the server, so the drawn labels can be checked
        // against the same numbers.
        JSONObject values = StandIn.call("GET", "wallets/balanceChartData", null, token).getJSONArray("data").getJSONObject(0);
        // The total is 30.50 USD + 36 BTC + 18 XRP = 84.5.
        assertEquals(84.5, values.getDouble("total"), 0.001);
        assertEquals(36, values.getDouble("btc"), 0.001);
        List<String> pie = drawn(screen.findViewById(R.id.pieChart));
        // The pie's centre label is the total with a dollar sign and no fixed decimals.
        assertTrue(pie.contains("$84.5"));
        // The slices count only coin value: 36 / (36 + 18) = 66.7 % for BTC and 18 / 54 = 33.3 %
        // for XRP. The USD balance is not a slice.
        assertTrue(pie.contains("66.7 %"));
        assertTrue(pie.contains("33.3 %"));
        // With no XLM wallet, the Stellar line, its label and the divider view3 are all GONE, not
        // merely hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tvStellarDetails).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvStellarLable).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.view3).getVisibility());
    }

    @Test
    public void balanceTabShowsStellarWhenItsWalletIsSetUp() throws Exception {
        String token = user("usd", "xlm");
        View screen = details(walletsTab(token, 2), "xlm");

        assertTrue(screen.findViewById(R.id.tvStellarDetails).isShown());
        // A newly set-up XLM wallet has a zero balance, shown with one decimal and the XLM suffix.
        assertEquals("0.0 XLM", text(screen, R.id.tvStellarDetails));
        assertTrue(screen.findViewById(R.id.view3).isShown());
    }

    @Test
    public void priceChartForACoinAndPeriodWithItsMarker() throws Exception {
        String token = user("usd", "btc");
        // Rates are read before the screen opens, so the values shown can be compared with the
        // same answer.
        JSONObject rates = StandIn.call("GET", "wallets/currentRates", null, token).getJSONObject("data");
        HomeActivity home = walletsTab(token, 2);
        View screen = details(home, "btc");
        // The default zone is JVM-wide, so the old one is kept and restored in finally. Otherwise
        // later tests would run in the changed zone.
        TimeZone zone = TimeZone.getDefault();
        // XRP times come in UTC ("...Z"): a device elsewhere must still label them in its own time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
            // Tab 1 is the prices page; llXlmEthPrice being visible shows that its layout has been
            // swapped in.
            StandIn.waitFor(() -> screen.findViewById(R.id.llXlmEthPrice).isShown());
            loaded();
            // Each price label is the coin code, a space, and the rate string exactly as the
            // server sent it.
            assertEquals("BTC " + rates.getString("btc"), text(screen, R.id.tvBtcPrice));
            assertEquals("XRP " + rates.getString("xrp"), text(screen, R.id.tvXPRPrice));

            // Clicking the XRP price selects XRP for the chart, which starts a new request that
            // loaded() waits out.
            screen.findViewById(R.id.tvXPRPrice).performClick();
            loaded();
            screen.findViewById(R.id.tvDay).performClick();
            loaded();
            // The server is asked directly for the same period the Day button shows
            // (timePeriod=5), and its last point is used below.
            JSONArray points = StandIn.call("GET", "wallets/xrp/ratesChartData?timePeriod=5", null, token).getJSONArray("data");
            JSONObject last = points.getJSONObject(points.length() - 1);
            // Parsing with a UTC formatter and formatting with the default zone mirrors what the
            // chart must do to label that time in the device's own zone.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            View chart = screen.findViewById(R.id.priceChart);
            List<String> texts = drawn(chart);
            assertTrue(texts.contains("XRP"));
            assertTrue(texts.contains(new SimpleDateFormat("hh:mm", Locale.getDefault()).format(utc.parse(last.getString("open_time")))));

            // Tapping at the right edge, mid-height, picks the last point, so the marker shows
            // that point's close.
            tap(chart, chart.getWidth() - 1, chart.getHeight() / 2f);
            StandIn.waitFor(() -> chart.findViewById(R.id.tvContent).isShown());
            // The close is cast to float before concatenation, so the expected text uses float's
            // string form, as the marker's value is a float.
            assertEquals("$" + (float) last.getDouble("close"), text(chart, R.id.tvContent));

            // Coming back to the tab starts at All again, and All is the period marked.
            ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(2).select();
            loaded();
            ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
            loaded();
            // The All period labels its axis by year, so the current year appearing among the
            // drawn texts shows that the period was reset.
            assertTrue(drawn(chart).contains(new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date())));
            // The selected period is marked by the underline paint flag, and only one period
            // carries it at a time.
            assertTrue((((TextView) screen.findViewById(R.id.tvAll)).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
            assertEquals(0, ((TextView) screen.findViewById(R.id.tvDay)).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        } finally {
            // Restoring the zone in finally keeps it from leaking even when an assertion above
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void walletHistoryListsTheWalletsTransactions() throws Exception {
        String token = user("usd", "btc");
        View screen = details(walletsTab(token, 2), "usd");

        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView list = screen.findViewById(R.id.rvWalletHistory);
        // Counting adapter items is not enough: the first row's view holder must exist before its
        // text can be read.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("USD", text(screen, R.id.tvWalletValue));
        // The header shows the wallet's balance as "$ " plus the amount: 92.5 after the 5.00 BTC
        // set-up debit.
        assertEquals("$ 92.5", text(screen, R.id.tvAmountValue));
        // Newest comes first: the BTC set-up debit (numbered 1) is listed before the earlier card
        // deposit (numbered 2).
        View debit = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1", text(debit, R.id.tvCount));
        assertEquals("Debit", text(debit, R.id.tvTransTypeValue));
        assertEquals("5.00", text(debit, R.id.tvAmountValue));
        assertEquals("Set-up charge of the BTC wallet", text(debit, R.id.tvTransactionValue));
        // Scrolling makes sure the second row is bound even when only one row fits in the list's
        // height.
        list.scrollToPosition(1);
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View credit = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2", text(credit, R.id.tvCount));
        assertEquals("Credit", text(credit, R.id.tvTransTypeValue));
        assertEquals("100.00", text(credit, R.id.tvAmountValue));
        // The 2.50 card fee is shown on the deposit itself, while the credited amount stays
        // 100.00.
        assertEquals("2.50", text(credit, R.id.tvFeesValue));
        assertEquals("Card deposit", text(credit, R.id.tvTransactionValue));
        assertEquals(View.GONE, screen.findViewById(R.id.llNoHistory).getVisibility());
    }

    @Test
    public void walletHistoryWithNoTransactionsShowsTheEmptyView() throws Exception {
        String token = user("usd", "btc");
        View screen = details(walletsTab(token, 2), "btc");

        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // The BTC wallet has no transactions, because the set-up charge is recorded on the USD
        // wallet, so its history shows the empty view.
        StandIn.waitFor(() -> screen.findViewById(R.id.llNoHistory).isShown());
        assertEquals("No wallet history found", text(screen, R.id.tvNoHistoryFound));
        // The empty view stands alone: the list has no child views at all.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rvWalletHistory)).getChildCount());
    }
}
