/*
 * Backs a list whose row count comes from items but whose shown text comes from titles at the same
 * position, so titles must be at least as long as items. Each row gets a white label and a 16-dp
 * "next" arrow icon. getView inflates a row only when no recycled view is given, and keeps its
 * label and icon in a holder stored as the view's tag. On every call it reapplies the skin
 * background, the title, the colour and the text size, so recycled rows show the current theme and
 * position.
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
import com.drateto.variable.utility.SkinUtility;
import skin.ThemeColors;

/**
 * ListView adapter showing a text label with a "next" arrow icon per row.
 */
public class ArrowTextAdapter extends BaseAdapter {
	private Context context;
	private String[] titles;
	private String[] items;
	private int displayWidth;
	private float scaledDensity;
	private final int textSize = 18;

	public ArrowTextAdapter(Context context, String[] titles, String[] items) {
		this.titles = titles;
		this.items = items;
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		displayWidth = windowManager.getDefaultDisplay().getWidth();
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	}

	@Override
	public int getCount() {
		// Only items sets the row count; getView reads titles[position] for these same positions.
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
		ArrowItemViewHolder holder;
		
		// Layout inflation, view lookup and fixed sizing happen once per row view; a recycled view
		// reuses the holder from its tag.
		if (convertView == null) {
         LayoutInflater inflater = 
               (LayoutInflater) this.context
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(
               LayoutResources.list_cht_ui_item1_widget_v3, null);

			holder = new ArrowItemViewHolder();
			holder.label = (TextView) convertView
					.findViewById(IdResources.androidcht_ui_listitem1_text);
			holder.label.setTextColor(Color.WHITE);
			// Each (Activity) cast needs the adapter's context to be an Activity, or a
			// ClassCastException is thrown.
			holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(
					(Activity) context, 18));
			holder.label.getLayoutParams().height = DisplayUtil.toPixels((Activity)context, 48);
			holder.icon = (ImageView) convertView
					.findViewById(IdResources.androidcht_ui_listitem1_image);
			holder.icon.getLayoutParams().height = DisplayUtil.toPixels((Activity)context, 16);
			holder.icon.getLayoutParams().width = DisplayUtil.toPixels((Activity)context, 16);
			holder.icon.setImageResource(DrawableResources.icon_function_next);
			convertView.setTag(holder);
		} else { 
			holder = (ArrowItemViewHolder) convertView.getTag();
		}
		// Set on every bind, not only at inflation, so a recycled row takes up the current skin
		// colour.
		convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.background));
		holder.label.setText(titles[position]);
		holder.label.setTextColor(Color.WHITE);
		
		// This size replaces the pixel size set at inflation. When density is at most 1, the
		// result of DisplayUtil.toPixels for 18 is used as the sp value. Otherwise the plain 18
		// from textSize is used.
		int adjustSize = 
       		(this.context.getResources().getDisplayMetrics().density<=1)?
       		DisplayUtil.toPixels((Activity)context, textSize):
       		textSize;
		holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, adjustSize);

		return convertView;
      }

   class ArrowItemViewHolder {
      TextView label;

      ImageView icon;
   }
}
