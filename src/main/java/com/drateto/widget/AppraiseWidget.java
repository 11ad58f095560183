/*
 * Builds a three-column comparison table: a title row with a left caption, a central total and a
 * right caption, above a ListView whose rows pair a left FaceWidget, a central label and a right
 * FaceWidget. Captions and row labels come from comma-separated config properties, colours come
 * from the current skin, and sizes come from dp defaults. buildView sizes the centre column from
 * the longest label and splits the remaining screen width between the two sides. It then hands the
 * sizes, colours and the two sets of per-row arrays to a RowAdapter. Setters only store values;
 * they reach the screen when refresh() tears down and rebuilds the whole view.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;
import java.util.List;

import skin.ThemeColors;

/**
 * Size fields hold pixels; the dp defaults below are converted in the constructor.
 */
public class AppraiseWidget extends LinearLayout {
    private Activity activity;
    private String[] titleTexts;
    private String[] rowTexts;
    private int titleTextSize;
    private int titleHeight;
    private int contentHeight;
    private int leftRightPadding;
    private int centerContentBGColor;
    private int contentBGColor;
    private int leftRightBGColor;
    private int leftRightTextColor;
    private int centerTitleTextColor;
    private int centerTitleBGColor;
   
    /**
     * Per-row data for the left faces, indexed like rowTexts; firstExtra is handed to the adapter
     * as each face's fill colour.
     */
    private int[] firstValues;
    private boolean[] firstFlags;
    private int[] firstExtra;
    private int firstColor;
    private int firstLineWidth;
   
    /**
     * Same layout as the first set, used for the right-hand faces.
     */
    private int[] secondValues;
    private boolean[] secondFlags;
    private int[] secondExtra;
    private int secondColor;
    private int secondLineWidth;
   
    /**
     * Shown in the centre title cell; it starts as "0" until setTotal is followed by refresh.
     */
    private String totalText;
   
    private RowAdapter adapter;
   
    private ListView listView;
   
    /**
     * Sizes are in dp and are converted to pixels through DisplayUtil.dpToPx; the background
     * default is an ARGB value used as is.
     */
    private final int defaultTextSize = 16;
    private final int defaultTitleHeight = 48;
    private final int defaultRowHeight = 48;
    private final int defaultPadding = 5;
    private final int defaultBgColor = 0xff30083a;
   
    private boolean refreshPending;
   
    private boolean initialized;
   
    public AppraiseWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public AppraiseWidget(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
       
        // The context must be an Activity, since the cast throws otherwise and its layout inflater
        // and config are used throughout.
        activity = (Activity) context;
       
        // Comma-separated, so "A,B,C" yields three captions; buildView reads indices 0, 1 and 2,
        // so at least three are needed.
        titleTexts = ConfigLoader.getConfig(activity).getProperty("APPRAISE_WIDGET_TITLE_TEXT").split(",");
       
        // The number of row labels fixes the list length and the size of every per-row array
        // allocated below.
        rowTexts = ConfigLoader.getConfig(activity).getProperty("APPRAISE_WIDGET_ROW_ITEM_TEXT").split(",");
       
        titleTextSize = DisplayUtil.dpToPx(activity, defaultTextSize);
        titleHeight = DisplayUtil.dpToPx(activity, defaultTitleHeight);
        contentHeight = DisplayUtil.dpToPx(activity, defaultRowHeight);
        leftRightPadding = DisplayUtil.dpToPx(activity, defaultPadding);
       
        //預設顏色
        centerContentBGColor = defaultBgColor;
        contentBGColor = SkinUtility.getSkinColor(ThemeColors.CONTENT_BG);
        leftRightBGColor = SkinUtility.getSkinColor(ThemeColors.SIDE_BG);
        leftRightTextColor = SkinUtility.getSkinColor(ThemeColors.TEXT);
        centerTitleTextColor = SkinUtility.getSkinColor(ThemeColors.TEXT);
        centerTitleBGColor = SkinUtility.getSkinColor(ThemeColors.CENTER_TITLE_BG);
       
       
        // Java fills these arrays with zeros and false, so until setFirstData is called the left
        // faces get value 0 and fill colour 0.
        firstValues = new int[rowTexts.length];
        firstFlags = new boolean[rowTexts.length];
        firstExtra = new int[rowTexts.length];
        firstColor = SkinUtility.getSkinColor(ThemeColors.STROKE);
        firstLineWidth = DisplayUtil.dpToPx(activity, 1);
       
        refreshPending = false;
       
        secondValues = new int[rowTexts.length];
        secondFlags = new boolean[rowTexts.length];
        secondExtra = new int[rowTexts.length];
        secondColor = SkinUtility.getSkinColor(ThemeColors.STROKE);
        secondLineWidth = DisplayUtil.dpToPx(activity, 1);
       
        initialized = true;
       
        totalText = "0";
       
        buildView();
    }
   
