/*
 * WeChat ads tracker: hands each call on to the ad-platform stand-in.
 */
package mobi.zendanix.tj.tracker;

import android.content.Context;

import standin.adplatform.AdPlatform;

/**
 * Every method is static and forwards to AdPlatform.give under the name "wx". The private
 * constructor stops anyone from making an instance.
 */
public final class WxTracker {

    private static final String NAME = "wx";

    private WxTracker() {
    }

    public static void setChannel(String channel) {
        AdPlatform.give(NAME, "channel", channel);
    }

    public static void start(Context context) {
        AdPlatform.give(NAME, "started", true);
    }

    public static void setOaid(Context context, String oaid) {
        AdPlatform.give(NAME, "oaid", oaid);
    }

    public static void setServerId(String serverId) {
        AdPlatform.give(NAME, "server", serverId);
    }

    /**
     * Gives the amount and the order id as two separate values, amount first, so a receiver sees
     * them under two keys and not as one record.
     */
    public static void reportPayment(int money, String orderId) {
        AdPlatform.give(NAME, "money", money);
        AdPlatform.give(NAME, "orderId", orderId);
    }
}
