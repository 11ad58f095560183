/*
 * Shows a settings screen where the user arranges favourite functions across three pages, each a
 * grid with up to maxFunctionCount cells. onCreate reads the theme index and computes colours and
 * screen scale factors. onCreateView builds the three page grids inside a ViewPager, builds the
 * full function list, and then calls populateItems, which restores each page from the preference
 * store. Tapping an item in the full list adds it to the page currently shown, and removing an
 * item from a page unmarks it in the full list. Saving writes each page's ids back under its own
 * key and sends every page's padded code list in one event bundle.
 */
package app.commonfunc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellaza.R;
import com.drateto.function.BaseFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.banner.ThemeModeConstants;

import intent.AccessChecker;
import intent.ActionManager;

import storage.PreferenceStore;

import app.vallavio.FuncDragCallback;

import model.FuncItem;

import java.util.ArrayList;
import java.util.List;

public class CommonFunctionsFragment2 extends BaseFragment {

    /**
     * Set in onCreate from the preference store. In every colour choice below, 0 takes the first
     * option and any other value takes the second.
     */
    private int themeIndex;                  // 0/1

    private int textColor;
    private int backgroundColor;
    private int scrollBackgroundColor;
    private int titleTextColor;
    private int frameColor;
    private int accentColor;

    private Drawable backgroundDrawable;
    private Drawable backgroundDrawableAlt;

    private ViewPager viewPager;
    private FunctionPagerAdapter pagerAdapter;
    LinearLayout dotLayout;
    /**
     * Ratio of the screen width to a 480 px base, used for cell margins and text size. For
     * example, a 1080 px wide screen gives 2.25.
     */
    private float scaleWidth;
    /**
     * Ratio of the screen height to a 640 px base. For example, a 1280 px tall screen gives 2.0.
     */
    private float scaleHeight;
    final private int defaultMode = 0;
    final private int alternateMode = 1;
    private View rootView = null;
    private View actionBarView;
    private DratetoTextView titleView;
    private UserGroup userGroup;
    /**
     * The three page grids in page order. FunctionPagerAdapter adds and removes pages by indexing
     * this list, so its order is the order the pager shows.
     */
    ArrayList<RecyclerView> pageViews = new ArrayList<>();

    /**
     * Per-page cap, passed to each page adapter and checked when the full list asks to add an
     * item.
     */
    private int maxFunctionCount = 8;

    /**
     * Column count shared by the three page grids and the full list.
     */
    private int columnCount = 4;
    
    private DisplayMetrics displayMetrics;

    /**
     * Source of the menu titles, ids, icon resources, the three default groups and the three
     * preference keys (tags) used by every load and save.
     */
    private CommonFunctionsMenu settingsConfig = new CommonFunctionsMenu();
    
    private PreferenceStore preferenceStore;

    /**
     * functionNames and functionIds are parallel: index i of each describes the same function when
     * the rows are built in onCreateView.
     */
    private String[] functionNames;
    private String[] functionIds;

    // 功能資料
    private ArrayList<FuncItem> functionItems = new ArrayList<>();
    // Adapter
    private FunctionGridAdapter pageOneAdapter;
    private FunctionGridAdapter pageTwoAdapter;
    private FunctionGridAdapter pageThreeAdapter;
    /**
     * Adapter for the full function list. Its selections are routed into whichever page adapter
     * the pager is showing.
     */
    SelectedFunctionAdapter allFunctionsAdapter;
    private AccountsObject accountsObject;

    private ArrayList<FuncItem> spareItemsA = new ArrayList<>();

    private ArrayList<FuncItem> spareItemsB = new ArrayList<>();

    /**
     * The most recent confirm dialog. Each showConfirmDialog call replaces it.
     */
    private AlertDialog dialog = null;

    /**
     * Each page is a separate inflation of the same cell layout, so each one owns its own
     * RecyclerView.
     */
    View pageOneView;
    View pageTwoView;
    View pageThreeView;

    public CommonFunctionsFragment2() {
    }


