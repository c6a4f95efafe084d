package com.caltanix.sdk.social.facebook.listeners;

import com.caltanix.sdk.proguardkeep.Proguard;

/**
 * Progress and end of a video upload to the gaming media library.
 */
public interface OnFacebookGamingVideoShareListener extends Proguard {

    void onProgress(int progress);

    void onVideoUpLoadCompleted();
}
