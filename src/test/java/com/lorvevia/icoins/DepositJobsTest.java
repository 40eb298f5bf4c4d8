/*
 * Tests the Deposit tab against the StandIn server: crypto receive addresses and their QR code,
 * the redirect to wallet set-up, card and cash deposits, validation of the deposit form, and the
 * deposit history list with its details page. Most tests make a user, prepare its server state
 * through StandIn (funding, wallet set-up), log in with StandIn.home, open the tab with depositTab
 * and then choose spinner positions. Results are checked twice where possible: once on screen and
 * once by reading the account back through wallet and history, which call the server directly. The
 * spinner property is switched on before each test and cleared after it.
 */
package com.lorvevia.icoins;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Fragments.CreditCardFragment;
import com.lorvevia.icoins.Fragments.DepositFragmentNew;
import com.lorvevia.icoins.Fragments.DepositeHistoryFragment;
import com.lorvevia.icoins.Fragments.DepositeOrderDetailsFragment;
import com.lorvevia.icoins.Fragments.ExchangeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Deposit tab: crypto receive addresses, wallet set-up, card and cash deposits, deposit history. */
@RunWith(RobolectricTestRunner.class)
public class DepositJobsTest {

    /**
     * Robolectric's Spinner.setSelection calls the listener at once and the real AdapterView calls
     * it again after layout; with this switch only the real call happens, once, as on a device.
     */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void restoreSpinnerSelection() {
        // Cleared after each test so the system property does not change spinner behaviour for
        // other test classes running later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * The newest back-stack entry's name, which the app sets to the fragment's class name; the
     * stack must not be empty.
     */
    private static String top(HomeActivity home) {
        FragmentManager manager = home.getSupportFragmentManager();
        return manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
    }

    /** Logs in and opens the Deposit tab. */
    private static HomeActivity depositTab(String email) throws Exception {
        HomeActivity home = StandIn.home(email);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.mDeposit);
        // Idling runs the tab's fragment transaction, so its spinners exist before callers look
        // them up.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Picks currency and method on the Deposit tab and presses Next: the deposit form. */
    private static CreditCardFragment form(HomeActivity home, int currency, int method) {
        ((Spinner) home.findViewById(R.id.spDepositeCurrency)).setSelection(currency);
        ((Spinner) home.findViewById(R.id.spDepositeMethod)).setSelection(method);
        // With real spinner selection on, the listeners fire only after layout; this idle lets
        // them run before Next reads the choices.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null if Next did not open the form, so callers then fail on their first use of
        // it.
        return (CreditCardFragment) home.getSupportFragmentManager().findFragmentByTag(CreditCardFragment.class.getName());
    }

    private static void type(CreditCardFragment form, int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }

    /**
     * Fills every field a card deposit needs; tests start from this complete form and then blank
     * or keep fields.
     */
    private static void fillCard(CreditCardFragment form, String amount) {
        type(form, R.id.etAmount, amount);
        type(form, R.id.etCardNumber, "4111 1111 1111 1111");
        type(form, R.id.etCardName, "Ada Lovelace");
        type(form, R.id.etExpiry, "12/39");
        type(form, R.id.etCvv, "123");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Finds the wallet by its lower-case currency code in the profile answer; if it is missing,
     * the test fails with the code as the message.
     */
    private static JSONObject wallet(String token, String currency) throws Exception {
        JSONArray wallets = StandIn.call("GET", "profile", null, token).getJSONObject("data").getJSONArray("wallets");
        for (int i = 0; i < wallets.length(); i++) {
            if (wallets.getJSONObject(i).getString("currency").equals(currency)) {
                return wallets.getJSONObject(i);
            }
        }
        throw new AssertionError(currency);
    }

    /**
     * The deposit history as the server stored it; tests with a single deposit read that deposit
     * at index 0.
     */
    private static JSONArray history(String token) throws Exception {
        return StandIn.call("GET", "deposit/history", null, token).getJSONArray("data");
    }

    /** Covers the screens with another page on the back stack and goes back to them: they get new views. */
    private static void leaveAndComeBack(HomeActivity home) {
        FragmentManager manager = home.getSupportFragmentManager();
        // Replacing the page with a blank fragment destroys the current view but keeps the
        // fragment on the back stack; popping builds the view again, so the same fragment instance
        // runs its loading code a second time.
        manager.beginTransaction().replace(R.id.contentFragment, new Fragment()).addToBackStack(null).commit();
        manager.executePendingTransactions();
        manager.popBackStackImmediate();
    }

    @Test
    public void cryptoShowsANewAddressAsTextAndQrCodeAndRefreshAsksBitcoinAgain() throws Exception {
        String email = StandIn.newUser();
        String token = StandIn.token(email);
        // Wallet set-up is charged in USD, so the account is funded before the two wallets are set
        // up.
        StandIn.fund(token, "USD", 50);
        StandIn.setUp(token, "btc");
        StandIn.setUp(token, "xrp");
        HomeActivity home = depositTab(email);
        TextView address = home.findViewById(R.id.txtImageData);
        ImageView qr = home.findViewById(R.id.ivImage);
        View refresh = home.findViewById(R.id.ivRefreshImage);

        ((Spinner) home.findViewById(R.id.spDepositeCurrency)).setSelection(2);
        // Position 2 is the Bitcoin entry; its address comes from the server, so the test waits
        // for the text view to appear.
        StandIn.waitFor(() -> address.getVisibility() == View.VISIBLE);
        String first = address.getText().toString();
        assertEquals(wallet(token, "btc").getString("address"), first);
        // A leading 1 tells the Bitcoin address apart from the Ripple one checked later, which
        // starts with r.
        assertTrue(first.startsWith("1"));
        assertNotNull(qr.getDrawable());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // While a crypto currency is chosen, the Next button reads Cancel.
        assertEquals(home.getString(R.string.cancel), text(home.getWindow().getDecorView(), R.id.btnNext));

        refresh.performClick();
        // Waiting for a different text proves that refresh fetched a new address instead of
        // showing the old one again; the profile must then hold that new address.
        StandIn.waitFor(() -> address.getVisibility() == View.VISIBLE && !address.getText().toString().equals(first));
        assertEquals(wallet(token, "btc").getString("address"), address.getText().toString());

        ((Spinner) home.findViewById(R.id.spDepositeCurrency)).setSelection(3);
        // Waiting on the r prefix skips any moment in which the Bitcoin address is still shown.
        StandIn.waitFor(() -> address.getText().toString().startsWith("r"));
        assertEquals(wallet(token, "xrp").getString("address"), address.getText().toString());
        // Only Bitcoin offers refresh; it is hidden for Ripple.
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void aFailedAddressRequestLeavesNoEarlierAddressShown() throws Exception {
        String email = StandIn.newUser();
        String token = StandIn.token(email);
        StandIn.fund(token, "USD", 50);
        StandIn.setUp(token, "btc");
        StandIn.setUp(token, "xrp");
        HomeActivity home = depositTab(email);
        TextView address = home.findViewById(R.id.txtImageData);
        Spinner currency = home.findViewById(R.id.spDepositeCurrency);
        currency.setSelection(2);
        StandIn.waitFor(() -> address.getVisibility() == View.VISIBLE);

        // The session has run out, so the server refuses the Ripple address.
        String session = ExchangeFragment.token;
        // ExchangeFragment.token is a static session token; swapping it makes the next address
        // request fail, and finally puts the real token back even if the wait times out.
        ExchangeFragment.token = "expired";
        try {
            // Reset so the wait cannot match a toast from earlier in the test.
            ShadowToast.reset();
            currency.setSelection(3);
            StandIn.waitFor(() -> "Something went wrong, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ExchangeFragment.token = session;
        }
        // The address area stays open, but the text, the QR image and the refresh icon from the
        // Bitcoin answer are all cleared, so no earlier address is left to copy.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llImage).getVisibility());
        assertEquals(View.GONE, address.getVisibility());
        assertNull(((ImageView) home.findViewById(R.id.ivImage)).getDrawable());
        assertEquals(View.GONE, home.findViewById(R.id.ivRefreshImage).getVisibility());
    }

    @Test
    public void leavingWhileNewAddressesAreLoadingIsSafe() throws Exception {
        String email = StandIn.newUser();
        String token = StandIn.token(email);
        StandIn.fund(token, "USD", 50);
        StandIn.setUp(token, "btc");
        HomeActivity home = depositTab(email);
        ((Spinner) home.findViewById(R.id.spDepositeCurrency)).setSelection(2);
        View refresh = home.findViewById(R.id.ivRefreshImage);
        StandIn.waitFor(() -> refresh.getVisibility() == View.VISIBLE);

        // Two quick taps put two address requests in flight before the tab is left.
        refresh.performClick();
        refresh.performClick();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.mExchange);
        // Runs the tab change now, so the deposit fragment is already removed when the answers
        // arrive during the idle; the test passes if handling them after removal throws nothing.
        home.getSupportFragmentManager().executePendingTransactions();
        StandIn.idle(1000);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(DepositFragmentNew.class.getName()));
    }

    @Test
    public void aWalletNotSetUpOpensWalletSetup() throws Exception {
        HomeActivity home = depositTab(StandIn.newUser());
        Spinner currency = home.findViewById(R.id.spDepositeCurrency);
        // Position 5 is a currency this new user has not set up, which triggers the redirect.
        currency.setSelection(5);
        // peek leaves the Intent queued, so getNextStartedActivity on the next line can still take
        // and check it.
        StandIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(SetupWalletActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Wallet setup not done. Please setup wallet.", ShadowToast.getTextOfLatestToast());
        // The spinner returns to its first entry and the address area is hidden, so the currency
        // that is not set up does not stay selected.
        assertEquals(0, currency.getSelectedItemPosition());
        assertEquals(View.GONE, home.findViewById(R.id.llImage).getVisibility());
    }

    @Test
    public void cardDepositCreditsTheWalletLessItsFee() throws Exception {
        String email = StandIn.newUser();
        String token = StandIn.token(email);
        HomeActivity home = depositTab(email);
        // Currency 1 with method 0 is the EUR card form, as the label assertion below confirms.
        CreditCardFragment form = form(home, 1, 0);
        assertEquals(CreditCardFragment.class.getName(), top(home));
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.llCardDetails).getVisibility());
        assertEquals(home.getString(R.string.dep_amount_in, "EUR"), text(form.getView(), R.id.txtAmountLable));

        fillCard(form, "100");
        form.getView().findViewById(R.id.btnDeposit).performClick();
        StandIn.waitFor(() -> "Deposit successful.".equals(ShadowToast.getTextOfLatestToast()));
        // 100 EUR paid by card less the 2.5 fee leaves 97.5 in the wallet; the 2.5 is recorded on
        // the history entry.
        assertEquals(97.5, wallet(token, "eur").getDouble("amount"), 1e-9);
        JSONObject deposit = history(token).getJSONObject(0);
        assertEquals("EUR", deposit.getString("currency"));
        assertEquals(2.5, deposit.getDouble("fees"), 1e-9);
    }

    @Test
    public void cashDepositGetsAReferenceAndStaysPending() throws Exception {
        String email = StandIn.newUser();
        String token = StandIn.token(email);
        HomeActivity home = depositTab(email);
        // Method 1 is cash, which hides the card fields altogether.
        CreditCardFragment form = form(home, 0, 1);
        assertEquals(View.GONE, form.getView().findViewById(R.id.llCardDetails).getVisibility());

        type(form, R.id.etAmount, "250");
        form.getView().findViewById(R.id.btnDeposit).performClick();
        TextView reference = form.getView().findViewById(R.id.txtReference);
        // String.valueOf turns a missing toast into "null", so startsWith never runs on null while
        // waiting.
        StandIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Cash Deposit recorded"));
        assertEquals(View.VISIBLE, reference.getVisibility());
        // The greedy .*: pattern removes everything up to the last colon and space, leaving the
        // reference; the full text is then rebuilt from the dep_reference string to check its
        // format.
        String ref = reference.getText().toString().replaceAll(".*: ", "");
        assertEquals(home.getString(R.string.dep_reference, ref), reference.getText().toString());
        assertEquals("Cash Deposit recorded under " + ref + ". It is credited once the money is received.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsDepositsAndARowOpensItsDetails() throws Exception {
        String email = StandIn.newUser();
        // One 100 USD funding gives one history row: 100 paid, 2.5 fee, 97.5 credited.
        StandIn.fund(StandIn.token(email), "USD", 100);
        HomeActivity home = depositTab(email);
        home.findViewById(R.id.txtDepositeHistory).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.rvWithdrawHistory);
        // Waiting for exactly one child also fails the wait if rows are duplicated.
        StandIn.waitFor(() -> list.getChildCount() == 1);
        // The title is the withdrawHistory string filled in with the word for deposit.
        assertEquals(home.getString(R.string.withdrawHistory, home.getString(R.string.deposit)), HomeActivity.txtTitle.getText().toString());
        View row = list.getChildAt(0);
        assertEquals("#1", text(row, R.id.tvCount));
        assertEquals("$ 100.0", text(row, R.id.tvAmountValue));
        assertEquals("$ 2.5", text(row, R.id.tvFeesValue));
        assertEquals("$ 97.5", text(row, R.id.tvRecAmountValue));
        assertEquals("Credit/Debit Card", text(row, R.id.tvPMValue));
        assertEquals("Done", text(row, R.id.tvPMSValue));

        // The row's action view pushes DepositeOrderDetailsFragment, whose title is 1, matching
        // the row's #1.
        row.findViewById(R.id.tvActionView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DepositeOrderDetailsFragment.class.getName(), top(home));
        View details = home.getSupportFragmentManager().findFragmentByTag(top(home)).getView();
        assertEquals("1", HomeActivity.txtTitle.getText().toString());
        assertEquals("$ 97.5", text(details, R.id.txtRecAmountValue));
        assertEquals("Credit/Debit Card", text(details, R.id.txtPMValue));
    }

    @Test
    public void historyShownAgainListsEachDepositOnce() throws Exception {
        String email = StandIn.newUser();
        StandIn.fund(StandIn.token(email), "USD", 100);
        HomeActivity home = depositTab(email);
        home.findViewById(R.id.txtDepositeHistory).performClick();
        ShadowLooper.idleMainLooper();
        StandIn.waitFor(() -> ((RecyclerView) home.findViewById(R.id.rvWithdrawHistory)).getChildCount() == 1);

        ShadowToast.reset();
        // Leaving and coming back reloads the list on the same fragment; the toast shows the
        // reload finished, and an adapter count of 1 shows the reloaded rows replaced the old ones
        // instead of being added to them.
        leaveAndComeBack(home);
        StandIn.waitFor(() -> "Deposit history retrieved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.rvWithdrawHistory)).getAdapter().getItemCount());
    }

    @Test
    public void historyWithNoDepositsShowsTheEmptyView() throws Exception {
        HomeActivity home = depositTab(StandIn.newUser());
        home.findViewById(R.id.txtDepositeHistory).performClick();
        ShadowLooper.idleMainLooper();
        View empty = home.findViewById(R.id.llNoHistory);
        // With no deposits, the empty view appears once the answer arrives, and the list has no
        // children.
        StandIn.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(DepositeHistoryFragment.class.getName(), top(home));
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rvWithdrawHistory)).getChildCount());
    }

    @Test
    public void anEmptyAmountOrCardFieldShowsItsMessageAndSendsNothing() throws Exception {
        String email = StandIn.newUser();
        HomeActivity home = depositTab(email);
        // Currency 0 with method 0 gives the card form, which checks all five fields.
        CreditCardFragment form = form(home, 0, 0);
        Object[][] blanks = {
                {R.id.etAmount, "Please enter deposit amount"},
                {R.id.etCardNumber, "Please enter card number"},
                {R.id.etCardName, "Please enter name on card"},
                {R.id.etExpiry, "Please enter expiry date"},
                {R.id.etCvv, "Please enter cvv"},
        };
        // Each pass refills the whole form and then blanks one field, so exactly one field is
        // empty and its own message must be the one shown.
        for (Object[] blank : blanks) {
            fillCard(form, "100");
            type(form, (Integer) blank[0], "");
            // Reset on every pass, so the null check proves that this click opened no progress
            // dialog.
            ShadowDialog.reset();
            form.getView().findViewById(R.id.btnDeposit).performClick();
            assertEquals(blank[1], ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // Back to the Deposit tab to open the cash form, which asks only for the amount.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        CreditCardFragment cash = form(home, 0, 1);
        ShadowDialog.reset();
        cash.getView().findViewById(R.id.btnDeposit).performClick();
        assertEquals("Please enter deposit amount", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // The server's history stays empty, so none of the rejected attempts reached it.
        assertEquals(0, history(StandIn.token(email)).length());
    }
}
