/*
 * Singleton that drives the in-app rating prompt and the store-page link. The public entry points
 * do nothing until initialize has stored the configured package name and set the ready flag.
 * showRateAlert builds a store URL, caches whether help is enabled, and launchRateDialog writes
 * the dialog options as extras on the current activity's intent, which RateDialog reads when it is
 * constructed. The dialog is built lazily and then reused; setRateTheme and onDestroy drop it so
 * the next prompt is rebuilt from fresh extras. The listener and theme are static and shared with
 * every dialog built afterwards.
 */
package com.caltanix.sdk.support.rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caltanix.sdk.support.BaseSupportHelper;
import com.caltanix.sdk.support.CGSupport;
import com.caltanix.sdk.support.rating.dialog.RateDialog;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.helpshift.analytics.AnalyticsEventType;
import com.helpshift.util.HelpshiftContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CGRatingHelper extends BaseSupportHelper {
    private static final String TAG = CGRatingHelper.class.getSimpleName();
    private static final String VERSION = String.format("%s.%s", "4.0.2.0", 0);

    /**
     * RateDialog copies this listener in its constructor, so a listener registered after the
     * dialog exists reaches it only once the dialog is rebuilt.
     */
    private static OnAlertToRateListener rateListener = null;
    private static String theme = null;
    private static String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";
    /**
     * Read from the "pkgname" config key and compared with the current activity's package to
     * decide whether the dialog gets a rate button.
     */
    private String packageName;

    private static final CGRatingHelper INSTANCE = new CGRatingHelper();

    /**
     * Set only by initialize; gotoRating and showRateAlert log an error and return while it is
     * false.
     */
    private boolean ready = false;
    /**
     * Once true, this stays true, because showRateAlert only queries CGSupport while it is false.
     */
    private boolean helpEnabled;
    private RateDialog rateDialog;

    private CGRatingHelper() {
    }

    /**
     * Nothing is shown when the URL is empty or no installed app can open it, but the helpEnabled
     * extra is written either way. The theme extra is removed when theme is null so that a value
     * left from an earlier call is not reused. rateEnabled is only ever put as true here.
     */
    private void launchRateDialog(String url) {
        Activity parentActivity = ContextUtils.getCurrentActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url.trim()));
        }
        // Dialog options are handed over through the current activity's intent extras
        parentActivity.getIntent().putExtra("helpEnabled", helpEnabled);
        if (!TextUtils.isEmpty(url) && intent.resolveActivity(parentActivity.getPackageManager()) != null) {
            parentActivity.getIntent().putExtra("url", url);
            if (theme != null) {
                parentActivity.getIntent().putExtra("theme", theme);
            } else {
                parentActivity.getIntent().removeExtra("theme");
            }
            if (parentActivity.getPackageName().equals(packageName)) {
                parentActivity.getIntent().putExtra("rateEnabled", true);
            }
            // A reused dialog keeps the options it read when it was first built; new extras reach
            // it only after setRateTheme or onDestroy clears this field.
            if (rateDialog == null) {
                rateDialog = new RateDialog(parentActivity);
            }
            rateDialog.showDialog();
        }
    }

    public static CGRatingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing for an empty URL or one no activity resolves; unlike launchRateDialog, the URL
     * is not trimmed before parsing.
     */
    void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Activity parentActivity = ContextUtils.getCurrentActivity();
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url));
            if (viewIntent.resolveActivity(parentActivity.getPackageManager()) != null) {
                parentActivity.startActivity(viewIntent);
            }
        }
    }

    /**
     * The event is pushed to Helpshift analytics only when help is enabled, always tagged with the
     * type "periodic".
     */
    void reportEvent(String response) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", "periodic");
        data.put("response", response);
        if (helpEnabled) {
            HelpshiftContext.getCoreApi().getAnalyticsEventDM().pushEvent(AnalyticsEventType.REVIEWED_APP, data);
        }
    }

    public OnAlertToRateListener getRateListener() {
        return rateListener;
    }

    /**
     * Opens the store page directly, with no dialog, and reports "reviewed" whether or not an
     * activity resolved the URL.
     */
    public void gotoRating(String pkg) {
        if (!ready) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[caltanix error]: rating module isn`t inited").build());
            return;
        }
        String url = new StringBuilder(storeUrlPrefix).append(pkg).toString().trim();
        openUrl(url);
        reportEvent("reviewed");
    }

    /**
     * getString throws if "pkgname" is missing, which leaves ready false so the rating calls keep
     * refusing.
     */
    @Override
    public void initialize(JSONObject jsonConfig) throws Exception {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", TAG, VERSION)).build());
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("caltanix rating init!").build());
        packageName = jsonConfig.getString("pkgname");
        ready = true;
    }

    /**
     * Dropping the reference makes the next showRateAlert build a new dialog bound to whatever
     * activity is current then.
     */
    @Override
    public void onDestroy() {
        if (rateDialog != null) {
            rateDialog = null;
        }
    }

    /**
     * Hides a showing dialog but keeps the instance for reuse by the next showRateAlert.
     */
    @Override
    public void onStop() {
        if (rateDialog != null) {
            rateDialog.dismiss();
        }
    }

    public void registerRateListener(OnAlertToRateListener listener) {
        rateListener = listener;
    }

    /**
     * The theme is applied only when RateDialog is constructed, so the cached dialog is discarded
     * to make the new theme take effect.
     */
    public void setRateTheme(String theme) {
        CGRatingHelper.theme = theme;
        if (rateDialog != null) {
            rateDialog = null;
        }
    }

    public void showRateAlert(String pkg) {
        if (!ready) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[caltanix error]: rating module isn`t inited").build());
            return;
        }
        if (!helpEnabled) {
            helpEnabled = CGSupport.getInstance().isHelpshiftEnabled();
        }
        String url = new StringBuilder(storeUrlPrefix).append(pkg).toString();
        launchRateDialog(url);
    }

    /**
     * Initialised after INSTANCE in textual order, which works because the private constructor
     * never touches the logger.
     */
    private static CGLogUtil logger = new CGLogUtil("support", TAG);

    /**
     * RateDialog calls these for its rate, feedback and close buttons, passing fixed message
     * strings.
     */
    public interface OnAlertToRateListener {
        void onRateAction(String msg);

        void onFeedbackAction(String msg);

        void onCloseUIAction(String msg);
    }
}
