/*
 * The OAID-certificate request: reads the answer's data into an OaidCertResponse.
 */
package mobi.zendanix.tj.model;

import org.json.JSONObject;

public class OaidCertRequest extends RequestBody {

    @Override
    public Object parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        return new OaidCertResponse(data.optInt("version", 0), data.optString("content", ""));
    }
}
