/*
 * Shows a ranked stock list as a table whose name column stays fixed while the data columns scroll
 * sideways together, loaded by a ranking query and then by quotes and pushes. onCreate turns the
 * function id into a rank group and type, and onCreateView sends the ranking request. Its reply
 * fills column names, codes and row data, then posts MSG_INIT_COLUMNS and MSG_REQUEST_ITEMS to
 * uiHandler, so the header and adapter are built before the quote query goes out. The quote reply
 * copies the items and registers pushListener; for the "SmartChooseStock" tag it also subscribes
 * the codes for push, and each push goes through pushHandler, which updates the copied item and
 * schedules repeated redraws of the visible row. One ScrollerCompat and scrollOffsetX are shared
 * by the header and every row so all keep the same horizontal offset, and onDestroyView drops
 * queued UI messages, clears the push subscriptions and removes the listener.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ScrollerCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.QuoteEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatter;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.NativeSmartChooseStockTextView;

import app.net.ConnectionListener;
import app.net.DebugLog;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import parse.ParseResult;
import app.plugin.ServiceLocator;
import app.quote.QuoteModelFactory;
import app.quote.QuoteTable;
import app.quote.StockQuote;
import app.request.RequestBuilder;
import app.signal.SignalBase;
import app.signal.SignalFactory;
import app.signal.SignalItem;
import skin.ColorKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One screen serves two data sources: functionTag "SmartChooseStock" uses smartChooseData plus the
 * quote and push path, and any other tag uses stockWinnerData without push updates.
 */
public class NativeSmartChooseFragment extends BaseFragment {
    private final boolean isDebug = false;
    private final String TAG = "NativeSmartChooseStock";
    private String functionTitle;
    private String functionTag;
    private String rankGroup;
    private String rankType;
    /**
     * Ranking model for the "SmartChooseStock" tag; stockWinnerData plays the same role for other
     * tags, and the adapter picks between them by checking the tag on each call.
     */
    private QuoteTable<StockQuote> smartChooseData;
    private SignalBase<SignalItem> stockWinnerData;
    /**
     * Header labels from the ranking reply; the length sets the scroll limit (length minus four)
     * and the width of the header and of each data row (length times columnWidth).
     */
    private String[] columnNames;
    protected Bundle extraBundle;
    /**
     * Codes indexed by group position; row clicks look one up by the position stored in the row's
     * id or in the title view's tag.
     */
    private String[] itemCodes;

    /**
     * Message codes handled by uiHandler on the main thread; the network callbacks only post these
     * codes and leave the view work to the handler.
     */
    private final int MSG_INIT_COLUMNS = 0;
    private final int MSG_SET_ADAPTER = 1;
    private final int MSG_DATA_ERROR = 2;
    private final int MSG_DATA_TIMEOUT = 3;
    private final int MSG_REQUEST_ITEMS = 4;
    private final int MSG_INVALIDATE_LIST = 5;
    private final int MSG_REFRESH_ITEM = 6;
    private final int MSG_RESTORE_SCROLL = 7;
    private FinanceListExpanableListView stockListView;
    private ChooseStockAdapter listAdapter;
    private String functionId;
    private String titleText;
    /**
     * Number of columns that can scroll out of view, set in MSG_INIT_COLUMNS to columnNames.length
     * - 4 because four columns fill the screen; with 10 names it is 6, so the offset is capped at
     * 6 * columnWidth.
     */
    private int maxScrollColumn = 0;
    /**
     * Set in onCreate to a quarter of the screen width, e.g. 270 px on a 1080 px screen.
     */
    private int columnWidth = 0;
    private int columnHeight = 0;
    /**
     * Created once in setupListView and handed to the header and to each row's FinanceDataLayout,
     * so one fling moves them all.
     */
    private ScrollerCompat flingScroller;
    private FinanceDataLayout titleColumnLayout;
    private View rootView;
    /**
     * Horizontal offset in pixels shared by the header and the rows; onSliding moves it with each
     * drag, onFling sets it to the fling's final X, and getGroupView and restoreScrollPosition
     * apply it again.
     */
    private int scrollOffsetX = 0;
    /**
     * Raw items from the quote reply; stockCodes keeps their codes in reply order and
     * stockItemCopies holds the copies that rows show and pushes update.
     */
    private ArrayList<STKItem> stockItems;
    private String[] stockCodes;
    private ArrayList<STKItem> stockItemCopies;
    /**
     * Keys from the ranking reply, passed to each row's data view.
     */
    private String[] productData;
    /**
     * Concatenated comma-terminated code lists that were subscribed for push; onDestroyView splits
     * it on commas to clear each one.
     */
    private String pendingRequestTypes = "";
    private float touchDownX;
    private float touchDownY;
    /**
     * Static, so every instance of this fragment shares it; holds the first visible position saved
     * on a row click and is reset to 0 once restored.
     */
    private static int savedScrollPosition;

    /**
     * With flashStepMs this sets the redraw burst in updateItemRow: delays of 0, 250, 500, 750,
     * 1000 and 1250 ms, six messages, since the loop stops when the delay reaches 1500.
     */
    private final int refreshTimeoutMs = 1500;
    private int flashDelayMs = 0;
    private final int flashStepMs = 250;
    /**
     * Set true when the ranking reply is accepted and false after the quote copies are merged;
     * each row view receives it through setSource on every bind.
     */
    private boolean isDataReady = false;
    /**
     * Set true just before the redraw loop in updateItemRow and false right after it.
     */
    private boolean isUpdatingItems = false;

