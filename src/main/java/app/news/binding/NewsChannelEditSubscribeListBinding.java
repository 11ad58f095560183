/*
 * Wraps one row of a subscription-editing list, giving typed access to a select button, two
 * spacers and two text views. bind checks the five children in the order icon_select, space_down,
 * space_up, text_code, text_name, and builds the binding only when all of them are present.
 * inflate is a thin wrapper that creates the row and forwards it to bind.
 */
package app.news.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Space;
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
 * VB: list_news_channel_edit_subscribe.xml
 */
public final class NewsChannelEditSubscribeListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button iconSelect;

    /**
     * spaceDown and spaceUp are Space views, which draw nothing and only reserve room in the
     * layout.
     */
    @NonNull
    public final Space spaceDown;

    @NonNull
    public final Space spaceUp;

    @NonNull
    public final TextView textCode;

    @NonNull
    public final DratetoTextView textName;

    /**
     * Reachable only through bind, which ensures every argument is non-null.
     */
    private NewsChannelEditSubscribeListBinding(@NonNull ConstraintLayout rootView, @NonNull Button iconSelect, @NonNull Space spaceDown, @NonNull Space spaceUp, @NonNull TextView textCode, @NonNull DratetoTextView textName) {
        this.rootView = rootView;
        this.iconSelect = iconSelect;
        this.spaceDown = spaceDown;
        this.spaceUp = spaceUp;
        this.textCode = textCode;
        this.textName = textName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With root false, the row is inflated with parent's layout parameters but left detached, so
     * the caller decides where it is added. With root true, it is added to parent at once.
     */
    @NonNull
    public static NewsChannelEditSubscribeListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean root) {
        View view = inflater.inflate(LayoutIds.list_news_channel_edit_subscribe, parent, false);
        if (root) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static NewsChannelEditSubscribeListBinding bind(@NonNull View rootView) {
        // Holds the id being searched. After a miss, it identifies the missing child for the error
        // message.
        int id;
        missedId:
        {
            id = ViewIds.icon_select;
            Button iconSelect = ViewBindings.findChildViewById(rootView, id);
            if (iconSelect != null) {
                id = ViewIds.space_down;
                Space spaceDown = ViewBindings.findChildViewById(rootView, id);
                if (spaceDown != null) {
                    id = ViewIds.space_up;
                    Space spaceUp = ViewBindings.findChildViewById(rootView, id);
                    if (spaceUp != null) {
                        id = ViewIds.text_code;
                        TextView textCode = ViewBindings.findChildViewById(rootView, id);
                        if (textCode != null) {
                            id = ViewIds.text_name;
                            DratetoTextView textName = ViewBindings.findChildViewById(rootView, id);
                            if (textName != null) {
                                // Reached only when all five lookups succeeded. The root cast
                                // requires the layout's top view to be a ConstraintLayout.
                                return new NewsChannelEditSubscribeListBinding((ConstraintLayout) rootView, iconSelect, spaceDown, spaceUp, textCode, textName);
                            }
                        }
                    }
                }
            }
        }
        String resourceId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceId));
    }
}
