/*
 * Sends a passport request as a form of string parameters and reports the parsed outcome through a
 * two-method callback. sendRequest first adds language, device identifiers and game id to the
 * caller's map. It then picks the server or client endpoint, logs the parameters with password
 * values masked, signs the map and queues a JSON request. The success listener turns the reply's
 * status and error fields into CGError values. Each listener ends by recording timing, masked
 * parameters and a per-request id with the RUM monitor.
 */
package com.caltanix.sdk.account;

import android.app.Activity;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.diandian.sdk.ddvolley.DefaultRetryPolicy;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportRequest {
    /**
     * Receives one request's outcome: onSuccess gets the reply's data object when status is 1, and
     * onError gets a CGError for any other status, an unparsable reply or a transport failure.
     */
    public interface ResultCallback {
        void onSuccess(JSONObject data);
        void onError(CGError error);
    }

    private static final String TAG = "c";

    /**
     * Changes the caller's map in place, so the same map that is later signed and sent carries
     * these entries. A caller-supplied "l" is kept, while android_id, origin_guid, guid and
     * game_id overwrite any existing values. Device entries are added only when an Android id is
     * available.
     */
    private static void addCommonParams(Map<String, String> params) {
        Activity activity = ContextUtils.getCurrentActivity();

        if (!params.containsKey("l")) {
            params.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
        }

        String androidId = DeviceUtils.getAndroidId(activity);
        String macAddress = DeviceUtils.getMacAddress(activity);
        if (androidId != null) {
            // The MAC address is appended only when present, so id "abc" with no MAC gives the raw
            // value "abc"; only its MD5 digest is sent as origin_guid.
            String originGuid = androidId + (macAddress != null ? macAddress : "");
            params.put("android_id", androidId);
            if (originGuid != null) {
                params.put("origin_guid", DeviceUtils.md5(originGuid));
            }
            // A stored guid is read or created only for the express_signin method, and it is
            // derived from the unhashed originGuid rather than its digest.
            if("express_signin".equals(params.get("method"))) {
                params.put("guid", LocalStorageUtils.retrieveOrCreateGuid(activity, originGuid));
            }
        }
        params.put("game_id", ContextUtils.getGameId());
    }

    /**
     * Builds a copy for logging and monitoring only, leaving the sent map untouched. An
     * insertion-ordered map keeps the caller's order. The value of any key containing "password"
     * in any letter case, such as "new_password", becomes asterisks.
     */
    private static String describeParams(Map<String, String> params) {
        Map<String, String> described = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            boolean masked = key != null && key.toLowerCase(Locale.ROOT).contains("password");
            described.put(key, masked ? "******" : entry.getValue());
        }
        return described.toString();
    }

    /**
     * Uses the client endpoint.
     */
    public static void sendRequest(Map<String, String> params, ResultCallback callback) {
        PassportRequest.sendRequest(params, false, callback);
    }

    public static void sendRequest(Map<String, String> params, boolean requestServerEndpoint, ResultCallback callback) {
        // Common parameters go in before logging and signing, so both the log and the signature
        // include them.
        PassportRequest.addCommonParams(params);

        String url = requestServerEndpoint ? RuntimeConstantsUtils.getPassportServerEndpoint() : RuntimeConstantsUtils.getPassportClientEndpoint();

        LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("Request URL: %s \n Request parameters: %s", url, describeParams(params)));

        //Rum服务调用监控添加
        final String method = params.containsKey("method") ? params.get("method") : "passport-request";
        // These finals are captured so both listeners report the same method, masked parameters,
        // request id and start time; method falls back to "passport-request" when the map has no
        // method key.
        final String requestParams = describeParams(params);
        final String requestId = DeviceUtils.createUuid();
        final String source = "sdk";
        final long startTime = System.currentTimeMillis();

        CGJsonRequest jsonRequest = new CGJsonRequest(
                url,
            params,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String succStatus = "success";
                    int responseCode = 0; //无效值
                    int responseSize = 0;//无效值
                    String responseBody = null;
                    try {
                        // A missing status, error or data field throws JSONException, which is
                        // reported as FailedToParseAccountResponse instead of a server error.
                        if (response.getInt("status") == 1) {
                            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "json request callback response = " + response.toString());
                            callback.onSuccess(response.getJSONObject("data"));
                        } else {
                            int errCode = response.getInt("error");
                            // Error code 9 gets its own IpStateLocked value; every other code goes
                            // through CGError.fromCode.
                            if(errCode == 9) {//ip已被锁定
                                callback.onError(CGError.IpStateLocked);
                            } else {
                                callback.onError(CGError.fromCode(errCode));
                            }
                        }
                        // Reached only when parsing succeeded, so after a parse failure the trace
                        // carries a null body.
                        responseBody = response.toString();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        callback.onError(CGError.FailedToParseAccountResponse);
                    } finally {
                        
                        // The finally block runs on both the success and parse-failure paths. The
                        // duration in milliseconds is narrowed to int.
                        long currentTime = System.currentTimeMillis();
                        int duration = (int) (currentTime - startTime);

                        // JSONObject.length counts top-level keys, not bytes, so a reply with
                        // status and data gives 2.
                        responseSize = response.length();

                        CGRum.getInstance().traceServiceMonitoring(method, url,  succStatus, duration, responseCode,
                                responseSize,requestParams,requestId, source, startTime, currentTime ,responseBody );
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every transport failure, whatever its cause, becomes
                    // FailedToConnectToAccountServer; the callback runs before the trace is
                    // recorded.
                    error.printStackTrace();
                    callback.onError(CGError.FailedToConnectToAccountServer);

                    String failStatus = "failure";
                    int responseCode = 0;
                    int responseSize = 0;//网络异常，无返回数据
                    long currentTime = System.currentTimeMillis();
                    int duration = (int) (currentTime - startTime);
                    String responseBody = null;
                    
                    CGRum.getInstance().traceServiceMonitoring(method, url,  failStatus, duration, responseCode,
                            responseSize,requestParams,requestId, source, startTime, currentTime ,responseBody );
                }
            }
        );
        // The signature covers the final map, including the common parameters added above, and
        // travels as the request's auth value.
        String signature = ContextUtils.makeSignatureV3(params);
        jsonRequest.setAuth(signature);
        // A 20-second initial timeout with one retry.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));

        // Queued asynchronously; results arrive later through the two listeners.
        NetworkUtils.add(jsonRequest);
    }
}
