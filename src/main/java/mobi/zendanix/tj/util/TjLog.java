/*
 * The statistics SDK's log: log writes only in debug mode, logAlways always.
 */
package mobi.zendanix.tj.util;

import android.util.Log;

public class TjLog {

    private static final String TAG = "ZendaNixTj";
    public static boolean debugMode;

    public static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void logAlways(String msg) {
        Log.i(TAG, msg);
    }
}
