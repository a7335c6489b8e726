/*
 * The app's buttons and lifecycle through MyActivity as the app joins it (GameMethod, the channel
 * stand-in and the statistics SDK against the server stand-in), then the branches they rest on.
 */
package mobi.zendanix.integrate;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.yxymf.net.mi.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.zendanix.TestSupport;
import mobi.zendanix.integrate.channeldemo.MyActivity;
import mobi.zendanix.tj.util.TjLog;
import standin.adplatform.AdPlatform;
import standin.channelsdk.ChannelSdk;
import standin.statserver.StatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test launches MyActivity against a freshly started statistics server and drives it by
 * clicking views found by id, then checks toasts, dialogs, views and what the server or ad
 * platform recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /**
     * Started in setUp and stopped in tearDown; its events() and userActions() hold what the app
     * sent during the test.
     */
    private StatServer server;
    /**
     * Kept so a test can drive pause, stop and destroy after launch has set the activity up.
     */
    private ActivityController<MyActivity> controller;
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        // Statics survive between Robolectric tests, so the SDK, the login account and the
        // channel's paid flag are reset before each test; only the payment test sets paid to true.
        TestSupport.resetStatics();
        TestSupport.setStatic(ChannelSdk.class, "paid", false);
        // Cleared so values recorded by an earlier test, such as the money checked for absence,
        // cannot carry over.
        AdPlatform.reset();
        // Started before launch so events sent while the activity starts up are received.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startInitsChannelAndStatisticsWithActivationAfterOaid() throws Exception {
        // Forced off so the check below shows that launching turned debug logging on.
        TjLog.debugMode = false;
        launch();
        // The toast comes after work on SDK threads, so await keeps idling the main looper until
        // it appears.
        TestSupport.await(() -> "初始化成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(TjLog.debugMode);
        // The activity starts the SDK itself, with the same ids TestSupport.startSdk sets; a
        // non-empty msaOAID shows activation was sent after the OAID was known.
        JSONObject activate = event("activate");
        assertEquals(1001, activate.getInt("gameId"));
        assertEquals(5001, activate.getInt("packageId"));
        assertEquals("1", activate.getString("sdkId"));
        assertEquals("9", activate.getString("channelId"));
        assertEquals("mi", activate.getString("channelLabel"));
        assertFalse(activate.getString("msaOAID").isEmpty());
    }

    @Test
    public void loginReportsLoginOnlineAndEnterServerWithAccount() throws Exception {
        launch();
        // login returns MyActivity.loginAccount, the account the channel login produced; each call
        // to event returns the newest event with that key.
        String account = login();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(account, event("login").getString("loginAccount"));
        assertEquals(account, event("login").getString("coreUser"));
        assertEquals(account, event("online_v2").getString("loginAccount"));
        assertEquals(account, event("role_login").getString("roleLoginOpenId"));
        assertEquals(account, event("role_login").getString("loginAccount"));
    }

    @Test
    public void logoutReportsLogoutAndLogsInAgainWithSameAccount() throws Exception {
        launch();
        String account = login();
        // The tap logs out and the app logs in again, so a second login event appears; showedToast
        // searches every toast shown, since the latest is the new login's.
        tap(R.drawable.game_icon);
        TestSupport.await(() -> events("login").size() == 2);
        assertTrue(ShadowToast.showedToast("登出成功"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(account, event("logout").getString("loginAccount"));
        assertEquals(account, MyActivity.loginAccount);
    }

    @Test
    public void roleButtonsSendTheirEventsWithAmountAsLevelAndCastleRank() throws Exception {
        launch();
        login();
        // The 3 in the amount field is what the role buttons send as both level and castleRank.
        type(R.drawable.mio_confirm_btn, "3");
        tap(R.drawable.icon_red_point_left);
        tap(R.drawable.float_hide_tip_sel);
        tap(R.drawable.float_hide_tip_back);
        tap(R.drawable.icon_red_point_right);
        // role_login already came once from login, so a count of two means a button sent another;
        // castle_rank must also reach two.
        TestSupport.await(() -> events("castle_rank").size() == 2 && events("role_login").size() == 2);
        for (String key : new String[] {"role_rank", "role_create", "castle_rank", "role_login"}) {
            // anyMatch is used because earlier events with the same key may carry other values.
            assertTrue(key, events(key).stream().map(e -> e.optJSONObject("extInfo")).anyMatch(
                    ext -> "3".equals(ext.optString("level")) && "3".equals(ext.optString("castleRank"))));
        }
        assertEquals("11", AdPlatform.get("wx", "server"));
    }

    @Test
    public void customerServiceOpensDialog() throws Exception {
        launch();
        // The tap shows an alert dialog, and the button itself stays visible.
        tap(R.drawable.img_title);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(activity.findViewById(R.drawable.img_title).isShown());
    }

    @Test
    public void dialogDelayIsStoredAndShownAndBadEntryKeepsOldValue() throws Exception {
        launch();
        // Each round types into the delay field, saves with icon_sdk_fault and refreshes with the
        // arrow button, whose text delayText reads: abc leaves it unset, 5 stores five seconds,
        // and abc again keeps 5.
        type(R.drawable.mio_close_button, "abc");
        tap(R.drawable.icon_sdk_fault);
        tap(R.drawable.float_new_msg_win_arrow);
        assertEquals("弹窗未配置延后显示", delayText());
        type(R.drawable.mio_close_button, "5");
        tap(R.drawable.icon_sdk_fault);
        tap(R.drawable.float_new_msg_win_arrow);
        assertEquals("弹窗5秒后显示", delayText());
        type(R.drawable.mio_close_button, "abc");
        tap(R.drawable.icon_sdk_fault);
        tap(R.drawable.float_new_msg_win_arrow);
        assertEquals("弹窗5秒后显示", delayText());
    }

    @Test
    public void coinsReachServerAsCountedUserActions() throws Exception {
        launch();
        String account = login();
        // Two taps send a gain of 100 coins and a consumption of 50 as user actions;
        // userActionEventNumber counts them in order, so the first is 1 and the second 2, and
        // roleId is the logged-in account.
        tap(R.drawable.float_new_msg_win_line);
        tap(R.drawable.float_hide_tip_nor);
        // userAction returns null until the log upload has delivered a line with that key.
        TestSupport.await(() -> userAction("consume_game_coin") != null && userAction("gain_game_coin") != null);
        JSONObject gain = userAction("gain_game_coin").getJSONObject("extInfo");
        JSONObject consume = userAction("consume_game_coin").getJSONObject("extInfo");
        assertEquals(100, gain.getInt("coinNumber"));
        assertEquals(50, consume.getInt("coinNumber"));
        assertEquals("1", gain.getString("userActionEventNumber"));
        assertEquals("2", consume.getString("userActionEventNumber"));
        assertEquals(account, consume.getString("roleId"));
    }

    @Test
    public void floatButtonTogglesViewOnWindow() throws Exception {
        launch();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int views = decor.getChildCount();
        // Each tap adds or removes exactly one child of the window's decor view.
        tap(R.drawable.float_new_msg_win_horn);
        assertEquals(views + 1, decor.getChildCount());
        tap(R.drawable.float_new_msg_win_horn);
        assertEquals(views, decor.getChildCount());
    }

    @Test
    public void exitCancelStaysAndConfirmFinishes() throws Exception {
        launch();
        // Both the close button and the back key raise the exit dialog; the negative answer only
        // shows a toast, the positive one finishes the activity.
        tap(R.drawable.float_new_msg_win_close);
        answerExit(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("退出取消", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        answerExit(AlertDialog.BUTTON_POSITIVE);
        assertEquals("确定退出", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // onDestroy is not driven: after a confirmed exit it ends the process.
    }

    @Test
    public void payRefusedBeforeLoginAndForBadAmountAndUnpaidAfterLogin() throws Exception {
        launch();
        // Paying is refused before login, then for a non-numeric amount; with paid false the
        // channel reports failure and the ad platform records no money.
        tap(R.drawable.ic_launcher);
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        login();
        type(R.drawable.mio_confirm_btn, "abc");
        tap(R.drawable.ic_launcher);
        assertEquals("金额格式错误", ShadowToast.getTextOfLatestToast());
        type(R.drawable.mio_confirm_btn, "6");
        tap(R.drawable.ic_launcher);
        TestSupport.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AdPlatform.get("wx", "money"));
    }

    @Test
    public void paidReportsPaymentToTrackers() throws Exception {
        // Set before launch so the channel reports the 6 as paid; the ad platform then holds the
        // amount and an order id, and no payment_intercept event is sent.
        TestSupport.setStatic(ChannelSdk.class, "paid", true);
        launch();
        login();
        type(R.drawable.mio_confirm_btn, "6");
        tap(R.drawable.ic_launcher);
        TestSupport.await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, AdPlatform.get("wx", "money"));
        assertFalse(((String) AdPlatform.get("wx", "orderId")).isEmpty());
        assertTrue(events("payment_intercept").isEmpty());
    }

    @Test
    public void lifecycleRunsHeartbeatOnlyWhileResumedAndDestroyRemovesFloat() throws Exception {
        // After login one heartbeat has arrived; idling 60 seconds of looper time fires the timer
        // once more, while after pause the same 60 seconds plus settle add none.
        launch();
        login();
        event("online_v2");
        int beats = events("online_v2").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.await(() -> events("online_v2").size() == beats + 1);
        tap(R.drawable.float_new_msg_win_horn);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int views = decor.getChildCount();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.settle();
        assertEquals(beats + 1, events("online_v2").size());
        controller.stop().destroy();
        // Destroy removes the float view the horn tap added, leaving one child fewer.
        assertEquals(views - 1, decor.getChildCount());
    }

    private void launch() {
        // setup drives create, start and resume, so the activity is resumed and its views exist.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
    }

    private String login() throws Exception {
        tap(R.drawable.float_window_nor);
        // resetStatics sets the account to an empty string, so a non-empty value means the channel
        // login finished.
        TestSupport.await(() -> !MyActivity.loginAccount.isEmpty());
        return MyActivity.loginAccount;
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, so toasts and dialogs are in
        // place when tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String delayText() {
        return ((Button) activity.findViewById(R.drawable.float_new_msg_win_arrow)).getText().toString();
    }

    private void answerExit(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must be showing before its button is clicked; idling then runs the answer's
        // work.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the server's events with that eventKey, in arrival order.
     */
    private List<JSONObject> events(String key) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : server.events()) {
            if (key.equals(event.optString("eventKey"))) {
                found.add(event);
            }
        }
        return found;
    }

    /** The last event with the key, waiting for one to arrive. */
    private JSONObject event(String key) throws Exception {
        TestSupport.await(() -> !events(key).isEmpty());
        List<JSONObject> found = events(key);
        return found.get(found.size() - 1);
    }

    private JSONObject userAction(String key) {
        for (String line : server.userActions()) {
            try {
                JSONObject action = new JSONObject(line);
                // A user-action line carries its key inside extInfo; a line that is not JSON fails
                // the test with the line as message.
                if (key.equals(action.getJSONObject("extInfo").optString("key"))) {
                    return action;
                }
            } catch (JSONException e) {
                throw new AssertionError(line, e);
            }
        }
        return null;
    }
}
