package anet.channel.executor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The two bounded pools that PriorityTask submits to; a full pool rejects the submission.
 */
class ThreadPools {
    /**
     * Core size equals max size, so the pool never grows past its threads and the queue takes the
     * overflow.
     */
    private static final ThreadPoolExecutor LOW = new ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(16));
    /**
     * Holds 4 running plus 32 queued; the 37th pending submission is rejected.
     */
    private static final ThreadPoolExecutor HIGH = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(32));

    static ThreadPoolExecutor getLowPriorityExecutor() {
        return LOW;
    }

    static ThreadPoolExecutor getHighPriorityExecutor() {
        return HIGH;
    }
}
