/*
 * Feeds Firebase RemoteMessages straight into the SDK's messaging service while the example game
 * runs, and observes three outputs: notifications posted to the NotificationManager, lines the
 * push listener writes into heard, and delivery reports received by the local server. The stages
 * run in a fixed order: background messages and their taps, then listener registration, then
 * foreground messages, then the report count and the token handoff. Each stage's assertions rely
 * on the state the earlier stages left, such as the three posted notifications and the entries
 * already in heard.
 */
package com.caltanix.sdk.caffeine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.caffeine.fcm.DDFirebaseMessagingService;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.standin.StandInServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push messages handed to the SDK's messaging service while the example game runs: to the game's
 * listener in the foreground, as notifications in the background, and their taps.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A thread-safe list, so the listener's calls and the test's reads need not happen on one
     * thread.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Only the received-message callback records anything, as module, in-app flag and message; a
     * background tap, for example, reads "google false p-left".
     */
    private final CGSdk.OnReceivePushNotificationListener listener = new CGSdk.OnReceivePushNotificationListener() {
        @Override
        public void onReceivePushNotification(String moduleName, boolean isInApp, String message) {
            heard.add(moduleName + " " + isInApp + " " + message);
        }

        @Override
        public void onNotificationAuthorizationStatus(boolean isGrant) {
        }

        @Override
        public void onPushRegisterReady(boolean exist, String source) {
        }

        @Override
        public void onPushNotificationClickBack(String message) {
        }
    };

    /**
     * Builds a data-only message: its type decides whether a notification is posted, its title and
     * body ("body of " + title) are shown, and its payload is what the listener later receives.
     */
    private static RemoteMessage data(String type, String title, String payload) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", title);
        data.put("body", "body of " + title);
        data.put("payload", payload);
        return new RemoteMessage("sender-1", data, null);
    }

    /** The title and body the notification shows, from its text or its custom view. */
    private static String shown(Notification notification) {
        // A notification with a standard title extra is read from its extras. Otherwise its
        // RemoteViews are inflated and the two text views are looked up by resource name, so plain
        // and custom-layout notifications both give "title / body".
        if (notification.extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
            return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        }
        Context app = RuntimeEnvironment.getApplication();
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(app.getResources().getIdentifier("notification_title", "id", app.getPackageName()))).getText()
                + " / " + ((TextView) view.findViewById(app.getResources().getIdentifier("notification_body", "id", app.getPackageName()))).getText();
    }

    @Test
    public void messagesReachTheGameOrBecomeNotificationsAndTheirTaps() throws Exception {
        StandInServer server = ExampleGame.startServer();
        ActivityController<GameActivity> game = ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        DDFirebaseMessagingService service = Robolectric.setupService(DDFirebaseMessagingService.class);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        // in the background each type becomes a notification with its title and body; others none,
        // also when the game's label is a literal rather than a string resource
        game.pause().stop();
        ApplicationInfo label = shadowOf(service.getPackageManager()).getInternalMutablePackageInfo(service.getPackageName()).applicationInfo;
        // Clearing labelRes and setting nonLocalizedLabel makes the app label a literal string,
        // which covers the service's handling of a label that is not a string resource.
        label.labelRes = 0;
        label.nonLocalizedLabel = "Example";
        service.onMessageReceived(data("left", "Left", "p-left"));
        service.onMessageReceived(data("full_left", "Full left", "p-full-left"));
        service.onMessageReceived(data("full_right", "Full right", "p-full-right"));
        service.onMessageReceived(data("other", "Other", "p-other"));
        List<String> shown = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            shown.add(shown(notification));
        }
        // Sorting makes the comparison independent of posting order; the "other" type posted
        // nothing, so three texts remain.
        Collections.sort(shown);
        assertEquals("[Full left / body of Full left, Full right / body of Full right, Left / body of Left]", shown.toString());

        // a tap with no listener is kept for the listener registered later, a tap with one reaches
        // it; each notification's tap holds its own message
        PendingIntent tap = null;
        PendingIntent lastTap = null;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Each notification's tap intent is picked by its shown title, so the Left tap can be
            // sent first and the Full right tap later.
            tap = shown(notification).startsWith("Left") ? notification.contentIntent : tap;
            lastTap = shown(notification).startsWith("Full right") ? notification.contentIntent : lastTap;
        }
        tap.send();
        shadowOf(Looper.getMainLooper()).idle();
        // With no listener registered, the tap only launches GameActivity and sets
        // push_reback_open, and heard stays empty.
        assertTrue(heard.isEmpty());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(GameActivity.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LocalStorageUtils.retrieveBoolean(app, "push_reback_open", false));
        // Registering the listener hands it the kept tap at once, with isInApp false, before any
        // new message arrives.
        CGSdk.registerPushNotificationListener(listener);
        assertEquals("[google false p-left]", heard.toString());
        lastTap.send();
        shadowOf(Looper.getMainLooper()).idle();
        // A listener is now present, so the second tap's payload reaches it directly as the second
        // entry.
        assertEquals("google false p-full-right", heard.get(1));

        // in the foreground a data message reaches the listener, a notification-only one too
        game.start().resume();
        // Logging in before the foreground messages makes their delivery reports carry user_id,
        // which the count of two below relies on.
        CGSdk.logUserLogin("player-1");
        service.onMessageReceived(data("left", "Now", "p-now"));
        // A notification-only message with no data reaches the listener as a JSON string of its
        // title and body.
        service.onMessageReceived(new RemoteMessage("sender-1", new HashMap<String, String>(), new RemoteMessage.Notification("Hi", "There")));
        assertEquals("[google true p-now, google true {\"title\":\"Hi\",\"body\":\"There\"}]", heard.subList(2, 4).toString());
        // Foreground messages post no notifications, so the three from the background stage remain
        // the only ones.
        assertEquals(3, shadowOf(manager).getAllNotifications().size());

        // each message was reported delivered, for the game and, once logged in, its player
        ExampleGame.await(() -> server.received("/push/report").size() == 6);
        int player = 0;
        for (String report : server.received("/push/report")) {
            assertTrue(report, report.contains("event=delivered") && report.contains("game_id=1001"));
            player += report.contains("user_id=player-1") ? 1 : 0;
        }
        assertEquals(2, player);

        // a new token goes to Adjust through the marketing module's helper
        service.onNewToken("fcm-token-1");
        // Adjust.sent records the calls the Adjust class received, so this line shows that the new
        // token was forwarded.
        assertTrue(Adjust.sent.contains("setPushToken fcm-token-1"));
        server.stop();
    }
}
