/*
 * The signed-in user handed to onLoginSuccess: the channel account.
 */
package mobi.zendanix.integrate.game;

public class UserInfo {

    private final String loginAccount;

    public UserInfo(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginAccount() {
        return loginAccount;
    }
}
