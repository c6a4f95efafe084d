/*
 * Checks that an install whose config server cannot be reached falls back to the config saved
 * under config_set, and enables the same modules as an online start. The test stores the config
 * from the example's data file first, then launches against an endpoint whose server has already
 * stopped.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CachedConfigTest {

    @Test
    public void serverDownStartsFromTheConfigOfTheLastRun() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(ExampleGame.DATA_FILE.toPath()), StandardCharsets.UTF_8));
        // what an earlier online start kept
        LocalStorageUtils.save(RuntimeEnvironment.getApplication(), "config_set", data.getJSONObject("config").toString());
        StandInServer server = ExampleGame.startServer();
        String endpoint = server.getBaseUrl() + "/api/config";
        // Stopping the server before launch leaves an endpoint with nothing listening, so the
        // install has only the saved config to work from.
        server.stop();

        ExampleGame.launch(endpoint);
        ExampleGame.awaitTold("install:");
        // This module list is the one the online start in SdkStartTest expects, which shows the
        // saved copy is used whole.
        assertEquals("install: onSuccess, enabled modules [bi, rum, social, account, payment, marketing, caffeine]", GameActivity.told.get(0));
        assertTrue(CGSdk.isSdkInstalled());
    }
}
