/*
 * Stand-in for the report/cloud server behind HttpUtil and for the Alibaba OSS storage behind
 * OssFileUtil (bucket "lanrinex"), which can't be had here. A JDK HttpServer on 127.0.0.1 (free
 * port); start() points HttpUtil.baseUrl and OssFileUtil.endPoint at it.
 * It keeps sessions, the records posted to it and the objects PUT to it, and answers only from
 * them: every reply is {code, message, data}; 401 without a
 * known session; measure_result is 1 only for a stored record whose CSV was stored (mai/save
 * records need no CSV); pulse/total of an unknown record answers empty data.
 */
package com.lanrinex.typulse.standin;

import com.lanrinex.typulse.tyusbsdk.OssFileUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReportServer {
    /** session → uid */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** measure_id → the record as posted */
    public final Map<String, JSONObject> records = new ConcurrentHashMap<>();
    /** session → measure_id of its last pulse/save */
    private final Map<String, String> lastSaved = new ConcurrentHashMap<>();
    /** "bucket/key" → bytes of the OSS PUT */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Set<String> withoutCsv = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private String endPoint;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        endPoint = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpUtil.baseUrl = endPoint + "/api/";
        OssFileUtil.endPoint = endPoint;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(path.substring(1), body);
            exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(new String(body, StandardCharsets.UTF_8).hashCode()) + "\"");
            exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        JSONObject reply = new JSONObject();
        try {
            String api = path.substring("/api/".length());
            String measureId = query == null ? null : query.substring(query.indexOf('=') + 1);
            String session = exchange.getRequestHeaders().getFirst("Authorization");
            if (api.equals("session")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (request.optString("appId").isEmpty() || request.optString("appSecret").isEmpty()) {
                    answer(reply, "403", "appId or appSecret is empty", "");
                } else {
                    String newSession = UUID.randomUUID().toString();
                    sessions.put(newSession, request.optString("uid"));
                    answer(reply, "200", "ok", newSession);
                }
            } else if (session == null || !sessions.containsKey(session)) {
                answer(reply, "401", "session expired", "");
            } else if (api.equals("pulse/save") || api.equals("mai/save") || api.equals("mai/heatmap/save")) {
                JSONObject record = new JSONObject(new String(body, StandardCharsets.UTF_8));
                String id = record.getString("measure_id");
                records.put(id, record);
                if (api.equals("mai/save")) {
                    withoutCsv.add(id);
                } else {
                    withoutCsv.remove(id);
                }
                if (api.equals("pulse/save")) {
                    lastSaved.put(session, id);
                }
                answer(reply, "200", "ok", id);
            } else if (api.equals("pulse/result")) {
                String id = lastSaved.get(session);
                answer(reply, "200", "ok", new JSONObject().put("measure_result", result(id)).put("measure_id", id));
            } else if (api.equals("mai/status")) {
                answer(reply, "200", "ok", new JSONObject().put("measure_result", result(measureId)));
            } else if (api.equals("pulse/total")) {
                JSONObject record = records.get(measureId);
                answer(reply, "200", "ok", record == null ? "" : total(record));
            } else {
                answer(reply, "404", "no such api " + api, "");
            }
        } catch (JSONException | RuntimeException e) {
            reply = new JSONObject();
            answer(reply, "400", String.valueOf(e), "");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void answer(JSONObject reply, String code, String message, Object data) {
        try {
            reply.put("code", code).put("message", message).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 1 when the record exists and its CSV was stored (or it needs none)
     */
    private int result(String measureId) {
        JSONObject record = measureId == null ? null : records.get(measureId);
        if (record == null) {
            return 0;
        }
        return withoutCsv.contains(measureId) || objects.containsKey(csvKey(record)) ? 1 : 0;
    }

    private String csvKey(JSONObject record) {
        String url = record.optString("csv_url");
        return url.startsWith(endPoint + "/") ? url.substring(endPoint.length() + 1) : url;
    }

    /**
     * The total description: the stored record's facts and what its CSV holds
     */
    private JSONObject total(JSONObject record) throws JSONException {
        String id = record.getString("measure_id");
        byte[] csv = objects.get(csvKey(record));
        int rows = csv == null ? 0 : new String(csv, StandardCharsets.UTF_8).split("\n").length;
        return new JSONObject()
                .put("measure_id", id)
                .put("hand", record.optInt("hand"))
                .put("device_model", record.optString("device_model"))
                .put("csv_url", record.optString("csv_url"))
                .put("csv_rows", rows)
                .put("measure_result", result(id));
    }
}
