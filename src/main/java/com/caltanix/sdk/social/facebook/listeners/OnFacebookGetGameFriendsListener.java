package com.caltanix.sdk.social.facebook.listeners;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONArray;

/**
 * Result of a friends request: the friends as the Graph API gives them.
 */
public interface OnFacebookGetGameFriendsListener extends Proguard {

    void onSuccess(JSONArray friends);

    void onError(CGError error);
}
