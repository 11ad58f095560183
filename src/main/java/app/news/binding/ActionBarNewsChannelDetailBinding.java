/*
 * Binds the views of the news channel detail action bar layout. inflate builds the layout and
 * optionally attaches it, then bind looks up seven required children by id and fails on the first
 * one that is absent. The result keeps the root ConstraintLayout plus public references to the
 * back button, the font, next and previous icons, a RecyclerView and two text views, so callers
 * reach them without their own lookups.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.widget.DratetoActionBarButton;

public final class ActionBarNewsChannelDetailBinding implements ViewBinding {
    /**
     * The root handed to bind, returned as is by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final DratetoActionBarButton backButton;
    @NonNull
    public final ImageView fontIcon;
    @NonNull
    public final ImageView nextIcon;
    @NonNull
    public final ImageView previousIcon;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView relativeTitle;
    @NonNull
    public final TextView title;

    private ActionBarNewsChannelDetailBinding(@NonNull ConstraintLayout rootView,
                                              @NonNull DratetoActionBarButton backButton,
                                              @NonNull ImageView fontIcon,
                                              @NonNull ImageView nextIcon,
                                              @NonNull ImageView previousIcon,
                                              @NonNull RecyclerView recyclerView,
                                              @NonNull TextView relativeTitle,
                                              @NonNull TextView title) {
        this.rootLayout = rootView;
        this.backButton = backButton;
        this.fontIcon = fontIcon;
        this.nextIcon = nextIcon;
        this.previousIcon = previousIcon;
        this.recyclerView = recyclerView;
        this.relativeTitle = relativeTitle;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Builds a fresh binding from the layout resource. When attachToParent is true the parent must
     * be non-null, because the root is added to it with addView; when false, the caller must add
     * getRoot() itself.
     */
    @NonNull
    public static ActionBarNewsChannelDetailBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent,
                                                            boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the new root rather than the
        // parent, while a non-null parent still supplies matching layout params.
        View root = inflater.inflate(LayoutRes.actionbar_news_channel_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Wraps an existing view tree. The root must be a ConstraintLayout, or the cast at
     * construction throws ClassCastException. Every listed child must exist under it, or a
     * NullPointerException names the first missing id.
     */
    @NonNull
    public static ActionBarNewsChannelDetailBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the id just looked up, so leaving this block early lets the code after
        // it report exactly which view was not found.
        missingId:
        {
            id = IdRes2.back;
            DratetoActionBarButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = IdRes2.font;
            ImageView fontIcon = ViewBindings.findChildViewById(rootView, id);
            if (fontIcon == null) {
                break missingId;
            }

            id = IdRes2.next;
            ImageView nextIcon = ViewBindings.findChildViewById(rootView, id);
            if (nextIcon == null) {
                break missingId;
            }

            id = IdRes2.previous;
            ImageView previousIcon = ViewBindings.findChildViewById(rootView, id);
            if (previousIcon == null) {
                break missingId;
            }

            id = IdRes2.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = IdRes2.relative_title;
            TextView relativeTitle = ViewBindings.findChildViewById(rootView, id);
            if (relativeTitle == null) {
                break missingId;
            }

            id = IdRes2.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when all seven lookups succeeded.
            return new ActionBarNewsChannelDetailBinding((ConstraintLayout) rootView, backButton,
                    fontIcon, nextIcon, previousIcon, recyclerView, relativeTitle, title);
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
