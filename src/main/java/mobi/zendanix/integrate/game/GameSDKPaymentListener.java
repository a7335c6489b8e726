/*
 * Result of GameMethod.pay.
 */
package mobi.zendanix.integrate.game;

public interface GameSDKPaymentListener {

    void onPayCancel();

    /**
     * GameMethod calls this first on success and reports the payment to statistics right after.
     */
    void onPaySuccess();

    void onPayFailed(int rc, String message);

    void onPayFinished(int rc, String message);
}
