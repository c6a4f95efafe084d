// Stand-in: a small working replacement for the ddvolley HTTP layer that the SDK imports
// (not served by any registry).
package com.diandian.sdk.ddvolley;

import java.util.Map;

/**
 * Storage for GET responses, keyed by URL.
 */
public interface Cache {

    /** Loads the index. Safe to call more than once; called from a background thread. */
    void initialize();

    /** Returns the entry for the key, or null. */
    Entry get(String key);

    void put(String key, Entry entry);

    class Entry {
        public byte[] data;
        /** Wall-clock time in ms until which the entry may be served without the network. */
        public long ttl;
        public Map<String, String> responseHeaders;

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }
    }
}
