package com.caltanix.sdk.payment.thirdparty.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.caltanix.sdk.utils.ContextUtils;
import com.diandian.sdk.ddvolley.RequestQueue;
import com.diandian.sdk.ddvolley.toolbox.BasicNetwork;
import com.diandian.sdk.ddvolley.toolbox.DiskBasedCache;
import com.diandian.sdk.ddvolley.toolbox.HurlStack;
import com.diandian.sdk.ddvolley.toolbox.ImageLoader;

/**
 * Image loading utility. Holds a single shared image loader.
 */
public class ImageLoaderHolder {
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    static {
        // Instantiate the cache
        DiskBasedCache cache = new DiskBasedCache(ContextUtils.getCurrentActivity().getCacheDir(), 10 * 1024 * 1024); // 10MB cap

        // Set up the network to use HttpURLConnection as the HTTP client.
        BasicNetwork network = new BasicNetwork(new HurlStack());

        // Instantiate the RequestQueue with the cache and network.
        requestQueue = new RequestQueue(cache, network);

        // Use local cache for volley image loader
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Bitmap memory cache limited to 20 entries. It is separate from the 10MB disk cache.
            private final LruCache<String, Bitmap>
                    cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });

        // Started once for the whole process and never stopped here.
        requestQueue.start();
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

}
