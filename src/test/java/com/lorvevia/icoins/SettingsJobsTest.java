package com.lorvevia.icoins;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.TinyDB;
import com.lorvevia.icoins.Fragments.EditProfileFragment;
import com.lorvevia.icoins.Fragments.SecurityFragment;
import com.lorvevia.icoins.Fragments.SendMoneyFragment;
import com.lorvevia.icoins.Fragments.SettingsFragment;
import com.lorvevia.icoins.Fragments.WebviewFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab: profile, security and two-factor login, terms and privacy pages, night mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Name of the newest back-stack entry. The assertions compare it with fragment class names, so
     * fragments are pushed under their class names. With an empty back stack the index is -1 and
     * the lookup fails.
     */
    private static String top(HomeActivity home) {
        FragmentManager manager = home.getSupportFragmentManager();
        return manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
    }

    /**
     * The cast to TextView also covers EditText and Button, so the same helper reads form fields
     * and button labels.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Works only for views whose background is a plain ColorDrawable; any other drawable makes the
     * cast throw.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Logs in, opens the Settings tab and taps one of its entries. */
    private static HomeActivity open(String email, int entry) throws Exception {
        // Runs the whole login flow, so every call works on a newly built HomeActivity.
        HomeActivity home = StandIn.home(email);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.mSettings);
        // Selecting the tab posts a fragment transaction; idling runs it before the title is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.settings), HomeActivity.txtTitle.getText().toString());
        // Entry 0 means staying on the Settings list, since no resource id is 0.
        if (entry != 0) {
            home.findViewById(entry).performClick();
            ShadowLooper.idleMainLooper();
        }
        return home;
    }

    /** The authenticator app's code (RFC 6238) for the 30-second step `shift` steps from now. */
    private static String code(String secret, int shift) throws Exception {
        // Base32 decoding of the secret: each character adds 5 bits to buffer, and a byte is
        // written out whenever 8 or more bits are pending. A 32-character secret gives 32*5/8 = 20
        // key bytes.
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        byte[] key = new byte[secret.length() * 5 / 8];
        int buffer = 0, bits = 0, n = 0;
        for (char c : secret.toCharArray()) {
            // Assumes every character is in the alphabet, as the Security test checks with
            // [A-Z2-7].
            buffer = (buffer << 5) | alphabet.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                // Only the low `bits` bits of buffer are still pending, and this writes the top 8
                // of them. Example: after 'B' (1) and 'C' (2), buffer is 34 and bits is 10, so
                // 34>>2 = 8 is written and 2 bits stay pending.
                key[n++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        // Counts 30-second windows since the epoch; shift moves to the window before or after.
        long step = System.currentTimeMillis() / 30000 + shift;
        byte[] counter = new byte[8];
        // Big-endian 8-byte counter: the lowest byte is written last, and step drops 8 bits for
        // each byte.
        for (int i = 7; i >= 0; i--, step >>>= 8) {
            counter[i] = (byte) step;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] hash = mac.doFinal(counter);
        // The low 4 bits of the last of the 20 SHA-1 bytes choose an offset from 0 to 15, so o+3
        // is at most 18 and stays inside the hash.
        int o = hash[19] & 0x0f;
        // Masking the first byte with 0x7f clears the sign bit so value is never negative; & 0xff
        // stops the other bytes from being sign-extended.
        int value = ((hash[o] & 0x7f) << 24) | ((hash[o + 1] & 0xff) << 16) | ((hash[o + 2] & 0xff) << 8) | (hash[o + 3] & 0xff);
        // Keeps the last six decimal digits, zero-padded, so 4567 becomes 004567.
        return String.format("%06d", value % 1000000);
    }

    /** A six-digit code that is none of the secret's codes around now. */
    private static String wrongCode(String secret) throws Exception {
        // Codes for the previous, current and next window, so the chosen code stays wrong even if
        // a window boundary passes during the request.
        List<String> near = Arrays.asList(code(secret, -1), code(secret, 0), code(secret, 1));
        for (String candidate : new String[]{"123456", "654321", "111111", "222222"}) {
            if (!near.contains(candidate)) {
                return candidate;
            }
        }
        // Reached only if all four fixed candidates match one of the three nearby codes.
        throw new AssertionError();
    }

    @Test
    public void editProfileLoadsTheProfileAndSavesIt() throws Exception {
        String email = StandIn.newUser();
        SettingsFragment.isProfile = true; // as left by an earlier send-money Continue
        HomeActivity home = open(email, R.id.txtEditProfile);
        // Opening Edit Profile resets the flag that the line above set.
        assertFalse(SettingsFragment.isProfile);
        assertEquals(EditProfileFragment.class.getName(), top(home));
        assertEquals(home.getString(R.string.editProfile), HomeActivity.txtTitle.getText().toString());
        View form = home.getSupportFragmentManager().findFragmentByTag(EditProfileFragment.class.getName()).getView();
        // The profile arrives from the server after the fragment is shown; the email field filling
        // in marks the load as done.
        StandIn.waitFor(() -> email.equals(text(form, R.id.etEmail)));
        assertEquals("Ada", text(form, R.id.etFirstName));
        // Only the prefix is checked, as the rest of the number differs from user to user.
        assertEquals("IC", text(form, R.id.etAccountNumber).substring(0, 2));

        ((EditText) form.findViewById(R.id.etFirstName)).setText("Grace");
        ((EditText) form.findViewById(R.id.etLastName)).setText("Hopper");
        ((EditText) form.findViewById(R.id.etCountry)).setText("United Kingdom");
        ((EditText) form.findViewById(R.id.etPhone)).setText("+447700900123");
        // The business choice is stored as profile_type 2, which the last assertion checks.
        form.findViewById(R.id.btnBusiness).performClick();
        form.findViewById(R.id.etBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field shows 1990-05-07.
        picker.updateDate(1990, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1990-05-07", text(form, R.id.etBirthDate));

        form.findViewById(R.id.btnSave).performClick();
        StandIn.waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Grace", text(form, R.id.etFirstName));
        // Saving leaves the user on the form instead of going back to Settings.
        assertEquals(EditProfileFragment.class.getName(), top(home));

        // Reads back what the server stored through a separate token, without relying on the app's
        // own state.
        JSONObject profile = StandIn.call("GET", "profile", null, StandIn.token(email)).getJSONObject("data");
        assertEquals("Grace", profile.getString("first_name"));
        assertEquals("Hopper", profile.getString("last_name"));
        assertEquals("United Kingdom", profile.getString("country"));
        assertEquals("+447700900123", profile.getString("phone"));
        assertEquals("1990-05-07", profile.getString("date_of_birth"));
        assertEquals(2, profile.getInt("profile_type"));
    }

    /**
     * Makes every later HTTPS connection refuse the server's certificate, as on a network that
     * intercepts the connection; returns the factory to put back.
     */
    static SSLSocketFactory untrusted() throws Exception {
        // Kept so the caller can put it back in a finally block; leaving the refusing factory in
        // place would break every later test in the same JVM.
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext none = SSLContext.getInstance("TLS");
        // This trust manager rejects every certificate chain, so each TLS handshake fails before a
        // request is sent.
        none.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
                throw new CertificateException("not trusted");
            }

            public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
                throw new CertificateException("not trusted");
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        // A process-wide default: it applies to every HttpsURLConnection opened from here on,
        // StandIn.call included.
        HttpsURLConnection.setDefaultSSLSocketFactory(none.getSocketFactory());
        return trusted;
    }

    @Test
    public void saveAfterAFailedProfileLoadSendsTheForm() throws Exception {
        String email = StandIn.newUser();
        // Logs in first over trusted connections, so that only the profile load fails.
        HomeActivity home = open(email, 0);
        SSLSocketFactory trusted = untrusted();
        try {
            home.findViewById(R.id.txtEditProfile).performClick();
            ShadowLooper.idleMainLooper();
            // The loading dialog closing shows that the failed request has finished.
            StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Put back before saving, so the save reaches the server.
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        View form = home.getSupportFragmentManager().findFragmentByTag(EditProfileFragment.class.getName()).getView();
        // Nothing was loaded, so the email field is still empty.
        assertEquals("", text(form, R.id.etEmail));
        ((EditText) form.findViewById(R.id.etFirstName)).setText("Grace");
        ((EditText) form.findViewById(R.id.etLastName)).setText("Hopper");
        form.findViewById(R.id.btnPersonal).performClick();
        form.findViewById(R.id.btnSave).performClick();
        StandIn.waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The email appears only after the save, so the form is filled in again once the save
        // succeeds.
        assertEquals(email, text(form, R.id.etEmail));
        assertEquals("Hopper", StandIn.call("GET", "profile", null, StandIn.token(email)).getJSONObject("data").getString("last_name"));
    }

    @Test
    public void googleAuthenticatorEnablesWithACodeAndDisables() throws Exception {
        String email = StandIn.newUser();
        HomeActivity home = open(email, R.id.txtSecurity);
        assertEquals(SecurityFragment.class.getName(), top(home));
        assertEquals("Security", HomeActivity.txtTitle.getText().toString());
        View screen = home.getSupportFragmentManager().findFragmentByTag(SecurityFragment.class.getName()).getView();
        Button google = screen.findViewById(R.id.btnGoogleAuth);

        google.performClick();
        // The secret comes from the server; the field filling in marks the answer as handled.
        StandIn.waitFor(() -> !text(screen, R.id.tvSecretCodeValue).isEmpty());
        String secret = text(screen, R.id.tvSecretCodeValue);
        // 32 Base32 characters, which code() decodes into a 20-byte key.
        assertTrue(secret.matches("[A-Z2-7]{32}"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llGoogleAuthDetails).getVisibility());
        assertEquals(200, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap().getWidth());
        // Pressing Enable turns the button into Disable at once, before any code has been checked.
        assertEquals(home.getString(R.string.disable), google.getText().toString());

        EditText code = screen.findViewById(R.id.etCode);
        // A wrong code leaves the details panel open for another try.
        code.setText(wrongCode(secret));
        screen.findViewById(R.id.btnActivate).performClick();
        StandIn.waitFor(() -> "Invalid verification code.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llGoogleAuthDetails).getVisibility());

        code.setText(code(secret, 0));
        screen.findViewById(R.id.btnActivate).performClick();
        StandIn.waitFor(() -> "Google authenticator activated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.llGoogleAuthDetails).getVisibility());

        // A second press on the same button now turns the authenticator off.
        google.performClick();
        StandIn.waitFor(() -> "Google authenticator disabled.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(home.getString(R.string.enable), google.getText().toString());
    }

    @Test
    public void authenticatorTakesOverFromSmsOnlyOnceActivatedAndStaysOn() throws Exception {
        String email = StandIn.newUser();
        HomeActivity home = open(email, R.id.txtSecurity);
        View screen = home.getSupportFragmentManager().findFragmentByTag(SecurityFragment.class.getName()).getView();
        Button sms = screen.findViewById(R.id.btnSmsAuth);
        sms.performClick();
        StandIn.waitFor(() -> "SMS authentication enabled.".equals(ShadowToast.getTextOfLatestToast()));

        // Enabling only shows the secret; until a code is verified SMS must stay on.
        screen.findViewById(R.id.btnGoogleAuth).performClick();
        StandIn.waitFor(() -> !text(screen, R.id.tvSecretCodeValue).isEmpty());
        String secret = text(screen, R.id.tvSecretCodeValue);
        // Lets any late answer reach the screen before the login is checked, so the check sees the
        // settled server state.
        StandIn.idle(500);
        JSONObject login = new JSONObject().put("email", email).put("password", "secret1");
        // SMS is still on, so the login still needs a second factor.
        assertEquals("Two factor auth required", StandIn.call("POST", "login", login, null).getString("error"));
        assertEquals(home.getString(R.string.disable), sms.getText().toString());

        ((EditText) screen.findViewById(R.id.etCode)).setText(code(secret, 0));
        screen.findViewById(R.id.btnActivate).performClick();
        StandIn.waitFor(() -> "Google authenticator activated.".equals(ShadowToast.getTextOfLatestToast()));
        // Turning the authenticator on switches SMS off. The button can change after the toast
        // appears, so this needs its own wait.
        StandIn.waitFor(() -> home.getString(R.string.enable).equals(sms.getText().toString()));
        // The login still needs a second factor, now from the authenticator.
        assertEquals("Two factor auth required", StandIn.call("POST", "login", login, null).getString("error"));

        // Reopened, the screen shows the authenticator as on, with its secret.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.txtSecurity).performClick();
        ShadowLooper.idleMainLooper();
        View again = home.getSupportFragmentManager().findFragmentByTag(SecurityFragment.class.getName()).getView();
        assertEquals(home.getString(R.string.disable), ((Button) again.findViewById(R.id.btnGoogleAuth)).getText().toString());
        // The same secret is shown again, so it can still be read after the first setup.
        assertEquals(secret, text(again, R.id.tvSecretCodeValue));
        assertEquals(home.getString(R.string.enable), ((Button) again.findViewById(R.id.btnSmsAuth)).getText().toString());
    }

    @Test
    public void leavingSecurityBeforeTheAnswerDoesNotCrash() throws Exception {
        HomeActivity home = open(StandIn.newUser(), R.id.txtSecurity);
        home.findViewById(R.id.btnGoogleAuth).performClick();
        // Pops the screen while the enable request is still running; the idle below then delivers
        // the answer after the fragment's view is gone.
        home.getSupportFragmentManager().popBackStackImmediate();
        StandIn.idle(1000);
        assertEquals(SettingsFragment.class.getName(), top(home));
    }

    @Test
    public void smsAuthenticationTurnsOnAndOff() throws Exception {
        String email = StandIn.newUser();
        HomeActivity home = open(email, R.id.txtSecurity);
        View screen = home.getSupportFragmentManager().findFragmentByTag(SecurityFragment.class.getName()).getView();
        Button sms = screen.findViewById(R.id.btnSmsAuth);
        assertEquals(home.getString(R.string.enable), sms.getText().toString());

        sms.performClick();
        StandIn.waitFor(() -> "SMS authentication enabled.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(home.getString(R.string.disable), sms.getText().toString());
        // The enabled note appears with the button change and is GONE again after disabling.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSmsAuthEnable).getVisibility());

        sms.performClick();
        StandIn.waitFor(() -> "SMS authentication disabled.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(home.getString(R.string.enable), sms.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.tvSmsAuthEnable).getVisibility());
    }

    /** Turns the authenticator on over HTTP, as the Security screen does; returns its secret. */
    private static String twoFactorOn(String email) throws Exception {
        String token = StandIn.token(email);
        // The same two calls the Security screen makes: enable returns the secret, and verify with
        // the current code turns it on. A true flag confirms it.
        String secret = StandIn.call("GET", "security/2fga/enable", null, token).getJSONObject("data").getString("secret");
        assertTrue(StandIn.call("POST", "security/2fga/verify", new JSONObject().put("code", code(secret, 0)), token).getBoolean("flag"));
        return secret;
    }

    /** Waits for the code prompt that the login screen opens, and returns it. */
    private static Dialog prompt(LoginActivity login) throws Exception {
        // Matches only the support-library AlertDialog, so other dialogs shown in the meantime are
        // skipped.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return prompt;
    }

    @Test
    public void twoFactorLoginTakesTheCode() throws Exception {
        String email = StandIn.newUser();
        String secret = twoFactorOn(email);
        LoginActivity login = StandIn.login(email, "secret1", true);
        Dialog prompt = prompt(login);
        ((EditText) prompt.findViewById(R.id.etCode)).setText(code(secret, 0));
        prompt.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes once it has started the next activity.
        StandIn.waitFor(login::isFinishing);
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongLoginCodeKeepsThePromptOpenAndCloseClosesIt() throws Exception {
        String email = StandIn.newUser();
        String secret = twoFactorOn(email);
        LoginActivity login = StandIn.login(email, "secret1", true);
        Dialog prompt = prompt(login);
        ((EditText) prompt.findViewById(R.id.etCode)).setText(wrongCode(secret));
        prompt.findViewById(R.id.btnLogin).performClick();
        StandIn.waitFor(() -> "Invalid code, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps both the prompt and the login screen open for another try.
        assertTrue(prompt.isShowing());
        assertFalse(login.isFinishing());

        // Close only dismisses the prompt; the login screen stays open.
        prompt.findViewById(R.id.btnClose).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyCodeIsRefusedAndSendsNothing() throws Exception {
        HomeActivity home = open(StandIn.newUser(), R.id.txtSecurity);
        View screen = home.getSupportFragmentManager().findFragmentByTag(SecurityFragment.class.getName()).getView();
        ((EditText) screen.findViewById(R.id.etCode)).setText("   ");
        // Clears the dialog record, so any dialog opened by the click would show up below.
        ShadowDialog.reset();
        screen.findViewById(R.id.btnActivate).performClick();
        assertEquals("Please enter your code", ShadowToast.getTextOfLatestToast());
        // No new dialog after the click shows that the refusal happened before anything was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void termsPrivacyAndSendMoneyOpenFromSettings() throws Exception {
        HomeActivity home = open(StandIn.newUser(), R.id.txtTerms);
        assertEquals(WebviewFragment.class.getName(), top(home));
        assertEquals(home.getString(R.string.terms), HomeActivity.txtTitle.getText().toString());
        // The back arrow is VISIBLE only on the pages opened from Settings.
        assertEquals(View.VISIBLE, HomeActivity.ivBack.getVisibility());
        WebView page = home.getSupportFragmentManager().findFragmentByTag(WebviewFragment.class.getName()).getView().findViewById(R.id.wvContent);
        assertEquals("https://portal.example/mobile_tos", shadowOf(page).getLastLoadedUrl());

        // The arrow pops the web page and hides itself again as INVISIBLE, not GONE.
        HomeActivity.ivBack.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SettingsFragment.class.getName(), top(home));
        assertEquals(home.getString(R.string.settings), HomeActivity.txtTitle.getText().toString());
        assertEquals(View.INVISIBLE, HomeActivity.ivBack.getVisibility());

        home.findViewById(R.id.txtPrivacy).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.privacyPolicy), HomeActivity.txtTitle.getText().toString());
        assertEquals(View.VISIBLE, HomeActivity.ivBack.getVisibility());
        page = home.getSupportFragmentManager().findFragmentByTag(WebviewFragment.class.getName()).getView().findViewById(R.id.wvContent);
        assertEquals("https://portal.example/mobile_privacy", shadowOf(page).getLastLoadedUrl());

        // System back returns to Settings the same way the arrow does.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.txtSendMoney).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SendMoneyFragment.class.getName(), top(home));
    }

    @Test
    public void nightModeSwitchRecoloursTheScreensAndBack() throws Exception {
        String email = StandIn.newUser();
        HomeActivity home = open(email, 0);
        int night = ContextCompat.getColor(home, R.color.colorNightBG);
        int day = ContextCompat.getColor(home, R.color.white);
        View settings = home.findViewById(R.id.rlSettingsMain);
        Switch nightMode = home.findViewById(R.id.swNightMode);
        assertFalse(nightMode.isChecked());
        assertEquals(day, background(settings));

        // The switch saves the choice in TinyDB and recolours the open screen at once.
        nightMode.performClick();
        assertTrue(new TinyDB(home).getBoolean(Global.NIGHT_MODE));
        assertEquals(night, background(settings));
        // Screens opened later read the saved flag and start in night colours.
        home.findViewById(R.id.txtSecurity).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(night, background(home.findViewById(R.id.rlSecurityMain)));
        home.onBackPressed();
        ShadowLooper.idleMainLooper();

        // A new login builds a new HomeActivity, which takes its app bar and content colours from
        // the saved flag.
        HomeActivity again = StandIn.home(email);
        assertEquals(ContextCompat.getColor(again, R.color.colorNightModePrimary), background(again.findViewById(R.id.appbar)));
        assertEquals(night, background(again.findViewById(R.id.contentFragment)));
        ((BottomNavigationView) again.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.mSettings);
        ShadowLooper.idleMainLooper();
        nightMode = again.findViewById(R.id.swNightMode);
        assertTrue(nightMode.isChecked());

        // Switching back clears the flag; the next home screen uses the day colours.
        nightMode.performClick();
        assertFalse(new TinyDB(again).getBoolean(Global.NIGHT_MODE));
        assertEquals(day, background(again.findViewById(R.id.rlSettingsMain)));
        HomeActivity third = StandIn.home(email);
        assertEquals(ContextCompat.getColor(third, R.color.colorPrimary), background(third.findViewById(R.id.appbar)));
        assertEquals(day, background(third.findViewById(R.id.contentFragment)));
    }
}
