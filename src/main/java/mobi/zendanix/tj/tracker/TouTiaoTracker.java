/*
 * TouTiao (Ocean Engine) conversion tracker: hands each call on to the ad-platform stand-in.
 */
package mobi.zendanix.tj.tracker;

import android.content.Context;

import standin.adplatform.AdPlatform;

/**
 * Every method is static and forwards to AdPlatform.give under the name "toutiao". Only init
 * changes the public initialized flag.
 */
public final class TouTiaoTracker {

    private static final String NAME = "toutiao";

    /** True once init has run. */
    public static boolean initialized;

    private TouTiaoTracker() {
    }

    public static void init(Context context, String appId) {
        AdPlatform.give(NAME, "appId", appId);
        // Set after the give call, so if that call throws, the flag stays false.
        initialized = true;
    }

    public static void initExtra() {
        AdPlatform.give(NAME, "extra", true);
    }

    /**
     * The event and the flag are joined with a comma into one value. For example, "login" with
     * true gives "login,true".
     */
    public static void trackEvent(String event, boolean flag) {
        AdPlatform.give(NAME, "event", event + "," + flag);
    }

    /**
     * The first seven arguments become one comma-joined value, and money is given separately under
     * its own key. For example, iap, gem, g7, 2, wx, CNY, true gives "iap,gem,g7,2,wx,CNY,true". A
     * null argument appears as "null".
     */
    public static void reportPayment(String type, String name, String id, int count, String channel,
                                     String currency, boolean success, int money) {
        AdPlatform.give(NAME, "purchase", type + "," + name + "," + id + "," + count + ","
                + channel + "," + currency + "," + success);
        AdPlatform.give(NAME, "money", money);
    }

    public static void setRoleId(String roleId) {
        AdPlatform.give(NAME, "role", roleId);
    }

    public static void setCode(int code) {
        AdPlatform.give(NAME, "code", code);
    }
}
