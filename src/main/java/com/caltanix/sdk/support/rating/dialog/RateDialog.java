/*
 * Wraps an AlertDialog for the rating prompt, configured entirely from the url, theme, helpEnabled
 * and rateEnabled extras on the hosting activity's intent, which are read once when the dialog is
 * constructed. The rate button is added only when rateEnabled is set, the feedback button only
 * when helpEnabled is set, and the close button always. Each button reports an analytics event
 * (only sent when help is enabled) and notifies the shared listener with code 101, 102 or 103. The
 * context must be an Activity, because initFromIntent and the feedback handler cast it.
 */
package com.caltanix.sdk.support.rating.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.caltanix.sdk.support.rating.CGRatingHelper;
import com.caltanix.sdk.utils.ResourceUtils;
import com.helpshift.analytics.AnalyticsEventType;
import com.helpshift.support.activities.ParentActivity;
import com.helpshift.support.storage.IMAppSessionStorage;
import com.helpshift.support.util.AppSessionConstants;
import com.helpshift.util.ActivityUtil;
import com.helpshift.util.HelpshiftContext;

import java.util.HashMap;
import java.util.Map;

public class RateDialog {
    Context context;
    String reviewUrl;
    String theme;
    /**
     * Captured at construction; later registerRateListener calls do not reach this instance.
     */
    CGRatingHelper.OnAlertToRateListener rateListener;
    /**
     * Built eagerly by initFromIntent and reused by showDialog and dismiss.
     */
    AlertDialog dialog;
    boolean helpEnabled;
    boolean rateEnabled;

    public RateDialog(Context context) {
        this.context = context;
        this.rateListener = CGRatingHelper.getInstance().getRateListener();
        initFromIntent();
    }

    /**
     * The theme name is resolved to a style resource; a null theme or a lookup result of zero or
     * less falls back to the default dialog style.
     */
    private AlertDialog createDialog(Context ctx) {
        AlertDialog.Builder builder;
        int styleId;
        if (theme != null && (styleId = ResourceUtils.getStyleId(ctx, theme)) > 0) {
            builder = new AlertDialog.Builder(ctx, styleId);
        } else {
            builder = new AlertDialog.Builder(ctx);
        }
        builder.setMessage(ResourceUtils.getStringId(ctx, "cg__rate_desc"));

        dialog = builder.create();
        dialog.setTitle(ResourceUtils.getStringId(ctx, "cg__rate_title"));
        dialog.setCanceledOnTouchOutside(false);

        // With rateEnabled false the dialog has no positive button.
        if (rateEnabled) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    ctx.getResources().getString(ResourceUtils.getStringId(ctx, "cg__rate_appstore")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When no url extra was passed, falls back to the "reviewUrl" value
                            // from the Helpshift SDK configuration.
                            if (TextUtils.isEmpty(reviewUrl)) {
                                reviewUrl = HelpshiftContext.getCoreApi().getSDKConfigurationDM().getString("reviewUrl");
                            }
                            reviewUrl = reviewUrl.trim();
                            // Only the URL opening depends on this check; the event report and
                            // listener notification below run even when nothing is opened.
                            if (!TextUtils.isEmpty(reviewUrl)) {
                                openUrl(reviewUrl);
                            }
                            reportEvent("reviewed");
                            notifyListener(101);
                        }
                    });
        }

        if (helpEnabled) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    ctx.getResources().getString(ResourceUtils.getStringId(ctx, "cg__rate_feedback")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reportEvent("feedback");
                            notifyListener(102);
                            // A null result, meaning no screen is recorded, passes all four
                            // comparisons, so the contact screen opens.
                            AppSessionConstants.Screen currentOpenScreen = (AppSessionConstants.Screen) IMAppSessionStorage.getInstance().get("current_open_screen");
                            // Open the contact screen only if no conversation screen is already open
                            if (currentOpenScreen != AppSessionConstants.Screen.NEW_CONVERSATION && currentOpenScreen != AppSessionConstants.Screen.CONVERSATION &&
                                    currentOpenScreen != AppSessionConstants.Screen.CONVERSATION_INFO && currentOpenScreen != AppSessionConstants.Screen.SCREENSHOT_PREVIEW) {
                                Intent intent = new Intent(context, ParentActivity.class);
                                intent.putExtra("support_mode", 1);
                                intent.putExtra("decomp", true);
                                // Casts ctx to Activity to copy its full-screen state into the
                                // launched screen.
                                intent.putExtra("showInFullScreen", ActivityUtil.isFullScreen((Activity) ctx));
                                intent.putExtra("isRoot", true);
                                intent.putExtra("search_performed", true);
                                ctx.startActivity(intent);
                            }
                        }
                    });
        }
        // The close button is always added, so the dialog can always be dismissed through a
        // button.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                ctx.getResources().getString(ResourceUtils.getStringId(ctx, "cg__rate_close")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportEvent("later");
                        notifyListener(103);
                    }
                });

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Does nothing when no dialog was built or it is not currently showing.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Codes map as 101 to rate, 102 to feedback and 103 to close; any other code, or a missing
     * listener, does nothing.
     */
    void notifyListener(int type) {
        if (rateListener != null) {
            switch (type) {
                case 102:
                    rateListener.onFeedbackAction("go to feedback");
                    break;
                case 101:
                    rateListener.onRateAction("go to rate");
                    break;
                case 103:
                    rateListener.onCloseUIAction("close rate");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Trims before parsing and starts the activity only when one resolves the URL, so an empty or
     * unhandled URL is ignored silently.
     */
    void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url.trim()));
            if (viewIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(viewIntent);
            }
        }
    }

    /**
     * Missing extras read as null strings and false booleans; with no extras bundle at all the
     * fields keep their current values. The dialog is rebuilt in both cases, so calling this again
     * replaces the dialog reference.
     */
    public void initFromIntent() {
        Bundle bundle = ((Activity) context).getIntent().getExtras();
        if (bundle != null) {
            this.reviewUrl = bundle.getString("url");
            this.theme = bundle.getString("theme");
            this.helpEnabled = bundle.getBoolean("helpEnabled");
            this.rateEnabled = bundle.getBoolean("rateEnabled");
        }
        this.dialog = createDialog(context);
    }

    /**
     * Analytics go out only when the helpEnabled extra was true, matching the gate in
     * CGRatingHelper.
     */
    void reportEvent(String response) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", "periodic");
        data.put("response", response);
        if (helpEnabled) {
            HelpshiftContext.getCoreApi().getAnalyticsEventDM().pushEvent(AnalyticsEventType.REVIEWED_APP, data);
        }
    }

    /**
     * The isShowing check stops a second show call from stacking the same dialog twice.
     */
    public void showDialog() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}
