// Stand-in: a small working replacement for the ddvolley HTTP layer that the SDK imports
// (not served by any registry).
package com.diandian.sdk.ddvolley;

/**
 * Performs a request over the network, retrying as its retry policy allows.
 */
public interface Network {

    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