    private void buildView() {
        setOrientation(VERTICAL);
       
        // Inflated without attaching so it can be added explicitly; refresh clears it with
        // removeAllViews before this runs again.
        final View view = activity.getLayoutInflater().inflate(LayoutIds.appraise_widget_layout, this, false);
        addView(view);
       
        // The centre width is sized for the longest of titleTexts[1] and the row labels, counted
        // in characters.
        List<String> maxText = new ArrayList<String>();
        maxText.add(titleTexts[1]);
        int rowTextLength = rowTexts.length;
        for(int i=0; i < rowTextLength; i++)
            maxText.add(rowTexts[i]);
       
        //找出文字長度最長的個數，再將size拆開
        int max = 0;
        int maxTextSize = maxText.size();
        // Only character counts are compared. w then allows one titleTextSize per character plus
        // padding on both sides. Each side gets half of the remaining screen width minus one more
        // titleTextSize.
        for(int i=0; i<maxTextSize; i++) {
            if(maxText.get(i).length() > max)
                max = maxText.get(i).length();
        }
       
        //計算中間標題大小
        int w = max * titleTextSize + (leftRightPadding * 2);
       
        //計算左右大小
        int size = (int)((DisplayUtil.getScreenWidth(activity) - w) / 2f - titleTextSize);
       
        //調整標題
        final LinearLayout titleLayout = view.findViewById(IdRes2.title_layout);
        // Worked sizes: a longest label of 4 characters, titleTextSize 48 px and padding 15 px
        // give w = 4*48 + 2*15 = 222. On a 1080 px screen, each side then gets size = (1080 -
        // 222)/2 - 48 = 381 px.
        titleLayout.getLayoutParams().height = titleHeight;
       
        final TextView leftTitle = view.findViewById(IdRes2.title_left);
        leftTitle.setBackgroundColor(leftRightBGColor);
        // Side captions are fitted into the side width minus padding on both sides; only the two
        // sides get an explicit width here.
        DisplayUtil.setFitText(leftTitle, titleTexts[0],size - (leftRightPadding*2), titleTextSize);
        leftTitle.setTextColor(leftRightTextColor);
        leftTitle.getLayoutParams().width = size;
       
        final TextView centerTitle = view.findViewById(IdRes2.title_center);
        // The centre title shows totalText, fitted to w less the padding on both sides.
        DisplayUtil.setFitText(centerTitle, totalText, w - (leftRightPadding*2), titleTextSize);
        centerTitle.setTextColor(centerTitleTextColor);
        centerTitle.setBackgroundColor(centerTitleBGColor);
       
        final TextView rightTitle = view.findViewById(IdRes2.title_right);
        rightTitle.setBackgroundColor(leftRightBGColor);
        DisplayUtil.setFitText(rightTitle, titleTexts[2],size - (leftRightPadding*2), titleTextSize);
        rightTitle.setTextColor(leftRightTextColor);
       
        rightTitle.getLayoutParams().width = size;
       
        listView = (ListView)view.findViewById(IdRes2.listview);
       
        adapter = new RowAdapter();
        adapter.setRowTexts(rowTexts);
        // The list label size is fixed at 16 dp and does not follow setTitleTextSize.
        adapter.setTextSize(DisplayUtil.dpToPx(activity,16));
        // Must come after setTextSize, because setRowLayout subtracts the current text size from w
        // to get the centre label's fit width. List rows reuse titleHeight, while contentHeight
        // sizes only the side cells.
        adapter.setRowLayout(w, titleHeight);
        adapter.setLeftSize(size,contentHeight);
        adapter.setContentPadding(leftRightPadding);
        adapter.setCenterBGColor(centerContentBGColor);
       
        // The adapter keeps these array references. Each array must hold at least rowTexts.length
        // entries, because getView indexes them by position.
        adapter.setLeftData(firstValues, firstFlags, firstExtra, firstColor, firstLineWidth);
        adapter.setRightData(secondValues, secondFlags, secondExtra, secondColor, secondLineWidth);
       
        // A cache colour hint of 0 tells ListView its background is not a solid colour, so
        // scrolling rows are not painted with a fixed colour.
        listView.setCacheColorHint(0);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(contentBGColor);
    }
   
