// Stand-in for the chart engine's parameter set of one formula (the engine is not served): the rows
// the parameter popup (app.peldevex.ParamSettingPopup) shows and edits, with their bounds, and the
// JSON and byte forms TechFormulaSettings keeps them in.
package x4;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * A definition is rows separated by ";", each "type|name|default|min|max|options" (options
 * separated by "/"). Types: 0 option (the value is the option's index), 1 integer, 2 float (two
 * decimals), 3 line colour, 4 list (the value is one of the options), 5 description, 6 empty row.
 * Integer and float values are kept within min..max; a value that is no number is refused.
 */
public class TechParam {
    private final String key;
    private final int category;
    private int[] types = new int[0];
    private String[] names = new String[0];
    private String[] defaults = new String[0];
    private double[] min = new double[0];
    private double[] max = new double[0];
    private String[][] options = new String[0][];
    private String[] values = new String[0];
    private boolean[] selected = new boolean[0];

    public TechParam(String key, int category, String definition) {
        this.key = key;
        this.category = category;
        if (definition != null && definition.length() > 0) {
            String[] rows = definition.split(";");
            resize(rows.length);
            for (int i = 0; i < rows.length; i++) {
                String[] f = (rows[i] + "|||||").split("\\|", -1);
                types[i] = Integer.parseInt(f[0].trim());
                names[i] = f[1];
                defaults[i] = f[2];
                min[i] = f[3].length() > 0 ? Double.parseDouble(f[3]) : -Double.MAX_VALUE;
                max[i] = f[4].length() > 0 ? Double.parseDouble(f[4]) : Double.MAX_VALUE;
                options[i] = f[5].length() > 0 ? f[5].split("/") : new String[0];
            }
        }
        reset();
    }

    private void resize(int n) {
        int old = types.length;
        types = Arrays.copyOf(types, n);
        names = Arrays.copyOf(names, n);
        defaults = Arrays.copyOf(defaults, n);
        min = Arrays.copyOf(min, n);
        max = Arrays.copyOf(max, n);
        options = Arrays.copyOf(options, n);
        values = Arrays.copyOf(values, n);
        selected = Arrays.copyOf(selected, n);
        for (int i = old; i < n; i++) {
            types[i] = 1;
            names[i] = "";
            defaults[i] = "";
            min[i] = -Double.MAX_VALUE;
            max[i] = Double.MAX_VALUE;
            options[i] = new String[0];
            values[i] = "";
            selected[i] = true;
        }
    }

    /** The key the settings keep this set under. */
    public String getKey() {
        return key;
    }

    public String getKeyName() {
        return key;
    }

    public int getCategory() {
        return category;
    }

    public int getParamCount() {
        return types.length;
    }

    public int getParamType(int i) {
        return types[i];
    }

    /** The data class a row needs (0: any). */
    public int getClassIndex(int i) {
        return 0;
    }

    public String getName(int i) {
        return names[i];
    }

    public String[] getOptions(int i) {
        return options[i];
    }

    /** The param's own line icons; null: the popup's. */
    public int[] getLineIcons() {
        return null;
    }

    /** Integer, float and line-colour rows can be switched on and off. */
    public boolean isConfigurable(int i) {
        return types[i] == 1 || types[i] == 2 || types[i] == 3;
    }

    public boolean isSelected(int i) {
        return selected[i];
    }

    public void setSelected(int i, boolean flag) {
        selected[i] = flag;
    }

    public String getValue(int i) {
        return values[i];
    }

    /** Sets row i from text; numbers are kept within the row's bounds, other text is refused. */
    public void setValue(int i, String text) {
        if (text == null) {
            return;
        }
        text = text.trim();
        if (types[i] == 1 || types[i] == 2) {
            double v;
            try {
                v = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return;
            }
            v = Math.max(min[i], Math.min(max[i], v));
            values[i] = types[i] == 1 ? String.valueOf((long) Math.floor(v))
                    : String.valueOf(Math.round(v * 100) / 100.0);
        } else {
            values[i] = text;
        }
    }

    /** Back to the defaults: every row's default value, every row on. */
    public void reset() {
        for (int i = 0; i < values.length; i++) {
            values[i] = defaults[i];
            selected[i] = true;
        }
    }

    public void resetDefault() {
        reset();
    }

    public String toJson() throws Exception {
        JSONObject root = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray s = new JSONArray();
        for (int i = 0; i < values.length; i++) {
            v.put(values[i]);
            s.put(selected[i]);
        }
        root.put("values", v);
        root.put("selected", s);
        return root.toString();
    }

    /** Takes the saved values (rows the set lacks are added as integer rows). */
    public void loadJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray v = root.optJSONArray("values");
            JSONArray s = root.optJSONArray("selected");
            if (v == null) {
                return;
            }
            if (v.length() > values.length) {
                resize(v.length());
            }
            for (int i = 0; i < v.length(); i++) {
                values[i] = v.optString(i, values[i]);
                if (s != null && i < s.length()) {
                    selected[i] = s.optBoolean(i, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The older byte form: one signed byte a row's value. */
    public void loadBytes(byte[] data) {
        if (data.length > values.length) {
            resize(data.length);
        }
        for (int i = 0; i < data.length; i++) {
            values[i] = String.valueOf((int) data[i]);
        }
    }
}
