/*
 * Draws one row of a stock list as text columns, one per token in productData, taking each value
 * from a StockQuote or a SignalItem depending on functionTag. onDraw turns each token into text
 * through getSmartValue or getStockWinValue and picks its color through getColorForIndex or
 * getArrowText. It paints a limit-up or limit-down background behind the "d" column when that
 * column matches the STKItem's limit prices, then calls drawTimeBars. recordTime stores, per grid
 * code and token, when a field last changed, and drawTimeBars shades a strip under each column by
 * that age.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.SkinUtility;

import draw.StockDrawer;
import app.quote.StockQuote;
import app.signal.SignalItem;
import skin.ThemeColors;

/**
 * Must be created with an Activity context, since init casts the context to Activity to read the
 * screen size; setFunctionTag and setProductData must be called before the first draw because
 * onDraw dereferences both without a null check.
 */
public class NativeSmartChooseStockTextView extends View
{
    private final String tag = "NativeSmartChooseStockTextView";
    private final boolean debugMode = false;
    /**
     * Row height in dp, turned into pixels once in init as viewHeight, which is also the height of
     * every highlight rectangle and the bottom edge of the time bars.
     */
    private final int rowHeight = 48;
    /**
     * Text size in dp, turned into pixels in init and passed to StockDrawer.drawText for every
     * column.
     */
    private final int defaultTextSize = 18;
    /**
     * Ordered column tokens; the token at index i is drawn in column slot i - 1 and also picks its
     * value lookup, its color rule and its time bar.
     */
    private String[] productData;
    private Context context;
    private Paint paint;
    private Paint highlightPaint = new Paint();
    /**
     * Pixel geometry set in init: columnWidth is a quarter of the screen width, and both margins
     * inset each column's text and rectangles by 5 dp.
     */
    private int columnWidth, textSize, leftMargin, rightMargin, gravity, viewHeight;
    private STKItem stkItem;
    /**
     * Value source when functionTag is "SmartChooseStock"; getColorForIndex reads from it in every
     * mode.
     */
    private StockQuote smartObjectItem;
    /**
     * Value source for every other functionTag value.
     */
    private SignalItem stockWinObjectItem;
    private String functionTag;
    /**
     * When true, getSmartValue returns an empty string for v, m, chg, chgp, cv and d, which onDraw
     * then shows as "--".
     */
    private boolean sourceFlag = false;

    //時間差
    private Bundle timeBundle;
    /**
     * timeBundle maps a grid code to a Bundle of tokens, and each token to its own Bundle holding
     * that token's update time in milliseconds; stockBundle and itemBundle are scratch pointers
     * shared by recordTime and drawTimeBars, and each call repoints them at the Bundles it is
     * working on.
     */
    private Bundle stockBundle;
    private Bundle itemBundle;
    private int timeout = 1500; //色條淡出的總時間（毫秒）
    /**
     * Milliseconds per fade step, derived from timeout in init.
     */
    private int interval ;
    /**
     * Bar shades indexed by fade step; the first five share one RGB value with rising alpha and
     * the last is fully transparent.
     */
    private int[] colors;
    /**
     * Bar thickness in pixels, scaled from the screen size in init.
     */
    private int barHeight;


    // Constructor
    public NativeSmartChooseStockTextView(Context context,
                                          AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);

    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Antialiasing is set again on every draw because drawTimeBars calls reset() on this same
        // Paint at the end of the previous draw.
        paint.setAntiAlias(true);

