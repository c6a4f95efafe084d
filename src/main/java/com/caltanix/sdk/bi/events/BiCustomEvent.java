package com.caltanix.sdk.bi.events;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * An event the game traces by name, with its own properties.
 */
public class BiCustomEvent extends BiEvent {
    public BiCustomEvent(String eventName, EventTag tag, JsonObject eventProperties) {
        super(eventName, tag);
        for (Map.Entry<String, JsonElement> entry : eventProperties.entrySet()) {
            properties.add(entry.getKey(), entry.getValue());
        }
    }
}
