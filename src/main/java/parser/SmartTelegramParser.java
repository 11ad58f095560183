package parser;

import com.drateto.variable.object.SmartCodeInfo;
import com.drateto.variable.object.SmartMatchResult;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answers of the smart stock picking server (ws), MessagePack arrays: the match
 * [count, [[id, stockType], ...]] and the code table [[id, name, category, subCategory], ...].
 */
public class SmartTelegramParser {

    /** An answer that can't be read gives count 0 and no items. */
    public static SmartMatchResult parseMatchResult(byte[] body) {
        SmartMatchResult result = new SmartMatchResult();
        try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(body)) {
            unpacker.unpackArrayHeader();
            result.count = unpacker.unpackInt();
            int n = unpacker.unpackArrayHeader();
            result.items = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                unpacker.unpackArrayHeader();
                SmartMatchResult.Item item = new SmartMatchResult.Item();
                item.id = unpacker.unpackInt();
                item.stockType = unpacker.unpackInt();
                result.items.add(item);
            }
        } catch (IOException | RuntimeException e) {
            result.count = 0;
            result.items = null;
        }
        return result;
    }

    /** The condition codes by id; null when the answer can't be read. */
    public static HashMap<String, SmartCodeInfo> parseCodeTable(byte[] body) {
        HashMap<String, SmartCodeInfo> table = new HashMap<>();
        try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(body)) {
            int n = unpacker.unpackArrayHeader();
            for (int i = 0; i < n; i++) {
                unpacker.unpackArrayHeader();
                String id = unpacker.unpackString();
                SmartCodeInfo info = new SmartCodeInfo();
                info.name = unpacker.unpackString();
                info.category = unpacker.unpackString();
                info.subCategory = unpacker.unpackString();
                table.put(id, info);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return table;
    }
}
