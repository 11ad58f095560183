/*
 * Hosts a set of tabbed stock-picking pages in a ViewPager with a sliding tab strip, and builds a
 * custom action bar with a back button and a title. Page titles and page codes come from the
 * SMART_NAME and SMART_CODE properties, and each code is turned into a page fragment. Tab changes
 * go through selectPage, which records lastTab and queues messages on messageHandler. Those
 * messages sync the tab strip, tell the selected page it was chosen and later ask that page to
 * refresh. On resume, the last tab is restored first and the selected code is then saved under the
 * current user, which queues a refresh of the page at lastTab.
 */
package com.drateto.function.mtksmart;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.BaseFragment;
import com.drateto.function.FunctionFlags;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import app.net.ServerInfo;
import app.net.PacketCodec;

import storage.PreferenceStore;

import intent.AccessChecker;

import java.util.ArrayList;

public class SmartChooseFragment extends BaseFragment {
    /**
     * Index of the current tab. -1 means not yet chosen, which lets restoreLastTab apply the saved
     * preference; the value survives recreation through onSaveInstanceState.
     */
    private int lastTab = -1;
    private View actionBarLayout;
    private DratetoActionBarButton backButton;
    private DratetoTextView titleView;
    private DratetoActionBarButton editButton;
    private DratetoActionBarButton addConditionButton;
    private View mainView;
    private DratetoViewPager viewPager;
    private ArrayList<Fragment> pageFragments;
    private SmartChoosePagerAdapter pagerAdapter;
    private ArrayList<String> pageNames;
    private String[] pageTitles;
    private String[] pageCodes;
    private PagerSlidingTabStrip tabStrip;

    /**
     * The adapter keeps the fragment and title lists passed in, not copies, so both lists must
     * stay parallel and the same length.
     */
    private class SmartChoosePagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;

