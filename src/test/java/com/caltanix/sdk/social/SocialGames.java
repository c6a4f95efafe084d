package com.caltanix.sdk.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.TestGames;
import com.caltanix.standin.StandInServer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game, whose config has the social module, and the sign-in screens' results that a
 * user gives.
 */
public final class SocialGames {

    /** What the SDK answered, in order: "ok " and the result, or "error " and the error. */
    public static final List<String> told = new CopyOnWriteArrayList<>();

    public static final CGCallback callback = new CGCallback() {
        @Override
        public void onSuccess(String result) {
            told.add("ok " + result);
        }

        @Override
        public void onError(CGError error) {
            told.add("error " + error);
        }
    };

    public static StandInServer server;

    /** Starts the server and the example game and waits for its install. */
    public static ActivityController<GameActivity> start() throws Exception {
        server = ExampleGame.startServer();
        ActivityController<GameActivity> game = ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        return game;
    }

    /**
     * The user leaves the screen that the game started last, with RESULT_OK and data or cancelled
     * without; returns the intent that started it.
     */
    public static Intent answer(ActivityController<GameActivity> game, boolean ok) {
        ShadowActivity activity = shadowOf(game.get());
        Intent started = activity.getNextStartedActivityForResult().intent;
        activity.receiveResult(started, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? new Intent() : null);
        return started;
    }

    /**
     * loginSocial, its sign-in screen left with RESULT_OK when the game is given, then
     * socialUserUpdate: what the two answered.
     */
    public static List<String> signInAndUpdate(String type, ActivityController<GameActivity> game) throws Exception {
        told.clear();
        CGSdk.loginSocial(type, callback);
        if (game != null) {
            answer(game, true);
        }
        awaitTold(1);
        CGSdk.socialUserUpdate(type, callback);
        awaitTold(2);
        return new ArrayList<>(told);
    }

    /** Waits until the SDK has answered count times in all. */
    public static void awaitTold(final int count) throws Exception {
        ExampleGame.await(() -> told.size() >= count);
    }

    /** What the stand-in wrote to the log under the tag, lines joined by '|'. */
    public static String logs(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(lines.length() > 0 ? "|" : "").append(item.msg);
        }
        return lines.toString();
    }
}
