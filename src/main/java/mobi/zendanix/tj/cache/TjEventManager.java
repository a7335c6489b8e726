/*
 * Central singleton of the statistics SDK. It holds identity, channel and login state, turns each
 * reported event into the shared ZendaNixTjEventInfo through buildEventInfo, serialises it with
 * EventJsonBuilder and hands the JSON to sendDataWithRetry. On its first attempt, every event
 * except the heartbeat is encrypted and stored in a JSON cache file under a hashed key; a
 * successful send removes that entry and chains to the next unsent one, and retryCounts marks
 * entries that are in flight. Activation is held back until an OAID arrives or a login occurs, and
 * the device counts as registered only after a later successful send. It also initialises the
 * tracker classes from local config or server parameters, and fetches the OAID and the OAID
 * certificate; getInstance must run before anything that calls requireInstance.
 */
package mobi.zendanix.tj.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Iterator;

import mobi.zendanix.tj.EventJsonBuilder;
import mobi.zendanix.tj.MiitHelper;
import mobi.zendanix.tj.ZendaNixTjEventInfo;
import mobi.zendanix.tj.ZendaNixTjExtInfo;
import mobi.zendanix.tj.TjConfig;
import mobi.zendanix.tj.common.CryptoUtil;
import mobi.zendanix.tj.common.FileUtil;
import mobi.zendanix.tj.http.HttpRequest;
import mobi.zendanix.tj.http.ResponseCallback;
import mobi.zendanix.tj.model.MediaParamResponse;
import mobi.zendanix.tj.model.OaidCertRequest;
import mobi.zendanix.tj.model.OaidCertResponse;
import mobi.zendanix.tj.model.RequestBody;
import mobi.zendanix.tj.tracker.BaiduActionTracker;
import mobi.zendanix.tj.tracker.GdtTracker;
import mobi.zendanix.tj.tracker.KuaiShouTracker;
import mobi.zendanix.tj.tracker.PinDuoDuoTracker;
import mobi.zendanix.tj.tracker.TouTiaoTracker;
import mobi.zendanix.tj.tracker.UcTracker;
import mobi.zendanix.tj.tracker.WxTracker;
import mobi.zendanix.tj.util.AppInfoUtil;
import mobi.zendanix.tj.util.ConfigReader;
import mobi.zendanix.tj.util.DeviceInfo;
import mobi.zendanix.tj.util.DeviceInfoCollector;
import mobi.zendanix.tj.util.FileStorage;
import mobi.zendanix.tj.util.LocalStorageTj;
import mobi.zendanix.tj.util.LogUploadExecutor;
import mobi.zendanix.tj.util.Md5Util;
import mobi.zendanix.tj.util.NetworkExecutor;
import mobi.zendanix.tj.util.NetworkSender;
import mobi.zendanix.tj.util.TjConstants;
import mobi.zendanix.tj.util.TjLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods that touch the cache file, the retry map or the shared event object are synchronized on
 * the instance. Other fields are plain and are written both by callers and by callbacks that run
 * on executor threads.
 */
public class TjEventManager {

    public static final String TAG = "NetMethod:";
    /**
     * These three statics are written only by setSdkId. When isSdkSupported is true, events report
     * the channel version as their sdk version, and user-action upload and media-param requests
     * are allowed; when false, those methods return at once.
     */
    public static boolean isSdkSupported = false;
    public static boolean isSdkIdOne = false;
    public static boolean isSdkIdTwo = false;
    private static TjEventManager instance;
    /**
     * Read once when the class is initialised, so a later change to TjLog.debugMode does not turn
     * debugLog output on or off.
     */
    private final static boolean debugEnabled = TjLog.debugMode;
    Context context;
    private int emulator;// 是否是模拟器
    private int gameId;
    private String packageName;
    private int packageId;
    private String mediaParam;
    private String configParam;
    private String gameName;
    /**
     * Empty until the first getSdkFullVersion call, which builds and then keeps the value for the
     * life of the instance.
     */
    private String sdkFullVersion = "";

    private int sdkBranch = 1;
    private String sdkVersion = "";
    private String channelVersion = "";
    private String appVersion = "";
    private String sdkId;
    private String channelId;
    private String channelInfo;
    private String channelAlter;
    private int tjReceiveCount;
    private String deviceCode;
    private String channelLabel = "";
    private String loginTime;    //登录时间
    private String loginAccount; //登录账号
    private String coreUser;
    private String openId;
    private String roleLoginOpenId;
    private String roleLoginCoreUser;
    /**
     * Volatile because the media-param response callback sets mediaParamReceived on a network
     * thread while initTouTiao reads both flags on the caller's thread.
     */
    private volatile boolean mediaParamReceived;
    private volatile boolean mediaParamRequested;
    private boolean baiduInited;
    private boolean ucInited;
    private boolean gdtInited;
    private boolean wxInited;
    private boolean pinDuoDuoInited;
    private boolean touTiaoInited;
    private boolean kuaiShouInited;
    /**
     * Null until generateDeviceCode runs, which happens only from buildEventInfo and only while
     * the refresh setting is enabled.
     */
    private DeviceInfo deviceInfo;
    private boolean deviceInfoReady;

    private String oldSdkFrameVer = "";//老SDK的框架版本号

    private JSONObject deviceExtra;

    /**
     * Keys are the hashed cache keys made in sendDataWithRetry. A value above 0 marks an entry
     * whose send is in flight, so loadNextCachedEvent skips it; a value of 0 or a missing key
     * makes the entry eligible again.
     */
    private JSONObject retryCounts = new JSONObject();//事件发送次数统计

    private final int maxRetryCount = 2;

    public String getOldSdkFrameVer() {
        return oldSdkFrameVer;
    }

    public void setOldSdkFrameVer(String oldSdkFrameVer) {
        this.oldSdkFrameVer = oldSdkFrameVer;
    }

    /**
     * The string is built on first use and never rebuilt, so the version setters must run before
     * any event is built. Example: frame ver "a", sdk ver "b", label "c" and channel ver "d" give
     * "RaRb|2.1.3-cd".
     */
    public String getSdkFullVersion() {
        if (TextUtils.isEmpty(sdkFullVersion)) {
            synchronized (TjEventManager.class) {
                if (TextUtils.isEmpty(sdkFullVersion)) {
                    sdkFullVersion = "R" + getOldSdkFrameVer() + "R" + getSdkVersion() + "|2.1.3-"
                            + getChannelLabel() + getChannelVersion();
                }
            }
        }
        return sdkFullVersion;
    }

    public int getSdkBranch() {
        return sdkBranch;
    }

