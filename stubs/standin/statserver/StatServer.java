/*
 * Stand-in for the statistics server: a small working replacement on 127.0.0.1. It decrypts and
 * keeps each event, unpacks and keeps each user-action upload line, and answers media params and
 * the OAID certificate from server-data.json beside this class.
 */
package standin.statserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

import mobi.zendanix.tj.common.CryptoUtil;

public class StatServer {

    private interface Answer {
        JSONObject answer(byte[] body) throws Exception;
    }

    private final HttpServer http;
    private final JSONObject data;
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final List<String> userActions = new CopyOnWriteArrayList<>();
    private final List<JSONObject> mediaParamRequests = new CopyOnWriteArrayList<>();
    private final List<JSONObject> certRequests = new CopyOnWriteArrayList<>();

    private StatServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.data = data;
    }

    /**
     * Listens on the host and port of baseUrl until stop.
     */
    public static StatServer start(String baseUrl) {
        try (InputStream in = StatServer.class.getResourceAsStream("server-data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            URI uri = URI.create(baseUrl);
            StatServer server = new StatServer(
                    HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0), data);
            server.route("/tj/event", server::event);
            server.route("/tj/user_action", server::userAction);
            server.route("/tj/media_param", server::mediaParam);
            server.route("/tj/oaid_cert", server::oaidCert);
            server.http.start();
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stat server cannot start on " + baseUrl, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public List<String> userActions() {
        return new ArrayList<>(userActions);
    }

    public List<JSONObject> mediaParamRequests() {
        return new ArrayList<>(mediaParamRequests);
    }

    public List<JSONObject> certRequests() {
        return new ArrayList<>(certRequests);
    }

    private JSONObject event(byte[] body) {
        JSONObject event;
        try {
            event = new JSONObject(CryptoUtil.decrypt(new String(body, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            return reply(1, "bad event");
        }
        events.add(event);
        System.out.println("server received event: " + event);
        return reply(0, "ok");
    }

    private JSONObject userAction(byte[] body) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
            while (zip.getNextEntry() != null) {
                for (String line : new String(zip.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
                    if (!line.isEmpty()) {
                        userActions.add(line);
                        System.out.println("server received user action: " + line);
                    }
                }
            }
        }
        return reply(0, "ok");
    }

    private JSONObject mediaParam(byte[] body) throws JSONException {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        mediaParamRequests.add(request);
        JSONObject params = data.getJSONObject("media_params")
                .optJSONObject(request.opt("game_id") + ":" + request.opt("package_id"));
        JSONObject answer = new JSONObject();
        if (params != null) {
            answer.put("params", params);
        }
        return reply(0, "ok").put("data", answer);
    }

    private JSONObject oaidCert(byte[] body) throws JSONException {
        certRequests.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
        return reply(0, "ok").put("data", data.getJSONObject("oaid_cert"));
    }

    private static JSONObject reply(int code, String msg) {
        return new JSONObject(Map.of("code", code, "msg", msg));
    }

    /**
     * Every request is answered with HTTP 200 and a JSON body; one that cannot be read gets code 1.
     */
    private void route(String path, Answer handler) {
        http.createContext(path, (HttpExchange exchange) -> {
            JSONObject answer;
            try (InputStream in = exchange.getRequestBody()) {
                answer = handler.answer(in.readAllBytes());
            } catch (Exception e) {
                answer = reply(1, "bad request: " + e);
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
