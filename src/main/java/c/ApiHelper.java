/*
 * Static pass-through wrappers around platform calls that need newer API levels; each method
 * forwards its arguments unchanged and returns the platform result. AudioRecorder reaches the two
 * builder wrappers only behind SDK_INT >= 29 checks, so other callers must check the API level
 * themselves.
 */
package c;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;

import com.eldevan.eldevan.activity.StartAOAActivity;

public final class ApiHelper {

    public static void touch() {
    }

    public static void requestPermissions(StartAOAActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }


    public static int checkPermission(StartAOAActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name , int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static ComponentName startForegroundService(StartAOAActivity activity, Intent intent) {
        return activity.startForegroundService(intent);
    }

    /**
     * Uses the registerReceiver overload that takes flags, which exists from API level 26.
     */
    public static Intent registerReceiver(StartAOAActivity activity , BroadcastReceiver broadcastReceiver , IntentFilter intentFilter , int flags) {
        return activity.registerReceiver(broadcastReceiver, intentFilter , flags);
    }

    /**
     * The builder can only be created from a MediaProjection, which exists only after the user has
     * granted projection.
     */
    public static AudioPlaybackCaptureConfiguration.Builder createCaptureConfigBuilder(MediaProjection mediaProjection) {
        return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
    }

    public static AudioRecord.Builder createAudioRecordBuilder() {
        return new AudioRecord.Builder();
    }
}
