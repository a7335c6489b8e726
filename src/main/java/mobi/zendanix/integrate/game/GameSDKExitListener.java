/*
 * Answer to the channel's exit dialog opened by GameMethod.exit.
 */
package mobi.zendanix.integrate.game;

public interface GameSDKExitListener {

    void onExit(int rc, String message);

    void onCancel(int rc, String message);
}
