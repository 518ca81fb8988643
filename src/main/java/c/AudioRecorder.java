/*
 * Captures other apps' playback audio through a MediaProjection and forwards it in chunks to the
 * sender from d.UsbSender.getInstance(). run builds a 16-bit, 48 kHz stereo AudioRecord whose
 * capture config matches media, game and unknown usages, starts it, and sends every non-empty read
 * as an AUD message. stopRecording runs in finally, so the recorder is released when the loop
 * ends. Below API 29, run does nothing.
 */
package c;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Message;

import androidx.core.app.ActivityCompat;

import e.Packet;

public class AudioRecorder extends Thread{

    public Context context;

    public AudioRecord audioRecord;

    public final MediaProjection mediaProjection;

    public final d.UsbSender handler;

    public AudioRecorder(Context context, MediaProjection mediaProjection) {
        this.context = context;
        this.mediaProjection = mediaProjection;
        this.handler = d.UsbSender.getInstance();
        this.setName("AudioRecorderThread");
    }

    public final AudioFormat createAudioFormat() {
        AudioFormat.Builder builder = new AudioFormat.Builder();
        builder.setEncoding(AudioFormat.ENCODING_PCM_16BIT);
        // At 48000 Hz × 2 channels × 2 bytes this is 192,000 bytes per second; these values must
        // match the getMinBufferSize call in run.
        builder.setSampleRate(48000);
        builder.setChannelMask(AudioFormat.CHANNEL_IN_STEREO);
        return builder.build();
    }

    public final AudioRecord createAudioRecord(MediaProjection mediaProjection){
        if (Build.VERSION.SDK_INT >= 29){
            // If RECORD_AUDIO has not been granted, no recorder is built and null is returned.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                return null;
            }
            AudioRecord.Builder builder = ApiHelper.createAudioRecordBuilder();
            builder.setAudioFormat(createAudioFormat());
            // 1,048,576 bytes holds about 5.5 seconds at 192,000 bytes per second.
            builder.setBufferSizeInBytes(1024*1024);
            builder.setAudioPlaybackCaptureConfig(createCaptureConfig(mediaProjection));
            return builder.build();
        }
        return null;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= 29) {
            audioRecord = createAudioRecord(mediaProjection);
            // Used as the chunk size of each read, not as the recorder's internal buffer size.
            int size = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            try {
                audioRecord.startRecording();
                // Runs until reading fails, e.g. after the recorder has been released: read then
                // returns a negative error code
                while (true){
                    // Allocates a new array for each read because message.obj hands this array to
                    // the handler; a reused array would be overwritten before earlier messages are
                    // handled.
                    byte[] data = new byte[size];
                    int read = audioRecord.read(data, 0, size);
                    if (read < 0){
                        break;
                    }
                    // A zero-byte read sends nothing, and the loop reads again.
                    if (read > 0){
                        Message message = handler.obtainMessage();
                        message.what = Packet.Type.AUD.getValue();
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e){
                // Any exception ends the loop, including the one startRecording throws when
                // createAudioRecord returned null; the finally block still runs.
                e.printStackTrace();
            } finally {
                stopRecording();
            }
        }
    }

    public final AudioPlaybackCaptureConfiguration createCaptureConfig(MediaProjection mediaProjection) {
        if (Build.VERSION.SDK_INT >= 29) {
            AudioPlaybackCaptureConfiguration.Builder builder = ApiHelper.createCaptureConfigBuilder(mediaProjection);
            // Only sounds played with these three usages are captured.
            builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
            builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
            builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
            return builder.build();

        }else {
            return null;
        }
    }

    public void stopRecording(){
        if (audioRecord != null){
            try{
                // If stop throws, release is skipped but the reference is still cleared, so a
                // later call does nothing.
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }catch (Exception e){
                audioRecord = null;
            }
        }
    }
}
