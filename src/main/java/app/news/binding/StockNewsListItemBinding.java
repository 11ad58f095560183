/*
 * Binds one news row layout to final fields: TextViews channel, date, title, statusCount and
 * statusText, ImageViews isRead, snapshot and type, and a Guideline. bind checks nine children in
 * a fixed order and returns a binding only when all of them exist; otherwise it throws with the
 * first missing id. inflate creates the row detached and forwards it to bind.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drateto.function.ViewIds;
import com.drateto.function.LayoutIds;

/**
 * VB: item_stock_news_list.xml
 */
public final class StockNewsListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView channel;

    @NonNull
    public final TextView date;

    /**
     * Bound from ViewIds.guideline_vertical1. A Guideline is an invisible ConstraintLayout anchor,
     * so it is required here even though it shows nothing.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView isRead;

    @NonNull
    public final ImageView snapshot;

    /**
     * statusCount and statusText are bound from the ids status_count and status_text.
     */
    @NonNull
    public final TextView statusCount;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView type;

    /**
     * Three parameters are ImageViews and five are TextViews, so argument order, not type, is what
     * ties each field to its view.
     */
    private StockNewsListItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView channel, @NonNull TextView date, @NonNull Guideline guideline, @NonNull ImageView isRead, @NonNull ImageView snapshot, @NonNull TextView statusCount, @NonNull TextView statusText, @NonNull TextView title, @NonNull ImageView type) {
        this.rootView = rootView;
        this.channel = channel;
        this.date = date;
        this.guideline = guideline;
        this.isRead = isRead;
        this.snapshot = snapshot;
        this.statusCount = statusCount;
        this.statusText = statusText;
        this.title = title;
        this.type = type;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StockNewsListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean root) {
        // attachToRoot is false, so the row gets parent's layout parameters without being added to
        // parent; addView runs only when root is true.
        View view = inflater.inflate(LayoutIds.item_stock_news_list, parent, false);
        if (root) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static StockNewsListItemBinding bind(@NonNull View rootView) {
        // Set before every lookup so that, on a miss, it names the view that was not found.
        int id;
        missedId:
        {
            id = ViewIds.channel;
            TextView channel = ViewBindings.findChildViewById(rootView, id);
            if (channel != null) {
                id = ViewIds.date;
                TextView date = ViewBindings.findChildViewById(rootView, id);
                if (date != null) {
                    // The Guideline is looked up like any other child, so removing it from the
                    // layout makes bind throw.
                    id = ViewIds.guideline_vertical1;
                    Guideline guideline = ViewBindings.findChildViewById(rootView, id);
                    if (guideline != null) {
                        id = ViewIds.isRead;
                        ImageView isRead = ViewBindings.findChildViewById(rootView, id);
                        if (isRead != null) {
                            id = ViewIds.snapshot;
                            ImageView snapshot = ViewBindings.findChildViewById(rootView, id);
                            if (snapshot != null) {
                                id = ViewIds.status_count;
                                TextView status_count = ViewBindings.findChildViewById(rootView, id);
                                if (status_count != null) {
                                    id = ViewIds.status_text;
                                    TextView status_text = ViewBindings.findChildViewById(rootView, id);
                                    if (status_text != null) {
                                        id = ViewIds.title;
                                        TextView title = ViewBindings.findChildViewById(rootView, id);
                                        if (title != null) {
                                            id = ViewIds.type;
                                            ImageView type = ViewBindings.findChildViewById(rootView, id);
                                            if (type != null) {
                                                // The root cast assumes the layout's top element is
                                                // a ConstraintLayout; anything else throws
                                                // ClassCastException here.
                                                return new StockNewsListItemBinding((ConstraintLayout) rootView, channel, date, guideline, isRead, snapshot, status_count, status_text, title, type);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if snapshot is missing, the first four lookups pass, id is
        // ViewIds.snapshot, and the message gives that resource name.
        String resourceId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceId));
    }
}