    /**
     * Discards the inflated tree, list and adapter and builds new ones from the current fields. A
     * ListView obtained earlier from getAppraiseListView is no longer the one shown.
     */
    public void refresh() {
        removeAllViews();
        buildView();
    }
   
    /**
     * Stores the left-face arrays without copying them; nothing is redrawn until refresh().
     */
    public void setFirstData(int[] firstValues, boolean[] firstFlags, int[] firstExtra, int firstColor, int firstLineWidth) {
        this.firstValues = firstValues;
        this.firstFlags = firstFlags;
        this.firstExtra = firstExtra;
        this.firstColor = firstColor;
        this.firstLineWidth = firstLineWidth;
    }
   
    /**
     * Counterpart of setFirstData for the right faces.
     */
    public void setSecondData(int[] secondValues, boolean[] secondFlags, int[] secondExtra, int secondColor, int secondLineWidth) {
        this.secondValues = secondValues;
        this.secondFlags = secondFlags;
        this.secondExtra = secondExtra;
        this.secondColor = secondColor;
        this.secondLineWidth = secondLineWidth;
    }
   
    /**
     * Returns the list from the most recent build; refresh replaces it.
     */
    public ListView getAppraiseListView() {
        return listView;
    }

    public void setCenterContentBGColor(int centerContentBGColor) {
        this.centerContentBGColor = centerContentBGColor;
    }

    public void setCenterTitleBGColor(int centerTitleBGColor) {
        this.centerTitleBGColor = centerTitleBGColor;
    }

    public void setCenterTitleTextColor(int centerTitleTextColor) {
        this.centerTitleTextColor = centerTitleTextColor;
    }

    public void setContentBGColor(int contentBGColor) {
        this.contentBGColor = contentBGColor;
    }

    /**
     * Pixel height of the side cells in each row; it is applied on refresh.
     */
    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public void setLeftRightBGColor(int leftRightBGColor) {
        this.leftRightBGColor = leftRightBGColor;
    }

    /**
     * Changes the centre width w and the fit width of every caption on the next refresh.
     */
    public void setLeftRightPadding(int leftRightPadding) {
        this.leftRightPadding = leftRightPadding;
    }

    public void setLeftRightTitleTextColor(int leftRightTextColor) {
        this.leftRightTextColor = leftRightTextColor;
    }

    /**
     * The per-row arrays are not resized here, so the arrays given to setFirstData and
     * setSecondData must cover the new label count before refresh.
     */
    public void setRowItemText(String[] rowItemText) {
        rowTexts = rowItemText;
    }

    /**
     * Sets both the title row height and each list row height on the next build.
     */
    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    public void setTitleText(String[] titleText) {
        this.titleTexts = titleText;
    }

    /**
     * Affects the title text and, through w and size, every column width; list labels keep their
     * fixed size.
     */
    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setTotal(String total) {
        this.totalText = total;
    }

    /**
     * Binds one row per label. All sizing and data arrive through setters, which buildView calls
     * before attaching the adapter to the list.
     */
    private class RowAdapter extends BaseAdapter {
       
        private int count = 0;

        private String[] rowTexts;
       
        private int[] leftValues;
        private boolean[] leftFlags;
        private int[] leftFillColors;
       
        private int[] rightValues;
        private boolean[] rightFlags;
        private int[] rightFillColors;
       
        /**
         * Width in pixels that the centre label is fitted into, derived in setRowLayout.
         */
        private int centerOffset=0;
       
        private int rowHeight=0;
       
        private int sideWidth=0;
       
        private int sideHeight=0;
       
        private int textSize = 0;
       
        private int contentPadding = 0;
       
        private int centerBGColor = 0;
       
        private int leftStrokeColor = 0;
       
        private int rightStrokeColor = 0;
       
        private int rightStrokeWidth = 0;
       
        private int leftStrokeWidth = 0;
       
