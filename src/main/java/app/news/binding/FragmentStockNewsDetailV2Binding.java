/*
 * Binds the stock news detail V2 fragment layout under a ConstraintLayout root. inflate builds
 * fragment_stock_news_detail_v2 and passes it to bind. bind looks up twenty-two required children
 * in a fixed order and throws a NullPointerException naming the first id it cannot find. The
 * binding then exposes the top bar controls, a scroll view with its LinearLayout, a
 * NoScrollWebView, a RecyclerView, video and text views, three Group helpers and a Guideline, all
 * as public final fields.
 */
package app.news.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoScrollView;
import com.drateto.widget.NoScrollWebView;

public final class FragmentStockNewsDetailV2Binding implements ViewBinding {
    /**
     * The root view given to bind, cast to ConstraintLayout; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Found under id back, the same id the other action bar bindings here use for their
     * DratetoActionBarButton.
     */
    @NonNull
    public final DratetoActionBarButton backButton;
    @NonNull
    public final TextView bgBottom;
    @NonNull
    public final ImageView fontIcon;
    /**
     * Group is a ConstraintLayout helper: setting its visibility applies to the views it
     * references, so these three fields toggle sets of views together.
     */
    @NonNull
    public final Group groupNocomposite;
    @NonNull
    public final Group groupTopbar;
    @NonNull
    public final Group groupVideo;
    /**
     * A Guideline is an invisible positioning anchor for constraints. It is still a View, so bind
     * finds it like any other child.
     */
    @NonNull
    public final Guideline guidelineHorizontal1;
    /**
     * Found under id line and typed as a Button, while line2 is a TextView.
     */
    @NonNull
    public final Button line;
    @NonNull
    public final TextView line2;
    @NonNull
    public final TextView more;
    @NonNull
    public final ImageView nextIcon;
    @NonNull
    public final ImageView previousIcon;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * Typed as plain View, so only View methods are available without a cast.
     */
    @NonNull
    public final View rootTitle;
    @NonNull
    public final FrameLayout rootVideo;
    @NonNull
    public final DratetoScrollView scrollView;
    @NonNull
    public final LinearLayout scrollViewRoot;
    @NonNull
    public final TextView stock;
    @NonNull
    public final TextView text;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView videoRelativeText;
    @NonNull
    public final NoScrollWebView webView;

