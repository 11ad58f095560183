package net;

/** Reads numbers from a telegram's bytes. */
public class ByteUtil {
    /** The big-endian four-byte integer at offset. */
    public static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8)
                | (data[offset + 3] & 0xff);
    }
}
