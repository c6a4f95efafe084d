/*
 * Runs an Android game SDK's startup and lifetime through static state and static methods.
 * onCreate wires the first activity: it reads the environment from manifest meta data, registers a
 * connectivity receiver and activity lifecycle callbacks, and sets up RUM and TGA from the bundled
 * ddCommon.json asset. install then decrypts the game id and key from that asset. If no embedded
 * pro config is present it loads the remote config at once; otherwise it may wait for the first
 * network check and load the embedded config offline. handleInstallConfig creates the listed
 * modules by reflection and sets one of the two installed flags. Until a flag is set, lifecycle
 * and similar events wait in a job queue, which is replayed at install; after that, calls are
 * forwarded to the enabled modules.
 */
package com.caltanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.bi.events.BiKpiSessionStartEvent;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.CGJsonCommonRequest;
import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.internal.EnabledModules;
import com.caltanix.sdk.internal.JobQueue;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.utils.ConfigUtils;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceInfo;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LibIOUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.PermissionUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SuperDialog;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;
import com.diandian.sdk.ddvolley.NetworkResponse;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK facade for mobile games.
 */
public class CGSdk {

    private static final String logTag = "CGSdk";

    /**
     * Written only by setGameLanguage. It holds null when the chosen language has no mapped code.
     */
    private static String gameLanguageCode;
    /**
     * Embedded config text stored by installWithProConfig and handed to ConfigUtils.loadConfig on
     * the offline install path. The local variable of the same name in install shadows this field
     * and does not write it.
     */
    private static String proConfig;
    /**
     * Set at the end of setupWithActivity. Every lifecycle callback compares the activity's class
     * name with it and returns early while it is empty or different, so only the launch activity
     * drives module events.
     */
    private static String launchActivityName;
    /**
     * Becomes true when the launch activity starts and false when it stops. It does not change on
     * pause or resume.
     */
    private static boolean inForeground = false;
    /**
     * Listener of a pro install, kept so that onNetworkChanged can report the later online config
     * load to the same caller.
     */
    private static OnInstallSdkListener pendingInstallListener;
    /**
     * Saved together with installListener only while networkReady is false, so that
     * onNetworkChanged can call install again with the same arguments.
     */
    private static CGSettings installSettings;

    /**
     * Maps a module name to its config for modules that need a logged-in user. Each one is created
     * and initialized only when logNewUser or logUserLogin runs.
     */
    private final static Map<String, JSONObject> pendingModules = new HashMap<>();
    /**
     * Stays null unless setExtraPermission accepted a list. installWithConfig requests it before
     * install goes on.
     */
    private static ArrayList<String> extraPermissions = null;

    private static OnReceivePushNotificationListener pushNotificationListener = null;

    private static OnRequestPermissionListener permissionListener = null;

    private static OnReceiveMarketingMessageListener marketingListener = null;
    /**
     * Created once in setupWithActivity. Message 0 is posted five minutes after a network loss and
     * makes the handler broadcast ACTION_NETWORK_CHECK, which drives handleNetworkChange again.
     */
    private static Handler networkHandler = null;

    private static CGLogUtil logger = new CGLogUtil("core", logTag);

    /**
     * Holds jobs that runOrQueueJob receives before either installed flag is set. drainJobQueue
     * empties it once install succeeds.
     */
    private final static JobQueue jobQueue = new JobQueue();
    private final static EnabledModules enabledModules = new EnabledModules();
    private static String metaEnvironment = null;
    /**
     * True while a pro install waits for the first network check. It is cleared before install is
     * replayed, so that replay does not run twice.
     */
    private static boolean installPending = false;
    /**
     * Becomes true after the first result of handleNetworkChange, whether the network is missing
     * or a ping returns. Before that, install only records its arguments and a pro install is
     * deferred.
     */
    private static volatile boolean networkReady = false;
    private static OnInstallSdkListener installListener;
    private static IntentFilter connectivityIntentFilter;
    private static NetWorkCallBackImp netWorkCallBack;
    private static String unityVersion;
    /**
     * handleInstallConfig sets exactly one of these two flags. isModuleEnabled reads only
     * sdkInstalled, so after a pro install module APIs count as disabled until an online reload
     * sets sdkInstalled.
     */
    private static boolean sdkInstalled = false;
    private static boolean sdkProInstalled = false;

    private static List<String> socialBindList = new ArrayList<>();
    private static List<String> socialTypeList = new ArrayList<>();

