/*
 * Records each lifecycle, user, session, payment, trace and system hook the SDK calls on this
 * module into one shared list, and prefixes each entry with the module's name. Tests read calls to
 * see which hooks ran, in what order and with which arguments. getInstance returns a single static
 * instance. The list is static too and nothing here clears it, so entries pile up until a test
 * clears them.
 */
package com.caltanix.sdk.probe;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.internal.UserInfo;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A module "probe" for the tests: it writes down every hook CGSdk calls on it.
 */
public class CGProbe extends BaseModule {

    /**
     * A copy-on-write list, so hooks can add entries from any thread while a test reads or
     * iterates over it.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    private static final CGProbe instance = new CGProbe();

    public static CGProbe getInstance() {
        return instance;
    }

    /**
     * Each entry reads as module name, dot, hook and arguments. The name comes from BaseModule's
     * getModuleName.
     */
    protected void record(String call) {
        calls.add(getModuleName() + "." + call);
    }

    @Override
    public void initialize(JSONObject config) {
        record("initialize " + config);
    }

    @Override
    public void onStart() {
        record("onStart");
    }

    @Override
    public void onResume() {
        record("onResume");
    }

    @Override
    public void onPause() {
        record("onPause");
    }

    @Override
    public void onStop() {
        record("onStop");
    }

    @Override
    public void onDestroy() {
        record("onDestroy");
    }

    @Override
    public void onNewUser(String userId) {
        record("onNewUser " + userId);
    }

    @Override
    public void onUserLogin(String userId) {
        record("onUserLogin " + userId);
    }

    @Override
    public void onUserLogout() {
        record("onUserLogout");
    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {
        record("onUserInfoUpdate " + userInfo);
    }

    @Override
    public void onSessionStart() {
        record("onSessionStart");
    }

    @Override
    public void onSessionEnd() {
        record("onSessionEnd");
    }

    @Override
    public void onPayment(String productId, String payChannel, String orderId, JSONObject commonOrderInfo, JSONObject errorInfo) {
        // Only the product id and the common order info are recorded. The channel, order id and
        // error info are left out.
        record("onPayment " + productId + " " + commonOrderInfo);
    }

    @Override
    public void onTraceData(String eventName, JSONObject data, int whichDataChannel) {
        record("onTraceData " + eventName + " " + data + " " + whichDataChannel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The intent itself is not recorded, only the two codes.
        record("onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        // Only the referrer extra is recorded, and a null intent would throw here.
        record("onInstallReferrerReceiver " + intent.getStringExtra("referrer"));
    }

    @Override
    public void netWorkConnection(boolean connected) {
        record("netWorkConnection " + connected);
    }
}
