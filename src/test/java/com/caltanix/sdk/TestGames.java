package com.caltanix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.standin.StandInServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the tests do around the example game: a server whose config lists more modules, the
 * device's network going down and up, and what the game was told.
 */
public final class TestGames {

    /**
     * The stand-in server answering the example's data with these modules added to the config,
     * each with an empty config of its own.
     */
    public static StandInServer startServer(String... extraModules) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(ExampleGame.DATA_FILE.toPath()), StandardCharsets.UTF_8));
        JSONObject config = data.getJSONObject("config");
        for (String module : extraModules) {
            config.getJSONArray("modules").put(module);
            config.put(module, new JSONObject());
        }
        return startServer(data);
    }

    /** The stand-in server answering this data, with the SDK's fixed hosts sent to it. */
    public static StandInServer startServer(JSONObject data) throws Exception {
        File file = File.createTempFile("standin", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        StandInServer server = StandInServer.start(0, file);
        System.setProperty("ddvolley.redirect", server.getBaseUrl());
        return server;
    }

    /** The device's network up or down, then the system's connectivity broadcast. */
    public static void setNetwork(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static int toldCount(String line) {
        int count = 0;
        for (String told : GameActivity.told) {
            count += told.equals(line) ? 1 : 0;
        }
        return count;
    }
}
