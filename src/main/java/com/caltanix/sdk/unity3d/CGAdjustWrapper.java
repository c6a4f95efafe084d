/*
 * Static bridge that lets engine-side calls reach Adjust tracking through CGAdjustHelper. A string
 * of event parameters is turned into a String map of callback parameters before it is forwarded,
 * while the campaign and id getters pass straight through.
 */
package com.caltanix.sdk.unity3d;

import android.text.TextUtils;

import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;
import com.caltanix.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CGAdjustWrapper {
    private static final String LOG_TAG = CGAdjustWrapper.class.getSimpleName();

    public static void adjustTrackEvent(String token) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "adjust wrapper trace event token = " + token);
        CGAdjustHelper.getInstance().adjustTrackEvent(token);
    }

    /**
     * Null or empty params fall back to the token-only overload, so the token is logged twice on
     * that path. Each value is read with getString, so a payload like {"level":5} becomes the
     * entry "level" to "5".
     */
    public static void adjustTrackEvent(String token, String params) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "adjust wrapper trace event token = " + token);
        JSONObject jsonObject;
        if (TextUtils.isEmpty(params)) {
            adjustTrackEvent(token);
        } else {
            try {
                jsonObject = new JSONObject(params);
                Iterator<String> iterator = jsonObject.keys();
                HashMap<String, String> callbackParams = new HashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    callbackParams.put(key, jsonObject.getString(key));
                }
                CGAdjustHelper.getInstance().adjustTrackEvent(token, callbackParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getCampaign() {
        return CGAdjustHelper.getInstance().getCampaign();
    }

    public static String getAdjustId() {
        return CGAdjustHelper.getInstance().getAdjustId();
    }
}
