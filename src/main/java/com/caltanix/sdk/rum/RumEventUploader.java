/*
 * Keeps a persisted queue of RUM upload batches, where each string holds newline-separated event
 * lines, and sends them one at a time to a signed endpoint. The constructor calls initQueue, which
 * loads the stored queue on the worker pool; addEvent also runs on the worker pool, appends and
 * rewrites storage. flush runs on the network pool: it peeks the head, counts its lines and posts
 * it. A successful post removes the head, persists the queue, clears the in-flight flag and
 * flushes the next batch. A failed post retries up to five times, then schedules another try five
 * minutes later through a main-looper handler.
 */
package com.caltanix.sdk.rum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DateReqestNetworkUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ObjectStorageUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 处理rum event上传
 *
 */
public class RumEventUploader {
    private static CGLogUtil logger = new CGLogUtil("core", RumEventUploader.class.getSimpleName());
    /**
     * Static, so all instances share it; counts consecutive failed sends and is reset to zero by
     * any successful response.
     */
    private static AtomicInteger retryCount = new AtomicInteger(0);
    private Context context;
    private String appTag;
    private String signatureKey;
    private String endpoint;
    /**
     * The head is the batch being sent and stays in the queue until its send succeeds; the whole
     * deque is written under "RumStorageQueue" after each change; null until the worker has run
     * loadQueue.
     */
    private Deque<String> eventQueue;

    private static final int TIMER_ID = 101;

    private ExecutorService workerExecutor;
    private ExecutorService networkExecutor;

    /**
     * True while the head batch is in flight; it is created inside the initQueue task, so it is
     * null until that task runs.
     */
    private AtomicBoolean flushing;

    private Handler retryHandler;

