/*
 * What DeviceInfoCollector read from the device, stamped with the game and package ids. Values that
 * need a special permission (mac, imei, imsi, serial number) stay empty.
 */
package mobi.zendanix.tj.util;

/**
 * The package-private fields are filled directly by DeviceInfoCollector in the same package. Code
 * elsewhere reads them through the getters.
 */
public class DeviceInfo {

    /**
     * Starts as "" and has no setter, so only code in this package can change it.
     */
    String mac = "";
    String imei = "";
    String imsi = "";
    /**
     * Starts as "" but is overwritten by the collector, which can store null when the system holds
     * no value.
     */
    String androidId = "";
    String serialNumber = "";
    String manufacturer = "";
    String model = "";
    String carrierName = "";
    String osVersionRelease = "";
    /**
     * Fixed to "android", and no shown code changes it.
     */
    String platform = "android";
    String networkType = "";
    /**
     * The numeric API level, such as 33, while osVersionRelease holds the release name as text.
     */
    int osVersion;
    /**
     * Screen width and height are in pixels, as the display metrics report them.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Total RAM in bytes.
     */
    long ram;
    /**
     * The game and package ids are 0 until their setters run, and the collector does not set them.
     */
    private int gameId;
    private int packageId;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getMac() {
        return mac;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getOsVersionRelease() {
        return osVersionRelease;
    }

    public String getPlatform() {
        return platform;
    }

    public String getNetworkType() {
        return networkType;
    }

    public int getOsVersion() {
        return osVersion;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public long getRam() {
        return ram;
    }
}
