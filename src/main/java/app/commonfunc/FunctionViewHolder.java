/*
 * Holds the views of one round_corner_imageview cell, looked up once per view so both adapters and
 * ItemSizer can style and size them without searching again.
 */
package app.commonfunc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;

public class FunctionViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public ImageView icon;
    public ImageView closeButton;

    public LinearLayout container;

    /**
     * Package-private, like outerFrame, so only classes in this package reach the circle
     * background and the outer frame.
     */
    LinearLayout iconBackground;

    LinearLayout outerFrame;

    public FunctionViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.function_name);
        icon = itemView.findViewById(R.id.function_image);
        closeButton = itemView.findViewById(R.id.close);
        container = itemView.findViewById(R.id.ll_it);
        iconBackground = itemView.findViewById(R.id.fbs_common_func_item_icon_circle_background);
        outerFrame = itemView.findViewById(R.id.fbs_common_func_item_outside_frame);
    }
}
