/*
 * Walks the email login window through its own input checks, a login for an unknown address, a
 * registration from the main login, and then, after the activity is recreated, a wrong and a right
 * password. The told list gathers the account listener's results in order. The final assertion
 * checks the whole sequence, including error codes 1114 and 1112 from the two failed logins.
 */
package com.caltanix.sdk.account;

import static com.caltanix.sdk.account.AccountGames.EMAIL;
import static com.caltanix.sdk.account.AccountGames.PASSWORD;
import static com.caltanix.sdk.account.AccountGames.enter;
import static com.caltanix.sdk.account.AccountGames.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.caltanix.example.GameActivity;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    private static final String LOGIN = "fp__account_email_login_button";

    @Test
    public void refusesBadInputRegistersAndTellsAWrongPassword() throws Exception {
        ActivityController<GameActivity> game = AccountGames.start();
        CGAccount.getInstance().showLogin();
        enter("fp__account_email_account_button");

        // the window's own checks, the address first
        enter(EMAIL, "ann@", PASSWORD, "12345", LOGIN);
        // An address with no domain is refused first, although 12345 is also too short.
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        enter(EMAIL, "ann@example.com", PASSWORD, "12345", LOGIN);
        // 12345 has five characters, one short of the minimum of six.
        assertEquals("The password must have at least 6 characters.", ShadowToast.getTextOfLatestToast());
        enter(EMAIL, "ann@example.com", PASSWORD, "secret1", LOGIN);
        // Valid input goes to the server, which knows no such address; this failure is the first
        // told line.
        AccountGames.awaitToast("Account not found.");

        // registered from the main login, the new address is signed in
        enter("com_caltanix_sdk_account_back_button");
        enter("fp__account_register_button");
        enter(EMAIL, "ann@example.com", PASSWORD, "short", "fp__account_submit_button");
        assertEquals("The password must have at least 6 characters.", ShadowToast.getTextOfLatestToast());
        enter(EMAIL, "ann@example.com", PASSWORD, "secret1", "fp__account_submit_button");
        AccountGames.awaitTold(2);
        // awaitTold(2) counts the earlier login error plus this login. The new account comes back
        // as 300001, and its address is kept under account_email.
        assertEquals("300001", ContextUtils.getCurrentUser().getUid());
        assertEquals("ann@example.com", LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), "account_email", null));

        // signed out and in again, on the activity made anew (a rotation): a wrong password gets
        // the passport's error
        game.recreate();
        CGAccount.getInstance().logout();
        CGAccount.getInstance().showLogin();
        enter("fp__account_email_account_button");
        // After recreate, the window is built on the new activity, not on the destroyed one.
        assertSame(game.get(), AccountGames.find(EMAIL).getContext());
        enter(EMAIL, "ann@example.com", PASSWORD, "secret2", LOGIN);
        AccountGames.awaitToast("Wrong password.");
        enter(EMAIL, "ann@example.com", PASSWORD, "secret1", LOGIN);
        // Five told lines are expected: the first error, the login after registering, the logout,
        // the wrong-password error and this login.
        AccountGames.awaitTold(5);
        assertEquals(List.of("login error 1114", "login 300001 Email", "logout", "login error 1112", "login 300001 Email"),
                told);
        AccountGames.server.stop();
    }
}
