// Stand-in for Amazon in-app purchasing's FulfillmentResult (not served here): what the app did with a paid purchase.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
