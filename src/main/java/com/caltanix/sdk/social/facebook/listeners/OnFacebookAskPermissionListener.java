/*
 * Outcome of a Facebook permission request: success carries no data, failure carries a CGError.
 */
package com.caltanix.sdk.social.facebook.listeners;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.proguardkeep.Proguard;

/**
 * Result of a permission request.
 */
public interface OnFacebookAskPermissionListener extends Proguard {

    void onSuccess();

    void onError(CGError error);
}
