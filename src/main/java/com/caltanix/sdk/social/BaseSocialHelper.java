package com.caltanix.sdk.social;

import android.content.Intent;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONObject;

/**
 * A sign-in platform of the social module, created from the module config's "adapters". The hooks
 * with a body do nothing unless a helper overrides them.
 */
public abstract class BaseSocialHelper implements Proguard {

    protected JSONObject helperConfig;
    protected boolean helperInitialized = false;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public abstract void initialize(JSONObject config) throws Exception;

    public abstract boolean isUserLoggedIn();

    /**
     * Signs the user in and reports the user's SocialUser JSON, or the platform's error.
     */
    public abstract void login(CGCallback callback);

    public abstract void logout();

    /**
     * Reports the signed-in user's SocialUser JSON again, read anew from the platform.
     */
    public abstract void userUpdate(CGCallback callback);

    /**
     * The platform's short name, such as "fb".
     */
    public abstract String getPlatformName();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onUserLogin(String userId) {
    }

    public void onTraceData(String eventName, JSONObject data, int whichDataChannel) {
    }
}
