/*
 * Prefixes each log line with the environment name and writes it under one tag, with wording
 * chosen by level. Outside production, error and warning also show a long toast on the current
 * activity, so the problem is visible without reading the console.
 */
package com.caltanix.sdk.payment.thirdparty.util;

import android.util.Log;
import android.widget.Toast;

import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;

public final class PaymentLog {
    /**
     * List of informative messages
     */
    public static String initializingMessage = "正在初始化Example Corp第三方支付模块";
    public static String initializedMessage = "已经成功初始化Example Corp第三方支付模块";
    public static String missingConfigMessage = "没有正确配置该应用。初始化ThirdpartyPayment时，配置服务器中缺少payment_app_id或者payment_server_url字段";
    public static String notInitializedMessage = "模块没有被正常初始化。请告知Example Corp团队检查配置服务器确认是否打开此模块";
    public static String callbackNotInitializedMessage = "第三方支付模块没有被初始化，因此您无法设置支付回调接口。请联系Example Corp团队确认是否打开此模块";
    public static String callbackAlreadySetMessage = "不允许多次设置支付完成回调接口。设置被忽略";
    public static String callbackSetMessage = "支付完成回调接口已经成功设置";
    public static String callbackMissingMessage = "请注意：您还没有设置支付完成的回调方法（虽然这是可选的）。用户完成支付后将不会通知APP该事件";
    public static String nullDelegateMessage = "不允许设置null类型的delegate回调。如果您不需要回调，直接忽略即可";
    public static String retryPendingCallbackMessage = "检测到未完成的第三方支付回调，将立即重试之前未完成的回调";
    public static String nullThroughCargoMessage = "不允许使用null作为through cargo。如果您不需要该值，请直接使用空字符串(\"\")即可";

    private static String logTag = "ThirdpartyPayment";

    /**
     * Read once when the class is initialized, so every later call uses that same environment.
     */
    private static Boolean isProduction = RuntimeConstantsUtils.isProduction();
    private static String environmentName = isProduction ? "Production" : "Sandbox";
    /**
     * Each format takes the environment name as %1$s and the message as %2$s.
     */
    private static String verboseFormat = "[%1$s] %2$s。";
    private static String debugFormat = "[%1$s] Example Corp三方支付模块友情提示: %2$s。";
    private static String warningFormat = "[%1$s] 检测到Example Corp三方支付模块潜在问题: %2$s。如果您不知道该如何做，请询问Example Corp并附上此信息。";
    private static String errorFormat = "[%1$s] 检测到Example Corp三方支付模块异常: %2$s。如果不知道如何处理，请联系Example Corp寻求解决方案，并将此信息附上。";

    public static int error(String message) {
        if (!isProduction) {
            // Showing a toast needs a thread with a Looper, normally the main thread, so outside
            // production error must be called from such a thread.
            Toast.makeText(ContextUtils.getCurrentActivity(), "[Debug错误，详见控制台日志]\n"
                    + message, Toast.LENGTH_LONG).show();
        }
        // Returns the value of Log.e for the formatted line. The toast, when shown, carries only
        // the raw message.
        return Log.e(logTag, String.format(errorFormat, environmentName, message));
    }

    public static int debug(String message) {
        return Log.d(logTag, String.format(debugFormat, environmentName, message));
    }

    public static int verbose(String message) {
        return Log.v(logTag, String.format(verboseFormat, environmentName, message));
    }

    public static int warning(String message) {
        if (!isProduction) {
            Toast.makeText(ContextUtils.getCurrentActivity(), "[Debug警告，详见控制台日志]\n"
                    + message, Toast.LENGTH_LONG).show();
        }

        // As in error, the toast carries the raw message, while the log line uses the warning
        // format.
        return Log.w(logTag, String.format(warningFormat, environmentName, message));
    }
}
