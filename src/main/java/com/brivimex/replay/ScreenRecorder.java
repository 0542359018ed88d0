/*
 * Records the screen and microphone to an MP4 file in several steps. request asks the user for
 * capture consent. onActivityResult passes an approved result to the foreground RecordService.
 * start builds the file, projection, recorder and virtual display, then begins recording. stop
 * finishes the file, scans it and reports its content URI, and release frees whatever is still
 * held. All steps share the manager, projection, recorder, display, file and the recording flag.
 */
package com.brivimex.replay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.brivimex.ILog;
import com.brivimex.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenRecorder {
    /**
     * onActivityResult matches results against this value, so the request and the result must use
     * the same one.
     */
    static int RECORD_REQUEST_CODE = 1024;

    private ILog log = LogUtils.getLog(Constants.TAG);
    private IReplayCallback callback;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    private File mFile;
    /**
     * The flag is true only between a successful start and the next stop or release, and it stops
     * those paths from running twice.
     */
    private boolean mIsRecording;

    public ScreenRecorder(IReplayCallback callback) {
        this.callback = callback;
    }

    @TargetApi(21)
    public void request() {
        log.info("requesting record confirmation");
        // setupRecorder relies on the manager saved here, so request must run on this instance
        // before start.
        mMediaProjectionManager = (MediaProjectionManager) UnityPlayer.currentActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (null == mMediaProjectionManager) {
            log.error("ScreenRecord not suppurt");
            return;
        }

        Intent permissionIntent = mMediaProjectionManager.createScreenCaptureIntent();
        UnityPlayer.currentActivity.startActivityForResult(permissionIntent, RECORD_REQUEST_CODE);
    }

    public void stop() {
        log.info("stopRecord");
        if (!mIsRecording) {
            return;
        }

        // The flag is cleared first, so the release call in finally skips its own recorder stop
        // and does not send onStopRecord again.
        mIsRecording = false;

        callback.onStopRecord();

        try {
            if (null != mMediaRecorder) {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                mMediaRecorder.stop();
                mMediaRecorder.reset();
            }

            MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[]{mFile.getPath()}, null, null);
            // The authority is the package name plus ".videoshare.fileProvider", and the provider
            // must be declared with exactly that authority.
            Uri uriPath = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".videoshare.fileProvider", mFile);
            String uri = uriPath.toString();
            log.info("RecordSave:" + uri);
            callback.onRecordSave(uri);
        } catch (Exception e) {
            log.error("record stop error:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Display, projection and recorder are freed whether or not saving succeeded.
            release();
        }
    }

    public void release() {
        log.info("releaseMediaRecorder");
        // Only a recording in progress is stopped and reported, as when ReplayService releases the
        // recorder because the activity stops.
        if (mIsRecording) {
            if (null != mMediaRecorder) {
                mMediaRecorder.stop();
            }
            mIsRecording = false;
            callback.onStopRecord();
        }

        if (null != mVirtualDisplay) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

        if (null != mMediaProjection) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }

        if (null != mMediaRecorder) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RECORD_REQUEST_CODE) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            log.info("User cancelled record");
            // If consent is declined, the request ends with no callback.
            return;
        }

        // Recording itself is started from the foreground RecordService
        Intent intent = new Intent(UnityPlayer.currentActivity, RecordService.class);
        // resultCode is always RESULT_OK here. The service reading the "code" and "data" keys must
        // use these exact names.
        intent.putExtra("code", resultCode);
        intent.putExtra("data", data);
        UnityPlayer.currentActivity.startForegroundService(intent);
    }

    public void start(int resultCode, Intent data) {
        log.info("request screen record permisssion success");
        // prepare takes the intent first, which is the reverse of start's parameter order.
        boolean prepared = prepare(data, resultCode);
        if (!prepared) {
            log.error("Prepare failed");
            // Frees the projection and recorder that a failed setup may hold.
            release();
            return;
        }

        mMediaRecorder.start();
        // The flag and the callback are set only after start returns, so a throwing start never
        // reports onStartRecord.
        mIsRecording = true;
        callback.onStartRecord();
    }

    boolean prepare(Intent data, int resultCode) {
        mFile = setupFile();
        if (mFile == null) {
            return false;
        }
        return setupRecorder(mFile, data, resultCode);
    }

    @TargetApi(Build.VERSION_CODES.Q)
    File setupFile() {
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            log.error("SDCard not suppurt");
            return null;
        }

        // The files go in a "qipa" folder under the public Movies directory. mkdirs creates any
        // missing parents, and if it fails, prepare fails.
        String videoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + "qipa";
        File mediaFolder = new File(videoDir);
        if (!mediaFolder.exists()) {
            boolean created = mediaFolder.mkdirs();
            if (!created) {
                log.error("failed to create directory");
                return null;
            }
        }

        // The name is "VID_" plus the yyyyMMdd_HHmmss timestamp plus ".mp4", so two recordings
        // started within the same second get the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        String videoFileName = videoDir + File.separator + "VID_" + timeStamp + ".mp4";
        return new File(videoFileName);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean setupRecorder(File file, Intent data, int resultCode) {
        log.info("setupRecorder");
        if (null == mMediaProjectionManager) {
            log.error("ScreenRecorder.setupRecorder,mMediaProjectionManager == null");
            return false;
        }

        mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
        Activity activity = UnityPlayer.currentActivity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The screen size is only logged. The virtual display uses the profile's frame size
        // instead.
        int videoWidth = dm.widthPixels;
        int videoHeight = dm.heightPixels;
        log.info("ScreenRecorder.setupRecorder width:" + videoWidth + ",height:" + videoHeight);

        if (null == mMediaRecorder) {
            mMediaRecorder = new MediaRecorder();
        }
        // reset returns a reused recorder to its initial state so that sources can be set again.
        mMediaRecorder.reset();

        // MediaRecorder needs this order: sources, then profile, then output file, then prepare.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (Exception e) {
            log.error("ScreenRecorder.setupRecorder.mMediaRecorder.setAudioSource fail." + e.getMessage());
            e.printStackTrace();
            // A failure here makes start call release, which frees the projection just created.
            return false;
        }

        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        mMediaRecorder.setProfile(profile);
        mMediaRecorder.setOutputFile(file.getPath());
        log.info("saveTo:" + file.getPath());
        try {
            mMediaRecorder.prepare();
        } catch (Exception e) {
            log.error("ScreenRecorder.setupRecorder.mMediaRecorder.prepare fail." + e.getMessage());
            e.printStackTrace();
            return false;
        }

        if (null == mVirtualDisplay) {
            // The display mirrors the screen into the recorder's input surface, which is available
            // only after prepare. It is created only while none exists.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecorder", profile.videoFrameWidth, profile.videoFrameHeight, dm.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        }

        return true;
    }
}
