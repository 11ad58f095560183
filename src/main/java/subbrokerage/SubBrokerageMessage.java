package subbrokerage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One sub-brokerage status: the service key (USS, HKS, SDJ), its market (NYSE ...), the status
 * (R: registered, N, D, or a refusal such as KICK / BAN / EXPIRED in value) and the push server
 * names the client registers with. A push carries it as "key|market|status|value" after "M=";
 * the login services answer a JSON array of {"key","market","status","value","list":[...]}.
 */
public class SubBrokerageMessage {
    private final String key;
    private final String market;
    private final String status;
    private final String value;
    private final List<String> list;

    public SubBrokerageMessage(String key, String market, String status, String value, List<String> list) {
        this.key = key == null ? "" : key;
        this.market = market == null ? "" : market;
        this.status = status == null ? "" : status;
        this.value = value;
        this.list = list;
    }

    public String key() {
        return key;
    }

    public String market() {
        return market;
    }

    public String status() {
        return status;
    }

    public String value() {
        return value;
    }

    /** The push server names, or null when the status names none. */
    public List<String> list() {
        return list;
    }

    /** A pushed status "key|market|status|value" (missing trailing fields are empty). */
    public static SubBrokerageMessage parse(String text) {
        String[] f = (text == null ? "" : text).split("\\|", 4);
        return new SubBrokerageMessage(field(f, 0), field(f, 1), field(f, 2), field(f, 3), null);
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i].trim() : "";
    }

    /** The statuses of a login service's answer: a JSON array, or an object holding it under "data". */
    static List<JSONObject> records(byte[] data) {
        List<JSONObject> out = new ArrayList<>();
        if (data == null) {
            return out;
        }
        String text = new String(data, StandardCharsets.UTF_8).trim();
        try {
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    out.add(o);
                }
            }
        } catch (Exception e) {
            // not a status answer: no statuses
        }
        return out;
    }

    static List<String> names(JSONObject o) {
        JSONArray array = o.optJSONArray("list");
        if (array == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.optString(i));
        }
        return Collections.unmodifiableList(names);
    }

    static String text(JSONObject o, String name) {
        return o.isNull(name) ? null : o.optString(name);
    }
}
