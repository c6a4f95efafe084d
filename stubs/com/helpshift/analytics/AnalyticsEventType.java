// Stand-in for Helpshift's analytics event types (not served here).
package com.helpshift.analytics;

public enum AnalyticsEventType {
    REVIEWED_APP
}
