/*
 * Holds the display data of an option with a primary and a secondary entry. Each entry is mirrored
 * by an alternate set of text and value fields, and the primary entry also has alternate enabled
 * and visible flags. swapStates exchanges every such field with its alt counterpart, so two calls
 * restore the starting state. setTexts and setAltText put one text into both slots of a set.
 */
package app.pricedetail;

import com.drateto.trade.widget.PopOption;

public class DualPopOption
{
	public PopOption.StyleType styleType;
	public String title;
	public String caption;

	public String primaryText;
	public String secondaryText;

	public String altPrimaryText;
	public String altSecondaryText;
	public String primaryValue;
	public String secondaryValue;
	public String altPrimaryValue;
	public String altSecondaryValue;

	public boolean primaryEnabled;
	public boolean altPrimaryEnabled;

	public boolean primaryVisible;
	public boolean altPrimaryVisible;

	public DualPopOption()
	{
		// Only caption gets a value here; the other strings start null and the booleans start
		// false.
		caption = "";
	}

	/**
	 * styleType, title and caption have no alternates and are left untouched; there are no
	 * secondary enabled or visible flags to swap.
	 */
	public void swapStates()
	{
		{
			String tmp = primaryText;
			primaryText = altPrimaryText;
			altPrimaryText = tmp;
		}

		{
			String tmp = secondaryText;
			secondaryText = altSecondaryText;
			altSecondaryText = tmp;
		}

		{
			String tmp = primaryValue;
			primaryValue = altPrimaryValue;
			altPrimaryValue = tmp;
		}

		{
			String tmp = secondaryValue;
			secondaryValue = altSecondaryValue;
			altSecondaryValue = tmp;
		}

		{
			boolean tmp = primaryEnabled;
			primaryEnabled = altPrimaryEnabled;
			altPrimaryEnabled = tmp;
		}

		{
			boolean tmp = primaryVisible;
			primaryVisible = altPrimaryVisible;
			altPrimaryVisible = tmp;
		}
	}

	public void setTexts(String text)
	{
		primaryText = text;
		secondaryText = text;
	}

	public void setAltText(String text)
	{
		altPrimaryText = text;
		altSecondaryText = text;
	}

	public void setValues(String primaryValue, String secondaryValue)
	{
		this.primaryValue = primaryValue;
		this.secondaryValue = secondaryValue;
	}

	public void setAltValues(String primaryValue, String secondaryValue)
	{
		this.altPrimaryValue = primaryValue;
		this.altSecondaryValue = secondaryValue;
	}
}
