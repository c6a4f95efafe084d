/*
 * Turns Firebase Cloud Messaging messages into SDK listener callbacks or into locally built
 * notifications. onMessageReceived is the entry point. Helpshift-origin data goes to
 * com.helpshift.Core by reflection. Other data messages go to the registered listener when the app
 * is in the foreground; otherwise the message's type picks showNotification (custom RemoteViews,
 * plain or banner) or showBigPictureNotification. Both builders attach a broadcast PendingIntent
 * to DispatchNotificationReceiver that carries the full JSON, and on Android O and later they
 * create the package-named channel before posting. onNewToken forwards a non-empty token to the
 * Adjust helper by reflection.
 */
package com.caltanix.sdk.caffeine.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.ResourceUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URL;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DDFirebaseMessagingService extends FirebaseMessagingService {
    private static String TAG = "DDFirebaseMessagingService";
    private static CGLogUtil logger = new CGLogUtil("caffeine", TAG);

    /**
     * Builds a MAIN/LAUNCHER intent limited to the given package and returns the class name of the
     * first activity that matches it. It is used as the tap target when no activity is current.
     */
    private String getLauncherActivityName(String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo defaultInfo = getPackageManager().queryIntentActivities(intent, 0).iterator().next();
        if (defaultInfo != null) {
            return defaultInfo.activityInfo.name;
        }
        return null;
    }

    /**
     * Registers a channel whose ID is the package name, which is the same ID both notification
     * builders pass to NotificationCompat.Builder, so on O and later it must be created before
     * notify. The channel takes the app label as its name, default importance, the given sound
     * under notification usage, lights and vibration. It is called for every posted notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createDefaultChannel(NotificationManager notificationManager, Uri sound) throws PackageManager.NameNotFoundException {
        // Prefers the current activity's application context and falls back to this service when
        // no activity is current.
        Activity activity = ContextUtils.getCurrentActivity();
        Context context = this;
        if(activity != null) {
            context = activity.getApplicationContext();
        }

        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        // The label may be a string resource or a literal, so the package manager reads it.
        ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
        String applicationName = packageManager.getApplicationLabel(applicationInfo).toString();

        NotificationChannel defaultChannel = new NotificationChannel(packageName, applicationName, NotificationManager.IMPORTANCE_DEFAULT);

        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);

        defaultChannel.setSound(sound, builder.build());
        defaultChannel.setDescription("CaltaNix game");
        defaultChannel.enableLights(true);
        defaultChannel.enableVibration(true);
        // Alternating off and on durations in milliseconds, starting with a 100 ms delay before
        // the first vibration.
        defaultChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(defaultChannel);
    }

    /**
     * Builds a notification from custom RemoteViews filled from the JSON: title, body, an optional
     * raw sound, background and banner drawables looked up by name, and an icon downloaded from a
     * URL. With isBanner true it adds an expanded view and DecoratedCustomViewStyle; with false
     * there is only a collapsed view. Errors inside the try are only printed, so the notification
     * is still posted with whatever was filled in before the failure. When an icon URL is present
     * the caller is blocked for 2.5 s.
     */
    private void showNotification(String jsonString, boolean isBanner) {
        Activity activity = ContextUtils.getCurrentActivity();

        Context context;
        ComponentName cn;
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        // Without a current activity the tap target is the package's launcher activity; otherwise
        // it is the current activity's own component.
        if(activity == null) {
            context = this;
            cn = new ComponentName(getPackageName(), getLauncherActivityName(getPackageName()));
        }
        else {
            context = activity.getApplicationContext();
            cn = activity.getComponentName();
        }

        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setComponent(cn);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // return a unique code
        final int code = (int)Calendar.getInstance().getTimeInMillis();

        // A tap goes to DispatchNotificationReceiver, with the whole JSON string, including
        // package_name and payload, as the notification extra.
        Intent receiverIntent = new Intent(context, DispatchNotificationReceiver.class);
        receiverIntent.putExtra("notification", jsonString);
        // The notification's own code keeps each tap holding its own message.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // One-element array, so the anonymous Runnable on the download thread can write the bitmap
        // back through an effectively final local.
        final Bitmap iconBitmap[] = {null };

        // Default notification sound; it is replaced below only when a raw resource with the given
        // name exists.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String customLayout = "dd_notification_layout";
        // customLayoutId > 0 means the app ships its own dd_notification_layout, which is preferred over
        // the stock notification_layout; a banner always uses notification_banner_layout.
        int customLayoutId = ResourceUtils.getLayoutId(context, customLayout);

        // Worked choice: a banner gets notification_banner_layout; a non-banner keeps
        // dd_notification_layout when the app ships it, and otherwise gets notification_layout.
        String layoutFile = "dd_notification_layout";
        if(isBanner) {
            layoutFile = "notification_banner_layout";
        }
        else if(customLayoutId <= 0) {
            layoutFile = "notification_layout";
        }

        int layoutId = ResourceUtils.getLayoutId(context, layoutFile);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);

        String bigLayoutFile = "notification_ex_layout";
        int bigLayoutId = ResourceUtils.getLayoutId(context, bigLayoutFile);
        // Always inflated, but filled and attached to the builder only when isBanner is true.
        RemoteViews bigContentView = new RemoteViews(context.getPackageName(), bigLayoutId);

        try {
            final JSONObject json = new JSONObject(jsonString);
            // A title_color value becomes an HTML font tag in front of the text, and Html.fromHtml
            // renders the result; for example, title_color #FF0000 and title Sale give <font
            // color='#FF0000'>Sale.
            if(json.has("title")) {
                StringBuilder title = new StringBuilder();
                if(json.has("title_color")) {
                    title.append(String.format("<font color='%s'>", json.getString("title_color")));
                }

                title.append(json.getString("title"));
                contentView.setTextViewText(ResourceUtils.getId(context,"notification_title"), Html.fromHtml(title.toString()));
                if(isBanner) {
                    // A banner shows the same title in its expanded view; the body below follows
                    // the same rule.
                    bigContentView.setTextViewText(ResourceUtils.getId(context,"notification_title"), Html.fromHtml(title.toString()));
                }
            }

            if(json.has("body")) {
                StringBuilder body = new StringBuilder();
                if(json.has("body_color")) {
                    body.append(String.format("<font color='%s'>", json.getString("body_color")));
                }

                body.append(json.getString("body"));
                contentView.setTextViewText(ResourceUtils.getId(context,"notification_body"), Html.fromHtml(body.toString()));
                if(isBanner) {
                    bigContentView.setTextViewText(ResourceUtils.getId(context,"notification_body"), Html.fromHtml(body.toString()));
                }
            }

            if(json.has("sound")) {
                // The sound field names a res/raw resource without its extension. getIdentifier
                // returns 0 when no such resource exists, and the default sound then stays.
                int soundId = context.getResources().getIdentifier(json.getString("sound"), "raw", context.getPackageName());
                if(soundId > 0) {
                    sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
                }
            }

            String backgroundIcon = "dd_custom_background";
            // A background name whose drawable is missing from the package reverts to the bundled
            // default name, so the later getIdentifier call finds a real resource; the banner
            // field below works the same way.
            if(json.has("background")) {
                backgroundIcon = json.getString("background");
                int backgroundResId = context.getResources().getIdentifier(backgroundIcon, "drawable", context.getPackageName());
                if(backgroundResId <= 0) {
                    backgroundIcon = "dd_custom_background";
                }
            }

            String bannerIcon = "dd_custom_banner";
            if(json.has("banner")) {
                bannerIcon = json.getString("banner");
                int bannerResId = context.getResources().getIdentifier(bannerIcon, "drawable", context.getPackageName());
                if(bannerResId <= 0) {
                    bannerIcon = "dd_custom_banner";
                }
            }

            String defaultIcon = "dd_custom_icon";
            if (json.has("icon")){
                // The icon field is fetched as a URL. A download or decode failure is only printed
                // and leaves iconBitmap[0] null.
                final Runnable imgRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL (json.getString("icon"));
                            iconBitmap[0] = BitmapFactory.decodeStream(url.openConnection()
                                    .getInputStream());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                new Thread(imgRunnable).start();

                try {
                    // The download gets a fixed 2.5 s wait, even if it finishes sooner. Whatever
                    // iconBitmap[0] holds afterwards is used, and null falls back to the bundled
                    // dd_custom_icon drawable below.
                    Thread.sleep(2500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Also reached when the JSON had no icon field, so in that case the bundled
            // dd_custom_icon drawable is used.
            if(iconBitmap[0] == null) {
                iconBitmap[0] = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(defaultIcon, "drawable", context.getPackageName()));
            }

            contentView.setImageViewBitmap(ResourceUtils.getId(context,"notification_icon"), iconBitmap[0]);

            // The view whose background is set must match the chosen layout: noti_ba_layout for
            // the banner layout, custom_layout for dd_notification_layout, and noti_layout for
            // notification_layout.
            String idstring = "noti_layout";
            if(isBanner) {
                idstring = "noti_ba_layout";
            }
            else if(customLayoutId > 0) {
                idstring = "custom_layout";
            }

            // The collapsed view takes the background drawable, or the banner drawable when
            // isBanner is set.
            contentView.setInt(ResourceUtils.getId(context, idstring), "setBackgroundResource",
                    context.getResources().getIdentifier(!isBanner ? backgroundIcon : bannerIcon, "drawable", context.getPackageName()));

            if(isBanner) {
                // The expanded banner view shows the background drawable, while its collapsed view
                // shows the banner drawable.
                bigContentView.setInt(ResourceUtils.getId(context, "noti_ex_layout"), "setBackgroundResource",
                        context.getResources().getIdentifier(backgroundIcon, "drawable", context.getPackageName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder builder;
        // Both variants share the channel named after the package, the app icon as small icon,
        // auto-cancel, low priority and the chosen sound. Only the banner adds the expanded view
        // and the decorated style.
        if(isBanner) {
            builder =
                    new NotificationCompat.Builder(context, context.getPackageName())
                            .setSmallIcon(context.getApplicationInfo().icon)
                            .setCustomContentView(contentView)
                            .setCustomBigContentView(bigContentView)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setSound(sound);
        }
        else {
            builder =
                    new NotificationCompat.Builder(context, context.getPackageName())
                            .setSmallIcon(context.getApplicationInfo().icon)
                            .setCustomContentView(contentView)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setSound(sound);
        }
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify on O and later. A missing package info only skips
        // channel creation; the notification is still posted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                createDefaultChannel(notificationManager, sound);
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Posted under the time-derived code, so each message gets its own entry unless two arrive
        // in the same millisecond.
        notificationManager.notify(code, builder.build());
    }

    /**
     * Builds a standard BigPictureStyle notification: title and body as HTML text, the background
     * URL as the big picture and the icon URL as the large icon. Both images are downloaded on one
     * thread, and each falls back to the bundled dd_custom_background or dd_custom_icon. The whole
     * body sits in one try, so a JSON error, an interrupted wait or a missing package stops it
     * before anything is posted.
     */
    private void showBigPictureNotification(String jsonString) {
        try {
            Context context;
            ComponentName cn;
            Activity activity = ContextUtils.getCurrentActivity();
            if(activity == null) {
                context = this;
                cn = new ComponentName(getPackageName(), getLauncherActivityName(getPackageName()));
            }
            else {
                context = activity.getApplicationContext();
                cn = activity.getComponentName();
            }

            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setComponent(cn);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // return a unique code
            final int code = (int)Calendar.getInstance().getTimeInMillis();

            Intent receiverIntent = new Intent(context, DispatchNotificationReceiver.class);
            receiverIntent.putExtra("notification", jsonString);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int smallIcon = context.getApplicationInfo().icon;
            String title = "";
            String body = "";
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final JSONObject json = new JSONObject(jsonString);
            if(json.has("title")) {
                if(json.has("title_color")) {
                    // Uses the same font-tag prefixing as showNotification, but the string is only
                    // rendered later, when the builder calls Html.fromHtml.
                    StringBuilder titleBuilder = new StringBuilder(String.format("<font color='%s'>", json.getString("title_color")));
                    titleBuilder.append(json.getString("title"));
                    title = titleBuilder.toString();
                }
                else {
                    title = json.getString("title");
                }
            }

            if(json.has("body")) {
                if(json.has("body_color")) {
                    StringBuilder bodyBuilder = new StringBuilder(String.format("<font color='%s'>", json.getString("body_color")));
                    bodyBuilder.append(json.getString("body"));
                    body = bodyBuilder.toString();
                }
                else {
                    body = json.getString("body");
                }
            }

            if(json.has("sound")) {
                int soundId = context.getResources().getIdentifier(json.getString("sound"), "raw", context.getPackageName());
                if(soundId > 0) {
                    sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
                }
            }

            final Bitmap backgroundBitmap[] = {null};
            final Bitmap iconBitmap[] = {null};
            // One thread fetches the background first and then the icon. An exception on the
            // background URL skips the icon fetch as well, and both images then fall back below.
            if (json.has("background") || json.has("icon")){
                final Runnable imgRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(json.has("background")) {
                                URL url = new URL (json.getString("background"));
                                backgroundBitmap[0] = BitmapFactory.decodeStream(url.openConnection()
                                        .getInputStream());
                            }

                            if(json.has("icon")) {
                                URL url = new URL(json.getString("icon"));
                                iconBitmap[0] = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                new Thread(imgRunnable).start();

                // Fixed 2.5 s wait, as in showNotification. An interruption goes to the outer
                // catch, and no notification is posted.
                Thread.sleep(2500);
            }

            if(backgroundBitmap[0] == null) {
                backgroundBitmap[0] = BitmapFactory.decodeResource(context.getResources(),
                        context.getResources().getIdentifier("dd_custom_background", "drawable", context.getPackageName()));
            }

            if(iconBitmap[0] == null) {
                iconBitmap[0] = BitmapFactory.decodeResource(context.getResources(),
                        context.getResources().getIdentifier("dd_custom_icon", "drawable", context.getPackageName()));
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, context.getPackageName())
                            .setSmallIcon(smallIcon)
                            .setLargeIcon(iconBitmap[0])
                            .setContentTitle(Html.fromHtml(title))
                            .setContentText(Html.fromHtml(body))
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(backgroundBitmap[0])
                                    .bigLargeIcon((Bitmap) null))
                            .setAutoCancel(true)
                            .setSound(sound)
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Unlike showNotification, a NameNotFoundException here goes to the outer catch
                // and skips notify.
                createDefaultChannel(notificationManager, sound);
            }
            notificationManager.notify(code, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Data messages are handled first; the notification-payload branch runs only when the data map
     * is empty.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("From: " + remoteMessage.getFrom()).build());

        try {
            // The delivered report is sent only when an activity is current and the SDK reports
            // itself installed. A failure is logged and does not stop the handling below.
            if(ContextUtils.getCurrentActivity() != null && CGSdk.isSdkInstalled()) {
                CGFcmHelper.getInstance().caffeinePushEventReport("delivered");
            }
        }
        catch (Exception e) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(String.format("tag:%s\n,%s", TAG, e.getMessage())).build());
        }

        // Check if message contains a data payload.
        Map<String, String> map = remoteMessage.getData();
        if (map != null && map.size() > 0) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("receive data message:" + map.toString()).build());
            String origin = map.get("origin");
            // Helpshift messages are copied key by key into a Bundle and handed to
            // com.helpshift.Core.handlePush by reflection, under the same activity-and-SDK
            // condition. They never produce a notification here.
            if(origin != null && origin.equals("helpshift")) {
                Bundle bundle = new Bundle();
                for (String key : map.keySet()) {
                    bundle.putString(key, map.get(key));
                }

                try {
                    if(ContextUtils.getCurrentActivity() != null && CGSdk.isSdkInstalled()) {
                        ReflectionUtils.invokeInstanceMethod("com.helpshift.Core", "handlePush",
                                new Class[]{Context.class, Bundle.class}, new Object[]{this, bundle});
                    }
                }
                catch (Exception e) {
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(String.format("tag:%s\n,%s", TAG, e.getMessage())).build());
                }
            }
            else {
                try {
                    JSONObject notificationJson = new JSONObject();
                    String payload = "";
                    // Every data entry goes into the JSON unchanged. The payload entry is also
                    // kept aside for the foreground listener and stays empty when it is absent.
                    for (String key : map.keySet()) {
                        try {
                            if("payload".equals(key)) {
                                payload = map.get(key);
                            }
                            notificationJson.put(key, map.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // In the foreground the listener gets the raw payload with a true foreground
                    // flag, and no notification is built. With no listener registered, the message
                    // is dropped.
                    if(ContextUtils.getCurrentActivity() != null && ContextUtils.getIsAppInForeground())
                    {
                        final CGSdk.OnReceivePushNotificationListener listener = CGSdk.getNotificationListener();
                        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("receive notification listener is: " + listener).build());
                        if (listener != null) {
                            listener.onReceivePushNotification("google", true, payload);
                        }
                    }
                    else {
                        // package_name lets DispatchNotificationReceiver match the tap to the
                        // app's current activity.
                        notificationJson.put("package_name", getPackageName());

                        // A missing type throws JSONException, which is caught below, so nothing
                        // is shown; an unrecognised type is only logged. Example: type full_left
                        // calls showNotification with the banner layout.
                        String messageType = notificationJson.getString("type");
                        if ("left".equals(messageType)) {
                            showNotification(notificationJson.toString(), false);
                        } else if ("full_left".equals(messageType)) {  // full_left
                            showNotification(notificationJson.toString(), true);
                        } else if ("full_right".equals(messageType)) {  // full_right
                            showBigPictureNotification(notificationJson.toString());
                        }
                        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("sendNotification: " + notificationJson.toString()).build());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Check if message contains a notification payload.
        else if (remoteMessage.getNotification() != null) {
            // Notification-only messages never build a local notification here. The listener
            // receives a JSON object with title and body, with nulls turned into empty strings,
            // plus the current foreground flag, and only while an activity is current.
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();

            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("receive notification message:, title: " + title + ";body:" + body).build());

            JSONObject notificationJson = new JSONObject();
            try {
                if(title == null) title = "";
                notificationJson.put("title", title);
                if(body == null) body = "";
                notificationJson.put("body", body);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(ContextUtils.getCurrentActivity() != null) {
                final CGSdk.OnReceivePushNotificationListener listener = CGSdk.getNotificationListener();
                if (listener != null) {
                    listener.onReceivePushNotification("google", ContextUtils.getIsAppInForeground(), notificationJson.toString());
                }
            }
        }
    }

    /**
     * Logs the new token. When the token is non-empty, passes it to CGAdjustHelper.setPushToken by
     * reflection; a failure is printed and logged.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("onNewToken").eTag("registerPushToken").logs("FCM onNewToken: " + token).build());

        if(!TextUtils.isEmpty(token)) {
            try {
                ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.adjust.CGAdjustHelper",
                        "setPushToken", new Class[]{String.class}, new Object[]{token});
            } catch (Exception e) {
                e.printStackTrace();
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(String.format("tag:%s\n,%s", TAG, e.getMessage())).build());
            }
        }
    }
}
