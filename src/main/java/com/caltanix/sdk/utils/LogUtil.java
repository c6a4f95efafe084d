/*
 * Logging helper whose state is all static. terminal prints to the console when any of three
 * conditions holds: the LOG flag set by setLOG is on, the whitelist flag is on, or the level is
 * error. When a NetLogType is given, terminal also passes the message to toServer, and only the
 * rum case sends a trace event there, numbered by a rising step. LogToFile records each class and
 * method pair once in a shared JSON map, read through getLogMap and emptied by clearLogSet, and
 * reports only the first occurrence of each pair.
 */
package com.caltanix.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.events.RumTraceNormalEvent;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil implements Proguard {
    /**
     * Off by default, and only setLOG changes it.
     */
    private static boolean LOG = false;

    private static String LOG_TAG = "🍺[centuryGame]🍺";
    /**
     * Keys have the form "class-method". The map is null after clearLogSet and is created again by
     * the next LogToFile.
     */
    private static volatile JSONObject logJson;

    /**
     * Numbers LogToFile messages starting at 1. It counts every call, duplicates included, and
     * clearLogSet does not reset it.
     */
    private static AtomicInteger logCount = new AtomicInteger(1);

    private static String TOSERVER_NAME = "server_log";
    /**
     * A separate counter for payloads sent to rum, starting at 0.
     */
    private static AtomicInteger STEP = new AtomicInteger(0);

    private static boolean IN_WHILE_LIST = false;

    /**
     * The message is always passed to terminal at level d, where it shows only when LOG is true. A
     * repeated pair returns before the rum report, so only its first call is sent, and a pair is
     * sent again after clearLogSet.
     */
    public static void LogToFile(String params, String methodName, String className) {
        String msg = String.format("step:%d---类名：%s ---方法名：%s---参数：%s", logCount.getAndIncrement(), className, methodName, TextUtils.isEmpty(params) ? "" : params);
        terminal(LogType.d, null, LOG_TAG, "LogToFile:" + msg);
        if (logJson == null) {
            logJson = new JSONObject();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("MethodName", methodName);
            json.put("class", className);
            if (!TextUtils.isEmpty(params)) {
                json.put("params", params);
            }
            String mark = String.format("%s-%s", className, methodName);
            if (!logJson.has(mark)) {
                logJson.put(mark, json);
            } else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        terminal(LogType.m, NetLogType.rum, "apiTestPrint", msg);
    }

    public static void clearLogSet() {
        if (logJson != null) {
            logJson = null;
        }
    }

    private static void logDebug(String tag, String msg) {
        if (LOG) {
            Log.d(getTag(tag), msg);
        }
    }

    /**
     * Pretty-prints with an indent of 4 only when the text starts with "{" or "[", so text with
     * leading whitespace stays as it is. json must not be null. The result is five spaces, a line
     * separator, the title, a line separator, then the json.
     */
    public static String getJsonFormat(String json, String title) {
        String enter = System.getProperty("line.separator");
        try {
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                json = jsonObject.toString(4);
            } else if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                json = jsonArray.toString(4);
            }
        } catch (JSONException e) {
            // not valid JSON: keep the text unformatted
        }
        return "     " + enter + title + enter + json;
    }

    public static JSONObject getLogMap() {
        return logJson;
    }

    private static String getTag(String tag) {
        // For example, tag "net" gives LOG_TAG followed by "-net".
        return String.format(LOG_TAG + "-%s", tag);
    }

    public static void setInWhileList(boolean flag) {
        IN_WHILE_LIST = flag;
    }

    /**
     * 检测到 BI 开关工具的包，或者 SDK 校验开关打开时，SDK 输出日志；否则按 isOpenLog 决定
     */
    public static void setLOG(boolean isOpenLog) {
        // BI 开关工具
        boolean isInstallBIPackage = SystemUtil.isAppInstall("com.diandian.bitestswitch");
        // An installed package forces LOG on whatever isOpenLog says.
        if (isInstallBIPackage) {
            LOG = isInstallBIPackage;
        } else {
            // SDK 校验工具
            boolean verifyCheckOpen = VerificationUtils.isSdkVerifyCheckStart();
            if (verifyCheckOpen) {
                LOG = true;
            } else {
                LOG = isOpenLog;
            }
        }
    }

    /**
     * Levels d and m go through logDebug, which also checks LOG, so when only IN_WHILE_LIST is
     * true, v, w and e print while d and m stay silent. Sending to the server does not depend on
     * this check and happens whenever needToServer is non-null.
     */
    public static void terminal(LogType type, NetLogType needToServer, String tag, String msg) {
        if (LOG || IN_WHILE_LIST || type == LogType.e) {
            String tagNew = getTag(tag);
            switch (type) {
                case v:
                    Log.v(tagNew, msg);
                    break;
                case d:
                case m:
                    logDebug(tag, msg);
                    break;
                case w:
                    Log.w(tagNew, msg);
                    break;
                case e:
                    Log.e(tagNew, msg);
                    break;
                default:
                    break;
            }
        }
        if (needToServer == null) {
            return;
        }
        String msgToServer = String.format("formTag:%s,msg:%s", tag, msg);
        toServer(needToServer, tag, type, msgToServer);
    }

    /**
     * Only rum sends anything, while bi and bizlog are dropped. The tag goes into "config_etag"
     * and the level name into "log_level".
     */
    private static void toServer(NetLogType reportType, String tag, LogType type, String msg) {
        switch (reportType) {
            case rum:
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("log", msg);
                jsonObject.addProperty("config_etag", tag);
                jsonObject.addProperty("log_level", type.name());
                jsonObject.addProperty("step", STEP.getAndIncrement());
                CGRum.getInstance().traceEvent(new RumTraceNormalEvent(TOSERVER_NAME, jsonObject));
                break;
            case bi:
            case bizlog:
            default:
                break;
        }
    }

    public enum LogType implements Proguard {
        v, d, w, e, m
    }

    public enum NetLogType implements Proguard {
        bi, rum, bizlog
    }
}
