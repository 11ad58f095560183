/*
 * Builds a scrolling stock detail screen from up to six sections: real-time diagram, detail quote,
 * transaction detail, best five, stock info menu and deal volume. Each sits in a fixed container
 * slot Func_1 to Func_6 with a header slot Title_1 to Title_6, in a user-saved or default order.
 * onCreateView reads the stock, its list, the expand flags, the order and the screen size.
 * onActivityCreated sizes every slot, attaches a child fragment and builds its header, then
 * restores the saved scroll position. Observer notifications, request codes sent through
 * onActivityResult, and Handler messages carry later changes to the matching child fragment. The
 * diagram window status and scroll offset are shared through appPrefs, and the expand flags
 * through PreferenceStore.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.StockDetailScrollView;
import constants.PrefKeys;
import storage.PreferenceStore;
import intent.AccessChecker;
import observer.AppContext;
import observer.ItemObserver;
import skin.ColorKeys;

import java.util.ArrayList;
import java.util.Collections;

/**
 * As an ItemObserver it receives the three observer types that onCreateView registers and
 * onDestroyView unregisters; onNotification turns each one into a Handler message or into parent
 * requests.
 */
public class NewStockDetailFragment extends BaseFragment implements ItemObserver {
    private LinearLayout contentLayout;
    private StockDetailScrollView scrollView;
    private View rootView;
    private View sectionView1, sectionView2, sectionView3, sectionView4, sectionView5, sectionView6;
    /**
     * Section keys in display order: the entry at index i decides what goes into container
     * Func_(i+1) and header Title_(i+1). Only indexes 0 to 5 have a slot, so any entry after the
     * sixth is never shown.
     */
    private ArrayList<String> sectionOrder;
    private String sectionOrderConfig;
    private RelativeLayout titleLayout1, titleLayout2, titleLayout3, titleLayout4, titleLayout5, titleLayout6;
    private int screenWidth;
    private boolean isStarted = true;
    private int screenHeight;
    private int rowHeight;
    private int rtDiagramMargin;
    private int rtDiagramHeightExpanded;
    private int sectionScrollOffset;
    private STKItem stockItem;
    private ArrayList<STKItem> stockItemList;
    /**
     * Position of stockItem inside stockItemList; the 100 branch of onActivityResult sets it from
     * the result code and reloads stockItem from the list.
     */
    private int selectedIndex;
    private boolean stockInfoExpanded;
    private boolean dealVolumeExpanded;
    private TextView rtDiagramTitleView;
    private ImageView rtDiagramToggleImage;
    TextView rtDiagramHintView;
    private ColorStateList titleTextColors;
    TextView dealVolumeTitleView;
    TextView stockInfoTitleView;
    private Drawable shrinkDrawable;
    private Drawable enlargeDrawable;
    private int subFontSize = 12;
    /**
     * Scaled pixel size of subFontSize, set in onCreateView and applied by sizeHeaderView to every
     * header text it sizes.
     */
    int titleTextPx;
    private int scrollOffset = 0;
    private int titleFontSize = 14;
    private boolean hasPendingUpdate = false;
    private boolean isRefreshing = false;
    /**
     * Container id of the slot that holds the real-time diagram, set only by showSectionContent.
     * The diagram title's click handler uses it, and View.NO_ID (-1) means no diagram has been
     * placed yet.
     */
    private int activeContainerId = View.NO_ID;

    /**
     * Order used when no "StockDetailOrder" preference is saved. Each entry must match one of the
     * section name constants below, because every dispatch in this class compares keys with
     * equals.
     */
    private final String[] defaultSectionOrder = {
            "RTDiagram",
            "DetailQuote",
            "TransactionDetail",
            "BestFive",
            "StockInfoMenu",
            "DealVolume"
    };

    /**
     * Tags for the Handler's case 10: code n delivers the update to the child in container Func_n,
     * whatever section that slot holds. Only 1 to 6 are sent by notifyStockUpdate.
     */
    private final int funcCode1 = 1;
    private final int funcCode2 = 2;
    private final int funcCode3 = 3;
    private final int funcCode4 = 4;
    private final int funcCode5 = 5;
    private final int funcCode6 = 6;
    private final int funcCode7 = 7;
    private final int funcCode8 = 8;
    private final int funcCode9 = 9;
    private final int funcCode10 = 10;
    private final String rtDiagramName = "RTDiagram";
    private final String detailQuoteName = "DetailQuote";
    private final String transactionDetailName = "TransactionDetail";
    private final String bestFiveName = "BestFive";
    private final String stockInfoMenuName = "StockInfoMenu";
    private final String dealVolumeName = "DealVolume";
    /**
     * Function codes passed to AccessChecker.isFunctionEnabled; the result decides whether a
     * section's go button gets a click handler and whether the stock info fragment gets
     * "isSupport" false.
     */
    private final String stockInfoFunctionCode = "100054";
    private final String dealVolumeFunctionCode = "100030";
    /**
     * Diagram window status as this class uses it: 0 selects the enlarged diagram height and
     * shrink icon, 2 the normal height and enlarge icon. It is read from and written to appPrefs
     * under RTD_WINDOW_STATUS.
     */
    private int windowStatus = 2;
    boolean isActivityCreated = false;
    /**
     * Set from an expand toggle's click when a section opens; the 1003 branch of onActivityResult
     * clears it and pushes the current stock to the reopened child only once.
     */
    private boolean pendingVolumeRefresh = false;
    private boolean pendingStockInfoRefresh = false;
    /**
     * Last index received in the 1009 branch; below 2 the diagram hint shows the first message
     * text, from 2 up the second.
     */
    int hintIndex = 0;


