/*
 * Exercises USB mirroring under Robolectric: the capture-consent activity, the mirroring service,
 * the packet link to a USB accessory or a host-mode device, the mirror configuration and the
 * key-frame helpers. startFlow plays StartAOAActivity through the system's consent and returns the
 * service intent that startService then runs. The link, read from accessoryLink or from the device
 * connection's outgoing stream, is split by next into packets of an 8-byte header (type, then
 * payload length) and payload. UsbmirrorManager keeps static state, so tearDown stops it and
 * resets its three modes after each test.
 */
package com.eldevan.usbmirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.audiopolicy.AudioPolicy;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.PowerManager;
import android.view.WindowManager;

import com.eldevan.eldevan.activity.MainActivity;
import com.eldevan.eldevan.activity.SettingActivity;
import com.eldevan.eldevan.activity.StartAOAActivity;
import com.eldevan.eldevan.service.UsbmirrorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {
    /**
     * Packet types as the assertions expect them; the type is the first int of each header, so a
     * VID packet starts 0,0,0,1.
     */
    private static final int VID = 1, AUD = 2, SINF = 3;

    private Application app;
    private UsbManager usb;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /**
     * Resets the modes to 0 even where a test never changed them, so a vertical or full mode set
     * in one test cannot shift the sizes another test expects.
     */
    @After
    public void tearDown() {
        UsbmirrorManager.stop(app);
        UsbmirrorManager.setVerticalMode(0);
        UsbmirrorManager.setVerticalAutoRevolve(0);
        UsbmirrorManager.setFullMode(0);
    }

    private void attachAccessory() {
        // Without this accessory or a host-mode device the service finds no USB link, as
        // serviceWithNoUsbBroadcastsInvalidAndStops shows.
        shadowOf(usb).setAttachedUsbAccessory(new UsbAccessory("Maker", "Receiver", "", "1.0", null, "1"));
    }

    /** Runs StartAOAActivity's chain, playing the system's capture consent; gives the service intent. */
    private Intent startFlow(boolean consent) {
        StartAOAActivity activity = Robolectric.buildActivity(StartAOAActivity.class).setup().get();
        // Setup is expected to have asked for screen capture with startActivityForResult; that
        // request is answered here as the system would.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // MediaProjectionManager.getMediaProjection reads the projection binder from this extra of
        // the consent data.
        Intent data = new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Projection().asBinder());
        shadowOf(activity).receiveResult(capture, consent ? Activity.RESULT_OK : Activity.RESULT_CANCELED, consent ? data : null);
        // Either answer must finish the activity; the result is null when no service was started.
        assertTrue(activity.isFinishing());
        return shadowOf(app).peekNextStartedService();
    }

    private ServiceController<UsbmirrorService> startService(Intent intent) {
        // create and then a single onStartCommand with no flags and start id 1, as the system
        // starts a service once.
        return Robolectric.buildService(UsbmirrorService.class, intent).create().startCommand(0, 1);
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            actions.add(broadcast.getAction());
        }
        return actions;
    }

    /** The next packet on the link, header and payload, of one of these types; others are skipped. */
    private static byte[] next(DataInputStream link, int... types) throws IOException {
        while (true) {
            int type = link.readInt();
            byte[] packet = new byte[8 + link.readInt()];
            link.readFully(packet, 8, packet.length - 8);
            // Writes type and length back into the first 8 bytes in ByteBuffer's default
            // big-endian order, so a 5-byte VID payload comes back as 13 bytes starting
            // 0,0,0,1,0,0,0,5, the exact bytes on the link.
            ByteBuffer.wrap(packet).putInt(type).putInt(packet.length - 8);
            // Packets of other types are read and dropped, such as SINF packets between recorder
            // messages; the loop ends only on a wanted type or an EOFException from the stream.
            for (int wanted : types) {
                if (type == wanted) {
                    return packet;
                }
            }
        }
    }

    /** The SINF fields: bit rate, width, height, frame rate, colour depth. */
    private static int[] sinf(byte[] packet) {
        // The five fields are the 20 bytes right after the 8-byte header, read as big-endian ints.
        ByteBuffer buffer = ByteBuffer.wrap(packet, 8, 20);
        return new int[] {buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt()};
    }

    /** The accessory's side of the link: its file, read as it grows. */
    private static DataInputStream accessoryLink() throws IOException {
        // Created if missing, so the file can be opened before anything has been written to it.
        File file = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file").toFile();
        RandomAccessFile in = new RandomAccessFile(file, "r");
        return new DataInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                // The file may not have grown yet, so a read at its end sleeps 10 ms and tries
                // again; 10 seconds after the call, or on interrupt, it throws EOFException, so a
                // packet that never comes fails the test instead of hanging it.
                for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                    int b = in.read();
                    if (b >= 0) {
                        return b;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                throw new EOFException();
            }
        });
    }

    @Test
    public void startFlowStartsTheServiceWithTheConsentAndTheCustomResolution() {
        attachAccessory();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Sets a custom 1000 by 600 size before the flow, which the service intent is expected to
        // carry.
        settings.onChangeMirrorResolution(true, 1000, 600);

        Intent service = startFlow(true);
        assertEquals(UsbmirrorService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("media_projection_result_code", 0));
        assertNotNull(service.getParcelableExtra("media_projection_result_data", Intent.class));
        assertEquals(app.getResources().getDisplayMetrics().densityDpi, service.getIntExtra("media_projection_density_dpi", 0));
        assertEquals(1000, service.getIntExtra("mirror_width", 0));
        assertEquals(600, service.getIntExtra("mirror_height", 0));
        // ServiceUtil kept the intent: the home page's stop reaches this service
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onClickServiceStop();
        // The home page's stop is expected to show this toast and to stop the very intent the flow
        // started.
        assertEquals("服务停止成功", ShadowToast.getTextOfLatestToast());
        assertEquals(service, shadowOf(app).getNextStoppedService());
    }

    @Test
    public void declinedCaptureStartsNothingAndStartedBroadcastFinishesTheFlow() {
        attachAccessory();
        assertNull(startFlow(false));

        StartAOAActivity waiting = Robolectric.buildActivity(StartAOAActivity.class).setup().get();
        // Only STARTED finishes a waiting activity; OPENED alone leaves it open. Each broadcast
        // needs an idle of the main looper before its effect can be checked.
        app.sendBroadcast(new Intent("ACTION_USBMIRROR_OPENED"));
        shadowOf(waiting.getMainLooper()).idle();
        assertFalse(waiting.isFinishing());
        app.sendBroadcast(new Intent("ACTION_USBMIRROR_STARTED"));
        shadowOf(waiting.getMainLooper()).idle();
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void serviceMirrorsToTheAccessoryUntilDestroyed() throws Exception {
        attachAccessory();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.onChangeMirrorResolution(true, 1000, 600);
        ServiceController<UsbmirrorService> controller = startService(startFlow(true));
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertTrue(UsbmirrorManager.isOpened());
        assertTrue(UsbmirrorManager.isStarted());
        // These two must be the only broadcasts so far, which the later subList(2, 4) relies on.
        assertEquals(List.of("ACTION_USBMIRROR_OPENED", "ACTION_USBMIRROR_STARTED"), broadcasts());

        // The custom size, in landscape
        DataInputStream link = accessoryLink();
        // Bit rate 16000000, 1000 wide by 600 high, 60 frames per second and colour depth 24;
        // landscape since width exceeds height.
        assertArrayEquals(new int[] {16000000, 1000, 600, 60, 24}, sinf(next(link, SINF)));

        // The recorders' messages go out framed, in order
        d.UsbSender sender = d.UsbSender.getInstance();
        // Each message's what is its packet type and its obj the payload; the link is expected to
        // carry type, payload length and payload in sending order, so the AUD payload {7, 8}
        // becomes 0,0,0,2,0,0,0,2,7,8.
        byte[][] sent = {{0, 0, 0, 1, 0x65}, {7, 8}, {0, 0, 0, 1, 0x41}};
        int[] types = {VID, AUD, VID};
        for (int i = 0; i < sent.length; i++) {
            sender.sendMessage(sender.obtainMessage(types[i], sent[i]));
        }
        // Asking for both VID and AUD checks the order across types while skipping any SINF
        // packets in between.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 5, 0, 0, 0, 1, 0x65}, next(link, VID, AUD));
        assertArrayEquals(new byte[] {0, 0, 0, 2, 0, 0, 0, 2, 7, 8}, next(link, VID, AUD));
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 5, 0, 0, 0, 1, 0x41}, next(link, VID, AUD));

        // A mode changed on the settings page while mirroring reconfigures at once, not at the
        // recorder's next two-second pass
        long changed = System.currentTimeMillis();
        settings.onChangeVerticalMode("1");
        int[] config;
        // SINF packets still in landscape, width above height, are skipped until the first
        // portrait one arrives.
        do {
            config = sinf(next(link, SINF));
        } while (config[1] > config[2]);
        assertTrue(System.currentTimeMillis() - changed < 1000);
        // Same rates with width and height swapped: 600 by 1000.
        assertArrayEquals(new int[] {16000000, 600, 1000, 60, 24}, config);

        controller.destroy();
        assertFalse(UsbmirrorManager.isStarted());
        assertFalse(UsbmirrorManager.isOpened());
        // Destroying sends STOPPED then CLOSED, the third and fourth broadcasts after OPENED and
        // STARTED.
        assertEquals(List.of("ACTION_USBMIRROR_STOPPED", "ACTION_USBMIRROR_CLOSED"), broadcasts().subList(2, 4));
    }

    /** The audio server's side of playback capture: it takes the capture policy. */
    @Implements(AudioManager.class)
    public static class CaptureAudioManager extends ShadowAudioManager {
        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            // Marks the policy as registered and reports success, so a playback-capture policy can
            // be set up under Robolectric.
            policy.setRegistration("capture");
            return AudioManager.SUCCESS;
        }
    }

    @Test
    @Config(shadows = CaptureAudioManager.class)
    public void audioThreadEndsWhenTheRecorderFails() throws Exception {
        // Every read reports ERROR_DEAD_OBJECT, a recorder that has failed for good.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        attachAccessory();
        startService(startFlow(true));
        // audioRecorder is a private static field of UsbmirrorManager, hence get with null as the
        // instance.
        Field field = UsbmirrorManager.class.getDeclaredField("audioRecorder");
        field.setAccessible(true);
        Thread audio = (Thread) field.get(null);
        // Waits at most five seconds for the thread to end; clearSource comes before the assertion
        // so the failing source is removed even when the check fails.
        audio.join(5000);
        ShadowAudioRecord.clearSource();
        assertFalse(audio.isAlive());
    }

    @Test
    public void serviceWithNoUsbBroadcastsInvalidAndStops() {
        ServiceController<UsbmirrorService> controller = startService(startFlow(true));
        // With nothing attached, INVALID must be the very first broadcast.
        assertEquals("ACTION_USBMIRROR_INVALID", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(UsbmirrorManager.isStarted());
    }

    @Test
    public void hostModeSendsThroughTheBulkOutEndpoint() throws Exception {
        UsbInterface usbInterface = new UsbInterface(0, 0, "mirror", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        // A bulk IN, an interrupt OUT and a bulk OUT endpoint; only the third is both bulk and
        // outgoing.
        usbInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 3, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "mirror", 0, 100);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x18d1, 0x2d00, 0, 0, 0, "Maker", "Receiver",
                "1.0", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // true grants the app permission for the device, so it can be opened at once.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);

        startService(startFlow(true));
        assertTrue(UsbmirrorManager.isOpened());
        // deviceConnection is UsbmirrorManager's private static connection; its shadow keeps the
        // bytes the app sends to the device.
        Field connection = UsbmirrorManager.class.getDeclaredField("deviceConnection");
        connection.setAccessible(true);
        DataInputStream link = new DataInputStream(
                shadowOf((UsbDeviceConnection) connection.get(null)).getOutgoingDataStream());
        // No custom size is set here, so the SINF packet holds the default 1280 by 720 at the same
        // rates.
        assertArrayEquals(new int[] {16000000, 1280, 720, 60, 24}, sinf(next(link, SINF)));
        d.UsbSender.getInstance().sendMessage(d.UsbSender.getInstance().obtainMessage(AUD, new byte[] {9}));
        // Host mode frames a one-byte AUD payload as the accessory link does: type 2, length 1,
        // then the byte.
        assertArrayEquals(new byte[] {0, 0, 0, 2, 0, 0, 0, 1, 9}, next(link, AUD));
    }

    @Test
    public void configFollowsTheModesAndTheOrientation() {
        // Default: the 720 preset, long side 16/9 of it, in landscape
        assertArrayEquals(new int[] {1280, 720, 16000000, 24, 60}, config());
        // Vertical mode 1 gives portrait, the same two sides swapped.
        UsbmirrorManager.setVerticalMode(1);
        assertArrayEquals(new int[] {720, 1280, 16000000, 24, 60}, config());
        UsbmirrorManager.setVerticalMode(0);
        // With auto-revolve on and vertical mode off, the orientation follows the configuration
        // qualifiers: port gives 720 by 1280, land 1280 by 720.
        UsbmirrorManager.setVerticalAutoRevolve(1);
        RuntimeEnvironment.setQualifiers("port");
        assertArrayEquals(new int[] {720, 1280, 16000000, 24, 60}, config());
        RuntimeEnvironment.setQualifiers("land");
        assertArrayEquals(new int[] {1280, 720, 16000000, 24, 60}, config());
        // Full mode: the real screen size, fitted to the orientation
        UsbmirrorManager.setFullMode(1);
        // land is still set from above, so the expected width is the longer side of the real
        // display and the height the shorter.
        Point screen = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(screen);
        assertArrayEquals(new int[] {Math.max(screen.x, screen.y), Math.min(screen.x, screen.y), 16000000, 24, 60}, config());
    }

    private int[] config() {
        a.MirrorConfig config = a.MirrorConfigReader.read(app);
        // Unlike sinf, this order is width, height, bit rate, colour depth, frame rate, so the
        // expected arrays above list 24 before 60.
        return new int[] {config.getWidth(), config.getHeight(), config.getBitRate(), config.getColorDepth(), config.getFrameRate()};
    }

    @Test
    public void keyFramesAreSpsOrIdrAfterAFourByteStartCode() {
        // After the four-byte start code 0,0,0,1, the low five bits of the next byte are the H.264
        // NAL unit type: 0x67 gives 7 (SPS) and 0x65 gives 5 (IDR), both expected as key frames,
        // while 0x41 gives 1, an ordinary slice.
        assertTrue(e.H264.isKeyFrame(new byte[] {0, 0, 0, 1, 0x67, 0x42}));
        assertTrue(e.H264.isKeyFrame(new byte[] {0, 0, 0, 1, 0x65, 0x10}));
        assertFalse(e.H264.isKeyFrame(new byte[] {0, 0, 0, 1, 0x41, 0x10}));
        // The same IDR byte after a three-byte start code 0,0,1 is expected not to count.
        assertFalse(e.H264.isKeyFrame(new byte[] {0, 0, 1, 0x65, 0x10, 0}));
        // toBytes is expected to give the int's four bytes high byte first: 0xf4240010 becomes f4,
        // 24, 00, 10.
        assertArrayEquals(new byte[] {(byte) 0xf4, 0x24, 0, 0x10}, e.Packet.toBytes(0xf4240010));
    }
}

/** The system's side of a capture consent: a projection that allows everything. */
class Projection extends IMediaProjection.Stub {
    /**
     * Callback and lifecycle methods do nothing, so a call from the code under test has no effect.
     */
    public void start(IMediaProjectionCallback callback) {}
    public void stop() {}
    /**
     * Allows audio and ordinary video capture but not secure video.
     */
    public boolean canProjectAudio() { return true; }
    public boolean canProjectVideo() { return true; }
    public boolean canProjectSecureVideo() { return false; }
    /**
     * Returns the flags unchanged, so a virtual display gets exactly the flags its creator asked
     * for.
     */
    public int applyVirtualDisplayFlags(int flags) { return flags; }
    public void registerCallback(IMediaProjectionCallback callback) {}
    public void unregisterCallback(IMediaProjectionCallback callback) {}
    public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
    /**
     * No task or launch cookie is tied to this projection: getTaskId gives -1, getLaunchCookie
     * null, and the setters keep nothing.
     */
    public int getTaskId() { return -1; }
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {}
    public void setTaskId(int taskId) {}
    public boolean isValid() { return true; }
    public void notifyVirtualDisplayCreated(int displayId) {}
}
