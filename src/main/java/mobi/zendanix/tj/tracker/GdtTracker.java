/*
 * GDT (Tencent ads) user-action tracker: hands each call on to the ad-platform stand-in. A set id
 * and key given with type "wx" belong to the WeChat platform.
 */
package mobi.zendanix.tj.tracker;

import android.content.Context;

import standin.adplatform.AdPlatform;

public final class GdtTracker {

    private static final String NAME = "gdt";

    private GdtTracker() {
    }

    public static void initBase(Context context) {
        AdPlatform.give(NAME, "base", true);
    }

    public static void initExtra() {
        AdPlatform.give(NAME, "extra", true);
    }

    public static void init(Context context, String setId, String secretKey) {
        initWithType(context, setId, secretKey, NAME);
    }

    public static void initWithType(Context context, String setId, String secretKey, String type) {
        AdPlatform.give(type, "userActionSetId", setId);
        AdPlatform.give(type, "secretKey", secretKey);
    }

    public static void setPaymentMoney(Context context, int money) {
        AdPlatform.give(NAME, "money", money);
    }
}
