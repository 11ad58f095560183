/*
 * Holds the views of one list row. The footer constructor fills three text lines from
 * configuration for view type 2. The item constructor sizes, spaces and colors a stock tile and
 * adds its own SmallNcView chart. For each stock, bindItem sets the name and code, then picks
 * name, background and price colors from market code, status and change flag. It also shows an
 * error state or the voice icon and starts one-shot fade animations. refreshChart redraws only the
 * chart. Taps and long presses are passed to the DiagramItemListener with the position kept from
 * the last bindItem call.
 */
package app.alert.diagram;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.AnimRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.GraphView;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SmallNcView;

import intent.AccessChecker;
import intent.DelayHintUtil;
import intent.StockSubscriber;
import listholder.BaseViewHolder;
import listmodel.ListItem;
import skin.ColorKeys;

public class DiagramViewHolder extends BaseViewHolder implements View.OnLongClickListener {
    /**
     * Background applied to the whole tile on every bind; title and body keep their own fixed
     * colors unless the change flag switches them.
     */
    private final int colorRoot = -10788508;
    private final int colorTitle=-14079187;
    private final int colorBody=-15657962;
    private DiagramItemListener listener;
    private Activity activity;

    private View rootView;
    private TextView patentText;
    private TextView delayMessageText;

    private int margin = 0;
    private float nameTextSize;
    private float codeTextSize;
    private float headerTextSize;
    private float priceTextSize;
    private float changeTextSize;
    private float rangeTextSize;
    private float errorTextSize;
    private float delayTextSize;
    private float spacing;
    private float graphRadius;

    private View titleView;
    private DratetoTextView stockNameText;
    private DratetoTextView stockCodeText;
    private LinearLayout statusLayout;
    private DratetoTextView priceText;
    private GraphView changeGraph;
    private DratetoTextView changePriceText;
    private DratetoTextView rangeText;
    private ImageView voiceIcon;
    private View underLine;
    private View bodyView;
    private LinearLayout diagramLayout;

    private DratetoTextView errorText;
    private DratetoTextView delayText;

    private ImageView dayTradeIcon;

    private KBar kBar;

    private SmallNcView chartView;

    /**
     * The adapter's shared alertState Bundle; a key equal to a stock code means that stock's delay
     * text should fade in once.
     */
    private Bundle pendingAnimations;

    /**
     * Index in the adapter's item list set by bindItem; click and long-click callbacks report this
     * value, not the adapter position.
     */
    private int itemPosition;

    /**
     * Used for the footer. Only view type 2 touches any view; any other type yields a holder with
     * no fields set.
     */
    public DiagramViewHolder(View view, Activity activity, int viewType, Boolean hasMessage) {
        super(view);

        if (viewType == 2) {
            view.findViewById(IdRes2.notification_patent_layout).setBackgroundColor(0);

            patentText = view.findViewById(IdRes2.notification_patent_text);
            // Each text comes from ConfigLoader with an empty fallback, so a missing property
            // leaves that line blank.
            patentText.setText(ConfigLoader.getInstance(activity).getProperty("PERSONAL_MESSAGE_PATENT_1", ""));
            patentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 12));

