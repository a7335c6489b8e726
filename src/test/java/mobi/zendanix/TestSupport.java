package mobi.zendanix;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import mobi.zendanix.integrate.channeldemo.MyActivity;
import mobi.zendanix.integrate.game.method.GameMethod;
import mobi.zendanix.tj.TjConfig;
import mobi.zendanix.tj.cache.TjEventManager;
import mobi.zendanix.tj.tracker.TouTiaoTracker;
import mobi.zendanix.tj.util.TjConstants;
import standin.statserver.StatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: Robolectric keeps static state between tests, so each test starts from a
 * fresh SDK, and work on the SDK's own threads is awaited with the main looper kept running.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetStatics() throws Exception {
        setStatic(TjEventManager.class, "instance", null);
        setStatic(GameMethod.class, "instance", null);
        TjEventManager.isSdkSupported = false;
        TjEventManager.isSdkIdOne = false;
        TjEventManager.isSdkIdTwo = false;
        TjConfig.oaidInitialized = false;
        TouTiaoTracker.initialized = false;
        MyActivity.loginAccount = "";
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The statistics SDK with the identity the manifest gives the app. */
    public static TjEventManager startSdk(Context context) {
        TjEventManager manager = TjEventManager.getInstance(context);
        manager.setGameId(1001);
        manager.setPackageId(5001);
        manager.setSdkId("1");
        manager.setChannelId("9");
        return manager;
    }

    public static StatServer startServer() {
        return StatServer.start(TjConstants.BASE_URL);
    }

    /** Waits up to five seconds for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 5 s");
    }

    /** Lets the SDK's threads finish what they are doing, for checks that nothing happened. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
