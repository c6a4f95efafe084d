// Stand-in: a small working replacement for the ddvolley HTTP layer that the SDK imports
// (not served by any registry).
package com.diandian.sdk.ddvolley;

/**
 * May be thrown by a request's getHeaders, getParams or getBody; it is delivered as the error.
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
