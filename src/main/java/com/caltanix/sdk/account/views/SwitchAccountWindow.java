package com.caltanix.sdk.account.views;

/**
 * Signs in to another account: the main login's choices without the guest.
 */
public class SwitchAccountWindow extends MainLoginWindow {

    public SwitchAccountWindow() {
        super(WindowId.SwitchAccount);
    }
}
