package com.caltanix.sdk.payment;

import org.json.JSONObject;

/**
 * A payment channel that CGPayment starts from the adapters in its config. The lifecycle and login
 * hooks have empty defaults, so a helper overrides only what it uses.
 */
public abstract class BasePaymentHelper {

    protected boolean helperInitialized = false;

    protected JSONObject helperConfig;

    public abstract void initialize(JSONObject config) throws Exception;

    /**
     * Whether the channel is ready to sell.
     */
    public abstract boolean canMakePurchases();

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onUserLogin(String uid) {
    }
}
