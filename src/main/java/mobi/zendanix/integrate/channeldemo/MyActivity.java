/*
 * Demo activity that drives the GameMethod singleton. onCreate registers the init, login, logout,
 * payment and exit listeners and then calls GameMethod's onCreate, and each lifecycle callback
 * forwards the activity to the matching GameMethod method after the superclass call. Button taps
 * reach onClick, which switches on the view id to log in or out, report role events, pay, move
 * game coins, toggle the float button, or store and show a dialog delay in shared preferences. The
 * listeners feed results back: a login success stores the account in the static loginAccount,
 * which payments and role reports rely on, and a confirmed exit sets isGameExit so that onDestroy
 * ends the process.
 */
package mobi.zendanix.integrate.channeldemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.yxymf.net.mi.R;

import java.util.UUID;

import mobi.zendanix.integrate.game.Constants;
import mobi.zendanix.integrate.game.GameCoinInfo;
import mobi.zendanix.integrate.game.GameSDKExitListener;
import mobi.zendanix.integrate.game.GameSDKInitListener;
import mobi.zendanix.integrate.game.GameSDKLoginListener;
import mobi.zendanix.integrate.game.GameSDKLogoutListener;
import mobi.zendanix.integrate.game.GameSDKPaymentListener;
import mobi.zendanix.integrate.game.PayInfo;
import mobi.zendanix.integrate.game.RoleInfo;
import mobi.zendanix.integrate.game.UserInfo;
import mobi.zendanix.integrate.game.method.GameMethod;

public class MyActivity extends Activity {
    /**
     * Static, so it outlives any one activity instance. It is empty until onLoginSuccess fills it,
     * and the pay branch refuses to run while it is null or empty. It is also sent as the open id
     * and role id in role and coin reports.
     */
    public static String loginAccount = "";

    private EditText etMoney;
    private EditText etProductId;
    private EditText etProductName;
    private EditText etDialogTime;
    private Button btnDialogTime;
    /**
     * Holds the dialog delay in milliseconds under the key sm_notice_play_time, written and read
     * only in onClick.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Set only by the exit listener: true after the user confirms exit, so the onDestroy that
     * finish() leads to calls System.exit(0); false after a cancel.
     */
    private boolean isGameExit;

    /**
     * Init results only show a toast; nothing else in this activity waits on them.
     */
    private final GameSDKInitListener gameSDKInitListener = new GameSDKInitListener() {
        @Override
        public void onInitSuccess() {

            showToast("初始化成功");

        }

        @Override
        public void onInitFailed(int rc, String message) {
            showToast("初始化失败");
        }
    };

