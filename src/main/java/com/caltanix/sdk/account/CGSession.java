package com.caltanix.sdk.account;

import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONObject;

/**
 * A signed-in passport account, as passport answers a sign-in or a bind: its player id (fpid),
 * session key, the type it signed in or was last bound with, and its email and social name where
 * it has them.
 */
public class CGSession implements Proguard {

    private final CGAccountType accountType;
    private final String fpid;
    private final String sessionKey;
    private final String email;
    private final String snsName;

    CGSession(JSONObject data) {
        accountType = CGAccountType.fromString(data.optString("account_type"));
        fpid = data.optString("fpid");
        sessionKey = data.optString("session_key");
        email = data.optString("email", null);
        snsName = data.optString("sns_name", null);
    }

    public CGAccountType getAccountType() {
        return accountType;
    }

    public String getFpid() {
        return fpid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getEmail() {
        return email;
    }

    public String getSnsName() {
        return snsName;
    }
}
