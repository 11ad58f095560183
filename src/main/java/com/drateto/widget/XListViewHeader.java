/*
 * Header for a pull-to-refresh list with three states: 0 is normal, 1 is ready and 2 is loading.
 * Callers grow its container through setVisiableHeight, and bottom gravity keeps the content
 * pinned to the bottom edge as it grows. setState swaps between the arrow and the progress bar,
 * flips the arrow up or down with a rotation, and updates the hint text.
 */
package com.drateto.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XListViewHeader extends LinearLayout
{
    private LinearLayout container;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText;

    private int state = 0;

    private final int rotateDuration = 180;
    private Animation rotateUp;
    private Animation rotateDown;

    /**
     * 建構子
     */
    public XListViewHeader(Context context)
    {
        super(context);
        initView(context);
    }

    /**
     * 初始化 View
     */
    private void initView(Context context)
    {
        // The container starts at zero height, so the header takes no space until the list is
        // pulled.
        LayoutParams lp = new LayoutParams(
                LayoutParams.FILL_PARENT,
                0);
        container = (LinearLayout)LayoutInflater.from(context)
                .inflate(LayoutResources.xlistview_header,
                        null);
        addView(container,lp);
        setGravity(Gravity.BOTTOM);

        arrowImage = (ImageView)findViewById(IdResources.xlistview_header_arrow);
        hintText = (TextView)findViewById(IdResources.xlistview_header_hint_textview);
        progressBar = (ProgressBar)findViewById(IdResources.xlistview_header_progressbar);

        // rotateUp turns the arrow 180 degrees counterclockwise about its center over 180 ms, and
        // setFillAfter keeps it flipped afterwards. rotateDown reverses that turn.
        rotateUp = new RotateAnimation(
                0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(rotateDuration);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(
                -180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(rotateDuration);
        rotateDown.setFillAfter(true);
    }


    /**
     * 取得目前 View 高度
     */
    public int getVisiableHeight()
    {
        // Returns the container's laid-out height, which can lag behind setVisiableHeight until
        // the next layout pass.
        return container.getHeight();
    }


    /**
     * 設定狀態
     */
    public void setState(int newState)
    {
        // Repeating the current state returns early, so repeated calls during a drag do not
        // restart the animations.
        if (newState == state) return;

        if (newState == 2)
        {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        switch (newState)
        {
            case 0:
                // Going from ready back to normal rotates the arrow back down. Going from loading
                // only clears the animation, so the arrow reappears unrotated.
                if (state == 1)
                {
                    arrowImage.startAnimation(rotateDown);
                }
                if (state == 2)
                {
                    arrowImage.clearAnimation();
                }
                hintText.setText(WidgetIds.xlistview_header_hint_normal);
                break;
            case 1:
                if (state != 1)
                {
                    // Clearing first drops any rotateDown still held by fillAfter before the arrow
                    // flips up.
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUp);
                    hintText.setText(WidgetIds.xlistview_header_hint_ready);
                }
                break;
            case 2:
                // Only the text changes here; the arrow was already hidden and the progress bar
                // shown above.
                hintText.setText(WidgetIds.xlistview_header_hint_loading);
                break;
        }
        state = newState;
    }


    /**
     * 設定 View 高度
     */
    public void setVisiableHeight(int height)
    {
        // Negative heights are clamped to 0, because a LayoutParams height below zero would be
        // read as MATCH_PARENT or WRAP_CONTENT.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams)container
                .getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }
}
