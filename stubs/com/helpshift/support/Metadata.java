// Stand-in for Helpshift's custom metadata (not served here): the player's fields and the tags a conversation carries.
package com.helpshift.support;

import java.util.HashMap;
import java.util.Map;

public class Metadata {

    private final Map<String, Object> data;
    private final String[] tags;

    public Metadata(Map<String, Object> data, String[] tags) {
        this.data = data;
        this.tags = tags;
    }

    /** The fields with the tags under "hs-tags". */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>(data);
        map.put("hs-tags", tags);
        return map;
    }
}
