package ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.Toolbar;

/** The screens' own action bar views: a custom view takes the bar's whole width. */
public final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** Call after ActionBar.setCustomView(view): the bar keeps no inset beside the view. */
    public static void setupCustomView(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof Toolbar) {
            ((Toolbar) parent).setContentInsetsAbsolute(0, 0);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(lp);
        }
    }
}
