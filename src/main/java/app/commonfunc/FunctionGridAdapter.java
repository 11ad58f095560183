/*
 * Backs one page of fixed slots. getItemCount always returns the count given at construction, and
 * the list starts with that many empty items, so every position has an entry. Type 0 marks an
 * empty slot and type 1 a filled one. addItem fills the first empty slot, and removal puts an
 * empty item back in the same place, so other items never shift. Binding draws each slot by its
 * type and by showFrame: with the frame shown, tapping a filled slot or its close button empties
 * it; otherwise a tap records a menu mode in PreferenceStore and reports onAddRequested.
 */
package app.commonfunc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;

import app.banner.ThemeUtils;
import storage.PreferenceStore;
import model.FuncItem;

import java.util.ArrayList;
import java.util.Collections;

public class FunctionGridAdapter extends RecyclerView.Adapter<FunctionViewHolder> {
    private String tag = FunctionGridAdapter.class.getSimpleName();
    private Context context;
    OnItemActionListener selectedAdapter;

    private PreferenceStore prefs;

    private boolean dirty = false;

    // 格子數量，getItemCount 依此回傳
    private int itemCount = 8;

    /**
     * Always holds exactly itemCount entries; after construction, slots are replaced with set or
     * swapped, never added or removed.
     */
    private volatile ArrayList<FuncItem> items = new ArrayList<FuncItem>();

    /**
     * holder 綁定 listener
     */
    private ItemBindListener bindListener;

    private Drawable dashedBorder = null;
    private Drawable emptyIcon = null;
    private Drawable frameBackground = null;
    private ItemTouchHelper touchHelper;
    private Drawable dashCircle = null;
    private Drawable addIcon = null;

    private int textColor = 0;
    private int maxCount = 0;
    public int iconSize = 24;

    private boolean showFrame = true;


    /**
     * Callbacks to the owner. Removal is reported before the slot is emptied. Add is reported for
     * taps on empty slots and, when the frame is hidden, for taps on filled slots.
     */
    public interface OnItemActionListener {
        void onItemRemoveRequested(FuncItem item, int itemIndex);

        void onAddRequested(FuncItem item, int position);
    }

    /**
     * 設定ItemViewHolder綁定Listener
     */
    public void setBindListener(ItemBindListener listener) {
        this.bindListener = listener;
    }

