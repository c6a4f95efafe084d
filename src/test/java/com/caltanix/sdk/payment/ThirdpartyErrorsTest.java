package com.caltanix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.payment.thirdparty.CGThirdpartyHelper;
import com.caltanix.sdk.payment.thirdparty.R;
import com.caltanix.sdk.payment.thirdparty.util.PaymentLog;
import com.caltanix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ThirdpartyErrorsTest {

    @Test
    public void refusedShowsOnlyLogALeftCargoIsOfferedAndTheServerDownGivesTheErrorDialog() throws Exception {
        StandInServer server = PaymentGame.startServer();
        Application app = RuntimeEnvironment.getApplication();
        CGThirdpartyHelper web = CGThirdpartyHelper.getInstance();

        // before initialize, and with a null cargo: logged, nothing opens
        web.show("cargo-1");
        // The game is not launched yet, so show can only log the not-initialized message under the
        // ThirdpartyPayment tag.
        assertTrue(lastLog().contains(PaymentLog.notInitializedMessage));
        ActivityController<GameActivity> game = ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        CGSdk.logUserLogin("player-2");
        // A null cargo is rejected after login as well, and no popup window is created for it.
        web.show(null);
        assertTrue(lastLog().contains(PaymentLog.nullThroughCargoMessage));
        assertNull(shadowOf(app).getLatestPopupWindow());

        // the checkout of a gateway without packages is opened, and the app closes before it does
        web.show("cargo-2");
        // The latest popup window on the application is the payment window just shown. Its gateway
        // grid fills asynchronously, which is why the test waits for the adapter.
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        GridView gateways = window.getContentView().findViewById(R.id.fp__payment_gateways_listview);
        ExampleGame.await(() -> gateways.getAdapter() != null);
        // Position 1 is the gateway that has no packages, so the click starts the WebviewWindow
        // activity directly. That activity is never built here, so it never reports the purchase
        // as finished.
        gateways.performItemClick(null, 1, 1);
        assertEquals("com.caltanix.sdk.payment.thirdparty.views.WebviewWindow",
                shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
        // the next delegate set is offered that cargo
        web.setDelegate(PaymentGame.webDelegate());
        // Setting a delegate is enough for the unfinished cargo-2 to be reported to it as pending.
        assertEquals("pending cargo-2", PaymentGame.await("pending "));

        // the server down: the error dialog, and the window goes
        server.stop();
        // With the server stopped, showing fails: the alert dialog carries the unavailable message
        // and the window is dismissed.
        web.show("cargo-3");
        PopupWindow failed = shadowOf(app).getLatestPopupWindow();
        ExampleGame.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.fp__payment_thirdparty_unavailable_at_this_moment),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(failed.isShowing());
    }

    /**
     * Returns the newest message logged under the ThirdpartyPayment tag. If nothing was logged,
     * the index -1 makes get throw.
     */
    private static String lastLog() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ThirdpartyPayment");
        return logs.get(logs.size() - 1).msg;
    }
}
