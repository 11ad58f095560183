/*
 * Turns taps on RecyclerView rows into item-click callbacks, reads and migrates per-user
 * preference values, copies pages out of a row list, and builds a two-button message dialog. The
 * constructor builds a GestureDetector and registers it with the RecyclerView through an
 * item-touch listener, so each touch reaching the list passes through the detector; a single tap
 * is passed to the listener set later with setItemClickListener. The two preference readers share
 * one pattern: read the key prefixed with the current user id, and if it is empty, move the value
 * from an unprefixed key. The dialog selects buttons by index, with 0 meaning both, 1 the left and
 * 2 the right.
 */
package com.drateto.function.fondation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.plugin.ServiceLocator;
import storage.PreferenceStore;

import com.drateto.function.LayoutIds;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;

public class FondationTouchHelper {
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector = null;
    /**
     * Stays null until setItemClickListener is called; taps before that reach no callback.
     */
    private OnItemClickListener listener = null;
    private RecyclerView.SimpleOnItemTouchListener simpleOnItemTouchListener;
    private Context context;

    /**
     * Registers itself on the given RecyclerView right away, so one instance per list is enough,
     * and creating a second adds a second touch listener to the same list.
     */
    public FondationTouchHelper(Context applicationContext, RecyclerView v) {
        this.context = applicationContext;
        this.recyclerView = v;
        this.gestureDetector = new GestureDetector(applicationContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Finds the row under the tap point; a tap on empty space between or after rows
                // finds no child and falls through to the default handling.
                if(null != listener) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // The position is the child's layout position, which can differ from its
                        // adapter position while adapter changes are still pending.
                        listener.onItemClick(recyclerView.getChildLayoutPosition(child), child);
                        // Returning false keeps the touch from being intercepted, so the tapped
                        // row's own views still receive the event after the callback.
                        return false;
                    }
                }
                return super.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

        });
        this.simpleOnItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The detector sees every touch passed to the list; the list intercepts only when
                // the detector reports the event as consumed.
                if(gestureDetector.onTouchEvent(e)) return true;

                return false;
            }

        };
        v.addOnItemTouchListener(simpleOnItemTouchListener);
    }

    /**
     * Returns the per-user value, falling back to a value stored under the unprefixed key and then
     * to a fixed default, and writes the result back under the per-user key.
     */
    public static String getFsn(Context context){
        PreferenceStore ps = new PreferenceStore(context);
        ps.load();

        String userID = ServiceLocator.pluginApi.getUserId();
        String FSN = ps.getString(userID + "_FSN", "");

        if(TextUtils.isEmpty(FSN)){
            // The unprefixed key is removed once read, even when its value is empty, so this
            // migration runs at most once.
            if(ps.contains("FSN")){
                FSN = ps.getString("FSN", "00000000000000");
                ps.remove("FSN");
            }

            // Also covers an unprefixed value that was stored but empty.
            if(TextUtils.isEmpty(FSN)){
                FSN = "00000000000000";
            }

            // Written on every fallback path, so the next call finds a non-empty per-user value
            // and skips this whole block.
            ps.putString(userID + "_FSN", FSN);
        }

        return FSN;
    }

    /**
     * Unlike getFsn, no default is stored: with neither key present the result is an empty string
     * and the store is left unchanged.
     */
    public static String getFondationList(Context context){
        String userID = ServiceLocator.pluginApi.getUserId();
        PreferenceStore ps = new PreferenceStore(context);
        ps.load();
        String fsn = ps.getString(userID + "_FondationList", "");

        // Move an entry stored without the user prefix to the per-user key
        if(TextUtils.isEmpty(fsn)){
            // Read old data
            if(ps.contains("FondationList")){
                fsn = ps.getString("FondationList", "");
                if(!TextUtils.isEmpty(fsn)){
                    ps.putString(userID + "_FondationList", fsn);

                    // Delete old data
                    ps.remove("FondationList");
                }
            }
        }


        // Holds the migrated value, the per-user value, or an empty string.
        return fsn;
    }

    /**
     * Copies entries from index from up to but not including to; for example, from 10 and to 20
     * give the ten rows 10 through 19, while to at or below from gives an empty list.
     */
    public static ArrayList<String[]> subList(ArrayList<String[]> data, int from, int to, int sublistPageCount){
        ArrayList<String[]> subList = new ArrayList<>();

        int subListCounts = (to)-from;

        for (int i = 0; i < subListCounts; i++){
            // ArrayList.get throws IndexOutOfBoundsException when from is negative or to runs past
            // data.size().
            subList.add(data.get(from+i));
        }

        return subList;
    }


    /**
     * Replaces the button's background with a rectangle filled with the given color and outlined
     * by a 2-pixel stroke.
     */
    public static void setButtonBackground(Button btn, int color){
        GradientDrawable grad = new GradientDrawable();
        grad.setShape(GradientDrawable.RECTANGLE);
        grad.setStroke(2, Color.parseColor("#212628"));
        grad.setColor(color);
        btn.setBackground(grad);

    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Views are looked up in the constructor, so every setter can be called right after
     * construction, before show().
     */
    public static class FondationDialog extends Dialog{
        private Context context;
        private TextView messageView;
        private Button leftButton, rightButton;

        public FondationDialog(@NonNull Context context) {
            super(context);
            this.context = context;
            initViews();
        }

        /**
         * Only hides buttons; no index shows a hidden button again, and indexes other than 0 to 2
         * change nothing.
         */
        public void setButtonsVisibility(int buttonIndex){
            switch (buttonIndex){
                case 0:
                    this.leftButton.setVisibility(View.GONE);
                    this.rightButton.setVisibility(View.GONE);
                    break;

                case 1:
                    this.leftButton.setVisibility(View.GONE);
                    break;

                case 2:
                    this.rightButton.setVisibility(View.GONE);
                    break;

                default:break;
            }
        }

        public void initViews(){
            // A fully transparent window background lets the layout's own drawing form the visible
            // edge of the dialog.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            int padding = DisplayUtil.toPixels(context, 13);
            // Android requires window features to be requested before setContentView, so this
            // order must be kept.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(LayoutIds.fondation_dialog);

            this.messageView = findViewById(ViewIds.message);
            // The value computed as padding is also used as the text size in raw pixels, and the
            // buttons below share it.
            this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
            // The same value pads the message above and below, and the margin cast that follows
            // needs the message's parent to be a ConstraintLayout, otherwise it throws
            // ClassCastException.
            this.messageView.setPadding(0,
                    DisplayUtil.toPixels(context, 13),
                    0,
                    DisplayUtil.toPixels(context, 13));

            ((ConstraintLayout.LayoutParams) this.messageView.getLayoutParams()).leftMargin = DisplayUtil.toPixels(context, 13);

            this.leftButton = findViewById(ViewIds.left_button);
            this.leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
            // Both buttons get the same fixed height from DisplayUtil.toPixels(context, 28).
            this.leftButton.getLayoutParams().height = DisplayUtil.toPixels(context, 28);

            this.rightButton = findViewById(ViewIds.right_button);
            this.rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
            this.rightButton.getLayoutParams().height = DisplayUtil.toPixels(context, 28);


        }

        /** The confirming button is the left one, the cancelling one the right one. */
        public void setPositiveListener(View.OnClickListener listener) {
            setLeftClickListener(listener);
        }

        /**
         * Only a thin alias, so it replaces any listener set earlier through
         * setRightClickListener, and the reverse holds as well.
         */
        public void setNegativeListener(View.OnClickListener listener) {
            setRightClickListener(listener);
        }

        /**
         * Uses the same index scheme as the other button setters: 0 applies to both buttons, and
         * any other value changes nothing.
         */
        public void setButtonTextColor(int buttonIndex, int color) {
            if (buttonIndex == 0 || buttonIndex == 1) {
                this.leftButton.setTextColor(color);
            }
            if (buttonIndex == 0 || buttonIndex == 2) {
                this.rightButton.setTextColor(color);
            }
        }

        public void setLeftClickListener(View.OnClickListener listener) {
            this.leftButton.setOnClickListener(listener);
        }

        public void setRightClickListener(View.OnClickListener listener) {
            this.rightButton.setOnClickListener(listener);
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        /**
         * A plain color here replaces any drawable background the layout gave the buttons,
         * including one from setButtonBackground.
         */
        public void setButtonsBackgroundColor(int buttonIndex, int color){
            switch (buttonIndex){
                case 0:
                    this.leftButton.setBackgroundColor(color);
                    this.rightButton.setBackgroundColor(color);
                    break;

                case 1:
                    this.leftButton.setBackgroundColor(color);
                    break;

                case 2:
                    this.rightButton.setBackgroundColor(color);
                    break;

                default:break;
            }

        }

        /**
         * With index 0 both buttons get the same text.
         */
        public void setButtonsText(int buttonIndex, String text){

            switch (buttonIndex){
                case 0:
                    this.leftButton.setText(text);
                    this.rightButton.setText(text);
                    break;

                case 1:
                    this.leftButton.setText(text);
                    break;

                case 2:
                    this.rightButton.setText(text);
                    break;

                 default:break;
            }
        }

        public void setMessage(String msg){
            this.messageView.setText(msg);
        }


        @Override
        public void show() {
            super.show();
            Window window = this.getWindow();
            // Has to run after super.show(), since the decor view only has window layout params
            // once it has been added; for example, a 1080-pixel-wide screen gives a 756-pixel
            // dialog, and updateViewLayout applies the width.
            window.getDecorView().getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(context)*.7);
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
        }
    }

    /**
     * Receives the layout position of the tapped row together with the row view itself.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, View view);
    }

    public interface LongPressAction {
    }
}
