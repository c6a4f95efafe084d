/*
 * Stores the SDK's key-value data in SharedPreferences and chooses which of two preference files
 * to use on every call through getPreferences. The typed retrieve methods return the caller's
 * default when a key is absent, and also when the key holds a value of another type, because they
 * catch that ClassCastException. save writes a value using the type the value has at run time.
 * writeObject and readObject keep Java-serialized objects as Base64 strings. The same file holds
 * first-launch tracking, a guid created only once, and subscription JSON stored under product ids.
 */
package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalStorageUtils {
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_UID_CREATE_TS = "created_ts";
    public static final String KEY_INSTALL_SOURCE = "install_source";
    public static final String KEY_INSTALL_SOURCE_NETWORK = "install_source_network";
    public static final String KEY_ACCOUNT_EMAIL = "account_email";


    /**
     * The file is chosen again on each call and never cached, so the same key can be read from or
     * written to a different file once the "session" entries change. Callers must pass a non-null
     * context, and only retrieve checks for null first.
     */
    private static SharedPreferences getPreferences(Context context) {
        String TEAMID = "com.cg.sdk";

        SharedPreferences funpPrefs = context.getSharedPreferences("com.funplus.sdk", Context.MODE_PRIVATE);
        SharedPreferences cgPrefs = context.getSharedPreferences(TEAMID, Context.MODE_PRIVATE);

        String cgSession = cgPrefs.getString("session", null);
        String funpSesssion = funpPrefs.getString("session", null);

        // Fall back to the old preferences only while they still hold the session
        if (TextUtils.isEmpty(cgSession) && !TextUtils.isEmpty(funpSesssion)) {
            return funpPrefs;
        } else {
            return cgPrefs;
        }
    }

    /**
     * This is 0 until saveFirstLaunchIfNeed has stored the timestamp.
     */
    public static long getFirstLaunchTs(Context context) {
        return retrieveLong(context, "first_launch_ts", 0);
    }

    /**
     * Reads the string that saveSubscriptionToLocal stored under the plain product id. It returns
     * null when the key is absent or when the key holds a value that is not a string.
     */
    public static String getSubscriptionLocalSave(Context context, String productId) {
        String result = null;
        SharedPreferences prefs = getPreferences(context);
        try {
            result = prefs.getString(productId, null);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This is true until saveFirstLaunchIfNeed stores false.
     */
    public static boolean isFirstLaunch(Context context) {
        return retrieveBoolean(context, "first_launch", true);
    }

    /**
     * Undoes writeObject by decoding the Base64 text and then deserializing it, and the caller
     * must cast the result. It returns null for a missing key, for a null context (because
     * retrieve returns null), and for any failure in decoding or deserializing, since all of these
     * are caught.
     */
    public static Object readObject(Context context, String key) {
        Object result = null;

        try {
            String base64Value = retrieve(context, key, null);

            if (base64Value != null) {
                byte[] buffer = Base64.decode(base64Value.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);

                result = objectInputStream.readObject();

                objectInputStream.close();
                byteArrayInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null context returns null even when a default is given, so retrieve(null, k, "x") gives
     * null and not "x".
     */
    public static String retrieve(Context context, String key, String defaultValue) {
        if (context == null) {
            return null;
        }

        String result = defaultValue;
        SharedPreferences prefs = getPreferences(context);
        try {
            result = prefs.getString(key, result);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * SharedPreferences does not convert between types, so a key stored as another type throws
     * inside the call and the default is returned.
     */
    public static boolean retrieveBoolean(Context context, String key, boolean defaultValue) {
        boolean result = defaultValue;
        SharedPreferences prefs = getPreferences(context);
        try {
            result = prefs.getBoolean(key, result);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static float retrieveFloat(Context context, String key, float defaultValue) {
        float result = defaultValue;
        SharedPreferences prefs = getPreferences(context);
        try {
            result = prefs.getFloat(key, result);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int retrieveInt(Context context, String key, int defaultValue) {
        int result = defaultValue;
        SharedPreferences prefs = getPreferences(context);
        try {
            result = prefs.getInt(key, result);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Example: save(context, k, 5) stores an Integer, so a later retrieveLong(context, k, 0) hits
     * the ClassCastException and returns 0, not 5.
     */
    public static long retrieveLong(Context context, String key, long defaultValue) {
        long result = defaultValue;
        SharedPreferences prefs = getPreferences(context);
        try {
            result = prefs.getLong(key, result);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The guid is created once, as the md5 of androidId when one is given and as a new UUID
     * otherwise. It is then saved under "guid", so later calls return the stored value whatever
     * androidId they pass.
     */
    public static String retrieveOrCreateGuid(Context context, String androidId) {
        String guid = retrieve(context, "guid", null);
        if (guid == null) {
            guid = androidId != null ? DeviceUtils.md5(androidId) : DeviceUtils.createUuid();
            save(context, "guid", guid);
        }
        return guid;
    }

    /**
     * A value of any type not listed, null included, puts nothing, but commit still runs. commit
     * writes to disk synchronously on the calling thread.
     */
    public static void save(Context context, String key, Object value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        editor.commit();
    }

    /**
     * The flag is saved after the timestamp in a separate commit, so if the process stops between
     * the two saves, the next launch still counts as first and writes both again.
     */
    public static void saveFirstLaunchIfNeed(Context context) {
        if (isFirstLaunch(context)) {
            save(context, "first_launch_ts", System.currentTimeMillis());
            save(context, "first_launch", false);
        }
    }

    /**
     * The JSON goes in under the bare product id. A null jsonData makes putString act as remove,
     * which deletes the entry.
     */
    public static void saveSubscriptionToLocal(Context context, String productId, String jsonData) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(productId, jsonData);
        editor.commit();
    }

    /**
     * Removes the key only from the file that getPreferences picks at that moment, so a copy of
     * the key in the other file stays.
     */
    public static void wipe(Context context, String key) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * value must be Serializable, otherwise the exception is caught and nothing is saved. The
     * Base64 string is stored through save, so readObject with the same key reverses it.
     */
    public static void writeObject(Context context, String key, Object value) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(value);

            byte[] buffer = bo.toByteArray();
            buffer = Base64.encode(buffer, Base64.DEFAULT);
            save(context, key, new String(buffer));

            oo.close();
            bo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
