/*
 * Drives the account module's windows on a Robolectric game activity: an express login, then the
 * user center with its id and bind labels, its support button, a Facebook bind and an email bind,
 * and finally a recreated activity. Views are read by resource name through the AccountGames
 * helpers. The told list records, in order, what the game heard, so its contents show that the
 * bind results reach the game only once the user center closes.
 */
package com.caltanix.sdk.account;

import static com.caltanix.sdk.account.AccountGames.enter;
import static com.caltanix.sdk.account.AccountGames.find;
import static com.caltanix.sdk.account.AccountGames.text;
import static com.caltanix.sdk.account.AccountGames.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.social.SocialGames;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCenterBindTest {

    @Test
    public void showsThePlayerAndBindsFacebook() throws Exception {
        ActivityController<GameActivity> game = AccountGames.start();
        CGAccount.getInstance().showLogin();
        // The express login must finish, with one entry in told, before the user center opens,
        // because the labels checked next need a logged-in player.
        enter("fp__account_express_login_button");
        AccountGames.awaitTold(1);

        CGAccount.getInstance().showUserCenter();
        assertEquals("Your ID: 300001", text("fp__account_fpid"));
        assertEquals("(Guest)", text("fp__account_bound_info"));
        // support started at the login: its button opens Helpshift's FAQs
        enter("fp__account_support_button");
        assertEquals("com.helpshift.support.activities.ParentActivity",
                shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());

        // the bind window offers the two social types; Facebook signs in, then passport binds it
        enter("fp__account_bind_account_button");
        // The bind window holds one child view per offered social type; the first child is clicked
        // below as Facebook.
        ViewGroup offered = (ViewGroup) find("dd__account_bind_large_ly");
        assertEquals(2, offered.getChildCount());
        // The Facebook LoginManager signs in as this device user, and its name then appears in the
        // bound-info label.
        LoginManager.setDeviceUser(new JSONObject("{'id':'10001','name':'Ann','friends':[]}"));
        offered.getChildAt(0).performClick();
        // Answering true completes the pending social sign-in on this activity, after which the
        // account module binds it and shows the toast awaited next.
        SocialGames.answer(game, true);
        AccountGames.awaitToast("Your account is bound.");
        assertEquals("(Facebook:Ann)", text("fp__account_bound_info"));

        // an email too, from the bind window's link
        enter("fp__account_bind_account_button");
        enter("fp__account_bind_email_clickable");
        enter(AccountGames.EMAIL, "ann@example.com", AccountGames.PASSWORD, "secret1", "fp__account_submit_button");
        // The submit completes asynchronously, so the test waits until the bound-info label can be
        // found before reading it.
        ExampleGame.await(() -> find("fp__account_bound_info") != null);
        assertEquals("(ann@example.com)", text("fp__account_bound_info"));

        // the game hears of the binds when the user center closes
        assertEquals(List.of("login 300001 Express"), told);
        enter("fp__account_close_button");
        assertEquals(List.of("login 300001 Express", "bound Facebook Ann", "bound Email Ann", "user center closed"), told);

        // after the activity is made anew (a rotation) the windows are the new activity's
        game.recreate();
        CGAccount.getInstance().showUserCenter();
        assertSame(game.get(), find("fp__account_fpid").getContext());
        enter("fp__account_bind_account_button");
        assertSame(game.get(), find("fp__account_fpid").getContext());
        AccountGames.server.stop();
    }
}
