/*
 * Result of GameMethod.login.
 */
package mobi.zendanix.integrate.game;

public interface GameSDKLoginListener {

    /**
     * Called with the channel account after the login event has already been reported to
     * statistics.
     */
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(int rc, String message);

    void onLoginCancel();
}
