/*
 * What OnlineTimer calls: onTick at each interval and onFinish when stopped, with the seconds
 * since start.
 */
package mobi.zendanix.tj.cache;

public interface TimerCallback {

    void onTick(long seconds);

    void onFinish(long seconds);
}
