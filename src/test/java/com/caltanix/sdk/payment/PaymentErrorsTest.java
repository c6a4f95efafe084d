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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        assertEquals("init error " + CGError.InitGoogleIabFailedUnLogin.getErrCode(), PaymentGame.await("init error "));
        CGSdk.logUserLogin("player-2");
        iab.startHelper(products);
        PaymentGame.await("init [");
        CGSdk.logUserLogout();
        iab.buy("gems_500", "cargo-1");
        assertEquals(PaymentGame.error(CGError.UnsuccessfulPaymentUnLogin), PaymentGame.await("error "));
        // a new user is a login for the helper too: the purchase carries their id
        CGSdk.logNewUser("player-3");
        iab.buy("gems_1000", "cargo-2");
        assertEquals(PaymentGame.error(CGError.GoogleBillingBuyingSKUNotInDetailList), PaymentGame.await("error "));

        // paid, but the server rejects it: the purchase stays unfinished until a resume finds it accepted
        BillingClient.payNextPurchase();
        iab.buy("gems_500", "cargo-3");
        ExampleGame.await(() -> BillingClient.ownedPurchases().size() == 1);
        game.pause().resume();
        assertEquals(PaymentGame.error(CGError.UnsuccessfulPaymentResponsedata), PaymentGame.await("error "));
        assertEquals(1, BillingClient.ownedPurchases().size());
        server.setPaymentAccepted(true);
        game.pause().resume();
        assertEquals("bought gems_500 cargo-3", PaymentGame.await("bought "));
        assertTrue(server.received("/api/payment/googleiab").get(1).contains("uid=player-3"));
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        server.stop();
    }
}
