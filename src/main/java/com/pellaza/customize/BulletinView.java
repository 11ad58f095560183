/*
 * Compound row view for a bulletin entry. It inflates its layout into itself and exposes the
 * container, date, icon and title views as public fields for callers to fill.
 */
package com.pellaza.customize;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellaza.R;

public class BulletinView extends LinearLayout {

    public ImageView iconView;

    public BulletinView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * 初始化介面
     */
    private void initViews(Context context) {
        // Passing this as the root attaches the inflated contents to this LinearLayout, so the
        // lookups below search this view's own children.
        View rootView = View.inflate(context, R.layout.bulletin_message_text, this);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_bulletin);
        dateView = (TextView) rootView.findViewById(R.id.bulletin_textview_date);
        iconView = (ImageView) rootView.findViewById(R.id.bulletin_imageview_icon);
        titleView = (TextView) rootView.findViewById(R.id.bulletin_textview_title);
    }

    public LinearLayout contentLayout;
    public TextView dateView;
    public TextView titleView;
}
