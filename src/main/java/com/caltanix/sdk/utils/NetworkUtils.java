/*
 * Creates started request queues, each with its own disk cache, and lazily keeps one shared queue
 * for API calls. newQueue is package-private so that DateReqestNetworkUtils can build its separate
 * data queue the same way.
 */
package com.caltanix.sdk.utils;

import android.content.Context;

import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.RequestQueue;
import com.diandian.sdk.ddvolley.toolbox.BasicNetwork;
import com.diandian.sdk.ddvolley.toolbox.DiskBasedCache;
import com.diandian.sdk.ddvolley.toolbox.HurlStack;

import java.io.File;

/**
 * The request queue of the SDK's API calls (config, passport, payment and the like).
 */
public class NetworkUtils {

    private static RequestQueue queue;

    static RequestQueue newQueue(String name) {
        // The first use needs a current activity; only the cache directory of its application
        // context is taken from it.
        Context context = ContextUtils.getCurrentActivity().getApplicationContext();
        // Each queue caches in a subfolder named after it, capped at 5 * 1024 * 1024 = 5,242,880
        // bytes.
        RequestQueue requestQueue = new RequestQueue(
                new DiskBasedCache(new File(context.getCacheDir(), name), 5 * 1024 * 1024),
                new BasicNetwork(new HurlStack()));
        // The queue is started before it is returned, so requests added to it are dispatched.
        requestQueue.start();
        return requestQueue;
    }

    /**
     * Synchronized so that two first calls racing on different threads cannot create two queues.
     */
    public static synchronized void add(Request<?> request) {
        if (queue == null) {
            queue = newQueue("cg_requests");
        }
        queue.add(request);
    }
}
