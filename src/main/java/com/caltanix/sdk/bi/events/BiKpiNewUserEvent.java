/*
 * Builds the core-tagged "new_user" BI event, adding no properties of its own.
 */
package com.caltanix.sdk.bi.events;

public class BiKpiNewUserEvent extends BiEvent {
    public BiKpiNewUserEvent() {
        super("new_user", EventTag.Core);
    }
}
