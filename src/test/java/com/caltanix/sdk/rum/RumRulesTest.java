package com.caltanix.sdk.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.caltanix.example.ExampleGame;
import com.caltanix.sdk.bi.EventQueue;
import com.caltanix.sdk.bi.events.BiKpiNewUserEvent;
import com.caltanix.sdk.rum.events.RumTraceNormalEvent;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.ObjectStorageUtils;
import com.caltanix.standin.StandInServer;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;

/**
 * The rules the collectors' uploads rest on: batches, signatures, the persisted retry queue and
 * sampling.
 */
@RunWith(RobolectricTestRunner.class)
public class RumRulesTest {

    /**
     * Replaced in the retry-queue test, which stops the first server and starts another one.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The uploaders and storage helpers take the current activity as their context, so it is
        // set before anything else.
        ContextUtils.setCurrentActivity(Robolectric.buildActivity(Activity.class).get());
        server = ExampleGame.startServer();
    }

    @Test
    public void biEventsGoInBatchesAndOnlySignedWithTheRightKeyAreKept() throws Exception {
        // The last argument is the batch size. With 2, the first two events go out as one request
        // and the third waits for flush.
        EventQueue queue = new EventQueue("example.global.dev", "bi-5a0c7e93f1d2", "1.0", server.getBaseUrl() + "/bi/log", 2);
        queue.trace(new BiKpiNewUserEvent());
        queue.trace(new BiKpiNewUserEvent());
        queue.trace(new BiKpiNewUserEvent());
        ExampleGame.await(() -> server.collected("/bi/log").size() == 2);
        queue.flush();
        ExampleGame.await(() -> server.collected("/bi/log").size() == 3);
        // Three lines arrived in two requests: one batch of two, then the flushed event.
        assertTrue(server.received("/bi/log").size() == 2);

        // A queue with the wrong key and a batch size of 1 sends at once. The request arrives, but
        // its line is not collected.
        new EventQueue("example.global.dev", "wrong-key", "1.0", server.getBaseUrl() + "/bi/log", 1).trace(new BiKpiNewUserEvent());
        ExampleGame.await(() -> server.received("/bi/log").size() == 3);
        // The pause gives a late collection time to appear before the test asserts that the count
        // stayed at 3.
        Thread.sleep(200);
        assertTrue(server.collected("/bi/log").size() == 3);
    }

    @Test
    public void rumEventsWaitInTheStoredQueueUntilTheCollectorTakesThem() throws Exception {
        String endpoint = server.getBaseUrl() + "/rum/log";
        // Only the URL is kept. The server is stopped so that the offline uploader's sends fail.
        server.stop();
        RumEventUploader offline = new RumEventUploader(ContextUtils.getCurrentActivity(), "example.global.dev", "rum-6d1e0b9a44c2", endpoint);
        // The sleeps give the uploader time to start and then to try the send before shutdown.
        Thread.sleep(200);
        offline.addEvent("{\"event\":\"kept\"}");
        Thread.sleep(200);
        offline.shutdown();

        server = ExampleGame.startServer();
        // A new uploader with the same app and key picks up the event stored by the offline one
        // and sends it to the new server's URL.
        RumEventUploader online = new RumEventUploader(ContextUtils.getCurrentActivity(), "example.global.dev", "rum-6d1e0b9a44c2", server.getBaseUrl() + "/rum/log");
        Thread.sleep(200);
        online.flush();
        ExampleGame.await(() -> server.collected("/rum/log").contains("{\"event\":\"kept\"}"));
    }

    /** An object kept in a file the way the retry queue is. */
    static class Saved implements Serializable {
        /**
         * Both fields are non-transient, and the readers below look them up by name.
         */
        int level = 7;
        String name = "player-1";
    }

    @Test
    public void fieldsOfAStoredObjectReadBack() {
        ObjectStorageUtils.writeState(new Saved(), ContextUtils.getCurrentActivity(), "saved");
        // Fields are read by name, with 0 and null as the defaults when a field is absent.
        assertEquals(7, ObjectStorageUtils.readIntState(ContextUtils.getCurrentActivity(), "saved", "level", 0));
        assertEquals("player-1", ObjectStorageUtils.readStringState(ContextUtils.getCurrentActivity(), "saved", "name", null));
    }

    @Test
    public void samplingDropsAllButTheWhitelistedAndTheBlacklistWins() throws Exception {
        RumSampler sampler = RumSampler.getInstance();
        // With a rate of 0, everything is dropped unless it is whitelisted by event name, service
        // name or user.
        sampler.configure(new JSONObject("{\"sample_rate\":0.0,\"event_white_list\":[\"app_crash_event\"],"
                + "\"service_name_white_list\":[\"request_config\"],\"user_white_list\":[\"vip\"],\"user_black_list\":[\"vip\",\"bad\"]}"));
        assertFalse(sampler.isEventAllowed(new RumTraceNormalEvent("app_foreground")));
        assertTrue(sampler.isEventAllowed(new RumTraceNormalEvent("app_crash_event")));
        JsonObject service = new JsonObject();
        service.addProperty("service_name", "request_config");
        assertTrue(sampler.isEventAllowed(new RumTraceNormalEvent("service_monitoring", service)));
        RumTraceNormalEvent vip = new RumTraceNormalEvent("app_crash_event");
        vip.getAttributes().addProperty("user_id", "vip");
        // vip is on both user lists, and the blacklist wins even for a whitelisted event.
        assertFalse(sampler.isEventAllowed(vip));

        // a rate of 0.01 keeps about one device in a hundred, each time the rate is new
        int kept = 0;
        for (int i = 0; i < 2000; i++) {
            // Wiping the stored rate makes each configure count as a new rate, so each pass draws
            // again. At 0.01, 2000 passes keep about 20 events, and the bounds of 0 and 100 are
            // wide.
            LocalStorageUtils.wipe(ContextUtils.getCurrentActivity(), "rum_sample_rate");
            sampler.configure(new JSONObject("{\"sample_rate\":0.01}"));
            kept += sampler.isEventAllowed(new RumTraceNormalEvent("app_foreground")) ? 1 : 0;
        }
        assertTrue("kept " + kept, kept > 0 && kept < 100);
    }
}
