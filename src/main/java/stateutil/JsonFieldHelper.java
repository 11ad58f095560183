package stateutil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Writes one field value under its name in the shape that ACCInfo.loadFromJson reads back: arrays
 * as JSON arrays, maps as JSON objects, strings and primitives as plain values. A null value, and a
 * value of any other type, is left out.
 */
public class JsonFieldHelper {

    public static void putField(Object value, Class<?> type, JSONObject json, String name) throws JSONException {
        if (value == null) {
            return;
        }
        if (type.isArray()) {
            json.put(name, new JSONArray(value));
        } else if (type.isPrimitive() || value instanceof String) {
            json.put(name, value);
        } else if (value instanceof Map) {
            json.put(name, new JSONObject((Map<?, ?>) value));
        }
    }
}
