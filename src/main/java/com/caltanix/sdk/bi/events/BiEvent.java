/*
 * Builds one event's JSON at construction: top-level name, time, user and session, plus a
 * properties object of app, device and locale values. Subclasses add to properties after this
 * constructor, and those additions still appear because the same object sits inside the event
 * JSON.
 */
package com.caltanix.sdk.bi.events;

import android.app.Activity;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.google.gson.JsonObject;

/**
 * A BI event: its name, the player and session it happened in, and its properties, taken at
 * creation.
 */
public abstract class BiEvent {

    private final EventTag tag;
    /**
     * Top-level fields; properties is attached under "properties" at the end of the constructor.
     */
    private final JsonObject json = new JsonObject();
    protected final JsonObject properties = new JsonObject();

    protected BiEvent(String eventName, EventTag tag) {
        this.tag = tag;
        Activity activity = ContextUtils.getCurrentActivity();
        UserInfo user = ContextUtils.getCurrentUser();
        long liveTime = SystemUtil.getAppLiveTime();
        json.addProperty("event", eventName);
        // A positive app live time is used as ts; zero or less falls back to the wall clock in
        // milliseconds.
        json.addProperty("ts", liveTime > 0 ? liveTime : System.currentTimeMillis());
        // With no user, Gson stores a JSON null, which getUserId checks for.
        json.addProperty("user_id", user == null ? null : user.getUid());
        json.addProperty("session_id", ContextUtils.getSessionId());
        properties.addProperty("app_version", DeviceUtils.getGameVersionName(activity));
        properties.addProperty("sdk_version", CGSdk.getSdkVersion());
        properties.addProperty("os", DeviceUtils.getOsName());
        properties.addProperty("os_version", DeviceUtils.getOsVersion());
        properties.addProperty("device", DeviceUtils.getDeviceName());
        properties.addProperty("android_id", DeviceUtils.getAndroidId(activity));
        properties.addProperty("lang", RuntimeConstantsUtils.getLanguageCode());
        properties.addProperty("ip", ContextUtils.getExternalIp());
        // Without an activity, install_ts is left out rather than set to null.
        if (activity != null) {
            properties.addProperty("install_ts", LocalStorageUtils.getFirstLaunchTs(activity));
        }
        json.add("properties", properties);
    }

    public EventTag getTag() {
        return tag;
    }

    public String getUserId() {
        return json.get("user_id").isJsonNull() ? null : json.get("user_id").getAsString();
    }

    /**
     * The event as one JSON line, under the app's tag and data version.
     */
    public String toJsonString(String appTag, String dataVersion) {
        // A deep copy keeps app_id and data_version off the event itself, so each call can stamp
        // different values.
        JsonObject line = json.deepCopy();
        line.addProperty("app_id", appTag);
        line.addProperty("data_version", dataVersion);
        return line.toString();
    }

    public void trace() {
        // Hands the event to CGBi, which queues it for sending.
        CGBi.getInstance().traceEvent(this);
    }
}
