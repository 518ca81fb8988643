/*
 * Static holder of the mirror settings, the USB link and the two recorders, so the service,
 * screens and sender share one state. start opens a link, either the phone acting as a USB
 * accessory or a host-mode bulk OUT endpoint, and then launches the recorders. write sends each
 * packet over whichever link is open. stop ends the recorders before closing the link. start, stop
 * and write are synchronized on the class, so a packet never meets a link that is half closed.
 */
package com.eldevan.usbmirror;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.projection.MediaProjection;
import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import c.AudioRecorder;
import c.ScreenRecorderThread;

/**
 * Holds the USB link to the receiver and the two recorders that feed it, with the mirror settings.
 */
public final class UsbmirrorManager {

    /**
     * Short side of the preset size; MirrorConfigReader derives the long side, 720 giving 1280.
     */
    private static int mirrorResolution = 720;

    /**
     * Nonzero forces portrait output.
     */
    private static int verticalMode;

    /**
     * Nonzero makes output follow the device's orientation; UsbmirrorService also restarts the
     * recorder on each configuration change while it is set.
     */
    private static int verticalAutoRevolve;

    /**
     * Nonzero uses the display's real size.
     */
    private static int fullMode;

    /**
     * Custom size given to start and reset to 0 by stop; 0 means no custom size.
     */
    private static int mirrorWidth;

    private static int mirrorHeight;

    /**
     * Accessory link: the descriptor and the stream over it are set together by open and cleared
     * together by close.
     */
    private static ParcelFileDescriptor accessoryDescriptor;

    private static FileOutputStream accessoryOutput;

    /**
     * Host-mode link: the connection and its bulk OUT endpoint are set together; open sets only
     * one of the two links.
     */
    private static UsbDeviceConnection deviceConnection;

    private static UsbEndpoint deviceEndpoint;

    /**
     * Non-null exactly while mirroring runs, as isStarted reports.
     */
    private static ScreenRecorderThread screenRecorder;

    private static AudioRecorder audioRecorder;

    private UsbmirrorManager() {
    }

    /**
     * Returns whichever attached device the map's iterator yields first, or null when none is
     * attached.
     */
    public static UsbDevice getUsbDevice(UsbManager manager) {
        Iterator<UsbDevice> devices = manager.getDeviceList().values().iterator();
        return devices.hasNext() ? devices.next() : null;
    }

    public static UsbAccessory getUsbAccessory(UsbManager manager) {
        UsbAccessory[] accessories = manager.getAccessoryList();
        return accessories != null && accessories.length > 0 ? accessories[0] : null;
    }

    public static boolean isOpened() {
        return accessoryOutput != null || deviceConnection != null;
    }

    public static boolean isStarted() {
        return screenRecorder != null;
    }

    public static int getMirrorResolution() {
        return mirrorResolution;
    }

    public static int getMirrorWidth() {
        return mirrorWidth;
    }

    public static int getMirrorHeight() {
        return mirrorHeight;
    }

    public static int getVerticalMode() {
        return verticalMode;
    }

    /**
     * Each setter applies its change at once if a recorder is running; with none running, restart
     * does nothing.
     */
    public static void setVerticalMode(int value) {
        verticalMode = value;
        restart();
    }

    public static int getVerticalAutoRevolve() {
        return verticalAutoRevolve;
    }

    public static void setVerticalAutoRevolve(int value) {
        verticalAutoRevolve = value;
        restart();
    }

    public static int getFullMode() {
        return fullMode;
    }

    public static void setFullMode(int value) {
        fullMode = value;
        restart();
    }

    /**
     * Makes the running screen recorder read the config again.
     */
    public static void restart() {
        // Copied to a local because restart is not synchronized: a concurrent stop could null the
        // field between the check and the call.
        ScreenRecorderThread recorder = screenRecorder;
        if (recorder != null) {
            recorder.restart();
        }
    }

    /**
     * On failure only the invalid broadcast is sent, and no settings or recorders are touched.
     */
    public static synchronized boolean start(Context context, MediaProjection mediaProjection, int densityDpi, int width, int height) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!open(manager)) {
            context.sendBroadcast(new Intent("ACTION_USBMIRROR_INVALID"));
            return false;
        }
        context.sendBroadcast(new Intent("ACTION_USBMIRROR_OPENED"));
        // Stored before the recorders are created, so the custom size is in place from their
        // start.
        mirrorWidth = width;
        mirrorHeight = height;
        screenRecorder = new ScreenRecorderThread(context, mediaProjection, densityDpi);
        audioRecorder = new AudioRecorder(context, mediaProjection);
        screenRecorder.start();
        audioRecorder.start();
        context.sendBroadcast(new Intent("ACTION_USBMIRROR_STARTED"));
        return true;
    }

    /**
     * Tries accessory mode first; if no accessory is listed or it cannot be opened, falls back to
     * the first attached device.
     */
    private static boolean open(UsbManager manager) {
        UsbAccessory accessory = getUsbAccessory(manager);
        if (accessory != null) {
            accessoryDescriptor = manager.openAccessory(accessory);
            if (accessoryDescriptor != null) {
                accessoryOutput = new FileOutputStream(accessoryDescriptor.getFileDescriptor());
                return true;
            }
        }
        UsbDevice device = getUsbDevice(manager);
        if (device == null) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                // Takes the first bulk OUT endpoint, searching interfaces in order; a device
                // without one gives false.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    deviceConnection = manager.openDevice(device);
                    if (deviceConnection == null) {
                        return false;
                    }
                    // Claims with force set, which detaches any kernel driver from that interface
                    // first.
                    deviceConnection.claimInterface(usbInterface, true);
                    deviceEndpoint = endpoint;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Safe to call when nothing was started: each part is checked for null, and the broadcasts are
     * sent regardless.
     */
    public static synchronized void stop(Context context) {
        if (screenRecorder != null) {
            // The recorders are stopped before close, so nothing is left writing to the link; a
            // late write finds it null and is dropped.
            screenRecorder.stopRecording();
            screenRecorder.interrupt();
            screenRecorder = null;
        }
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
            audioRecorder.interrupt();
            audioRecorder = null;
        }
        // Cleared, so the next config read falls back to full mode or the preset.
        mirrorWidth = 0;
        mirrorHeight = 0;
        context.sendBroadcast(new Intent("ACTION_USBMIRROR_STOPPED"));
        close();
        context.sendBroadcast(new Intent("ACTION_USBMIRROR_CLOSED"));
    }

    private static void close() {
        try {
            if (accessoryDescriptor != null) {
                accessoryDescriptor.close();
            }
        } catch (IOException e) {
            // A failed close is only logged; the fields below are cleared anyway, so isOpened
            // turns false.
            e.printStackTrace();
        }
        if (deviceConnection != null) {
            deviceConnection.close();
        }
        accessoryDescriptor = null;
        accessoryOutput = null;
        deviceConnection = null;
        deviceEndpoint = null;
    }

    /**
     * Writes one packet to the open link; a packet that finds the link closed is dropped.
     */
    public static synchronized void write(byte[] packet) {
        try {
            // Exactly one link is set by open, so at most one branch writes; the bulk transfer
            // waits up to 1000 ms.
            if (accessoryOutput != null) {
                accessoryOutput.write(packet);
            } else if (deviceConnection != null) {
                deviceConnection.bulkTransfer(deviceEndpoint, packet, packet.length, 1000);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
