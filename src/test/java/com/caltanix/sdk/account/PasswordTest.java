/*
 * Checks a password change from the user center and a reset from the email login, each with a
 * failing try first, then that a guest's user center hides the change button. Registering through
 * the API creates the account. Each awaitTold count adds up every line told so far, login results
 * and user center events alike.
 */
package com.caltanix.sdk.account;

import static com.caltanix.sdk.account.AccountGames.EMAIL;
import static com.caltanix.sdk.account.AccountGames.PASSWORD;
import static com.caltanix.sdk.account.AccountGames.enter;
import static com.caltanix.sdk.account.AccountGames.told;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private static final String SUBMIT = "fp__account_submit_button";

    @Test
    public void changesAndResetsThePasswordThroughPassport() throws Exception {
        AccountGames.start();
        CGAccount.getInstance().register("bob@example.com", "secret1");
        AccountGames.awaitTold(1);

        // changed from the user center, which is shown again after it
        CGAccount.getInstance().showUserCenter();
        enter("fp__account_change_password_button");
        // wrong12 has six characters, so it passes the window's length check and the wrong old
        // password reaches the server.
        enter(PASSWORD, "wrong12", "fp__account_new_password_field", "secret2", SUBMIT);
        AccountGames.awaitToast("Wrong password.");
        enter(PASSWORD, "secret1", "fp__account_new_password_field", "secret2", SUBMIT);
        AccountGames.awaitToast("The password of bob@example.com has been changed.");
        // After the change, the user center is shown again with the same id.
        assertEquals("Your ID: 300001", AccountGames.text("fp__account_fpid"));

        // reset from the email login's link, which is shown again after it
        enter("fp__account_logout_clickable");
        CGAccount.getInstance().showLogin();
        enter("fp__account_email_account_button");
        enter("fp__account_reset_password_clickable");
        enter(EMAIL, "nobody@example.com", SUBMIT);
        // An unknown address gets the server's not-found toast, and the form stays open for the
        // next try.
        AccountGames.awaitToast("Account not found.");
        enter(EMAIL, "bob@example.com", SUBMIT);
        AccountGames.awaitToast("A link to reset your password has been sent to bob@example.com.");
        // The reset request leaves the password as it was, so secret2 from the earlier change
        // still signs in.
        enter(EMAIL, "bob@example.com", PASSWORD, "secret2", "fp__account_email_login_button");
        // Four lines so far: the login after registering, the user center closing, the logout and
        // this email login, so index 3 is the last.
        AccountGames.awaitTold(4);
        assertEquals("login 300001 Email", told.get(3));

        // a guest who follows offers no change of password
        CGAccount.getInstance().login(CGAccountType.Express, new HashMap<String, String>());
        AccountGames.awaitTold(5);
        CGAccount.getInstance().showUserCenter();
        // For an Express session the change-password button is GONE rather than shown.
        assertEquals(View.GONE, AccountGames.find("fp__account_change_password_button").getVisibility());
        AccountGames.server.stop();
    }
}