    /**
     * Each callback first filters to the launch activity and then forwards the event to the
     * modules through runOrQueueJob, so events that arrive before install are replayed in order at
     * install time.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityCreated()").build());
        }

        @ApiAnnotation(clazz = "CGSdk")
        @Override
        public void onActivityDestroyed(Activity activity) {

            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityDestroyed()：" + (activity != null ? activity.getClass().getName() : "null")).build());

            // An empty name means setupWithActivity has not run yet; any other activity's events
            // are ignored.
            if (TextUtils.isEmpty(launchActivityName) || !(launchActivityName.equals(activity.getClass().getName()))) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityDestroyed()：return").build());
                return;
            }

            JSONObject apiTestMap = null;
            // A non-null log map is sent as a broadcast that carries the game id and app label,
            // and it is then cleared so the next destroy does not send it again.
            if ((apiTestMap = LogUtil.getLogMap()) != null) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("send api process test broadcast apiTestPrint mapcount123:" + apiTestMap.length()).build());
                Intent broadcast = new Intent("com.diandian.bitestswitch");
                broadcast.addCategory("bitestswitch");
                broadcast.putExtra("bi_test_file_path", apiTestMap.toString());
                broadcast.putExtra("game_id", ContextUtils.getGameId());
                try {
                    broadcast.putExtra("type", 1);
                    // If the label lookup fails, only the game name extra is missing; the
                    // broadcast is still sent.
                    broadcast.putExtra("game_name", activity.getPackageManager().getApplicationLabel(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                activity.sendBroadcast(broadcast);
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("apiTestPrint:" + apiTestMap.toString()).build());
                LogUtil.clearLogSet();
            }

            // Before install this job is queued like any other and runs only when the queue is
            // drained.
            runOrQueueJob(new JobQueue.Job() {
                @Override
                public void run() {
                    enabledModules.notifyDestroy();
                }
            });

            // Any failure here, such as a receiver that was never registered, is swallowed so
            // teardown continues.
            try {
                // The receiver was registered on the application context
                if (netWorkCallBack != null)
                    activity.getApplication().unregisterReceiver(netWorkCallBack);
            } catch (Exception e) {
            }
            // Clearing the current activity lets a later onCreate run setup again, because
            // onCreate returns early while an activity is stored.
            ContextUtils.setCurrentActivity(null);

            // The listeners are dropped and the callbacks removed. A pending network recheck is
            // removed too, so no broadcast is sent after teardown.
            pushNotificationListener = null;
            marketingListener = null;
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            if (networkHandler != null) {
                if (networkHandler.hasMessages(0)) {
                    networkHandler.removeMessages(0);
                }
            }
        }

        @ApiAnnotation(clazz = "CGSdk")
        @Override
        public void onActivityPaused(Activity activity) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityPaused()").build());

            if (TextUtils.isEmpty(launchActivityName) || !(launchActivityName.equals(activity.getClass().getName()))) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityPaused()：return").build());
                return;
            }
            // Only the foreground flag in ContextUtils changes on pause; inForeground changes on
            // start and stop.
            ContextUtils.setIsAppInForeground(false);
            runOrQueueJob(new JobQueue.Job() {
                @Override
                public void run() {
                    enabledModules.notifyPause();
                }
            });
        }

        @ApiAnnotation(clazz = "CGSdk")
        @Override
        public void onActivityResumed(Activity activity) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityResumed()").build());
            if (TextUtils.isEmpty(launchActivityName) || !(launchActivityName.equals(activity.getClass().getName()))) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityResumed()：return").build());
                return;
            }
            // The foreground flag is set before the resume job, so modules that resume, whether at
            // once or later from the queue, see the app as foreground.
            ContextUtils.setIsAppInForeground(true);
            ConfigUtils.handleCalibrate();
            runOrQueueJob(new JobQueue.Job() {
                @Override
                public void run() {
                    enabledModules.notifyResume();
                }
            });
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivitySaveInstanceState()").build());

        }

        @ApiAnnotation(clazz = "CGSdk")
        @Override
        public void onActivityStarted(Activity activity) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityStarted()").build());
            if (TextUtils.isEmpty(launchActivityName) || !(launchActivityName.equals(activity.getClass().getName()))) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityResumed()：return").build());
                return;
            }
            // Each start of the launch activity creates a new session id before the modules are
            // told.
            inForeground = true;
            ContextUtils.createSessionId();
            Intent intent = activity.getIntent();
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("CGSdk onStart intent action =  " + intent.getAction()).build());

            runOrQueueJob(new JobQueue.Job() {
                @Override
                public void run() {
                    enabledModules.notifyStart();
                }
            });
        }

        @ApiAnnotation(clazz = "CGSdk")
        @Override
        public void onActivityStopped(Activity activity) {

            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityStopped()：" + (activity != null ? activity.getClass().getName() : "null")).build());

            if (TextUtils.isEmpty(launchActivityName) || !(launchActivityName.equals(activity.getClass().getName()))) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityStopped()：return").build());
                return;
            }
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onStop()").build());

            // The session id is cleared inside the job, so before install the clear runs only when
            // the queue is drained.
            inForeground = false;
            runOrQueueJob(new JobQueue.Job() {
                @Override
                public void run() {
                    enabledModules.notifyStop();
                    ContextUtils.clearSessionId();
                }
            });
        }
    };

    /**
     * Is sdk foreground.
     *
     * @return true if sdk is foreground, otherwise false.
     */
    public static boolean isForeground() {
        // Reflects the launch activity's start and stop only; it is false until the first start.
        return inForeground;
    }

    /**
     * Supported game languages.
     */
    public enum CGLanguage implements Proguard {
        Arabic,
        Dutch,
        English,
        French,
        German,
        Indonesian,
        Italian,
        Japanese,
        Korean,
        Norwegian,
        Polish,
        Portuguese,
        Russian,
        SimplifiedChinese,
        Spanish,
        Swedish,
        Thai,
        TraditionalChinese,
        Turkish
    }

    /**
     * Interface for request permission listener.
     */
    public interface OnRequestPermissionListener extends Proguard {
        /**
         * Called when request permission result.
         *
         * @param result permission result
         */
        void onRequestPermissionResult(HashMap<String, Integer> result);
    }

    /**
     * Interface for receiving marketing message listener.
     */
    public interface OnReceiveMarketingMessageListener extends Proguard {
        /**
         * Called when receive marketing message.
         */
        void onReceiveMarketingMessage(String moduleName, String data, String nickname);
    }

    /**
     * Interface for receiving push notification listener.
     */
    public interface OnReceivePushNotificationListener extends Proguard {
        /**
         * Called when receive push notification.
         *
         * @param moduleName The module name.
         * @param message    The push notification.
         */
        void onReceivePushNotification(String moduleName, boolean isInApp, String message);

        /**
         * Push notification authorization status.
         *
         * @param isGrant true if push notification is grant, otherwise false.
         */
        void onNotificationAuthorizationStatus(boolean isGrant);

        /**
         * Called when push notification is ready.
         */
        void onPushRegisterReady(boolean exist, String source);

        /**
         * Called when push notification clickBack.
         *
         * @param message
         */
        void onPushNotificationClickBack(String message);
    }

    /**
     * Interface for install sdk listener.
     */
    public interface OnInstallSdkListener extends Proguard {
        /**
         * Called when install sdk success.
         */
        void onSuccess();

        /**
         * Called when install sdk error.
         *
         * @param error cggame error.
         */
        void onError(CGError error);
    }

