/*
 * Turns each start command into a foreground notification first, and only then starts the recorder
 * of the IReplayService found in the application context. Screen capture must begin while the
 * service is already in the foreground with the media projection type.
 */
package com.brivimex.replay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.brivimex.ApplicationContext;
import com.brivimex.ILog;
import com.brivimex.LogUtils;

/**
 * Foreground service of media projection type that screen capture needs; started by
 * ScreenRecorder with the consent result under "code" and "data", it starts the recorder.
 */
public class RecordService extends Service {
    private static final String CHANNEL_ID = "com.brivimex.replay.record";
    private static final int NOTIFICATION_ID = 1024;

    private ILog log = LogUtils.getLog(Constants.TAG);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.info("RecordService onStartCommand");
        NotificationManager manager = getSystemService(NotificationManager.class);
        // NotificationManager allows re-creating the channel on every start; an existing channel
        // with this ID is kept rather than duplicated.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen recording", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("Screen recording")
                .build();
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);

        IReplayService replayService = ApplicationContext.getInstance().resolve(IReplayService.class);
        // A missing "code" extra becomes 0 and a missing "data" extra becomes null, and both go to
        // the recorder unchecked.
        replayService.getRecorder().start(intent.getIntExtra("code", 0), (Intent) intent.getParcelableExtra("data"));
        // With START_NOT_STICKY the system does not recreate the service after a kill, so no
        // restart delivers a null intent to the lines above.
        return START_NOT_STICKY;
    }
}
