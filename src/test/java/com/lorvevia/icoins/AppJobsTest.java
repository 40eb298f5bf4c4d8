/*
 * Drives the app's entry flows under Robolectric against the StandIn server: finding the launcher,
 * registering (including a retry with an email already in use), logging in, login validation and a
 * failed connection, a Parcel round trip of OrderModel, the terms page, the bottom tabs and Back
 * on the home screen. Activities are built with Robolectric.buildActivity, and each screen's
 * started Intent is handed to the next, so the chain follows real navigation. Checks that depend
 * on a server answer poll through StandIn.waitFor, while checks of local validation are asserted
 * right after the click. Each test makes its own user with a fresh email, so no test depends on
 * another's server state.
 */
package com.lorvevia.icoins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.android.icoins.R;
import com.lorvevia.icoins.CustomClass.TinyDB;
import com.lorvevia.icoins.Fragments.DepositFragmentNew;
import com.lorvevia.icoins.Fragments.ExchangeFragment;
import com.lorvevia.icoins.Fragments.ExchangeTypeFragment;
import com.lorvevia.icoins.Fragments.SettingsFragment;
import com.lorvevia.icoins.Fragments.WalletFragment;
import com.lorvevia.icoins.Fragments.WebviewFragment;
import com.lorvevia.icoins.Fragments.WithdrawFragment;
import com.lorvevia.icoins.ModelClasses.OrderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, register, log in, the terms page and the home screen's tabs and Back. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Returns the name of the newest back-stack entry, which the assertions compare with fragment
     * class names, the names the home screen gives its entries. It needs at least one entry, since
     * an empty stack makes it ask for index -1.
     */
    private static String top(FragmentManager manager) {
        return manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
    }

    @Test
    public void startShowsTheLoginScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher from the manifest rather than naming an activity, so the check
        // fails if another activity becomes the launch target.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so isShown() below reflects
        // real visibility.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertTrue(login.findViewById(R.id.etEmail).isShown());
    }

    @Test
    public void registerCreatesTheAccountAndReturnsToLogin() throws Exception {
        // Starts the StandIn server before anything is sent, because the registration below talks
        // to it.
        StandIn.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        // Tapping Register finishes the login screen as well as starting the register screen.
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        // nanoTime makes the address unique for each run, so the first registration is never a
        // duplicate; the second registration below reuses it on purpose.
        String email = "new" + System.nanoTime() + "@mail.example";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        ((EditText) register.findViewById(R.id.etFirstName)).setText("Grace");
        ((EditText) register.findViewById(R.id.etLastName)).setText("Hopper");
        ((EditText) register.findViewById(R.id.etEmail)).setText(email);
        ((EditText) register.findViewById(R.id.etPassword)).setText("secret1");
        register.findViewById(R.id.btnRegister).performClick();
        // Success only comes with the server's answer, so the test polls until the screen finishes
        // instead of asserting right after the click.
        StandIn.waitFor(register::isFinishing);
        assertEquals("Registration successful. Please log in.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // Getting a token for the new address shows the account exists on the server, not only
        // that the screen closed.
        assertNotNull(StandIn.token(email));

        // A fresh register screen, built without the login Intent, sends the same email again; the
        // duplicate message must arrive as a toast and leave the screen open for correction.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.etFirstName)).setText("Grace");
        ((EditText) again.findViewById(R.id.etLastName)).setText("Hopper");
        ((EditText) again.findViewById(R.id.etEmail)).setText(email);
        ((EditText) again.findViewById(R.id.etPassword)).setText("secret1");
        again.findViewById(R.id.btnRegister).performClick();
        StandIn.waitFor(() -> "The email has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginStoresTheTokenAndOpensTheExchangeTab() throws Exception {
        // The third argument of StandIn.login is the terms box state; it is true here, so only the
        // credentials decide the outcome.
        String email = StandIn.newUser();
        LoginActivity login = StandIn.login(email, "secret1", true);
        StandIn.waitFor(login::isFinishing);
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        // The token must be stored through TinyDB under "token", not only held in memory.
        assertFalse(new TinyDB(login).getString("token").isEmpty());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Idling runs the home screen's posted fragment transaction, so the back stack has its
        // first entry before top() reads it.
        ShadowLooper.idleMainLooper();
        assertEquals(ExchangeFragment.class.getName(), top(home.getSupportFragmentManager()));
        // txtTitle is a static field of HomeActivity, so it is read from the class, not the
        // instance.
        assertEquals(home.getString(R.string.exchange), HomeActivity.txtTitle.getText().toString());
    }

    @Test
    public void loginRulesAndWrongPassword() throws Exception {
        String email = StandIn.newUser();
        LoginActivity wrong = StandIn.login(email, "wrong-password", true);
        // Any toast means the answer arrived; the text is checked next, so a wrong message fails
        // the equality check rather than timing out.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid Credentials! Try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());

        // Clearing the dialog record lets the null check below prove that none of the three
        // rejected attempts opened a progress dialog.
        ShadowDialog.reset();
        // These three cases are asserted right after the click without waiting, which passes only
        // because the checks run locally before any request.
        StandIn.login("not-an-email", "secret1", true);
        assertEquals("Enter a valid email id", ShadowToast.getTextOfLatestToast());
        // Five characters, one short of the six the message asks for.
        StandIn.login(email, "12345", true);
        assertEquals("Enter at least 6 digit long passowrd", ShadowToast.getTextOfLatestToast());
        LoginActivity unticked = StandIn.login(email, "secret1", false);
        assertEquals("Please agree our terms & conditions", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(unticked.isFinishing());
    }

    @Test
    public void loginThatGetsNoAnswerShowsTheFailure() throws Exception {
        String email = StandIn.newUser();
        // Whatever factory untrusted() returns is put back as the process-wide HTTPS default in
        // finally, so the altered connection setup does not carry into later tests.
        SSLSocketFactory trusted = SettingsJobsTest.untrusted();
        try {
            LoginActivity login = StandIn.login(email, "secret1", true);
            StandIn.waitFor(() -> "Something went wrong, Please try again".equals(ShadowToast.getTextOfLatestToast()));
            // On failure the progress dialog must be dismissed, not just covered by the toast.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(login.isFinishing());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
    }

    @Test
    public void anOrderSavedInABundleReadsBack() {
        Bundle saved = new Bundle();
        // Price, amount and total are kept as display strings, so the round trip is checked
        // character for character.
        saved.putParcelable("order", new OrderModel("$45000.00", "0.01000", "$450.00"));
        // Passing the class loader lets the restored Bundle unmarshal OrderModel, an app class the
        // framework's own loader does not know.
        Bundle restored = StandIn.throughParcel(saved, OrderModel.class.getClassLoader());
        OrderModel order = restored.getParcelable("order");
        assertEquals("$45000.00", order.getPrice());
        assertEquals("0.01000", order.getBtc());
        assertEquals("$450.00", order.getTotal());
    }

    @Test
    public void termsPageOpensOverLoginAndBackClosesIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The terms link adds WebviewFragment to the login activity's own fragment manager, tagged
        // with its class name, which is how it is found below.
        login.findViewById(R.id.txtTermsCondition).performClick();
        ShadowLooper.idleMainLooper();
        WebviewFragment terms = (WebviewFragment) login.getSupportFragmentManager().findFragmentByTag(WebviewFragment.class.getName());
        assertNotNull(terms);
        assertTrue(terms.getView().isShown());

        // Back must pop the fragment rather than finish the activity; the tag lookup and the
        // isFinishing check cover both sides.
        login.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(login.getSupportFragmentManager().findFragmentByTag(WebviewFragment.class.getName()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void eachTabOpensItsScreen() throws Exception {
        HomeActivity home = StandIn.home(StandIn.newUser());
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        // Each row holds the tab id, the expected fragment class and the expected title string.
        // Exchange comes last, so the loop also checks going back to the tab the home screen opens
        // on.
        Object[][] expected = {
                {R.id.mWallets, WalletFragment.class, R.string.wallets},
                {R.id.mDeposit, DepositFragmentNew.class, R.string.deposit},
                {R.id.mWithdraw, WithdrawFragment.class, R.string.withdraw},
                {R.id.mSettings, SettingsFragment.class, R.string.settings},
                {R.id.mExchange, ExchangeFragment.class, R.string.exchange},
        };
        for (Object[] tab : expected) {
            tabs.setSelectedItemId((Integer) tab[0]);
            // Each tab's first request is answered before the next tab is chosen, as a person
            // would wait for the screen to load.
            StandIn.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            // Another half second of idling after the dialog closes, so work posted after the
            // first answer also runs before the checks.
            StandIn.idle(500);
            FragmentManager manager = home.getSupportFragmentManager();
            // Exactly one entry shows that switching tabs replaces the stack entry instead of
            // piling entries up.
            assertEquals(1, manager.getBackStackEntryCount());
            assertEquals(((Class<?>) tab[1]).getName(), top(manager));
            assertTrue(manager.findFragmentByTag(top(manager)).getView().isShown());
            assertEquals(home.getString((Integer) tab[2]), HomeActivity.txtTitle.getText().toString());
        }
    }

    @Test
    public void backPopsAnAddedScreenThenTwoBacksCloseTheApp() throws Exception {
        HomeActivity home = StandIn.home(StandIn.newUser());
        // The Bitcoin button pushes ExchangeTypeFragment on top of ExchangeFragment and shows the
        // back arrow.
        home.findViewById(R.id.btnBuySellBitcoins).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ExchangeTypeFragment.class.getName(), top(home.getSupportFragmentManager()));
        assertEquals(home.getString(R.string.buySellBitcoin), HomeActivity.txtTitle.getText().toString());
        assertEquals(View.VISIBLE, HomeActivity.ivBack.getVisibility());

        // The first Back pops the coin screen; the title and the hidden arrow must come back from
        // the screen underneath.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(ExchangeFragment.class.getName(), top(home.getSupportFragmentManager()));
        assertEquals(home.getString(R.string.exchange), HomeActivity.txtTitle.getText().toString());
        assertEquals(View.INVISIBLE, HomeActivity.ivBack.getVisibility());

        // With only the root screen left, Back asks for confirmation by toast instead of leaving;
        // a second Back in a row finishes the activity.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exitMsg), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
