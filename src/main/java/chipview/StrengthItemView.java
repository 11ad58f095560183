/*
 * Shows one strength entry as a name above a value, coloured by the value's sign. setData fills
 * both texts from the JSON keys a and b.
 */
package chipview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * One item of the chip strength list (ChipTrendFragment): its name ("a") and its value ("b", red
 * when positive, green when negative).
 */
public class StrengthItemView extends LinearLayout {
    private final TextView nameView;
    private final TextView valueView;

    public StrengthItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        nameView = new TextView(context);
        nameView.setTextColor(0xFFA0A8B0);
        nameView.setGravity(Gravity.CENTER);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        addView(nameView);
        addView(valueView);
    }

    public void setData(JSONObject data) {
        // Null data blanks both texts and leaves the last colour unchanged.
        if (data == null) {
            nameView.setText("");
            valueView.setText("");
            return;
        }
        nameView.setText(data.optString("a", "--"));
        String value = data.optString("b", "--");
        valueView.setText(value);
        // "-" and "--" are placeholders and show light grey. Any other text starting with "-" is
        // negative and shows green. Everything else, including "0" and text that is not a number,
        // shows red. For example, "-3.2" is green, "5" is red and "--" is grey.
        valueView.setTextColor(value.startsWith("-") && !value.equals("-") && !value.equals("--") ? 0xFF3DD672
                : value.equals("-") || value.equals("--") ? 0xFFE1E1E1 : 0xFFFF4D4D);
    }
}
