/*
 * Gives typed access to the views of a subscription-editing page: a RecyclerView plus a select-all
 * row made of two plain views, a button and a label. Every instance is created through bind, which
 * resolves all five children or throws, naming the first missing one. inflate creates the page
 * layout and defers to bind.
 */
package app.news.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drateto.function.ViewIds;
import com.drateto.function.LayoutIds;

/**
 * VB: page_news_channel_edit_subscribe.xml
 */
public final class NewsChannelEditSubscribePageBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * bgSelectAll and clickSelectAll are typed only as View, so callers get no widget-specific
     * methods on them.
     */
    @NonNull
    public final View bgSelectAll;

    @NonNull
    public final View clickSelectAll;

    @NonNull
    public final Button iconSelectAll;

    /**
     * No adapter or layout manager is set here; the binding only exposes the RecyclerView.
     */
    @NonNull
    public final RecyclerView pageList;

    @NonNull
    public final TextView textSelectAll;

    private NewsChannelEditSubscribePageBinding(@NonNull ConstraintLayout rootView, @NonNull View bgSelectAll, @NonNull View clickSelectAll, @NonNull Button iconSelectAll, @NonNull RecyclerView pageList, @NonNull TextView textSelectAll) {
        this.rootView = rootView;
        this.bgSelectAll = bgSelectAll;
        this.clickSelectAll = clickSelectAll;
        this.iconSelectAll = iconSelectAll;
        this.pageList = pageList;
        this.textSelectAll = textSelectAll;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NewsChannelEditSubscribePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean root) {
        // attachToRoot is false, so parent supplies layout parameters only. The explicit addView
        // below does the attaching when root is true.
        View view = inflater.inflate(LayoutIds.page_news_channel_edit_subscribe, parent, false);
        if (root) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static NewsChannelEditSubscribePageBinding bind(@NonNull View rootView) {
        // Each step records its id before the lookup. For example, if bg_select_all and
        // click_select_all are found but icon_select_all is not, control leaves the block with id
        // equal to ViewIds.icon_select_all.
        int id;
        missedId:
        {
            id = ViewIds.bg_select_all;
            View bgSelectAll = ViewBindings.findChildViewById(rootView, id);
            if (bgSelectAll != null) {
                id = ViewIds.click_select_all;
                View clickSelectAll = ViewBindings.findChildViewById(rootView, id);
                if (clickSelectAll != null) {
                    id = ViewIds.icon_select_all;
                    Button iconSelectAll = ViewBindings.findChildViewById(rootView, id);
                    if (iconSelectAll != null) {
                        id = ViewIds.page_list;
                        RecyclerView pageList = ViewBindings.findChildViewById(rootView, id);
                        if (pageList != null) {
                            id = ViewIds.text_select_all;
                            TextView textSelectAll = ViewBindings.findChildViewById(rootView, id);
                            if (textSelectAll != null) {
                                return new NewsChannelEditSubscribePageBinding((ConstraintLayout) rootView, bgSelectAll, clickSelectAll, iconSelectAll, pageList, textSelectAll);
                            }
                        }
                    }
                }
            }
        }
        // The message is built from the resource name, so it shows the layout's id name rather
        // than a bare integer.
        String resourceId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceId));
    }
}
