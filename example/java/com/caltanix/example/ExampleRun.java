package com.caltanix.example;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.CGSdk.CGLanguage;
import com.caltanix.sdk.utils.DeviceInfo;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.standin.StandInServer;

import org.json.JSONObject;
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
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        StandInServer server = ExampleGame.startServer();
        try {
            ExampleGame.launch(server.getBaseUrl() + "/api/config");
            ExampleGame.awaitTold("install:");

            CGSdk.logUserLogin("player-1");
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
            ExampleGame.awaitTold("device level:");
            GameActivity.tell("SDK " + CGSdk.getSdkVersion() + ", " + CGSdk.getVersionInfo(RuntimeEnvironment.getApplication()));
            CGSdk.logUserLogout();
        } finally {
            server.stop();
        }
    }
}
