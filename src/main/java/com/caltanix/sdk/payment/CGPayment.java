/*
 * Singleton payment module that builds one helper per name in the config's "adapters" array, keyed
 * by the lower-cased name. Each helper is initialized from the config block of that same name.
 * Lifecycle calls and user logins fan out to every registered helper. Helpers report back through
 * sendResultToDelegate, which casts the varargs by result type and calls the game's Delegate.
 * Before initialize runs, the helper map is empty, so the fan-out methods do nothing. When no
 * delegate is set, results are only logged.
 */
package com.caltanix.sdk.payment;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The payment module: starts the payment helpers named in its config's adapters, passes the
 * lifecycle and the user's login on to them and hands their results to the game's delegate.
 */
public class CGPayment extends BaseModule {

    private static final String LOG_TAG = CGPayment.class.getSimpleName();

    /**
     * Formats to the text "4.0.2.0.0", which initialize logs.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.2.0", 0);

    private static final CGLogUtil mLogUtil = new CGLogUtil("payment", LOG_TAG);

    private static final CGPayment instance = new CGPayment();

    /**
     * Keyed by lower-cased adapter name; a name listed twice replaces the earlier helper with the
     * later one.
     */
    private Map<String, BasePaymentHelper> paymentHelpers = new HashMap<>();

    private Delegate delegate = null;

    private CGPayment() {}

    public static CGPayment getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        try {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                    .build());

            // A missing "adapters" array, a missing config block or a helper that throws lands in
            // the catch below and leaves moduleInitialized false. Helpers registered before the
            // failure stay in the map.
            JSONArray adapters = config.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                // Lower-casing makes "Amazon" and "amazon" the same helper. The same lower-cased
                // name also selects the config block, so that block's key must be lower case.
                String helperName = adapters.getString(i).toLowerCase();
                BasePaymentHelper helper = (BasePaymentHelper) getHelperInstance("payment", helperName);
                // The helper is stored only after its initialize returns, so a helper whose setup
                // throws is never registered.
                helper.initialize(config.getJSONObject(helperName));
                paymentHelpers.put(helperName, helper);
            }

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Enabled helpers: " + paymentHelpers.keySet())
                    .build());
            moduleInitialized = true;
        } catch (Exception e) {
            // The exception is not rethrown, so callers learn of a failure only through
            // moduleInitialized and the log.
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Payment Module initialize failed")
                    .build());
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        // Matches the key exactly, so the caller must pass the lower-cased name; "Amazon" returns
        // false even when the amazon helper is registered.
        return paymentHelpers.containsKey(helperName);
    }

    /**
     * Hands a helper's result to the delegate: the product details (JSONArray) for PAYINITSUCCESS,
     * the error for PAYINITFAIL and PURCHASEFAIL, the sku and through-cargo for PURCHASESUCCESS, the
     * orders (JSONArray) for CHECKSUBSCRIPTORDERLIST. Does nothing while no delegate is set.
     */
    public void sendResultToDelegate(ResultType type, Object... results) {
        if (delegate == null) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("No payment delegate for " + type)
                    .build());
            return;
        }
        switch (type) {
            case PAYINITSUCCESS:
                // The casts rely on the argument contract in the doc comment. Arguments of the
                // wrong type, or too few of them, throw here at runtime.
                delegate.onInitializeSuccess((JSONArray) results[0]);
                break;
            case PAYINITFAIL:
                delegate.onInitializeError((CGError) results[0]);
                break;
            case PURCHASESUCCESS:
                // The second argument is the stored through-cargo and may be null when the
                // purchase had none.
                delegate.onPurchaseSuccess((String) results[0], (String) results[1]);
                break;
            case PURCHASEFAIL:
                delegate.onPurchaseError((CGError) results[0]);
                break;
            case CHECKSUBSCRIPTORDERLIST:
                delegate.onCheckOnGoingSubScriptOrder((JSONArray) results[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Each hook visits helpers in HashMap order, which need not match the order of the
        // config's adapters.
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onPause();
        }
    }

    @Override
    public void onResume() {
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onDestroy();
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onUserLogin(userId);
        }
    }

    // A new user is a login for the helpers.
    @Override
    public void onNewUser(String userId) {
        onUserLogin(userId);
    }

    /**
     * The kinds of result a helper hands on.
     */
    public enum ResultType {
        PAYINITSUCCESS,
        PAYINITFAIL,
        PURCHASESUCCESS,
        PURCHASEFAIL,
        CHECKSUBSCRIPTORDERLIST
    }

    /**
     * What the game is told by the payment helpers.
     */
    public interface Delegate {

        void onInitializeSuccess(JSONArray skuDetails);

        void onInitializeError(CGError error);

        void onPurchaseSuccess(String sku, String throughCargo);

        void onPurchaseError(CGError error);

        void onCheckOnGoingSubScriptOrder(JSONArray orders);
    }
}
