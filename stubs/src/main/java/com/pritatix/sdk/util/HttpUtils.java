package com.pritatix.sdk.util;

import com.pritatix.sdk.callback.Callable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): plain HTTP through
 * HttpURLConnection.
 */
public class HttpUtils {

    /**
     * The message of the answer to a failed request (callers look for this text).
     */
    static final String NET_FAIL_MSG = "您当前网络不佳，请稍后再试";

    private static final int TIMEOUT_MS = 10000;

    /**
     * Posts body (UTF-8) to url with the headers on a new thread, and answers the response body on
     * that thread. A failed request (an exception or a status outside 2xx) answers
     * {"status":"-1","message":"您当前网络不佳，请稍后再试"}.
     */
    public static void asyncPost(final String url, final String body, final Map<String, String> headers,
                                 final Callable<String> callable) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = post(url, body, headers);
                if (callable != null) {
                    callable.call(answer);
                }
            }
        }, "pritatix-http-post");
        thread.setDaemon(true);
        thread.start();
    }

    private static String post(String url, String body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "POST " + url + " answered HTTP " + code);
                return netFailAnswer();
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "POST " + url + " failed: " + e);
            return netFailAnswer();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String netFailAnswer() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "-1");
        answer.put("message", NET_FAIL_MSG);
        return JsonUtil.getInstanceNoCode().toJson(answer);
    }

    /**
     * Downloads url (GET) to the file at path on the calling thread, with timeoutMs for connect and
     * read. Returns the file, or null on failure (a partly written file is deleted).
     */
    public static File httpGetFile(String path, String url, int timeoutMs) {
        HttpURLConnection connection = null;
        File file = null;
        boolean writing = false;
        try {
            file = new File(path);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "GET " + url + " answered HTTP " + code);
                return null;
            }
            writing = true;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "GET " + url + " failed: " + e);
            if (writing) {
                file.delete();
            }
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
