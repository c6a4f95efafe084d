// Stand-in for Adjust's tracker (not served here): keeps what it is given in `sent` and prints it.
package com.adjust.sdk;

import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {

    /** What the tracker was given, oldest first, e.g. "trackEvent abc123 {level=5}". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    private static AdjustConfig config;
    private static String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        adid = UUID.randomUUID().toString().replace("-", "");
        record("onCreate " + adjustConfig.appToken + " " + adjustConfig.environment);
    }

    /** Events before onCreate are dropped, as a tracker without its config cannot send them. */
    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            System.out.println("[Adjust] not started, event dropped: " + event.token);
            return;
        }
        record("trackEvent " + event.token + " " + event.callbackParameters);
    }

    /** No attribution service answers here, so there is none. */
    public static AdjustAttribution getAttribution() {
        return null;
    }

    public static String getAdid() {
        return adid;
    }

    public static void setPushToken(String token, Context context) {
        record("setPushToken " + token);
    }

    private static void record(String line) {
        sent.add(line);
        System.out.println("[Adjust] " + line);
    }
}
