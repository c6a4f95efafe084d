/*
 * Singleton push module that reads the names in its config's "adapters" array and lowercases each
 * one. For each name it builds the matching helper through getHelperInstance. It then calls that
 * helper's initialize by reflection, passing the config object stored under the lowercased name.
 */
package com.caltanix.sdk.caffeine;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push module: starts each helper that its config's "adapters" list names (e.g. "fcm"), each with
 * the config block under its own name.
 */
public class CGCaffeine extends BaseModule {

    private static final String LOG_TAG = CGCaffeine.class.getSimpleName();

    private static final CGCaffeine instance = new CGCaffeine();

    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", LOG_TAG);

    private Map<String, Object> caffeineHelpers = new HashMap<>();

    private CGCaffeine() {}

    public static CGCaffeine getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        try {
            JSONArray jArr = config.getJSONArray("adapters");
            for (int i = 0; i < jArr.length(); i++) {
                // Lowercasing means the config block must be keyed in lower case: an adapter
                // listed as "FCM" reads the block "fcm".
                String helperName = jArr.getString(i).toLowerCase();
                JSONObject helperConfig = config.getJSONObject(helperName);
                Object helper = getHelperInstance("caffeine", helperName);
                ReflectionUtils.invokeInstanceMethod(helper, "initialize", new Class[]{JSONObject.class}, helperConfig);
                caffeineHelpers.put(helperName, helper);
            }

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Enabled helpers: " + caffeineHelpers.keySet())
                    .build());

            // Reached only after every helper is initialized. Any failure, including a missing
            // config block, lands in the catch and leaves the module uninitialized, while helpers
            // added before the failure stay in the map.
            moduleInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Caffeine Module initialize failed")
                    .build());
        }
    }
}
