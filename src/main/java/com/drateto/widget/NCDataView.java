/*
 * Abstract base view whose constructors all end by calling init(), so a subclass sets itself up in
 * one place and takes its data later through setNCData.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.drateto.variable.object.NCData;

public abstract class NCDataView extends View {
    public NCDataView(Context context) {
        super(context);
        init();
    }

    public NCDataView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NCDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NCDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs inside this class's constructor, before any subclass field initializers have run.
     */
    abstract protected void init();
    abstract public void setNCData(NCData data);

}
