/*
 * The device key: a random id made once per install and kept in the SDK's preferences.
 */
package mobi.zendanix.tj.util;

import android.content.Context;

import java.util.UUID;

public class AppInfoUtil {

    private static final String DEVICE_KEY = "tj_device_key";

    public static synchronized String getDeviceKey(Context context) {
        LocalStorageTj prefs = LocalStorageTj.getInstance(context);
        String key = prefs.getString(DEVICE_KEY, "");
        if (key.isEmpty()) {
            key = UUID.randomUUID().toString().replace("-", "");
            prefs.putString(DEVICE_KEY, key);
        }
        return key;
    }
}