    /**
     * Parameters follow field order. bind is the only caller, since the constructor is private.
     */
    private FragmentStockNewsDetailV2Binding(@NonNull ConstraintLayout rootView,
                                             @NonNull DratetoActionBarButton backButton,
                                             @NonNull TextView bgBottom,
                                             @NonNull ImageView fontIcon,
                                             @NonNull Group groupNocomposite,
                                             @NonNull Group groupTopbar,
                                             @NonNull Group groupVideo,
                                             @NonNull Guideline guidelineHorizontal1,
                                             @NonNull Button line,
                                             @NonNull TextView line2,
                                             @NonNull TextView more,
                                             @NonNull ImageView nextIcon,
                                             @NonNull ImageView previousIcon,
                                             @NonNull RecyclerView recyclerView,
                                             @NonNull View rootTitle,
                                             @NonNull FrameLayout rootVideo,
                                             @NonNull DratetoScrollView scrollView,
                                             @NonNull LinearLayout scrollViewRoot,
                                             @NonNull TextView stock,
                                             @NonNull TextView text,
                                             @NonNull TextView title,
                                             @NonNull TextView videoRelativeText,
                                             @NonNull NoScrollWebView webView) {
        this.rootLayout = rootView;
        this.backButton = backButton;
        this.bgBottom = bgBottom;
        this.fontIcon = fontIcon;
        this.groupNocomposite = groupNocomposite;
        this.groupTopbar = groupTopbar;
        this.groupVideo = groupVideo;
        this.guidelineHorizontal1 = guidelineHorizontal1;
        this.line = line;
        this.line2 = line2;
        this.more = more;
        this.nextIcon = nextIcon;
        this.previousIcon = previousIcon;
        this.recyclerView = recyclerView;
        this.rootTitle = rootTitle;
        this.rootVideo = rootVideo;
        this.scrollView = scrollView;
        this.scrollViewRoot = scrollViewRoot;
        this.stock = stock;
        this.text = text;
        this.title = title;
        this.videoRelativeText = videoRelativeText;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Creates a binding from the layout resource. When attachToParent is true, parent must be
     * non-null because the root is added to it with addView; otherwise the caller attaches
     * getRoot() itself.
     */
    @NonNull
    public static FragmentStockNewsDetailV2Binding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent,
                                                           boolean attachToParent) {
        // attachToRoot is false so inflate returns the new root, not the parent; a supplied parent
        // still yields matching layout params.
        View root = inflater.inflate(LayoutRes.fragment_stock_news_detail_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Wraps an already inflated tree. Each lookup stores its id first and any null result jumps to
     * the error path, so only the first missing view is reported. The root must be a
     * ConstraintLayout, or the cast in the return throws ClassCastException.
     */
    @NonNull
    public static FragmentStockNewsDetailV2Binding bind(@NonNull View rootView) {
        int id;
        // This block always ends with a return when it completes, so the code after it runs only
        // after a break on a missing view.
        missingId:
        {
            id = IdRes2.back;
            DratetoActionBarButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = IdRes2.bg_bottom;
            TextView bgBottom = ViewBindings.findChildViewById(rootView, id);
            if (bgBottom == null) {
                break missingId;
            }

            // The font id yields fontIcon. Field names do not always match ids here; next,
            // previous and webview differ in the same way.
            id = IdRes2.font;
            ImageView fontIcon = ViewBindings.findChildViewById(rootView, id);
            if (fontIcon == null) {
                break missingId;
            }

            // The three Group helpers are looked up like ordinary children and are just as
            // required; a layout without any one of them fails to bind.
            id = IdRes2.group_nocomposite;
            Group groupNocomposite = ViewBindings.findChildViewById(rootView, id);
            if (groupNocomposite == null) {
                break missingId;
            }

            id = IdRes2.group_topbar;
            Group groupTopbar = ViewBindings.findChildViewById(rootView, id);
            if (groupTopbar == null) {
                break missingId;
            }

            id = IdRes2.group_video;
            Group groupVideo = ViewBindings.findChildViewById(rootView, id);
            if (groupVideo == null) {
                break missingId;
            }

            id = IdRes2.guideline_horizontal1;
            Guideline guidelineHorizontal1 = ViewBindings.findChildViewById(rootView, id);
            if (guidelineHorizontal1 == null) {
                break missingId;
            }

            id = IdRes2.line;
            Button line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = IdRes2.line2;
            TextView line2 = ViewBindings.findChildViewById(rootView, id);
            if (line2 == null) {
                break missingId;
            }

            id = IdRes2.more;
            TextView more = ViewBindings.findChildViewById(rootView, id);
            if (more == null) {
                break missingId;
            }

            // next and previous are fetched after more and before recycler_view. The order only
            // affects which id is named when several are missing.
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

            // root_title only has to exist; any View type is accepted.
            id = IdRes2.root_title;
            View rootTitle = ViewBindings.findChildViewById(rootView, id);
            if (rootTitle == null) {
                break missingId;
            }

            id = IdRes2.root_video;
            FrameLayout rootVideo = ViewBindings.findChildViewById(rootView, id);
            if (rootVideo == null) {
                break missingId;
            }

            // scroll_view and scroll_view_root are separate lookups, and each must be present on
            // its own.
            id = IdRes2.scroll_view;
            DratetoScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = IdRes2.scroll_view_root;
            LinearLayout scrollViewRoot = ViewBindings.findChildViewById(rootView, id);
            if (scrollViewRoot == null) {
                break missingId;
            }

            id = IdRes2.stock;
            TextView stock = ViewBindings.findChildViewById(rootView, id);
            if (stock == null) {
                break missingId;
            }

            id = IdRes2.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = IdRes2.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = IdRes2.video_relative_text;
            TextView videoRelativeText = ViewBindings.findChildViewById(rootView, id);
            if (videoRelativeText == null) {
                break missingId;
            }

            // This is the last lookup. If it fails, the error names webview even though all
            // earlier children were found.
            id = IdRes2.webview;
            NoScrollWebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // Reached only with all twenty-two children present.
            return new FragmentStockNewsDetailV2Binding((ConstraintLayout) rootView, backButton,
                    bgBottom, fontIcon, groupNocomposite, groupTopbar, groupVideo,
                    guidelineHorizontal1, line, line2, more, nextIcon, previousIcon, recyclerView,
                    rootTitle, rootVideo, scrollView, scrollViewRoot, stock, text, title,
                    videoRelativeText, webView);
        }
        // id is the one whose lookup returned null; getResourceName expands it into a readable
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