    /**
     * Maps a function id to its rank request name and type; an unknown id gives an array of two nulls.
     */
    private String[] toRankParams(String rankId) {
        // The default array keeps indexes 0 and 1 valid for resolveRankParams, and its nulls later
        // make onCreateView skip requestStockData.
        String[] rankParams = new String[2];
        // Ids group by first letter; within a group several ids share one request name and differ
        // only by the type string, e.g. "H10" gives {"ABjrankn2", "1"} and "H11" gives
        // {"ABjrankn2", "2"}.
        switch (rankId) {
            case "H01":
                rankParams = new String[]{"ABjrankn1", "1"};
                break;
            case "H02":
                rankParams = new String[]{"ABjrankn1", "2"};
                break;
            case "H03":
                rankParams = new String[]{"ABjrankn1", "3"};
                break;
            case "H04":
                rankParams = new String[]{"ABjrankn1", "4"};
                break;
            case "H05":
                rankParams = new String[]{"ABjrankn1", "5"};
                break;
            case "H06":
                rankParams = new String[]{"ABjrankn1", "6"};
                break;
            case "H07":
                rankParams = new String[]{"ABjrankn1", "7"};
                break;
            case "H08":
                rankParams = new String[]{"ABjrankn1", "8"};
                break;
            case "H09":
                rankParams = new String[]{"ABjrankn1", "9"};
                break;
            case "H10":
                rankParams = new String[]{"ABjrankn2", "1"};
                break;
            case "H11":
                rankParams = new String[]{"ABjrankn2", "2"};
                break;
            case "H12":
                rankParams = new String[]{"ABjrankn2", "3"};
                break;
            case "H13":
                rankParams = new String[]{"ABjrankn2", "4"};
                break;
            case "H14":
                rankParams = new String[]{"ABjrankn2", "5"};
                break;
            case "H15":
                rankParams = new String[]{"ABjrankn2", "6"};
                break;
            case "H16":
                rankParams = new String[]{"ABjrankn2", "7"};
                break;
            case "H17":
                rankParams = new String[]{"ABjrankn2", "8"};
                break;
            case "H18":
                rankParams = new String[]{"ABjrankn2", "9"};
                break;
            case "H19":
                rankParams = new String[]{"ABjrankn2", "10"};
                break;
            case "H20":
                rankParams = new String[]{"ABjrankn5", "5"};
                break;
            case "H21":
                rankParams = new String[]{"ABjrankn5", "6"};
                break;
            case "H22":
                rankParams = new String[]{"ABjrankn5", "7"};
                break;
            case "H23":
                rankParams = new String[]{"ABjrankn5", "8"};
                break;
            case "H24":
                rankParams = new String[]{"ABjrankn6", "4"};
                break;
            case "H25":
                rankParams = new String[]{"ABjrankn6", "5"};
                break;
            case "H26":
                rankParams = new String[]{"ABjrankn6", "6"};
                break;
            case "H27":
                rankParams = new String[]{"ABjrankn6", "7"};
                break;
            case "H28":
                rankParams = new String[]{"ABjrankn8", "4"};
                break;
            case "H29":
                rankParams = new String[]{"ABjrankn8", "5"};
                break;
            case "H30":
                rankParams = new String[]{"ABjrankn9", "4"};
                break;
            case "H31":
                rankParams = new String[]{"ABjrankn9", "5"};
                break;
            case "W01":
                rankParams = new String[]{"ABjrankn3", "1"};
                break;
            case "W02":
                rankParams = new String[]{"ABjrankn3", "2"};
                break;
            case "W03":
                rankParams = new String[]{"ABjrankn3", "3"};
                break;
            case "W04":
                rankParams = new String[]{"ABjrankn3", "4"};
                break;
            case "W05":
                rankParams = new String[]{"ABjrankn3", "5"};
                break;
            case "W06":
                rankParams = new String[]{"ABjrankn3", "6"};
                break;
            case "W07":
                rankParams = new String[]{"ABjrankn3", "7"};
                break;
            case "W20":
                rankParams = new String[]{"ABjrankn7", "2"};
                break;
            case "W08":
                rankParams = new String[]{"ABjrankn5", "1"};
                break;
            case "W09":
                rankParams = new String[]{"ABjrankn5", "2"};
                break;
            case "W10":
                rankParams = new String[]{"ABjrankn5", "3"};
                break;
            case "W11":
                rankParams = new String[]{"ABjrankn5", "4"};
                break;
            case "W12":
                rankParams = new String[]{"ABjrankn6", "1"};
                break;
            case "W13":
                rankParams = new String[]{"ABjrankn6", "2"};
                break;
            case "W14":
                rankParams = new String[]{"ABjrankn6", "3"};
                break;
            case "W15":
                rankParams = new String[]{"ABjrankn8", "1"};
                break;
            case "W16":
                rankParams = new String[]{"ABjrankn8", "2"};
                break;
            case "W17":
                rankParams = new String[]{"ABjrankn8", "3"};
                break;
            case "W18":
                rankParams = new String[]{"ABjrankn3", "8"};
                break;
            case "W19":
                rankParams = new String[]{"ABjrankn7", "1"};
                break;
            // Every "U" id uses type "0" and its own request name.
            case "U40":
                rankParams = new String[]{"ADJShortBull", "0"};
                break;
            case "U41":
                rankParams = new String[]{"ADJShortBear", "0"};
                break;
            case "U42":
                rankParams = new String[]{"ADJBullBack", "0"};
                break;
            case "U43":
                rankParams = new String[]{"ADJBRebound", "0"};
                break;
            case "U44":
                rankParams = new String[]{"ADJLongBull", "0"};
                break;
            case "U45":
                rankParams = new String[]{"ADJLongBear", "0"};
                break;
            case "U46":
                rankParams = new String[]{"ADJAllBlue", "0"};
                break;
            case "U47":
                rankParams = new String[]{"ADJMBlue", "0"};
                break;
            case "U48":
                rankParams = new String[]{"ADJRWarn", "0"};
                break;
            case "U49":
                rankParams = new String[]{"ADJOBlue", "0"};
                break;
            case "U50":
                rankParams = new String[]{"ADJOStrong", "0"};
                break;
            case "U51":
                rankParams = new String[]{"ADJRBlue", "0"};
                break;
            case "U52":
                rankParams = new String[]{"ADJEpsRank", "0"};
                break;
            case "U53":
                rankParams = new String[]{"ADJNetRank", "0"};
                break;
            case "U54":
                rankParams = new String[]{"ADJLowerNet", "0"};
                break;
            case "V01":
                rankParams = new String[]{"ABjrankn4", "1"};
                break;
            case "V02":
                rankParams = new String[]{"ABjrankn4", "2"};
                break;
            case "V03":
                rankParams = new String[]{"ABjrankn4", "3"};
                break;
            case "V04":
                rankParams = new String[]{"ABjrankn4", "4"};
                break;
            case "V05":
                rankParams = new String[]{"ABjrankn4", "5"};
                break;
            case "V06":
                rankParams = new String[]{"ABjrankn4", "6"};
                break;
            case "E01":
                rankParams = new String[]{"ABjrankn9", "1"};
                break;
            case "E02":
                rankParams = new String[]{"ABjrankn9", "2"};
                break;
            case "E03":
                rankParams = new String[]{"ABjrankn9", "3"};
                break;
        }
        return rankParams;
    }

