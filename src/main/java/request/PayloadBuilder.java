package request;

import app.net.Frame;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

import java.io.IOException;

/**
 * The smart server's (ws) login: command 1026 with the product, the device id and the app version,
 * packed as a MessagePack array as the server's other requests are.
 */
public class PayloadBuilder {
    static final int LOGIN = 1026;

    public static Frame.RequestBody build(String groupCode, String deviceId, String versionCode) {
        Frame.RequestBody body = new Frame.RequestBody(LOGIN);
        try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {
            packer.packArrayHeader(3);
            packer.packString(groupCode == null ? "" : groupCode);
            packer.packString(deviceId == null ? "" : deviceId);
            packer.packString(versionCode == null ? "" : versionCode);
            body.bytes = packer.toByteArray();
        } catch (IOException e) {
            body.bytes = new byte[0];
        }
        return body;
    }
}
