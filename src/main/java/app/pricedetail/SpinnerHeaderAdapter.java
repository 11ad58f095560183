/*
 * Wraps another SpinnerAdapter and adds a row at position 0. In the closed spinner that row is a
 * header inflated from headerLayoutRes; in the drop-down it is a blank view or the
 * dropDownLayoutRes view. Every other position p maps to p - 1 in the delegate for views, items
 * and ids, and data observers go straight to the delegate. headerText holds the text1 view from
 * the latest header or recycled view, and setDropDownShowing and updateHeaderTextColor restyle it.
 */
package app.pricedetail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.resource.ViewIds;

public class SpinnerHeaderAdapter implements SpinnerAdapter, ListAdapter
{

	protected SpinnerAdapter delegate;

	protected int headerLayoutRes;

	protected TextView headerText;

	protected int dropDownLayoutRes;

	protected LayoutInflater inflater;

	protected Context context;

	public SpinnerHeaderAdapter(SpinnerAdapter delegate, int headerLayoutRes, Context context)
	{
		// -1 means there is no drop-down layout, so position 0 in the open list is a blank View.
		this(delegate, headerLayoutRes, -1, context);
	}

	public SpinnerHeaderAdapter(SpinnerAdapter delegate, int headerLayoutRes, int dropDownLayoutRes, Context context)
	{
		this.delegate = delegate;
		this.context = context;
		this.headerLayoutRes = headerLayoutRes;
		this.dropDownLayoutRes = dropDownLayoutRes;
		this.inflater = LayoutInflater.from(context);
	}

	protected View inflateDropDown(ViewGroup parent)
	{
		return inflater.inflate(dropDownLayoutRes, parent, false);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Position 0 is disabled, so not every item is enabled.
		return false;
	}

	protected View inflateHeader(ViewGroup parent)
	{
		View view = inflater.inflate(headerLayoutRes, parent, false);

		if (view != null)
		{
			// Kept so setDropDownShowing and updateHeaderTextColor can restyle the header later;
			// it stays null until a header is inflated.
			headerText = view.findViewById(ViewIds.text1); 
		}

		return view;
	}

	/** The header row looks pressed while the drop-down list is open. */
	public void setDropDownShowing(boolean showing)
	{
		if (headerText != null)
		{
			headerText.setPressed(showing);
		}
	}

	/**
	 * In buy mode every state gets the same color; otherwise only the pressed state gets it and
	 * all other states are black. State sets are matched in order, so pressed wins over enabled,
	 * and the empty last set matches any state.
	 */
	public void updateHeaderTextColor(boolean isBuyMode)
	{
		if (headerText != null)
		{
			int colorInst;
			ColorStateList csl;

			if (isBuyMode)
			{

				int[][] primaryModeStates = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled }, new int[] {} };

				colorInst = 0xFF00307F;
				int primaryModeColors[] = new int[] { colorInst, colorInst, colorInst, colorInst };

				csl = new ColorStateList(primaryModeStates, primaryModeColors);
			}
			else
			{
				int[][] primaryModeStates = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled }, new int[] {} };

				colorInst = 0xFF00307F;
				int primaryModeColors[] = new int[] { colorInst, Color.BLACK, Color.BLACK, Color.BLACK };

				csl = new ColorStateList(primaryModeStates, primaryModeColors);

			}

			headerText.setTextColor(csl);
			headerText.invalidate();
		}
	}

	@Override
	public int getCount()
	{
		// An empty delegate gives 0, so no lone header row appears; 3 delegate items give 4 rows.
		int count = delegate.getCount();

		// adding a fake header item
		return count == 0 ? 0 : count + 1;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{

		if (position == 0)
		{
			if (dropDownLayoutRes == -1)
			{
				return new View(context);
			}
			else
			{
				return inflateDropDown(parent);
			}
		}

		// convertView is passed as null, so drop-down rows are never recycled; position 3 asks the
		// delegate for item 2.
		return delegate.getDropDownView(position - 1, null, parent);
	}

	@Override
	public Object getItem(int position)
	{
		return position == 0 ? null : delegate.getItem(position - 1);
	}

	@Override
	public long getItemId(int position)
	{
		// Position 0 gets id -1.
		return position >= 1 ? delegate.getItemId(position - 1) : position - 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		if (position == 0)
		{
			// The header is inflated again on every call and never recycled.
			return inflateHeader(parent);
		}
		else
		{

			// A recycled view replaces headerText with its own text1, or with null if it has none,
			// so the header reference follows the last view reused here.
			if (convertView != null)
			{
				headerText = convertView.findViewById(ViewIds.text1); 
			}

			return delegate.getView(position - 1, convertView, parent);
		}
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean hasStableIds()
	{
		return delegate.hasStableIds();
	}

	@Override
	public boolean isEmpty()
	{
		return delegate.isEmpty();
	}

	@Override
	public boolean isEnabled(int position)
	{
		return position != 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		delegate.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		delegate.unregisterDataSetObserver(observer);
	}
}
