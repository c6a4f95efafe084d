/*
 * Builds the "payment_fail" BI event tagged Custom, not Core like the successful payment event, so
 * offline copies follow the Custom retention. Each argument is stored under a fixed key;
 * payChannel becomes "payment_processor" and orderId "transaction_id", the same keys the payment
 * event uses.
 */
package com.caltanix.sdk.bi.events;

/**
 * A failed payment, with the error that ended it.
 */
public class BiPaymentFailCustomEvent extends BiEvent {
    public BiPaymentFailCustomEvent(String amount, String currency, String productId, String productName,
                                    String productType, String payChannel, String errorCode, String orderId,
                                    String cpOrderId, String throughCargo, String errorInfo) {
        super("payment_fail", EventTag.Custom);
        properties.addProperty("amount", amount);
        properties.addProperty("currency", currency);
        properties.addProperty("product_id", productId);
        properties.addProperty("product_name", productName);
        properties.addProperty("product_type", productType);
        properties.addProperty("payment_processor", payChannel);
        properties.addProperty("error_code", errorCode);
        properties.addProperty("transaction_id", orderId);
        properties.addProperty("cp_order_id", cpOrderId);
        properties.addProperty("through_cargo", throughCargo);
        properties.addProperty("error_info", errorInfo);
    }
}
