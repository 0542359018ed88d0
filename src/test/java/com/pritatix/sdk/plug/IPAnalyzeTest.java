/*
 * Tests the ipanalyze plug, which asks an HTTP server for the player's region and answers through
 * a callback with a JSON status, message and data. The first test goes through the app's SDK
 * service and a local IpRegionServer. The second calls the plug directly against a loopback
 * HttpServer whose body each case sets, and swaps the SDK settings by writing a temporary APK with
 * a config asset that a fresh PritatixApplication reads in onCreate. await polls by idling the
 * main looper, since answers come from background work posted back to it.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;

import com.brivimex.ApplicationContext;
import com.brivimex.leitingsdk.PritatixSdkService;
import com.brivimex.nativebridge.MainActivity;
import com.pritatix.sdk.PritatixApplication;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.server.IpRegionServer;
import com.pritatix.sdk.util.JsonUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IPAnalyzeTest {
    /**
     * Last callback answer; expect takes it and resets it to null, so the next case waits for a
     * new one.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();
    /**
     * Body the loopback server returns; volatile because the server's handler thread reads it.
     */
    private volatile String body;

    /**
     * At most 500 rounds of 20 ms, about ten seconds, each idling the main looper so posted
     * callbacks run; returns whether done finally held.
     */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private void expect(String status, String message, Object data) throws InterruptedException {
        await(() -> answer.get() != null);
        // Status, message and data are compared as one list, so a failure shows all three at once.
        Map<String, Object> got = JsonUtil.fromJson((String) answer.getAndSet(null));
        assertEquals(Arrays.asList(status, message, data), Arrays.asList(got.get("status"), got.get("message"), got.get("data")));
    }

    /** The app's settings file holds this "ipanalyze" plug, read through PritatixApplication. */
    private static void useSettings(String plug) throws Exception {
        // The config sits at assets/pritatix_sdk_config.json in a zip that AssetManager can open
        // as an asset path; e.g. plug {"status":"0"} gives {"plugs":{"ipanalyze":{"status":"0"}}}.
        File apk = File.createTempFile("settings", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/pritatix_sdk_config.json"));
            zip.write(("{\"plugs\":{\"ipanalyze\":" + plug + "}}").getBytes());
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is overridden; all else falls through to the test application.
        Context settings = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // onCreate of an application whose context is that wrapper loads the settings; a later
        // plug.init sees them, as the final case shows.
        new PritatixApplication() {
            @Override
            public Context getApplicationContext() {
                return settings;
            }
        }.onCreate();
    }

    @Test
    public void unityStartFindsTheRegionOfThePlayer() throws Exception {
        IpRegionServer server = new IpRegionServer();
        // The server listens on the fixed port 18765 for the lookups the SDK makes on start.
        server.start(18765);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            ApplicationContext.getInstance().resolve(PritatixSdkService.class).start("ipanalyze");
            // The SDK logs this line when its startup lookup returns status 0; waiting for it
            // means the region is known before the plug is asked.
            String reached = "ip解析返回状态：0 ,success";
            assertTrue(await(() -> ShadowLog.getLogsForTag("PritatixSDK").stream().anyMatch(l -> l.msg.equals(reached))));

            // Status 1 with the ip and region the local server gives for the loopback address.
            PritatixSDK.getInstance().start("ipanalyze", null, answer::set);
            expect("1", "success", Map.of("ip", "127.0.0.1", "region", "local"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theServerAnswersAndTheSettingsSetThePlugStatus() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IPAnalyze plug = new IPAnalyze();
        // Before init the plug fails with status -1 and no data.
        plug.start(activity, answer::set, null);
        expect("-1", "回调异常，请检查传入的context是否是Activity或者重试", null);

        // Port 0 takes a free port; the handler replies 200 with whatever body holds at that
        // moment.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        try {
            // Status "1" enables the plug and urlAddress points it at this server.
            useSettings("{\"status\":\"1\",\"urlAddress\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/ip\"}");
            plug.init(activity);
            // Each row is server body, expected status, expected message. Server statuses 70003
            // and 70006 pass through, with the server's message or a fixed one; status 1, status 0
            // without data and a non-JSON body all give -1; an unknown code such as 42 gives -2
            // with the code in the message.
            String[][] cases = {
                    {"{\"status\":\"70003\",\"message\":\"bad sign\"}", "70003", "bad sign"},
                    {"{\"status\":\"70006\"}", "70006", "访问过于频繁"},
                    {"{\"status\":\"1\"}", "-1", "服务端解析失败"},
                    {"{\"status\":\"42\"}", "-2", "未知错误42"},
                    {"{\"status\":\"0\"}", "-1", "解析data为空"},
                    {"not json", "-1", "ip解析返回数据解析失败！"}};
            for (String[] c : cases) {
                body = c[0];
                plug.start(activity, answer::set, null);
                expect(c[1], c[2], null);
            }
        } finally {
            server.stop(0);
        }
        // With the server stopped the request itself fails, giving -1.
        plug.start(activity, answer::set, null);
        expect("-1", "ip解析请求失败", null);

        // Settings with status "0" switch the plug off: after init it answers status 30.
        useSettings("{\"status\":\"0\"}");
        plug.init(activity);
        plug.start(activity, answer::set, null);
        expect("30", "功能不可用！", null);
    }
}
