/*
 * Static helpers for connectivity, a reachability probe, a clock calibrated from a server time,
 * and package lookups. saveApkOpenTime sets the clock's two volatile fields: a server timestamp
 * and the elapsed-realtime reading taken at the same moment. getAppLiveTime projects the present
 * from them and returns 0 until a positive timestamp is saved. isNetworkConnected and isAppInstall
 * look at ContextUtils' current activity, while getNetworkType uses the context it is given.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.caltanix.sdk.CGSdk;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network state, the server-calibrated clock and facts about the game's package.
 */
public class SystemUtil {

    /**
     * The result of the last network check made by CGSdk.
     */
    public static volatile boolean isNetWorkAvailable = false;

    /**
     * The longest time a connect attempt in ping waits before it counts as unreachable.
     */
    private static final int PING_TIMEOUT_MS = 3000;
    private static String carrierName;
    private static volatile long openTs = 0;
    private static volatile long openElapsed = 0;

    public interface pingCallBack {
        void connect(boolean connect);
    }

    /**
     * Tries a TCP connection to host ("host" or "host:port", port 443 by default) on another
     * thread and reports whether it was reached.
     */
    public static void ping(final pingCallBack callBack, final String host) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reached = false;
                // The last colon splits the port off, e.g. "example.org:8080" gives port 8080; a
                // colon at index 0 counts as no port, so 443 is used.
                int colon = host.lastIndexOf(':');
                String name = colon > 0 ? host.substring(0, colon) : host;
                int port = colon > 0 ? Integer.parseInt(host.substring(colon + 1)) : 443;
                try (Socket socket = new Socket()) {
                    // Any failure, a failed name lookup or the 3-second timeout included, is
                    // logged and leaves reached false.
                    socket.connect(new InetSocketAddress(name, port), PING_TIMEOUT_MS);
                    reached = true;
                } catch (Exception e) {
                    LogUtil.terminal(LogUtil.LogType.d, null, "SystemUtil", "ping " + host + " failed: " + e);
                }
                // The callback runs on the probe thread, not on the thread that called ping.
                callBack.connect(reached);
            }
        }).start();
    }

    /**
     * Keeps ts, the time at the app's open, so that getAppLiveTime can tell the time since.
     */
    public static void saveApkOpenTime(long ts) {
        // Elapsed realtime keeps counting regardless of wall-clock changes, so adjusting the
        // device time does not shift the calibrated clock.
        openElapsed = SystemClock.elapsedRealtime();
        openTs = ts;
    }

    public static boolean isObtainServerTs() {
        // A zero or negative timestamp counts as not obtained, the same test that getAppLiveTime
        // uses.
        return openTs > 0;
    }

    /**
     * The current time on the clock saved by saveApkOpenTime, or 0 before it is saved.
     */
    public static long getAppLiveTime() {
        if (openTs <= 0) {
            return 0;
        }
        // Adds the time elapsed since the save, e.g. with openTs 1,000,000 and 5,000 ms elapsed
        // since, the result is 1,005,000.
        return openTs + (SystemClock.elapsedRealtime() - openElapsed);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null both for a missing context and when the system gives no connectivity
        // service.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetwork(ContextUtils.getCurrentActivity());
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", "other" or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    public static String getLaunchActivityName(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package without a launcher entry yields null.
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        return launch.getComponent().getClassName();
    }

    public static void setCarrierName(String name) {
        carrierName = name;
    }

    public static String getCarrierName() {
        return carrierName;
    }

    public static boolean isAppInstall(String packageName) {
        Activity activity = ContextUtils.getCurrentActivity();
        // With no current activity the answer is false, the same as for a package that is not
        // installed.
        if (activity == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The code that RuntimeConstantsUtils lists for a game language, such as "zh_CN".
     */
    public static String getLanguageCode(CGSdk.CGLanguage language) {
        // Nineteen languages have codes; only the two Chinese ones carry a region, joined by an
        // underscore, Norwegian maps to "nb", and any other value gives null.
        switch (language) {
            case Arabic: return "ar";
            case Dutch: return "nl";
            case English: return "en";
            case French: return "fr";
            case German: return "de";
            case Indonesian: return "id";
            case Italian: return "it";
            case Japanese: return "ja";
            case Korean: return "ko";
            case Norwegian: return "nb";
            case Polish: return "pl";
            case Portuguese: return "pt";
            case Russian: return "ru";
            case SimplifiedChinese: return "zh_CN";
            case Spanish: return "es";
            case Swedish: return "sv";
            case Thai: return "th";
            case TraditionalChinese: return "zh_TW";
            case Turkish: return "tr";
            default: return null;
        }
    }
}
