/*
 * Robolectric tests that drive the Withdraw tab's form, its history list and its order details
 * through their views. Each test calls open() first, which creates a user, logs in, selects the
 * tab and keeps home, token and the form's root view in fields that the helper methods share. The
 * tests set the spinners by position and type into the fields, press Withdraw, and wait for the
 * toast as the sign that the request was answered. They then check the toast text and read the
 * server's withdrawals and profile wallets through StandIn.call, to confirm what was recorded and
 * charged.
 */
package com.lorvevia.icoins;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Fragments.WithdrawFragment;
import com.lorvevia.icoins.Fragments.WithdrawHistoryFragment;
import com.lorvevia.icoins.Fragments.WithdrawOrderDetailsFragment;
import com.lorvevia.icoins.ModelClasses.WithdrawHistoryModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Withdraw tab: coin and fiat withdrawals, Max, Cancel, and the withdrawal history. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawJobsTest {

    /**
     * These are positions in two different spinners. USD, EUR, XRP, XLM and ETH index the currency
     * spinner (position 2 is Bitcoin), while PAYPAL and CASH index the receive-method spinner, so
     * EUR and PAYPAL both being 1 is not a clash.
     */
    private static final int USD = 0, EUR = 1, XRP = 3, XLM = 4, ETH = 5, PAYPAL = 1, CASH = 2;

    private HomeActivity home;
    private View screen;
    private String token;

    /** A new user (with a USD balance of 97.50 when funded), on the Withdraw tab. */
    private void open(boolean funded) throws Exception {
        String email = StandIn.newUser();
        token = StandIn.token(email);
        if (funded) {
            // Each deposit leaves 97.50 after its fee, so USD and EUR both start at 97.50.
            StandIn.fund(token, "USD", 100);
            StandIn.fund(token, "EUR", 100);
        }
        home = StandIn.home(email);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.mWithdraw);
        // Idling runs the pending fragment transaction, so that top() can find the withdraw form
        // and its view exists.
        ShadowLooper.idleMainLooper();
        screen = top().getView();
    }

    private Fragment top() {
        FragmentManager manager = home.getSupportFragmentManager();
        // The fragment is found by the name of the newest back-stack entry, so every screen must
        // be added under a tag equal to its entry's name. With an empty back stack,
        // getBackStackEntryAt(-1) throws.
        return manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
    }

    private void pick(int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Spinner selection listeners run on a later main-looper pass, so the form's visibility
        // changes and field resets are flushed before the next check.
        ShadowLooper.idleMainLooper();
    }

    private void type(int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).isShown();
    }

    private void withdraw() {
        // Clearing first means a later toast check sees only what this click produced, not an
        // earlier message.
        ShadowToast.reset();
        screen.findViewById(R.id.btnWithdraw).performClick();
    }

    private void waitForToast() throws Exception {
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    private JSONArray withdrawals() throws Exception {
        return StandIn.call("GET", "withdrawals", null, token).getJSONArray("data");
    }

    /** Records a 40 USD PayPal withdrawal over HTTPS and returns its transaction id. */
    private String paypalWithdrawal() throws Exception {
        // The withdrawal is recorded directly through the server, not the form, so history tests
        // start with a known row. The request key is spelled receive_mothod, while the answers
        // below read receive_method.
        StandIn.call("POST", "withdrawals", new JSONObject().put("currency", "USD").put("receive_mothod", "paypal")
                .put("amount", "40").put("payment_details", new JSONObject().put("paypal_address", "ada@paypal.example")), token);
        return withdrawals().getJSONObject(0).getString("transaction_id");
    }

    /** Covers the screens with another page on the back stack and goes back to them: they get new views. */
    private void leaveAndComeBack() {
        FragmentManager manager = home.getSupportFragmentManager();
        // The covered fragments keep their state but lose their views, and popping rebuilds those
        // views and runs their loading again.
        manager.beginTransaction().replace(R.id.contentFragment, new Fragment()).addToBackStack(null).commit();
        manager.executePendingTransactions();
        manager.popBackStackImmediate();
    }

    private double balance(String currency) throws Exception {
        JSONArray wallets = StandIn.call("GET", "profile", null, token).getJSONObject("data").getJSONArray("wallets");
        for (int i = 0; i < wallets.length(); i++) {
            if (wallets.getJSONObject(i).getString("currency").equals(currency)) {
                return wallets.getJSONObject(i).getDouble("amount");
            }
        }
        // A missing currency fails the test outright instead of returning a default balance.
        throw new AssertionError(currency);
    }

    @Test
    public void rippleWithdrawalWithItsTagTakesAmountAndFee() throws Exception {
        open(true);
        StandIn.setUp(token, "xrp");
        // The purchase funds the XRP wallet, and its exact size does not matter because the test
        // compares against the balance read before.
        StandIn.call("POST", "ripple/buy", new JSONObject().put("pay_currency", "USD").put("pay_amount", "50"), token);
        double before = balance("xrp");
        pick(R.id.spWithdrawCurrency, XRP);
        // Only XRP shows the tag row, and the address label names the coin.
        assertTrue(shown(R.id.llTag));
        assertEquals("XRP Address", text(screen, R.id.tvAddress));
        type(R.id.etAddress, "rPEPPER7kfTD9w2To4CQk6UCfuHM9c6GDY");
        type(R.id.etTag, "12345");
        type(R.id.etAmount, "10");
        withdraw();
        waitForToast();
        JSONObject sent = withdrawals().getJSONObject(0);
        assertEquals("Withdrawal request of 10 XRP sent. Transaction ID: " + sent.getString("transaction_id"),
                ShadowToast.getTextOfLatestToast());
        // A 10 XRP request pays out 9.75, so 0.25 is kept as the fee, while the full 10 leaves the
        // wallet.
        assertEquals(9.75, sent.getDouble("pay_amount"), 1e-9);
        assertEquals(before - 10, balance("xrp"), 1e-9);
    }

    @Test
    public void paypalWithdrawalTakesTheAmountAndIsRecorded() throws Exception {
        open(true);
        pick(R.id.spWithdrawCurrency, USD);
        assertTrue(shown(R.id.llSelectReceiveMethod));
        // Fiat needs a receive method. Picking PayPal turns the address field into a PayPal
        // address.
        pick(R.id.spReceiveMethod, PAYPAL);
        assertEquals("Paypal Address", text(screen, R.id.tvAddress));
        type(R.id.etAddress, "ada@paypal.example");
        type(R.id.etAmount, "40");
        withdraw();
        waitForToast();
        JSONObject sent = withdrawals().getJSONObject(0);
        assertEquals("Withdrawal request of 40 USD sent. Transaction ID: " + sent.getString("transaction_id"),
                ShadowToast.getTextOfLatestToast());
        // The form sends the method code and puts the address inside payment_details, as the
        // server's record shows.
        assertEquals("paypal", sent.getString("receive_method"));
        assertEquals("ada@paypal.example", sent.getJSONObject("payment_details").getString("paypal_address"));
        // 40 minus a 2 % fee (0.8) gives a payout of 39.2. The wallet drops by the full 40: 97.5 −
        // 40 = 57.5.
        assertEquals(39.2, sent.getDouble("pay_amount"), 1e-9);
        assertEquals(57.5, balance("usd"), 1e-9);
    }

    @Test
    public void cashWithdrawalSendsReceiverAndFullPhoneNumber() throws Exception {
        open(true);
        pick(R.id.spWithdrawCurrency, EUR);
        pick(R.id.spReceiveMethod, CASH);
        assertTrue(shown(R.id.llCashDeposite));
        assertTrue(shown(R.id.llAddress));
        // Transfer method position 2 is sent as the string "2", as checked below.
        pick(R.id.spTransferMethod, 2);
        type(R.id.etReceiverName, "Grace Hopper");
        // The country picker is the first child of the ccp view, and its entries are labels such
        // as "DE +49".
        Spinner countries = (Spinner) ((ViewGroup) screen.findViewById(R.id.ccp)).getChildAt(0);
        Adapter labels = countries.getAdapter();
        for (int i = 0; i < labels.getCount(); i++) {
            if (labels.getItem(i).equals("DE +49")) {
                countries.setSelection(i);
            }
        }
        // The number is typed with a space so that the check below shows the form strips it.
        type(R.id.etMobile, "151 2345678");
        type(R.id.etAddress, "Hauptstrasse 1, Berlin");
        type(R.id.etAmount, "20");
        withdraw();
        waitForToast();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Withdrawal request of 20 EUR sent."));
        JSONObject sent = withdrawals().getJSONObject(0);
        assertEquals("cash_deposit", sent.getString("receive_method"));
        JSONObject details = sent.getJSONObject("payment_details");
        assertEquals("2", details.getString("cash_transfer_method"));
        assertEquals("Grace Hopper", details.getString("receiver_name"));
        // The sent phone is the country code with its plus sign followed by the typed digits with
        // spaces removed: "+49" + "1512345678".
        assertEquals("+491512345678", details.getString("receiver_phone"));
        assertEquals("Hauptstrasse 1, Berlin", details.getString("receiver_address"));
        // The EUR wallet drops by the full 20: 97.5 − 20 = 77.5.
        assertEquals(77.5, balance("eur"), 1e-9);
    }

    @Test
    public void maxFillsTheChosenWalletsAvailableAmount() throws Exception {
        open(true);
        pick(R.id.spWithdrawCurrency, USD);
        screen.findViewById(R.id.btnMax).performClick();
        // Max fills the field once the wallet's amount has been fetched, so the test waits for a
        // non-empty field.
        StandIn.waitFor(() -> !text(screen, R.id.etAmount).isEmpty());
        // The available 97.5 is written with exactly ten decimal places.
        assertEquals("97.5000000000", text(screen, R.id.etAmount));
    }

    @Test
    public void maxWritesADecimalPointWhateverTheLocale() throws Exception {
        Locale before = Locale.getDefault();
        // The German default locale uses a decimal comma, so this checks that the amount is still
        // written with a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            open(true);
            pick(R.id.spWithdrawCurrency, USD);
            screen.findViewById(R.id.btnMax).performClick();
            StandIn.waitFor(() -> !text(screen, R.id.etAmount).isEmpty());
            assertEquals("97.5000000000", text(screen, R.id.etAmount));
        } finally {
            // The default locale is JVM-wide and is restored even if the assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void cancelResetsTheFormToBitcoin() throws Exception {
        open(false);
        pick(R.id.spWithdrawCurrency, EUR);
        pick(R.id.spReceiveMethod, PAYPAL);
        type(R.id.etAddress, "ada@paypal.example");
        type(R.id.etAmount, "5");
        screen.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();
        // The spinner's selected row is read through its txt_country label, because the adapter's
        // item type is not visible here.
        assertEquals("Bitcoin (BTC)", text(((Spinner) screen.findViewById(R.id.spWithdrawCurrency)).getSelectedView(), R.id.txt_country));
        assertEquals("Bitcoin Address", text(screen, R.id.tvAddress));
        assertTrue(shown(R.id.llAddress));
        // Cancel returns the form to the coin layout: the address is shown, and the
        // receive-method, cash and tag sections are hidden.
        assertTrue(!shown(R.id.llSelectReceiveMethod) && !shown(R.id.llCashDeposite) && !shown(R.id.llTag));
        // Joining the two texts checks that both fields are empty with one assertion.
        assertEquals("", text(screen, R.id.etAddress) + text(screen, R.id.etAmount));
    }

    @Test
    public void historyListsTheWithdrawalsAndOpensTheirDetails() throws Exception {
        open(true);
        StandIn.call("POST", "withdrawals", new JSONObject().put("currency", "USD").put("receive_mothod", "paypal")
                .put("amount", "40").put("payment_details", new JSONObject().put("paypal_address", "ada@paypal.example")), token);
        // The second withdrawal is posted later, yet the checks below expect the USD one first in
        // both the server list and the on-screen history.
        StandIn.call("POST", "withdrawals", new JSONObject().put("currency", "EUR").put("receive_mothod", "cash_deposit")
                .put("amount", "20").put("payment_details", new JSONObject().put("cash_transfer_method", "1")
                        .put("receiver_name", "Grace").put("receiver_phone", "+15550100").put("receiver_address", "Main St 1")), token);
        // Index 0 is the USD withdrawal, whose id must appear on its details screen.
        String id = withdrawals().getJSONObject(0).getString("transaction_id");
        screen.findViewById(R.id.txtWithdrawHistory).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof WithdrawHistoryFragment);
        assertEquals("Withdraw History", HomeActivity.txtTitle.getText().toString());
        RecyclerView list = top().getView().findViewById(R.id.rvWithdrawHistory);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Forcing a tall layout binds both rows at once, so view holders exist for positions 0 and
        // 1 without scrolling.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        View usd = list.findViewHolderForAdapterPosition(0).itemView;
        View eur = list.findViewHolderForAdapterPosition(1).itemView;
        // The fee is 2 % in both currencies: 40 → 39.2 and 0.8 in USD; 20 → 19.6 and 0.4 in EUR
        // with the euro sign.
        assertEquals("$ 40 | $ 39.2 | $ 0.8 | Pending", text(usd, R.id.tvAmountValue) + " | " + text(usd, R.id.tvRecAmountValue)
                + " | " + text(usd, R.id.tvFeesValue) + " | " + text(usd, R.id.tvPMSValue));
        assertEquals("€ 20 | € 19.6 | € 0.4", text(eur, R.id.tvAmountValue) + " | " + text(eur, R.id.tvRecAmountValue)
                + " | " + text(eur, R.id.tvFeesValue));

        // The action view on a row opens that withdrawal's details as a new fragment on the back
        // stack.
        usd.findViewById(R.id.tvActionView).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof WithdrawOrderDetailsFragment);
        View details = top().getView();
        assertEquals(id + " | USD | $ 40 | $ 39.2 | Pending | paypal | ada@paypal.example",
                text(details, R.id.txtTransIDValue) + " | " + text(details, R.id.txtCurrencyValue) + " | "
                        + text(details, R.id.txtAmountValue) + " | " + text(details, R.id.txtPayAmountValue) + " | "
                        + text(details, R.id.txtStatusValue) + " | " + text(details, R.id.txtRecMethodValue) + " | "
                        + text(details, R.id.txtPayAdValue));
        // A PayPal withdrawal shows the payment-details section, whose address field is checked
        // above.
        assertTrue(details.findViewById(R.id.llPaymentDetails).isShown());
    }

    @Test
    public void historyShownAgainListsEachWithdrawalOnce() throws Exception {
        open(true);
        paypalWithdrawal();
        ShadowToast.reset();
        screen.findViewById(R.id.txtWithdrawHistory).performClick();
        // The toast marks the first history answer, so the second wait below belongs to the
        // reload.
        waitForToast();

        ShadowToast.reset();
        leaveAndComeBack();
        waitForToast();
        assertTrue(top() instanceof WithdrawHistoryFragment);
        // After the reload the list must still hold the single withdrawal rather than one copy per
        // load.
        assertEquals(1, ((RecyclerView) top().getView().findViewById(R.id.rvWithdrawHistory)).getAdapter().getItemCount());
    }

    @Test
    public void withdrawalDetailsCanBeRestoredFromSavedState() throws Exception {
        open(true);
        String id = paypalWithdrawal();
        screen.findViewById(R.id.txtWithdrawHistory).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = top().getView().findViewById(R.id.rvWithdrawHistory);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvActionView).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof WithdrawOrderDetailsFragment);

        // The arguments are passed through a Parcel, the way the system restores them, using the
        // model's class loader so that the Parcelable can be rebuilt.
        Bundle arguments = StandIn.throughParcel(top().getArguments(), WithdrawHistoryModel.class.getClassLoader());
        WithdrawHistoryModel model = arguments.getParcelable("Data");
        // The restored model keeps the id, the formatted amount and the method from the history
        // row.
        assertEquals(id + " | $ 40 | paypal", model.getTransactionID() + " | " + model.getAmount() + " | " + model.getRecMethod());
    }

    @Test
    public void leavingTheHistoryBeforeItsAnswerIsSafe() throws Exception {
        open(true);
        screen.findViewById(R.id.txtWithdrawHistory).performClick();
        // Running the transaction now puts the history on top while its request is still
        // outstanding.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(top() instanceof WithdrawHistoryFragment);
        home.onBackPressed();
        // The idle lets the late answer arrive after the history is gone, and the form must remain
        // on top.
        StandIn.idle(1000);
        assertTrue(top() instanceof WithdrawFragment);
    }

    @Test
    public void historyWithNoWithdrawalsShowsTheEmptyView() throws Exception {
        open(false);
        ShadowToast.reset();
        screen.findViewById(R.id.txtWithdrawHistory).performClick();
        waitForToast();
        // Even an empty result is announced with its count.
        assertEquals("0 withdrawal(s) found.", ShadowToast.getTextOfLatestToast());
        View history = top().getView();
        assertTrue(history.findViewById(R.id.llNoHistory).isShown());
        assertEquals("No withdraw history found", text(history, R.id.tvNoHistoryFound));
    }

    @Test
    public void eachMissingFieldShowsItsMessageAndSendsNothing() throws Exception {
        open(true);
        // Position 2 is Bitcoin, and each coin's validation message names the coin in lower case.
        Object[][] coins = {{2, "bitcoin"}, {XRP, "ripple"}, {XLM, "stellar"}, {ETH, "ethereum"}};
        for (Object[] coin : coins) {
            pick(R.id.spWithdrawCurrency, (Integer) coin[0]);
            withdraw();
            // Switching currency clears the address typed for the previous coin, so each coin
            // first asks for an address again.
            assertEquals("Please enter " + coin[1] + " address", ShadowToast.getTextOfLatestToast());
            type(R.id.etAddress, "an-address");
            withdraw();
            // Ethereum has its own amount message; the other coins share the generic one.
            assertEquals(coin[0].equals(ETH) ? "Please enter ethereum amount" : "Please enter withdraw amount",
                    ShadowToast.getTextOfLatestToast());
        }

        pick(R.id.spWithdrawCurrency, USD);
        withdraw();
        assertEquals("Please select receive method", ShadowToast.getTextOfLatestToast());
        pick(R.id.spReceiveMethod, PAYPAL);
        withdraw();
        assertEquals("Please enter paypal address", ShadowToast.getTextOfLatestToast());
        type(R.id.etAddress, "ada@paypal.example");
        withdraw();
        assertEquals("Please enter withdraw amount", ShadowToast.getTextOfLatestToast());

        pick(R.id.spReceiveMethod, CASH);
        // Each step fills one more cash field and expects the message for the next missing one.
        // Step 1 picks a transfer method, and steps 2–4 type Grace, 5550100 and Main St 1. The
        // address typed for PayPal is gone after switching to Cash, so step 3 still asks for it,
        // with the PayPal text.
        String[][] steps = {{"Please select transfer method", null}, {"Please enter receiver name", null},
                {"Please enter receiver phone", "Grace"}, {"Please enter paypal address", "5550100"},
                {"Please enter withdraw amount", "Main St 1"}};
        // fields[i − 1] is the field typed at step i, so steps 2, 3 and 4 fill the receiver name,
        // the mobile and the address.
        int[] fields = {0, R.id.etReceiverName, R.id.etMobile, R.id.etAddress};
        for (int i = 0; i < steps.length; i++) {
            if (i == 1) {
                pick(R.id.spTransferMethod, 1);
            } else if (i > 1) {
                type(fields[i - 1], steps[i][1]);
            }
            withdraw();
            assertEquals(steps[i][0], ShadowToast.getTextOfLatestToast());
        }
        // Any request sent by mistake gets a chance to reach the server before the list and
        // balance are read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, withdrawals().length());
        // Nothing was taken from USD: the balance is still 97.5 after the deposit fee.
        assertEquals(97.5, balance("usd"), 1e-9);
    }
}
