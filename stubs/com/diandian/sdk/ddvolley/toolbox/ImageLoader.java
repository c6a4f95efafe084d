// Stand-in: a small working replacement for the ddvolley HTTP layer that the SDK imports
// (not served by any registry).
package com.diandian.sdk.ddvolley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.diandian.sdk.ddvolley.NetworkResponse;
import com.diandian.sdk.ddvolley.ParseError;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.RequestQueue;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads bitmaps by URL through a RequestQueue, with an in-memory ImageCache in front. Call get
 * on the main thread; listeners are called on the main thread.
 */
public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * onResponse(null, true) is called at once when the image is not in memory, then
     * onResponse(bitmap, false) or onErrorResponse when the load ends.
     */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(Bitmap bitmap, boolean isImmediate);
    }

    private final RequestQueue requestQueue;
    private final ImageCache imageCache;
    /** Listeners waiting for a load already in flight, by URL. */
    private final Map<String, List<ImageListener>> waiting = new HashMap<String, List<ImageListener>>();

    public ImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    /** Shows the bitmap when loaded, defaultImageResId meanwhile and errorImageResId on error (0 for none). */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId,
                                                 final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onResponse(Bitmap bitmap, boolean isImmediate) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    /** What get hands back: cancelRequest keeps the listener from being called. */
    public class ImageContainer {
        private final String url;
        private final ImageListener listener;

        ImageContainer(String url, ImageListener listener) {
            this.url = url;
            this.listener = listener;
        }

        public void cancelRequest() {
            List<ImageListener> listeners = waiting.get(url);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    public ImageContainer get(final String url, ImageListener listener) {
        ImageContainer container = new ImageContainer(url, listener);
        Bitmap cached = imageCache.getBitmap(url);
        if (cached != null) {
            listener.onResponse(cached, true);
            return container;
        }
        listener.onResponse(null, true);
        List<ImageListener> listeners = waiting.get(url);
        if (listeners != null) {
            listeners.add(listener);
            return container;
        }
        listeners = new ArrayList<ImageListener>();
        listeners.add(listener);
        waiting.put(url, listeners);
        requestQueue.add(new BitmapRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageCache.putBitmap(url, bitmap);
                List<ImageListener> done = waiting.remove(url);
                if (done != null) {
                    for (ImageListener each : done) {
                        each.onResponse(bitmap, false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                List<ImageListener> done = waiting.remove(url);
                if (done != null) {
                    for (ImageListener each : done) {
                        each.onErrorResponse(error);
                    }
                }
            }
        }));
        return container;
    }

    /** A GET whose body is decoded with BitmapFactory on the worker thread. */
    private static class BitmapRequest extends Request<Bitmap> {

        private final Response.Listener<Bitmap> listener;

        BitmapRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.listener = listener;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
            if (bitmap == null) {
                return Response.error(new ParseError(new IOException("Cannot decode image from " + getUrl())));
            }
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Bitmap response) {
            listener.onResponse(response);
        }
    }
}
