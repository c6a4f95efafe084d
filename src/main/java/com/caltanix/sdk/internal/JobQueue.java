package com.caltanix.sdk.internal;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Jobs waiting for the SDK install, run in arrival order.
 */
public class JobQueue extends ConcurrentLinkedQueue<JobQueue.Job> {

    public interface Job {
        void run();
    }
}
