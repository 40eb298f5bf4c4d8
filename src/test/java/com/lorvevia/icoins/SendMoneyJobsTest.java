/*
 * Walks HomeActivity's Send Money flow end to end under Robolectric. A new user is created, and
 * optionally funded, through StandIn. The Settings tab then opens Send Money. From there the
 * helpers fill the amount form, the profile, the recipient form and the payment-method grid,
 * always clicking views on the fragment at the top of the back stack. The tests check the screens,
 * and also the account state read back through StandIn.call: history entries, payment_status codes
 * and the USD wallet's max_available_amount. openSendMoney sets home, email and token, and every
 * other helper needs them set first.
 */
package com.lorvevia.icoins;

import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Fragments.BankTransferFragment;
import com.lorvevia.icoins.Fragments.CashTransferFragment;
import com.lorvevia.icoins.Fragments.CreditCardTransferFragment;
import com.lorvevia.icoins.Fragments.EditProfileFragment;
import com.lorvevia.icoins.Fragments.OrderDetailsFragment;
import com.lorvevia.icoins.Fragments.SelectPaymentMethod;
import com.lorvevia.icoins.Fragments.SendMoneyFragment;
import com.lorvevia.icoins.Fragments.SendMoneyHistoryFragment;
import com.lorvevia.icoins.Fragments.SendMoneyRecipientDetails;
import com.lorvevia.icoins.Fragments.WalletPaymentFragment;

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
import static org.robolectric.Shadows.shadowOf;

/** Send money: amount and country, recipient, the four ways to pay, order details and history. */
@RunWith(RobolectricTestRunner.class)
public class SendMoneyJobsTest {

    /**
     * Every view lookup reads this activity's fragment back stack; it stays null until
     * openSendMoney runs.
     */
    private HomeActivity home;
    private String email;
    /**
     * Sent with each StandIn.call, so the history and profile reads return this test user's data.
     */
    private String token;

    /**
     * Assumes every screen is pushed with its class name as both back stack name and fragment tag;
     * waitForScreen compares this value to screen.getName(), and view() uses it as the tag.
     */
    private String top() {
        FragmentManager manager = home.getSupportFragmentManager();
        return manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
    }

