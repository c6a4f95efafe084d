package com.caltanix.sdk.account;

/**
 * A signed-in passport account.
 */
public class CGSession {

    private final CGAccountType accountType;

    public CGSession(CGAccountType accountType) {
        this.accountType = accountType;
    }

    public CGAccountType getAccountType() {
        return accountType;
    }
}
