/*
 * Lays its children out as a grid of equal square cells, five per row, with a fixed gap before
 * each column and row. On every touch-down it records the child under the finger in a shared
 * DragTarget and sets that object as its own tag; touch-up clears it. Touches are never
 * intercepted. A caller can pass the target to startDrag, which hands the child to the Dragger set
 * through setDragger, and onDrop forwards the result to a drop target that is itself a
 * DragHandler.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import drag.DragHandler;
import drag.Dragger;

public class CellLayout extends FrameLayout implements DragHandler{
   
    private final String tag = "CellLayout";
   
    private final boolean dragEnabled = false;
   
    private Rect hitRect;
   
    private DragTarget dragTarget;
   
    /**
     * Gap in pixels between cells and at the edges; setPadding replaces it.
     */
    private int spacing = 10;
   
    private int cellSize;
   
    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hitRect = new Rect();
       
        dragTarget = new DragTarget();
    }
   
    private View draggedView;
   
    private Dragger dragger;
   
    public void startDrag(DragTarget target) {
        this.draggedView = target.view;
        // setDragger must have been called first. The child's own tag is passed as the drag
        // payload.
        this.dragger.startDrag(draggedView, this, target.view.getTag(), 0);
        invalidate();
    }
   
    @Override
    public void onDrop(View dropTarget, boolean success) {
        if(dropTarget != null && dropTarget instanceof DragHandler) {
            ((DragHandler)dropTarget).onDrop(draggedView, success);
        }
        // Cleared after forwarding, so each drop is reported once per startDrag.
        draggedView = null;
    }
   
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        final DragTarget target = this.dragTarget;
        boolean hit = false;
        if(action == MotionEvent.ACTION_DOWN) {
           
            Rect hitRect = this.hitRect;
            int x = (int)ev.getX();
            int y = (int)ev.getY();
           
            int count = getChildCount();
           
            // Every child is checked, so where hit rects overlap, the last child in order wins.
            for(int i=0; i<count; i++) {
                View child = getChildAt(i);
                child.getHitRect(hitRect);
               
                if(hitRect.contains(x, y)) {
                    target.view = child;
                    hit = true;
                }
            }
            if(hit == false) target.view = null;
            setTag(target);
        }
        else if(action == MotionEvent.ACTION_UP){
           
            target.view = null;
            setTag(target);
        }
        // Returning false leaves every event with the children; this method only records the
        // touched child.
        return false;
    }
   
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
       
        for(int i=0; i<count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
           
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
           
            // five cells per row, separated by the spacing
            int column = i % 5;
            int row = i / 5;
           
            // Example: width 1080 and spacing 10 give cellSize 204. Child 7 is column 2, row 1, so
            // left = 3*10 + 2*204 = 438 and top = 2*10 + 204 = 224, ending at 642 and 428.
            left = ((column + 1) * spacing) + (column * cellSize);
            right = left + cellSize;
            top = ((row + 1) * spacing) + (row * cellSize);
            bottom = top + cellSize;
           
            child.layout(left, top, right,bottom);
        }
    }
   
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
       
        int count = getChildCount();
       
        // Six gaps span five columns: one at each edge and four between cells.
        cellSize = (width - (spacing * 6)) / 5;
       
        for(int i=0; i<count; i++) {
            View child = getChildAt(i);
           
            child.measure(MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.AT_MOST));
           
        }
        setMeasuredDimension(width, height);
    }
   
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
   
    public static class DragTarget {
        public View view;
    }

    public void setDragger(Dragger dragger) {
        this.dragger = dragger;
    }

    /**
     * Sets only the cell gap; it takes effect on the next measure and layout pass.
     */
    public void setPadding(int padding) {
        spacing = padding;
    }
}
