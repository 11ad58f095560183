/*
 * Shows six fixed rows of a profit and loss calculation. Each row pairs a label read from the
 * properties returned by ConfigLoader with the entry at the same index in the values list. The row
 * count comes from the labels, so once values is non-empty it must hold at least six entries.
 * setValues swaps the list and asks the attached list to redraw. getView reuses row views through
 * a ViewHolder tag and colors the sixth row by its sign.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import skin.ColorKeys;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;
import java.util.Properties;

public class CalculatingPlAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CharSequence> values;
	protected Properties p;
	private String[] titles = null;
	private int style = DrawableResources.forward;

	public CalculatingPlAdapter(Context context, ArrayList<CharSequence> values) {
		this.values = values;
		this.context = context;
		this.p = ConfigLoader.getProperties(context);

		// The order of the labels fixes what each row means; index 5 is the profit and loss row
		// that getView colors by sign.
		titles = new String[6];
		titles[0] = p.getProperty("FINANCE_TOOL_TOTAL_BUY_COST", "");
		titles[1] = p.getProperty("FINANCE_TOOL_STOCK_AMOUNT", "");
		titles[2] = p.getProperty("FINANCE_TOOL_STOCK_COST", "");
		titles[3] = p.getProperty("FINANCE_TOOL_NET_SELL_PROFIT", "");
		titles[4] = p.getProperty("FINANCE_TOOL_CASH_DIVIDEND_AMOUNT", "");
		titles[5] = p.getProperty("FINANCE_TOOL_PROFIT_LOSS_AMOUNT", "");
	}

	/** 設定新數據 */
	public void setValues(ArrayList<CharSequence> values) {
		this.values = values;
		notifyDataSetChanged();
	}

	/**
	 * The count always comes from titles, never from values, so a null or empty values list still
	 * gives six rows, with blank results.
	 */
	public int getCount() {
		return titles.length;
	}

	public Object getItem(int index) {
		return values.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The layout is picked only when a row view is first inflated, so a reused view keeps
			// the layout it was built with.
			if (AppSettings.refreshCount == 3){
				convertView = inflater.inflate(
						LayoutResources.item_calculating_pl_result_v3, null);
			}else{
				convertView = inflater.inflate(
						LayoutResources.item_calculating_pl_result, null);
			}
				holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(IdResources.androidcht_ui_calculating_tabcontent2_listitem_title);
			holder.resultView = (TextView) convertView
					.findViewById(IdResources.androidcht_ui_calculating_tabcontent2_listitem_result);
			// Saves the layout's own text size in pixels so a reused row that was shrunk for a
			// long value can get its normal size back.
			holder.defaultTextSize = holder.resultView.getTextSize();
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		
		holder.titleView.setText(titles[position] + "=");

		// 數據
		if ((values != null) && (values.size() > 0)) {
			
			// Values longer than 14 characters drop to size 12 in setTextSize's default sp unit.
			// Shorter values restore the saved size with COMPLEX_UNIT_PX, because getTextSize
			// reports pixels.
			if (values.get(position).toString().length() > 14) {
				holder.resultView.setTextSize(12);
			} else {
				holder.resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
			}
			
			// The row 5 value must parse as a double. For example, "1500" shows "+1500" in red and
			// "-20" keeps its own minus sign and turns green. Any value equal to zero, such as
			// "0.00", is shown as "0".
			if (position == 5) {
				// 交易損益
				if ((Double.valueOf(values.get(position).toString()) > 0)) {
					holder.resultView.setText("+"
							+ String.valueOf(values.get(position)));
					holder.resultView.setTextColor(Color.RED);

				} else if ((Double.valueOf(values.get(position).toString()) < 0)) {
					holder.resultView.setText(values.get(position));
					holder.resultView.setTextColor(Color.GREEN);
				} else {
					holder.resultView.setText("0");
					
					if (AppSettings.refreshCount == 3){
						holder.resultView.setTextColor(SkinUtility.getSkinColor(ColorKeys.neutralTextColor));
					}else{
						holder.resultView.setTextColor(Color.BLACK);
					}
				}
			} else {
				// The other five rows show their value unchanged, in blue.
				holder.resultView.setText(values.get(position));
				holder.resultView.setTextColor(Color.parseColor("#0000FF"));
			}
		} else {
			// With no values, the label still shows and the result is cleared, so a reused row
			// shows no old value.
			holder.resultView.setText("");
		}
		
		return convertView;
	}	

	/** Caching 效能加速 */
	static class ViewHolder {
		TextView titleView;
		TextView resultView;
		float defaultTextSize;
	}

}
