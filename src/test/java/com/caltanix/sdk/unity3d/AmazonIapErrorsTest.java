/*
 * Walks the Amazon IAP wrapper through its error answers: a SKU list that is not JSON, a purchase
 * before login, and a paid purchase that the payment server rejects. The rejected purchase stays
 * as an unfulfilled receipt until a manual retry is accepted. The retry then completes with the
 * cargo of that first purchase.
 */
package com.caltanix.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.caltanix.sdk.CGSdk;
import com.caltanix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapErrorsTest {

    @Test
    public void badSkusLoginAndRejectedPurchasesHaveTheirErrorsAndARetryCompletesWithTheStoredCargo() throws Exception {
        StandInServer server = AmazonIapWrapperTest.startGame();
        // A bare SKU instead of a JSON array gives error 2500; the array form below then
        // initialises.
        CGAmasonIapWrapper.startHelper("gold_100");
        assertTrue(AmazonIapWrapperTest.await("Shop.OnPaymentInitialize").contains("Error: {\"error_code\":2500"));
        CGAmasonIapWrapper.startHelper("[\"gold_100\"]");
        AmazonIapWrapperTest.await("Shop.OnPaymentInitializeSuccess");
        // No player has logged in yet, and this buy fails with 2101.
        CGAmasonIapWrapper.buy("gold_100", "server-2", "cargo-3");
        assertTrue(AmazonIapWrapperTest.await("Shop.OnPaymentPurchase").contains("Error: {\"error_code\":2101"));

        // paid, but the payment server rejects it: Amazon keeps it until a retry is accepted
        CGSdk.logUserLogin("player-2");
        // Marks the next purchase as paid; the server still rejects it, giving 2107 and keeping
        // its receipt.
        PurchasingService.payNextPurchase();
        CGAmasonIapWrapper.buy("gold_100", "server-2", "cargo-3");
        assertTrue(AmazonIapWrapperTest.await("Shop.OnPaymentPurchase").contains("Error: {\"error_code\":2107"));
        assertEquals(1, PurchasingService.unfulfilledReceipts().size());
        // The verification request carried the logged-in uid, the buy's cargo and its server id.
        String verified = server.received("/api/payment/amazon").get(0);
        assertTrue(verified, verified.contains("uid=player-2") && verified.contains("through_cargo=cargo-3")
                && verified.contains("appservid=server-2"));
        server.setPaymentAccepted(true);
        // an unpaid purchase in between does not change the retried one's cargo
        CGAmasonIapWrapper.buy("gold_100", "server-3", "cargo-4");
        CGAmasonIapWrapper.tryCompleteUnFinishPayWithHands();
        assertEquals("Shop.OnPaymentPurchaseSuccess: {\"product_id\": \"gold_100\", \"through_cargo\": \"cargo-3\"}",
                AmazonIapWrapperTest.await("Shop.OnPaymentPurchaseSuccess"));
        assertTrue(PurchasingService.unfulfilledReceipts().isEmpty());
        server.stop();
    }
}
