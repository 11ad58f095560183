/*
 * Backs a list of black text rows. The row count comes from items, and the shown text comes from
 * titles at the same position, so titles must be at least as long as items. getView inflates a row
 * only when no recycled view is given, and caches its label and icon in a holder kept as the
 * view's tag. It sets the title, colour and text size on every call. The text size depends on the
 * screen density.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.drateto.variable.utility.DisplayUtil;

/**
 * ListView adapter showing one text label per row.
 */
public class TextListAdapter extends BaseAdapter {
    private Context context;
    private String[] titles;
    private String[] items;
    private int displayWidth;
    private float scaledDensity;
    private final int textSize = 18;

    public TextListAdapter(Context context, String[] titles, String[] items) {
        this.titles = titles;
        this.items = items;
        this.context = context;
        WindowManager windowManager =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayWidth = windowManager.getDefaultDisplay().getWidth();
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public int getCount() {
        // titles is indexed with these same positions in getView.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemViewHolder holder;

        // Only new rows are inflated and looked up. Recycled rows get their holder back from the
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutResources.list_cht_ui_item1, null);
            holder = new ListItemViewHolder();
            holder.label =
                    (TextView) convertView.findViewById(IdResources.androidcht_ui_listitem1_text);
            // Kept in the holder, though getView never changes the icon.
            holder.icon =
                    (ImageView) convertView.findViewById(IdResources.androidcht_ui_listitem1_image);
            convertView.setTag(holder);
        } else {
            holder = (ListItemViewHolder) convertView.getTag();
        }
        // Set on every bind, since a recycled view may still hold another position's text.
        holder.label.setText(titles[position]);
        holder.label.setTextColor(Color.BLACK);
        
        // When density is at most 1, the result of DisplayUtil.toPixels for 16 is passed as the sp
        // value, and that call needs the context to be an Activity. Otherwise textSize, 18, is
        // used.
        int adjustSize = 
        		(this.context.getResources().getDisplayMetrics().density<=1)?
        		DisplayUtil.toPixels((Activity)context, 16):
        		textSize;
        holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, adjustSize);

        return convertView;
    }

    class ListItemViewHolder {
        TextView label;
        ImageView icon;
    }
}
