/*
 * Drives Google Play billing through CGGoogleiabHelper against a local payment server, with
 * BillingClient's payNextPurchase and ownedPurchases controlling and showing purchases. Each stage
 * leaves state the next one uses: the logged-in player, an owned but unverified purchase, and the
 * helper's payment server settings. Resume is the point where the helper re-examines owned
 * purchases, so most stages pause and resume the game and then check the reported error or
 * purchase.
 */
package com.caltanix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper;
import com.caltanix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentErrorsTest {

    @Test
    public void loginAndUnknownIdsHaveTheirErrorsAndRejectedPurchasesAreRetriedOnResume() throws Exception {
        StandInServer server = PaymentGame.startServer();
        ActivityController<GameActivity> game = ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        CGGoogleiabHelper iab = CGGoogleiabHelper.getInstance();
        List<String> products = List.of("gems_100", "gems_500");

        iab.startHelper(products);
        // Starting the helper before any login reports InitGoogleIabFailedUnLogin; after
        // logUserLogin the same call succeeds.
        assertEquals("init error " + CGError.InitGoogleIabFailedUnLogin.getErrCode(), PaymentGame.await("init error "));
        CGSdk.logUserLogin("player-2");
        iab.startHelper(products);
        PaymentGame.await("init [");
        CGSdk.logUserLogout();
        iab.buy("gems_500", "cargo-1");
        // After logout, buy fails with UnsuccessfulPaymentUnLogin.
        assertEquals(PaymentGame.error(CGError.UnsuccessfulPaymentUnLogin), PaymentGame.await("error "));
        // a new user is a login for the helper too: the purchase carries their id
        CGSdk.logNewUser("player-3");
        iab.buy("gems_1000", "cargo-2");
        // gems_1000 is not among the products the helper was started with, so the buy fails with
        // SKUNotInDetailList.
        assertEquals(PaymentGame.error(CGError.GoogleBillingBuyingSKUNotInDetailList), PaymentGame.await("error "));

        // paid, but the server rejects it: the purchase stays unfinished until a resume finds it accepted
        BillingClient.payNextPurchase();
        iab.buy("gems_500", "cargo-3");
        ExampleGame.await(() -> BillingClient.ownedPurchases().size() == 1);
        game.pause().resume();
        assertEquals(PaymentGame.error(CGError.UnsuccessfulPaymentResponsedata), PaymentGame.await("error "));
        assertEquals(1, BillingClient.ownedPurchases().size());
        // Once the server accepts, the next resume verifies the owned purchase as player-3 in the
        // second request to the payment endpoint, then consumes it, leaving no owned purchases.
        server.setPaymentAccepted(true);
        game.pause().resume();
        assertEquals("bought gems_500 cargo-3", PaymentGame.await("bought "));
        assertTrue(server.received("/api/payment/googleiab").get(1).contains("uid=player-3"));
        assertTrue(BillingClient.ownedPurchases().isEmpty());

        // a purchase handed in by hand is verified with its signature
        iab.paymentServerApi(1, "{\"orderId\":\"GPA.9\",\"productId\":\"gems_100\",\"purchaseToken\":\"token-9\",\"signature\":\"sig-9\"}");
        ExampleGame.await(() -> server.received("/api/payment/googleiab").stream().anyMatch(body -> body.contains("signature=sig-9")));

        // a payment server answering without a status gets the purchase three times, then the game is told
        iab.initialize(new JSONObject().put("payment_app_id", "example-pay-1001").put("payment_server_url", server.getBaseUrl() + "/ts"));
        BillingClient.payNextPurchase();
        iab.buy("gems_100", "cargo-4");
        ExampleGame.await(() -> BillingClient.ownedPurchases().size() == 1);
        game.pause().resume();
        assertEquals(PaymentGame.error(CGError.FailedToConnectPaymentServer), PaymentGame.await("error "));
        assertEquals(3, server.received("/ts").stream().filter(body -> body.contains("product_id=gems_100")).count());

        // a config backup endpoint, no payment backup and the payment host unreachable: verified all the same
        CGSdk.setConfigEndpointBackup("https://fpcs-backup.game-sdk.example");
        iab.initialize(new JSONObject().put("payment_app_id", "example-pay-1001")
                .put("payment_server_url", "https://payment.game-sdk.example/api/payment/googleiab"));
        ExampleGame.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("ping payment.game-sdk.example")));
        game.pause().resume();
        assertEquals("bought gems_100 cargo-4", PaymentGame.await("bought "));
        server.stop();
    }
}
