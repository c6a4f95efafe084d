/*
 * Bridges the SDK's lifecycle callbacks and game calls to the ThinkingData analytics SDK.
 * initialize builds the shared ThinkingAnalyticsSDK from a JSON config, identifies the device and
 * turns on auto-tracking. Login, new-user, session and user-info callbacks then log in an id, set
 * user properties and send events. Events go through buildProperties, which copies the caller's
 * fields and adds device, app, language and current-user fields. The analytics object, the level
 * baselines and the auto-track list are static; fpId and roleIdCoversAccountId live on the single
 * instance returned by getInstance.
 */
package com.caltanix.sdk.marketing.thinkinggame;

import android.app.Activity;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于thinking game SDK统一接口简化的包装类
 */
public class CGThinkinggameHelper extends BaseMarketingHelper {

    private static final String moduleName = CGThinkinggameHelper.class.getSimpleName();
    /**
     * Formats to "4.0.2.0.0" and is only written to the initialize log.
     */
    private static final String moduleVersion = String.format("%s.%s", "4.0.2.0", 0);
    /**
     * These are static, so every instance shares them. Logout resets them to -1, so a new
     * account's first level sets its own baseline.
     */
    private static AtomicInteger levelUpCounter = new AtomicInteger(-1);
    private static AtomicInteger vipLevelUpCounter = new AtomicInteger(-1);
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CGThinkinggameHelper instance = new CGThinkinggameHelper();
    /**
     * Stays null until initialize succeeds. Each method that talks to ThinkingData tests it and
     * logs an error instead of reporting while it is null.
     */
    private static ThinkingAnalyticsSDK thinkingAnalytics;
    private static CGLogUtil logger = new CGLogUtil("marketing", moduleName);
    /**
     * Filled by getInstance and read only by initialize's "all" branch.
     */
    private static List<ThinkingAnalyticsSDK.AutoTrackEventType> autoTrackEvents;
    /**
     * Account id set by onNewUser and onUserLogin and cleared by onUserLogout. buildProperties
     * adds it as "fpid" only while it is non-empty.
     */
    private String fpId = null;

    /**
     * When true, the ThinkingData login id is the game role id from onUserInfoUpdate rather than
     * fpId, so onNewUser and onUserLogin skip their login calls.
     */
    private boolean roleIdCoversAccountId = false;

    /**
     * 用户属性设置类型
     */
    public enum SetUserType {
        /**
         * 对应 user_set
         */
        USER_SET,
        /**
         * 对应 user_setOnce
         */
        USER_SETONCE,
        /**
         * 对应 user_add，数字相加
         */
        USER_ADD,
    }

    /**
     * Rebuilds the auto-track list with six event types on every call, replacing the previous
     * list, then returns the shared instance.
     */
    public static CGThinkinggameHelper getInstance() {
        autoTrackEvents = new ArrayList<>();
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        return instance;
    }

    /**
     * Returns the same device UUID that initialize passes to identify.
     */
    public String getDistinctId() {
        return DeviceUtils.getUuid(ContextUtils.getCurrentActivity());
    }


