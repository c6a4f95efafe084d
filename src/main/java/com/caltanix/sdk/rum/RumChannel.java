package com.caltanix.sdk.rum;

import com.caltanix.sdk.proguardkeep.Proguard;

/**
 * RUM channels that report under their own app tag and key.
 */
public enum RumChannel implements Proguard {
    Payment
}
