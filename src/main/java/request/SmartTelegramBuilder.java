package request;

import app.net.Frame;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

import java.io.IOException;

/**
 * Requests to the smart stock picking server (ws), packed as MessagePack arrays as its login is
 * (PayloadBuilder): the match of chosen conditions and the table of condition codes.
 */
public class SmartTelegramBuilder {
    public static final int MATCH = 1004;
    public static final int CODE_TABLE = 1006;

    /** The stocks that meet every condition id of ids. */
    public static Frame.RequestBody buildMatchQuery(int[] ids) {
        Frame.RequestBody body = new Frame.RequestBody(MATCH);
        try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {
            packer.packArrayHeader(ids.length);
            for (int id : ids) {
                packer.packInt(id);
            }
            body.bytes = packer.toByteArray();
        } catch (IOException e) {
            body.bytes = new byte[0];
        }
        return body;
    }

    /** The condition codes the server knows (with the session key they belong to). */
    public static Frame.RequestBody buildCodeTableQuery(String key) {
        Frame.RequestBody body = new Frame.RequestBody(CODE_TABLE);
        try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {
            packer.packArrayHeader(1);
            packer.packString(key == null ? "" : key);
            body.bytes = packer.toByteArray();
        } catch (IOException e) {
            body.bytes = new byte[0];
        }
        return body;
    }
}
