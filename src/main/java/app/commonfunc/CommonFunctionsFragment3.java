/*
 * Builds a grid of shortcut tiles from the fixed menu tables in CommonFunctionsMenu and routes a
 * tapped tile to its target. onCreate loads preferences and reads the parallel menu arrays. It
 * also picks a light or dark color set from the stored theme mode. onCreateView then installs a
 * custom action bar with a back button and calls initRecyclerView, which turns each title and id
 * pair into a FuncItem for a FunctionGridAdapter. onCreate must run before onCreateView, because
 * the colors, menu arrays and page size it sets are all read there.
 */
package app.commonfunc;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;
import com.drateto.function.BaseFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.banner.ThemeModeConstants;

import java.util.ArrayList;
import java.util.List;

import util.NetworkUtils;

import intent.ActionDispatcher;
import intent.AccessChecker;

import storage.PreferenceStore;
import model.FuncItem;

public class CommonFunctionsFragment3 extends BaseFragment {


    private FunctionGridAdapter adapter;
    private View contentView = null;
    private View actionBarView;
    private DratetoTextView titleView;
    /**
     * Ids and titles are parallel arrays: entry i of one belongs with entry i of the other, and
     * initRecyclerView pairs them by that index.
     */
    private String[] menuIds;
    private String[] menuTags;

    private PreferenceStore prefs;
    private int actionbarColor = 0;
    private int backgroundColor = 0;
    private int btnColor = 0;
    private final int modeDefault = 0;
    private final int modeAlternate = 1;
    /**
     * 0 selects the light color set; any other value selects the dark set.
     */
    private int themeMode = 0;
    /**
     * Handed to the adapter; 24 is kept only when the menu has no id array, otherwise onCreate
     * replaces it with the id count, which is 32 for the current menu.
     */
    private int pageSize = 24;
    private CommonFunctionsMenu menuConfig = new CommonFunctionsMenu();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(activity);
        // Loaded here, before the theme lookup below reads from the store.
        prefs.load();
        menuIds = menuConfig.getMenuIds();
        menuTags = menuConfig.getMenuTitles();
        if (menuIds != null)
            pageSize = menuIds.length;

