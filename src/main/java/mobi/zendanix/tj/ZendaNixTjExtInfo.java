/*
 * The event-specific part of a statistics event: crash details, role fields, the coin record of a
 * user action, payment data and the receive stamps that buildEventInfo writes.
 */
package mobi.zendanix.tj;

/**
 * Holds the extra fields of one statistics event as plain values. Strings start as null, the long
 * and int fields as 0 and the flag as false until a setter runs, so a reader cannot tell an unset
 * number from a real 0.
 */
public class ZendaNixTjExtInfo implements Cloneable {

    /**
     * Read back by getKey. Each setter stores its argument as given, with no check, so a null or
     * empty key is kept unchanged.
     */
    private String key;
    private String crashType;
    private String crashContent;
    private String tjReceiveEventNumber;
    private String userActionEventNumber;
    private String tjReceiveTime;
    private String level;
    private String castleRank;
    private String roleId;
    private String roleName;
    private String area;
    private String areaId;
    private String guild;
    private String vip;
    private String serverId;
    private String orderId;
    private long roleCreateTime;
    private long levelChangeTime;
    private long totalCoin;
    private long coinTime;
    private int coinNumber;
    /**
     * Kept as an int, so a caller passing a larger amount must narrow it first.
     */
    private int money;
    private boolean enableReportMedia;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCrashType(String crashType) {
        this.crashType = crashType;
    }

    public void setCrashContent(String crashContent) {
        this.crashContent = crashContent;
    }

    public void setTjReceiveEventNumber(String tjReceiveEventNumber) {
        this.tjReceiveEventNumber = tjReceiveEventNumber;
    }

    public String getUserActionEventNumber() {
        return userActionEventNumber;
    }

    public void setUserActionEventNumber(String userActionEventNumber) {
        this.userActionEventNumber = userActionEventNumber;
    }

    public void setTjReceiveTime(String tjReceiveTime) {
        this.tjReceiveTime = tjReceiveTime;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCastleRank() {
        return castleRank;
    }

    public void setCastleRank(String castleRank) {
        this.castleRank = castleRank;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setLevelChangeTime(long levelChangeTime) {
        this.levelChangeTime = levelChangeTime;
    }

    public void setTotalCoin(long totalCoin) {
        this.totalCoin = totalCoin;
    }

    public void setCoinTime(long coinTime) {
        this.coinTime = coinTime;
    }

    public void setCoinNumber(int coinNumber) {
        this.coinNumber = coinNumber;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public boolean isEnableReportMedia() {
        return enableReportMedia;
    }

    public void setEnableReportMedia(boolean enableReportMedia) {
        this.enableReportMedia = enableReportMedia;
    }

    /**
     * Makes a field-by-field copy through Object.clone. Every field is a String or a primitive,
     * and Strings cannot change, so calling setters on the copy never touches the original. This
     * class implements Cloneable, so super.clone does not throw here, and the null branch is not
     * taken for this class itself.
     */
    public ZendaNixTjExtInfo myClone() {
        try {
            // Object.clone returns the runtime class of this object, so the cast holds for this
            // class and any subclass.
            return (ZendaNixTjExtInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
