/*
 * Starts whatever activity the manifest marks as the launcher, the way the home screen would, and
 * prints what it shows instead of asserting. Optionally an accessory is attached first, so the USB
 * branch of startup can be seen.
 */
package com.eldevan.eldevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, as the launcher would: mvn -q test -Dtest=Launch
 * (-Dusb=accessory attaches a USB accessory first). Not a test: it prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if ("accessory".equals(System.getProperty("usb"))) {
            // With the accessory attached, UsbManager.getAccessoryList returns it, as on a real
            // connected receiver.
            shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).setAttachedUsbAccessory(
                    new UsbAccessory("Receiver", "Mirror", "USB mirror receiver", "1.0", null, "0001"));
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Throws if the launcher target is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so any start-up redirect has
        // already happened.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        WebView page = activity.findViewById(R.id.web_view);
        System.out.println("launched: " + type.getName());
        System.out.println("page: " + shadowOf(page).getLastLoadedUrl());
        // Each name must be a public no-argument method on the launcher class, or getMethod throws
        // and the run ends.
        for (String bridge : new String[] {"onGetLang", "onGetData", "onCheckPrivacyPolicy"}) {
            System.out.println(bridge + ": " + type.getMethod(bridge).invoke(activity));
        }
        // Shows which screen, if any, the launch opened on its own.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + (started == null ? "none" : started.getComponent().getClassName()));
    }
}
