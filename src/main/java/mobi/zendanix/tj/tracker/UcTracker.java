/*
 * UC joint-operation tracker: hands each call on to the ad-platform stand-in.
 */
package mobi.zendanix.tj.tracker;

import android.content.Context;

import standin.adplatform.AdPlatform;

/**
 * Every method is static and forwards to AdPlatform.give under the name "uc". The private
 * constructor stops anyone from making an instance.
 */
public final class UcTracker {

    private static final String NAME = "uc";

    private UcTracker() {
    }

    /**
     * Only sets a setup flag and needs no ids.
     */
    public static void setup() {
        AdPlatform.give(NAME, "setup", true);
    }

    public static void init(Context context, String appId, String appName) {
        AdPlatform.give(NAME, "appId", appId);
        AdPlatform.give(NAME, "appName", appName);
    }

    /**
     * Gives only a started flag. The app id and name come from init, which is a separate call.
     */
    public static void start() {
        AdPlatform.give(NAME, "started", true);
    }

    public static void reportMoney(int money) {
        AdPlatform.give(NAME, "money", money);
    }
}
