/*
 * Foreground service that turns the screen-capture permission result passed in its start intent
 * into a MediaProjection and hands it to UsbmirrorManager. Setup runs in onStartCommand:
 * notification channel, foreground start, projection, stop callback, then mirroring. Stopping,
 * whether from the projection ending or from a failed start, goes through stopSelf to onDestroy,
 * which tears down mirroring and the projection.
 */
package com.eldevan.eldevan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.eldevan.eldevan.R;
import com.eldevan.usbmirror.UsbmirrorManager;

import c.ApiHelper;

/**
 * Foreground service that holds the screen capture and runs the mirroring while it lives.
 */
public class UsbmirrorService extends Service {
    /**
     * The same id is used to create the channel and to build the notification, which must match.
     */
    private static final String CHANNEL_ID = "usbmirror";

    private MediaProjection mediaProjection;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists is harmless, so doing it on every start is fine.
        manager.createNotificationChannel(ApiHelper.createNotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.service_notification_title))
                .setContentText(getString(R.string.service_notification_context))
                .build();
        // From Android 10 the foreground start names the media projection type, which the platform
        // requires before a projection can be used from this service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification);
        }

        MediaProjectionManager projectionManager = getSystemService(MediaProjectionManager.class);
        // Runs after startForeground, because newer Android releases refuse to hand out a
        // projection unless such a foreground service is already running.
        mediaProjection = projectionManager.getMediaProjection(
                intent.getIntExtra("media_projection_result_code", 0),
                intent.getParcelableExtra("media_projection_result_data"));
        // Android 14 refuses a capture without a registered callback.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // When the capture ends from outside (user or system), the service stops itself,
                // which leads to onDestroy and UsbmirrorManager.stop.
                stopSelf();
            }
        }, new Handler(Looper.getMainLooper()));

        // Missing extras arrive as 0; a width and height of 0 means no custom size, so
        // MirrorConfigReader falls back to full mode or the resolution preset.
        if (!UsbmirrorManager.start(this, mediaProjection,
                intent.getIntExtra("media_projection_density_dpi", 0),
                intent.getIntExtra("mirror_width", 0),
                intent.getIntExtra("mirror_height", 0))) {
            // A failed start (no USB link) still goes through onDestroy, so UsbmirrorManager.stop
            // runs and sends its stopped and closed broadcasts.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only auto-revolve depends on the device orientation, so only then is the recorder made
        // to read the config again.
        if (UsbmirrorManager.getVerticalAutoRevolve() != 0) {
            UsbmirrorManager.restart();
        }
    }

    @Override
    public void onDestroy() {
        // Mirroring is stopped before the projection, so the recorders are finished with the
        // capture before it ends.
        super.onDestroy();
        UsbmirrorManager.stop(this);
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }
}
