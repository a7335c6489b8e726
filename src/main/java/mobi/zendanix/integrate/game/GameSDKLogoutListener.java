/*
 * Result of GameMethod.logout.
 */
package mobi.zendanix.integrate.game;

public interface GameSDKLogoutListener {

    /**
     * Called after the logout event has been reported to statistics.
     */
    void onLogoutSuccess();

    void onLogoutFailed(int rc, String message);
}