    public void setSdkBranch(int sdkBranch) {
        this.sdkBranch = sdkBranch;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    /**
     * 获取游戏名称
     *
     * @return
     */
    public String getGameName() {
        // Reads the application label on every call. The stored gameName is replaced only when a
        // non-empty label is read, so a failed or empty lookup returns the last known or set name.
        String name = null;
        try {
            PackageManager pm = context.getPackageManager();
            name = context.getApplicationInfo().loadLabel(pm).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(name)) {
            gameName = name;
        }
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * Always overwrites the field with the context's package name, so a value passed to
     * setPackageName is lost on the next call.
     */
    public String getPackageName() {
        packageName = context.getPackageName();
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getMediaParam() {
        return mediaParam;
    }

    public void setMediaParam(String mediaParam) {
        this.mediaParam = mediaParam;
    }

    public String getConfigParam() {
        return configParam;
    }

    public void setConfigParam(String configParam) {
        this.configParam = configParam;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The only instance data loaded here is oldSdkFrameVer from the builder.data asset. A missing
     * asset or invalid JSON is caught and leaves it as "", which then appears as "RR..." in the
     * full version string.
     */
    private TjEventManager(Context context) {
        this.context = context;
        try {
            String params = FileUtil.readAssetText(context, "builder.data");
            TjLog.log("builder.data:" + params);
            JSONObject param = new JSONObject(params);
            setOldSdkFrameVer(param.optString("oldSdkFrameVer", ""));
            TjLog.log("oldSdkFrameVer:" + getOldSdkFrameVer());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The context from the first call is kept for the life of the singleton, and the context
     * passed to any later call is ignored.
     */
    public static TjEventManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TjEventManager.class) {
                if (instance == null) {
                    instance = new TjEventManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Throws if getInstance has not created the singleton yet. Many methods here call this
     * instead of using this, so they depend on the same rule.
     */
    public static TjEventManager requireInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("You should use getInstance(Context context) to initialize NetMethod.");
        }
        return instance;
    }

    // Cloud Data Begin

    private final String cloudImeiKey = "sp_cloud_imei";
    private final String cloudMsaOaidKey = "sp_cloud_msa_oaid";
    private final String cloudDeviceKeyKey = "sp_cloud_device_key";

    /**
     * Returns "" when the key is absent and otherwise returns the decrypted form of the stored
     * value. Callers treat an empty result as "no cloud value" and fall back to local data.
     */
    public synchronized String getCloudData(String key) {
        String value = LocalStorageTj.getInstance(context).getString(key, "");
        if (!TextUtils.isEmpty(value)) {
            value = CryptoUtil.decrypt(value);
        }
        return value;
    }

    /**
     * Empty input is ignored, and so is an empty encryption result, so an existing stored value is
     * never cleared through this path.
     */
    public synchronized void saveCloudData(String key, String data) {
        TjLog.log(key + " setCloudData:" + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        data = CryptoUtil.encrypt(data);
        if (!TextUtils.isEmpty(data)) {
            LocalStorageTj.getInstance(context).putString(key, data);
        }
        // Needs the singleton to exist. Rebuilding the shared event info re-reads all three cloud
        // values into it at once; the JSON that buildDeviceInfoEvent returns is not used here.
        TjEventManager.requireInstance().buildDeviceInfoEvent();
    }

    public String getCloudImei() {
        return getCloudData(cloudImeiKey);
    }

    public void setCloudImei(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        saveCloudData(cloudImeiKey, imei);
    }

    public String getCloudMsaOAID() {
        return getCloudData(cloudMsaOaidKey);
    }

    public void setCloudMsaOAID(String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return;
        }
        saveCloudData(cloudMsaOaidKey, oaid);
    }

    public String getCloudDeviceKey() {
        return getCloudData(cloudDeviceKeyKey);
    }

    public void setCloudDeviceKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        saveCloudData(cloudDeviceKeyKey, key);
    }

    // Cloud Data End

    private String msaOAID;

    public String getMsaOAID() {
        return msaOAID;
    }

    public void setMsaOAID(String msaOAID) {
        this.msaOAID = msaOAID;
    }

    /**
     * Set to true only by the MiitHelper callback in fetchOaid. reportActivate uses this flag,
     * together with msaOAID, to decide whether activation must wait.
     */
    private boolean oaidFinished;

    public boolean isOaidFinished() {
        return oaidFinished;
    }

    public void setOaidFinished(boolean finished) {
        oaidFinished = finished;
    }

    private boolean oaidSupported;

    public boolean isOaidSupported() {
        return oaidSupported;
    }

    public void setOaidSupported(boolean supported) {
        oaidSupported = supported;
    }

    public String getSdkId() {
        return sdkId;
    }

    /**
     * Each call recomputes the three static flags from the new id, so they always match the latest
     * sdkId.
     */
    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
        isSdkIdOne = SdkInfoUtil.checkSdkIdOne(sdkId);
        isSdkIdTwo = SdkInfoUtil.checkSdkIdTwo(sdkId);
        isSdkSupported = isSdkIdOne || isSdkIdTwo;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(String channelInfo) {
        this.channelInfo = channelInfo;
    }

    public String getChannelAlter() {
        return channelAlter;
    }

    public void setChannelAlter(String channelAlter) {
        this.channelAlter = channelAlter;
    }

    public int getTjReceiveEventNumber() {
        return tjReceiveCount;
    }

    /**
     * Seeds the counter that buildEventInfo increments once for every smsdk_user_action event.
     */
    public void setTjReceiveEventNumber(int tjReceiveCount) {
        this.tjReceiveCount = tjReceiveCount;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getChannelLabel() {
        return channelLabel;
    }

    public void setChannelLabel(String channelLabel) {
        this.channelLabel = channelLabel;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getCoreUser() {
        return coreUser;
    }

    public void setCoreUser(String coreUser) {
        this.coreUser = coreUser;
    }

    public String getRoleLoginOpenId() {
        return roleLoginOpenId;
    }

    public void setRoleLoginOpenId(String roleLoginOpenId) {
        this.roleLoginOpenId = roleLoginOpenId;
    }

    public String getRoleLoginCoreUser() {
        return roleLoginCoreUser;
    }

    public void setRoleLoginCoreUser(String roleLoginCoreUser) {
        this.roleLoginCoreUser = roleLoginCoreUser;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * SDK内部调试日志，仅在调试模式下输出
     *
     * @param info Debug log.
     */
    public static void debugLog(String info) {
        // Writes a log line only when debugEnabled was true at class initialisation.
        if (debugEnabled) {
            TjLog.log(info);
        }
    }

    /**
     * 打印日志
     *
     * @param info Info
     */
    public static void logMessage(String info) {
        // Unlike debugLog, this writes a log line whatever the debug setting is.
        TjLog.logAlways(info);
    }

    /**
     * 等待OAID时暂存的激活事件
     */
    ZendaNixTjEventInfo pendingActivateEvent;

    /**
     * The device counts as unregistered until markDeviceRegistered stores device_id after a
     * successful send that follows activation. Activation and the OAID wait both depend on this
     * check.
     */
    protected boolean isDeviceUnregistered(Context context) {
        String deviceId = LocalStorageTj.getInstance(context).getString("device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Collects a fresh DeviceInfo, replaces the cached one, and stamps it with the current game
     * and package ids.
     */
    private DeviceInfo initDeviceInfo(Context context) {
        deviceInfo = DeviceInfoCollector.collect(context);
        if (deviceInfo != null) {
            deviceInfo.setGameId(getGameId());
            deviceInfo.setPackageId(getPackageId());
            // Null identifiers become "", so the later concatenation in generateDeviceCode and the
            // values copied into events never contain the text "null".
            if (deviceInfo.getImsi() == null) {
                deviceInfo.setImsi("");
            }
            if (deviceInfo.getImei() == null) {
                deviceInfo.setImei("");
            }
            if (deviceInfo.getAndroidId() == null) {
                deviceInfo.setAndroidId("");
            }
            if (deviceInfo.getSerialNumber() == null) {
                deviceInfo.setSerialNumber("");
            }
        }
        return deviceInfo;
    }

    /**
     * 构建json时使用同一个对象
     */
    private ZendaNixTjEventInfo eventInfo;

    /**
     * 创建统计基本数据
     *
     * @return
     */
    public synchronized ZendaNixTjEventInfo buildEventInfo(String key, ZendaNixTjExtInfo extInfo) {
        // One ZendaNixTjEventInfo is reused for every event, and the method is synchronized so
        // that two builds do not overwrite it at the same time. The caller must serialise the
        // result before another build changes it. The fields set inside this block are copied only
        // on the first call.
        if (eventInfo == null) {
            eventInfo = new ZendaNixTjEventInfo();
            eventInfo.setSdkId(getSdkId());
            eventInfo.setChannelId(getChannelId());
            eventInfo.setChannelLabel(getChannelLabel());
            eventInfo.setChannelVersion(getChannelVersion());
            // When the sdk id is supported, the reported sdk version is the channel version rather
            // than sdkVersion.
            if (isSdkSupported) {
                eventInfo.setSdkVersion(getChannelVersion());
            } else {
                eventInfo.setSdkVersion(getSdkVersion());
            }
            eventInfo.setSdkFullVersion(getSdkFullVersion());
            eventInfo.setAppVersion(getAppVersion());
            eventInfo.setGameName(getGameName());
            eventInfo.setPackageName(getPackageName());
            eventInfo.setGameId(getGameId());
            eventInfo.setSdkBranch(getSdkBranch());
        }
        // Fields from here on are refreshed on every call, because login, logout and role events
        // change them between builds.
        eventInfo.setPackageId(getPackageId());
        eventInfo.setEventKey(key);
        eventInfo.setLoginAccount(getLoginAccount());
        eventInfo.setLoginTime(getLoginTime());
        eventInfo.setCoreUser(getCoreUser());
        eventInfo.setOpenId(getOpenId());
        eventInfo.setRoleLoginCoreUser(getRoleLoginCoreUser());
        eventInfo.setRoleLoginOpenId(getRoleLoginOpenId());
        eventInfo.setChannelInfo(getChannelInfo());
        // Device data is re-collected when none exists yet, or for activate and crash events, but
        // only if the refresh setting allows it. With the setting off, device fields are never
        // filled.
        if (deviceInfo == null || "activate".equals(key)
                || "crash".equals(key)) {
            if (shouldRefreshDeviceInfo(key)) {
                // 重新进行设备码运算和数据收集
                generateDeviceCode();
            }
        }
        // If deviceInfo is still null, these fields keep whatever the shared object already held,
        // which is nothing on the first build.
        if (deviceInfo != null) {
            eventInfo.setMac(deviceInfo.getMac());
            eventInfo.setImei(deviceInfo.getImei());
            eventInfo.setImsi(deviceInfo.getImsi());
            eventInfo.setDeviceCode(getDeviceCode());
            eventInfo.setAndroidId(deviceInfo.getAndroidId());
            eventInfo.setSerialNumber(deviceInfo.getSerialNumber());
            String manufacturer = deviceInfo.getManufacturer();
            String model = deviceInfo.getModel();
            if (TextUtils.isEmpty(manufacturer)) {
                manufacturer = "";
            }
            // A missing manufacturer becomes "", so manufacturer "" with model "X1" gives "#X1",
            // and "Acme" with "X1" gives "Acme#X1".
            manufacturer = manufacturer + "#" + model;
            eventInfo.setModel(manufacturer);
            eventInfo.setRam(deviceInfo.getRam());
            eventInfo.setCarrierName(deviceInfo.getCarrierName());
            eventInfo.setOsVersion(deviceInfo.getOsVersion());
            eventInfo.setOsVersionRelease(deviceInfo.getOsVersionRelease());
            eventInfo.setPlatform(deviceInfo.getPlatform());
            eventInfo.setNetworkType(deviceInfo.getNetworkType());
            eventInfo.setScreenWidth(deviceInfo.getScreenWidth());
            eventInfo.setScreenHeight(deviceInfo.getScreenHeight());
        }
        // Channel alter is sent only with login events; it is cleared for every other event so
        // that it does not leak from a previous login build.
        if ("login".equals(key)) {
            eventInfo.setChannelAlter(getChannelAlter());
        } else {
            eventInfo.setChannelAlter(null);
        }
        // An exception here skips the rest of this block, so those fields keep the values from the
        // previous event.
        try {
            eventInfo.setDeviceKey(AppInfoUtil.getDeviceKey(context));
            eventInfo.setRamLeft(DeviceInfoCollector.getRamLeft(context));
            eventInfo.setMsaOAID(getMsaOAID());
            eventInfo.setEmulator(TjEventManager.requireInstance().getEmulator());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each cloud value, when present, replaces the local one in the cloud field, while the
        // local field keeps the device's own value. Example: local imei "L" with cloud imei "C"
        // gives imei "L" and cloudImei "C".
        try {
            // 本地数据
            String imei = eventInfo.getImei();
            String oaid = eventInfo.getMsaOAID();
            String deviceKey = eventInfo.getDeviceKey();

            // 云数据
            String cloudImei = getCloudImei();
            if (!TextUtils.isEmpty(cloudImei)) {
                imei = cloudImei;// 使用云数据
            }
            eventInfo.setCloudImei(imei);

            String cloudOaid = getCloudMsaOAID();
            if (!TextUtils.isEmpty(cloudOaid)) {
                oaid = cloudOaid;// 使用云端oaid
            }
            eventInfo.setCloudMsaOAID(oaid);

            String cloudDeviceKey = getCloudDeviceKey();
            // Status 1 marks that the cloud device key was used and 0 that the local key was
            // copied instead.
            if (!TextUtils.isEmpty(cloudDeviceKey)) {
                deviceKey = cloudDeviceKey;// 使用cloudDeviceKey
                eventInfo.setDeviceKeyStatus(1);
            } else {
                eventInfo.setDeviceKeyStatus(0);
            }
            eventInfo.setCloudDeviceKey(deviceKey);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        eventInfo.setExtInfo(extInfo);
        // 用户动作、排行与心跳事件使用毫秒，其余事件使用秒
        long tjRecTime = System.currentTimeMillis();
        // User actions, the two rank events and online_v2 keep milliseconds, and all others are
        // divided down to seconds. Example: 12345678 ms is sent as 12345 for login but as 12345678
        // for online_v2.
        if ("smsdk_user_action".equals(key)) {
            // The counter grows only for user-action events and is never reset here; its value is
            // written into the event's ext info.
            tjReceiveCount = tjReceiveCount + 1;
            eventInfo.getExtInfo().setTjReceiveEventNumber(String.valueOf(tjReceiveCount));
            debugLog("user action number：" + eventInfo.getExtInfo().getUserActionEventNumber());
            debugLog("tj action number：" + tjReceiveCount);
        } else if (!"role_rank".equals(key)
                && !"castle_rank".equals(key)
                && !"online_v2".equals(key)) {
            tjRecTime = tjRecTime / 1000;
        }
        eventInfo.getExtInfo().setTjReceiveTime(String.valueOf(tjRecTime));

        return eventInfo;
    }

    /**
     * Only reads the refresh setting from TjConfig and logs when it is on; the event key is used
     * only for the log line.
     */
    private boolean shouldRefreshDeviceInfo(String key) {
        boolean flag = TjConfig.getInstance().isRefreshEnabled();
        if (flag) {
            TjLog.log("-------------------refresh DeviceInfo, eventKey:" + key);
        }
        return flag;
    }

    //设备唯一标识
    private final String deviceCodeKey = Md5Util.md5("bigdata_tj_device_code");

    /***
     * 优先读取已保存的设备码，没有则重新生成并保存
     */
    private void generateDeviceCode() {
        // The device code is computed at most once per install and then reused from shared
        // preferences, so it stays stable even if the identifiers later change.
        String mac = "";
        String imei = "";
        String imsi = "";
        // Device data is collected before the saved code is checked, so every call refreshes
        // deviceInfo even when the code itself is reused.
        initDeviceInfo(context);

        // The preference key is a fixed hash, and a non-empty saved value wins over any new
        // computation.
        String savedCode = LocalStorageTj.getInstance(context).getString(deviceCodeKey, "");
        if (!TextUtils.isEmpty(savedCode)) {
            setDeviceCode(savedCode);
            return;
        }

        if (deviceInfo != null) {
            mac = deviceInfo.getMac();
            imei = deviceInfo.getImei();
            // Fallback order for the imei part: the real imei, then the md5 of the android id,
            // then the md5 of the OAID. The imsi part falls back to the md5 of the serial number.
            if (TextUtils.isEmpty(imei) && !TextUtils.isEmpty(deviceInfo.getAndroidId())) {
                imei = Md5Util.md5(deviceInfo.getAndroidId());
            }

            // 取不到imei则使用oaid
            if (TextUtils.isEmpty(imei) && !TextUtils.isEmpty(getMsaOAID())) {
                imei = Md5Util.md5(getMsaOAID());
            }

            // 取不到imsi则使用序列号
            imsi = deviceInfo.getImsi();
            if (TextUtils.isEmpty(imsi) && !TextUtils.isEmpty(deviceInfo.getSerialNumber())) {
                imsi = Md5Util.md5(deviceInfo.getSerialNumber());
            }
        }
        // The three parts are concatenated and hashed again. Example: mac "m", imei "" with
        // android id "a", and imsi "s" give md5("m" + md5("a") + "s").
        String code = mac + imei + imsi;
        code = Md5Util.md5(code);
        setDeviceCode(code);
        // Persisting the code makes the saved-value branch above win from now on.
        LocalStorageTj.getInstance(context).putString(deviceCodeKey, code);
    }

    /**
     * Cached after the first non-empty lookup; an empty result is looked up again on the next
     * call.
     */
    private String getAppVersion() {
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = SdkInfoUtil.getAppVersion(context);
        }
        return appVersion;
    }

    /**
     * 上报崩溃信息
     *
     * @param crashType
     * @param crashContent
     */
    public void reportCrash(String crashType, String crashContent) {
        // Crash events force a device-info refresh when it is enabled and go through the normal
        // cached, encrypted send path.
        ZendaNixTjExtInfo extInfo = new ZendaNixTjExtInfo();
        extInfo.setCrashType(crashType);
        extInfo.setCrashContent(crashContent);
        String json = EventJsonBuilder.toJson(
                buildEventInfo("crash", extInfo));
        sendEventData("crash", json);
    }

    /**
     * 激活事件上报
     */
    public void reportActivate(ZendaNixTjEventInfo event) {
        // Activation is sent at most until the device is registered. It may be parked in
        // pendingActivateEvent and replayed later by fetchOaid's callback or by a login event.
        logMessage("activate");
        // Once device_id is stored, every later activation is dropped as a duplicate.
        if (!isDeviceUnregistered(context)) {
            debugLog("activate duplication");
            return;
        }

        // The wait check runs only when nothing is parked. A replay passes in the parked event, so
        // pendingActivateEvent is non-null and the event is sent even if the OAID is still
        // missing.
        if (pendingActivateEvent == null) {
            boolean waitForOaid = (!isOaidFinished() && TextUtils.isEmpty(getMsaOAID()));
            debugLog("TjSdk.oaidInit:" + TjConfig.oaidInitialized);
            debugLog("isFinishOAID():" + isOaidFinished());
            debugLog("isSupportOAID():" + isOaidSupported());
            debugLog("getMsaOAID():" + getMsaOAID());
            if (waitForOaid) {
                pendingActivateEvent = event;
                debugLog("activate delay for oaid");
                return;
            }
        }
        // This flag is turned into device_id by markDeviceRegistered on the next successful send
        // or flush, which is what stops later activations.
        LocalStorageTj.getInstance(context).putString("tj_event_activate", "1");
        String eventKey = "activate";
        ZendaNixTjExtInfo extInfo = null;
        if (event != null) {
            extInfo = event.getExtInfo();
        }
        String json = EventJsonBuilder.toJson(buildEventInfo(eventKey, extInfo));
        sendEventData(eventKey, json);
    }


    /**
     * 用户动作数据上报
     */
    public void reportUserAction(ZendaNixTjEventInfo event) {
        // User actions go to the log file path rather than the event cache, and nothing happens
        // unless the sdk id is supported.
        if (!isSdkSupported) {
            return;
        }
        String json = EventJsonBuilder.toJson(buildEventInfo(event.getEventKey(), event.getExtInfo()));
        uploadLogFile(event.getEventKey(), json, true);
    }

    /**
     * Empty data adds no line to the log and only asks for the collected file to be uploaded now.
     */
    public void uploadUserActions() {
        if (!isSdkSupported) {
            return;
        }
        uploadLogFile("smsdk_user_action_upload_now", "", true);
    }

    /**
     * Rank events first copy role and user ids into the singleton so that buildEventInfo includes
     * them. Empty core user or open id values do not overwrite the stored ones, while role ids are
     * copied even when null.
     */
    public synchronized void reportRankEvent(ZendaNixTjEventInfo event) {
        String eventKey = event.getEventKey();
        if ("role_rank".equals(eventKey)
                || "castle_rank".equals(eventKey)) {
            requireInstance().setRoleLoginOpenId(event.getRoleLoginOpenId());
            requireInstance().setRoleLoginCoreUser(event.getRoleLoginCoreUser());
            if (!TextUtils.isEmpty(event.getCoreUser())) {
                requireInstance().setCoreUser(event.getCoreUser());
            }
            if (!TextUtils.isEmpty(event.getOpenId())) {
                requireInstance().setOpenId(event.getOpenId());
            }
        }
        String json = EventJsonBuilder.toJson(buildEventInfo(event.getEventKey(), event.getExtInfo()));
        sendData(event.getEventKey(), json, false);
    }

    /**
     * 上报事件
     *
     * @param
     */
    public synchronized void reportEvent(ZendaNixTjEventInfo event) {
        // Login and role events update the identity fields that buildEventInfo reads, so those
        // updates must come before the event is built. Logout clears the identity only after its
        // own event has been built.
        String eventKey = event.getEventKey();
        if ("register".equals(eventKey)
                || "login".equals(eventKey)) {
            requireInstance().setLoginAccount(event.getLoginAccount());
            requireInstance().setCoreUser(event.getCoreUser());
            requireInstance().setOpenId(event.getOpenId());
            // Login is the one place where channel alter, login time and the emulator flag are
            // taken from the event.
            if ("login".equals(eventKey)) {
                requireInstance().setChannelAlter(event.getChannelAlter());

                // Login time is stored in milliseconds as a string.
                requireInstance().setLoginTime(String.valueOf(System.currentTimeMillis()));

                requireInstance().setEmulator(event.getEmulator());
                //登陆时补报暂存的激活事件
                if (pendingActivateEvent != null) {
                    reportActivate(pendingActivateEvent);
                    pendingActivateEvent = null;
                }
            }
        } else if ("role_login".equals(eventKey)
                || "role_create".equals(eventKey)
                || "role_rank".equals(eventKey)
                || "castle_rank".equals(eventKey)) {
            requireInstance().setRoleLoginOpenId(event.getRoleLoginOpenId());
            requireInstance().setRoleLoginCoreUser(event.getRoleLoginCoreUser());
            if (!TextUtils.isEmpty(event.getCoreUser())) {
                requireInstance().setCoreUser(event.getCoreUser());
            }
            if (!TextUtils.isEmpty(event.getOpenId())) {
                requireInstance().setOpenId(event.getOpenId());
            }
            // A role_login with a positive castle rank also sends a castle_rank clone first.
            // Example: "3" sends castle_rank and then role_login, while "", "0" or "abc" send only
            // role_login.
            if ("role_login".equals(eventKey)) {
                String castleRank = event.getExtInfo().getCastleRank();
                int rank = 0;
                try {
                    if (!TextUtils.isEmpty(castleRank)) {
                        rank = Integer.parseInt(castleRank);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (rank > 0) {
                    // 城堡等级大于0时同时上报城堡排行
                    ZendaNixTjEventInfo cloned = event.myClone();
                    if (cloned != null) {
                        cloned.setEventKey("castle_rank");
                        reportRankEvent(cloned);
                    }
                }
            }
        }
        // Every event, including the logout below, is built with the identity as it stands at this
        // point.
        String json = EventJsonBuilder.toJson(buildEventInfo(event.getEventKey(), event.getExtInfo()));
        sendEventData(event.getEventKey(), json);

        // Clearing comes after the send, so the logout event still carries the account that is
        // logging out.
        if ("logout".equals(eventKey)) {
            requireInstance().setRoleLoginOpenId(null);
            requireInstance().setRoleLoginCoreUser(null);
            requireInstance().setLoginAccount(null);
            requireInstance().setCoreUser(null);
            requireInstance().setOpenId(null);
            requireInstance().setLoginTime(null);
        }
    }


    /**
     * Events enter the send pipeline as first attempts, which means they are encrypted and cached.
     */
    private void sendEventData(String key, String regJson) {
        sendData(key, regJson, false);
    }

    private void sendData(String key, String data, boolean retried) {
        sendDataWithRetry(key, data, retried, TjConstants.SendType.EVENT);
    }

    /**
     * Sends one event asynchronously with at most two attempts. On a first attempt (retried false)
     * the plain JSON is encrypted and given a new hashed key; on a retry, key and data are already
     * in that stored form.
     */
    private void sendDataWithRetry(final String key, final String data, final boolean retried, final String transmit) {
        if (!TextUtils.isEmpty(data)) {
            String finalKey = key;
            String finalData = data;
            // Encryption and key creation happen only here, so cached and retried payloads are
            // never encrypted twice.
            if (!retried) {
                debugLog(data);
                finalData = CryptoUtil.encrypt(data);
                //首次发送时生成新的缓存键
                finalKey = Md5Util.md5(key + "-" + System.currentTimeMillis());

                // Heartbeats are never cached, so a lost online_v2 is not resent from the cache.
                if (!"online_v2".equals(key)) {
                    //心跳事件不写入缓存
                    cacheEvent(finalKey, finalData);
                    debugLog("非心跳事件，写入文件");
                }
            }
            //记录本次发送
            incrementRetryCount(finalKey);
            String sendKey = finalKey;
            String sendPayload = finalData;
            // The request runs on NetworkExecutor, and both callbacks run on whatever thread
            // NetworkSender uses.
            NetworkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String status = NetworkSender.send(sendPayload, transmit, new NetworkSender.Callback() {
                        @Override
                        public void onSuccess() {
                            //当前事件发送成功，移除缓存并取出下一条未发送的数据
                            sendCachedEvent(sendKey, transmit);
                        }

                        @Override
                        public void onFailure() {
                            // After the first failure the count is 1, so one retry is made. If
                            // that fails too, the count is 2 and is reset to 0, which leaves the
                            // entry in the cache for a later flush or success chain.
                            int retryCount = getRetryCount(sendKey);
                            debugLog(sendKey + ", onFailure " + retryCount);
                            if (retryCount >= maxRetryCount) {
                                resetRetryCount(sendKey);
                            } else {
                                sendDataWithRetry(sendKey, sendPayload, true, transmit);
                            }
                        }
                    });
                    debugLog(sendKey + ", " + status);
                }
            });
        } else {
            // Empty data is only logged and never sent or cached.
            logMessage(key + ", data:" + data);
        }
    }

    // log data
    private void uploadLogFile(String key, String data, boolean uploadNow) {
        // A non-empty line gets CRLF appended so that entries in the text log stay one per line;
        // empty data appends nothing.
        if (TextUtils.isEmpty(data)) {
            data = "";
        } else {
            data = data + "\r\n";
        }
        debugLog(data);

        String finalData = data;
        // File and upload work runs on LogUploadExecutor, so the caller does not wait, and a
        // failure is only logged.
        LogUploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String status = FileStorage.upload(context,
                        "ZendanixUserActionTjLog.txt", "ZendanixUserActionTjLog.zip",
                        finalData, uploadNow, TjConstants.SendType.USER_ACTION, new NetworkSender.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure() {
                                debugLog("upload fail");
                            }
                        });
                debugLog(key + "," + status);
            }
        });
    }

    /**
     * 获取统计发送次数标记
     *
     * @param key
     * @return
     */
    synchronized private int getRetryCount(String key) {
        // An absent key counts as 0, meaning the entry is not in flight.
        return retryCounts.optInt(key, 0);
    }

    /**
     * 发送次数加一
     *
     * @param key
     */
    synchronized private void incrementRetryCount(String key) {
        // Synchronized with the other retry-map methods, so two threads cannot both read the same
        // count and lose an increment.
        int retryCount = getRetryCount(key);
        retryCount = retryCount + 1;
        try {
            retryCounts.put(key, retryCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A count of 0 makes the cached entry eligible for loadNextCachedEvent again.
     */
    synchronized private void resetRetryCount(String key) {
        try {
            retryCounts.put(key, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //未发送成功事件的缓存文件
    private final String cacheFileName = Md5Util.md5("ZendanixTjData");

    /**
     * Read-modify-write of the whole cache file. It is synchronized on the instance, like
     * loadNextCachedEvent's block, so an add and a remove never interleave and lose an entry.
     */
    synchronized private void cacheEvent(String key, String data) {
        boolean res = false;
        //append current data
        String content = FileStorage.read(context, cacheFileName);
        try {
            JSONObject entry = null;
            if (TextUtils.isEmpty(content)) {
                entry = new JSONObject();
            } else {
                entry = new JSONObject(content);
            }
            entry.put(key, data);
            String newData = entry.toString();
            res = FileStorage.write(context, cacheFileName, newData);
            //写入缓存后将此事件的发送次数清零
            resetRetryCount(key);
            if (res) {
                debugLog(key + ",write success");
            } else {
                debugLog(key + ",write fail");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 发送缓存中未发送的事件
     */
    public void flushCachedEvents() {
        // A null key removes nothing and only starts the first eligible cached entry, which then
        // chains through the rest on success.
        sendCachedEvent(null, TjConstants.SendType.EVENT);
    }

    /**
     * 移除已发送成功的事件，并发送下一条缓存事件
     *
     * @param key
     */
    synchronized private void sendCachedEvent(String key, String transmit) {
        // Every success callback and every flush first promotes a pending activation flag to
        // device_id, even when the send that succeeded was a different event.
        markDeviceRegistered();

        // The result is never null; when no eligible entry exists, its key is empty and the check
        // below stops here.
        PendingEvent pend = loadNextCachedEvent(key);

        if (pend == null) {
            return;
        }
        if (TextUtils.isEmpty(pend.getKey()) || TextUtils.isEmpty(pend.getData())) {
            return;//非法数据不参与发送
        }
        // Status 0 is set only when an entry was found; the entry is resent as a retry so it is
        // not encrypted or cached again.
        if (pend.getStatus() == 0) {
            sendDataWithRetry(pend.getKey(), pend.getData(), true, transmit);
        }
    }

    /**
     * 从缓存中移除指定事件，并取出一条未在发送中的事件
     *
     * @param key
     */
    private PendingEvent loadNextCachedEvent(String key) {
        // Removes the finished entry (if any), rewrites the file, and returns the first remaining
        // entry that is not in flight. Parse or IO errors are caught and give an empty
        // PendingEvent.
        PendingEvent pending;
        synchronized (this) {
            pending = new PendingEvent();
            String content = FileStorage.read(context, cacheFileName);
            try {
                JSONObject entry;
                if (TextUtils.isEmpty(content)) {
                    entry = new JSONObject();
                } else {
                    entry = new JSONObject(content);
                }
                if (entry.length() > 0) {
                    // The file is rewritten only when the key was actually present, so an unknown
                    // or null key leaves the file untouched.
                    if (key != null && entry.remove(key) != null) {
                        if (FileStorage.write(context, cacheFileName, entry.toString())) {
                            debugLog(key + ", remove success");
                        } else {
                            debugLog(key + ", remove fail");
                        }
                    }
                    // Takes the first key the iterator yields whose retry count is 0; keys with a
                    // count above 0 are being sent already and are skipped.
                    Iterator<String> iterator = entry.keys();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        if (getRetryCount(next) == 0) {
                            pending.setKey(next);
                            pending.setData(entry.optString(next));
                            pending.setStatus(0);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return pending;
    }

    /**
     * Moves the activation marker to device_id only when the marker is set, which makes
     * isDeviceUnregistered false from then on.
     */
    private void markDeviceRegistered() {
        try {
            String activateFlag = LocalStorageTj.getInstance(context).getString("tj_event_activate", "");
            if (!TextUtils.isEmpty(activateFlag)) {
                LocalStorageTj.getInstance(context).putString("tj_event_activate", "");
                LocalStorageTj.getInstance(context).putString("device_id", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores account and core user, sends an online_v2 heartbeat, and triggers an immediate
     * user-action upload.
     */
    public void onLogin(String loginAccount, String platform, String coreUserId) {
        this.loginAccount = loginAccount;
        this.coreUser = coreUserId;
        onlineEventKey = "online_time_" + loginAccount;
        sendOnlineStart("start", onlineEventKey);
        uploadUserActions();
    }

    private String onlineEventKey = "online_time_";

    /**
     * Builds a new event that holds only the online_v2 key. reportRankEvent sends it uncached and
     * with a millisecond timestamp.
     */
    private void sendOnlineStart(String key, String onlineEventKey) {
        ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
        event.setEventKey("online_v2");
        reportRankEvent(event);
    }


    //在线时长心跳
    private OnlineTimer onlineTimer;

    /**
     * Any running timer is stopped first, so repeated calls keep a single heartbeat. The
     * OnlineTimer object is reused across restarts.
     */
    public void startOnlineTimer() {
        stopOnlineTimer();

        if (onlineTimer == null) {
            onlineTimer = new OnlineTimer();
        }

        onlineTimer.start(new TimerCallback() {
            @Override
            public void onTick(long seconds) {
                // Each tick sends a heartbeat and flushes collected user actions.
                sendOnlineStart("run", onlineEventKey);
                uploadUserActions();
            }

            @Override
            public void onFinish(long seconds) {
            }
        });
    }

    public void stopOnlineTimer() {
        if (onlineTimer != null) {
            onlineTimer.stop();
        }
    }

    /**
     * Stops the heartbeat timer; cached events stay in their file.
     */
    public void destroy() {
        stopOnlineTimer();
    }

    /**
     * Sets up the base tracker and then calls each tracker's setup; nothing here reads config or
     * media params.
     */
    public void initAnalytics(String channelCode) {
        initBaseModule();
        // 快手
        KuaiShouTracker.setup();
        // uc联运
        UcTracker.setup();
        // 头条
        TouTiaoTracker.trackEvent("be_null", true);
        // 拼多多
        PinDuoDuoTracker.setup();
        // 百度动态转化
        BaiduActionTracker.init();
    }

    /**
     * The channel code is passed on to the WxTracker and BaiduActionTracker setters.
     */
    public void initAnalyticsExtra(String channelCode) {
        GdtTracker.initExtra();
        TouTiaoTracker.initExtra();
        WxTracker.setChannel(channelCode);
        BaiduActionTracker.setChannel(channelCode);
    }


    /**
     * When media reporting is disabled for the payment, only a payment_intercept event is sent to
     * the statistics server and no tracker sees the amount.
     */
    public void reportPayment(ZendaNixTjEventInfo event) {
        boolean enableReport = event.getExtInfo().isEnableReportMedia();
        TjLog.log("enableReport:" + enableReport);
        if (!enableReport) {
            String json = EventJsonBuilder.toJson(buildEventInfo("payment_intercept", event.getExtInfo()));
            sendEventData("payment_intercept", json);
            return;
        }
        // The same amount goes unchanged to every tracker, and it is first stored through
        // setPaymentMoney.
        int money = event.getExtInfo().getMoney();
        // 设置支付金额参数
        setPaymentMoney(money);

        // 快手
        KuaiShouTracker.reportMoney(money);
        // uc联运
        UcTracker.reportMoney(money);
        // 头条
        TouTiaoTracker.reportPayment("be_null", "be_null", "be_null", 1, "be_null", "¥", true, money);
        // 拼多多
        PinDuoDuoTracker.reportMoney(money);
        // 微信
        WxTracker.reportPayment(money, event.getExtInfo().getOrderId());
        // 百度动态转化
        BaiduActionTracker.reportMoney(money);
    }

    /**
     * Passes the role id and server id from the event's ext info to the trackers; nothing is sent
     * to the statistics server.
     */
    public void reportRoleInfo(ZendaNixTjEventInfo event) {
        //头条角色信息
        TouTiaoTracker.setRoleId(event.getExtInfo().getRoleId());
        // 微信
        WxTracker.setServerId(event.getExtInfo().getServerId());

    }

    public void applicationInit(Context context) {
    }

    public void initAnalyticsEmpty() {
    }

    public void onEventNoop(ZendaNixTjEventInfo event) {
    }

    /**
     * A value that is null or not an integer becomes 0. Example: "12" gives 12, while "abc" gives
     * 0.
     */
    public void setPlatformCode(String platformCode) {
        int code = 0;
        try {
            code = Integer.parseInt(platformCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TouTiaoTracker.setCode(code);
    }

    // 初始化优量汇基础统计
    public void initBaseModule() {
        // Uses the context the singleton was built with, not the one passed to any other method.
        GdtTracker.initBase(this.context);
    }

    //设置支付金额参数
    public void setPaymentMoney(int money) {
        GdtTracker.setPaymentMoney(this.context, money);
    }

    /**
     * The packet id is checked as a decimal string. Example: 120900 ends with "0900" and gives
     * true, while 900 gives "900" and false; an id of 0 is always false.
     */
    public boolean isPacket900(Context context) {
        int packetId = ConfigReader.getInt(context, "ZENDANIX_PACKET_ID", 0);
        if (packetId != 0) {
            String str = String.valueOf(packetId);
            if (str.endsWith("0900")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no media param is stored or when it is not valid JSON, so callers must
     * check for null.
     */
    public JSONObject getMediaParamJson() {
        String mediaParam = TjEventManager.requireInstance().getMediaParam();
        if (!TextUtils.isEmpty(mediaParam)) {
            try {
                return new JSONObject(mediaParam);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same contract as getMediaParamJson, but for the config param string that the media-param
     * response stores.
     */
    public JSONObject getConfigParamJson() {
        String configParam = TjEventManager.requireInstance().getConfigParam();
        if (!TextUtils.isEmpty(configParam)) {
            try {
                return new JSONObject(configParam);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    //百度动态转化
    public void initBaiduAction(Context context) {
        // Runs at most one successful init. Local config is tried first and media params second;
        // if both lack a usable id or key, the flag stays false and a later call tries again.
        if (baiduInited) {
            return;
        }
        // 优先使用本地配置
        boolean enabled = isThirdPartyEnabled(context);
        if (enabled) {
            long idLong = ConfigReader.getLong(context, "BAIDU_ACTION_SDK_ID", 0L);
            String secretKey = ConfigReader.getString(context, "BAIDU_ACTION_SECRET_KEY", "");
            // Both a nonzero id and a non-empty secret are needed; with only one of them, no init
            // happens.
            if (idLong != 0 && !TextUtils.isEmpty(secretKey)) {
                BaiduActionTracker.init(context, idLong, secretKey);
                baiduInited = true;
            }
        }
        // 取不到本地配置，就取服务端接口返回的配置值
        if (!baiduInited) {
            JSONObject mediaObject = getMediaParamJson();
            if (mediaObject != null) {
                long idLong = mediaObject.optLong("BAIDU_ACTION_SDK_ID", 0L);
                String secretKey = mediaObject.optString("BAIDU_ACTION_SECRET_KEY", "");
                if (idLong != 0 && !TextUtils.isEmpty(secretKey)) {
                    BaiduActionTracker.init(context, idLong, secretKey);
                    baiduInited = true;
                }
            }
        }

    }

    /**
     * 第三方统计初始化
     */
    public void initThirdParties(Context context) {
        // Each tracker follows the same pattern: skip if already initialised, try local config,
        // then fall back to media params. A flag is set only after a successful init call.
        TjLog.log("thirdInitInApplication() delayMode:" + TjConfig.delayMode);
        boolean enabled = isThirdPartyEnabled(context);
        JSONObject mediaObj = getMediaParamJson();
        // UC联运SDK
        if (!ucInited) {
            // 优先使用本地配置
            if (enabled) {
                String appId = ConfigReader.getString(context, "UC_APP_ID", "");
                String appName = ConfigReader.getString(context, "UC_APP_NAME", "");
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appName)) {
                    UcTracker.init(context, appId, appName);
                    ucInited = true;
                }
            }
            // 取不到本地配置，就取服务端接口返回的配置值
            if (!ucInited && mediaObj != null) {
                String appId2 = mediaObj.optString("UC_APP_ID", "");
                String appName2 = mediaObj.optString("UC_APP_NAME", "");
                if (!TextUtils.isEmpty(appId2) && !TextUtils.isEmpty(appName2)) {
                    UcTracker.init(context, appId2, appName2);
                    ucInited = true;
                }
            }

        }
        // 优量汇SDK
        if (!gdtInited) {
            // 优先使用本地配置
            if (enabled) {
                String setId = ConfigReader.getString(context, "GDT_USER_ACTION_SET_ID", "");
                String secretKey = ConfigReader.getString(context, "GDT_APP_SECRET_KEY", "");
                if (!TextUtils.isEmpty(setId) && !TextUtils.isEmpty(secretKey)) {
                    GdtTracker.initWithType(context, setId, secretKey, "gdt");
                    gdtInited = true;
                }
            }
            // 取不到本地配置，就取服务端接口返回的配置值
            if (!gdtInited && mediaObj != null) {
                String setId2 = mediaObj.optString("GDT_USER_ACTION_SET_ID", "");
                String secretKey2 = mediaObj.optString("GDT_APP_SECRET_KEY", "");
                if (!TextUtils.isEmpty(setId2) && !TextUtils.isEmpty(secretKey2)) {
                    GdtTracker.initWithType(context, setId2, secretKey2, "gdt");
                    gdtInited = true;
                }
            }

        }
        // 微信SDK
        if (!wxInited) {
            // 优先使用本地配置
            if (enabled) {
                // The second set id and key use GdtTracker.initWithType with type "wx" rather than
                // a separate tracker class.
                String setId = ConfigReader.getString(context, "WX_USER_ACTION_SET_ID", "");
                String secretKey = ConfigReader.getString(context, "WX_APP_SECRET_KEY", "");
                if (!TextUtils.isEmpty(setId) && !TextUtils.isEmpty(secretKey)) {
                    GdtTracker.initWithType(context, setId, secretKey, "wx");
                    wxInited = true;
                }
            }
            // 取不到本地配置，就取服务端接口返回的配置值
            if (!wxInited && mediaObj != null) {
                String setId2 = mediaObj.optString("WX_USER_ACTION_SET_ID", "");
                String secretKey2 = mediaObj.optString("WX_APP_SECRET_KEY", "");
                if (!TextUtils.isEmpty(setId2) && !TextUtils.isEmpty(secretKey2)) {
                    GdtTracker.initWithType(context, setId2, secretKey2, "wx");
                    wxInited = true;
                }
            }

        }
        // 拼多多SDK
        if (!pinDuoDuoInited) {
            // 优先使用本地配置
            if (enabled) {
                String appId = ConfigReader.getString(context, "PIN_DUO_DUO_APP_ID", "");
                String secretKey = ConfigReader.getString(context, "PIN_DUO_DUO_APP_KEY", "");
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secretKey)) {
                    PinDuoDuoTracker.init(context, appId, secretKey);
                    pinDuoDuoInited = true;
                }
            }
            // 取不到本地配置，就取服务端接口返回的配置值
            if (!pinDuoDuoInited && mediaObj != null) {
                String appId2 = mediaObj.optString("PIN_DUO_DUO_APP_ID", "");
                String secretKey2 = mediaObj.optString("PIN_DUO_DUO_APP_KEY", "");
                if (!TextUtils.isEmpty(appId2) && !TextUtils.isEmpty(secretKey2)) {
                    PinDuoDuoTracker.init(context, appId2, secretKey2);
                    pinDuoDuoInited = true;
                }
            }
        }
    }

    /**
     * Tracker setups run in order inside one try block, so an exception in one skips all the later
     * ones, including the start calls.
     */
    public void initChannelSdks(ZendaNixTjEventInfo event) {
        try {
            //头条
            initTouTiao();
            boolean enabled = isThirdPartyEnabled(context);
            JSONObject mediaObj = getMediaParamJson();
            //900号包体头条
            if (isPacket900(context)) {
                if (!touTiaoInited) {
                    // 优先使用本地配置
                    if (enabled) {
                        String touTiaoId = ConfigReader.getString(context, "TOU_TIAO_ID", "");
                        TjLog.log("900号包体头条参数:" + touTiaoId);
                        if (!TextUtils.isEmpty(touTiaoId)) {
                            TouTiaoTracker.init(context, touTiaoId);
                            touTiaoInited = true;
                        }
                    }
                    // 取不到本地配置，就取服务端接口返回的配置值
                    if (!touTiaoInited && mediaObj != null) {
                        String touTiaoId = mediaObj.optString("TOU_TIAO_ID", "");
                        TjLog.log("900号头条接口找回参数:" + touTiaoId);
                        if (!TextUtils.isEmpty(touTiaoId)) {
                            TouTiaoTracker.init(context, touTiaoId);
                            touTiaoInited = true;
                        }
                    }
                }
            }
            //快手
            if (!kuaiShouInited) {
                // 优先使用本地配置
                if (enabled) {
                    String appId = ConfigReader.getString(context, "KUAI_SHOU_APP_ID", "");
                    String appName = ConfigReader.getString(context, "KUAI_SHOU_APP_NAME", "");
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appName)) {
                        KuaiShouTracker.init(context, appId, appName);
                        kuaiShouInited = true;
                    }
                }
                // 取不到本地配置，就取服务端接口返回的配置值
                if (!kuaiShouInited && mediaObj != null) {
                    String appId2 = mediaObj.optString("KUAI_SHOU_APP_ID", "");
                    String appName2 = mediaObj.optString("KUAI_SHOU_APP_NAME", "");
                    if (!TextUtils.isEmpty(appId2) && !TextUtils.isEmpty(appName2)) {
                        KuaiShouTracker.init(context, appId2, appName2);
                        kuaiShouInited = true;
                    }
                }
            }
            //UC联运
            UcTracker.start();
            //微信SDK
            WxTracker.start(context);
            //百度动态转化
            BaiduActionTracker.start(context);
            BaiduActionTracker.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The server config id is used only when both it and the local id are non-empty. Otherwise the
     * local id is used, but only after a media-param request has been made, and the first such
     * call makes that request and returns without init.
     */
    public void initTouTiao() {
        boolean enabled = isThirdPartyEnabled(context);
        JSONObject configObj = getConfigParamJson();
        //头条
        if (!touTiaoInited) {
            //头条接口参数
            if (configObj != null) {
                String touTiaoId = configObj.optString("TOU_TIAO_ID", "");
                TjLog.log("头条接口参数:" + touTiaoId);
                //接口参数和包体参数同时存在时才使用接口参数
                String touTiaoIdLocal = ConfigReader.getString(context, "TOU_TIAO_ID", "");
                // Example: server id "s" with local id "l" inits with "s"; server id "s" with
                // local id "" does not init here.
                if (!TextUtils.isEmpty(touTiaoId) && !TextUtils.isEmpty(touTiaoIdLocal)) {
                    TouTiaoTracker.init(context, touTiaoId);
                    touTiaoInited = true;
                }
            }
            if (!touTiaoInited && enabled) {
                // After the request, the response handler calls initOaidLooper, which re-enters
                // this method and reaches this branch.
                if (mediaParamReceived || mediaParamRequested) {
                    String touTiaoId = ConfigReader.getString(context, "TOU_TIAO_ID", "");
                    TjLog.log("头条包体参数:" + touTiaoId);
                    if (!TextUtils.isEmpty(touTiaoId)) {
                        TouTiaoTracker.init(context, touTiaoId);
                        touTiaoInited = true;
                    }
                } else {
                    // The flag is set before the request, so a second call before the response
                    // uses the local id instead of requesting again. It is set even when
                    // requestMediaParam returns early for an unsupported sdk id.
                    mediaParamRequested = true;
                    requestMediaParam(context, this.getGameId(), this.getPackageId());
                }
            }
        }
    }

    /**
     * GDT init happens only when the ext info key is "third_gdt_init"; any other event, or a
     * missing ext info, is ignored through the catch.
     */
    public void initGdt(ZendaNixTjEventInfo eventInfo) {
        try {
            if (eventInfo != null) {
                if ("third_gdt_init".equals(eventInfo.getExtInfo().getKey())) {
                    GdtTracker.init(context, eventInfo.getGdtUserActionSetId(), eventInfo.getGdtAppSecretKey());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void logOaidDelay(long delayMillis) {
        TjLog.log("启动时因合规需要暂缓获取OAID");
    }

    /**
     * Runs once per process because of the static TjConfig.oaidInitialized flag. It may then block
     * the calling thread for delayMillis so that activation can wait for the OAID.
     */
    public void fetchOaid(long delayMillis) {
        // 1、Activity时机获取OAID
        if (TjConfig.oaidInitialized) {
            TjLog.log("OAID已获取，Activity时机，则不重复获取");
            return;
        }
        // The flag is set before the helper call, so a failure here is not retried by later calls.
        TjConfig.oaidInitialized = true;
        TjLog.log("Activity时机获取OAID");
        try {
            miitHelper = new MiitHelper(context, new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String oaid) {
                    TjLog.log("oaid:\n" + oaid);
                    // When the OAID arrives, it is stored, forwarded to two trackers, and any
                    // parked activation is replayed and cleared, under the lock that a login
                    // holds for its own replay, so only one of them sends it.
                    requireInstance().setOaidFinished(true);
                    requireInstance().setMsaOAID(oaid);
                    WxTracker.setOaid(context, oaid);
                    BaiduActionTracker.setOaid(context, oaid);
                    synchronized (TjEventManager.this) {
                        if (pendingActivateEvent != null) {
                            reportActivate(pendingActivateEvent);
                            pendingActivateEvent = null;
                        }
                    }
                }
            });
            // The return value is stored as oaid support; it does not mean an OAID has arrived.
            boolean support = miitHelper.getDeviceIds(context);
            requireInstance().setOaidSupported(support);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TjLog.log("oaid finished:" + requireInstance().isOaidFinished());

        // 2、在此同步等待OAID获取结果
        boolean needTmpDelay = (delayMillis > 0)
                && !requireInstance().isOaidFinished()
                && requireInstance().isDeviceUnregistered(context);
        // The wait happens only when a delay is given, no OAID has arrived yet and the device is
        // still unregistered.
        if (needTmpDelay) {
            try {
                TjLog.log("start waitting for oaid");
                // The sleep always lasts the full delay; it does not end early when the OAID
                // callback fires, and only an interrupt ends it sooner.
                Thread.sleep(delayMillis);
                TjLog.log("end waitting for oaid");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds the value from the last login event and is copied into every built event.
     */
    public int getEmulator() {
        return emulator;
    }

    public void setEmulator(int emulator) {
        this.emulator = emulator;
    }

    public void setDeviceExtra(JSONObject deviceExtra) {
        this.deviceExtra = deviceExtra;
    }

    public JSONObject getDeviceExtra() {
        return deviceExtra;
    }

    private MiitHelper miitHelper;

    /**
     * Building with no ext info refreshes the shared event object and returns its JSON without
     * sending it.
     */
    public String buildDeviceInfoEvent() {
        return EventJsonBuilder.toJson(
                buildEventInfo("device_info", null));
    }


    /**
     * Does nothing for an unsupported sdk id; otherwise the request runs on NetworkExecutor.
     */
    public void requestMediaParam(final Context context, final int gameId, final int packageId) {
        if (!isSdkSupported) {
            return;
        }
        NetworkExecutor.execute(() -> {
            doRequestMediaParam(context, gameId, packageId);
        });
    }

    /**
     * 请求媒体参数
     *
     * @param context
     * @param gameId
     * @param packageId
     */
    private void doRequestMediaParam(final Context context, int gameId, int packageId) {
        // Posts game, package and local TOU_TIAO_ID to the media-param URL. The params in the
        // response are stored as configParam, which initTouTiao reads later.
        HttpRequest<MediaParamResponse> httpRequest = new HttpRequest<>(context, new RequestBody(),
                new ResponseCallback<MediaParamResponse>() {
                    @Override
                    public void onSuccess(MediaParamResponse data) {
                        TjLog.log("获取媒体参数，接口成功");
                        try {
                            // Marked as received even when the response has no params, so
                            // initTouTiao will then fall back to the local id.
                            mediaParamReceived = true;
                            if (data != null) {
                                if (data.getParams() != null) {
                                    requireInstance().setConfigParam(data.getParams().toString());
                                }
                            }
                            //参数获取完成，初始化头条
                            initOaidLooper();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        TjLog.log("获取媒体参数，接口失败");
                        // A failure retries the TouTiao init only when initTouTiao started the
                        // request; a direct requestMediaParam call leaves it alone.
                        if (mediaParamRequested) {
                            //参数获取失败，也进行头条初始化
                            initOaidLooper();
                        }
                    }
                });
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("type", "4");
            jsonObj.put("game_id", gameId);
            jsonObj.put("package_id", packageId);
            jsonObj.put("tou_tiao_id", ConfigReader.getString(context, "TOU_TIAO_ID", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The body is built by hand as JSON; the callback above handles both outcomes.
        httpRequest.post(TjConstants.MEDIA_PARAM_URL, jsonObj.toString());
    }

    /**
     * Re-runs initTouTiao on the callback thread with a temporary Looper. It does nothing when
     * refresh is disabled or TouTiao is already initialised.
     */
    public void initOaidLooper() {
        if (!TjConfig.getInstance().isRefreshEnabled()) {
            return;
        }
        if (TouTiaoTracker.initialized || touTiaoInited) {
            return;
        }
        // Looper.prepare throws if this thread already has a Looper; the catch then skips
        // initTouTiao for this call.
        try {
            // 在当前线程上准备Looper后初始化头条
            Looper.prepare();
            initTouTiao();
            Looper.myLooper().quit();
            Looper.loop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The current certificate version is read on the calling thread, and only the network request
     * moves to NetworkExecutor.
     */
    public void requestOaidCert() {
        int currentOaidCertVer = this.getOaidCertVersion();
        NetworkExecutor.execute(() -> {
            doRequestOaidCert(currentOaidCertVer);
        });
    }

    /**
     * 请求OAID证书
     */
    private void doRequestOaidCert(int currentOaidCertVer) {
        // Sends the local certificate version with app and sdk identity, and saves the response
        // only if it is newer.
        HttpRequest<OaidCertResponse> httpRequest =
                new HttpRequest<>(context, new OaidCertRequest(), new ResponseCallback<OaidCertResponse>() {
                    @Override
                    public void onSuccess(OaidCertResponse data) {
                        onCertResponse(data);
                    }

                    public void onCertResponse(OaidCertResponse oaidCertResponse) {
                        // Example: local version 3 with a response of 4 saves the new certificate,
                        // while a response of 3 or lower is ignored.
                        if (oaidCertResponse != null && currentOaidCertVer < oaidCertResponse.getVersion()) {
                            TjLog.log("success，find new oaid cert");
                            saveOaidCert(oaidCertResponse);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        TjLog.log("check new oaid cert fail");
                    }
                });

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("oaid_cert_ver", currentOaidCertVer);
            jsonObject.put("game_id", getGameId());
            jsonObject.put("package_id", getPackageId());
            jsonObject.put("package_name", getPackageName());
            jsonObject.put("sdk_id", getSdkId());
            jsonObject.put("channel_id", getChannelId());
            // Uses the same version choice as buildEventInfo: the channel version when the sdk id
            // is supported.
            jsonObject.put("sdk_ver", isSdkSupported ? getChannelVersion() : getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        httpRequest.post(TjConstants.OAID_CERT_URL, jsonObject.toString());
    }

    /**
     * 获取本地OAID证书版本，本地未保存时读取assets中的版本
     */
    private int getOaidCertVersion() {
        // A stored version of 0 means none was saved, so the cert_version from the data.sm asset
        // is used instead; a missing or invalid asset leaves 0.
        int currentVer = LocalStorageTj.getInstance(context).getInt(
                "sp_oaid_cert_ver_key", 0);
        if (currentVer == 0) {
            try {
                String fileData = FileUtil.readAssetText(context, "data.sm");
                TjLog.log("data.sm:" + fileData);
                JSONObject certJsonObject = new JSONObject(fileData);
                currentVer = certJsonObject.optInt("cert_version", 0);
                TjLog.log("assets oaid cert version:" + currentVer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        TjLog.log("oaid cert version:" + currentVer);
        return currentVer;
    }

    /**
     * The version is always stored, but the content only when it is non-empty, so an empty content
     * keeps the previously saved certificate text.
     */
    private void saveOaidCert(OaidCertResponse oaidCertResponse) {
        if (oaidCertResponse == null) {
            return;
        }
        try {
            LocalStorageTj.getInstance(context).putInt(
                    "sp_oaid_cert_ver_key", oaidCertResponse.getVersion());
            if (!TextUtils.isEmpty(oaidCertResponse.getContent())) {
                LocalStorageTj.getInstance(context).putString(
                        "sp_oaid_cert_content_key",
                        oaidCertResponse.getContent());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always returns true, so every tracker init above always tries local config before media
     * params.
     */
    public boolean isThirdPartyEnabled(Context context) {
        return true;
    }

}
