/*
 * The media params the server holds for this game and package (tracker ids and keys).
 */
package mobi.zendanix.tj.model;

import org.json.JSONObject;

public class MediaParamResponse {

    private final JSONObject params;

    public MediaParamResponse(JSONObject params) {
        this.params = params;
    }

    /** Null when the server holds none. */
    public JSONObject getParams() {
        return params;
    }
}
