package com.caltanix.sdk.account.views;

import android.view.View;

/**
 * Tells the player that the account is bound to another player and offers to switch to it.
 */
public class SwitchToBoundAccountWindow extends BaseWindow {

    public SwitchToBoundAccountWindow() {
        super(inflate("fp__account_message"), WindowId.SwitchToBoundAccount);
        AccountMismatchWindow.setMessage(getContentView(), "fp__account_switch_to_bound", "fp__account_switch_account")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WindowManager.getInstance().showSwitchAccount();
                    }
                });
    }
}
