/*
 * Keeps a fixed number of function slots, each either empty (type 0) or filled (type 1). Empty
 * slots draw as dashed add placeholders and filled slots as icon tiles with a remove button. The
 * constructor fills itemCount empty FuncItems, and getItemCount returns that count rather than the
 * list size. For that reason every mutator replaces entries in place. addFunc fills the first
 * empty slot, removeFunc and the remove icon empty a slot, and moveItem reorders slots for drag
 * callbacks. ItemActionListener receives taps and removals, and EditListener can hook into view
 * creation and binding.
 */
package app.vallavio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;

import java.util.ArrayList;
import java.util.Collections;

import app.banner.ThemeModeConstants;
import images.ImageLoader;
import model.FuncItem;
import storage.PreferenceStore;

public class FuncEditAdapter extends RecyclerView.Adapter<TrendItemViewHolder> {

    private String className = FuncEditAdapter.class.getSimpleName();
    private boolean loading = false;
    /**
     * Slot count reported to RecyclerView. It is set in the constructor and also bounds
     * resetItems, so it must equal items.size().
     */
    private int itemCount = 10;
    /**
     * Entries are replaced with set, never added or removed after construction, so the list length
     * stays equal to itemCount.
     */
    private volatile ArrayList<FuncItem> items = new ArrayList<>();
    private ItemActionListener actionListener;
    private Context context;
    private float expandedHeight = 0;
    private float collapsedHeight = 0;
    private EditListener editListener;
    private boolean editable = true;
    private ImageLoader imageLoader;
    private PreferenceStore tracker;

    @Override
    public int getItemCount() {
        return itemCount;
    }
    @Override
    public int getItemViewType(int position) {
        // The view type is the slot state (0 empty, 1 filled), so a drag callback restricted to
        // type 1 lets only filled slots be dragged.
        return items.get(position).getType();
    }
    /**
     * Replaces without notifying; callers refresh the row themselves, as onAddClicked does with
     * notifyItemChanged.
     */
    public void setItemAt(int position, FuncItem item){
        items.set(position, item);
    }

