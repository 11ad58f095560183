/*
 * Shows news headlines in a RecyclerView, one row per NameValuePair. The pair's name fills the
 * timestamp view and its value fills the title view. The whole list is replaced through setItems.
 * A row tap records menu mode "8" in preferences, then passes the adapter position to the
 * registered listener.
 */
package app.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;

import storage.PreferenceStore;

import java.util.List;

import org.apache.http.NameValuePair;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    /**
     * setItems replaces this without notifying, so callers must call notifyDataSetChanged
     * afterwards. A null list counts as zero rows.
     */
    private List<NameValuePair> items;
    private Context context;
    private OnNewsItemClickListener listener;

    public NewsAdapter(Context context) {
        this.context = context;
    }

    public interface OnNewsItemClickListener {
        void onItemClick3(View view, int position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so the view type is constant.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, final int position) {
        // Labels each row by its bound position, for example News0, News1.
        holder.itemView.setContentDescription("News" + position);
        NameValuePair item = items.get(holder.getAdapterPosition());

        if (items != null) {
            holder.timestampView.setText(item.getName());
            holder.titleView.setText(item.getValue());
        } else {
            holder.timestampView.setText("");
            holder.titleView.setText("");
        }
        ThemeUtils.applyNewsListItemTheme(context, holder, position);
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fbs_new_portal_news_list_item, viewGroup, false);

        NewsViewHolder holder = new NewsViewHolder(view);
        return holder;
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout newsItemLayout;
        TextView titleView;
        TextView timestampView;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            newsItemLayout = itemView.findViewById(R.id.newsItem);
            titleView = itemView.findViewById(R.id.tv_news_title);
            timestampView = itemView.findViewById(R.id.tv_news_timestamp);

            itemView.setOnClickListener(this);
            // The holder is stored as the tag so code holding only the row view can reach it.
            itemView.setTag(this);
        }

        @Override
        public void onClick(View view) {
            // Written before the listener check, so the mode is recorded even when no listener is
            // registered.
            PreferenceStore ps = new PreferenceStore(context);
            ps.open();
            ps.putString("FBS_MenuMode", "8");

            if (listener != null) {
                // Passes the row's current adapter position; the fragment uses it as an index into
                // the same ordered data.
                listener.onItemClick3(view, getAdapterPosition());
            }
        }
    }

    void setOnItemClickListener(OnNewsItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<NameValuePair> items) {
        this.items = items;
    }
}
