/*
 * Exposes the ten views of a stock news list screen as final fields: a RecyclerView, a
 * SwipeRefreshLayout, a FrameLayout, a constraint Group, two TextViews, two ImageViews and two
 * plain views. inflate creates the layout detached and hands it to bind. bind resolves all ten
 * children in a fixed order and builds the binding only when every one exists. Several fields have
 * different names from the view ids they are bound from, so the id behind a field must be read
 * from bind, not inferred from the field name.
 */
package app.news.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drateto.function.ViewIds;
import com.drateto.function.LayoutIds;

/**
 * VB: fragment_stock_news_list_v2.xml
 */
public final class StockNewsListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View bg;

    /**
     * Bound from ViewIds.btn_minus, and btnAdd below is bound from ViewIds.btn_plus.
     */
    @NonNull
    public final ImageView btnReduce;

    @NonNull
    public final ImageView btnAdd;

    /**
     * Bound from ViewIds.group_title. A Group is a ConstraintLayout helper with no content of its
     * own; it lets visibility and elevation be set together on the views it references.
     */
    @NonNull
    public final Group refreshView;

    @NonNull
    public final View line;

    /**
     * Bound from ViewIds.news_detail, and recyclerView below is bound from ViewIds.recycler_view.
     */
    @NonNull
    public final FrameLayout newsDetail;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final TextView title;

    /**
     * Bound from ViewIds.view_not_support. Like every field here it is required, so bind fails if
     * the layout lacks it.
     */
    @NonNull
    public final TextView viewNotSupport;

    private StockNewsListBinding(@NonNull ConstraintLayout rootView, @NonNull View bg, @NonNull ImageView btnReduce, @NonNull ImageView btnAdd, @NonNull Group refreshView, @NonNull View line, @NonNull FrameLayout newsDetail, @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView title, @NonNull TextView viewNotSupport) {
        this.rootView = rootView;
        this.bg = bg;
        this.btnReduce = btnReduce;
        this.btnAdd = btnAdd;
        this.refreshView = refreshView;
        this.line = line;
        this.newsDetail = newsDetail;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.title = title;
        this.viewNotSupport = viewNotSupport;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false, which makes LayoutInflater return the layout's own
     * ConstraintLayout root. parent is then used for layout parameters and, only when root is
     * true, as the view's new container.
     */
    @NonNull
    public static StockNewsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean root) {
        View view = inflater.inflate(LayoutIds.fragment_stock_news_list_v2, parent, false);
        if (root) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static StockNewsListBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress. It is the only state that survives a miss, and the
        // code after the block reads it to name the missing view.
        int id;
        missedId:
        {
            // The ten lookups run in this order: bg_top, btn_minus, btn_plus, group_title, line,
            // news_detail, recycler_view, swipeRefreshLayout, title, view_not_support.
            id = ViewIds.bg_top;
            View bg = ViewBindings.findChildViewById(rootView, id);
            if (bg != null) {
                id = ViewIds.btn_minus;
                ImageView btn_minus = ViewBindings.findChildViewById(rootView, id);
                if (btn_minus != null) {
                    id = ViewIds.btn_plus;
                    ImageView btn_plus = ViewBindings.findChildViewById(rootView, id);
                    if (btn_plus != null) {
                        id = ViewIds.group_title;
                        Group group_title = ViewBindings.findChildViewById(rootView, id);
                        if (group_title != null) {
                            id = ViewIds.line;
                            View line = ViewBindings.findChildViewById(rootView, id);
                            if (line != null) {
                                id = ViewIds.news_detail;
                                FrameLayout news_detail = ViewBindings.findChildViewById(rootView, id);
                                if (news_detail != null) {
                                    id = ViewIds.recycler_view;
                                    RecyclerView recycler_view = ViewBindings.findChildViewById(rootView, id);
                                    if (recycler_view != null) {
                                        id = ViewIds.swipeRefreshLayout;
                                        SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
                                        if (swipeRefreshLayout != null) {
                                            id = ViewIds.title;
                                            TextView title = ViewBindings.findChildViewById(rootView, id);
                                            if (title != null) {
                                                id = ViewIds.view_not_support;
                                                TextView view_not_support = ViewBindings.findChildViewById(rootView, id);
                                                if (view_not_support != null) {
                                                    // Argument order must match the parameter list.
                                                    // Several parameters are plain View or TextView, so
                                                    // a swap would compile but bind the wrong views.
                                                    return new StockNewsListBinding((ConstraintLayout) rootView, bg, btn_minus, btn_plus, group_title, line, news_detail, recycler_view, swipeRefreshLayout, title, view_not_support);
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
        }
        // Example: if the layout has no view with id title, every earlier lookup succeeds, id ends
        // as ViewIds.title, and the message names that resource.
        String resourceId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceId));
    }
}
