/*
 * Builds the core "session_end" BI event with the session length read when it is constructed.
 */
package com.caltanix.sdk.bi.events;

import com.caltanix.sdk.utils.ContextUtils;

public class BiKpiSessionEndEvent extends BiEvent {
    public BiKpiSessionEndEvent() {
        super("session_end", EventTag.Core);
        properties.addProperty("session_length", ContextUtils.getSessionLength());
    }
}