    public FunctionGridAdapter(Context context, OnItemActionListener listener, int count, int themeMode) {
        this.context = context;

        // One empty placeholder per slot, so every position below getItemCount can be read before
        // any item is added.
        for (int i = 0; i < count; i++) {
            items.add(new FuncItem());
        }

        this.selectedAdapter = listener;
        this.itemCount = count;
        dashedBorder = ContextCompat.getDrawable(context, R.drawable.shape_round_dash_gray);
        frameBackground = ContextCompat.getDrawable(context, R.drawable.shape_round_gray);
        // themeMode 0 picks the first colour resource; any other value picks the second.
        textColor = ContextCompat.getColor(context, themeMode == 0 ? R.color.fubonBlack : R.color.white);

        emptyIcon = ContextCompat.getDrawable(context, R.drawable.common_empty);
        dashCircle = ContextCompat.getDrawable(context, R.drawable.dash_circle);
        addIcon = ContextCompat.getDrawable(context, R.drawable.add);
        prefs = new PreferenceStore(context);
        prefs.load();
    }


    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for an empty slot and 1 for a filled one; onBindViewHolder draws each slot by
        // this type.
        return items.get(position).getType();
    }

    /**
     * Replaces the slot without notifying, so callers must refresh the position themselves.
     */
    public void setItemAt(int index, FuncItem item) {
        items.set(index, item);
    }

    /**
     * Ignores an item whose id is already in the list. Otherwise it marks the passed object itself
     * as filled and puts it in the first empty slot; with slots 0 and 2 filled, it goes to 1. If
     * there is no empty slot, the item is not placed.
     */
    public void addItem(FuncItem item) {
        if (!containsItem(item)) {
            item.setType(1);
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getType() == 0) {
                    items.set(i, item);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Empties every slot without notifying; the caller refreshes afterwards.
     */
    public void clearItems() {
        for (int i = 0; i < itemCount; i++) {
            items.set(i, new FuncItem());
        }
    }

    /**
     * Counts filled slots only; empty placeholders are not counted.
     */
    public int countSelected() {
        int hasSelectedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 1) {
                hasSelectedCount++;
            }
        }
        return hasSelectedCount;
    }

    /**
     * Returns a new list holding the same item objects, so reordering the copy leaves the slots
     * unchanged, but editing an item changes it in both.
     */
    public ArrayList<FuncItem> copyItems() {
        return new ArrayList<FuncItem>(items);
    }


    /**
     * Matches by id only, across every slot including the empty ones.
     */
    public boolean containsItem(FuncItem item) {
        boolean contain = false;
        for (FuncItem funcItem : items) {
            if (item.getId().equals(funcItem.getId())) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * 角標圖示
     * 刪除
     */
    @Override
    public void onBindViewHolder(@NonNull FunctionViewHolder holder, int position) {
        ThemeUtils.applyFunctionNameTheme(context, holder, position);

        final FuncItem item = items.get(position);
        final int type = item.getType();
        boolean isHolderClickable = false;
        if (type == 0) { // 空的
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Empty slots only report the tap; the owner decides what adding means.
                    if (selectedAdapter != null) {
                        selectedAdapter.onAddRequested(item, position);
                    }

                }
            });
            if (showFrame) {
                holder.outerFrame.setBackground(ContextCompat.getDrawable(context, R.drawable.frame_border_gray));
                holder.icon.setVisibility(View.INVISIBLE);
                holder.iconBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.img_common_func_empty));
                holder.closeButton.setVisibility(View.GONE);
                holder.title.setVisibility(View.INVISIBLE);

            } else {
                holder.outerFrame.setBackground(null);
                holder.icon.setVisibility(View.INVISIBLE);
                holder.iconBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.img_common_func_empty));
                holder.closeButton.setVisibility(View.GONE);
                holder.title.setVisibility(View.INVISIBLE);

            }
        } else if (type == 1) {
            holder.icon.setVisibility(View.VISIBLE);
            if (showFrame) {
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.outerFrame.setBackground(ContextCompat.getDrawable(context, R.drawable.frame_border_gray));
                isHolderClickable = true;
            } else {
                holder.closeButton.setVisibility(View.GONE);
                holder.outerFrame.setBackground(null);
                isHolderClickable = false;
            }
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setTextColor(textColor);

            String name = item.getName();
            // Names of five or more characters break after the fourth: a six-character name shows
            // its first four characters, then the last two on a second line.
            if (name.length() >= 5) {
                name = item.getName().substring(0, 4) + "\n" + item.getName().substring(4);
                holder.title.setMaxLines(2);
            }
            holder.title.setText(name);
            holder.icon.setImageDrawable(item.getIcon());

            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the current position instead of the bound one, since moveItem may have
                    // shifted this item. NO_POSITION means the cell is no longer tied to data.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (selectedAdapter != null) {
                        selectedAdapter.onItemRemoveRequested(item, currentPosition);
                    }

                    // A new empty item fills the slot in place, so the items after it keep their
                    // positions.
                    FuncItem emptyItem = new FuncItem();
                    setItemAt(currentPosition, emptyItem);
                    notifyItemChanged(currentPosition);

                }
            });

            // Only when the frame is shown does tapping a filled cell remove it, just as its close
            // button does.
            if (isHolderClickable) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (selectedAdapter != null) {
                            selectedAdapter.onItemRemoveRequested(item, currentPosition);
                        }

                        FuncItem emptyItem = new FuncItem();
                        setItemAt(currentPosition, emptyItem);
                        notifyItemChanged(currentPosition);

                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedAdapter != null) {


                            // Stores FBS_MenuMode "4" when the fromCommonMore flag is set and "3"
                            // otherwise, before the listener is called.
                            if (prefs != null) {
                                if (prefs.getBoolean("fromCommonMore", false)) {
                                    prefs.putString("FBS_MenuMode", "4");
                                } else {
                                    prefs.putString("FBS_MenuMode", "3");
                                }
                            }
                            selectedAdapter.onAddRequested(item, position);
                        }
                    }
                });
            }
        }
        // Runs after all default styling, so the listener can override sizes or visibility.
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
        // Called once per new view, before any bind, so one-time changes belong here.
        if (bindListener != null) {
            bindListener.onItemViewCreated(v, holder);
        }
        return holder;
    }

    /**
     * Moves one item by swapping it with each neighbour in turn, so every item in between shifts
     * by one. Moving from 1 to 4 swaps 1-2, 2-3 and 3-4, which leaves the moved item at 4 and the
     * old items 2 to 4 at 1 to 3.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Read at bind time, so set it before the adapter is attached, or call notifyDataSetChanged
     * afterwards.
     */
    public void setShowFrame(boolean show) {
        showFrame = show;
    }

    public void setTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.touchHelper = itemTouchHelper;
    }

    private float dragOffsetX = 0;
    private float dragOffsetY = 0;

}
