// Stand-in for Helpshift's Core (not served here): installs the support desk with the game's keys, logs the player in, and counts each Helpshift push as an agent's message the player has not read.
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

public class Core {

    private static final String TAG = "Helpshift";

    private static Support provider;
    private static InstallConfig installConfig;
    private static HelpshiftUser user;
    private static int theme;
    private static int unreadCount;

    public static void init(Support apiProvider) {
        provider = apiProvider;
    }

    public static void install(Application application, String apiKey, String domain, String appId, InstallConfig config) throws InstallException {
        if (provider == null) {
            throw new InstallException("init must come before install");
        }
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
            throw new InstallException("api key, domain and app id are all needed");
        }
        installConfig = config;
        Log.i(TAG, "installed " + appId + " on " + domain);
    }

    public static boolean isInstalled() {
        return installConfig != null;
    }

    public static InstallConfig getInstallConfig() {
        return installConfig;
    }

    public static void login(HelpshiftUser helpshiftUser) {
        user = helpshiftUser;
        Log.i(TAG, "login " + user.getIdentifier());
    }

    public static HelpshiftUser getUser() {
        return user;
    }

    public static void setTheme(int themeId) {
        theme = themeId;
    }

    public static int getTheme() {
        return theme;
    }

    /**
     * Only logs the token, where Helpshift registers it for its pushes.
     */
    public static void registerDeviceToken(Context context, String token) {
        Log.i(TAG, "device token " + token);
    }

    /**
     * Only counts and logs the push, where Helpshift would show a notification for it.
     */
    public static void handlePush(Context context, Bundle extras) {
        unreadCount++;
        Log.i(TAG, "push " + extras);
    }

    public static int getUnreadCount() {
        return unreadCount;
    }

    /** The player has seen the conversation: nothing is left unread. */
    public static void markRead() {
        unreadCount = 0;
    }
}
