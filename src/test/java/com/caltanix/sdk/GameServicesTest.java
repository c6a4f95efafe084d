/*
 * Drives one installed game through the SDK's public services and checks that each leaves a trace:
 * the install's extra permission request, the language switch, forwarding of traces and payments
 * to a module, the device-level lookup, the version strings, Crashlytics reporting and clock
 * calibration. The server config adds the probe module, so CGProbe records each call the modules
 * get. Install must finish before any of these calls, and the final clock check waits for the /ts
 * request that resuming makes.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.probe.CGProbe;
import com.caltanix.sdk.utils.DeviceInfo;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    @Test
    public void gameServicesWorkAfterInstall() throws Exception {
        StandInServer server = TestGames.startServer("probe");
        GameActivity game = ExampleGame.launch(server.getBaseUrl() + "/api/config").get();
        ExampleGame.awaitTold("install:");

        // the extra permission asked at install, and its result handed back to the game
        assertEquals(Manifest.permission.CAMERA, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // The permission result is handed back with request code 1024 and a grant, and the game's
        // told line records it as CAMERA=0, the value of PERMISSION_GRANTED.
        game.onRequestPermissionsResult(1024, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(GameActivity.told.contains("permissions: {android.permission.CAMERA=0}"));

        CGSdk.setGameLanguage(CGSdk.CGLanguage.SimplifiedChinese);
        assertEquals("zh_CN", CGSdk.getGameLanguageCode());
        // Setting the language switches the activity's resource locale as well as the code the SDK
        // reports.
        assertEquals(Locale.SIMPLIFIED_CHINESE, game.getResources().getConfiguration().locale);

        CGSdk.traceData("level_up", new JSONObject().put("level", 3), -1);
        CGSdk.logPayment("sku.gems", "googleiab", "order-1", new JSONObject().put("real_amount", "0.99"), null);
        // The probe records the trace as the event, its data as JSON text and the third argument,
        // -1; the payment line holds only the SKU and the extra JSON, so the channel and order id
        // are not checked.
        assertTrue(CGProbe.calls.contains("CGProbe.onTraceData level_up {\"level\":3} -1"));
        assertTrue(CGProbe.calls.contains("CGProbe.onPayment sku.gems {\"real_amount\":\"0.99\"}"));

        // The one-slot array lets the anonymous callback pass its result back out; null means no
        // answer yet, and the await below polls for that to change.
        final String[] level = new String[1];
        CGSdk.queryDeviceLevel("device-9", new DeviceInfo(game), new DeviceUtils.OnQueryDeviceLevel() {
            @Override
            public void onQuerySuccess(JSONObject result) {
                level[0] = result.optString("level");
            }

            @Override
            public void onQueryFail() {
                level[0] = "failed";
            }
        });
        ExampleGame.await(() -> level[0] != null);
        // Either callback ends the wait, but only a success that reports low, medium or high
        // passes; a failure sets "failed", which does not match.
        assertTrue(level[0].matches("low|medium|high"));

        assertEquals("4.0.2.0", CGSdk.getSdkVersion());
        assertEquals("CaltaNix SDK 4.0.2.0", CGSdk.getVersionInfo(game));

        CGSdk.reportExceptionToCrashlytics(new IllegalStateException("boom"));
        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            // The report appears as an INFO log under the FirebaseCrashlytics tag; the loop ORs
            // across every entry, so any one matching line is enough.
            recorded |= item.type == Log.INFO && item.msg.equals("exception: java.lang.IllegalStateException: boom");
        }
        assertTrue(recorded);

        // resuming calibrated the clock from the time server
        ExampleGame.await(() -> !server.received("/ts").isEmpty());
        assertTrue(SystemUtil.isObtainServerTs());
        // After calibration the app's live time must lie within 60000 ms, one minute, of the local
        // clock, since the server answering /ts runs locally.
        assertTrue(Math.abs(SystemUtil.getAppLiveTime() - System.currentTimeMillis()) < 60000);
        server.stop();
    }
}