    /**
     * Pads a comma-separated code list to eight slots with "none" entries. For example, "a,b,c"
     * splits into three entries and is copied as "a,b,c,". The loop then continues from count 3 to
     * 7 and appends five entries, giving "a,b,c,none,none,none,none,none". A null or empty input,
     * or one with eight or more entries, is returned unchanged, so a page with nothing selected
     * yields "".
     */
    private String padSelection(String savedSource) {
        if (!TextUtils.isEmpty(savedSource)) {
            String[] split = savedSource.split(",");
            if (split.length < 8) {
                int count = 0;
                StringBuilder realSaved = new StringBuilder();
                for (String s : split) {
                    count++;
                    realSaved.append(s).append(",");
                }
                // count resumes from the count already copied. The last slot (count == 7) gets no comma,
                // so the result never ends with one.
                for (; count < 8; count++) {
                    realSaved.append("none");
                    if (count != 7) {
                        realSaved.append(",");
                    }
                }
                return realSaved.toString();
            }
        }
        return savedSource;
    }

    /**
     * The parameter shadows the pageOneView field, while the second and third pages read their
     * fields directly. The three pages are wired identically, each with an adapter, a cell-sizing
     * bind listener, a four-way drag helper, a non-scrolling grid and a margin decoration. Any
     * change must be repeated in all three blocks. viewPager and dotLayout must already be
     * assigned when this runs.
     */
    private void setupPages(View pageOneView) {

        // Removing a cell from this page asks the full list to unmark the matching item, so it can
        // be picked again. Add requests from the page itself are ignored.
        pageOneAdapter = new FunctionGridAdapter(
                getContext(),
                new FunctionGridAdapter.OnItemActionListener() {

                    @Override
                    public void onAddRequested(FuncItem item, int position) {

                    }

                    @Override
                    public void onItemRemoveRequested(FuncItem item, int position) {
                        allFunctionsAdapter.deselectMatching(item);
                        allFunctionsAdapter.notifyDataSetChanged();
                    }
                }, maxFunctionCount,themeIndex);
        pageOneAdapter.setBindListener(new ItemBindListener() {
            @Override
            public void onItemViewCreated(View itemView, FunctionViewHolder holder) {

            }

            @Override
            public void onItemBound(RecyclerView.ViewHolder holder, int position) {
                // Page cells are sized with the flagged variant, while the full list uses the
                // plain applySizes.
                ItemSizer.applySizesWithFlag(activity,holder.itemView, (FunctionViewHolder) holder,true);
            }
        });
        // Dragging reorders the adapter's list live. That order is what savePage later writes, and
        // swipes are ignored.
        ItemTouchHelper itemTouchHelper =
                new ItemTouchHelper(new FuncDragCallback(ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, new FuncDragCallback.DragListener() {
                    @Override
                    public void onItemMoved(int from, int to) {
                        pageOneAdapter.moveItem(from, to);
                    }

                    @Override
                    public void onItemSwiped(int position) {

                    }

                    @Override
                    public void onDragCleared() {
                        // The full refresh is posted rather than run inline, so rebinding happens
                        // after the helper's clear callback returns, not while it is still
                        // finishing the drag.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // 在这里执行刷新操作
                                pageOneAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                }));

        RecyclerView recyclerView = pageOneView.findViewById(R.id.vp_recyclerview_list);
        // Vertical scrolling is turned off, so the grid lays out all its rows and vertical
        // gestures are left to the surrounding layout.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(pageOneAdapter);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // A 10 px base gap, scaled by width and applied only above and to the left of each
                // cell. For example, at a scale of 2.25 it becomes 22 px after truncation.
                int margin = (int) (10.0 * scaleWidth);
                outRect.top = margin;
                outRect.left = margin;
                outRect.bottom = 0;
                outRect.right = 0;
            }
        };

        recyclerView.addItemDecoration(itemDecoration);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Gives the adapter the helper attached to its own grid, so its cells can start drags
        // through it.
        pageOneAdapter.setTouchHelper(itemTouchHelper);


