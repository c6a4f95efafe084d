package com.caltanix.sdk.support;

import com.caltanix.sdk.BaseModule;

/**
 * A helper of the support module, named in its config's "adapters". It takes the hooks of a
 * module: CGSupport hands it its config block and passes on the lifecycle and user events.
 */
public abstract class BaseSupportHelper extends BaseModule {
}
