/*
 * Covers three install failures and the error code each reports: no ddCommon.json among the
 * assets, a ddCommon.json read under another package name, and an unreachable config server with
 * nothing saved. Each test reads the code from the first line the game was told. The told list and
 * the current activity are static, so both are reset before each test.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Installs that fail; none of them installs, so each starts the SDK afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallErrorsTest {

    /** A launch activity that is not GameActivity starts the SDK itself: the aspect passes it by. */
    public static class UnmarkedGame extends GameActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The SDK is started before GameActivity's own onCreate runs, because the aspect does
            // not do this for these subclasses.
            CGSdk.onCreate(this, savedInstanceState);
            super.onCreate(savedInstanceState);
        }
    }

    /** A game whose package has no ddCommon.json. */
    public static class NoAssetGame extends UnmarkedGame {
        @Override
        public AssetManager getAssets() {
            // The system resources' assets hold none of the app's files, so reading ddCommon.json
            // fails.
            return Resources.getSystem().getAssets();
        }
    }

    /** A game with the example's ddCommon.json under another package name. */
    public static class OtherPackageGame extends UnmarkedGame {
        @Override
        public String getPackageName() {
            // Only the package name changes: the example's ddCommon.json is still found, but it no
            // longer parses for this package, which gives ConfigFileParsingfailure.
            return "com.caltanix.other";
        }
    }

    @Before
    public void freshStart() {
        // Both values are static and outlive a single test, so they are cleared to keep one test's
        // state out of the next.
        ContextUtils.setCurrentActivity(null);
        GameActivity.told.clear();
    }

    @Test
    public void missingDdCommonIsConfigFileNotExistError() {
        Robolectric.buildActivity(NoAssetGame.class).setup();
        assertEquals(CGError.ConfigFileNotExistError.getErrCode(), toldErrorCode());
    }

    @Test
    public void secretOfAnotherPackageIsConfigFileParsingfailure() {
        Robolectric.buildActivity(OtherPackageGame.class).setup();
        assertEquals(CGError.ConfigFileParsingfailure.getErrCode(), toldErrorCode());
    }

    @Test
    public void serverDownWithoutCacheIsFailedToConnectToConfigServer() throws Exception {
        StandInServer server = ExampleGame.startServer();
        String endpoint = server.getBaseUrl() + "/api/config";
        // With the server stopped and no config saved by this test, nothing can supply a config.
        server.stop();
        ExampleGame.launch(endpoint);
        ExampleGame.awaitTold("install:");
        assertEquals(CGError.FailedToConnectToConfigServer.getErrCode(), toldErrorCode());
    }

    private static int toldErrorCode() {
        String line = GameActivity.told.get(0);
        // The regex keeps only the digits after "error_code": and drops the rest of the line. For
        // example, a line containing "error_code":42, yields 42. A line without that key comes
        // back from replaceAll unchanged, and parseInt then throws.
        return Integer.parseInt(line.replaceAll(".*\"error_code\":(\\d+).*", "$1"));
    }
}
