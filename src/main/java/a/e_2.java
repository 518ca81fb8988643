package a;

/**
 * The mirror config sent to the receiver as SINF.
 */
public class e_2 {

    private final int width;

    private final int height;

    private final int bitRate;

    private final int colorDepth;

    private final int frameRate;

    public e_2(int width, int height, int bitRate, int colorDepth, int frameRate) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.colorDepth = colorDepth;
        this.frameRate = frameRate;
    }

    public int a() {
        return height;
    }

    public int b() {
        return bitRate;
    }

    public int c() {
        return colorDepth;
    }

    public int d() {
        return frameRate;
    }

    public int e() {
        return width;
    }
}
