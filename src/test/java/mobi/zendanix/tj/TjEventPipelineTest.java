/*
 * TjEventManager's events and their cache, crash reports, activation, user actions, the online
 * heartbeat, cloud ids and device info, then the retry, flush, sdk-id and cipher cases.
 */
package mobi.zendanix.tj;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.zendanix.TestSupport;
import mobi.zendanix.tj.cache.TjEventManager;
import mobi.zendanix.tj.common.CryptoUtil;
import mobi.zendanix.tj.util.FileStorage;
import mobi.zendanix.tj.util.LocalStorageTj;
import mobi.zendanix.tj.util.Md5Util;
import mobi.zendanix.tj.util.TjConstants;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.statserver.StatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the SDK on the application context, starts the statistics server only when the
 * case needs one, and checks what the server received and what the cache and log files hold.
 */
@RunWith(RobolectricTestRunner.class)
public class TjEventPipelineTest {

    /**
     * The event cache file is named by the MD5 of a text; LOG is the user-action log, one line per
     * action separated by CRLF.
     */
    private static final String CACHE = Md5Util.md5("ZendanixTjData");
    private static final String LOG = "ZendanixUserActionTjLog.txt";

    private Application app;
    private TjEventManager manager;
    private StatServer server;

    @Before
    public void setUp() throws Exception {
        // No server is started here, so each test chooses whether sends can succeed.
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        manager = TestSupport.startSdk(app);
    }

