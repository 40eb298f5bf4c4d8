/*
 * Drives the forgot-password screen under Robolectric the way a user reaches it: through the login
 * screen's link, then the email field and the Send button. A known account's reset request is
 * expected to close the screen with a confirmation toast. An unknown address is expected to keep
 * the screen open with the server's message. A malformed address is expected to be refused on the
 * spot, with no dialog shown.
 */
package com.lorvevia.icoins;

import android.content.Intent;
import android.widget.EditText;

import com.android.icoins.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /** Opens the screen from the login screen's link, types the email and presses Send. */
    private ForgotPasswordActivity send(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtForgot).performClick();
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        activity.findViewById(R.id.btnSend).performClick();
        return activity;
    }

    @Test
    public void resetMailForAKnownAccountClosesTheScreen() throws Exception {
        String email = StandIn.newUser();
        ForgotPasswordActivity activity = send(email);
        // The reset request is answered asynchronously, so the test polls isFinishing instead of
        // asserting right after the click.
        StandIn.waitFor(activity::isFinishing);
        assertEquals("We have e-mailed your password reset link!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownOrInvalidEmailKeepsTheScreen() throws Exception {
        StandIn.start();
        ForgotPasswordActivity activity = send("nobody@mail.example");
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("We can't find a user with that e-mail address.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Clearing the dialog record means the null check below sees only dialogs opened by the
        // second send, not any left over from the first.
        ShadowDialog.reset();
        ForgotPasswordActivity invalid = send("not-an-email");
        // There is no wait here, because a malformed address is expected to be rejected during the
        // click itself, before any request goes out.
        assertEquals("enter a valid email id", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(invalid.isFinishing());
        // Two toasts at least: the server's reply to the first send and the validation message
        // from the second.
        assertTrue(ShadowToast.shownToastCount() >= 2);
    }
}
