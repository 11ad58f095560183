package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of the account menu list: a row is an icon, its title and a counter badge that can take
 * the icon's place.
 */
public class ImageLoader {

    /** The views of one row. */
    public static class ViewHolder {
        public final View layout;
        public final ImageView icon;
        public final TextView title;
        public final TextView counter;

        public ViewHolder(View layout, ImageView icon, TextView title, TextView counter) {
            this.layout = layout;
            this.icon = icon;
            this.title = title;
            this.counter = counter;
        }

        /** A new row: icon, title, then the (hidden) counter. */
        public static ViewHolder create(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(context);
            TextView title = new TextView(context);
            title.setTextSize(16);
            title.setPadding(pad, 0, pad, 0);
            TextView counter = new TextView(context);
            counter.setGravity(Gravity.CENTER);
            counter.setVisibility(View.GONE);
            row.addView(icon);
            row.addView(counter);
            row.addView(title);
            return new ViewHolder(row, icon, title, counter);
        }
    }
}
