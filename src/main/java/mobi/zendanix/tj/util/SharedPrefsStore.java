/*
 * The second name TjEventManager uses for the SDK's preferences: the LocalStorageTj wrapper.
 */
package mobi.zendanix.tj.util;

import android.content.Context;

public class SharedPrefsStore {

    public static LocalStorageTj getPrefs(Context context) {
        return LocalStorageTj.getInstance(context);
    }
}
