/*
 * Lists pickable functions, and each tap toggles an item between type 0 and type 1. Type 0 shows
 * the plain background and type 1 the selected one. Items are appended with addItem and removed
 * with clear, neither notifying the RecyclerView, and markSelected sets matching items to type 0.
 * Each tap reports the item, its position and its type before the tap to ItemSelectListener. Icons
 * load through ImageLoader and receive one fixed tint when loaded.
 */
package app.vallavio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;

import java.util.ArrayList;

import images.ImageLoader;
import model.FuncItem;

public class FuncPickerAdapter extends RecyclerView.Adapter<TrendItemViewHolder> {

    private String className = FuncPickerAdapter.class.getSimpleName();
    private boolean loading = false;
    private ArrayList<FuncItem> items = new ArrayList<>();
    private ItemSelectListener selectListener;
    private ItemViewCreatedListener itemViewListener;
    private Context context;
    ImageLoader imageLoader;

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }
    public void addItem(FuncItem trendItem){
        items.add(trendItem);
    }

    public void clear(){
        items.clear();
    }
    @Override
    public void onBindViewHolder(@NonNull TrendItemViewHolder holder, int position) {
        // The type is captured at bind time, so a tap toggles from the state the row was last
        // bound with.
        int type = getItemViewType(position);
        FuncItem item = items.get(position);
        // The picker never offers removal, so the shared layout's remove icon is always hidden.
        holder.removeIcon.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle the item type between 0 and 1
                if(type == 0){
                    // These visibility changes are followed by notifyItemChanged, whose rebind
                    // draws the backgrounds for the new type.
                    holder.backgroundView.setVisibility(View.VISIBLE);
                    holder.selectedBackgroundView.setVisibility(View.INVISIBLE);
                    item.setType(1);
                }else if(type == 1){
                    holder.backgroundView.setVisibility(View.INVISIBLE);
                    holder.selectedBackgroundView.setVisibility(View.VISIBLE);
                    item.setType(0);
                }
                items.set(position, item);
                notifyItemChanged(position);

                if(selectListener != null){
                    // Passes the pre-tap type as oldStatus; e.g. tapping a type-0 item sets it to
                    // 1 and passes 0.
                    selectListener.onItemSelected(item, position, type);
                }
            }
        });

        String funcName = item.getName();
        // Names of six or more characters break after the fourth, so a five-character name stays
        // on one line here; e.g. "ABCDEF" becomes "ABCD" and "EF".
        if(funcName.length() >= 6){
            funcName = item.getName().substring(0,4) + "\n" + item.getName().substring(4);
        }
        holder.nameText.setText(funcName);

        imageLoader.load(item.iconName, holder.funcIcon, true);

        if(type == 0){
            holder.backgroundView.setVisibility(View.VISIBLE);
            holder.selectedBackgroundView.setVisibility(View.INVISIBLE);
        }else if(type == 1){
            holder.backgroundView.setVisibility(View.INVISIBLE);
            holder.selectedBackgroundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public @NonNull
    TrendItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fbs_func_view, parent, false);
        TrendItemViewHolder holder = new TrendItemViewHolder(itemView);
        ItemViewCreatedListener listener = itemViewListener;
        if(listener != null){
            listener.onViewCreated(itemView, holder);
        }
        return holder;
    }

    public void setItemViewListener(ItemViewCreatedListener itemViewListener) {
        this.itemViewListener = itemViewListener;
    }

    /**
     * Sets every item with a matching id to type 0, which draws the plain background, without
     * notifying; visible rows change only after the caller refreshes them.
     */
    public void markSelected(FuncItem blockedItem){
        for(int i=0;i<items.size();i++){
            FuncItem item = items.get(i);
            if(item.getId().equals(blockedItem.getId())){
                item.setType(0);
                items.set(i, item);
            }
        }
    }

    public interface ItemSelectListener{
        void onItemSelected(FuncItem item, int position, int oldStatus);
    }
    public interface ItemViewCreatedListener{
        void onViewCreated(View view, TrendItemViewHolder holder);
    }

    public FuncPickerAdapter(Context c,ItemSelectListener selectListener) {
        this.selectListener = selectListener;
        this.context = c;

        // The Activity cast requires an Activity context, or a ClassCastException is thrown.
        imageLoader = new ImageLoader((Activity) context, "ic_trade_func_0.png", false);
        imageLoader.setLoadListener(new ImageLoader.LoadListener() {
            @Override
            public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
                // The bitmap drawable is copied through its constant state and mutated, so tinting
                // does not affect other drawables sharing that state. DrawableCompat.wrap allows
                // setTint on older platform versions.
                Drawable iconDrawable = new BitmapDrawable(c.getResources(), bitmap).getConstantState().newDrawable().mutate();
                iconDrawable = DrawableCompat.wrap(iconDrawable);
                DrawableCompat.setTint(iconDrawable, 0xFF0089D1);
                imageView.setImageDrawable(iconDrawable);
            }
        });
    }
}
