/*
 * Holds typed references to the views of a stock item layout so callers can read and update them
 * without repeated lookups. Callers get an instance either from inflate, which builds the layout
 * and then hands it to bind, or from bind directly on a view that already exists. bind resolves
 * six required children in a fixed order. It either returns a binding whose fields are all
 * non-null or throws, naming the first child it could not find.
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
import com.drateto.widget.DratetoTextView;

/**
 * VB: item_news_channel_detail_stock.xml
 */
public final class NewsChannelDetailStockBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView arrow;

    @NonNull
    public final TextView error;

    @NonNull
    public final DratetoTextView name;

    @NonNull
    public final DratetoTextView price;

    @NonNull
    public final DratetoTextView range;

    @NonNull
    public final DratetoTextView upDownValue;

    /**
     * Private, so instances come only from bind, which has already checked every view.
     */
    private NewsChannelDetailStockBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView arrow,
        @NonNull TextView error,
        @NonNull DratetoTextView name,
        @NonNull DratetoTextView price,
        @NonNull DratetoTextView range,
        @NonNull DratetoTextView upDownValue) {
        this.rootView = rootView;
        this.arrow = arrow;
        this.error = error;
        this.name = name;
        this.price = price;
        this.range = range;
        this.upDownValue = upDownValue;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false, so LayoutInflater returns the new layout's own root and
     * uses parent only for layout parameters. When root is true, the view is then added to parent
     * explicitly, and the binding still wraps the inflated view, not parent.
     */
    @NonNull
    public static NewsChannelDetailStockBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean root) {
        View view = inflater.inflate(LayoutIds.item_news_channel_detail_stock, parent, false);
        if (root) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static NewsChannelDetailStockBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup. When a lookup misses and control falls out of the
        // nested checks, id still holds the id of the first missing view.
        int id;
        missedId:
        {
            id = ViewIds.arrow;
            ImageView arrow = ViewBindings.findChildViewById(rootView, id);
            if (arrow != null) {
                id = ViewIds.error;
                TextView error = ViewBindings.findChildViewById(rootView, id);
                if (error != null) {
                    id = ViewIds.name;
                    DratetoTextView name = ViewBindings.findChildViewById(rootView, id);
                    if (name != null) {
                        id = ViewIds.price;
                        DratetoTextView price = ViewBindings.findChildViewById(rootView, id);
                        if (price != null) {
                            id = ViewIds.range;
                            DratetoTextView range = ViewBindings.findChildViewById(rootView, id);
                            if (range != null) {
                                id = ViewIds.up_down_value;
                                DratetoTextView upDownValue = ViewBindings.findChildViewById(rootView,
                                    id);
                                if (upDownValue != null) {
                                    // The cast fails with ClassCastException if the layout root is
                                    // not a ConstraintLayout.
                                    return new NewsChannelDetailStockBinding(
                                        (ConstraintLayout) rootView, arrow, error, name, price,
                                        range, upDownValue);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if arrow and error are found but name is not, id equals ViewIds.name and the
        // exception message ends with that resource's full name.
        String resourceId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceId));
    }
}