        public SmartChoosePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
            this.titles = titles;
        }

        /**
         * Looks up the attached page by the tag FragmentPagerAdapter gives its fragments, built
         * from the pager view id and the position. Returns null if that page has not been
         * instantiated yet.
         */
        public BaseFragment getPageFragment(int position) {
            return (BaseFragment) fragmentManager.findFragmentByTag("android:switcher:" + IdRes2.smartchoose_viewpager + ":" + position);
        }

        @Override
        public int getCount() {
            // The count follows titles, so getItem needs the fragments list to hold at least as
            // many entries as titles.
            return fragments == null ? 0 : titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * pageSwitching makes the next scroll-state change queue a refresh. The select message is
     * queued rather than handled inline, so the tab strip and page are notified after the current
     * call returns.
     */
    private void selectPage(int i) {
        lastTab = i;
        pageSwitching = true;
        viewPager.setCurrentItem(i, true);
        messageHandler.sendEmptyMessage(selectPageMsg);
    }

    /**
     * Unknown codes fall back to a plain BaseFragment, so a bad SMART_CODE entry shows an empty
     * page rather than failing.
     */
    private BaseFragment createPage(String name) {
        if (name.equals("SmartCustomPage")) {
            return new SmartCustomPage();
        } else if (name.equals("SmartFeaturedPage")) {
            return new FeaturedFragment();
        } else if (name.equals("SmartIndexFlagPage")) {
            return new IndexFlagFragment();
        } else {
            return new BaseFragment();
        }
    }

    /**
     * The code is stored under the server address when one is set, otherwise under the account id,
     * and a refresh of the page at lastTab is queued either way.
     */
    private void syncSelectedCode() {
        PacketCodec codec = PacketCodec.getInstance();
        String selectedCode = codec.getKey();
        String userId = codec.getServerAddress();
        if (userId == null) {
            SmartCodeStore.saveSelectedCode(AccessChecker.forContext(getContext()).getAccountId(), selectedCode);
            messageHandler.sendEmptyMessage(refreshPageMsg);
        } else {
            SmartCodeStore.saveSelectedCode(userId, selectedCode);
            messageHandler.sendEmptyMessage(refreshPageMsg);
        }
    }

    private void restoreLastTab() {
        // A pending reselect wins over any saved or restored tab, and the flag is cleared so it
        // applies once.
        if (SmartCodeStore.reselectPending) {
            SmartCodeStore.reselectPending = false;
            int selectedTab = 0;
            // No break here, so the last SmartCustomPage index wins. With the default codes that
            // is index 0, and with no match it stays 0.
            for (int i = 0; i < pageCodes.length; i++) {
                if (pageCodes[i].equals("SmartCustomPage")) {
                    selectedTab = i;
                }
            }
            selectPage(selectedTab);
        } else if (lastTab < 0) {
            PreferenceStore store = new PreferenceStore(context);
            store.load();

            // Only the presence of a non-empty saved value is checked; its content does not choose
            // the tab, which is always the first SmartCustomPage, or 0 when none exists.
            if (store.contains(SmartCodeStore.lastTabKey) && !store.getString(SmartCodeStore.lastTabKey, "").isEmpty()) {
                int selectedTab = 0;
                for (int i = 0; i < pageCodes.length; i++) {
                    if (pageCodes[i].equals("SmartCustomPage")) {
                        selectedTab = i;
                        break;
                    }
                }
                selectPage(selectedTab);
            } else {
                // Nothing saved, start at the first tab.
                lastTab = 0;
            }
        }
    }

    @Override
    protected void onServerInfo(ServerInfo info) {
        // Only a port of 0 triggers a resync of the selected code.
        if (info.port == 0) {
            syncSelectedCode();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the tab index saved by onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            lastTab = savedInstanceState.getInt("RecordedUserLastTab");
        }
        // Clears the global lock so onPageSelected routes swipes through selectPage again.
        FunctionFlags.pageSelectLocked = false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        actionBarLayout = LayoutInflater.from(context).inflate(LayoutRes.smart_choose_actionbar_layout, null);
        backButton = actionBarLayout.findViewById(IdRes2.actionbar_left);
        backButton.setText(localProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no back-stack entry to pop, the button navigates to the menu instead,
                // passing Back as false.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle backBundle = new Bundle();
                    backBundle.putBoolean("Back", false);
                    navigateTo("Menu", backBundle);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        titleView = actionBarLayout.findViewById(IdRes2.actionbar_title);
        titleView.setTextSize(DisplayUtil.getScaledSize(context, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(mainProperties.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        editButton = actionBarLayout.findViewById(IdRes2.actionbar_smart_edit);
        // Edit and add-condition buttons stay invisible but keep their layout space.
        editButton.setVisibility(View.INVISIBLE);

        addConditionButton = actionBarLayout.findViewById(IdRes2.actionbar_smart_addnewcondition);
        addConditionButton.setVisibility(View.INVISIBLE);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarLayout);

        localProperties = ConfigLoader.loadLocalProperties(context);
        mainProperties = ConfigLoader.loadMainProperties(context);

        MainHost.resetState();
        MainHost.setLocked(true);
        // Titles and codes are split separately, so the Nth title labels the page built from the
        // Nth code. With the defaults, three pages are built in that order.
        pageTitles = ConfigLoader.loadMainProperties(context).getProperty("SMART_NAME", "自訂,精選,指標").split(",");
        pageCodes = ConfigLoader.loadMainProperties(context).getProperty("SMART_CODE", "SmartCustomPage,SmartFeaturedPage,SmartIndexFlagPage").split(",");

        mainView = inflater.inflate(LayoutRes.smart_choose_main_layout, container, false);
        viewPager = mainView.findViewById(IdRes2.smartchoose_viewpager);
        pageFragments = new ArrayList<>();

        tabStrip = mainView.findViewById(IdRes2.tabs);
        for (int i = 0; i < pageCodes.length; i++) {
            BaseFragment fragment = createPage(pageCodes[i]);
            pageFragments.add(fragment);
        }

        pageNames = new ArrayList<>();
        for (int i = 0; i < pageTitles.length; i++) {
            pageNames.add(pageTitles[i]);
        }

        // Pages are child fragments, so they live and die with this fragment.
        pagerAdapter = new SmartChoosePagerAdapter(getChildFragmentManager(), pageFragments, pageNames);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // The listener is added here and removed in onDestroyView, so a recreated view gets
        // exactly one listener.
        viewPager.addOnPageChangeListener(pageChangeListener);

        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes a showing popup and consumes the key; otherwise the base class handles
            // it.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // restoreLastTab runs first so lastTab points at the intended page before syncSelectedCode
        // queues the refresh that reads it.
        restoreLastTab();
        syncSelectedCode();
    }

    /**
     * Set by selectPage and cleared by the next scroll-state change, which turns one page switch
     * into one refresh.
     */
    private boolean pageSwitching = false;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("RecordedUserLastTab", lastTab);
    }

    private PopupWindow popupWindow;
    private final int selectPageMsg = 3;
    private final int refreshPageMsg = 5;
    /**
     * The handler is created with the fragment, so messages are handled in queue order on that
     * thread. For example, restoreLastTab followed by syncSelectedCode runs the select message
     * before the refresh message.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case refreshPageMsg:
                    // Skipped if the page at lastTab is not attached yet; lastTab is set by
                    // restoreLastTab or selectPage before this message is sent.
                    BaseFragment page = pagerAdapter.getPageFragment(lastTab);
                    if (page != null) {
                        // Fixed request and result codes with no data are passed, reusing the
                        // page's result handling to trigger a reload.
                        page.onActivityResult(10, 100, null);
                    }
                    return true;
                case selectPageMsg:
                    // Sync the tab strip with the selected page and notify that page.
                    tabStrip.setCurrentPage(lastTab);
                    BaseFragment newTabPage = pagerAdapter.getPageFragment(lastTab);
                    if (newTabPage != null) {
                        newTabPage.onTabSelected();
                    }
                    // This case returns false, so the message is also passed on to the Handler's
                    // own handleMessage, unlike the refresh case.
                    break;
            }
            return false;
        }
    });
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // While the global lock is set, swipes still move the pager but lastTab, the tab strip
            // and the page are not updated.
            if (!FunctionFlags.pageSelectLocked) {
                selectPage(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the first scroll-state change after selectPage queues a refresh; later ones are
            // ignored until the next selection.
            if (pageSwitching) {
                pageSwitching = false;
                messageHandler.sendEmptyMessage(refreshPageMsg);
            }
        }
    };
}
