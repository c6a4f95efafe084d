/*
 * Process-wide static holder for the SDK's shared state, read and written through static getters
 * and setters. initialize stores the activity and the game's id and key; the v3 signature depends
 * on the id and key. startSession and endSession set or clear the user. createSessionId and
 * clearSessionId separately manage the session id and its start time. The two signature helpers
 * are an MD5 of run-together strings and an HMAC-SHA256 over sorted parameters under the game key.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.util.Base64;

import com.caltanix.sdk.internal.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's process-wide state: the game's activity and credentials, the user, the session and the
 * request signatures made with them.
 */
public class ContextUtils {

    private static Activity currentActivity;
    private static String gameId;
    private static String gameKey;
    private static UserInfo currentUser;
    private static String sessionId;
    private static long sessionStartTs;
    /**
     * These two are volatile, so a write on one thread is seen by later reads on any other.
     */
    private static volatile boolean offLineMode = false;
    private static volatile boolean appInForeground = false;
    private static String externalIp;

    public static void initialize(Activity activity, String id, String key) {
        currentActivity = activity;
        gameId = id;
        gameKey = key;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void startSession(String userId) {
        // Replaces any previous user with one built from the id alone; onUserInfoUpdate can swap
        // in a fuller UserInfo.
        currentUser = new UserInfo(userId);
    }

    public static void endSession() {
        // Leaves the session id alone; clearSessionId is a separate call.
        currentUser = null;
    }

    public static void onUserInfoUpdate(UserInfo userInfo) {
        currentUser = userInfo;
    }

    public static void createSessionId() {
        sessionId = UUID.randomUUID().toString();
        // The start time resets with each new id, so getSessionLength counts from the latest call.
        sessionStartTs = System.currentTimeMillis();
    }

    public static void clearSessionId() {
        // sessionStartTs keeps its old value, but getSessionLength checks sessionId first and so
        // returns 0.
        sessionId = null;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Seconds since the current session id was created, or 0 without one.
     */
    public static long getSessionLength() {
        // Integer division truncates: 2,999 ms since creation gives 2.
        return sessionId == null ? 0 : (System.currentTimeMillis() - sessionStartTs) / 1000;
    }

    public static boolean isOffLineMode() {
        return offLineMode;
    }

    public static void setIsOffLineMode(boolean isOffLineMode) {
        offLineMode = isOffLineMode;
    }

    public static boolean getIsAppInForeground() {
        return appInForeground;
    }

    public static void setIsAppInForeground(boolean isAppInForeground) {
        appInForeground = isAppInForeground;
    }

    public static String getExternalIp() {
        return externalIp;
    }

    public static void setExternalIp(String ip) {
        externalIp = ip;
    }

    /**
     * Signature of a collector upload: md5 of tag, timestamp and key run together.
     */
    public static String makeSignature(String tag, String timestamp, String key) {
        // For example, tag "log", timestamp "123" and key "k" hash the single string "log123k".
        return DeviceUtils.md5(tag + timestamp + key);
    }

    /**
     * Passport v3 signature: "FP gameId:" and the Base64 HMAC-SHA256, under the game key, of the
     * parameters as key=value pairs sorted by key and joined by '&'.
     */
    public static String makeSignatureV3(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        // The TreeMap sorts keys in String order, so {b=2, a=1} becomes "a=1&b=2". Keys and values
        // are appended as they are, without URL encoding.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Needs initialize to have set gameKey; a null key throws and is handled by the catch
            // below.
            mac.init(new SecretKeySpec(gameKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(query.toString().getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text free of line breaks.
            return "FP " + gameId + ":" + Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null on any failure, including a missing key.
            return null;
        }
    }
}
