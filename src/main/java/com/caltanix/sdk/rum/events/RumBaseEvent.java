/*
 * Builds one RUM event as two Gson objects: attributes holding identity fields (app id, data
 * version, event name, rum id, timestamp and optional session and user ids) and properties holding
 * app, SDK, device and network details. toString nests properties inside attributes to make the
 * JSON that is sent, and trace logs the event and passes it to CGRum. When there is no current
 * activity both objects stay empty.
 */
package com.caltanix.sdk.rum.events;

import android.app.Activity;
import android.text.TextUtils;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.SystemUtil;
import com.google.gson.JsonObject;

public class RumBaseEvent {
    private final static String LOG_TAG = "RumBaseEvent";
    private static CGLogUtil mLogUtil = new CGLogUtil("rum", RumBaseEvent.class.getSimpleName());

    public String eventName;
    protected JsonObject attributes;
    protected JsonObject properties;

    /**
     * Every field is read at construction time, so the event records the state as of that moment.
     */
    public RumBaseEvent(String eventName) {
        this.eventName = eventName;
        Activity activity = ContextUtils.getCurrentActivity();
        UserInfo user = ContextUtils.getCurrentUser();
        String uid = null;
        if (user != null) {
            uid = user.getUid();
        }
        // Version lookups run before the activity null check, so they are also called with a null
        // activity.
        String gameVersion = DeviceUtils.getGameVersionName(activity);
        int gameVersionCode = DeviceUtils.getGameVersionCode(activity);
        attributes = new JsonObject();
        properties = new JsonObject();
        // With no activity, toString later yields just {"properties":{}}.
        if(activity ==null){
            return;
        }
        try {
            attributes.addProperty("app_id", CGRum.getInstance().getAppId());
            attributes.addProperty("data_version", CGRum.getInstance().getAppVersion());
            attributes.addProperty("event", eventName);
            attributes.addProperty("rum_id", DeviceUtils.getAndroidId(activity));

            long appLiveTime = SystemUtil.getAppLiveTime();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("rum ts :" + appLiveTime)
                    .build());
            // A non-positive app live time falls back to wall-clock milliseconds; either way the
            // value is stored as a string.
            String ts = (appLiveTime <= 0 ? System.currentTimeMillis() : appLiveTime) + "";
            attributes.addProperty("ts", ts);
            // session_id and user_id are added only when non-empty, so the keys may be absent.
            if (!TextUtils.isEmpty(ContextUtils.getSessionId()))
                attributes.addProperty("session_id", ContextUtils.getSessionId());
            if (!TextUtils.isEmpty(uid))
                attributes.addProperty("user_id", uid);

            // properties details
            properties.addProperty("app_version", gameVersion);
            properties.addProperty("app_build_code", gameVersionCode);
            properties.addProperty("sdk_version", CGSdk.getSdkVersion());
            properties.addProperty("device", DeviceUtils.getDeviceName());
            properties.addProperty("os", DeviceUtils.getOsName());
            properties.addProperty("os_version", DeviceUtils.getOsVersion());
            properties.addProperty("android_id", DeviceUtils.getAndroidId(activity));
            properties.addProperty("ip", ContextUtils.getExternalIp());

            String carrierName = SystemUtil.getCarrierName();
            if (!TextUtils.isEmpty(carrierName))
                properties.addProperty("carrier", carrierName);/* 运营商名称 */

            String sha1Signature = DeviceUtils.getSHA1Signature(activity);
            properties.addProperty("sha-1", sha1Signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JsonObject getAttributes() {
        return attributes;
    }

    public JsonObject getProperties() {
        return properties;
    }

    /**
     * 转换成json格式：attributes中附带properties
     *
     * @return json
     */
    @Override
    public String toString() {
        // Adds properties into attributes itself; repeated calls replace the same key. Returns ""
        // if serialising throws.
        try {
            attributes.add("properties", properties);
            return attributes.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Logging happens before the event is handed to CGRum.
     */
    public void trace() {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("RUM Trace event: "
                        + eventName + " "
                        + "attributes = " + attributes.toString() + " "
                        + "properties = " + properties.toString())
                .build());
        CGRum.getInstance().traceEvent(this);
    }
}