        // Column i spans x from (i - 1) * columnWidth + leftMargin to i * columnWidth -
        // rightMargin, so index 0 lies left of the view's origin and index 1 starts at x =
        // leftMargin; with columnWidth 270, index 2 spans 270 + leftMargin to 540 - rightMargin.
        for (int i=0;i < productData.length; i++)
        {
            // Only the exact tag "SmartChooseStock" selects the StockQuote; any other tag reads
            // from the SignalItem.
            String displayTemp;
            //智慧選股資料
            if(functionTag.equals("SmartChooseStock"))
                displayTemp = getSmartValue(productData[i]);
            else//股市贏家資料
                displayTemp = getStockWinValue(productData[i]);

            // Null or empty values, including the blanks getSmartValue returns under sourceFlag,
            // show as "--" in the normal color.
            if (TextUtils.isEmpty(displayTemp))
            {
                paint.setColor(SkinUtility.getSkinColor(ThemeColors.NORMAL_COLOR));
                displayTemp = "--";
            }
            else
            {
                // Tokens a7 to a13 are drawn as runs of arrows whose color comes from
                // getArrowText; every other token gets its color from getColorForIndex, which for
                // some tokens looks at the change value rather than this column's text.
                if ( ! productData[i].equals("a7") &&
                        ! productData[i].equals("a8") &&
                        ! productData[i].equals("a9") &&
                        ! productData[i].equals("a10") &&
                        ! productData[i].equals("a11") &&
                        ! productData[i].equals("a12") && !productData[i].equals("a13"))
                    paint.setColor(SkinUtility.getSkinColor(getColorForIndex(i)));
                else if (displayTemp.equals("--"))
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.NORMAL_COLOR));
                else
                {

                    // getArrowText replaces the text and usually sets paint's color; a value that
                    // is not an integer (after the one-letter prefix for a7 to a9) throws
                    // NumberFormatException out of onDraw.
                    displayTemp = getArrowText(displayTemp, productData[i]);
                }
            }

            // The match is textual: the displayed string must equal the STKItem's limit price
            // formatted for its market type exactly.
            if (stkItem != null && productData[i].equals("d"))
            {
                if (stkItem.limitUpPrice != null &&
                        PriceFormatter.formatPrice(stkItem.marketType, stkItem.limitUpPrice).equals(displayTemp))
                {
                    // Overrides the color chosen above; the background rectangle is drawn before
                    // the text so the text stays on top.
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.HIGHLIGHT_TEXT_COLOR));

                    highlightPaint.setColor(SkinUtility.getSkinColor(ThemeColors.UP_LIMIT_BG_COLOR));
                    canvas.drawRect((i - 1) * columnWidth + leftMargin, 0, i * columnWidth - rightMargin, viewHeight, highlightPaint);
                }
                else if (stkItem.limitDownPrice != null &&
                        PriceFormatter.formatPrice(stkItem.marketType, stkItem.limitDownPrice).equals(displayTemp))
                {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.HIGHLIGHT_TEXT_COLOR));

                    highlightPaint.setColor(SkinUtility.getSkinColor(ThemeColors.DOWN_LIMIT_BG_COLOR));
                    canvas.drawRect((i - 1) * columnWidth + leftMargin, 0, i * columnWidth - rightMargin, viewHeight, highlightPaint);
                }
            }

            // Drawn after any highlight rectangle, within the same column bounds.
            StockDrawer.drawText(context, (i - 1) * columnWidth + leftMargin, 0, i * columnWidth - rightMargin, viewHeight, canvas, textSize, paint, displayTemp, gravity);
        }

        // Bars come after every column's text, so they cover the bottom barHeight pixels of each
        // column.
        drawTimeBars(canvas);
    }

    //股市贏家回傳的資料
    private String getStockWinValue(String productCode)
    {
        // Stays "--" when no SignalItem is set or the token has no case, such as a19 or a20; a
        // matched getter's return, even null or empty, is passed back as is.
        String value = "--";
        if(stockWinObjectItem != null) {
            switch (productCode) {
                case "n":
                    // get stock name
                    value = stockWinObjectItem.getName();
                    break;
                case "c":
                    value = stockWinObjectItem.getCode();
                    break;
                case "chgp":
                    value = stockWinObjectItem.getChangePercent();
                    break;
                case "a1":
                    value = stockWinObjectItem.getA1();
                    break;
                case "a2":
                    value = stockWinObjectItem.getA2();
                    break;
                case "a3":
                    value = stockWinObjectItem.getA3();
                    break;
                case "a4":
                    value = stockWinObjectItem.getA4();
                    break;
                case "a5":
                    value = stockWinObjectItem.getA5();
                    break;
                case "a6":
                    value = stockWinObjectItem.getA6();
                    break;
                case "a7":
                    value = stockWinObjectItem.getA7();
                    break;
                case "a8":
                    value = stockWinObjectItem.getA8();
                    break;
                case "a9":
                    value = stockWinObjectItem.getA9();
                    break;
                case "a10":
                    value = stockWinObjectItem.getA10();
                    break;
                case "a11":
                    value = stockWinObjectItem.getA11();
                    break;
                case "a12":
                    value = stockWinObjectItem.getA12();
                    break;
                case "a13":
                    value = stockWinObjectItem.getA13();
                    break;
                case "a14":
                    value = stockWinObjectItem.getA14();
                    break;
                case "a15":
                    value = stockWinObjectItem.getA15();
                    break;
                case "a16":
                    value = stockWinObjectItem.getA16();
                    break;
                case "a17":
                    value = stockWinObjectItem.getA17();
                    break;
                case "a18":
                    value = stockWinObjectItem.getA18();
                    break;
                case "a21":
                    value = stockWinObjectItem.getA21();
                    break;
                case "a22":
                    value = stockWinObjectItem.getA22();
                    break;
                case "a23":
                    value = stockWinObjectItem.getA23();
                    break;
                case "a24":
                    value = stockWinObjectItem.getA24();
                    break;
                case "a25":
                    value = stockWinObjectItem.getA25();
                    break;
                case "a26":
                    value = stockWinObjectItem.getA26();
                    break;
                case "a27":
                    value = stockWinObjectItem.getA27();
                    break;
                case "a28":
                    value = stockWinObjectItem.getA28();
                    break;
                case "a29":
                    value = stockWinObjectItem.getA29();
                    break;
                case "a30":
                    value = stockWinObjectItem.getA30();
                    break;
                case "a31":
                    value = stockWinObjectItem.getA31();
                    break;
                case "a32":
                    value = stockWinObjectItem.getA32();
                    break;
                case "a33":
                    value = stockWinObjectItem.getA33();
                    break;
            }
        }
        return value;
    }


    //智慧選股回傳的資料
    private String getSmartValue(String productCode)
    {

        // Same contract as getStockWinValue: "--" for a missing StockQuote or an unknown token,
        // otherwise the getter's value as is.
        String value;
        value = "--";
        if(smartObjectItem != null) {
            switch (productCode) {
                case "c":
                    value = smartObjectItem.getCode();
                    break;
                case "n":
                    // get stock name
                    value = smartObjectItem.getName();
                    break;
                case "v":
                    // An empty string rather than "--", so onDraw's empty check catches it;
                    // getColorForIndex treats an empty chg as upward.
                    value = (sourceFlag) ? "" : smartObjectItem.getVolume();
                    break;
                case "m":
                    value = (sourceFlag) ? "" : smartObjectItem.getMarket();
                    break;
                case "chg":
                    value = (sourceFlag) ? "" : smartObjectItem.getChange();
                    break;
                case "chg10":
                    value = smartObjectItem.getChange10();
                    break;
                case "chgp":
                    value = (sourceFlag) ? "" : smartObjectItem.getChangePercent();
                    break;
                case "chgp10":
                    value = smartObjectItem.getChangePercent10();
                    break;
                case "mchgp":
                    value = smartObjectItem.getMonthChangePercent();
                    break;
                case "ir":
                    value = smartObjectItem.getIndexRate();
                    break;
                case "iv":
                    value = smartObjectItem.getIndexValue();
                    break;
                case "iv10":
                    value = smartObjectItem.getIndexValue10();
                    break;
                case "net":
                    value = smartObjectItem.getNet();
                    break;
                case "cv":
                    value = (sourceFlag) ? "" : smartObjectItem.getCurrentValue();
                    break;
                case "mgr":
                    value = smartObjectItem.getMarketGrowthRate();
                    break;
                case "mr":
                    value = smartObjectItem.getMarketRate();
                    break;
                case "ygr":
                    value = smartObjectItem.getYearGrowthRate();
                    break;
                case "yr":
                    value = smartObjectItem.getYearRate();
                    break;
                case "r1":
                    value = smartObjectItem.getRatio1();
                    break;
                case "r2":
                    value = smartObjectItem.getRatio2();
                    break;
                case "r3":
                    value = smartObjectItem.getRatio3();
                    break;
                case "r4":
                    value = smartObjectItem.getRatio4();
                    break;
                case "r5":
                    value = smartObjectItem.getRatio5();
                    break;
                case "r":
                    value = smartObjectItem.getRatio();
                    break;
                case "to":
                    value = smartObjectItem.getTurnover();
                    break;
                case "iocnt":
                    value = smartObjectItem.getIoCount();
                    break;
                case "v1":
                    value = smartObjectItem.getVolume1();
                    break;
                case "v2":
                    value = smartObjectItem.getVolume2();
                    break;
                case "yv":
                    value = smartObjectItem.getYesterdayVolume();
                    break;
                case "vr":
                    value = smartObjectItem.getVolumeRatio();
                    break;
                case "vir":
                    value = smartObjectItem.getVirtualVolume();
                    break;
                case "fr":
                    value = smartObjectItem.getFundRate();
                    break;
                case "fv":
                    value = smartObjectItem.getFundValue();
                    break;
                case "fv10":
                    value = smartObjectItem.getFundValue10();
                    break;
                case "fiv10":
                    value = smartObjectItem.getFundIndexValue10();
                    break;
                case "mv10":
                    value = smartObjectItem.getMarketValue10();
                    break;
                case "hy3":
                    value = smartObjectItem.getHy3();
                    break;
                case "hy10":
                    value = smartObjectItem.getHy10();
                    break;
                case "eps":
                    value = smartObjectItem.getEps();
                    break;
                case "p20":
                    value = smartObjectItem.getPrice20();
                    break;
                case "p60":
                    value = smartObjectItem.getPrice60();
                    break;
                case "p240":
                    value = smartObjectItem.getPrice240();
                    break;
                case "mm":
                    value = smartObjectItem.getMonthlyMm();
                    break;
                case "v20":
                    value = smartObjectItem.getVolume20();
                    break;
                case "h20":
                    value = smartObjectItem.getHigh20();
                    break;
                case "l20":
                    value = smartObjectItem.getLow20();
                    break;
                case "h60":
                    value = smartObjectItem.getHigh60();
                    break;
                case "l60":
                    value = smartObjectItem.getLow60();
                    break;
                case "h120":
                    value = smartObjectItem.getHigh120();
                    break;
                case "l120":
                    value = smartObjectItem.getLow120();
                    break;
                case "hy":
                    value = smartObjectItem.getHyRate();
                    break;
                case "sc":
                    value = smartObjectItem.getSc();
                    break;
                case "d":
                    value = (sourceFlag) ? "" : smartObjectItem.getDelta();
                    break;
                case "bp":
                    value = smartObjectItem.getBidPrice();
                    break;
                case "tp":
                    value = smartObjectItem.getType();
                    break;
            }
        }
        return value;
    }



    private String getColorForIndex(int index)
    {
        // Holds a ThemeColors key, not a color value; onDraw resolves it through
        // SkinUtility.getSkinColor.
        String color;

        if (productData.length < index)
            color = ThemeColors.NORMAL_COLOR;
        else
            switch (productData[index])
            {
                // Tokens listed here always get the normal color, whatever their value.
                case "c":
                case "v":
                case "m":
                case "ir":
                case "r":
                case "r1":
                case "r2":
                case "r3":
                case "r4":
                case "r5":
                case "iv":
                case "mr":
                case "yr":
                case "a1":
                case "a2":
                case "a3":
                case "a4":
                case "a5":
                case "a6":
                case "cv":
                case "v1":
                case "v2":
                case "yv":
                case "vr":
                case "hy":
                case "to":
                case "fr":
                case "fv":
                case "hy3":
                case "hy10":
                case "eps":
                case "h20":
                case "l20":
                case "h60":
                case "l60":
                case "h120":
                case "l120":
                case "a14":
                case "a15":
                case "a16":
                case "a17":
                case "a18":
                case "a21":
                case "a22":
                case "a23":
                case "a24":
                case "a25":
                case "a26":
                case "a27":
                case "a28":
                case "a29":
                case "a30":
                case "a31":
                case "a32":
                case "a33":
                case "sc":
                case "p20":
                case "p60":
                case "mm":
                case "p240":
                case "v20":
                case "net":
                case "vir":
                    color = ThemeColors.NORMAL_COLOR;
                    break;
                default:
                    // Reads from the StockQuote even when onDraw took the column's text from the
                    // SignalItem.
                    String marketDataText = getSmartValue(productData[index]);
                    // iocnt, d and chgp are colored by the sign of chg instead of their own value.
                    if(productData[index].equals("iocnt") || productData[index].equals("d")
                            || productData[index].equals("chgp") ){
                        marketDataText = getSmartValue("chg");
                    }
                    // "0", "0.00" and "--" give the normal color, any '-' anywhere gives
                    // DOWN_COLOR, and everything else, an empty string included, gives UP_COLOR:
                    // "-1.25" is down, "0.50" up, and "0.0" up, since only "0" and "0.00" count as
                    // zero.
                    if (marketDataText.equals("0") ||
                            marketDataText.equals("0.00") ||
                            marketDataText.equals("--"))
                        color = ThemeColors.NORMAL_COLOR;
                    else
                    if (marketDataText.contains("-"))
                        color = ThemeColors.DOWN_COLOR;
                    else
                        color = ThemeColors.UP_COLOR;
                    break;
            }

        return color;
    }

    /**
     * Turns a count into a run of arrows: for a10 to a13 the whole text is the count and arrows
     * point up in UP_COLOR; for a7 to a9 a two-character value is a direction letter plus a
     * one-digit count, "r" up in UP_COLOR and any other letter down in DOWN_COLOR. Examples: a7
     * "r3" gives "↗↗↗", a8 "g2" gives "↘↘", a11 "2" gives "↗↗".
     */
    private String getArrowText(String originText, String colorToken)
    {
        String color = "";
        boolean hasDirection = colorToken.equals("a7") ||
                colorToken.equals("a8") ||
                colorToken.equals("a9");

        int value;
        if (!hasDirection)
        {
            // Throws NumberFormatException for non-integer text; onDraw does not catch it.
            value = Integer.parseInt(originText);
            color = "r";
            paint.setColor(SkinUtility.getSkinColor(ThemeColors.UP_COLOR));
        }
        else
        {
            // Any other length for a7 to a9 is parsed as a bare count but leaves color empty, so
            // no arrows are added, the result is "--" and paint keeps its current color.
            if (originText.length() == 2)
            {
                color = originText.substring(0, 1);
                value = Integer.parseInt(originText.substring(1, 2));
                if (color.equals("r"))
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.UP_COLOR));
                else
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.DOWN_COLOR));
            }
            else
            {
                value = Integer.parseInt(originText);
            }
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < value; i++)
        {
            if (!TextUtils.isEmpty(color))
            {
                if (color.equals("r"))
                    builder.append("↗");
                else
                    builder.append("↘");
            }
        }

        // A count of zero or less, or no direction, gives "--" instead of an empty cell.
        if (TextUtils.isEmpty(builder.toString()))
            builder.append("--");

        return builder.toString();
    }

    /**
     * With interval 250 ms, the age since the stored time picks the bar color: [250,500) uses
     * colors[0], [500,750) colors[1], [750,1000) colors[2], [1000,1250) colors[3], and 1250 or
     * more colors[4]. Ages under 250 fall to colors[5], which is fully transparent.
     */
    private void drawTimeBars(Canvas canvas){

        // Bars appear only when an STKItem with a non-empty code is set and recordTime has created
        // timeBundle; recordTime's grid code must equal stkItem.code for its times to be found
        // here.
        if(stkItem != null && !TextUtils.isEmpty(stkItem.code) && timeBundle != null){
            // Reassigns the shared field, so a code with no entry leaves stockBundle null and the
            // next recordTime call takes its first-call branch, replacing timeBundle.
            stockBundle = timeBundle.getBundle(stkItem.code);
            for(int i=0; i<productData.length; i++){
                if((productData[i] == null) || (stockBundle == null))
                    continue;
                itemBundle = stockBundle.getBundle(productData[i]);
                // The time sits in the token's own Bundle under the token itself as key.
                if((itemBundle == null) || (!itemBundle.containsKey(productData[i])))
                    continue;
                if(paint != null) {
                    // Clears the text settings left by the column loop so the bar is a plain fill.
                    paint.reset();
                    paint.setAntiAlias(true);
                }
                // The age is read from the clock in each comparison, so the shade is fixed by the
                // time of this draw and changes only when the view draws again.
                if(System.currentTimeMillis() - itemBundle.getLong(productData[i]) >= interval*5)
                    paint.setColor(colors[4]);
                else if((System.currentTimeMillis() - itemBundle.getLong(productData[i]) >= interval*4) && (System.currentTimeMillis() - itemBundle.getLong(productData[i]) < interval*5))
                    paint.setColor(colors[3]);
                else if((System.currentTimeMillis() - itemBundle.getLong(productData[i]) >= interval*3) && (System.currentTimeMillis() - itemBundle.getLong(productData[i]) < interval*4))
                    paint.setColor(colors[2]);
                else if((System.currentTimeMillis() - itemBundle.getLong(productData[i]) >= interval*2) && (System.currentTimeMillis() - itemBundle.getLong(productData[i]) < interval*3))
                    paint.setColor(colors[1]);
                else if((System.currentTimeMillis() - itemBundle.getLong(productData[i]) >= interval) && (System.currentTimeMillis() - itemBundle.getLong(productData[i]) < interval*2))
                    paint.setColor(colors[0]);
                else
                    paint.setColor(colors[5]);
                // Same horizontal bounds as the column's text, from viewHeight - barHeight down to
                // the bottom edge.
                canvas.drawRect((i-1)*columnWidth + leftMargin, viewHeight - barHeight,i*columnWidth - rightMargin, viewHeight, paint);
            }
        }
    }

    //記錄商品欄位的更新時間，供繪製色條使用
    public void recordTime(String gridCode, String productToken){

        // A null or empty code or token records nothing.
        if(gridCode == null || gridCode.length() == 0 || productToken == null || productToken.length() == 0 )
            return;
        // Runs whenever stockBundle is null, as before the first record, and starts a new
        // timeBundle holding only this code and token.
        if(stockBundle == null){//第一次
            timeBundle = new Bundle();
            stockBundle = new Bundle();
            itemBundle = new Bundle();
            itemBundle.putLong(productToken, System.currentTimeMillis());
            stockBundle.putBundle(productToken, itemBundle);
            timeBundle.putBundle(gridCode, stockBundle);
        }
        else{
            if (timeBundle.containsKey(gridCode)) {  //bundle已存在編號商品
                stockBundle = timeBundle.getBundle(gridCode);
                if(stockBundle.containsKey(productToken)) {
                    itemBundle = stockBundle.getBundle(productToken);
                    if (itemBundle.containsKey(productToken)) {
                        // An existing time is moved back to the start of its fade step, so a
                        // repeated update holds the bar at its current shade instead of letting it
                        // fade. With interval 250, a time recorded 600 ms ago is in [500, 750) and
                        // becomes now - 500, keeping colors[1]; ages under 250 or from 1250 to
                        // 1500 keep the stored time.
                        long storedTime = itemBundle.getLong(productToken);
                        // A stored zero, or an age over timeout (1500 ms), restarts the fade from
                        // the current time.
                        if(storedTime == 0)
                            itemBundle.putLong(productToken, System.currentTimeMillis());
                        else if((System.currentTimeMillis() - storedTime) > timeout)
                            itemBundle.putLong(productToken, System.currentTimeMillis());
                        else if((System.currentTimeMillis() - storedTime >= interval*4) && ((System.currentTimeMillis() - storedTime) < interval*5))
                            itemBundle.putLong(productToken, System.currentTimeMillis() - interval*4);
                        else if((System.currentTimeMillis() - storedTime >= interval*3) && ((System.currentTimeMillis() - storedTime) < interval*4))
                            itemBundle.putLong(productToken, System.currentTimeMillis() - interval*3);
                        else if((System.currentTimeMillis() - storedTime >= interval*2) && ((System.currentTimeMillis() - storedTime) < interval*3))
                            itemBundle.putLong(productToken, System.currentTimeMillis() - interval*2);
                        else if((System.currentTimeMillis() - storedTime >= interval) && ((System.currentTimeMillis() - storedTime) < interval*2))
                            itemBundle.putLong(productToken, System.currentTimeMillis() - interval);
                        else
                            itemBundle.putLong(productToken, storedTime);

                    }
                    else{
                        // The token's Bundle exists but lacks its key, so the current time is
                        // written and the Bundle registered under the token again.
                        itemBundle.putLong(productToken, System.currentTimeMillis());
                        stockBundle.putBundle(productToken, itemBundle);
                    }
                }
                else{
                    // The code is known but the token is not: a null itemBundle gets a fresh
                    // Bundle, otherwise the Bundle itemBundle last pointed at is reused, so
                    // several tokens can share one inner Bundle, each under its own key.
                    if(itemBundle == null) {
                        itemBundle = new Bundle();
                        itemBundle.putLong(productToken, System.currentTimeMillis());
                        stockBundle.putBundle(productToken, itemBundle);
                    }
                    else {
                        itemBundle.putLong(productToken, System.currentTimeMillis());
                        stockBundle.putBundle(productToken, itemBundle);
                    }
                }
            }
            else{//bundle不存在編號商品
                // The new code gets its own token map inside the existing timeBundle.
                stockBundle = new Bundle();
                itemBundle = new Bundle();
                itemBundle.putLong(productToken, System.currentTimeMillis());
                stockBundle.putBundle(productToken, itemBundle);
                timeBundle.putBundle(gridCode, stockBundle);
            }
        }
    }

    public int getGravity()
    {
        return gravity;
    }


    public void setGravity(int gravity)
    {
        this.gravity = gravity;
    }

    /**
     * The array is stored, not copied, so later changes to it show on the next draw; none of these
     * setters call invalidate, so the caller has to trigger the redraw.
     */
    public void setProductData(String[] productData)
    {
        this.productData = productData;
    }

    public void setStkItem(STKItem stkItem)
    {
        this.stkItem = stkItem;
    }

    public void setSmartObjectItem(StockQuote smartObjectItem) {
        this.smartObjectItem = smartObjectItem;
    }

    public void setStockWinObjectItem(SignalItem sObjectItem) {
        this.stockWinObjectItem = sObjectItem;
    }

    public void setSource(boolean sourceFlag){
        this.sourceFlag = sourceFlag;
    }

    /**
     * The cast throws ClassCastException for any Context that is not an Activity.
     */
    private void init(Context context, AttributeSet attrs){
        Activity activity = (Activity) context;
        // Four columns per screen width regardless of the view's measured width: a 1080-pixel
        // screen gives columnWidth 270.
        columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0F);
        viewHeight = DisplayUtil.dpToPx(activity, rowHeight);
        textSize = DisplayUtil.dpToPx(activity, defaultTextSize);
        leftMargin = DisplayUtil.dpToPx(activity, 5);
        rightMargin = DisplayUtil.dpToPx(activity, 5);

        // Default gravity passed to StockDrawer.drawText; setGravity overrides it.
        gravity = 5;
        paint = new Paint();
        this.context = context;

        colors = new int[]{0x00ff23ff, 0x33ff23ff, 0x66ff23ff, 0x99ff23ff, 0xccff23ff, 0x00000000};
        barHeight = (int) DisplayUtil.getScaledSize(DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context), 3, true);
        // Six colors give 1500 / 6 = 250 ms per step, the step size the bucket checks in
        // recordTime and drawTimeBars rely on.
        interval = timeout / colors.length;
    }

    /**
     * "SmartChooseStock" selects the StockQuote source; any other value selects the SignalItem.
     */
    public void setFunctionTag(String tag){
        functionTag = tag;
    }

}
