/*
 * Follows one player through login, new user, info update, sessions and logout. It checks that
 * each reaches the modules and that login turns on a module held back until then. The server
 * config adds probe and gated; gated stays off after install and is enabled by logUserLogin, after
 * which it also records user and session calls. The BI events are checked in the body the server
 * collected at /bi/log.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltanix.example.ExampleGame;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.probe.CGProbe;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void usersAndSessionsReachTheModulesAndLoginStartsGatedOnes() throws Exception {
        StandInServer server = TestGames.startServer("probe", "gated");
        ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        List<String> calls = CGProbe.calls;
        // gated is listed in the config, but install alone does not enable it.
        assertFalse(CGSdk.isModuleEnabled("gated"));

        CGSdk.logUserLogin("player-1");
        assertTrue(CGSdk.isModuleEnabled("gated"));
        assertEquals("player-1", ContextUtils.getCurrentUser().getUid());
        assertTrue(calls.contains("CGGated.onUserLogin player-1"));
        assertTrue(calls.contains("CGProbe.onUserLogin player-1"));

        CGSdk.logNewUser("player-2");
        assertTrue(calls.contains("CGGated.onNewUser player-2"));
        // This same UserInfo object is later matched through its toString in the probe's record.
        UserInfo info = new UserInfo("player-2");
        info.update("s1", "role-9", "Hero", "12", "3", true);
        CGSdk.logUserInfoUpdate(info);
        assertTrue(calls.contains("CGProbe.onUserInfoUpdate " + info));
        CGSdk.onSessionStart();
        CGSdk.onSessionEnd();
        assertTrue(calls.containsAll(List.of("CGGated.onSessionStart", "CGGated.onSessionEnd")));

        // the game server session and the new user reach the BI collector
        CGSdk.startGameServer();
        // The wait polls the collected BI log text until session_start appears; new_user, from the
        // earlier logNewUser, is expected there too.
        ExampleGame.await(() -> server.collected("/bi/log").toString().contains("\"session_start\""));
        assertTrue(server.collected("/bi/log").toString().contains("\"new_user\""));

        CGSdk.logUserLogout();
        assertTrue(calls.contains("CGProbe.onUserLogout"));
        // Logout clears the current user as well as telling the modules.
        assertNull(ContextUtils.getCurrentUser());
        server.stop();
    }
}
