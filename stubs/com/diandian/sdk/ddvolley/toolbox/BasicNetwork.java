// Stand-in: a small working replacement for the ddvolley HTTP layer that the SDK imports
// (not served by any registry).
package com.diandian.sdk.ddvolley.toolbox;

import com.diandian.sdk.ddvolley.DefaultRetryPolicy;
import com.diandian.sdk.ddvolley.Network;
import com.diandian.sdk.ddvolley.NetworkResponse;
import com.diandian.sdk.ddvolley.NoConnectionError;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.ServerError;
import com.diandian.sdk.ddvolley.TimeoutError;
import com.diandian.sdk.ddvolley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Runs a request through a HurlStack with the request's retry policy. An HTTP status of 400
 * or above becomes a ServerError carrying the response.
 */
public class BasicNetwork implements Network {

    private final HurlStack stack;

    public BasicNetwork(HurlStack stack) {
        this.stack = stack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        int timeoutMs = policy.getInitialTimeoutMs();
        long start = System.nanoTime();
        for (int attempt = 0; ; attempt++) {
            NetworkResponse raw;
            try {
                raw = stack.performRequest(request, timeoutMs);
            } catch (IOException e) {
                VolleyError error = e instanceof SocketTimeoutException ? new TimeoutError(e) : new NoConnectionError(e);
                if (attempt >= policy.getMaxNumRetries()) {
                    throw error;
                }
                timeoutMs += (int) (timeoutMs * policy.getBackoffMultiplier());
                continue;
            }
            long networkTimeMs = (System.nanoTime() - start) / 1000000L;
            NetworkResponse response = new NetworkResponse(raw.statusCode, raw.data, raw.headers, networkTimeMs);
            if (response.statusCode >= 400) {
                throw new ServerError(response);
            }
            return response;
        }
    }
}
