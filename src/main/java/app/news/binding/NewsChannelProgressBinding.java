/*
 * Binds a progress layout whose root is a ConstraintLayout with a single required ProgressBar
 * child. inflate creates the layout, and bind checks for that child, throwing if it is absent.
 */
package app.news.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drateto.function.ViewIds;
import com.drateto.function.LayoutIds;

/**
 * VB: item_news_channel_progress.xml
 */
public final class NewsChannelProgressBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Required: bind throws rather than leaving this field null.
     */
    @NonNull
    public final ProgressBar progress;

    private NewsChannelProgressBinding(@NonNull ConstraintLayout rootView,
        @NonNull ProgressBar progress) {
        this.rootView = rootView;
        this.progress = progress;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NewsChannelProgressBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean root) {
        // The layout is inflated detached and attached manually only when root is true, so the
        // binding's root is this layout, not parent.
        View view = inflater.inflate(LayoutIds.item_news_channel_progress, parent, false);
        if (root) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static NewsChannelProgressBinding bind(@NonNull View rootView) {
        // With only one lookup, id can only hold ViewIds.progress when the exception is thrown.
        int id;
        missedId:
        {
            id = ViewIds.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress != null) {
                // Throws ClassCastException if the inflated root is not a ConstraintLayout.
                return new NewsChannelProgressBinding((ConstraintLayout) rootView, progress);
            }
        }
        String resourceId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceId));
    }
}
