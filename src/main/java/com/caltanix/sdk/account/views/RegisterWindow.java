package com.caltanix.sdk.account.views;

import com.caltanix.sdk.account.CGAccount;

/**
 * Registers a new email account, which is then signed in.
 */
public class RegisterWindow extends EmailFormWindow {

    public RegisterWindow() {
        super(WindowId.Register, "fp__account_register", "fp__account_register");
    }

    @Override
    protected void submit(String email, String password) {
        CGAccount.getInstance().register(email, password);
    }
}