    public RumEventUploader(Context context, String appTag, String signatureKey, String endpoint) {
        this.appTag = appTag;
        this.signatureKey = signatureKey;
        this.endpoint = endpoint;
        this.context = context;

        int cpuSize = Runtime.getRuntime().availableProcessors();
        // Pool sizes come from the core count: with 4 cores there are 5 worker threads and 9
        // network threads, and the unbounded queues mean submit does not reject tasks for
        // capacity.
        workerExecutor = new ThreadPoolExecutor(cpuSize + 1, cpuSize + 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        networkExecutor = new ThreadPoolExecutor(cpuSize * 2 + 1, cpuSize * 2 + 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        // init event queue
        initQueue();

        // Runs on the main thread and handles only the delayed TIMER_ID message posted after
        // retries run out.
        retryHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == TIMER_ID) {
                    resetAndFlush();
                }
            }
        };
    }

    /**
     * Called from the success listener: drops the head that was just sent, persists, clears the
     * flag and starts the next batch, all under the queue lock, which flushNext re-enters on the
     * same thread.
     */
    private void removeSentEvent() {
        if(eventQueue != null) {
            synchronized (eventQueue) {
                if (!eventQueue.isEmpty()) {
                    eventQueue.removeFirst();
                    ObjectStorageUtils.writeState(eventQueue, context, "RumStorageQueue");
                    // flush flag to false
                    flushing.set(false);
                    // flush if has more
                    flushNext();
                }
            }
        }
    }

    /**
     * Clears the flag unconditionally so flushNext can start a send again; used by both retry
     * paths.
     */
    private void resetAndFlush() {
        if(flushing != null) {
            flushing.set(false);
        }
        flushNext();
    }

    /**
     * After shutdown the task is dropped without running.
     */
    private void postToWorker(Runnable runnable) {
        try {
            if (workerExecutor != null && !workerExecutor.isShutdown()) {
                workerExecutor.submit(runnable);
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
    }

    /**
     * Falls back to an empty deque when storage holds nothing or reading throws, so eventQueue is
     * never null after this returns.
     */
    private synchronized void loadQueue() {
        try {
            eventQueue = ObjectStorageUtils.readState(context, "RumStorageQueue");
        } catch (Exception e) {
            eventQueue = null;
            e.printStackTrace();
        }
        if(eventQueue == null) {
            eventQueue = new LinkedBlockingDeque<String>();
        }
    }

    // 启动rum event队列发送事件及相关操作
    private void flushNext() {
        if(eventQueue != null) {
            synchronized (eventQueue) {
                if (!eventQueue.isEmpty()) {
                    // getAndSet lets only one caller start a send; later callers return at once,
                    // and the next batch is started by the success callback instead.
                    if (!flushing.getAndSet(true)) {
                        String baseData = eventQueue.peek();
                        // Blank lines are collapsed before counting so the num parameter matches
                        // the real lines: "a\n\nb" becomes "a\nb", which gives 2.
                        String uploadData = baseData.replaceAll("\n\n", "\n");
                        String[] lines = TextUtils.split(uploadData, "\n");
                        // The uncollapsed string is passed on; sendBatch collapses it again for
                        // the body.
                        sendBatch(lines.length, baseData);
                    }
                }
            }
        }
    }

    /**
     * Only schedules the attempt on the network pool; nothing is sent if a batch is already in
     * flight.
     */
    public void flush() {
        postToNetwork(new Runnable() {
            @Override
            public void run() {
                flushNext();
            }
        });
    }

    public void initQueue() {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                flushing = new AtomicBoolean();
                loadQueue();
            }
        });
    }

    /**
     * The task does nothing when eventQueue is null at the time it runs.
     */
    public void addEvent(final String event) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if(eventQueue != null) {
                    synchronized (eventQueue) {
                        eventQueue.add(event);
                        ObjectStorageUtils.writeState(eventQueue, context, "RumStorageQueue");
                    }
                }
            }
        });
    }

    private void postToNetwork(Runnable runnable) {
        try {
            if (networkExecutor != null && !networkExecutor.isShutdown()) {
                networkExecutor.submit(runnable);
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
    }

    /**
     * Executors stop taking new tasks while already queued ones still run; any pending five-minute
     * retry is cancelled.
     */
    public void shutdown() {
        if (workerExecutor != null) {
            workerExecutor.shutdown();
        }

        if (networkExecutor != null) {
            networkExecutor.shutdown();
        }

        if (retryHandler != null && retryHandler.hasMessages(TIMER_ID)) {
            retryHandler.removeMessages(TIMER_ID);
        }
    }

    private void sendBatch(int count, String event) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The same timestamp string goes into both the signature and the URL.
        String signature = ContextUtils.makeSignature(appTag, timestamp, signatureKey);

        if (endpoint == null) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs("RUM events flushed, endpoint==null")
                    .build());
            return;
        }

        // 拼接url参数
        StringBuilder builder = new StringBuilder(endpoint);
        builder.append("?tag=");
        builder.append(appTag);
        builder.append("&timestamp=");
        builder.append(timestamp);
        builder.append("&num=");
        builder.append(count);
        builder.append("&signature=").append(signature);

        String uploadData = event.replaceAll("\n\n", "\n");
        CGStringRequest request = new CGStringRequest(builder.toString(), uploadData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (retryCount.get() != 0)
                            retryCount.set(0);

                        removeSentEvent();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.fillInStackTrace();
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                        .logs("RUM element flushed, request error: " + error.toString())
                        .build());
                // 网络异常重试
                int currRetryCount = retryCount.incrementAndGet();
                if (currRetryCount <= 5) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                            .logs("poor net retry, this " + currRetryCount + " times!")
                            .build());
                    resetAndFlush();
                } else {
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                            .logs("overside max retry times, retry at 5 min")
                            .build());
                    // retry after 5 min
                    if (retryHandler != null) {
                        retryHandler.sendEmptyMessageDelayed(TIMER_ID, 5 * 60 * 1000);
                    }
                }
            }
        });
        // With no connection nothing is sent and the flag is cleared; the batch stays at the head
        // for the next flush.
        if (SystemUtil.isNetworkConnected()) {
            DateReqestNetworkUtils.add(request);
        } else {
            flushing.set(false);
        }
    }
}
