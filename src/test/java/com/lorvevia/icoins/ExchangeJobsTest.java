/*
 * Tests the Exchange tab's coin screens against the StandIn server. Users are prepared with trader
 * (funding plus wallet set-up), a coin screen is opened with open, and page moves its pager to
 * Buy, Sell, Buy History or Sell History and returns the child fragment shown there. Quotes and
 * trades run through type, quote and trade, which wait on the receivable field or on a toast, and
 * the results are then checked against server balances read with balance. The expected figures
 * follow a 10% fee on the amount paid and the conversion rates traced in comments beside the tests
 * that use them.
 */
package com.lorvevia.icoins;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.CustomClass.TinyDB;
import com.lorvevia.icoins.ExchangeBitcoin.BuyBitcoinFragment;
import com.lorvevia.icoins.ExchangeBitcoin.BuyBitcoinHistoryFragment;
import com.lorvevia.icoins.ExchangeBitcoin.SellBitcoinFragment;
import com.lorvevia.icoins.ExchangeBitcoin.SellBitcoinHistoryFragment;
import com.lorvevia.icoins.ExchangeEthereum.BuyEthereumFragment;
import com.lorvevia.icoins.ExchangeEthereum.BuyEthereumHistoryFragment;
import com.lorvevia.icoins.ExchangeEthereum.SellEthereumFragment;
import com.lorvevia.icoins.ExchangeEthereum.SellEthereumHistoryFragment;
import com.lorvevia.icoins.ExchangeRipple.BuyRippleFragment;
import com.lorvevia.icoins.ExchangeRipple.SellRippleFragment;
import com.lorvevia.icoins.ExchangeStellar.BuyStellarFragment;
import com.lorvevia.icoins.ExchangeStellar.SellStellarFragment;
import com.lorvevia.icoins.ExchangeStellar.SellStellarHistoryFragment;
import com.lorvevia.icoins.Fragments.ExchangeTypeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Exchange tab: coin screens, wallet set-up, quotes, Max, buying, selling, orders and history. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeJobsTest {

    /** A new user with 975 EUR and 97.5 USD (card fees taken) and the coin's wallet set up (5 or 2 USD); its token. */
    private static String trader(String email, String coin) throws Exception {
        String token = StandIn.token(email);
        StandIn.fund(token, "EUR", 1000);
        StandIn.fund(token, "USD", 100);
        StandIn.setUp(token, coin);
        return token;
    }

    /**
     * Reads max_available_amount for the lower-case currency code from the profile; if the wallet
     * is missing, the test fails.
     */
    private static double balance(String token, String currency) throws Exception {
        JSONArray wallets = StandIn.call("GET", "profile", null, token).getJSONObject("data").getJSONArray("wallets");
        for (int i = 0; i < wallets.length(); i++) {
            if (wallets.getJSONObject(i).getString("currency").equals(currency)) {
                return wallets.getJSONObject(i).getDouble("max_available_amount");
            }
        }
        throw new AssertionError("no wallet " + currency);
    }

    /**
     * Returns null when the button does not open the coin screen, as happens for Stellar before
     * its wallet is set up.
     */
    private static ExchangeTypeFragment open(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return (ExchangeTypeFragment) home.getSupportFragmentManager().findFragmentByTag(ExchangeTypeFragment.class.getName());
    }

    /** Swipes the coin screen's pager to the page and returns that page. */
    private static <T extends Fragment> T page(ExchangeTypeFragment screen, int index, Class<T> type) {
        ((ViewPager) screen.getView().findViewById(R.id.viewPagerExchange)).setCurrentItem(index, false);
        // Without smooth scrolling, the page is attached within this single idle.
        ShadowLooper.idleMainLooper();
        // The pager's pages sit in the coin screen's child fragment manager next to neighbouring
        // pages, so the wanted page is picked by class.
        for (Fragment fragment : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * The cast is not checked here; a wrong expected type fails with ClassCastException where the
     * caller uses the result.
     */
    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Fragment page, int id) {
        return (V) page.getView().findViewById(id);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    /** Taps the amount field and types into it. */
    private static void type(Fragment page, String amount) {
        EditText field = view(page, R.id.etAmount);
        // Focus is set both on Robolectric's activity shadow, which is what getCurrentFocus
        // reports, and on the field itself, before the text changes.
        shadowOf(page.getActivity()).setCurrentFocus(field);
        field.requestFocus();
        field.setText(amount);
    }

    /** Presses the keyboard's Done on the amount field and waits for the quote. */
    private static String quote(Fragment page) throws Exception {
        EditText receivable = view(page, R.id.etReceivableAmount);
        // Clearing the field first means the wait below only ends on a quote produced by this Done
        // press, not one left from earlier.
        receivable.setText("");
        ((EditText) view(page, R.id.etAmount)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandIn.waitFor(() -> receivable.length() > 0);
        return receivable.getText().toString();
    }

    /** Presses Buy (or Sell) and waits for the toast. */
    private static String trade(Fragment page) throws Exception {
        // Reset so the wait sees the trade's own toast; Sell pages use the same btnBuy id.
        ShadowToast.reset();
        view(page, R.id.btnBuy).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static RecyclerView list(Fragment page, int id) throws Exception {
        RecyclerView list = view(page, id);
        // Returns only after a row is laid out, so an empty answer fails in the wait instead of in
        // later cell reads.
        StandIn.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static String cell(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void coinButtonsOpenTheirFourPages() throws Exception {
        HomeActivity home = StandIn.home(StandIn.newUser());
        // Stellar is left out because, for a new user, it opens wallet set-up instead of the
        // screen. Each row holds the button, the title string, the header text and the first tab's
        // label.
        Object[][] coins = {
                {R.id.btnBuySellBitcoins, R.string.buySellBitcoin, "Start trading Bitcoins", "Buy BTC"},
                {R.id.btnBuySellRipple, R.string.buySellRipple, "Start trading Ripple", "Buy XRP"},
                {R.id.btnBuySellEthereum, R.string.buySellEthereum, "Start trading Ethereum", "Buy ETH"},
        };
        for (Object[] coin : coins) {
            ExchangeTypeFragment screen = open(home, (Integer) coin[0]);
            assertEquals(home.getString((Integer) coin[1]), HomeActivity.txtTitle.getText().toString());
            assertEquals(coin[2], text(screen, R.id.txtHeader));
            TabLayout tabs = view(screen, R.id.tabLayoutExchange);
            assertEquals(4, tabs.getTabCount());
            assertEquals(coin[3], tabs.getTabAt(0).getText().toString());
            assertEquals("Sell History", tabs.getTabAt(3).getText().toString());
            // Back returns to the Exchange tab, so the next coin button is on screen.
            home.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void stellarWithoutItsWalletOpensSetUpWhichChargesAndStoresTheFlag() throws Exception {
        String email = StandIn.newUser();
        String token = StandIn.token(email);
        StandIn.fund(token, "USD", 100);
        HomeActivity home = StandIn.home(email);
        home.findViewById(R.id.btnBuySellStellar).performClick();
        ShadowLooper.idleMainLooper();
        // No coin screen was added; the tap started wallet set-up instead.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(ExchangeTypeFragment.class.getName()));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SetupWalletActivity.class.getName(), next.getComponent().getClassName());

        SetupWalletActivity setUp = Robolectric.buildActivity(SetupWalletActivity.class, next).setup().get();
        TextView charge = setUp.findViewById(R.id.txtSetupCharge);
        // The charge text is filled from a server answer, so the spinner is moved only after it
        // has arrived.
        StandIn.waitFor(() -> charge.length() > 0);
        ((Spinner) setUp.findViewById(R.id.spWallet)).setSelection(5);
        // Spinner position 5 is the XLM wallet, whose set-up costs 2 USD.
        StandIn.waitFor(() -> "Set-up charge: 2 USD".equals(charge.getText().toString()));
        setUp.findViewById(R.id.btnSetup).performClick();
        StandIn.waitFor(setUp::isFinishing);
        assertEquals("XLM wallet set up.", ShadowToast.getTextOfLatestToast());
        // Set-up stores the isXMLSetup flag through TinyDB, and afterwards the same Stellar button
        // opens the coin screen.
        assertTrue(new TinyDB(home).getBoolean("isXMLSetup"));
        // 97.5 USD left after the card fee, less the 2 USD set-up charge, is 95.5.
        assertEquals(97.5 - 2, balance(token, "usd"), 1e-9);

        ExchangeTypeFragment screen = open(home, R.id.btnBuySellStellar);
        // Once set up, the Stellar button adds the coin screen with its own title and tabs.
        assertEquals(home.getString(R.string.buySellStellar), HomeActivity.txtTitle.getText().toString());
        assertEquals("Sell XLM", ((TabLayout) view(screen, R.id.tabLayoutExchange)).getTabAt(1).getText().toString());
    }

    @Test
    public void maxFillsTheWalletBalanceAndQuotesItLessTheFeeInACommaLocale() throws Exception {
        String email = StandIn.newUser();
        trader(email, "btc");
        BuyBitcoinFragment buy = page(open(StandIn.home(email), R.id.btnBuySellBitcoins), 0, BuyBitcoinFragment.class);
        Locale before = Locale.getDefault();
        // German formatting uses a comma as the decimal separator, but the expected texts keep
        // points, so amounts must be written and read the same way whatever the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            view(buy, R.id.btnMax).performClick();
            EditText receivable = view(buy, R.id.etReceivableAmount);
            StandIn.waitFor(() -> receivable.length() > 0);
            // Max copies the whole 975 EUR balance, printed with ten decimals, and shows its 10%
            // fee of 97.5.
            assertEquals("975.0000000000", text(buy, R.id.etAmount));
            // 877.5 EUR × 1.08 = 947.7 USD, and / 43250 that is 0.0219121387 BTC, using the rates
            // from the Bitcoin trade test.
            assertEquals("97.5", text(buy, R.id.txtDiscountAmount));
            // 877.5 EUR, the balance less the fee, as on Done.
            assertEquals("0.0219121387", receivable.getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aLonePointShowsNoFeeAndDoneAsksForAnAmountOnEveryCoinPage() throws Exception {
        String email = StandIn.newUser();
        // A Stellar trader, so the Stellar screen opens; the other three coin screens open without
        // their wallets.
        trader(email, "xlm");
        HomeActivity home = StandIn.home(email);
        Object[][] coins = {
                {R.id.btnBuySellBitcoins, BuyBitcoinFragment.class, SellBitcoinFragment.class},
                {R.id.btnBuySellEthereum, BuyEthereumFragment.class, SellEthereumFragment.class},
                {R.id.btnBuySellRipple, BuyRippleFragment.class, SellRippleFragment.class},
                {R.id.btnBuySellStellar, BuyStellarFragment.class, SellStellarFragment.class}};
        for (Object[] coin : coins) {
            ExchangeTypeFragment screen = open(home, (Integer) coin[0]);
            for (int index = 0; index < 2; index++) {
                @SuppressWarnings("unchecked")
                Fragment page = page(screen, index, (Class<Fragment>) coin[index + 1]);
                // A lone point is not an amount, so the fee label keeps its Pay Amount text
                // instead of showing a figure.
                type(page, ".");
                assertEquals("Pay Amount", text(page, R.id.txtDiscountAmount));
                EditText amount = view(page, R.id.etAmount);
                // Done with no usable amount puts an error on the field instead of asking for a
                // quote.
                amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
                assertEquals("Please enter amount", amount.getError().toString());
            }
            home.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aNewAmountOrCurrencyDropsTheEarlierQuote() throws Exception {
        String email = StandIn.newUser();
        trader(email, "eth");
        BuyEthereumFragment buy = page(open(StandIn.home(email), R.id.btnBuySellEthereum), 0, BuyEthereumFragment.class);
        type(buy, "200");
        // The first quote fills the receivable field; typing a new amount must clear it, so no
        // figure stays shown for an amount it was not quoted for.
        quote(buy);
        type(buy, "300");
        assertEquals("", text(buy, R.id.etReceivableAmount));
        quote(buy);
        // Switching the pay currency to USD clears the quote in the same way.
        view(buy, R.id.btnUsd).performClick();
        assertEquals("", text(buy, R.id.etReceivableAmount));
    }

    @Test
    public void leavingTheCoinScreenBeforeTheAnswerDropsIt() throws Exception {
        String email = StandIn.newUser();
        trader(email, "btc");
        HomeActivity home = StandIn.home(email);
        BuyBitcoinFragment buy = page(open(home, R.id.btnBuySellBitcoins), 0, BuyBitcoinFragment.class);
        ShadowToast.reset();
        // Asks for the current orders and leaves at once; if no toast appears after the idle, the
        // late answer was ignored.
        view(buy, R.id.tvCurrentBuyOrders).performClick();
        home.onBackPressed();
        StandIn.idle(1500);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void bitcoinBuyThenSell() throws Exception {
        String email = StandIn.newUser();
        String token = trader(email, "btc");
        ExchangeTypeFragment screen = open(StandIn.home(email), R.id.btnBuySellBitcoins);
        BuyBitcoinFragment buy = page(screen, 0, BuyBitcoinFragment.class);
        type(buy, "250");
        // The 10% fee: 25 of 250.
        assertEquals("25.0", text(buy, R.id.txtDiscountAmount));
        // 225 EUR at 1.08 USD per EUR and 43250 USD per BTC.
        assertEquals("0.0056184971", quote(buy));
        assertEquals("You bought 0.0056185 BTC for 250.00 EUR.", trade(buy));
        // 975 EUR less the 250 paid.
        assertEquals(725, balance(token, "eur"), 1e-9);
        assertEquals(0.0056185, balance(token, "btc"), 1e-12);

        SellBitcoinFragment sell = page(screen, 1, SellBitcoinFragment.class);
        type(sell, "0.005");
        quote(sell);
        // 0.005 BTC less its 10% fee is 0.0045, × 43250 = 194.625 USD, / 1.08 = 180.208…, paid out
        // as 180.21 EUR.
        assertEquals("You sold 0.005 BTC for 180.21 EUR.", trade(sell));
        // 0.0056185 − 0.005 = 0.0006185.
        assertEquals(0.0006185, balance(token, "btc"), 1e-12);
        assertEquals(725 + 180.21, balance(token, "eur"), 1e-9);
    }

    @Test
    public void ethereumBuyInUsdThenSellAllByMax() throws Exception {
        String email = StandIn.newUser();
        String token = trader(email, "eth");
        // Adds 195 USD after the card fee, giving 97.5 + 195 − 5 for set-up = 287.5 USD before the
        // purchase.
        StandIn.fund(token, "USD", 200);
        ExchangeTypeFragment screen = open(StandIn.home(email), R.id.btnBuySellEthereum);
        BuyEthereumFragment buy = page(screen, 0, BuyEthereumFragment.class);
        view(buy, R.id.btnUsd).performClick();
        type(buy, "200");
        // 200 USD less the 20 fee is 180 USD; 180 / 0.078947… gives 2280 USD per ETH. The quote
        // shows every digit, while the trade rounds to eight decimals.
        assertEquals("0.07894736842105263", quote(buy));
        assertEquals("You bought 0.07894737 ETH for 200.00 USD.", trade(buy));
        assertEquals(97.5 + 195 - 5 - 200, balance(token, "usd"), 1e-9);

        SellEthereumFragment sell = page(screen, 1, SellEthereumFragment.class);
        assertEquals("ETH Amount", text(sell, R.id.tvLablePayAmount));
        view(sell, R.id.btnUsd).performClick();
        // Max fills the whole 0.07894737 ETH balance, printed with ten decimals.
        view(sell, R.id.btnMax).performClick();
        StandIn.waitFor(() -> ((EditText) view(sell, R.id.etReceivableAmount)).length() > 0);
        assertEquals("0.0789473700", text(sell, R.id.etAmount));
        // 0.07894737 less its 10% fee is 0.071052633 ETH, and × 2280 that is 162.00 USD.
        assertEquals("You sold 0.07894737 ETH for 162.00 USD.", trade(sell));
        assertEquals(0, balance(token, "eth"), 1e-9);
        // 287.5 − 200 leaves 87.5 USD before the sale.
        assertEquals(87.5 + 162, balance(token, "usd"), 1e-6);
    }

    @Test
    public void rippleBuyThenSell() throws Exception {
        String email = StandIn.newUser();
        String token = trader(email, "xrp");
        ExchangeTypeFragment screen = open(StandIn.home(email), R.id.btnBuySellRipple);
        BuyRippleFragment buy = page(screen, 0, BuyRippleFragment.class);
        type(buy, "100");
        quote(buy);
        // 90 EUR left after the fee × 1.08 = 97.2 USD, which at 0.62 USD per XRP is 156.77419355.
        assertEquals("You bought 156.77419355 XRP for 100.00 EUR.", trade(buy));

        SellRippleFragment sell = page(screen, 1, SellRippleFragment.class);
        type(sell, "50");
        assertEquals("5.0", text(sell, R.id.txtDiscountAmount));
        // 45 XRP left after the 5 fee × 0.62 = 27.9 USD, and / 1.08 that is 25.8333333333 EUR.
        assertEquals("25.8333333333", quote(sell));
        assertEquals("You sold 50 XRP for 25.83 EUR.", trade(sell));
        assertEquals(106.77419355, balance(token, "xrp"), 1e-9);
        // 975 − 100 = 875 EUR before the sale.
        assertEquals(875 + 25.83, balance(token, "eur"), 1e-9);
    }

    @Test
    public void stellarBuyThenSellAllByMax() throws Exception {
        String email = StandIn.newUser();
        String token = trader(email, "xlm");
        ExchangeTypeFragment screen = open(StandIn.home(email), R.id.btnBuySellStellar);
        BuyStellarFragment buy = page(screen, 0, BuyStellarFragment.class);
        type(buy, "100");
        quote(buy);
        // 97.2 USD after the fee, at 0.12 USD per XLM, buys 810.
        assertEquals("You bought 810 XLM for 100.00 EUR.", trade(buy));

        SellStellarFragment sell = page(screen, 1, SellStellarFragment.class);
        view(sell, R.id.btnMax).performClick();
        StandIn.waitFor(() -> ((EditText) view(sell, R.id.etReceivableAmount)).length() > 0);
        assertEquals("810.0000000000", text(sell, R.id.etAmount));
        // 810 less the 81 fee is 729 XLM, × 0.12 = 87.48 USD, / 1.08 = 81 EUR.
        assertEquals("81.0000000000", text(sell, R.id.etReceivableAmount));
        assertEquals("You sold 810 XLM for 81.00 EUR.", trade(sell));
        assertEquals(0, balance(token, "xlm"), 1e-9);
        assertEquals(875 + 81, balance(token, "eur"), 1e-6);
    }

    @Test
    public void ordersToggleListsTheUsersOrdersOrTheEmptyView() throws Exception {
        String email = StandIn.newUser();
        String token = trader(email, "xrp");
        // The order is placed directly on the server with receive_amount left empty, and the coin
        // amount listed below is still filled in, so the server works it out itself.
        StandIn.call("POST", "ripple/buy", new JSONObject().put("pay_currency", "EUR").put("pay_amount", "100")
                .put("fees", "10.0").put("receive_amount", ""), token);
        ExchangeTypeFragment screen = open(StandIn.home(email), R.id.btnBuySellRipple);

        BuyRippleFragment buy = page(screen, 0, BuyRippleFragment.class);
        view(buy, R.id.tvCurrentBuyOrders).performClick();
        RecyclerView orders = list(buy, R.id.rvRippleCurrentBuy);
        assertEquals("1 order found.", ShadowToast.getTextOfLatestToast());
        // While the orders are shown, the buy form is hidden and the link text offers to hide
        // them.
        assertEquals(View.GONE, view(buy, R.id.rlBuyRipple).getVisibility());
        assertEquals("Hide current Buy orders", text(buy, R.id.tvCurrentBuyOrders));
        assertEquals(1, orders.getChildCount());
        // The price column is the total divided by the coins: 100 / 156.77 ≈ 0.64, shown with a
        // dollar sign.
        assertEquals("$0.64", cell(orders, 0, R.id.tvPrice));
        assertEquals("156.77", cell(orders, 0, R.id.tvBTC));
        assertEquals("$100.00", cell(orders, 0, R.id.tvTotal));
        // A second tap brings the form back and hides the list.
        view(buy, R.id.tvCurrentBuyOrders).performClick();
        assertEquals(View.VISIBLE, view(buy, R.id.rlBuyRipple).getVisibility());
        assertEquals(View.GONE, orders.getVisibility());

        SellRippleFragment sell = page(screen, 1, SellRippleFragment.class);
        view(sell, R.id.tvCurrentBuyOrders).performClick();
        // The user has no sell orders, so the Sell page shows its empty view instead of a list.
        StandIn.waitFor(() -> view(sell, R.id.llNoOrder).getVisibility() == View.VISIBLE);
        assertEquals("No sell orders yet.", ShadowToast.getTextOfLatestToast());
        assertEquals("Hide current Sell orders", text(sell, R.id.tvCurrentBuyOrders));
        assertEquals(View.GONE, view(sell, R.id.rlBuyRipple).getVisibility());
    }

    @Test
    public void historyPagesListTheUsersTradesOrTheEmptyText() throws Exception {
        String email = StandIn.newUser();
        String token = trader(email, "btc");
        // Placed directly with a 25 fee and btc_amount left empty; the row shows the coin amount
        // with six decimals.
        StandIn.call("POST", "bitcoins/buy", new JSONObject().put("buy_currency", "EUR").put("fiat_amount", "250")
                .put("fees", "25.0").put("btc_amount", ""), token);
        ExchangeTypeFragment screen = open(StandIn.home(email), R.id.btnBuySellBitcoins);

        RecyclerView bought = list(page(screen, 2, BuyBitcoinHistoryFragment.class), R.id.rvBitcoinHistory);
        assertEquals(1, bought.getChildCount());
        assertEquals("#1", cell(bought, 0, R.id.tvCount));
        assertEquals("€ 250", cell(bought, 0, R.id.tvAmountValue));
        assertEquals("0.005618", cell(bought, 0, R.id.tvRecAmountValue));
        assertEquals("€ 25", cell(bought, 0, R.id.tvFeesValue));
        // On this screen the tvPMValue cell repeats the coin amount.
        assertEquals("0.005618", cell(bought, 0, R.id.tvPMValue));
        assertEquals("APPROVED", cell(bought, 0, R.id.tvPMSValue));

        SellBitcoinHistoryFragment sold = page(screen, 3, SellBitcoinHistoryFragment.class);
        StandIn.waitFor(() -> view(sold, R.id.llNoHistory).getVisibility() == View.VISIBLE);
        assertEquals("No sell bitcoin history found", text(sold, R.id.tvNoHistoryFound));
    }

    @Test
    public void ethereumOrdersAndHistoryNameEthereum() throws Exception {
        String email = StandIn.newUser();
        String token = trader(email, "eth");
        StandIn.call("POST", "ethereum/buy", new JSONObject().put("pay_currency", "EUR").put("pay_amount", "100")
                .put("fees", "10.0").put("receive_amount", ""), token);
        StandIn.call("POST", "ethereum/sell", new JSONObject().put("receive_currency", "EUR").put("sell_amount", "0.02")
                .put("fees", "0.002").put("receive_amount", ""), token);
        ExchangeTypeFragment screen = open(StandIn.home(email), R.id.btnBuySellEthereum);

        BuyEthereumFragment buy = page(screen, 0, BuyEthereumFragment.class);
        view(buy, R.id.tvCurrentBuyOrders).performClick();
        RecyclerView orders = list(buy, R.id.rvRippleCurrentBuy);
        // 90 EUR × 1.08 / 2280 = 0.0426316 ETH, and 100 / 0.0426316 gives the $2345.68 price.
        assertEquals("$2345.68", cell(orders, 0, R.id.tvPrice));
        assertEquals("0.042632", cell(orders, 0, R.id.tvBTC));
        assertEquals("$100.00", cell(orders, 0, R.id.tvTotal));

        Locale before = Locale.getDefault();
        // Under a German locale the history rows must still show point decimals, as asserted
        // below.
        Locale.setDefault(Locale.GERMANY);
        try {
            RecyclerView bought = list(page(screen, 2, BuyEthereumHistoryFragment.class), R.id.rvBitcoinHistory);
            // Buy rows name the coin received ETH; sell rows name ETH as the amount paid and label
            // the received side Pay Amount.
            assertEquals("ETH", cell(bought, 0, R.id.tvRecAmount));
            assertEquals("0.042632", cell(bought, 0, R.id.tvRecAmountValue));
            RecyclerView sold = list(page(screen, 3, SellEthereumHistoryFragment.class), R.id.rvBitcoinHistory);
            assertEquals("ETH", cell(sold, 0, R.id.tvAmount));
            assertEquals("0.02", cell(sold, 0, R.id.tvAmountValue));
            assertEquals("Pay Amount", cell(sold, 0, R.id.tvRecAmount));
            // 0.02 ETH less the 0.002 fee is 0.018, × 2280 = 41.04 USD, / 1.08 = 38 EUR.
            assertEquals("€ 38", cell(sold, 0, R.id.tvRecAmountValue));
            assertEquals("ETH 0.002", cell(sold, 0, R.id.tvFeesValue));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void stellarSellHistoryEmptyTextNamesStellar() throws Exception {
        String email = StandIn.newUser();
        trader(email, "xlm");
        SellStellarHistoryFragment sold = page(open(StandIn.home(email), R.id.btnBuySellStellar), 3, SellStellarHistoryFragment.class);
        StandIn.waitFor(() -> view(sold, R.id.llNoHistory).getVisibility() == View.VISIBLE);
        assertEquals("No sell stellar history found", text(sold, R.id.tvNoHistoryFound));
    }

    @Test
    public void emptyAmountAsksForAnAmountAndSendsNothing() throws Exception {
        String email = StandIn.newUser();
        String token = trader(email, "btc");
        BuyBitcoinFragment buy = page(open(StandIn.home(email), R.id.btnBuySellBitcoins), 0, BuyBitcoinFragment.class);
        EditText amount = view(buy, R.id.etAmount);
        ShadowDialog.reset();
        // Done with an empty field sets the error without sending any request.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter amount", amount.getError().toString());
        // Clearing the error first means the next check passes only if Buy sets it again by
        // itself.
        amount.setError(null);
        view(buy, R.id.btnBuy).performClick();
        assertEquals("Please enter amount", amount.getError().toString());
        ShadowLooper.idleMainLooper();
        // No progress dialog after idling, and the server holds no buy order, so neither action
        // sent anything.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, StandIn.call("GET", "bitcoins/buy/orders", null, token).getJSONArray("data").length());
    }
}
