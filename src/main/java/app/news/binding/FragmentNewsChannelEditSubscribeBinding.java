/*
 * Binds the channel edit and subscribe fragment layout, a ConstraintLayout that holds a TabLayout
 * and a ViewPager2. inflate builds the layout from fragment_news_channel_edit_subscribe and passes
 * the root to bind. bind needs both children and throws a NullPointerException naming whichever is
 * missing first.
 */
package app.news.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;

public final class FragmentNewsChannelEditSubscribeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager2 viewPager;

    private FragmentNewsChannelEditSubscribeBinding(@NonNull ConstraintLayout rootView,
                                                    @NonNull TabLayout tabLayout,
                                                    @NonNull ViewPager2 viewPager) {
        this.rootLayout = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Passing true for attachToParent needs a non-null parent, since the root is added with
     * addView after inflation.
     */
    @NonNull
    public static FragmentNewsChannelEditSubscribeBinding inflate(@NonNull LayoutInflater inflater,
                                                                  @Nullable ViewGroup parent,
                                                                  boolean attachToParent) {
        // Inflating without attaching returns the new root itself, and the parent, if any, only
        // shapes its layout params.
        View root = inflater.inflate(LayoutRes.fragment_news_channel_edit_subscribe, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The tab id is checked before viewpager, so if both are absent the error names tab. The root
     * must be a ConstraintLayout for the final cast.
     */
    @NonNull
    public static FragmentNewsChannelEditSubscribeBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = IdRes2.tab;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = IdRes2.viewpager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Both children were found under the root.
            return new FragmentNewsChannelEditSubscribeBinding((ConstraintLayout) rootView,
                    tabLayout, viewPager);
        }
        // id holds the failed lookup, and getResourceName gives its readable name for the error.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
