/*
 * Shows a stock's best-five quote screen. The screen is built from child fragments: a trade pane
 * (a best-five list, minute prices or transaction detail), a best-five pane and, on tablets or in
 * mode 0, a detail-quote pane, plus either an in/out volume bar or a classic header with time,
 * deal and change texts. AppSettings.refreshCount picks the mode: 0 is a scrollable classic
 * layout, 1 and 2 are percentage layouts, and 3 also forwards activity results. onCreate fills the
 * frame's own STKItem, onCreateView inflates and looks up views, and onActivityCreated adds the
 * children. Quote events update that item and are then passed on to each child as a
 * StockPageFragment, while view changes run through one Handler.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentRelativeLayout;

import constants.PrefKeys;
import util.DebugConfig;
import intent.AccessChecker;
import intent.ActionManager;
import observer.AppContext;
import observer.ItemObserver;
import app.net.ServerInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockPageFragment;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Properties;

public class BestFiveFrame extends BaseFragment implements ItemObserver {

    /**
     * Used as the debug-marker tag for the root view, as the tag handed to ActionManager, and as
     * the fallback FUNCTION_CODE in request 200 results.
     */
    private final String frameTag = "BestFiveFrame";
    /**
     * Counts request-code-1 results in mode 3; only the second and later ones are forwarded to the
     * parent.
     */
    private int activityResultCount;

    /**
     * Reported to the parent as FUNCTION_CODE for request 200; when it is null, frameTag is sent
     * instead.
     */
    private String functionCode;

    private View rootView;

    private View stockInfoView;
    private TextView stockIdText;
    private View bestFiveView;
    /**
     * Set only when the non-classic layout is inflated, so it stays null in mode 0; the
     * window-change and percentage paths that touch it run only outside mode 0.
     */
    private View inOutBar;
    private View transactionDetailView;
    private View detailQuoteView;
    private View layoutFirstView;

    private LinearLayout firstViewLayout;

    /**
     * The classic layout's scroll view. Its height is the base that mode 0 multiplies to get
     * absolute pane heights.
     */
    private ScrollView scrollView;
    /**
     * Stays 0 until the global layout listener records the scroll view's measured height; heights
     * computed before then come out as 0 px.
     */
    private int measuredHeight;

    /**
     * Header value texts of the classic layout. They are bound to stkItem by a field key and are
     * null until initStockInfoViews runs.
     */
    private DratetoTextView timeText, dealText, updnText;
    /**
     * Underlines under the three header values; refreshPriceViews animates one of them when its
     * value changes.
     */
    private View timeUnderLine, dealUnderLine, updnUnderLine;
    /**
     * In/out bar widgets of the non-classic layout, filled by updateInOutBar.
     */
    private ProgressBar inOutProgressBar;
    private TextView inText, outText, inOutText;

    /**
     * Message codes for the handler: window change, in/out bar refresh, touch hide/show, header
     * price flash, and a refresh that changes nothing.
     */
    private final int msgWindowChange = 0;
    private final int msgProgress = 1;
    private final int msgTouch = 3;
    private final int msgPriceRefresh = 5;
    private final int msgRefresh = 9;
    /**
     * Every view change triggered by observer events or requestRefresh goes through this handler.
     * Handler(Callback) binds to the looper of the thread that constructs the frame.
     */
    private Handler handler;
    /**
     * Window status from getWindowStatus. It is passed to the children as STATUS, and in mode 2 a
     * value of 2 hides the trade pane.
     */
    private int windowStatus;

    private Fragment stockFragment; //成交明細
    private Fragment quoteFragment; //五檔
    private Fragment detailQuoteFragment; //詳細報價

    /**
     * The frame's own item. onCreate fills it, onStkItemChanged replaces it with a copy,
     * onStkItemCleared nulls it, and onQuoteChanged merges updates into it in place.
     */
    private STKItem stkItem;
    /**
     * Holds the "date:time:seq" key of the last header refresh. Because it starts empty, the first
     * refresh always flashes the time underline.
     */
    private String lastKey = "";

    /**
     * Holds the deal and change prices last shown in the header, for change detection. It is
     * created in initStockInfoViews, so refreshPriceViews does nothing before that.
     */
    private STKItem stkItemCopy;

    private String keyA = "35", keyB = "65";

    private boolean stockInfoInitialized = false;
    /**
     * Set from the arguments or from saved state. When true, onResume signals the parent with
     * request 105 whatever the mode.
     */
    private boolean isOddLotView = false;

    /**
     * Header text size in dp; it is converted to pixels with DisplayUtil before use.
     */
    private final int baseTextSize = 16;

    /**
     * Underline thickness in pixels, passed straight into the layout params.
     */
    private int underLineHeight = 5;
    private final int underLineColor = 0xFFFF23FF;

    /**
     * A one-shot listener: it removes itself on its first callback, so measuredHeight is captured
     * once per registration.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /** The option texts of the in/out bar and the classic header (ConfigLoader's settings). */
    private Properties optionProps;
    /** Set before the base view is asked for: this frame builds its own. */
    private boolean skipBaseView;

    /**
     * Builds the handler and the layout listener. Both dereference views that are assigned only in
     * onCreateView and initStockInfoViews, so their messages must not arrive before the view
     * exists.
     */
    public BestFiveFrame() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case msgWindowChange:
                        // Window-change messages come only from a mode-2 registration, and that
                        // layout sets inOutBar. Tablets always keep the trade pane; phones hide it
                        // when the status is 2.
                        if (isTablet()) {
                            inOutBar.setVisibility(View.GONE);
                            transactionDetailView.setVisibility(View.VISIBLE);
                        } else {
                            inOutBar.setVisibility(View.GONE);
                            transactionDetailView.setVisibility(windowStatus == 2 ? View.GONE : View.VISIBLE);
                        }
                        // Pane heights depend on the window status, so they are recomputed after
                        // the visibility change.
                        adjustLayoutHeights();
                        return true;
                    case msgProgress:
                        updateInOutBar();
                        return true;
                    case msgTouch:
                        // Acts only when the "PAGE " argument (trailing space included) differs
                        // from the page index that AccessChecker reports. A "TOUCH_DOWN " state
                        // hides the whole root view; any other state shows it again.
                        if (args.getInt("PAGE ") != AccessChecker.getPageIndex(args)) {
                            String touch = msg.getData().getString("TOUCH ");
                            // Both the bundle key and the compared value carry a trailing space,
                            // as sent by the observer's state bundle.
                            if (touch.equals("TOUCH_DOWN ")) {
                                rootView.setVisibility(View.GONE);
                            } else {
                                rootView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs on every touch message, whether or not the page check passed.
                        adjustLayoutHeights();
                        return true;
                    case msgPriceRefresh:
                        refreshPriceViews();
                        return true;
                    // Sent by requestRefresh and onResume; it is consumed without changing any
                    // view.
                    case msgRefresh:
                        return true;
                }
                // Returning false lets Handler fall back to its own handleMessage for unknown
                // codes.
                return false;
            }
        });
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removes itself first so later layout passes do not reset the heights. It fires
                // once the scroll view has its real measured size.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                measuredHeight = scrollView.getMeasuredHeight();
                adjustLayoutHeights();
            }
        };
    }

    /**
     * Detaches the current item from the three header texts so they stop showing the previous
     * stock. Each is null-checked because the header views exist only after initStockInfoViews.
     */
    private void clearStkItems() {
        if (timeText != null) {
            timeText.setSTKItem(null);
        }
        if (dealText != null) {
            dealText.setSTKItem(null);
        }
        if (updnText != null) {
            updnText.setSTKItem(null);
        }
    }

    /**
     * Sizes the panes for the current mode. Mode 0 sets absolute pixels from measuredHeight: with
     * 1000 px the trade pane gets 450, best five 700 (1300 for a dual-market item) and detail
     * quote 500, so the total exceeds the scroll view and it scrolls. Modes 1 and 2 set percent
     * heights in the PercentRelativeLayout. Any other mode changes nothing.
     */
    private void adjustLayoutHeights() {
        if (AppSettings.refreshCount == 0) {
            ViewGroup.LayoutParams lp_transactionDetail = transactionDetailView.getLayoutParams();
            lp_transactionDetail.height = (int) (measuredHeight * .45);
            transactionDetailView.setLayoutParams(lp_transactionDetail);

            ViewGroup.LayoutParams lp_bestFive = bestFiveView.getLayoutParams();
            // ConfigLoader decides dual-market status from the item's market type and exchange
            // code; a null stkItem takes the 0.7 branch.
            if (stkItem != null && ConfigLoader.isDualMarket(getContext(), stkItem.marketType, stkItem.exchangeCode)) {
                lp_bestFive.height = (int) (measuredHeight * 1.3);
            } else {
                lp_bestFive.height = (int) (measuredHeight * .7);
            }
            bestFiveView.setLayoutParams(lp_bestFive);

            ViewGroup.LayoutParams lp_detailQuote = detailQuoteView.getLayoutParams();
            lp_detailQuote.height = (int) (measuredHeight * .5);
            detailQuoteView.setLayoutParams(lp_detailQuote);

            // Requests layout on the scroll root so the new pixel heights are applied.
            rootView.findViewById(R.id.best_five_frame_view_scrollview_root).requestLayout();
        } else if (AppSettings.refreshCount == 1) {
            PercentRelativeLayout.LayoutParams lp_inOutBar = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
            // Mode 1 uses fixed shares of 8%, 45% and 47%, which add up to the full height.
            lp_inOutBar.getPercentLayoutInfo().heightPercent = (float) 0.08;
            inOutBar.setLayoutParams(lp_inOutBar);

            PercentRelativeLayout.LayoutParams lp_transactionDetail = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
            lp_transactionDetail.getPercentLayoutInfo().heightPercent = (float) 0.45;
            transactionDetailView.setLayoutParams(lp_transactionDetail);

            PercentRelativeLayout.LayoutParams lp_bestFive = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
            lp_bestFive.getPercentLayoutInfo().heightPercent = (float) 0.47;
            bestFiveView.setLayoutParams(lp_bestFive);
        } else if (AppSettings.refreshCount == 2) {
            // The window status is read again here rather than taken from windowStatus. Statuses 0
            // and 1 split trade and best five 50/50; status 2 gives best five the full height and
            // collapses the trade pane.
            int currentWidth = getWindowStatus();
            PercentRelativeLayout.LayoutParams lp_inOutBar;
            PercentRelativeLayout.LayoutParams lp_transactionDetail;
            PercentRelativeLayout.LayoutParams lp_bestFive;

            if (currentWidth == 1) {
                lp_inOutBar = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
                lp_inOutBar.getPercentLayoutInfo().heightPercent = (float) 0.0;
                inOutBar.setLayoutParams(lp_inOutBar);

                lp_transactionDetail = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
                lp_transactionDetail.getPercentLayoutInfo().heightPercent = (float) 0.5;
                transactionDetailView.setLayoutParams(lp_transactionDetail);

                lp_bestFive = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
                lp_bestFive.getPercentLayoutInfo().heightPercent = (float) 0.5;
                bestFiveView.setLayoutParams(lp_bestFive);
            } else if (currentWidth == 2) {
                lp_inOutBar = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
                lp_inOutBar.getPercentLayoutInfo().heightPercent = (float) 0.0;
                inOutBar.setLayoutParams(lp_inOutBar);

                lp_transactionDetail = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
                lp_transactionDetail.getPercentLayoutInfo().heightPercent = (float) 0.0;
                transactionDetailView.setLayoutParams(lp_transactionDetail);

                lp_bestFive = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
                lp_bestFive.getPercentLayoutInfo().heightPercent = (float) 1.0;
                bestFiveView.setLayoutParams(lp_bestFive);
            } else if (currentWidth == 0) {
                lp_inOutBar = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
                lp_inOutBar.getPercentLayoutInfo().heightPercent = (float) 0.0;
                inOutBar.setLayoutParams(lp_inOutBar);

                lp_transactionDetail = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
                lp_transactionDetail.getPercentLayoutInfo().heightPercent = (float) 0.5;
                transactionDetailView.setLayoutParams(lp_transactionDetail);

                lp_bestFive = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
                lp_bestFive.getPercentLayoutInfo().heightPercent = (float) 0.5;
                bestFiveView.setLayoutParams(lp_bestFive);
            }
        }
    }

    /**
     * Looks up the classic header views and binds them to stkItem. onFrameUpdate calls it on every
     * frame update in mode 0, so it re-finds the views, resets sizes and bindings, and replaces
     * stkItemCopy with a fresh STKItem each time.
     */
    private void initStockInfoViews() {
        stockInfoView = rootView.findViewById(R.id.view_stock_info);
        stockInfoView.setVisibility(View.VISIBLE);

        // The stock id text is found by view tag, not by id, and is sized in explicit pixels.
        stockIdText = (TextView) stockInfoView.findViewWithTag("TextStockID");
        stockIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, baseTextSize));

        firstViewLayout = (LinearLayout) rootView.findViewById(R.id.layout_firstview);

        int currentBgColorID;
        // The header background is always the classic shape drawable.
        currentBgColorID = R.drawable.shape_first_view_classic;
        firstViewLayout.setBackgroundResource(currentBgColorID);
        firstViewLayout.invalidate();

        ((TextView) rootView.findViewById(R.id.tv_time_title)).setText(optionProps.getProperty("OPTION_TIME", "時:"));
        ((TextView) rootView.findViewById(R.id.tv_deal_title)).setText(optionProps.getProperty("OPTION_PRICE", "價:"));

        // Each DratetoTextView shows one field of the bound item, chosen by the key passed to
        // setStkItemKey.
        timeText = (DratetoTextView) rootView.findViewById(R.id.tv_time);
        timeText.setGravity(Gravity.CENTER_VERTICAL);
        timeText.setTextSize(DisplayUtil.dpToPx(activity, baseTextSize));
        timeText.setStkItemKey("DATE");
        timeText.setSTKItem(stkItem);
        timeText.setTextColor(Color.WHITE);

        dealText = (DratetoTextView) rootView.findViewById(R.id.tv_deal);
        dealText.setGravity(Gravity.RIGHT);
        dealText.setTextSize(DisplayUtil.dpToPx(activity, baseTextSize));
        dealText.setStkItemKey("DEAL");
        dealText.setSTKItem(stkItem);

        updnText = (DratetoTextView) rootView.findViewById(R.id.tv_updn);
        updnText.setGravity(Gravity.RIGHT);
        updnText.setTextSize(DisplayUtil.dpToPx(activity, baseTextSize));
        updnText.setStkItemKey("UPDN_PRICE");
        updnText.setSTKItem(stkItem);

        timeText.invalidate();
        dealText.invalidate();
        updnText.invalidate();

        // The underlines start invisible and are a quarter of the display width wide. They sit at
        // the bottom of the header, aligned to their value text, and are only animated by
        // refreshPriceViews.
        timeUnderLine = firstViewLayout.findViewById(R.id.transaction_detail_title_time_val_under_line);
        timeUnderLine.setVisibility(View.INVISIBLE);
        timeUnderLine.setBackgroundColor(underLineColor);
        RelativeLayout.LayoutParams lpTimeUnderline = new RelativeLayout.LayoutParams((int) DisplayUtil.getDisplayWidth(activity) / 4, underLineHeight);
        lpTimeUnderline.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lpTimeUnderline.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
        timeUnderLine.setLayoutParams(lpTimeUnderline);
        timeUnderLine.invalidate();

        dealUnderLine = firstViewLayout.findViewById(R.id.transaction_detail_title_deal_val_under_line);
        dealUnderLine.setVisibility(View.INVISIBLE);
        dealUnderLine.setBackgroundColor(underLineColor);
        RelativeLayout.LayoutParams lpDealUnderline = new RelativeLayout.LayoutParams((int) DisplayUtil.getDisplayWidth(activity) / 4, underLineHeight);
        lpDealUnderline.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lpDealUnderline.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);
        dealUnderLine.setLayoutParams(lpDealUnderline);
        dealUnderLine.invalidate();

        updnUnderLine = firstViewLayout.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
        updnUnderLine.setVisibility(View.INVISIBLE);
        updnUnderLine.setBackgroundColor(underLineColor);
        RelativeLayout.LayoutParams lpUpdnUnderline = new RelativeLayout.LayoutParams((int) DisplayUtil.getDisplayWidth(activity) / 4, underLineHeight);
        lpUpdnUnderline.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lpUpdnUnderline.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_updn);
        updnUnderLine.setLayoutParams(lpUpdnUnderline);
        updnUnderLine.invalidate();

        // Starts a new price snapshot, so the next price comparison is against whatever a new
        // STKItem holds.
        stkItemCopy = new STKItem();

        stockInfoInitialized = true;
    }

    /**
     * Stores the code that request 200 results report to the parent.
     */
    public void setFunctionCode(String code) {
        this.functionCode = code;
    }

    /** setFunctionCode under the double frame's name. */
    public void setFunctionName(String code) {
        setFunctionCode(code);
    }

    /**
     * Posts the no-op refresh message through the handler.
     */
    public void requestRefresh() {
        handler.sendEmptyMessage(msgRefresh);
    }

    /**
     * Adds or replaces the child panes. On tablets or in mode 0, the trade pane is always a fresh
     * BestFiveListFragment. Otherwise the market type picks it: 01–04, 06 and 10 get
     * TransactionDetailFragment in mode 1 and MinutePriceFragment in other modes; 07–09 and 11–13
     * get TransactionDetailFragment. An exchange code of "ZZ", or any other market type, leaves
     * the pane empty and stockFragment null. The best-five pane is always replaced, and the
     * detail-quote pane is replaced only on tablets or in mode 0.
     */
    private void setupFragments() {
        DebugConfig.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " setFrameLayout() :: status = " + this.windowStatus);

        // Each child bundle carries the same keys: composite flags, window status, the item as a
        // parcelable, the Medium and FRAME arguments, and the composite key.
        Bundle stockBundle = new Bundle();
        stockBundle.putBoolean("Composite", true);
        stockBundle.putBoolean("CompositeChild", true);
        stockBundle.putInt("STATUS", windowStatus);
        stockBundle.putParcelable("stkItem", stkItem);
        stockBundle.putBoolean("Medium", args.getBoolean("Medium"));
        stockBundle.putString("FRAME", args.getString("FRAME"));
        stockBundle.putInt("CompositeKey", compositeKey);

        int stockContainerId = R.id.best_five_frame_view_transaction_detail;
        if (isTablet() || AppSettings.refreshCount == 0) {
            // Displays shorter than 1334 px get LimitCount 3 and taller ones get 5.
            if (DisplayUtil.getDisplayHeight(activity) < 1334.0F) {
                stockBundle.putInt("LimitCount", 3);
            } else {
                stockBundle.putInt("LimitCount", 5);
            }
            stockFragment = getChildFragmentManager().findFragmentByTag(BestFiveListFragment.class.getName());
            if (stockFragment == null) {
                stockFragment = new BestFiveListFragment();
                stockFragment.setArguments(stockBundle);
                getChildFragmentManager().beginTransaction()
                        .add(stockContainerId, stockFragment, stockFragment.getClass().getName()).commitAllowingStateLoss();
            } else {
                // This local, named like the class, holds the old pane. The class literal still
                // names the type, so the new pane is tagged with the same name that
                // findFragmentByTag uses. Remove and add go in one transaction, and
                // commitAllowingStateLoss avoids an exception after the state has been saved.
                Fragment BestFiveListFragment = stockFragment;
                stockFragment = new BestFiveListFragment();
                stockFragment.setArguments(stockBundle);
                getChildFragmentManager().beginTransaction()
                        .remove(BestFiveListFragment).add(stockContainerId, stockFragment, BestFiveListFragment.class.getName()).commitAllowingStateLoss();
            }
        } else {
            // This branch finds the pane by container id rather than by tag, so whatever fragment
            // occupies the trade container is inspected.
            stockFragment = getChildFragmentManager().findFragmentById(stockContainerId);
            if (stockFragment == null) {
                // An item without market type or exchange code falls to the last else and gets a
                // TransactionDetailFragment.
                if (stkItem != null && stkItem.marketType != null && stkItem.exchangeCode != null) {
                    if (stkItem.marketType.equals("01") || stkItem.marketType.equals("02") || stkItem.marketType.equals("03") || stkItem.marketType.equals("04") || stkItem.marketType.equals("06") || stkItem.marketType.equals("10")) {
                        if (!stkItem.exchangeCode.equals("ZZ")) {
                            if (AppSettings.refreshCount == 1) {
                                stockFragment = new TransactionDetailFragment();
                            } else {
                                stockFragment = new MinutePriceFragment();
                            }
                            stockFragment.setArguments(stockBundle);
                            getChildFragmentManager().beginTransaction()
                                    .add(stockContainerId, stockFragment, stockFragment.getClass().getName()).commitAllowingStateLoss();
                        }
                    } else if (stkItem.marketType.equals("07") || stkItem.marketType.equals("08") || stkItem.marketType.equals("09") || stkItem.marketType.equals("11") || stkItem.marketType.equals("12") || stkItem.marketType.equals("13")) {
                        if (!stkItem.exchangeCode.equals("ZZ")) {
                            stockFragment = new TransactionDetailFragment();
                            stockFragment.setArguments(stockBundle);
                            getChildFragmentManager().beginTransaction()
                                    .add(stockContainerId, stockFragment, stockFragment.getClass().getName()).commitAllowingStateLoss();
                        }
                    }
                } else {
                    stockFragment = new TransactionDetailFragment();
                    stockFragment.setArguments(stockBundle);
                    getChildFragmentManager().beginTransaction()
                            .add(stockContainerId, stockFragment, stockFragment.getClass().getName()).commitAllowingStateLoss();
                }
            } else {
                // An existing pane is swapped only when its class does not match the target. For
                // 01–04, 06 and 10 the check is against MinutePriceFragment. Market types 11–13
                // keep whatever pane already exists.
                if (stkItem != null && stkItem.marketType != null && stkItem.exchangeCode != null) {
                    if (stkItem.marketType.equals("01") || stkItem.marketType.equals("02") || stkItem.marketType.equals("03") || stkItem.marketType.equals("04") || stkItem.marketType.equals("06") || stkItem.marketType.equals("10")) {
                        if (!stkItem.exchangeCode.equals("ZZ")) {
                            if (!stockFragment.getClass().getName().equals(MinutePriceFragment.class.getName())) {
                                Fragment newFragment;
                                if (AppSettings.refreshCount == 1) {
                                    newFragment = new TransactionDetailFragment();
                                } else {
                                    newFragment = new MinutePriceFragment();
                                }
                                newFragment.setArguments(stockBundle);
                                getChildFragmentManager().beginTransaction()
                                        .remove(stockFragment).add(stockContainerId, newFragment, newFragment.getClass().getName()).commitAllowingStateLoss();
                                stockFragment = newFragment;
                            }
                        }
                    } else if (stkItem.marketType.equals("07") || stkItem.marketType.equals("08") || stkItem.marketType.equals("09")) {
                        if (!stkItem.exchangeCode.equals("ZZ")) {
                            if (!stockFragment.getClass().getName().equals(TransactionDetailFragment.class.getName())) {
                                Fragment newFragment = new TransactionDetailFragment();
                                newFragment.setArguments(stockBundle);
                                getChildFragmentManager().beginTransaction()
                                        .remove(stockFragment).add(stockContainerId, newFragment, TransactionDetailFragment.class.getName()).commitAllowingStateLoss();
                                stockFragment = newFragment;
                            }
                        }
                    }
                }
            }
        }

        int quoteContainerId = R.id.best_five_frame_view_best_five;
        Bundle quoteBundle = new Bundle();
        quoteBundle.putBoolean("Composite", true);
        quoteBundle.putBoolean("CompositeChild", true);
        quoteBundle.putInt("STATUS", windowStatus);
        quoteBundle.putParcelable("stkItem", stkItem);
        quoteBundle.putBoolean("Medium", args.getBoolean("Medium"));
        quoteBundle.putString("FRAME", args.getString("FRAME"));
        quoteBundle.putInt("CompositeKey", compositeKey);
        // The best-five pane is recreated with fresh arguments on every call, so it always carries
        // the current item and window status.
        quoteFragment = getChildFragmentManager().findFragmentByTag(BestFiveFragment.class.getName());
        if (quoteFragment == null) {
            quoteFragment = new BestFiveFragment();
            quoteFragment.setArguments(quoteBundle);
            getChildFragmentManager().beginTransaction()
                    .add(quoteContainerId, quoteFragment, quoteFragment.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment BestFiveFragment = quoteFragment;
            quoteFragment = new BestFiveFragment();
            quoteFragment.setArguments(quoteBundle);
            getChildFragmentManager().beginTransaction()
                    .remove(BestFiveFragment).add(quoteContainerId, quoteFragment, BestFiveFragment.class.getName()).commitAllowingStateLoss();
        }

        int detailQuoteContainerId = R.id.best_five_frame_view_detail_quote;
        // The detail-quote pane exists only on tablets or in mode 0, so detailQuoteFragment stays
        // null in the other cases.
        if (isTablet() || AppSettings.refreshCount == 0) {
            Bundle detailBundle = new Bundle();
            detailBundle.putBoolean("Composite", true);
            detailBundle.putBoolean("CompositeChild", true);
            detailBundle.putInt("STATUS", windowStatus);
            detailBundle.putParcelable("stkItem", stkItem);
            detailBundle.putBoolean("Medium", args.getBoolean("Medium"));
            detailBundle.putString("FRAME", args.getString("FRAME"));
            detailBundle.putInt("CompositeKey", compositeKey);
            detailQuoteFragment = getChildFragmentManager().findFragmentByTag(DetailQuoteFragment.class.getName());
            if (detailQuoteFragment == null) {
                detailQuoteFragment = new DetailQuoteFragment();
                detailQuoteFragment.setArguments(detailBundle);
                getChildFragmentManager().beginTransaction()
                        .add(detailQuoteContainerId, detailQuoteFragment, detailQuoteFragment.getClass().getName()).commitAllowingStateLoss();
            } else {
                Fragment DetailQuoteFragment = detailQuoteFragment;
                detailQuoteFragment = new DetailQuoteFragment();
                detailQuoteFragment.setArguments(detailBundle);
                getChildFragmentManager().beginTransaction()
                        .remove(DetailQuoteFragment).add(detailQuoteContainerId, detailQuoteFragment, DetailQuoteFragment.class.getName()).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Redoes only the trade-pane choice of setupFragments, without the tablet check.
     * onStkItemChanged calls it in mode 2 so the pane type follows the new item's market. Here a
     * new MinutePriceFragment also inherits this frame's isComposite flag.
     */
    private void setupStockFragment() {
        Bundle stockBundle = new Bundle();
        stockBundle.putBoolean("Composite", true);
        stockBundle.putBoolean("CompositeChild", true);
        stockBundle.putInt("STATUS", windowStatus);
        stockBundle.putParcelable("stkItem", stkItem);
        stockBundle.putBoolean("Medium", args.getBoolean("Medium"));
        stockBundle.putString("FRAME", args.getString("FRAME"));
        stockBundle.putInt("CompositeKey", compositeKey);

        int stockContainerId = R.id.best_five_frame_view_transaction_detail;
        stockFragment = getChildFragmentManager().findFragmentById(stockContainerId);
        if (stockFragment == null) {
            if (stkItem != null && stkItem.marketType != null && stkItem.exchangeCode != null) {
                if (stkItem.marketType.equals("01") || stkItem.marketType.equals("02") || stkItem.marketType.equals("03") || stkItem.marketType.equals("04") || stkItem.marketType.equals("06") || stkItem.marketType.equals("10")) {
                    if (!stkItem.exchangeCode.equals("ZZ")) {
                        if (AppSettings.refreshCount == 1) {
                            stockFragment = new TransactionDetailFragment();
                        } else {
                            stockFragment = new MinutePriceFragment();
                        }
                        stockFragment.setArguments(stockBundle);
                        getChildFragmentManager().beginTransaction()
                                .add(stockContainerId, stockFragment, stockFragment.getClass().getName()).commitAllowingStateLoss();
                    }
                } else if (stkItem.marketType.equals("07") || stkItem.marketType.equals("08") || stkItem.marketType.equals("09") || stkItem.marketType.equals("11") || stkItem.marketType.equals("12") || stkItem.marketType.equals("13")) {
                    if (!stkItem.exchangeCode.equals("ZZ")) {
                        stockFragment = new TransactionDetailFragment();
                        stockFragment.setArguments(stockBundle);
                        getChildFragmentManager().beginTransaction()
                                .add(stockContainerId, stockFragment, stockFragment.getClass().getName()).commitAllowingStateLoss();
                    }
                }
            } else {
                stockFragment = new TransactionDetailFragment();
                stockFragment.setArguments(stockBundle);
                getChildFragmentManager().beginTransaction()
                        .add(stockContainerId, stockFragment, stockFragment.getClass().getName()).commitAllowingStateLoss();
            }
        } else {
            if (stkItem != null && stkItem.marketType != null && stkItem.exchangeCode != null) {
                if (stkItem.marketType.equals("01") || stkItem.marketType.equals("02") || stkItem.marketType.equals("03") || stkItem.marketType.equals("04") || stkItem.marketType.equals("06") || stkItem.marketType.equals("10")) {
                    if (!stkItem.exchangeCode.equals("ZZ")) {
                        if (!stockFragment.getClass().getName().equals(MinutePriceFragment.class.getName())) {
                            BaseFragment newFragment;
                            if (AppSettings.refreshCount == 1) {
                                newFragment = new TransactionDetailFragment();
                            } else {
                                newFragment = new MinutePriceFragment();
                                if (isComposite) {
                                    newFragment.isComposite = isComposite;
                                }
                            }
                            newFragment.setArguments(stockBundle);
                            getChildFragmentManager().beginTransaction()
                                    .remove(stockFragment).add(stockContainerId, newFragment, newFragment.getClass().getName()).commitAllowingStateLoss();
                            stockFragment = newFragment;
                        }
                    }
                } else if (stkItem.marketType.equals("07") || stkItem.marketType.equals("08") || stkItem.marketType.equals("09")) {
                    if (!stkItem.exchangeCode.equals("ZZ")) {
                        if (!stockFragment.getClass().getName().equals(TransactionDetailFragment.class.getName())) {
                            Fragment newFragment = new TransactionDetailFragment();
                            newFragment.setArguments(stockBundle);
                            getChildFragmentManager().beginTransaction()
                                    .remove(stockFragment).add(stockContainerId, newFragment, TransactionDetailFragment.class.getName()).commitAllowingStateLoss();
                            stockFragment = newFragment;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the in/out bar from the item's volume strings. With in "300" and out "700", the total
     * is 1000, 300/1000 floored to two places is 0.30, so in shows 30%, out shows 70% and the
     * progress is 3000. With in "1" and out "2", 0.33 gives 33% and 67%. A null item or unparsable
     * volume counts as 0. A zero total makes divide throw, which is caught, giving 0% and 100%.
     */
    private void updateInOutBar() {
        BigDecimal inDecimal, outDecimal;
        try {
            inDecimal = new BigDecimal(stkItem.inVolume);
        } catch (Exception e) {
            inDecimal = new BigDecimal("0");
        }
        try {
            outDecimal = new BigDecimal(stkItem.outVolume);
        } catch (Exception e) {
            outDecimal = new BigDecimal("0");
        }

        BigDecimal aDecimal = inDecimal.add(outDecimal), aBarInInt, aBarOutInt;
        try {
            aBarInInt = inDecimal.divide(aDecimal, 2, RoundingMode.FLOOR).multiply(new BigDecimal("100"));
        } catch (Exception e) {
            aBarInInt = new BigDecimal("0");
        }
        aBarOutInt = new BigDecimal("100").subtract(aBarInInt);

        // Progress is set in hundredths of a percent. Secondary progress is 10000 whenever the
        // total is nonzero and 0 otherwise, so the secondary layer fills the rest of the bar.
        inOutProgressBar.setProgress(aBarInInt.multiply(new BigDecimal("100")).intValue());
        inOutProgressBar.setSecondaryProgress(aDecimal.intValue() == 0 ? 0 : 10000);

        // The bar has already been reset above; with no item, the labels keep their previous text.
        if (stkItem == null) {
            return;
        }

        String marketType = stkItem.marketType == null ? "" : stkItem.marketType;
        String exchangeCode = stkItem.exchangeCode == null ? "" : stkItem.exchangeCode;
        // Market 01 or 02 on exchange "ZZ", and market 05, always show "--%". Elsewhere, a null or
        // empty volume string shows "--%" for that side.
        if (((marketType.equals("01") || marketType.equals("02")) && exchangeCode.equals("ZZ")) || (marketType.equals("05"))) {
            inText.setText(String.format("%s%%", "--"));
            outText.setText(String.format("%s%%", "--"));
        } else {
            inText.setText(String.format("%s%%", stkItem.inVolume == null || stkItem.inVolume.equals("") ? "--" : String.valueOf(aBarInInt.intValue())));
            outText.setText(String.format("%s%%", stkItem.outVolume == null || stkItem.outVolume.equals("") ? "--" : String.valueOf(aBarOutInt.intValue())));
        }

        // optionProps is loaded in onCreateView before the first call here; the label is sized at
        // 12 dp in pixels.
        if (optionProps != null) {
            inOutText.setText(optionProps.getProperty("BEST_FIVE_INOUT", ""));
            inOutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        }
    }

    /**
     * Flashes and rebinds each classic header value that changed since the last call. Time changes
     * when the "date:time:seq" key differs from lastKey. Deal and change prices are compared with
     * stkItemCopy, and a null stored price skips the flash. Exceptions from those steps are
     * swallowed. The key and both prices are then stored for the next comparison.
     */
    private void refreshPriceViews() {
        if (stkItem == null || stkItemCopy == null) {
            return;
        }
        String key = String.format("%s:%s:%s", stkItem.date, stkItem.time, stkItem.seq);
        if (!lastKey.equals(key) && timeText != null && timeUnderLine != null) {
            AccessChecker.startAnimation(activity, timeUnderLine, R.anim.push_fade_in_out);
            timeText.setSTKItem(stkItem);
            timeText.invalidate();
        }
        try {
            if (stkItemCopy.dealPrice != null && !stkItemCopy.dealPrice.equals(stkItem.dealPrice)) {
                AccessChecker.startAnimation(activity, dealUnderLine, R.anim.push_fade_in_out);
                dealText.setSTKItem(stkItem);
                dealText.invalidate();
            }
        } catch (Exception e) {
        }
        try {
            if (stkItemCopy.updnPrice != null && !stkItemCopy.updnPrice.equals(stkItem.updnPrice)) {
                AccessChecker.startAnimation(activity, updnUnderLine, R.anim.push_fade_in_out);
                updnText.setSTKItem(stkItem);
                updnText.invalidate();
            }
        } catch (Exception e) {
        }
        lastKey = key;
        stkItemCopy.dealPrice = stkItem.dealPrice;
        stkItemCopy.updnPrice = stkItem.updnPrice;
    }

    /**
     * Options, futures and indices show the bare stock name. Other items show "name(code)" only
     * when both are present; otherwise the text is left unchanged.
     */
    private void updateStockName() {
        if (stockIdText != null && stkItem != null) {
            if (STKItem.isOptionItem(stkItem) || STKItem.isFutureItem(stkItem) || STKItem.isStockIndex(stkItem)) {
                stockIdText.setText(stkItem.stockName);
                return;
            }
            if (stkItem.stockName != null && stkItem.stockCode != null) {
                stockIdText.setText(stkItem.stockName + "(" + stkItem.stockCode + ")");
            }
        }
    }

    /**
     * With port 0, the server address is compared with the item's two resolved markets. A match on
     * the first triggers a full frame update; a match on the second, when not composite, pushes
     * the stock code to that market. Exceptions, including a null item, are printed. Any other
     * port clears MainHost's cache.
     */
    @Override
    protected void onConnectionStateChanged(ServerInfo serverInfo) {
        if (serverInfo.port == 0) {
            try {
                PublishTelegram aTelegram = PublishTelegram.getInstance();
                if (serverInfo.address.equals(aTelegram.resolveSymbolMarket(stkItem.stockCode, true))) {
                    onFrameUpdate();
                } else if (serverInfo.address.equals(aTelegram.resolveSymbolMarket(stkItem.stockCode, false)) && !isComposite) {
                    aTelegram.pushStockCodes(aTelegram.resolveSymbolMarket(stkItem.stockCode, false), stkItem.stockCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MainHost.clearCache();
        }
    }

    /**
     * stkItem always starts as a new STKItem so that copyStkItem writes into a fresh object.
     * Composite frames read the item from the composite bundle under PrefKeys.stkItemKey, if that
     * bundle exists. Standalone frames copy it from the arguments, or on restore rebuild it from
     * the JSON saved in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stkItem = new STKItem();
        if (isComposite) {
            if (AccessChecker.getCompositeBundle(compositeKey) != null) {
                StringUtil.copyStkItem(stkItem, (STKItem) AccessChecker.getCompositeBundle(compositeKey).getParcelable(PrefKeys.stkItemKey));
            }
            isOddLotView = args.getBoolean("IsOddLotView", false);
        } else {
            if (savedInstanceState == null) {
                StringUtil.copyStkItem(stkItem, (STKItem) args.getParcelable("stkItem"));
                isOddLotView = args.getBoolean("IsOddLotView", false);
            } else {
                stkItem = STKItem.fromJsonString(savedInstanceState.getString("stkItem"));
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }
    }

    /**
     * Standalone frames call the base view setup with skipBaseView set and ignore its result;
     * composite frames skip it entirely. Composite frames in mode 2 register for window events
     * here, matched by the unregister in onDestroyView. optionProps must be loaded before
     * updateInOutBar and initStockInfoViews read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!isComposite) {
            skipBaseView = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        if (isComposite && AppSettings.refreshCount == 2) {
            windowStatus = getWindowStatus();
            AppContext.observerBus.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppContext.observerBus.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        DebugConfig.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onCreateView() :: status = " + this.windowStatus);

        optionProps = ConfigLoader.loadProperties(activity);

        if (AppSettings.refreshCount == 0) {
            rootView = inflater.inflate(R.layout.fragment_best_five_frame_classic, container, false);

            stockInfoView = rootView.findViewById(R.id.view_stock_info);
            layoutFirstView = rootView.findViewById(R.id.layout_firstview);

            // When the view is recreated, the listener is detached from the old scroll view first.
            // It is attached again only while measuredHeight is still 0, so the first measured
            // height is reused for the life of the fragment.
            if (null != scrollView) {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
            scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
            if (measuredHeight == 0) {
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_best_five_frame_view, container, false);
            inOutBar = rootView.findViewById(R.id.best_five_frame_view_inout_bar);

            inText = (TextView) rootView.findViewById(R.id.best_five_frame_view_text_in);
            outText = (TextView) rootView.findViewById(R.id.best_five_frame_view_text_out);
            inOutText = (TextView) rootView.findViewById(R.id.best_five_frame_view_text_in_out);

            inText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            outText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));

            LinearLayout.LayoutParams lpIn = (LinearLayout.LayoutParams) inText.getLayoutParams();
            lpIn.leftMargin = DisplayUtil.dpToPx(activity, 5);
            inText.setLayoutParams(lpIn);

            LinearLayout.LayoutParams lpOut = (LinearLayout.LayoutParams) outText.getLayoutParams();
            lpOut.rightMargin = DisplayUtil.dpToPx(activity, 5);
            outText.setLayoutParams(lpOut);

            inOutProgressBar = (ProgressBar) rootView.findViewById(R.id.best_five_frame_view_progress_bar_in_out);
            // Fills the bar right away from the item that onCreate prepared.
            updateInOutBar();

            // These margins are edited in place before the view is attached, so the first layout
            // picks them up without a setLayoutParams call.
            ViewGroup.MarginLayoutParams lpProgressBar = (ViewGroup.MarginLayoutParams) inOutProgressBar.getLayoutParams();
            lpProgressBar.topMargin = DisplayUtil.dpToPx(activity, 5);
            lpProgressBar.bottomMargin = DisplayUtil.dpToPx(activity, 5);
            lpProgressBar.leftMargin = DisplayUtil.dpToPx(activity, 10);
            lpProgressBar.rightMargin = DisplayUtil.dpToPx(activity, 10);
        }

        if (ConfigLoader.isDebugEnabled(activity)) {
            ConfigLoader.markDebugView(frameTag, rootView);
        }

        transactionDetailView = rootView.findViewById(R.id.best_five_frame_view_transaction_detail);
        detailQuoteView = rootView.findViewById(R.id.best_five_frame_view_detail_quote);
        inOutText = (TextView) rootView.findViewById(R.id.best_five_frame_view_text_in_out);
        bestFiveView = rootView.findViewById(R.id.best_five_frame_view_best_five);

        // Mode 1 shows the bar and the trade pane. Mode 2 hides the bar and hides the trade pane
        // for status 2. Mode 0 only ensures the trade pane shows. Any other mode hides the bar.
        if (AppSettings.refreshCount == 1) {
            inOutBar.setVisibility(View.VISIBLE);
            transactionDetailView.setVisibility(View.VISIBLE);
        } else if (AppSettings.refreshCount == 2) {
            inOutBar.setVisibility(View.GONE);
            transactionDetailView.setVisibility(windowStatus == 2 ? View.GONE : View.VISIBLE);
        } else if (AppSettings.refreshCount == 0) {
            transactionDetailView.setVisibility(View.VISIBLE);
        } else {
            inOutBar.setVisibility(View.GONE);
            transactionDetailView.setVisibility(View.VISIBLE);
        }

        MainHost.clearCache();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Children are added here because their container views exist only after onCreateView has
        // returned the root.
        setupFragments();
    }

    @Override
    public void onResume() {
        super.onResume();

        // In mode 0, every resume after the first load posts the refresh message.
        if (AppSettings.refreshCount == 0 && !isFirstLoad) {
            handler.sendEmptyMessage(msgRefresh);
        }

        // Reads as (mode 0 and composite) or odd-lot view; either case signals the parent with
        // request 105.
        if (AppSettings.refreshCount == 0 && isComposite || isOddLotView) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only standalone frames save the item, as JSON, and the odd-lot flag; composite frames
        // reload the item from the composite bundle in onCreate.
        if (!isComposite) {
            if (stkItem != null) {
                outState.putString("stkItem", stkItem.toJsonString());
            }
            outState.putBoolean("IsOddLotView", isOddLotView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration condition in onCreateView, so events stop reaching a frame
        // whose views are gone.
        if (isComposite && AppSettings.refreshCount == 2) {
            AppContext.observerBus.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppContext.observerBus.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    /**
     * Refreshes the in/out bar outside mode 0 and forwards the update to each existing child. In
     * mode 0 it also rebuilds the header views and stock name, which resets stkItemCopy.
     */
    @Override
    public void onFrameUpdate() {
        if (AppSettings.refreshCount != 0) {
            updateInOutBar();
        }

        if (stockFragment != null) {
            ((StockPageFragment) stockFragment).onFrameUpdate();
        }

        if (quoteFragment != null) {
            ((StockPageFragment) quoteFragment).onFrameUpdate();
        }

        if (detailQuoteFragment != null) {
            ((StockPageFragment) detailQuoteFragment).onFrameUpdate();
        }

        if (AppSettings.refreshCount == 0) {
            initStockInfoViews();
            updateStockName();
        }
    }

    /**
     * Both events are turned into handler messages so that view changes run on the handler's
     * thread. A touch passes the observer's state bundle through as message data, and the handler
     * reads the touch state from it.
     */
    @Override
    public void onObserverNotify(EnumSet.ObserverType event, Bundle eventBundle, Bundle stateBundle) {
        if (event == EnumSet.ObserverType.WINDOW_CHANGE) {
            windowStatus = getWindowStatus();
            DebugConfig.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " updateChange() :: status = " + this.windowStatus);
            handler.sendEmptyMessage(msgWindowChange);
        } else if (event == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = msgTouch;
            msg.setData(stateBundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * The frame keeps its own copy rather than the caller's object, and children receive that
     * copy. In mode 2 the trade pane is swapped first, so a newly created pane is the one that
     * gets the notification. Pane heights are recomputed last because mode 0's best-five height
     * depends on the item's market.
     */
    @Override
    public void onStkItemChanged(STKItem stkItem) {
        this.stkItem = new STKItem();
        StringUtil.copyStkItem(this.stkItem, stkItem);
        if (AppSettings.refreshCount == 2) {
            setupStockFragment();
        }

        if (stockFragment != null) {
            ((StockPageFragment) stockFragment).onStkItemChanged(this.stkItem);
        }

        if (quoteFragment != null) {
            ((StockPageFragment) quoteFragment).onStkItemChanged(this.stkItem);
        }

        if (detailQuoteFragment != null) {
            ((StockPageFragment) detailQuoteFragment).onStkItemChanged(this.stkItem);
        }

        adjustLayoutHeights();
    }

    /**
     * Nulls the frame's item, so later updateInOutBar calls reset the bar and return before
     * touching the labels, and refreshPriceViews returns at once. Header text bindings are left as
     * they were.
     */
    @Override
    public void onStkItemCleared() {
        stkItem = null;

        if (stockFragment != null) {
            ((StockPageFragment) stockFragment).onStkItemCleared();
        }

        if (quoteFragment != null) {
            ((StockPageFragment) quoteFragment).onStkItemCleared();
        }

        if (detailQuoteFragment != null) {
            ((StockPageFragment) detailQuoteFragment).onStkItemCleared();
        }
    }

    /**
     * The frame's own state is updated through runOnUiThread, while the children are called
     * directly on the caller's thread. In mode 0, a change of stock code first unbinds the header
     * texts; the update is then merged into the frame's item. The header price flash is posted
     * last, so when both go through the main queue it runs after the merge.
     */
    @Override
    public void onQuoteChanged(final STKItem stkItem, final STKItem updateItem) {
        // The header views and the frame's own item are only touched on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppSettings.refreshCount == 0) {
                    if (BestFiveFrame.this.stkItem != null && stkItem != null && !stkItem.stockCode.equals(BestFiveFrame.this.stkItem.stockCode)) {
                        clearStkItems();
                    }
                }

                if (BestFiveFrame.this.stkItem != null) {
                    StringUtil.updateStkItem(BestFiveFrame.this.stkItem, updateItem, Boolean.TRUE);
                }
            }
        });

        if (AppSettings.refreshCount != 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateInOutBar();
                }
            });
        }

        if (stockFragment != null) {
            ((StockPageFragment) stockFragment).onQuoteChanged(stkItem, updateItem);
        }

        if (quoteFragment != null) {
            ((StockPageFragment) quoteFragment).onQuoteChanged(stkItem, updateItem);
        }

        if (detailQuoteFragment != null) {
            ((StockPageFragment) detailQuoteFragment).onQuoteChanged(stkItem, updateItem);
        }

        if (AppSettings.refreshCount == 0) {
            handler.sendEmptyMessage(msgPriceRefresh);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Mode 3 relays results to the parent fragment. Request 100 sends the Area argument as the
        // result code, and request 101 is sent with 0. Request 1 is forwarded only from the second
        // result on, and only for composite Medium frames, with the FunctionCode extra. Any other
        // request passes through unchanged.
        if (AppSettings.refreshCount == 3) {
            if (requestCode == 100) {
                getParentFragment().onActivityResult(100, args.getInt("Area"), null);
            } else if (requestCode == 101) {
                getParentFragment().onActivityResult(101, 0, null);
            } else if (requestCode == 1) {
                activityResultCount++;
                if (activityResultCount >= 2) {
                    if (isComposite && AppSettings.refreshCount == 3 && args.getBoolean("Medium")) {
                        Intent bestFiveResult = new Intent();
                        bestFiveResult.putExtra("FunctionCode", args.getString("FunctionCode"));
                        getParentFragment().onActivityResult(1, 0, bestFiveResult);
                    }
                }
            } else {
                getParentFragment().onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // Outside mode 3, ActionManager's two request codes are handled by ActionManager under
            // frameTag. Request 200 reports the function code to the parent, and a failure there
            // is printed. All other codes are ignored.
            if (requestCode == ActionManager.requestCodeA || requestCode == ActionManager.requestCodeB) {
                ActionManager.getInstance().handleActivityResult(activity, frameTag, requestCode);
            } else if (requestCode == 200) {
                Bundle bundle = new Bundle();
                bundle.putString("FUNCTION_CODE", functionCode != null ? functionCode : frameTag);
                try {
                    getParentFragment().onActivityResult(200, 0, new Intent().putExtras(bundle));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
