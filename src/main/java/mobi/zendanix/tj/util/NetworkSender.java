/*
 * Sends data to the statistics server on the caller's thread. A send counts as taken only when the
 * server answers HTTP 200 with "code" 0; post is the one HTTP client of the SDK.
 */
package mobi.zendanix.tj.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mobi.zendanix.tj.common.FileUtil;

public class NetworkSender {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Posts the text to the URL of the type and returns a status text for the log.
     */
    public static String send(String data, String type, Callback callback) {
        return send(data.getBytes(StandardCharsets.UTF_8), type, callback);
    }

    static String send(byte[] body, String type, Callback callback) {
        boolean userAction = TjConstants.SendType.USER_ACTION.equals(type);
        String status;
        try {
            String answer = post(userAction ? TjConstants.USER_ACTION_URL : TjConstants.EVENT_URL, body,
                    userAction ? "application/zip" : "text/plain; charset=utf-8");
            status = new JSONObject(answer).optInt("code", -1) == 0 ? null : "refused: " + answer;
        } catch (IOException | JSONException e) {
            status = "failed: " + e;
        }
        // Callbacks run outside the try, so their own exceptions are not taken for a failed send.
        if (status == null) {
            callback.onSuccess();
            return "sent";
        }
        callback.onFailure();
        return status;
    }

    /**
     * Returns the response text on HTTP 200 and throws otherwise, no connection included.
     */
    public static String post(String url, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            conn.setDoOutput(true);
            // Streaming mode also stops the JDK from posting a second time on a broken answer.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(FileUtil.readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
