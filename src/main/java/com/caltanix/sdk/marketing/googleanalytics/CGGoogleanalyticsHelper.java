/*
 * Forwards analytics events, user id and user properties from the SDK's marketing layer to
 * Firebase Analytics through one shared instance. inited reads a stored enable flag and, unless it
 * is false, calls initialize. initialize can overwrite that flag from its params, obtains the
 * FirebaseAnalytics client once for the current activity, and sets moduleInitialized from whether
 * the client exists. onTraceData passes only events whose channel matches to traceEvent, which
 * copies JSON params into a Bundle. The forwarding methods check the shared client first, so calls
 * made before initialize are dropped.
 */
package com.caltanix.sdk.marketing.googleanalytics;

import android.content.Context;
import android.os.Bundle;

import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CGGoogleanalyticsHelper extends
        BaseMarketingHelper {
    private static final String TAG = CGGoogleanalyticsHelper.class.getSimpleName();
    private static final String VERSION = "4.0.2.0" + "." + 0;
    public static final String KEY_ANALYTICS_ENABLE = "KEY_ANALYTICS_ENABLE";

    /**
     * Eager singleton, so every caller of getInstance shares the same firebaseAnalytics client.
     */
    private static final CGGoogleanalyticsHelper instance = new CGGoogleanalyticsHelper();
    /**
     * Stays null until initialize runs; onUserLogin, setUserPropertis and traceEvent test it
     * before use.
     */
    private FirebaseAnalytics firebaseAnalytics;

    private static CGLogUtil logger = new CGLogUtil("marketing", TAG);

    public static CGGoogleanalyticsHelper getInstance() {
        return instance;
    }

    //手动初始化，开关也在此处判断
    public void inited(Context context) {
        try {
            // A missing flag reads as true, so analytics is on unless an earlier initialize stored
            // enable=false.
            boolean enable = LocalStorageUtils.retrieveBoolean(context,KEY_ANALYTICS_ENABLE,true);
            if (!enable){
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("google analytics close").build());
                return;
            }
        } catch (Exception e) {
            // If reading the flag throws, the error is only logged and control falls through to
            // initialize, so analytics ends up enabled.
            e.printStackTrace();
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(e.getMessage()).build());
        }
        try {
            // The params are empty, so there is no "enable" key and the stored flag is left
            // unchanged.
            this.initialize(new JSONObject());
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("google analytics opened").build());
        } catch (Exception e) {
            e.printStackTrace();
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(e.getMessage()).build());
        }
    }

    @Override
    public void initialize(JSONObject params) throws Exception {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", TAG, VERSION)).build());

        // The saved value only affects the next inited call; this call still goes on to create the
        // client, so initialize({"enable":false}) leaves the module initialized now and disabled
        // next time.
        if (params.has("enable")) {
            LocalStorageUtils.save(ContextUtils.getCurrentActivity(), KEY_ANALYTICS_ENABLE, params.getBoolean("enable"));
        }

        // The client is fetched once; repeated initialize calls reuse it.
        if (this.firebaseAnalytics == null) {
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(ContextUtils.getCurrentActivity());
        }

        moduleInitialized =
                firebaseAnalytics !=null;
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("google analytics opened:" + moduleInitialized).build());
    }

    @Override
    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    @Override
    public void onTraceData(String eventName, JSONObject eventParams, int whichDataChannel) {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(String.format("[century game] google analytics onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.ADJUST:%d", whichDataChannel, whichDataChannel & 0x20)).build());
        // -1 forwards on every channel; any other value needs bit 0x20 set. For example, 0x21 &
        // 0x20 = 0x20, so that event is sent, while 0x01 & 0x20 = 0, so it is dropped.
        if ((whichDataChannel == -1) || ((whichDataChannel & 0x20) != 0)) {
            traceEvent(eventName, eventParams);
        }
    }

    @Override
    public void onUserLogin(String userId) {
        // Before initialize, the user id is dropped without a log line.
        if (this.firebaseAnalytics != null) {
            this.firebaseAnalytics.setUserId(userId);
        }
    }

    public void setUserPropertis(JSONObject param) {
        if (this.firebaseAnalytics == null) {
            logger.logToTerminal(logger.setBuilder()
                   .logType(CGLog.LogType.rum)
                   .logLevel(CGLog.LogLevel.d)
                   .methodName("setUserPropertis")
                   .eTag("marketing-call-init")
                    .eventParams(param!=null?param.toString():null)
                    .logs("[caltanix] GoogleAnalytics setUserPropertis fail:mFirebaseAnalytics ==null")
                   .build());
            return;
        }
        // Every value goes through String.valueOf, so a number 3 becomes "3". A key whose read
        // fails is printed and skipped, and the loop goes on.
        Iterator<String> keys = param.keys();
        while (keys.hasNext()) {
            try {
                final String key = keys.next();
                this.firebaseAnalytics.setUserProperty(key, String.valueOf(param.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void traceEvent(String eventName, JSONObject eventParams) {
        if (this.firebaseAnalytics == null){
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
              .logLevel(CGLog.LogLevel.d)
              .methodName("traceEvent")
              .eTag("marketing-call-init")
              .eventParams(eventName)
              .logs("[caltanix] GoogleAnalytics setUserPropertis fail:mFirebaseAnalytics ==null").build());
        return;
        }
        final Bundle bundle = new Bundle();
        // With null params the event is still sent, carrying an empty Bundle.
        if (eventParams == null) {
            this.firebaseAnalytics.logEvent(eventName, bundle);
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs(String.format("google analytics trace data eventname:%s , eventParams:null", eventName)).build());

            return;
        }
        final Iterator<String> keys = eventParams.keys();
        while (keys.hasNext()) {
            try {
                final String key = keys.next();
                final Object value = eventParams.get(key);
                // Only String, Long, Integer, Boolean, Double and Float values are copied. Nested
                // objects and arrays are skipped without a log line.
                if (value instanceof String) {
                    bundle.putString(key, (String)value);
                }
                else if (value instanceof Long) {
                    bundle.putLong(key, (long)value);
                }
                else if (value instanceof Integer) {
                    bundle.putInt(key, (int)value);
                }
                else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (boolean)value);
                }
                else if (value instanceof Double) {
                    bundle.putDouble(key, (double)value);
                }
                else {
                    if (!(value instanceof Float)) {
                        continue;
                    }
                    bundle.putFloat(key, (float)value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The event is sent even when every value was skipped and the Bundle is empty.
        this.firebaseAnalytics.logEvent(eventName, bundle);

        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("google analytics trace data eventname:%s , eventParams:%s", eventName, eventParams.toString())).build());

    }
}