    /**
     * Runs from onCreate after functionId is read; only with a non-empty functionTag does it look
     * up functionId, otherwise rankGroup and rankType stay null and no ranking request is sent.
     */
    private void resolveRankParams() {
        if (!TextUtils.isEmpty(functionTag)) {
            String[] rankParams = toRankParams(functionId);
            rankGroup = rankParams[0];
            rankType = rankParams[1];
        }
    }

    /**
     * Fills the fixed header: the optional title, the product cell sized to one column, then one
     * centred cell per column name added to titleColumnLayout. It runs from MSG_INIT_COLUMNS, so
     * columnNames and titleText already hold the reply's values.
     */
    private void buildTitleColumns() {
        if (!TextUtils.isEmpty(titleText)) {
            TextView tvTitle = rootView.findViewById(IdRes2.native_title_data);
            tvTitle.setTextColor(SkinUtility.getSkinColor(ColorKeys.TEXT_COLOR));
            tvTitle.setText(titleText);
        }
        TextView productTitle = rootView.findViewById(IdRes2.native_smart_title_column_name);
        LinearLayout.LayoutParams productTitleParams = (LinearLayout.LayoutParams) productTitle.getLayoutParams();
        productTitleParams.width = columnWidth;
        productTitleParams.height = columnHeight;
        productTitle.setLayoutParams(productTitleParams);
        // The product label falls back to the default text when the property is missing and is
        // fitted to one column width at the two-line font size.
        DisplayUtil.setTextWithWidth(productTitle, messageProperties.getProperty("STKITEM_PRODUCT", "商品"), columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(IntegerIds.list_two_line_font_size)));
        new RelativeLayout.LayoutParams(columnWidth, columnHeight);
        // The loop starts at index 1, so name 0 gets no cell here; with 10 names it adds nine
        // cells, each columnWidth by columnHeight.
        for (int i = 1; i < columnNames.length; i++) {
            RelativeLayout itemLayout = new RelativeLayout(activity);
            TextView columnTxView = new TextView(activity);
            columnTxView.setGravity(Gravity.CENTER);
            DisplayUtil.setColoredTextWithWidth(columnTxView, columnNames[i], columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(IntegerIds.option_t_frame_vertical_column_text_size)), SkinUtility.getSkinColor(ColorKeys.TEXT_COLOR));
            // Both tag and id carry the column index, so a header cell can be found by either.
            columnTxView.setTag("topTitle_" + i);
            columnTxView.setId(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(columnWidth, columnHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            itemLayout.addView(columnTxView, params);
            int accessoryHeight = DisplayUtil.dpToPx(activity, 3);
            RelativeLayout.LayoutParams accessoryParams = new RelativeLayout.LayoutParams(columnWidth - 10, accessoryHeight);
            accessoryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            accessoryParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleColumnLayout.addView(itemLayout, new LinearLayout.LayoutParams(columnWidth, columnHeight));
        }
    }