        String fbsMode=ACCInfo.getInstance().getFbsLoginMode();
        // The login mode string is parsed before getInt runs, so a null or non-numeric mode throws
        // NumberFormatException even when a theme mode is saved; the parsed number is only passed
        // as the default.
        themeMode = prefs.getInt(ThemeModeConstants.themeModeKey, Integer.parseInt(fbsMode));
        // Theme mode 0 gives a white action bar and page with a light button color; any other mode
        // switches all three to the dark resources.
        actionbarColor = themeMode == 0 ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.fubonDark);
        backgroundColor = themeMode == 0 ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.fubonBackground2);
        btnColor = themeMode == 0 ? ContextCompat.getColor(getContext(), R.color.fubonBackground1) : ContextCompat.getColor(getContext(), R.color.fubonBlack);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the host's bottom menu while this page is showing.
        mainHost.showBottomMenu(false);
        contentView = inflater.inflate(R.layout.fbs_common_more, container, false);
        getActionBar().show();
        // Only the custom view is displayed, so the title and buttons come entirely from
        // actionBarView.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBarView = inflater.inflate(R.layout.actionbar_common_functions, container, false);
        // This white fill is replaced after setCustomView by the theme-dependent actionbarColor.
        actionBarView.setBackgroundColor(Color.WHITE);
        titleView = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText("常用功能總覽");
        titleView.setTextColor(Color.rgb(0, 137, 209));
        titleView.setTextSize(DisplayUtil.getTextSize(activity, 14));
        titleView.setGravity(Gravity.CENTER);
        DratetoActionBarButton btnLeft = actionBarView.findViewById(R.id.actionbar_left);
        btnLeft.setText("<");
        btnLeft.setTextColor(Color.rgb(1, 182, 173));
        btnLeft.setTextSize(DisplayUtil.getTextSize(activity, 14));
        btnLeft.setBackgroundResource(R.drawable.shape_round_actionbar);
        DratetoActionBarButton btnright = actionBarView.findViewById(R.id.actionbar_right);
        // INVISIBLE rather than GONE keeps the right button's space in the layout.
        btnright.setVisibility(View.INVISIBLE);



        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation runs first, and then the soft keyboard is hidden using the
                // tapped view.
                activity.onBackPressed();
                AccessChecker.hideKeyboard(activity, view);
            }
        });

        getActionBar().setCustomView(actionBarView);
        actionBarView.setBackgroundColor(actionbarColor);
        contentView.setBackgroundColor(backgroundColor);

        initRecyclerView(contentView);
        return contentView;
    }

    /**
     * Sets up a four-column grid and wires tap handling and per-tile sizing, then fills the
     * adapter from the menu arrays; with 32 entries the grid has 8 rows.
     */
    private void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_list_more);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });

        adapter = new FunctionGridAdapter(getContext(), new FunctionGridAdapter.OnItemActionListener() {
            @Override
            public void onAddRequested(FuncItem item, int toIndex) {
                // Every tap is refused with a long toast when no network is available, before any
                // dispatch happens.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG).show();
                    return;
                }
                String target = item.getTarget();
                String titte = item.getTitle();
                // A non-empty target is dispatched directly with the tile title; an empty target
                // instead sends the host an EventManager bundle naming the common-functions event.
                if (!target.equals("")) {
                    ActionDispatcher.dispatch(activity, target, titte, mainHost, null);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FBSCommonFunctions");
                    bundle.putBundle("Config", new Bundle());
                    mainHost.handleFunctionEvent(bundle);
                }

            }

            @Override
            public void onItemRemoveRequested(FuncItem item, int position) {

            }
        }, pageSize, themeMode);
        adapter.setBindListener(new ItemBindListener() {
            @Override
            public void onItemBound(RecyclerView.ViewHolder holder, int position) {
                // Sizing runs on every bind, so recycled tile views are resized too.
                ItemSizer.applySizesWithFlag(activity, holder.itemView, (FunctionViewHolder) holder, false);

            }

            @Override
            public void onItemViewCreated(View itemView, FunctionViewHolder holder) {

            }
        });

        // Offsets are in pixels: each tile gets a 10-pixel left gap and none on the other sides.
        int gridMargin = 10;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = gridMargin;
                outRect.bottom = 0;
                outRect.right = 0;
                outRect.top = 0;
            }
        });
        adapter.setShowFrame(false);
        recyclerView.setAdapter(adapter);

        // Each row holds {title, menu id}
        String[][] funcDatas = new String[menuIds == null ? 0 : menuIds.length][2];
        // If menuTags is null, every row stays {null, null} and the next loop skips it; the row
        // count follows menuIds, so menuTags must be at least as long.
        for (int i = 0; i < funcDatas.length; i++) {
            if (menuTags != null) {
                funcDatas[i][0] = menuTags[i];
                funcDatas[i][1] = menuIds[i];
            }
        }

        List<FuncItem> list = new ArrayList<>();
        for (int i = 0; i < funcDatas.length; i++) {
            String[] data = funcDatas[i];
            if (data[0] == null)
                continue;
            FuncItem item = new FuncItem();
            // A title with a hyphen keeps only the piece after the first hyphen, e.g. "A-B-C"
            // becomes "B"; a title without one is used whole.
            String key = data[0].contains("-") ? data[0].split("-")[1] : data[0];
            item.setTitle(key);
            item.setTarget(data[1]);
            // Icons are matched by index, and a row past the end of the icon array falls back to
            // the first icon.
            if (menuConfig.getIconResIds().length > i)
                item.setIcon(ContextCompat.getDrawable(getContext(), menuConfig.getIconResIds()[i]));
            else
                item.setIcon(ContextCompat.getDrawable(getContext(), menuConfig.getIconResIds()[0]));
            item.setSourceType(0);
            list.add(item);
            // Items are added to the adapter one at a time, and the single notifyDataSetChanged
            // after the loop refreshes the grid once.
            adapter.addItem(item);
        }

        adapter.notifyDataSetChanged();
        return;
    }

}
