package com.caltanix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.caltanix.example.ExampleGame;
import com.caltanix.example.GameActivity;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper;
import com.caltanix.standin.StandInServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void productsLoadUnpaidBuysFailAndPaidOnesAreVerifiedConsumedAndReachBi() throws Exception {
        // startServer sets the payment delegate before the game launches, so the initialize
        // callback is recorded.
        StandInServer server = PaymentGame.startServer();
        ActivityController<GameActivity> game = ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        assertTrue(CGSdk.isModuleEnabled("payment"));
        CGSdk.logUserLogin("player-1");
        CGGoogleiabHelper iab = CGGoogleiabHelper.getInstance();

        // Three SKUs are requested, but only gems_100 and vip_month are looked for in the init
        // line.
        iab.startHelper(List.of("gems_100", "vip_month", "vip_year"));
        String init = PaymentGame.await("init [");
        assertTrue(init, init.contains("\"gems_100\"") && init.contains("\"vip_month\""));
        assertTrue(iab.canMakePurchases());

        // the store answers unpaid
        iab.buy("gems_100", "cargo-1");
        assertEquals(PaymentGame.error(CGError.GoogleIabUserCanceled), PaymentGame.await("error "));

        // paid and accepted: the purchase screen closes, the game resumes
        BillingClient.payNextPurchase();
        server.setPaymentAccepted(true);
        iab.buy("gems_100", "cargo-2");
        ExampleGame.await(() -> BillingClient.ownedPurchases().size() == 1);
        // Pausing and resuming the activity stands for the purchase screen closing, and the bought
        // line is only awaited after that.
        game.pause().resume();
        assertEquals("bought gems_100 cargo-2", PaymentGame.await("bought "));
        String verified = server.received("/api/payment/googleiab").get(0);
        assertTrue(verified, verified.contains("uid=player-1") && verified.contains("through_cargo=cargo-2")
                && verified.contains("amount=0.99"));
        // The owned list is empty again after verification, which shows the consumable was
        // consumed.
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        ExampleGame.await(() -> server.collected("/bi/log").stream()
                .anyMatch(line -> line.contains("\"payment\"") && line.contains("gems_100")));

        // two subscriptions are acknowledged, then listed among the ongoing orders, each once
        iab.setNonConsumpProductIds(new ArrayList<>());
        // Each subscription has to stay among the owned purchases after its buy, and every owned
        // purchase has to end up acknowledged.
        for (String sub : new String[]{"vip_month", "vip_year"}) {
            BillingClient.payNextPurchase();
            iab.buy(sub, "cargo-" + sub);
            ExampleGame.await(() -> BillingClient.ownedPurchases().stream().anyMatch(p -> p.getSku().equals(sub)));
            game.pause().resume();
            assertEquals("bought " + sub + " cargo-" + sub, PaymentGame.await("bought " + sub));
        }
        assertTrue(BillingClient.ownedPurchases().stream().allMatch(Purchase::isAcknowledged));
        iab.onCheckOnGoingSubscriptOrders();
        // The delegate line is the prefix followed by the array's JSON text, so removing the
        // prefix lets it be parsed.
        JSONArray orders = new JSONArray(PaymentGame.await("orders ").substring("orders ".length()));
        assertEquals(2, orders.length());
        assertEquals("vip_month", orders.getJSONObject(0).getString("product_id"));
        // vip_month and vip_year were the second and third purchases paid in this test, after
        // gems_100.
        assertEquals("GPA.0000-0000-0000-2", orders.getJSONObject(0).getString("transaction_id"));
        assertEquals("GPA.0000-0000-0000-3", orders.getJSONObject(1).getString("transaction_id"));

        // an unfinished purchase of a product the game does not list (bought in an earlier build) is verified
        BillingClient.payNextPurchase();
        // A billing flow launched directly on a new client, outside the helper and with a listener
        // that ignores the result, leaves gems_500 owned but not reported, as a purchase from an
        // earlier build would be.
        BillingClient.newBuilder(game.get()).setListener((result, purchases) -> { }).build().launchBillingFlow(game.get(),
                BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails("{\"productId\":\"gems_500\",\"type\":\"inapp\"}")).build());
        game.pause().resume();
        // Only the SKU is checked, because the cargo of this purchase never came from the helper.
        assertTrue(PaymentGame.await("bought ").startsWith("bought gems_500 "));
        server.stop();
    }
}
