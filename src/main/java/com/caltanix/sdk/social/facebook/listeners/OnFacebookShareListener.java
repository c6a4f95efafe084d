package com.caltanix.sdk.social.facebook.listeners;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.proguardkeep.Proguard;

/**
 * Result of a share dialog: the id of the post.
 */
public interface OnFacebookShareListener extends Proguard {

    void onSuccess(String postId);

    void onError(CGError error);
}
