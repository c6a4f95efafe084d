// Stand-in for Helpshift's activity helper (not served here).
package com.helpshift.util;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityUtil {

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
