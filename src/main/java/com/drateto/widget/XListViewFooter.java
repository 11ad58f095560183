/*
 * Footer for a list that loads more items. It inflates a layout, then shows either a hint or a
 * progress bar depending on the state number. It can collapse its content to zero height and
 * restore it, and it can read and set that content's bottom margin.
 */
package com.drateto.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XListViewFooter extends LinearLayout
{
    private Context context;

    private View contentView;
    private View progressBar;
    private TextView hintText;

    public XListViewFooter(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        this.context = context;
        LinearLayout moreView = (LinearLayout)LayoutInflater.from(context)
                .inflate(LayoutResources.xlistview_footer, null);
        addView(moreView);
        // Set after addView: full width and wrap-content height.
        moreView.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(IdResources.xlistview_footer_content);
        progressBar = moreView.findViewById(IdResources.xlistview_footer_progressbar);
        hintText = (TextView)moreView.findViewById(IdResources.xlistview_footer_hint_textview);
    }


    /**
     * 設置此 Footer 為一些狀態
     */
    public void setState(int state)
    {
        // Everything is hidden first so that only one indicator remains after the branch below.
        // State 1 shows the ready hint, state 2 shows only the progress bar, and any other value
        // shows the normal hint.
        hintText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);
        if (state == 1)
        {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(WidgetIds.xlistview_footer_hint_ready);
        }
        else if (state == 2)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(WidgetIds.xlistview_footer_hint_normal);
        }
    }

    /**
     * 隱藏此 Footer
     */
    public void hide()
    {
        // Hiding sets the content height to zero instead of changing visibility, so show can undo
        // it by going back to WRAP_CONTENT. The cast expects the content view to sit in a
        // LinearLayout.
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }


    /**
     * 顯示此 Footer
     */
    public void show()
    {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }


    /**
     * 取得此 Footer 的 View 的底部 Margin 值
     */
    public int getBottomMargin()
    {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        return lp.bottomMargin;
    }


    /**
     * 設定此 Footer 的 View 的底部 Margin
     */
    public void setBottomMargin(int height)
    {
        // A negative height is ignored and the previous margin stays.
        if (height < 0) return;
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }
}
