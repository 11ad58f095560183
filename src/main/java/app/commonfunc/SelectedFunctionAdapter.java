/*
 * Shows items as a growing list of selectable cells: unlike the fixed grid, getItemCount is the
 * list size and addItem appends. Type 0 draws the normal background and type 1 the selected one.
 * Tapping a cell marks a type 0 item as type 1, rebinds it, and reports the tap with the type it
 * had before. addItem, clearItems and deselectMatching change data without notifying, so the owner
 * refreshes the view after them.
 */
package app.commonfunc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;

import java.util.ArrayList;

import model.FuncItem;

public class SelectedFunctionAdapter extends RecyclerView.Adapter<FunctionViewHolder> {

    private OnItemSelectListener selectListener;

    Context context;

    private ArrayList<FuncItem> items;

    private ItemBindListener bindListener;

    public int itemSpacing = 24;

    private Drawable normalBackground = null;
    private Drawable selectedBackground = null;

    private int selectedIndex = 0;

    private int textColor = 0;


    public interface OnItemSelectListener {
        void onItemSelected(FuncItem item, int itemIndex, int itemType);
    }

    /**
     * 設定ItemViewHolder綁定Listener
     */
    public void setBindListener(ItemBindListener listener) {
        this.bindListener = listener;
    }

    public SelectedFunctionAdapter(Context context, OnItemSelectListener listener, int themeMode) {

        this.items = new ArrayList<>();
        this.context = context;
        this.selectListener = listener;

        // themeMode 0 picks the first resource of each pair; any other value picks the second.
        normalBackground = ContextCompat.getDrawable(context, themeMode == 0 ? R.drawable.fubon_item_bg_light : R.drawable.fubon_item_bg_dark);
        selectedBackground = ContextCompat.getDrawable(context, themeMode == 0 ? R.drawable.fubon_item_selected_bg_light : R.drawable.fubon_item_selected_bg_dark);

        textColor = ContextCompat.getColor(context, themeMode == 0 ? R.color.fubonBlack : R.color.fubonLightGray);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public void addItem(FuncItem item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionViewHolder holder, int position) {
        final int type = getItemViewType(position);

        final FuncItem item = items.get(position);


        // Selectable cells never show the close button.
        holder.closeButton.setVisibility(View.GONE);

        String name = item.getName();
        if (name.length() >= 5) {
            name = item.getName().substring(0, 4) + "\n" + item.getName().substring(4);
            holder.title.setMaxLines(2);
        }
        holder.title.setText(name);
        holder.title.setTextColor(textColor);
        holder.icon.setImageDrawable(item.getIcon());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 0 items change: they become type 1, and notifyItemChanged rebinds the
                // cell with the selected background. Tapping an already selected item changes
                // nothing but still reports the tap.
                if (type == 0) {
                    holder.outerFrame.setBackground(normalBackground);
                    item.setType(1);
                }
                // Uses the position captured at bind time, not the holder's current position.
                items.set(position, item);
                notifyItemChanged(position);

                if (selectListener != null) {
                    // Passes the type read at bind time, so a first tap reports 0 even though the
                    // item is now type 1.
                    selectListener.onItemSelected(item, position, type);
                }


            }
        });
        if (type == 0) {
            holder.outerFrame.setBackground(normalBackground);
        } else if (type == 1) {
            holder.outerFrame.setBackground(selectedBackground);
        }
        if (bindListener != null) {
            bindListener.onItemBound(holder, position);
        }
    }

    @NonNull
    @Override
    public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 使用 round_corner_imageview.xml 作為基本的 item 布局
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.round_corner_imageview, parent, false);
        FunctionViewHolder holder = new FunctionViewHolder(v);
        if (bindListener != null) {
            bindListener.onItemViewCreated(v, holder);
        }
        return holder;
    }

    /**
     * Resets every item with the same id to type 0 without notifying, so the cells keep their
     * selected look until the owner refreshes.
     */
    public void deselectMatching(FuncItem funcItem) {
        for (int i = 0; i < items.size(); i++) {
            FuncItem item = items.get(i);
            if (item.getId().equals(funcItem.getId())) {
                item.setType(0);
                items.set(i, item);
            }
        }
    }


}
