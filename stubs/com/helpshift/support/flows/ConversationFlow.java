// Stand-in for Helpshift's conversation flow (not served here): a labelled entry that starts a conversation with its own options.
package com.helpshift.support.flows;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ConversationFlow implements Flow {

    private final String label;
    private final Map<String, Object> config;

    public ConversationFlow(String label, Map<String, Object> config) {
        this.label = label;
        this.config = config;
    }

    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject().put("label", label).put("config", new JSONObject(config));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
