package com.caltanix.sdk.utils.VerificationTool;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK check: a game launched with data "sdk_check_settings..." turns it on, and then what the
 * SDK does is written as JSON lines under the tag "sdk_check", where the desktop tool reads them
 * from the device log.
 */
public class VerificationUtils {

    private static final String TAG = "sdk_check";
    private static volatile boolean checkStarted = false;

    public static void staticCheckStart(String data, Activity activity) {
        checkStarted = true;
        sendToPc("check_start", data, activity.getPackageName(), 1);
    }

    public static boolean isSdkVerifyCheckStart() {
        return checkStarted;
    }

    public static void FunctionSendToPc(String function, String message, int status) {
        sendToPc("function", function, message, status);
    }

    public static void RequestUrlSendToPc(String attributes, String url, int status) {
        sendToPc("request", url, attributes, status);
    }

    private static void sendToPc(String type, String name, String message, int status) {
        if (!checkStarted) {
            return;
        }
        JSONObject line = new JSONObject();
        try {
            line.put("type", type);
            line.put("name", name);
            line.put("message", message);
            line.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, line.toString());
    }
}
