/*
 * A role record; its role type is the statistics event it is reported as (see Constants).
 */
package mobi.zendanix.integrate.game;

/**
 * GameMethod.saveRoleInfo copies all fields but the create time's owner into one event, which is
 * reported both as a plain event and as role info.
 */
public class RoleInfo {

    /**
     * Becomes the reported event key, normally one of the Constants values such as role_login, so
     * a wrong value reports under a different event.
     */
    private String roleType;
    /**
     * Reported as the event's roleLoginOpenId, while roleId is reported as roleLoginCoreUser as
     * well as inside the ext info.
     */
    private String openId;
    private String roleId;
    private String roleName;
    /**
     * Reported as the ext area; areaId below fills both the ext area id and the ext server id.
     */
    private String area;
    private String areaId;
    /**
     * Reported as the ext guild.
     */
    private String sociaty;
    private String vip;
    private String level;
    private String castleRank;
    /**
     * These times and the coin total are copied as given; no unit is set or checked here.
     */
    private long roleCreateTime;
    private long levelChangeTime;
    private long totalCoin;

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getSociaty() {
        return sociaty;
    }

    public void setSociaty(String sociaty) {
        this.sociaty = sociaty;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getLevel() {
        return level;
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

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getLevelChangeTime() {
        return levelChangeTime;
    }

    public void setLevelChangeTime(long levelChangeTime) {
        this.levelChangeTime = levelChangeTime;
    }

    public long getTotalCoin() {
        return totalCoin;
    }

    public void setTotalCoin(long totalCoin) {
        this.totalCoin = totalCoin;
    }
}
