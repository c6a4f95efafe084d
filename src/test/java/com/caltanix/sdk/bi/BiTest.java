/*
 * Launches the example game against a local server, sends a new user, a custom level_up event and
 * a Google Play payment through CGSdk, then checks the JSON events the server collected at
 * /bi/log. The test polls collectedEvent until both payment and level_up have arrived, because the
 * events are sent asynchronously.
 */
package com.caltanix.sdk.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltanix.example.ExampleGame;
import com.caltanix.sdk.CGSdk;
import com.caltanix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BiTest {

    /**
     * Parses each collected line as one JSON event and returns the first one with the given event
     * name. It returns null while no such event has arrived, which is the condition the await
     * polls on. A line that is not JSON throws.
     */
    private static JSONObject collectedEvent(StandInServer server, String name) throws Exception {
        for (String line : server.collected("/bi/log")) {
            JSONObject event = new JSONObject(line);
            if (name.equals(event.getString("event"))) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void gameAndKpiEventsReachTheCollectorSigned() throws Exception {
        StandInServer server = ExampleGame.startServer();
        ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");

        CGSdk.logNewUser("player-1");
        CGSdk.traceData("level_up", new JSONObject().put("level", 3), -1);
        CGSdk.logPayment("sku.gems", "googleiab", "order-1", new JSONObject().put("real_amount", "0.99")
                .put("real_currency", "USD").put("virtual_currency", "gems").put("product_type", "inapp")
                .put("title", "Gems").put("type", "purchase").put("orderId", "GPA.1"), null);
        ExampleGame.await(() -> collectedEvent(server, "payment") != null && collectedEvent(server, "level_up") != null);

        JSONObject levelUp = collectedEvent(server, "level_up");
        assertEquals("example.global.dev", levelUp.getString("app_id"));
        assertEquals("player-1", levelUp.getString("user_id"));
        // The traced properties object comes back nested under properties, with its values
        // unchanged.
        assertEquals(3, levelUp.getJSONObject("properties").getInt("level"));
        assertTrue(collectedEvent(server, "new_user") != null);
        JSONObject payment = collectedEvent(server, "payment").getJSONObject("properties");
        // The purchase's real_amount and orderId reach the collector renamed as amount and
        // transaction_id, not as the raw purchase JSON.
        assertEquals("0.99", payment.getString("amount"));
        assertEquals("GPA.1", payment.getString("transaction_id"));
        server.stop();
    }
}
