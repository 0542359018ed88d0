/*
 * Drives screen recording end to end under Robolectric. Each test builds MainActivity, resolves
 * the replay service from the app container, calls startRecord, answers the consent request the
 * activity launched, and builds the RecordService that answer started. A shadow MediaProjection
 * keeps the Surface handed to createVirtualDisplay and records whether stop ran, so tests can
 * check that the recorder's surface feeds the display and that stopping ends the projection.
 * Messages to ReplayCallbackObject are read back from the log in order, so every test asserts the
 * exact sequence of record and save callbacks.
 */
package com.brivimex.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.Display;
import android.view.Surface;

import androidx.core.content.FileProvider;

import com.brivimex.ApplicationContext;
import com.brivimex.nativebridge.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Config line installs ShadowProjection for MediaProjection in every test here; its static
 * fields outlive each test instance, so setUp resets them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReplayServiceTest.ShadowProjection.class)
public class ReplayServiceTest {
    /** Robolectric has no media projection: this answers as a device does. */
    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        /**
         * Last surface passed to createVirtualDisplay; stays null until a recording asks for a
         * display.
         */
        static Surface surface;
        /**
         * Set by stop, so a test can tell whether the projection was ended.
         */
        static boolean stopped;

        /**
         * Replaces the framework constructor with a no-op, so building a projection needs no
         * projection service state.
         */
        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        }

        /**
         * Keeps the surface and builds a VirtualDisplay by reflection with a null global, display
         * and callback. Only the surface is real, which is what the recording test compares
         * against the recorder's surface.
         */
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            ShadowProjection.surface = surface;
            return ReflectionHelpers.callConstructor(VirtualDisplay.class,
                    ClassParameter.from(DisplayManagerGlobal.class, null), ClassParameter.from(Display.class, null),
                    ClassParameter.from(IVirtualDisplayCallback.class, null), ClassParameter.from(Surface.class, surface));
        }

        @Implementation
        protected void stop() {
            stopped = true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private IReplayService replay;

    @Before
    public void setUp() {
        // Shadow state is static and survives between tests, so it is cleared before each one.
        ShadowProjection.surface = null;
        ShadowProjection.stopped = false;
        // FileProvider keeps the storage root per process; each test has its own temporary storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Mounted storage, with the public directory set to the test's external root; the
        // nothing-starts test switches the state to removed to see recording refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // One back camera on id 0 with a QUALITY_HIGH profile (1280x720 at 30 fps, H.264 in
        // MPEG-4, AAC audio), so any profile lookup for that camera and quality finds values.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        // setup runs create, start and resume, so the activity is resumed before startRecord
        // launches the consent screen from it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Resolved after the activity exists, so the service is the one the running activity works
        // with.
        replay = ApplicationContext.getInstance().resolve(IReplayService.class);
    }

    /** What ReplayCallbackObject received. */
    private static List<String> unity() {
        // Keeps log order and strips the prefix, e.g. "UnitySendMessage
        // ReplayCallbackObject.RecordCallback: true" becomes "RecordCallback: true"; messages to
        // other objects are skipped.
        List<String> seen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage ReplayCallbackObject.")) {
                seen.add(item.msg.substring("UnitySendMessage ReplayCallbackObject.".length()));
            }
        }
        return seen;
    }

    /** startRecord, the user's answer, then the service it starts (null when none). */
    private RecordService record(int resultCode) {
        // startRecord must launch the consent screen for result with request code 1024; comparing
        // components ties it to MediaProjectionManager's own capture intent.
        replay.startRecord();
        ShadowActivity.IntentForResult consent = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(1024, consent.requestCode);
        assertEquals(app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent(),
                consent.intent.getComponent());
        // The reply carries a plain Binder under EXTRA_MEDIA_PROJECTION, the extra that holds the
        // projection token.
        Bundle token = new Bundle();
        token.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
        Intent data = new Intent().putExtras(token);
        // Delivers resultCode and data to the activity as if the consent screen had returned them.
        shadowOf(controller.get()).receiveResult(consent.intent, resultCode, data);
        Intent started = shadowOf(app).getNextStartedService();
        // No started service means the activity declined to record, e.g. on RESULT_CANCELED;
        // callers then get null.
        if (started == null) {
            return null;
        }
        // The service gets the result code under "code" and the same data Intent instance under
        // "data"; assertSame shows it is passed on, not rebuilt.
        assertEquals(RecordService.class.getName(), started.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, started.getIntExtra("code", 0));
        assertSame(data, started.getParcelableExtra("data"));
        // Runs create and one start command with startId 1, so everything the service does on
        // create and start has run before the caller checks it.
        return Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void recordingRunsFromStartRecordToTheSavedVideosUri() throws Exception {
        RecordService service = record(Activity.RESULT_OK);

        // A projection recording must run as a foreground service of type mediaProjection; the
        // running type, the manifest declaration and the requested permissions are all checked.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.getForegroundServiceType());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // The notification's small icon must come from the platform's own resources, whose package
        // name is "android".
        assertEquals("android", app.getResources().getResourcePackageName(notification.getSmallIcon().getResId()));
        PackageManager pm = app.getPackageManager();
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION,
                pm.getServiceInfo(new ComponentName(app, RecordService.class), 0).getForegroundServiceType());
        assertTrue(Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .containsAll(Arrays.asList("android.permission.FOREGROUND_SERVICE",
                        "android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION", "android.permission.RECORD_AUDIO")));

        // The recorder object keeps its MediaRecorder in the private field mMediaRecorder, read by
        // reflection to reach its shadow state.
        MediaRecorder recorder = ReflectionHelpers.getField(replay.getRecorder(), "mMediaRecorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        // The recorder's input surface is the very surface the projection's virtual display draws
        // into.
        assertSame(recorder.getSurface(), ShadowProjection.surface);
        // So far exactly one callback: recording started.
        assertEquals(Arrays.asList("RecordCallback: true"), unity());

        // Stopping releases the recorder and stops the projection, then sends RecordCallback false
        // followed by RecordSaveCallback with a content URI.
        replay.stopRecord();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertTrue(ShadowProjection.stopped);
        List<String> seen = unity();
        assertEquals(Arrays.asList("RecordCallback: true", "RecordCallback: false"), seen.subList(0, 2));
        Uri uri = Uri.parse(seen.get(2).substring("RecordSaveCallback: ".length()));
        // The URI is the fileProvider authority and qipa path plus a name of VID_, eight digits,
        // an underscore, six digits and .mp4; the regex strips that name.
        assertEquals("content://com.brivimex.nativebridge.videoshare.fileProvider/qipa/", uri.toString().replaceAll("VID_\\d{8}_\\d{6}\\.mp4$", ""));
        // The provider maps the URI to Movies/qipa/<name> in public storage, which must equal the
        // recorder's output path.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "qipa/" + uri.getLastPathSegment());
        assertEquals(video.getPath(), shadowRecorder.getOutputPath());
        // The shadow recorder writes no file, so three bytes are written by hand; the provider
        // answering size 3 proves the URI resolves to that file.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(3, cursor.getLong(0));
        }
    }

    @Test
    public void nothingStartsWithoutConsentOrStorage() {
        // A cancelled consent starts no service.
        assertNull(record(Activity.RESULT_CANCELED));
        // A result for another request code, here 7, is ignored even when it is RESULT_OK.
        controller.get().onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(app).getNextStartedService());

        // With storage removed the consent still comes back OK, yet no callback reaches the log.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        record(Activity.RESULT_OK);
        assertEquals(new ArrayList<String>(), unity());
    }

    @Test
    public void stopOrReleaseWithoutARecordingSendNothing() {
        // Stop and release before any recording send nothing.
        replay.stopRecord();
        replay.releaseRecord();
        record(Activity.RESULT_OK);
        replay.stopRecord();
        replay.stopRecord();
        // Three messages: started, stopped and saved; the second stop adds none.
        assertEquals(3, unity().size());
    }

    @Test
    public void releaseAndTheActivitysStopOrDestroyEndTheRecordingUnsaved() {
        // releaseRecord ends the recording without a save message and still stops the projection.
        record(Activity.RESULT_OK);
        replay.releaseRecord();
        assertTrue(ShadowProjection.stopped);
        record(Activity.RESULT_OK);
        // Pausing and stopping the activity ends the running recording, again unsaved.
        controller.pause().stop();
        record(Activity.RESULT_OK);
        // Destroying the activity ends the third recording; the log then holds three
        // started/stopped pairs and no save.
        controller.destroy();
        assertEquals(Arrays.asList("RecordCallback: true", "RecordCallback: false", "RecordCallback: true",
                "RecordCallback: false", "RecordCallback: true", "RecordCallback: false"), unity());
    }
}
