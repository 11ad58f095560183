package listholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row holder that hears taps on its row (onClick). */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
}
