/*
 * One JSON POST to the statistics server on the calling thread, through NetworkSender. The answer
 * {"code","msg","data"} goes to the callback: code 0 as the request's model read from data, any
 * other code, a bad answer or no connection (code -1) as a failure.
 */
package mobi.zendanix.tj.http;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import mobi.zendanix.tj.model.RequestBody;
import mobi.zendanix.tj.util.NetworkSender;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest<T> {

    private final RequestBody request;
    private final ResponseCallback<T> callback;

    public HttpRequest(Context context, RequestBody request, ResponseCallback<T> callback) {
        this.request = request;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void post(String url, String json) {
        int code;
        String msg;
        Object model = null;
        try {
            String text = NetworkSender.post(url, json.getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
            JSONObject answer = new JSONObject(text);
            code = answer.optInt("code", -1);
            msg = answer.optString("msg", "");
            if (code == 0) {
                model = request.parse(answer.optJSONObject("data"));
            }
        } catch (IOException | JSONException e) {
            code = -1;
            msg = String.valueOf(e.getMessage());
        }
        // Called outside the try, so an exception in the callback is not reported as a failure.
        if (code == 0) {
            callback.onSuccess((T) model);
        } else {
            callback.onFailure(code, msg);
        }
    }
}
