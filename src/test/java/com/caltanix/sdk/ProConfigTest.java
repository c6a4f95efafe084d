/*
 * Covers the production path. With the production meta-data flag set and the network off, install
 * succeeds from the bundled config without asking the server. The next connectivity broadcast then
 * brings a full online install. The flag is written into the package's meta-data before launch,
 * and the network is turned off before install is awaited.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In production the example's ddCommon.json bundles a config: without a network the game starts
 * from it, and from the server's config once the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProConfigTest {

    @Test
    public void startsOfflineFromTheBundledConfigThenOnlineOnTheNextConnection() throws Exception {
        // Writing the flag into Robolectric's package info makes the app's meta-data report
        // production when the SDK reads it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.caltanix.example")
                .applicationInfo.metaData.putBoolean("dd_sdk_environment_production", true);
        StandInServer server = ExampleGame.startServer();
        ExampleGame.launch(server.getBaseUrl() + "/api/config");
        TestGames.setNetwork(false);

        ExampleGame.awaitTold("install:");
        // An empty module list marks the install made from the bundled config.
        assertEquals("install: onSuccess, enabled modules []", GameActivity.told.get(0));
        assertTrue(CGSdk.isSdkProInstalled());
        // No request reached /api/config, so the offline install used nothing from the server.
        assertTrue(server.received("/api/config").isEmpty());

        TestGames.setNetwork(true);
        // The connectivity broadcast sent by setNetwork(true) leads to a second install, told as
        // the second line.
        ExampleGame.await(() -> GameActivity.told.size() == 2);
        assertEquals("install: onSuccess, enabled modules [bi, rum, social, account, payment, marketing, caffeine]", GameActivity.told.get(1));
        assertTrue(CGSdk.isSdkInstalled());
        // After the online install the pro flag is cleared, so the two states do not hold at the
        // same time.
        assertFalse(CGSdk.isSdkProInstalled());
        // the reconnection also looks up the external address
        ExampleGame.await(() -> "127.0.0.1".equals(ContextUtils.getExternalIp()));
        server.stop();
    }
}
