/*
 * Supplies rows for a list widget from a fixed array of strings, one row per element, with the
 * element's index as its id. Each getView call builds a new horizontal row in code: a white label
 * sized by DisplayUtil scaling and screen width, then a column holding a small next-arrow icon.
 * Row backgrounds alternate between two skin colours. The context must be an Activity, because
 * every size lookup casts it to one.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.ThemeColors;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

public class StringListAdapter extends BaseAdapter {
    private Context context;
    private String[] items;

    public StringListAdapter(Context c, String[] items) {
        context = c;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be non-null; an empty array yields zero rows.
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

        LinearLayout linearLayout =  new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);


        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);




        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize((Activity)context, 18));
        label.setHeight((int)DisplayUtil.getScaledSize((Activity)context, 48));//屬性值的高度值(單位像素)

        label.setText(items[position ]);
        // The content description repeats the text so accessibility services announce the item.
        label.setContentDescription(items[position]);



        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        label.setPadding(30,0,0,0);//設置控件內部的填充屬性.left,top,right,bottom 填充的像素數
        // The label takes 8/9 of the screen width and the arrow column 1/9, so together they span
        // the row. For example, a 1080-pixel width gives 960 and 120.
        label.setWidth((int) DisplayUtil.getScreenWidth((Activity)context)*8/9);
        linearLayout.addView(label);

        LinearLayout arrowColumn=new LinearLayout(context);
        arrowColumn.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams arrowColumnParams; arrowColumnParams = new LinearLayout.LayoutParams((int)DisplayUtil.getScreenWidth((Activity)context)/9 ,(int)DisplayUtil.getScaledSize((Activity)context,50));//屬性值的高度值
        arrowColumn.setLayoutParams(arrowColumnParams);
        ImageView iv = new ImageView(context);
        iv.setBackgroundResource(DrawableIds.icon_function_next);
        LinearLayout.LayoutParams params;
        // The icon is a fixed scaled square, centred in its column by that column's CENTER
        // gravity.
        params = new LinearLayout.LayoutParams((int)DisplayUtil.getScaledSize((Activity)context, 16), (int)DisplayUtil.getScaledSize((Activity)context, 16));//屬性值的高度值
        iv.setLayoutParams(params);
        arrowColumn.addView(iv);
        // Positions 0, 2, 4 take the even-row colour and 1, 3, 5 take the odd one.
        linearLayout.addView(arrowColumn);
        // Alternate row background colours
        if (position%2==0)
            linearLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.evenRowBackground));
        else
            linearLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.oddRowBackground));
        return linearLayout;
    }

}
