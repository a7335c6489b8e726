/*
 * The game SDK facade the game calls: it joins the channel SDK (stand-in in standin.channelsdk)
 * for init, sign-in, billing, exit, float button and customer service, and starts and feeds the
 * statistics SDK (TjEventManager) with the login, role, coin and payment data.
 */
package mobi.zendanix.integrate.game.method;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import mobi.zendanix.integrate.game.GameCoinInfo;
import mobi.zendanix.integrate.game.GameSDKExitListener;
import mobi.zendanix.integrate.game.GameSDKInitListener;
import mobi.zendanix.integrate.game.GameSDKLoginListener;
import mobi.zendanix.integrate.game.GameSDKLogoutListener;
import mobi.zendanix.integrate.game.GameSDKPaymentListener;
import mobi.zendanix.integrate.game.PayInfo;
import mobi.zendanix.integrate.game.RoleInfo;
import mobi.zendanix.integrate.game.UserInfo;
import mobi.zendanix.tj.ZendaNixTjEventInfo;
import mobi.zendanix.tj.ZendaNixTjExtInfo;
import mobi.zendanix.tj.cache.TjEventManager;
import mobi.zendanix.tj.util.ConfigReader;
import mobi.zendanix.tj.util.TjLog;
import standin.channelsdk.ChannelSdk;

/**
 * One shared instance holds the listeners; each callback calls its listener with no null check, so
 * the game sets a listener before the call whose result goes to it.
 */
public class GameMethod {

    /**
     * The three constants are handed to the statistics SDK on every start.
     */
    public static final String SDK_VERSION = "2.1.3";
    public static final String CHANNEL_VERSION = "5.2.0";
    public static final String CHANNEL_LABEL = "mi";

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static GameMethod instance;
    /** 1 is portrait, anything else landscape. */
    private static int screenOrient = 1;

    /**
     * Read only in startStatistics, so setGameName must come before onCreate for the name to reach
     * statistics.
     */
    private String gameName;
    private GameSDKInitListener initListener;
    private GameSDKLoginListener loginListener;
    private GameSDKLogoutListener logoutListener;
    private GameSDKPaymentListener paymentListener;
    private GameSDKExitListener exitListener;
    /** Counts the user actions (coin records) reported since start. */
    private int userActionNumber;

    private GameMethod() {
    }

    public static synchronized GameMethod getInstance() {
        if (instance == null) {
            instance = new GameMethod();
        }
        return instance;
    }

    public static void setScreentOrient(int orient) {
        screenOrient = orient;
    }

