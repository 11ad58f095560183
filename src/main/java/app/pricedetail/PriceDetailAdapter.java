/*
 * Shows tick rows from a TickData in a RecyclerView, with time, price, change, volume and unit
 * cells on each row. Each row is a String array read by index: 0 is the time, 3 the deal price and
 * 6 the volume, while 1, 2 and 5 set the volume color. Until setStkItem is called, rows show
 * placeholders. setRowLimit sets how many "--" rows resetRows puts back. setOddLot and setExtended
 * call resetRows when their mode changes, which clears the list shared with TickData in place.
 */
package app.pricedetail;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.LayoutResources;
import skin.ColorKeys;
import util.NetworkUtils;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;

public class PriceDetailAdapter extends RecyclerView.Adapter<PriceDetailViewHolder>
{

	private Context context;
	private TickData tickData;
	private STKItem stkItem;
	private int rowLimit;
	private boolean stockFlag = false;
	private boolean extended = false;

	public PriceDetailAdapter(Context context, TickData tickData)
	{
		this.context = context;
		this.tickData = tickData;
	}

	/**
	 * Needs a non-null stkItem, which onBindViewHolder checks before calling this. The tests run
	 * in order and the first match wins: product type GD gives 台兩 before any market type is
	 * checked, and stockFlag gives 股 only if no earlier market type matched. When nothing matches,
	 * the default 張 stays.
	 */
	private String getUnitText()
	{

		String unitText = "張".toString();

		if (TextUtils.equals("GD", stkItem.productType))
		{
			unitText = "台兩".toString();
		}
		else if (TextUtils.equals("07", stkItem.marketType) || TextUtils.equals("08", stkItem.marketType) || TextUtils.equals("06", stkItem.marketType))
		{
			unitText = "張".toString();
		}
		else if (TextUtils.equals("03", stkItem.marketType) || TextUtils.equals("04", stkItem.marketType) || TextUtils.equals("10", stkItem.marketType))
		{
			unitText = "口".toString();
		}
		else if (TextUtils.equals("09", stkItem.marketType) || TextUtils.equals("11", stkItem.marketType) || TextUtils.equals("12", stkItem.marketType) || TextUtils.equals("13", stkItem.marketType) || stockFlag)
		{
			unitText = "股".toString();
		}

		return unitText;

	}

	/**
	 * Styles the five cells as a bound row would be styled and puts "--" in each; pos is not read.
	 */
	private void bindPlaceholders(PriceDetailViewHolder holder, int pos)
	{

		int productFontSize = 16;
		productFontSize = DisplayUtil.dpToPx(context, productFontSize);

		holder.timeView.setTextSize(productFontSize);
		holder.dealView.setTextSize(productFontSize);
		holder.updnView.setTextSize(productFontSize);
		holder.volumeView.setTextSize(productFontSize);
		holder.unitView.setTextSize(productFontSize);

		holder.timeView.setTextColor(Color.WHITE);
		holder.volumeView.setTextColor(Color.WHITE);
		holder.unitView.setTextColor(Color.WHITE);

		holder.timeView.setGravity(Gravity.LEFT);
		holder.dealView.setGravity(Gravity.RIGHT);
		holder.updnView.setGravity(Gravity.CENTER);
		holder.volumeView.setGravity(Gravity.CENTER);
		holder.unitView.setGravity(Gravity.CENTER);

		holder.timeView.setText("--".toString());
		holder.dealView.setText("--".toString());
		holder.updnView.setText("--".toString());
		holder.volumeView.setText("--".toString());
		holder.unitView.setText("--".toString());

	}


