package com.caltanix.sdk.proguardkeep;

/**
 * Marker for classes and members that obfuscation must keep, because games and reflection reach
 * them by name.
 */
public interface Proguard {
}
