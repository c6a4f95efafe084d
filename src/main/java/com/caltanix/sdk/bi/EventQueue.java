/*
 * Batches events in memory and turns each batch into newline-joined JSON lines for one signed HTTP
 * request. trace and flush both take the pending list under its lock, copy and clear it, then send
 * the copy outside the lock, so sending never holds the list. resume starts a self-repeating timer
 * on the main thread that calls flush, and pause stops it and flushes once. In offline mode, a
 * batch that cannot go out is written to the database line by line. traceBatch resends such stored
 * lines with the same request and failure handling.
 */
package com.caltanix.sdk.bi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.caltanix.sdk.bi.events.BiEvent;
import com.caltanix.sdk.bi.events.EventTag;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DateReqestNetworkUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.SystemUtil;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects BI events and sends them to the collector in signed batches of cacheThreshold events,
 * one JSON a line. While resumed, what is collected is also sent every FLUSH_INTERVAL. In offline
 * mode a batch that cannot be sent is kept in the database, where CGBi resends it from.
 */
public class EventQueue {

    /**
     * 15 seconds, in the milliseconds that postDelayed takes.
     */
    private static final long FLUSH_INTERVAL = 15 * 1000;
    private static final CGLogUtil logger = new CGLogUtil("bi", EventQueue.class.getSimpleName());
    /**
     * Static and set by every constructor, so the queue made last decides the tag that all queues
     * put in their lines and URLs.
     */
    private static String appTag;

    private final String appKey;
    private final String dataVersion;
    private final String endpoint;
    private final int cacheThreshold;
    /**
     * Guarded by its own monitor; trace and flush only touch it inside synchronized blocks.
     */
    private final List<BiEvent> pending = new ArrayList<>();
    /**
     * Bound to the main looper, so timed flushes run on the main thread whatever thread calls
     * resume.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself after each run, so once posted it repeats until removeCallbacks cancels it.
     */
    private final Runnable timedFlush = new Runnable() {
        @Override
        public void run() {
            flush();
            handler.postDelayed(this, FLUSH_INTERVAL);
        }
    };

    public EventQueue(String appTag, String appKey, String dataVersion, String endpoint, int cacheThreshold) {
        EventQueue.appTag = appTag;
        this.appKey = appKey;
        this.dataVersion = dataVersion;
        this.endpoint = endpoint;
        // A threshold of 0 or less becomes 1, so every trace then sends at once.
        this.cacheThreshold = Math.max(1, cacheThreshold);
    }

    public static String getAppTag() {
        return appTag;
    }

    public void trace(BiEvent event) {
        List<BiEvent> batch = null;
        synchronized (pending) {
            pending.add(event);
            // With a threshold of 3, the third trace copies the three events and empties the list;
            // the copy is sent after the lock is released.
            if (pending.size() >= cacheThreshold) {
                batch = new ArrayList<>(pending);
                pending.clear();
            }
        }
        if (batch != null) {
            send(batch);
        }
    }

    /**
     * Sends what has been collected, whatever its size.
     */
    public void flush() {
        List<BiEvent> batch;
        synchronized (pending) {
            // An empty list returns here, so timed flushes never post an empty batch.
            if (pending.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        send(batch);
    }

    public void pause() {
        // The timer is cancelled before flushing so it cannot fire again while paused.
        handler.removeCallbacks(timedFlush);
        flush();
    }

    public void resume() {
        // Removing any queued run first keeps repeated resume calls from stacking two timers.
        handler.removeCallbacks(timedFlush);
        handler.postDelayed(timedFlush, FLUSH_INTERVAL);
    }

    private void send(final List<BiEvent> batch) {
        List<String> lines = new ArrayList<>();
        for (BiEvent event : batch) {
            // Each line gets the queue's tag and data version now, at send time, not when the
            // event was made.
            lines.add(event.toJsonString(appTag, dataVersion));
        }
        Runnable keep = new Runnable() {
            @Override
            public void run() {
                // Index i pairs each event with its line, since lines was filled in batch order.
                for (int i = 0; i < batch.size(); i++) {
                    BiEvent event = batch.get(i);
                    CGDBInstance.getInstance().addBiBean(event.getTag(), event.getUserId(), lines.get(i));
                }
            }
        };
        // Only offline mode with no network skips the request; in any other case the batch is
        // posted, and keep runs later only if the post fails in offline mode.
        if (ContextUtils.isOffLineMode() && !SystemUtil.isNetWorkAvailable) {
            keep.run();
            return;
        }
        post(TextUtils.join("\n", lines), lines.size(), keep);
    }

    /**
     * Sends lines already made, such as events read back from the database, as one batch.
     */
    public void traceBatch(final EventTag tag, final String body, int count) {
        // On failure the body is split back into lines and each is stored under the given tag; a
        // line that is not JSON is stored with a null user id.
        post(body, count, new Runnable() {
            @Override
            public void run() {
                for (String line : TextUtils.split(body, "\n")) {
                    String userId = null;
                    try {
                        userId = new JSONObject(line).optString("user_id", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CGDBInstance.getInstance().addBiBean(tag, userId, line);
                }
            }
        });
    }

    private void post(final String body, int count, final Runnable onFailure) {
        // The same millisecond timestamp goes into the URL and the signature.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // num is the line count, such as 3 for a body of three lines.
        String url = endpoint + "?tag=" + appTag + "&timestamp=" + timestamp + "&num=" + count
                + "&signature=" + ContextUtils.makeSignature(appTag, timestamp, appKey);
        DateReqestNetworkUtils.add(new CGStringRequest(url, body, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                        .logs("BI events sent: " + body).build());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                        .logs("BI events not sent: " + error).build());
                // Outside offline mode a failed batch is only logged; nothing is kept.
                if (ContextUtils.isOffLineMode()) {
                    onFailure.run();
                }
            }
        }));
    }
}
