/*
 * Edits the example data so that the support config has only the rate adapter, and its package
 * name names another game. Checks that the rate dialog then shows just "Not now", and that closing
 * it sends the close message to the Unity object.
 */
package com.caltanix.sdk.support;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import com.caltanix.example.ExampleGame;
import com.caltanix.sdk.TestGames;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.unity3d.CGAppRateWrapper;
import com.caltanix.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateDialogOtherGameTest {

    @Test
    public void configForAnotherPackageWithoutHelpshiftLeavesOnlyClose() throws Exception {
        JSONObject data = new JSONObject(Files.readString(ExampleGame.DATA_FILE.toPath()));
        // Replacing adapters with just "rate" leaves Helpshift out, and the rate config's pkgname
        // now differs from the launched game's package.
        data.getJSONObject("config").getJSONObject("support").put("adapters", new JSONArray().put("rate"))
                .getJSONObject("rate").put("pkgname", "com.other.game");
        StandInServer server = TestGames.startServer(data);

        Activity game = ExampleGame.launch(server.getBaseUrl() + "/api/config").get();
        ExampleGame.awaitTold("install:");
        CGSdk.logUserLogin("player-1");
        CGAppRateWrapper.setGameObject("RateObject");
        // A store app is installed because, as RateDialogTest shows, without one no dialog appears
        // at all.
        RateDialogTest.installStoreApp(game);
        CGAppRateWrapper.showAppRate();
        assertEquals("Not now", RateDialogTest.buttons(ShadowAlertDialog.getLatestAlertDialog()));
        RateDialogTest.click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("RateObject.OnCGAppRateClose: close rate"), UnityPlayer.sent);
        server.stop();
    }
}