    /**
     * The activity comes from ContextUtils, so onCreate must have run first. Without an activity,
     * the asset read throws and the listener receives ErrorUnspecific from the catch block.
     */
    @ApiAnnotation(clazz = "CGSdk")
    public static void install(CGSettings settings, OnInstallSdkListener listener) {
        Activity activity = ContextUtils.getCurrentActivity();
        try {

            // Recorded so that onNetworkChanged can call install again after the first network
            // check.
            if (!networkReady) {
                installListener = listener;
                installSettings = settings;
            }

            final InputStream instream = activity.getAssets().open("ddCommon.json");
            String commonJson = LibIOUtils.toString(instream, "UTF-8");
            String pkgName = activity.getPackageName();
            JSONObject jsonObject = new JSONObject(commonJson);
            // 获取加密的secret
            String secret = jsonObject.getString("secret");
            // The asset's secret is decrypted with a key built from the package name. The result
            // is JSON that holds game_id, game_key and one pro config entry per environment.
            String readableSecret = DeviceUtils.decryptAES(secret, String.format("%s..", pkgName));
            // 获取readableSecret中的gameid和gamekey
            String gameId = (new JSONObject(readableSecret)).getString("game_id");
            String gameKey = new JSONObject(readableSecret).getString("game_key");
            JSONObject androidJSON = jsonObject.getJSONObject("platform").getJSONObject("android");

            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(LogUtil.getJsonFormat(androidJSON.toString(), "androidJSON:")).build());

            // A backup endpoint is used only if the asset has an entry for the current environment
            // key, such as "sandbox".
            if (androidJSON.has("fpcs_url_backup")) {
                JSONObject configbackupJSON = androidJSON.getJSONObject("fpcs_url_backup");
                if (configbackupJSON.has(getMetaEnvironment())) {
                    setConfigEndpointBackup(configbackupJSON.getString(getMetaEnvironment()));
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("%s configbackup:%s", getMetaEnvironment(), configbackupJSON)).build());
                }
            }

            // For the production environment the key is proConfig_android_production. A missing
            // key makes getString throw JSONException, which ends in ErrorUnspecific.
            String proConfigKey = String.format("proConfig_android_%s", getMetaEnvironment());
            String proConfig = new JSONObject(readableSecret).getString(proConfigKey);
            // An empty pro config means the online path; any text selects the offline pro path.
            String gameType = TextUtils.isEmpty(proConfig) ? "online" : "offline";
            logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("install").eTag("install-call").currentState(gameType).logs(String.format("gameType:%s", gameType)).build());
            if (TextUtils.isEmpty(proConfig)) {
                installWithConfig(activity, gameId, gameKey, settings, listener);
            } else {
                installWithProConfig(activity, gameId, gameKey, settings, listener, proConfig);
            }
        } catch (Exception e) {
            // A missing asset gives ConfigFileNotExistError. Encoding or cipher failures give
            // ConfigFileParsingfailure. Anything else, JSON errors included, gives
            // ErrorUnspecific. The last two carry the exception message as extra.
            CGError ex = CGError.ErrorUnspecific;
            if (e instanceof IOException) {
                ex = CGError.ConfigFileNotExistError;
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(ex.toJsonString()).build());
            } else if (e instanceof UnsupportedEncodingException
                    || e instanceof NoSuchAlgorithmException
                    || e instanceof NoSuchPaddingException
                    || e instanceof InvalidKeyException
                    || e instanceof BadPaddingException
                    || e instanceof IllegalBlockSizeException) {
                ex = CGError.ConfigFileParsingfailure;
                ex.setExtra(e.getLocalizedMessage());
                logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m).methodName("install").eTag("sdk-exception").eventParams(settings.toString()).errorCode(ex.getErrCode()).logs(e.toString()).build());
            } else {
                ex = CGError.ErrorUnspecific;
                ex.setExtra(e.getLocalizedMessage());
                logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m).methodName("install").eTag("sdk-exception").eventParams(settings.toString()).errorCode(ex.getErrCode()).logs(e.toString()).build());
            }
            listener.onError(ex);
        }
    }

    /**
     * Requests any extra permissions, returns success at once when already installed, initializes
     * ContextUtils with the game credentials, and then loads either the embedded or the remote
     * config.
     */
    private static void installWithConfig(Activity activity, String gameId, String gameKey, CGSettings settings, OnInstallSdkListener listener) {
        if (listener == null) {
            new RuntimeException("exception:gamekitlistener is null");
        }
        if (extraPermissions != null && extraPermissions.size() > 0) {
            PermissionUtil.requestPermission(activity, extraPermissions);
        }

        // Only sdkInstalled is checked, so an SDK installed through the pro path goes through the
        // full install again.
        if (isSdkInstalled()) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs("CGSdk.install() is called more than once, please check your codes.").build());
            listener.onSuccess();
            return;
        }

        ContextUtils.initialize(activity, gameId, gameKey);
        RuntimeConstantsUtils.update(settings);
        // Save first launch time info if need
        LocalStorageUtils.saveFirstLaunchIfNeed(activity);

        Log.d(logTag, "netWorkChange ContextUtils.isOffLineMode()" + ContextUtils.isOffLineMode() + "SystemUtil.isNetWorkAvailable in：" + SystemUtil.isNetWorkAvailable);

        // The offline path needs both offline mode, which only installWithProConfig sets, and the
        // network flagged as unavailable; otherwise the remote config is loaded.
        if (ContextUtils.isOffLineMode() && !SystemUtil.isNetWorkAvailable) {
            Log.d(logTag, "netWorkChange ContextUtils.isOffLineMode() && !SystemUtil.isNetWorkAvailable in");

            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("network_change!!!NetworkUtils.isNetWorkAvailable").build());
            SystemUtil.isNetWorkAvailable = false;
            ConfigUtils.loadConfig(proConfig, new ConfigUtils.OnLoadConfigListener() {
                @Override
                public void onSuccess(JSONObject configDict) {
                    // The third argument of handleInstallConfig is the inverse of sdk_inited. A
                    // config with sdk_inited true passes false and takes the normal installed
                    // branch. A config without the key, or with false, passes true and takes the
                    // pro branch.
                    boolean inited = true;
                    if (configDict.has("sdk_inited")) {
                        try {
                            inited = !configDict.getBoolean("sdk_inited");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    VerificationUtils.FunctionSendToPc("result", "offline Success to Pro Install GameKit SDK", 1);

                    handleInstallConfig(configDict, listener, inited);


                }

                @Override
                public void onError(CGError error) {
                    VerificationUtils.FunctionSendToPc("result", "offline Failed to install GameKit SDK:" + error.toJsonString(), 0);
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Failed to install GameKit SDK, error: " + error.toJsonString()).build());
                    listener.onError(error);
                }
            });
            return;
        }

        Log.d(logTag, "netWorkChange out");
        // The remote config always goes through the normal branch of handleInstallConfig.
        ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener() {
            @Override
            public void onSuccess(JSONObject configDict) {

                handleInstallConfig(configDict, listener, false);
            }

            @Override
            public void onError(CGError error) {
                VerificationUtils.FunctionSendToPc("result", "Failed to install GameKit SDK：" + error.toJsonString(), 0);
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Failed to install GameKit SDK, error: " + error.toJsonString()).build());
                listener.onError(error);
            }
        });
    }

    /**
     * Offline mode is set even when the config is empty. When the first network check has already
     * run, install goes on now; otherwise onNetworkChanged resumes it through installPending.
     */
    private static void installWithProConfig(Activity activity, String gameId, String gameKey, CGSettings settings, OnInstallSdkListener listener, String proConfigStr) {
        ContextUtils.setIsOffLineMode(true);
        if (TextUtils.isEmpty(proConfigStr)) {
            listener.onError(CGError.ProConfigEmptyError);
            return;
        }
        pendingInstallListener = listener;
        proConfig = proConfigStr;
        if (networkReady) {
            installWithConfig(activity, gameId, gameKey, settings, listener);
        } else {
            installPending = true;
        }
    }

    /**
     * Applies a loaded config. It sets the log whitelist, creates every listed module, defers
     * those that need login, reports a push-opened launch, and then sets an installed flag and
     * releases the queued jobs. Any JSON error ends in SdkNotInstall.
     */
    private static void handleInstallConfig(JSONObject configDict, OnInstallSdkListener listener, boolean isProConfig) {
        try {
            if (configDict.has("config")) {
                JSONObject configJson = configDict.getJSONObject("config");
                if (configJson != null && configJson.has("log_white_list")) {
                    JSONArray logWhileListArray = configJson.getJSONArray("log_white_list");
                    String androidId = DeviceUtils.getAndroidId(ContextUtils.getCurrentActivity());
                    String versionName = DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity());
                    // The whitelist is reset and then matched against the array's JSON text. "all"
                    // or "ALL", the quoted Android id, or the quoted version name switches logging
                    // on. For example, ["1.2.0"] matches version name 1.2.0 through the text
                    // "\"1.2.0\"".
                    LogUtil.setInWhileList(false);
                    logger.setInWhileList(false);
                    String strWhileList = logWhileListArray.toString();
                    if (strWhileList.contains("\"all\"") || strWhileList.contains("\"ALL\"")) {
                        logger.setInWhileList(true);
                        LogUtil.setInWhileList(true);
                    } else if (!TextUtils.isEmpty(androidId) && strWhileList.contains(String.format("\"%s\"", androidId))) {
                        logger.setInWhileList(true);
                        LogUtil.setInWhileList(true);
                    } else if (!TextUtils.isEmpty(versionName) && strWhileList.contains(String.format("\"%s\"", versionName))) {
                        logger.setInWhileList(true);
                        LogUtil.setInWhileList(true);
                    }
                }
            }
            // Start all modules
            JSONArray moduleList = configDict.getJSONArray("modules");
            // 回传模块的列表给平台
            VerificationUtils.FunctionSendToPc("modules_list", moduleList.toString(), 0);
            // Every listed name must also be a top-level object in the config. Otherwise
            // getJSONObject throws and the whole install fails, while the modules created so far
            // stay enabled.
            for (int i = 0; i < moduleList.length(); i++) {
                String moduleName = moduleList.getString(i);
                JSONObject moduleConfig = configDict.getJSONObject(moduleName);
                BaseModule module = null;
                // A module class that cannot be found or loaded is only logged and skipped;
                // install still succeeds without it.
                try {
                    module = createModule(moduleName);
                } catch (Exception e) {
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("%s module init fail，check config again - ClassNotFoundException", moduleName)).build());
                }
                if (module != null) {
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("%smode has config", module.getModuleName())).build());
                    // Modules that need login get only their config stored now; they are created
                    // once a user id is known.
                    if (!module.isUserLoginRequired()) {
                        module.initialize(moduleConfig);
                        enabledModules.put(moduleName, module);
                    } else {
                        // Initialized once the user logs in
                        pendingModules.put(moduleName, moduleConfig);
                    }
                }
            }
            logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.w).methodName("modulesInitFormConfig").eTag("install-call").currentState(SystemUtil.isNetWorkAvailable ? "online" : "offline").logs(String.format("GameKit SDK version:%s Enabled modules: %s Pending modules: %s", getSdkVersion(), enabledModules.keySet(), pendingModules.keySet())).build());
            // onCreate sets this flag when the app was opened from a push. It is reported through
            // the optional helper by reflection and then reset to false, so the next install does
            // not report it again.
            boolean pushOpen = LocalStorageUtils.retrieveBoolean(ContextUtils.getCurrentActivity(), "push_reback_open", false);
            if (pushOpen) {
                try {
                    logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("modulesInitFormConfig").eTag("install-call").logs("pushOpen:" + pushOpen).build());
                    ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.caffeine.fcm.CGFcmHelper", "caffeinePushEventReport", new Class[]{String.class}, new Object[]{"open"});
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("push back open").build());

                    LocalStorageUtils.wipe(ContextUtils.getCurrentActivity(), "push_reback_open");
                    LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "push_reback_open", false);
                    LocalStorageUtils.retrieveBoolean(ContextUtils.getCurrentActivity(), "push_reback_open", false);
                } catch (Exception e) {
                    logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("modulesInitFormConfig").eTag("sdk-exception").logs(String.format("tag:%s,%s", logTag, e.getMessage())).build());
                }
            }
            // On the pro branch sdkInstalled stays false. The listener is called before the queued
            // jobs run, while the normal branch drains first.
            if (isProConfig) {
                sdkProInstalled = true;
                sdkInstalled = false;
                VerificationUtils.FunctionSendToPc("result", "Success to Install GameKit SDK", 1);
                listener.onSuccess();
                drainJobQueue();
                notifyModulesNetworkState(SystemUtil.isNetWorkAvailable);
                return;
            }
            // The normal branch runs only while sdkInstalled is false. A later call still
            // initializes the modules again, but it does not notify the listener a second time.
            if (!isSdkInstalled()) {
                sdkProInstalled = false;
                sdkInstalled = true;
                drainJobQueue();
                VerificationUtils.FunctionSendToPc("result", "Success to Install GameKit SDK", 1);
                listener.onSuccess();
                notifyModulesNetworkState(SystemUtil.isNetWorkAvailable);

                // Check version
                checkGameVersion(configDict);
            }
        } catch (Exception e) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("The configuration document is not in a well format.").build());
            e.printStackTrace();
            listener.onError(CGError.SdkNotInstall);
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("The configuration error" + e.getMessage()).build());
        }
    }

    /**
     * Modules receive the state that SystemUtil currently holds, both at install and on each
     * network change.
     */
    private static void notifyModulesNetworkState(boolean available) {
        enabledModules.notifyNetWorkConnection(available);
    }

    private static void checkGameVersion(JSONObject configDict) {
        String environment = RuntimeConstantsUtils.getEnvironment();
        if (environment.equals(CGSettings.EnviromentType.Production.name().toLowerCase())) {
            try {
                String gameVersionName = DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity());
                String sdkVersion = getSdkVersion();
                JSONObject configJSON = configDict.getJSONObject("config");
                logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("checkGameVersion").eTag("checkGameVersion").eventParams(configJSON.toString()).logs(String.format("Game versionName: %s\nGameKit SDK version: %s\nGameKit SDK configDict: %s", gameVersionName, sdkVersion, configJSON.toString())).build());
                // Check sdk version.
                if (configJSON.has("verified_sdk_version")) {
                    JSONArray verifiedSdkVersion = configJSON.getJSONArray("verified_sdk_version");
                    if (!(verifiedSdkVersion.toString().contains("all")) && !(verifiedSdkVersion.toString().contains(String.format("\"%s\"", sdkVersion)))) {
                        showVersionWarning("GameKit SDK");
                        return;
                    }
                } else {
                    // A config without the list counts as unverified and shows the warning.
                    showVersionWarning("GameKit SDK");
                    return;
                }
                // Check game version.
                if (configJSON.has("verified_version")) {
                    JSONArray verifiedGameVersion = configJSON.getJSONArray("verified_version");
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Game Version:" + String.format("\"%s\"", gameVersionName)).build());
                    if (!(verifiedGameVersion.toString().contains("all")) && !(verifiedGameVersion.toString().contains(String.format("\"%s\"", gameVersionName)))) {
                        showVersionWarning("Game");
                        return;
                    }
                } else {
                    showVersionWarning("Game");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("The configuration error" + e.getMessage()).build());
            }
        }
    }

    /**
     * Shows a modal warning on the current activity; the button listener only logs and changes
     * nothing.
     */
    private static void showVersionWarning(String info) {

        SuperDialog.onDialogClickListener listener = new SuperDialog.onDialogClickListener() {
            @Override
            public void click(boolean isOK, int which) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onDialogClickListener click cancel.").build());
            }
        };

        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("GameKit SDK showVersionAlter!!!! ").build());
        SuperDialog dialog = new SuperDialog(ContextUtils.getCurrentActivity());
        String msg = "[gamekit] " + info + " current version is under development. please contact the platform group to modify the status after the test is passed.";
        dialog.setTitle("warning").setContent(msg).setListener(listener).show();
    }

    /**
     * Used by logNewUser. If creating or initializing any pending module throws, the loop stops
     * and notifyNewUser is skipped. startSessionWithModules notifies in a finally block instead.
     */
    private static void startSessionAndEnable(String userId) {
        ContextUtils.startSession(userId);
        try {
            Iterator<String> iterator = pendingModules.keySet().iterator();
            while (iterator.hasNext()) {
                String moduleName = iterator.next();
                BaseModule module = createModule(moduleName);
                module.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, module);
            }
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Enabled modules: " + String.valueOf(enabledModules.keySet())).build());

            enabledModules.notifyNewUser(userId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs once per setup from onCreate. It stores the activity, reads the environment and logging
     * switch, creates the recheck handler, starts optional libraries, and registers the network
     * receiver and lifecycle callbacks.
     */
    private static void setupWithActivity(Activity activity) {
        ContextUtils.setCurrentActivity(activity);
        DeviceUtils.resetGameVersionInfo(activity);
        String dataStr = activity.getIntent().getDataString();
        LogUtil.terminal(LogUtil.LogType.e, null, logTag, "datastr:" + dataStr);
        // A launch whose intent data starts with sdk_check_settings starts the verification flow.
        if (null != dataStr && dataStr.startsWith("sdk_check_settings")) {
            VerificationUtils.staticCheckStart(dataStr, activity);
        }

        try {
            // The environment is cached from the manifest flag dd_sdk_environment_production: true
            // gives production and false or absent gives sandbox. initRumAndTga reads it again
            // afterwards.
            if (metaEnvironment == null) {

                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                boolean productEnvironment = appInfo.metaData.getBoolean("dd_sdk_environment_production");
                metaEnvironment = productEnvironment ? "production" : "sandbox";
            }
            // Logging is switched on only in the sandbox environment.
            if (getMetaEnvironment().equals("sandbox")) {
                LogUtil.setLOG(true);
                logger.setLog(true);
            } else {
                LogUtil.setLOG(false);
                logger.setLog(false);
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundError) {
            nameNotFoundError.printStackTrace();
        }

        if (networkHandler == null) {
            // The no-argument Handler constructor binds to the looper of the thread that calls
            // onCreate.
            networkHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Intent broadcast = new Intent(NetWorkCallBackImp.ACTION_NETWORK_CHECK);
                    Activity currentActivity = ContextUtils.getCurrentActivity();
                    if (currentActivity != null) {
                        currentActivity.sendBroadcast(broadcast);
                    }
                }
            };
        }

        // Both libraries are reached by reflection, so this class needs neither at compile time.
        ReflectionUtils.invokeStaticMethod("com.google.firebase.FirebaseApp", "initializeApp", new Class[]{Context.class}, activity);
        ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.googleanalytics.CGGoogleanalyticsHelper", "inited", new Class[]{Context.class}, activity);

        // The receiver listens for both the system connectivity action and the SDK's own recheck
        // action. It is registered on the Application, so it outlives the activity until
        // onActivityDestroyed removes it.
        connectivityIntentFilter = new IntentFilter();
        connectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityIntentFilter.addAction(NetWorkCallBackImp.ACTION_NETWORK_CHECK);
        netWorkCallBack = new NetWorkCallBackImp();
        activity.getApplication().registerReceiver(netWorkCallBack, connectivityIntentFilter);
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // Set last, so the lifecycle filter stays closed until setup has finished.
        launchActivityName = SystemUtil.getLaunchActivityName(activity);
    }

    /**
     * Records the network state, schedules a recheck after a loss, resumes a deferred install,
     * moves a pro install online when the network returns, and then tells the modules.
     */
    protected static void onNetworkChanged(boolean available) {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("netWorkChange").build());

        if (!available) {
            SystemUtil.isNetWorkAvailable = false;
            // 5 * 60 * 1000 is 300000 ms, so a lost network is checked again five minutes later.
            networkHandler.sendEmptyMessageDelayed(0, 5 * 60 * 1000);
            // The replayed install now sees networkReady true, so installWithProConfig calls
            // installWithConfig, and with no network that takes the offline path that uses the
            // embedded config.
            if (installPending) {
                installPending = false;
                install(installSettings, installListener);
            }
        } else {
            SystemUtil.isNetWorkAvailable = true;
            // After a pro install, a network that returns triggers a full remote config load. Its
            // normal branch sets sdkInstalled and clears sdkProInstalled, so this runs only until
            // one such load succeeds.
            if (available && isSdkProInstalled()) {
                ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener() {
                    @Override
                    public void onError(CGError error) {
                        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                                .logs("Failed to install GameKit SDK, error: "
                                        + error.toJsonString()).build());
                        pendingInstallListener.onError(error);
                    }

                    @Override
                    public void onSuccess(JSONObject configDict) {
                        handleInstallConfig(configDict, pendingInstallListener, false);
                    }
                });

            } else if (installPending) {
                installPending = false;
                install(installSettings, installListener);
            }
            // The external IP is fetched again each time the network is reported as available.
            fetchExternalIp(ContextUtils.getCurrentActivity());
        }

        // Modules are told after any install work above has been started, whether the network was
        // lost or regained.
        notifyModulesNetworkState(available);
    }

    /**
     * Receiver entry point. With no active network it reports a loss at once; otherwise it pings
     * the config host and reports the result of that ping.
     */
    protected static void handleNetworkChange(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            SystemUtil.isNetWorkAvailable = false;
            logger.logToTerminal(logger.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.e)
                    .logs("network_change:Lost").build());
            // networkReady is set before onNetworkChanged so that a replayed install goes on
            // instead of deferring again.
            networkReady = true;
            onNetworkChanged(false);
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            SystemUtil.setCarrierName(telephonyManager.getNetworkOperatorName());
        }
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("network_change:onAvailed").build());
        Log.e("suiyi", "network_change");
        boolean usebackup = RuntimeConstantsUtils.isUseBackup();
        String endpoint = usebackup ? RuntimeConstantsUtils
                .getConfigEndpointBackup() : RuntimeConstantsUtils
                .getConfigEndpoint(RuntimeConstantsUtils.getEnvironment());
        endpoint = endpoint.replace("${env}", "");
        String hostStr = endpoint.split("/")[2];
        SystemUtil.ping(new SystemUtil.pingCallBack() {
            @Override
            public void connect(boolean result) {
                Log.e("suiyi", "network_change:" + result);
                // A failed ping counts as no network, even when the device reports an active
                // connection.
                networkReady = true;
                onNetworkChanged(result);
            }
        }, hostStr);

    }

    /**
     * Set extra permission.
     *
     * @param context Context.
     * @param list    permission list.
     */
    public static void setExtraPermission(Context context, ArrayList<String> list) {
        // The list is kept only when both the device and the app's target are API 23 or higher,
        // where runtime permissions apply; otherwise it is ignored.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)) {
            extraPermissions = list;
        } else {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("requestExtraPermission system version or targetsdkversion low 23").build());
        }
    }

    /**
     * Runs jobs until poll returns null, so jobs added while draining run as well.
     */
    private static void drainJobQueue() {

        while (true) {
            JobQueue.Job job = jobQueue.poll();
            if (null == job)
                break;
            else
                job.run();
        }
    }

    @ApiAnnotation(clazz = "CGSdk")
    public static void logNewUser(String userId) {
        // Pending login modules are created before the new user is announced.
        startSessionAndEnable(userId);
    }

    @ApiAnnotation(clazz = "CGSdk")
    public static void onSessionStart() {
        // Not queued: before install, or before any module is enabled, this reaches no module.
        enabledModules.notifySessionStart();
    }

    @ApiAnnotation(clazz = "CGSdk")
    public static void onSessionEnd() {
        enabledModules.notifySessionEnd();
    }

    @ApiAnnotation(clazz = "CGSdk")
    public static void logUserLogin(String userId) {
        // Crashlytics is looked up by reflection; when it is present, the user id and SDK version
        // are attached to later crash reports.
        Object firebaseCrash = ReflectionUtils.invokeStaticMethod("com.google.firebase.crashlytics.FirebaseCrashlytics", "getInstance", null);
        if (null != firebaseCrash) {
            try {
                ReflectionUtils.invokeInstanceMethod(firebaseCrash, "setUserId", new Class[]{String.class}, userId);
                ReflectionUtils.invokeInstanceMethod(firebaseCrash, "setCustomKey", new Class[]{String.class, String.class}, "cg_sdk_version", getSdkVersion());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Notifies the modules of the login even if starting a deferred module fails.
        startSessionWithModules(userId);
    }

    @ApiAnnotation(clazz = "CGSdk")
    public static void logUserLogout() {
        stopSession();
    }

    /**
     * @param userInfo
     */
    @ApiAnnotation(clazz = "CGSdk")
    public static void logUserInfoUpdate(UserInfo userInfo) {
        updateUserInfo(userInfo);
    }

    /**
     * ContextUtils is updated first, so modules that read the shared user info see the new values.
     */
    private static void updateUserInfo(UserInfo userInfo) {
        ContextUtils.onUserInfoUpdate(userInfo);
        enabledModules.notifyUserInfoUpdate(userInfo);

    }

    public static void logPayment(String productId, String payChannel, String orderId, JSONObject commonOrderInfo, JSONObject errorInfo) {
        // Goes straight to the enabled modules; a payment logged before install is not queued.
        logPaymentEvent(productId, payChannel, orderId, commonOrderInfo, errorInfo);
    }

    private static void logPaymentEvent(String productId, String payChannel, String orderId, JSONObject commonOrderInfo, JSONObject errorInfo) {
        enabledModules.notifyPayment(productId, payChannel, orderId, commonOrderInfo, errorInfo);
    }

    public static String getMetaEnvironment() {
        return metaEnvironment;
    }

    public static OnReceiveMarketingMessageListener getMarketingListener() {
        return marketingListener;
    }

    public static String getSdkVersion() {
        return !TextUtils.isEmpty(unityVersion) ? String.format("U%s-N%s", unityVersion, "4.0.2.0") : "4.0.2.0";
    }

    public static String getSdkName() {
        return "GameKit SDK for Android";
    }

    /**
     * Reads the environment and the RUM / TGA configuration from the app meta data and ddCommon.json.
     */
    private static void initRumAndTga() {
        try {
            Activity activity = ContextUtils.getCurrentActivity();
            String pkgName = activity.getPackageName();
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Reads the environment and Unity version on every call, overwriting what
            // setupWithActivity cached.
            boolean productEnvironment = appInfo.metaData.getBoolean("dd_sdk_environment_production");
            metaEnvironment = productEnvironment ? "production" : "sandbox";
            unityVersion = appInfo.metaData.getString("dd_sdk_unity_version");
            //解析数据
            final InputStream instream = activity.getAssets().open("ddCommon.json");
            String commonJson = LibIOUtils.toString(instream, "UTF-8");
            // An empty asset is turned into an exception, which the catch below only logs.
            if (TextUtils.isEmpty(commonJson)) {
                throw new IllegalAccessException("[gamekit] exception: ddCommon.json is not exist");
            }
            JSONObject commonJsonObject = new JSONObject(commonJson);
            // 获取RUM配置文件
            if (!commonJsonObject.has("rum")) {
                return;
            }
            String rumConfigJson = commonJsonObject.getString("rum");
            if (!TextUtils.isEmpty(rumConfigJson)) {
                // The rum entry is JSON keyed by environment, and each value is encrypted with the
                // package-based key.
                String secret = new JSONObject(rumConfigJson).getString(getMetaEnvironment());
                String readableSecret = DeviceUtils.decryptAES(secret, String.format("%s..", pkgName));
                JSONObject rumConfigJsonObject = new JSONObject(readableSecret);
                CGRum.getInstance().initialize(rumConfigJsonObject);
            } else {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("rumConfig is null").build());
            }
            // 获取TGA配置文件
            if (commonJsonObject.has("tga")) {
                String tgaConfigJson = commonJsonObject.getString("tga");
                if (!TextUtils.isEmpty(tgaConfigJson)) {
                    // The whole tga value is encrypted; the decrypted JSON is passed to the
                    // optional helper by reflection.
                    String tgaJson = DeviceUtils.decryptAES(tgaConfigJson, String.format("%s..", pkgName));
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(LogUtil.getJsonFormat(tgaJson, "tgaString is :")).build());

                    ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper", "initialize", new Class[]{JSONObject.class}, new JSONObject(tgaJson));
                } else {
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("tgaConfig is null").build());
                }
            }
        } catch (Exception e) {
            // A failure here is only logged and does not stop onCreate or install.
            e.printStackTrace();
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("RUM install exception:" + e.getMessage()).build());
        }
    }

    /**
     * Check whether the sdk is installed.
     *
     * @return true if sdk is installed, otherwise false.
     */
    public static boolean isSdkInstalled() {
        return sdkInstalled;
    }

    /**
     * Check whether the sdk installed with optimization solution.
     *
     * @return true if sdk installed with optimization solution, otherwise false.
     */
    public static boolean isSdkProInstalled() {
        return sdkProInstalled;
    }


    /**
     * Used by logUserLogin. The finally block sends the login notice even when a pending module
     * fails to initialize.
     */
    private static void startSessionWithModules(final String userId) {
        ContextUtils.startSession(userId);
        try {
            Iterator<String> iterator = pendingModules.keySet().iterator();
            while (iterator.hasNext()) {
                String moduleName = iterator.next();
                BaseModule module = createModule(moduleName);
                module.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, module);
            }
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Enabled modules: " + String.valueOf(enabledModules.keySet())).build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            enabledModules.notifyUserLogin(userId);
        }
    }

    private static void stopSession() {
        // Modules hear the logout while the session is still open; the session ends afterwards.
        enabledModules.notifyUserLogout();
        ContextUtils.endSession();
    }


    /**
     * Stores the code and, if it is not null, changes the locale of the current activity's
     * resources. zh_CN and zh_TW map to the built-in Chinese locales; any other code becomes new
     * Locale(code).
     */
    @ApiAnnotation(clazz = "CGSdk")
    public static void setGameLanguage(CGLanguage language) {
        logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("setGameLanguage").eTag("sdk-set-language").eventParams("language :" + language).logs("setGameLanguage language code = " + language).build());
        String languageCode = SystemUtil.getLanguageCode(language);
        gameLanguageCode = languageCode;
        // With no mapped code the locale is left as it is, though the stored code is still set to
        // null.
        if (languageCode != null) {
            Resources resources = ContextUtils.getCurrentActivity().getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            if (languageCode.equals("zh_CN")) {
                config.locale = Locale.SIMPLIFIED_CHINESE;
            } else if (languageCode.equals("zh_TW")) {
                config.locale = Locale.TRADITIONAL_CHINESE;
            } else {
                config.locale = new Locale(languageCode);
            }
            resources.updateConfiguration(config, dm);
        }
    }

    public static String getGameLanguageCode() {
        return gameLanguageCode;
    }

    @ApiAnnotation(clazz = "CGSdk")
    public static void setConfigEndpointBackup(String url) {
        RuntimeConstantsUtils.setConfigEndpointBackup(url);
    }


    /**
     * Starts a BI session once. It returns while CGBi already marks a session as started, creates
     * a session id if none exists, and traces the start event only when an id is present.
     */
    @ApiAnnotation(clazz = "CGSdk")
    public static void startGameServer() {
        if (CGBi.isIsSessionStarted()) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("startGameServer return").build());
            return;
        }
        if (TextUtils.isEmpty(ContextUtils.getSessionId())) {
            ContextUtils.createSessionId();
        }
        if (!TextUtils.isEmpty(ContextUtils.getSessionId())) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("startGameServer sessionid!=null").build());
            CGBi.setIsSessionStarted(true);
            BiKpiSessionStartEvent biKpiSessionStartEvent = new BiKpiSessionStartEvent();
            biKpiSessionStartEvent.trace();
        }
    }

    @Deprecated
    public static void endGameServer() {
        // Only logs; the session flag set by startGameServer is not reset here.
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("endGameServer").build());
        return;
    }

    /**
     * To trigger an event to be collected by the kpi system
     *
     * @param eventName String name of the event to trace
     * @param param     JSONObject extra param in json format
     * @param whichDataChannel the channels to trace to, one bit each; -1 for all
     */
    public static void traceData(String eventName, JSONObject param, int whichDataChannel) {
        // Each module filters by the channel bits itself; nothing is queued before install.
        enabledModules.notifyTraceData(eventName, param, whichDataChannel);
    }

    public static void setSocialBindList(List<String> socialBind) {
        // The list reference is replaced, not copied, so later changes made by the caller show
        // through here.
        socialBindList = socialBind;
    }

    public static List<String> getSocialBindList() {
        return socialBindList;
    }

    public static List<String> getSocialTypeList() {
        return socialTypeList;
    }


    public static void setTypeList(List<String> socialType) {
        socialTypeList = socialType;
    }

    /**
     * enabledModules is a final field set at class load, so the check always passes and the call
     * reaches the modules.
     */
    public static void socialUserUpdate(String type, CGCallback callback) {
        if (enabledModules != null) {
            enabledModules.dispatchSocialUserUpdate(type, callback);
        }
    }

    public static void loginSocial(String type, CGCallback callback) {
        if (enabledModules != null) {
            enabledModules.dispatchSocialLogin(type, callback);
        }
    }

    @Deprecated
    @ApiAnnotation(clazz = "CGSdk")
    public static void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onActivityResult()").build());

        ContextUtils.setCurrentActivity(activity);
        if (requestCode == 11334) {
            if (pushNotificationListener != null) {
                boolean isGrant = DeviceUtils.isNotificationEnabled(activity);
                pushNotificationListener.onNotificationAuthorizationStatus(isGrant);
            }
        } else {
            runOrQueueJob(new JobQueue.Job() {
                @Override
                public void run() {
                    enabledModules.notifyActivityResult(requestCode, resultCode, intent);
                }
            });
        }
    }

    /**
     * A push message saved under the package name plus "_push" is delivered once, with module
     * "google" and isInApp false, and then wiped. The listener is stored afterwards. A current
     * activity is required.
     */
    public static void registerPushNotificationListener(OnReceivePushNotificationListener listener) {
        Activity activity = ContextUtils.getCurrentActivity();
        String pkgName = activity.getPackageName();
        String pushSaveKey = pkgName + "_push";
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("read notification: " + pushSaveKey).build());
        String message = LocalStorageUtils.retrieve(activity, pushSaveKey, null);
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("read saved_push: " + message).build());
        if (message != null) {
            listener.onReceivePushNotification("google", false, message);
            LocalStorageUtils.wipe(activity, pushSaveKey);
        }
        pushNotificationListener = listener;
    }

    public static OnReceivePushNotificationListener getNotificationListener() {
        return pushNotificationListener;
    }

    /**
     * Forwards the system permission request result to the registered listener.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Builds a map from each permission to its result. For example, CAMERA with grant result 0
        // gives {CAMERA=0}, where 0 is PERMISSION_GRANTED. Other request codes, or no listener,
        // are ignored.
        if ((requestCode == PermissionUtil.REQUEST_CODE) && (permissionListener != null)) {
            HashMap<String, Integer> map = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                map.put(permissions[i], grantResults[i]);
            }
            permissionListener.onRequestPermissionResult(map);
        }
    }

    public static void onInstallReferrerReceiver(final Context context, final Intent intent) {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("onInstallReferrerReceiver()").build());
        runOrQueueJob(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.notifyInstallReferrerReceiver(context, intent);
            }
        });
    }

    /**
     * A null job is dropped. A job runs now if either installed flag is set; otherwise it waits in
     * the queue.
     */
    private static void runOrQueueJob(JobQueue.Job job) {
        if (job != null) {
            if (isSdkInstalled() || isSdkProInstalled()) {
                job.run();
                return;
            }
            jobQueue.add(job);
        }
    }

    public static String getVersionInfo(Context context) {
        try {
            // Looks the string resource up by name; a missing resource gives id 0, getString
            // throws, and null is returned.
            int id = context.getResources().getIdentifier("fp_versionInfo", "string", context.getPackageName());
            return context.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void registerMarketingListener(OnReceiveMarketingMessageListener listener) {
        marketingListener = listener;
    }

    public static void registerRequestPermissionListener(OnRequestPermissionListener listener) {
        permissionListener = listener;
    }

    @ApiAnnotation(clazz = "CGSdk")
    public static void reportExceptionToCrashlytics(Exception exception) {
        // Does nothing when Crashlytics is not on the classpath; reflection errors are only
        // printed.
        Object firebaseCrash = ReflectionUtils.invokeStaticMethod("com.google.firebase.crashlytics.FirebaseCrashlytics", "getInstance", null);
        if (null != firebaseCrash) {
            try {
                ReflectionUtils.invokeInstanceMethod(firebaseCrash, "recordException", new Class[]{Throwable.class}, exception);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the device info map to the device endpoint for the given id. A non-JSON-formattable
     * response or any network error calls onQueryFail.
     */
    public static void queryDeviceLevel(String deviceId, DeviceInfo deviceInfo, final DeviceUtils.OnQueryDeviceLevel listener) {
        String url = String.format("https://devcenter.example/api/devices/%s", deviceId);
        NetworkUtils.add(new CGJsonCommonRequest(url, deviceInfo.toMap(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogUtil.terminal(LogUtil.LogType.d, null, logTag, "CGJsonCommonRequest jsonObject:" + response.toString(4));
                    listener.onQuerySuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onQueryFail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.fillInStackTrace();
                NetworkResponse networkResponse = error.networkResponse;
                LogUtil.terminal(LogUtil.LogType.d, null, logTag, "CGJsonCommonRequest onErrorResponse:" + (networkResponse != null ? String.valueOf(networkResponse.statusCode) : "networkResponse null"));
                listener.onQueryFail();
            }
        }));
    }

    private static BaseModule createModule(String moduleName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        String lowerName = moduleName.toLowerCase();
        final String TEMPLATE = "com.caltanix.sdk.%s.CG%c%s";
        // The module name is lowercased to build the package, and its first letter is uppercased
        // for the class. For example, "bi" or "BI" gives com.caltanix.sdk.bi.CGBi. An empty
        // name throws StringIndexOutOfBoundsException from charAt.
        String clazzStr = String.format(TEMPLATE, lowerName, Character.toUpperCase(lowerName.charAt(0)), lowerName.substring(1));

        // Each module class is expected to expose a static getInstance; a result that is not a
        // BaseModule makes the cast throw, which callers catch.
        Object module = ReflectionUtils.invokeStaticMethod(clazzStr, "getInstance", null);

        return (BaseModule) module;
    }

    /**
     * @param functionName Name of the function to call.
     * @param clazz        Class object of the received parameter.
     * @param params       Function parameters.
     * @return The result of the function call or null if the module was not found or if any other error occurred.
     */
    public static Object callApi(final String functionName, final Class[] clazz, Object... params) {
        // The name must have exactly one dot, as in "BI.trace". That gives module "bi",
        // lowercased, and method "trace", kept as written.
        String[] parts = functionName.split("\\.");
        if (parts == null || parts.length != 2) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Error in callApi(), invalid api name: " + functionName).build());
            return null;
        }
        String moduleName = parts[0];
        moduleName = moduleName.toLowerCase();
        final String methodName = parts[1];

        // Needs sdkInstalled, so after only a pro install this returns null.
        if (!isModuleEnabled(moduleName)) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Error in callApi(), " + "module not enabled: " + moduleName).build());
            return null;
        }

        try {
            return ReflectionUtils.invokeInstanceMethod(enabledModules.get(moduleName), methodName, clazz, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param functionName Name of the function to call.
     * @param bundle       Function parameters.
     * @param callback     Callback to report the result of the function call.
     */
    public static void callApi(final String functionName, final Bundle bundle, final CGCallback callback) {

        // Every failure, whether a bad name, a disabled module or a reflection error, is reported
        // as ReflectionError.
        String[] parts = functionName.split("\\.");
        if (parts == null || parts.length != 2) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Error in callApi(), invalid api name: " + functionName).build());
            callback.onError(CGError.ReflectionError);
            return;
        }
        String moduleName = parts[0];
        moduleName = moduleName.toLowerCase();
        final String methodName = parts[1];

        if (!isModuleEnabled(moduleName)) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Error in callApi(), " + "module not enabled: " + moduleName).build());
            callback.onError(CGError.ReflectionError);
            return;
        }

        try {
            // The module method must take exactly a Bundle and a CGCallback.
            ReflectionUtils.invokeInstanceMethod(enabledModules.get(moduleName), methodName, new Class[]{Bundle.class, CGCallback.class}, bundle, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(CGError.ReflectionError);
        }
    }

    /**
     * Is module enable.
     *
     * @param name Module name
     * @return True if module enable, otherwise false.
     */
    public static boolean isModuleEnabled(String name) {
        // Requires the normal install flag as well as an enabled entry; deferred login modules
        // count only after login.
        return isSdkInstalled() && enabledModules.containsKey(name);
    }

    public static boolean isModuleHelperEnabled(String name, String helperName) {
        // A helper counts as enabled only if its module is enabled and reports the helper itself.
        return isSdkInstalled() && enabledModules.containsKey(name) && enabledModules.get(name).isHelperEnabled(helperName);
    }

    private static void fetchExternalIp(Context context) {
        String url = "https://pv.sohu.com/cityjson?ie=utf-8";
        // An empty response is ignored and errors are silently dropped; the IP is left unset in
        // both cases.
        CGStringRequest request = new CGStringRequest(url, "", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response))
                    return;
                try {
                    logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("getOutNetIP").eTag("install-call").logs(response).build());
                    // The object is cut from the first "{" to the first "}". For example, a =
                    // {"cip":"x"}; becomes {"cip":"x"}, from which cip is read.
                    response = response.substring(response.indexOf("{"), response.indexOf("}") + 1);
                    JSONObject object = new JSONObject(response);
                    ContextUtils.setExternalIp(object.getString("cip"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        NetworkUtils.add(request);
    }

    /**
     * Sets up the SDK only while no activity is stored, so only the first activity does so until
     * onActivityDestroyed clears it. A launch from a push message, detected by a google.sent_time
     * extra, sets the flag that handleInstallConfig reports.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // Set up only once
        if (ContextUtils.getCurrentActivity() != null) {
            return;
        }
        setupWithActivity(activity);
        initRumAndTga();

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        if (bundle.keySet().contains("google.sent_time")) {
            // Stored rather than reported now, because modules exist only after install.
            LocalStorageUtils.save(activity, "push_reback_open", true);
        } else {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("not google push").build());
        }
    }

}
