package com.caltanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.caltanix.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Runs the example game under Robolectric against the stand-in server: starts the server, points
 * the SDK's fixed hosts and the game's config endpoint at it and launches GameActivity.
 */
public class ExampleGame {

    public static final File DATA_FILE = new File("example/standin-data.json");

    public static StandInServer startServer() throws IOException {
        StandInServer server = StandInServer.start(0, DATA_FILE);
        System.setProperty("ddvolley.redirect", server.getBaseUrl());
        return server;
    }

    public static ActivityController<GameActivity> launch(String configEndpoint) {
        return launch(configEndpoint, new Bundle());
    }

    /** Launches the game with these extras in its launch intent too (e.g. those of a push). */
    public static ActivityController<GameActivity> launch(String configEndpoint, Bundle extras) {
        // a device has an Android id; Robolectric's starts without one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        intent.putExtra(GameActivity.EXTRA_CONFIG_ENDPOINT, configEndpoint);
        intent.putExtras(extras);
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void awaitTold(final String prefix) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String line : GameActivity.told) {
                    if (line.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