        // The second page, built the same way as the first but bound to pageTwoView and
        // pageTwoAdapter.
        pageTwoAdapter = new FunctionGridAdapter(
                getContext(),
                new FunctionGridAdapter.OnItemActionListener() {

                    @Override
                    public void onAddRequested(FuncItem item, int position) {

                    }

                    @Override
                    public void onItemRemoveRequested(FuncItem item, int position) {
                        allFunctionsAdapter.deselectMatching(item);
                        allFunctionsAdapter.notifyDataSetChanged();
                    }
                }, maxFunctionCount,themeIndex);
        pageTwoAdapter.setBindListener(new ItemBindListener() {
            @Override
            public void onItemViewCreated(View itemView, FunctionViewHolder holder) {

            }

            @Override
            public void onItemBound(RecyclerView.ViewHolder holder, int position) {
                ItemSizer.applySizesWithFlag(activity,holder.itemView, (FunctionViewHolder) holder,true);
            }
        });
        ItemTouchHelper itemTouchHelper2 =
                new ItemTouchHelper(new FuncDragCallback(ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, new FuncDragCallback.DragListener() {
                    @Override
                    public void onItemMoved(int from, int to) {
                        pageTwoAdapter.moveItem(from, to);
                    }

                    @Override
                    public void onItemSwiped(int position) {

                    }

                    @Override
                    public void onDragCleared() {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // 在这里执行刷新操作
                                pageTwoAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                }));

        RecyclerView recyclerView2 = pageTwoView.findViewById(R.id.vp_recyclerview_list);
        GridLayoutManager layoutManager2 = new GridLayoutManager(getContext(), columnCount){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView2.setLayoutManager(layoutManager2);

        recyclerView2.setAdapter(pageTwoAdapter);

        RecyclerView.ItemDecoration itemDecoration2 = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int margin = (int) (10.0 * scaleWidth);
                outRect.top = margin;
                outRect.left = margin;
                outRect.bottom = 0;
                outRect.right = 0;
            }
        };

        recyclerView2.addItemDecoration(itemDecoration2);
        itemTouchHelper2.attachToRecyclerView(recyclerView2);
        pageTwoAdapter.setTouchHelper(itemTouchHelper2);


