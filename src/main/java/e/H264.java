package e;

/**
 * Recognises the encoder's key frames.
 */
public class H264 {

    /**
     * True when the H.264 data opens with the start code 00 00 00 01 and a key-frame NAL unit: type
     * 7 (SPS) or 5 (IDR).
     */
    public static boolean isKeyFrame(byte[] data) {
        if (data.length < 5 || data[0] != 0 || data[1] != 0 || data[2] != 0 || data[3] != 1) {
            return false;
        }
        int type = data[4] & 0x1f;
        return type == 7 || type == 5;
    }
}
