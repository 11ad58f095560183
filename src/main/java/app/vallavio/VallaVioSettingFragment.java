/*
 * Lets the user choose, for each market tab, a row of trend-chart codes and a set of
 * trade-function shortcuts, then stores them locally and sends them out as an event. onCreate
 * restores the selected tab and loads the preference store. onCreateView builds three grids: the
 * chart strip, the chosen functions and the function picker. It then calls refreshTabs, which
 * clicks the selected tab to load its lists. Switching tabs stashes the outgoing tab's lists in
 * two in-memory maps keyed by store tag, so later loads and the confirm step read them ahead of
 * the store. Confirming writes the stashes and the current tab's lists to the store, then builds
 * the outgoing payload from all eight stored keys, filling any missing one with its defaults.
 */
package app.vallavio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.ThemeUtils;
import app.net.ServerInfo;

import com.pellaza.R;
import com.drateto.function.BaseFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ProductCatalog;
import com.drateto.securities.object.ProductCategory;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.widget.IconDrawable;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ItemSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter2;

import com.lanrevex.widget.OverseasSearchDialog;

import intent.ActionManager;

import java.util.ArrayList;
import java.util.HashMap;

import model.FuncItem;
import model.TrendItem;

import picker.ProductPickerDialog;

import storage.PreferenceStore;

import util.Logger;
import util.MessageUtils;
import util.ViewUtils;

/**
 * Fragment that edits the per-tab chart and function settings; selectedTab, the two stash maps and
 * the three adapters are the state shared by its listeners.
 */
public class VallaVioSettingFragment extends BaseFragment {
    private final String tag = VallaVioSettingFragment.class.getSimpleName();
    private final boolean loaded = false;
    private HashMap<String, String> savedSettings;
    /**
     * Functions chosen for the current tab, capped at functionLimit; only items with state 1 are
     * saved.
     */
    private FuncEditAdapter tradeAdapter;
    /**
     * Horizontal strip of chart slots, where state 0 is an empty slot and state 1 holds a stock
     * code.
     */
    private TrendChartAdapter trendAdapter;
    private int maxFunctionCount = 20;
    private UserGroup userGroup;
    private AccountsObject accounts;
    private PreferenceStore settingStore;
    /**
     * Resource id of the tab being shown. Saving, resetting and showAddDialog all use it to pick
     * store keys, defaults and the search dialog.
     */
    private int selectedTab = R.id.tab_tw_stock;

    /**
     * Order matters: refreshTabs falls back through this order, and TabClickListener styles
     * tabViews by index.
     */
    private int[] tabIds = {R.id.tab_tw_stock, R.id.tab_tw_futures, R.id.tab_fr_futures};
    private TextView[] tabViews = new TextView[tabIds.length];

    /**
     * Scale against a 480x640 reference screen. For example, a 1080 px wide screen gives scaleX
     * 2.25, so an 80-unit item becomes 180 px.
     */
    private float scaleX, scaleY;
    private DisplayMetrics displayMetrics;

    /**
     * trendLimit is handed to TrendChartAdapter, functionLimit caps the trade list and drives the
     * limit toast, and gridColumns sets the span of both function grids.
     */
    private int trendLimit = 6;
    private int functionLimit = 10;
    private int gridColumns = 5;

    /**
     * Default function codes for each tab. They are joined with commas when nothing is stored,
     * used by the reset button, and padded with "none" to 10 in the outgoing payload.
     */
    public static final String[] DEFAULT_TW_STOCK_FUNCTIONS = {
            "StockOrder",
            "OddLotOrder",
            "@W3219",
            "@W3005",
            "@W3001",
            "@FBSTWSTREGU",
            "@W3701",
            "@W31191",
            "@W3133",
            "@W3313",
    };

    public static final String[] DEFAULT_FR_STOCK_FUNCTIONS = {
            "GoTrade",
            "@QRYGSTK",
            "@W993005",
            "@W963102",
            "@W993003",
            "@W993008",
            "@W963010",
            "@W993004",
            "@W993119",
            "@W963101",
    };

    public static final String[] DEFAULT_TW_FUTURES_FUNCTIONS = {
            "FuturesTrade",
            "OptionTrade",
            "FuturesTouchOrder",
            "OptionsTouchOrder",
            "FuturesAdvertiseOrder",
            "@W3035",
            "@W3235",
            "@W3031",
            "@W3842",
            "@W3831"
    };

    public static final String[] DEFAULT_FR_FUTURES_FUNCTIONS = {
            "EoTradeFutures",
            "@W3055",
            "@W3051",
            "@W3057",
            "@W3056",
            "@W3061",
            "@W3155",
            "@W3151",
            "@W39032",
    };

    /**
     * Default chart codes for each tab; each list has five entries, while the payload pads chart
     * lists to six with "none".
     */
    public static final String[] DEFAULT_TW_STOCK_CHARTS = {
            "POW00",
            "OTC00",
            "POW13",
            "POW17",
            "IX0143"
    };

    public static final String[] DEFAULT_FR_STOCK_CHARTS = {
            "U001.ED.AB",
            "DINI",
            "NSKI",
            "SHYI",
            "STYI"
    };

    public static final String[] DEFAULT_TW_FUTURES_CHARTS = {
            "TXFF",
            "MTXFF",
            "TEFF",
            "TFFF",
            "CDFFF"
    };

    public static final String[] DEFAULT_FR_FUTURES_CHARTS = {
            "GCFF.IF",
            "CLFF.IF",
            "MNQFF.IF",
            "MYMFF.IF",
            "JNMFF.IF"
    };


    private ArrayList<FuncItem> functionItems = new ArrayList<>();
    /**
     * Picker listing every menu function for the current tab; selecting an entry in it adds it to
     * or removes it from tradeAdapter.
     */
    private FuncPickerAdapter functionAdapter;

