/*
 * Holds the settings of one pop-up option list: title, item strings, selection indexes,
 * surrounding text, mode flags, and two insertion-ordered maps of prices and detail strings per
 * key. indexOf finds an item's position.
 */
package app.pricedetail;

import com.drateto.trade.widget.PopOption;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class PopOptionModel
{
	public PopOption.StyleType styleType;

	public String title;
	public String[] items;

	public String subtitle;
	public String description;

	public String hint;
	public int selectedIndex;

	public String placeholder = "";
	public String unit = "";

	//價格單位資料
	public LinkedHashMap<String, BigDecimal[]> priceMap = new LinkedHashMap<String, BigDecimal[]>();
	//價格詳細資料
	public LinkedHashMap<String, String[]> detailMap = new LinkedHashMap<String, String[]>();

	public int defaultIndex;

	public String tip;
	public String caption;

	public boolean searchable;

	public String footer;

	public boolean multiSelect;
	public boolean readOnly;

	public boolean checkable;

	public PopOptionModel()
	{
		this.description = "";
	}

	/**
	 * Linear search with equals that returns the first match or -1; items must be non-null, and a
	 * null entry throws NullPointerException.
	 */
	public int indexOf(String elem)
	{
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].equals(elem))
			{
				return i;
			}
		}
		return -1;
	}

}
