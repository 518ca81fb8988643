/*
 * Holds the shared state for a video encoder thread: the projection, its virtual display, the
 * codec with its format, and the sender from d.UsbSender.getInstance(). A subclass's run creates
 * and configures the codec, drains it with readOutput and takes commands from messages. sendConfig
 * reports a MirrorConfig as a SINF message. stopRecording queues "stop", waits for run to finish,
 * then stops and releases the codec, so it must be called from a thread other than this one.
 */
package c;

import a.MirrorConfig;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseEncoderThread extends Thread implements Recorder{

    public Context context;

    public MediaProjection projection;

    /**
     * Passed as the display density when ScreenRecorderThread creates and resizes its virtual
     * display.
     */
    public Integer density;

    public VirtualDisplay virtualDisplay;

    public d.UsbSender handler;

    public MediaCodec codec;

    public MediaFormat format;

    // Pending control commands ("restart" / "stop") for the encoding loop, added from other threads
    public List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public BaseEncoderThread(Context context, MediaProjection mediaProjection , Integer screenDensity){
        this.context = context;
        this.density = screenDensity;
        this.handler = d.UsbSender.getInstance();
        this.projection = mediaProjection;
    }
    public MediaFormat createFormat(Integer width, Integer height) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // At 60 fps and 16,000,000 bit/s, a frame averages about 266,667 bits.
        // KEY_I_FRAME_INTERVAL is in seconds, so at full rate a key frame comes every 600 frames.
        // ScreenRecorderThread's resetCodec later changes only the width and height.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 60);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        format.setInteger(MediaFormat.KEY_BIT_RATE , 16000000);
        // With surface input, the encoder takes frames from the surface made by createInputSurface
        // instead of from byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }

    @Override
    public void stopRecording(){
        // The command is queued before the codec is released, so the loop sees "stop" on its next
        // pass; the codec is released only once the loop has ended.
        messages.add("stop");
        try {
            // Calling join on the current thread itself would never return; if this thread was
            // never started, join returns at once.
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (codec != null){
            try{
                codec.stop();
                codec.release();
                codec = null;
            }catch (Exception e){
                codec = null;
            }
        }
    }




    public MirrorConfig fetchConfig(){
        return a.MirrorConfigReader.read(context);
    }

    public Boolean sendConfig(MirrorConfig config){
        if (handler == null){
            return false;
        }
        // The payload joins five encoded fields in the order bit rate, width, height, frame rate,
        // colour depth; the receiver relies on that order.
        byte[] b_max = e.Packet.toBytes(config.getBitRate());
        byte[] w_max = e.Packet.toBytes(config.getWidth());
        byte[] h_max = e.Packet.toBytes(config.getHeight());
        byte[] fps = e.Packet.toBytes(config.getFrameRate());
        byte[] depth = e.Packet.toBytes(config.getColorDepth());
        byte[] data = new byte[b_max.length + w_max.length + h_max.length + fps.length + depth.length];
        // Each offset is the sum of the earlier lengths: if every field encodes to n bytes, the
        // fields start at 0, n, 2n, 3n and 4n in a 5n-byte array.
        System.arraycopy(b_max, 0, data, 0, b_max.length);
        System.arraycopy(w_max, 0, data, b_max.length, w_max.length);
        System.arraycopy(h_max, 0, data, b_max.length + w_max.length, h_max.length);
        System.arraycopy(fps, 0, data, b_max.length + w_max.length + h_max.length, fps.length);
        System.arraycopy(depth, 0, data, b_max.length + w_max.length + h_max.length + fps.length, depth.length);
        Message message = handler.obtainMessage();
        message.what = e.Packet.Type.SINF.getValue();
        message.obj = data;
        handler.sendMessage(message);
        return true;
    }

    public byte[] readOutput(MediaCodec codec, MediaCodec.BufferInfo bufferInfo) {
        byte[] data = null;
        // Waits up to 10,000 microseconds (10 ms); a negative index, such as try-again-later or
        // output-format-changed, yields null.
        int index = codec.dequeueOutputBuffer(bufferInfo, 10000);
        if (index >= 0){
            ByteBuffer bf = codec.getOutputBuffer(index);
            data = new byte[bf.remaining()];
            // Copies the bytes between the buffer's position and limit before releasing it,
            // because the codec reuses the buffer after release.
            bf.get(data);
            codec.releaseOutputBuffer(index, false);
        }
        return data;
    }
}
