package com.caltanix.sdk.social.facebook.listeners;

import com.caltanix.sdk.proguardkeep.Proguard;

/**
 * Told when an image upload to the gaming media library has finished.
 */
public interface OnFacebookGamingImageShareListener extends Proguard {

    void onImageUpLoadCompleted();
}