    @Override
    public void initialize(JSONObject jsonObject) throws Exception {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(LogUtil.getJsonFormat(jsonObject.toString(), "[acme sdk] thinking game init:")).build());
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("thinking game library version = 2.5.2").build());
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", moduleName, moduleVersion)).build());
        // getString and getJSONArray throw JSONException when a key is missing. That exception
        // leaves initialize before the SDK is created, so thinkingAnalytics stays null.
        String ta_app_id = jsonObject.getString("ta_app_id");
        String ta_server_url = jsonObject.getString("ta_server_url");
        JSONArray ta_typelist = jsonObject.getJSONArray("ta_typelist");
        // Optional key; when it is absent the flag keeps its false default.
        if (jsonObject.has("is_roleId_cover_accountId")) {
            roleIdCoversAccountId = jsonObject.getBoolean("is_roleId_cover_accountId");
        }
        //初始化 SDK
        thinkingAnalytics = ThinkingAnalyticsSDK.sharedInstance(ContextUtils.getCurrentActivity(), ta_app_id, ta_server_url);
        // Applies UTC as the default time zone to the config for the same app id and server URL.
        TDConfig config = TDConfig.getInstance(ContextUtils.getCurrentActivity(), ta_app_id, ta_server_url);
        config.setDefaultTimeZone(TimeZone.getTimeZone("UTC"));

        String distinctId = DeviceUtils.getUuid(ContextUtils.getCurrentActivity());
        logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m).methodName("initialize").eTag("tga-"+"initialize").className(moduleName).logs("uuid:"+distinctId).build());
        // Sets a device-level distinct id before any login, so events sent before a login still
        // carry a stable id.
        thinkingAnalytics.identify(distinctId);
        // The match is a case-insensitive test over the whole array's JSON text for the quoted
        // entry "all", so APP_INSTALL does not match. That entry turns on the full list built in
        // getInstance.
        if (ta_typelist.toString().toLowerCase().contains("\"all\"")) {
            // getInstance builds the list; CGSdk's "tga" setup reaches here on a fresh instance,
            // before anything has called getInstance.
            getInstance();
            thinkingAnalytics.enableAutoTrack(autoTrackEvents);
        } else {
            List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypes = new ArrayList<>();
            // The bound is length minus one, so the last entry is never read. With
            // ["APP_START","APP_END","x"] only APP_START and APP_END are checked, and an empty
            // array runs no iterations.
            for (int i = 0, len = (ta_typelist.length()) - 1; i < len; i++) {// 最后一项不参与解析
                String value = ta_typelist.getString(i);
                ThinkingAnalyticsSDK.AutoTrackEventType eventType;
                switch (value) {
                    case "APP_INSTALL":
                        eventType = ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL;
                        break;
                    case "APP_END":
                        eventType = ThinkingAnalyticsSDK.AutoTrackEventType.APP_END;
                        break;
                    case "APP_CRASH":
                        eventType = ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH;
                        break;
                    case "APP_CLICK":
                        eventType = ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK;
                        break;
                    case "APP_START":
                        eventType = ThinkingAnalyticsSDK.AutoTrackEventType.APP_START;
                        break;
                    case "APP_VIEW_SCREEN":
                        eventType = ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN;
                        break;
                    default:
                        // Matching is exact and case-sensitive, so a name such as "app_start" or
                        // any unknown value is skipped.
                        continue;
                }
                eventTypes.add(eventType);
            }

            // If no names matched, enableAutoTrack is not called and auto-tracking stays off.
            if (eventTypes.size() > 0) {
                thinkingAnalytics.enableAutoTrack(eventTypes);
            }
        }
    }

    @Override
    public void onNewUser(String fpId) {
        if (thinkingAnalytics != null) {
            Activity currentActivity = ContextUtils.getCurrentActivity();
            // Stored before buildProperties runs below, so the user properties and the new_user
            // event both carry this fpid.
            this.fpId = fpId;
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[acme sdk] thinking game onNewUser:" + fpId).build());
            //current account email
            String email = LocalStorageUtils.retrieve(currentActivity, "account_email", null);
            JSONObject initProps = new JSONObject();
            try {
                if (!TextUtils.isEmpty(email)) {
                    initProps.put("email", email);
                }
                initProps.put("install_os", DeviceUtils.getOsName());
                initProps.put("ip", ContextUtils.getExternalIp());
                initProps.put("install_device", DeviceUtils.getDeviceName());
                // social_type is added only when a session exists and its account type name is
                // non-empty.
                CGSession session = CGAccount.getInstance().getSession();
                if (session != null) {
                    String type = session.getAccountType().name();
                    if (!TextUtils.isEmpty(type)) {
                        initProps.put("social_type", type);
                    }
                }
                Date created_ts = null;
                // install_ts defaults to the first-launch time. It uses the stored "created_ts"
                // record only when that record's "fpid" equals the current fpId.
                long time_ts = LocalStorageUtils.getFirstLaunchTs(currentActivity);
                String userIdCreateTs = LocalStorageUtils.retrieve(currentActivity, "created_ts", "");
                if (!TextUtils.isEmpty(userIdCreateTs)) {
                    JSONObject jsonObject = new JSONObject(userIdCreateTs);
                    long userIdCreateTsL = Long.parseLong(jsonObject.getString("created_ts"));
                    // Offline, the earlier of the two times wins. For example, a stored
                    // 1700000000000 and a first launch of 1690000000000 give 1690000000000.
                    if (ContextUtils.isOffLineMode()) {
                        userIdCreateTsL = Math.min(userIdCreateTsL, LocalStorageUtils.getFirstLaunchTs(currentActivity));
                    }

                    if (this.fpId != null && this.fpId.equals(jsonObject.getString("fpid"))) {
                        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("userIdCreateTs:" + userIdCreateTsL).build());
                        created_ts = toDate(userIdCreateTsL);
                    } else {
                        created_ts = toDate(time_ts);
                    }
                } else {
                    created_ts = toDate(time_ts);
                }
                // If a JSONException is thrown above, the keys already put stay and install_ts may
                // be missing, but login and reporting below still run.
                initProps.put("install_ts", created_ts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!roleIdCoversAccountId){
                thinkingAnalytics.login(fpId);
            }
            // buildProperties returns a new object, so initProps stays without the common fields
            // and is reused for the event below.
            JSONObject props = buildProperties(initProps);
            //for overall user get first log in date
            thinkingAnalytics.user_setOnce(props);

            //for event get first log in date
            TGTrace("new_user",initProps);

            // 附带设备唯一 ID
            try {
                // distinctId is added after both sends, so it appears only in the log entry below.
                props.put("distinctId",getDistinctId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m).methodName("onNewUser")
                    .eTag("tga-"+"user-login").eventParams(props.toString()).currentState("success").logs("event new_user:" + props.toString()).build());
        } else {
            logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("onNewUser")
                    .eTag("tga-"+"user-login").eventParams(fpId).currentState("fail").logs("[acme sdk] thinking game module not init or init fail：new_user:"+fpId).build());
        }
    }

    /**
     * Formats the millisecond timestamp to text and parses it back with the default time zone. If
     * that throws, it returns the current time instead.
     */
    private Date toDate(long timestamp) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(format.format(new Date(timestamp)));
        } catch (Exception e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Copies the caller's keys into a new object, so the argument is not changed. The common
     * fields are then put over it, so a caller key such as "level" or "os" is replaced. Returns
     * null when a JSONException occurs.
     */
    private JSONObject buildProperties(JSONObject props) {
        Activity currentActivity = ContextUtils.getCurrentActivity();
        JSONObject properties;
        try {
            if (props != null) {
                properties = new JSONObject();
                Iterator<String> it = props.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    properties.put(key, props.get(key));
                }
            } else {
                properties = new JSONObject();
            }
            if (!TextUtils.isEmpty(this.fpId)) {
                properties.put("fpid", this.fpId);
            }

            // google_adid is added only when the ad id is non-empty.
            String adid = CGBi.getInstance().getGooglePlayAdId();
            if (!TextUtils.isEmpty(adid)) {
                properties.put("google_adid", adid);
            }
            properties.put("app_version", DeviceUtils.getGameVersionName(currentActivity));

            String game_lang = CGSdk.getGameLanguageCode();
            // Falls back to the device language only when the game language is null. An empty
            // string is kept as it is.
            properties.put("game_lang", game_lang == null ? RuntimeConstantsUtils.getLanguageCode() : game_lang);

            properties.put("lang", RuntimeConstantsUtils.getLanguageCode());
            properties.put("android_id", DeviceUtils.getAndroidId(currentActivity));
            properties.put("os", DeviceUtils.getOsName());
            properties.put("os_version", DeviceUtils.getOsVersion());
            properties.put("device", DeviceUtils.getDeviceName());
            UserInfo userInfo = ContextUtils.getCurrentUser();
            // server_id and role_id below are added only when a current user exists and the value
            // is non-empty.
            String server_id = userInfo == null ? null : userInfo.getGameServerId();
            if (!TextUtils.isEmpty(server_id)) {
                properties.put("server_id", server_id);
            }
            properties.put("sdk_version", CGSdk.getSdkVersion());
            if (SystemUtil.isObtainServerTs()) {
                properties.put("cg_sdk_utctime_set", true);
            }
            // 标识来自前端的事件
            properties.put("cg_sdk_event_from_frontend", "android_frontend");

            String role_id = userInfo == null ? null : userInfo.getGameUserId();
            if (!TextUtils.isEmpty(role_id)) {
                properties.put("role_id", role_id);
            }

            // With no user, vip_level is 0. An empty value also gives 0, and "3" gives 3. A
            // non-numeric value throws NumberFormatException, which this method does not catch.
            String vip_level = userInfo == null ? "0" : userInfo.getVipLevel();
            if (!TextUtils.isEmpty(vip_level)) {
                properties.put("vip_level", Integer.parseInt(vip_level));
            } else {
                properties.put("vip_level", 0);
            }

            // ispaiduser is false when no user is set.
            properties.put("ispaiduser", userInfo == null?false:userInfo.isPaidUser());

            // level follows the same rules as vip_level: 0 with no user or an empty string,
            // otherwise Integer.parseInt.
            String level = userInfo == null ? "0" : userInfo.getLevel();
            if (!TextUtils.isEmpty(level)) {
                properties.put("level", Integer.parseInt(level));
            } else {
                properties.put("level", 0);
            }

            properties.put("app_id", CGBi.getAppTag());
            properties.put("session_id", ContextUtils.getSessionId());
            String timeZone = DeviceUtils.getCurrentTimeZone();
            // time_zone is left out when the device time zone string is empty.
            if (!TextUtils.isEmpty(timeZone)) {
                properties.put("time_zone", timeZone);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return properties;
    }

    /**
     * Compares the reported level with the stored baseline in levelNum and sends event with {key:
     * levelInput} only when the level rises.
     */
    private void traceLevelUp(String event, String key, int levelInput, AtomicInteger levelNum) throws JSONException {
        JSONObject jsonParameter = new JSONObject();
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[acme sdk] thinking game traceLevelUp:" + levelNum.get()).build());
        // -1 means no baseline yet, so the first value seen is stored without sending an event.
        if (levelNum.get() == -1) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[acme sdk] thinking game un traceLevelUp").build());
            levelNum.set(levelInput);
        } else if (levelNum.get() < levelInput) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[acme sdk] thinking game traceLevelUp").build());
            levelNum.set(levelInput);
            jsonParameter.put(key, levelInput);
            TGTrace(event, jsonParameter);
        }
    }

    /**
     * 记录区服角色事件
     *
     * @param eventName 事件名
     */
    @ApiAnnotation(clazz = "CGThinkinggameHelper")
    public void TGTrace(String eventName) {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("[acme sdk] thinking game TGTrace eventname:%s", eventName)).build());
        if (thinkingAnalytics != null) {
            // Sends only the common fields from buildProperties, with no caller fields.
            JSONObject jsonObject = buildProperties(null);
            thinkingAnalytics.track(eventName, jsonObject);
        } else {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("[acme sdk] thinking game module not init or init fail").build());
        }
    }

    /**
     * 记录区服角色事件
     *
     * @param eventName  事件名
     * @param properties 事件json
     */
    @ApiAnnotation(clazz = "CGThinkinggameHelper")
    public void TGTrace(String eventName, JSONObject properties) {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("[acme sdk] thinking game TGTrace eventname:%s,properties:%s:", eventName, properties != null ? properties.toString() : "")).build());
        if (thinkingAnalytics != null) {
            JSONObject jsonObject = buildProperties(properties);
            thinkingAnalytics.track(eventName, jsonObject);
        } else {
            logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m).methodName("TGTrace")
                    .eTag("tga-"+"user-login").eventParams(eventName).currentState("fail").logs("[acme sdk] thinking game module not init or init fail").build());
        }
    }

    /**
     * 角色用户属性设置3选1，注意使用
     *
     * @param jsonStr 为json对象
     * @param type    用户类型 0为USER_SET，1为USER_SETONCE，2USER_ADD
     */
    @ApiAnnotation(clazz = "CGThinkinggameHelper")
    public void TGUserSet(String jsonStr, int type) {
        // null or empty input is logged and ignored.
        if (TextUtils.isEmpty(jsonStr)) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("[acme sdk] thinking game TGUserSet get null jsonStr").build());
            return;
        }
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("[acme sdk] thinking game TGUserSet jsonStr:%s,type:%d", jsonStr, type)).build());
        try {
            JSONObject json = new JSONObject(jsonStr);
            SetUserType userType;
            switch (type) {
                case 0:
                    userType = SetUserType.USER_SET;
                    break;

                case 1:
                    userType = SetUserType.USER_SETONCE;
                    break;

                case 2:
                    userType = SetUserType.USER_ADD;
                    break;

                // Any code other than 0, 1 or 2 returns without logging or sending.
                default:
                    // 不在预定范围内则忽略
                    return;

            }
            // Invalid JSON text is caught below and only logged.
            TGUserSet(json, userType);
        } catch (JSONException e) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("[acme sdk] thinking game TGUserSet fail:" + e.getMessage()).build());
        }
    }

    /**
     * 角色用户属性设置3选1，注意使用
     *
     * @param properties 为json对象
     * @param type       {@linkplain SetUserType}用户类型
     */
    @ApiAnnotation(clazz = "CGThinkinggameHelper")
    public void TGUserSet(JSONObject properties, SetUserType type) {
        // properties are passed to ThinkingData as given, without buildProperties.
        // properties.toString() and type.name() are called before the initialisation check, so
        // both must be non-null.
        logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("TGTrace")
                .eTag("tga-"+"session-start").eventParams(String.format("SetUserType:%s,properties:%s:", type.name(), properties.toString())).currentState("fail").logs(String.format("[acme sdk] thinking game TGUserSet ,SetUserType:%s,properties:%s:", type.name(), properties.toString())).build());
        if (thinkingAnalytics != null) {
            switch (type) {
                case USER_SET:
                    thinkingAnalytics.user_set(properties);
                    break;

                case USER_SETONCE:
                    thinkingAnalytics.user_setOnce(properties);
                    break;

                case USER_ADD:
                    thinkingAnalytics.user_add(properties);
                    break;
            }
        } else {
            logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m).methodName("TGTrace")
                    .eTag("tga-"+"session-start").eventParams(String.format("SetUserType:%s,properties:%s:", type.name(), properties.toString())).currentState("fail").logs("[acme sdk] thinking game module not init or init fail").build());
        }
    }

    @Override
    public void onSessionEnd() {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("[acme sdk] thinking game onSessionEnd").build());
        // duration comes from ContextUtils.getSessionLength(). If putting it fails, session_end is
        // still sent without it.
        JSONObject props = new JSONObject();
        try {
            props.put("duration", ContextUtils.getSessionLength());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //for event
        TGTrace("session_end", props);
    }

    @Override
    public void onSessionStart() {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("[acme sdk] thinking game onSessionStart").build());
        JSONObject props = new JSONObject();
        try {
            // The same props go first to user_set and then to the session_start event.
            // buildProperties copies them, so the user_set call does not add the common fields.
            props.put("last_login_time", toDate(SystemUtil.getAppLiveTime()));
            TGUserSet(props, SetUserType.USER_SET);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TGTrace("session_start", props);
    }

    @Override
    public void onTraceData(String eventName, JSONObject properties,int whichDataChannel) {
        // 2 为 thinking game 数据通道位
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("[acme sdk] thinking game onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.THINKINGGAME:%d",whichDataChannel, whichDataChannel & 2)).build());
        // -1 sends on every channel; otherwise bit 2 must be set. For example, 3 (binary 11) gives
        // 3 & 2 = 2 and is traced, while 1 gives 0 and is skipped.
        if (whichDataChannel == -1 || (whichDataChannel & 2) != 0) {
            // A null properties object uses the overload that sends only the common fields.
            if (properties == null) {
                TGTrace(eventName);
            } else {
                TGTrace(eventName, properties);
            }
        }
    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {
        // userInfo must be non-null, because toString() is called before any check.
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[acme sdk] thinking game onUserInfoUpdate:" + userInfo.toString()).build());
        if (thinkingAnalytics != null) {
            // Super properties are cleared before the new user properties are set.
            thinkingAnalytics.clearSuperProperties();
            try {
                String role_id = userInfo.getGameUserId();

                JSONObject props = new JSONObject();

                // In role-id mode with a non-empty role id, the role id becomes the login id, the
                // common fields are set once, and last_login_time is added to the user_set below.
                if (roleIdCoversAccountId && !TextUtils.isEmpty(role_id)) {
                    thinkingAnalytics.login(role_id);
                    thinkingAnalytics.user_setOnce(buildProperties(null));
                    props.put("last_login_time", toDate(SystemUtil.getAppLiveTime()));
                }
                // Runs on every update, so current level, VIP level, server and role fields
                // overwrite earlier user values.
                thinkingAnalytics.user_set(buildProperties(props));

                // 等级变化埋点事件
                String level = userInfo.getLevel();
                if (!TextUtils.isEmpty(level)) {
                    // level_up and viplevel_up each keep their own static baseline.
                    traceLevelUp("level_up", "level", Integer.parseInt(level), levelUpCounter);
                }

                // VIP 等级变化埋点事件
                String vipLevel = userInfo.getVipLevel();
                if (!TextUtils.isEmpty(vipLevel)) {
                    traceLevelUp("viplevel_up", "vip_level", Integer.parseInt(vipLevel), vipLevelUpCounter);
                }

            } catch (Exception e) {
                e.printStackTrace();
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("[acme sdk] thinking game onUserInfoUpdate JSONException:" + e.getMessage()).build());
            }
        } else {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("[acme sdk] thinking game module not init or init fail").build());
        }
    }

    @Override
    public void onUserLogin(String fpId) {
        // fpId is stored even before initialisation, so later buildProperties calls carry it once
        // the SDK is ready.
        this.fpId = fpId;
        if (thinkingAnalytics != null) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[acme sdk] thinking game onUserLogin:" + fpId).build());
            // In role-id mode the login id is set in onUserInfoUpdate instead.
            if(!roleIdCoversAccountId){
                thinkingAnalytics.login(fpId);
            }
        }
        else{
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("[acme sdk] thinking game module not init or init fail").build());
        }
    }

    @Override
    public void onUserLogout() {
        fpId = null;
        // The baselines are reset before the initialisation check, so they return to -1 even when
        // the SDK was never created. The next account's first level update then only sets a
        // baseline.
        levelUpCounter.set(-1);
        vipLevelUpCounter.set(-1);
        if (thinkingAnalytics != null) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[acme sdk] thinking game onUserLogout").build());
            // Ends the ThinkingData login.
            thinkingAnalytics.logout();
        }
        else{
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("[acme sdk] thinking game module not init or init fail").build());
        }
    }

}
