/*
 * Turns app lifecycle, login, payment and network callbacks into analytics events, sent through an
 * EventQueue that initialize builds from the config JSON. One eager singleton holds the queue, the
 * retention settings and the static session flag that onStart, onStop and onUserLogout read. In
 * offline mode, stored rows in CGDBInstance are pruned by age for each tag and then resent in
 * batches of 20. Rows handed to the queue collect in DBRemove and are deleted afterwards in a
 * finally block. Nothing is traced until initialize has built the queue, and on the
 * backup-endpoint path that happens only once the ping callback runs.
 */
package com.caltanix.sdk.bi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.bi.events.BiCustomEvent;
import com.caltanix.sdk.bi.events.BiEvent;
import com.caltanix.sdk.bi.events.BiKpiNewUserEvent;
import com.caltanix.sdk.bi.events.BiKpiPaymentEvent;
import com.caltanix.sdk.bi.events.BiKpiSessionEndEvent;
import com.caltanix.sdk.bi.events.BiKpiSessionStartEvent;
import com.caltanix.sdk.bi.events.BiPaymentFailCustomEvent;
import com.caltanix.sdk.bi.events.EventTag;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.BiBean;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CGBi extends BaseModule implements Proguard {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final CGBi instance = new CGBi();
    private static final String LOG_TAG = CGBi.class.getSimpleName();
    private static CGLogUtil mLogUtil = new CGLogUtil("bi", LOG_TAG);
    /**
     * Number of stored rows per resent batch: checkAndTraceOffLine sends when traceCount reaches
     * 19, which is the 20th row of a batch.
     */
    private static final int OFFLINE_PACKAGE_COUNT = 20;
    /**
     * 1000*60*60*24 = 86,400,000 ms, which fits in an int. Multiplying an int day count by this
     * long constant is done in long arithmetic.
     */
    private static final long ONE_DAY_MINSECONDS = 1000 * 60 * 60 * 24;
    /**
     * Lower bound, in ms, for how long Core rows are kept: 28 * 86,400,000 = 2,419,200,000. It is
     * kept as a string and parsed with Long.parseLong at each use.
     */
    private String CORE_DEFAULT_TIME_STEMP = "2419200000";
    private int offlineTimeOut = 14;//离线数据客户自定义的离线时间
    private int offlineKpiTimeOut = 28;//离线数据核心数据离线时间
    /**
     * Stays null until initialize builds it. Every trace, pause, resume and flush path checks for
     * null first, so events before that are dropped.
     */
    private EventQueue eventQueue;
    public static final String KEY_GOOGLE_PLAY_AD_ID = "CG_BI_GOOGLE_PLAY_AD_ID";
    /**
     * Static and shared by all callers. It is set from outside through setIsSessionStarted and
     * cleared by onUserLogout.
     */
    private static boolean isSessionStarted = false;
    protected static boolean isTraceBiToRum = false;
    private String installSource;
    /**
     * Collects rows that have been handed to the queue so the caller's finally block can delete
     * them. It is shared by the resend threads started from onUserLogin and netWorkConnection,
     * which take turns on this module and empty it after each deletion.
     */
    private List<BiBean> DBRemove = null;

    /**
     * Written by the background thread in initializeGooglePlayAdId and read by getGooglePlayAdId.
     * It stays null until that thread succeeds.
     */
    private String googlePlayAdId;

    /**
     * Package-visible. The ping callback in initialize may overwrite it with the backup URL before
     * the queue is built.
     */
    String endpoint;

    @Override
    public void initialize(JSONObject configJsonObj) throws Exception {
        try {

            // A missing required key throws JSONException, which the catch below absorbs. That
            // leaves moduleInitialized false and eventQueue null, so all later traces are rejected
            // or dropped.
            String appTag = configJsonObj.getString("bi_app_tag");
            String appKey = configJsonObj.getString("bi_app_key");
            String dataVersion = configJsonObj.getString("data_version");

            endpoint = configJsonObj.getString("log_server_url");
            String backupEndpoint = null;
            // Passed unchanged to EventQueue when the config has no cache_threshold.
            int cacheThreshold = 1;
            if (configJsonObj.has("offline_timeout")) {
                offlineTimeOut = configJsonObj.getInt("offline_timeout");
            }
            if (configJsonObj.has("debug")) {
                isTraceBiToRum = configJsonObj.getBoolean("debug");
            }
            if (configJsonObj.has("offline_custom_timeout")) {
                // Read after offline_timeout, so when both keys are present the custom value wins.
                offlineTimeOut = configJsonObj.getInt("offline_custom_timeout");
            }
            if (configJsonObj.has("offline_kpi_timeout")) {
                offlineKpiTimeOut = configJsonObj.getInt("offline_kpi_timeout");
            }
            if (configJsonObj.has("log_server_url_backup")) {
                backupEndpoint = configJsonObj.getString("log_server_url_backup");
            }
            if (configJsonObj.has("cache_threshold")) {
                cacheThreshold = configJsonObj.getInt("cache_threshold");
            }
            // Starts the advertising-id lookup early so the id may be cached before anyone asks
            // for it.
            initializeGooglePlayAdId();
            // Without a backup URL the queue is built at once. Otherwise building waits for the
            // reachability ping of the primary host.
            if (TextUtils.isEmpty(backupEndpoint)) {
                eventQueue = new EventQueue(appTag, appKey, dataVersion, endpoint, cacheThreshold);
                moduleInitialized = true;
            } else {
                String[] strGroups = endpoint.split("/");
                if (strGroups.length > 0) {
                    // Copies into effectively final locals so the anonymous callback can capture
                    // them.
                    String finalBackupEndpoint = backupEndpoint;
                    int finalCacheThreshold = cacheThreshold;
                    // fall back to the backup endpoint when the primary host is unreachable
                    SystemUtil.ping(new SystemUtil.pingCallBack() {
                        @Override
                        public void connect(boolean reachable) {
                            if (!reachable) {
                                endpoint = finalBackupEndpoint;
                            }
                            // moduleInitialized becomes true only here, after the queue exists.
                            // Until then, traceEvent(String, JSONObject) rejects events with the
                            // not-initialized message.
                            eventQueue = new EventQueue(appTag, appKey, dataVersion, endpoint, finalCacheThreshold);
                            moduleInitialized = true;

                        }
                    }, strGroups[2]);
                }
            }
        } catch (Exception e) {
            // Failure is only logged. The caller gets no exception, and the module stays
            // uninitialized.
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("BI Module initialize failed").build());
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        // The module works without a logged-in user.
        return false;
    }

    @Override
    public void onStart() {
        Log.d(LOG_TAG, "CaltaNix Bi onStart");
        // Session start is traced only when a session id exists and the static flag is already
        // true.
        String sessionId = ContextUtils.getSessionId();
        if (sessionId == null) {
            return;
        }
        if (CGBi.isIsSessionStarted()) {
            new BiKpiSessionStartEvent().trace();
        } else {
            return;
        }

    }

    @Override
    public void onStop() {
        // Same guards as onStart. flush is reached only when a session-end event was actually
        // queued.
        String sessionId = ContextUtils.getSessionId();
        if (sessionId == null) {
            return;
        }
        if (CGBi.isIsSessionStarted()) {
            new BiKpiSessionEndEvent().trace();
        } else {
            return;
        }
        // Runs after the end event is queued, so that event goes out with the rest.
        flush();
    }


    @Override
    public void onPause() {
        if (eventQueue == null) {
            return;
        }
        // Ignored before initialize has built the queue; onResume behaves the same way.
        eventQueue.pause();
    }

    @Override
    public void onResume() {
        if (eventQueue == null) {
            return;
        }
        eventQueue.resume();
    }

    @Override
    public void onTraceData(String eventName, JSONObject data, int whichDataChannel) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(String.format("[century game] CGBi onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.THINKINGGAME:%d", whichDataChannel, whichDataChannel & 4)).build());
        // -1 accepts every channel; otherwise bit 4 must be set. Example: channel 5 (binary 101)
        // gives 5 & 4 = 4 and is traced, while channel 3 gives 0 and is skipped. Null data becomes
        // an empty object because traceEvent calls data.toString().
        if (whichDataChannel == -1 || (whichDataChannel & 4) != 0) {
            if (data == null) {
                data = new JSONObject();
            }

            traceEvent(eventName, data);
        }
    }

    @Override
    public void onUserLogin(String userId) {
        // Pruning and resending happen only in offline mode, on a new thread, so login is not
        // blocked by database work.
        if (ContextUtils.isOffLineMode()) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (offlineTimeOut <= 0) {
                        // A zero or negative custom timeout is replaced by 3 days.
                        offlineTimeOut = 3;
                    }
                    // With the default of 14 days this is 14 * 86,400,000 = 1,209,600,000 ms,
                    // passed as the age limit for Custom rows.
                    long oldestDbData = offlineTimeOut * ONE_DAY_MINSECONDS;
                    boolean removed = CGDBInstance.getInstance().removeTimeOutBeans(oldestDbData, EventTag.Custom);
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                            .logs(removed ? "custom offlineTimeout clear success" : "custom offlineTimeout not clear date or clear fail ").build());
                    long kpiDbData = offlineKpiTimeOut * ONE_DAY_MINSECONDS;
                    long coreDefaultTime;
                    // Core retention never drops below 28 days. A kpi timeout of 7 gives
                    // 604,800,000, which is below the floor, so 2,419,200,000 is used. A timeout
                    // of 60 gives 5,184,000,000, which is used as is. A negative setting also
                    // falls back to the floor.
                    if (kpiDbData < 0 || kpiDbData < Long.parseLong(CORE_DEFAULT_TIME_STEMP)) {
                        coreDefaultTime = Long.parseLong(CORE_DEFAULT_TIME_STEMP);
                    } else {
                        coreDefaultTime = kpiDbData;
                    }
                    removed = CGDBInstance.getInstance().removeTimeOutBeans(coreDefaultTime, EventTag.Core);
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                            .logs(removed ? "core offlineTimeout clear success" : "core offlineTimeout not clear date or clear fail ").build());
                    if (SystemUtil.isNetWorkAvailable) {
                        // Locking on this module keeps this thread and the one from
                        // netWorkConnection from filling and deleting DBRemove at the same time.
                        synchronized (CGBi.this) {
                            if (DBRemove == null) {
                                DBRemove = new CopyOnWriteArrayList<>();
                            }

                            try {

                                // Core rows are resent before Custom rows, and both passes add to
                                // the same DBRemove list.
                                List<BiBean> biBeanList = CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Core);
                                checkAndTraceOffLine(biBeanList, EventTag.Core);
                                biBeanList.clear();
                                biBeanList = CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Custom);
                                checkAndTraceOffLine(biBeanList, EventTag.Custom);
                            } finally {
                                // Deletion runs even if a pass throws, so rows already handed to
                                // the queue are removed. Clearing afterwards leaves the list empty
                                // for the next run.
                                if (DBRemove != null && DBRemove.size() > 0) {
                                    CGDBInstance.getInstance().deleteBiBeanByAllObject(DBRemove);
                                    DBRemove.clear();
                                }
                            }
                        }


                    }

                }
            }).start();
        }
    }

    @Override
    public void onUserLogout() {
        // record session ended if session started
        if (CGBi.isIsSessionStarted()) {
            // The end event is traced before the flag is cleared, so a later onStop will not trace
            // a second end.
            new BiKpiSessionEndEvent().trace();
            CGBi.setIsSessionStarted(false);
        }
    }

    @Override
    public void onNewUser(String userId) {
        new BiKpiNewUserEvent().trace();
    }

    @Override
    public void onPayment(String productId, String payChannel, String orderId, JSONObject commonOrderInfo, JSONObject errorInfo) {
        // A null errorInfo means success. Missing required keys throw JSONException, which is
        // logged, and no payment event is traced.
        if (errorInfo == null) {
            try {
                String realAmount = commonOrderInfo.getString("real_amount");
                String realCurrency = commonOrderInfo.getString("real_currency");
                String virtualCurrency = commonOrderInfo.getString("virtual_currency");
                String productType = commonOrderInfo.getString("product_type");
                String productName = commonOrderInfo.getString("title");
                // orderId and is_test are optional and default to "" and 0.
                String orderID = commonOrderInfo.has("orderId") ? commonOrderInfo.getString("orderId") : "";
                String type = commonOrderInfo.getString("type");
                int isTest = commonOrderInfo.has("is_test") ? commonOrderInfo.getInt("is_test") : 0;
                String cpOrderId = "";
                BiKpiPaymentEvent biKpiPaymentEvent = new BiKpiPaymentEvent(realAmount,
                        realCurrency, productId, productName, productType, payChannel, type, virtualCurrency, cpOrderId, "", orderID, isTest);
                biKpiPaymentEvent.trace();
            } catch (JSONException e) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Failed to trace payment event").build());
                e.printStackTrace();
            }
        } else {
            String errorCode = null;
            if (errorInfo != null) {
                try {
                    // If "type" is absent the exception is printed, errorCode stays null, and the
                    // failure event is still traced below.
                    errorCode = errorInfo.getString("type");
                    errorInfo.getString("error_original");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The whole errorInfo object is passed as a string in the last argument.
            BiPaymentFailCustomEvent event = new BiPaymentFailCustomEvent("", "", productId,
                    "", "", payChannel, errorCode, "", "", "", errorInfo.toString());
            event.trace();
        }

    }

    public String getInstallSource() {
        return installSource;
    }

    public void setInstallSource(String installSource) {
        this.installSource = installSource;
    }

    @Override
    public void netWorkConnection(boolean connected) {
        // The base class is notified first. Pruning below then runs on the calling thread whatever
        // the connected flag says.
        super.netWorkConnection(connected);
        if (ContextUtils.isOffLineMode()) {

            if (offlineTimeOut <= 0) {
                offlineTimeOut = 3;
            }
            long customTimeStmp = offlineTimeOut * ONE_DAY_MINSECONDS;
            boolean removed = CGDBInstance.getInstance().removeTimeOutBeans(customTimeStmp, EventTag.Custom);
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs(removed ? "custom offlineTimeout clear success" : "custom offlineTimeout not clear date or clear fail ").build());
            long kpiTimeStmp = offlineKpiTimeOut * ONE_DAY_MINSECONDS;
            long coreDefaultTime;
            if (kpiTimeStmp < 0 ||
                    kpiTimeStmp < Long.parseLong(CORE_DEFAULT_TIME_STEMP)) {
                coreDefaultTime = Long.parseLong(CORE_DEFAULT_TIME_STEMP);
            } else {
                coreDefaultTime = kpiTimeStmp;
            }
            removed = CGDBInstance.getInstance().removeTimeOutBeans(coreDefaultTime, EventTag.Core);
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs(removed ? "core offlineTimeout clear success" : "core offlineTimeout not clear date or clear fail ").build());
        }


        // This stored JSON string holds "created_ts" and "fpid". checkAndTraceOffLine parses it to
        // stamp rows stored without a user.
        String userIdCreateTs = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), "created_ts", "");
        // Resending needs offline mode, the network flag, and a stored created_ts. Without that
        // value, rows stored before login could not get a user id.
        if (ContextUtils.isOffLineMode() && SystemUtil.isNetWorkAvailable && !TextUtils.isEmpty(userIdCreateTs)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (CGBi.this) {
                        if (DBRemove == null) {
                            DBRemove = new CopyOnWriteArrayList<>();
                        }

                        try {

                            List<BiBean> biBeanList = CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Core);
                            // Unlike onUserLogin, this path checks for a null or empty list before
                            // each pass.
                            if (biBeanList != null && biBeanList.size() > 0) {
                                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                                        .logs("get db data: size:" + biBeanList.size() + "   eventType:core").build());
                                checkAndTraceOffLine(biBeanList, EventTag.Core);
                                biBeanList.clear();
                            }

                            biBeanList = CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Custom);
                            if (biBeanList != null && biBeanList.size() > 0) {
                                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                                        .logs("get db data: size:" + biBeanList.size() + "   eventType:custom").build());
                                checkAndTraceOffLine(biBeanList, EventTag.Custom);
                                biBeanList.clear();
                            }

                        } finally {
                            if (DBRemove != null && DBRemove.size() > 0) {
                                CGDBInstance.getInstance().deleteBiBeanByAllObject(DBRemove);
                                DBRemove.clear();
                            }

                        }
                    }
                }
            }).start();
        }
    }

    public static CGBi getInstance() {
        return instance;
    }

    public static String getAppTag() {
        // Static passthrough; the app tag lives in EventQueue.
        return EventQueue.getAppTag();
    }

    public void traceEvent(BiEvent event) {
        if (eventQueue == null) {
            return;
        }
        eventQueue.trace(event);
    }

    public void traceRawEvent(JSONObject data) {
        if (eventQueue == null) {
            return;
        }
        // Sends data as one Custom-tagged batch of count 1 and skips the moduleInitialized check.
        // It calls data.toString(), so data must not be null.
        eventQueue.traceBatch(EventTag.Custom, data.toString(), 1);
    }

    public String getGooglePlayAdId() {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs("CGBi getGooglePlayAdId").build());
        // The lookup started here runs on a new thread, so this call does not wait for it. While
        // the field is still null, the value saved by an earlier successful lookup is returned, or
        // null if there is none.
        if (googlePlayAdId == null) {
            initializeGooglePlayAdId();
        }
        if (googlePlayAdId == null) {
            String localStorageAdId = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(),
                    KEY_GOOGLE_PLAY_AD_ID, null);
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs("get google play ad id from local = " + localStorageAdId).build());
            return localStorageAdId;
        } else {
            return googlePlayAdId;
        }
    }

    private void initializeGooglePlayAdId() {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs("CGBi initializeGooglePlayAdId").build());
        if (googlePlayAdId == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Object adInfo;
                    try {
                        // Reflection resolves the Play services advertising client by name at
                        // runtime. Any failure, including the class being absent, lands in the
                        // catch and leaves the field null.
                        adInfo = ReflectionUtils.invokeStaticMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo", new Class[]{Context.class}, ContextUtils.getCurrentActivity());
                        googlePlayAdId = (String) ReflectionUtils.invokeInstanceMethod(adInfo, "getId", null);
                        if (googlePlayAdId != null) {
                            // Persisted so getGooglePlayAdId can fall back to it when a later
                            // lookup has not finished.
                            LocalStorageUtils.save(ContextUtils.getCurrentActivity(), KEY_GOOGLE_PLAY_AD_ID, googlePlayAdId);
                        }
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                                .logs("Google Play advertising ID: " + googlePlayAdId).build());
                    } catch (Exception e) {
                        e.printStackTrace();
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e)
                                .logs("Failed to retrieve Google Play advertising ID").build());

                    }
                }
            }).start();

        }
    }

    public void traceEvent(String eventName, JSONObject data) {
        // Before initialization, sandbox builds show a toast on the UI thread and other builds
        // only log. Either way the event is discarded.
        if (!moduleInitialized) {
            if (RuntimeConstantsUtils.getEnvironment().equals("sandbox")) {
                ContextUtils.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContextUtils.getCurrentActivity(), "[CaltaNix error] bi module has not initialed", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                        .logs("[CaltaNix error] bi module has not initialed").build());
            }
            return;
        }
        JsonParser parser = new JsonParser();
        // The org.json data is reparsed from its string form into a Gson JsonObject, which
        // BiCustomEvent takes.
        JsonObject jsonObject = parser.parse(data.toString()).getAsJsonObject();
        // The three KPI names ignore data and build their own events. "payment" is tagged Core, so
        // it falls under the longer core retention. Every other name becomes a Custom event.
        switch (eventName) {
            case "session_start":
                new BiKpiSessionStartEvent().trace();
                break;
            case "session_end":
                new BiKpiSessionEndEvent().trace();
                break;
            case "new_user":
                new BiKpiNewUserEvent().trace();
                break;
            case "payment":
                new BiCustomEvent(eventName, EventTag.Core, jsonObject).trace();
                break;
            default:
                new BiCustomEvent(eventName, EventTag.Custom, jsonObject).trace();
                break;
        }
    }

    public void flush() {
        if (eventQueue != null) {
            eventQueue.flush();
        }
    }

    public static boolean isIsSessionStarted() {
        // Every read is logged, including the frequent checks from onStart and onStop.
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs("isIsSessionStarted:" + isSessionStarted).build());
        return isSessionStarted;
    }

    public static void setIsSessionStarted(boolean isSessionStarted) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs("setIsSessionStarted:").build());
        CGBi.isSessionStarted = isSessionStarted;
    }


    private void checkAndTraceOffLine(List<BiBean> biBeanList, EventTag eventTag) {
        // DBRemove must already exist; both callers create it under the lock before calling.
        Activity activity = ContextUtils.getCurrentActivity();
        if (biBeanList != null && biBeanList.size() > 0) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs("get db data: size:" + biBeanList.size() + "   eventType:" + eventTag.name()).build());
            int traceCount = 0;
            List<String> packages = new ArrayList<>();
            String createdTs = LocalStorageUtils.retrieve(activity, "created_ts", "");
            // Used below to take the earlier of first launch and account creation as install_ts.
            long createTs = LocalStorageUtils.getFirstLaunchTs(activity);
            for (BiBean bi : biBeanList) {
                try {
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(bi.getBi_json());

                    // A row that already carries an fpid is resent exactly as stored.
                    if (!TextUtils.isEmpty(bi.getFpid())) {
                        packages.add(jsonObject.toString());
                        DBRemove.add(bi);
                    } else {
                        // events stored before login get the user id and install time attached
                        if (!TextUtils.isEmpty(createdTs)) {
                            // Rows stored without a user get user_id from the stored fpid and
                            // install_ts = min(firstLaunch, created_ts). For example, firstLaunch
                            // 1000 and created_ts 1500 give install_ts 1000. If nothing is stored,
                            // the row is sent unchanged.
                            JSONObject userIdObject = new JSONObject(createdTs);
                            long userIdCreateTs = Math.min(createTs, Long.parseLong(userIdObject.getString("created_ts")));
                            jsonObject.put("user_id", userIdObject.getString("fpid"));
                            JSONObject properties = jsonObject.getJSONObject("properties");

                            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                                    .logs("userIdCreateTs:" + userIdCreateTs).build());
                            properties.put("install_ts", userIdCreateTs);
                            jsonObject.put("properties", properties);
                        }
                        packages.add(jsonObject.toString());
                        DBRemove.add(bi);
                    }
                    // Example with 45 rows: batches go out at rows 20 and 40, and the last 5 are
                    // sent after the loop with traceCount 5. A row whose JSON fails to parse is
                    // neither counted nor added to DBRemove, so it stays in the database.
                    if (traceCount == OFFLINE_PACKAGE_COUNT - 1) {
                        if (SystemUtil.isNetWorkAvailable) {
                            traceOffLineEvent(eventTag, packages);
                            packages.clear();
                            traceCount = 0;
                        } else {

                            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                                    .logs("get db data: network error").build());
                            // Dropping this unsent batch's rows from DBRemove before returning keeps
                            // the caller's finally block from deleting them; rows of batches already
                            // sent stay and are deleted.
                            DBRemove.subList(DBRemove.size() - packages.size(), DBRemove.size()).clear();
                            return;
                        }
                    } else {
                        traceCount++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sends the final partial batch. An exact multiple of 20 leaves traceCount at 0 and
            // nothing more to send.
            if (traceCount > 0) {
                if (packages.size() > 0) {
                    traceOffLineEvent(eventTag, packages);
                }
            }
        }
    }

    private void traceOffLineEvent(EventTag eventTag, List<String> packages) {
        if (eventQueue != null) {
            // Each row's JSON goes on its own line of a single payload, and the row count is
            // passed along with it.
            String packageString = TextUtils.join("\n", packages);
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs("packageString:" + packageString).build());
            eventQueue.traceBatch(eventTag, packageString, packages.size());
        }
    }



}
