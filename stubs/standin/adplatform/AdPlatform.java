/*
 * Stand-in for the ad platforms' SDKs behind the trackers (TouTiao, GDT, WeChat, Kuaishou, UC,
 * Pinduoduo, Baidu). It keeps, per platform name, the last value given for each field and logs
 * each call; nothing is sent anywhere.
 */
package standin.adplatform;

import java.util.HashMap;
import java.util.Map;

public final class AdPlatform {

    private static final Map<String, Map<String, Object>> GIVEN = new HashMap<>();

    private AdPlatform() {
    }

    public static synchronized void give(String platform, String field, Object value) {
        GIVEN.computeIfAbsent(platform, p -> new HashMap<>()).put(field, value);
        System.out.println("ad platform " + platform + ": " + field + " = " + value);
    }

    /** The value last given to the platform for the field, or null. */
    public static synchronized Object get(String platform, String field) {
        Map<String, Object> fields = GIVEN.get(platform);
        return fields == null ? null : fields.get(field);
    }

    /** Forgets everything; for tests. */
    public static synchronized void reset() {
        GIVEN.clear();
    }
}
