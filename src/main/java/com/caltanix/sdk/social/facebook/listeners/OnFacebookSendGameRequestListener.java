package com.caltanix.sdk.social.facebook.listeners;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.proguardkeep.Proguard;

import java.util.List;

/**
 * Result of the game request dialog: the request id and its recipients.
 */
public interface OnFacebookSendGameRequestListener extends Proguard {

    void onSuccess(String requestId, List<String> recipients);

    void onError(CGError error);
}
