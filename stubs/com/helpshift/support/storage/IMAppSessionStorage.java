// Stand-in for Helpshift's in-memory session storage (not served here): what the support screens note while the app runs, such as the screen open now.
package com.helpshift.support.storage;

import java.util.HashMap;
import java.util.Map;

public class IMAppSessionStorage {

    private static final IMAppSessionStorage instance = new IMAppSessionStorage();

    private final Map<String, Object> values = new HashMap<>();

    public static IMAppSessionStorage getInstance() {
        return instance;
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void set(String key, Object value) {
        values.put(key, value);
    }
}
