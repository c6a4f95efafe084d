// Stand-in for the Facebook gaming media library behind the uploaders: it numbers what the signed-in user uploads.
package com.facebook.gamingservices;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

final class MediaLibrary {

    private static int uploads = 0;

    private MediaLibrary() {
    }

    /** Answers on the main looper; a progress callback hears the whole file sent first. */
    static void upload(Uri uri, String idKey, final GraphRequest.Callback callback) throws FileNotFoundException {
        final File file = new File(uri.getPath() == null ? "" : uri.getPath());
        if (!file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        final GraphResponse response;
        if (AccessToken.getCurrentAccessToken() == null) {
            response = new GraphResponse(null, new FacebookRequestError("No signed-in user"));
        } else {
            try {
                // The media id comes from a count kept in this process, not from Facebook as in
                // the SDK.
                response = new GraphResponse(new JSONObject().put("success", true).put(idKey, "media-" + (++uploads)), null);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Progress is reported once, for the whole file, not as the bytes are sent.
                if (callback instanceof GraphRequest.OnProgressCallback) {
                    ((GraphRequest.OnProgressCallback) callback).onProgress(file.length(), file.length());
                }
                callback.onCompleted(response);
            }
        });
    }
}
