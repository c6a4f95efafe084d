/*
 * Collects seven hardware and OS facts once, in the constructor, into a map of strings, and hands
 * out copies of that map through toMap. Every value is stored as text, numbers included, so
 * callers get one flat string map.
 */
package com.caltanix.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.caltanix.sdk.proguardkeep.Proguard;

import java.util.HashMap;
import java.util.Map;

/**
 * The hardware facts that the device centre rates a device by.
 */
public class DeviceInfo implements Proguard {

    private final Map<String, String> values = new HashMap<>();

    public DeviceInfo(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        values.put("manufacturer", Build.MANUFACTURER);
        values.put("model", Build.MODEL);
        values.put("os_version", Build.VERSION.RELEASE);
        values.put("cpu_cores", String.valueOf(Runtime.getRuntime().availableProcessors()));
        // totalMem is in bytes, and integer division by 1024 * 1024 gives whole mebibytes rounded
        // down, e.g. 3,221,225,472 bytes gives "3072".
        values.put("memory_mb", String.valueOf(memory.totalMem / (1024 * 1024)));
        values.put("screen_width", String.valueOf(metrics.widthPixels));
        values.put("screen_height", String.valueOf(metrics.heightPixels));
    }

    public Map<String, String> toMap() {
        // Each call returns a new map, so a caller that edits its copy does not change what later
        // calls return.
        return new HashMap<>(values);
    }
}
