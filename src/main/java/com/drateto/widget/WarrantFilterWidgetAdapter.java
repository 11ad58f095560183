/*
 * Adapts a list of warrant filter criteria from configuration properties into dark-themed rows,
 * each with the criterion's name, its selected option's name in white, and a next icon.
 * selectedIndexes keeps one option index per row; setSelection changes it and refreshes the list,
 * and the getters map fixed slots to an SOS or SOT code or an integer type, side, day, ratio or
 * leverage value. SOS and SOT lists start with a blank entry so index 0 means no filter.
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

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import skin.ThemeColors;

public class WarrantFilterWidgetAdapter extends BaseAdapter
{
	private int screenWidth;

	private Properties property;

	private String sosNameArr[];

	private String sotNameArr[];

	private String typeCodeArr[];

	private String sideCodeArr[];

	private String dayCodeArr[];

	private String leverageCodeArr[];

	private String ratioCodeArr[];

	private Context context;

	/**
	 * SOS and SOT rows count their leading no-filter label as index 0, so index n there is
	 * configured entry n-1; other rows index their lists directly.
	 */
	private int selectedIndexes[];

	private String filterCodeArr[];

	private String filterNameArr[];

	/**
	 * Positions read by the getters; WARRANT_FILTER_Code has to list SOS, SOT, type, side, day,
	 * ratio and leverage in that order.
	 */
	private final int slot0 = 0;

	private final int slot1 = 1;

	private final int slot2 = 2;

	private final int slot3 = 3;

	private final int slot4 = 4;

	private final int slot5 = 5;

	private final int slot6 = 6;

	public WarrantFilterWidgetAdapter(Context context, Properties property)
	{
		super();
		this.property = property;
		this.context = context;
		loadFilterData();
	}

	/**
	 * Loads the properties on first use when none were passed. A string value is split on commas,
	 * with trailing empty entries dropped; otherwise the raw entry is cast to String[], and a
	 * missing key or failed cast yields null.
	 */
	private String[] loadArray(String key)
	{
        String source[] = null;
        if (property == null)
            property = ConfigLoader.loadProperties(context);
        
        try
        {
        	String array = property.getProperty(key);
        	
            if (array == null)
                source = (String[]) property.get(key);
            else
                source = array.split(",");
        }
        catch (Exception ex)
        {
        }
        return source;
    }

	private void loadFilterData()
	{
		filterNameArr = loadArray("WARRANT_FILTER_Name");
		filterCodeArr = loadArray("WARRANT_FILTER_Code");
		selectedIndexes = new int[filterNameArr.length];

		for (int i = 0; i < filterNameArr.length; i++)  // preselect the default SOS entry if configured; others start at index 0
		{
			// The default's position in SOS_Code is stored plus one for the blank: SOS_Code
			// "A,B,C" with default "B" gives index 2, and an empty or unmatched default leaves 0.
			if (filterCodeArr[i].equals("SOS"))
			{
				if(property.containsKey("SOS_DEFAULT"))
				{
					if (loadArray("SOS_DEFAULT")[0].equals(""))
					{
						continue;
					}

					String list[] = loadArray("SOS_Code");
					for (int j = 0; j < list.length; j++)
					{
						if (list[j].equals(loadArray("SOS_DEFAULT")[0]))
						{
							selectedIndexes[i] = j + 1;
							break;
						}
					}
				}
			}
			else
				selectedIndexes[i] = 0;
		}

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();

		sosNameArr = loadArray("SOS_Code");
		// The added blank keeps these codes aligned with the selection indexes read by getSosText
		// and getSotText.
		sosNameArr = insertAt(sosNameArr, "", 0);

		sotNameArr = loadArray("SOT_Code");
		sotNameArr = insertAt(sotNameArr, "", 0);

		typeCodeArr = loadArray("WF_TYPE_Code");
		sideCodeArr = loadArray("WF_SIDE_Code");
		dayCodeArr = loadArray("WF_DAY_Code");
		leverageCodeArr = loadArray("WF_LEVERAGE_Code");
		ratioCodeArr = loadArray("WF_RATIO_Code");
	}

	/**
	 * Copies into an array one longer, shifting entries from index rightward: "" at 0 into
	 * {"x","y"} gives {"","x","y"}.
	 */
	private String[] insertAt(String nameArr[], String name, int index)
	{
		String newNameArr[] = new String[nameArr.length + 1];
		System.arraycopy(nameArr, 0, newNameArr, 0, index);
		System.arraycopy(nameArr, index, newNameArr, index + 1, nameArr.length - index);
		newNameArr[index] = name;
		return newNameArr;
	}

	/**
	 * A non-numeric code at the selected index makes this and the other numeric getters throw
	 * NumberFormatException.
	 */
	public int getDayValue()
	{
		return Integer.parseInt(dayCodeArr[selectedIndexes[slot4]]);
	}

	public Object getCode(int pos)
	{
		return filterCodeArr[pos];
	}
	
	public int getLeverageValue()
	{
		return Integer.parseInt(leverageCodeArr[selectedIndexes[slot6]]);
	}

	/**
	 * Gives the selected SOS_Code entry rather than a display name, or an empty string for no
	 * filter.
	 */
	public String getSosText()
	{
		int index = selectedIndexes[slot0];

		if (index == 0)
			return "";

		return sosNameArr[index];
	}

	public int getRatioValue()
	{
		return Integer.parseInt(ratioCodeArr[selectedIndexes[slot5]]);
	}

	public String getSotText()
	{
		int index = selectedIndexes[slot1];
		
		if (index == 0)
			return "";
		
		return sotNameArr[index];
	}

	public int getCount()
	{
		return filterNameArr.length;
	}

	public Object getItem(int position)
	{
		return filterNameArr[position];
	}

	public long getItemId(int id)
	{
		return id;
	}

	/**
	 * Each call inflates a fresh row, ignoring convertView, and reloads the option names from the
	 * code's "_Name" key.
	 */
	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		List<String> itemList = null;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View itemBody = inflater.inflate(LayoutIds.list_cht_ui_item4_widget_v3, null);
		
		//adding background color
		itemBody.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.itemBackground));

		TextView nameView = itemBody.findViewById(IdRes2.listitem4_textv01);

		TextView selectionView = itemBody.findViewById(IdRes2.listitem4_textv02);

		ImageView image = itemBody.findViewById(IdRes2.listitem4_image);

		nameView.setText(filterNameArr[position]);
		nameView.setTextColor(Color.WHITE);
		// Heights and text sizes go through DisplayUtil.toDp; heights are truncated to whole
		// pixels and text sizes are applied as pixels.
		nameView.getLayoutParams().height = (int)DisplayUtil.toDp((Activity)context, 48);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toDp((Activity)context, 18));
		
		String optionNames[] = loadArray(filterCodeArr[position] + "_Name");
		
		if(filterCodeArr[position].equals("SOS"))
			itemList = Arrays.asList(insertAt(optionNames, "不限", 0));
		else if(filterCodeArr[position].equals("SOT"))
			itemList = Arrays.asList(insertAt(optionNames, "全部產業", 0));
		else
			itemList = Arrays.asList(optionNames);
		
		// The index has to fit this list; an SOS index comes from SOS_Code, so SOS_Name must
		// follow the same order.
		selectionView.setText(itemList.get(selectedIndexes[position]));
		selectionView.setTextColor(Color.WHITE);
		selectionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toDp((Activity)context, 18));
		
		image.getLayoutParams().height = (int)DisplayUtil.toDp((Activity)context, 16);
		image.getLayoutParams().width = (int)DisplayUtil.toDp((Activity)context, 16);
		image.setImageResource(DrawableIds.icon_function_next);

		return itemBody;
	}

	/**
	 * Hands out the adapter's own array; changes made through it show only after the list is next
	 * refreshed.
	 */
	public int[] getSelections()
	{
		return selectedIndexes;
	}

	public int getSideValue()
	{
		return Integer.parseInt(sideCodeArr[selectedIndexes[slot3]]);
	}

	public int getTypeValue()
	{
		return Integer.parseInt(typeCodeArr[selectedIndexes[slot2]]);
	}

	/**
	 * Notifying a change makes the list rebuild its rows with the new selection, where it was
	 * scrolled.
	 */
	public void setSelection(int pos, int index)
	{
		// pos picks the row and index the option as listed in that row, including the leading
		// label for SOS and SOT.
		this.selectedIndexes[pos] = index;
		this.notifyDataSetChanged();
	}
}
