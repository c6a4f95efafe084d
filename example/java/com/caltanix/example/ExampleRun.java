/*
 * Runs one scripted play of the example game under Robolectric and prints what the game and the
 * server saw. main runs the play test through JUnitCore, prints each failure's trace and exits
 * with the run's result. play launches GameActivity against a local server and waits for the
 * install outcome, makes SDK calls, then polls the server's BI and RUM collections for the
 * expected events. The server is stopped in a finally block, so a failed assertion or a timeout
 * still stops it.
 */
package com.caltanix.example;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.CGSdk.CGLanguage;
import com.caltanix.sdk.utils.DeviceInfo;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.standin.StandInServer;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example's start: one play of the example game against the stand-in server, printing what
 * the game is told. Run by the README's start command through main.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    public static void main(String[] args) {
        // Set before JUnitCore starts the Robolectric runner, so the runner sees it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The names of the events a collector took, each once, in order. */
    private static Set<String> events(StandInServer server, String path) throws Exception {
        Set<String> names = new LinkedHashSet<>();
        for (String line : server.collected(path)) {
            // Each collected line must parse as a JSON object; a line that doesn't throws
            // JSONException out of the await condition and fails the play.
            names.add(new JSONObject(line).optString("event"));
        }
        return names;
    }

    @Test
    public void play() throws Exception {
        StandInServer server = ExampleGame.startServer();
        try {
            ExampleGame.launch(server.getBaseUrl() + "/api/config");
            // Both install callbacks tell a line starting with "install:", so this wait also ends
            // on an install error.
            ExampleGame.awaitTold("install:");

            CGSdk.logNewUser("player-1");
            CGSdk.startGameServer();
            CGSdk.traceData("level_up", new JSONObject().put("level", 3), -1);
            CGSdk.logPayment("gems_100", "googleiab", "order-1", new JSONObject().put("real_amount", "0.99")
                    .put("real_currency", "USD").put("virtual_currency", "gems").put("product_type", "inapp")
                    .put("title", "100 Gems").put("type", "purchase"), null);
            // Polled on every pass of await, so the collections are read afresh each time; because
            // events drops repeated names, four copies of one event don't meet the first test.
            ExampleGame.await(() -> events(server, "/bi/log").size() >= 4
                    && events(server, "/rum/log").containsAll(List.of("service_monitoring", "app_foreground")));
            System.out.println("[server] BI collector received " + events(server, "/bi/log"));
            System.out.println("[server] RUM collector received " + events(server, "/rum/log"));

            CGSdk.setGameLanguage(CGLanguage.French);
            GameActivity.tell("game language code " + CGSdk.getGameLanguageCode());
            CGSdk.queryDeviceLevel("device-1", new DeviceInfo(RuntimeEnvironment.getApplication()), new DeviceUtils.OnQueryDeviceLevel() {
                @Override
                public void onQuerySuccess(JSONObject result) {
                    GameActivity.tell("device level: " + result.optString("level"));
                }

                @Override
                public void onQueryFail() {
                    GameActivity.tell("device level: query failed");
                }
            });
            // Either callback of queryDeviceLevel tells a line starting with "device level:", so a
            // failed query also ends this wait.
            ExampleGame.awaitTold("device level:");
            GameActivity.tell("SDK " + CGSdk.getSdkVersion() + ", " + CGSdk.getVersionInfo(RuntimeEnvironment.getApplication()));
            CGSdk.logUserLogout();
        } finally {
            server.stop();
        }
    }
}
