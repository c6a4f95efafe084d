// Stand-in for the Facebook SDK's GamingImageUploader: an upload of a local image to the gaming media library.
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;

import com.facebook.GraphRequest;

import java.io.FileNotFoundException;

public class GamingImageUploader {

    public GamingImageUploader(Context context) {
    }

    /**
     * The image must be a local file; the reply carries the media id ("id"), or an error without a
     * signed-in user.
     */
    public void uploadToMediaLibrary(String caption, Uri imageUri, boolean shouldLaunchMediaDialog,
                                     GraphRequest.Callback callback) throws FileNotFoundException {
        MediaLibrary.upload(imageUri, "id", callback);
    }
}
