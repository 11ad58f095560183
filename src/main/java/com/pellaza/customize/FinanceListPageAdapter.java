/*
 * Pages a list of StockGroup entries, each page holding a header row and a nested RecyclerView of
 * that group's stocks. Pages 0 to 2 each get their own FinanceListAdapter, built on first bind and
 * then kept so getPageAdapter can hand it out; later positions get no nested adapter. Every bind
 * pushes the group's current items and codes into the nested adapter and refreshes it. Page
 * content is therefore updated by changing a group's lists and then notifying this adapter.
 */
package com.pellaza.customize;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.ThemeUtils;

import com.pellaza.R;
import com.drateto.variable.utility.DisplayUtil;

import java.util.List;

public class FinanceListPageAdapter extends RecyclerView.Adapter<FinanceListPageAdapter.PageViewHolder> {

    private List<StockGroup> pages;
    /**
     * Handed to each nested adapter when it is created.
     */
    private FinanceListAdapter.OnItemActionListener listener;
    private Context context;
    private FinanceListAdapter firstAdapter;
    private FinanceListAdapter secondAdapter;
    private FinanceListAdapter thirdAdapter;
    /**
     * Pixel size for the header cells and for nested rows; -1 skips sizing the header cells.
     */
    private int textSize;

    public FinanceListPageAdapter(Context context, List<StockGroup> pages, FinanceListAdapter.OnItemActionListener listener) {
        this.context = context;
        this.pages = pages;
        this.listener = listener;
        textSize = DisplayUtil.toPixels(context, 14);
    }

    @Override
    public int getItemCount() {
        // pages must be non-null; its size sets the page count, though only the first three pages
        // get rows.
        return pages.size();
    }

    /**
     * clear page data
     */
    public void resetPageData() {
        // Groups are kept but their lists nulled, so after the rebind each nested adapter receives
        // null and shows zero rows until updateCodes refills a group.
        int len = pages.size();
        for (int i = 0; i < len; i++) {
            this.pages.get(i).items = null;
            this.pages.get(i).codes = null;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns null for an index outside 0 to 2, or for a page not yet bound, because its adapter
     * is only created on first bind.
     */
    public FinanceListAdapter getPageAdapter(int index) {
        if (index == 0) {
            return firstAdapter;
        } else if (index == 1) {
            return secondAdapter;
        } else if (index == 2) {
            return thirdAdapter;
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final PageViewHolder holder, int position) {
        if (position == 0) {
            // The nested adapter is created on the first bind of this position, and attached to
            // the page view bound to it (after a data change the pager may bind another page's
            // view here). Later binds only swap in the page's current lists and refresh.
            if (firstAdapter == null) {
                firstAdapter = new FinanceListAdapter(context);
                firstAdapter.setListener(listener);
                firstAdapter.setTextSize(this.textSize);
            }
            // The layout manager is replaced only together with the adapter, so rebinding the same
            // page keeps the existing layout manager and its scroll position.
            if (holder.recyclerView.getAdapter() != firstAdapter) {
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                holder.recyclerView.setAdapter(firstAdapter);
            }
            firstAdapter.setItems(pages.get(position).getItems());
            firstAdapter.setCodes(pages.get(position).getCodes());
            // setItems only swaps the reference, so without this refresh the nested list would
            // keep showing its old rows.
            firstAdapter.notifyDataSetChanged();
        } else if (position == 1) {
            if (secondAdapter == null) {
                secondAdapter = new FinanceListAdapter(context);
                secondAdapter.setListener(listener);
                secondAdapter.setTextSize(this.textSize);
            }
            if (holder.recyclerView.getAdapter() != secondAdapter) {
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                holder.recyclerView.setAdapter(secondAdapter);
            }
            secondAdapter.setItems(pages.get(position).getItems());
            secondAdapter.setCodes(pages.get(position).getCodes());
            secondAdapter.notifyDataSetChanged();
        } else if (position == 2) {
            if (thirdAdapter == null) {
                thirdAdapter = new FinanceListAdapter(context);
                thirdAdapter.setListener(listener);
                thirdAdapter.setTextSize(this.textSize);
            }
            if (holder.recyclerView.getAdapter() != thirdAdapter) {
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                holder.recyclerView.setAdapter(thirdAdapter);
            }
            thirdAdapter.setItems(pages.get(position).getItems());
            thirdAdapter.setCodes(pages.get(position).getCodes());
            thirdAdapter.notifyDataSetChanged();
        } else if (holder.recyclerView.getAdapter() != null) {
            holder.recyclerView.setAdapter(null);
        }
        ThemeUtils.applyFinanceItemTheme(context, holder);
        // Applied after the theme call so the header sizes are set last.
        if(textSize != -1){
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            holder.dealView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            holder.updnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            holder.updnRangeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.fbs_menu_financelist_page_item, parent, false);
        return new PageViewHolder(v);
    }

    /**
     * Reaches headers on their next bind and nested adapters created afterwards; nested adapters
     * that already exist keep their size.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        public LinearLayout titleLayout;
        TextView nameView;
        TextView dealView;
        TextView updnView;
        TextView updnRangeView;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.ll_title);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            nameView = itemView.findViewById(R.id.tv_title_name);
            dealView = itemView.findViewById(R.id.tv_title_deal);
            updnView = itemView.findViewById(R.id.tv_title_updn);
            updnRangeView = itemView.findViewById(R.id.tv_title_updnrange);
        }
    }
}
