/*
 * Collects what Android gives without a special permission: android id, manufacturer, model, OS
 * version and release, screen size, RAM, carrier and network type.
 */
package mobi.zendanix.tj.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Each collect call builds a new DeviceInfo from live system values, so results are not cached and
 * can differ between calls.
 */
public class DeviceInfoCollector {

    public static DeviceInfo collect(Context context) {
        DeviceInfo info = new DeviceInfo();
        // Settings.Secure.getString returns null when there is no value, so this field can be null
        // even though it starts as "".
        info.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.SDK_INT;
        info.osVersionRelease = Build.VERSION.RELEASE;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.screenWidth = metrics.widthPixels;
        info.screenHeight = metrics.heightPixels;
        // memory runs a new query, so totalMem reflects the moment of collection.
        info.ram = memory(context).totalMem;
        // Only the carrier and network reads are guarded. A RuntimeException here, such as a
        // missing permission or service, is logged and collect still returns. If the carrier read
        // fails, networkType stays "". If only the network read fails, the carrier name already
        // read is kept.
        try {
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            info.carrierName = phone.getNetworkOperatorName();
            // Needs ACCESS_NETWORK_STATE, which an app may not declare.
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // With no active network, the field becomes "". Otherwise it holds the type name, such
            // as "WIFI" or "MOBILE".
            info.networkType = network == null ? "" : network.getTypeName();
        } catch (RuntimeException e) {
            TjLog.log("carrier or network unknown: " + e);
        }
        return info;
    }

    /**
     * The RAM still available, in bytes.
     */
    public static long getRamLeft(Context context) {
        // Queries again on each call, so repeated calls follow current memory use.
        return memory(context).availMem;
    }

    /**
     * A new MemoryInfo is filled by ActivityManager on each call, so collect and getRamLeft never
     * share a stale snapshot.
     */
    private static ActivityManager.MemoryInfo memory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
