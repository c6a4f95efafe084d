/*
 * Holds the enabled SDK modules keyed by name and fans lifecycle, user, payment and tracking
 * events out to them. Each notify method calls the matching BaseModule hook on every entry. The
 * two social dispatch methods target only the module whose key is social in any letter case.
 * Because this is a ConcurrentHashMap, modules can be added or removed during a broadcast without
 * ConcurrentModificationException, but the running loop may or may not see such a change, and the
 * order of visits is unspecified.
 */
package com.caltanix.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGCallback;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class EnabledModules extends ConcurrentHashMap<String, BaseModule> {

    /**
     * No broadcast catches exceptions, so a module that throws stops delivery to the modules after
     * it in iteration order.
     */
    public void notifyNewUser(String uid) {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onNewUser(uid);
        }
    }

    public void notifyUserLogin(String uid) {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onUserLogin(uid);
        }
    }

    public void notifyResume() {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onResume();
        }
    }

    public void notifySessionEnd() {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onSessionEnd();
        }
    }

    public void notifySessionStart() {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onSessionStart();
        }
    }

    public void notifyStart() {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onStart();
        }
    }

    public void notifyStop() {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onStop();
        }
    }

    public void notifyUserLogout() {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onUserLogout();
        }
    }

    /**
     * Only the first key equal to social, ignoring case, receives the call; if there is none,
     * nothing is called and this method never invokes the callback.
     */
    public void dispatchSocialLogin(String type, CGCallback callback) {
        for (Entry<String, BaseModule> entry : entrySet()) {
            if (entry.getKey().toLowerCase().equals("social")) {
                entry.getValue().onSocialLogin(type, callback);
                break;
            }
        }
    }

    /**
     * Uses the same case-insensitive social lookup, and likewise does nothing when no such module
     * is enabled.
     */
    public void dispatchSocialUserUpdate(String type, CGCallback callback) {
        for (Entry<String, BaseModule> entry : entrySet()) {
            if (entry.getKey().toLowerCase().equals("social")) {
                entry.getValue().onSocialUserUpdate(type, callback);
                break;
            }
        }
    }

    public void notifyUserInfoUpdate(UserInfo ui) {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onUserInfoUpdate(ui);
        }
    }

    public void notifyPause() {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onPause();
        }
    }

    /**
     * All five arguments reach every module unchanged; no filtering by pay channel or error is
     * done here.
     */
    public void notifyPayment(String productId, String payChannel, String orderId, JSONObject commonOrderInfo, JSONObject errorInfo) {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onPayment(productId, payChannel, orderId, commonOrderInfo, errorInfo);
        }
    }

    /**
     * whichDataChannel is handed to each module as given, with no check made here.
     */
    public void notifyTraceData(String eventName, JSONObject data, int whichDataChannel) {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onTraceData(eventName, data, whichDataChannel);
        }
    }

    public void notifyDestroy() {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onDestroy();
        }
    }

    /**
     * The codes and Intent are passed exactly as received to every module.
     */
    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void notifyInstallReferrerReceiver(Context ctx, Intent data) {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onInstallReferrerReceiver(ctx, data);
        }
    }

    /**
     * Each module's netWorkConnection hook receives the connectivity flag.
     */
    public void notifyNetWorkConnection(boolean isConnect) {
        for (Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().netWorkConnection(isConnect);
        }
    }
}
