package com.caltanix.sdk.account.views;

import android.view.View;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.account.CGAccount;

/**
 * Changes the password of the signed-in email account: the password it has, then the new one.
 */
public class ChangePasswordWindow extends EmailFormWindow {
    /**
     * The window made last, which steps back once the password is changed.
     */
    private static ChangePasswordWindow current;

    public ChangePasswordWindow() {
        super(WindowId.ChangePassword, "fp__account_change_password", "fp__account_change_password");
        emailField.setVisibility(View.GONE);
        newPasswordField.setVisibility(View.VISIBLE);
        current = this;
    }

    @Override
    protected void submit(String email, String password) {
        CGAccount.getInstance().changePassword(password, newPasswordField.getText().toString());
    }

    public static void onChangePasswordError(CGError error) {
        tellError(error);
    }

    public static void onChangePasswordPending(String email) {
        tellPending(current, "fp__account_change_password_pending", email);
    }
}
