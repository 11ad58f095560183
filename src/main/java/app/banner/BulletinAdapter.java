/*
 * Shows bulletins as RecyclerView rows, each with a dotted timestamp, an HTML-rendered title and
 * an alert icon whose visibility depends on the bulletin type. Data comes in through setBulletins
 * and click handling through setOnItemClickListener. Each click first writes a menu-mode
 * preference and then passes the clicked view and its adapter position to the listener.
 */
package app.banner;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;
import com.pellaza.customize.FBSLoginPage;

import java.util.List;

import storage.PreferenceStore;

class BulletinAdapter extends RecyclerView.Adapter<BulletinAdapter.BulletinViewHolder> {
    private Context context;
    private List<FBSLoginPage.BulletinInfo> bulletins;
    private OnItemClickListener listener;

    /**
     * Looks up the row's child views once, when the holder is created, and registers itself as the
     * click handler for the whole row.
     */
    public class BulletinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout itemLayout;
        TextView titleView;
        TextView timestampView;
        ImageView alertIcon;

        public BulletinViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.bulletinItem);
            titleView = itemView.findViewById(R.id.tv_bulletin_title);
            timestampView = itemView.findViewById(R.id.tv_bulletin_timestamp);
            alertIcon = itemView.findViewById(R.id.iv_bulletin_alert);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The preference is written on every click before the listener check, so it is stored
            // even when no listener has been set.
            PreferenceStore store = new PreferenceStore(context);
            store.open();
            store.putString("FBS_MenuMode", "8");
            if(listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public BulletinAdapter(Context context) {
        this.context = context;
    }


    @Override
    @NonNull
    public BulletinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fbs_new_portal_bulletin_list_item, parent, false);
        return new BulletinViewHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull BulletinViewHolder holder, int position) {
        FBSLoginPage.BulletinInfo bulletinInfo = bulletins.get(holder.getAdapterPosition());
        if(bulletins != null) {
            StringBuffer timestamp = new StringBuffer();
            // Splits the first eight characters of time into groups of 4, 2 and 2 joined by dots,
            // so "abcdefgh" becomes "abcd.ef.gh". time must hold at least eight characters or
            // substring throws.
            timestamp.append(bulletinInfo.time.substring(0, 4)).append(".")
                    .append(bulletinInfo.time.substring(4, 6)).append(".")
                    .append(bulletinInfo.time.substring(6, 8));
            holder.timestampView.setText(timestamp);
            holder.titleView.setText(Html.fromHtml(bulletinInfo.title));
            // hide the alert icon for bulletins of type "1"
            if(bulletinInfo.type.equals("1")){
                holder.alertIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.alertIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.timestampView.setText("");
            holder.titleView.setText("");
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero items, so no row is bound before setBulletins supplies data.
        return bulletins == null ? 0 : bulletins.size();
    }

    public void setBulletins(List<FBSLoginPage.BulletinInfo> bulletins) {
        // Only the reference is stored. The RecyclerView shows new data only after one of its
        // notify methods is called.
        this.bulletins = bulletins;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
