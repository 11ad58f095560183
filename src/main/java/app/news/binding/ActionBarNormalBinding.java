/*
 * Binds the views of the normal news action bar layout, whose root is a RelativeLayout. inflate
 * builds the layout and hands the root to bind, which looks up sixteen child views one by one and
 * stops at the first missing id with a NullPointerException naming it. The root itself is stored
 * twice, as rootView for getRoot and as the public container field. The remaining public fields
 * give callers direct access to the left, right, paging, subscribe, share and zoom controls and
 * the header views.
 */
package app.news.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.widget.DratetoButton;

public final class ActionBarNormalBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind sets it to the same object as container.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final DratetoButton btnLeft;
    @NonNull
    public final DratetoButton btnRight;
    /**
     * Found under id ZoomBtnStage3Right and typed as a LinearLayout, not as one of the button
     * classes.
     */
    @NonNull
    public final LinearLayout zoomBtnStage3Right;
    /**
     * Not a child view: bind fills it with the root itself, so it is always the same object as
     * getRoot().
     */
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final TextView btnNewsSubscribe;
    @NonNull
    public final DratetoButton btnPageDown;
    @NonNull
    public final DratetoButton btnPageUp;
    @NonNull
    public final ImageView capLoginActionbarLink;
    @NonNull
    public final TextView headerName;
    @NonNull
    public final ImageView icNewsSubscribe;
    @NonNull
    public final RelativeLayout icNewsSubscribeLayout;
    @NonNull
    public final ImageView imageView1;
    @NonNull
    public final ImageView imageViewMiddle;
    @NonNull
    public final LinearLayout linearLayoutRight;
    @NonNull
    public final LinearLayout llPageControlbar;
    @NonNull
    public final ImageButton stage3ShareButton;
    @NonNull
    public final ImageButton stage3ZoomButton;

    /**
     * Arguments follow field order. The only caller, bind, passes the root both as rootView and as
     * container.
     */
    private ActionBarNormalBinding(@NonNull RelativeLayout rootView,
                                   @NonNull DratetoButton btnLeft,
                                   @NonNull DratetoButton btnRight,
                                   @NonNull LinearLayout zoomBtnStage3Right,
                                   @NonNull RelativeLayout container,
                                   @NonNull TextView btnNewsSubscribe,
                                   @NonNull DratetoButton btnPageDown,
                                   @NonNull DratetoButton btnPageUp,
                                   @NonNull ImageView capLoginActionbarLink,
                                   @NonNull TextView headerName,
                                   @NonNull ImageView icNewsSubscribe,
                                   @NonNull RelativeLayout icNewsSubscribeLayout,
                                   @NonNull ImageView imageView1,
                                   @NonNull ImageView imageViewMiddle,
                                   @NonNull LinearLayout linearLayoutRight,
                                   @NonNull LinearLayout llPageControlbar,
                                   @NonNull ImageButton stage3ShareButton,
                                   @NonNull ImageButton stage3ZoomButton) {
        this.rootView = rootView;
        this.btnLeft = btnLeft;
        this.btnRight = btnRight;
        this.zoomBtnStage3Right = zoomBtnStage3Right;
        this.container = container;
        this.btnNewsSubscribe = btnNewsSubscribe;
        this.btnPageDown = btnPageDown;
        this.btnPageUp = btnPageUp;
        this.capLoginActionbarLink = capLoginActionbarLink;
        this.headerName = headerName;
        this.icNewsSubscribe = icNewsSubscribe;
        this.icNewsSubscribeLayout = icNewsSubscribeLayout;
        this.imageView1 = imageView1;
        this.imageViewMiddle = imageViewMiddle;
        this.linearLayoutRight = linearLayoutRight;
        this.llPageControlbar = llPageControlbar;
        this.stage3ShareButton = stage3ShareButton;
        this.stage3ZoomButton = stage3ZoomButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Creates a binding from the actionbar_new_normal layout. With attachToParent true a non-null
     * parent is required, since the root is then added through addView; with false the caller adds
     * getRoot() wherever it belongs.
     */
    @NonNull
    public static ActionBarNormalBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // Passing false here keeps inflate returning the new root rather than the parent, and
        // parent, when present, is used only to produce fitting layout params.
        View root = inflater.inflate(LayoutRes.actionbar_new_normal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds an already inflated tree. Lookups run in a fixed order and id is updated before each
     * one, so the first absent view decides the error; views checked later are not reported even
     * if they are missing too.
     */
    @NonNull
    public static ActionBarNormalBinding bind(@NonNull View rootView) {
        int id;
        // Every null result breaks out of this labeled block to the error path below. The block
        // itself always ends in a return, so the error path is reached only through a break.
        missingId:
        {
            id = IdRes2.BtnLeft;
            DratetoButton btnLeft = ViewBindings.findChildViewById(rootView, id);
            if (btnLeft == null) {
                break missingId;
            }

            id = IdRes2.BtnRight;
            DratetoButton btnRight = ViewBindings.findChildViewById(rootView, id);
            if (btnRight == null) {
                break missingId;
            }

            id = IdRes2.ZoomBtnStage3Right;
            LinearLayout zoomBtnStage3Right = ViewBindings.findChildViewById(rootView, id);
            if (zoomBtnStage3Right == null) {
                break missingId;
            }

            // The root is cast here rather than searched for, because findChildViewById looks only
            // among the descendants of rootView and would not match the root's own view. The cast
            // throws ClassCastException here if the root is not a RelativeLayout, before the
            // remaining lookups run. id is not updated, so a later failure still reports the id
            // being searched.
            RelativeLayout container = (RelativeLayout) rootView;

            id = IdRes2.btn_news_subscribe;
            TextView btnNewsSubscribe = ViewBindings.findChildViewById(rootView, id);
            if (btnNewsSubscribe == null) {
                break missingId;
            }

            id = IdRes2.btn_page_down;
            DratetoButton btnPageDown = ViewBindings.findChildViewById(rootView, id);
            if (btnPageDown == null) {
                break missingId;
            }

            id = IdRes2.btn_page_up;
            DratetoButton btnPageUp = ViewBindings.findChildViewById(rootView, id);
            if (btnPageUp == null) {
                break missingId;
            }

            id = IdRes2.cap_login_actionbar_link;
            ImageView capLoginActionbarLink = ViewBindings.findChildViewById(rootView, id);
            if (capLoginActionbarLink == null) {
                break missingId;
            }

            id = IdRes2.headerName;
            TextView headerName = ViewBindings.findChildViewById(rootView, id);
            if (headerName == null) {
                break missingId;
            }

            id = IdRes2.ic_news_subscribe;
            ImageView icNewsSubscribe = ViewBindings.findChildViewById(rootView, id);
            if (icNewsSubscribe == null) {
                break missingId;
            }

            id = IdRes2.ic_news_subscribe_layout;
            RelativeLayout icNewsSubscribeLayout = ViewBindings.findChildViewById(rootView, id);
            if (icNewsSubscribeLayout == null) {
                break missingId;
            }

            id = IdRes2.imageView1;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = IdRes2.imageViewMiddle;
            ImageView imageViewMiddle = ViewBindings.findChildViewById(rootView, id);
            if (imageViewMiddle == null) {
                break missingId;
            }

            id = IdRes2.linearLayoutRight;
            LinearLayout linearLayoutRight = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutRight == null) {
                break missingId;
            }

            id = IdRes2.ll_page_controlbar;
            LinearLayout llPageControlbar = ViewBindings.findChildViewById(rootView, id);
            if (llPageControlbar == null) {
                break missingId;
            }

            id = IdRes2.stage3_share_button;
            ImageButton stage3ShareButton = ViewBindings.findChildViewById(rootView, id);
            if (stage3ShareButton == null) {
                break missingId;
            }

            id = IdRes2.stage3_zoom_button;
            ImageButton stage3ZoomButton = ViewBindings.findChildViewById(rootView, id);
            if (stage3ZoomButton == null) {
                break missingId;
            }

            // Reached only after all sixteen lookups returned views; the root is cast again for
            // the rootView field.
            return new ActionBarNormalBinding((RelativeLayout) rootView, btnLeft, btnRight,
                    zoomBtnStage3Right, container, btnNewsSubscribe, btnPageDown, btnPageUp,
                    capLoginActionbarLink, headerName, icNewsSubscribe, icNewsSubscribeLayout,
                    imageView1, imageViewMiddle, linearLayoutRight, llPageControlbar,
                    stage3ShareButton, stage3ZoomButton);
        }
        // id still holds the last lookup attempted, which is the one that returned null.
        // getResourceName converts it into a readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
