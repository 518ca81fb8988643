/*
 * Mirrors the projected screen as H.264 and sends each encoded output buffer as a VID message. The
 * constructor creates a 720×1080 virtual display with no surface. run creates the encoder once.
 * Each outer pass then reads and sends the config, reconfigures the codec and display to that
 * size, and drains output. A "restart" command, a read error or two seconds without a key frame
 * start a new pass; "stop" or a setup failure ends the thread.
 */
package c;

import a.MirrorConfig;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Message;
import android.view.Surface;

import java.io.IOException;

public class ScreenRecorderThread extends BaseEncoderThread implements Recorder {

    public long restartTime;

    /**
     * The surface the virtual display currently draws to, kept so the next reset can release it.
     */
    public Surface inputSurface;

    public ScreenRecorderThread(Context context, MediaProjection mediaProjection , Integer screenDensity) {
        super(context, mediaProjection, screenDensity);
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-display", 720, 1080, screenDensity , DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, null, null, null);
    }

    public MediaCodec resetCodec(Integer w, Integer h, Integer screenDensity) {
        if (codec == null || format == null) {
            return null;
        }
        try {
            // reset returns the codec to the uninitialized state so configure can run again,
            // including on the first pass after creation.
            codec.reset();
            format.setInteger(MediaFormat.KEY_WIDTH, w);
            format.setInteger(MediaFormat.KEY_HEIGHT, h);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface is valid only between configure and start.
            Surface surface = codec.createInputSurface();
            virtualDisplay.setSurface(surface);
            // The previous configure's surface is no longer drawn on.
            if (inputSurface != null) {
                inputSurface.release();
            }
            inputSurface = surface;
            return codec;
        } catch (Exception e) {
            return null;
        }

    }

    public MediaCodec createCodec(Integer w, Integer h, Integer screenDensity) {
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Only the format is built here; configuring happens in resetCodec on each pass.
        format = createFormat(w, h);
        return codec;
    }

    public void stopCodec() {
        // Exceptions are ignored, such as the one from stopping a codec that is not running; the
        // codec is not released here.
        try {
            if (codec != null) {
                codec.stop();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void run() {
        codec = createCodec(720, 1080, density);
        while (true) {
            // Re-read on every pass, so a restart applies changed settings.
            MirrorConfig config = fetchConfig();
            sendConfig(config);
            // Width, then height, matching the resize below.
            codec = resetCodec(config.getWidth(), config.getHeight(), density);
            try {
                virtualDisplay.resize(config.getWidth(), config.getHeight(), density);
            } catch (Exception e) {
                stopCodec();
                return;
            }
            if (codec == null) {
                stopCodec();
                return;
            }
            codec.start();

            long startTime = System.currentTimeMillis();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            boolean hasKeyFrame = false;
            while (true) {
                if (messages.size() > 0) {
                    // restart and stopRecording only add, and only this loop removes, so the entry
                    // read by get is the one that remove takes.
                    String message = messages.get(0);
                    messages.remove(0);
                    if (message.equals("restart")) {
                        // Leaves the inner loop for a new outer pass, which resets the codec.
                        stopCodec();
                        break;
                    } else if (message.equals("stop")) {
                        stopCodec();
                        return;
                    }
                }
                byte[] data;
                try {
                    data = readOutput(codec, bufferInfo);
                } catch (Exception e) {
                    stopCodec();
                    // A failed read reconfigures the codec instead of ending the thread.
                    break;
                }
                // Null means no output arrived in the 10 ms wait, or the index was informational.
                // Example: with codec.start at 10,000 ms and no key frame yet, a null read at
                // 12,001 ms breaks out to reconfigure.
                if (data == null) {
                    // Reconfigure if no recognised frame has arrived within two seconds
                    if (!hasKeyFrame && System.currentTimeMillis() > startTime + 2000) {
                        break;
                    }
                    continue;
                }
                // Once any frame passes e.H264.isKeyFrame, the two-second timeout no longer applies.
                if (!hasKeyFrame && data.length > 5 && e.H264.isKeyFrame(data)) {
                    // The data.length > 5 check keeps buffers of five bytes or fewer from reaching
                    // e.H264.isKeyFrame.
                    hasKeyFrame = true;
                }
                // Every buffer is sent, including those before the first key frame.
                Message msg = handler.obtainMessage();
                msg.what = e.Packet.Type.VID.getValue();
                msg.obj = data;
                handler.sendMessage(msg);

            }
        }
    }

    @Override
    public void restart() {
        // Queues a command only when none is pending: two quick calls add a single "restart", and
        // a pending "stop" is not followed by a restart.
        restartTime = System.currentTimeMillis();
        if (messages.size() == 0) {
            messages.add("restart");
        }
    }
}
