package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx.percentlayout (not served by any registry): sizes the children of a
 * PercentRelativeLayout by shares of the parent's size.
 */
public final class PercentLayoutHelper {
    private PercentLayoutHelper() {
    }

    /** The shares a child takes, as fractions (0.45 = 45%); a negative one is not set. */
    public static final class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;

        static PercentLayoutInfo from(Context context, AttributeSet attrs) {
            PercentLayoutInfo info = new PercentLayoutInfo();
            TypedArray array = context.obtainStyledAttributes(attrs, com.pellaza.R.styleable.PercentLayout_Layout);
            info.widthPercent = array.getFraction(com.pellaza.R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
            info.heightPercent = array.getFraction(com.pellaza.R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
            array.recycle();
            return info;
        }
    }

    /** Sets each child's width and height that has a share from the parent's measured size. */
    static void adjustChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - parent.getPaddingLeft() - parent.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - parent.getPaddingTop() - parent.getPaddingBottom();
        boolean widthKnown = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED;
        boolean heightKnown = View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < parent.getChildCount(); i++) {
            ViewGroup.LayoutParams params = parent.getChildAt(i).getLayoutParams();
            if (!(params instanceof PercentRelativeLayout.LayoutParams)) {
                continue;
            }
            PercentLayoutInfo info = ((PercentRelativeLayout.LayoutParams) params).getPercentLayoutInfo();
            if (info.widthPercent >= 0 && widthKnown) {
                params.width = Math.round(width * info.widthPercent);
            }
            if (info.heightPercent >= 0 && heightKnown) {
                params.height = Math.round(height * info.heightPercent);
            }
        }
    }
}
