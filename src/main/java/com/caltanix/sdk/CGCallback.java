package com.caltanix.sdk;

import com.caltanix.sdk.proguardkeep.Proguard;

/**
 * Result of an asynchronous SDK call, such as a social login or callApi with a Bundle.
 */
public interface CGCallback extends Proguard {
    /**
     * @param result the result as JSON text.
     */
    void onSuccess(String result);

    void onError(CGError error);
}
