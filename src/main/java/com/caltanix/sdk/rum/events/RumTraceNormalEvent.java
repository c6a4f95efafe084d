package com.caltanix.sdk.rum.events;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A RUM event by name, with its own fields added to the common properties.
 */
public class RumTraceNormalEvent extends RumBaseEvent {

    public RumTraceNormalEvent(String eventName) {
        super(eventName);
    }

    public RumTraceNormalEvent(String eventName, JsonObject eventProperties) {
        super(eventName);
        if (eventProperties != null) {
            for (Map.Entry<String, JsonElement> entry : eventProperties.entrySet()) {
                properties.add(entry.getKey(), entry.getValue());
            }
        }
    }
}