    /** A view of the screen on top (screens are added, so lower ones keep views of the same id). */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(top());
        // The cast is unchecked, so a wrong view type only fails with a ClassCastException where
        // the caller assigns the result.
        return (T) fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) view(id)).setText(value);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling runs the work the click posted, such as fragment transactions and handler
        // messages, before the next lookup reads the screen.
        ShadowLooper.idleMainLooper();
    }

    private void waitForScreen(Class<?> screen) throws Exception {
        // Screens change after asynchronous replies, so the top entry is rechecked through
        // StandIn.waitFor instead of being read once.
        StandIn.waitFor(() -> top().equals(screen.getName()));
    }

    private void waitForToast(String text) throws Exception {
        StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs a new user in and opens Send Money from the Settings tab, with the countries loaded. */
    private void openSendMoney(double usdBalance) throws Exception {
        email = StandIn.newUser();
        token = StandIn.token(email);
        // A balance of zero or less skips funding and leaves the wallet empty, which the flows
        // that pay by other methods rely on.
        if (usdBalance > 0) {
            StandIn.fund(token, "USD", usdBalance);
        }
        home = StandIn.home(email);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.mSettings);
        // Idling after the tab switch lets the Settings screen attach before txtSendMoney is
        // looked up.
        ShadowLooper.idleMainLooper();
        click(R.id.txtSendMoney);
        waitForScreen(SendMoneyFragment.class);
        // enterAmount selects position 1, so the country list must hold more than one entry before
        // the helper returns.
        StandIn.waitFor(() -> ((Spinner) view(R.id.spCountry)).getCount() > 1);
    }

    /** Picks India, types the amount and presses Done, as a person would. */
    private void enterAmount(String amount) throws Exception {
        ((Spinner) view(R.id.spCountry)).setSelection(1);
        ShadowLooper.idleMainLooper();
        EditText etAmount = view(R.id.etAmount);
        etAmount.requestFocus();
        // The activity's current focus is set as well as the view's focus, so code that asks the
        // activity which view is focused sees the amount field.
        shadowOf(home).setCurrentFocus(etAmount);
        etAmount.setText(amount);
        etAmount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandIn.waitFor(() -> text(R.id.etReceivableAmount).length() > 0);
    }

    /** Amount 100 USD to India, Continue, Save the profile, the recipient form, Submit. */
    private void toPaymentMethods(double usdBalance) throws Exception {
        openSendMoney(usdBalance);
        enterAmount("100");
        click(R.id.btnContinue);
        waitForScreen(EditProfileFragment.class);
        // The profile form loads asynchronously. Waiting until the user's email shows means Save
        // sends the loaded profile rather than empty fields.
        StandIn.waitFor(() -> email.equals(text(R.id.etEmail)));
        click(R.id.btnSave);
        waitForScreen(SendMoneyRecipientDetails.class);
        type(R.id.etName, "Ravi Kumar");
        type(R.id.etEmail, "ravi@mail.example");
        type(R.id.etPhone, "9876543210");
        type(R.id.etReciAddress, "12 MG Road, Pune");
        type(R.id.etBankName, "State Bank");
        type(R.id.etBankAddress, "Camp, Pune");
        type(R.id.etAccountNumber, "30012345678");
        type(R.id.etBCSC, "SBIN0001234");
        type(R.id.etSwiftCode, "SBININBB");
        type(R.id.etTelephone, "+912026000000");
        // Submitting the recipient creates the transaction on the server;
        // continueSavesTheProfileAndSubmitCreatesTheTransaction reads it back from history.
        click(R.id.btnTransaction);
        waitForScreen(SelectPaymentMethod.class);
    }

    /** Taps a payment method in the grid. */
    private void choose(int position) {
        RecyclerView grid = view(R.id.rvPaymentMode);
        // findViewHolderForAdapterPosition gives null for an item that is not laid out, so the
        // chosen position must already be visible in the grid.
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down/up pair at the item's centre reaches the grid's own touch handling, which
        // performClick on the item would bypass; the 50 ms gap keeps it a short tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The reference number SelectPaymentMethod shows at the end of its header. */
    private String reference() {
        String header = text(R.id.txtTransactionID);
        // Takes the text after the last space, so a header ending "ID SM123" gives "SM123"; with
        // no space, lastIndexOf returns -1 and the whole header comes back.
        return header.substring(header.lastIndexOf(' ') + 1);
    }

    private JSONArray history() throws Exception {
        return StandIn.call("GET", "transactions/history", null, token).getJSONArray("data");
    }

    private double usdBalance() throws Exception {
        JSONArray wallets = StandIn.call("GET", "profile", null, token).getJSONObject("data").getJSONArray("wallets");
        for (int i = 0; i < wallets.length(); i++) {
            // The profile lists wallet currencies in lower case, and this match is case-sensitive.
            if (wallets.getJSONObject(i).getString("currency").equals("usd")) {
                return wallets.getJSONObject(i).getDouble("max_available_amount");
            }
        }
        // A missing USD wallet fails the test instead of yielding a default balance.
        throw new AssertionError("no usd wallet");
    }

    @Test
    public void countriesFeeConversionAndMax() throws Exception {
        openSendMoney(200);
        assertEquals("India", ((TextView) ((Spinner) view(R.id.spCountry)).getAdapter()
                .getView(1, null, null).findViewById(R.id.txt_country)).getText().toString());
        assertEquals(View.GONE, view(R.id.llDetails).getVisibility());

        enterAmount("100");
        assertEquals(View.VISIBLE, view(R.id.llDetails).getVisibility());
        // 100 USD gives a 10.00 fee and 7500 INR, a rate of 75 per dollar, with the fee a tenth of
        // the amount.
        assertEquals("10.00", text(R.id.txtReceiveAmount));
        assertEquals("7500", text(R.id.etReceivableAmount));

        // Max: the USD wallet holds 200 less the 2.5 % card fee.
        click(R.id.btnMax);
        StandIn.waitFor(() -> text(R.id.etReceivableAmount).equals("14625"));
        assertEquals("195.00000000", text(R.id.etAmount));
        assertEquals("19.50", text(R.id.txtReceiveAmount));
    }

    @Test
    public void oddAmountsAndACommaLocaleDoNotCrashTheForm() throws Exception {
        Locale before = Locale.getDefault();
        // The German default locale uses a comma as decimal separator, yet the form is still
        // expected to show a dot-formatted amount; finally restores the default so other tests are
        // unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            openSendMoney(200);
            // Max with nothing focused, then a country: the conversion runs for the wallet's amount.
            click(R.id.btnMax);
            StandIn.waitFor(() -> text(R.id.etAmount).equals("195.00000000"));
            assertEquals("19.50", text(R.id.txtReceiveAmount));
            // Clearing focus means the country change below runs the conversion without the amount
            // field focused.
            shadowOf(home).setCurrentFocus(null);
            ((Spinner) view(R.id.spCountry)).setSelection(1);
            StandIn.waitFor(() -> text(R.id.etReceivableAmount).length() > 0);
            // The value is parsed as a number, so any formatting of 14625 under this locale is
            // accepted.
            assertEquals(14625, Double.parseDouble(text(R.id.etReceivableAmount)), 0);

            // A lone decimal point is no amount yet: no fee, and Done and Continue refuse it.
            type(R.id.etAmount, ".");
            // While the amount is not a number, the fee line shows the pay_amount prompt instead
            // of a fee.
            assertEquals(home.getString(R.string.pay_amount), text(R.id.txtReceiveAmount));
            EditText etAmount = view(R.id.etAmount);
            etAmount.requestFocus();
            shadowOf(home).setCurrentFocus(etAmount);
            etAmount.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("Please enter amount", etAmount.getError().toString());
            click(R.id.btnContinue);
            assertEquals("Please enter send amount", ShadowToast.getTextOfLatestToast());
            assertEquals(SendMoneyFragment.class.getName(), top());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aChangedAmountOrCurrencyDropsTheOldReceiveAmount() throws Exception {
        openSendMoney(0);
        enterAmount("100");
        assertEquals("7500", text(R.id.etReceivableAmount));

        type(R.id.etAmount, "200");
        // Editing the amount drops the old receive amount, and Continue refuses with "Enter valid
        // send amount" until Done converts again.
        assertEquals("", text(R.id.etReceivableAmount));
        click(R.id.btnContinue);
        assertEquals("Enter valid send amount", ShadowToast.getTextOfLatestToast());
        assertEquals(SendMoneyFragment.class.getName(), top());

        ((EditText) view(R.id.etAmount)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 200 × 75 = 15000 at the rate seen in the first conversion.
        StandIn.waitFor(() -> text(R.id.etReceivableAmount).equals("15000"));
        ((Spinner) view(R.id.spSendCurrency)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("", text(R.id.etReceivableAmount));
        click(R.id.btnContinue);
        assertEquals("Enter valid send amount", ShadowToast.getTextOfLatestToast());
        // None of the refused Continue presses created a transaction.
        assertEquals(0, history().length());
    }

    @Test
    public void continueSavesTheProfileAndSubmitCreatesTheTransaction() throws Exception {
        toPaymentMethods(0);
        JSONArray list = history();
        assertEquals(1, list.length());
        JSONObject transaction = list.getJSONObject(0);
        assertEquals(100, transaction.getDouble("send_amount"), 0);
        assertEquals("7500.00", transaction.getString("receive_amount"));
        assertEquals("INR", transaction.getString("receive_currency"));
        assertEquals("Ravi Kumar", transaction.getJSONObject("recipient").getString("name"));
        // 0 marks a new, unpaid transaction; bank pay-later is expected to set 4, and wallet and
        // card payments 1.
        assertEquals(0, transaction.getInt("payment_status"));
        // The reference is SM followed by exactly 16 digits.
        assertTrue(reference().matches("SM\\d{16}"));
        assertEquals("Transaction created.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankTransferPayLater() throws Exception {
        toPaymentMethods(0);
        String ref = reference();
        // Grid positions as the tests use them: 0 bank transfer, 1 wallet, 2 card, 3 cash deposit.
        choose(0);
        waitForScreen(BankTransferFragment.class);
        assertEquals(ref, text(R.id.txtRefNumValue));
        assertTrue(text(R.id.txtWireDetail).contains("$100"));

        click(R.id.btnPayLater);
        waitForScreen(OrderDetailsFragment.class);
        assertEquals("Saved. You can pay later.", ShadowToast.getTextOfLatestToast());
        assertEquals("Pay Later", text(R.id.txtPayStatusValue));
        assertEquals("7500.00", text(R.id.txtRecAmountValue));
        assertEquals("Ravi Kumar", text(R.id.txtReciNameValue));
        assertEquals(4, history().getJSONObject(0).getInt("payment_status"));
    }

    @Test
    public void walletPaymentTakesTheAmountFromTheWallet() throws Exception {
        toPaymentMethods(200);
        choose(1);
        waitForScreen(WalletPaymentFragment.class);
        assertEquals("100", text(R.id.etReceivableAmount));

        click(R.id.btnPay);
        waitForScreen(OrderDetailsFragment.class);
        assertEquals("Done", text(R.id.txtPayStatusValue));
        assertEquals(95, usdBalance(), 0.001);
        assertEquals(1, history().getJSONObject(0).getInt("payment_status"));
    }

    @Test
    public void walletPaymentSendsTheChosenWalletCurrency() throws Exception {
        toPaymentMethods(200);
        choose(1);
        waitForScreen(WalletPaymentFragment.class);
        ((Spinner) view(R.id.spWalletCurrency)).setSelection(1);
        ShadowLooper.idleMainLooper();
        click(R.id.btnPay);
        waitForToast("Please pay from your USD wallet.");
        assertEquals(WalletPaymentFragment.class.getName(), top());
        assertEquals(195, usdBalance(), 0.001);
        assertEquals(0, history().getJSONObject(0).getInt("payment_status"));
    }

    @Test
    public void walletPaymentPastTheBalanceChangesNothing() throws Exception {
        // 60 funded leaves 58.5 available (60 × 0.975), less than the 100 owed, so the payment is
        // refused and the balance stays put.
        toPaymentMethods(60);
        choose(1);
        waitForScreen(WalletPaymentFragment.class);
        click(R.id.btnPay);
        waitForToast("Insufficient balance in your USD wallet.");
        assertEquals(WalletPaymentFragment.class.getName(), top());
        assertEquals(58.5, usdBalance(), 0.001);
        assertEquals(0, history().getJSONObject(0).getInt("payment_status"));
    }

    @Test
    public void cardPayment() throws Exception {
        toPaymentMethods(0);
        choose(2);
        waitForScreen(CreditCardTransferFragment.class);
        assertEquals("Your card will be charged $100", text(R.id.txtCardDetail));
        type(R.id.etCardNumber, "4111 1111 1111 1111");
        type(R.id.etCardName, "Ada Lovelace");
        type(R.id.etExpiry, "12/99");
        type(R.id.etCvv, "123");

        click(R.id.btnPay);
        waitForScreen(OrderDetailsFragment.class);
        assertEquals("Payment successful.", ShadowToast.getTextOfLatestToast());
        assertEquals("Done", text(R.id.txtPayStatusValue));
        assertEquals(1, history().getJSONObject(0).getInt("payment_status"));
    }

    @Test
    public void cashDepositPayNow() throws Exception {
        toPaymentMethods(0);
        String ref = reference();
        choose(3);
        waitForScreen(CashTransferFragment.class);
        assertEquals(ref, text(R.id.txtTransRefValue));
        type(R.id.etRefNumber, "MTCN 8371625490");

        click(R.id.btnPayNow);
        waitForScreen(OrderDetailsFragment.class);
        assertEquals("Cash deposit recorded. We send the money once the agent confirms it.", ShadowToast.getTextOfLatestToast());
        // A cash deposit stays Pending rather than Done until it is confirmed.
        assertEquals("Pending", text(R.id.txtPayStatusValue));
    }

    @Test
    public void historyListsTheTransactionsAndOpensOne() throws Exception {
        openSendMoney(0);
        for (String name : new String[]{"Ravi Kumar", "Anna Schmidt"}) {
            // The transactions are posted straight to the API, bypassing the form, so history
            // holds exactly two rows in a known order.
            StandIn.call("POST", "transactions", new JSONObject().put("receiving_country", "IND")
                    .put("receive_currency", "INR").put("send_currency", "USD").put("send_amount", 100)
                    .put("receive_amount", 7500).put("recipient", new JSONObject().put("name", name)
                            .put("email", "r@mail.example").put("phone", "+919876543210")), token);
        }
        click(R.id.txtSendMoneyHistory);
        waitForScreen(SendMoneyHistoryFragment.class);
        RecyclerView rows = view(R.id.rvWithdrawHistory);
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Scrolling makes sure row 1 has a view holder, since it may not be laid out otherwise.
        rows.scrollToPosition(1);
        StandIn.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        // Rows are numbered from 1, and the recipient's name is read from tvFeesValue.
        assertEquals("#2", ((TextView) second.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("$100.0", ((TextView) second.findViewById(R.id.tvAmountValue)).getText().toString());
        assertEquals("Anna Schmidt", ((TextView) second.findViewById(R.id.tvFeesValue)).getText().toString());
        // INR is labelled "Rs.", while the next test expects other currencies to carry their code.
        assertEquals("Rs. 7500.00", ((TextView) second.findViewById(R.id.tvRecAmountValue)).getText().toString());
        assertEquals("Pending", ((TextView) second.findViewById(R.id.tvPMValue)).getText().toString());

        second.findViewById(R.id.tvActionView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(OrderDetailsFragment.class.getName(), top());
        assertEquals("2", HomeActivity.txtTitle.getText().toString());
        assertEquals("Anna Schmidt", text(R.id.txtReciNameValue));
    }

    @Test
    public void historyLabelsTheReceiveAmountWithItsCurrency() throws Exception {
        openSendMoney(0);
        // The euro amount comes from the convert endpoint, so the expected label uses whatever
        // rate the server applies.
        double euros = StandIn.call("GET", "transactions/convert?send_currency=USD&receive_currency=EUR&amount=90", null, token)
                .getJSONObject("data").getDouble("receive_amount");
        StandIn.call("POST", "transactions", new JSONObject().put("receiving_country", "DEU")
                .put("receive_currency", "EUR").put("send_currency", "USD").put("send_amount", 100)
                .put("receive_amount", euros).put("recipient", new JSONObject().put("name", "Anna Schmidt")
                        .put("email", "a@mail.example").put("phone", "+4930123456")), token);
        click(R.id.txtSendMoneyHistory);
        waitForScreen(SendMoneyHistoryFragment.class);
        RecyclerView rows = view(R.id.rvWithdrawHistory);
        StandIn.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // Locale.US forces a dot decimal separator in the expected text, whatever the default
        // locale is.
        assertEquals(String.format(Locale.US, "EUR %.2f", euros), ((TextView) rows.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tvRecAmountValue)).getText().toString());
    }

    @Test
    public void amountBelowTheMinimumIsRefused() throws Exception {
        openSendMoney(0);
        enterAmount("40");
        click(R.id.btnContinue);
        // 40 is below the 50 minimum, so Continue stays on the form and no transaction is created.
        assertEquals("Min transaction should be $50", ShadowToast.getTextOfLatestToast());
        assertEquals(SendMoneyFragment.class.getName(), top());
        assertEquals(0, history().length());
    }
}
