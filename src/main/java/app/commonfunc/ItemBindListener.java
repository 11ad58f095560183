/*
 * Hooks an adapter calls once when it creates a cell, and again on every bind.
 */
package app.commonfunc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemBindListener {
    void onItemBound(RecyclerView.ViewHolder holder, int position);

    void onItemViewCreated(View itemView, FunctionViewHolder holder);
}
