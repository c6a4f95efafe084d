package com.caltanix.sdk.account;

import com.caltanix.sdk.BaseModule;

import org.json.JSONObject;

/**
 * The module "account": the player's passport session. Only the session lookup is here so far;
 * the account issue brings the logins that set it.
 */
public class CGAccount extends BaseModule {

    private static final CGAccount instance = new CGAccount();

    private CGSession session;

    private CGAccount() {}

    public static CGAccount getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        moduleInitialized = true;
    }

    /**
     * The signed-in account's session, null while nobody is signed in.
     */
    public CGSession getSession() {
        return session;
    }
}
