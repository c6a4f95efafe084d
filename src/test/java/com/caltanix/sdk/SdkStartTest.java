/*
 * Checks an online start. First come the things onCreate sets up at once: the environment from
 * meta-data, the RUM app tag from ddCommon.json, the foreground state and the connectivity
 * receiver. Then comes the install, which fetches the config exactly once and enables its modules.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void startsOnlineWithTheModulesOfTheConfig() throws Exception {
        StandInServer server = ExampleGame.startServer();
        // the config version "4.0" as a game computes it, not the literal
        RuntimeConstantsUtils.update(Collections.singletonMap("config_version", String.valueOf(4.0)));
        ExampleGame.launch(server.getBaseUrl() + "/api/config");

        // onCreate: environment from the meta-data, RUM from ddCommon.json, receiver and callbacks
        assertEquals("sandbox", CGSdk.getMetaEnvironment());
        assertEquals("example.global.dev", CGRum.getInstance().getAppTag());
        assertTrue(CGSdk.isForeground());
        boolean registered = false;
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            // Any receiver registered for CONNECTIVITY_ACTION that is a NetWorkCallBackImp counts;
            // other receivers are ignored.
            registered |= receiver instanceof NetWorkCallBackImp;
        }
        assertTrue(registered);

        ExampleGame.awaitTold("install:");
        assertEquals("install: onSuccess, enabled modules [bi, rum, social, account, payment, marketing, caffeine]", GameActivity.told.get(0));
        assertTrue(CGSdk.isSdkInstalled());
        // Exactly one config request was made, so a start does not fetch the config twice.
        assertEquals(1, server.received("/api/config").size());
        server.stop();
    }
}
