// Stand-in for Firebase Crashlytics (not served here): CGSdk reaches it by reflection. What it is
// given is written to the log under the tag "FirebaseCrashlytics", where a real one would upload it.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        Log.i(TAG, "user id: " + userId);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "custom key: " + key + "=" + value);
    }

    public void recordException(Throwable throwable) {
        Log.i(TAG, "exception: " + throwable);
    }
}
