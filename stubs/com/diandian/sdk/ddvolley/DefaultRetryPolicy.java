// Stand-in: a small working replacement for the ddvolley HTTP layer that the SDK imports
// (not served by any registry).
package com.diandian.sdk.ddvolley;

/**
 * Timeout and retries for a request. A timed-out or failed attempt is retried up to
 * maxNumRetries times; before each retry the timeout grows by timeout * backoffMultiplier,
 * so 2500 ms with multiplier 1 gives 2500, 5000, 10000 ms. HTTP error statuses are not retried.
 */
public class DefaultRetryPolicy {

    private final int initialTimeoutMs;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getInitialTimeoutMs() {
        return initialTimeoutMs;
    }

    public int getMaxNumRetries() {
        return maxNumRetries;
    }

    public float getBackoffMultiplier() {
        return backoffMultiplier;
    }
}
