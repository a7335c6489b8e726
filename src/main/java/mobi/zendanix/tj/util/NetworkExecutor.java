/*
 * Runs the SDK's network requests in the background: a new thread per request, so one request
 * never waits behind another and each starts on a thread without a Looper.
 */
package mobi.zendanix.tj.util;

public class NetworkExecutor {

    public static void execute(Runnable task) {
        Thread thread = new Thread(task, "tj-network");
        thread.setDaemon(true);
        thread.start();
    }
}
