// Stand-in: a small working replacement for the ddvolley HTTP layer that the SDK imports
// (not served by any registry).
package com.diandian.sdk.ddvolley;

import java.util.Map;

/**
 * A raw HTTP answer. Header names are looked up without regard to case.
 */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    /** Time spent on the network for this request, all attempts included. */
    public final long networkTimeMs;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.networkTimeMs = networkTimeMs;
    }
}
