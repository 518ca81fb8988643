package d;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.eldevan.usbmirror.UsbmirrorManager;

/**
 * The one sender shared by the recorders: each message becomes one packet on the USB link, in the
 * order the messages were sent.
 */
public class d_2 extends Handler {

    private static d_2 instance;

    private d_2(HandlerThread thread) {
        super(thread.getLooper());
    }

    public static synchronized d_2 a() {
        if (instance == null) {
            HandlerThread thread = new HandlerThread("UsbSenderThread");
            thread.start();
            instance = new d_2(thread);
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        byte[] payload = (byte[]) msg.obj;
        byte[] packet = new byte[8 + payload.length];
        System.arraycopy(e.e_2.a(msg.what), 0, packet, 0, 4);
        System.arraycopy(e.e_2.a(payload.length), 0, packet, 4, 4);
        System.arraycopy(payload, 0, packet, 8, payload.length);
        UsbmirrorManager.write(packet);
    }
}
