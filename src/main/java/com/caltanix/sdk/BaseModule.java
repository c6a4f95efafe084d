package com.caltanix.sdk;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ReflectionUtils;

import org.json.JSONObject;

/**
 * A module that CGSdk starts from the config's module list. Every hook has an empty default, so a
 * module overrides only what it uses.
 */
public abstract class BaseModule implements Proguard {

    protected boolean moduleInitialized = false;

    public abstract void initialize(JSONObject config) throws Exception;

    /**
     * Modules that return true are started only after a user has logged in.
     */
    public boolean isUserLoginRequired() {
        return false;
    }

    public String getModuleName() {
        return getClass().getSimpleName();
    }

    public boolean isHelperEnabled(String helperName) {
        return false;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onNewUser(String userId) {
    }

    public void onUserLogin(String userId) {
    }

    public void onUserLogout() {
    }

    public void onUserInfoUpdate(UserInfo userInfo) {
    }

    public void onSessionStart() {
    }

    public void onSessionEnd() {
    }

    public void onSocialLogin(String type, CGCallback callback) {
    }

    public void onSocialUserUpdate(String type, CGCallback callback) {
    }

    public void onPayment(String productId, String payChannel, String orderId, JSONObject commonOrderInfo, JSONObject errorInfo) {
    }

    public void onTraceData(String eventName, JSONObject data, int whichDataChannel) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
    }

    public void netWorkConnection(boolean connected) {
    }

    /**
     * The helper singleton of a module's adapter, from its getInstance(): for example "payment"
     * and "googleiab" give com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper. Null when there
     * is no such class.
     */
    protected static Object getHelperInstance(String module, String name) {
        String helperPath = String.format("com.caltanix.sdk.%s.%s.CG%c%sHelper", module, name,
                Character.toUpperCase(name.charAt(0)), name.substring(1));
        return ReflectionUtils.invokeStaticMethod(helperPath, "getInstance", null);
    }
}
