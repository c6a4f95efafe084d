package com.caltanix.sdk.gated;

import com.caltanix.sdk.probe.CGProbe;

/**
 * A login-gated module "gated" for the tests, writing down its hooks like CGProbe.
 */
public class CGGated extends CGProbe {

    private static final CGGated instance = new CGGated();

    public static CGGated getInstance() {
        return instance;
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }
}
