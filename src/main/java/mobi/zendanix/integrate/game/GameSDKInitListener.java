/*
 * Result of the channel initialisation started by GameMethod.onCreate.
 */
package mobi.zendanix.integrate.game;

public interface GameSDKInitListener {

    void onInitSuccess();

    void onInitFailed(int rc, String message);
}
