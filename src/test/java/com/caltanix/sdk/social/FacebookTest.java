package com.caltanix.sdk.social;

import static com.caltanix.sdk.social.SocialGames.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.caltanix.example.GameActivity;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.social.facebook.CGFacebookHelper;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Each listener writes its outcome to the shared told list. Errors use CGError's string form,
     * such as FacebookUserCanceledAction(1201).
     */
    private final OnFacebookShareListener shared = new OnFacebookShareListener() {
        @Override
        public void onSuccess(String postId) {
            told.add("shared " + postId);
        }

        @Override
        public void onError(CGError error) {
            told.add("error " + error);
        }
    };

    private final OnFacebookSendGameRequestListener sent = new OnFacebookSendGameRequestListener() {
        @Override
        public void onSuccess(String requestId, List<String> recipients) {
            told.add("sent " + requestId + " " + recipients);
        }

        @Override
        public void onError(CGError error) {
            told.add("error " + error);
        }
    };

    /**
     * Records only the first player in the array, which optJSONObject gives as null if the array
     * is empty.
     */
    private final CGFacebookHelper.onFbFriendsGetFpids players = new CGFacebookHelper.onFbFriendsGetFpids() {
        @Override
        public void onSuccess(JSONArray array) {
            told.add("players " + array.optJSONObject(0));
        }

        @Override
        public void onFail(CGError fail) {
            told.add("error " + fail);
        }
    };

    @Test
    public void signsInSharesSendsRequestsAndMapsFriendsToPlayers() throws Exception {
        ActivityController<GameActivity> game = SocialGames.start();
        CGFacebookHelper facebook = CGFacebookHelper.getInstance();
        CGSdk.logUserLogin("player-1");

        // signed out: no user data, no request; the login screen cancelled
        CGSdk.socialUserUpdate("facebook", SocialGames.callback);
        // While signed out, the user update fails with 1203, the request with 1202 and the
        // cancelled login screen with 1201, in that order.
        facebook.sendGameRequest("10002", "Join me", sent);
        CGSdk.loginSocial("facebook", SocialGames.callback);
        // Answering false closes the open dialog as cancelled.
        SocialGames.answer(game, false);
        assertEquals(List.of("error FacebookGetUserDataFailed(1203)", "error FacebookNotLoggedIn(1202)",
                "error FacebookUserCanceledAction(1201)"), told);
        told.clear();

        // signed out: the public profile asked for and cancelled; an upload refused ends
        facebook.askPublishPermission(new OnFacebookAskPermissionListener() {
            @Override
            public void onSuccess() {
                told.add("granted");
            }

            @Override
            public void onError(CGError error) {
                told.add("error " + error);
            }
        });
        SocialGames.answer(game, false);
        // The upload's completion callback still runs while signed out, and awaitTold waits for
        // both lines.
        facebook.gamingShareUploadPhoto("page", Uri.fromFile(File.createTempFile("shot", ".png")), () -> told.add("uploaded"));
        SocialGames.awaitTold(2);
        assertEquals(List.of("error FacebookUserCanceledAction(1201)", "uploaded"), told);
        told.clear();

        LoginManager.setDeviceUser(new JSONObject("{'id':'10001','name':'Ann','gender':'female','email':'ann@example.com',"
                + "'picture':{'data':{'url':'https://pic.example/ann'}},'friends':["
                + "{'id':'10002','name':'Bob','picture':{'data':{'url':'https://pic.example/bob'}}},"
                + "{'id':'10003','name':'Cy','picture':{'data':{'url':'https://pic.example/cy'}}}]}"));
        // The same line is expected from the sign-in and from the update that follows it. The
        // slashes appear escaped as \/ in the JSON text.
        String user = "ok {\"id\":\"10001\",\"pic_url\":\"https:\\/\\/pic.example\\/ann\",\"name\":\"Ann\",\"gender\":\"female\","
                + "\"email\":\"ann@example.com\",\"token\":\"token-10001\"}";
        assertEquals(List.of(user, user), SocialGames.signInAndUpdate("facebook", game));
        // Sign-in grants exactly these three permissions.
        assertEquals(Set.of("public_profile", "user_friends", "email"), AccessToken.getCurrentAccessToken().getPermissions());
        told.clear();

        // share link and game request: the dialogs show what is shared and sent
        facebook.shareLink("https://game.example/invite", shared);
        // Answering true accepts the dialog and returns the intent it was shown with, whose extras
        // hold what is shared or sent.
        assertEquals("link https://game.example/invite", SocialGames.answer(game, true).getStringExtra("content"));
        facebook.shareLink("https://game.example/other", shared);
        SocialGames.answer(game, false);
        facebook.sendGameRequest("10002", "Join me", sent);
        assertEquals("Join me", SocialGames.answer(game, true).getStringExtra("message"));
        // The second share was cancelled, so its error falls between the first share and the
        // request.
        assertEquals(List.of("shared 10001_1", "error FacebookUserCanceledAction(1201)", "sent request-1 [10002]"), told);
        told.clear();

        // friends to players through passport; a friend mapped before is taken from the local table
        facebook.getFpUsersFromFbFriends(players);
        SocialGames.awaitTold(1);
        // The second lookup runs after the first result is in, so 10002 is already mapped by then.
        facebook.getFpUsersFromFbFriends(players);
        SocialGames.awaitTold(2);
        String bob = "players {\"sid\":\"10002\",\"fpid\":\"20002\",\"name\":\"Bob\",\"pic\":\"https:\\/\\/pic.example\\/bob\"}";
        assertEquals(List.of(bob, bob), told);
        List<String> asked = SocialGames.server.received("/client_api.php");
        // %2C is the URL-encoded comma, so the first request asks for both friends.
        assertTrue(asked.get(0).contains("social_ids=10002%2C10003"));
        // Only 10003, which the first answer did not map, is asked for again. 10002 comes from the
        // local table.
        assertTrue(asked.get(1).contains("social_ids=10003"));
        assertFalse(asked.get(1).contains("10002"));

        // app events: only the Facebook channel (bit 1) or all channels (-1)
        CGSdk.traceData("level_up", new JSONObject().put("level", "3"), 2);
        CGSdk.traceData("level_up", new JSONObject().put("level", "4"), -1);
        facebook.logPurchase("4.99", "USD", null);
        // Of the two trace calls, only the one with channel -1 reaches the app events logger, and
        // the purchase with null parameters is logged as {}.
        assertEquals("event level_up {level=4}|purchase 4.99 USD {}", SocialGames.logs("AppEventsLogger"));
        SocialGames.server.stop();

        // passport out of reach: the lookup fails
        told.clear();
        // With the passport server stopped, the lookup fails with 1106.
        facebook.getFpUsersFromFbFriends(players);
        SocialGames.awaitTold(1);
        assertEquals(List.of("error FailedToConnectToAccountServer(1106)"), told);
    }
}
