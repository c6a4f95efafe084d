/*
 * Singleton social module that turns each name in the config's "adapters" array into a sign-in
 * helper. Each helper is keyed by its lower-cased name and initialized from the config block of
 * that name. Login and user-update requests pick one helper through helperFor, which lower-cases
 * the requested type and reports a missing helper to the callback. Activity results, user logins
 * and trace data go to every registered helper. Setup failures are caught and logged, leaving
 * moduleInitialized false.
 */
package com.caltanix.sdk.social;

import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The social module: the sign-in platforms that its config's "adapters" list, each set up from
 * the config block under its name. CGSdk.loginSocial and socialUserUpdate reach the helper of the
 * named platform.
 */
public class CGSocial extends BaseModule {

    private static final String LOG_TAG = CGSocial.class.getSimpleName();

    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.2.0", 0);

    private static final CGSocial instance = new CGSocial();

    private static CGLogUtil mLogUtil = new CGLogUtil("social", LOG_TAG);

    /**
     * Filled only by initialize. Until then every lookup fails and the fan-out methods do nothing.
     */
    private Map<String, BaseSocialHelper> socialHelpers = new HashMap<>();

    private CGSocial() {}

    public static CGSocial getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        try {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                    .build());

            // A missing array or config block throws into the catch below; helpers added before
            // that stay registered.
            JSONArray adapters = config.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                // The lower-cased name is also the config key. An adapter listed as "Facebook"
                // finds no block stored under "Facebook", because the lookup uses "facebook".
                String helperName = adapters.getString(i).toLowerCase();
                BaseSocialHelper helper = (BaseSocialHelper) getHelperInstance("social", helperName);
                helper.initialize(config.getJSONObject(helperName));
                socialHelpers.put(helperName, helper);
            }

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Enabled helpers: " + socialHelpers.keySet())
                    .build());

            moduleInitialized = true;

        } catch (Exception e) {
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Social Module initialize failed")
                    .build());
        }
    }

    /**
     * The helper of the platform type, or null after telling the callback that it is not enabled.
     */
    private BaseSocialHelper helperFor(String type, CGCallback callback) {
        // Lower-casing lets a request for "FB" reach the helper registered as "fb". A null type
        // skips the map and is reported like an unknown one.
        BaseSocialHelper helper = type == null ? null : socialHelpers.get(type.toLowerCase());
        if (helper == null) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Social helper not enabled: " + type)
                    .build());
            // The error already reaches the callback here, so callers only act on a non-null
            // helper and do not report the failure again.
            callback.onError(CGError.createNewError("social helper not enabled: " + type));
        }
        return helper;
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        // Unlike helperFor, this does not lower-case, so the name must already be lower case to
        // match.
        return socialHelpers.containsKey(helperName);
    }

    @Override
    public void onSocialLogin(String type, CGCallback callback) {
        BaseSocialHelper helper = helperFor(type, callback);
        if (helper != null) {
            helper.login(callback);
        }
    }

    @Override
    public void onSocialUserUpdate(String type, CGCallback callback) {
        BaseSocialHelper helper = helperFor(type, callback);
        if (helper != null) {
            helper.userUpdate(callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every helper receives every activity result and must pick out its own by requestCode.
        for (BaseSocialHelper helper : socialHelpers.values()) {
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (BaseSocialHelper helper : socialHelpers.values()) {
            helper.onUserLogin(userId);
        }
    }

    @Override
    public void onTraceData(String eventName, JSONObject data, int whichDataChannel) {
        // Each registered helper sees every trace event; the base hook ignores it unless
        // overridden.
        for (BaseSocialHelper helper : socialHelpers.values()) {
            helper.onTraceData(eventName, data, whichDataChannel);
        }
    }
}
