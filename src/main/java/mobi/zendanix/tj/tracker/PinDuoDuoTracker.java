/*
 * Pinduoduo ads tracker: hands each call on to the ad-platform stand-in.
 */
package mobi.zendanix.tj.tracker;

import android.content.Context;

import standin.adplatform.AdPlatform;

/**
 * Every method is static and forwards its values to AdPlatform.give under the name "pinduoduo".
 * The private constructor stops anyone from making an instance.
 */
public final class PinDuoDuoTracker {

    private static final String NAME = "pinduoduo";

    private PinDuoDuoTracker() {
    }

    /**
     * Records only a setup flag and no ids, so it can be called before init.
     */
    public static void setup() {
        AdPlatform.give(NAME, "setup", true);
    }

    public static void init(Context context, String appId, String appKey) {
        AdPlatform.give(NAME, "appId", appId);
        AdPlatform.give(NAME, "appKey", appKey);
    }

    /**
     * The amount is passed through as given, with no range check.
     */
    public static void reportMoney(int money) {
        AdPlatform.give(NAME, "money", money);
    }
}
