/*
 * Runs the support module as one shared instance that loads optional helpers from config and
 * forwards app events to them. On initialize it reads the "adapters" array, loads each named
 * helper class by reflection through its static getInstance, initializes it with its own config
 * section, and stores it in supportHelpers. Every lifecycle and user callback then loops over the
 * stored helpers. A failure during initialize is logged and swallowed, so helpers loaded before it
 * stay registered while moduleInitialized stays false.
 */
package com.caltanix.sdk.support;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGSupport extends BaseModule {

    private static final String LOG_TAG;

    private static final String SUB_MODULE_VERSION;

    private static final CGSupport instance;

    /**
     * Keys are lowercase helper names, and "rate" is stored as "rating". Being a HashMap, it gives
     * the callback loops no fixed order. It is filled only by initialize, so before that every
     * forwarding method does nothing.
     */
    private Map<String, BaseSupportHelper> supportHelpers = new HashMap<>();

    private static CGLogUtil mLogUtil;

    static {
        LOG_TAG = CGSupport.class.getSimpleName();
        // Gives "4.0.2.0.0", since the integer 0 is appended after a dot.
        SUB_MODULE_VERSION = String.format("%s.%s", "4.0.2.0", 0);
        instance = new CGSupport();
        mLogUtil = new CGLogUtil("support", LOG_TAG);
    }

    private CGSupport() {}

    public static CGSupport getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        try {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                    .build());

            // A missing "adapters" key throws JSONException, which the catch below turns into a
            // log line with no helpers loaded.
            JSONArray jArr = config.getJSONArray("adapters");
            for (int i = 0; i < jArr.length(); i++) {
                // Lowercasing means an entry like "Helpshift" reads its settings from the config
                // key "helpshift".
                String helperName = jArr.getString(i).toLowerCase();

                // This lookup runs before the rename below, so the "rate" adapter's settings are
                // read from "rate", not "rating". A missing section throws and ends the loop.
                JSONObject helperConfig = config.getJSONObject(helperName);

                // The "rate" adapter is served by the "rating" helper package
                if ("rate".equals(helperName)) {
                    helperName = "rating";
                }
                BaseSupportHelper helper = getHelper(helperName);
                // The helper is stored only after its initialize returns. If that throws, it is
                // left out and every later adapter is skipped.
                helper.initialize(helperConfig);
                supportHelpers.put(helperName, helper);
            }

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Enabled helpers: " + supportHelpers.keySet())
                    .build());

            // Reached only when every listed adapter has loaded and initialized.
            moduleInitialized = true;

        } catch (Exception e) {
            // The exception is not rethrown, so callers never see the declared throws clause fire
            // from here.
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Support Module initialize failed")
                    .build());
        }
    }

    // Resolves the helper singleton by class name, e.g. "helpshift" -> support.helpshift.CGHelpshiftHelper
    private BaseSupportHelper getHelper(String name) throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        name = name.toLowerCase();
        // For example, "rating" resolves to com.caltanix.sdk.support.rating.CGRatingHelper. An
        // empty name throws StringIndexOutOfBoundsException here.
        String helperPath = String.format("com.caltanix.sdk.support.%s.CG%c%sHelper", name, Character
                .toUpperCase(name.charAt(0)), name.substring(1));
        // If the loaded class is not a BaseSupportHelper, the cast throws ClassCastException,
        // which initialize's catch absorbs.
        return (BaseSupportHelper) ReflectionUtils.invokeStaticMethod(helperPath, "getInstance", null);
    }

    @Override
    public void onStart() {

        // Each forwarding method below follows this pattern. It makes one call per registered
        // helper, in the map's iteration order, with the arguments passed unchanged.
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper helper = supportHelpers.get(helperName);
            helper.onStart();
        }
    }

    @Override
    public void onStop() {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper helper = supportHelpers.get(helperName);
            helper.onStop();
        }
    }

    @Override
    public void onPause() {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper helper = supportHelpers.get(helperName);
            helper.onPause();
        }
    }

    @Override
    public void onResume() {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper helper = supportHelpers.get(helperName);
            helper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper helper = supportHelpers.get(helperName);
            helper.onDestroy();
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper helper = supportHelpers.get(helperName);
            helper.onUserLogin(userId);
        }
    }

    @Override
    public void onUserInfoUpdate(UserInfo info) {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper helper = supportHelpers.get(helperName);
            helper.onUserInfoUpdate(info);
        }
    }

    @Override
    public void onUserLogout() {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper helper = supportHelpers.get(helperName);
            helper.onUserLogout();
        }
    }

    @Override
    public void onNewUser(String userId) {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper helper = supportHelpers.get(helperName);
            helper.onNewUser(userId);
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper helper = supportHelpers.get(helperName);
            helper.onInstallReferrerReceiver(context, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String helperName : supportHelpers.keySet()) {
            BaseSupportHelper helper = supportHelpers.get(helperName);
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        // Returns true whether or not any helper was loaded.
        return true;
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        // The config's "rate" adapter runs as the "rating" helper
        return supportHelpers.containsKey("rate".equals(helperName) ? "rating" : helperName);
    }

    public boolean isHelpshiftEnabled() {
        // True only if "helpshift", in any letter case, was listed under adapters and initialized
        // without throwing.
        return supportHelpers.containsKey("helpshift");
    }
}