    /**
     * Wires the horizontal scrolling; it runs right after buildTitleColumns and ends by posting
     * MSG_SET_ADAPTER, so the adapter is attached on a later pass of the main loop.
     */
    private void setupListView() {
        // The scroller is reused if the columns are built again, so rows already holding it stay
        // in step with the header.
        if (flingScroller == null) {
            flingScroller = ScrollerCompat.create(activity);
        }
        titleColumnLayout.setScroller(flingScroller);
        titleColumnLayout.setIsCrossExchange(true);
        titleColumnLayout.initLayout();
        // The header is as wide as all columns side by side, so with more than four names it is
        // wider than the screen and is scrolled rather than resized.
        titleColumnLayout.getLayoutParams().width = columnWidth * columnNames.length;
        listAdapter = new ChooseStockAdapter();
        stockListView.setOnSlidingListener(activity, new FinanceListExpanableListView.SlidingListener() {
            @Override
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                final ScrollerCompat mScroller = flingScroller;
                // The fling starts from the header's current offset and its right limit is
                // maxScrollColumn * columnWidth, e.g. 6 * 270 = 1620 px.
                mScroller.fling(titleColumnLayout.getScrollX(), startY, velocityX, velocityY, minX, maxScrollColumn * columnWidth, minY, maxY, overX, overY);
                titleColumnLayout.invalidate();
                // Each visible row's data layout is invalidated so it redraws from the shared
                // scroller's position.
                for (int i = 0; i < stockListView.getChildCount(); i++) {
                    if (((RelativeLayout) stockListView.getChildAt(i)).findViewById(IdRes2.list_item_native_smart_choose_column_data) != null) {
                        ((RelativeLayout) stockListView.getChildAt(i)).findViewById(IdRes2.list_item_native_smart_choose_column_data).invalidate();
                    }
                }
                // The fling's end point is stored so rows bound later start where the fling will
                // stop.
                scrollOffsetX = flingScroller.getFinalX();
                if (DebugLog.isEnabled()) {
                    Log.d(TAG, "onFling=" + scrollOffsetX);
                }
            }

            @Override
            public void onHorizontalFling(int velocityX, String isXPlus) {
            }

            @Override
            public void onSliding(int currentX) {
                // Three cases: at offset 0 and dragging toward smaller X pins everything at 0; at
                // or past the limit and dragging toward larger X pins everything at the limit;
                // otherwise header and rows move by currentX.
                if (titleColumnLayout.getScrollX() <= 0 && currentX < 0) {
                    for (int i = 0; i < stockListView.getChildCount(); i++) {
                        if (((RelativeLayout) stockListView.getChildAt(i)).findViewById(IdRes2.list_item_native_smart_choose_column_data) != null) {
                            ((RelativeLayout) stockListView.getChildAt(i)).findViewById(IdRes2.list_item_native_smart_choose_column_data).scrollTo(0, 0);
                        }
                    }
                    titleColumnLayout.scrollTo(0, 0);
                    scrollOffsetX = 0;
                } else if (titleColumnLayout.getScrollX() >= maxScrollColumn * columnWidth && currentX > 0) {
                    for (int i = 0; i < stockListView.getChildCount(); i++) {
                        if (((RelativeLayout) stockListView.getChildAt(i)).findViewById(IdRes2.list_item_native_smart_choose_column_data) != null) {
                            ((RelativeLayout) stockListView.getChildAt(i)).findViewById(IdRes2.list_item_native_smart_choose_column_data).scrollTo(maxScrollColumn * columnWidth, 0);
                        }
                    }
                    titleColumnLayout.scrollTo(maxScrollColumn * columnWidth, 0);
                    scrollOffsetX = maxScrollColumn * columnWidth;
                } else {
                    if (DebugLog.isEnabled()) {
                        Log.d(TAG, "onSliding expandableListView.getChildCount()=" + stockListView.getChildCount());
                    }
                    for (int i = 0; i < stockListView.getChildCount(); i++) {
                        if (((RelativeLayout) stockListView.getChildAt(i)).findViewById(IdRes2.list_item_native_smart_choose_column_data) != null) {
                            ((RelativeLayout) stockListView.getChildAt(i)).findViewById(IdRes2.list_item_native_smart_choose_column_data).scrollBy(currentX, 0);
                        }
                    }
                    titleColumnLayout.scrollBy(currentX, 0);
                    // Example: offset 300 and currentX 40 move the header and each row to 340, and
                    // scrollOffsetX becomes 340.
                    scrollOffsetX += currentX;
                }
                if (DebugLog.isEnabled()) {
                    Log.d(TAG, "onSliding=" + scrollOffsetX);
                }
            }

            @Override
            public void onSlidingEnd() {
            }

            @Override
            public void onTouchCancel() {
            }

            @Override
            public void onTouchDown(float currentScroll, float currentScrollY) {
                if (DebugLog.isEnabled()) {
                    Log.d(TAG, currentScroll + ":onTouchDown:" + currentScrollY);
                }
                // The touch start coordinates are used only by the debug log in onTouchUp.
                touchDownX = currentScroll;
                touchDownY = currentScrollY;
                // Stopping a running fling lets the new drag start from where the columns are now.
                flingScroller.abortAnimation();
                titleColumnLayout.invalidate();
                for (int i = 0; i < stockListView.getChildCount(); i++) {
                    if (((RelativeLayout) stockListView.getChildAt(i)).findViewById(IdRes2.list_item_native_smart_choose_column_data) != null) {
                        ((RelativeLayout) stockListView.getChildAt(i)).findViewById(IdRes2.list_item_native_smart_choose_column_data).invalidate();
                    }
                }
            }

            @Override
            public void onSlidingStop() {
            }

            @Override
            public void onHorizontalScroll(int currentScroll, String isXPlus) {
            }

            @Override
            public void onTouchUp(float currentScroll, float currentScrollY) {
                if (DebugLog.isEnabled()) {
                    Log.d(TAG, touchDownX + ":" + currentScroll + ":onTouchUp:" + touchDownY + ":" + currentScrollY);
                }
            }
        });
        // No indicator and no expand listener, since groups have no children and act as plain
        // rows.
        stockListView.setGroupIndicator(null);
        stockListView.setCacheColorHint(Color.BLACK);
        stockListView.setOnGroupExpandListener(null);
        uiHandler.sendEmptyMessage(MSG_SET_ADAPTER);
    }

    /**
     * Runs posted work on the main thread in posting order, so MSG_INIT_COLUMNS is handled before
     * the MSG_REQUEST_ITEMS posted right after it.
     */
    @SuppressLint("HandlerLeak") private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_INIT_COLUMNS:
                    // The limit is recomputed here because columnNames has just been replaced by
                    // the ranking reply.
                    maxScrollColumn = columnNames.length - 4;
                    // A reply that arrives after the view is gone skips the view building, which
                    // needs rootView and the list.
                    if (!isViewDestroyed) {
                        buildTitleColumns();
                        setupListView();
                    }
                    break;
                case MSG_SET_ADAPTER:
                    stockListView.setAdapter(listAdapter);
                    break;
                case MSG_DATA_ERROR:
                    ToastUtil.showToast(activity, messageProperties.getProperty("GetStockInfoError"));
                    break;
                case MSG_DATA_TIMEOUT:
                    ToastUtil.showToast(activity, messageProperties.getProperty("GetStockInfoTimeout"));
                    break;
                case MSG_REQUEST_ITEMS:
                    requestStockItems();
                    break;
                case MSG_INVALIDATE_LIST:
                    stockListView.invalidateViews();
                    // The scroll restore is posted after invalidateViews, so it runs once the list
                    // has been marked for redraw.
                    uiHandler.sendEmptyMessage(MSG_RESTORE_SCROLL);
                    break;
                case MSG_REFRESH_ITEM:
                    // The holder comes from the delayed messages in updateItemRow; each message
                    // redraws that row's data view once.
                    GroupViewHolder holder = (GroupViewHolder) msg.obj;
                    holder.dataView.invalidate();
                    break;
                case MSG_RESTORE_SCROLL:
                    restoreScrollPosition();
                    break;
            }
        }
    };

    /**
     * Restores the saved list position and the horizontal column offset.
     */
    private void restoreScrollPosition() {
        if (stockListView != null) {
            stockListView.setSelectionFromTop(savedScrollPosition, 0);
            titleColumnLayout.scrollTo(scrollOffsetX, 0);
            // Resetting to 0 means a later load starts at the top unless another click saves a
            // position.
            savedScrollPosition = 0;
        }
    }

    /**
     * Each group is one stock row and there are no children; rows come from smartChooseData for
     * "SmartChooseStock" and from stockWinnerData otherwise.
     */
    private class ChooseStockAdapter extends BaseExpandableListAdapter {
        @Override public boolean hasStableIds() {
            return false;
        }

        @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        /**
         * Zero children keeps every group a single, flat row.
         */
        @Override public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupViewHolder holder;
            // The first bind inflates and sizes the row and stores its holder in the tag; a
            // recycled view only goes through the rebinding below.
            if (null == convertView) {
                holder = new GroupViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_item_native_smart_choose_stock, parent, false);
                convertView.setBackgroundResource(DrawableRes.item_list_cross_exchange);
                FinanceRowLayout itemLayout = convertView.findViewById(IdRes2.list_item_native_smart_choose_main_title);
                itemLayout.setIsTitle(false);
                itemLayout.initLayout();
                FinanceDataLayout columnRow = convertView.findViewById(IdRes2.list_item_native_smart_choose_column_data);
                // Giving the row the shared scroller ties its column layout to the header's fling.
                columnRow.setScroller(flingScroller);
                columnRow.initLayout();
                holder.titleView = (TextView) convertView.findViewById(IdRes2.list_item_native_smart_choose_column_name);
                holder.titleView.setGravity(Gravity.CENTER);
                holder.titleView.getLayoutParams().height = columnHeight;
                holder.titleView.getLayoutParams().width = columnWidth;
                holder.dataView = (NativeSmartChooseStockTextView) convertView.findViewById(IdRes2.list_item_native_smart_choose_textview);
                holder.dataView.setSource(isDataReady);
                holder.dataView.setFunctionTag(functionTag);
                holder.dataView.setProductData(productData);
                holder.dataView.setGravity(Gravity.RIGHT);
                if (!TextUtils.isEmpty(functionTag) && functionTag.equals("SmartChooseStock")) {
                    holder.dataView.setSmartObjectItem(smartChooseData.items.get(groupPosition));
                } else {
                    holder.dataView.setStockWinObjectItem(stockWinnerData.items.get(groupPosition));
                }
                FinanceDataLayout columnData = convertView.findViewById(IdRes2.list_item_native_smart_choose_column_data);
                LinearLayout.LayoutParams dataParams = (LinearLayout.LayoutParams) columnData.getLayoutParams();
                // The data area is as wide as all columns, matching the header, so both scroll
                // over the same range.
                dataParams.width = columnWidth * columnNames.length;
                columnData.setLayoutParams(dataParams);
                holder.dataView.setLayoutParams(dataParams);
                // The row is screen wide and one column high; the wider data area inside it is
                // scrolled into view.
                convertView.setLayoutParams(new AbsListView.LayoutParams((int) DisplayUtil.getScreenWidth(activity), columnHeight));
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // Position is written again on every bind because a recycled view can move to another
            // group; the click listeners read it from the id and the title tag.
            convertView.setId(groupPosition);
            holder.titleView.setTag(groupPosition);
            holder.dataView.setTag("expandableListView" + groupPosition);
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (DebugLog.isEnabled()) {
                        Log.d(TAG, "mTextName onClick groupPosition=" + view.getTag());
                    }
                    // Saving the first visible position lets restoreScrollPosition bring the list
                    // back here after the detail screen.
                    savedScrollPosition = stockListView.getFirstVisiblePosition();
                    // With AppSettings.isRecordingLog set, the copied quote item at this position
                    // goes to the action handler instead of opening detail, which needs
                    // stockItemCopies to be loaded.
                    if (AppSettings.isRecordingLog) {
                        ServiceLocator.stockActionHandler.canShowAction(activity, stockItemCopies.get((Integer) view.getTag()), 0, "");
                    } else {
                        openStockDetail(itemCodes[(Integer) view.getTag()]);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (DebugLog.isEnabled()) {
                        Log.d(TAG, "convertView onClick = " + view.getId());
                    }
                    // A click elsewhere on the row opens detail for the code at the row's id,
                    // whatever the logging setting.
                    savedScrollPosition = stockListView.getFirstVisiblePosition();
                    openStockDetail(itemCodes[view.getId()]);
                }
            });
            holder.titleView.setBackgroundColor(Color.BLACK);
            String dataName;
            if (!TextUtils.isEmpty(functionTag) && functionTag.equals("SmartChooseStock")) {
                dataName = smartChooseData.items.get(groupPosition).getName();
                holder.dataView.setSmartObjectItem(smartChooseData.items.get(groupPosition));
            } else {
                dataName = stockWinnerData.items.get(groupPosition).getName();
                holder.dataView.setStockWinObjectItem(stockWinnerData.items.get(groupPosition));
            }
            // Long names are broken into short lines to fit the fixed name column.
            String title = wrapText(dataName);
            holder.titleView.setTextColor(SkinUtility.getSkinColor(ColorKeys.TEXT_COLOR));
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
            holder.titleView.setText(title);
            // Only the SmartChooseStock path has quote copies and push state to apply to the row.
            if (functionTag.equals("SmartChooseStock")) {
                updateItemRow(holder, groupPosition);
            }
            holder.dataView.setSource(isDataReady);
            holder.dataView.invalidate();
            // Rows bound after a drag or fling take the stored offset; with offset 0 they follow
            // the scroller's current X, which covers a fling still in progress.
            if (scrollOffsetX != 0) {
                convertView.findViewById(IdRes2.list_item_native_smart_choose_column_data).scrollTo(scrollOffsetX, 0);

            } else {
                convertView.findViewById(IdRes2.list_item_native_smart_choose_column_data).scrollTo(flingScroller.getCurrX(), 0);
            }
            return convertView;
        }

        /**
         * Inserts a line break after every five characters; the step is six because each insert
         * shifts the later text by one, so "ABCDEFGHIJKL" becomes "ABCDE\nFGHIJ\nKL". The loop
         * bound is the original text length, not the growing buffer.
         */
        private String wrapText(String text) {
            StringBuffer input = new StringBuffer(text);
            for (int i = 5; i < text.length(); i += 6) {
                input.insert(i, '\n');
            }
            return input.toString();
        }

        /**
         * Returns 0 when functionTag is empty or the active list is null or empty, so the list
         * shows nothing until a reply has loaded.
         */
        @Override public int getGroupCount() {
            if (!TextUtils.isEmpty(functionTag)) {
                if (functionTag.equals("SmartChooseStock")) {
                    return smartChooseData.items != null && smartChooseData.items.size() != 0 ? smartChooseData.items.size() : 0;
                } else {
                    return stockWinnerData.items != null && stockWinnerData.items.size() != 0 ? stockWinnerData.items.size() : 0;
                }
            } else {
                return 0;
            }
        }

        @Override public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override public long getGroupId(int groupPosition) {
            return groupPosition;
        }
    }

    /**
     * Row views cached in each row's tag so recycled rows skip findViewById.
     */
    private class GroupViewHolder {
        TextView titleView;
        com.drateto.widget.NativeSmartChooseStockTextView dataView;
    }

    /**
     * Shows the quote copy for one row and, when the model holds an update for its code, records
     * change times and schedules a burst of redraws; called on bind and from pushHandler.
     */
    private void updateItemRow(final GroupViewHolder holder, final int position) {
        Bundle itemBundle = smartChooseData.getCodeBundle(smartChooseData.items.get(position).getStockCode());
        if (stockItemCopies != null) {
            // It proceeds only when a copy exists at this position and its code matches the
            // bundle's "idCode", so a reordered or stale list shows no mismatched quote.
            if (stockItemCopies.size() >= position + 1 && stockItemCopies.get(position).code.equals(itemBundle.getString("idCode"))) {
                holder.dataView.setStkItem(stockItemCopies.get(position));
                // Without an "updateBundle" the row just shows the copy; with one, change times
                // are recorded and the row is redrawn repeatedly.
                if (itemBundle.getBundle("updateBundle") != null) {
                    isUpdatingItems = true;
                    int firstPosition = stockListView.getFirstVisiblePosition();
                    int lastPosition = firstPosition + stockListView.getChildCount();
                    // The range runs from the first visible position to first plus child count,
                    // inclusive, so one position past the last child also passes.
                    if (position >= firstPosition && position <= lastPosition) {
                        ArrayList<String> changeFlag = smartChooseData.getChangeFlags();
                        for (int index = 0; index < changeFlag.size(); index++) {
                            final String changeType = changeFlag.get(index);
                            // A "d" change is not recorded when the item's delta equals its
                            // formatted upper or lower limit price; every other flag is recorded.
                            if (changeType.equals("d")) {
                                final String delta = smartChooseData.items.get(position).getDelta();
                                if ((stockItemCopies.get(position).upperPrice != null && PriceFormatter.formatPrice(stockItemCopies.get(position).marketType, stockItemCopies.get(position).upperPrice).equals(delta)) || (stockItemCopies.get(position).lowerPrice != null && PriceFormatter.formatPrice(stockItemCopies.get(position).marketType, stockItemCopies.get(position).lowerPrice).equals(delta))) {
                                    continue;
                                }
                                holder.dataView.recordTime(smartChooseData.items.get(position).getStockCode(), changeType);
                            } else {
                                holder.dataView.recordTime(smartChooseData.items.get(position).getStockCode(), changeType);
                            }
                        }

                        // Posts redraws at 0, 250, 500, 750, 1000 and 1250 ms; isUpdatingItems
                        // stays true throughout, so the 1500 ms bound alone ends the loop.
                        flashDelayMs = 0;
                        while (isUpdatingItems && flashDelayMs < refreshTimeoutMs) {
                            Message message = Message.obtain();
                            message.what = MSG_REFRESH_ITEM;
                            message.obj = holder;
                            uiHandler.sendMessageDelayed(message, flashDelayMs);
                            flashDelayMs += flashStepMs;
                        }
                        isUpdatingItems = false;
                    }
                }
            }
        }
    }

    /**
     * A port of 0 with address "S" makes the SmartChooseStock list request its quotes again; any
     * other status only dismisses the progress dialog.
     */
    @Override protected void onNetworkStatusChanged(ServerInfo serverConn) {
        if (serverConn.port == 0) {
            if (serverConn.address.equals("S")) {
                if (functionTag.equals("SmartChooseStock")) {
                    uiHandler.sendEmptyMessage(MSG_REQUEST_ITEMS);
                }
            }
        } else {
            mainHost.dismissProgressDialog();
        }
    }

    /**
     * Sends the ranking query for rankGroup and, on a successful reply, builds the model for the
     * current tag and posts the column and quote steps.
     */
    private void requestStockData() {
        PublishTelegram publisher = PublishTelegram.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        // Only SmartChooseStock adds the type parameter; other tags send rankGroup with empty
        // parameters.
        if (functionTag.equals("SmartChooseStock")) {
            params.put("type", rankType);
        }
        publisher.queryStock("S", RequestBuilder.buildParams(rankGroup, params, false), new ConnectionListener() {
            // The connect callback posts MSG_DATA_TIMEOUT, which shows the timeout toast.
            @Override public void onConnect() {
                uiHandler.sendEmptyMessage(MSG_DATA_TIMEOUT);
            }

            @Override public void onMessage(TelegramResponse response) {
                // A response that is not a success is dropped without a toast.
                if (response.isSuccess()) {
                    QuoteEvent quoteEvent = ParserTelegram.parseJson(response.data);
                    if (DebugLog.isEnabled()) {
                        Log.d(TAG, "JSONData = " + quoteEvent.json);
                    }
                    // Both models are built from the JSON object under "root", passed on as text.
                    final JsonElement quoteRoot = JsonParser.parseString(quoteEvent.json).getAsJsonObject().getAsJsonObject("root");
                    if (functionTag.equals("SmartChooseStock")) {
                        smartChooseData = QuoteModelFactory.create(activity, quoteRoot.toString(), rankGroup, rankType);
                        // Return code "000" is the accepted case; a null model or any other code
                        // posts MSG_DATA_ERROR and leaves the previous data in place.
                        if (smartChooseData != null && !TextUtils.isEmpty(smartChooseData.code) && smartChooseData.code.equals("000")) {
                            productData = smartChooseData.getKeys();
                            columnNames = smartChooseData.getValues();
                            titleText = smartChooseData.getTitle();
                            itemCodes = smartChooseData.getCodes();
                            extraBundle = smartChooseData.getCodeIndex();
                            // isDataReady and extraBundle are set only on this SmartChooseStock
                            // path.
                            isDataReady = true;
                            uiHandler.sendEmptyMessage(MSG_INIT_COLUMNS);
                            uiHandler.sendEmptyMessage(MSG_REQUEST_ITEMS);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_DATA_ERROR);
                        }
                    } else {
                        stockWinnerData = SignalFactory.createSignal(activity, quoteRoot.toString(), rankGroup);
                        if (stockWinnerData != null && !TextUtils.isEmpty(stockWinnerData.returnCode) && stockWinnerData.returnCode.equals("000")) {
                            productData = stockWinnerData.getPropertyKeys();
                            columnNames = stockWinnerData.getPropertyValues();
                            titleText = stockWinnerData.getSummary();
                            itemCodes = stockWinnerData.getItemNames();
                            uiHandler.sendEmptyMessage(MSG_INIT_COLUMNS);
                            uiHandler.sendEmptyMessage(MSG_REQUEST_ITEMS);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_DATA_ERROR);
                        }
                    }
                }
            }
        });
    }

    /**
     * Queries quotes for every code of the active model; with an empty code list nothing is sent
     * and the list keeps what it has.
     */
    private void requestStockItems() {
        String[] requestCodes;
        if (functionTag.equals("SmartChooseStock")) {
            requestCodes = smartChooseData.getCodes();
        } else {
            requestCodes = stockWinnerData.getItemNames();
        }
        if (requestCodes.length > 0) {
            StringBuilder codeBuilder = new StringBuilder();
            for (int index = 0; index < requestCodes.length; index++) {
                // Each code gets a trailing comma, so {"A", "B"} gives "A,B,"; the same string is
                // used for the push subscription and pendingRequestTypes.
                codeBuilder.append(requestCodes[index] + (","));
            }
            PublishTelegram telegram = PublishTelegram.getInstance();
            RequestBuilder builder = RequestBuilder.getInstance();
            String params = builder.buildQuery(codeBuilder.toString(), null);
            telegram.queryStock("S", params, new ConnectionListener() {
                @Override public void onConnect() {
                    // Both callbacks dismiss the progress dialog first, then stop if the view is
                    // gone so no toast or list work follows.
                    mainHost.dismissProgressDialog();
                    if (isViewDestroyed)
                        return;
                    ToastUtil.showToast(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                }

                @Override public void onMessage(TelegramResponse r) {
                    mainHost.dismissProgressDialog();
                    if (isViewDestroyed)
                        return;
                    // Only a reply with result and error code both 0 is parsed, and a count of 0
                    // leaves earlier data unchanged.
                    if (r.resultCode == 0 && r.errorCode == 0) {
                        ParseResult stockItemResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.bytesToString(r.data));
                        if (stockItemResult.count > 0) {
                            stockItems = stockItemResult.items;
                            stockItemCopies = new ArrayList<>();
                            String[] pushCodes = new String[stockItems.size()];
                            stockCodes = new String[stockItems.size()];
                            int stockIndex = 0;
                            // stockCodes keeps reply order, which pushHandler uses to map a pushed
                            // code to its row index.
                            for (Iterator iterator = stockItems.iterator(); iterator.hasNext();) {
                                STKItem sItem = (STKItem) iterator.next();
                                stockCodes[stockIndex] = sItem.code;
                                stockIndex++;
                            }
                            for (int i = 0; i < stockItems.size(); i++) {
                                STKItem itemCopy = new STKItem();
                                // Pushes later modify these new STKItem objects, not the parsed
                                // items in stockItems.
                                StringUtil.updateItem(itemCopy, stockItems.get(i), true);
                                pushCodes[i] = itemCopy.code;
                                stockItemCopies.add(itemCopy);
                            }
                            // The listener is added only if absent, so repeated quote loads after
                            // a reconnect do not register it twice.
                            if (!NetworkManager.getInstance().hasPushListener(pushListener)) {
                                NetworkManager.getInstance().addPushListener(pushListener);
                            }
                            if (functionTag.equals("SmartChooseStock")) {
                                PublishTelegram publisher = PublishTelegram.getInstance();
                                // The same code list is subscribed for push and remembered for
                                // clearing in onDestroyView; an identical list is not appended
                                // again.
                                publisher.pushStockCodes(publisher.resolveCodeMarket("01", false), codeBuilder.toString());
                                if (!pendingRequestTypes.contains(codeBuilder.toString())) {
                                    pendingRequestTypes += codeBuilder.toString();
                                }
                                // For SmartChooseStock the copies are merged into the model and
                                // the list redraws before the saved scroll is restored; other tags
                                // only restore the scroll.
                                isDataReady = false;
                                smartChooseData.updateList(stockItemCopies);
                                uiHandler.sendEmptyMessage(MSG_INVALIDATE_LIST);
                            } else {
                                uiHandler.sendEmptyMessage(MSG_RESTORE_SCROLL);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses each push, takes its first item and, when that code is in the model's code index,
     * posts it to pushHandler with the index position as the message's what.
     */
    protected PushListener2 pushListener = new PushListener2() {
        @Override
        public void onPushReceived(String host, String address, byte[] data) {
            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, ConfigLoader.bytesToString(data));
            STKItem pushedItem = result.items.get(0);
            // Codes missing from the index are ignored.
            if (smartChooseData.getCodeIndex() != null && smartChooseData.getCodeIndex().containsKey(pushedItem.code)) {
                final String stockNumber = pushedItem.code;
                Bundle indexes = smartChooseData.getCodeIndex();
                int position = indexes.getInt(stockNumber);
                Message msg = new Message();
                msg.what = position;
                msg.obj = pushedItem;
                pushHandler.sendMessage(msg);
            }
        }

        @Override
        public void onConnectionChanged(String address, String newConnStatus) {
        }
    };

    /**
     * Applies a pushed item to the matching copy and model entry and refreshes the row if it is on
     * screen; any exception is caught and logged only when debug logging is on.
     */
    protected Handler pushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int position = msg.what;
            STKItem pushedItem = (STKItem) msg.obj;
            try {
                // The comparison runs on fresh copies, so neither the pushed item nor the stored
                // copy is handed to compareItem.
                STKItem oldItem = new STKItem();
                STKItem newItem = new STKItem();
                StringUtil.copyItem(newItem, pushedItem);
                StringUtil.copyItem(oldItem, stockItemCopies.get(position));
                StringUtil.compareItem(oldItem, newItem);
                if (stockCodes != null) {
                    // Every index whose code equals the pushed code is updated, so a code listed
                    // twice updates both rows.
                    for (int i = 0; i < stockCodes.length; i++) {
                        if (stockCodes[i].equals(pushedItem.code)) {
                            // The group index is turned into a flat list position to test whether
                            // the row is on screen.
                            int itemPosition = stockListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
                            StringUtil.updateItem(stockItemCopies.get(i), pushedItem, true);
                            // Both flags are set on the pushed item before the model stores it.
                            pushedItem.updateFlags.putBoolean("UPDN_PRICE", true);
                            pushedItem.updateFlags.putBoolean("RANGE", true);
                            smartChooseData.storeUpdate(pushedItem);
                            smartChooseData.updateItem(stockItemCopies.get(i));
                            // Only a row from the first visible position up to the last child gets
                            // updateItemRow; others pick up the change when bound again.
                            if (itemPosition >= stockListView.getFirstVisiblePosition() && itemPosition < stockListView.getFirstVisiblePosition() + stockListView.getChildCount()) {
                                int visiblePosition = itemPosition - stockListView.getFirstVisiblePosition();

                                // Redraw the view
                                View rowRoot = stockListView.getChildAt(visiblePosition);
                                GroupViewHolder rowHolder = (GroupViewHolder) rowRoot.getTag();
                                updateItemRow(rowHolder, position);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    Log.e("Drateto", "Exception on handle push data!", e);
                }
            }
            return true;
        }
    });

    /**
     * Asks the host to open stock detail for one code: the item set holds a single STKItem with
     * only its code set, at position 0.
     */
    private void openStockDetail(String stockNumber) {
        mainHost.hideSoftInput();
        Bundle stockDetailBundle = new Bundle();
        stockDetailBundle.putString("FunctionType", "EventManager");
        stockDetailBundle.putString("FunctionEvent", "StockDetail");
        Bundle configBundle = new Bundle();
        ArrayList<STKItem> stockItems = new ArrayList<STKItem>();
        STKItem stockItem = new STKItem();
        stockItem.code = stockNumber;
        stockItems.add(stockItem);
        configBundle.putParcelableArrayList("ItemSet", stockItems);
        configBundle.putInt("ItemPosition", 0);
        stockDetailBundle.putBundle("Config", configBundle);
        mainHost.doFunctionEvent(stockDetailBundle);
    }

    /**
     * Reads the three keys from saved state when recreated, else from the launch arguments;
     * onSaveInstanceState writes the same keys, so they must stay in sync.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle restoreBundle;
        if (savedInstanceState != null) {
            restoreBundle = savedInstanceState;
        } else {
            restoreBundle = args;
        }
        functionTitle = restoreBundle.getString("functionName");
        functionId = restoreBundle.getString("functionID");
        functionTag = restoreBundle.getString("functionTag");
        // Four columns fill the width: a 1080 px screen gives columnWidth 270, and each row is 54
        // dp high.
        columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0F);
        columnHeight = DisplayUtil.dpToPx(activity, 54);
        resolveRankParams();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The custom action bar flag is set before the base call runs.
        super.hasCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);
        setupActionBar(inflater, container);
        rootView = inflater.inflate(LayoutRes.fragment_native_smart, container, false);
        FinanceRowLayout title = rootView.findViewById(IdRes2.native_smart_main_title);
        title.initLayout();
        titleColumnLayout = (FinanceDataLayout) rootView.findViewById(IdRes2.native_smart_title_column_data);
        stockListView = (FinanceListExpanableListView) rootView.findViewById(IdRes2.native_smart_expanablelistview);
        // 本資料為統計數據僅供參考，使用者依本資料交易發生交易損失需自行負責
        TextView waring = rootView.findViewById(IdRes2.stock_winner_warring);
        // The warning line is shown only for the "StockWinner" tag.
        if (functionTag.equals("StockWinner")) {
            waring.setTextColor(SkinUtility.getSkinColor(ColorKeys.TEXT_COLOR));
            waring.setVisibility(View.VISIBLE);
            DisplayUtil.setTextWithWidth(waring, "本資料為統計數據僅供參考，使用者依本資料交易發生交易損失需自行負責", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, getResources().getInteger(IntegerIds.list_two_line_font_size)));
        }
        // An unknown function id leaves rankGroup and rankType null, so no request is sent and the
        // list stays empty.
        if (!TextUtils.isEmpty(rankGroup) && !TextUtils.isEmpty(rankType)) {
            requestStockData();
        }

        mainHost.refreshMenu();
        mainHost.setMenuVisible(true);
        return rootView;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Pending UI messages are dropped first so delayed row redraws and column builds do not
        // run against a destroyed view.
        uiHandler.removeCallbacksAndMessages(null);

        // Example: "A,B," splits into "A" and "B", each cleared; empty pieces are skipped.
        final String[] types = pendingRequestTypes.split(",");
        for (int i = 0; i < types.length; i++) {
            if (types[i].length() > 0) {
                PublishTelegram sender = PublishTelegram.getInstance();
                sender.clearPush(sender.resolveCodeMarket(types[i], false));
            }
        }
        // Pairs with the registration in requestStockItems.
        NetworkManager.getInstance().removePushListener(pushListener);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putString("functionName", functionTitle);
        outState.putString("functionID", functionId);
        outState.putString("functionTag", functionTag);
    }

    /**
     * Builds a custom bar with a back button that pops the fragment back stack, the right button
     * hidden, and functionTitle centred as the title.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        getCustomActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        View leftButton;
        leftButton = actionBarView.findViewById(IdRes2.actionbar_left);
        ((DratetoActionBarButton) leftButton).setText(messageProperties.getProperty("BACK", "返回"));
        actionBarView.findViewById(IdRes2.actionbar_right).setVisibility(View.GONE);
        DratetoTextView title = actionBarView.findViewById(IdRes2.actionbar_title);
        title.setTextSize(DisplayUtil.dpToPx(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(functionTitle);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        getCustomActionBar().setCustomView(actionBarView);
    }
}
