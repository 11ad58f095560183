package com.lanrevex.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of one page of the overseas search. Before a search it lists the page's categories
 * (PageInfo's names); a tap hands the category's code on as a query (flags 0). After a search
 * (setHasResults(true), setItems) it lists the stocks found; a tap hands the STKItem on (flags 1).
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.RowHolder> {

	public interface ItemClickListener {
		void onItemClick(View view, Object item, int position, int flags);
	}

	public static final int FLAG_QUERY = 0;
	public static final int FLAG_STOCK = 1;

	private final Context context;
	private final OverSeasStockPageAdapter.PageInfo pageInfo;
	private final ItemClickListener listener;
	private final List<STKItem> items = new ArrayList<STKItem>();
	private boolean hasResults;

	public SearchResultAdapter(Context context, OverSeasStockPageAdapter.PageInfo pageInfo, ItemClickListener listener) {
		this.context = context;
		this.pageInfo = pageInfo;
		this.listener = listener;
	}

	public void setHasResults(boolean hasResults) {
		this.hasResults = hasResults;
	}

	public boolean hasResults() {
		return hasResults;
	}

	public void setItems(List<STKItem> found) {
		items.clear();
		if (found != null) {
			items.addAll(found);
		}
	}

	@Override
	public int getItemCount() {
		if (hasResults) {
			return items.size();
		}
		return pageInfo == null || pageInfo.nameList == null ? 0 : pageInfo.nameList.size();
	}

	@NonNull
	@Override
	public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		TextView row = new TextView(context);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new RowHolder(row);
	}

	@Override
	public void onBindViewHolder(@NonNull RowHolder holder, final int position) {
		final Object item;
		final int flags;
		if (hasResults) {
			STKItem stock = items.get(position);
			holder.text.setText((stock.name == null ? "" : stock.name) + "  " + (stock.code == null ? "" : stock.code));
			item = stock;
			flags = FLAG_STOCK;
		} else {
			holder.text.setText(pageInfo.nameList.get(position));
			item = pageInfo.codeList != null && position < pageInfo.codeList.size() ? pageInfo.codeList.get(position) : pageInfo.nameList.get(position);
			flags = FLAG_QUERY;
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, item, position, flags);
				}
			}
		});
	}

	static class RowHolder extends RecyclerView.ViewHolder {
		final TextView text;

		RowHolder(TextView view) {
			super(view);
			text = view;
		}
	}
}
