/*
 * Checks that a referrer and lifecycle calls made before install are held, then delivered to every
 * module, and that calls made after install reach the modules at once. The probe module records
 * each call it gets, so the test reads both the order and the contents from CGProbe.calls.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.probe.CGProbe;
import com.caltanix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleQueueTest {

    @Test
    public void lifecycleReachesEveryModuleQueuedUntilInstall() throws Exception {
        StandInServer server = TestGames.startServer("probe");
        // before install: held in the queue
        CGSdk.onInstallReferrerReceiver(RuntimeEnvironment.getApplication(), new Intent().putExtra("referrer", "utm_source=ads"));
        ActivityController<GameActivity> game = ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        List<String> calls = CGProbe.calls;
        // initialize must come first: the held events are delivered only after the module has been
        // set up.
        assertTrue(calls.get(0).startsWith("CGProbe.initialize"));
        assertTrue(calls.contains("CGProbe.onInstallReferrerReceiver utm_source=ads"));
        assertTrue(calls.contains("CGProbe.onStart"));
        assertTrue(calls.contains("CGProbe.onResume"));

        // after install: straight to the modules
        CGSdk.onActivityResult(game.get(), 7, Activity.RESULT_OK, null);
        // Pausing, stopping and destroying the activity fires those callbacks, and the probe
        // records them straight away because install is already done.
        game.pause().stop().destroy();
        // Here -1 is the value of Activity.RESULT_OK, passed through as given.
        assertTrue(calls.contains("CGProbe.onActivityResult 7 -1"));
        assertTrue(calls.containsAll(List.of("CGProbe.onPause", "CGProbe.onStop", "CGProbe.onDestroy")));
        server.stop();
    }
}
