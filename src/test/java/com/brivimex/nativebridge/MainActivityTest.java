/*
 * Checks MainActivity and application start-up under Robolectric through the shared
 * ApplicationContext. restartApplication removes the bundle services and reruns
 * Application.onCreate, optionally after rewriting the ServiceBundles meta-data, so a test can see
 * which bundles register again. Other tests record every lifecycle event through ILifeCycleService
 * observers. The rest read the Unity command line the activity logs, built from the "unity" extra
 * and the graphics API chosen in player prefs.
 */
package com.brivimex.nativebridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brivimex.ApplicationContext;
import com.brivimex.ILifeCycleEventArgs;
import com.brivimex.ILifeCycleService;
import com.brivimex.album.IAlbumService;
import com.brivimex.leitingsdk.PritatixSdkService;
import com.brivimex.nativetools.INativeToolsService;
import com.brivimex.replay.IReplayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ApplicationContext context = ApplicationContext.getInstance();

    private void restartApplication(String serviceBundles) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (serviceBundles != null) {
            // The meta-data is edited in the package manager's own package info, so the rerun of
            // onCreate reads the new bundle list.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("ServiceBundles", serviceBundles);
        }
        // Removing these first means any service resolvable afterwards can only come from this
        // onCreate; ILifeCycleService is left in place.
        context.remove(INativeToolsService.class);
        context.remove(IAlbumService.class);
        context.remove(PritatixSdkService.class);
        context.remove(IReplayService.class);
        app.onCreate();
    }

    private String commandLine(Intent intent) {
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Keeps the last command line logged, because earlier setups in the same test log lines of
        // their own.
        String line = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("command line: ")) {
                line = item.msg.substring("command line: ".length());
            }
        }
        return line;
    }

    @Test
    public void applicationStartsEveryBundleOfTheManifest() throws Exception {
        restartApplication(null);
        assertNotNull(context.resolve(ILifeCycleService.class));
        assertNotNull(context.resolve(INativeToolsService.class));
        assertNotNull(context.resolve(IAlbumService.class));
        assertNotNull(context.resolve(PritatixSdkService.class));
        assertNotNull(context.resolve(IReplayService.class));
    }

    @Test
    public void anUnknownBundleIsSkippedAndTheRestStart() throws Exception {
        // Entries are separated by "|". The unknown class is skipped without stopping the album
        // bundle, and the unlisted replay bundle stays absent.
        restartApplication("com.brivimex.NoSuchBundle|com.brivimex.album.AlbumServiceBundle");
        assertNotNull(context.resolve(IAlbumService.class));
        assertNull(context.resolve(IReplayService.class));
    }

    @Test
    public void everyCallbackReachesTheObserversWithItsArguments() {
        Map<String, ILifeCycleEventArgs> seen = new LinkedHashMap<>();
        ILifeCycleService lifeCycle = context.resolve(ILifeCycleService.class);
        for (String type : new String[]{"onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart",
                "onDestroy", "onNewIntent", "onActivityResult", "onConfigurationChanged", "onRequestPermissionsResult"}) {
            // seen::put keeps one args object per type in first-seen order; a later repeat
            // overwrites the value but not the position.
            lifeCycle.addObserver(type, this, seen::put);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // setup stores the activity in the context under the key "mainActivity".
        assertSame(activity, context.get("mainActivity"));
        Intent intent = new Intent("next");
        controller.newIntent(intent);
        Intent data = new Intent("result");
        activity.onActivityResult(7, Activity.RESULT_OK, data);
        Configuration configuration = new Configuration();
        activity.onConfigurationChanged(configuration);
        String[] permissions = {"android.permission.CAMERA"};
        int[] grants = {0};
        activity.onRequestPermissionsResult(3, permissions, grants);
        controller.pause().stop().restart().destroy();

        // onRestart lands after onStop and before onDestroy, and the later onStart and onResume
        // keep their first-seen places, since the map orders keys by first insertion.
        assertEquals("[onCreate, onStart, onResume, onNewIntent, onActivityResult, onConfigurationChanged, "
                + "onRequestPermissionsResult, onPause, onStop, onRestart, onDestroy]", seen.keySet().toString());
        // A fresh launch passes a null saved state bundle.
        assertNull(seen.get("onCreate").get("bundle"));
        assertSame(intent, seen.get("onNewIntent").get("intent"));
        assertEquals(Integer.valueOf(7), seen.get("onActivityResult").getInt("requestCode"));
        assertEquals(Integer.valueOf(Activity.RESULT_OK), seen.get("onActivityResult").getInt("resultCode"));
        assertSame(data, seen.get("onActivityResult").get("data"));
        assertSame(configuration, seen.get("onConfigurationChanged").get("configuration"));
        assertEquals(Integer.valueOf(3), seen.get("onRequestPermissionsResult").getInt("requestCode"));
        assertArrayEquals(permissions, (String[]) seen.get("onRequestPermissionsResult").get("permissions"));
        // The grant array is passed through as the same object, not a copy.
        assertSame(grants, seen.get("onRequestPermissionsResult").get("grantResults"));
    }

    @Test
    public void theCommandLineGetsTheArgumentsOfTheChosenGraphicsApi() {
        Application app = RuntimeEnvironment.getApplication();
        // Player prefs name the chosen API under GraphicAPI and hold its arguments under a key of
        // that name. The arguments are appended to the "unity" extra after a space.
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0).edit()
                .putString("GraphicAPI", "Vulkan").putString("Vulkan", "-force-vulkan").commit();
        Intent intent = new Intent(app, MainActivity.class).putExtra("unity", "-batch");
        assertEquals("-batch -force-vulkan", commandLine(intent));
    }

    @Test
    public void theDefaultCommandLineStaysWithoutAUsableChoice() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class).putExtra("unity", "-batch");
        // With no GraphicAPI set, the extra alone is used.
        assertEquals("-batch", commandLine(intent));

        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0).edit()
                .putString("GraphicAPI", "Vulkan").commit();
        // A chosen API with no arguments stored under its name changes nothing.
        assertEquals("-batch", commandLine(intent));

        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0).edit()
                .putString("Vulkan", "").commit();
        // Empty arguments count as none.
        assertEquals("-batch", commandLine(intent));

        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0).edit()
                .putString("Vulkan", "-force-vulkan").commit();
        // Without a "unity" extra, the line is the API's arguments alone, with no leading space.
        assertEquals("-force-vulkan", commandLine(new Intent(app, MainActivity.class)));
    }
}
