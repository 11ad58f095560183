/*
 * Binds a list of STKItem rows in a RecyclerView, each showing a name plus deal, up/down and range
 * cells that DratetoTextView fills from the item by key. The owner supplies the list with setItems
 * and the callbacks with setListener, then must call notifyDataSetChanged for rows to be rebound.
 * A click on any cell of a row with a non-null item first stores FBS_MenuMode as "8" in the
 * PreferenceStore, then calls the listener with the clicked view, the position and the whole list.
 * A null entry becomes a placeholder row with no click handlers.
 */
package com.pellaza.customize;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.ThemeUtils;

import com.pellaza.R;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTextView;

import storage.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class FinanceListAdapter extends RecyclerView.Adapter<FinanceListAdapter.FinanceItemViewHolder> {

    private Context context;
    private List<STKItem> items;
    private ArrayList<String> codes;
    private OnItemActionListener listener;
    private int textSize;
    /**
     * Created and initialised once in the constructor, and shared by every row's click handlers.
     */
    private PreferenceStore tracker;

    public FinanceListAdapter(Context context) {
        this.context = context;
        // Default size from DisplayUtil.toPixels for 14; FinanceListPageAdapter replaces it
        // through setTextSize right after construction.
        textSize = DisplayUtil.toPixels(context, 14);
        tracker = new PreferenceStore(context);
        tracker.init();
    }

    @Override
    public int getItemCount() {
        // With no list yet, or a list nulled by the page adapter's reset, there are zero rows
        // instead of a crash.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One constant type, so any recycled holder can serve any position.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull final FinanceItemViewHolder holder, final int position) {
        // Stores the position as text on the row so code holding only the view can recover its
        // index; holders are recycled, so this is rewritten on every bind.
        holder.rootLayout.setContentDescription(String.valueOf(position));
        holder.nameView.setText("--");
        holder.dealView.setGravity(Gravity.CENTER);
        holder.dealView.setTextSize(textSize);
        holder.updnView.setGravity(Gravity.CENTER);
        holder.updnView.setTextSize(textSize);
        holder.updnRangeView.setGravity(Gravity.CENTER);
        holder.updnRangeView.setTextSize(textSize);
        // A null entry shows "--" in every field and has its click handlers cleared.
        if (items != null && items.get(position) != null) {
            final STKItem item = items.get(position);
            if (!TextUtils.isEmpty(item.name)) {
                holder.nameView.setText(item.name);
            } else {
                holder.nameView.setText("--");
            }
            // The handler captures this bind's position, so it reports the index the row had when
            // it was last bound.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        tracker.putString("FBS_MenuMode", "8");
                        listener.onNameClick(holder.nameView, position, items);
                    }
                }
            });
            holder.dealView.setStkItemKey("DEAL");
            holder.dealView.setSTKItem(item);
            holder.dealView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        tracker.putString("FBS_MenuMode", "8");
                        listener.onDealClick(holder.dealView, position, items);
                    }
                }
            });
            // The up/down and range cells also report through onDealClick; only the name cell uses
            // onNameClick.
            holder.updnView.setStkItemKey("UPDN_PRICE");
            holder.updnView.setSTKItem(item);
            holder.updnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        tracker.putString("FBS_MenuMode", "8");
                        listener.onDealClick(holder.updnView, position, items);
                    }
                }
            });
            holder.updnRangeView.setStkItemKey("RANGE");
            holder.updnRangeView.setSTKItem(item);
            holder.updnRangeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        tracker.putString("FBS_MenuMode", "8");
                        listener.onDealClick(holder.updnRangeView, position, items);
                    }
                }
            });
        } else {
            // Holders are reused, so the listeners and STKItem must be cleared here, or a
            // placeholder row would keep the previous item's values and clicks.
            holder.nameView.setOnClickListener(null);
            holder.dealView.setOnClickListener(null);
            holder.dealView.setSTKItem(null);
            holder.dealView.setText("--");
            holder.updnView.setOnClickListener(null);
            holder.updnView.setSTKItem(null);
            holder.updnView.setText("--");
            holder.updnRangeView.setOnClickListener(null);
            holder.updnRangeView.setSTKItem(null);
            holder.updnRangeView.setText("--");
        }
        // Runs for every row, placeholders included, after all text and sizes are set.
        ThemeUtils.applyNewsItemTheme(context, holder, position, textSize);
    }

    @NonNull
    @Override
    public FinanceItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.fbs_menu_financelist_item_view, parent, false);
        return new FinanceItemViewHolder(v);
    }

    public class FinanceItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public TextView nameView;
        public DratetoTextView dealView;
        public DratetoTextView updnView;
        public DratetoTextView updnRangeView;

        public FinanceItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.finance_list_item);
            nameView = itemView.findViewById(R.id.tv_name);
            dealView = itemView.findViewById(R.id.tv_deal);
            updnView = itemView.findViewById(R.id.tv_updn);
            updnRangeView = itemView.findViewById(R.id.tv_updnrange);
            // Tagging the row with its holder lets code that has only the item view reach its
            // cells.
            itemView.setTag(this);
        }
    }

    /**
     * Both callbacks get the full list rather than the item, so receivers look the item up by
     * index.
     */
    public interface OnItemActionListener {
        void onNameClick(View view, int index, List<STKItem> items);

        void onDealClick(View view, int index, List<STKItem> items);
    }

    void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setCodes(ArrayList<String> codes) {
        this.codes = codes;
    }

    public void setItems(List<STKItem> items) {
        this.items = items;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