	/**
	 * Index 3 null or "0" gives the neutral color. Otherwise index 3 equal to index 1 gives green
	 * and equal to index 2 gives red; only after that does index 5 decide, with null giving
	 * neutral, "0" green and "1" red. A "--" price before the first refresh (RefreshCount 0) stays
	 * neutral, and anything else gets the alternate skin color.
	 */
	private void applyChangeColor(DratetoTextView view, int pos)
	{

		String changeType = tickData.tickRows.get(pos)[3];

		if ((changeType == null) || (changeType.equals("0")))
		{
			view.setTextColor(SkinUtility.getSkinColor(ColorKeys.neutralText));
		}
		else
		{

			if (tickData.tickRows.get(pos)[3].equals(tickData.tickRows.get(pos)[1]))
			{ 
				view.setTextColor(0xFF00FF00);
			}
			else if (tickData.tickRows.get(pos)[3].equals(tickData.tickRows.get(pos)[2]))
			{
				view.setTextColor(0xFFFF0000);
			}
			else if (tickData.tickRows.get(pos)[5] == null)
			{ 
				// 一般
				view.setTextColor(SkinUtility.getSkinColor(ColorKeys.neutralText));
			}
			else if (tickData.tickRows.get(pos)[5].equals("0"))
			{
				// 綠
				view.setTextColor(0xFF00FF00);
			}
			else if (tickData.tickRows.get(pos)[5].equals("1"))
			{
				// 紅
				view.setTextColor(0xFFFF0000);
			}
			else if ((AppSettings.RefreshCount == 0) && tickData.tickRows.get(pos)[3].equals("--"))
			{
				// 初始化
				view.setTextColor(SkinUtility.getSkinColor(ColorKeys.neutralText));
			}
			else
			{
				view.setTextColor(SkinUtility.getSkinColor(ColorKeys.alternateText));
			}

		}

	}

	/**
	 * If tickData or its row list is null, the list shows no rows.
	 */
	@Override
	public int getItemCount()
	{
		// More rows than rowLimit shows at most 5, otherwise all rows. rowLimit starts at 0, so
		// any data shows up to 5 rows until setRowLimit is called.
		return (tickData != null && tickData.tickRows != null) ? (tickData.tickRows.size() > rowLimit ? Math.min(5, tickData.tickRows.size()) : tickData.tickRows.size()) : 0;
	}

	public void setStockFlag(boolean flag)
	{
		stockFlag = flag;
	}

	/** Odd-lot quotes count in shares; a switch drops the rows of the other list. */
	public void setOddLot(boolean oddLot)
	{
		// The comparison runs before setStockFlag, so rows reset only on a real change; calling
		// setStockFlag directly never resets them.
		if (stockFlag != oddLot)
		{
			resetRows();
		}
		setStockFlag(oddLot);
	}

	/** The extended (after-hours) tick list replaces the regular one: a switch drops the other list's rows. */
	public void setExtended(boolean extended)
	{
		if (this.extended != extended)
		{
			this.extended = extended;
			// Passing the current value again leaves the rows as they are.
			resetRows();
		}
	}

	@Override
	public void onBindViewHolder(@NonNull PriceDetailViewHolder holder, int position)
	{

		// Without an STKItem the reference and limit prices are unknown; getItemCount does not
		// look at stkItem, so rows still appear, as placeholders.
		if (stkItem == null)
		{
			bindPlaceholders(holder, position);
			return;
		}

		if (tickData != null && tickData.tickRows != null && tickData.tickRows.size() > 0)
		{

			int productFontSize = 16;
			productFontSize = DisplayUtil.dpToPx(context, productFontSize);

			// 成交
			holder.dealView.setStkItemKey("SIMPLE_PRICE_TEXT");
			holder.updnView.setStkItemKey("SIMPLE_UPDN_PRICE");

			holder.timeView.setTextSize(productFontSize);
			holder.dealView.setTextSize(productFontSize);
			holder.updnView.setTextSize(productFontSize);
			holder.volumeView.setTextSize(productFontSize);
			holder.unitView.setTextSize(productFontSize);

			// 時間
			holder.timeView.setText(tickData.tickRows.get(position)[0]);
			holder.timeView.setGravity(Gravity.LEFT);

			// 成交
			holder.dealView.setSTKItem(stkItem);
			holder.dealView.setText(tickData.tickRows.get(position)[3]);
			holder.dealView.setGravity(Gravity.RIGHT);


			// The color compares the deal price with the reference price; a limit price below then
			// overrides it with the neutral color on a limit background.
			int textColor = PriceFormatter.getChangeColor(stkItem.referencePrice, tickData.tickRows.get(position)[3]);
			holder.dealView.setTextColor(textColor);
			holder.dealView.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.rowBackground));

