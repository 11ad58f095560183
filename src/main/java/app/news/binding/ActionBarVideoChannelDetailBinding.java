/*
 * Binds the video channel detail action bar layout. inflate creates it from
 * actionbar_video_channel_detail, and bind collects four required children under a
 * ConstraintLayout root: the back button, the next and previous icons and the title. A missing
 * child stops binding with a NullPointerException naming the absent id.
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

import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.widget.DratetoActionBarButton;

public final class ActionBarVideoChannelDetailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final DratetoActionBarButton backButton;
    @NonNull
    public final ImageView nextIcon;
    @NonNull
    public final ImageView previousIcon;
    @NonNull
    public final TextView title;

    private ActionBarVideoChannelDetailBinding(@NonNull ConstraintLayout rootView,
                                               @NonNull DratetoActionBarButton backButton,
                                               @NonNull ImageView nextIcon,
                                               @NonNull ImageView previousIcon,
                                               @NonNull TextView title) {
        this.rootLayout = rootView;
        this.backButton = backButton;
        this.nextIcon = nextIcon;
        this.previousIcon = previousIcon;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Creates a new binding. A true attachToParent needs a non-null parent, because the root is
     * added to it directly; false leaves attaching to the caller.
     */
    @NonNull
    public static ActionBarVideoChannelDetailBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent,
                                                             boolean attachToParent) {
        // attachToRoot stays false so the returned view is the new root, while a given parent
        // still supplies its layout params.
        View root = inflater.inflate(LayoutRes.actionbar_video_channel_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds an existing tree whose root must be a ConstraintLayout, otherwise the cast before
     * construction throws. Lookups run in the order back, next, previous, title, and the first
     * null stops the rest.
     */
    @NonNull
    public static ActionBarVideoChannelDetailBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this block by break means a lookup failed; the id variable then names that view.
        missingId:
        {
            id = IdRes2.back;
            DratetoActionBarButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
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

            id = IdRes2.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // All four children were found, and only now is the root cast.
            return new ActionBarVideoChannelDetailBinding((ConstraintLayout) rootView, backButton,
                    nextIcon, previousIcon, title);
        }
        // getResourceName resolves the failing numeric id to its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
