/*
 * Shows the user's common functions as a three-page swipeable pager, where each page is a
 * non-scrolling four-column grid of fixed slots backed by its own FunctionGridAdapter. onCreate
 * loads preferences, the menu titles and ids from CommonFunctionsMenu, and a width scale.
 * onCreateView inflates the layout, sizes the header, builds the pager and then fills it. Filling
 * reads one stored id order per page from PreferenceStore, rewrites it, and places each listed
 * item into the first free slot of that page's adapter. Item taps reach onAddRequested, which
 * dispatches through ActionDispatcher, while the header controls raise EventManager events through
 * eventCallback.
 */
package app.commonfunc;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pellaza.R;
import com.google.android.material.tabs.TabLayout;
import com.drateto.function.BaseFragment;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;

import app.banner.ThemeModeConstants;
import app.banner.ThemeUtils;
import app.vallavio.FuncPagerAdapter;
import storage.PreferenceStore;
import intent.ActionDispatcher;
import util.NetworkUtils;
import model.FuncItem;

import java.util.ArrayList;

public class CommonFunctionsFragment extends BaseFragment {
    /**
     * One adapter per page, index 0 to pageCount-1. They are created in setupPager, so
     * loadFunctionGroups must run after it.
     */
    private FunctionGridAdapter[] gridAdapters;
    /**
     * Slots per page, passed to each adapter as its fixed item count; with four grid columns, 8
     * slots give two rows.
     */
    private int slotCount = 8;
    private final int pageCount = 3;
    private UserGroup userGroup;
    private AccountsObject account;

    private PreferenceStore prefs;

    private String[] funcName;

    private String[] funcId;

    /**
     * Screen width divided by 480, set in onCreate. Every pixel size here is a design value times
     * this; for example, a 1080 px wide screen gives 2.25.
     */
    private float scale;

    /**
     * Source of the menu ids, titles, icons, default page groups and preference keys used below.
     */
    private CommonFunctionsMenu functionConfig = new CommonFunctionsMenu();

