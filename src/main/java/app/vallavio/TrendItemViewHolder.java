/*
 * Holds the views of one function tile, found by id once when the holder is created. Several of
 * them are also reachable under second and third field names that point to the same objects.
 */
package app.vallavio;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;

public class TrendItemViewHolder extends RecyclerView.ViewHolder {

    public View frameView;
    public ImageView funcIcon;
    public ImageView addIcon;
    public ImageView removeIcon;
    public TextView nameText;

    public int highlightColor = Color.BLUE;
    public View backgroundView;
    public View selectedBackgroundView;
    /** The same views under the names the VallaVio screens give them. */
    public View contentLayout, button, selectedMask, deleteButton, nameArea;
    public ImageView icon, iconView;
    public TextView name, nameView;

    public TrendItemViewHolder(@NonNull View itemView) {
        super(itemView);

        nameText = itemView.findViewById(R.id.tv_func_name);
        frameView = itemView.findViewById(R.id.item_fbs_func_view_frame);
        funcIcon = itemView.findViewById(R.id.img_func);
        addIcon = itemView.findViewById(R.id.img_add);
        removeIcon = itemView.findViewById(R.id.btn_remove);
        backgroundView = itemView.findViewById(R.id.view_bg);
        selectedBackgroundView = itemView.findViewById(R.id.view_selected_bg);
        contentLayout = frameView;
        button = backgroundView;
        selectedMask = selectedBackgroundView;
        deleteButton = removeIcon;
        // The chained assignment makes nameArea, name and nameView the same TextView as nameText.
        // Later pointing one field at a new view does not change the others.
        nameArea = name = nameView = nameText;
        icon = iconView = funcIcon;
    }
}