    @After
    public void tearDown() throws Exception {
        // Settling first lets SDK threads finish their sends before the server goes away.
        TestSupport.settle();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Every built event has the same account, core user and open id, so tests can check them on
     * arrival.
     */
    private static ZendaNixTjEventInfo event(String key) {
        ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
        event.setEventKey(key);
        event.setLoginAccount("acc1");
        event.setCoreUser("core1");
        event.setOpenId("open1");
        return event;
    }

    /** Entries in the event cache file; -1 when it cannot be read. */
    private int cached() {
        String content = FileStorage.read(app, CACHE);
        try {
            // An empty file counts as no entries and each key of the cached JSON object as one
            // event; -1 on unreadable content keeps an await for 0 waiting instead of throwing.
            return content.isEmpty() ? 0 : new JSONObject(content).length();
        } catch (JSONException e) {
            return -1;
        }
    }

    private List<JSONObject> received(String key) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : server.events()) {
            if (key.equals(event.optString("eventKey"))) {
                found.add(event);
            }
        }
        return found;
    }

    private static JSONObject ext(JSONObject event) throws JSONException {
        return event.getJSONObject("extInfo");
    }

    @Test
    public void reportedEventsReachServerDecryptedAndLeaveCacheEmpty() throws Exception {
        server = TestSupport.startServer();
        // Four reports arrive as five events, because the role_login with a castleRank also
        // produces a castle_rank event; settling and counting again shows nothing was sent twice.
        manager.reportEvent(event("login"));
        ZendaNixTjEventInfo role = event("role_login");
        role.setRoleLoginOpenId("role1");
        role.getExtInfo().setCastleRank("3");
        manager.reportEvent(role);
        manager.reportEvent(event("role_create"));
        manager.reportEvent(event("logout"));
        TestSupport.await(() -> server.events().size() == 5 && cached() == 0);
        TestSupport.settle();
        assertEquals(5, server.events().size());
        JSONObject login = received("login").get(0);
        assertEquals("acc1", login.getString("loginAccount"));
        assertEquals(1001, login.getInt("gameId"));
        assertEquals(5001, login.getInt("packageId"));
        assertEquals("1", login.getString("sdkId"));
        assertEquals("9", login.getString("channelId"));
        // tjReceiveTime is in seconds here and must lie within 600 of the test's clock.
        long seconds = Long.parseLong(ext(login).getString("tjReceiveTime"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 600);
        assertEquals("3", ext(received("castle_rank").get(0)).getString("castleRank"));
        assertEquals("role1", received("role_login").get(0).getString("roleLoginOpenId"));
        assertEquals(1, received("role_create").size());
        // Logout is built before the identity is cleared.
        assertEquals("acc1", received("logout").get(0).getString("loginAccount"));
    }

    @Test
    public void crashReportReachesServer() throws Exception {
        server = TestSupport.startServer();
        manager.reportCrash("NullPointerException", "at Game.run");
        TestSupport.await(() -> received("crash").size() == 1 && cached() == 0);
        JSONObject crash = received("crash").get(0);
        // The crash type and content travel in extInfo, and the cache is empty once the send is
        // taken.
        assertEquals("NullPointerException", ext(crash).getString("crashType"));
        assertEquals("at Game.run", ext(crash).getString("crashContent"));
    }

    @Test
    public void activationWaitsForLoginAndIsSentOnce() throws Exception {
        server = TestSupport.startServer();
        // Activation alone sends nothing; after login both arrive and device_id is stored as 1,
        // and a second activation sends no new event.
        manager.reportActivate(event("activate"));
        TestSupport.settle();
        assertTrue(server.events().isEmpty());
        manager.reportEvent(event("login"));
        TestSupport.await(() -> received("activate").size() == 1 && received("login").size() == 1
                && "1".equals(LocalStorageTj.getInstance(app).getString("device_id", "")));
        manager.reportActivate(event("activate"));
        TestSupport.settle();
        assertEquals(1, received("activate").size());
    }

    @Test
    public void userActionsAreLoggedThenUploaded() throws Exception {
        // With no server yet the user actions are only appended to the log; settle lets the log
        // thread finish before the server starts.
        manager.reportUserAction(event("smsdk_user_action"));
        manager.reportUserAction(event("smsdk_user_action"));
        // No server yet: both lines stay in the log.
        TestSupport.await(() -> FileStorage.read(app, LOG).split("\r\n").length == 2);
        TestSupport.settle();
        server = TestSupport.startServer();
        manager.uploadUserActions();
        // Upload delivers both lines and empties the log; tjReceiveEventNumber counts actions, so
        // the second is 2.
        TestSupport.await(() -> server.userActions().size() == 2 && FileStorage.read(app, LOG).isEmpty());
        JSONObject second = new JSONObject(server.userActions().get(1));
        assertEquals("smsdk_user_action", second.getString("eventKey"));
        assertEquals("2", ext(second).getString("tjReceiveEventNumber"));
    }

    @Test
    public void onlineHeartbeatIsNeverCachedAndCarriesMilliseconds() throws Exception {
        server = TestSupport.startServer();
        // onLogin sends one heartbeat and the timer adds one after 60 seconds of looper time;
        // after destroy 180 more seconds add none.
        manager.onLogin("acc1", "mi", "core1");
        TestSupport.await(() -> received("online_v2").size() == 1);
        manager.startOnlineTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.await(() -> received("online_v2").size() == 2);
        manager.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        TestSupport.settle();
        assertEquals(2, received("online_v2").size());
        // The heartbeat time is in milliseconds, unlike the seconds of other events, and the cache
        // file stays empty because heartbeats are not cached.
        long millis = Long.parseLong(ext(received("online_v2").get(1)).getString("tjReceiveTime"));
        assertTrue(Math.abs(System.currentTimeMillis() - millis) < 600_000);
        assertEquals("", FileStorage.read(app, CACHE));
    }

    @Test
    public void cloudIdsAreStoredEncryptedAndFillLaterEvents() throws Exception {
        server = TestSupport.startServer();
        manager.setCloudImei("imei-c");
        manager.setCloudMsaOAID("oaid-c");
        manager.setCloudDeviceKey("key-c");
        // The stored id differs from the input and decrypts back to it.
        String stored = LocalStorageTj.getInstance(app).getString("sp_cloud_imei", "");
        assertNotEquals("imei-c", stored);
        assertEquals("imei-c", CryptoUtil.decrypt(stored));
        manager.reportEvent(event("login"));
        manager.reportEvent(event("role_create"));
        TestSupport.await(() -> server.events().size() == 2);
        // Events reported after the setters carry all three cloud values, and deviceKeyStatus is 1
        // when a cloud device key is set.
        for (JSONObject event : server.events()) {
            assertEquals("imei-c", event.getString("cloudImei"));
            assertEquals("oaid-c", event.getString("cloudMsaOAID"));
            assertEquals("key-c", event.getString("cloudDeviceKey"));
            assertEquals(1, event.getInt("deviceKeyStatus"));
        }
    }

    @Test
    public void eventsCarryDeviceAndAppInfo() throws Exception {
        server = TestSupport.startServer();
        manager.reportEvent(event("login"));
        manager.reportEvent(event("logout"));
        TestSupport.await(() -> server.events().size() == 2);
        JSONObject login = received("login").get(0);
        // deviceCode has the 32 lower-case hex digits of an MD5 and is the same on every event.
        assertTrue(login.getString("deviceCode").matches("[0-9a-f]{32}"));
        assertEquals(login.getString("deviceCode"), received("logout").get(0).getString("deviceCode"));
        assertEquals(Build.MANUFACTURER + "#" + Build.MODEL, login.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, login.getInt("osVersion"));
        assertTrue(login.getInt("screenWidth") > 0);
        assertEquals("1.0.0", login.getString("appVersion"));
        assertEquals("融合手盟包", login.getString("gameName"));
        assertEquals("R3.0.1R|2.1.3-", login.getString("sdkFullVersion"));
        // Without a cloud device key the local one is used, status 0.
        assertEquals(login.getString("deviceKey"), login.getString("cloudDeviceKey"));
        assertEquals(0, login.getInt("deviceKeyStatus"));
        assertFalse(manager.isPacket900(app));
    }

    @Test
    public void serverDownKeepsEventsCachedAfterTwoTriesAndFlushSendsEachOnce() throws Exception {
        // A server that drops every connection counts the tries.
        AtomicInteger tries = new AtomicInteger();
        // The port of BASE_URL is where the SDK posts, so a socket there that accepts and closes
        // each connection counts every try.
        int port = URI.create(TjConstants.BASE_URL).getPort();
        Thread dropper;
        try (ServerSocket broken = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            dropper = new Thread(() -> {
                try {
                    while (true) {
                        // accept throws once the try-with-resources closes the socket, which ends
                        // the loop.
                        broken.accept().close();
                        tries.incrementAndGet();
                    }
                } catch (IOException closed) {
                    // the test closed the socket
                }
            });
            dropper.start();
            manager.reportEvent(event("login"));
            manager.reportEvent(event("role_create"));
            // Two events with two tries each make 4; settling and checking again shows no third
            // try, and both events stay cached.
            TestSupport.await(() -> tries.get() == 4);
            TestSupport.settle();
            assertEquals(4, tries.get());
            assertEquals(2, cached());
        }
        // The port is free only once the blocked accept has ended.
        dropper.join();
        server = TestSupport.startServer();
        // flushCachedEvents sends the cached events and empties the cache.
        manager.flushCachedEvents();
        TestSupport.await(() -> server.events().size() == 2 && cached() == 0);
        TestSupport.settle();
        // Each key arriving once shows no event was sent twice.
        assertEquals(1, received("login").size());
        assertEquals(1, received("role_create").size());
    }

    @Test
    public void unsupportedSdkIdSendsNoUserActions() throws Exception {
        server = TestSupport.startServer();
        // With sdkId 7 neither the server nor the log file gets the user action.
        manager.setSdkId("7");
        manager.reportUserAction(event("smsdk_user_action"));
        manager.uploadUserActions();
        TestSupport.settle();
        assertTrue(server.userActions().isEmpty());
        assertEquals("", FileStorage.read(app, LOG));
    }

    @Test
    public void cipherRoundTripsAndRejectsUnreadableText() {
        String text = "{\"name\":\"融合 1\"}";
        // Sealed text differs from the input and decrypts back; text that is not sealed, a sealed
        // text with its first four characters replaced, and null each decrypt to an empty string.
        String sealed = CryptoUtil.encrypt(text);
        assertNotEquals(text, sealed);
        assertEquals(text, CryptoUtil.decrypt(sealed));
        assertEquals("", CryptoUtil.decrypt("not encrypted"));
        assertEquals("", CryptoUtil.decrypt("AAAA" + sealed.substring(4)));
        assertEquals("", CryptoUtil.decrypt(null));
    }
}
