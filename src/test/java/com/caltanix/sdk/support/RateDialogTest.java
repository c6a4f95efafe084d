/*
 * Checks the rate dialog that the Unity wrapper shows. With no store app it shows nothing. With
 * one, its three buttons open the store page, open the support conversation or close the dialog,
 * and each click is reported to the named Unity object in order. RateDialogOtherGameTest reuses
 * these helpers to fake a store app, read visible buttons and click one.
 */
package com.caltanix.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.caltanix.example.ExampleGame;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.unity3d.CGAppRateWrapper;
import com.caltanix.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * Store page for the example game's package; the faked store app resolves exactly this intent,
     * and the positive button must open it.
     */
    static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.caltanix.example";

    /** A store app on the device that opens the game's store page. */
    static void installStoreApp(Activity game) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Robolectric's package manager now resolves an ACTION_VIEW on this URL to the store
        // activity, which decides whether the dialog appears.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL)), store);
    }

    /** Visible button texts, positive, neutral, negative. */
    static String buttons(AlertDialog dialog) {
        StringBuilder texts = new StringBuilder();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            // Hidden buttons are skipped, so a dialog with only a negative button gives "Not now"
            // alone.
            if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
                texts.append(texts.length() > 0 ? "|" : "").append(dialog.getButton(which).getText());
            }
        }
        return texts.toString();
    }

    static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs whatever the click queued on the main looper before the caller checks messages or
        // started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogButtonsReachTheUnityGame() throws Exception {
        StandInServer server = ExampleGame.startServer();
        Activity game = ExampleGame.launch(server.getBaseUrl() + "/api/config").get();
        ExampleGame.awaitTold("install:");
        CGSdk.logUserLogin("player-1");
        CGAppRateWrapper.setGameObject("RateObject");

        // without a store app to open the page there is nothing to rate on
        CGAppRateWrapper.showAppRate();
        // No dialog at all, since no app resolves the store URL yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        installStoreApp(game);
        // Clears earlier starts, so the next started activity is the one a click starts.
        shadowOf(game).clearNextStartedActivities();
        CGAppRateWrapper.showAppRate();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the game?", shadowOf(dialog).getTitle().toString());
        assertEquals("If you enjoy playing, would you mind taking a moment to rate it? Thanks for your support!",
                shadowOf(dialog).getMessage().toString());
        assertEquals("Rate now|Send feedback|Not now", buttons(dialog));

        click(AlertDialog.BUTTON_POSITIVE);
        // "Rate now" starts a view of the store URL.
        assertEquals(STORE_URL, shadowOf(game).getNextStartedActivity().getDataString());
        // Each button is clicked on a freshly shown dialog, so showAppRate is called again before
        // each click.
        CGAppRateWrapper.showAppRate();
        click(AlertDialog.BUTTON_NEUTRAL);
        // "Send feedback" opens support mode 1, the mode HelpshiftTest sees for the conversation.
        assertEquals(1, shadowOf(game).getNextStartedActivity().getIntExtra("support_mode", -1));
        CGAppRateWrapper.showAppRate();
        click(AlertDialog.BUTTON_NEGATIVE);
        // UnityPlayer.sent holds "object.method: message" lines, one per click, in click order.
        assertEquals(List.of("RateObject.OnCGAppRateClickRate: go to rate", "RateObject.OnCGAppRateClickFeedback: go to feedback",
                "RateObject.OnCGAppRateClose: close rate"), UnityPlayer.sent);
        server.stop();
    }
}
