/*
 * Runs the app's version check end to end under Robolectric against a real HTTP server process
 * started from stubs/UpdateServer.java over a temporary folder of named files. Each test calls
 * serve to start the process and get its port. It then calls check to store the address in the
 * "UserData" preferences and press the button, and answer to run the main looper until a dialog or
 * toast shows. The process is held in the server field and destroyed after every test.
 */
package com.eldevan.eldevan.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.eldevan.eldevan.R;
import com.eldevan.eldevan.activity.AboutActivity;
import com.eldevan.eldevan.activity.UpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

/** The version check against the stand-in update server, stubs/UpdateServer.java, run as a user would. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Process server;

    /**
     * Runs after each test, passed or failed, so no server process outlives its test.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.destroy();
        }
    }

    /** Starts the stand-in on a free port over a folder holding these files; gives its port. */
    private int serve(String... files) throws Exception {
        File folder = Files.createTempDirectory("updates").toFile();
        for (String name : files) {
            // Files named .apk get a short text body that is not JSON, which
            // versionFileThatIsNotJsonCannotBeRead uses as a bad version file.
            Files.writeString(new File(folder, name).toPath(), name.endsWith(".apk") ? "not a version file" : "");
        }
        int port;
        // Port 0 lets the system pick a free port; the socket is closed again so the server
        // process can bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Uses this JVM's own java in source-file mode, with the port and folder as the two
        // arguments; the script path is relative, so the tests must run from the folder that
        // contains stubs. Error output is merged into standard output so the wait below also ends
        // if the process fails at start.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/UpdateServer.java", String.valueOf(port), folder.getPath()).redirectErrorStream(true).start();
        // The server prints its first line only after it has started, so waiting for that line
        // keeps requests from arriving before it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return port;
    }

    /** Opens the screen with the update address set, and presses its version-check button. */
    private static <T extends AboutActivity> ActivityController<T> check(Class<T> screen, String address) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        // commit writes at once, so the address is stored before the click below reads it.
        controller.get().getSharedPreferences("UserData", Context.MODE_PRIVATE).edit().putString("update_url", address).commit();
        controller.get().onClickCheckVersion();
        return controller;
    }

    /** Waits for the check's answer on the main thread; null when none came in that time. */
    private static Object answer(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // A dialog is looked for before a toast, so the result is the AlertDialog itself or
            // else the toast text as a String.
            if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
            if (ShadowToast.getLatestToast() != null) {
                return ShadowToast.getTextOfLatestToast();
            }
        }
        return null;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void newerVersionIsOfferedAndOkOpensItsApk() throws Exception {
        // By number 1.10.0 is the newest (10 beats 9), while comparing the names as text would
        // pick 1.9.0.
        int port = serve("app-1.0.0.apk", "app-1.2.0.apk", "app-1.10.0.apk", "app-1.9.0.apk");
        UpdateActivity screen = check(UpdateActivity.class, "http://localhost:" + port + "/version.json").get();
        AlertDialog dialog = (AlertDialog) answer(10000);
        assertEquals("Version 1.10.0 is available. Download it now?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The server builds the link from the request's Host header, so it carries the same
        // localhost and port the check used.
        assertEquals("http://localhost:" + port + "/app-1.10.0.apk", view.getDataString());
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        int port = serve("app-0.9.0.apk", "app-1.0.0.apk");
        check(AboutActivity.class, "http://localhost:" + port + "/version.json");
        assertEquals(text(R.string.tips_latest_version), answer(10000));
    }

    @Test
    public void serverDownIsANetworkError() throws Exception {
        int port = serve();
        // waitFor makes sure the process is gone, leaving a port nothing listens on, so the
        // connection is refused.
        server.destroy();
        server.waitFor();
        check(AboutActivity.class, "http://localhost:" + port + "/version.json");
        assertEquals(text(R.string.error_network), answer(10000));
    }

    @Test
    public void versionFileThatIsNotJsonCannotBeRead() throws Exception {
        int port = serve("app-1.0.0.apk");
        // The check gets status 200 with a body that is not JSON, so only reading the version can
        // fail.
        check(AboutActivity.class, "http://localhost:" + port + "/app-1.0.0.apk");
        assertEquals(text(R.string.error_get_version), answer(10000));
    }

    @Test
    public void nothingIsShownAfterDestroy() throws Exception {
        int port = serve("app-1.2.0.apk");
        // With 1.2.0 served, a reply would show a dialog; the screen is destroyed right after the
        // press, and nothing may show within two seconds.
        check(AboutActivity.class, "http://localhost:" + port + "/version.json").destroy();
        assertNull(answer(2000));
    }
}
