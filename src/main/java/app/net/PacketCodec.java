/*
 * Frames binary packets and parses MessagePack answers for one shared session. buildPacket
 * optionally Zstd-compresses a body and prefixes the 25-byte header, and buildHeartbeat uses it
 * with a LoginRequest carrying the current session id. The singleton holds the session id, group,
 * key and a cached server address. parseSessionId or setData fill these from the server's session
 * answer, and LoginRequest reads the id back, so that answer must be parsed before heartbeats
 * carry a real id. The other parsers turn status strings, short headers and message bodies into
 * results and return null or false on any decode error.
 */
package app.net;

import com.drateto.util.Zstd;

import java.nio.ByteBuffer;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

public class PacketCodec {
    private static PacketCodec instance;
    private String key;
    private int sessionId;
    private String serverAddress;
    private boolean ready;
    private int groupId;

    // Builds the fixed 25-byte packet header.
    public static byte[] buildHeader(int packetLength, int bodyLength, int rawLength, int command, int option, boolean compressed) {
        // Layout, 25 bytes big-endian: four fixed lead bytes, packet length, a fixed 19, body
        // length, raw length, four-byte command, a fixed 2, option, a zero byte, the compression
        // flag and two zero shorts; lengths keep only their low 16 bits.
        ByteBuffer buffer = ByteBuffer.allocate(25);
        buffer.put((byte) -122);
        buffer.put((byte) 19);
        buffer.put((byte) 105);
        buffer.put((byte) -126);
        buffer.putShort((short) packetLength);
        buffer.putShort((short) 19);
        buffer.putShort((short) bodyLength);
        buffer.putShort((short) rawLength);
        buffer.putInt(command);
        buffer.put((byte) 2);
        buffer.putShort((short) option);
        buffer.put((byte) 0);
        buffer.put(compressed ? (byte) 1 : (byte) 0);
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);
        return buffer.array();
    }

    public static byte[] buildPacket(int command, byte[] body, int option, boolean compressed) {
        byte[] content;
        if (compressed) {
            // If compression fails, compress returns null and content.length below throws
            // NullPointerException.
            content = PacketCodec.getInstance().compress(body);
        } else {
            content = body;
        }
        int contentLength = content.length;
        int origLength = body.length;
        byte[] packet = new byte[(contentLength + 25)];
        // The length field counts the 19 header bytes after it plus the content: a 100-byte
        // uncompressed body gives a 125-byte packet with length 119, body length 100 and raw
        // length 100.
        byte[] header = buildHeader((contentLength + 19), contentLength, origLength, command, option, compressed);
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(content, 0, packet, header.length, contentLength);
        return packet;
    }

    public static byte[] buildHeartbeat() {
        // Command 1998 with the current session id and the default token "0", never compressed.
        return PacketCodec.buildPacket(1998, new LoginRequest().serialize(), 0, false);
    }

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized PacketCodec getInstance() {
        if (instance == null) {
            instance = new PacketCodec();
        }
        return instance;
    }

    public void reset() {
        // Only the session id is cleared; group, key and server address survive, so a later
        // heartbeat goes out with id 0.
        sessionId = 0;
    }

    public byte[] compress(byte[] data) {
        try {
            return Zstd.compress(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] decompress(byte[] compressedBytes) {
        try {
            return Zstd.decompress(compressedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public String getKey() {
        return this.key;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public int getGroupId() {
        return groupId;
    }

    // The session values under the names other callers use.

    public String getToken() {
        return this.key;
    }

    public int getVersion() {
        return this.groupId;
    }

    public String getServerId() {
        return this.serverAddress;
    }

    public TelegramResponse decodeMessage(Packet.ConfigEntry entry, byte[] data) {
        // A nonzero compressed flag routes the data through Zstd; a decompress failure leaves the
        // body null instead of aborting.
        byte[] decompressed = entry.compressed != 0 ? this.decompress(data) : data;
        try {
            TelegramResponse telegramResponse = new TelegramResponse();
            telegramResponse.code = entry.code;
            telegramResponse.meta = new TelegramResponse.Meta(entry.payload);
            telegramResponse.body = decompressed;
            return telegramResponse.complete();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    public TelegramResponse parseHeader(byte[] data) {
        try {
            // Expects an array whose first two items are a short code and an int; the int seeds
            // Meta and the code is set on it afterwards.
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data);
            unpacker.unpackArrayHeader();
            short code = unpacker.unpackShort();
            int value = unpacker.unpackInt();
            TelegramResponse telegramResponse = new TelegramResponse();
            TelegramResponse.Meta meta = new TelegramResponse.Meta(value);
            telegramResponse.meta = meta;
            meta.code = code;
            return telegramResponse.complete();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean parseSessionId(byte[] data) {
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data);
            unpacker.unpackArrayHeader();
            // The answer is read as an array of session id, group id and key, in that order.
            int sId = unpacker.unpackInt();
            int gId = unpacker.unpackInt();
            String newKey = unpacker.unpackString();
            // A changed group or key invalidates the cached server address.
            if (groupId != gId || key == null || key.compareTo(newKey) != 0) {
                serverAddress = null;
            }
            // Example: stored group 3 with key "k" and a new answer of 3 and "k" keeps the
            // address; group 4, any other key, or a first answer with no key stored yet clears it.
            sessionId = sId;
            groupId = gId;
            key = newKey;
            return true;
        } catch (Exception e) {
            // On a decode failure only the session id is zeroed; group, key and address keep their
            // old values.
            sessionId = 0;
            return false;
        }
    }

    public boolean isSuccess(byte[] data) {
        boolean success = false;
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data);
            unpacker.unpackArrayHeader();
            String status = unpacker.unpackString();
            // Success means the first array item is exactly the string "0"; a non-string item or
            // undecodable data yields false.
            int comparison = status.compareTo("0");
            if (comparison == 0) {
                success = true;
            }
            return success;
        } catch (Exception e) {
            return success;
        }
    }

    /** Restores a session saved from an earlier connection (the same fields as the server's session answer). */
    public void setData(byte[] data) {
        parseSessionId(data);
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public static class LoginRequest {
        /**
         * Sent as the second item after the session id, which serialize reads from the singleton
         * when called.
         */
        public String token = "0";

        public byte[] serialize() {
            try {
                MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
                packer.packArrayHeader(2);
                packer.packInt(PacketCodec.getInstance().getSessionId());
                packer.packString(this.token);
                return packer.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static class QueryRequest {
        public String appId;
        public String channel;
        public String deviceModel;
        public String osName;
        public String version;

        public QueryRequest(String appId, String version, String channel, String osName, String deviceModel) {
            this.appId = appId;
            this.version = version;
            this.channel = channel;
            this.osName = osName;
            this.deviceModel = deviceModel;
        }

        public byte[] serialize() {
            try {
                MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
                // The five strings are packed in constructor-argument order, which differs from
                // field declaration order.
                packer.packArrayHeader(5);
                packer.packString(this.appId);
                packer.packString(this.version);
                packer.packString(this.channel);
                packer.packString(this.osName);
                packer.packString(this.deviceModel);
                return packer.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
