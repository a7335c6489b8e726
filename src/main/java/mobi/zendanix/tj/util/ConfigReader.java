/*
 * Reads the app's manifest meta-data. Numeric values arrive as Integer, so each getter converts;
 * a key that is absent or does not convert gives the default.
 */
package mobi.zendanix.tj.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ConfigReader {

    public static String getString(Context context, String key, String defValue) {
        Object value = get(context, key);
        // String.valueOf turns a non-string value into text, so an integer value 123 comes back as
        // "123". Only an absent key gives defValue.
        return value == null ? defValue : String.valueOf(value);
    }

    /**
     * Narrows the long with a cast, which keeps the low 32 bits. For example, 4294967297 becomes
     * 1, and a default inside int range passes through unchanged.
     */
    public static int getInt(Context context, String key, int defValue) {
        return (int) getLong(context, key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        Object value = get(context, key);
        // Any Number is converted by longValue, so a float value of 1.9 gives 1.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Text values are trimmed before parsing, so " 42 " gives 42. Text such as "4.2",
            // "true" or "abc" throws NumberFormatException and returns the default.
            return value == null ? defValue : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static Object get(Context context, String key) {
        try {
            // metaData is null when the manifest declares no meta-data, and every key then counts
            // as absent.
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return data == null ? null : data.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is treated the same as an absent key, so each getter falls
            // back to its default.
            return null;
        }
    }
}
