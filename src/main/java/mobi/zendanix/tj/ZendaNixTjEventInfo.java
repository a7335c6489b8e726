/*
 * The statistics event: the identity, channel and device fields that TjEventManager.buildEventInfo
 * fills, plus the event's own ext info. EventJsonBuilder writes every field of it.
 */
package mobi.zendanix.tj;

/**
 * EventJsonBuilder reads the fields by reflection and uses each field name as its JSON key, so
 * renaming a field renames the key.
 */
public class ZendaNixTjEventInfo implements Cloneable {

    private String eventKey;
    private String sdkId;
    private String channelId;
    private String channelLabel;
    private String channelVersion;
    private String sdkVersion;
    private String sdkFullVersion;
    private String appVersion;
    private String gameName;
    private String packageName;
    private String loginAccount;
    private String loginTime;
    private String coreUser;
    private String openId;
    private String roleLoginCoreUser;
    private String roleLoginOpenId;
    private String channelInfo;
    private String channelAlter;
    private String mac;
    private String imei;
    private String imsi;
    private String deviceCode;
    private String androidId;
    private String serialNumber;
    private String model;
    private String carrierName;
    private String osVersionRelease;
    private String platform;
    private String networkType;
    private String deviceKey;
    private String msaOAID;
    private String cloudImei;
    private String cloudMsaOAID;
    private String cloudDeviceKey;
    private String gdtUserActionSetId;
    private String gdtAppSecretKey;
    /**
     * int and long fields can't be null, so EventJsonBuilder always writes them, as 0 when never
     * set, while unset String fields are left out.
     */
    private int gameId;
    private int packageId;
    private int sdkBranch;
    private int osVersion;
    private int screenWidth;
    private int screenHeight;
    private int emulator;
    private int deviceKeyStatus;
    private long ram;
    private long ramLeft;
    /**
     * Read straight from the field by EventJsonBuilder, not through getExtInfo, so a null ext info
     * is left out of the JSON unless getExtInfo ran first.
     */
    private ZendaNixTjExtInfo extInfo;

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelLabel(String channelLabel) {
        this.channelLabel = channelLabel;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSdkFullVersion(String sdkFullVersion) {
        this.sdkFullVersion = sdkFullVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getCoreUser() {
        return coreUser;
    }

    public void setCoreUser(String coreUser) {
        this.coreUser = coreUser;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRoleLoginCoreUser() {
        return roleLoginCoreUser;
    }

    public void setRoleLoginCoreUser(String roleLoginCoreUser) {
        this.roleLoginCoreUser = roleLoginCoreUser;
    }

    public String getRoleLoginOpenId() {
        return roleLoginOpenId;
    }

    public void setRoleLoginOpenId(String roleLoginOpenId) {
        this.roleLoginOpenId = roleLoginOpenId;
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

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setOsVersionRelease(String osVersionRelease) {
        this.osVersionRelease = osVersionRelease;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getMsaOAID() {
        return msaOAID;
    }

    public void setMsaOAID(String msaOAID) {
        this.msaOAID = msaOAID;
    }

    public void setCloudImei(String cloudImei) {
        this.cloudImei = cloudImei;
    }

    public void setCloudMsaOAID(String cloudMsaOAID) {
        this.cloudMsaOAID = cloudMsaOAID;
    }

    public void setCloudDeviceKey(String cloudDeviceKey) {
        this.cloudDeviceKey = cloudDeviceKey;
    }

    public String getGdtUserActionSetId() {
        return gdtUserActionSetId;
    }

    public void setGdtUserActionSetId(String gdtUserActionSetId) {
        this.gdtUserActionSetId = gdtUserActionSetId;
    }

    public String getGdtAppSecretKey() {
        return gdtAppSecretKey;
    }

    public void setGdtAppSecretKey(String gdtAppSecretKey) {
        this.gdtAppSecretKey = gdtAppSecretKey;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public void setSdkBranch(int sdkBranch) {
        this.sdkBranch = sdkBranch;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getEmulator() {
        return emulator;
    }

    public void setEmulator(int emulator) {
        this.emulator = emulator;
    }

    public void setDeviceKeyStatus(int deviceKeyStatus) {
        this.deviceKeyStatus = deviceKeyStatus;
    }

    public void setRam(long ram) {
        this.ram = ram;
    }

    public void setRamLeft(long ramLeft) {
        this.ramLeft = ramLeft;
    }

    /**
     * Never null: events built without ext info (device info, the online heartbeat) get an empty
     * one, so the receive time can always be written into it.
     */
    public ZendaNixTjExtInfo getExtInfo() {
        // Creating it here changes the event: after the first call the JSON carries an empty
        // extInfo object instead of none.
        if (extInfo == null) {
            extInfo = new ZendaNixTjExtInfo();
        }
        return extInfo;
    }

    public void setExtInfo(ZendaNixTjExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * A copy whose ext info is a copy too, so changing the clone leaves this event as it was.
     */
    public ZendaNixTjEventInfo myClone() {
        try {
            // Object.clone copies every field as is; the String and number fields are immutable,
            // so only the ext info needs its own copy.
            ZendaNixTjEventInfo copy = (ZendaNixTjEventInfo) super.clone();
            // A null ext info stays null in the copy rather than being created.
            if (extInfo != null) {
                copy.extInfo = extInfo.myClone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here and this branch
            // is not reached.
            return null;
        }
    }
}
