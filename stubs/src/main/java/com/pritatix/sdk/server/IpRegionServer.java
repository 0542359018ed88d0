package com.pritatix.sdk.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game's IP-region server (the real one is not served), that IPAnalyze posts to.
 * It listens on 127.0.0.1 and answers POST /api/ipRegion/analysisIp with JSON
 * {"timeStamp","originSign","sign"}: when sign is the lower-case MD5 of originSign + timeStamp +
 * the salt, {"status":"0","message":"success","data":{"ip":caller's address,"region":"local"}};
 * a wrong sign gives status "70003", a body that is not such JSON "70002".
 */
public class IpRegionServer {

    /**
     * The path IPAnalyze posts to.
     */
    private static final String PATH = "/api/ipRegion/analysisIp";

    /**
     * The salt of the sign (the same text IPAnalyze signs with).
     */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private static final String REGION = "local";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;

    /**
     * Starts listening on 127.0.0.1:port (0 for any free port) and returns the port. A server
     * already started is stopped first.
     */
    public synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * Stops listening (nothing when not started).
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Allow", "POST");
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, Object> answer = new LinkedHashMap<>();
        JsonObject request = parseObject(body);
        String timeStamp = textOf(request, "timeStamp");
        String originSign = textOf(request, "originSign");
        String sign = textOf(request, "sign");
        if (timeStamp == null || originSign == null || sign == null) {
            answer.put("status", "70002");
            answer.put("message", "参数错误");
        } else if (!md5(originSign + timeStamp + SIGN_SALT).equals(sign)) {
            answer.put("status", "70003");
            answer.put("message", "签名错误");
        } else {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            data.put("region", REGION);
            answer.put("status", "0");
            answer.put("message", "success");
            answer.put("data", data);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The body as a JSON object, or null when it is not one.
     */
    private static JsonObject parseObject(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The text of a string (or number) field; null when absent, not a plain value, or empty.
     */
    private static String textOf(JsonObject request, String key) {
        if (request == null) {
            return null;
        }
        JsonElement value = request.get(key);
        if (value == null || !value.isJsonPrimitive()) {
            return null;
        }
        String text = value.getAsString();
        return text.isEmpty() ? null : text;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
