package com.eldevan.eldevan.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the intent that started UsbmirrorService, so the home screen can stop it.
 */
public class ServiceUtil {
    private static Intent serviceIntent;

    public static void SetIntent(Intent intent) {
        serviceIntent = intent;
    }

    /**
     * Returns whether a running service was stopped; false when none was started.
     */
    public static boolean Stop(Context context) {
        return serviceIntent != null && context.stopService(serviceIntent);
    }
}
