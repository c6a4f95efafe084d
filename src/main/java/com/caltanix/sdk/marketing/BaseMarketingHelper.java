package com.caltanix.sdk.marketing;

import com.caltanix.sdk.BaseModule;

/**
 * A helper of the module "marketing", one for each name in the module's adapters. It gets every
 * hook that the module gets and overrides what it uses.
 */
public abstract class BaseMarketingHelper extends BaseModule {

    public boolean isModuleInitialized() {
        return moduleInitialized;
    }
}
