/*
 * Stand-in for the channel's game SDK: sign-in and billing, plus its exit dialog, float button and
 * customer service. Sign-in answers with an account id made once per install and kept in shared
 * preferences; logout succeeds; billing always answers unpaid. Callbacks come on the main thread.
 */
package standin.channelsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

public final class ChannelSdk {

    public static final int OK = 0;
    public static final int FAILED = 1;
    public static final int CANCELLED = 2;

    /** Answer of a channel call: a code above and a message (the account id for sign-in). */
    public interface Callback {
        void onResult(int code, String message);
    }

    private static final String FLOAT_TAG = "standin_channel_float";
    /** Billing answers unpaid: nothing here sets this. */
    private static boolean paid;
    private static String appName = "";

    private ChannelSdk() {
    }

    public static void init(Context context, String name, Callback callback) {
        appName = name;
        post(callback, OK, "init");
    }

    public static void login(Activity activity, Callback callback) {
        SharedPreferences prefs = activity.getSharedPreferences("standin_channel", Context.MODE_PRIVATE);
        String account = prefs.getString("account", "");
        if (account.isEmpty()) {
            account = "mi" + (10000000 + new Random().nextInt(90000000));
            prefs.edit().putString("account", account).apply();
        }
        post(callback, OK, account);
    }

    public static void logout(Activity activity, Callback callback) {
        post(callback, OK, "logout");
    }

    public static void pay(Activity activity, String orderId, int amount, String productId,
                           String productName, Callback callback) {
        post(callback, paid ? OK : FAILED, paid ? orderId : "unpaid");
    }

    /** Confirm answers OK, cancel answers CANCELLED. */
    public static void exit(Activity activity, final Callback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定退出" + appName + "吗？")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> callback.onResult(OK, "exit"))
                .setNegativeButton("取消", (dialog, which) -> callback.onResult(CANCELLED, "cancel"))
                .show();
    }

    /** Adds the float view to the activity window's decor view, or removes it. */
    public static void showFloat(Activity activity, boolean show) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View old = decor.findViewWithTag(FLOAT_TAG);
        if (show && old == null) {
            TextView view = new TextView(activity);
            view.setTag(FLOAT_TAG);
            view.setText("悬浮球");
            view.setBackgroundColor(0xcc3366ff);
            decor.addView(view, new FrameLayout.LayoutParams(160, 160,
                    Gravity.START | Gravity.CENTER_VERTICAL));
        } else if (!show && old != null) {
            decor.removeView(old);
        }
    }

    public static void showCustomerService(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(appName + " 客服")
                .setMessage("渠道在线客服（替身）")
                .setPositiveButton("关闭", null)
                .show();
    }

    private static void post(final Callback callback, final int code, final String message) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(code, message));
    }
}
