/*
 * Immutable value holding one stream setup (size, bit rate, colour depth and frame rate); the
 * constructor sets every field once and the getters return them unchanged.
 */
package a;

/**
 * The mirror config sent to the receiver as SINF.
 */
public class MirrorConfig {

    private final int width;

    private final int height;

    private final int bitRate;

    private final int colorDepth;

    private final int frameRate;

    /**
     * Arguments go in width, height, bitRate, colorDepth, frameRate order; MirrorConfigReader
     * already puts the short and long sides in place for portrait or landscape, so nothing here
     * checks or swaps them.
     */
    public MirrorConfig(int width, int height, int bitRate, int colorDepth, int frameRate) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.colorDepth = colorDepth;
        this.frameRate = frameRate;
    }

    public int getHeight() {
        return height;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getColorDepth() {
        return colorDepth;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getWidth() {
        return width;
    }
}
