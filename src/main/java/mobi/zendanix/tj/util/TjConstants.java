/*
 * Addresses and send types of the statistics server. The base address is the system property
 * zendanix.tj.url, by default the local stand-in server.
 */
package mobi.zendanix.tj.util;

public class TjConstants {

    public static final String BASE_URL = System.getProperty("zendanix.tj.url", "http://127.0.0.1:18090");
    public static final String EVENT_URL = BASE_URL + "/tj/event";
    public static final String USER_ACTION_URL = BASE_URL + "/tj/user_action";
    public static final String MEDIA_PARAM_URL = BASE_URL + "/tj/media_param";
    public static final String OAID_CERT_URL = BASE_URL + "/tj/oaid_cert";

    public static final class SendType {
        public static final String EVENT = "event";
        public static final String USER_ACTION = "user_action";
    }
}
