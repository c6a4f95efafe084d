package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.caltanix.example.ExampleGame;
import com.caltanix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Test
    public void callApiReachesEnabledModulesOnly() throws Exception {
        StandInServer server = ExampleGame.startServer();
        // Before the game launches, no module is set up, so even a valid name returns null.
        assertNull(CGSdk.callApi("rum.getAppTag", null));
        ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");

        assertTrue(CGSdk.isModuleEnabled("rum"));
        assertEquals("example.global.dev", CGSdk.callApi("rum.getAppTag", null));
        // The module part matches without regard to case.
        assertEquals("example.global.dev", CGSdk.callApi("RUM.getAppTag", null));
        assertNull(CGSdk.callApi("rum", null));
        assertNull(CGSdk.callApi("rum.getAppTag.x", null));
        assertNull(CGSdk.callApi("payment.getAppTag", null));
        assertNull(CGSdk.callApi("rum.noSuchMethod", null));
        // No bi helper is enabled, so the name "any" is never matched.
        assertFalse(CGSdk.isModuleHelperEnabled("bi", "any"));
        assertTrue(CGSdk.isModuleHelperEnabled("social", "facebook"));
        assertTrue(CGSdk.isModuleHelperEnabled("social", "google"));
        assertTrue(CGSdk.isModuleHelperEnabled("social", "naver"));
        assertTrue(CGSdk.isModuleHelperEnabled("payment", "googleiab"));
        assertFalse(CGSdk.isModuleHelperEnabled("payment", "amazon"));
        // support waits for the login
        assertFalse(CGSdk.isModuleHelperEnabled("support", "rate"));
        CGSdk.logUserLogin("player-1");
        assertTrue(CGSdk.isModuleHelperEnabled("support", "rate"));
        assertFalse(CGSdk.isModuleHelperEnabled("support", "amazon"));

        final List<CGError> errors = new ArrayList<>();
        CGCallback callback = new CGCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(CGError error) {
                errors.add(error);
            }
        };
        CGSdk.callApi("rum.getAppTag", new Bundle(), callback);
        CGSdk.callApi("payment.buy", new Bundle(), callback);
        CGSdk.callApi("nodot", new Bundle(), callback);
        // The list is checked right after the calls, so each onError must run before its callApi
        // returns.
        assertEquals(List.of(CGError.ReflectionError, CGError.ReflectionError, CGError.ReflectionError), errors);
        server.stop();
    }
}
