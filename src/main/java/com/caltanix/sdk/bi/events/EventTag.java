package com.caltanix.sdk.bi.events;

import com.caltanix.sdk.proguardkeep.Proguard;

/**
 * Core events are the KPI set (sessions, new users, payments); Custom are the game's own. They
 * are kept offline for different times.
 */
public enum EventTag implements Proguard {
    Core,
    Custom
}
