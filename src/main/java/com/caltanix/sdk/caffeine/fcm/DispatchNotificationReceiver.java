/*
 * Handles taps on notifications posted by DDFirebaseMessagingService. The broadcast's notification
 * extra is parsed for package_name and payload, the payload is either handed to the registered
 * listener or saved to local storage for later pickup, and the package's launcher activity is then
 * started.
 */
package com.caltanix.sdk.caffeine.fcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DispatchNotificationReceiver extends BroadcastReceiver {
    private static String TAG = "DispatchNotificationReceiver";
    private static CGLogUtil logger = new CGLogUtil("caffeine", TAG);
    /**
     * Returns the class name of the first MAIN/LAUNCHER activity in the package, which is the
     * activity a tap opens.
     */
    private String getLauncherActivityName(String packageName, Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = context.getPackageManager();
        ResolveInfo defaultInfo = pm.queryIntentActivities(intent, 0).iterator().next();
        if (defaultInfo != null) {
            return defaultInfo.activityInfo.name;
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String notification = intent.getStringExtra("notification");
        final CGSdk.OnReceivePushNotificationListener listener = CGSdk.getNotificationListener();
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("receive notification listener is: " + listener).build());

        // Stays empty when no activity is current, so it cannot equal a real package name and the
        // listener call below is skipped.
        Activity activity = ContextUtils.getCurrentActivity();
        String topActivityPackageName = "";
        if(activity != null) {
            topActivityPackageName = ContextUtils.getCurrentActivity().getPackageName();
        }

        String sourcePackageName = null;
        String payload = "";
        try {
            JSONObject json = new JSONObject(notification);
            if(json.has("package_name")) {
                sourcePackageName = json.getString("package_name");
            }

            if(json.has("payload")) {
                payload = json.getString("payload");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With a listener, the payload is delivered only if the notification's package_name equals
        // the current activity's package. Without one, a push_reback_open flag and the payload
        // under the key <package>_push are saved; if parsing failed, that key becomes null_push.
        if(listener != null) {
            if(sourcePackageName != null && sourcePackageName.equals(topActivityPackageName)) {
                listener.onReceivePushNotification("google", ContextUtils.getIsAppInForeground(), payload);
            }
        }
        else {
            LocalStorageUtils.save(context, "push_reback_open", true);
            LocalStorageUtils.save(context, sourcePackageName + "_push", payload);
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("save notification: " + (sourcePackageName + "_push")).build());
        }

        ComponentName cn = new ComponentName(context.getPackageName(), getLauncherActivityName(context.getPackageName(), context));

        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setComponent(cn);
        // NEW_TASK is needed to start an activity from a receiver context. The launcher activity
        // is started in every case, after the payload has been handled.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(notificationIntent);

        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("dispatch notification: " + notification).build());
    }
}
