package com.pritatix.sdk.server;

import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
        Map<String, Object> request = JsonUtil.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> answer = new LinkedHashMap<>();
        Object timeStamp = request == null ? null : request.get("timeStamp");
        Object originSign = request == null ? null : request.get("originSign");
        Object sign = request == null ? null : request.get("sign");
        if (timeStamp == null || originSign == null || sign == null) {
            answer.put("status", "70002");
            answer.put("message", "参数错误");
        } else if (!MD5Util.getMD5("" + originSign + timeStamp + SIGN_SALT).equals(sign)) {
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
        byte[] bytes = JsonUtil.getInstanceNoCode().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
