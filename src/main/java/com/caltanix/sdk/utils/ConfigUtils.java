/*
 * Loads the SDK configuration and keeps the device clock calibrated against a server timestamp.
 * Both loadConfig overloads compute an MD5 identity from game id, environment, config version and
 * game version. When a backup endpoint is set, they ping the primary host and block until the ping
 * callback decides whether to switch to the backup. They then serve the cached config when its
 * stored identity matches, and otherwise obtain a fresh one: the first overload fetches it through
 * loadRemoteConfig, which also refreshes after a cache hit, and the second decrypts a
 * caller-supplied string. A remote fetch signs its parameters with makeSignature, caches the
 * result with the identity, reports RUM timing and arms a TimerHandler message so handleCalibrate
 * repeats every five minutes.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.diandian.sdk.ddvolley.DefaultRetryPolicy;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {

    private static final String LOG_TAG = ConfigUtils.class.getSimpleName();
    private static final String KEY_CONFIG_META_ID = "config_meta_id";
    private static final String KEY_CONFIG = "config_set";

    /**
     * Recomputed at the start of each loadConfig call; loadRemoteConfig stores whatever value it
     * holds when a response arrives under KEY_CONFIG_META_ID, so a later load with identical
     * inputs takes the cache path.
     */
    private static String configMetaID;
    /**
     * Null until some load succeeds; each successful cache read, remote response or error-path
     * fallback replaces it with a new object, which getConfigSet hands out directly.
     */
    private static JSONObject configSet;
    /**
     * 300 * 1000 ms is 300,000 ms, five minutes between calibration requests.
     */
    private static final long CALIBRATE_INTERVAL = 300 * 1000;
    /**
     * Created during class initialisation with the no-argument Handler constructor, which binds to
     * the Looper of the initialising thread, so the class must first be used on a thread that has
     * one.
     */
    private static TimerHandler mTimerHandler = new TimerHandler();

    private static CGLogUtil mLogUtil = new CGLogUtil("core", LOG_TAG);


    private static String getConfigMetaID(String gameId, String environment, String version,
                                          String gameVersion) {
        // Example: "g1", "sandbox", "4.0", "1.2" become "g1-sandbox-4.0-1.2" before hashing; a
        // null part is formatted as "null", and changing any part yields a different identity and
        // so invalidates the cache.
        String hash = String.format("%s-%s-%s-%s", gameId, environment, version, gameVersion);
        return DeviceUtils.md5(hash);
    }

    public static JSONObject getConfigSet() {
        // Returns the shared object itself, or null if no load has succeeded yet.
        return configSet;
    }


    /**
     * Requests the server time, records it as the APK open time and forwards a positive value to
     * the analytics calibrator; it then arms the timer, whose handler calls back here, forming a
     * repeating five-minute loop.
     */
    public static void handleCalibrate() {
        CGJsonRequest cgJsonRequest = new CGJsonRequest(Request.Method.GET,
                "https://devops-ts.game-sdk.example/ts", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject repJson) {
                try {
                    // getLong throws if "ts" is missing or not numeric; the catch below then skips
                    // saving the open time entirely.
                    long ts = repJson.getLong("ts");
                    // A non-positive timestamp falls back to the local clock so an open time is
                    // always stored when "ts" parses.
                    SystemUtil.saveApkOpenTime(ts > 0 ? ts : System.currentTimeMillis());
                    if (ts > 0) {
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.d)
                                .logs("current calibrate time: " + ts)
                                .build());
                        // The analytics class and its calibrateTime(long) method are looked up by
                        // name, so this compiles without that library on the classpath.
                        ReflectionUtils.invokeStaticMethod("cn.thinkingdata.android.ThinkingAnalyticsSDK", "calibrateTime", new Class[]{long.class}, ts);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("time calibrate error!")
                        .build());
            }
        });

        // 2500 ms per attempt, up to 2 retries and a backoff multiplier of 1.0, so at most three
        // attempts with a constant 2.5 s timeout.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 2, 1.0f);
        cgJsonRequest.setRetryPolicy(retryPolicy);
        NetworkUtils.add(cgJsonRequest);
        // Runs right after queueing, independent of the request outcome; the hasMessages guard
        // keeps only one pending tick even though loadRemoteConfig arms the same timer.
        if (mTimerHandler != null && !mTimerHandler.hasMessages(0)) {
            mTimerHandler.sendEmptyMessageDelayed(0, CALIBRATE_INTERVAL);
        }
    }


    /**
     * Synchronized on ConfigUtils.class; the wait below releases that same monitor, which lets the
     * ping callback enter its synchronized block and wake this thread. A cache hit calls
     * listener.onSuccess synchronously and then starts a remote refresh, so the listener can be
     * called twice.
     */
    public synchronized static void loadConfig(final OnLoadConfigListener listener) {
        try {
            // read config from local storage
            String localConfigMetaID = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), KEY_CONFIG_META_ID, null);
            String localConfig = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), KEY_CONFIG, null);
            configMetaID = getConfigMetaID(ContextUtils.getGameId(),
                    RuntimeConstantsUtils.getEnvironment(),
                    RuntimeConstantsUtils.getConfigVersion(),
                    DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity()));
            String configbackup = RuntimeConstantsUtils.getConfigEndpointBackup();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("configbackup:"+configbackup)
                    .build());
            // The reachability probe runs only when a backup endpoint exists; without one, the
            // primary endpoint is always used.
            if (!TextUtils.isEmpty(configbackup)) {
                String configurl = RuntimeConstantsUtils.getConfigEndpoint(RuntimeConstantsUtils.getEnvironment());
                String[] url = configurl.split("/");
                if (url.length > 0) {
                    SystemUtil.ping(new SystemUtil.pingCallBack() {
                                        @Override
                                        public void connect(boolean connect) {
                                            // Only a failed ping changes anything: the backup flag
                                            // is set before the waiting thread is woken, so
                                            // loadRemoteConfig sees it.
                                            if (!connect) {
                                                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                                        .logLevel(CGLog.LogLevel.d)
                                                        .logs("connect:"+connect)
                                                        .build());
                                                RuntimeConstantsUtils.setUseBackup(true);
                                            }
                                            // Notification happens for both outcomes; otherwise
                                            // the caller would stay blocked after a successful
                                            // ping.
                                            synchronized (ConfigUtils.class) {
                                                ConfigUtils.class.notifyAll();
                                            }
                                        }

                                    }
                            , url[2]);
                    try {
                        // Blocks the calling thread until the ping callback runs its notifyAll.
                        synchronized (ConfigUtils.class) { // 同步等待
                            ConfigUtils.class.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The cache is used only when the computed identity, the stored identity and the
            // stored config all exist and the two identities match; for example, a game version
            // update changes the identity and forces the remote branch.
            if (configMetaID == null || localConfigMetaID == null || localConfig == null
                    || !configMetaID.equals(localConfigMetaID)) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("loadRemoteConfig")
                        .build());
                loadRemoteConfig(listener);
            } else {
                // Corrupt cached JSON throws here, and the catch below falls back to a remote
                // fetch.
                configSet = new JSONObject(localConfig);
                SystemUtil.saveApkOpenTime(System.currentTimeMillis());
                listener.onSuccess(configSet);
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("load config from cache success")
                        .build());
                // refresh the cached config from the server as well
                loadRemoteConfig(listener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadRemoteConfig(listener);
        }

    }


    /**
     * Posts the signed request parameters to the primary or backup endpoint. On success it stores
     * and returns the config. On a non-1 status it reports InvalidConfigRequestData, and on any
     * exception in the handler it reports FailedToParseConfig. On a network error it falls back to
     * the raw cached config, if any.
     */
    private static void loadRemoteConfig(final OnLoadConfigListener listener) {
        final Activity currentActivity = ContextUtils.getCurrentActivity();
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", ContextUtils.getGameId());
        params.put("version", configVersion);
        params.put("environment", RuntimeConstantsUtils.getEnvironment());
        String gameVersion = DeviceUtils.getGameVersionName(currentActivity);
        // Only the request parameter gets the "0.0.1" default; the cache identity is built from
        // the raw game version.
        params.put("game_version", TextUtils.isEmpty(gameVersion) ? "0.0.1" : gameVersion);
        params.put("android_id", DeviceUtils.getAndroidId(currentActivity));
        params.put("device", RuntimeConstantsUtils.getPlatform());
        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("loadRemoteConfig")
                .eTag("install-fpcs-request")
                .eventParams(params.toString())
                .logs(LogUtil.getJsonFormat(params.toString(), "Request for game config, parameters: "))
                .build());

        // Evaluated when the request is built, so it reflects the backup flag set by the preceding
        // ping.
        final String rumServiceUrl = RuntimeConstantsUtils.isUseBackup() ?
                RuntimeConstantsUtils.getConfigEndpointBackup() :
                RuntimeConstantsUtils.getConfigEndpoint(RuntimeConstantsUtils.getEnvironment());
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("Request for game config, url: " + rumServiceUrl)
                .build());
        // The serialized parameter map is reported as the RUM target-user field for every outcome
        // of this request.
        final String rumTargetUserId = params.toString();
        final String rumRequestId = UUID.randomUUID().toString();
        // nanoTime is monotonic, so the difference to the response time measures elapsed time
        // independent of wall-clock changes.
        final long rumRequestTs = System.nanoTime();
        final CGJsonRequest configRequest = new CGJsonRequest(Request.Method.POST,
                rumServiceUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only status 1 counts as success; a missing "status" throws and is
                            // handled by the catch below as a parse failure.
                            if (response.getInt("status") == 1) {
                                long rumResponseTs = System.nanoTime();

                                int rumCostMS = 0;
                                // A server-reported network time takes precedence over the locally
                                // measured one.
                                if (response.has("network_time_ms")) {
                                    rumCostMS = (int) response.getLong("network_time_ms");
                                } else {
                                    // Example: a difference of 1,500,000,000 ns divided by
                                    // 1,000,000 gives 1500 ms.
                                    rumCostMS = Math.abs((int) ((rumResponseTs - rumRequestTs) / 1000000));
                                }
                                // JSONObject.length counts top-level keys, so the reported size is
                                // a key count rather than a byte count.
                                int rumResponseSize = response.length();
                                CGRum.getInstance().traceServiceMonitoring("request_config", rumServiceUrl, "success", rumCostMS,
                                        0, rumResponseSize, rumTargetUserId,
                                        rumRequestId, "sdk", rumRequestTs, rumResponseTs, null);

                                // Config versions "3.0" and "4.0" carry an encrypted string under
                                // config_set plus a "ts" field; any other version carries
                                // config_set as a plain JSON object.
                                if ("4.0".equals(configVersion) || "3.0".equals(configVersion)) {
                                    String cipher = response.getString(KEY_CONFIG);
                                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                            .logLevel(CGLog.LogLevel.d)
                                            .logs("cipher:"+cipher)
                                            .build());
                                    // A missing "ts" throws here, before decryption, and ends in
                                    // FailedToParseConfig.
                                    long ts = response.getLong("ts");
                                    //事件统计校正时间
                                    SystemUtil.saveApkOpenTime(ts > 0 ? ts : System.currentTimeMillis());
                                    if (ts > 0) {
                                        ReflectionUtils.invokeStaticMethod("cn.thinkingdata.android.ThinkingAnalyticsSDK", "calibrateTime", new Class[]{long.class}, ts);
                                    }
                                    // Same single-pending-message guard as in handleCalibrate, so
                                    // this path starts the calibration loop if it is not already
                                    // running.
                                    if (mTimerHandler != null && !mTimerHandler.hasMessages(0)) {
                                        mTimerHandler.sendEmptyMessageDelayed(0, CALIBRATE_INTERVAL);
                                    }

                                    // Decrypted with the game key; the resulting text must be a
                                    // JSON object or the next parse throws.
                                    String plainText = DeviceUtils.decryptAES(cipher, ContextUtils.getGameKey());
                                    mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                            .logType(CGLog.LogType.rum)
                                            .logLevel(CGLog.LogLevel.d)
                                            .methodName("loadRemoteConfig")
                                            .eTag("install-fpcs-request")
                                            .eventParams(params.toString())
                                            .logs("config response"+plainText)
                                            .build());
                                    configSet = new JSONObject(plainText);
                                } else {

                                    configSet = response.getJSONObject(KEY_CONFIG);
                                }

                                // The cache is written only after the config parsed successfully.
                                // The identity saved is the configMetaID current when the response
                                // is handled.
                                LocalStorageUtils.save(currentActivity, KEY_CONFIG, configSet.toString());
                                LocalStorageUtils.save(currentActivity, KEY_CONFIG_META_ID, configMetaID);

                                // Any exception thrown by the listener here is caught below and
                                // turns into an onError call after onSuccess.
                                listener.onSuccess(configSet);

                            } else {

                                // Failure branch: the server answered, but with a status other
                                // than 1.
                                long rumResponseTs = System.nanoTime();

                                int rumCostMS = 0;
                                if (response.has("network_time_ms")) {
                                    rumCostMS = (int) response.getLong("network_time_ms");
                                } else {
                                    rumCostMS = Math.abs((int) ((rumResponseTs - rumRequestTs) / 1000000));
                                }
                                int rumResponseSize = response.length();
                                CGRum.getInstance().traceServiceMonitoring("request_config", rumServiceUrl, "failure", rumCostMS,
                                        0, rumResponseSize, rumTargetUserId,
                                        rumRequestId, "sdk", rumRequestTs, rumResponseTs, response.toString());
                                mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .methodName("loadRemoteConfig")
                                        .eTag("install-fpcs-request")
                                        .eventParams(params.toString())
                                        .errorCode(CGError.InvalidConfigRequestData.getErrCode())
                                        .logs(LogUtil.getJsonFormat(response.toString(), "Invalid configuration response: "))
                                        .build());
                                listener.onError(CGError.InvalidConfigRequestData);
                            }
                        } catch (Exception e) {
                            // Reached for missing fields, decryption or JSON failures, and
                            // exceptions thrown from listener.onSuccess.
                            e.printStackTrace();

                            long rumResponseTs = System.nanoTime();
                            // Always uses the local elapsed time, since the response may not be
                            // usable.
                            int rumCostMS = Math.abs((int) ((rumResponseTs - rumRequestTs) / 1000000));
                            // The size is reported as zero because the response could not be
                            // processed.
                            int rumResponseSize = 0;

                            CGRum.getInstance().traceServiceMonitoring("request_config", rumServiceUrl, "failure", rumCostMS,
                                    0, rumResponseSize, rumTargetUserId,
                                    rumRequestId, "sdk", rumRequestTs, rumResponseTs,
                                    String.format("failure:%s,%s", CGError.InvalidConfigRequestData, e.toString()));
                            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("loadRemoteConfig")
                                    .eTag("sdk-exception")
                                    .eventParams(params.toString())
                                    .errorCode(CGError.FailedToParseConfig.getErrCode())
                                    .logs("configuration request exception: " + e.getMessage())
                                    .build());
                            listener.onError(CGError.FailedToParseConfig);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure after the retry policy is exhausted: the cache is served without
                // checking its stored identity, so a config cached for another game version can
                // still be returned.
                mLogUtil.logToTerminal(mLogUtil.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("loadRemoteConfig")
                        .eTag("sdk-exception")
                        .eventParams(params.toString())
                        .logs("load config error errorMsg: " + error.toString())
                        .build());
                String localConfig = LocalStorageUtils.retrieve(currentActivity, KEY_CONFIG, null);
                // With no cached config there is nothing to fall back on, so the connection error
                // is reported instead.
                if (localConfig != null) {
                    try {
                        configSet = new JSONObject(localConfig);
                        listener.onSuccess(configSet);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.e)
                                .methodName("loadRemoteConfig")
                                .eTag("sdk-exception")
                                .eventParams(params.toString())
                                .errorCode(CGError.FailedToParseConfig.getErrCode())
                                .logs("load config from local cache" + localConfig)
                                .build());
                        // The cached text exists but is not valid JSON.
                        listener.onError(CGError.FailedToParseConfig);

                    }
                } else {
                    mLogUtil.logToTerminal(mLogUtil.setBuilder()
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .methodName("loadRemoteConfig")
                            .eTag("sdk-exception")
                            .eventParams(params.toString())
                            .errorCode(CGError.FailedToConnectToConfigServer.getErrCode())
                            .logs("Can neither load config from server nor load config from local cache")
                            .build());
                    listener.onError(CGError.FailedToConnectToConfigServer);
                }
            }
        });

        // The signature is computed over the same parameter map that is sent, so the two must stay
        // in step if parameters change.
        configRequest.setAuth(makeSignature(params));
        // 20,000 ms per attempt with one retry, so at most two attempts of 20 s each.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 1, 1.0f);
        configRequest.setRetryPolicy(retryPolicy);
        NetworkUtils.add(configRequest);
    }


    /**
     * Builds the auth value: values are ordered by their keys' natural string order, each followed
     * by "#", and the game key is appended before hashing. Example: {game_id: "g1", version:
     * "4.0"} gives "g1#4.0#" plus the key, and the result is "FP g1:" plus its MD5. Key names are
     * not hashed, and a null value contributes "null".
     */
    public static String makeSignature(Map<String, String> params) {
        TreeSet<String> sortedKey = new TreeSet<>(params.keySet());
        String beforeHash = "";
        for (String key : sortedKey) {
            beforeHash += params.get(key)
                    + "#";
        }
        beforeHash += ContextUtils.getGameKey();
        return "FP " + ContextUtils.getGameId()
                + ":"
                + DeviceUtils.md5(beforeHash);
    }

    /**
     * Cache-hit results are delivered synchronously inside loadConfig; remote results arrive later
     * through the request callbacks.
     */
    public interface OnLoadConfigListener {
        void onSuccess(JSONObject configSet);

        void onError(CGError cgError);
    }


    /**
     * Any message triggers a calibration, which arms the next message, keeping the five-minute
     * cycle going.
     */
    static class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            handleCalibrate();
        }
    }
        /**
         * Variant that takes an encrypted config from the caller instead of fetching one. It never
         * calls loadRemoteConfig or writes the cache, so the cache branch serves only a config
         * saved earlier by a remote fetch with matching identity. Results are marked with
         * sdk_inited: false for a freshly decrypted config and true for a cached one.
         */
        public synchronized static void loadConfig(final String config, final OnLoadConfigListener listener) {
            try {
                String localConfigMetaID = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), KEY_CONFIG_META_ID, null);
                String localConfig = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), KEY_CONFIG, null);
                configMetaID = getConfigMetaID(ContextUtils.getGameId(),
                        RuntimeConstantsUtils.getEnvironment(),
                        RuntimeConstantsUtils.getConfigVersion(),
                        DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity()));
                String configbackup = RuntimeConstantsUtils.getConfigEndpointBackup();
                if (!TextUtils.isEmpty(configbackup)) {
                    final String configurl = RuntimeConstantsUtils.getConfigEndpoint(RuntimeConstantsUtils.getEnvironment());
                    final String[] url = configurl.split("/");
                    if (url.length > 0) {
                        SystemUtil.ping(new SystemUtil.pingCallBack() {
                                            @Override
                                            public void connect(boolean connect) {
                                                if (!connect) {
                                                    // The flag is set before notifyAll, so it is visible
                                                    // once the waiting caller resumes.
                                                    RuntimeConstantsUtils.setUseBackup(true);
                                                    mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                                            .logType(CGLog.LogType.rum)
                                                            .logLevel(CGLog.LogLevel.d)
                                                            .methodName("loadConfig")
                                                            .eTag("install-fpcs-use-backupurl")
                                                            .eventParams(configurl)
                                                            .logs("use backup url as for net is unavailable")
                                                            .build());
                                                }
                                                synchronized (ConfigUtils.class) {
                                                    ConfigUtils.class.notifyAll();
                                                }
                                            }

                                        }
                                , url[2]);
                        try {
                            synchronized (ConfigUtils.class) { // 同步等待
                                ConfigUtils.class.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (configMetaID == null || localConfigMetaID == null || localConfig == null
                        || !configMetaID.equals(localConfigMetaID)) {
                    // The supplied string is decrypted only when the cache cannot be used; a
                    // matching cache ignores the argument.
                    String decryptedConfigStr = DeviceUtils.decryptAES(config, ContextUtils.getGameKey());
                    // Plain substring check: any occurrence of "sandbox" anywhere in the decrypted
                    // text rejects it for production, and the same applies to "production" under
                    // sandbox below. Other environments skip both checks.
                    if ((RuntimeConstantsUtils.getEnvironment()).equals("production")) {
                        if (decryptedConfigStr.contains("sandbox")) {
                            listener.onError(CGError.ProConfigWrongEnviroment);
                            return;
                        }
                    }

                    if ((RuntimeConstantsUtils.getEnvironment()).equals("sandbox")) {
                        if (decryptedConfigStr.contains("production")) {
                            listener.onError(CGError.ProConfigWrongEnviroment);
                            return;
                        }
                    }

                    configSet = new JSONObject(decryptedConfigStr);
                    // Marks a config that was freshly decrypted rather than served from the cache.
                    configSet.put("sdk_inited", false);
                    SystemUtil.saveApkOpenTime(System.currentTimeMillis());
                    listener.onSuccess(configSet);
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("load pro config from success")
                            .build());
                } else {
                    configSet = new JSONObject(localConfig);
                    // Marks a config served from the cache, in contrast to the fresh path above.
                    configSet.put("sdk_inited", true);
                    SystemUtil.saveApkOpenTime(System.currentTimeMillis());
                    listener.onSuccess(configSet);
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("load config from cache success")
                            .build());
                }

            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(CGError.ProConfigEmptyError);
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs(LogUtil.getJsonFormat(CGError.ProConfigEmptyError.toJsonString(), "ProConfigEmptyError:"))
                        .build());
            }
        }
}
