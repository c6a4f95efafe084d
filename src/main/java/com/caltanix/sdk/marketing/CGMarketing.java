/*
 * Singleton module that builds its helpers from the config's "adapters" array and then passes
 * every lifecycle, user, session, payment, trace and network hook to each helper in turn. Helpers
 * live in a map keyed by lowercased adapter name, which isHelperEnabled checks. Only initialize
 * fills the map, so before it runs every hook does nothing. Iteration order over a HashMap is
 * unspecified, so no helper may rely on running before another.
 */
package com.caltanix.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The module "marketing": creates the helpers that its config lists in "adapters" (survey,
 * googleanalytics, thinkinggame, adjust), each initialized with the config block under its name,
 * and passes every hook on to them.
 */
public class CGMarketing extends BaseModule {

    private static final String LOG_TAG = CGMarketing.class.getSimpleName();

    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.2.0", 0);

    private static final CGLogUtil mLogUtil = new CGLogUtil("marketing", LOG_TAG);

    private static final CGMarketing instance = new CGMarketing();

    /**
     * Keyed by the lowercased adapter name; a name repeated in "adapters" overwrites the earlier
     * entry.
     */
    private Map<String, BaseMarketingHelper> marketingHelpers = new HashMap<>();

    private CGMarketing() {}

    public static CGMarketing getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        try {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                    .build());

            JSONArray jArr = config.getJSONArray("adapters");
            for (int i = 0; i < jArr.length(); i++) {
                // Lowercased so the config block and the isHelperEnabled key both use lower case;
                // for example "Adjust" reads the block "adjust" and is registered as "adjust".
                String helperName = jArr.getString(i).toLowerCase();
                // The cast throws ClassCastException when the class found is not a
                // BaseMarketingHelper, and the catch below turns that into a failed module init.
                BaseMarketingHelper helper = (BaseMarketingHelper) getHelperInstance("marketing", helperName);
                helper.initialize(config.getJSONObject(helperName));
                // A helper is registered only after its initialize returns, so one that throws is
                // left out. Helpers earlier in the list stay registered and keep receiving hooks,
                // because the hooks do not check moduleInitialized.
                marketingHelpers.put(helperName, helper);
            }

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Enabled helpers: " + marketingHelpers.keySet())
                    .build());
            moduleInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.e)
                    .logs("Marketing Module initialize failed")
                    .build());
        }
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        // Exact, case-sensitive key lookup: callers must pass the lowercased adapter name, so
        // "Adjust" returns false even when the adjust helper is loaded.
        return marketingHelpers.containsKey(helperName);
    }

    @Override
    public void onStart() {
        // Runs in map order; an exception from one helper ends the loop and skips the helpers
        // after it, and the same holds for every forwarding method below.
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onStart();
        }
    }

    @Override
    public void onStop() {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onStop();
        }
    }

    @Override
    public void onPause() {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onPause();
        }
    }

    @Override
    public void onResume() {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onDestroy();
        }
    }

    @Override
    public void onNewUser(String userId) {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onNewUser(userId);
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onUserLogin(userId);
        }
    }

    @Override
    public void onUserLogout() {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onUserLogout();
        }
    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onUserInfoUpdate(userInfo);
        }
    }

    @Override
    public void onSessionStart() {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onSessionStart();
        }
    }

    @Override
    public void onSessionEnd() {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onSessionEnd();
        }
    }

    @Override
    public void onPayment(String productId, String payChannel, String orderId, JSONObject commonOrderInfo, JSONObject errorInfo) {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onPayment(productId, payChannel, orderId, commonOrderInfo, errorInfo);
        }
    }

    @Override
    public void onTraceData(String eventName, JSONObject data, int whichDataChannel) {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onTraceData(eventName, data, whichDataChannel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onInstallReferrerReceiver(context, intent);
        }
    }

    @Override
    public void netWorkConnection(boolean connected) {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.netWorkConnection(connected);
        }
    }
}
