package d;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.eldevan.usbmirror.UsbmirrorManager;

/**
 * The one sender shared by the recorders: each message becomes one packet on the USB link, in the
 * order the messages were sent.
 */
public class UsbSender extends Handler {

    private static UsbSender instance;

    private UsbSender(HandlerThread thread) {
        super(thread.getLooper());
    }

    public static synchronized UsbSender getInstance() {
        if (instance == null) {
            HandlerThread thread = new HandlerThread("UsbSenderThread");
            thread.start();
            instance = new UsbSender(thread);
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        byte[] payload = (byte[]) msg.obj;
        byte[] packet = new byte[8 + payload.length];
        System.arraycopy(e.Packet.toBytes(msg.what), 0, packet, 0, 4);
        System.arraycopy(e.Packet.toBytes(payload.length), 0, packet, 4, 4);
        System.arraycopy(payload, 0, packet, 8, payload.length);
        UsbmirrorManager.write(packet);
    }
}
