/*
 * Checks the PritatixSdkService bridge between Unity calls and the Pritatix SDK under Robolectric.
 * Each test launches MainActivity so the service is registered, makes its calls, then inspects two
 * logs. One holds the Unity messages under the "Unity" tag, which unity() reduces to one readable
 * line per callback. The other is the SDK's own log under ConstantUtil.TAG. Covered are SDK
 * initialisation and its global notification listener, account and payment calls that must run on
 * the UI thread, share and plug calls routed by name, device properties, and activity events
 * forwarded to plug listeners.
 */
package com.brivimex.leitingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;

import com.brivimex.ApplicationContext;
import com.brivimex.nativebridge.MainActivity;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.IPAnalyze;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PritatixSdkServiceTest {
    private static final String TO = "UnitySendMessage PritatixSdkCallback.";
    private static final String SHARE_TEXT = "{\"type\":\"text\",\"description\":\"hi\"}";
    /**
     * This is the answer the lineins plug gives in this environment, where the app it checks for
     * is absent.
     */
    private static final String NO_LINE = "ShareCallback -1 Please install Line or ins first.";

    private ActivityController<MainActivity> controller;
    private PritatixSdkService sdk;

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        sdk = ApplicationContext.getInstance().resolve(PritatixSdkService.class);
    }

    /** PritatixSdkCallback messages as "Method status message [data]" or "Method text". */
    private static List<String> unity() {
        List<String> seen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(TO)) {
                // The limit of 2 splits only at the first ": ", so any ": " inside the JSON
                // payload is kept.
                String[] parts = item.msg.substring(TO.length()).split(": ", 2);
                // A null map means the payload was not a JSON object, and the raw text is shown
                // instead, as in "PermissionCallback 1".
                Map<String, Object> answer = JsonUtil.fromJson(parts[1]);
                Object data = answer == null ? "" : answer.get("data");
                // Example: {"status":1,"message":"quit","data":""} sent to QuitCallback becomes
                // "QuitCallback 1 quit", and empty data adds nothing.
                seen.add(parts[0] + " " + (answer == null ? parts[1] : answer.get("status") + " " + answer.get("message"))
                        + ("".equals(data) ? "" : " " + data));
            }
        }
        return seen;
    }

    private static List<String> sdkLog() {
        List<String> seen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ConstantUtil.TAG)) {
            seen.add(item.msg);
        }
        return seen;
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    @SuppressWarnings("unchecked")
    public void onCreateInitsTheSdkInTheActivityLanguageAndTextNotificationsReachBind() throws Exception {
        // Clearing the static listener first proves that this launch sets it, rather than an
        // earlier test leaving one behind.
        Field field = PritatixSDK.class.getDeclaredField("sGlobalNotificationListener");
        field.setAccessible(true);
        field.set(null, null);
        launch();
        // The fr-rFR qualifier gives the activity a French locale, which the SDK reports as fr-FR.
        assertEquals("fr-FR", LocalLanguageUtil.getInstance().getCurrentLanguage());
        assertTrue(PlugManager.getInstance().getPlug("ipanalyze") instanceof IPAnalyze);

        Callable<Object> listener = (Callable<Object>) field.get(null);
        listener.call("bound");
        // Only the String notification yields a BindCallback and the map is ignored, so exactly
        // one line is expected.
        listener.call(Collections.singletonMap("bound", "map"));
        assertEquals(Collections.singletonList("BindCallback bound"), unity());
    }

    @Test
    public void signInPayAndQuitRunOnTheUiThreadAndAnswerUnity() throws Exception {
        launch();
        // The calls come from a separate thread, as Unity's would. None is answered before the
        // main looper runs, which proves each one is posted to the UI thread.
        Thread unityThread = new Thread(() -> {
            sdk.login();
            sdk.qqLogin();
            sdk.wxLogin();
            sdk.switchAccount();
            sdk.accountCenter();
            sdk.activate();
            sdk.helper("r1", "5", "s1");
            sdk.helperUnLogin();
            sdk.logout();
            sdk.pay("gems");
            sdk.quit();
        });
        unityThread.start();
        unityThread.join(10_000);
        assertTrue(unity().isEmpty());

        // Idling the main looper runs the posted calls in the order they were made.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seen = unity();
        String[] logins = {"login", "qqLogin", "wxLogin", "switchAccount", "accountCenter", "activate", "helper", "helperUnLogin"};
        for (int i = 0; i < logins.length; i++) {
            // Each sign-in style call answers LoginCallback with status -1 and a message that
            // starts with its own method name.
            assertTrue(seen.get(i), seen.get(i).startsWith("LoginCallback -1 " + logins[i] + ": "));
        }
        // Index 6 is helper, whose data echoes its three arguments as a map.
        assertTrue(seen.get(6).endsWith(" {roleId=r1, level=5, serverId=s1}"));
        assertTrue(seen.get(8).startsWith("LogoutCallback -1 logout: "));
        assertTrue(seen.get(9), seen.get(9).startsWith("PayCallback -1 pay: unpaid") && seen.get(9).endsWith(" gems"));
        assertEquals("QuitCallback 1 quit", seen.get(10));
        // Exactly one answer per call, eleven in all; quit alone answers status 1.
        assertEquals(11, seen.size());
    }

    @Test
    public void shareGoesToThePlugOfItsChannelAndChannelInfoAndLanguageAnswer() {
        // Storage is granted up front so the lineins share does not stop to ask for it, unlike in
        // the activity events test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        sdk.share("lineins", SHARE_TEXT);
        // A channel with no plug answers -1 and echoes the share JSON.
        sdk.share("weibo", SHARE_TEXT);
        sdk.getChannelExtInfo("lineins", "region");
        sdk.switchLanguage("ja");
        assertEquals("ja", LocalLanguageUtil.getInstance().getCurrentLanguage());
        assertEquals(Arrays.asList(NO_LINE,
                "ShareCallback -1 no share plug named weibo " + SHARE_TEXT,
                "GetChannelExtInfoCallback 1 getChannelExtInfo {channel=lineins, param=region}",
                "SwitchLanguageCallback 1 switchLanguage ja"), unity());
    }

    @Test
    public void plugCallsReachThePlugsByNameAndReportsAndPagesReachTheSdk() {
        launch();
        List<String> calls = new ArrayList<>();
        for (String name : new String[]{"probe", "AutoLoginWeb", "TapMt"}) {
            // Plugs registered under these names receive the service's start and eventReport
            // calls. Each call is recorded together with whether the context passed is the
            // launched activity.
            PlugManager.getInstance().addPlug(name, new ToolPlug() {
                @Override
                public void start(Context context, Callable<Object> callable, String param) {
                    calls.add(name + ".start " + param + " " + (context == controller.get()));
                }

                @Override
                public void eventReport(Context context, String key, String value, Callable<Object> callable) {
                    calls.add(name + ".eventReport " + key + "=" + value);
                }
            });
        }
        sdk.start("probe");
        sdk.showAutoLoginWeb("{\"url\":\"u\"}");
        sdk.openTapTap();
        sdk.eventReport("probe", "level", "3");
        // start without a param passes null, showAutoLoginWeb hands its JSON to AutoLoginWeb
        // unchanged, and openTapTap starts TapMt with a fixed action JSON.
        assertEquals(Arrays.asList("probe.start null true", "AutoLoginWeb.start {\"url\":\"u\"} true",
                "TapMt.start {\"action\":\"1\"} true", "probe.eventReport level=3"), calls);

        sdk.levelUpReport("lv");
        sdk.loginReport("in");
        sdk.createRoleReport("role");
        sdk.showBindAccountPage();
        sdk.showHelpPage();
        sdk.showSwitchAccountPage();
        // The SDK log must hold these reports and pages in this order, and each report line must
        // end with its argument after ": ".
        assertTrue(String.join("\n", sdkLog()).matches("(?s).*levelUpReport [^\n]*: lv\nloginReport [^\n]*: in\n"
                + "createRoleReport [^\n]*: role\nshowBindAccountPage [^\n]*\nshowHelpPage [^\n]*\nshowSwitchAccountPage .*"));
    }

    @Test
    public void propertiesAndDeviceInfoComeFromBuildTheDeviceAndTheSdk() {
        ShadowBuild.setModel("Talos Phone");
        ShadowBuild.setVersionRelease("15");
        launch();
        // terminInfo and osVer come from Build.MODEL and Build.VERSION.RELEASE, which ShadowBuild
        // sets before launch.
        assertEquals("Talos Phone", sdk.getProperties("terminInfo"));
        assertEquals("15", sdk.getProperties("osVer"));
        // These identifiers and an unknown key all answer the empty string, not null.
        for (String key : new String[]{"imei", "mac", "oaid", "noSuchKey"}) {
            assertEquals(key, "", sdk.getProperties(key));
        }
        assertNotNull(sdk.getProperties("ip"));
        assertEquals("talos", sdk.getProperties("game"));
        assertEquals("Talos Phone", sdk.getDeviceInfo("model"));
        assertEquals("", sdk.getDeviceInfo("noSuchKey"));
        // Both values equal the SDK's own getDeviceInfo for "1" and "5", so the service passes
        // those arguments through.
        assertEquals(PritatixSDK.getInstance().getDeviceInfo("1"), sdk.getEncryptDeviceInfo());
        assertEquals(PritatixSDK.getInstance().getDeviceInfo("5"), sdk.getExtendData());

        sdk.requestPermission(Manifest.permission.CAMERA);
        assertEquals(Collections.singletonList("PermissionCallback 1"), unity());
    }

    /** An SDK that has no device information to give. */
    @Implements(PritatixSDK.class)
    public static class ShadowSdkWithoutDeviceInfo {
        @Implementation
        protected String getDeviceInfo() {
            return "";
        }
    }

    @Test
    @Config(shadows = ShadowSdkWithoutDeviceInfo.class)
    public void withoutDeviceInfoItsKeysAnswerEmpty() {
        launch();
        assertEquals("", sdk.getDeviceInfo("model"));
        assertEquals("", sdk.getProperties("ip"));
    }

    @Test
    public void activityEventsReachThePlugListenersThroughTheSdk() {
        launch();
        MainActivity activity = controller.get();
        List<Object> seen = new ArrayList<>();
        // The listener records each forwarded event; onNewIntent returns the result of
        // ArrayList.add, which is always true.
        PlugManager.getInstance().registerActivityActionListener(new PlugManager.IActivityActionListener() {
            public void onStart() { seen.add("start"); }
            public void onResume() { seen.add("resume"); }
            public void onPause() { seen.add("pause"); }
            public void onStop() { seen.add("stop"); }
            public void onDestroy() { seen.add("destroy"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add(requestCode + "," + resultCode);
                seen.add(data);
            }
            public boolean onNewIntent(Intent intent) { return seen.add(intent); }
        });
        Intent intent = new Intent("next");
        controller.newIntent(intent);
        Intent data = new Intent("result");
        activity.onActivityResult(7, Activity.RESULT_OK, data);
        Configuration configuration = new Configuration();
        configuration.fontScale = 1.5f;
        activity.onConfigurationChanged(configuration);
        // LineinsSocial asks for storage first; the activity's answer lets the share go on.
        sdk.share("lineins", SHARE_TEXT);
        assertTrue(unity().isEmpty());
        // Once the activity passes this grant on, the pending share completes with the same answer
        // as in the share test.
        activity.onRequestPermissionsResult(256, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList(NO_LINE), unity());
        controller.pause().stop().restart().destroy();

        // The restart reaches the listener as start; the resume of the earlier setup is not
        // recorded because the listener was registered after it.
        assertEquals(Arrays.asList(intent, "7," + Activity.RESULT_OK, data, "pause", "stop", "start", "destroy"), seen);
        // Restart and configuration changes have no listener method, so they show up only in the
        // SDK log.
        assertTrue(sdkLog().containsAll(Arrays.asList("onRestart", "onConfigurationChanged: " + configuration)));
    }
}