            TextView hint = view.findViewById(IdRes2.hint_message);
            hint.setText(ConfigLoader.getInstance(activity).getProperty("SWIPE_HINT", ""));
            hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 12));

            delayMessageText = view.findViewById(IdRes2.delay_message);
            delayMessageText.setBackgroundColor(0);
            delayMessageText.setText(ConfigLoader.getInstance(activity).getProperty("DELAY_MESSAGE",""));
            delayMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 12));

            // hasMessage comes from the adapter's hasFooter when the holder is created, so later
            // changes show only after a new footer holder is made.
            if (hasMessage) {
                delayMessageText.setVisibility(View.VISIBLE);
            }
            else {
                delayMessageText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used for stock tiles. The listener receives click and voice events, and pendingAnimations
     * may be null, in which case bindItem skips the delay fade.
     */
    public DiagramViewHolder(View view, Activity activity, DiagramItemListener listener, Bundle pendingAnimations) {
        super(view);
        this.listener = listener;
        this.activity = activity;
        this.pendingAnimations = pendingAnimations;

        margin = DisplayUtil.toPixels(activity,1);
        // Clamped to at least one pixel so the offsets between title, body, delay text and chart
        // never round down to zero.
        if (margin < 1) margin = 1;

        nameTextSize = DisplayUtil.toPixels(activity, 17);

        codeTextSize = DisplayUtil.toPixels(activity,13);

        headerTextSize = DisplayUtil.toPixels(activity,12);

        priceTextSize = DisplayUtil.toPixels(activity,32);

        changeTextSize = DisplayUtil.toPixels(activity,17);

        rangeTextSize = DisplayUtil.toPixels(activity,17);

        errorTextSize = DisplayUtil.toPixels(activity,17);

        delayTextSize = DisplayUtil.toPixels(activity,17);

        graphRadius = DisplayUtil.toPixels(activity,5);
        spacing = DisplayUtil.toPixels(activity,2);

        rootView = view;
        rootView.setOnLongClickListener(this);

        titleView = view.findViewById(IdRes2.item_finance_grid_title);

        stockNameText = view.findViewById(IdRes2.item_finance_grid_stock_name);
        stockCodeText = view.findViewById(IdRes2.item_finance_grid_stock_code);
        statusLayout = view.findViewById(IdRes2.item_finance_grid_stock_status);
        priceText = view.findViewById(IdRes2.item_finance_grid_stock_price);

        changeGraph = view.findViewById(IdRes2.item_finance_grid_stock_change_status);
        changePriceText = view.findViewById(IdRes2.item_finance_grid_stock_change_price);
        rangeText = view.findViewById(IdRes2.item_finance_grid_stock_range);
        voiceIcon = view.findViewById(IdRes2.item_finance_grid_stock_voice);
        underLine = view.findViewById(IdRes2.item_finance_grid_under_line);
        bodyView = view.findViewById(IdRes2.item_finance_grid_body);
        diagramLayout = view.findViewById(IdRes2.diagram_layout);

        errorText = view.findViewById(IdRes2.item_finance_grid_error);
        delayText = view.findViewById(IdRes2.item_finance_grid_delay);

        dayTradeIcon = view.findViewById(IdRes2.daytrade_icon);
        // Sets width and height to the same converted size through chained assignment, before the
        // first layout.
        dayTradeIcon.getLayoutParams().width = dayTradeIcon.getLayoutParams().height = DisplayUtil.toPixels(activity, 10);

        kBar = view.findViewById(IdRes2.view_kbar);

        // Each of these casts needs the layout parents to give MarginLayoutParams. The error text
        // gets five margins of horizontal inset, and the other views are offset by a single margin
        // on the listed sides.
        ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        titleLayoutParams.setMargins(margin, margin, 0, 0);
        titleView.setLayoutParams(titleLayoutParams);

        ViewGroup.MarginLayoutParams delayLayoutParams = (ViewGroup.MarginLayoutParams) delayText.getLayoutParams();
        delayLayoutParams.setMargins(0, margin, margin, 0);
        delayText.setLayoutParams(delayLayoutParams);

        ViewGroup.MarginLayoutParams bodyLayoutParams = (ViewGroup.MarginLayoutParams) bodyView.getLayoutParams();
        bodyLayoutParams.setMargins(margin, 0, 0, margin);
        bodyView.setLayoutParams(bodyLayoutParams);

        ViewGroup.MarginLayoutParams errorLayoutParams = (ViewGroup.MarginLayoutParams) errorText.getLayoutParams();
        errorLayoutParams.setMargins(margin*5, 0,margin*5, margin);
        errorText.setLayoutParams(errorLayoutParams);

        ViewGroup.MarginLayoutParams chartLayoutParams = (ViewGroup.MarginLayoutParams) diagramLayout.getLayoutParams();
        chartLayoutParams.setMargins(0, margin, margin, margin);
        diagramLayout.setLayoutParams(chartLayoutParams);

        titleView.setBackgroundColor(colorTitle);

        bodyView.setBackgroundColor(colorBody);

        stockNameText.setTextColor(-1973791);
        stockNameText.setGravity(Gravity.LEFT);
        stockNameText.setTextSize(nameTextSize);

        stockCodeText.setTextColor(-6050126);
        stockCodeText.setTextSize(codeTextSize);

        priceText.setGravity(Gravity.CENTER);
        priceText.setTextSize(priceTextSize);

        changePriceText.setTextSize(changeTextSize);

        rangeText.setGravity(Gravity.LEFT);
        rangeText.setTextSize(rangeTextSize);

        errorText.setTextSize(errorTextSize);

        delayText.setTextSize(delayTextSize);

        changeGraph.setRadius(graphRadius);
        // One chart view is created per holder and reused on every bind; only its item and data
        // change.
        chartView = new SmallNcView(activity);
        diagramLayout.addView(chartView);

        // The default text applies when configuration has no ERROR_ITEM entry; bindItem replaces
        // it with the item's own error message when one exists.
        errorText.setText(ConfigLoader.getInstance(activity).getProperty("ERROR_ITEM", "無此商品或停止交易"));
        errorText.setTextColor(-65536);
        errorText.setGravity(Gravity.CENTER);

        delayText.setTextColor(-40448);

        delayText.setText(ConfigLoader.getInstance(activity).getProperty("DELAY_TEXT2", "延遲15分鐘"));

        errorText.setTextColor(-65536);
        errorText.setGravity(Gravity.CENTER);
    }

    /**
     * The adapter passes showAlert as showVoice. Nothing is drawn when the STKItem is null, but
     * itemPosition is still updated first.
     */
    public void bindItem(ListItem item, String marketCode, int position, boolean showVoice) {
        itemPosition = position;
        DiagramItem diagramItem = (DiagramItem)item;
        STKItem stkItem = diagramItem.item;

        if (stkItem == null || stockCodeText == null || stockNameText == null) {
            return;
        }

        stockCodeText.setText(stkItem.stockCode);
        if (stkItem.shortName != null) {
            // For market codes "11", "12" and "13" the name line repeats the stock code even when
            // a short name exists; without a short name, every market shows the code.
            if (stkItem.marketCode != null && (stkItem.marketCode.equals("11") || stkItem.marketCode.equals("12") ||stkItem.marketCode.equals("13"))) {
                stockNameText.setText(stkItem.stockCode);
            }
            else {
                stockNameText.setText(stkItem.shortName);
            }
        }
        else {
            stockNameText.setText(stkItem.stockCode);
        }

        chartView.setItem(stkItem);

        chartView.setSmallNCData(diagramItem.getChartData());

        chartView.invalidate();

        // For dual-market items, a delay fade still running stays visible and only an ended or
        // missing animation hides the text. Other items always lose the text and any animation.
        if (AppSettings.isDualMarketItem(stkItem)) {
            if (delayText.getAnimation() != null) {
                if (delayText.getAnimation().hasEnded()) {
                    delayText.setVisibility(View.INVISIBLE);
                    delayText.clearAnimation();
                }
            }
            else {
                delayText.setVisibility(View.INVISIBLE);
            }
        }
        else {
            delayText.setVisibility(View.INVISIBLE);
            delayText.clearAnimation();
        }

        if (stkItem.errorMessage == null) {
            stockNameText.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.VISIBLE);
            changeGraph.setVisibility(View.VISIBLE);
            rangeText.setVisibility(View.VISIBLE);
            changePriceText.setVisibility(View.VISIBLE);


            // Base name color: skin up color for market "05", skin down color for "04", and
            // -1973791 otherwise, including when the market code is null.
            int nameColor;
            if (stkItem.marketCode != null) {
                if (stkItem.marketCode.equals("05")) {
                    nameColor = SkinUtility.getSkinColor(ColorKeys.COLOR_UP);
                }
                else if (stkItem.marketCode.equals("04")) {
                    nameColor = SkinUtility.getSkinColor(ColorKeys.COLOR_DOWN);
                }
                else {
                    nameColor = -1973791;
                }
            }
            else {
                nameColor = -1973791;
            }

            // Stays true when the status code or flags 0x20/0x40 mark the item
            boolean isAbnormal = true;
            // A status code other than "0" colors the name -65536 and skips the flag check, so the
            // item counts as abnormal.
            if (stkItem.statusCode != null && stkItem.statusCode.equals("0") == false) {
                nameColor = -65536;
            }
            else {
                String mutual = stkItem.statusFlags;
                if (mutual != null && mutual.length() > 0) {
                    try {
                        // statusFlags is read as a decimal number. For example, "32" sets bit
                        // 0x20, giving the -65536 name color and keeping isAbnormal true. "1024"
                        // sets only 0x400 and clears isAbnormal. Text that does not parse also
                        // clears it and keeps the color chosen above.
                        long value = Long.parseLong(mutual);
                        if (((0x20 & value) > 0) || ((0x40 & value) > 0)) {
                            nameColor = -65536;
                        }
                        else {
                            if (((0x400 & value) > 0)){
                                // Bit 0x400 gives a separate name color that depends on
                                // AppSettings.isLandscapeAllowed.
                                nameColor = AppSettings.isLandscapeAllowed ? -1973791 : -256;
                            }
                            isAbnormal = false;
                        }

                    } catch (Exception ignore) {
                        isAbnormal = false;
                    }

                }
                else {
                    isAbnormal = false;
                }
            }
            stockNameText.setTextColor(nameColor);
            rootView.setBackgroundColor(colorRoot);
            changePriceText.setSTKItem(stkItem);
            changePriceText.setStkItemKey("UPDN_PRICE_LAND_GRID");
            int fontColor;
            // No change flag hides the arrow graph and shows "--" for both change and range. The
            // font color falls back to -1.
            if (stkItem.changeFlag == null) {
                changeGraph.setVisibility(View.INVISIBLE);
                changePriceText.setText("--");
                rangeText.setText("--");

                titleView.setBackgroundColor(colorTitle);
                bodyView.setBackgroundColor(colorBody);

                fontColor = -1;
            }
            else if (stkItem.changeFlag.equals("+") || stkItem.changeFlag.equals("*")) {
                changeGraph.setVisibility(View.VISIBLE);
                changeGraph.setType(GraphView.TYPE_FILL);

                changeGraph.setDirection(GraphView.DIRECTION_UP);
                changePriceText.setText(PriceFormatter.format(stkItem.marketCode, stkItem.changeValue));
                rangeText.setText(stkItem.changePercent);
                if (stkItem.changeFlag.equals("*")) {
                    if (isAbnormal) {
                        titleView.setBackgroundColor(colorTitle);
                    }
                    else {
                        titleView.setBackgroundColor(0xFFAF0000);
                    }
                    bodyView.setBackgroundColor(0xFF7B0000);
                }
                else {
                    titleView.setBackgroundColor(colorTitle);
                    bodyView.setBackgroundColor(colorBody);
                }

                fontColor = -65536;
            }
            else if (stkItem.changeFlag.equals("-") || stkItem.changeFlag.equals("/")) {
                changeGraph.setType(GraphView.TYPE_FILL);

                changeGraph.setVisibility(View.VISIBLE);
                changePriceText.getVisibility();
                changeGraph.setDirection(GraphView.DIRECTION_DOWN);
                changePriceText.setText(PriceFormatter.format(stkItem.marketCode, stkItem.changeValue));
                rangeText.setText(stkItem.changePercent);
                if (stkItem.changeFlag.equals("/")) {
                    if (isAbnormal) {
                        titleView.setBackgroundColor(colorTitle);
                    }
                    else {
                        titleView.setBackgroundColor(0xFF008400);
                    }
                    bodyView.setBackgroundColor(0xFF005900);
                }
                else {
                    titleView.setBackgroundColor(colorTitle);
                    bodyView.setBackgroundColor(colorBody);
                }

                fontColor = -16711936;
            }
            else if (stkItem.changeFlag.equals("=")) {
                changeGraph.setType(GraphView.TYPE_LINE);
                changeGraph.setVisibility(View.VISIBLE);
                changePriceText.setText("--");
                rangeText.setText("--");

                titleView.setBackgroundColor(colorTitle);
                bodyView.setBackgroundColor(colorBody);

                fontColor = 0xFFFFB600;
            }
            else {
                changeGraph.setVisibility(View.INVISIBLE);
                changePriceText.setText("--");
                rangeText.setText("--");

                titleView.setBackgroundColor(colorTitle);
                bodyView.setBackgroundColor(colorBody);

                fontColor = -1;
            }

            // A missing or "--" formatted price paints price, graph, change and range with -1
            // whatever the flag is.
            String text = PriceFormatter.format(stkItem.marketCode, stkItem.price);
            if (text == null || text.equals("--")) {
                priceText.setTextColor(-1);
                changeGraph.setColor(-1);

                changePriceText.setTextColor(-1);
                rangeText.setTextColor(-1);
            }
            else if (stkItem.changeFlag != null) {
                // "*" and "/" also force -1 text because those flags sit on the recolored body;
                // the remaining flags use the branch's font color.
                if (stkItem.changeFlag.equals("*") || stkItem.changeFlag.equals("/")) {
                    priceText.setTextColor(-1);
                    changeGraph.setColor(-1);

                    changePriceText.setTextColor(-1);
                    rangeText.setTextColor(-1);
                }
                else {
                    priceText.setTextColor(fontColor);
                    changeGraph.setColor(fontColor);

                    changePriceText.setTextColor(fontColor);
                    rangeText.setTextColor(fontColor);
                }
            }
            else {
                priceText.setTextColor(fontColor);
                changeGraph.setColor(fontColor);

                changePriceText.setTextColor(fontColor);
                rangeText.setTextColor(fontColor);
            }

            // "0", "-", "--" and null all display as "--". Only a real price binds the STKItem to
            // the price view with the "DEAL_LAND_GRID" key.
            if (text == null || text.equals("0") || text.equals("--") || text.equals("-")) {
                priceText.setText("--");
            }
            else {
                priceText.setText(text);
                priceText.setSTKItem(stkItem);
                priceText.setStkItemKey("DEAL_LAND_GRID");
            }

            // Hidden here and shown again only by the voice check below.
            voiceIcon.setVisibility(View.INVISIBLE);

            DelayHintUtil.showDelayHint(activity, stkItem, statusLayout, kBar, dayTradeIcon);
        }
        else {

            // Error state: everything except the title strip and error text is hidden, and the
            // item's error message replaces the default text.
            stockNameText.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.VISIBLE);
            rootView.setBackgroundColor(colorRoot);

            titleView.setBackgroundColor(colorTitle);
            bodyView.setBackgroundColor(colorBody);

            priceText.setVisibility(View.INVISIBLE);
            changePriceText.setVisibility(View.INVISIBLE);
            changeGraph.setVisibility(View.INVISIBLE);
            rangeText.setVisibility(View.INVISIBLE);
            voiceIcon.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.INVISIBLE);
            kBar.setVisibility(View.INVISIBLE);
            dayTradeIcon.setVisibility(View.INVISIBLE);

            errorText.setText(stkItem.errorMessage);
        }

        // The voice icon shows only when voice is enabled globally, the adapter passes showVoice,
        // and the stock is subscribed for the market code passed in; its image then follows
        // AppSettings.isHorizontal.
        if (AppSettings.voiceEnabled) {
            if (showVoice) {
                if (StockSubscriber.isSubscribed(activity, marketCode, stkItem.stockCode)) {
                    voiceIcon.setVisibility(View.VISIBLE);
                    voiceIcon.setImageResource(AppSettings.isHorizontal ? DrawableRes.ic_voice_on : DrawableRes.ic_voice_off);
                }
                else {
                    voiceIcon.setVisibility(View.INVISIBLE);
                }
            }
            else {
                voiceIcon.setVisibility(View.INVISIBLE);
            }
        }
        else {
            voiceIcon.setVisibility(View.INVISIBLE);
        }

        stockNameText.invalidate();
        stockCodeText.invalidate();
        priceText.invalidate();
        changePriceText.invalidate();
        rangeText.invalidate();
        changeGraph.invalidate();
        errorText.invalidate();

        // The underline is hidden on every bind. A "DEAL" key in the item's pendingBundle is
        // removed before the fade starts, so each deal mark animates once.
        underLine.setVisibility(View.INVISIBLE);
        if (stkItem.pendingBundle != null && stkItem.pendingBundle.containsKey("DEAL")) {
            stkItem.pendingBundle.remove("DEAL");
            AccessChecker.playFadeInOut(activity, underLine, AnimRes.push_fade_in_out);
        }

        // Removing the stock code from the shared Bundle makes the delay-text fade play once per
        // saveAlertStates call. Clearing the old animation first restarts it instead of stacking.
        if (pendingAnimations != null && pendingAnimations.containsKey(stkItem.stockCode)) {
            pendingAnimations.remove(stkItem.stockCode);
            delayText.clearAnimation();

            AccessChecker.playFadeInOutV2(activity, delayText, AnimRes.push_fade_in_out_v2);
        }
    }

    /**
     * Used for partial binds; it updates only the chart's item and data and leaves texts, colors
     * and visibility as bindItem set them.
     */
    public void refreshChart(ListItem item) {
        DiagramItem diagramItem = (DiagramItem)item;
        STKItem stkItem = diagramItem.item;
        chartView.setItem(stkItem);
        chartView.setSmallNCData(diagramItem.getChartData());

        chartView.invalidate();
    }

    /**
     * Implemented by the adapter. Positions are the holder's stored itemPosition, before any
     * header adjustment.
     */
    public interface DiagramItemListener {
        void onItemClick(int position);
        void onVoiceClick(int position, ImageView voiceIcon);
    }

    /**
     * Long press is routed to the voice callback, and returning true consumes it so no tap is also
     * delivered.
     */
    @Override
    public boolean onLongClick(View v) {
        if(listener!= null) {
            listener.onVoiceClick(itemPosition, voiceIcon);
        }

        return true;
    }

    /**
     * Reports the stored itemPosition; a footer holder has no listener, so its taps do nothing.
     */
    @Override
    public void onClick(View v) {
        if (listener!= null) {
            listener.onItemClick(itemPosition);
        }
    }
}
