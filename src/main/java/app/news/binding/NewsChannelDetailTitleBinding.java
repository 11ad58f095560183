/*
 * Binds the refresh icon and the two text views of a title row layout to final fields. inflate
 * builds the layout and passes it to bind, which looks up three required children in order and
 * throws if any of them is absent.
 */
package app.news.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drateto.function.ViewIds;
import com.drateto.function.LayoutIds;

/**
 * VB: item_news_channel_detail_title.xml
 */
public final class NewsChannelDetailTitleBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView refresh;

    @NonNull
    public final TextView time;

    @NonNull
    public final TextView title;

    private NewsChannelDetailTitleBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView refresh,
        @NonNull TextView time,
        @NonNull TextView title) {
        this.rootView = rootView;
        this.refresh = refresh;
        this.time = time;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes false as attachToRoot and adds the view to parent itself only when root is true, so
     * the returned binding always wraps the inflated row rather than parent.
     */
    @NonNull
    public static NewsChannelDetailTitleBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean root) {
        View view = inflater.inflate(LayoutIds.item_news_channel_detail_title, parent, false);
        if (root) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static NewsChannelDetailTitleBinding bind(@NonNull View rootView) {
        // Lookups run in the order refresh, time, title. The first one not found is the one named
        // in the exception, because id is left pointing at it.
        int id;
        missedId:
        {
            id = ViewIds.refresh;
            ImageView refresh = ViewBindings.findChildViewById(rootView, id);
            if (refresh != null) {
                id = ViewIds.time;
                TextView time = ViewBindings.findChildViewById(rootView, id);
                if (time != null) {
                    id = ViewIds.title;
                    TextView title = ViewBindings.findChildViewById(rootView, id);
                    if (title != null) {
                        return new NewsChannelDetailTitleBinding((ConstraintLayout) rootView,
                            refresh, time, title);
                    }
                }
            }
        }
        // getResourceName turns the numeric id into a readable package:type/name string for the
        // message.
        String resourceId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceId));
    }
}