        // The third page, built the same way, bound to pageThreeView and pageThreeAdapter.
        pageThreeAdapter = new FunctionGridAdapter(
                getContext(),
                new FunctionGridAdapter.OnItemActionListener() {

                    @Override
                    public void onAddRequested(FuncItem item, int position) {

                    }

                    @Override
                    public void onItemRemoveRequested(FuncItem item, int position) {
                        allFunctionsAdapter.deselectMatching(item);
                        allFunctionsAdapter.notifyDataSetChanged();
                    }
                }, maxFunctionCount,themeIndex);
        pageThreeAdapter.setBindListener(new ItemBindListener() {
            @Override
            public void onItemViewCreated(View itemView, FunctionViewHolder holder) {

            }

            @Override
            public void onItemBound(RecyclerView.ViewHolder holder, int position) {
                ItemSizer.applySizesWithFlag(activity,holder.itemView, (FunctionViewHolder) holder,true);
            }
        });
        ItemTouchHelper itemTouchHelper3 =
                new ItemTouchHelper(new FuncDragCallback(ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, new FuncDragCallback.DragListener() {
                    @Override
                    public void onItemMoved(int from, int to) {
                        pageThreeAdapter.moveItem(from, to);
                    }

                    @Override
                    public void onItemSwiped(int position) {

                    }

                    @Override
                    public void onDragCleared() {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // 在这里执行刷新操作

                                pageThreeAdapter.notifyDataSetChanged();

                            }
                        });

                    }
                }));

        RecyclerView recyclerView3 = pageThreeView.findViewById(R.id.vp_recyclerview_list);
        GridLayoutManager layoutManager3 = new GridLayoutManager(getContext(), columnCount){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView3.setLayoutManager(layoutManager3);

        recyclerView3.setAdapter(pageThreeAdapter);

        RecyclerView.ItemDecoration itemDecoration3 = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int margin = (int) (10.0 * scaleWidth);
                outRect.top = margin;
                outRect.left = margin;
                outRect.bottom = 0;
                outRect.right = 0;
            }
        };

        recyclerView3.addItemDecoration(itemDecoration3);
        itemTouchHelper3.attachToRecyclerView(recyclerView3);
        pageThreeAdapter.setTouchHelper(itemTouchHelper3);

        // Rebuilt in page order, so pager positions 0, 1 and 2 map to the first, second and third
        // grids.
        pageViews.clear();
        pageViews.add(recyclerView);
        pageViews.add(recyclerView2);
        pageViews.add(recyclerView3);
        // The page count must match both the size of pageViews and the dot count passed below.
        pagerAdapter = new FunctionPagerAdapter(activity, 3);
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 3 and only three pages, every page stays attached while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(3);
        // The listener's constructor appends three dots to dotLayout, which comes from the freshly
        // inflated root view.
        viewPager.setOnPageChangeListener(new DotPageChangeListener(activity, viewPager, dotLayout, 3));

    }

    /**
     * Packs the three padded code lists under FunName1 to FunName3, in page order, together with
     * the event name, and hands them to ActionManager for this activity.
     */
    private void saveSelection(String pageOneSave, String pageTwoSave, String pageThreeSave) {

        Bundle fbsFunctions = new Bundle();
        fbsFunctions.putString("FunctionEvent", "FBSCommonFunctionsSave");
        fbsFunctions.putString("FunName1",  pageOneSave);
        fbsFunctions.putString("FunName2", pageTwoSave);
        fbsFunctions.putString("FunName3", pageThreeSave);

        ActionManager.getInstance().doFunctionEvent(activity,fbsFunctions);
    }

    /**
     * Builds the scrollable grid of all functions. A selection is applied to the page the pager is
     * showing. Only section 0 adds items; any other section just refreshes that page.
     */
    private void setupAllList(View rootView){
        Context context = getContext();
        allFunctionsAdapter = new SelectedFunctionAdapter(context, new SelectedFunctionAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(FuncItem item, int newSelected, int section) {
                // Position 0 is the first page and 1 is the second. Any other position falls
                // through to the third.
                if(viewPager.getCurrentItem() == 0){
                    if(section == 0){
                        int selectedCount = pageOneAdapter.countSelected();
                        // The cap check is an exact match. With 8 already selected on the page, a
                        // ninth tap shows the limit toast and is reverted in the full list instead
                        // of being added.
                        if(selectedCount==maxFunctionCount){
                            Toast.makeText(getContext(), "達到可以設定的功能上限", Toast.LENGTH_SHORT).show();
                            allFunctionsAdapter.deselectMatching(item);
                            allFunctionsAdapter.notifyDataSetChanged();
                        }else{
                            pageOneAdapter.addItem(item);
                        }

                    }
                    pageOneAdapter.notifyDataSetChanged();
                }else if(viewPager.getCurrentItem() == 1){
                    if(section == 0){
                        int selectedCount = pageTwoAdapter.countSelected();
                        if(selectedCount==maxFunctionCount){
                            Toast.makeText(getContext(), "達到可以設定的功能上限", Toast.LENGTH_SHORT).show();
                            allFunctionsAdapter.deselectMatching(item);
                            allFunctionsAdapter.notifyDataSetChanged();
                        }else{
                            pageTwoAdapter.addItem(item);
                        }
                    }
                    pageTwoAdapter.notifyDataSetChanged();
                }else{
                    if(section == 0){
                        int selectedCount = pageThreeAdapter.countSelected();
                        if(selectedCount==maxFunctionCount){
                            Toast.makeText(getContext(), "達到可以設定的功能上限", Toast.LENGTH_SHORT).show();
                            allFunctionsAdapter.deselectMatching(item);
                            allFunctionsAdapter.notifyDataSetChanged();
                        }else{
                            pageThreeAdapter.addItem(item);
                        }
                    }
                    pageThreeAdapter.notifyDataSetChanged();
                }
            }
        },themeIndex);
        allFunctionsAdapter.setBindListener(new ItemBindListener() {
            @Override
            public void onItemViewCreated(View itemView, FunctionViewHolder holder) {

            }

            @Override
            public void onItemBound(RecyclerView.ViewHolder holder, int position) {
                ItemSizer.applySizes(activity,holder.itemView, (FunctionViewHolder) holder);
            }
        });
        RecyclerView allRecyclerView = rootView.findViewById(R.id.recyclerview_list);
        // The scrollbar thumb colour follows the theme. The setter exists only from API 29, so
        // older devices keep the default thumb.
        int changeBarColor = themeIndex==0?getResources().getColor(R.color.fubonScrollBlue):getResources().getColor(R.color.fubonGray);
        ColorDrawable scrollBarColor = new ColorDrawable(changeBarColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            allRecyclerView.setVerticalScrollbarThumbDrawable(scrollBarColor);
        }
        // Unlike the page grids, this layout manager keeps vertical scrolling, because the full
        // list can be longer than the screen.
        allRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));

        RecyclerView.ItemDecoration itemDecoration3 = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only a left gap here, with no top gap, so rows of the full list sit closer
                // together than the page cells.
                int margin = (int) (10.0 * scaleWidth);
                outRect.top = 0;
                outRect.left = margin;
                outRect.bottom = 0;
                outRect.right = 0;
            }
        };

        allRecyclerView.addItemDecoration(itemDecoration3);
        allRecyclerView.setAdapter(allFunctionsAdapter);
        allFunctionsAdapter.notifyDataSetChanged();

    }

    /**
     * Returns the saved id list for one page as an array. The group's entries are joined with
     * commas and passed as the fallback value. Because split drops trailing empty strings, the
     * fallback "a,b," still yields ["a","b"]. A stored empty string yields [""], and that single
     * empty entry matches no id.
     */
    private String[] loadSavedFunctions(String[] functionNames, String functionKey) {
        StringBuilder savingssave = new StringBuilder();
        for (String name : functionNames) {
            savingssave.append(name).append(",");
        }
        String defaultSave = savingssave.toString();
        if(!TextUtils.isEmpty(defaultSave) && defaultSave.endsWith(",")){
            // the result is not used, so the default keeps its trailing comma
            defaultSave.substring(0,defaultSave.length()-1);
        }
        String save = preferenceStore.getString(functionKey, defaultSave);

        return save.split(",");
    }

    /**
     * Rebuilds the catalog and the three pages from scratch. Every adapter and list is cleared
     * first, so this must run after setupPages and setupAllList have created the adapters. Each
     * row becomes one FuncItem that is added to the full list, and then each page is filled by
     * matching its saved ids against that catalog.
     */
    private void populateItems(String[][] availableFunctions, int[] availableFunctionIcons, String savingKey) {

        pageOneAdapter.clearItems();
        pageTwoAdapter.clearItems();
        pageThreeAdapter.clearItems();
        allFunctionsAdapter.clearItems();
        functionItems.clear();

        spareItemsA.clear();
        spareItemsB.clear();

        String[] formerSavedSelected1 = loadSavedFunctions(settingsConfig.getMenuGroupOne(), settingsConfig.getTag1());
        String[] formerSavedSelected2 = loadSavedFunctions(settingsConfig.getMenuGroupTwo(), settingsConfig.getTag2());
        String[] formerSavedSelected3 = loadSavedFunctions(settingsConfig.getMenuGroupThree(), settingsConfig.getTag3());

        FuncItem item;
        for (int i = 0; i < availableFunctions.length; i++) {
            String[] values = availableFunctions[i];
            item = new FuncItem();
            String functionId = values[0];
            // Only the text between the first and second dash is kept. For example, "x-12" and
            // "x-12-y" both become "12", and "-12" also gives "12" because the first split entry
            // is empty.
            if(functionId.contains("-")){
                functionId = functionId.split("-")[1];
            }
            item.setId(functionId);
            item.setName(values[1]);
            // Rows past the end of the icon array reuse the first icon. An empty icon array throws
            // ArrayIndexOutOfBoundsException.
            if (availableFunctionIcons.length > i) {
                item.setIcon(ContextCompat.getDrawable(getContext(), availableFunctionIcons[i]));
            }
            else {
                item.setIcon(ContextCompat.getDrawable(getContext(), availableFunctionIcons[0]));
            }
            // State 0 marks an item as not selected. savePage writes out only items whose state is
            // 1.
            item.setState(0);

            functionItems.add(item);
            allFunctionsAdapter.addItem(item);
        }

        // 依三組儲存來源把 id 丟到對應桶子
        addSavedItems(formerSavedSelected1, pageOneAdapter);
        addSavedItems(formerSavedSelected2, pageTwoAdapter);
        addSavedItems(formerSavedSelected3, pageThreeAdapter);

        allFunctionsAdapter.notifyDataSetChanged();
        pageOneAdapter.notifyDataSetChanged();
        pageTwoAdapter.notifyDataSetChanged();
        pageThreeAdapter.notifyDataSetChanged();
    }
    /**
     * Walks the page's items in their current, possibly dragged, order and keeps those with state
     * 1. Their ids go to the preference store under pageName, and their codes, padded to eight,
     * are returned. For example, selected items with ids 3 and 7 and codes A and B store "3,7" and
     * return "A,B,none,none,none,none,none,none". With nothing selected, "" is stored and
     * returned.
     */
    private String savePage(FunctionGridAdapter adapter, String pageName) {
        String pageOneSave = "";
        String pageOneRealSave = "";
        List<FuncItem> list = adapter.copyItems();
        for (FuncItem item : list) {
            if (item.getState() == 1) {
                pageOneSave = pageOneSave + item.getId() + ",";
                pageOneRealSave = pageOneRealSave + item.getCode() + ",";
            }
        }
        String realSaved = "";
        if(!TextUtils.isEmpty(pageOneSave) && pageOneSave.endsWith(",")){
            pageOneSave = pageOneSave.substring(0,pageOneSave.length()-1);
            pageOneRealSave = pageOneRealSave.substring(0,pageOneRealSave.length()-1);
        }
        realSaved = padSelection(pageOneRealSave);

        preferenceStore.putString(pageName, pageOneSave);
        return realSaved;
    }
    /**
     * Saved ids are processed in their stored order, so the page keeps that order. The first
     * catalog item with a matching id is appended. Ids with no match, such as "none" or "", are
     * skipped, and an id saved twice is added twice.
     */
    private void addSavedItems(String[] savedStrings, FunctionGridAdapter adapter) {
        for (String savedString : savedStrings) {
            for (FuncItem functionItem : functionItems) {
                String rawId = functionItem.getId();
                if (savedString.equals(rawId)) {
                    adapter.addItem(functionItem);
                    break;
                }
            }
        }
    }


    /**
     * Shows the action bar with only the custom view. Cancel goes back. Save asks for
     * confirmation, then stores all three pages, sends the event and leaves the screen.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        getMainActionBar().show();

        // show the custom view only
        int displayOptions = 16;
        getMainActionBar().setDisplayOptions(displayOptions);

        actionBarView = inflater.inflate(R.layout.actionbar_common_functions, container, false);
        actionBarView.setBackgroundColor(Color.WHITE);
        titleView = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);

        titleView.setText("常用功能設定");
        titleView.setTextColor(0xff0089d1);
        titleView.setTextSize(DisplayUtil.getTextSize(activity, 14));
        titleView.setGravity(Gravity.CENTER);

        final DratetoActionBarButton left = actionBarView.findViewById(R.id.actionbar_left);
        left.setText("取消");
        left.setTextColor(0xff01b6ad);
        left.setTextSize(DisplayUtil.getTextSize(activity, 14));
        left.setBackgroundResource(R.drawable.shape_round_actionbar);

        final DratetoActionBarButton right = actionBarView.findViewById(R.id.actionbar_right);
        right.setBackgroundResource(R.drawable.shape_round_actionbar);
        right.setText("儲存");
        right.setTextColor(0xff01b6ad);
        right.setTextSize(DisplayUtil.getTextSize(activity, 14));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is triggered first, and the click is then reported to
                // AccessChecker.
                activity.onBackPressed();
                AccessChecker.onBackClicked(activity, v);
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog("", "是否儲存設定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each savePage call both writes its page's ids and returns its padded
                        // codes. The three results are then sent together in a single event.
                        String pageOneSave = savePage(pageOneAdapter,settingsConfig.getTag1());
                        String pageTwoSave = savePage(pageTwoAdapter,settingsConfig.getTag2());
                        String pageThreeSave = savePage(pageThreeAdapter,settingsConfig.getTag3());
                        saveSelection(pageOneSave, pageTwoSave, pageThreeSave);

                        // The fragment is popped from the back stack before the dialog is
                        // dismissed.
                        getFragmentManager().popBackStack();

                        dialog.dismiss();
                    }
                });

            }
        });

        getMainActionBar().setCustomView(actionBarView);
        // This overrides the white background set above. Since textColor comes from the white
        // resource for theme 0 and the dark one otherwise, the bar ends up themed.
        actionBarView.setBackgroundColor(textColor);

    }

    /**
     * The positive button runs the caller's listener, and the negative button only dismisses. The
     * created dialog is kept in the field before it is shown.
     */
    private void showConfirmDialog(String title, String content, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title);         //sets the title
        dialog.setMessage(content);     //sets the string

        dialog.setPositiveButton("確定", listener);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.dialog = dialog.create();
        this.dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userGroup = UserGroup.getInstance();
        accountsObject = userGroup.getAccountsObject();

        preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();
        // Integer.parseInt runs even when the theme key is stored, so a login mode that is not
        // numeric throws NumberFormatException.
        themeIndex = preferenceStore.getInt(ThemeModeConstants.themeModeKey, Integer.parseInt(ACCInfo.getInstance().getFbsLoginMode()));
        // 1) 名稱與 id 陣列

        functionNames = settingsConfig.getMenuTitles();
        functionIds = settingsConfig.getMenuIds();

        // Each colour is one of two resources, chosen by whether themeIndex is 0.
        textColor = ContextCompat.getColor(getContext(),
                themeIndex == 0 ? R.color.white : R.color.fubonDark);
        backgroundColor = ContextCompat.getColor(getContext(),
                (themeIndex == 0) ? R.color.fubonBackground1 : R.color.fubonBackground2);
        scrollBackgroundColor = ContextCompat.getColor(getContext(),
                (themeIndex == 0) ? R.color.fubonBackground1 : R.color.fubonBlack);
        accentColor = ContextCompat.getColor(getContext(),
                themeIndex == 0 ? R.color.fubonScrollBlue : R.color.fubonGray);
        titleTextColor = ContextCompat.getColor(getContext(),
                themeIndex == 0 ? R.color.fubonBlack : R.color.fubonLightGray);

        frameColor = ContextCompat.getColor(getContext(),
                themeIndex == 0 ? R.color.white : R.color.fubonDark);

        // Both drawables load the same resource.
        backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.fubon_setting_background_dark);
        backgroundDrawableAlt = ContextCompat.getDrawable(getContext(), R.drawable.fubon_setting_background_dark);


        // Metrics come from the activity's default display. For example, a 720x1280 screen gives
        // scales of 1.5 and 2.0.
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        double widthScale = displayMetrics.widthPixels / 480.0;
        scaleWidth = (float) widthScale;

        double heightScale = displayMetrics.heightPixels / 640.0;
        scaleHeight = (float) heightScale;


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainHost.showBottomMenu(false);
        rootView = inflater.inflate(R.layout.fbs_common_fuctions, container, false);
        setupActionBar(inflater, container);
        // 字級依 480x640 基準縮放，以 px 設定
        TextView guidtv = rootView.findViewById(R.id.guide_tv);
        // An 18 px base size scaled by width. For example, 18 × 2.25 = 40.5 truncates to 40 px on
        // a 1080 px wide screen.
        final int textSizePx = (int) (18 * scaleWidth);

        Button buttonDefault = rootView.findViewById(R.id.btn_common_default);
        buttonDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring defaults removes the three saved keys and then rebuilds every list, so
                // loadSavedFunctions falls back to the three default groups.
                showConfirmDialog("", "是否確定要還原成預設值?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows pair functionIds[i] with functionNames[i], so functionIds must be
                        // at least as long as functionNames.
                        String[][] availableFunctions = new String[functionNames.length][2];
                        for (int i = 0; i < functionNames.length; i++) {
                            if (functionIds != null) {
                                availableFunctions[i][0] = functionIds[i];
                                availableFunctions[i][1] = functionNames[i];
                            }
                        }
                        String savingKey = settingsConfig.getTag1();
                        int[] resources = settingsConfig.getIconResIds();
                        preferenceStore.remove(settingsConfig.getTag1());
                        preferenceStore.remove(settingsConfig.getTag2());
                        preferenceStore.remove(settingsConfig.getTag3());
                        populateItems(availableFunctions, resources, savingKey);
                        dialog.dismiss();
                    }
                });
            }
        });

        // 文字字級：px
        guidtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        buttonDefault.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

        rootView.setBackgroundColor(backgroundColor);
        ScrollView scrollView = rootView.findViewById(R.id.scroll_view);
        LinearLayout guideView = rootView.findViewById(R.id.guide_view);
        LinearLayout flView = rootView.findViewById(R.id.fl);
        TextView textView = rootView.findViewById(R.id.guide_tv);
        scrollView.setBackgroundColor(scrollBackgroundColor);
        guideView.setBackgroundColor(backgroundColor);
        flView.setBackgroundColor(frameColor);
        textView.setTextColor(titleTextColor);

        viewPager = rootView.findViewById(R.id.comprehensive_view_page_up);
        dotLayout = rootView.findViewById(R.id.dot_horizontal);

        // Three separate inflations give three independent RecyclerViews for pageViews.
        pageOneView = inflater.inflate(R.layout.cell_pager_image, container, false);
        pageTwoView = inflater.inflate(R.layout.cell_pager_image, container, false);
        pageThreeView = inflater.inflate(R.layout.cell_pager_image, container, false);

        setupPages(pageOneView);
        setupAllList(rootView);

        // The same id and name rows as in the restore-defaults handler, built for the first fill
        // of the screen.
        String[][] availableFunctions = new String[functionNames.length][2];
        for (int i = 0; i < functionNames.length; i++) {
            if (functionIds != null) {
                availableFunctions[i][0] = functionIds[i];
                availableFunctions[i][1] = functionNames[i];
            }
        }
        populateItems(availableFunctions, settingsConfig.getIconResIds(), settingsConfig.getTag1());


        return rootView;
    }

    // ================= 分頁卡 Adapter / Listener ==================
    public class FunctionPagerAdapter extends PagerAdapter {
        /**
         * Serves pages that were already built from pageViews instead of inflating new ones. The
         * page view itself is used as the key object, which is why isViewFromObject compares by
         * identity.
         */
        private Context context;
        private int pageCount;

        public FunctionPagerAdapter(Context context, int pageCount) {
            this.context = context;
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Only detaches the page from the pager. The view stays in pageViews and is re-added by
         * instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // The same RecyclerView instance is added and returned, so it keeps its adapter,
            // scroll state and drag helper across detach and reattach.
            container.addView(pageViews.get(position), params);
            return pageViews.get(position);
        }
    }

    /**
     * Draws one dot per page and highlights the dot for the selected page. Dots are created once
     * in the constructor, with the first one active.
     */
    public class DotPageChangeListener implements ViewPager.OnPageChangeListener {
        private Context context;
        private ViewPager vp;
        private LinearLayout dotLayout;
        private int dotCount;
        private int activeDotRes = R.drawable.ic_dot_green;
        private int inactiveDotRes = R.drawable.ic_dot_gray;
        /**
         * Dot size and margins are raw pixels and are not multiplied by the scale factors.
         */
        private int dotSize = 10;
        private List<ImageView> dots = new ArrayList<>();

        public DotPageChangeListener(Context context, ViewPager vp, LinearLayout dotLayout, int dotCount) {
            this.context = context;
            this.vp = vp;
            this.dotLayout = dotLayout;
            this.dotCount = dotCount;

            for (int i = 0; i < dotCount; i++) {
                ImageView dot = new ImageView(context);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                params.leftMargin = 10;
                params.rightMargin = 10;
                params.width = dotSize;
                params.height = dotSize;

                if (i == 0) {
                    dot.setBackgroundResource(activeDotRes);
                } else {
                    dot.setBackgroundResource(inactiveDotRes);
                }
                dotLayout.addView(dot, params);
                dots.add(dot);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < dotCount; i++) {
                // The position is reduced modulo dotCount before comparing, so with 3 dots
                // position 4 lights dot 1. Every other dot is reset to inactive.
                if (position % dotCount == i) {
                    dots.get(i).setBackgroundResource(activeDotRes);
                } else {
                    dots.get(i).setBackgroundResource(inactiveDotRes);
                }
            }
        }
    }
}
