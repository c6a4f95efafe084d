/*
 * Drives Google sign-in through the example game under Robolectric. It first checks three errors:
 * an update while signed out, a cancelled sign-in screen and a platform the config does not list.
 * Then a device account is reported as the same user JSON by both login and update. Last, a logout
 * during the update turns that update into a failure.
 */
package com.caltanix.sdk.social;

import static com.caltanix.sdk.social.SocialGames.told;
import static org.junit.Assert.assertEquals;

import com.caltanix.example.GameActivity;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.social.google.CGGoogleHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {

    @Test
    public void signsInThroughTheSignInScreen() throws Exception {
        // start waits for the install, so the SDK config is loaded before any call below.
        ActivityController<GameActivity> game = SocialGames.start();

        // signed out: no update; the sign-in screen cancelled; a platform the config does not list
        CGSdk.socialUserUpdate("google", SocialGames.callback);
        CGSdk.loginSocial("google", SocialGames.callback);
        // Cancels the sign-in screen that loginSocial just started; answer reads the next started
        // activity, so it has to follow the login call.
        SocialGames.answer(game, false);
        CGSdk.loginSocial("line", SocialGames.callback);
        assertEquals(List.of("error UserNotLoggedIn(1108)", "error GoogleSignInUserCancel(2401)",
                "error ErrorUnspecific(0)"), told);
        told.clear();

        // The account that sign-in returns on this device; its fields reappear in the expected
        // user JSON, with each slash in the picture URL written as \/ by the JSON writer.
        GoogleSignIn.setDeviceAccount(new GoogleSignInAccount("g-1", "Gina", "gina@example.com", "https://pic.example/gina", "id-token-1"));
        String user = "ok {\"id\":\"g-1\",\"pic_url\":\"https:\\/\\/pic.example\\/gina\",\"name\":\"Gina\","
                + "\"email\":\"gina@example.com\",\"token\":\"id-token-1\"}";
        // The controller makes signInAndUpdate accept the sign-in screen, and both answers match,
        // so "Google" is taken as well as the lowercase "google" used above.
        assertEquals(List.of(user, user), SocialGames.signInAndUpdate("Google", game));

        // a logout while the player lookup runs: the update fails
        told.clear();
        CGSdk.socialUserUpdate("google", SocialGames.callback);
        CGGoogleHelper.getInstance().logout();
        // Waits for the update's single answer before checking it.
        SocialGames.awaitTold(1);
        assertEquals(List.of("error LoginFailed(1109)"), told);
        SocialGames.server.stop();
    }
}
