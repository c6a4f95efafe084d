// Stand-in for Firebase Analytics (not served here): keeps what it is given in `sent` and prints it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {

    /** What analytics was given, oldest first, e.g. "logEvent level_up {level=5}". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String userId) {
        record("setUserId " + userId);
    }

    public void setUserProperty(String name, String value) {
        record("setUserProperty " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        record("logEvent " + name + " " + values);
    }

    private static void record(String line) {
        sent.add(line);
        System.out.println("[FirebaseAnalytics] " + line);
    }
}
