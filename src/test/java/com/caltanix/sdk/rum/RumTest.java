package com.caltanix.sdk.rum;

import static org.junit.Assert.assertTrue;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.TestGames;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.standin.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RumTest {

    /**
     * Matches against the list's string form, so the text counts as collected if any line contains
     * it.
     */
    private static boolean collected(StandInServer server, String text) {
        return server.collected("/rum/log").toString().contains(text);
    }

    /**
     * Counts the collected lines that contain the text, one line per event.
     */
    private static long count(StandInServer server, String text) {
        return server.collected("/rum/log").stream().filter(line -> line.contains(text)).count();
    }

    @Test
    public void rumEventsAndThePaymentChannelReachTheCollector() throws Exception {
        StandInServer server = ExampleGame.startServer();
        ActivityController<GameActivity> game = ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        ExampleGame.await(() -> collected(server, "\"service_name\":\"request_config\""));

        // the launch's resume was the first foreground and the pause the first background; the
        // game's own calls are the second of each
        ExampleGame.await(() -> count(server, "app_foreground") == 1);
        // The launch's resume gave the first app_foreground, and this pause gives the first
        // app_background.
        game.pause();
        // These two API calls add the second foreground and the second background.
        CGSdk.callApi("rum.appForeGround", null);
        CGSdk.callApi("rum.appBackGround", null);
        JsonObject crash = new JsonObject();
        crash.addProperty("reason", "out of memory");
        CGRum.getInstance().appCrashEvent(crash);
        // Switching the network on produces a network_switch event.
        TestGames.setNetwork(true);
        // A warning logged with the rum net log type reaches the collector.
        LogUtil.terminal(LogUtil.LogType.w, LogUtil.NetLogType.rum, "RumTest", "low memory");
        // Two events separated by a blank line. Both must arrive: the second is waited for and the
        // first is checked afterwards.
        CGRum.getInstance().sendEventAction("{\"event\":\"pay_start\"}\n\n{\"event\":\"pay_end\"}", RumChannel.Payment);
        ExampleGame.await(() -> count(server, "app_background") == 2 && count(server, "app_foreground") == 2
                && collected(server, "out of memory")
                && collected(server, "network_switch") && collected(server, "low memory")
                && collected(server, "pay_end"));
        assertTrue(collected(server, "{\"event\":\"pay_start\"}"));
        server.stop();
    }
}
