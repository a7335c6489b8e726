/*
 * Process-wide settings of the statistics SDK. Device info refresh is always on.
 */
package mobi.zendanix.tj;

public class TjConfig {

    /** Set once the OAID has been asked for in this process. */
    public static boolean oaidInitialized;
    public static boolean delayMode;
    private static final TjConfig INSTANCE = new TjConfig();

    public static TjConfig getInstance() {
        return INSTANCE;
    }

    public boolean isRefreshEnabled() {
        return true;
    }
}
