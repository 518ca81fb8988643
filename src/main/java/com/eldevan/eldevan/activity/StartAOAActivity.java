/*
 * Runs an untitled, no-animation chain of steps that gathers what the mirroring service needs and
 * then starts it. onCreate registers a receiver for mirror broadcasts and asks for microphone
 * access; each step, whether answered by the user or skipped, lands in onActivityResult under its
 * request code, which moves on to the battery-optimization exemption, then screen-capture consent,
 * and finally startService with the capture result. The activity finishes after the capture step,
 * on any other request code, or when a started, stopped, closed or invalid broadcast arrives.
 */
package com.eldevan.eldevan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;

import com.eldevan.eldevan.service.UsbmirrorService;
import com.eldevan.eldevan.utils.ServiceUtil;

import java.util.Objects;

public class StartAOAActivity extends Activity {
    /**
     * Request codes double as step identifiers in onActivityResult; the audio and battery codes
     * are also fed in directly when a step needs no user interaction.
     */
    public static final int PERMISSION_AUDIO = 1;
    public static final int PERMISSION_BATTERY = 2;
    public static final int PERMISSION_RECORD = 10;

    /**
     * Kept so onDestroy can unregister it; stays null if registerReceiver was never reached.
     */
    protected BroadcastReceiver mReceiver = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
        registerReceiver();
        checkAudioPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The audio result code is not examined, so the chain reaches the battery step whether
            // microphone access was granted or denied.
            case PERMISSION_AUDIO:
                checkBatteryOptimizations();
                break;
            // The battery settings screen's outcome is not examined either; screen-capture consent
            // is requested in every case.
            case PERMISSION_BATTERY:
                requestMediaProjection();
                break;
            case PERMISSION_RECORD:
                // data is null when the user declines screen capture, and then no service is
                // started; the activity finishes either way.
                if (data != null) {
                    startService(resultCode, data);
                }
                finish();
                break;
            default:
                finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // A NoSuchMethodError from the superclass call is printed and swallowed, so the result
            // is still handled below.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (NoSuchMethodError e){
            e.printStackTrace();
        }

        switch (requestCode) {
            case PERMISSION_AUDIO:
                // The first grant result is forwarded as the result code. An empty array, as from
                // an interrupted request, forwards PERMISSION_DENIED.
                onActivityResult(PERMISSION_AUDIO, (grantResults.length > 0) ? grantResults[0] : PackageManager.PERMISSION_DENIED, null);
        }
    }

    public void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // requireNonNull throws if a broadcast arrives without an action.
                // ACTION_USBMIRROR_OPENED is in the filter but matches no case, so it leaves the
                // activity open.
                switch (Objects.requireNonNull(intent.getAction())) {
                    case "ACTION_USBMIRROR_STARTED":
                    case "ACTION_USBMIRROR_STOPPED":
                    case "ACTION_USBMIRROR_CLOSED":
                    case "ACTION_USBMIRROR_INVALID":
                        finish();
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_USBMIRROR_OPENED");
        filter.addAction("ACTION_USBMIRROR_CLOSED");
        filter.addAction("ACTION_USBMIRROR_STARTED");
        filter.addAction("ACTION_USBMIRROR_STOPPED");
        filter.addAction("ACTION_USBMIRROR_INVALID");

        // From API 33 the three-argument overload takes an export flag; RECEIVER_EXPORTED lets
        // broadcasts from other apps reach this receiver as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    public void checkAudioPermissions() {
        // Runtime permissions exist only from API 23; below that, or when the permission is
        // already held, the request is skipped by calling onActivityResult directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, PERMISSION_AUDIO);
        }
        else
        {
            onActivityResult(PERMISSION_AUDIO, PackageManager.PERMISSION_GRANTED, null);
        }
    }

    public void checkBatteryOptimizations() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The system prompt is skipped when the package is already exempt, and below API 23 there
        // is no exemption to ask for; a null PowerManager on API 23 or later still leads to the
        // prompt.
        if (pm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm.isIgnoringBatteryOptimizations(getPackageName()))
        {
            onActivityResult(PERMISSION_BATTERY, PackageManager.PERMISSION_GRANTED, null);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, PERMISSION_BATTERY);
            } else {
                onActivityResult(PERMISSION_BATTERY, PackageManager.PERMISSION_GRANTED, null);
            }
        }
    }

    public void requestMediaProjection() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent startScreenIntent = mediaProjectionManager.createScreenCaptureIntent();
        // The consent dialog's answer arrives in onActivityResult under PERMISSION_RECORD, with
        // the projection result in data.
        startActivityForResult(startScreenIntent, PERMISSION_RECORD);
    }

    public void startService(int mediaProjectionResultCode, Intent mediaProjectionResultData) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display density in dpi is read here and sent to the service alongside the projection
        // result.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        SharedPreferences preference = getSharedPreferences("MirrorPrefs", Context.MODE_PRIVATE);
        boolean mirrorResolutionCustom = preference.getBoolean("mirror_resolution_custom", false);
        int mirrorResolutionWidth = preference.getInt("mirror_resolution_width", 720);
        int mirrorResolutionHeight = preference.getInt("mirror_resolution_height", 1280);

        Intent intent = new Intent(this, UsbmirrorService.class);
        intent.putExtra("media_projection_result_code", mediaProjectionResultCode);
        intent.putExtra("media_projection_result_data", mediaProjectionResultData);
        intent.putExtra("media_projection_density_dpi", displayMetrics.densityDpi);
        // Width and height extras are added only when a custom resolution is saved; otherwise the
        // service receives neither key.
        if (mirrorResolutionCustom) {
            intent.putExtra("mirror_width", mirrorResolutionWidth);
            intent.putExtra("mirror_height", mirrorResolutionHeight);
        }

        // On API 26 and later the service is started as a foreground service, which obliges it to
        // call startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        // The same intent, extras included, is passed to ServiceUtil after the start request.
        ServiceUtil.SetIntent(intent);
    }
}
