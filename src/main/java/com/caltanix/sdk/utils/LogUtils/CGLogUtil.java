package com.caltanix.sdk.utils.LogUtils;

import android.util.Log;

import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.events.RumTraceNormalEvent;
import com.google.gson.JsonObject;

/**
 * A module's logger. Lines print while logging is on or the device is whitelisted, errors always;
 * lines built with a log type are also reported as RUM server_log events. Both switches are
 * shared by every module's logger, so CGSdk sets them once for all.
 */
public class CGLogUtil {

    private final String module;
    private final String tag;
    private static volatile boolean log = false;
    private static volatile boolean inWhileList = false;

    public CGLogUtil(String module, String tag) {
        this.module = module;
        this.tag = tag;
    }

    public void setLog(boolean log) {
        CGLogUtil.log = log;
    }

    public void setInWhileList(boolean inWhileList) {
        CGLogUtil.inWhileList = inWhileList;
    }

    /**
     * A builder for a line that stays on the device.
     */
    public LogParams.Builder setTerminalBuilder() {
        return new LogParams.Builder();
    }

    /**
     * A builder for a line that may be reported; give it a logType.
     */
    public LogParams.Builder setBuilder() {
        return new LogParams.Builder();
    }

    public void logToTerminal(LogParams params) {
        String logTag = String.format("[%s]%s", module, tag);
        if (log || inWhileList || params.logLevel == CGLog.LogLevel.e) {
            switch (params.logLevel) {
                case w:
                    Log.w(logTag, String.valueOf(params.logs));
                    break;
                case e:
                    Log.e(logTag, String.valueOf(params.logs));
                    break;
                default:
                    Log.d(logTag, String.valueOf(params.logs));
                    break;
            }
        }
        if (params.logType == CGLog.LogType.rum) {
            JsonObject attributes = new JsonObject();
            attributes.addProperty("log", params.logs);
            attributes.addProperty("module", module);
            attributes.addProperty("method_name", params.methodName);
            attributes.addProperty("class_name", params.className);
            attributes.addProperty("config_etag", params.eTag);
            attributes.addProperty("current_state", params.currentState);
            attributes.addProperty("event_params", params.eventParams);
            attributes.addProperty("error_code", params.errorCode);
            attributes.addProperty("log_level", params.logLevel.name());
            CGRum.getInstance().traceEvent(new RumTraceNormalEvent("server_log", attributes));
        }
    }
}
