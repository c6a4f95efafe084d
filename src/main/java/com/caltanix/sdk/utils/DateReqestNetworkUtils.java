package com.caltanix.sdk.utils;

import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.RequestQueue;

/**
 * A queue of its own for data uploads (RUM and BI), so that reports do not hold up API calls.
 */
public class DateReqestNetworkUtils {

    private static RequestQueue queue;

    public static synchronized void add(Request<?> request) {
        if (queue == null) {
            queue = NetworkUtils.newQueue("cg_data_requests");
        }
        queue.add(request);
    }
}
