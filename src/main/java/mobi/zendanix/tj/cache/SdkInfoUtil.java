/*
 * Which sdk ids the statistics SDK supports ("1" and "2"), and the app's version name.
 */
package mobi.zendanix.tj.cache;

import android.content.Context;
import android.content.pm.PackageManager;

public class SdkInfoUtil {

    public static boolean checkSdkIdOne(String sdkId) {
        return "1".equals(sdkId);
    }

    public static boolean checkSdkIdTwo(String sdkId) {
        return "2".equals(sdkId);
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
