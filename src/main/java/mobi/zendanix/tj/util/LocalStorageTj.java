/*
 * The SDK's SharedPreferences wrapper; every put is written at once.
 */
package mobi.zendanix.tj.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorageTj {

    private final SharedPreferences prefs;

    private LocalStorageTj(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Android keeps one SharedPreferences per name, so every wrapper sees the same data.
     */
    public static LocalStorageTj getInstance(Context context) {
        return new LocalStorageTj(context.getSharedPreferences("zendanix_tj", Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}
