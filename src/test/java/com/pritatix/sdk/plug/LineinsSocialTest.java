/*
 * Tests the lineins share plug, which turns a JSON share request into an ACTION_SEND intent and
 * answers with a JSON bean of status and message. Sharing needs one of two target packages
 * installed, which install adds to the shadow package manager. share builds one permitted activity
 * and plug on first use and reuses them, so started intents are read from that activity in order.
 * seen flattens an intent into action, type, text, stream and read-grant bit, so each check
 * compares one string; the last test holds a photo download open to show text shares still
 * complete meanwhile.
 */
package com.pritatix.sdk.plug;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.brivimex.ApplicationContext;
import com.brivimex.leitingsdk.PritatixSdkService;
import com.brivimex.nativebridge.MainActivity;
import com.pritatix.sdk.util.MD5Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LineinsSocialTest {
    /**
     * The success answer; data and type are empty strings in every answer checked here.
     */
    private static final String OK = bean("1", "success");
    /**
     * SEND starts every seen string of a send intent; URI starts every content URI the plug
     * produces.
     */
    private static final String SEND = Intent.ACTION_SEND + " ", URI = "content://com.brivimex.nativebridge.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicReference<String> answer = new AtomicReference<>();
    private Activity activity;
    private LineinsSocial plug;

    private static String bean(String status, String message) {
        // e.g. bean("-1", "x") gives {"status":"-1","message":"x","data":"","type":""}.
        return String.format("{\"status\":\"%s\",\"message\":\"%s\",\"data\":\"\",\"type\":\"\"}", status, message);
    }

    private void install(String packageName) {
        // Makes packageName visible to the package manager, so the plug finds a share target.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Shares through a plug of an activity holding the permission; returns the intent started. */
    private Intent share(String text) throws InterruptedException {
        // Setup runs once, on first call, after granting WRITE_EXTERNAL_STORAGE so the activity
        // already holds it.
        if (plug == null) {
            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            plug = new LineinsSocial();
            plug.init(activity);
        }
        // Cleared so the wait below sees this call's answer, not the previous one.
        answer.set(null);
        plug.share(text, answer::set);
        IPAnalyzeTest.await(() -> answer.get() != null);
        // Null when the plug started nothing, as in every failure case.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String seen(Intent intent) {
        // Extras are read with get, so missing ones print as null; the last field is 1 when URI
        // read permission is granted, else 0, e.g. a text share gives "android.intent.action.SEND
        // text/plain hi null 0".
        return intent.getAction() + " " + intent.getType() + " " + intent.getExtras().get(Intent.EXTRA_TEXT) + " "
                + intent.getExtras().get(Intent.EXTRA_STREAM) + " " + (intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void unityShareAsksForStorageThenSendsTheText() {
        install("jp.naver.line.android");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Through the SDK service the plug first requests WRITE_EXTERNAL_STORAGE and sends only
        // after the result arrives.
        ApplicationContext.getInstance().resolve(PritatixSdkService.class).share("lineins", "{\"type\":\"text\",\"description\":\"hi\"}");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // Grant result 0 is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals(SEND + "text/plain hi null 0", seen(shadowOf(main).getNextStartedActivity()));
        // The success bean is sent on as ShareCallback to PritatixSdkCallback.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream()
                .anyMatch(l -> l.msg.equals("UnitySendMessage PritatixSdkCallback.ShareCallback: " + OK)));
    }

    @Test
    public void eachTypeIsSentAndBadSharesAnswerFailure() throws Exception {
        // No target package is installed yet, so the plug fails and starts nothing.
        share("{\"type\":\"text\",\"description\":\"hi\"}");
        assertEquals(bean("-1", "Please install Line or ins first."), answer.get());

        // With the second target installed, a link is sent as plain text.
        install("com.instagram.android");
        assertEquals(SEND + "text/plain https://a.example null 0",
                seen(share("{\"type\":\"link\",\"linkUrl\":\"https://a.example\"}")));
        assertEquals(OK, answer.get());
        File photo = new File(app.getFilesDir(), "shot.png");
        Files.write(photo.toPath(), new byte[]{1});
        assertEquals(SEND + "image/* null " + URI + "lineins.fileprovider/files/shot.png 1",
                seen(share("{\"type\":\"photo\",\"photoUri\":\"" + photo + "\"}")));
        assertEquals(OK, answer.get());

        // Each bad request starts nothing and answers -1: a missing photo file, a blank type, an
        // unsupported type and text that is not JSON.
        String[][] cases = {
                {"{\"type\":\"photo\",\"photoUri\":\"" + photo + ".gone\"}", "photo is not exists"},
                {"{\"type\":\" \"}", "data error type is null"},
                {"{\"type\":\"video\"}", "This way of sharing is not supported."},
                {"not json", "The share data is not in the right format."}};
        for (String[] c : cases) {
            assertEquals(null, share(c[0]));
            assertEquals(bean("-1", c[1]), answer.get());
        }
    }

    @Test
    public void aNetPhotoIsDownloadedCachedAndSharedInAChooser() throws Exception {
        install("jp.naver.line.android");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The latch holds the picture response until the text share behind it has finished,
        // showing the download does not block other shares.
        CountDownLatch hold = new CountDownLatch(1);
        server.createContext("/pic.png", exchange -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{7, 8, 9});
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
        try {
            // The first text share creates the plug and consumes its own intent, so the next
            // intent read after the download is the chooser.
            share("{\"type\":\"text\",\"description\":\"first\"}");
            AtomicReference<String> netAnswer = new AtomicReference<>();
            // Called directly rather than through share, so the test goes on without waiting for
            // this answer.
            plug.share("{\"type\":\"netPhoto\",\"description\":\"D\",\"photoUri\":\"" + url + "\"}", netAnswer::set);
            share("{\"type\":\"text\",\"description\":\"while the photo downloads\"}");
            hold.countDown();
            IPAnalyzeTest.await(() -> netAnswer.get() != null);
            assertEquals(OK, netAnswer.get());
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            // The download is cached under pritatixSeaSdk/image/, named by the MD5 of its URL plus
            // .png.
            String cached = "pritatixSeaSdk/image/" + MD5Util.getMD5(url) + ".png";
            // The chooser carries only the grant flag; the wrapped send intent carries the
            // description and the cached file through the ltseashare.fileprovider authority.
            assertEquals(Intent.ACTION_CHOOSER + " null null null 1", seen(chooser));
            assertEquals(SEND + "image/* D " + URI + "ltseashare.fileprovider/files/" + cached + " 1",
                    seen(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)));
        } finally {
            server.stop(0);
        }
    }
}