    /**
     * Reloads the persisted window status and sends message 1, which resizes the diagram slot and
     * forwards the new status to the diagram fragment. For status 2 the bundle says 0 then 2, for
     * 0 it says 2 then 0. Any other value leaves the bundle empty, so case 1 reads AFTER_STATUS as
     * Bundle's default 0.
     */
    private void updateWindowStatus () {
        this.windowStatus = AppContext.appPrefs.getInt(PrefKeys.RTD_WINDOW_STATUS);
        Bundle data = new Bundle();
        if (windowStatus == 2) {
            data.putInt ("BEFORE_STATUS", 0);
            data.putInt ("AFTER_STATUS", 2);
        } else if (windowStatus == 0) {
            data.putInt("BEFORE_STATUS", 2);
            data.putInt("AFTER_STATUS", 0);
        }

        Message msg = new Message();
        msg.what = 1;
        msg.obj = data;
        // Message 1 is delivered 500 ms later, after the populateSections call that follows this
        // method in the 100 branch has rebuilt the headers and child fragments.
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Brings the RT diagram's toggle icon, title color and container height in line with
     * windowStatus. Status 0 uses the enlarged height; any other value uses 34% of screenHeight.
     * A saved order without the diagram has no rtDiagramTitleView or rtDiagramToggleImage from
     * bindSectionTitle, and so nothing to bring in line.
     */
    private void applyWindowStatusLayout() {
        int rtdHeight;
        View view;
        if (rtDiagramToggleImage == null) {
            return;
        }
        if (windowStatus == 0) {
            rtdHeight = rtDiagramHeightExpanded;
            rtDiagramToggleImage.setImageDrawable(shrinkDrawable);
            rtDiagramTitleView.setTextColor(SkinUtility.getSkinColor(ColorKeys.ACTIVE_TITLE));
        } else {
            rtdHeight = (int) (screenHeight * 0.34f);
            rtDiagramToggleImage.setImageDrawable(enlargeDrawable);
            rtDiagramTitleView.setTextColor(titleTextColors);
        }

        rtDiagramToggleImage.setContentDescription("RTDWindowChange");

        for (int i = 0; i < sectionOrder.size(); i++) {
            String sectionKey = sectionOrder.get(i);
            if (sectionKey.equals(rtDiagramName)) {
                switch (i) {
                    case 0:
                        view = rootView.findViewById(R.id.Func_1);
                        ((LinearLayout.LayoutParams) view.getLayoutParams()).height = rtdHeight;
                        sectionView1 = view;
                        break;
                    case 1:
                        view = rootView.findViewById(R.id.Func_2);
                        ((LinearLayout.LayoutParams) view.getLayoutParams()).height = rtdHeight;
                        sectionView2 = view;
                        break;
                    case 2:
                        view = rootView.findViewById(R.id.Func_3);
                        ((LinearLayout.LayoutParams) view.getLayoutParams()).height = rtdHeight;
                        sectionView3 = view;
                        break;
                    case 3:
                        view = rootView.findViewById(R.id.Func_4);
                        ((LinearLayout.LayoutParams) view.getLayoutParams()).height = rtdHeight;
                        sectionView4 = view;
                        break;
                    case 4:
                        view = rootView.findViewById(R.id.Func_5);
                        ((LinearLayout.LayoutParams) view.getLayoutParams()).height = rtdHeight;
                        sectionView5 = view;
                        break;
                }
            }
        }
    }

    /**
     * Puts the child fragment for sectionKey into containerId, or removes it for a collapsed deal
     * volume or stock info section. When the container holds nothing, a new fragment is added.
     * When it holds a fragment of another type, that one is removed and the new one added in a
     * single transaction. When the type already matches, no transaction is made. Every commit uses
     * commitAllowingStateLoss, so it does not throw if the fragment's state is already saved.
     */
    private void showSectionContent(@IdRes int containerId, String sectionKey, int sectionHeight) {
        Bundle args;
        // Looked up before any branch, so the remove-then-add path can swap whatever fragment the
        // slot held under the previous section order.
        Fragment existing = getChildFragmentManager().findFragmentById(containerId);
        Bundle fragmentArgs = new Bundle();
        if (sectionKey.equals(rtDiagramName)) {
            Bundle rtArgs = new Bundle();
            rtArgs.putBoolean("NewStockDetail", true);
            rtArgs.putBoolean("Composite", true);
            rtArgs.putBoolean("CompositeChild", true);
            rtArgs.putString("FRAME", "NewStockDetail");
            rtArgs.putBoolean("IsFirst", true);
            rtArgs.putInt("CompositeKey", compositeKey);

            if (existing == null) {
                Fragment rtDiagramFragment = createRtDiagramFragment();
                rtDiagramFragment.setArguments(rtArgs);
                getChildFragmentManager().beginTransaction().add(containerId, rtDiagramFragment, rtDiagramFragment.getClass().getName()).commitAllowingStateLoss();
            } else if (existing instanceof RTDiagramFragment) {
                Fragment.instantiate(activity, existing.getClass().getName(), rtArgs);
            } else {
                Fragment rtDiagramFragment = createRtDiagramFragment();
                rtDiagramFragment.setArguments(rtArgs);
                getChildFragmentManager().beginTransaction().remove(existing).add(containerId, rtDiagramFragment, rtDiagramFragment.getClass().getName()).commitAllowingStateLoss();
            }
            // Recorded even when the existing diagram is kept, so the title click handler can
            // always find the diagram in its current slot.
            activeContainerId = containerId;
        } else if (sectionKey.equals(transactionDetailName)) {
            Bundle transArgs = new Bundle();
            transArgs.putBoolean("NewStockDetail", true);
            transArgs.putBoolean("Composite", true);
            transArgs.putBoolean("CompositeChild", true);
            transArgs.putBoolean("IsFirst", true);
            transArgs.putInt("CompositeKey", compositeKey);
            if (existing == null) {
                Fragment transactionFragment = new TransactionDetailFragment();
                transactionFragment.setArguments(transArgs);
                getChildFragmentManager().beginTransaction().add(containerId, transactionFragment, TransactionDetailFragment.class.getName()).commitAllowingStateLoss();
            } else if (existing instanceof TransactionDetailFragment) {
                Fragment.instantiate(activity, existing.getClass().getName(), transArgs);
            } else {
                Fragment transactionFragment = new TransactionDetailFragment();
                transactionFragment.setArguments(transArgs);
                getChildFragmentManager().beginTransaction().remove(existing).add(containerId, transactionFragment, TransactionDetailFragment.class.getName()).commitAllowingStateLoss();
            }
        } else if (sectionKey.equals(bestFiveName)) {
            Bundle bestFiveArgs = new Bundle();
            bestFiveArgs.putBoolean("NewStockDetail", true);
            bestFiveArgs.putBoolean("Composite", true);
            bestFiveArgs.putBoolean("CompositeChild", true);
            bestFiveArgs.putInt("CompositeKey", compositeKey);
            if (existing == null) {
                Fragment bestFiveFragment = new BestFiveFragment();
                bestFiveFragment.setArguments(bestFiveArgs);
                getChildFragmentManager().beginTransaction().add(containerId, bestFiveFragment, BestFiveFragment.class.getName()).commitAllowingStateLoss();
            } else if (existing instanceof BestFiveFragment) {
                Fragment.instantiate(activity, existing.getClass().getName(), bestFiveArgs);
            } else {
                Fragment bestFiveFragment = new BestFiveFragment();
                bestFiveFragment.setArguments(bestFiveArgs);
                getChildFragmentManager().beginTransaction().remove(existing).add(containerId, bestFiveFragment, BestFiveFragment.class.getName()).commitAllowingStateLoss();
            }
        } else if (sectionKey.equals(detailQuoteName)) {
            Bundle detailArgs = new Bundle();
            detailArgs.putBoolean("NewStockDetail", true);
            detailArgs.putBoolean("Composite", true);
            detailArgs.putBoolean("CompositeChild", true);
            detailArgs.putBoolean("IsFirst", true);
            detailArgs.putInt("CompositeKey", compositeKey);
            if (existing == null) {
                Fragment detailFragment = new DetailQuoteFragment();
                detailFragment.setArguments(detailArgs);
                getChildFragmentManager().beginTransaction().add(containerId, detailFragment, DetailQuoteFragment.class.getName()).commitAllowingStateLoss();
            } else if (existing instanceof DetailQuoteFragment) {
                Fragment.instantiate(activity, existing.getClass().getName(), detailArgs);
            } else {
                Fragment detailFragment = new DetailQuoteFragment();
                detailFragment.setArguments(detailArgs);
                getChildFragmentManager().beginTransaction().remove(existing).add(containerId, detailFragment, DetailQuoteFragment.class.getName()).commitAllowingStateLoss();
            }
        } else if (sectionKey.equals(dealVolumeName)) {
            // A collapsed deal volume keeps only the small height from sectionHeight, and its
            // fragment is removed. Reopening it through the toggle calls this again with the flag
            // set and adds a new fragment.
            if (dealVolumeExpanded) {
                args = fragmentArgs;
                args.putBoolean("NewStockDetail", true);
                args.putBoolean("Composite", true);
                args.putBoolean("IsFirst", true);
                args.putInt("CompositeKey", compositeKey);
                if (existing == null) {
                    Fragment volumeFragment = new DealVolumeFragment();
                    volumeFragment.setArguments(args);
                    getChildFragmentManager().beginTransaction().add(containerId, volumeFragment, DealVolumeFragment.class.getName()).commitAllowingStateLoss();
                } else if (existing instanceof DealVolumeFragment) {
                    Fragment.instantiate(activity, existing.getClass().getName(), args);
                } else {
                    Fragment volumeFragment = new DealVolumeFragment();
                    volumeFragment.setArguments(args);
                    getChildFragmentManager().beginTransaction().remove(existing).add(containerId, volumeFragment, DealVolumeFragment.class.getName()).commitAllowingStateLoss();
                }
            } else {
                if (existing != null) {
                    getChildFragmentManager().beginTransaction().remove(existing).commitAllowingStateLoss();
                }
            }
        } else if (sectionKey.equals(stockInfoMenuName)) {
            if (stockInfoExpanded) {
                // For a stock without access to this function the fragment gets "isSupport" false.
                // Otherwise the key is left out and the fragment reads its own default.
                boolean isAuthorized = AccessChecker.isFunctionEnabled(activity, stockItem, stockInfoFunctionCode);
                args = fragmentArgs;
                if (!isAuthorized) {
                    args.putBoolean("isSupport", false);
                }
                args.putBoolean("NewStockDetail", true);
                args.putBoolean("Composite", true);
                args.putParcelable("stkItem", stockItem);
                args.putBoolean("IsFirst", true);
                args.putString("stkID", stockItem.code);
                args.putBoolean("isComposite", isComposite);
                args.putInt("CompositeKey", compositeKey);
                if (existing == null) {
                    Fragment stockInfoFragment = new StockInfoMenuFragment();
                    stockInfoFragment.setArguments(args);
                    getChildFragmentManager().beginTransaction().add(containerId, stockInfoFragment, StockInfoMenuFragment.class.getName()).commitAllowingStateLoss();
                } else if (existing instanceof StockInfoMenuFragment) {
                    Fragment.instantiate(activity, existing.getClass().getName(), args);
                } else {
                    Fragment stockInfoFragment = new StockInfoMenuFragment();
                    stockInfoFragment.setArguments(args);
                    getChildFragmentManager().beginTransaction().remove(existing).add(containerId, stockInfoFragment, StockInfoMenuFragment.class.getName()).commitAllowingStateLoss();
                }
            } else {
                if (existing != null) {
                    getChildFragmentManager().beginTransaction().remove(existing).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Used as an in-process message channel: parent, child and self code send request codes here
     * with numbers in resultCode or extras in data instead of real activity results. Unknown codes
     * only reach the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is an index into stockItemList. For example, 3 selects the fourth item, then
        // the window status is reloaded and every section is rebuilt for the new stock.
        if (requestCode == 100) {
            this.selectedIndex = resultCode;
            this.stockItem = (STKItem) stockItemList.get(selectedIndex);
            updateWindowStatus();
            populateSections();
        } else if (requestCode == 101) {
            scrollView.scrollTo(0, resultCode);
        } else if (requestCode == 102) {
            // Resizes the deal volume container, found through the id stored as the title's tag.
            // resultCode -1 restores 31.7% of screenHeight, and any other value is used as a pixel
            // height. Nothing changes while the section is collapsed.
            if (dealVolumeExpanded) {
                View volumeView = rootView.findViewById((Integer) dealVolumeTitleView.getTag());
                if (resultCode == -1) {
                    int targetHeight = (int) (screenHeight * 0.317f);
                    LinearLayout.LayoutParams volParams = (LinearLayout.LayoutParams) volumeView.getLayoutParams();
                    volParams.height = targetHeight;
                    volumeView.setLayoutParams(volParams);
                } else {
                    LinearLayout.LayoutParams volParams = (LinearLayout.LayoutParams) volumeView.getLayoutParams();
                    volParams.height = resultCode;
                    volumeView.setLayoutParams(volParams);
                }
            }
        } else if (requestCode == 1002) {
            // Saves the current scroll offset between the 102 and 103 requests to the parent, so
            // the parent sees the stored offset when it handles 103.
            getParentFragment().onActivityResult(102, 0, null);
            AppContext.appPrefs.putInt(PrefKeys.SCROLL_Y, scrollView.scrollY);
            getParentFragment().onActivityResult(103, 0, null);
        } else if (requestCode == 1003) {
            // The container id comes from the "container_id" extra, so data must not be null here.
            // Each pending flag refreshes the child once and is cleared first. The stock info
            // child gets only the new stock, while the deal volume child is also told to refresh
            // its sections.
            int containerViewId = data.getIntExtra("container_id", 0);
            BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(containerViewId);
            if (stockInfoExpanded && fragment != null && pendingStockInfoRefresh) {
                pendingStockInfoRefresh = false;
                fragment.updateStockItem(this.stockItem);
            }
            if (dealVolumeExpanded && fragment != null && pendingVolumeRefresh) {
                pendingVolumeRefresh = false;
                fragment.updateStockItem(this.stockItem);
                fragment.refreshSections();
            }
        } else if (requestCode == 1004) {
            // Reloads both expand flags from PreferenceStore, here with true as the default for
            // both, then updates each header's toggle label and the container height and content.
            // It needs stockInfoTitleView and dealVolumeTitleView, which exist only after
            // bindSectionTitle has built those two headers.
            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.load();
            this.stockInfoExpanded = preferenceStore.getBoolean("Stockinfo_open", true);
            this.dealVolumeExpanded = preferenceStore.getBoolean("Volume_open", true);
            View stockInfoHeader = (View) stockInfoTitleView.getParent();
            TextView stockInfoToggle = stockInfoHeader.findViewById(R.id.expand_tv);
            setExpandLabel(stockInfoToggle, this.stockInfoExpanded);
            updateSectionHeight(stockInfoMenuName, (Integer) stockInfoTitleView.getTag());
            View dealVolumeHeader = (View) dealVolumeTitleView.getParent();
            TextView dealVolumeToggle = dealVolumeHeader.findViewById(R.id.expand_tv);
            setExpandLabel(dealVolumeToggle, this.dealVolumeExpanded);
            updateSectionHeight(dealVolumeName, (Integer) dealVolumeTitleView.getTag());
        } else if (requestCode == 1005) {
            // Forwards 1005 to the stock info child found by its class-name tag, the tag
            // showSectionContent gives it. No stock info child means nothing happens.
            Fragment fragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(StockInfoMenuFragment.class.getName());
            if (fragment != null) {
                fragment.onActivityResult(1005, 0, null);
            }
        } else if (requestCode == 1006) {
            getParentFragment().onActivityResult(1006, 0, null);
        } else if (requestCode == 1009) {
            // Reads "index" from data, defaulting to 0, and switches the diagram hint between two
            // message texts loaded through ConfigLoader; the hint view exists only once the
            // diagram header has been built.
            hintIndex = data.getIntExtra("index", 0);
            if (rtDiagramHintView != null) {
                if (hintIndex < 2) {
                    rtDiagramHintView.setText(ConfigLoader.loadMessageProperties(activity).getProperty("STOCK_DETAIL_RT_DIAGRAM_HINT"));
                } else {
                    rtDiagramHintView.setText(ConfigLoader.loadMessageProperties(activity).getProperty("STOCK_DETAIL_RT_DIAGRAM_HINT_1"));
                }
            }
        }
    }

    /**
     * For each entry of sectionOrder it picks a title, sets that slot's container height, places
     * its child fragment, then builds its header. Titles come from the properties table, except
     * the fixed transaction title for some stocks. sectionScrollOffset is reset to 0 on each pass.
     * A null sectionOrder ends the loop at once, leaving the screen empty.
     */
    private void populateSections() {
        String sectionKey;
        String sectionTitle;
        sectionScrollOffset = 0;
        int i = 0;
        while (sectionOrder != null && i < sectionOrder.size()) {
            sectionKey = (String) sectionOrder.get(i);
            if (sectionKey.equals(rtDiagramName)) {
                sectionTitle = properties.getProperty("STOCK_DETAIL_RT_DIAGRAM", "");
            } else if (sectionKey.equals(transactionDetailName)) {
                // Type "05" always gets the fixed title. Other stocks get it only when their
                // function codes include "100028" but not "100027". For example, the codes
                // {"100028"} switch the title, while {"100027","100028"} keep the properties
                // title. A null code array keeps the properties title.
                if (stockItem.type != null && stockItem.type.equals("05")) {
                    sectionTitle = "今日明細";
                } else {
                    sectionTitle = properties.getProperty("STOCK_DETAIL_TRANSACTION", "");
                    boolean hasVolumeQuote = false;
                    boolean hasPriceQuote = false;
                    String[] transactionFunctions = ConfigLoader.getStockFunctionCodes(activity, stockItem.marketType, stockItem.type, stockItem.code);
                    if (transactionFunctions != null) {
                        for (int j = 0; j < transactionFunctions.length; j++) {
                            if (transactionFunctions[j].equals("100027")) {
                                hasVolumeQuote = true;
                            } else if (transactionFunctions[j].equals("100028")) {
                                hasPriceQuote = true;
                            }
                        }
                    }
                    if (!hasVolumeQuote && hasPriceQuote) {
                        sectionTitle = "今日明細";
                    }
                }
            } else if (sectionKey.equals(bestFiveName)) {
                sectionTitle = properties.getProperty("STOCK_DETAIL_BEST_FIVE");
            } else if (sectionKey.equals(detailQuoteName)) {
                sectionTitle = properties.getProperty("STOCK_DETAIL_DETAIL_QUOTE");
            } else if (sectionKey.equals(dealVolumeName)) {
                sectionTitle = properties.getProperty("STOCK_DETAIL_DEAL_VOLUME");
            } else if (sectionKey.equals(stockInfoMenuName)) {
                sectionTitle = properties.getProperty("STOCK_DETAIL_STOCKINFOMENU");
            } else {
                sectionTitle = null;
            }
            // The height is written straight into the container's existing LayoutParams. Content
            // is placed before the header so that bindSectionTitle's click handlers find the child
            // fragment already in the slot.
            switch (i) {
                case 0:
                    sectionView1 = rootView.findViewById(R.id.Func_1);
                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) sectionView1.getLayoutParams();
                    sectionView1.setTag(sectionKey);
                    params1.height = sectionHeight(sectionKey);
                    showSectionContent(R.id.Func_1, sectionKey, 0);
                    break;
                case 1:
                    sectionView2 = rootView.findViewById(R.id.Func_2);
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) sectionView2.getLayoutParams();
                    sectionView2.setTag(sectionKey);
                    params2.height = sectionHeight(sectionKey);
                    showSectionContent(R.id.Func_2, sectionKey, 0);
                    break;
                case 2:
                    sectionView3 = rootView.findViewById(R.id.Func_3);
                    LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) sectionView3.getLayoutParams();
                    sectionView3.setTag(sectionKey);
                    params3.height = sectionHeight(sectionKey);
                    showSectionContent(R.id.Func_3, sectionKey, 0);
                    break;
                case 3:
                    sectionView4 = rootView.findViewById(R.id.Func_4);
                    LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) sectionView4.getLayoutParams();
                    sectionView4.setTag(sectionKey);
                    params4.height = sectionHeight(sectionKey);
                    showSectionContent(R.id.Func_4, sectionKey, 0);
                    break;
                case 4:
                    sectionView5 = rootView.findViewById(R.id.Func_5);
                    LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) sectionView5.getLayoutParams();
                    sectionView5.setTag(sectionKey);
                    params5.height = sectionHeight(sectionKey);
                    showSectionContent(R.id.Func_5, sectionKey, 0);
                    break;
                case 5:
                    sectionView6 = rootView.findViewById(R.id.Func_6);
                    LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) sectionView6.getLayoutParams();
                    sectionView6.setTag(sectionKey);
                    params6.height = sectionHeight(sectionKey);
                    showSectionContent(R.id.Func_6, sectionKey, 0);
                    break;
            }
            // Headers are rebuilt on every pass. bindSectionTitle clears each header first, so
            // repeated calls do not stack views.
            switch (i) {
                case 0:
                    titleLayout1 = (RelativeLayout) rootView.findViewById(R.id.Title_1);
                    bindSectionTitle(sectionTitle, titleLayout1, sectionKey, R.id.Func_1);
                    break;
                case 1:
                    titleLayout2 = (RelativeLayout) rootView.findViewById(R.id.Title_2);
                    bindSectionTitle(sectionTitle, titleLayout2, sectionKey, R.id.Func_2);
                    break;
                case 2:
                    titleLayout3 = (RelativeLayout) rootView.findViewById(R.id.Title_3);
                    bindSectionTitle(sectionTitle, titleLayout3, sectionKey, R.id.Func_3);
                    break;
                case 3:
                    titleLayout4 = (RelativeLayout) rootView.findViewById(R.id.Title_4);
                    bindSectionTitle(sectionTitle, titleLayout4, sectionKey, R.id.Func_4);
                    break;
                case 4:
                    titleLayout5 = (RelativeLayout) rootView.findViewById(R.id.Title_5);
                    bindSectionTitle(sectionTitle, titleLayout5, sectionKey, R.id.Func_5);
                    break;
                case 5:
                    titleLayout6 = (RelativeLayout) rootView.findViewById(R.id.Title_6);
                    bindSectionTitle(sectionTitle, titleLayout6, sectionKey, R.id.Func_6);
                    break;
            }
            i++;
        }
        // Invalidation only redraws; the heights changed above take effect through the layout pass
        // the fragment transactions and header changes trigger.
        rootView.invalidate();
    }

    /**
     * Pixel height of a section's container. With screenHeight 2000: the diagram is 680 normal or
     * 1120 enlarged, best five 634 (714 for type "03"), detail quote 603, deal volume 634 open or
     * 20 closed, stock info 1160 open or 20 closed. The transaction height depends on the scaled
     * row size, and an unknown key gets 0.
     */
    private int sectionHeight(String sectionKey) {
        if (sectionKey.equals(rtDiagramName)) {
            // Reading the status again here also updates the windowStatus field, so a header built
            // right after this call picks the matching icon.
            windowStatus = AppContext.appPrefs.getInt(PrefKeys.RTD_WINDOW_STATUS);
            // status 0 shows the enlarged diagram
            if (windowStatus == 0) {
                return rtDiagramHeightExpanded;
            }
            return (int) (screenHeight * 0.34f);
        }
        if (sectionKey.equals(transactionDetailName)) {
            // Five rows plus one pixel per row as a separator. If 28 scales to 56 px, the height
            // is 56 × 5 + 5 = 285.
            int rowCount = 5;
            int rowHeightPx = (int) DisplayUtil.scaleSize(activity, 28);
            return (rowHeightPx * rowCount) + (rowCount * 1);
        }
        if (sectionKey.equals(bestFiveName)) {
            if (stockItem != null && stockItem.type != null && stockItem.type.equals("03")) {
                return (int) (screenHeight * 0.357f);
            }
            return (int) (screenHeight * 0.317f);
        }
        if (sectionKey.equals(detailQuoteName)) {
            return (int) (screenHeight * 0.3015f);
        }
        if (sectionKey.equals(dealVolumeName)) {
            if (dealVolumeExpanded) {
                return (int) (screenHeight * 0.317f);
            }
            return (int) (screenHeight * 0.01f);
        }
        if (sectionKey.equals(stockInfoMenuName)) {
            if (stockInfoExpanded) {
                return (int) (screenHeight * 0.58f);
            }
            return (int) (screenHeight * 0.01f);
        }
        return 0;
    }
    /**
     * Rebuilds one header from scratch according to the section key. The diagram gets a title with
     * a size toggle and a hint, best five may get a pair of half-width buttons, transaction detail
     * gets three column labels, and deal volume and stock info get an inflated row with an expand
     * toggle and a go button. Any other key gets a plain title. containerId is stored on the views
     * whose clicks must find this section's container later.
     */
    private void bindSectionTitle (String labelText, RelativeLayout headerContainer, String sectionKey, int containerId) {
        headerContainer.removeAllViews();
        if (sectionKey.equals(rtDiagramName)) {
            headerContainer.setBackgroundColor(-13880779);
            LinearLayout titleRow = new LinearLayout (activity);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            titleRow.setLayoutParams(new LinearLayout.LayoutParams (-2, -2));
            titleRow.setGravity(16);

            // The old title and toggle lose their text and image before the fields are pointed at
            // new views, since applyWindowStatusLayout and the 1009 branch always work on the
            // latest ones.
            if (rtDiagramTitleView != null) {
                rtDiagramTitleView.setText("");
            }
            rtDiagramTitleView = new TextView(activity);
            rtDiagramTitleView.setTextSize(0, DisplayUtil.scaleSize(activity, titleFontSize));
            rtDiagramTitleView.setGravity(16);
            rtDiagramTitleView.setBackgroundColor(-13880779);
            rtDiagramTitleView.setText(labelText);
            rtDiagramTitleView.setContentDescription("RTDWindowChange");
            // The default colors are kept before any change, so applyWindowStatusLayout can
            // restore them when the diagram returns to normal size.
            titleTextColors = rtDiagramTitleView.getTextColors();
            titleRow.addView(rtDiagramTitleView);
            if (rtDiagramToggleImage != null) {
                rtDiagramToggleImage.setImageDrawable(null);
            }
            rtDiagramToggleImage = new ImageView (activity);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int) DisplayUtil.scaleSize(activity, titleFontSize - 2), (int) DisplayUtil.scaleSize(activity, titleFontSize - 2));
            imgParams.setMargins((int) DisplayUtil.scaleSize(activity, 5), 0, (int) DisplayUtil.scaleSize(activity, 20), 0);
            imgParams.gravity = 16;
            rtDiagramToggleImage.setLayoutParams (imgParams);
            rtDiagramToggleImage.setScaleType (ImageView.ScaleType.FIT_XY);
            rtDiagramToggleImage.setImageDrawable (enlargeDrawable);
            if (windowStatus == 0) {
                rtDiagramToggleImage.setImageDrawable (shrinkDrawable);
                rtDiagramTitleView.setTextColor(SkinUtility.getSkinColor(ColorKeys.ACTIVE_TITLE));
            } else {
                rtDiagramToggleImage.setImageDrawable (enlargeDrawable);
                rtDiagramTitleView.setTextColor(titleTextColors);
            }
            titleRow.addView (this.rtDiagramToggleImage);
            // A tap on the title row sends request 107 to whatever fragment sits in
            // activeContainerId; the diagram fragment handles the size change from there.
            titleRow.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    if (activeContainerId != -1) {
                        Fragment rtDiagramFragment = getChildFragmentManager().findFragmentById(activeContainerId);
                        rtDiagramFragment.onActivityResult(107, 0, null);
                    }
                }
            });
            // The title row takes wrap-content width and one row height, with the hint aligned to
            // the right edge of the same header.
            headerContainer.addView(titleRow, new RelativeLayout.LayoutParams(-2, rowHeight));
            rtDiagramHintView = new TextView(activity);
            rtDiagramHintView.setBackgroundColor(-13880779);
            rtDiagramHintView.setTextSize(0, DisplayUtil.scaleSize(activity, 10));
            rtDiagramHintView.setGravity(16);
            RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(-2, rowHeight);
            hintParams.rightMargin = 10;
            hintParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            headerContainer.addView(rtDiagramHintView, hintParams);
        } else if (sectionKey.equals(bestFiveName)) {
            // The header starts hidden (GONE) and is shown only when the buttons are added. A
            // stock with no type leaves it hidden.
            headerContainer.setVisibility(8);
            if (stockItem.type == null) {
                return;
            } else {
                boolean canOrder = false;
                String[] orderFunctions = ConfigLoader.getStockFunctionCodes(activity, stockItem.marketType, stockItem.type, stockItem.code);
                if (orderFunctions != null) {
                    for (int j = 0; j < orderFunctions.length; j++) {
                        if (orderFunctions[j].equals("100026")) {
                            canOrder = true;
                        }
                    }
                }
                // Only a stock whose type is not "05", that has code "100026", and whose market is
                // not "ZZ" returns with the header hidden. For example, type "01" in market "ZZ"
                // with that code gets buttons through the inner block. The same stock without the
                // code, or any type "05" stock, falls through to the identical buttons below.
                if (stockItem != null && stockItem.type != null) {
                    if (!stockItem.type.equals("05")) {
                        if (canOrder) {
                            String productType;
                            if (stockItem.type == null) {
                                productType = "";
                            } else {
                                productType = stockItem.type;
                            }
                            String productMarket;
                            if (stockItem.marketType == null) {
                                productMarket = "";
                            } else {
                                productMarket = stockItem.marketType;
                            }
                            if (!productMarket.equals("ZZ") && !productType.equals("05")) {
                                return;
                            }
                            TextView buyButton = new TextView(activity);
                            buyButton.setTextSize(0, DisplayUtil.scaleSize(activity, 18));
                            buyButton.setGravity(17);
                            buyButton.setBackgroundColor(-6750208);
                            buyButton.setTextColor(-1);
                            buyButton.setText("委　買");
                            buyButton.setIncludeFontPadding (false);
                            // Each button is half the screen width and one row high; the sell
                            // button is aligned to the right edge, so the two share the row.
                            headerContainer.addView(buyButton, new ViewGroup.LayoutParams (this.screenWidth / 2, this.rowHeight));
                            TextView sellButton = new TextView(this.activity);
                            sellButton.setTextSize(0, DisplayUtil.scaleSize(activity, 18));
                            sellButton.setGravity(17);
                            sellButton.setBackgroundColor(-16777063);
                            sellButton.setTextColor(-1);
                            sellButton.setText("委　賣");
                            sellButton.setIncludeFontPadding(false);
                            sellButton.setWidth(1);
                            RelativeLayout.LayoutParams sellLayoutParams = new RelativeLayout.LayoutParams (this.screenWidth / 2, this.rowHeight);
                            sellLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
                            headerContainer.addView (sellButton, sellLayoutParams);
                            headerContainer.setVisibility (0);
                            return;
                        }
                    }
                }
                TextView buyButton = new TextView(activity);
                buyButton.setTextSize(0, DisplayUtil.scaleSize(activity, 18));
                buyButton.setGravity(17);
                buyButton.setBackgroundColor(-6750208);
                buyButton.setTextColor(-1);
                buyButton.setText("委　買");
                buyButton.setIncludeFontPadding (false);
                headerContainer.addView(buyButton, new ViewGroup.LayoutParams (this.screenWidth / 2, this.rowHeight));
                TextView sellButton = new TextView(this.activity);
                sellButton.setTextSize(0, DisplayUtil.scaleSize(activity, 18));
                sellButton.setGravity(17);
                sellButton.setBackgroundColor(-16777063);
                sellButton.setTextColor(-1);
                sellButton.setText("委　賣");
                sellButton.setIncludeFontPadding (false);
                sellButton.setWidth(1);
                RelativeLayout.LayoutParams sellLayoutParams = new RelativeLayout.LayoutParams (this.screenWidth / 2, this.rowHeight);
                sellLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
                headerContainer.addView(sellButton, sellLayoutParams);
                headerContainer.setVisibility(0);
                return;
            }
        } else if (sectionKey.equals(transactionDetailName)) {
            // isTimeShareUS is true only for type "01" or "02" in market "ZZ". A missing stock,
            // type or market and the isTimeShareUS case both use the first label set, and every
            // other stock uses the second.
            TextView headerLabel;
            boolean isTimeShareUS;
            if (stockItem != null && stockItem.type != null && stockItem.marketType != null
                    && ((stockItem.type.equals("01") || stockItem.type.equals("02")) && stockItem.marketType.equals("ZZ"))) {
                isTimeShareUS = true;
            } else {
                isTimeShareUS = false;
            }
            headerLabel = new TextView(activity);
            headerLabel.setTextSize(0, DisplayUtil.scaleSize(activity, titleFontSize));
            headerLabel.setGravity(16);
            headerLabel.setBackgroundColor(-13880779);
            headerLabel.setText(labelText);
            headerContainer.addView(headerLabel, new ViewGroup.LayoutParams (-1, rowHeight));
            if (stockItem == null || stockItem.type == null || stockItem.marketType == null) {
                TextView rightLabel = new TextView (activity);
                rightLabel.setBackgroundColor(-13880779);
                rightLabel.setTextSize(0, DisplayUtil.scaleSize(activity, subFontSize));
                rightLabel.setGravity(16);
                rightLabel.setText("總額(億)");
                RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams (-2, rowHeight);
                rightParams.rightMargin = 10;
                rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                headerContainer.addView(rightLabel, rightParams);
                TextView middleLabel = new TextView (activity);
                middleLabel.setBackgroundColor(-13880779);
                middleLabel.setTextSize(0, DisplayUtil.scaleSize(activity, subFontSize));
                middleLabel.setGravity(16);
                middleLabel.setText("漲跌");
                RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams (-2, rowHeight);
                // Three labels right-aligned at stepped margins. With screenWidth 1080 the right
                // label sits 10 px from the edge, the middle one 280 px (1080 / 2 / 2 + 10) and
                // the left one 550 px.
                middleParams.rightMargin = screenWidth / 2 / 2 + 10;
                middleParams.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
                headerContainer.addView(middleLabel, middleParams);
                TextView leftLabel = new TextView (activity);
                leftLabel.setBackgroundColor(-13880779);
                leftLabel.setTextSize(0, DisplayUtil.scaleSize(activity, subFontSize));
                leftLabel.setGravity(16);
                leftLabel.setText("指數");
                RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams (-2, rowHeight);
                leftParams.rightMargin = screenWidth / 2 + 10;
                leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                headerContainer.addView(leftLabel, leftParams);
                return;
            }
            if (isTimeShareUS) {
                TextView rightLabel = new TextView (activity);
                rightLabel.setBackgroundColor(-13880779);
                rightLabel.setTextSize(0, DisplayUtil.scaleSize(activity, subFontSize));
                rightLabel.setGravity(16);
                rightLabel.setText("總額(億)");
                RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams (-2, rowHeight);
                rightParams.rightMargin = 10;
                rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                headerContainer.addView(rightLabel, rightParams);
                TextView middleLabel = new TextView (activity);
                middleLabel.setBackgroundColor(-13880779);
                middleLabel.setTextSize(0, DisplayUtil.scaleSize(activity, subFontSize));
                middleLabel.setGravity(16);
                middleLabel.setText("漲跌");
                RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams (-2, rowHeight);
                middleParams.rightMargin = screenWidth / 2 / 2 + 10;
                middleParams.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
                headerContainer.addView(middleLabel, middleParams);
                TextView leftLabel = new TextView (activity);
                leftLabel.setBackgroundColor(-13880779);
                leftLabel.setTextSize(0, DisplayUtil.scaleSize(activity, subFontSize));
                leftLabel.setGravity(16);
                leftLabel.setText("指數");
                RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams (-2, rowHeight);
                leftParams.rightMargin = screenWidth / 2 + 10;
                leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                headerContainer.addView(leftLabel, leftParams);
                return;
            }
            TextView rightLabel = new TextView (activity);
            rightLabel.setBackgroundColor(-13880779);
            rightLabel.setTextSize(0, DisplayUtil.scaleSize(activity, subFontSize));
            rightLabel.setGravity(16);
            rightLabel.setText("漲跌");
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams (-2, rowHeight);
            rightParams.rightMargin = 10;
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            headerContainer.addView(rightLabel, rightParams);
            TextView middleLabel = new TextView (activity);
            middleLabel.setBackgroundColor(-13880779);
            middleLabel.setTextSize(0, DisplayUtil.scaleSize(activity, subFontSize));
            middleLabel.setGravity(16);
            middleLabel.setText("單量");
            RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams (-2, rowHeight);
            middleParams.rightMargin = screenWidth / 2 / 2 + 10;
            middleParams.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
            headerContainer.addView(middleLabel, middleParams);
            TextView leftLabel = new TextView (activity);
            leftLabel.setBackgroundColor(-13880779);
            leftLabel.setTextSize(0, DisplayUtil.scaleSize(activity, subFontSize));
            leftLabel.setGravity(16);
            leftLabel.setText("成交");
            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams (-2, rowHeight);
            leftParams.rightMargin = screenWidth / 2 + 10;
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            headerContainer.addView(leftLabel, leftParams);
        } else if (sectionKey.equals(dealVolumeName)) {
            // The inflated layout is attached to the header, so the views found below live inside
            // it; stockInfoTitleView and this title must both come from bindSectionTitle before
            // the 1004 branch runs.
            View volumeTitleView = LayoutInflater.from(activity).inflate(R.layout.item_stock_detail_deal_volume_title, headerContainer, true);
            dealVolumeTitleView = (TextView) volumeTitleView.findViewById(R.id.text);
            dealVolumeTitleView.setTextSize(0, DisplayUtil.scaleSize(activity, titleFontSize));
            dealVolumeTitleView.setText(labelText);
            // The container id is stored on the title and on the expand button. The click handler
            // and the 102 and 1004 branches of onActivityResult read it back to resize the right container.
            dealVolumeTitleView.setTag(containerId);
            View lineView = volumeTitleView.findViewById(R.id.line);
            TextView expandButton = volumeTitleView.findViewById(R.id.expand_tv);
            expandButton.setContentDescription("分價量表展開收合");
            sizeHeaderView(lineView);
            sizeHeaderView(expandButton);
            expandButton.setTag(containerId);
            setExpandLabel(expandButton, dealVolumeExpanded);
            // Flips the flag and persists it as "Volume_open", then resizes and repopulates the
            // container read from the button's tag. On open it marks a pending refresh and sends
            // request 1003 to the parent, so the parent can later return it here to update the new
            // child.
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    dealVolumeExpanded = !dealVolumeExpanded;
                    int targetContainerId = (Integer) clickedView.getTag();
                    PreferenceStore prefs = new PreferenceStore(activity);
                    prefs.load();
                    prefs.putBoolean("Volume_open", dealVolumeExpanded);
                    updateSectionHeight(sectionKey, targetContainerId);
                    pendingVolumeRefresh = dealVolumeExpanded;
                    setExpandLabel((TextView) clickedView, dealVolumeExpanded);
                    getParentFragment().onActivityResult(1003, 0, null);
                }
            });
            TextView hintTextView = volumeTitleView.findViewById(R.id.text2);
            hintTextView.setTextSize(0, DisplayUtil.scaleSize(activity, 10));
            hintTextView.setText("(取現價近100筆資料)");
            TextView goButton = volumeTitleView.findViewById(R.id.go);
            sizeHeaderView(goButton);
            goButton.setText("前往》");
            goButton.setSingleLine(true);
            // Without access, the go button keeps the dimmer color and gets no listener, so
            // tapping it does nothing.
            if (AccessChecker.isFunctionEnabled(activity, stockItem, dealVolumeFunctionCode)) {
                goButton.setTextColor(-6050126);
                goButton.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick(View view) {
                        // Before leaving, it sends 102 to the parent and saves the scroll offset.
                        // The grandparent then receives 106 with "SelectCode" set to this
                        // section's function code.
                        getParentFragment().onActivityResult(102, 0, null);
                        AppContext.appPrefs.putInt(PrefKeys.SCROLL_Y, scrollView.scrollY);
                        Intent intent = new Intent();
                        intent.putExtra("SelectCode", dealVolumeFunctionCode);
                        getParentFragment().getParentFragment().onActivityResult(106, 0, intent);
                    }
                });
                return;
            }
            goButton.setTextColor(-12433591);
        } else if (sectionKey.equals(stockInfoMenuName)) {
            // Uses the same inflated header layout as deal volume, with the stock info flag, the
            // "Stockinfo_open" key and its own function code in place of the volume ones.
            View stockInfoTitleLayout = LayoutInflater.from(activity).inflate(R.layout.item_stock_detail_deal_volume_title, headerContainer, true);
            stockInfoTitleView = (TextView) stockInfoTitleLayout.findViewById(R.id.text);
            stockInfoTitleView.setTextSize(0, DisplayUtil.scaleSize(activity, titleFontSize));
            stockInfoTitleView.setText(labelText);
            stockInfoTitleView.setTag(containerId);
            View stockInfoLineView = stockInfoTitleLayout.findViewById(R.id.line);
            TextView stockInfoExpandButton = stockInfoTitleLayout.findViewById(R.id.expand_tv);
            stockInfoExpandButton.setContentDescription("盤後資訊展開收合");
            sizeHeaderView(stockInfoLineView);
            sizeHeaderView(stockInfoExpandButton);
            stockInfoExpandButton.setTag(containerId);
            setExpandLabel(stockInfoExpandButton, stockInfoExpanded);
            stockInfoExpandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    stockInfoExpanded = !stockInfoExpanded;
                    int targetContainerId = (Integer) clickedView.getTag();
                    PreferenceStore prefs = new PreferenceStore(activity);
                    prefs.load();
                    prefs.putBoolean("Stockinfo_open", stockInfoExpanded);
                    updateSectionHeight(sectionKey, targetContainerId);
                    pendingStockInfoRefresh = stockInfoExpanded;
                    setExpandLabel((TextView) clickedView, stockInfoExpanded);
                    getParentFragment().onActivityResult(1003, 0, null);
                }
            });
            TextView stockInfoGoButton = stockInfoTitleLayout.findViewById(R.id.go);
            sizeHeaderView(stockInfoGoButton);
            stockInfoGoButton.setSingleLine(true);
            stockInfoGoButton.setText("前往》");
            if (AccessChecker.isFunctionEnabled(activity, stockItem, stockInfoFunctionCode)) {
                stockInfoGoButton.setTextColor(-6050126);
                // Hides the action bar and asks mainHost to run the "NewStockDetail_StockInfoMenu"
                // event, with the stock, the composite key and "Stockinfo_Type" 0 in the nested
                // "Config" bundle.
                stockInfoGoButton.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick(View view) {
                        getParentFragment().onActivityResult(102, 0, null);
                        AppContext.appPrefs.putInt(PrefKeys.SCROLL_Y, scrollView.scrollY);
                        Bundle destinationData = new Bundle();
                        destinationData.putString("FunctionEvent", "NewStockDetail_StockInfoMenu");
                        destinationData.putString("FunctionType", "EventManager");
                        Bundle stockInfoArgs = new Bundle();
                        stockInfoArgs.putBoolean("back", true);
                        stockInfoArgs.putInt("Stockinfo_Type", 0);
                        stockInfoArgs.putBoolean("isNewStockDetail", true);
                        stockInfoArgs.putParcelable("stkItem", stockItem);
                        stockInfoArgs.putInt("CompositeKey", compositeKey);
                        destinationData.putBundle("Config", stockInfoArgs);
                        getSupportActionBar().hide();
                        mainHost.doFunctionEvent(destinationData);
                    }
                });
                return;
            }
            stockInfoGoButton.setTextColor(-12433591);
        } else {
            TextView sectionTitle = new TextView(activity);
            sectionTitle.setTextSize(0, DisplayUtil.scaleSize(activity, titleFontSize));
            sectionTitle.setGravity(16);
            sectionTitle.setBackgroundColor(-13880779);
            sectionTitle.setText(labelText);
            headerContainer.addView (sectionTitle, new ViewGroup.LayoutParams (-1, rowHeight));
        }
    }
    /**
     * Shows the close text when open and the expand text when closed, both from properties, each
     * with its own color.
     */
    private void setExpandLabel(TextView toggleView, boolean expanded) {
        if (expanded) {
            toggleView.setText(properties.getProperty("TITLE_CLOSE"));
            toggleView.setTextColor(-6050126);
        } else {
            toggleView.setText(properties.getProperty("TITLE_EXPAND"));
            toggleView.setTextColor(-15630663);
        }
    }

    /**
     * Recomputes the slot's height from the current flags and places or removes the child
     * fragment; the expand toggles and the 1004 branch rely on it after changing a flag.
     */
    private void updateSectionHeight(final String sectionKey, final int containerId) {
        LinearLayout.LayoutParams sectionParams = (LinearLayout.LayoutParams) rootView.findViewById(containerId).getLayoutParams();
        sectionParams.height = sectionHeight(sectionKey);
        showSectionContent(containerId, sectionKey, 0);
    }

    /**
     * Header text views get a width of one eighth of the screen and one row of height. For
     * example, 1080 px gives 135 px and, at screenHeight 2000, 84 px. Other views, such as the
     * divider line, get half a row. Each view is made visible.
     */
    private void sizeHeaderView(View headerChild) {
        if (headerChild instanceof TextView) {
            ((TextView) headerChild).setTextSize(0, titleTextPx);
            headerChild.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 8;
            headerChild.getLayoutParams().height = rowHeight;
        } else {
            headerChild.getLayoutParams().height = rowHeight / 2;
        }
        headerChild.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the first list entry with the same code, so a later index selection through request
     * 100 reads the fresh item. It then passes the stock to each child in the six slots; every
     * child there must be a BaseFragment.
     */
    @Override
    public void updateStockItem(STKItem newItem) {
        super.updateStockItem(newItem);
        this.stockItem = newItem;
        // Any exception in the list search, for example from a null list or a null code, is
        // swallowed and the children are still updated.
        try {
            for (int i = 0; i < stockItemList.size(); i++) {
                if (newItem.code.equals(stockItemList.get(i).code)) {
                    stockItemList.set(i, newItem);
                    break;
                }
            }
        } catch (Exception e) {
        }

        if (getChildFragmentManager().findFragmentById(R.id.Func_1) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_1)).updateStockItem(newItem);
        }
        if (getChildFragmentManager().findFragmentById(R.id.Func_2) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_2)).updateStockItem(newItem);
        }
        if (getChildFragmentManager().findFragmentById(R.id.Func_3) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_3)).updateStockItem(newItem);
        }
        if (getChildFragmentManager().findFragmentById(R.id.Func_4) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_4)).updateStockItem(newItem);
        }
        if (getChildFragmentManager().findFragmentById(R.id.Func_5) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_5)).updateStockItem(newItem);
        }
        if (getChildFragmentManager().findFragmentById(R.id.Func_6) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_6)).updateStockItem(newItem);
        }
    }

    /**
     * Posts six messages of type 10, each carrying the old and new stock and a code from 1 to 6.
     * Delivery runs through the Handler's main-thread loop, and case 10 passes each pair to the
     * child in the matching slot.
     */
    @Override
    public void notifyStockUpdate(STKItem oldItem, STKItem newItem) {
        Bundle stockIfRentbundle = new Bundle();
        stockIfRentbundle.putParcelable("stk", oldItem);
        stockIfRentbundle.putParcelable("update", newItem);
        stockIfRentbundle.putInt("Func", funcCode1);
        Message stockIfRentMsg = new Message();
        stockIfRentMsg.what = 10;
        stockIfRentMsg.obj = stockIfRentbundle;
        handler.sendMessageDelayed(stockIfRentMsg, 0);

        Bundle detailQuotebundle = new Bundle();
        detailQuotebundle.putParcelable("stk", oldItem);
        detailQuotebundle.putParcelable("update", newItem);
        detailQuotebundle.putInt("Func", funcCode2);
        Message detailQuoteMsg = new Message();
        detailQuoteMsg.what = 10;
        detailQuoteMsg.obj = detailQuotebundle;
        handler.sendMessageDelayed(detailQuoteMsg, 0);

        Bundle transactionbundle = new Bundle();
        transactionbundle.putParcelable("stk", oldItem);
        transactionbundle.putParcelable("update", newItem);
        transactionbundle.putInt("Func", funcCode3);
        Message transactionMsg = new Message();
        transactionMsg.what = 10;
        transactionMsg.obj = transactionbundle;
        handler.sendMessageDelayed(transactionMsg, 0);

        Bundle bestFivebundle = new Bundle();
        bestFivebundle.putParcelable("stk", oldItem);
        bestFivebundle.putParcelable("update", newItem);
        bestFivebundle.putInt("Func", funcCode4);
        Message bestFiveMsg = new Message();
        bestFiveMsg.what = 10;
        bestFiveMsg.obj = bestFivebundle;
        handler.sendMessageDelayed(bestFiveMsg, 0);

        Bundle stockInfoBundle = new Bundle();
        stockInfoBundle.putParcelable("stk", oldItem);
        stockInfoBundle.putParcelable("update", newItem);
        stockInfoBundle.putInt("Func", funcCode5);
        Message stockInfoMsg = new Message();
        stockInfoMsg.what = 10;
        stockInfoMsg.obj = stockInfoBundle;
        handler.sendMessageDelayed(stockInfoMsg, 0);

        Bundle dealVolumeBundle = new Bundle();
        dealVolumeBundle.putParcelable("stk", oldItem);
        dealVolumeBundle.putParcelable("update", newItem);
        dealVolumeBundle.putInt("Func", funcCode6);
        Message dealVolumeMsg = new Message();
        dealVolumeMsg.what = 10;
        dealVolumeMsg.obj = dealVolumeBundle;
        handler.sendMessageDelayed(dealVolumeMsg, 0);
    }


    /**
     * Runs after onCreateView has set the order, flags and sizes. The scroll restore in message 3
     * is queued after populateSections, so it runs once the rebuilt sections are in place.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateSections();
        Message positionMsg = new Message();
        positionMsg.what = 3;
        handler.sendMessage(positionMsg);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        isActivityCreated = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up all state the other methods read, before any section is built. The stock, its list
     * and its index come from the composite bundle for compositeKey, and a missing bundle leaves
     * them null with only a logged trace. The three observer registrations here are undone in
     * onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        windowStatus = AppContext.appPrefs.getInt(PrefKeys.RTD_WINDOW_STATUS);
        titleTextPx = (int) DisplayUtil.scaleSize(activity, subFontSize);

        Bundle stockIfRentArgs = AccessChecker.getCompositeData(this.compositeKey);
        try {
            this.stockItem = (STKItem) stockIfRentArgs.getParcelable(PrefKeys.STK_ITEM);
            this.stockItemList = stockIfRentArgs.getParcelableArrayList(PrefKeys.STK_ITEM_LIST);
            this.selectedIndex = stockIfRentArgs.getInt(PrefKeys.STK_ITEM_INDEX);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppContext.observerBus.register(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppContext.observerBus.register(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        AppContext.observerBus.register(this, EnumSet.ObserverType.NEWSTOCKDETAIL_SCROLLY_NOTIFY);
        // With a saved order, the comma-split keys are used, StockInfoMenu is appended when
        // absent, and DealVolume is appended after it. For example, "RTDiagram,BestFive" becomes
        // RTDiagram, BestFive, StockInfoMenu, DealVolume.
        sectionOrder = new ArrayList<>();
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();
        sectionOrderConfig = preferenceStore.getString("StockDetailOrder", "");
        // Stock info starts collapsed unless saved otherwise, and deal volume starts expanded
        // unless saved otherwise.
        stockInfoExpanded = preferenceStore.getBoolean("Stockinfo_open", false);
        dealVolumeExpanded = preferenceStore.getBoolean("Volume_open", true);
        if (sectionOrderConfig.equals("")) {
            Collections.addAll(sectionOrder, defaultSectionOrder);
        } else {
            Collections.addAll(sectionOrder, sectionOrderConfig.split(","));
            if (!sectionOrder.contains(stockInfoMenuName)) {
                sectionOrder.add(stockInfoMenuName);
            }
            sectionOrder.add(dealVolumeName);
        }
        rootView = inflater.inflate(R.layout.fragment_new_stock_detail, container, false);
        rootView.setBackgroundColor( -16777216);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.StockDetailContent);
        scrollView = (StockDetailScrollView) rootView.findViewById(R.id.StockDetailScrollView);
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        scrollView.setScrollViewListener(scrollViewListener);
        scrollView.scrollY = AppContext.appPrefs.getInt(PrefKeys.SCROLL_Y, 0);
        this.screenWidth = (int) DisplayUtil.getScreenWidth(activity);
        int measuredHeight = (int) DisplayUtil.getScreenHeight(activity);
        this.screenHeight = measuredHeight;
        // keep the longer side as the height
        if (this.screenWidth > measuredHeight) {
            this.screenHeight = this.screenWidth;
            this.screenWidth = measuredHeight;
        }
        // Size ratios all use the longer side. For example, a 2000 × 1080 landscape report is
        // swapped to width 1080, height 2000, giving a row height of 84 and a diagram margin of
        // 100.
        this.rowHeight = (int) (this.screenHeight * 0.042f);
        this.rtDiagramMargin = (int) (this.screenHeight * 0.05f);
        // Normal height plus half of it plus the margin. With screenHeight 2000: 680 + (int)(340 +
        // 100) = 1120.
        this.rtDiagramHeightExpanded = ((int) (this.screenHeight * 0.34f)) + ((int) ((this.screenHeight * 0.34f) / 2.0f + this.rtDiagramMargin));
        this.sectionScrollOffset = 0;
        this.shrinkDrawable = activity.getResources().getDrawable(R.drawable.b_btn_shrink2_small_p);
        this.enlargeDrawable = activity.getResources().getDrawable(R.drawable.b_btn_enlarge2_small_n);
        DisplayUtil.scaleSize(activity, 15);
        return this.rootView;
    }

    /**
     * Unregisters the same three observer types registered in onCreateView, so notifications stop
     * once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppContext.observerBus.unregister(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppContext.observerBus.unregister(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        AppContext.observerBus.unregister(this, EnumSet.ObserverType.NEWSTOCKDETAIL_SCROLLY_NOTIFY);
    }

    /**
     * When AppSettings.refreshCount is 0 and this page is the visible one, it sends request 105 to
     * the grandparent.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppSettings.refreshCount == 0 && getUserVisibleHint()) {
            getParentFragment().getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only a change to visible is pushed down, so each child fragment gets true; hiding this page
     * does not update the children's hints. Errors while walking the list are logged and skipped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            try {
                int count = getChildFragmentManager().getFragments().size();
                for (int i = 0; i < count; i++) {
                    Fragment childFragment = (Fragment) getChildFragmentManager().getFragments().get(i);
                    if (childFragment != null) {
                        childFragment.setUserVisibleHint(isVisibleToUser);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Rebuilds only the headers for the current order, without touching heights or child
     * fragments. The transaction title here depends only on type "05", not on the function codes
     * populateSections also checks.
     */
    private void rebuildTitles() {
        for (int i = 0; i < sectionOrder.size(); i++) {
            String sectionKey = (String) sectionOrder.get(i);
            String sectionTitle = null;
            if (sectionKey.equals(rtDiagramName)) {
                sectionTitle = properties.getProperty("STOCK_DETAIL_RT_DIAGRAM", "");
            } else if (sectionKey.equals(transactionDetailName)) {
                if (stockItem.type == null || !stockItem.type.equals("05")) {
                    sectionTitle = properties.getProperty("STOCK_DETAIL_TRANSACTION", "");
                } else {
                    sectionTitle = "今日明細";
                }
            } else if (sectionKey.equals(bestFiveName)) {
                sectionTitle = properties.getProperty("STOCK_DETAIL_BEST_FIVE");
            } else if (sectionKey.equals(detailQuoteName)) {
                sectionTitle = properties.getProperty("STOCK_DETAIL_DETAIL_QUOTE");
            } else if (sectionKey.equals(dealVolumeName)) {
                sectionTitle = properties.getProperty("STOCK_DETAIL_DEAL_VOLUME");
            } else if (sectionKey.equals(stockInfoMenuName)) {
                sectionTitle = properties.getProperty("STOCK_DETAIL_STOCKINFOMENU");
            }
            switch (i) {
                case 0:
                    titleLayout1 = (RelativeLayout) rootView.findViewById(R.id.Title_1);
                    bindSectionTitle(sectionTitle, titleLayout1, sectionKey, R.id.Func_1);
                    break;
                case 1:
                    titleLayout2 = (RelativeLayout) rootView.findViewById(R.id.Title_2);
                    bindSectionTitle(sectionTitle, titleLayout2, sectionKey, R.id.Func_2);
                    break;
                case 2:
                    titleLayout3 = (RelativeLayout) rootView.findViewById(R.id.Title_3);
                    bindSectionTitle(sectionTitle, titleLayout3, sectionKey, R.id.Func_3);
                    break;
                case 3:
                    titleLayout4 = (RelativeLayout) rootView.findViewById(R.id.Title_4);
                    bindSectionTitle(sectionTitle, titleLayout4, sectionKey, R.id.Func_4);
                    break;
                case 4:
                    titleLayout5 = (RelativeLayout) rootView.findViewById(R.id.Title_5);
                    bindSectionTitle(sectionTitle, titleLayout5, sectionKey, R.id.Func_5);
                    break;
                case 5:
                    titleLayout6 = (RelativeLayout) rootView.findViewById(R.id.Title_6);
                    bindSectionTitle(sectionTitle, titleLayout6, sectionKey, R.id.Func_6);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds the headers, then the heights, fragments and headers through populateSections.
     * Message 9 then asks every child in the six slots to refresh its own sections.
     */
    @Override
    public void refreshSections() {
        rebuildTitles();
        populateSections();
        handler.sendEmptyMessage(9);
    }
    /**
     * Runs every deferred step on the main thread: 1 applies the diagram window status, 2 sets
     * paging on the scroll view, 3 restores the scroll offset, 4 to 8 put a new child fragment
     * into a given container, 9 refreshes every child, and 10 routes a stock update to one slot.
     * An unknown code returns false.
     */
    private Handler handler = new Handler (new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages arriving after the view is destroyed (the fragment removed) are dropped, so
            // no case touches old views or the child manager of a dead fragment. A view made again
            // rebuilds its sections from onActivityCreated.
            if (isViewDestroyed) {
                return false;
            }
            switch (msg.what) {
                // applyWindowStatusLayout resizes the slot first. The diagram fragment, found by
                // the class-name tag that showSectionContent gives it, then gets request 101 with
                // the new status as its result code.
                case 1:
                    applyWindowStatusLayout();
                    Bundle data = (Bundle) msg.obj;
                    int status = data.getInt("AFTER_STATUS");
                    Fragment fragment = createRtDiagramFragment();
                    Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag(fragment.getClass().getName());
                    if (fragmentByTag != null) {
                        ((BaseFragment) fragmentByTag).onActivityResult(101, status, null);
                    }
                    return true;
                case 2:
                    Bundle scrollData = (Bundle) msg.obj;
                    scrollView.setPagingEnabled(scrollData.getBoolean("IsScroll", true));
                    return true;
                case 3:
                    scrollView.scrollY = AppContext.appPrefs.getInt(PrefKeys.SCROLL_Y, 0);
                    scrollView.scrollTo(0, scrollView.scrollY);
                    return true;
                // Cases 4 to 8 share one pattern: read "containerViewId", build the section's
                // fragment with fresh arguments, and replace any fragment in that container or add
                // to an empty one. Each commit allows state loss.
                case 4:
                    Bundle diagramData = (Bundle) msg.obj;
                    int containerViewId = diagramData.getInt("containerViewId");
                    Fragment diagramFragment = createRtDiagramFragment();
                    Bundle diagramArgs = new Bundle();
                    diagramArgs.putBoolean("NewStockDetail", true);
                    diagramArgs.putBoolean("Composite", true);
                    diagramArgs.putBoolean("CompositeChild", true);
                    diagramArgs.putString("FRAME", "NewStockDetail");
                    // Both puts use the key "stkItem"; Bundle keeps only the last value, so the
                    // argument the fragment reads is the single stockItem.
                    diagramArgs.putSerializable("stkItem", stockItemList);
                    diagramArgs.putParcelable("stkItem", stockItem);
                    diagramArgs.putBoolean("IsFirst", true);
                    diagramArgs.putInt("CompositeKey", compositeKey);
                    diagramFragment.setArguments(diagramArgs);
                    if (getChildFragmentManager().findFragmentById(containerViewId) != null) {
                        getChildFragmentManager().beginTransaction()
                                .replace(containerViewId, diagramFragment, diagramFragment.getClass().getName())
                                .commitAllowingStateLoss();
                    } else {
                        getChildFragmentManager().beginTransaction()
                                .add(containerViewId, diagramFragment, diagramFragment.getClass().getName())
                                .commitAllowingStateLoss();
                    }
                    return true;
                case 5:
                    Bundle transactionData = (Bundle) msg.obj;
                    int transactionContainerId = transactionData.getInt("containerViewId");
                    Fragment transactionFragment = new TransactionDetailFragment();
                    Bundle transactionArgs = new Bundle();
                    transactionArgs.putBoolean("NewStockDetail", true);
                    transactionArgs.putBoolean("Composite", true);
                    transactionArgs.putBoolean("CompositeChild", true);
                    transactionArgs.putSerializable("stkItem", stockItemList);
                    transactionArgs.putParcelable("stkItem", stockItem);
                    transactionArgs.putBoolean("IsFirst", true);
                    transactionArgs.putInt("CompositeKey", compositeKey);
                    transactionFragment.setArguments(transactionArgs);
                    if (getChildFragmentManager().findFragmentById(transactionContainerId) != null) {
                        getChildFragmentManager().beginTransaction()
                                .replace(transactionContainerId, transactionFragment, TransactionDetailFragment.class.getName())
                                .commitAllowingStateLoss();
                    } else {
                        getChildFragmentManager().beginTransaction()
                                .add(transactionContainerId, transactionFragment, TransactionDetailFragment.class.getName())
                                .commitAllowingStateLoss();
                    }
                    return true;
                case 6:
                    Bundle bestFiveData = (Bundle) msg.obj;
                    int bestFiveContainerId = bestFiveData.getInt("containerViewId");
                    Fragment bestFiveFragment = new BestFiveFragment();
                    Bundle bestFiveArgs = new Bundle();
                    bestFiveArgs.putBoolean("NewStockDetail", true);
                    bestFiveArgs.putBoolean("Composite", true);
                    bestFiveArgs.putBoolean("CompositeChild", true);
                    bestFiveArgs.putParcelable("stkItem", stockItem);
                    bestFiveArgs.putInt("CompositeKey", compositeKey);
                    bestFiveFragment.setArguments(bestFiveArgs);
                    if (getChildFragmentManager().findFragmentById(bestFiveContainerId) != null) {
                        getChildFragmentManager().beginTransaction()
                                .replace(bestFiveContainerId, bestFiveFragment, BestFiveFragment.class.getName())
                                .commitAllowingStateLoss();
                    } else {
                        getChildFragmentManager().beginTransaction()
                                .add(bestFiveContainerId, bestFiveFragment, BestFiveFragment.class.getName())
                                .commitAllowingStateLoss();
                    }
                    return true;
                case 7:
                    Bundle detailData = (Bundle) msg.obj;
                    int detailContainerId = detailData.getInt("containerViewId");
                    Fragment detailFragment = new DetailQuoteFragment();
                    Bundle detailArgs = new Bundle();
                    detailArgs.putBoolean("NewStockDetail", true);
                    detailArgs.putBoolean("Composite", true);
                    detailArgs.putBoolean("CompositeChild", true);
                    detailArgs.putSerializable("stkItem", stockItemList);
                    detailArgs.putParcelable("stkItem", stockItem);
                    detailArgs.putBoolean("IsFirst", true);
                    detailArgs.putInt("CompositeKey", compositeKey);
                    detailFragment.setArguments(detailArgs);
                    if (getChildFragmentManager().findFragmentById(detailContainerId) != null) {
                        getChildFragmentManager().beginTransaction()
                                .replace(detailContainerId, detailFragment, DetailQuoteFragment.class.getName())
                                .commitAllowingStateLoss();
                    } else {
                        getChildFragmentManager().beginTransaction()
                                .add(detailContainerId, detailFragment, DetailQuoteFragment.class.getName())
                                .commitAllowingStateLoss();
                    }
                    return true;
                case 8:
                    Bundle volumeData = (Bundle) msg.obj;
                    int volumeContainerId = volumeData.getInt("containerViewId");
                    Fragment volumeFragment = new DealVolumeFragment();
                    Bundle volumeArgs = new Bundle();
                    volumeArgs.putBoolean("NewStockDetail", true);
                    volumeArgs.putBoolean("Composite", true);
                    volumeArgs.putSerializable("stkItem", stockItemList);
                    volumeArgs.putParcelable("stkItem", stockItem);
                    volumeArgs.putBoolean("IsFirst", true);
                    volumeArgs.putInt("CompositeKey", compositeKey);
                    volumeFragment.setArguments(volumeArgs);
                    if (getChildFragmentManager().findFragmentById(volumeContainerId) != null) {
                        getChildFragmentManager().beginTransaction()
                                .replace(volumeContainerId, volumeFragment, DealVolumeFragment.class.getName())
                                .commitAllowingStateLoss();
                    } else {
                        getChildFragmentManager().beginTransaction()
                                .add(volumeContainerId, volumeFragment, DealVolumeFragment.class.getName())
                                .commitAllowingStateLoss();
                    }
                    return true;
                // Each occupied slot is refreshed in order Func_1 to Func_6, and each child there
                // must be a BaseFragment.
                case 9:
                    if (getChildFragmentManager().findFragmentById(R.id.Func_1) != null) {
                        ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_1)).refreshSections();
                    }
                    if (getChildFragmentManager().findFragmentById(R.id.Func_2) != null) {
                        ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_2)).refreshSections();
                    }
                    if (getChildFragmentManager().findFragmentById(R.id.Func_3) != null) {
                        ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_3)).refreshSections();
                    }
                    if (getChildFragmentManager().findFragmentById(R.id.Func_4) != null) {
                        ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_4)).refreshSections();
                    }
                    if (getChildFragmentManager().findFragmentById(R.id.Func_5) != null) {
                        ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_5)).refreshSections();
                    }
                    if (getChildFragmentManager().findFragmentById(R.id.Func_6) != null) {
                        ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_6)).refreshSections();
                    }
                    return true;
                // The "Func" code picks the slot: for example, code 3 goes to whatever fragment
                // sits in Func_3. An empty slot or unknown code drops the update, and the message
                // still counts as handled.
                case 10:
                    Bundle stockData = (Bundle) msg.obj;
                    int function = stockData.getInt("Func");
                    STKItem oldStock = (STKItem) stockData.getParcelable("stk");
                    STKItem newItem = (STKItem) stockData.getParcelable("update");
                    if (function == funcCode1) {
                        if (getChildFragmentManager().findFragmentById(R.id.Func_1) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_1)).notifyStockUpdate(oldStock, newItem);
                            return true;
                        }
                    } else if (function == funcCode2) {
                        if (getChildFragmentManager().findFragmentById(R.id.Func_2) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_2)).notifyStockUpdate(oldStock, newItem);
                            return true;
                        }
                    } else if (function == funcCode3) {
                        if (getChildFragmentManager().findFragmentById(R.id.Func_3) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_3)).notifyStockUpdate(oldStock, newItem);
                            return true;
                        }
                    } else if (function == funcCode4) {
                        if (getChildFragmentManager().findFragmentById(R.id.Func_4) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_4)).notifyStockUpdate(oldStock, newItem);
                            return true;
                        }
                    } else if (function == funcCode5) {
                        if (getChildFragmentManager().findFragmentById(R.id.Func_5) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_5)).notifyStockUpdate(oldStock, newItem);
                            return true;
                        }
                    } else if (function == funcCode6) {
                        if (getChildFragmentManager().findFragmentById(R.id.Func_6) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_6)).notifyStockUpdate(oldStock, newItem);
                            return true;
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * It acts only when y differs from the stored offset, which keeps repeated callbacks for the
     * same position from writing again. It stores the new y in the view and in appPrefs, then
     * sends request 100 with the offset to the parent.
     */
    private StockDetailScrollView.ScrollViewListener scrollViewListener = new StockDetailScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(StockDetailScrollView view, int x, int y, int oldX, int oldY) {
            if (y != view.scrollY) {
                view.scrollY = y;
                AppContext.appPrefs.putInt(PrefKeys.SCROLL_Y, y);
                Fragment parentFragment = (BaseFragment) getParentFragment();
                if (parentFragment != null) {
                    parentFragment.onActivityResult(100, view.scrollY, null);
                }
            }
        }
    };

    /**
     * Scroll-enable notifications without a "FRAME" string are ignored, and the rest are passed as
     * message 2. Window-change notifications switch the status, and scroll notifications report to
     * the parent and save the offset.
     */
    @Override
    public void onNotification(EnumSet.ObserverType type, Bundle data, Bundle deliver) {
        if (type == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
            if (data.getString("FRAME") == null) {
                return;
            }
            Message msg = new Message();
            msg.what = 2;
            msg.obj = data;
            handler.sendMessage(msg);
        } else if (type == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {
            // Switches 2 to 0 or 0 to 2 and records both values. Any other status stays unchanged
            // and sends an empty bundle. The result is written to appPrefs and to PreferenceStore
            // under "NewStockDetail_RTDigram_Zoom", then message 1 is sent right away.
            Bundle argument = new Bundle();
            if (windowStatus == 2) {
                argument.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = 0;
                argument.putInt("AFTER_STATUS", 0);
            } else if (windowStatus == 0) {
                argument.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = 2;
                argument.putInt("AFTER_STATUS", 2);
            }
            AppContext.appPrefs.putInt(PrefKeys.RTD_WINDOW_STATUS, windowStatus);
            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.load();
            preferenceStore.putInt("NewStockDetail_RTDigram_Zoom", windowStatus);
            Message message = new Message();
            message.what = 1;
            message.obj = argument;
            handler.sendMessage(message);
        } else if (type == EnumSet.ObserverType.NEWSTOCKDETAIL_SCROLLY_NOTIFY) {
            // Sends 102 and 103 to the parent and only then saves the scroll offset, unlike the
            // 1002 branch, which saves between the two requests.
            getParentFragment().onActivityResult(102, 0, null);
            getParentFragment().onActivityResult(103, 0, null);
            AppContext.appPrefs.putInt(PrefKeys.SCROLL_Y, scrollView.scrollY);
        }
    }
}
