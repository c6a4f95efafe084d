/*
 * Outcome of fetching the signed-in Facebook profile: success carries a SocialUser whose fields
 * may be null, failure a CGError.
 */
package com.caltanix.sdk.social.facebook.listeners;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.social.SocialUser;

/**
 * Result of a profile request.
 */
public interface OnFacebookGetUserDataListener extends Proguard {

    void onSuccess(SocialUser user);

    void onError(CGError error);
}