    public void addFunc(FuncItem funcItem){
        // Items whose id is already present are ignored. When every slot is filled nothing is
        // placed, though funcItem's type has already been set to 1 and the full refresh still
        // runs.
        if(!containsFunc(funcItem)){
            funcItem.setType(1);
            // put the item into the first empty slot
            for(int index=0; index<items.size(); index++){
                FuncItem item = items.get(index);
                if(item.getType() == 0){
                    items.set(index, funcItem);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces each of the first itemCount slots with a fresh empty FuncItem without notifying the
     * RecyclerView.
     */
    public void resetItems(){
        for(int index=0; index<itemCount; index++){
            FuncItem item = new FuncItem();
            items.set(index, item);
        }
    }

    public int countActive(){
        int count = 0;
        for(int i =0;i<items.size();i++){
            if(items.get(i).getType() == 1){
                count++;
            }
        }
        return count;
    }

    public ArrayList<FuncItem> getItems(){
        // Returns a shallow copy: the caller may change the list freely, but the FuncItem objects
        // are shared with the adapter.
        return new ArrayList<>(items);
    }

    public boolean containsFunc(FuncItem funcItem){
        boolean contains = false;
        for(int i =0;i<items.size();i++){
            FuncItem item = items.get(i);
            // Matches by id only, calling equals on the argument's id, so that id must not be
            // null.
            if(funcItem.getId().equals(item.getId())){
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public @NonNull
    TrendItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fbs_func_view, parent, false);
        TrendItemViewHolder holder = new TrendItemViewHolder(itemView);
        // Reads the field once so the null check and the call use the same listener.
        EditListener listener = editListener;
        if(listener != null){
            listener.onViewCreated(itemView, holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TrendItemViewHolder holder, int position) {
        FuncItem item = items.get(position);
        // Captures the item and the bind-time position; unlike the remove icon, this handler does
        // not re-read getAdapterPosition.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener != null){
                    actionListener.onItemTap(item, position);
                }
            }
        });

        ViewGroup.LayoutParams lp = holder.backgroundView.getLayoutParams();
        // Height is only forced while editable. A recycled holder bound while not editable keeps
        // whatever height it last had.
        if(editable){
            lp.height = (int) expandedHeight;
        }
        holder.backgroundView.setLayoutParams(lp);

        int type = item.getType();
        switch (type){
            // Empty slot: hides icon and name, and shows the dashed frame and add icon.
            case 0:{
                // empty slot
                holder.backgroundView.setVisibility(View.GONE);
                holder.selectedBackgroundView.setVisibility(View.GONE);
                holder.frameView.setBackground(ContextCompat.getDrawable(context, R.drawable.dash_gray));
                holder.funcIcon.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.VISIBLE);
                holder.removeIcon.setVisibility(View.INVISIBLE);
                holder.nameText.setVisibility(View.INVISIBLE);
            }break;
            case 1:{
                // filled slot
                holder.backgroundView.setVisibility(View.GONE);
                holder.selectedBackgroundView.setVisibility(View.GONE);
                holder.funcIcon.setVisibility(View.VISIBLE);
                holder.addIcon.setVisibility(View.GONE);
                // Filled slots get a remove icon and a theme-dependent frame only while editable;
                // otherwise the frame background is cleared.
                if(editable){
                    holder.removeIcon.setVisibility(View.VISIBLE);
                    if (ThemeModeConstants.themeMode == 1) {
                        holder.frameView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_fbs_trade_func_setting_gray_dark));
                    } else {
                        holder.frameView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_fbs_trade_func_setting_blue_light));
                    }
                }else{
                    holder.removeIcon.setVisibility(View.INVISIBLE);
                    holder.frameView.setBackground(null);
                }
                holder.nameText.setVisibility(View.VISIBLE);

                String funcName = item.getName();
                // Names of five or more characters break after the fourth; e.g. "ABCDEF" becomes
                // "ABCD" and "EF" on two lines.
                if(funcName.length() >= 5){
                    funcName = item.getName().substring(0,4) + "\n" + item.getName().substring(4);
                }
                holder.nameText.setText(funcName);

                imageLoader.load(item.iconName, holder.funcIcon, true);

                holder.removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is re-read at click time because drags may have moved the
                        // slot since binding. NO_POSITION means the holder no longer maps to a
                        // row, so the click is ignored.
                        int currentPosition = holder.getAdapterPosition();
                        if(currentPosition == RecyclerView.NO_POSITION){
                            return;
                        }
                        // Reports the item to actionListener and empties this slot.
                        onAddClicked(item, currentPosition);
                    }
                });
                holder.frameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tracker != null) {
                            // Stores FBS_MenuMode as "2" in the preference store, then forwards
                            // the tap with the bind-time position.
                            tracker.put("FBS_MenuMode", "2");
                        }
                        actionListener.onItemTap(item, position);
                    }
                });
            }break;
        }

        // Runs after all default binding, so the listener can override any state set above.
        EditListener listener = editListener;
        if(listener != null){
            listener.onBindItem(holder, position);
        }
    }
    private void onAddClicked(FuncItem item, int position){
        // Empty slots are ignored. The listener is called before the slot is replaced, so it still
        // receives the filled item and its position. Afterwards the slot becomes a new empty
        // FuncItem and only that row redraws.
        if(item.getType() == 0){
            return;
        }
        if(actionListener != null){
            actionListener.onItemSelected(item, position);
        }

        setItemAt(position, new FuncItem());
        notifyItemChanged(position);
    }

    public void moveItem(int fromPosition, int toPosition){
        // Moves the item one swap at a time so the slots in between each shift one place toward
        // fromPosition, matching RecyclerView's move semantics; e.g. moving 1 to 3 on [A,B,C,D]
        // gives [A,C,D,B].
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

    public void removeFunc(FuncItem funcItem){
        // Empties only the first slot with a matching id, without notifying. With no match nothing
        // changes.
        for(int index=0; index<items.size(); index++){
            FuncItem item = items.get(index);
            if(item.getId().equals(funcItem.getId())){
                items.set(index, new FuncItem());
                break;
            }
        }
    }

    public void setEditable(boolean editable){
        // Takes effect on the next bind; no refresh is triggered here.
        this.editable = editable;
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    public interface ItemActionListener {
        void onItemSelected(FuncItem item, int position);
        void onItemTap(FuncItem item, int position);
    }

    public interface EditListener{
        void onViewCreated(View view, TrendItemViewHolder holder);
        void onBindItem(TrendItemViewHolder holder, int position);
    }

    public FuncEditAdapter(Context c, ItemActionListener actionListener, int itemCount) {
        this.context = c;
        // Creates itemCount empty slots; an itemCount of 0 gives no rows.
        for(int i=0;i<itemCount;i++){
            items.add(new FuncItem());
        }
        this.actionListener = actionListener;
        this.itemCount = itemCount;

        // getDimension returns pixels, which onBindViewHolder truncates to int for the layout
        // height.
        expandedHeight = context.getResources().getDimension(R.dimen.fbs_func_view_height);
        collapsedHeight = context.getResources().getDimension(R.dimen.fbs_func_view_not_edit_height);

        // Casting c to Activity means the adapter must be built with an Activity context, or a
        // ClassCastException is thrown.
        imageLoader = new ImageLoader((Activity) context, "ic_trade_func_0.png", false);
        tracker = new PreferenceStore(c);
        // Initialised here so the preference store is ready before any frame click writes to it.
        tracker.init();
    }
}
