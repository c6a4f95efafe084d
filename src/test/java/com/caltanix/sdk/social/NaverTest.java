/*
 * Checks Naver login, profile update and the cafe screens through the example game. It covers the
 * signed-out errors, a device user whose profile becomes the user JSON, and a profile without its
 * id. Cafe screens are checked by comparing log lines under the Glink tag and the delegate calls
 * they cause. Last, two bad cafe configs must add no log lines.
 */
package com.caltanix.sdk.social;

import static com.caltanix.sdk.social.SocialGames.told;
import static org.junit.Assert.assertEquals;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.social.naver.CGNaverHelper;
import com.nhn.android.naverlogin.OAuthLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NaverTest {

    @Test
    public void signsInAndOpensTheCafe() throws Exception {
        SocialGames.start();

        // signed out: the profile API refuses; no Naver user on the device is a cancel
        CGSdk.socialUserUpdate("naver", SocialGames.callback);
        // Each answer is awaited before the next call, so told holds them in call order.
        SocialGames.awaitTold(1);
        CGSdk.loginSocial("naver", SocialGames.callback);
        SocialGames.awaitTold(2);
        assertEquals(List.of("error NaverLoginFail(2402)", "error NaverLoginCannel(2403)"), told);
        told.clear();

        // The parser accepts single-quoted JSON. The profile has no gender or email, which the
        // expected JSON shows as empty strings, and the token is compared whole as login gives it.
        OAuthLogin.setDeviceUser(new JSONObject("{'id':'n-1','nickname':'Nari','profile_image':'https://pic.example/nari'}"));
        String user = "ok {\"id\":\"n-1\",\"pic_url\":\"https:\\/\\/pic.example\\/nari\",\"name\":\"Nari\",\"gender\":\"\","
                + "\"email\":\"\",\"token\":\"naver-naver-client-1-n-1\"}";
        // No controller is passed, because this login needs no sign-in screen answered;
        // signInAndUpdate then only waits for the two answers.
        assertEquals(List.of(user, user), SocialGames.signInAndUpdate("naver", null));
        told.clear();

        // a profile without the id fails
        OAuthLogin.setDeviceUser(new JSONObject("{'nickname':'Nari'}"));
        CGSdk.socialUserUpdate("naver", SocialGames.callback);
        SocialGames.awaitTold(1);
        assertEquals(List.of("error NaverLoginFail(2402)"), told);
        told.clear();

        // the cafe: the player synced at login, each screen opened tells the delegate
        CGNaverHelper naver = CGNaverHelper.getInstance();
        // A dynamic proxy records the name of every delegate method called, so no class
        // implementing Delegate is needed.
        naver.setForumDelegate((CGNaverHelper.Delegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CGNaverHelper.Delegate.class}, (proxy, method, args) -> told.add(method.getName())));
        // Logging in before the cafe opens is what puts "game user player-1" into the cafe's init
        // log.
        CGSdk.logUserLogin("player-1");
        naver.startNaverForum();
        naver.publishForumWithImage("/sdcard/shot.png");
        // An empty video path opens the write screen without a file, logged as a bare "open
        // write".
        naver.publishForumWithVideo("");
        assertEquals("init cafe 30001 for client naver-client-1|video record true|screenshot true|game user player-1"
                + "|open home|open write with image /sdcard/shot.png|open write", SocialGames.logs("Glink"));
        assertEquals(List.of("onForumSDKShow", "onForumSDKShow", "onForumSDKShow"), told);

        // a cafe config without a cafe id, or with one that is no number, leaves the cafe shut
        String opened = SocialGames.logs("Glink");
        for (String forum : new String[]{"{}", "{'cafeid':'cafe'}"}) {
            // Fresh helpers, initialised directly: one forum config is empty, the other gives
            // cafeid as text.
            CGNaverHelper other = new CGNaverHelper();
            other.initialize(new JSONObject("{'client_id':'c','client_secret':'s','client_name':'n','forum':" + forum + "}"));
            other.startNaverForum();
        }
        assertEquals(opened, SocialGames.logs("Glink"));
        SocialGames.server.stop();
    }
}
