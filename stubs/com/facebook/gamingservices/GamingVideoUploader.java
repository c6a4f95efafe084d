// Stand-in for the Facebook SDK's GamingVideoUploader: an upload of a local video to the gaming media library, with progress.
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;

import com.facebook.GraphRequest;

import java.io.FileNotFoundException;

public class GamingVideoUploader {

    public GamingVideoUploader(Context context) {
    }

    /**
     * The video must be a local file; progress is told in bytes, and the reply carries "success"
     * and the media id ("video_id"), or an error without a signed-in user.
     */
    public void uploadToMediaLibrary(String title, Uri videoUri, GraphRequest.OnProgressCallback callback)
            throws FileNotFoundException {
        MediaLibrary.upload(videoUri, "video_id", callback);
    }
}
