/*
 * Base layout whose constructors all funnel into the four-argument one, which reads attributes and
 * then builds child views through two abstract hooks; the item-selection listener accessors are
 * no-op defaults.
 */
package com.lanrevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.net.ConnectionListener;

public abstract class BaseRelativeLayout extends RelativeLayout implements ConnectionListener {
    public BaseRelativeLayout(Context context) {
        this(context, null);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Both hooks run inside the constructor chain, before a subclass's own field initializers, so
     * they must not rely on those fields; attributes are read first so initViews can use them.
     */
    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
        initViews(context);
    }


    protected abstract void initViews(Context context);

    protected abstract void initAttributes(Context context, AttributeSet attrs);

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {}

    public OnItemSelectedListener getOnItemSelectedListener() {
        return null;
    }

    public interface OnItemSelectedListener {}


}
