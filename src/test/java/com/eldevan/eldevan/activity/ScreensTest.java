/*
 * Robolectric tests that open each screen and check its page, its bridge JSON and the screens or
 * toasts its clicks produce. USB is absent unless a test attaches an accessory. Mirror modes live
 * in UsbmirrorManager's static fields, so tearDown puts them back to 0 after every test.
 */
package com.eldevan.eldevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.webkit.WebView;

import com.eldevan.eldevan.R;
import com.eldevan.usbmirror.UsbmirrorManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Static settings outlive a test, so a change made in one test would otherwise reach later
     * ones; the setters' restart calls do nothing here because no recorder runs.
     */
    @After
    public void tearDown() {
        UsbmirrorManager.setVerticalMode(0);
        UsbmirrorManager.setVerticalAutoRevolve(0);
        UsbmirrorManager.setFullMode(0);
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup runs create, start and resume, so the WebView has loaded its page before any
        // assertion.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String page(Activity activity) {
        // The last URL the activity's WebView loaded, without a real browser.
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void homePageGivesItsLabelsAndFlags() throws Exception {
        MainActivity main = open(MainActivity.class);
        assertEquals("file:///android_asset/index.html", page(main));
        JSONObject lang = new JSONObject(main.onGetLang());
        // Expected values come from the default English resources.
        assertEquals("USB Mirror", lang.getString("app_name"));
        assertEquals("Transmission", lang.getString("title_transmission"));
        assertEquals("Refuse", lang.getString("refuse"));
        JSONObject data = new JSONObject(main.onGetData());
        assertFalse(data.getBoolean("is_lang_cn"));
        for (String entry : new String[] {"setting", "parameter", "upgrade", "about"}) {
            assertTrue(data.getBoolean("enable_" + entry));
        }
        for (String entry : new String[] {"transmission", "service_start", "service_stop"}) {
            assertFalse(data.getBoolean("enable_" + entry));
        }
        // No activity is started at launch while no USB is attached; compare the last check of
        // serviceStartNeedsUsbAndStopNeedsAService.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyIsAcceptedOrRefused() {
        MainActivity main = open(MainActivity.class);
        assertEquals("false", main.onCheckPrivacyPolicy());
        main.onAcceptPrivacyPolicy();
        // A fresh activity answering "true" shows the acceptance is persisted, not only held in
        // memory.
        assertEquals("true", open(MainActivity.class).onCheckPrivacyPolicy());

        // A refusal ends the process: the exit is caught here, after the activity finished
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit(0) into an exception carrying its status, so the test process
                // keeps running.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onRefusePrivacyPolicy();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally, so later tests are not blocked from exiting.
            System.setSecurityManager(null);
        }
        // The activity finished before exiting.
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachHomeClickOpensItsScreenWithItsPage() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Each row is the click method, the activity it must start, its asset page and its title;
        // Upgrade reuses about.html with its own title.
        Object[][] screens = {
                {"onClickSetting", SettingActivity.class, "setting.html", "Settings"},
                {"onClickParam", ParamActivity.class, "param.html", "Parameters"},
                {"onClickUpdate", UpdateActivity.class, "about.html", "Upgrade"},
                {"onClickAbout", AboutActivity.class, "about.html", "About"},
                {"onClickTransmission", TransmissionActivity.class, "transmission.html", "Transmission"}};
        for (Object[] screen : screens) {
            MainActivity.class.getMethod((String) screen[0]).invoke(main);
            // getNextStartedActivity removes the intent it returns, so each row sees only the
            // start made by its own click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
            // Built from the started intent, so the screen receives exactly what the click sent.
            Activity activity = Robolectric.buildActivity(((Class<?>) screen[1]).asSubclass(Activity.class), started).setup().get();
            assertEquals("file:///android_asset/" + screen[2], page(activity));
            Object lang = activity.getClass().getMethod("onGetLang").invoke(activity);
            assertEquals(screen[3], new JSONObject((String) lang).getString("title"));
        }
    }

    @Test
    public void settingsPageReadsBackEachChange() throws Exception {
        SettingActivity settings = open(SettingActivity.class);
        JSONObject data = new JSONObject(settings.onGetData());
        assertFalse(data.getJSONObject("state").getBoolean("connected"));
        assertFalse(data.getJSONObject("enables").getBoolean("enable_mirror_resolution"));
        JSONObject values = data.getJSONObject("settings");
        // Defaults: a 720 preset and a derived height of 1280, which matches 720 * 16 / 9 as in
        // MirrorConfigReader.
        assertEquals(720, values.getInt("resolution"));
        assertFalse(values.getBoolean("mirror_resolution_custom"));
        assertEquals(1280, values.getInt("mirror_resolution_height"));

        // Vertical mode arrives from the page as a string, the other two modes as ints.
        settings.onChangeVerticalMode("1");
        settings.onChangeVerticalAutoMode(1);
        settings.onChangeFullMode(1);
        settings.onChangeMirrorResolution(true, 1920, 1080);
        values = new JSONObject(settings.onGetData()).getJSONObject("settings");
        assertEquals(1, values.getInt("verticalMode"));
        assertEquals(1, values.getInt("verticalAutoRevolve"));
        assertEquals(1, values.getInt("fullMode"));
        assertTrue(values.getBoolean("mirror_resolution_custom"));
        assertEquals(1920, values.getInt("mirror_resolution_width"));
        // Read straight from the MirrorPrefs preferences, which checks that the height is stored
        // and not only returned.
        assertEquals(1080, settings.getSharedPreferences("MirrorPrefs", Context.MODE_PRIVATE).getInt("mirror_resolution_height", 0));
        assertEquals("Mirror resolution", new JSONObject(settings.onGetLang()).getString("mirror_resolution"));
    }

    @Test
    public void parameterPageGivesTheRealScreen() throws Exception {
        ParamActivity param = open(ParamActivity.class);
        Point size = new Point();
        // The expected size is the display's real size, with no rotation or custom size applied.
        param.getWindowManager().getDefaultDisplay().getRealSize(size);
        JSONObject phone = new JSONObject(param.onGetData()).getJSONObject("phone");
        assertEquals(size.x, phone.getInt("width"));
        assertEquals(size.y, phone.getInt("height"));
        assertEquals("60", phone.getString("rate"));
        assertEquals("Refresh rate (Hz)", new JSONObject(param.onGetLang()).getString("screen_rate"));
    }

    @Test
    public void aboutPageGivesTheVersion() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        // Matches the build's versionName.
        assertEquals("1.0.0", new JSONObject(about.onGetData()).getJSONObject("info").getString("version"));
    }

    @Test
    public void serviceStartNeedsUsbAndStopNeedsAService() {
        MainActivity main = open(MainActivity.class);
        // With no accessory attached, start is refused and no activity opens.
        main.onClickServiceStart();
        assertEquals("没有连接设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The stop is attempted before any service was started, so it reports failure.
        main.onClickServiceStop();
        assertEquals("服务停止失败", ShadowToast.getTextOfLatestToast());

        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Attaching an accessory is enough for start to succeed and move on to StartAOAActivity.
        shadowOf(usb).setAttachedUsbAccessory(new UsbAccessory("Maker", "Receiver", "", "1.0", null, "1"));
        main.onClickServiceStart();
        assertEquals("服务启动成功", ShadowToast.getTextOfLatestToast());
        assertEquals(StartAOAActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With USB attached, the launch itself opens the start flow
        MainActivity launched = open(MainActivity.class);
        assertEquals(StartAOAActivity.class.getName(), shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
    }
}
