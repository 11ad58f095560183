/*
 * A ScrollView that reports every scroll position change to an optional ScrollViewListener and
 * offers a delayed smooth scroll; its touch overrides all end in ScrollView's own handling.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import listener.ScrollViewListener;

public class ObservableScrollView extends ScrollView{
    
    private ScrollViewListener scrollListener = null;
    
    public ObservableScrollView(Context context, AttributeSet attr)
    {
        super(context, attr);
    }
    
    public void setScrollViewListener(ScrollViewListener scrollViewListener)
    {
        this.scrollListener = scrollViewListener;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) 
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener receives the new and old offsets after ScrollView has handled the change.
        if(scrollListener != null)
        {
        	scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * viewIndex is used as the target y offset in pixels, with x fixed at 0; the scroll is posted
     * to run about 50 ms later.
     */
    public void scrollToDelayed(int viewIndex) {
        final int _viewIndex = viewIndex;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, _viewIndex);
            }
        }, 50);
    }

    /* (non-Javadoc)
     * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean bResult = super.dispatchTouchEvent(ev);
        return bResult;
    }
    
    /* (non-Javadoc)
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        	return super.onInterceptTouchEvent(ev);
   }
   
    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        try
        {
            // Expects the first child to be an ObservableScrollView2 whose first child is a
            // CachedTableLayout; any exception from this lookup lands in the catch.
            CachedTableLayout tableLayout = (CachedTableLayout) ((ObservableScrollView2) this.getChildAt(0)).getChildAt(0);
            
            if(ev.getAction() == MotionEvent.ACTION_MOVE)
            {
                if(tableLayout != null)
                {
                }
            }
            else if(ev.getAction() == MotionEvent.ACTION_UP)
            {
            }
        }
        catch(Exception e)
        {
            return super.onTouchEvent(ev); 
        }
       // The result is ScrollView's own handling of the event, whether or not the lookup succeeds.
       return super.onTouchEvent(ev);
   }
   
   /* (non-Javadoc)
    * @see android.view.ViewGroup#requestDisallowInterceptTouchEvent(boolean)
    */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
       super.requestDisallowInterceptTouchEvent(disallowIntercept);
   }
}
