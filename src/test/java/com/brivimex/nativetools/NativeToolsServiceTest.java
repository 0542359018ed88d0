/*
 * Exercises NativeToolsService as Unity calls it. MainActivity is launched first so the service is
 * registered and has an activity to start intents from. Results are read back from the
 * UnitySendMessage log lines for NativeToolsCallbackObject, which received joins with semicolons.
 * Covered are asset reading, the permission flow through PermissionActivity and its callback
 * flags, share, market, settings and game center intents, deeplink delivery, locale, CPU name and
 * image saving.
 */
package com.brivimex.nativetools;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.brivimex.ApplicationContext;
import com.brivimex.nativebridge.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NativeToolsServiceTest {
    /**
     * These are the names actually requested: the storage pair Unity asks for is replaced by the
     * three media permissions, followed by the camera.
     */
    private static final String[] ASKED = {"android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO", CAMERA};
    private static final String JOINED = String.join(",", ASKED);

    private ActivityController<MainActivity> main;
    private final ShadowPackageManager packages =
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    private NativeToolsService launch(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return (NativeToolsService) ApplicationContext.getInstance().resolve(INativeToolsService.class);
    }

    private Intent started() {
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private String received(String method) {
        String prefix = "UnitySendMessage NativeToolsCallbackObject." + method + ": ";
        return ShadowLog.getLogsForTag("Unity").stream().filter(item -> item.msg.startsWith(prefix))
                .map(item -> item.msg.substring(prefix.length()) + ";").collect(Collectors.joining());
    }

    /** Unity's requestPermission, answered by the user with these grants; none is an interrupted request. */
    private void requestPermission(NativeToolsService tools, int... grants) {
        tools.requestPermission(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA});
        // requestPermission starts PermissionActivity from the main activity, and setting it up
        // from that intent runs its own permission request.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started()).setup().get();
        assertArrayEquals(ASKED, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // copyOf cuts ASKED down to the number of grants, so an empty grants array models an
        // interrupted request, with no names and no results.
        activity.onRequestPermissionsResult(100, Arrays.copyOf(ASKED, grants.length), grants);
    }

    @Test
    public void readAllTextAndBytesReadAnAsset() throws Exception {
        NativeToolsService tools = launch(null);
        byte[] file = Files.readAllBytes(Paths.get("src/main/assets/pritatix_sdk_config.json"));
        assertArrayEquals(file, tools.readAllBytes("pritatix_sdk_config.json"));
        // the lines are joined with "\n", so the file's last line break is not kept
        assertEquals(new String(file, "UTF-8").trim(), tools.readAllText("pritatix_sdk_config.json"));
        // Missing assets answer an empty string or an empty array rather than throwing.
        assertEquals("", tools.readAllText("missing.txt"));
        assertEquals(0, tools.readAllBytes("missing.bin").length);
    }

    @Test
    public void requestPermissionAsksTheMediaNamesAndSendsTheGrant() {
        NativeToolsService tools = launch(null);
        requestPermission(tools, 0, 0, 0, 0);
        requestPermission(tools);
        // The callback is the joined names, then ###, whether all were granted, ###, and a second
        // flag. All granted gives true and false; an interrupted request gives false and true.
        assertEquals(JOINED + "###true###false;" + JOINED + "###false###true;", received("PermissionCallback"));
    }

    @Test
    public void aDenialIsForeverWhenAPermissionHasNoRationale() {
        NativeToolsService tools = launch(null);
        String[] storage = {READ_EXTERNAL_STORAGE};
        // A fresh Robolectric app has nothing granted and shows no rationale until the package
        // manager is told to.
        assertFalse(tools.isAllowd(storage));
        assertFalse(tools.shouldShowReason(storage));
        for (String permission : ASKED) {
            packages.setShouldShowRequestPermissionRationale(permission, true);
        }
        // Asking about storage consults the media permissions, so setting their rationale flips
        // the answer.
        assertTrue(tools.shouldShowReason(storage));
        // One denial while a rationale is still available gives false and false.
        requestPermission(tools, 0, -1, 0, 0);
        packages.setShouldShowRequestPermissionRationale(CAMERA, false);
        // Camera now has no rationale, so denying everything gives false and true.
        requestPermission(tools, -1, -1, -1, -1);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED[0], ASKED[1], ASKED[2]);
        assertTrue(tools.isAllowd(storage));
        // Storage counts as allowed once the three media permissions are granted, but adding the
        // ungranted camera makes the set not allowed.
        assertFalse(tools.isAllowd(new String[]{READ_EXTERNAL_STORAGE, CAMERA}));
        // granted permissions show no rationale; the denied camera still does, so it may be asked again
        for (String permission : ASKED) {
            packages.setShouldShowRequestPermissionRationale(permission, permission.equals(CAMERA));
        }
        // Only the camera is denied, and it still shows a rationale, so the second flag stays
        // false.
        requestPermission(tools, 0, 0, 0, -1);
        assertEquals(JOINED + "###false###false;" + JOINED + "###false###true;" + JOINED + "###false###false;",
                received("PermissionCallback"));
    }

    @Test
    public void shareVideoStartsAChooserForTheFirstMatchingApp() {
        NativeToolsService tools = launch(null);
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*");
        // Two entries share the package containing "tencent", and expecting Share2 fixes which of
        // them is picked; the unrelated first entry is passed over.
        String[][] apps = {{"com.other", "Other"}, {"com.tencent.mobileqq", "QQ收藏"}, {"com.tencent.mobileqq", "QQ"}};
        for (int i = 0; i < apps.length; i++) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = apps[i][0];
            info.activityInfo.name = "Share" + i;
            info.nonLocalizedLabel = apps[i][1];
            packages.addResolveInfoForIntent(send, info);
        }
        assertTrue(tools.shareVideo("tencent", "content://videos/1.mp4"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(new ComponentName("com.tencent.mobileqq", "Share2"),
                chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getComponent());
        // No resolved app matches this key, so false is returned.
        assertFalse(tools.shareVideo("com.tiktok", "content://videos/1.mp4"));
    }

    @Test
    public void marketSettingsAndGameCenterIntentsStart() {
        NativeToolsService tools = launch(null);
        tools.openMarket("com.brivimex.game", "com.vivo.market");
        Intent market = started();
        assertEquals(Uri.parse("market://details?id=com.brivimex.game"), market.getData());
        // The second argument becomes the intent's target package.
        assertEquals("com.vivo.market", market.getPackage());

        ComponentName settings = new ComponentName("com.android.settings", "AppInfo");
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        // A settings activity with a matching filter is registered so the details intent resolves;
        // its package: data carries the app's own package name.
        packages.addActivityIfNotPresent(settings);
        packages.addIntentFilterForActivity(settings, filter);
        tools.openPackageSetting();
        assertEquals(Uri.parse("package:com.brivimex.nativebridge"), started().getData());

        tools.enterVivoGameCenter();
        assertEquals("vivogame", started().getData().getScheme());

        assertFalse(tools.isTapTapInstalled());
        PackageInfo taptap = new PackageInfo();
        taptap.packageName = "com.taptap";
        packages.installPackage(taptap);
        assertTrue(tools.isTapTapInstalled());
    }

    @Test
    public void vivoLaunchAndDeeplinksReachTheService() {
        NativeToolsService tools = launch(new Intent().setData(Uri.parse("talos://open/1")));
        // A launch without fromPackage does not count as coming from the game center, yet its data
        // is still delivered as a deeplink.
        assertFalse(tools.launchFromVivoGameCenter());
        main.newIntent(new Intent().putExtra("fromPackage", "com.vivo.game").setData(Uri.parse("talos://open/2")));
        assertTrue(tools.launchFromVivoGameCenter());

        // Rerunning the application onCreate gives a fresh service, which reads the fromPackage
        // extra of its first launch intent.
        RuntimeEnvironment.getApplication().onCreate();
        tools = launch(new Intent().putExtra("fromPackage", "com.vivo.game"));
        assertTrue(tools.launchFromVivoGameCenter());
        // The last launch has no data, so only two deeplinks are sent.
        assertEquals("talos://open/1;talos://open/2;", received("OpenDeeplinkCallback"));
    }

    @Test
    public void localeCpuNameAndSaveImage() throws Exception {
        NativeToolsService tools = launch(null);
        Locale saved = Locale.getDefault();
        String[][] cases = {{"zh", "CN", "zh-CN"}, {"zh", "SG", "zh-CN"}, {"zh", "HK", "zh-TW"}, {"en", "US", "en"}};
        for (String[] c : cases) {
            // Country codes CN and SG give zh-CN, HK gives zh-TW, and other languages give only
            // the language code.
            Locale.setDefault(new Locale(c[0], c[1]));
            assertEquals(c[2], tools.getLocale());
        }
        // The default locale is shared by later tests in the same JVM, so it is restored.
        Locale.setDefault(saved);
        // Only the tail is fixed: the name ends with the hardware and the board, each after a
        // slash.
        assertTrue(tools.getCpuName().endsWith("/" + Build.HARDWARE + "/" + Build.BOARD));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(main.get().getExternalCacheDir(), "share.png");
        // saveImage decodes the Base64 and writes the bytes unchanged to share.png in the external
        // cache dir, returning its absolute path.
        assertEquals(file.getAbsolutePath(), tools.saveImage(Base64.encodeToString(png.toByteArray(), 0)));
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(file.toPath()));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a device decodes no image from it
        tools.saveImage(Base64.encodeToString("not an image".getBytes(), 0));
        // Data that decodes to no image leaves no file, and the one written before is gone.
        assertFalse(file.exists());
    }
}
