/*
 * Runs submitted Runnables one at a time, in arrival order, on a three-thread pool. execute starts
 * a task at once when nothing is queued or active, and queues it otherwise. The active flag stays
 * set after a task finishes, so callers must call scheduleNext to free the slot and start the
 * oldest queued task. submitTask waits on the Future, so the starting call blocks its caller,
 * while holding the queue lock, until that task ends.
 */
package cn.com.teldadex.app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Serial thread Executor
 */
public final class SerialExecutor {

    private final List<Runnable> queue;
    private ExecutorService executor = null;
    /**
     * Set while a task holds the slot; cleared only by scheduleNext, not when the task completes.
     */
    private boolean active = false;
    private Future<?> activeFuture;
    private static final String TAG = "cn.com.teldadex.dz.utils.w0";
    private TaskRunner runner = null;
    private static SerialExecutor INSTANCE = null;

    public SerialExecutor() {
        super();
        // ExecutorService can execute multiplexing submit asynchronous tasks
        executor = Executors.newFixedThreadPool(3);
        queue = new ArrayList<Runnable>();
        runner = new TaskRunner();
    }

    public static SerialExecutor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SerialExecutor();
        }
        return INSTANCE;
    }

    public void execute(final Runnable runnable) {
        synchronized (queue) {
            if (queue.isEmpty() && !active) {
                active = true;
                activeFuture = runner.submitTask(runnable);
            }
            else {
                queue.add(runnable);
            }
        }
    }

    /**
     * Time for the next task to take control of executor
     * 执行下一个任务
     */
    public void scheduleNext() {
        synchronized (queue) {
            active = false;
            activeFuture = null;
            if (!queue.isEmpty()) {
                // Takes from the head, so queued tasks run in the order execute added them.
                Runnable runner = queue.get(0);
                queue.remove(0);
                active = true;
                activeFuture = this.runner.submitTask(runner);
            }
        }
    }

    static String getTag() {
        return TAG;
    }

    private class TaskRunner {

        TaskRunner() {
            super();
            // empty handle construct
        }

        // Submits a task to the executor and waits for it to finish
        Future submitTask(final Runnable runnable) {
            Future f = null;
            // A shut-down executor or a null runnable submits nothing and returns null.
            if ((!executor.isTerminated()) && (!executor.isShutdown()) && (null != runnable)) {
                f = executor.submit(runnable);
                try {
                    // get returns null for a Runnable that completed normally, so a normal finish
                    // logs success; a failure is unwrapped to its cause and logged.
                    Object o = f.get();
                    if (null == o) {
                        LogUtils.logDebugMessage(getTag() + " success.");
                    }
                }
                catch (InterruptedException | ExecutionException i) {
                    i.printStackTrace();
                    Throwable cause = (i.getCause() != null) ? i.getCause() : i;
                    LogUtils.logInfo(getTag(), "Exception:" + cause.getMessage());
                }
            }
            return f;
        }
    }
}
