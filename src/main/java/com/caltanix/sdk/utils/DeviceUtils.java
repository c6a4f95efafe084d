/*
 * Static helpers that read device, package and locale facts, and that compute the digests and the
 * AES decryption used by the SDK's formats. The game's version name and code are read from the
 * package together by readGameVersion and cached in two static fields. Each getter reads the
 * package only while its own field still holds the unset value, null or -1, so
 * resetGameVersionInfo makes the next getter call read again. The package, digest and MAC lookups
 * print their failures and return null or an empty string, while decryptAES throws.
 */
package com.caltanix.sdk.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts about the device and the game's package, and the digests and cipher the SDK's formats use.
 */
public class DeviceUtils {

    private static String gameVersionName;
    /**
     * -1 marks the code as unread; getGameVersionCode treats any negative value as unread.
     */
    private static int gameVersionCode = -1;

    public interface OnQueryDeviceLevel {
        void onQuerySuccess(JSONObject result) throws JSONException;

        void onQueryFail();
    }

    /**
     * Forgets the cached version, so the next call reads the package again.
     */
    public static void resetGameVersionInfo(Context context) {
        // The context is not used, because clearing both fields is enough: each getter reloads
        // lazily on its next call.
        gameVersionName = null;
        gameVersionCode = -1;
    }

    private static void readGameVersion(Context context) {
        // If the package lookup fails, both fields keep their unset values, so every later getter
        // call tries again.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            gameVersionName = info.versionName;
            gameVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getGameVersionName(Context context) {
        // With a null context nothing is read, and the cached value is returned even if it is
        // still null.
        if (gameVersionName == null && context != null) {
            readGameVersion(context);
        }
        return gameVersionName;
    }

    public static int getGameVersionCode(Context context) {
        if (gameVersionCode < 0 && context != null) {
            readGameVersion(context);
        }
        return gameVersionCode;
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUuid(Context context) {
        return LocalStorageUtils.retrieveOrCreateGuid(context, getAndroidId(context));
    }

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // When there is no wlan0 interface or it has no hardware address, the method falls
            // through to the empty string.
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null) {
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    // Each byte is printed as two lowercase hex digits, with a colon before all
                    // but the first, so a six-byte address gives 17 characters.
                    text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return text.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The language part of the locale, such as "en" or "zh".
     */
    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }

    /**
     * SHA-1 of the package's signing certificate as colon-separated hex, or null when unknown.
     */
    public static String getSHA1Signature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // A package with no signatures yields null rather than a digest.
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            // Only the first signature is hashed; its 20 SHA-1 bytes give 59 characters once the
            // colons are added.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
            StringBuilder text = new StringBuilder();
            for (byte b : digest) {
                text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return text.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            // The MD5 digest has 16 bytes, so the result is 32 hex digits; a null text fails
            // inside the try and returns null.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts the Base64 text of AES/ECB/PKCS5Padding, whose key is the MD5 digest of the key
     * string. This is the format of ddCommon.json's secrets and of the config server's answer.
     */
    public static String decryptAES(String cipherText, String key) throws GeneralSecurityException {
        // Hashing the key string always yields 16 bytes, so the cipher runs as AES-128 whatever
        // the key's length; a wrong key or corrupt data fails in doFinal with a
        // GeneralSecurityException.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
