/*
 * Feeds the email form's checked email and password into CGAccount's email bind; the form's shared
 * field checks and button come from EmailFormWindow.
 */
package com.caltanix.sdk.account.views;

import com.caltanix.sdk.account.CGAccount;

/**
 * Binds an email and password to the signed-in account.
 */
public class BindAccountWithEmailWindow extends EmailFormWindow {

    public BindAccountWithEmailWindow() {
        super(WindowId.BindAccountWithEmail, "fp__account_bind_email", "fp__account_bind");
    }

    @Override
    protected void submit(String email, String password) {
        CGAccount.getInstance().bindWithEmail(email, password);
    }
}
