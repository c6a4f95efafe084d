package com.caltanix.sdk.account;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.ResourceUtils;
import com.caltanix.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game, whose config has the account and social modules, what the account told the
 * game, and the player's hands on the account window on top.
 */
public final class AccountGames {

    public static final String EMAIL = "fp__account_email_field";
    public static final String PASSWORD = "fp__account_password_field";

    /** What the account told the game, in order. */
    public static final List<String> told = new CopyOnWriteArrayList<>();

    public static StandInServer server;

    private static final CGAccount.OnAccountListener listener = new CGAccount.OnAccountListener() {
        @Override
        public void onLoginSuccess(CGSession session) {
            told.add("login " + session.getFpid() + " " + session.getAccountType());
        }

        @Override
        public void onLoginError(CGError error) {
            told.add("login error " + error.getErrCode());
        }

        @Override
        public void onLogout() {
            told.add("logout");
        }

        @Override
        public void onBindAccountSuccess(CGSession session) {
            told.add("bound " + session.getAccountType() + " " + session.getSnsName());
        }

        @Override
        public void onCloseUserCenter() {
            told.add("user center closed");
        }
    };

    /** Starts the server and the example game, waits for its install and listens to the account. */
    public static ActivityController<GameActivity> start() throws Exception {
        server = ExampleGame.startServer();
        ActivityController<GameActivity> game = ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        CGAccount.getInstance().setAccountListener(listener);
        return game;
    }

    /** The named view of the account window shown last. */
    public static View find(String id) {
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return window.findViewById(ResourceUtils.getId(RuntimeEnvironment.getApplication(), id));
    }

    public static String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** Types the texts into the named fields, in pairs of id and text, then clicks the last id. */
    public static void enter(String... idsAndTexts) {
        for (int i = 0; i + 1 < idsAndTexts.length; i += 2) {
            ((TextView) find(idsAndTexts[i])).setText(idsAndTexts[i + 1]);
        }
        find(idsAndTexts[idsAndTexts.length - 1]).performClick();
    }

    /** Waits until the account has told the game count things in all. */
    public static void awaitTold(final int count) throws Exception {
        ExampleGame.await(() -> told.size() >= count);
    }

    /** Waits for a toast with this text. */
    public static void awaitToast(final String text) throws Exception {
        ExampleGame.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
