/*
 * Builds the core-tagged "payment" BI event by copying each constructor argument into the event's
 * properties under a fixed key. Several keys differ from the argument names: payChannel is stored
 * as "payment_processor" and orderId as "transaction_id".
 */
package com.caltanix.sdk.bi.events;

/**
 * A successful payment, with what was paid and what was bought.
 */
public class BiKpiPaymentEvent extends BiEvent {
    public BiKpiPaymentEvent(String amount, String currency, String productId, String productName,
                             String productType, String payChannel, String type, String virtualCurrency,
                             String cpOrderId, String throughCargo, String orderId, int isTest) {
        super("payment", EventTag.Core);
        properties.addProperty("amount", amount);
        properties.addProperty("currency", currency);
        properties.addProperty("product_id", productId);
        properties.addProperty("product_name", productName);
        properties.addProperty("product_type", productType);
        properties.addProperty("payment_processor", payChannel);
        properties.addProperty("type", type);
        properties.addProperty("virtual_currency", virtualCurrency);
        properties.addProperty("cp_order_id", cpOrderId);
        properties.addProperty("through_cargo", throughCargo);
        properties.addProperty("transaction_id", orderId);
        // isTest is the only argument passed as an int rather than a String.
        properties.addProperty("is_test", isTest);
    }
}
