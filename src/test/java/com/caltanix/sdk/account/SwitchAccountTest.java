/*
 * Signs in with Facebook, switches to Google from the user center, then tries to bind the Facebook
 * account and checks that it is refused. The device users of both social libraries are set before
 * any window opens. SocialGames.answer completes each pending social sign-in on the game's
 * activity. At the end, told holds only the two logins.
 */
package com.caltanix.sdk.account;

import static com.caltanix.sdk.account.AccountGames.enter;
import static com.caltanix.sdk.account.AccountGames.find;
import static com.caltanix.sdk.account.AccountGames.told;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.caltanix.example.GameActivity;
import com.caltanix.sdk.social.SocialGames;
import com.caltanix.sdk.utils.ContextUtils;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

    @Test
    public void socialLoginSwitchesAndRefusesABindOfAnotherPlayersAccount() throws Exception {
        ActivityController<GameActivity> game = AccountGames.start();
        // These are the device user and account that the Facebook and Google sign-ins return.
        LoginManager.setDeviceUser(new JSONObject("{'id':'10001','name':'Ann','friends':[]}"));
        GoogleSignIn.setDeviceAccount(new GoogleSignInAccount("g-1", "Gina", "gina@example.com", null, "id-token-1"));
        CGAccount.getInstance().showLogin();
        ((ViewGroup) find("fp__account_social_login_ly")).getChildAt(0).performClick();
        // This completes the Facebook sign-in started by the first social button; told records it
        // as login 300001 Facebook.
        SocialGames.answer(game, true);
        AccountGames.awaitTold(1);

        // the user center's switch offers no guest; Google's account is another player
        CGAccount.getInstance().showUserCenter();
        enter("fp__account_switch_account_button");
        // The switch window hides the express button, so a guest cannot be chosen.
        assertEquals(View.GONE, find("fp__account_express_login_button").getVisibility());
        ((ViewGroup) find("fp__account_social_login_ly")).getChildAt(1).performClick();
        // Child 1 of the social row is Google here, which signs in a different player, 300002.
        SocialGames.answer(game, true);
        AccountGames.awaitTold(2);
        assertEquals("300002", ContextUtils.getCurrentUser().getUid());

        // Facebook's account (still signed in there) has a player: the bind is refused with the
        // passport's error
        CGAccount.getInstance().showUserCenter();
        enter("fp__account_bind_account_button");
        ((ViewGroup) find("dd__account_bind_large_ly")).getChildAt(0).performClick();
        // Child 0 of the bind row is Facebook, whose account already belongs to 300001, so the
        // passport refuses the bind.
        AccountGames.awaitToast("This social account is already bound to another account.");
        // The bound info still lists only Google, and the refused bind adds nothing to told.
        assertEquals("(Google:Gina)", AccountGames.text("fp__account_bound_info"));
        assertEquals(List.of("login 300001 Facebook", "login 300002 Google"), told);
        AccountGames.server.stop();
    }
}
