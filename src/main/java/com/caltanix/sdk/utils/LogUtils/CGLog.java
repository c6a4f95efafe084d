package com.caltanix.sdk.utils.LogUtils;

import com.caltanix.sdk.proguardkeep.Proguard;

/**
 * Levels and report channels of the module loggers. m is a milestone: reported in production too.
 */
public class CGLog implements Proguard {

    public enum LogLevel implements Proguard {
        d, w, e, m
    }

    public enum LogType implements Proguard {
        rum
    }
}
