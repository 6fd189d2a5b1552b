package anet.channel.executor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A prioritized task that hands its runnable over to a thread pool when it is run.
 */
class PriorityTask implements Comparable<PriorityTask>, Runnable, Future {
    Runnable task = null;
    int priority = 0;
    long createdAt = System.currentTimeMillis();

    volatile boolean cancelled = false;
    volatile Future<?> future = null;

    @Override
    public int compareTo(PriorityTask o) {
        return comparePriority(o);
    }

    public PriorityTask(Runnable task, int priority) {
        this.task = task;
        // Negative priorities are clamped to 0.
        this.priority = priority < 0 ? 0 : priority;
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Compare with other task when put to the queue
     */
    public int comparePriority(PriorityTask o) {
        // Positive when this task has the larger priority or, on a tie, the earlier createdAt.
        // Priorities 5 and 3 give 2. The millisecond gap is cast to int.
        return this.priority != o.priority ? this.priority - o.priority : (int) (o.createdAt - this.createdAt);
    }


    /**
     * When task priority is less or equal than 6, the task is submitted to the
     * low priority executor, otherwise to the high priority executor.
     * If the target thread pool rejects the submission, the task priority is
     * increased and the task is rescheduled after (priority + 1) * 500 milliseconds.
     */
    @Override
    public synchronized void run() {
        try {
            if (!cancelled) {
                if (priority <= 6) {
                    this.future = ThreadPools.getLowPriorityExecutor().submit(this.task);
                } else {
                    this.future = ThreadPools.getHighPriorityExecutor().submit(this.task);
                }
            }
        } catch (RejectedExecutionException e) {
            this.priority++;
            // Priority is raised before the delay is computed. A rejected task at 6 becomes 7,
            // waits (7 + 1) * 500 = 4000 ms, and then goes to the high priority executor.
            TaskScheduler.schedule(this, (priority + 1) * 500, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before submission there is no future, so true is returned. The flag alone keeps run()
        // from submitting the task.
        return (future != null) ? future.cancel(mayInterruptIfRunning) : true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        throw new RuntimeException("NOT SUPPORT!");
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        throw new RuntimeException("NOT SUPPORT!");
    }
}
