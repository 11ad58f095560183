package chipview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * One investor group's row of the chip trend (ChipTrendFragment): the group's name ("a"), its net
 * buy or sell ("b": red when bought, green when sold) and its rank ("c"), which opens the group's
 * ranking. The type is the period (0 day, 1 week, 2 month); the index is the day shown of the day list.
 */
public class TrendItemView extends LinearLayout {
    public interface OnRankClickListener {
        void onRankClick();
    }

    private static final int TEXT = 0xFFE1E1E1;
    private static final int UP = 0xFFFF4D4D;
    private static final int DOWN = 0xFF3DD672;

    private final TextView nameView;
    private final TextView valueView;
    private final TextView rankView;
    private int type = -1;
    private int index = -1;
    private OnRankClickListener listener;

    public TrendItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = cell(context, 2);
        valueView = cell(context, 2);
        rankView = cell(context, 1);
        rankView.setTextColor(0xFFFFC107);
        rankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRankClick();
                }
            }
        });
    }

    private TextView cell(Context context, float weight) {
        TextView view = new TextView(context);
        view.setTextColor(TEXT);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
        return view;
    }

    public void setData(JSONObject data) {
        if (data == null) {
            nameView.setText("");
            valueView.setText("");
            rankView.setText("");
            return;
        }
        nameView.setText(data.optString("a", "--"));
        String value = data.optString("b", "--");
        valueView.setText(value);
        valueView.setTextColor(value.startsWith("-") && value.length() > 1 && !value.equals("--") ? DOWN
                : value.equals("-") || value.equals("--") || value.equals("0") ? TEXT : UP);
        String rank = data.optString("c", "");
        rankView.setText(rank.length() == 0 ? "--" : rank);
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The day shown of the day list (-1 none): the row of the day's period stands out. */
    public void setIndex(int index) {
        this.index = index;
        setBackgroundColor(type == 0 && index >= 0 ? 0xFF1E252B : Color.TRANSPARENT);
    }

    public void setOnRankClickListener(OnRankClickListener listener) {
        this.listener = listener;
        rankView.setClickable(listener != null);
    }
}