        public void setCenterBGColor(int color) {
            centerBGColor = color;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        /**
         * Sets count from the label array. getCount reports 0 until this has been called.
         */
        public void setRowTexts(String[] rowTexts) {
            this.rowTexts = rowTexts;
            this.count = rowTexts.length;
        }
       
        public void setLeftData(int[] values, boolean[] flags, int[] fillColors, int strokeColor, int strokeWidth) {
            this.leftValues = values;
            this.leftFlags = flags;
            this.leftFillColors = fillColors;
            this.leftStrokeColor = strokeColor;
            this.leftStrokeWidth = strokeWidth;
        }
       
        public void setLeftSize(int width, int height) {
            this.sideWidth = width;
            this.sideHeight = height;
        }
       
        public void setContentPadding(int padding) {
            contentPadding = padding;
        }
       
        public void setRightData(int values[], boolean[] flags, int[] fillColors, int strokeColor, int strokeWidth) {
            this.rightValues = values;
            this.rightFlags = flags;
            this.rightFillColors = fillColors;
            this.rightStrokeColor = strokeColor;
            this.rightStrokeWidth = strokeWidth;
        }

        @Override
        public int getCount() {
            return rowTexts == null ? 0 : count;
        }

        @Override
        public Object getItem(int index) {
            // Items are just their positions; the row data lives in the parallel arrays.
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View conv, ViewGroup parent) {
            final ViewHolder holder;
           
            // Layout sizes and centre label styling are applied once, when a row view is inflated.
            // Recycled rows keep them and reach their children through the ViewHolder tag.
            if(conv == null) {
                holder = new ViewHolder();
               
                conv = activity.getLayoutInflater().inflate(LayoutIds.item_appraise, parent, false);
               
                //row
                conv.getLayoutParams().height = rowHeight;
               
                //left
                conv.findViewById(IdRes2.content_left_layout).getLayoutParams().width = sideWidth;
                conv.findViewById(IdRes2.content_left_layout).getLayoutParams().height = sideHeight;
               
                holder.leftFace = (FaceWidget)conv.findViewById(IdRes2.content_left);
                holder.leftFace.getLayoutParams().width = sideWidth;
                holder.leftFace.getLayoutParams().height = sideHeight;
                holder.leftFace.setFace(leftValues[position], Color.GREEN, Color.BLACK, sideWidth, sideHeight, 0, false, true);
               
                //center
                holder.center = (TextView)conv.findViewById(IdRes2.content_center);
                holder.center.getLayoutParams().height = rowHeight;
                holder.center.setBackgroundColor(centerBGColor);
                holder.center.setTextColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
                holder.center.setGravity(Gravity.CENTER);
               
                //right
                conv.findViewById(IdRes2.content_right_layout).getLayoutParams().width = sideWidth;
                conv.findViewById(IdRes2.content_right_layout).getLayoutParams().height = sideHeight;
               
                holder.rightFace = (FaceWidget)conv.findViewById(IdRes2.content_right);
                holder.rightFace.getLayoutParams().width = sideWidth;
                holder.rightFace.getLayoutParams().height = sideHeight;
                holder.rightFace.setFace(rightValues[position], Color.RED, Color.BLACK, sideWidth, sideHeight, 0, true, false);

                conv.setTag(holder);
            }
            else holder = (ViewHolder)conv.getTag();
            // Every bind, new or recycled, first sets both faces to fixed colours with zero sizes
            // and clears the label. The lines below then set the faces again with this position's
            // value, fill colour, stroke, size and flag.
            holder.leftFace.setFace(leftValues[position], Color.GREEN, Color.BLACK, 0,0,0, false, true);
            holder.center.setText("");
            holder.rightFace.setFace(rightValues[position], Color.RED, Color.BLACK, 0,0,0,true, false);
           
            // The two faces differ in the last argument, which is true for the left face and false
            // for the right.
            holder.leftFace.setFace(leftValues[position], leftFillColors[position], leftStrokeColor, sideWidth, sideHeight, leftStrokeWidth, leftFlags[position], true);
            DisplayUtil.setFitText(holder.center, rowTexts[position], centerOffset, textSize);
            holder.rightFace.setFace(rightValues[position],  rightFillColors[position], rightStrokeColor, sideWidth, sideHeight, rightStrokeWidth, rightFlags[position], false);
           
            return conv;
        }
       
        public void setRowLayout(int w, int h) {
            // Example: w 222 and textSize 48 give the centre label a fit width of 174 px.
            centerOffset = w - textSize;
            rowHeight = h;
        }
    }
   
    private class ViewHolder {
        FaceWidget leftFace;
        TextView center;
        FaceWidget rightFace;
    }
}
