package e;

/**
 * The USB packet framing: each packet is its type (4 bytes), the payload's length (4 bytes), then
 * the payload, all ints big-endian.
 */
public class Packet {

    public enum Type {
        VID(1), AUD(2), SINF(3);

        private final int type;

        Type(int type) {
            this.type = type;
        }

        public int getValue() {
            return type;
        }
    }

    public static byte[] toBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
