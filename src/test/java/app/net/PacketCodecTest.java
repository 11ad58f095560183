/*
 * Checks the bytes PacketCodec.buildPacket lays out for command 1004, sequence 7 and a fixed JSON
 * body. The plain case reads the header with a ByteBuffer at fixed offsets; the compressed case
 * reads back the flag and lengths and hands the content to decodeMessage.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** The smart server's 25-byte header and its compression flag. */
public class PacketCodecTest {
    private static final byte[] BODY = "{\"q\":\"2330\",\"fields\":\"deal,volume,deal,volume,deal,volume\"}".getBytes(StandardCharsets.UTF_8);

    @Test
    public void plainPacketCarriesItsLengthsCommandAndSequence() {
        byte[] packet = PacketCodec.buildPacket(1004, BODY, 7, false);
        ByteBuffer b = ByteBuffer.wrap(packet);
        // The first four bytes must equal these fixed values exactly, whatever the command or
        // body.
        assertArrayEquals(new byte[]{(byte) -122, 19, 105, (byte) -126}, Arrays.copyOf(packet, 4));
        b.position(4);
        // The short at offset 4 is the body length plus the value at offset 6 (19). Content and
        // original length match because nothing is compressed.
        assertEquals(BODY.length + 19, b.getShort());
        assertEquals(19, b.getShort());
        assertEquals(BODY.length, b.getShort());
        assertEquals(BODY.length, b.getShort());
        assertEquals(1004, b.getInt());
        assertEquals(2, b.get());
        assertEquals(7, b.getShort());
        b.get();
        assertEquals(0, b.get());
        assertEquals(25 + BODY.length, packet.length);
        assertArrayEquals(BODY, Arrays.copyOfRange(packet, 25, packet.length));
    }

    @Test
    public void compressedPacketIsFlaggedAndDecodesToTheBody() {
        byte[] packet = PacketCodec.buildPacket(1004, BODY, 7, true);
        ByteBuffer b = ByteBuffer.wrap(packet);
        // With compression on, offset 8 holds the deflated content length and fixes the packet
        // size, while offset 10 still holds the uncompressed body length.
        int content = b.getShort(8);
        assertEquals(BODY.length, b.getShort(10));
        assertEquals(1, packet[20]);
        assertEquals(25 + content, packet.length);

        // decodeMessage works from a ConfigEntry with only code and the compressed flag taken from
        // byte 20, and gets just the bytes after the 25-byte header.
        Packet.ConfigEntry entry = new Packet.ConfigEntry();
        entry.code = 1004;
        entry.compressed = packet[20];
        TelegramResponse response = PacketCodec.getInstance().decodeMessage(entry, Arrays.copyOfRange(packet, 25, packet.length));
        assertArrayEquals(BODY, response.body);
        assertEquals(1004, response.code);
    }
}
