// Stand-in for ThinkingData's analytics SDK (not served here): keeps what each instance is given
// in `sent`, prefixed with its app id, and prints it.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ThinkingAnalyticsSDK {

    /** The events that can be tracked without the game's calls. */
    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    /** What the instances were given, oldest first, e.g. "ta-app track session_end {...}". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final String appId;

    private ThinkingAnalyticsSDK(String appId, String serverUrl) {
        this.appId = appId;
        record("sharedInstance " + serverUrl);
    }

    /** One instance per app id. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(appId, serverUrl);
            instances.put(appId, sdk);
        }
        return sdk;
    }

    /** The server time that event times are corrected to. */
    public static void calibrateTime(long timestamp) {
        sent.add("calibrateTime " + timestamp);
        System.out.println("[ThinkingAnalyticsSDK] calibrateTime " + timestamp);
    }

    public void identify(String distinctId) {
        record("identify " + distinctId);
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        record("enableAutoTrack " + eventTypes);
    }

    public void login(String accountId) {
        record("login " + accountId);
    }

    public void logout() {
        record("logout");
    }

    public void track(String eventName, JSONObject properties) {
        record("track " + eventName + " " + properties);
    }

    public void user_set(JSONObject properties) {
        record("user_set " + properties);
    }

    public void user_setOnce(JSONObject properties) {
        record("user_setOnce " + properties);
    }

    public void user_add(JSONObject properties) {
        record("user_add " + properties);
    }

    public void clearSuperProperties() {
        record("clearSuperProperties");
    }

    private void record(String line) {
        sent.add(appId + " " + line);
        System.out.println("[ThinkingAnalyticsSDK] " + appId + " " + line);
    }
}