    private final GameSDKLoginListener gameSDKLoginListener = new GameSDKLoginListener() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            showToast("登录成功");
            // The account must be stored before saveRoleInfo runs, because it reads loginAccount
            // for the open id and role id of the enter-server report.
            loginAccount = userInfo.getLoginAccount();
            saveRoleInfo(Constants.ROLE_TYPE_ENTER_SERVER);
        }

        @Override
        public void onLoginFailed(int rc, String message) {
            showToast("登录失败");
            // Retries at once with no counter, so each failure reopens login until it succeeds or
            // the user cancels.
            GameMethod.getInstance().login(MyActivity.this);
        }

        @Override
        public void onLoginCancel() {
            showToast("登录取消");
        }

    };

    private final GameSDKLogoutListener gameSDKLogoutListener = new GameSDKLogoutListener() {
        @Override
        public void onLogoutSuccess() {
            showToast("登出成功");
            // Follows the logout flow described in onClick: a successful logout goes straight back
            // to login, and that login's success then reports enter-server.
            GameMethod.getInstance().login(MyActivity.this);
        }

        @Override
        public void onLogoutFailed(int rc, String message) {
            showToast("登出失败");

        }
    };


    private final GameSDKPaymentListener gameSDKPaymentListener = new GameSDKPaymentListener() {
        @Override
        public void onPayCancel() {
            showToast("支付取消");

        }

        @Override
        public void onPaySuccess() {
            showToast("支付成功");

        }

        @Override
        public void onPayFailed(int rc, String message) {
            showToast("支付失败");

        }

        @Override
        public void onPayFinished(int rc, String message) {
            // Unlike the other payment callbacks, this one shows the message it is given rather
            // than a fixed text.
            showToast(message);

        }
    };
    private final GameSDKExitListener gameSDKExitListener = new GameSDKExitListener() {


        @Override
        public void onExit(int rc, String message) {
            // The flag is set before finish() so that onDestroy sees it and exits the process.
            isGameExit = true;
            showToast("确定退出");
            finish();
        }

        @Override
        public void onCancel(int rc, String message) {
            isGameExit = false;
            showToast("退出取消");
        }


    };

    /**
     * 在onCreate 方法中调用
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zendanix_channel_main);

        sharedPreferences = getSharedPreferences("ZendaNix", Context.MODE_PRIVATE);
        // These fields are read later by onClick, saveRoleInfo and the pay branch, so the lookups
        // must happen before any click is handled.
        etMoney = findViewById(R.drawable.mio_confirm_btn);
        etProductId = findViewById(R.drawable.mio_connect_failure);
        etProductName = findViewById(R.drawable.mio_corner_12_bot_1b1f26);
        etDialogTime = findViewById(R.drawable.mio_close_button);
        btnDialogTime = findViewById(R.drawable.float_new_msg_win_arrow);
        /**
         * 设置游戏默认屏幕方向
         */
        GameMethod.setScreentOrient(1);
        /**
         * 设置Debug模式
         * true 测试模式
         * false 关闭测试模式（app上线）
         */
        GameMethod.setDebug(true);
        /**
         * 设置游戏名称
         */
        GameMethod.getInstance().setGameName("融合手盟包");
        /**
         * 初始话监听
         */
        GameMethod.getInstance().setGameSDKInitListener(gameSDKInitListener);
        /**
         * 登录监听
         */
        GameMethod.getInstance().setGameSDKLoginListener(gameSDKLoginListener);
        /**
         * 登出监听
         */
        GameMethod.getInstance().setGameSDKLogoutListener(gameSDKLogoutListener);
        /**
         * 充值监听
         */
        GameMethod.getInstance().setGameSDKPaymentListener(gameSDKPaymentListener);
        /**
         * 退出监听
         */
        GameMethod.getInstance().setGameSDKExitListener(gameSDKExitListener);
        /**
         * 此方法必须调用
         */
        GameMethod.getInstance().onCreate(this);
    }

    /**
     * 牢记按返回键执行
     */
    @Override
    public void onBackPressed() {

        // Back is not passed to super, so the activity closes only if the exit listener's onExit
        // calls finish(); onCancel leaves it open.
        GameMethod.getInstance().exit(this);
    }

    /**
     * 在onStop 方法中调用
     */
    @Override
    public void onStop() {
        super.onStop();
        GameMethod.getInstance().onStop(this);
    }

    /**
     * 在onDestroy 方法中调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GameMethod.getInstance().onDestroy(this);
        // GameMethod.onDestroy runs first, so it is still told about the destroy before the
        // process is ended after a confirmed exit.
        if (isGameExit) {
            System.exit(0);
        }
    }

    /**
     * 在onResume 方法中调用
     */
    @Override
    public void onResume() {
        super.onResume();
        GameMethod.getInstance().onResume(this);
    }

    /**
     * 在onPause 方法中调用
     */
    @Override
    public void onPause() {
        super.onPause();
        GameMethod.getInstance().onPause(this);
    }

    /**
     * 在onStart 方法中调用
     */
    @Override
    public void onStart() {
        super.onStart();
        GameMethod.getInstance().onStart(this);
    }

    /**
     * 在onRestart 方法中调用
     */
    @Override
    public void onRestart() {
        super.onRestart();
        GameMethod.getInstance().onRestart(this);
    }

    /**
     * 在onActivityResult 方法中调用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, so results meant for GameMethod
        // reach it.
        GameMethod.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 在onConfigurationChanged 方法中调用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameMethod.getInstance().onConfigurationChanged(this, newConfig);
    }


    public void onClick(View view) {
        // Dispatches on the tapped view's id. An id not listed matches no case and does nothing.
        switch (view.getId()) {
            case R.drawable.game_icon:
                /**
                 * 登出
                 * 业务机理
                 * 调登出接口 --> 回调登出成功 -- >
                 * 调登录接口 --> 回调登录成功 --->
                 * 调进入游戏接口
                 */

                GameMethod.getInstance().logout(this);
                break;
            // Each role button reports the same sample role with a different event type; the
            // fields come from saveRoleInfo.
            case R.drawable.icon_red_point_left:
                /**
                 * 升级
                 */

                saveRoleInfo(Constants.ROLE_TYPE_LEVEL_UP);
                break;
            case R.drawable.float_hide_tip_sel:
                /**
                 * 创建角色
                 */

                saveRoleInfo(Constants.ROLE_TYPE_CREATE_ROLE);
                break;
            case R.drawable.icon_red_point_right:
                /**
                 * 进入游戏
                 */

                saveRoleInfo(Constants.ROLE_TYPE_ENTER_SERVER);
                break;
            case R.drawable.float_hide_tip_back:
                /**
                 * 城堡等级
                 */

                saveRoleInfo(Constants.ROLE_TYPE_CASTLE_RANK);
                break;
            case R.drawable.img_title:
                /**
                 * 调用客服接口
                 */
                try {
                    GameMethod.getInstance().showCustomerService(this);
                } catch (Exception e) {
                    // Any exception from the call is taken to mean the channel has no customer
                    // service. The toast says so and the view is hidden so it cannot be tapped
                    // again.
                    e.printStackTrace();
                    showToast("当前渠道不支持打开客服接口！");
                    view.setVisibility(View.GONE);
                }
                break;
            case R.drawable.icon_sdk_fault:
                /**
                 * 获取时间
                 */

                String sDialogTime = etDialogTime.getText().toString();
                long setTime;
                try {
                    // Seconds typed by the user become milliseconds, e.g. "5" gives 5000. Empty or
                    // non-numeric text throws, is caught, and leaves 0.
                    setTime = Integer.parseInt(sDialogTime) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();

                    setTime = 0;
                }
                // A result of 0 writes nothing, so a bad entry keeps whatever delay was stored
                // before.
                if (setTime != 0) {
                    Log.e("zendanix_debug", "setTime = " + setTime);
                    sharedPreferences.edit().putLong("sm_notice_play_time", setTime).apply();
                }

                break;
            case R.drawable.float_new_msg_win_arrow:
                /**
                 * 显示时间
                 */
                long showTime = sharedPreferences.getLong("sm_notice_play_time", 0);
                Log.e("zendanix_debug", "sm_notice_play_time = " + showTime);
                // The stored milliseconds read back as 0 when nothing was ever saved; otherwise
                // 5000 is shown as 5 seconds through showTime / 1000.
                if (showTime == 0) {
                    btnDialogTime.setText("弹窗未配置延后显示");

                } else {
                    btnDialogTime.setText("弹窗" + showTime / 1000 + "秒后显示");

                }


                break;
            case R.drawable.float_window_nor:
                /**
                 * 登入
                 */

                GameMethod.getInstance().login(this);
                break;
            case R.drawable.float_hide_tip_nor:
                /**
                 * 消耗游戏币
                 */
                consumeGameCoin();
                break;
            case R.drawable.float_new_msg_win_horn:
                /**
                 * 显示浮窗
                 */
                // The value is flipped before it is passed. isShow starts false, so the first
                // tap passes true and shows the float button, the next passes false, and so on.
                isShow = !isShow;
                GameMethod.getInstance().showFloatButton(this , isShow);

                break;
            case R.drawable.float_new_msg_win_close:
                /**
                 * 退出
                 */
                GameMethod.getInstance().exit(this);
                break;
            case R.drawable.float_new_msg_win_line:
                /**
                 * 获取游戏币
                 */
                gainGameCoin();

                break;
            case R.drawable.ic_launcher:
                /**
                 * 充值
                 */
                if (loginAccount == null || loginAccount.equals("")) {
                    showToast("您还没有登录");
                    return;
                }
                PayInfo payInfo = new PayInfo();
                payInfo.setGameServerId(910);

                // A fresh random UUID on each tap gives every order its own id, even for repeated
                // payments.
                payInfo.setCpOrderId(UUID.randomUUID().toString());
                // An empty amount falls back to a fee of 1; otherwise the text is parsed as an
                // int, and text that is no int shows an error instead of paying.
                if (TextUtils.isEmpty(etMoney.getText().toString()))
                    payInfo.setTotalFee(1);
                else


                    try {
                        payInfo.setTotalFee(Integer.parseInt(etMoney.getText().toString()));
                    } catch (NumberFormatException e) {
                        showToast("金额格式错误");
                        return;
                    }

                payInfo.setRatio(10);
                payInfo.setIsChange(false);
                payInfo.setCoinName("黄金");
                // The product id and name are sent exactly as typed, even when the fields are
                // empty.
                payInfo.setProductId(etProductId.getText().toString());
                payInfo.setProductName(etProductName.getText().toString());
                // payInfo ---> 充值信息对象
                GameMethod.getInstance().pay(this, payInfo);


                break;
        }
    }

    /**
     * Toggle state for the float button branch. As a boolean field it starts false.
     */
    boolean isShow;

    /**
     * 获取游戏币
     */
    private void gainGameCoin() {
        // Builds a fixed sample record of 100 coins for the logged-in account, stamped in whole
        // seconds since the epoch, and hands it to GameMethod.
        GameCoinInfo info = new GameCoinInfo();
        info.setCoinNumber(100);
        info.setRoleId(loginAccount);
        info.setRoleName("宇智波斑");
        info.setRoleLevel("3");
        info.setServerId("1");
        info.setCoinTime(System.currentTimeMillis() / 1000);
        GameMethod.getInstance().gainGameCoin(this, info);
    }

    /**
     * 消耗游戏币
     */
    private void consumeGameCoin() {
        // Same fixed sample as gainGameCoin, but recording 50 coins spent.
        GameCoinInfo info = new GameCoinInfo();
        info.setCoinNumber(50);
        info.setRoleId(loginAccount);
        info.setRoleName("宇智波斑");
        info.setRoleLevel("3");
        info.setServerId("1");
        info.setCoinTime(System.currentTimeMillis() / 1000);
        GameMethod.getInstance().consumeGameCoin(this, info);
    }

    /**
     * 上传游戏角色信息
     */
    private void saveRoleInfo(String roleType) {
        // Fills a role record with fixed sample values plus the logged-in account, then reports it
        // as the given event type.
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setOpenId(loginAccount);
        roleInfo.setArea("十一区XXX");
        roleInfo.setAreaId("11");
        roleInfo.setRoleId(loginAccount);
        roleInfo.setRoleName("无名1");
        roleInfo.setSociaty("XX公会");
        roleInfo.setVip("10");
        roleInfo.setRoleType(roleType);
        // Every known role type takes both level and castle rank from the amount field text. A
        // type outside these four leaves both unset.
        if (roleType.equals(Constants.ROLE_TYPE_CREATE_ROLE)) {
            roleInfo.setLevel(etMoney.getText().toString());
            roleInfo.setCastleRank(etMoney.getText().toString());
        } else if (roleType.equals(Constants.ROLE_TYPE_ENTER_SERVER)) {
            roleInfo.setLevel(etMoney.getText().toString());
            roleInfo.setCastleRank(etMoney.getText().toString());
        } else if (roleType.equals(Constants.ROLE_TYPE_LEVEL_UP)) {
            roleInfo.setLevel(etMoney.getText().toString());
            roleInfo.setCastleRank(etMoney.getText().toString());
        } else if (roleType.equals(Constants.ROLE_TYPE_CASTLE_RANK)) {
            roleInfo.setLevel(etMoney.getText().toString());
            roleInfo.setCastleRank(etMoney.getText().toString());
        }
        // One timestamp in seconds is used for both creation time and level-change time, e.g.
        // 12345678 ms becomes 12345.
        long now = System.currentTimeMillis() / 1000;
        roleInfo.setRoleCreateTime(now);
        roleInfo.setLevelChangeTime(now);
        roleInfo.setTotalCoin(10086L);
        GameMethod.getInstance().saveRoleInfo(this, roleInfo);
    }

    /**
     * Toast 弹框
     *
     * @param message
     */
    private void showToast(String message) {
        // Shows the text for a long duration and mirrors it to the log, so callback outcomes can
        // also be followed in logcat.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        Log.v("zendanix_debug", "demo " + message);
    }


}
