package listadapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listholder.BaseViewHolder;
import listmodel.ListItem;

/**
 * A list of ListItems whose expandable items show their children as rows below them. Item rows
 * get IH holders (onCreateItemHolder, by view type), child rows CH holders (view type
 * TYPE_CHILD). The list binds every row through the ...Partial methods, a full bind with empty
 * payloads; the others serve a direct onBindViewHolder(holder, position).
 */
public abstract class ItemAdapter<IH extends BaseViewHolder, CH extends BaseViewHolder>
        extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_CHILD = -1;

    private List<? extends ListItem> topItems;
    /** The rows: the items and the children of the expandable ones, in order. */
    protected final List<Object> items = new ArrayList<>();
    private final List<Boolean> childRows = new ArrayList<>();

    public ItemAdapter(@NonNull List<? extends ListItem> list) {
        setItems(list);
    }

    public List<? extends ListItem> getItems() {
        return topItems;
    }

    public void setItems(@NonNull List<? extends ListItem> list) {
        topItems = list;
        items.clear();
        childRows.clear();
        for (ListItem item : list) {
            items.add(item);
            childRows.add(false);
            if (item != null && item.isExpandable() && item.getChildren() != null) {
                for (Object child : item.getChildren()) {
                    items.add(child);
                    childRows.add(true);
                }
            }
        }
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    protected boolean isChild(int position) {
        return childRows.get(position);
    }

    /** Redraws the row of child alertPosition of item itemPosition. */
    public void refreshAlert(int itemPosition, int alertPosition) {
        int row = items.indexOf(topItems.get(itemPosition));
        if (row >= 0 && row + 1 + alertPosition < items.size()) {
            notifyItemChanged(row + 1 + alertPosition);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isChild(position) ? TYPE_CHILD : 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_CHILD ? onCreateAlertHolder(parent) : onCreateItemHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (isChild(position)) {
            onBindAlert((CH) holder, position, items.get(position));
        } else {
            onBindItem((IH) holder, position, (ListItem) items.get(position));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (isChild(position)) {
            onBindAlertPartial((CH) holder, position, items.get(position), payloads != null ? payloads : Collections.emptyList());
        } else {
            onBindItemPartial((IH) holder, position, (ListItem) items.get(position), payloads != null ? payloads : Collections.emptyList());
        }
    }

    public abstract CH onCreateAlertHolder(ViewGroup parent);

    public abstract void onBindAlert(CH holder, int position, Object child);

    public abstract void onBindAlertPartial(CH holder, int position, Object child, List<Object> payloads);

    public abstract IH onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindItem(IH holder, int position, ListItem item);

    public abstract void onBindItemPartial(IH holder, int position, ListItem item, List<Object> payloads);
}
