package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.dynamicproxy.MethodAnnotation;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The woven aspect: GameActivity is marked @AnnotationActivity and calls neither CGSdk.onCreate
 * nor CGSdk.onActivityResult itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiLogAspectTest {

    /** A lifecycle method that the aspect lets through for the launch activity alone. */
    static class Resumed {
        /**
         * Records each activity for which the method body actually ran.
         */
        final List<Activity> reached = new ArrayList<>();

        /**
         * The annotation puts this method under the aspect, which decides whether the body runs.
         */
        @MethodAnnotation(tag = "onActivityResumed", clazz = "ApiLogAspectTest")
        void onActivityResumed(Activity activity) {
            reached.add(activity);
        }
    }

    @Test
    public void apiCallsAreLoggedAndBroadcastOnDestroy() throws Exception {
        StandInServer server = ExampleGame.startServer();
        ActivityController<GameActivity> game = ExampleGame.launch(server.getBaseUrl() + "/api/config");
        // Waits until install reports success, so that the SDK is set up before the calls under
        // test are logged.
        ExampleGame.awaitTold("install: onSuccess");
        CGSdk.logUserLogin("player-1");
        CGSdk.setGameLanguage(CGSdk.CGLanguage.French);
        // reaches the ThinkingData helper's annotated TGTrace
        CGSdk.traceData("level_up", new JSONObject().put("level", 3), 2);
        Intent request = new Intent("pick");
        game.get().startActivityForResult(request, 7);
        // The shadow delivers a result for request code 7, which makes the activity's
        // onActivityResult run.
        shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, null);

        // Kept as a reference, so the destroy entry can still be read from it after LogUtil drops
        // the map.
        JSONObject log = LogUtil.getLogMap();
        JSONObject install = new JSONObject(log.getJSONObject("CGSdk-install").getString("params"));
        // The install settings are nested as a JSON string inside the params JSON, so they are
        // parsed twice.
        assertTrue(new JSONObject(install.getString("settings")).getString("config_endpoint").endsWith("/api/config"));
        assertEquals("com.caltanix.sdk.CGSdk$OnInstallSdkListener", install.getString("listener"));
        assertEquals("{\"userId\":\"player-1\"}", log.getJSONObject("CGSdk-logUserLogin").getString("params"));
        assertEquals("{\"language\":\"French\"}", log.getJSONObject("CGSdk-setGameLanguage").getString("params"));
        assertEquals("level_up", new JSONObject(log.getJSONObject("CGThinkinggameHelper-TGTrace").getString("params")).getString("eventName"));
        // onActivityResult reached CGSdk through the aspect; int parameters are logged by type
        assertEquals("int", new JSONObject(log.getJSONObject("CGSdk-onActivityResult").getString("params")).getString("requestCode"));

        // The plain activity is not the launch activity, so only the second call reaches the body.
        Resumed resumed = new Resumed();
        resumed.onActivityResumed(Robolectric.buildActivity(Activity.class).get());
        resumed.onActivityResumed(game.get());
        assertEquals(Collections.singletonList(game.get()), resumed.reached);

        // Runs the game activity through to destroy, which sends the broadcast and clears the log.
        game.pause().stop().destroy();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the one sent on destroy.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.diandian.bitestswitch", broadcast.getAction());
        // The extra holds the log as JSON text, including the login entry.
        assertTrue(new JSONObject(broadcast.getStringExtra("bi_test_file_path")).has("CGSdk-logUserLogin"));
        assertTrue(log.has("CGSdk-onActivityDestroyed"));
        // The map taken before destroy holds the destroy entry, yet LogUtil returns null
        // afterwards: logging stops once the log is broadcast.
        assertNull(LogUtil.getLogMap());
        server.stop();
    }
}
