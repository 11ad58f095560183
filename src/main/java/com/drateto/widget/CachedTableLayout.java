/*
 * Tracks scrolling for a table nested in a horizontal scroll view inside a vertical one. Each
 * computeScroll pass compares both offsets with the ones saved on the previous pass and calls
 * finishScroll once neither has moved.
 */
package com.drateto.widget;

import android.widget.TableLayout;

import java.util.HashMap;

public class CachedTableLayout extends TableLayout {
    private int isLimited;
    public boolean scrolling;
    int scrollX;
    int scrollY;

    /**
     * Static, so the instance setter below changes it for every table at once.
     */
    public static boolean updateRightAway = true;

    public void finishScroll() {
        if (!scrolling)
            return;
        if (getChildCount() > 0 ){
            throw null;
        }
        else
            scrolling = false;
    }

    @Override
    public void computeScroll() {
        // Both casts throw ClassCastException unless the parent and grandparent are of these view
        // types.
        ObservableScrollView2 horizontalScroll = (ObservableScrollView2)getParent();
        ObservableScrollView verticalScroll = (ObservableScrollView)horizontalScroll.getParent() ;
        int disX=Math.abs(horizontalScroll.getScrollX()-scrollX);
        int disY=Math.abs(verticalScroll.getScrollY()-scrollY);
        // both scroll positions unchanged since the last pass: scrolling has stopped
        if(disX<1 && disY<1)
            finishScroll();
         // Saved after the check, so the next pass compares against this pass's offsets.
         scrollX=horizontalScroll.getScrollX();
         scrollY=verticalScroll.getScrollY();
    }

    public HashMap<String, String[]> getCacheMap() {
        throw null;
    }

    public int getIsLimited() {
        return isLimited;
    }

    public void setIsLimited(int isLimited) {
        this.isLimited = isLimited;
    }

    public void setUpdateRightAway(boolean fUpdate) {
        updateRightAway = fUpdate;
    }

    protected CachedTableLayout() {
        super(null);
    }
}
