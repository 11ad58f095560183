package storage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The id stored as UNIQUE_ID: the same for the same user id, a random one when there is none. */
public class UniqueIdGenerator {
    public static String generate(String userId) {
        if (userId == null || userId.length() == 0) {
            return UUID.randomUUID().toString();
        }
        return UUID.nameUUIDFromBytes(userId.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