    /** Must run before TjEventManager loads: it reads the debug mode once. */
    public static void setDebug(boolean debug) {
        TjLog.debugMode = debug;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameSDKInitListener(GameSDKInitListener listener) {
        initListener = listener;
    }

    public void setGameSDKLoginListener(GameSDKLoginListener listener) {
        loginListener = listener;
    }

    public void setGameSDKLogoutListener(GameSDKLogoutListener listener) {
        logoutListener = listener;
    }

    public void setGameSDKPaymentListener(GameSDKPaymentListener listener) {
        paymentListener = listener;
    }

    public void setGameSDKExitListener(GameSDKExitListener listener) {
        exitListener = listener;
    }

    private static TjEventManager tj() {
        return TjEventManager.requireInstance();
    }

    public void onCreate(Activity activity) {
        // Example: the default 1 asks for portrait; 0 or any other value asks for landscape.
        activity.setRequestedOrientation(screenOrient == 1
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        String appName = activity.getString(
                mobi.zendanix.integrate.channel_xiaomi.R.string.zendanix_channel_app_name);
        // The result may arrive later through this callback; initListener must be set by then.
        ChannelSdk.init(activity, appName, (code, message) -> {
            if (code == ChannelSdk.OK) {
                initListener.onInitSuccess();
            } else {
                initListener.onInitFailed(code, message);
            }
        });
        // Statistics start right after init is asked for, without waiting for the channel's
        // answer, and getInstance here is where the statistics instance gets its context for the
        // later tj() calls.
        startStatistics(activity.getApplicationContext());
    }

    private void startStatistics(Context context) {
        TjEventManager tj = TjEventManager.getInstance(context);
        // Each key read is given 0 as its default; the channel id string is built once because
        // setChannelId and both analytics inits use it.
        String channelId = String.valueOf(ConfigReader.getInt(context, "ZENDANIX_CHANNEL_ID", 0));
        tj.setGameId(ConfigReader.getInt(context, "ZENDANIX_GAME_ID", 0));
        tj.setPackageId(ConfigReader.getInt(context, "ZENDANIX_PACKET_ID", 0));
        tj.setSdkId(String.valueOf(ConfigReader.getInt(context, "ZENDANIX_SDK_ID", 0)));
        tj.setChannelId(channelId);
        tj.setSdkVersion(SDK_VERSION);
        tj.setChannelVersion(CHANNEL_VERSION);
        tj.setChannelLabel(CHANNEL_LABEL);
        tj.setGameName(gameName);
        // The ids and versions above are set before any init call below.
        tj.initAnalytics(channelId);
        tj.initAnalyticsExtra(channelId);
        tj.initThirdParties(context);
        tj.initBaiduAction(context);
        tj.initChannelSdks(null);
        // 0: no wait on the main thread; activation waits for the OAID instead.
        tj.fetchOaid(0);
        ZendaNixTjEventInfo activate = new ZendaNixTjEventInfo();
        activate.setEventKey("activate");
        tj.reportActivate(activate);
        // Cached events are flushed last, after the ids, the activation report and the OAID
        // request.
        tj.requestOaidCert();
        tj.flushCachedEvents();
    }

    public void login(Activity activity) {
        ChannelSdk.login(activity, (code, value) -> {
            if (code == ChannelSdk.OK) {
                // On OK value is the account; on failure it is passed to onLoginFailed as the
                // message.
                String account = value;
                // The statistics SDK learns the account before the game's role report follows.
                ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
                event.setEventKey("login");
                event.setLoginAccount(account);
                // The same account fills login account, core user and open id, and onLogin
                // receives it twice.
                event.setCoreUser(account);
                event.setOpenId(account);
                tj().reportEvent(event);
                tj().onLogin(account, CHANNEL_LABEL, account);
                loginListener.onLoginSuccess(new UserInfo(account));
            } else if (code == ChannelSdk.CANCELLED) {
                loginListener.onLoginCancel();
            } else {
                loginListener.onLoginFailed(code, value);
            }
        });
    }

    public void logout(Activity activity) {
        ChannelSdk.logout(activity, (code, message) -> {
            if (code == ChannelSdk.OK) {
                ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
                event.setEventKey("logout");
                tj().reportEvent(event);
                logoutListener.onLogoutSuccess();
            } else {
                logoutListener.onLogoutFailed(code, message);
            }
        });
    }

    public void saveRoleInfo(Activity activity, RoleInfo role) {
        ZendaNixTjExtInfo ext = new ZendaNixTjExtInfo();
        ext.setLevel(role.getLevel());
        ext.setCastleRank(role.getCastleRank());
        ext.setRoleId(role.getRoleId());
        ext.setRoleName(role.getRoleName());
        ext.setArea(role.getArea());
        ext.setAreaId(role.getAreaId());
        // The role's area id is used as the server id too.
        ext.setServerId(role.getAreaId());
        ext.setGuild(role.getSociaty());
        ext.setVip(role.getVip());
        ext.setRoleCreateTime(role.getRoleCreateTime());
        ext.setLevelChangeTime(role.getLevelChangeTime());
        ext.setTotalCoin(role.getTotalCoin());
        ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
        event.setEventKey(role.getRoleType());
        event.setRoleLoginOpenId(role.getOpenId());
        event.setRoleLoginCoreUser(role.getRoleId());
        event.setExtInfo(ext);
        // The same event object is reported twice, as a plain event and as role info.
        tj().reportEvent(event);
        tj().reportRoleInfo(event);
    }

    public void gainGameCoin(Activity activity, GameCoinInfo info) {
        reportCoin("gain_game_coin", info);
    }

    public void consumeGameCoin(Activity activity, GameCoinInfo info) {
        reportCoin("consume_game_coin", info);
    }

    private void reportCoin(String key, GameCoinInfo info) {
        ZendaNixTjExtInfo ext = new ZendaNixTjExtInfo();
        ext.setKey(key);
        ext.setCoinNumber(info.getCoinNumber());
        ext.setCoinTime(info.getCoinTime());
        ext.setRoleId(info.getRoleId());
        ext.setRoleName(info.getRoleName());
        ext.setLevel(info.getRoleLevel());
        ext.setServerId(info.getServerId());
        // Incremented before use, so the first coin record is numbered 1 and the second 2; the
        // count lives in the instance and no call here resets it.
        userActionNumber++;
        ext.setUserActionEventNumber(String.valueOf(userActionNumber));
        ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
        // Every coin record shares this event key; the ext key set above tells gain from spend.
        event.setEventKey("smsdk_user_action");
        event.setExtInfo(ext);
        tj().reportUserAction(event);
    }

    public void pay(Activity activity, final PayInfo payInfo) {
        // The fee goes to billing as given; payInfo is read again inside the callback, so later
        // changes to it before the answer arrives show up in the report.
        ChannelSdk.pay(activity, payInfo.getCpOrderId(), payInfo.getTotalFee(), payInfo.getProductId(),
                payInfo.getProductName(), (code, message) -> {
                    if (code == ChannelSdk.OK) {
                        paymentListener.onPaySuccess();
                        ZendaNixTjExtInfo ext = new ZendaNixTjExtInfo();
                        ext.setMoney(payInfo.getTotalFee());
                        ext.setOrderId(payInfo.getCpOrderId());
                        // Payments are the only events here with enableReportMedia set.
                        ext.setEnableReportMedia(true);
                        ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
                        event.setEventKey("payment");
                        event.setExtInfo(ext);
                        tj().reportPayment(event);
                    } else if (code == ChannelSdk.CANCELLED) {
                        paymentListener.onPayCancel();
                    } else {
                        paymentListener.onPayFailed(code, message);
                    }
                });
    }

    public void exit(Activity activity) {
        // Any code other than OK, cancellation included, goes to onCancel.
        ChannelSdk.exit(activity, (code, message) -> {
            if (code == ChannelSdk.OK) {
                exitListener.onExit(code, message);
            } else {
                exitListener.onCancel(code, message);
            }
        });
    }

    public void showFloatButton(Activity activity, boolean show) {
        ChannelSdk.showFloat(activity, show);
    }

    public void showCustomerService(Activity activity) {
        ChannelSdk.showCustomerService(activity);
    }

    // The channel stand-in has nothing to do in the callbacks below that are left empty.

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
        // Online time runs between onResume and onPause.
        tj().startOnlineTimer();
    }

    public void onPause(Activity activity) {
        tj().stopOnlineTimer();
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // Statistics are torn down before the float button is hidden.
        tj().destroy();
        ChannelSdk.showFloat(activity, false);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