    /**
     * Builds pageCount RecyclerView pages, hands them to FuncPagerAdapter as plain views, and
     * links the TabLayout dots to the pager. The scale must already be set, because the item
     * offsets read it when cells are measured.
     */
    private void setupPager(View view) {
        ViewPager viewPager = view.findViewById(R.id.fbs_common_viewpager);
        FuncPagerAdapter funcPagerAdapter = new FuncPagerAdapter();

        // Pager 頁面
        RecyclerView[] recPages = new RecyclerView[pageCount];
        gridAdapters = new FunctionGridAdapter[pageCount]; // 新增 gridAdapters

        for (int i = 0; i < pageCount; i++) {
            recPages[i] = new RecyclerView(getContext());
            // Vertical scrolling is switched off so a page never scrolls inside the pager; each
            // page shows only its slots.
            recPages[i].setLayoutManager(new GridLayoutManager(getContext(), 4) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            // 使用單一 gridAdapters
            gridAdapters[i] = new FunctionGridAdapter(getContext(), new FunctionGridAdapter.OnItemActionListener() {
                @Override
                public void onItemRemoveRequested(FuncItem item, int itemIndex) {
                    // 項目被移除時的處理邏輯，如果需要的話
                }

                @Override
                public void onAddRequested(FuncItem item, int position) {
                    // When offline, only a toast is shown and nothing is dispatched.
                    if (!NetworkUtils.isConnected(activity))
                        Toast.makeText(activity, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG).show();
                    else {
                        String functionID = item.getId();
                        String functionIcon = item.getName();
                        // Items with an id go to ActionDispatcher with their id and name;
                        // otherwise the same EventManager event as the setting button is raised.
                        if (!functionID.equals("")) {
                            ActionDispatcher.dispatch(activity, functionID, functionIcon, eventCallback, null);
                        } else {
                            Bundle param = new Bundle();
                            param.putString("FunctionType", "EventManager");
                            param.putString("FunctionEvent", "FBSCommonFunctions");
                            Bundle config = new Bundle();
                            param.putBundle("Config", config);
                            eventCallback.doFunctionEvent(param);
                        }
                    }
                }
            }, slotCount, ThemeModeConstants.themeMode);

            gridAdapters[i].setBindListener(new ItemBindListener() {
                @Override
                public void onItemBound(RecyclerView.ViewHolder holder, int position) {
                    // Resizes every bound cell from the screen width; see ItemSizer for the
                    // values.
                    ItemSizer.applySizesWithFlag(activity, holder.itemView, (FunctionViewHolder) holder, false);
                }

                @Override
                public void onItemViewCreated(View view, FunctionViewHolder functionViewHolder) {
                    FunctionViewHolder viewHolder = functionViewHolder;
                    // INVISIBLE rather than GONE, so the frame still takes its space and the cell
                    // layout does not change.
                    viewHolder.outerFrame.setVisibility(View.INVISIBLE);
                    return;
                }
            });
            // With the frame off, filled cells show no close button, and a tap reports
            // onAddRequested instead of emptying the slot.
            gridAdapters[i].setShowFrame(false);
            recPages[i].setAdapter(gridAdapters[i]);
            recPages[i].addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // 設定 item 間的間距
                    outRect.left = (int) (10 * scale);
                    outRect.top = 0;
                    outRect.bottom = 0;
                    outRect.right = 0;
                }
            });
        }

        ArrayList<View> pages = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            pages.add(recPages[i]);
        }
        funcPagerAdapter.setPages(pages);
        viewPager.setAdapter(funcPagerAdapter);

        // tab layout
        TabLayout tabLayout = view.findViewById(R.id.tabCommonDots);

        // setting
        tabLayout.setupWithViewPager(viewPager, true);
    }


    /**
     * Returns the saved id order for one page, using the comma-joined sourceMenuIds when nothing
     * is saved under tag. It drops MENU_I16, renames MENU_FBS_STOCK_LEND to MENU_FBS_LEND, and
     * writes the cleaned list back under the same tag. For example, a stored
     * "A,MENU_I16,MENU_FBS_STOCK_LEND" is saved as "A,MENU_FBS_LEND" and returned as [A,
     * MENU_FBS_LEND].
     */
    private String[] syncMenuOrder(String[] sourceMenuIds, String tag) {
        StringBuilder sb = new StringBuilder();
        for (String menuId : sourceMenuIds) {
            sb.append(menuId).append(",");
        }
        sb.substring(0, sb.length() - 1);
        String storedMenuOrder = prefs.getString(tag, sb.toString());
        String[] storedMenuIds = storedMenuOrder.split(",");
        sb = new StringBuilder();
        for (String menuId : storedMenuIds) {
            if (menuId.equals("MENU_I16")) {
                continue;
            } else if (menuId.equals("MENU_FBS_STOCK_LEND")) {
                sb.append("MENU_FBS_LEND").append(",");
                continue;
            }
            sb.append(menuId).append(",");
        }
        // Strips the comma the loop leaves after the last id before the list is saved.
        if (!TextUtils.isEmpty(sb) && sb.toString().endsWith(",")) {
            sb.setLength(sb.length() - 1);
        }

        prefs.putString(tag, sb.toString());

        return sb.toString().split(",");
    }

    /**
     * Turns each data row [id, title] into a FuncItem with icons[i], or icons[0] when icons runs
     * short. It then clears every page and refills pages 0 to 2 from the three stored orders. Row
     * order decides only which icon an item gets; slot order comes from the stored groups.
     */
    private void loadFunctionGroups(String[][] data, int[] icons) {
        ArrayList<FuncItem> items = new ArrayList<>();

        // 確保所有群組都與 PreferenceStore 同步
        String[] group1 = syncMenuOrder(functionConfig.getMenuGroupOne(), functionConfig.getTag1());
        String[] group2 = syncMenuOrder(functionConfig.getMenuGroupTwo(), functionConfig.getTag2());
        String[] group3 = syncMenuOrder(functionConfig.getMenuGroupThree(), functionConfig.getTag3());

        for (int i = 0; i < data.length; i++) {
            String[] s = data[i];
            FuncItem item = new FuncItem();
            String id = s[0];
            // Keeps only the text after the first dash: "X-MENU_A" becomes "MENU_A", and "a-b-c"
            // becomes "b".
            if (id.contains("-")) {
                String[] splitAns = s[0].split("-");
                id = splitAns[1];
            }
            item.setId(id);
            item.setName(s[1]);
            if (icons.length > i) {
                item.setIcon(ContextCompat.getDrawable(getContext(), icons[i]));
            } else {
                item.setIcon(ContextCompat.getDrawable(getContext(), icons[0]));
            }
            item.setType(0);
            items.add(item);
        }

        // 清除舊數據
        for (FunctionGridAdapter adapter : gridAdapters) {
            adapter.clearItems();
        }

        // 填充數據
        addToGroup(group1, items, 0);
        addToGroup(group2, items, 1);
        addToGroup(group3, items, 2);

        // 刷新 Adapter
        for (int i = 0; i < gridAdapters.length; i++) {
            gridAdapters[i].notifyDataSetChanged();
        }
    }

    public static CommonFunctionsFragment newInstance() {
        return new CommonFunctionsFragment();
    }


    /**
     * Adds items in groupIds order and skips ids with no matching item. addItem drops ids already
     * on the page and does not place items once every slot is full, so a page holds at most
     * slotCount items.
     */
    private void addToGroup(
            String[] groupIds,
            ArrayList<FuncItem> items,
            int pageIndex
    ) {
        for (String tag : groupIds) {
            for (FuncItem item : items) {
                if (tag.equals(item.getId())) {
                    gridAdapters[pageIndex].addItem(item);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化 PreferenceStore
        prefs = new PreferenceStore(activity);
        // Loaded before syncMenuOrder reads any menu order.
        prefs.load();

        funcName = functionConfig.getMenuTitles();
        funcId = functionConfig.getMenuIds();

        userGroup = UserGroup.getInstance();
        this.account = userGroup.getAccountsObject();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The design width is 480 px, so a scale of 1.0 uses the sizes exactly as written.
        scale = metrics.widthPixels / 480f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fbs_common_func_layout, container, false);

        ThemeUtils.applyCommonItemTheme(activity, view);

        ImageView btnSetting = view.findViewById(R.id.btn_common_setting);

        TextView moreText = view.findViewById(R.id.tv_more);
        TextView titleCommon = view.findViewById(R.id.title_activities);
        // A square of 25 design units, which is 56 px per side at scale 2.25.
        btnSetting.getLayoutParams().height = (int) (scale * 25); // img height
        btnSetting.getLayoutParams().width = (int) (scale * 25); // img width
        titleCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * scale));
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * scale));
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "FBSCommonFunctions");
                Bundle config = new Bundle();
                param.putBundle("Config", config);
                eventCallback.doFunctionEvent(param);
            }
        });

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "FBSCommonMore");
                Bundle config = new Bundle();
                param.putBundle("Config", config);
                eventCallback.doFunctionEvent(param);
            }
        });

        // Pairs ids and titles by index, so funcId needs at least as many entries as funcName.
        final String[][] configData = new String[funcName.length][2];
        for (int i = 0; i < funcName.length; i++) {
            if (funcId != null) {
                configData[i][0] = funcId[i];
                configData[i][1] = funcName[i];
            }
        }

        // pager
        setupPager(view);

        // Runs after setupPager, which creates the adapters this fills.
        loadFunctionGroups(
                configData,
                functionConfig.getIconResIds()
        );
        view.invalidate();
        return view;
    }
}
