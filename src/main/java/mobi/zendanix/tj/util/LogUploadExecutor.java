/*
 * Runs the user-action log work on one background thread of its own, so appends and uploads of
 * the log file happen one at a time, in order.
 */
package mobi.zendanix.tj.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogUploadExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "tj-log-upload");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
