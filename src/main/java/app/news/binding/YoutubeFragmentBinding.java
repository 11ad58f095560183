/*
 * Wraps a layout whose root is a LinearLayout and exposes no child views. inflate creates the
 * layout, and bind only checks and casts the root.
 */
package app.news.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drateto.function.LayoutIds;

/**
 * VB: fragment_youtube.xml
 */
public final class YoutubeFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private YoutubeFragmentBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static YoutubeFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean root) {
        View view = inflater.inflate(LayoutIds.fragment_youtube, parent, false);
        if (root) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static YoutubeFragmentBinding bind(@NonNull View rootView) {
        // Explicit null check, needed because with no child lookups nothing else would dereference
        // rootView before the constructor.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the root is not a LinearLayout.
        return new YoutubeFragmentBinding((LinearLayout) rootView);
    }
}