			// The limit checks use string equality, so "100" and "100.0" do not match.
			if (stkItem.upLimitPrice != null && stkItem.upLimitPrice.equals(tickData.tickRows.get(position)[3]))
			{
				holder.dealView.setTextColor(SkinUtility.getSkinColor(ColorKeys.neutralText));
				holder.dealView.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.limitUpBackground));
			}
			else if (stkItem.downLimitPrice != null && stkItem.downLimitPrice.equals(tickData.tickRows.get(position)[3]))
			{
				holder.dealView.setTextColor(SkinUtility.getSkinColor(ColorKeys.neutralText));
				holder.dealView.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.limitDownBackground));
			}

			// 漲/跌
			holder.updnView.setSTKItem(stkItem);
			holder.updnView.setGravity(Gravity.CENTER);
			holder.updnView.setTextColor(textColor);
			String text = "--".toString();
			try
			{
				BigDecimal pre = new BigDecimal(tickData.tickRows.get(position)[3]);
				BigDecimal updn = new BigDecimal(stkItem.referencePrice);
				double diff = pre.subtract(updn).doubleValue();
				String sText = String.valueOf(diff);
				int sTextLength = sText.length() - sText.indexOf('.') - 1;
				// The decimal count is the number of digits after the point in the double's string.
				// For example, 101.25 - 100 = 1.25, "1.25" has 2 digits after the point, so 2
				// decimals. A non-numeric price such as "--" throws, and the cell keeps "--".
				sText = NetworkUtils.formatDifference(sTextLength, tickData.tickRows.get(position)[3], stkItem.referencePrice);

				// Only unsigned zeros such as "0" or "0.00" match, and they show as "--".
				if (sText.matches("^[0]+(\\.[0]+)?$"))
				{
					sText = "--";
				}

				text = sText;

			}
			catch (Exception e)
			{
			}

			holder.updnView.setText(text);



			// 數量
			holder.volumeView.setGravity(Gravity.CENTER);
			holder.volumeView.setText(tickData.tickRows.get(position)[6]);

			// For market type 06 the raw volume is divided by the trade unit, which is 1000 when
			// tradeUnit is null. For example, 5000 / 1000 gives "5.0", shown as "5", while 2500
			// gives "2.5" and stays as is.
			if ((!TextUtils.isEmpty(stkItem.marketType)) && stkItem.marketType.equals("06"))
			{
				String tradeUnit = stkItem.tradeUnit;
				if (tradeUnit == null)
				{
					tradeUnit = "1000";
				}

				String sum = "--";
				try
				{
					// Non-numeric text throws and sum stays "--"; a zero unit gives "Infinity"
					// instead of throwing.
					sum = String.valueOf(Double.parseDouble(tickData.tickRows.get(position)[6]) / Double.parseDouble(tradeUnit));
				}
				catch (Exception ex)
				{
				}
				if (sum.endsWith(".0"))
				{
					holder.volumeView.setText(sum.substring(0, sum.indexOf(".")));
				}
				else
				{
					holder.volumeView.setText(sum);
				}

			}

			applyChangeColor(holder.volumeView, position);

			// 單位

			String unitText = getUnitText();

			// A row with no time (null or "--") shows "--" in the neutral color; otherwise the
			// unit label is shown and the color is not set here.
			boolean noTime = (tickData.tickRows.get(position)[0] == null) || (tickData.tickRows.get(position)[0].equals("--"));
			if (noTime)
			{
				holder.unitView.setTextColor(SkinUtility.getSkinColor(ColorKeys.neutralText));
				holder.unitView.setText("--");
			}

			holder.unitView.setGravity(Gravity.CENTER);
			if (!noTime)
			{
				holder.unitView.setText(unitText);
			}

		}

	}

	@NonNull
	@Override
	public PriceDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{

		// attachToRoot is false because the RecyclerView adds the view itself; parent only
		// supplies the layout params.
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.price_detail_item, parent, false);

		return new PriceDetailViewHolder(view);
	}

	/**
	 * Refills the shared list with rowLimit rows of seven "--" cells, which bind as placeholders;
	 * with rowLimit 0 the list ends up empty. tickData and its list must be non-null.
	 */
	public void resetRows()
	{
		tickData.tickRows.clear();
		for (int i = 0; i < rowLimit; i++)
		{
			tickData.tickRows.add(new String[] { "--", "--", "--", "--", "--", "--", "--" });
		}
		notifyDataSetChanged();
	}

	public void setStkItem(STKItem stk)
	{
		stkItem = stk;
	}

	/**
	 * Only stores the value; it takes effect on the next getItemCount or resetRows, and this
	 * method does not refresh the list.
	 */
	public void setRowLimit(int rowLimit)
	{
		this.rowLimit = rowLimit;
	}

}
