/*
 * Shows one page of the overseas search as plain text rows in one of two modes, chosen by
 * hasResults: the page's name list paired with its codes, or the STKItem list given to setItems.
 * The setters do not notify the adapter, so callers should change the mode and the list together
 * before refreshing. getItemCount and onBindViewHolder both read the mode. Each tap reports the
 * row's object with a flag naming the mode it came from.
 */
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
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;

/**
 * The list of one page of the overseas search. Before a search it shows the page's quick list
 * (the names of the settings' &lt;market&gt;_Name, PageInfo.nameList); a tap hands on the matching
 * entry of &lt;market&gt;_Code (PageInfo.codeList) as a query string, flag 0. After a search it shows
 * the items found; a tap hands on the STKItem, flag 1.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.RowHolder> {

    /**
     * flags is 1 when item is an STKItem and 0 when it is a code string from the page's code list.
     */
    public interface ItemClickListener {
        void onItemClick(View view, Object item, int position, int flags);
    }

    private final Context context;
    private final OverSeasStockPageAdapter.PageInfo pageInfo;
    private final ItemClickListener listener;
    private ArrayList<STKItem> items = new ArrayList<>();
    private boolean hasResults;

    public SearchResultAdapter(Context context, OverSeasStockPageAdapter.PageInfo pageInfo, ItemClickListener listener) {
        this.context = context;
        this.pageInfo = pageInfo;
        this.listener = listener;
    }

    public boolean hasResults() {
        return hasResults;
    }

    public void setHasResults(boolean hasResults) {
        this.hasResults = hasResults;
    }

    public void setItems(ArrayList<STKItem> items) {
        // A null list is replaced by an empty one, so result mode reports 0 rows instead of
        // failing.
        this.items = items != null ? items : new ArrayList<STKItem>();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RowHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // Rows are built in code with no layout file: full width and 48 dp tall.
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(context, 48)));
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        int padding = DisplayUtil.dpToPx(context, 12);
        text.setPadding(padding, 0, padding, 0);
        return new RowHolder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        final Object item;
        final int flags;
        if (hasResults) {
            STKItem stock = items.get(position);
            // Falls back to name when the item has no displayName.
            holder.text.setText(stock.displayName != null ? stock.displayName : stock.name);
            item = stock;
            flags = 1;
        } else {
            holder.text.setText(pageInfo.nameList.get(position));
            item = pageInfo.codeList.get(position);
            flags = 0;
        }
        // The listener is replaced on every bind because item and flags belong to this binding.
        // The position is read at tap time, so it follows later moves of the row.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, item, holder.getAdapterPosition(), flags);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (hasResults) {
            return items.size();
        }
        // Without both lists nothing is shown. With lists of unequal length, such as 5 names and 4
        // codes, only 4 rows appear, so each shown name has a code at the same index.
        if (pageInfo == null || pageInfo.nameList == null || pageInfo.codeList == null) {
            return 0;
        }
        return Math.min(pageInfo.nameList.size(), pageInfo.codeList.size());
    }
}
