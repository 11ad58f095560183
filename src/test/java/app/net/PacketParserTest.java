/*
 * Builds Packet objects by hand and runs them through PacketParser, checking the TelegramResponse
 * fields each case yields. parseCompressed covers a refused status, an error inside the inflated
 * body, a body too short to read, and a false inflated length. parseBinary covers RDX answers,
 * plain and deflated.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a query answer that failed reaches its listener: status, server error, broken body; the RDX answers' sequence. */
@RunWith(RobolectricTestRunner.class)
public class PacketParserTest {
    /**
     * codes[0] is the serial number the response reports (serialNumber 7 below); data and body
     * share one array.
     */
    private static Packet packet(byte[] data) {
        Packet packet = new Packet();
        packet.serverName = "S";
        packet.codes[0] = 7;
        packet.data = packet.body = data;
        return packet;
    }

    /**
     * Body of the compressed form: int status 0, then the inflated length exactly as given (even
     * when false), then the raw deflate output. 512 bytes hold the deflated form of the small
     * inputs here.
     */
    private static byte[] deflated(byte[] inner, int length) {
        Deflater deflater = new Deflater();
        deflater.setInput(inner);
        deflater.finish();
        byte[] zipped = new byte[512];
        int n = deflater.deflate(zipped);
        return ByteBuffer.allocate(8 + n).putInt(0).putInt(length).put(zipped, 0, n).array();
    }

    @Test
    public void failuresCarryTheirCodeAndMessage() {
        // A non-zero status ends parsing before any inflating: status 5 and the text after it give
        // the message "(5)busy".
        byte[] refused = ByteBuffer.allocate(4 + 4).putInt(5).put("busy".getBytes(StandardCharsets.UTF_8)).array();
        TelegramResponse r = new PacketParser().parseCompressed(packet(refused));
        assertEquals(5, r.status);
        assertEquals("(5)busy", r.message);
        assertEquals(7, r.serialNumber);

        byte[] msg = "no data".getBytes(StandardCharsets.UTF_8);
        // Inner layout: 10-byte function id padded with NULs, flag byte 0 for failure, int error
        // code, int message length, message. That is 19 bytes before the message.
        byte[] inner = ByteBuffer.allocate(19 + msg.length).put("GETSTK\0\0\0\0".getBytes(StandardCharsets.US_ASCII))
                .put((byte) 0).putInt(404).putInt(msg.length).put(msg).array();
        r = new PacketParser().parseCompressed(packet(deflated(inner, inner.length)));
        assertEquals(0, r.status);
        assertEquals(404, r.errorCode);
        assertEquals(404, r.resultCode);
        assertEquals("GETSTK", r.funcId);
        assertEquals("(404)no data", r.message);
        assertNull(r.data);

        // Two bytes can't hold the 8-byte status and length, giving -8888. A claimed inflated
        // length of 10000000, far above the real 26 bytes, gives -8889.
        r = new PacketParser().parseCompressed(packet(new byte[]{0, 0}));
        assertEquals(-8888, r.errorCode);
        r = new PacketParser().parseCompressed(packet(deflated(inner, 10000000)));
        assertEquals(-8889, r.errorCode);
    }

    @Test
    public void rdxAnswerKeepsItsSequenceAndTheTopBitMarksADeflatedBody() {
        byte[] json = "{\"root\":{}}".getBytes(StandardCharsets.UTF_8);
        // sequence 200: bit 7 of its low byte is set
        TelegramResponse r = new PacketParser().parseBinary(packet(ByteBuffer.allocate(4 + 6 + json.length)
                .putInt(200).put("MERGE".getBytes(StandardCharsets.US_ASCII)).put((byte) 3).put(json).array()));
        // 200 is 0xC8, yet the id comes back as 200: a set bit 7 of the low byte doesn't mark a
        // deflated body.
        assertEquals(200, r.requestId);
        assertEquals("MERGE", r.funcId);
        assertArrayEquals(json, r.data);

        // zipped is 8 bytes of status and length plus n deflate bytes. Dropping those 8 and
        // prefixing a 4-byte sequence gives the zipped.length - 4 buffer. Bit 31 makes parseBinary
        // inflate and is stripped, so 0x80000000 | 201 yields requestId 201.
        byte[] zipped = deflated(json, 0);
        r = new PacketParser().parseBinary(packet(ByteBuffer.allocate(zipped.length - 4)
                .putInt(0x80000000 | 201).put(zipped, 8, zipped.length - 8).array()));
        assertEquals(201, r.requestId);
        assertArrayEquals(json, r.data);
    }
}
