/*
 * Baidu dynamic-conversion (action) tracker: hands each call on to the ad-platform stand-in.
 */
package mobi.zendanix.tj.tracker;

import android.content.Context;

import standin.adplatform.AdPlatform;

public final class BaiduActionTracker {

    private static final String NAME = "baidu";

    private BaiduActionTracker() {
    }

    /** Early setup, before any id is known. */
    public static void init() {
        AdPlatform.give(NAME, "setup", true);
    }

    public static void init(Context context, long appId, String secretKey) {
        AdPlatform.give(NAME, "appId", appId);
        AdPlatform.give(NAME, "secretKey", secretKey);
    }

    public static void setChannel(String channel) {
        AdPlatform.give(NAME, "channel", channel);
    }

    /** Starts the app session. */
    public static void start(Context context) {
        AdPlatform.give(NAME, "started", true);
    }

    /** Reports the app start. */
    public static void start() {
        AdPlatform.give(NAME, "startReported", true);
    }

    public static void setOaid(Context context, String oaid) {
        AdPlatform.give(NAME, "oaid", oaid);
    }

    public static void reportMoney(int money) {
        AdPlatform.give(NAME, "money", money);
    }
}