    /**
     * On a fresh start the tab comes from args; on recreation it comes from the saved state, under
     * the same key that onSaveInstanceState writes. The TW stock tab is the fallback in both
     * cases.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (args != null) {
                selectedTab = args.getInt("TAG_TAB_SELECT", R.id.tab_tw_stock);
            }
        } else {
            selectedTab = savedInstanceState.getInt("TAG_TAB_SELECT", R.id.tab_tw_stock);
        }

        setHasOptionsMenu(true);
        // setup attributes
        userGroup = UserGroup.getInstance();
        accounts = userGroup.getAccountsObject();
        settingStore = new PreferenceStore(activity);
        settingStore.load();

        // Both stashes start empty here, so the first load of every tab reads the store or the
        // defaults.
        chartSelections.clear();
        functionSelections.clear();

        savedSettings = (HashMap<String, String>) ThemeSettings.loadSettings(activity);

        // Real screen pixels feed scaleX and scaleY, which size every item, icon and text below.
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        scaleX = displayMetrics.widthPixels / 480f;
        scaleY = displayMetrics.heightPixels / 640f;
    }

    /**
     * Holds the most recently built confirm dialog; each showConfirmDialog call replaces it.
     */
    private AlertDialog confirmDialog = null;

    /**
     * Builds a two-button dialog. The positive button runs the caller's listener, which must
     * dismiss the dialog itself; the negative button only dismisses.
     */
    private void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener positive) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton("確定", positive);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        this.confirmDialog = builder.create();

        this.confirmDialog.show();
    }

    /**
     * Tapping a slot whose state is 0 opens the add dialog for that position; tapping a filled
     * slot does nothing, and the removal callback is empty.
     */
    private void setupTrendGrid(final View content) {
        trendAdapter = new TrendChartAdapter(this.getActivity(), new TrendChartAdapter.TrendItemListener() {
            @Override
            public void onItemSelected(TrendItem item, int position) {
                if (item.getState() == 0)
                    showAddDialog(position);
            }

            @Override
            public void onItemRemoved(TrendItem item, int position) {
            }
        }, this.trendLimit);

        trendAdapter.setViewCreatedListener(new TrendChartAdapter.ViewCreatedListener() {
            @Override
            public void onViewCreated(View view, TrendChartItem item) {
                ThemeUtils.applyTrendChartTheme(getContext(), view, item);
            }
        });

        RecyclerView rv = content.findViewById(R.id.rv_trend);
        // A span count of 1 with horizontal orientation lays the slots out as a single scrolling
        // row.
        rv.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // With scaleX 2.25 the spacing is (int) 22.5 = 22 px, added below and to the left
                // of each slot.
                int space = (int) (scaleX * 10.0);
                outRect.top = 0;
                outRect.bottom = space;
                outRect.left = space;
                outRect.right = 0;
            }
        });
        rv.setAdapter(trendAdapter);

        int[] funcTypes = {1};
        // Dragging a slot asks the adapter to move it from srcIndex to targetIndex, so the saved
        // order follows the on-screen order.
        ItemTouchHelper touchHelper = new ItemTouchHelper(
                new FuncDragCallback(
                        new FuncDragCallback.DragListener() {
                            @Override
                            public void onItemMoved(int srcIndex, int targetIndex) {
                                trendAdapter.moveItem(srcIndex, targetIndex);
                            }

                            @Override
                            public void onItemSwiped(int position) {

                            }

                            @Override
                            public void onDragCleared() {
                                // The full refresh is posted instead of run inline, so it happens
                                // after the drag clean-up callback has returned. new Handler()
                                // uses the looper of the calling thread.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        trendAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }, true, funcTypes));

        touchHelper.attachToRecyclerView(rv);

        trendAdapter.notifyDataSetChanged();

    }

    /**
     * Grid of the functions chosen for the current tab. Selecting one passes it to the picker's
     * markSelected and redraws the picker so both grids agree.
     */
    private void setupTradeGrid(final View content) {
        int[] funcTypes = {1};

        tradeAdapter = new FuncEditAdapter(getContext(), new FuncEditAdapter.ItemActionListener() {
            @Override
            public void onItemSelected(FuncItem item, int position) {
                functionAdapter.markSelected(item);
                functionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemTap(FuncItem item, int position) {
            }

        }, functionLimit);

        tradeAdapter.setEditListener(new FuncEditAdapter.EditListener() {
            @Override
            public void onViewCreated(View view, TrendItemViewHolder holder) {
                ThemeUtils.applySelectableItemTheme(getContext(), view, holder, true);
            }

            @Override
            public void onBindItem(TrendItemViewHolder holder, int position) {
                Logger.debug("fbsTradeFunAdapter == " + holder.name);

                // Sizes scale with scaleX. At 2.25 the item is 180x247 px, the delete button 67
                // px, the icon 103 px and the text 40 px, all truncated by the int casts.
                int itemWidth = (int) (80 * scaleX);
                int itemHeight = (int) (110 * scaleX);

                holder.itemView.getLayoutParams().width = itemWidth;
                holder.itemView.getLayoutParams().height = itemHeight;

                int deleteWidth = (int) (30 * scaleX);
                int deleteHeight = deleteWidth;
                holder.deleteButton.getLayoutParams().width = deleteWidth;
                holder.deleteButton.getLayoutParams().height = deleteHeight;

                holder.button.getLayoutParams().width = itemWidth;
                holder.button.getLayoutParams().height = itemHeight;
                ((ViewGroup.MarginLayoutParams) holder.button.getLayoutParams()).setMargins(0, 0, 0, 0);

                holder.selectedMask.getLayoutParams().width = itemWidth;
                holder.selectedMask.getLayoutParams().height = itemHeight;
                ((ViewGroup.MarginLayoutParams) holder.selectedMask.getLayoutParams()).setMargins(0, 0, 0, 0);

                int textHeight = itemHeight;
                holder.nameArea.getLayoutParams().height = textHeight;
                ((ViewGroup.MarginLayoutParams) holder.nameArea.getLayoutParams()).setMargins(0, 0, 0, 0);

                int iconWidth = (int) (46 * scaleX);
                int iconHeight = iconWidth;
                holder.icon.getLayoutParams().width = iconWidth;
                holder.icon.getLayoutParams().height = iconHeight;

                int textSize = (int) (18 * scaleX);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            }
        });

        // Drag is allowed in all four directions, so items can move between rows and columns of
        // the grid.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new FuncDragCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                new FuncDragCallback.DragListener() {
                    @Override
                    public void onItemMoved(int srcIndex, int targetIndex) {
                        tradeAdapter.moveItem(srcIndex, targetIndex);
                    }

                    @Override
                    public void onItemSwiped(int position) {

                    }

                    @Override
                    public void onDragCleared() {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                tradeAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }, true, funcTypes));

        RecyclerView rv = content.findViewById(R.id.rv_trade);
        // Vertical scrolling is turned off for this grid, so its rows are not scrolled inside the
        // grid itself.
        rv.setLayoutManager(new GridLayoutManager(getContext(), gridColumns) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rv.setAdapter(tradeAdapter);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                Logger.debug("fbsTradeFunAdapter ItemDecoration [" + parent.getChildAdapterPosition(view) + "] state:" + state);
                int space = (int) (scaleX * 10.0);
                // Each cell gets half the spacing on its left and the full spacing on top; with
                // scaleX 2.25 that is 11 px and 22 px.
                outRect.left = space / 2;
                outRect.top = space;
                outRect.bottom = 0;
                outRect.right = 0;
            }
        });

        touchHelper.attachToRecyclerView(rv);
    }

    /**
     * In the picker, inGroupIndex 0 asks to add the item and any other index asks to remove it
     * from the trade list.
     */
    private void setupFunctionList(final View content) {
        functionAdapter = new FuncPickerAdapter(activity, new FuncPickerAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(FuncItem item, int groupIndex, int inGroupIndex) {
                if (inGroupIndex == 0) {
                    // The check uses ==, so it relies on addFunc here being the only way the
                    // active count grows. At the limit the item is not added, and markSelected is
                    // called again so the picker shows the same selection as the trade list.
                    if (tradeAdapter.countActive() == functionLimit) {
                        Toast.makeText(getContext(), "達到可以設定的功能上限", Toast.LENGTH_SHORT).show();
                        functionAdapter.markSelected(item);
                        functionAdapter.notifyDataSetChanged();
                    } else {
                        tradeAdapter.addFunc(item);
                    }
                } else
                    tradeAdapter.removeFunc(item);
                // The trade grid is redrawn after every path, including the refused add.
                tradeAdapter.notifyDataSetChanged();

            }
        });

        functionAdapter.setItemViewListener(new FuncPickerAdapter.ItemViewCreatedListener() {
            @Override
            public void onViewCreated(View view, TrendItemViewHolder holder) {
                ThemeUtils.applyFunctionItemTheme(getContext(), view, holder);

                // Picker cells use the same scaled sizes as the trade grid, so an item looks the
                // same in both grids.
                int itemWidth = (int) (80 * scaleX);
                int itemHeight = (int) (110 * scaleX);

                view.getLayoutParams().width = itemWidth;
                view.getLayoutParams().height = itemHeight;

                int buttonWH = (int) (30 * scaleX);

                holder.deleteButton.getLayoutParams().width = buttonWH;
                holder.deleteButton.getLayoutParams().height = buttonWH;

                holder.button.getLayoutParams().width = itemWidth;
                holder.button.getLayoutParams().height = itemHeight;
                ((ViewGroup.MarginLayoutParams) holder.button.getLayoutParams()).setMargins(0, 0, 0, 0);
                holder.selectedMask.getLayoutParams().width = itemWidth;
                holder.selectedMask.getLayoutParams().height = itemHeight;
                ((ViewGroup.MarginLayoutParams) holder.selectedMask.getLayoutParams()).setMargins(0, 0, 0, 0);
                holder.nameArea.getLayoutParams().height = itemHeight;
                ((ViewGroup.MarginLayoutParams) holder.nameArea.getLayoutParams()).setMargins(0, 0, 0, 0);

                int iconWH = (int) (46 * scaleX);

                holder.icon.getLayoutParams().width = iconWH;
                holder.icon.getLayoutParams().height = iconWH;

                int textSize = (int) (18 * scaleX);

                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        });

        RecyclerView rv = content.findViewById(R.id.rv_function);
        rv.setLayoutManager(new GridLayoutManager(getContext(), gridColumns) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                Logger.debug("fbsTradeFunAdapter ItemDecoration [" + parent.getChildAdapterPosition(view) + "] state:" + state);
                int space = (int) (scaleX * 10.0);
                outRect.left = space / 2;
                outRect.top = space;
                outRect.bottom = 0;
                outRect.right = 0;
            }
        });
        // Item decoration is added before the adapter here. The spacing matches the trade grid:
        // half on the left and full on top.
        rv.setAdapter(functionAdapter);

        functionAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title layout becomes the action bar's custom view and carries the confirm and cancel
        // buttons.
        mainHost.setProgressVisible(false);
        View title = inflater.inflate(R.layout.fragment_fbs_product_trend_function_setting_title, container, false);
        final View content = inflater.inflate(R.layout.fragment_fbs_product_trend_function_setting, container, false);
        getHostActionBar().setDisplayShowCustomEnabled(true);
        getHostActionBar().setDisplayShowHomeEnabled(false);
        getHostActionBar().setBackgroundDrawable(null);
        getHostActionBar().setCustomView(title);

        // Theme color
        ThemeUtils.applyTrendSettingTheme(getContext(), content);

        Button btnConfirm = title.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm asks first, and all saving happens only in the positive callback.
                showConfirmDialog("", "是否儲存設定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String functionListTag = "";
                        String settingTag = "";
                        // Maps the current tab to its function key and chart key. An id that
                        // matches no case leaves both keys empty.
                        switch (selectedTab) {
                            case R.id.tab_tw_stock:
                                functionListTag = "TAG_STORE_TW_STOCK_FUNC_LIST";
                                settingTag = "TAG_STORE_TW_STOCK_CHART_LIST";
                                break;
                            case R.id.tab_fr_stock:
                                functionListTag = "TAG_STORE_FR_STOCK_FUNC_LIST";
                                settingTag = "TAG_STORE_FR_STOCK_CHART_LIST";
                                break;
                            case R.id.tab_tw_futures:
                                functionListTag = "TAG_STORE_TW_FUTURES_FUNC_LIST";
                                settingTag = "TAG_STORE_TW_FUTURES_CHART_LIST";
                                break;
                            case R.id.tab_fr_futures:
                                functionListTag = "TAG_STORE_FR_FUTURES_FUNC_LIST";
                                settingTag = "TAG_STORE_FR_FUTURES_CHART_LIST";
                                break;
                        }

                        // Save Trade Function List
                        String functionValues = "";
                        String functionValuesCode = "";
                        // functionValues collects the codes that go to the store, while
                        // functionValuesCode collects the item names that go out as FunName.
                        for (FuncItem item : tradeAdapter.getItems()) {
                            if (item.getState() == 1) {
                                functionValues += item.getCode() + ",";

                                functionValuesCode += item.getName() + ",";
                            }
                        }

                        // Trims the trailing comma, for example "A,B," becomes "A,B"; an empty
                        // list stays "".
                        if (!TextUtils.isEmpty(functionValues) && functionValues.endsWith(",")) {
                            functionValues = functionValues.substring(0, functionValues.length() - 1);
                        }

                        if (!TextUtils.isEmpty(functionValuesCode) && functionValuesCode.endsWith(",")) {
                            functionValuesCode = functionValuesCode.substring(0, functionValuesCode.length() - 1);
                        }

                        // Selections stashed from other tabs are written first, then the current
                        // tab's two keys. The server payload below reads all eight keys back from
                        // the store, so untouched tabs send their stored value or their defaults.
                        for (String key : functionSelections.keySet())
                            settingStore.putString(key, functionSelections.get(key));
                        for (String key : chartSelections.keySet())
                            settingStore.putString(key, chartSelections.get(key));
                        // Written after the stash loop, so the live list on screen wins over any
                        // stale stash under the same key.
                        settingStore.putString(functionListTag, functionValues);

                        // Save Trend Chart List
                        String chartValues = "";
                        // Only slots with state 1 are kept, so empty slots close up; for example
                        // slots [X, empty, Y] are stored as "X,Y".
                        for (TrendItem item : trendAdapter.getItems()) {
                            if (item.getState() == 1) {
                                chartValues += item.getStockItem().code + ",";
                            }
                        }
                        if (!TextUtils.isEmpty(chartValues) && chartValues.endsWith(",")) {
                            chartValues = chartValues.substring(0, chartValues.length() - 1);
                        }

                        settingStore.putString(settingTag, chartValues);

                        // Runs after every store write, because saveSettingsToServer reads all
                        // eight keys back from the store.
                        saveSettingsToServer(functionValuesCode);

                        // Leaves the screen before dismissing the dialog; the stashes go away with
                        // the fragment.
                        getFragmentManager().popBackStack();

                        dialog.dismiss();
                    }
                });

            }
        });

        //取消
        Button btnCancel = title.findViewById(R.id.btn_cancel);
        // Cancel leaves without writing to the store, so any stashed tab edits are dropped.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Sizes the titles and the two reset buttons once real layout has happened, then removes
        // itself so it runs only on the first pass.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextView tvTrendTitle = content.findViewById(R.id.tv_trend_chart_title);
                TextView tvTradeTitle = content.findViewById(R.id.tv_trade_fn_title);

                float titleSize = 18 * scaleX;
                tvTrendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                tvTradeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

                Button btnTrendDefault = content.findViewById(R.id.btn_trend_default);
                Button btnTradeDefault = content.findViewById(R.id.btn_trade_default);

                float textSize = titleSize;
                // With scaleX 2.25 the icon is 56 px square, next to text of 40.5 px.
                int iconWH = (int) (25 * scaleX);

                btnTrendDefault.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                btnTradeDefault.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                Drawable iconDrawable = ContextCompat.getDrawable(activity, R.drawable.fubon_btn_style2_icon);

                // One IconDrawable is shared by both buttons. Its bounds are set by hand because
                // setCompoundDrawables draws with the drawable's own bounds.
                IconDrawable defaultButtonIcon = new IconDrawable(iconDrawable);
                defaultButtonIcon.setBounds(0, 0, iconWH, iconWH);
                btnTrendDefault.setCompoundDrawables(null, null, defaultButtonIcon, null);
                btnTradeDefault.setCompoundDrawables(null, null, defaultButtonIcon, null);

                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        ((Button) content.findViewById(R.id.btn_trend_default)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showConfirmDialog("", "是否確定要還原成預設值?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // An unmatched tab leaves an empty defaults array and an empty key.
                        String[] defaultValues = new String[]{};
                        String settingTag = "";
                        switch (selectedTab) {
                            case R.id.tab_tw_stock:
                                defaultValues = DEFAULT_TW_STOCK_CHARTS;         // 台股
                                settingTag = "TAG_STORE_TW_STOCK_CHART_LIST";
                                break;
                            case R.id.tab_fr_stock:
                                defaultValues = DEFAULT_FR_STOCK_CHARTS;         // 境外股
                                settingTag = "TAG_STORE_FR_STOCK_CHART_LIST";
                                break;
                            case R.id.tab_tw_futures:
                                defaultValues = DEFAULT_TW_FUTURES_CHARTS;         // 境內期貨
                                settingTag = "TAG_STORE_TW_FUTURES_CHART_LIST";
                                break;
                            case R.id.tab_fr_futures:
                                defaultValues = DEFAULT_FR_FUTURES_CHARTS;         // 境外期貨
                                settingTag = "TAG_STORE_FR_FUTURES_CHART_LIST";
                                break;

                        }

                        // Removing the key and any in-memory stash makes the reload fall back to
                        // the defaults. The strip is cleared so no slot keeps an old chart.
                        settingStore.remove(settingTag);
                        chartSelections.remove(settingTag);
                        trendAdapter.clearItems();
                        trendAdapter.notifyDataSetChanged();

                        // loadChartItems now finds neither a stored value nor a stash, so it fills
                        // the strip from defaultValues.
                        loadChartItems(settingTag, defaultValues);

                        dialog.dismiss();
                    }
                });
            }
        });

        ((Button) content.findViewById(R.id.btn_trade_default)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Function reset: after confirmation, the current tab's function list goes back to
                // its defaults without a save.
                showConfirmDialog("", "是否確定要還原成預設值?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] defaultValues = null;
                        String settingTag = "";
                        switch (selectedTab) {
                            case R.id.tab_tw_stock:
                                defaultValues = DEFAULT_TW_STOCK_FUNCTIONS;         // 台股
                                settingTag = "TAG_STORE_TW_STOCK_FUNC_LIST";
                                break;
                            case R.id.tab_fr_stock:
                                defaultValues = DEFAULT_FR_STOCK_FUNCTIONS;         // 境外股
                                settingTag = "TAG_STORE_FR_STOCK_FUNC_LIST";
                                break;
                            case R.id.tab_tw_futures:
                                defaultValues = DEFAULT_TW_FUTURES_FUNCTIONS;         // 境內期貨
                                settingTag = "TAG_STORE_TW_FUTURES_FUNC_LIST";
                                break;
                            case R.id.tab_fr_futures:
                                defaultValues = DEFAULT_FR_FUTURES_FUNCTIONS;         // 境外期貨
                                settingTag = "TAG_STORE_FR_FUTURES_FUNC_LIST";
                                break;

                        }

                        // This is the function-list version of the chart reset above, and it
                        // drops the in-memory stash too.
                        settingStore.remove(settingTag);
                        functionSelections.remove(settingTag);

                        // No explicit clear is needed here, because loadFunctionItems resets both
                        // the trade adapter and the picker itself.
                        loadFunctionItems(selectedTab, settingTag, defaultValues);

                        dialog.dismiss();
                    }
                });

            }
        });

        // tabViews[i] lines up with tabIds[i].
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i] = (TextView) content.findViewById(tabIds[i]);
        }
        // The adapters must exist before refreshTabs, because its performClick goes straight into
        // loadFunctionItems and loadChartItems, which use all three.
        setupTrendGrid(content);
        setupTradeGrid(content);
        setupFunctionList(content);

        refreshTabs();
        return content;
    }

    /**
     * Builds the event bundle. Chart keys are sent as raw codes padded to six entries, and
     * function keys as menu names padded to ten. For example, an empty stored TW stock chart list
     * is sent as its five defaults plus one "none". FunName carries only the current tab's
     * function names.
     */
    private void saveSettingsToServer(String functionValues) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionEvent", "FBSVallaVioFunctionSettingSave");
        bundle.putString("FunName", functionValues);
        bundle.putString("SPDATA", loadSettingValue("TAG_STORE_TW_STOCK_CHART_LIST", DEFAULT_TW_STOCK_CHARTS, false));
        bundle.putString("GPDATA", loadSettingValue("TAG_STORE_FR_STOCK_CHART_LIST", DEFAULT_FR_STOCK_CHARTS, false));
        bundle.putString("FPDATA", loadSettingValue("TAG_STORE_TW_FUTURES_CHART_LIST", DEFAULT_TW_FUTURES_CHARTS, false));
        bundle.putString("HPDATA", loadSettingValue("TAG_STORE_FR_FUTURES_CHART_LIST", DEFAULT_FR_FUTURES_CHARTS, false));

        bundle.putString("STDATA", loadSettingValue("TAG_STORE_TW_STOCK_FUNC_LIST", DEFAULT_TW_STOCK_FUNCTIONS, true));
        bundle.putString("GTDATA", loadSettingValue("TAG_STORE_FR_STOCK_FUNC_LIST", DEFAULT_FR_STOCK_FUNCTIONS, true));
        bundle.putString("FTDATA", loadSettingValue("TAG_STORE_TW_FUTURES_FUNC_LIST", DEFAULT_TW_FUTURES_FUNCTIONS, true));
        bundle.putString("HTDATA", loadSettingValue("TAG_STORE_FR_FUTURES_FUNC_LIST", DEFAULT_FR_FUTURES_FUNCTIONS, true));

        ActionManager.getInstance();
        // ActionManager.sendEvent is called statically with the activity and the bundle.
        ActionManager.sendEvent(activity, bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the key that onCreate reads back on recreation.
        outState.putInt("TAG_TAB_SELECT", selectedTab);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Per-key lists stashed when leaving a tab, as comma-joined strings under the same tags as the
     * store. Loaders prefer them over the store, and confirm writes them all to the store.
     */
    private HashMap<String, String> chartSelections = new HashMap<>();
    private HashMap<String, String> functionSelections = new HashMap<>();

    /**
     * Tab flow: check availability, reset styles, stash the outgoing tab, clear the charts, load
     * the new tab, then record it as selected.
     */
    private class TabClickListener implements View.OnClickListener {
        public TabClickListener() {
        }

        @Override
        public void onClick(View view) {
            // The clicked view's id identifies the target tab; selectedTab still holds the
            // outgoing tab until the last step.
            View content = view;
            int id = content.getId();

            // An unavailable tab shows a message and returns before any style, stash or list
            // changes.
            if (!isTabAvailable(id)) {
                MessageUtils.showMessage(activity, "無此帳號或權限!");
                return;
            }

            //清除 tab 選取狀態
            for (TextView tab : tabViews) {
                tab.setTextColor(ContextCompat.getColor(getContext(), R.color.fubonBlue));
                tab.setBackgroundColor(Color.TRANSPARENT);
            }

            //開始儲存settings
            String functionListTag = "";
            String settingTag = "";
            // These keys belong to the outgoing tab, because selectedTab has not been updated yet.
            switch (selectedTab) {
                case R.id.tab_tw_stock:
                    functionListTag = "TAG_STORE_TW_STOCK_FUNC_LIST";
                    settingTag = "TAG_STORE_TW_STOCK_CHART_LIST";
                    break;
                case R.id.tab_fr_stock:
                    functionListTag = "TAG_STORE_FR_STOCK_FUNC_LIST";
                    settingTag = "TAG_STORE_FR_STOCK_CHART_LIST";
                    break;
                case R.id.tab_tw_futures:
                    functionListTag = "TAG_STORE_TW_FUTURES_FUNC_LIST";
                    settingTag = "TAG_STORE_TW_FUTURES_CHART_LIST";
                    break;
                case R.id.tab_fr_futures:
                    functionListTag = "TAG_STORE_FR_FUTURES_FUNC_LIST";
                    settingTag = "TAG_STORE_FR_FUTURES_CHART_LIST";
                    break;
            }

            // Save Trade Function List
            if (tradeAdapter.countActive() > 0 || selectedTab != view.getId()) {
                String functionValues = "";
                for (FuncItem item : tradeAdapter.getItems()) {
                    if (item.getState() == 1) {
                        functionValues += item.getCode() + ",";
                    }
                }
                if (!TextUtils.isEmpty(functionValues) && functionValues.endsWith(","))
                    functionValues = functionValues.substring(0, functionValues.length() - 1);

                functionSelections.put(functionListTag, functionValues);  // 儲存功能選單設定
            }

            // Save Trend Chart List
            if (trendAdapter.countChartItems() > 0) {
                String chartValues = "";
                for (TrendItem item : trendAdapter.getItems()) {
                    if (item.getState() == 1) {
                        chartValues += item.getStockItem().code + ",";
                    }
                }
                if (!TextUtils.isEmpty(chartValues) && chartValues.endsWith(","))
                    chartValues = chartValues.substring(0, chartValues.length() - 1);

                chartSelections.put(settingTag, chartValues);             // 儲存走勢圖設定
            }

            //清除走勢圖
            trendAdapter.clearItems();
            trendAdapter.notifyDataSetChanged();

            // Reload
            Bundle bundle = new Bundle();
            Message message = new Message();
            // Functions load right away. Charts load through a handler message that carries the
            // target tab's key and defaults.
            switch (view.getId()) {
                case R.id.tab_tw_stock:         // 台股
                    loadFunctionItems(R.id.tab_tw_stock, "TAG_STORE_TW_STOCK_FUNC_LIST", DEFAULT_TW_STOCK_FUNCTIONS);
                    bundle.putString("STK_TAG", "TAG_STORE_TW_STOCK_CHART_LIST");
                    bundle.putStringArray("STK_CODES", DEFAULT_TW_STOCK_CHARTS);
                    tabViews[0].setTextColor(Color.WHITE);
                    tabViews[0].setBackground(ContextCompat.getDrawable(getContext(), R.drawable.fubon_tab_bg));
                    break;
                case R.id.tab_tw_futures:       // 境內期貨
                    loadFunctionItems(R.id.tab_tw_futures, "TAG_STORE_TW_FUTURES_FUNC_LIST", DEFAULT_TW_FUTURES_FUNCTIONS);
                    bundle.putString("STK_TAG", "TAG_STORE_TW_FUTURES_CHART_LIST");
                    bundle.putStringArray("STK_CODES", DEFAULT_TW_FUTURES_CHARTS);
                    tabViews[1].setTextColor(Color.WHITE);
                    tabViews[1].setBackground(ContextCompat.getDrawable(getContext(), R.drawable.fubon_tab_bg));
                    break;
                case R.id.tab_fr_futures:       // 境外期貨
                    loadFunctionItems(R.id.tab_fr_futures, "TAG_STORE_FR_FUTURES_FUNC_LIST", DEFAULT_FR_FUTURES_FUNCTIONS);
                    bundle.putString("STK_TAG", "TAG_STORE_FR_FUTURES_CHART_LIST");
                    bundle.putStringArray("STK_CODES", DEFAULT_FR_FUTURES_CHARTS);
                    tabViews[2].setTextColor(Color.WHITE);
                    tabViews[2].setBackground(ContextCompat.getDrawable(getContext(), R.drawable.fubon_tab_bg));
                    break;
                case R.id.tab_fr_stock:         // 境外股
                    loadFunctionItems(R.id.tab_fr_stock, "TAG_STORE_FR_STOCK_FUNC_LIST", DEFAULT_FR_STOCK_FUNCTIONS);
                    bundle.putString("STK_TAG", "TAG_STORE_FR_STOCK_CHART_LIST");
                    bundle.putStringArray("STK_CODES", DEFAULT_FR_STOCK_CHARTS);
                    // The foreign stock case styles tabViews[1], the same view as the TW futures
                    // case.
                    tabViews[1].setTextColor(Color.WHITE);
                    tabViews[1].setBackground(ContextCompat.getDrawable(getContext(), R.drawable.fubon_tab_bg));
                    break;
            }

            message.setData(bundle);
            message.what = MSG_LOAD_CHART;
            // The chart load runs on a later loop pass, at least 100 ms after the clear above.
            handler.sendMessageDelayed(message, 100);

            // Updated last, so the delayed chart load, showAddDialog and later saves all see the
            // new tab.
            selectedTab = view.getId();
        }
    }

    private final int MSG_REFRESH_TABS = 0;
    private final int MSG_LOAD_CHART = 1;

    /**
     * A ServerInfo with port 0 triggers a tab refresh. It is posted to the main looper first, and
     * then handed to this fragment's handler as MSG_REFRESH_TABS.
     */
    @Override
    protected void onServerInfo(ServerInfo info) {
        super.onServerInfo(info);
        if (info.port == 0) {
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    handler.sendEmptyMessage(MSG_REFRESH_TABS);
                    return true;
                }
            }).sendEmptyMessage(0);
        }
    }

    // Resets the tab styles and clicks the selected (or first available) tab
    private void refreshTabs() {
        Context context = getContext();
        for (TextView tab : tabViews) {
            tab.setTextColor(ContextCompat.getColor(context, R.color.fubonBlue));
            tab.setBackgroundColor(Color.TRANSPARENT);
            tab.setOnClickListener(tabClickListener);

            // check availability
            if (!isTabAvailable(selectedTab)) {
                for (int i : tabIds) {
                    if (i != selectedTab && isTabAvailable(i)) {
                        selectedTab = i;
                        break;
                    }
                }
            }
            // performClick runs TabClickListener synchronously, which restyles the tabs and loads
            // this tab's lists.
            if (tab.getId() == selectedTab)
                tab.performClick();
        }
    }

    /**
     * Only the foreign futures tab is gated: it needs at least one account from getAccounts(3).
     * Every other id returns true.
     */
    protected boolean isTabAvailable(int tabId) {
        ACCInfo.getInstance();

        if ((tabId == R.id.tab_fr_futures) && (userGroup.getAccounts(3).size() == 0))
            return false;
        return true;
    }

    /**
     * One listener serves every tab and tells them apart by the clicked view's id.
     */
    private TabClickListener tabClickListener = new TabClickListener();


    /**
     * Built with Handler(Callback), so it runs on the looper of the thread that constructed the
     * fragment. MSG_LOAD_CHART unpacks the tag and default codes that TabClickListener put in the
     * bundle.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_TABS:
                    refreshTabs();
                    break;
                case MSG_LOAD_CHART:
                    Bundle data = msg.getData();
                    if (data != null) {
                        String tag = data.getString("STK_TAG");
                        String[] codes = data.getStringArray("STK_CODES");
                        loadChartItems(tag, codes);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Precedence for the trade list is stash, then stored value, then the joined defaults. A
     * stored "" splits to [""], which matches no code, so a saved empty list also loads as empty.
     */
    private void loadFunctionItems(final int tab, final String settingTag, String[] kbList) {
        tradeAdapter.resetItems();          // 清除己選功能選單
        functionAdapter.clear();            // 清除功能選單
        functionItems.clear();

        // Joins the defaults, for example {"A","B"} becomes "A,B"; an empty array gives "", which
        // is passed as the fallback unchanged.
        String defaultStr = "";
        for (String code : kbList) {
            defaultStr += code + ",";
        }

        if (!TextUtils.isEmpty(defaultStr) && defaultStr.endsWith(","))
            defaultStr = defaultStr.substring(0, defaultStr.length() - 1);

        String[] functionValues = settingStore.getString(settingTag, defaultStr).split(",");

        // An in-memory stash from a tab switch overrides both the stored list and the
        // defaults. An empty stash leaves the trade list empty.
        if (functionSelections.size() > 0
                && functionSelections.containsKey(settingTag)) {
            String stashed = functionSelections.get(settingTag);
            if (stashed != null)
                functionValues = stashed.split(",");
        }

        // Maps the tab to its menu type, with SO as the fallback for any unmatched id.
        AccountMenuHelper.MenuStockType type = AccountMenuHelper.MenuStockType.SO;
        switch (tab) {
            case R.id.tab_fr_futures:
                type = AccountMenuHelper.MenuStockType.EO;
                break;
            case R.id.tab_fr_stock:
                type = AccountMenuHelper.MenuStockType.GO;
                break;
            case R.id.tab_tw_futures:
                type = AccountMenuHelper.MenuStockType.FO;
                break;
            case R.id.tab_tw_stock:
                type = AccountMenuHelper.MenuStockType.SO;
        }

        // The picker gets every menu item for the type; the trade list gets only those whose codes
        // appear in the saved list.
        ArrayList<FuncItem> funcItems = ThemeSettings.toFuncItems(ThemeSettings.getMenuItems(type));

        for (FuncItem funcItem : funcItems) {
            functionAdapter.addItem(funcItem);
        }
        // The outer loop runs over the saved codes, so the trade list keeps the saved order. Codes
        // missing from the menu are skipped.
        for (String code : functionValues) {
            for (FuncItem funcItem : funcItems) {
                if (code.equals(funcItem.getCode())) {
                    tradeAdapter.addFunc(funcItem);
                    break;
                }
            }
        }

        // The strip, the picker and the trade grid are all redrawn.
        functionAdapter.notifyDataSetChanged();
        trendAdapter.notifyDataSetChanged();
        tradeAdapter.notifyDataSetChanged();
    }

    /**
     * Precedence matches the function loader, except that an empty stash is ignored here, so the
     * stored or default charts are used instead.
     */
    private void loadChartItems(String settingTag, String[] kbList) {
        String defaultStr = "";
        for (String code : kbList) {
            defaultStr += code + ",";
        }

        if (!TextUtils.isEmpty(defaultStr) && defaultStr.endsWith(","))
            defaultStr = defaultStr.substring(0, defaultStr.length() - 1);

        String[] chartValues = settingStore.getString(settingTag, defaultStr).split(",");
        if (chartSelections.size() > 0
                && chartSelections.containsKey(settingTag)) {
            String stashed = chartSelections.get(settingTag);
            if (stashed != null && !stashed.equals("")) chartValues = stashed.split(",");
        }

        // Each value fills slot i, and an empty string marks the slot as empty. For example,
        // "TXFF,,MTXFF" fills slots 0 and 2 and leaves slot 1 empty.
        for (int i = 0; i < chartValues.length; i++) {
            TrendItem trendItem = new TrendItem();
            STKItem item = new STKItem();
            item.code = chartValues[i];
            trendItem.setStockItem(item);
            trendItem.setState(TextUtils.isEmpty(item.code) ? 0 : 1); // 0:empty 1:has item
            trendItem.setPosition(i);
            trendAdapter.replaceItem(i, trendItem);
            trendAdapter.notifyItemChanged(i);
        }
    }

    /**
     * Puts a chosen stock into one slot. A null item or a blank code makes the slot state 0.
     */
    private void setStockItem(STKItem item, int position) {
        final TrendItem trendItem = new TrendItem();
        trendItem.setStockItem(item);
        trendItem.setState(item == null || TextUtils.isEmpty(item.code) ? 0 : 1);
        trendItem.setPosition(position);

        trendAdapter.replaceItem(position, trendItem);
        trendAdapter.notifyItemChanged(position);
    }

    /**
     * Turns a function code into its menu name for the tab that the key names. An unknown key or a
     * code not in the menu comes back unchanged.
     */
    private String resolveFunctionName(String settingTag, String itemCode) {
        ArrayList<FuncItem> items = null;

        AccountMenuHelper.MenuStockType type = null;
        switch (settingTag) {
            case "TAG_STORE_TW_STOCK_FUNC_LIST":
                type = AccountMenuHelper.MenuStockType.SO;
                break;
            case "TAG_STORE_FR_STOCK_FUNC_LIST":
                type = AccountMenuHelper.MenuStockType.GO;
                break;
            case "TAG_STORE_TW_FUTURES_FUNC_LIST":
                type = AccountMenuHelper.MenuStockType.FO;
                break;
            case "TAG_STORE_FR_FUTURES_FUNC_LIST":
                type = AccountMenuHelper.MenuStockType.EO;
                break;
        }

        if (type != null) {
            // The menu list is rebuilt on each call, so buildSettingValue fetches it once per
            // code.
            items = ThemeSettings.toFuncItems(ThemeSettings.getMenuItems(type));
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCode().equals(itemCode)) {
                    itemCode = items.get(i).getName();
                    return itemCode;
                }
            }
        }
        return itemCode;
    }

    /**
     * Joins the codes (as function names when funOnly) with commas and pads the
     * list with "none" up to the limit (10 for functions, 6 for charts).
     */
    private String buildSettingValue(final String settingTag, String[] codes, boolean funOnly, boolean appendNone) {
        StringBuilder builder = new StringBuilder();
        int max = funOnly ? 10 : 6;

        if ((codes.length < max)) {
            int counter = 0;
            for (int i = 0; i < codes.length; i++) {
                counter++;
                if (funOnly) {
                    String itemCode = codes[i];
                    itemCode = resolveFunctionName(settingTag, itemCode);
                    builder.append(itemCode).append(",");
                } else
                    builder.append(codes[i]).append(",");
            }

            // counter equals codes.length here, so this loop adds max minus length entries, with a
            // comma after each one except the last.
            for (int i = counter; i < max; i++) {
                builder.append("none");
                if (i < max - 1)
                    builder.append(",");
            }

        } else {
            for (int i = 0; i < codes.length; i++) {

                if (funOnly) {
                    String code = codes[i];
                    code = resolveFunctionName(settingTag, code);
                    builder.append(code);
                } else
                    builder.append(codes[i]);


                if (i != codes.length - 1)
                    builder.append(",");
            }
        }
        return builder.toString();
    }

    /* stored value for the tag, or the defaults when nothing is stored */
    private String loadSettingValue(String settingTag, String[] kbList, boolean styleFun) {
        String values = settingStore.getString(settingTag, "");
        return TextUtils.isEmpty(values) ?
                buildSettingValue(settingTag, kbList, styleFun, true)
                : buildSettingValue(settingTag, values.split(","), styleFun, false);
    }

    /**
     * Remembers which chart slot opened the search and puts the picked stock there; null items are
     * ignored.
     */
    private class PositionStockSelector implements ItemSelectListener { // 走勢圖
        private int position;

        public PositionStockSelector(int position) {
            this.position = position;
        }

        @Override
        public boolean onItemSelected(STKItem item, StockFilter2 filter, int flag) {
            if (item != null)
                setStockItem(item, position);
            // Returns true after any selection, including a null one.
            return true;
        }

        public void onItemPicked(STKItem item, int flag) {
            if (item != null)
                setStockItem(item, position);
        }
    }

    /**
     * Opens the search UI that matches the current tab. Every path ends in setStockItem for the
     * same slot position.
     */
    public void showAddDialog(final int position) {
        switch (selectedTab) {
            case R.id.tab_fr_stock: {
                Dialog dialog = new OverseasSearchDialog(activity, new PositionStockSelector(position));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // After the overseas search closes, ViewUtils.afterDialogDismiss is called
                        // with the activity.
                        ViewUtils.afterDialogDismiss(activity);
                    }
                });
                dialog.show();
                break;
            }
            case R.id.tab_fr_futures: {
                ProductPickerDialog dialog = new ProductPickerDialog(activity, ProductCatalog.getInstance(), new ProductPickerDialog.Listener() {
                    @Override
                    public void onSelected(ProductPickerDialog.Mode useGo, ProductCategory.Type type, ProductPickerDialog.Account cusid, STKItem item) {
                        // The item is passed on without a null check; setStockItem turns a null
                        // item into an empty slot.
                        setStockItem(item, position);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                break;
            }
            case R.id.tab_tw_stock:
                ((IFunction) activity).addItem(new PositionStockSelector(position), "", 6);
                break;
            case R.id.tab_tw_futures:
                // TW futures uses FuturesOptionSearchDialog, which fills the slot through the same
                // PositionStockSelector.
                FuturesOptionSearchDialog uDialog = new FuturesOptionSearchDialog(activity, new PositionStockSelector(position));
                uDialog.show();
                break;
        }

    }

}
