/*
 * Launches the game with the marketing module and checks the calls recorded in the sent lists of
 * FirebaseAnalytics and ThinkingAnalyticsSDK as CGSdk traces events, users, sessions and level
 * changes. Most checks use MarketingGames.find, which returns the first recorded line with a given
 * prefix, or null, so a null assertion shows that a call was never made.
 */
package com.caltanix.sdk.marketing;

import static com.caltanix.sdk.marketing.MarketingGames.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.standin.StandInServer;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void tracedEventsUsersAndSessionsReachGoogleAnalyticsAndThinkingData() throws Exception {
        List<String> ga = FirebaseAnalytics.sent;
        List<String> ta = ThinkingAnalyticsSDK.sent;
        StandInServer server = MarketingGames.install();
        // ddCommon.json's tga entry set ThinkingData up at onCreate, before the config came; it
        // turns on the types it lists (APP_INSTALL is not "all")
        assertEquals("ta-example sharedInstance https://tga.game-sdk.example", ta.get(0));
        // The ThinkingData auto-track call is the third recorded entry; the entry between it and
        // sharedInstance is not checked.
        assertEquals("ta-example enableAutoTrack [APP_INSTALL, APP_START]", ta.get(2));
        assertTrue(CGSdk.isModuleHelperEnabled("marketing", "thinkinggame"));

        // channel bit 0x20 is Google Analytics, bit 2 ThinkingData, -1 every channel
        CGSdk.traceData("level_up", new JSONObject().put("level", 5).put("hero", "ann").put("gold", 2.5), 0x20);
        CGSdk.traceData("quest", new JSONObject().put("quest_id", "q1"), 2);
        CGSdk.traceData("boss", null, -1);
        CGSdk.traceData("shop", null, 1);
        assertTrue(ga.contains("logEvent level_up {gold=2.5, hero=ann, level=5}"));
        assertTrue(ga.contains("logEvent boss {}"));
        assertNull(find(ga, "logEvent quest"));
        assertTrue(find(ta, "ta-example track quest ").contains("\"quest_id\":\"q1\""));
        assertNotNull(find(ta, "ta-example track boss "));
        assertNull(find(ta, "ta-example track level_up"));
        assertNull(find(ga, "logEvent shop"));
        assertNull(find(ta, "ta-example track shop"));

        // A new user is both a ThinkingData login with the id and a tracked new_user event that
        // carries the id as fpid.
        CGSdk.logNewUser("player-1");
        assertTrue(ta.contains("ta-example login player-1"));
        assertTrue(find(ta, "ta-example track new_user ").contains("\"fpid\":\"player-1\""));
        CGSdk.logUserLogin("player-1");
        assertTrue(ga.contains("setUserId player-1"));
        CGSdk.onSessionStart();
        CGSdk.onSessionEnd();
        assertTrue(find(ta, "ta-example track session_start ").contains("last_login_time"));
        assertTrue(find(ta, "ta-example track session_end ").contains("duration"));

        // a level sets the baseline, a rise is traced, a drop is not
        UserInfo info = new UserInfo("player-1");
        // Worked levels: 3 only sets the baseline and is not traced, 4 is above it and is traced,
        // and 2 is below 4 and is not traced.
        for (String level : new String[]{"3", "4", "2"}) {
            info.update("s1", "role-1", "Ann", level, "0", false);
            CGSdk.logUserInfoUpdate(info);
        }
        assertNull(find(ta, "ta-example track level_up {\"level\":3"));
        assertNotNull(find(ta, "ta-example track level_up {\"level\":4"));
        assertNull(find(ta, "ta-example track level_up {\"level\":2"));

        CGSdk.logUserLogout();
        // Logout is checked as the last ThinkingData call, so it came after every event above.
        assertEquals("ta-example logout", ta.get(ta.size() - 1));
        server.stop();
    }
}
