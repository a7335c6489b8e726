/*
 * TjEventManager's trackers from local meta-data or media params, the media-param and
 * OAID-certificate requests, the OAID, payments, role info and the platform code.
 */
package mobi.zendanix.tj;

import android.app.Application;
import android.os.Bundle;

import java.util.List;

import mobi.zendanix.TestSupport;
import mobi.zendanix.tj.cache.TjEventManager;
import mobi.zendanix.tj.tracker.TouTiaoTracker;
import mobi.zendanix.tj.util.LocalStorageTj;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.adplatform.AdPlatform;
import standin.statserver.StatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TjThirdPartyTest {

    /**
     * Each platform whose money field reportPayment is expected to set when media reporting is on;
     * the payment test checks every one in both directions.
     */
    private static final String[] PLATFORMS = {"kuaishou", "uc", "toutiao", "pinduoduo", "wx", "baidu", "gdt"};

    private Application app;
    private TjEventManager manager;
    private StatServer server;

    @Before
    public void setUp() throws Exception {
        // Static SDK state and the recorded platform values are cleared before a fresh start, so
        // values left by an earlier test cannot satisfy this test's checks;
        // initTouTiaoFallsBackToLocalIdWhenServerIsDownOrHasNoParams also calls this method
        // mid-test to restart the SDK.
        TestSupport.resetStatics();
        AdPlatform.reset();
        app = RuntimeEnvironment.getApplication();
        manager = TestSupport.startSdk(app);
    }

    @After
    public void tearDown() throws Exception {
        // Lets this test's SDK threads finish before the next test resets the SDK.
        TestSupport.settle();
        // Only tests that start a server set this field.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The last value the SDK handed the platform for the field, or null when none was given since
     * the last AdPlatform.reset.
     */
    private static Object given(String platform, String field) {
        return AdPlatform.get(platform, field);
    }

    /**
     * Runs the three init paths that the tests compare after each change of params;
     * initChannelSdks gets null as its argument.
     */
    private void initAll() {
        manager.initThirdParties(app);
        manager.initBaiduAction(app);
        manager.initChannelSdks(null);
    }

    /**
     * Builds media params with every id and key: single quotes become double quotes and each #
     * becomes n, so media("1") gives GDT_USER_ACTION_SET_ID "gdt-1" and the unquoted
     * BAIDU_ACTION_SDK_ID 71, the number the checks expect as 71L.
     */
    private static String media(String n) {
        return ("{'GDT_USER_ACTION_SET_ID':'gdt-#','GDT_APP_SECRET_KEY':'k','WX_USER_ACTION_SET_ID':'wx-#',"
                + "'WX_APP_SECRET_KEY':'k','PIN_DUO_DUO_APP_ID':'pdd-#','PIN_DUO_DUO_APP_KEY':'k',"
                + "'BAIDU_ACTION_SDK_ID':7#,'BAIDU_ACTION_SECRET_KEY':'k','KUAI_SHOU_APP_ID':'ks-#',"
                + "'KUAI_SHOU_APP_NAME':'k'}").replace('\'', '"').replace("#", n);
    }

    /**
     * Edits the meta-data Bundle inside the shadow package manager's own package info, so the
     * SDK's later reads of application meta-data see the change; a null value removes the key.
     */
    private void setMeta(String key, Integer value) {
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value == null) {
            meta.remove(key);
        } else {
            meta.putInt(key, value);
        }
    }

    /**
     * Expects local values to win over media params, media params to fill only platforms without
     * local values, and a second init with new params to keep the first values.
     */
    @Test
    public void trackersTakeLocalConfigFirstThenMediaParamsAndInitOnce() {
        manager.setConfigParam("{\"TOU_TIAO_ID\":\"tt-cfg\"}"); // keeps initTouTiao off the network
        // UC gets an id and name here, yet the expected values are the local ones, so these params
        // apply only where nothing local exists.
        manager.setMediaParam("{\"UC_APP_ID\":\"uc-m\",\"UC_APP_NAME\":\"m\",\"GDT_USER_ACTION_SET_ID\":\"g\"}");
        initAll();
        assertEquals("uc-app-1001", given("uc", "appId"));
        assertEquals("ucgame", given("uc", "appName"));
        assertEquals("tt-cfg", given("toutiao", "appId"));
        assertNull(given("gdt", "userActionSetId")); // an id without its key
        // These params hold no Baidu entry, so nothing is expected for it.
        assertNull(given("baidu", "appId"));

        // Only the recorded values are cleared, not the SDK, so the checks below show what a
        // repeated init does.
        AdPlatform.reset();
        manager.setMediaParam(media("1"));
        initAll();
        // UC and TouTiao got their values in the first init, so nothing is expected for them
        // again.
        assertNull(given("uc", "appId"));
        assertNull(given("toutiao", "appId"));
        assertEquals("gdt-1", given("gdt", "userActionSetId"));
        assertEquals("wx-1", given("wx", "userActionSetId"));
        assertEquals("pdd-1", given("pinduoduo", "appId"));
        assertEquals(71L, given("baidu", "appId"));
        assertEquals("ks-1", given("kuaishou", "appId"));

        // Params with n = 2 must replace nothing: each tracker is expected to keep the first
        // values it got.
        manager.setMediaParam(media("2"));
        initAll();
        assertEquals("gdt-1", given("gdt", "userActionSetId"));
        assertEquals("wx-1", given("wx", "userActionSetId"));
        assertEquals("pdd-1", given("pinduoduo", "appId"));
        assertEquals(71L, given("baidu", "appId"));
        assertEquals("ks-1", given("kuaishou", "appId"));

        AdPlatform.reset();
        ZendaNixTjEventInfo gdt = new ZendaNixTjEventInfo();
        gdt.setGdtUserActionSetId("gdt-event");
        gdt.setGdtAppSecretKey("gdt-key");
        // initGdt is expected to apply the event's id and key only under the ext key
        // third_gdt_init.
        gdt.getExtInfo().setKey("third_gdt_init");
        manager.initGdt(gdt);
        assertEquals("gdt-event", given("gdt", "userActionSetId"));
        assertEquals("gdt-key", given("gdt", "secretKey"));

        AdPlatform.reset();
        // Any other key, here role_login, is expected to leave GDT untouched.
        gdt.getExtInfo().setKey("role_login");
        manager.initGdt(gdt);
        assertNull(given("gdt", "userActionSetId"));
        assertNull(given("gdt", "secretKey"));
    }

    @Test
    public void packet900TouTiaoFollowsPacketId() {
        setMeta("TOU_TIAO_ID", null); // the 900 branch then takes the media params' id
        manager.setMediaParam("{\"TOU_TIAO_ID\":\"tt-media\"}");
        manager.initChannelSdks(null);
        assertNull(given("toutiao", "appId"));

        // With packet id 120900 in meta-data, the same call is expected to take the media params'
        // TouTiao id, which the call above did not.
        setMeta("ZENDANIX_PACKET_ID", 120900);
        manager.initChannelSdks(null);
        assertEquals("tt-media", given("toutiao", "appId"));
    }

    @Test
    public void initTouTiaoAsksServerOnceAndUsesServerId() throws Exception {
        server = TestSupport.startServer();
        manager.initTouTiao();
        // initTouTiao returns before the tracker is set up, so the test waits on
        // TouTiaoTracker.initialized.
        TestSupport.await(() -> TouTiaoTracker.initialized);
        assertEquals("tt-server-1001", given("toutiao", "appId"));
        // The server's answer is also kept as the config param, which is how its GDT set id
        // becomes readable here.
        assertEquals("gdt-set-1", new JSONObject(manager.getConfigParam()).getString("GDT_USER_ACTION_SET_ID"));

        // A second call after initialization must send no request; settle lets any stray request
        // arrive before the count is checked.
        manager.initTouTiao();
        TestSupport.settle();
        List<JSONObject> asked = server.mediaParamRequests();
        assertEquals(1, asked.size());
        // The request carries package 5001 and the local TouTiao id; the server looks up params
        // under game id and package id.
        assertEquals(5001, asked.get(0).getInt("package_id"));
        assertEquals("tt-local-1001", asked.get(0).getString("tou_tiao_id"));
    }

    @Test
    public void initTouTiaoFallsBackToLocalIdWhenServerIsDownOrHasNoParams() throws Exception {
        manager.initTouTiao(); // no server listens yet
        TestSupport.await(() -> TouTiaoTracker.initialized);
        assertEquals("tt-local-1001", given("toutiao", "appId"));

        // The first run's threads end before setUp resets statics and starts a fresh SDK within
        // the same test.
        TestSupport.settle();
        setUp();
        manager.setPackageId(5002); // the server holds no params for it
        server = TestSupport.startServer();
        manager.initTouTiao();
        TestSupport.await(() -> TouTiaoTracker.initialized);
        assertEquals("tt-local-1001", given("toutiao", "appId"));
        // An answer without params stores no config param, yet the request is still made exactly
        // once.
        assertNull(manager.getConfigParam());
        assertEquals(1, server.mediaParamRequests().size());
    }

    @Test
    public void fetchOaidSetsOaidAndSendsParkedActivation() throws Exception {
        server = TestSupport.startServer();
        manager.reportActivate(new ZendaNixTjEventInfo()); // parked: no OAID yet
        TestSupport.settle();
        assertTrue(server.events().isEmpty());

        // The OAID arrives on another thread, so the test waits for the parked activation to reach
        // the server before reading it.
        manager.fetchOaid(0);
        TestSupport.await(() -> server.events().size() == 1);
        // Read only after the event arrived, so the same value is expected to have reached the
        // WeChat and Baidu trackers and the activation.
        String oaid = manager.getMsaOAID();
        assertTrue(manager.isOaidSupported());
        assertEquals(oaid, given("wx", "oaid"));
        assertEquals(oaid, given("baidu", "oaid"));
        JSONObject activate = server.events().get(0);
        assertEquals("activate", activate.getString("eventKey"));
        assertEquals(oaid, activate.getString("msaOAID"));
    }

    @Test
    public void requestOaidCertSavesOnlyANewerCert() throws Exception {
        server = TestSupport.startServer();
        LocalStorageTj store = LocalStorageTj.getInstance(app);
        manager.requestOaidCert(); // the asset's version 1 against the server's 3
        String cert = "stand-in oaid certificate v3";
        // The certificate is saved on a background thread; the wait is on the stored content, and
        // the version is checked after it.
        TestSupport.await(() -> cert.equals(store.getString("sp_oaid_cert_content_key", "")));
        assertEquals(3, store.getInt("sp_oaid_cert_ver_key", 0));

        // Overwriting the content shows whether the next answer, whose version equals the stored
        // one, saves anything.
        store.putString("sp_oaid_cert_content_key", "kept");
        manager.requestOaidCert(); // 3 against 3
        // Nothing is saved this time, so the wait is on the second request; settle lets its answer
        // be handled before the check.
        TestSupport.await(() -> server.certRequests().size() == 2);
        TestSupport.settle();
        assertEquals("kept", store.getString("sp_oaid_cert_content_key", ""));
        // Each request carries the version held locally at that moment: 1 first, then the 3 just
        // saved.
        assertEquals(1, server.certRequests().get(0).getInt("oaid_cert_ver"));
        assertEquals(3, server.certRequests().get(1).getInt("oaid_cert_ver"));
    }

    @Test
    public void reportPaymentReachesTrackersOnlyWhenMediaReportingIsOn() throws Exception {
        server = TestSupport.startServer();
        ZendaNixTjEventInfo pay = new ZendaNixTjEventInfo();
        pay.getExtInfo().setMoney(600);
        pay.getExtInfo().setOrderId("order-1");
        pay.getExtInfo().setEnableReportMedia(true);
        // With media reporting on, each platform is expected to hold the money as soon as the call
        // returns, since the checks run without waiting.
        manager.reportPayment(pay);
        for (String platform : PLATFORMS) {
            assertEquals(platform, 600, given(platform, "money"));
        }
        assertEquals("order-1", given("wx", "orderId"));

        AdPlatform.reset();
        pay.getExtInfo().setEnableReportMedia(false);
        // With reporting off, the trackers get nothing and a single payment_intercept event goes
        // to the server; settle after the first event lets any second one arrive before the count.
        manager.reportPayment(pay);
        TestSupport.await(() -> server.events().size() == 1);
        TestSupport.settle();
        assertEquals(1, server.events().size());
        assertEquals("payment_intercept", server.events().get(0).getString("eventKey"));
        for (String platform : PLATFORMS) {
            assertNull(platform, given(platform, "money"));
        }
    }

    @Test
    public void roleInfoChannelAndPlatformCodeReachTrackers() {
        ZendaNixTjEventInfo role = new ZendaNixTjEventInfo();
        role.getExtInfo().setRoleId("role-7");
        role.getExtInfo().setServerId("server-2");
        // Role info is expected to reach TouTiao as its role field and WeChat as its server field.
        manager.reportRoleInfo(role);
        assertEquals("role-7", given("toutiao", "role"));
        assertEquals("server-2", given("wx", "server"));

        // The channel passed here is expected to reach both WeChat and Baidu.
        manager.initAnalyticsExtra("ch-3");
        assertEquals("ch-3", given("wx", "channel"));
        assertEquals("ch-3", given("baidu", "channel"));

        // A numeric code is parsed to an int; text that is not a number, such as "abc", is
        // expected to give 0.
        manager.setPlatformCode("12");
        assertEquals(12, given("toutiao", "code"));
        manager.setPlatformCode("abc");
        assertEquals(0, given("toutiao", "code"));
    }
}
