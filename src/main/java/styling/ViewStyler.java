package styling;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Applies a style resource to a view after it was inflated (the theme switch restyles the screen in
 * place): the style's background, text colour and text size. The builders set the same values one by
 * one and apply them together.
 */
public class ViewStyler {
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.background};

    private final View view;
    private Drawable background;
    private int backgroundRes;
    private Integer textColor;
    private Float textSizePx;

    private ViewStyler(View view) {
        this.view = view;
    }

    public static ViewStyler styleView(View view) {
        return new ViewStyler(view);
    }

    public static ViewStyler styleText(TextView view) {
        return new ViewStyler(view);
    }

    public static ViewStyler styleLayout(View view) {
        return new ViewStyler(view);
    }

    public static ViewStyler styleImage(View view) {
        return new ViewStyler(view);
    }

    public static ViewStyler textBuilder(TextView view) {
        return new ViewStyler(view);
    }

    public static ViewStyler viewBuilder(View view) {
        return new ViewStyler(view);
    }

    public static ViewStyler layoutBuilder(View view) {
        return new ViewStyler(view);
    }

    /** Applies the style's background, text colour and text size (those it sets) to the view. */
    public void applyStyle(int styleRes) {
        if (view == null) {
            return;
        }
        TypedArray a = view.getContext().obtainStyledAttributes(styleRes, ATTRS);
        try {
            if (a.hasValue(2)) {
                background = a.getDrawable(2);
            }
            if (a.hasValue(1)) {
                textColor = a.getColor(1, 0);
            }
            if (a.hasValue(0)) {
                textSizePx = (float) a.getDimensionPixelSize(0, 0);
            }
        } finally {
            a.recycle();
        }
        apply();
    }

    public ViewStyler textColor(int color) {
        textColor = color;
        return this;
    }

    /** A text size in pixels, as the lists' adapters keep it. */
    public ViewStyler textSize(float px) {
        textSizePx = px;
        return this;
    }

    public ViewStyler textSizeRes(int dimenRes) {
        textSizePx = view.getResources().getDimension(dimenRes);
        return this;
    }

    public ViewStyler background(Drawable drawable) {
        background = drawable;
        return this;
    }

    public ViewStyler backgroundRes(int drawableRes) {
        backgroundRes = drawableRes;
        return this;
    }

    public void apply() {
        if (view == null) {
            return;
        }
        if (background != null) {
            view.setBackground(background);
        } else if (backgroundRes != 0) {
            view.setBackgroundResource(backgroundRes);
        }
        if (view instanceof TextView) {
            if (textColor != null) {
                ((TextView) view).setTextColor(textColor);
            }
            if (textSizePx != null) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            }
        }
    }
}
