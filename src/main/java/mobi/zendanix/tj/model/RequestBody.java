/*
 * Reads the data object of a server answer into its model; this base request gives the media
 * params (MediaParamResponse).
 */
package mobi.zendanix.tj.model;

import org.json.JSONObject;

public class RequestBody {

    /** data may be null when the answer has none. */
    public Object parse(JSONObject data) {
        return new MediaParamResponse(data == null ? null : data.optJSONObject("params"));
    }
}
