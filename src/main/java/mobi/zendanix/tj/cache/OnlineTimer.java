/*
 * The online heartbeat's clock: ticks on the main looper every 60 s until stopped.
 */
package mobi.zendanix.tj.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class OnlineTimer {

    private static final long INTERVAL_MS = 60_000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile TimerCallback callback;
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            TimerCallback current = callback;
            if (current != null) {
                // Posted first, so a stop inside onTick cancels the next tick.
                handler.postDelayed(this, INTERVAL_MS);
                current.onTick(elapsedSeconds());
            }
        }
    };

    /**
     * Stops a running count first, then starts again from zero with the new callback.
     */
    public synchronized void start(TimerCallback callback) {
        stop();
        this.callback = callback;
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public synchronized void stop() {
        handler.removeCallbacks(tick);
        TimerCallback current = callback;
        callback = null;
        if (current != null) {
            current.onFinish(elapsedSeconds());
        }
    }

    private long elapsedSeconds() {
        return (SystemClock.elapsedRealtime() - startTime) / 1000;
    }
}
