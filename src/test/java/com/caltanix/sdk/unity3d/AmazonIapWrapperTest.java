/*
 * Runs the example game with payment's Amazon adapter in its config and checks what the wrapper
 * sends to the Unity object "Shop". An empty SKU list is an init error, and a real list returns
 * its products. An unpaid purchase errors, while a paid and accepted one succeeds with its cargo
 * and leaves no unfulfilled receipt. AmazonIapErrorsTest shares startGame and await.
 */
package com.caltanix.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.caltanix.example.ExampleGame;
import com.caltanix.sdk.CGSdk;
import com.caltanix.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapWrapperTest {

    /** The example game with payment's amazon adapter in its config, installed. */
    static StandInServer startGame() throws Exception {
        StandInServer server = StandInServer.start(0, new File("src/test/resources/payment-amazon-standin-data.json"));
        // Set before launch, so the game starts with this property already holding the server's
        // base URL.
        System.setProperty("ddvolley.redirect", server.getBaseUrl());
        ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        // Every later wrapper message goes to this object, hence the "Shop." prefix in each await.
        CGAmasonIapWrapper.setGameObject("Shop");
        return server;
    }

    /** Waits until Unity was sent a message starting with the prefix, and then forgets what was sent. */
    static String await(String prefix) throws Exception {
        // Polls until a line matches, returns the first match and clears the whole list, so the
        // next await sees only later messages; earlier lines that did not match are dropped too.
        ExampleGame.await(() -> UnityPlayer.sent.stream().anyMatch(line -> line.startsWith(prefix)));
        String line = UnityPlayer.sent.stream().filter(l -> l.startsWith(prefix)).findFirst().get();
        UnityPlayer.sent.clear();
        return line;
    }

    @Test
    public void unityGetsProductsAnUnpaidPurchaseAndAPaidOne() throws Exception {
        StandInServer server = startGame();
        CGSdk.logUserLogin("player-1");

        CGAmasonIapWrapper.startHelper("[]");
        // An empty SKU list is reported as an init error with code 2107.
        assertTrue(await("Shop.OnPaymentInitialize").contains("OnPaymentInitializeError: {\"error_code\":2107"));
        CGAmasonIapWrapper.startHelper("[\"gold_100\",\"gold_500\"]");
        String init = await("Shop.OnPaymentInitialize");
        assertTrue(init, init.startsWith("Shop.OnPaymentInitializeSuccess: [") && init.contains("\"sku\":\"gold_100\"")
                && init.contains("\"sku\":\"gold_500\""));
        assertTrue(CGAmasonIapWrapper.canMakePurchases());

        // the store answers unpaid
        CGAmasonIapWrapper.buy("gold_100", "server-1", "cargo-1");
        assertTrue(await("Shop.OnPaymentPurchase").startsWith("Shop.OnPaymentPurchaseError: {\"error_code\":2600"));

        // The next purchase is paid and the server accepts it; the unpaid buy above shows that
        // payment alone decides the store's side.
        PurchasingService.payNextPurchase();
        server.setPaymentAccepted(true);
        CGAmasonIapWrapper.buy("gold_500", "server-1", "cargo-2");
        assertEquals("Shop.OnPaymentPurchaseSuccess: {\"product_id\": \"gold_500\", \"through_cargo\": \"cargo-2\"}",
                await("Shop.OnPaymentPurchase"));
        // A fulfilled purchase leaves no receipt behind for a later retry.
        assertTrue(PurchasingService.unfulfilledReceipts().isEmpty());
        server.stop();
    }
}
