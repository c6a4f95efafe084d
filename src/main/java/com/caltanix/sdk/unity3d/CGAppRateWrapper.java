/*
 * Unity bridge for the rating prompt. setGameObject records the receiving object and registers a
 * listener that relays the dialog's button callbacks as UnitySendMessage calls. showAppRate and
 * gotoAppStore pass the running app's own package name to CGRatingHelper, and setTheme forwards
 * the style name.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.support.rating.CGRatingHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

public class CGAppRateWrapper {
    private static String gameObject;

    /**
     * Registers a new delegate on every call, replacing the static listener; a dialog that is
     * already built keeps its earlier listener until it is rebuilt.
     */
    public static void setGameObject(String gameObject) {
        CGAppRateWrapper.gameObject = gameObject;
        CGRatingHelper.getInstance().registerRateListener(new RatingDelegate());
    }

    public static void showAppRate() {
        // The store URL is built for the current activity's package, so the prompt always links to
        // the running app.
        CGRatingHelper.getInstance().showRateAlert(ContextUtils.getCurrentActivity().getPackageName());
    }

    public static void setTheme(String theme) {
        CGRatingHelper.getInstance().setRateTheme(theme);
    }

    public static void gotoAppStore() {
        CGRatingHelper.getInstance().gotoRating(ContextUtils.getCurrentActivity().getPackageName());
    }

    /**
     * Maps each rating callback to a fixed Unity method name and passes the dialog's message
     * string through unchanged.
     */
    static class RatingDelegate implements CGRatingHelper.OnAlertToRateListener {
        @Override
        public void onRateAction(String msg) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCGAppRateClickRate", msg);
        }

        @Override
        public void onFeedbackAction(String msg) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCGAppRateClickFeedback", msg);
        }

        @Override
        public void onCloseUIAction(String msg) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCGAppRateClose", msg);
        }
    }
}
