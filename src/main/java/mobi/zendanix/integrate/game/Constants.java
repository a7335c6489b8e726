/*
 * Role report types; each value is the statistics event key the report is sent as.
 */
package mobi.zendanix.integrate.game;

public final class Constants {

    public static final String ROLE_TYPE_ENTER_SERVER = "role_login";
    public static final String ROLE_TYPE_CREATE_ROLE = "role_create";
    public static final String ROLE_TYPE_LEVEL_UP = "role_rank";
    public static final String ROLE_TYPE_CASTLE_RANK = "castle_rank";

    private Constants() {
    }
}
