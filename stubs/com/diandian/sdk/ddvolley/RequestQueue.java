// Stand-in: a small working replacement for the ddvolley HTTP layer that the SDK imports
// (not served by any registry).
package com.diandian.sdk.ddvolley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs requests on background threads and delivers every response and error on the main looper.
 * GET responses with a cache entry are stored in the cache, and a stored entry that is still
 * fresh is served without the network.
 */
public class RequestQueue {

    private static final int THREAD_COUNT = 4;

    private final Cache cache;
    private final Network network;
    private final BlockingQueue<Request<?>> pending = new LinkedBlockingQueue<Request<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    public RequestQueue(Cache cache, Network network) {
        this.cache = cache;
        this.network = network;
    }

    /** Starts the worker threads. Requests added before start wait until then. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        for (int i = 0; i < THREAD_COUNT; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (cache != null) {
                        cache.initialize();
                    }
                    while (true) {
                        Request<?> request;
                        try {
                            request = pending.take();
                        } catch (InterruptedException e) {
                            return;
                        }
                        process(request);
                    }
                }
            }, "ddvolley-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        pending.add(request);
        return request;
    }

    private <T> void process(final Request<T> request) {
        boolean cacheable = cache != null && request.getMethod() == Request.Method.GET;
        NetworkResponse networkResponse = null;
        if (cacheable) {
            Cache.Entry entry = cache.get(request.getUrl());
            if (entry != null && !entry.isExpired()) {
                networkResponse = new NetworkResponse(200, entry.data, entry.responseHeaders, 0);
            }
        }
        boolean fromCache = networkResponse != null;
        final Response<T> response;
        try {
            if (!fromCache) {
                networkResponse = network.performRequest(request);
            }
            response = request.parseNetworkResponse(networkResponse);
        } catch (VolleyError e) {
            postError(request, request.parseNetworkError(e));
            return;
        } catch (RuntimeException e) {
            postError(request, new VolleyError(e));
            return;
        }
        if (response == null || !response.isSuccess()) {
            postError(request, response == null ? new VolleyError("No response parsed") : response.error);
            return;
        }
        if (cacheable && !fromCache && response.cacheEntry != null) {
            cache.put(request.getUrl(), response.cacheEntry);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverResponse(response.result);
            }
        });
    }

    private void postError(final Request<?> request, final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
            }
        });
    }
}
