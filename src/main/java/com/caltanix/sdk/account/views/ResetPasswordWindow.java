package com.caltanix.sdk.account.views;

import android.view.View;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.account.CGAccount;

/**
 * Asks for a link that resets the password of an email account.
 */
public class ResetPasswordWindow extends EmailFormWindow {
    /**
     * The window made last, which steps back once the link is sent.
     */
    private static ResetPasswordWindow current;

    public ResetPasswordWindow() {
        super(WindowId.ResetPassword, "fp__account_reset_password", "fp__account_send");
        passwordField.setVisibility(View.GONE);
        current = this;
    }

    @Override
    protected void submit(String email, String password) {
        CGAccount.getInstance().resetPassword(email);
    }

    public static void onResetPasswordError(CGError error) {
        tellError(error);
    }

    public static void onResetPasswordPending(String email) {
        tellPending(current, "fp__account_reset_password_pending", email);
    }
}
