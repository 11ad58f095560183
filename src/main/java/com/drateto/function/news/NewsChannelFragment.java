/*
 * Shows news in one of two modes chosen by isComposite. The first is a single news list for one
 * stock, with previous and next stock buttons, font zoom and double-tap window switching. The
 * second is a tabbed screen with text-news categories, video channels and a grid of media
 * channels. In the tabbed mode, loadStockIds gathers the portfolio's stock ids and StockIdsRequest
 * returns init data, whose categories and channels reach the pager and grid adapters through
 * MSG_INIT_DATA. loadNews then requests the current page or stock; its callbacks drop stale
 * replies, parse the JSON and post messages so the handler updates the lists. Per-channel
 * preference keys remember the top item of the last load, which drives the new-item count banner
 * and the last-read marker drawn by LastReadDecoration.
 */
package com.drateto.function.news;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.function.StringRes;
import com.drateto.variable.object.ActivityCallbacks;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.news.Channels;
import com.drateto.variable.object.news.Declarations;
import com.drateto.variable.object.news.GetInitData;
import com.drateto.variable.object.news.GetNewsData;
import com.drateto.variable.object.news.GetVideoData;
import com.drateto.variable.object.news.MtkCates;
import com.drateto.variable.object.news.VideoChannel;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.TelegramResponse;

import storage.PreferenceStore;

import intent.AccessChecker;
import intent.StockNavigation;

import constants.PrefKeys;

import observer.AppContext;
import observer.ItemObserver;

import toast.DialogUtil;

import request.ClickReportRequest;
import request.NewsListRequest;
import request.StockIdsRequest;
import request.VideoListRequest;

import channel.ChannelEntry;

import customlist.CustomListUtil;
import customlist.GroupUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新聞匯流版面
 */
public class NewsChannelFragment extends BaseFragment implements ItemObserver {
    /**
     * Root of whichever layout onCreateView inflated, the composite layout or the tabbed one.
     * Later lookups such as swipeRefresh go through it, so it must be set before those lookups
     * run.
     */
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView newsList;//個股新聞清單
    private RecyclerView channelGrid;//子頻道集
    private Guideline guideline;
    private TextView compositeTitle;//匯流標題
    private RelativeLayout unsupportedView;//不支援這商品
    private View detailContainer;//新聞內頁
    /**
     * Set from currentWindowStatus() and from WINDOW_CHANGE events. The value 2 puts the guideline
     * at 0 and any other value puts it at 0.1. toggleWindowFrame acts only while the value is 2.
     */
    private int windowStatus;//第二層視窗狀態
    /**
     * Read from the NEWS_CHANNEL_FONT_SIZE setting and written back on each zoom tap. The buttons
     * move it in steps of 2 and clamp it to fontSizeMin..fontSizeMax, which come from properties
     * with defaults -5 and 5.
     */
    private int fontSize;//字號大小
    private int fontSizeMax;//最大字號
    private int fontSizeMin;//最小字號

    private STKItem stockItem;//股票資料
    /**
     * Filled in onCreate from the AccessChecker bundle when refreshCount is 0. nextStock and
     * previousStock step through it.
     */
    private ArrayList<STKItem> stockItems;//portfolio

    /**
     * Position of stockItem inside stockItems. Both stepping methods wrap it around at either end
     * of the list.
     */
    private int stockIndex;//portfolio索引
    /**
     * Stays true until the first full text or video reply arrives; that first reply skips the
     * new-item banner and clears it. In composite mode, onViewCreated clears it so the initial
     * load runs once. It is saved under IsFirst, and request 10002 sets it again.
     */
    private boolean firstLoad;//第一次查詢初始資料
    /**
     * Set only in MSG_TEXT_NEWS_APPEND, when a load-more page returned fewer than 10 items while
     * stock chunks remain. While it is set, loadNews advances stockChunkIndex instead of paging
     * inside the current chunk.
     */
    private boolean noMoreStockPages;//目前分段已載完，改查下一段
    /**
     * Index into stockIdChunks for GetStockNewsList URLs. Pull-to-refresh and page selection reset
     * it to 0.
     */
    private int stockChunkIndex;//目前查詢的分段索引
    /**
     * Comma-joined id groups of at most 150 ids each, with no trailing comma, built by
     * loadStockIds.
     */
    private String[] stockIdChunks;//分段的商品代號
    /**
     * Every kept id in one comma-joined string. It is sent to StockIdsRequest and used as the
     * GetStockNewsList fallback. It stays null until loadStockIds builds it or loadNews replaces
     * null with an empty string.
     */
    private String stockIds;//自選商品代號

    /**
     * Shared by the text and video tabs; switchTab swaps which pager adapter it holds.
     */
    private ViewPager viewPager;//頁簽內容集
    /**
     * Last selected page for each tab. pageChangeListener updates these, and switchTab restores
     * them when it reattaches an adapter.
     */
    private int videoPageIndex;
    private int textPageIndex;

    /**
     * Set by the subscription editor's result (request 10002), so that the next onViewCreated
     * discards initData and fetches it again.
     */
    private boolean needReload;//是否重新查詢
    /**
     * Whether the current stock has this feature in composite mode. onCreateView sets it from the
     * isSupport argument and onStockChanged recomputes it from config.
     */
    boolean supported;

    private View actionBarView;
    private TextView titleView;//標題
    private View editView;//編輯訂閱
    private View searchView;//搜尋頻道
    /**
     * Both popups are built on the first tap of the expand area and reused afterwards; later
     * openings only move the highlight.
     */
    private PopupWindow textPopup;//文字頁簽
    private PopupWindow videoPopup;//影音頁簽
    /**
     * Built on the first tap of an info button after initData exists, then reused by both popups.
     */
    private AlertDialog infoDialog;//聲明
    private ImageView fontPlusButton;//字體放大鈕
    private ImageView fontMinusButton;//字體縮小鈕

    /**
     * Visible only while the media channel tab is shown.
     */
    private FrameLayout adContainer;
    /**
     * onCreateView stores these ids as tags on the three category buttons, and
     * categoryClickListener reads them back into tabMode.
     */
    private final int TAB_TEXT = 0;
    private final int TAB_VIDEO = 1;
    private final int TAB_CHANNEL = 2;
    /**
     * Preference keys are one of these prefixes plus a channel id. The Top key holds the first
     * item of the last full load. The Line key holds the previous top, which LastReadDecoration
     * marks.
     */
    private final String lastNewsLinePrefix = "LastNewsLine_";
    private final String lastNewsTopPrefix = "LastNewsTop_";
    private final String lastVideoLinePrefix = "LastVideoLine_";
    private final String lastVideoTopPrefix = "LastVideoTop_";
    /**
     * One of TAB_TEXT, TAB_VIDEO or TAB_CHANNEL. It starts at 0, so the text tab is bound first.
     * Handler cases check it and drop replies meant for another tab.
     */
    private int tabMode;
    /**
     * First visible adapter position and its top offset. They are captured when a list is left, in
     * onDestroyView or on a composite item click, and reapplied when the list is rebuilt; loadNews
     * resets both to 0.
     */
    private int lastScrollPos;
    private int lastScrollOffset;
    private TabLayout tabLayout;
    private TextChannelPagerAdapter textPagerAdapter;//文字頁簽
    private VideoChannelPagerAdapter videoPagerAdapter;//影音頁簽
    private ImageView expandButton;
    private TextView textCategory;//文字頁簽
    private TextView videoCategory;//影音頁簽
    private TextView channelCategory;//精選媒體
    /**
     * Hidden once the stored NewsVideoClickCount reaches 2.
     */
    private ImageView newBadge;
    /**
     * Banner showing how many items arrived above the previously stored top; each MSG_NEW_COUNT
     * hides it again 3 seconds later.
     */
    private TextView newNewsCountView;
    /**
     * Filled from the bundled table by loadChannelTable. Its ids and versions decide which bundled
     * icons are copied.
     */
    private ArrayList<ChannelEntry> channelList;//頻道對照表
    private ChannelGridAdapter channelAdapter;
    /**
     * Snapshot of the visible list's items, kept across view rebuilds. loadNews clears both
     * fields, onDestroyView and composite clicks refill them, and onActivityResult bumps view
     * counts in them.
     */
    private ArrayList<GetVideoData> videoData;//影音列表資料
    private ArrayList<GetNewsData> newsData;//新聞列表資料
    private NewsAdapter newsAdapter;
    /**
     * The NewChannel store. It holds icon versions, read flags keyed by item id, the Top and Line
     * keys, and the video tab click count.
     */
    private PreferenceStore prefs;
    /**
     * Decoded channel icons keyed by channel id. The cache is shared with video page adapters and
     * emptied in onDestroyView.
     */
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * One decoration per text or video channel id, kept across page recreation so that a refresh
     * can move the marker on a page already on screen.
     */
    private Hashtable<String, LastReadDecoration> lastReadDecorations;
    /**
     * Categories, video channels, media channels and declarations from StockIdsRequest. It is null
     * until the first good reply, and after a JSON error or a reload.
     */
    private GetInitData initData;//初始資料
    /**
     * Network callbacks and click handlers post these codes to handler instead of touching views
     * themselves.
     */
    private final int MSG_INIT_DATA = 0;//建立頁簽
    private final int MSG_TEXT_NEWS_PAGE = 1;//刷新文字新聞
    private final int MSG_STOP_REFRESH = 2;//停止更新動畫
    private final int MSG_COMPOSITE_NEWS = 3;//匯流新聞
    private final int MSG_GUIDELINE = 4;//重新設定線
    private final int MSG_TEXT_NEWS_APPEND = 5;//添加文字新聞
    private final int MSG_COMPOSITE_APPEND = 6;//匯流新聞添加
    private final int MSG_NEW_COUNT = 7;//新聞數量
    private final int MSG_HIDE_NEW_COUNT = 8;//隱藏數量
    private final int MSG_REFRESH_ADAPTER = 9;//重新設定新聞適配器
    private final int MSG_TOAST = 10;//顯示通知
    private final int MSG_FONT_SIZE = 11;//文字顯示樣式
    private final int MSG_TITLE = 12;//顯示題目
    private final int MSG_SCROLL_TAB = 13;//滾動到頁簽
    private final int MSG_VIDEO_APPEND = 14;//追加影音資料
    private final int MSG_VIDEO_PAGE = 15;//刷新影音
    /**
     * Highest TelegramResponse sequence seen by the news callbacks. A reply with a smaller
     * sequence is ignored, so a late reply to an older request cannot replace a newer list.
     * Example: after 7 arrives, a late 6 is dropped.
     */
    private int latestRequestSeq;

    public NewsChannelFragment() {
    }

    /**
     * Shows the edit button only while text page index 1 is selected. On the page now shown, it
     * swaps the list for the message view when isAllChannelsSubscribed is true, and shows the list
     * otherwise. Pages are found by their position tag, so nothing changes for a page not yet
     * created.
     */
    private void refreshListVisibility() {
        if (textPageIndex == 1) {
            editView.setVisibility(View.VISIBLE);
            if (isAllChannelsSubscribed()) {
                if (viewPager != null) {
                    View page = viewPager.findViewWithTag("position" + viewPager.getCurrentItem());
                    if (page != null) {
                        page.findViewById(IdRes2.recycler_view).setVisibility(View.GONE);
                        page.findViewById(IdRes2.message_view).setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (viewPager != null) {
                    View page = viewPager.findViewWithTag("position" + viewPager.getCurrentItem());
                    if (page != null) {
                        page.findViewById(IdRes2.recycler_view).setVisibility(View.VISIBLE);
                        page.findViewById(IdRes2.message_view).setVisibility(View.GONE);
                    }
                }
            }
        } else {
            editView.setVisibility(View.GONE);
            if (viewPager != null) {
                View page = viewPager.findViewWithTag("position" + viewPager.getCurrentItem());
                if (page != null) {
                    page.findViewById(IdRes2.recycler_view).setVisibility(View.VISIBLE);
                    page.findViewById(IdRes2.message_view).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Acts only in window state 2 and only when a FRAME argument exists. It records the next
     * state, 0 when FRAME equals the literal below and 1 otherwise, then posts
     * NOTIFICATION_WINDOW_CHANGE carrying the same FRAME.
     */
    private void toggleWindowFrame() {
        String frame = args.getString("FRAME");

        if (frame == null) {
            return;
        }

        if (windowStatus != 2) {
            return;
        }


        Bundle config = new Bundle();
        config.putString("FRAME", frame);

        if (frame.equals("FRAME_UP ")) {
            windowStatus = 0;
        } else {
            windowStatus = 1;
        }

        AppContext.observerBus.post(ObserverType.NOTIFICATION_WINDOW_CHANGE, config, null);
    }

    /**
     * Applies tabMode to the screen. It fills the chosen category button, outlines the other two,
     * and then either binds the matching pager adapter to the shared viewPager or shows the media
     * grid. With refresh true, the text and video branches reload the current page at once.
     */
    private void switchTab(boolean refresh) {
        if (tabMode == TAB_TEXT) {
            textCategory.setBackgroundColor(0xFF0C8BCF);
            textCategory.setTextColor(0xFFFFFFFF);

            videoCategory.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
            videoCategory.setTextColor(0xFF0C8BCF);

            channelCategory.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
            channelCategory.setTextColor(0xFF0C8BCF);

            swipeRefresh.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setOnRefreshListener(refreshListener);

            channelGrid.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);

            // A new adapter starts empty; its categories arrive later through MSG_INIT_DATA,
            // posted from onViewCreated or initDataCallback.
            if (textPagerAdapter == null) {
                textPagerAdapter = new TextChannelPagerAdapter();
                viewPager.setAdapter(textPagerAdapter);
                tabLayout.setupWithViewPager(viewPager, false);
            } else {
                // Reattaching an existing adapter also moves the pager back to the page last
                // selected in this tab.
                if (viewPager.getAdapter() == null) {
                    viewPager.setAdapter(textPagerAdapter);
                    viewPager.setCurrentItem(textPageIndex);
                    tabLayout.setupWithViewPager(viewPager, false);
                } else {
                    if (viewPager.getAdapter() != textPagerAdapter) {
                        viewPager.setAdapter(textPagerAdapter);
                        viewPager.setCurrentItem(textPageIndex);
                        tabLayout.setupWithViewPager(viewPager, false);
                    }
                }
            }
            tabLayout.getTabAt(textPageIndex);
            // Moves the tab strip to the saved page; the last argument also updates the selected
            // tab.
            tabLayout.setScrollPosition(textPageIndex, 0, true);
            // Removing the listener before adding it keeps it registered once, however often the
            // tabs are switched.
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);

            if (refresh) {
                loadNews(false);
            }
        } else if (tabMode == TAB_VIDEO) {
            textCategory.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
            textCategory.setTextColor(0xFF0C8BCF);


            videoCategory.setBackgroundColor(0xFF0C8BCF);
            videoCategory.setTextColor(0xFFFFFFFF);

            channelCategory.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
            channelCategory.setTextColor(0xFF0C8BCF);

            swipeRefresh.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setOnRefreshListener(refreshListener);

            channelGrid.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);

            if (videoPagerAdapter == null) {
                videoPagerAdapter = new VideoChannelPagerAdapter();
                viewPager.setAdapter(videoPagerAdapter);
                tabLayout.setupWithViewPager(viewPager, false);

                // A newly created video adapter has no channels yet, so MSG_INIT_DATA is posted to
                // fill it from initData.
                if (!isComposite) {
                    handler.sendEmptyMessage(MSG_INIT_DATA);
                }
            } else {
                if (viewPager.getAdapter() == null) {
                    viewPager.setAdapter(videoPagerAdapter);
                    viewPager.setCurrentItem(videoPageIndex);
                    tabLayout.setupWithViewPager(viewPager, false);
                } else {
                    if (viewPager.getAdapter() != videoPagerAdapter) {
                        viewPager.setAdapter(videoPagerAdapter);
                        viewPager.setCurrentItem(videoPageIndex);
                        tabLayout.setupWithViewPager(viewPager, false);
                    }
                }
            }
            tabLayout.getTabAt(videoPageIndex);
            tabLayout.setScrollPosition(videoPageIndex, 0, true);
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);

            if (refresh) {
                loadNews(false);

                // Counts refreshing opens of the video tab. The first two raise the count from 0
                // to 2, and the third and later opens hide the badge at once. onCreateView also
                // hides it at start once the count is 2.
                int count = prefs.getInt("NewsVideoClickCount", 0);
                if (count < 2) {
                    prefs.putInt("NewsVideoClickCount", count + 1);
                } else {
                    ImageView badge = newBadge;
                    if (badge != null) {
                        badge.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // channel
            textCategory.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
            textCategory.setTextColor(0xFF0C8BCF);

            videoCategory.setBackgroundResource(DrawableRes.shape_news_channel_category_button);
            videoCategory.setTextColor(0xFF0C8BCF);

            channelCategory.setBackgroundColor(0xFF0C8BCF);
            channelCategory.setTextColor(0xFFFFFFFF);

            swipeRefresh.setVisibility(View.INVISIBLE);

            newNewsCountView.setVisibility(View.INVISIBLE);
            // The grid has no count banner, so the visible banner is hidden and any pending
            // MSG_NEW_COUNT is dropped.
            handler.removeMessages(MSG_NEW_COUNT);

            channelGrid.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            // A new grid adapter takes initData channels directly. If initData is still null, it
            // stays empty until MSG_INIT_DATA runs in this mode.
            if (channelAdapter == null) {
                channelAdapter = new ChannelGridAdapter();
                channelAdapter.setChannels(initData != null ? initData.channels : null);
                channelGrid.setAdapter(channelAdapter);
            } else {
                if (channelGrid.getAdapter() == null) {
                    channelGrid.setAdapter(channelAdapter);
                } else {
                    channelAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Parses NewsChannel/table.txt from assets as a JSON array of ChannelEntry objects. Each entry
     * whose stored <id>_version is missing or sorts lower than the table version starts a copy of
     * its bundled icon. Versions compare as strings, so they must share one fixed-width format for
     * newer to sort higher. Any failure is only printed and can leave channelList partly filled.
     */
    private void loadChannelTable() {//載入內建頻道表並更新圖示
        AssetManager am  = activity.getAssets();

        try {
            InputStream is = am.open("NewsChannel/table.txt");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String content = new String(buffer, "utf8");

            JSONArray array = new JSONArray(content);
            Gson gson = new Gson();
            channelList = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                ChannelEntry entry = gson.fromJson(array.getJSONObject(i).toString(), ChannelEntry.class);
                channelList.add(entry);

            }

            for (int i = 0; i < channelList.size(); i ++) {
                String version = prefs.getString(channelList.get(i).id + "_version", null);
                if (version == null || channelList.get(i).version.compareTo(version) > 0) {
                    ChannelIconDownloadTask task = new ChannelIconDownloadTask();
                    task.execute(channelList.get(i).id, channelList.get(i).version);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers every stock id from all custom lists and removes each id found in the
     * comma-separated NewsChannelEditSubscribe preference. It returns whether none remain. An
     * empty portfolio yields true; ids {A, B} with the preference "A,B" also yield true.
     */
    private boolean isAllChannelsSubscribed() {//自選股是否皆已排除於訂閱外
        ArrayList<String> codes = CustomListUtil.getList(activity, CustomListType.ALL);
        StringBuilder sb = new StringBuilder();
        int size = codes.size();
        int index;
        String code;
        for (index = 0; index < size; index++) {
            code = codes.get(index);
            sb.append(GroupUtil.getStockIds(code));
            // A comma goes between groups only once something has been appended, so leading empty
            // groups add nothing.
            if (index != size - 1) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
            }
        }
        String joined = sb.toString();
        Set<String> mStockIds = new HashSet<>();
        if (!joined.isEmpty()) {
            Collections.addAll(mStockIds, joined.split(","));
        }

        PreferenceStore prefStore = new PreferenceStore(activity);
        prefStore.setName("NewChannel");
        String subscribe = prefStore.getString("NewsChannelEditSubscribe","");
        if (!subscribe.isEmpty()) {
            String[] subscribeIds = subscribe.split(",");
            for (String subscribeId : subscribeIds) {
                mStockIds.remove(subscribeId);
            }
        }
        return mStockIds.isEmpty();
    }

    /**
     * Advances stockIndex, wrapping from the last item to the first, and reloads news for the new
     * stockItem; with fewer than two items it does nothing. Example: with 3 items, index 2 goes to
     * 0. The title changes here only when refreshCount is 0 and the view exists.
     */
    private void nextStock() {//下一檔商品
        if (stockItems.size() > 1) {
            stockIndex = (stockIndex == stockItems.size() - 1) ? 0 : stockIndex + 1;

            Bundle config = AccessChecker.newBundle(compositeKey);

            config.putInt(PrefKeys.STOCK_INDEX, stockIndex);
            stockItem = stockItems.get(stockIndex);
            config.putParcelable(PrefKeys.STOCK_ITEM, stockItem);
            loadNews(false);

            // change title here
            if (AppSettings.refreshCount == 0) {
                if (stockItem != null && rootView != null) {
                    compositeTitle.setText(stockItem.name);
                }
            }
        }
    }

    private void previousStock() {//上一檔商品
        if (stockItems.size() > 1) {
            // Index 0 first becomes the size and then drops by one, so with 3 items 0 goes to 2
            // and 2 goes to 1.
            stockIndex = (stockIndex == 0) ? stockItems.size() : stockIndex;
            stockIndex = stockIndex - 1;

            Bundle config = AccessChecker.newBundle(compositeKey);
            config.putInt(PrefKeys.STOCK_INDEX, stockIndex);
            stockItem = stockItems.get(stockIndex);
            config.putParcelable(PrefKeys.STOCK_ITEM, stockItem);
            loadNews(false);

            // change title here
            compositeTitle.setText(stockItem.name);
        }
    }

    /**
     * Builds stockIds and stockIdChunks from the custom lists, then asks StockIdsRequest for init
     * data, whose reply goes to initDataCallback. Composite mode and an empty portfolio skip the
     * build and send whatever stockIds already holds, which is null on a first run.
     */
    private void loadStockIds() {//查詢初始資料
        String code;
        if (!isComposite) {
            ArrayList<String> codes = CustomListUtil.getList(activity, CustomListType.ALL);
            StringBuilder sb = new StringBuilder();
            int index;
            for (index = 0; index < codes.size(); index++) {
                code = codes.get(index);
                sb.append(GroupUtil.getStockIds(code));
                if (index != codes.size() - 1) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                }
            }
            String joined = sb.toString();
            if (!TextUtils.isEmpty(joined)) {
                String[] splitIds;


                if (joined.contains(",")) {
                    splitIds = joined.split(",");
                } else {
                    splitIds = new String[] {joined};
                }

                // Ids repeated across groups collapse here. A HashSet has no fixed iteration
                // order, so the order of ids in stockIds and their split into chunks can differ
                // between runs.
                Set<String> uniqueIds = new HashSet<>();
                for (int i = 0; i < splitIds.length; i++) {
                    if (!uniqueIds.contains(splitIds[i])) {
                        uniqueIds.add(splitIds[i]);
                    }
                }

                StringBuilder builder = new StringBuilder();

                PreferenceStore prefStore = new PreferenceStore(activity);
                prefStore.setName("NewChannel");
                String subscribe = prefStore.getString("NewsChannelEditSubscribe","");
                Set<String> subscribeIds = new HashSet<>();
                if (!subscribe.isEmpty()) {
                    subscribeIds.addAll(Arrays.asList(subscribe.split(",")));
                }

                // 每 150 檔商品分成一段查詢
                ArrayList<String> chunks = new ArrayList<>();
                String chunk = new String();
                int count = 0;
                // An id is kept only if it is non-empty, passes AccessChecker.isValid and is
                // absent from the NewsChannelEditSubscribe preference. The chunk is flushed before
                // the 151st id is added, so 320 kept ids become chunks of 150, 150 and 20.
                for (String stockId : uniqueIds) {
                    if (!TextUtils.isEmpty(stockId) && AccessChecker.isValid(stockId)) {
                        if (!subscribeIds.contains(stockId)) {
                            builder.append(stockId);
                            builder.append(",");
                            if (count >= 150) {
                                chunks.add(chunk);
                                chunk = "";
                                count = 0;
                            }
                            chunk += (stockId + ",");
                            count ++;
                        }
                    }
                }
                if (chunk.length() > 0) {
                    chunks.add(chunk);
                }
                // Each chunk still ends in a comma here; the loop below trims it, reading the
                // untrimmed text from chunks.
                stockIdChunks = chunks.toArray(new String[chunks.size()]);
                for (int i = 0; i < stockIdChunks.length; i++) {
                    if (stockIdChunks[i].endsWith(",")) {
                        stockIdChunks[i] = chunks.get(i).substring(0, chunks.get(i).length() - 1);
                    }
                }

                // stockIds gets every kept id in a single string, independent of the chunking
                // above.
                stockIds = builder.toString();
                if (stockIds.endsWith(",")) {
                    stockIds = stockIds.substring(0, stockIds.length() - 1);
                }
                StockIdsRequest request = new StockIdsRequest(activity);
                request.request(stockIds, initDataCallback);
            } else {
                StockIdsRequest request = new StockIdsRequest(activity);
                request.request(stockIds, initDataCallback);
            }
        } else {
            StockIdsRequest request = new StockIdsRequest(activity);
            request.request(stockIds, initDataCallback);
        }
    }

    /**
     * Requests the list for the current context and hands the parsed reply to handler. Composite
     * mode pages through news for stockItem. Otherwise the current text or video page builds its
     * URL from initData, and the media tab requests nothing. With isLoadMore, the last shown
     * item's id (sortKey for video) becomes nextId; otherwise nextId is null and the first page is
     * fetched.
     */
    private void loadNews(boolean isLoadMore) {//查詢新聞

        // Clears the saved snapshot and scroll position so that a later view rebuild cannot
        // restore an older list over the new reply.
        newsData = null;
        videoData = null;
        lastScrollPos = 0;
        lastScrollOffset = 0;

        if (isComposite) {
            if (stockItem != null && stockItem.code != null) {
                final NewsAdapter adapter = (NewsAdapter) newsList.getAdapter();

                String nextId = null;
                // Composite paging uses the last id held by the list adapter, but only while
                // noMoreStockPages is clear; otherwise nextId stays null and the first page is
                // requested.
                if (isLoadMore && !noMoreStockPages) {
                    ArrayList<GetNewsData> newsData = adapter.getNewsData();
                    if (newsData != null && !newsData.isEmpty()) {
                        nextId = newsData.get(newsData.size() - 1).id;
                    }
                }

                NewsListRequest request = new NewsListRequest(activity);
                request.requestStock(stockItem.code, nextId, new ConnectionListener() {
                    @Override
                    public void onConnect() {
                        handler.sendEmptyMessage(MSG_STOP_REFRESH);
                    }

                    @Override
                    public void onMessage(TelegramResponse response) {
                        if (response.sequence < latestRequestSeq) {
                            return;
                        }

                        latestRequestSeq = response.sequence;

                        if (response.code == 0 && response.subCode == 0) {
                            Gson gson = new Gson();
                            try {
                                JSONObject content = new JSONObject(response.content);
                                // Items sit under root.item in the reply and are mapped one by one
                                // to GetNewsData with Gson. A JSONException is only printed, and
                                // the spinner is still stopped below.
                                JSONArray array = content.optJSONObject("root").getJSONArray("item");
                                ArrayList<GetNewsData> newsList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    GetNewsData namedStock = gson.fromJson(array.getJSONObject(i).toString(), GetNewsData.class);
                                    newsList.add(namedStock);
                                }

                                // A load-more reply is appended to the list; any other reply
                                // replaces it.
                                if (isLoadMore) {
                                    Message msg = new Message();
                                    msg.obj = newsList;
                                    msg.what = MSG_COMPOSITE_APPEND;
                                    handler.sendMessage(msg);

                                    // An empty load-more page removes the listener so the list
                                    // stops asking for more. The toast is skipped only when nested
                                    // with refreshCount 0.
                                    if (newsList.size() == 0) {
                                        adapter.setLoadMoreListener(null);
                                        if (AppSettings.refreshCount != 0 || !isNested) {
                                            ToastUtil.show(activity, "無更多新聞");
                                        }
                                    }
                                } else {
                                    Message msg = new Message();
                                    msg.obj = newsList;
                                    msg.what = MSG_COMPOSITE_NEWS;
                                    handler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (isComposite) {
                                ToastUtil.show(activity, response.message);
                            } else {
                                Message msg = new Message();
                                msg.what = MSG_TOAST;
                                msg.obj = response.message;
                                handler.sendMessage(msg);
                            }
                        }

                        handler.sendEmptyMessage(MSG_STOP_REFRESH);
                    }
                });
            } else {
                // Without a stock code there is nothing to request, so only the spinner is
                // stopped.
                handler.sendEmptyMessage(MSG_STOP_REFRESH);
            }
        } else {
            if (tabMode == TAB_TEXT) {
                // Without init data or categories there is no URL to build. The method returns
                // here without stopping the spinner.
                if (initData == null || initData.categories.length == 0) {
                    return;
                }

                // The request targets the page shown now. pageIndex travels in the reply message,
                // so the handler fills that page if it still exists even after a swipe.
                final int pageIndex = viewPager.getCurrentItem();
                String url = initData.categories[pageIndex].url;

                View page = viewPager.findViewWithTag("position" + pageIndex);
                RecyclerView recyclerView = null;
                if (page != null) {
                    recyclerView = page.findViewById(IdRes2.recycler_view);
                }

                String nextId = null;
                ArrayList<GetNewsData> newsData = null;
                // While noMoreStockPages is set, each call moves to the next stock chunk and
                // leaves nextId null, so that chunk starts from its first page. This happens only
                // when the page's list and adapter already exist.
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    newsData = ((NewsAdapter) recyclerView.getAdapter()).getNewsData();
                    if (noMoreStockPages) {
                        stockChunkIndex = stockChunkIndex + 1;
                    } else if (isLoadMore && newsData != null && !newsData.isEmpty()) {
                        nextId = newsData.get(newsData.size() - 1).id;
                    }
                }

                // Category URLs carry a {{selected_cateid}} placeholder, filled with the page's
                // category id. Stock URLs carry {{sfchoice_stkids}}, filled with one chunk of ids.
                if (url.startsWith("GetMtkNewsList")) {
                    url = url.replace("{{selected_cateid}}", initData.categories[pageIndex].id);
                } else if (url.startsWith("GetCateNewsList")) {
                    url = url.replace("{{selected_cateid}}", initData.categories[pageIndex].id);
                } else if (url.startsWith("GetStockNewsList")) {
                    if (stockIds == null) {
                        stockIds = "";
                    }
                    // Without a chunk at stockChunkIndex (none built, e.g. an empty portfolio),
                    // the whole stockIds list is used.
                    url = url.replace("{{sfchoice_stkids}}", stockIdChunks != null && stockChunkIndex < stockIdChunks.length ? stockIdChunks[stockChunkIndex] : stockIds);
                }

                NewsListRequest request = new NewsListRequest(activity);
                // The adapter's list as it was before this request; an empty reply uses its first
                // id as the new Top.
                final ArrayList<GetNewsData> finalNewsData = newsData;
                request.request(url, nextId, new ConnectionListener() {
                    @Override
                    public void onConnect() {
                        ToastUtil.show(activity, getProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        handler.sendEmptyMessage(MSG_STOP_REFRESH);
                    }

                    @Override
                    public void onMessage(TelegramResponse msg) {
                        if (msg.sequence < latestRequestSeq) {
                            return;
                        }

                        latestRequestSeq = msg.sequence;

                        if (msg.code == 0 && msg.subCode == 0) {
                            Gson gson = new Gson();
                            try {
                                JSONObject content = new JSONObject(msg.content);
                                JSONArray array = content.optJSONObject("root").getJSONArray("item");
                                ArrayList<GetNewsData> newsList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    GetNewsData namedStock = gson.fromJson(array.getJSONObject(i).toString(), GetNewsData.class);
                                    newsList.add(namedStock);
                                }

                                if (isLoadMore) {
                                    Message message = new Message();
                                    message.arg1 = pageIndex;
                                    message.obj = newsList;
                                    message.what = MSG_TEXT_NEWS_APPEND;
                                    handler.sendMessage(message);

                                } else {
                                    // For a full reload, the reply is compared with this channel's
                                    // stored Top to count new items and to move the last-read
                                    // marker.
                                    String channelId = initData.categories[pageIndex].id;

                                    int position = 0;

                                    // On an empty reply, the previous list's first id becomes the
                                    // Top and the Line key is removed, so no marker is drawn.
                                    if (newsList.isEmpty()) {
                                        if (finalNewsData != null && !finalNewsData.isEmpty()) {
                                            prefs.putString(lastNewsTopPrefix + channelId, finalNewsData.get(0).id);
                                        }
                                        prefs.remove(lastNewsLinePrefix + channelId);
                                        if (lastReadDecorations.containsKey(channelId)) {
                                            lastReadDecorations.get(channelId).setLastReadLine(null);
                                        }

                                        if (AppSettings.refreshCount != 0 || !isNested) {
                                            ToastUtil.show(activity, "無更多新聞");
                                        }
                                    } else {
                                        // The count is the number of items ahead of the old Top.
                                        // Example: old Top B and new list [X, Y, B, ...] give 2, B
                                        // becomes the Line so the marker sits above it, and X
                                        // becomes the Top. If B is missing, the count equals the
                                        // list size.
                                        if (prefs.contains(lastNewsTopPrefix + channelId)) {
                                            String topId = prefs.getString(lastNewsTopPrefix + channelId, null);
                                            if (topId != null) {
                                                for (int i = 0; i < newsList.size() && !topId.equals(newsList.get(i).id); i++) {
                                                    position ++;
                                                }
                                            }

                                            prefs.putString(lastNewsLinePrefix + channelId, prefs.getString(lastNewsTopPrefix + channelId, null));
                                            prefs.putString(lastNewsTopPrefix + channelId, newsList.get(0).id);

                                            if (lastReadDecorations.containsKey(channelId)) {
                                                lastReadDecorations.get(channelId).setLastReadLine(prefs.getString(lastNewsLinePrefix + channelId, null));
                                            }
                                        } else {
                                            prefs.putString(lastNewsTopPrefix + channelId, newsList.get(0).id);
                                        }
                                    }

                                    // firstLoad is shared by all channels, so only the very first
                                    // full reply after creation or a reload skips the banner.
                                    if (!firstLoad) {
                                        Message message = Message.obtain(handler, MSG_NEW_COUNT);
                                        message.arg1 = position;
                                        handler.sendMessage(message);
                                    } else {
                                        firstLoad = false;
                                    }
                                    Message message = new Message();
                                    message.arg1 = pageIndex;
                                    message.obj = newsList;
                                    message.what = MSG_TEXT_NEWS_PAGE;
                                    handler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Message toastMessage = new Message();
                            toastMessage.what = MSG_TOAST;
                            toastMessage.obj = msg.message;
                            handler.sendMessage(toastMessage);
                        }

                        handler.sendEmptyMessage(MSG_STOP_REFRESH);
                    }
                });
            } else if (tabMode == TAB_VIDEO) {
                // Video pages follow the text flow with three differences: a page is a bare
                // RecyclerView found by its video_position tag, items are keyed by sortKey, and
                // there is no stock chunking.
                if (initData == null || initData.videoChannels.length == 0) {
                    return;
                }

                final int pageIndex = viewPager.getCurrentItem();
                String url = initData.videoChannels[pageIndex].url;

                RecyclerView recyclerView = viewPager.findViewWithTag("video_position" + pageIndex);

                String nextId = null;
                ArrayList<GetVideoData> videoData = null;
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    videoData = ((NewsAdapter) recyclerView.getAdapter()).getVideoData();
                    if (isLoadMore && videoData != null && !videoData.isEmpty()) {
                        nextId = videoData.get(videoData.size() - 1).sortKey;
                    }
                }

                // Video URLs carry a {{selected_channelid}} placeholder, filled with the channel
                // id.
                if (url.startsWith("GetVideoList")) {
                    url = url.replace("{{selected_channelid}}", initData.videoChannels[pageIndex].id);
                }

                VideoListRequest request = new VideoListRequest(activity);
                final ArrayList<GetVideoData> finalVideoData = videoData;
                request.request(url, nextId, new ConnectionListener() {
                    @Override
                    public void onConnect() {
                        ToastUtil.show(activity, getProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        handler.sendEmptyMessage(MSG_STOP_REFRESH);
                    }

                    @Override
                    public void onMessage(TelegramResponse msg) {
                        if (msg.sequence < latestRequestSeq) {
                            return;
                        }

                        latestRequestSeq = msg.sequence;

                        if (msg.code == 0 && msg.subCode == 0) {
                            Gson gson = new Gson();
                            try {
                                JSONObject content = new JSONObject(msg.content);
                                JSONArray array = content.optJSONObject("root").getJSONArray("item");
                                ArrayList<GetVideoData> videoList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    // Null entries in the item array are skipped instead of being
                                    // mapped.
                                    if (!array.isNull(i)) {
                                        GetVideoData namedStock = gson.fromJson(array.getJSONObject(i).toString(), GetVideoData.class);
                                        videoList.add(namedStock);
                                    }
                                }

                                if (isLoadMore) {
                                    Message message = new Message();
                                    message.arg1 = pageIndex;
                                    message.obj = videoList;
                                    message.what = MSG_VIDEO_APPEND;
                                    handler.sendMessage(message);

                                } else {
                                    String channelId = initData.videoChannels[pageIndex].id;

                                    int position = 0;

                                    // Same Top and Line bookkeeping as the text branch, using the
                                    // video prefixes and sortKey values.
                                    if (videoList.isEmpty()) {
                                        if (finalVideoData != null && !finalVideoData.isEmpty()) {
                                            prefs.putString(lastVideoTopPrefix + channelId, finalVideoData.get(0).sortKey);
                                        }
                                        prefs.remove(lastVideoLinePrefix + channelId);
                                        if (lastReadDecorations.containsKey(channelId)) {
                                            lastReadDecorations.get(channelId).setLastReadLine(null);
                                        }

                                        if (AppSettings.refreshCount != 0 || !isNested) {
                                            ToastUtil.show(activity, "無更多新聞");
                                        }
                                    } else {
                                        if (prefs.contains(lastVideoTopPrefix + channelId)) {
                                            String topId = prefs.getString(lastVideoTopPrefix + channelId, null);
                                            if (topId != null) {
                                                for (int i = 0; i < videoList.size() && !topId.equals(videoList.get(i).sortKey); i++) {
                                                    position ++;
                                                }
                                            }

                                            prefs.putString(lastVideoLinePrefix + channelId, prefs.getString(lastVideoTopPrefix + channelId, null));
                                            prefs.putString(lastVideoTopPrefix + channelId, videoList.get(0).sortKey);

                                            if (lastReadDecorations.containsKey(channelId)) {
                                                lastReadDecorations.get(channelId).setLastReadLine(prefs.getString(lastVideoLinePrefix + channelId, null));
                                            }
                                        } else {
                                            prefs.putString(lastVideoTopPrefix + channelId, videoList.get(0).sortKey);
                                        }
                                    }

                                    if (!firstLoad) {
                                        Message message = Message.obtain(handler, MSG_NEW_COUNT);
                                        message.arg1 = position;
                                        handler.sendMessage(message);
                                    } else {
                                        firstLoad = false;
                                    }
                                    Message message = new Message();
                                    message.arg1 = pageIndex;
                                    message.obj = videoList;
                                    message.what = MSG_VIDEO_PAGE;
                                    handler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Message toastMessage = new Message();
                            toastMessage.what = MSG_TOAST;
                            toastMessage.obj = msg.message;
                            handler.sendMessage(toastMessage);
                        }

                        handler.sendEmptyMessage(MSG_STOP_REFRESH);
                    }
                });
            }
        }
    }

    /**
     * Reports a media channel tap with event CLICKCHICON and the channel id. Both callbacks ignore
     * the outcome.
     */
    private void reportChannelClick(String id) {
        ClickReportRequest request = new ClickReportRequest(activity);
        request.send("CLICKCHICON", id, new ConnectionListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onMessage(TelegramResponse msg) {
            }
        });
    }

    /**
     * Binds a popup's info button to a declarations dialog. Taps before initData exists do
     * nothing. The dialog is built on the first later tap and then shown again as is.
     */
    private void setupInfoButton(View contentView) {//聲明按鈕
        contentView.findViewById(IdRes2.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (initData == null) return;
                if (infoDialog == null) {

                    ArrayList<Declarations> declarations = new ArrayList<>();
                    if (initData.declarations != null && initData.declarations.length > 0) {
                        declarations.addAll(Arrays.asList(initData.declarations));
                        // Declarations are sorted ascending by their order field; each is
                        // URL-decoded and joined with no separator.
                        Collections.sort(declarations, new DeclarationComparator());
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View dialog = LayoutInflater.from(activity).inflate(LayoutRes.dialog_news_channel_info, null);
                    ((TextView) dialog.findViewById(IdRes2.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 15));
                    TextView textView = ((TextView) dialog.findViewById(IdRes2.text));
                    // The text box is a third of the screen width tall. LinkMovementMethod lets
                    // links inside the text respond to taps.
                    textView.getLayoutParams().height = (int) (DisplayUtil.screenWidth(activity) / 3.0f);
                    textView.setMovementMethod(new LinkMovementMethod());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 17));
                    if (!declarations.isEmpty()) {
                        String content = "";
                        for (int i = 0; i < declarations.size(); i++) {
                            content += URLDecoder.decode(declarations.get(i).text);
                        }
                        textView.setText(content);
                    }
                    ((TextView) dialog.findViewById(IdRes2.close)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
                    dialog.findViewById(IdRes2.close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            infoDialog.dismiss();
                        }
                    });
                    builder.setView(dialog);
                    infoDialog = builder.create();
                }

                infoDialog.show();
            }
        });
    }


    /**
     * Takes a new stock from the host. It detects a code change, stores a copy of the item, and
     * retitles when refreshCount is 0. On a code change with refreshCount not 0 it pops the child
     * back stack and hides the detail container. It then recomputes support and, in composite
     * mode, reloads news. That reload is skipped only when nested, with refreshCount 0 and no
     * support.
     */
    @Override
    public void onStockChanged(STKItem item) {
        super.onStockChanged(item);

        boolean stockChanged = false;
        // A null previous stock or code throws here, and that counts as no change.
        try {
            stockChanged = !stockItem.code.equals(item.code);
        } catch (Exception e) {
            // ignore
        }

        stockItem = new STKItem();
        StringUtil.copyStockItem(stockItem, item);

        // MSG_TITLE also clears the list until the new stock's reply arrives.
        if (AppSettings.refreshCount == 0) {
            handler.sendEmptyMessage(MSG_TITLE);
        }

        if (stockChanged) {
            if (AppSettings.refreshCount != 0) {
                FragmentManager fm = getChildFragmentManager();
                fm.popBackStack(IdRes2.root_data, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                detailContainer.setVisibility(View.INVISIBLE);
            }
        }


        // The stock counts as supported only when the config array for its market, type and code
        // contains the id 100023.
        String[] supportIds = ConfigLoader.loadArray(activity, stockItem.marketType, stockItem.type, stockItem.code);
        supported = false;
        if (supportIds != null) {
            for (String supportId : supportIds) {
                if (supportId.equals("100023")) {
                    supported = true;
                    break;
                }
            }
        }

        if (supported) {
            if (isComposite) {
                unsupportedView.setVisibility(View.GONE);
                newsList.setVisibility(View.VISIBLE);
            }
        } else {
            if (isComposite) {
                unsupportedView.setVisibility(View.VISIBLE);
                newsList.setVisibility(View.GONE);
            }
        }

        if (isComposite && (AppSettings.refreshCount != 0 || !isNested || supported)) {
            /*
             * 匯流模式下依新商品重新查詢
             */
            loadNews(false);
        }
    }

    /**
     * In composite mode the action bar is hidden when refreshCount is 0 and the fragment was not
     * opened with goto; normal mode shows it. The NewsChannelFirst flag becomes Y the first time
     * normal mode runs here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isComposite) {

            if (AppSettings.refreshCount == 0 && !args.getBoolean("goto")) {
                actionBar().hide();
            }
        } else {
            actionBar().show();
        }


        final PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();

        // 第一次進入新聞匯流
        String status = preferenceStore.getString("NewsChannelFirst","");
        if (!isComposite && status.equals("")) {
            preferenceStore.putString("NewsChannelFirst","Y");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 hides the detail container. Codes 10000 and 10001 bump the view count
        // of the news or video item named in the result. Code 10002 marks everything for reload
        // after the subscription list was edited.
        if (requestCode == 100) {
            if (detailContainer != null) {
                detailContainer.setVisibility(View.INVISIBLE);
            }
        } else if (requestCode == 10000) {
            // Only the first item with the matching id is changed. A count that does not parse as
            // an integer is left as it was. Only composite mode asks for a redraw here.
            if (newsData != null) {
                if (data == null || !data.hasExtra("NewsID")) {
                    return;
                }
                String id = data.getStringExtra("NewsID");
                for (int i = 0; i < newsData.size(); i ++) {
                    GetNewsData newsData = this.newsData.get(i);
                    if (newsData.id.equals(id)) {
                        try {
                            int count = Integer.parseInt(newsData.stats.count);
                            count ++;
                            newsData.stats.count = String.valueOf(count);

                            if (isComposite) {
                                handler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
                            }

                        } catch (NumberFormatException e) {
                            return;
                        }
                        return;
                    }
                }
            }
        } else if (requestCode == 10001) {
            if (videoData != null) {
                if (data == null || !data.hasExtra("UrlID")) {
                    return;
                }
                String id = data.getStringExtra("UrlID");
                for (int i = 0; i < videoData.size(); i ++) {
                    GetVideoData videoData = this.videoData.get(i);
                    if (videoData.id.equals(id)) {
                        try {
                            int count = Integer.parseInt(videoData.stats.count);
                            count ++;
                            videoData.stats.count = String.valueOf(count);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        return;
                    }
                }
            }
        } else if (requestCode == 10002) {
            // Dropping the adapters makes the next switchTab build fresh ones, and needReload
            // makes the next onViewCreated fetch init data again.
            needReload = true;
            firstLoad = true;
            textPagerAdapter = null;
            videoPagerAdapter = null;
            channelAdapter = null;
            videoData = null;
            newsData = null;
        }
    }

    /**
     * Sets up the caches and the first stock. A fresh start takes the stkItem argument; a
     * recreation restores firstLoad, the scroll state and the saved list. When refreshCount is 0,
     * the stock, portfolio and index are then taken from the AccessChecker bundle for
     * compositeKey, and a failure there is only printed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bitmapCache = new LruCache<>(4 * 1024 * 1024);
        lastReadDecorations = new Hashtable<>();

        if (savedInstanceState == null) {
            firstLoad = true;

            stockItem = new STKItem();
            if (args.containsKey("stkItem")) {
                StringUtil.copyStockItem(stockItem, (STKItem) args.getParcelable("stkItem"));
            }
        } else {
            firstLoad = savedInstanceState.getBoolean("IsFirst");

            lastScrollPos = savedInstanceState.getInt("LastPos");
            lastScrollOffset = savedInstanceState.getInt("LastOffset");

            newsData = savedInstanceState.getParcelableArrayList("LastData");
        }

        if (AppSettings.refreshCount == 0) {
            Bundle bundle = AccessChecker.newBundle(compositeKey);

            try {
                stockItem = bundle.getParcelable(PrefKeys.STOCK_ITEM);
                stockItems = bundle.getParcelableArrayList(PrefKeys.STOCK_ITEMS);
                stockIndex = bundle.getInt(PrefKeys.STOCK_INDEX);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();

        boolean guideShow = preferenceStore.getBoolean(PreferenceKeys.newsChannelPortfolioGuideView, true);
        // The hint is shown only while the preference is still true and sdkVersion is at least 17;
        // the preference is then set to false, so the hint appears once.
        if (guideShow && AppConfig.sdkVersion >= 17) {
            StockNavigation.showHint(activity, new int[] { DrawableRes.news_stock_hint });
            preferenceStore.putBoolean(PreferenceKeys.newsChannelPortfolioGuideView, false);
        }
    }

    /**
     * Builds one of two layouts. Composite mode inflates a single news list with zoom buttons, a
     * title and double-tap handling, plus a page control action bar when opened with goto. Normal
     * mode installs its own action bar and inflates the category buttons, tab strip, pager, media
     * grid and count banner. It then binds the first tab with switchTab(false), which loads
     * nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        keepView = true;
        super.onCreateView(inflater, container, savedInstanceState);
        String fontSizeStr = PrefsUtil.read(activity, "NEWS_CHANNEL_FONT_SIZE");

        // A missing or non-numeric stored size falls back to 0.
        try {
            fontSize = Integer.parseInt(fontSizeStr);
        } catch (Exception e) {
            fontSize = 0;
        }
        fontSizeMax = Integer.parseInt(properties.getProperty("NEWS_CHANNEL_ZOOM_MAX", "5"));
        fontSizeMin = Integer.parseInt(properties.getProperty("NEWS_CHANNEL_ZOOM_MIN", "-5"));

        // prefs must exist before loadChannelTable runs, because that method reads the stored icon
        // versions from it.
        prefs = new PreferenceStore(activity);
        prefs.setName("NewChannel");

        loadChannelTable();

        if (!isComposite) {//一般模式
            mainHost.setToolbarVisible(true);

            actionBarView = inflater.inflate(LayoutRes.actionbar_news_channel, container, false);
            DratetoActionBarButton backBtn = actionBarView.findViewById(IdRes2.back);
            backBtn.setText(getProperties(activity).getProperty("BACK", "返回"));
            ((ActivityCallbacks) activity).attachActionButton(backBtn);
            AccessChecker.fixViewTheme(actionBarView);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            titleView = actionBarView.findViewById(IdRes2.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
            titleView.setText("新聞匯流");
            searchView = actionBarView.findViewById(IdRes2.search);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "NewsChannelSearch");
                    mainHost.openEvent(config);
                }
            });

            editView = actionBarView.findViewById(IdRes2.edit);
            // The subscription editor reports back through onActivityResult with request code
            // 10002.
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "NewsChannelEditSubscribe");
                    mainHost.startForResult(config, 10002, NewsChannelFragment.this);
                }
            });

            // editView must be assigned before this call, which sets its visibility.
            refreshListVisibility();

            actionBar().setCustomView(actionBarView);
            actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar().show();
        } else {//匯流
            if (args.getBoolean("goto")) {
                DratetoButton backBtn;
                actionBarView = (View) inflater.inflate(LayoutRes.actionbar_new_normal, container, false);

                backBtn = actionBarView.findViewById(IdRes2.BtnLeft);
                backBtn.setText(getProperties(activity).getProperty("BACK"));
                ((ActivityCallbacks) activity).attachActionButton(backBtn);
                AccessChecker.fixViewTheme(actionBarView);

                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentManager().popBackStack();
                    }
                });
                TextView textView = actionBarView.findViewById(IdRes2.headerName);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(0xFFFFFFFF);
                textView.setText("個股新聞");

                actionBarView.findViewById(IdRes2.BtnRight).setVisibility(View.GONE);

                // The page control buttons, found by tag, step through stockItems with
                // previousStock and nextStock.
                actionBarView.findViewWithTag("PageControlBar").setVisibility(View.VISIBLE);

                ((RelativeLayout.LayoutParams) actionBarView.findViewWithTag("PageControlBar").getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                final DratetoButton btn_UpStock = actionBarView.findViewWithTag("BtnPageUp");
                btn_UpStock.setText(getResources().getString(StringRes.menu_header_pre));
                btn_UpStock.setTextColor(0xFFFFFFFF);
                btn_UpStock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previousStock();
                    }
                });

                final DratetoButton btn_DownStock = actionBarView.findViewWithTag("BtnPageDown");
                btn_DownStock.setText(getResources().getString(StringRes.menu_header_next));
                btn_DownStock.setTextColor(0xFFFFFFFF);
                btn_DownStock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextStock();
                    }
                });
                actionBar().setCustomView(actionBarView);
                actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar().show();
            }

            rootView = inflater.inflate(LayoutRes.fragment_news_channel_composite, container, false);

            fontPlusButton = rootView.findViewById(IdRes2.font_plus);
            fontMinusButton = rootView.findViewById(IdRes2.font_minus);

            fontPlusButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 24);
            fontPlusButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 24);

            fontMinusButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 24);
            fontMinusButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 24);

            detailContainer = rootView.findViewById(IdRes2.root_data);

            unsupportedView = rootView.findViewWithTag("ViewNotSupport");
            unsupportedView.setBackgroundColor(0xFF000000);
            ((TextView) unsupportedView.findViewById(IdRes2.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
            ((TextView) unsupportedView.findViewById(IdRes2.text)).setText(getProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_2"));

            newsList = (RecyclerView) rootView.findViewById(IdRes2.recycler_view);
            newsList.setLayoutManager(new LinearLayoutManager(activity));
            newsAdapter = new NewsAdapter(activity, newsList, NewsAdapter.TYPE_TEXT);
            newsAdapter.setFontSize(fontSize);
            if (AppSettings.refreshCount == 0) {
                // Nested with refreshCount 0, the guideline is set to 0.
                if (isNested) {
                    guideline = rootView.findViewById(IdRes2.guideline_horizontal1);
                    guideline.setGuidelinePercent(0);
                }
            }
            if (newsData != null) {
                newsAdapter.setNewsData(newsData);
            }

            // isSupport defaults to true; onStockChanged later recomputes support from config.
            if (args.getBoolean("isSupport", true)) {
                newsList.setVisibility(View.VISIBLE);
                unsupportedView.setVisibility(View.GONE);
                supported = true;
            } else {
                newsList.setVisibility(View.GONE);
                unsupportedView.setVisibility(View.VISIBLE);
                supported = false;
            }

            newsAdapter.setHeaderEnabled(false);
            newsAdapter.setComposite(isComposite && isNested);
            newsAdapter.setItemClickListener(newsClickListener);
            newsAdapter.setLoadMoreListener(new NewsAdapter.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadNews(true);
                }
            });
            newsList.setAdapter(newsAdapter);
            // This decoration is not registered in lastReadDecorations, so it draws dividers on
            // the composite list but no marker.
            newsList.addItemDecoration(new LastReadDecoration());

            guideline = rootView.findViewById(IdRes2.guideline_horizontal1);
            compositeTitle = rootView.findViewById(IdRes2.composite_title);
            compositeTitle.setTextColor(0xFFFFFFFF);
            // refreshCount 1 or 2 shows a fixed heading. Other values show the stock name, or its
            // code when there is no name.
            switch (AppSettings.refreshCount) {
                case 1:
                case 2:
                    compositeTitle.setText("個股新聞");
                    compositeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
                    break;
                default:
                    if (stockItem.name == null) {
                        compositeTitle.setText(stockItem.code);
                    } else {
                        compositeTitle.setText(stockItem.name);
                    }
                    compositeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
                    break;
            }
            rootView.findViewById(IdRes2.line).getLayoutParams().height = DisplayUtil.dpToPx(activity, 1);

            /*
             * 雙擊切換視窗
             */
            final GestureDetector detector = new GestureDetector(activity, new DoubleTapListener());
            // The root and the list feed the same detector, so a double tap on either one reaches
            // DoubleTapListener.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
            newsList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });

            // The button states match the stored size: at the maximum only minus works, and at the
            // minimum only plus works. Any size between the limits, including an odd one, enables
            // both buttons.
            if (fontSize == fontSizeMax) {
                fontPlusButton.setEnabled(false);
                fontMinusButton.setEnabled(true);
            } else if (fontSize == fontSizeMin) {
                fontPlusButton.setEnabled(true);
                fontMinusButton.setEnabled(false);
            } else {
                fontPlusButton.setEnabled(true);
                fontMinusButton.setEnabled(true);
            }

            // Each tap adds 2 and clamps at the maximum; from 0 the size goes to 2, 4 and then 5,
            // where plus is disabled. The size is saved, and MSG_FONT_SIZE pushes it to the list
            // adapter.
            fontPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fontSize = fontSize + 2;
                    if (fontSize >= fontSizeMax) {
                        fontSize = fontSizeMax;
                        fontPlusButton.setEnabled(false);
                    } else {
                        fontPlusButton.setEnabled(true);
                    }
                    PrefsUtil.write(activity, "NEWS_CHANNEL_FONT_SIZE", String.valueOf(fontSize));
                    fontMinusButton.setEnabled(true);
                    handler.sendEmptyMessage(MSG_FONT_SIZE);
                }
            });
            // Mirror of the plus button: from 0 the size goes to -2, -4 and then -5, where minus
            // is disabled.
            fontMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fontSize = fontSize - 2;
                    if (fontSize <= fontSizeMin) {
                        fontSize = fontSizeMin;
                        fontMinusButton.setEnabled(false);
                    } else {
                        fontMinusButton.setEnabled(true);
                    }
                    PrefsUtil.write(activity, "NEWS_CHANNEL_FONT_SIZE", String.valueOf(fontSize));
                    fontPlusButton.setEnabled(true);
                    handler.sendEmptyMessage(MSG_FONT_SIZE);
                }
            });

            // Only refreshCount 2 follows window changes. The guideline starts from the current
            // window state, and WINDOW_CHANGE events later update it through MSG_GUIDELINE.
            if (AppSettings.refreshCount == 2) {
                /*
                 * 註冊視窗變更事件
                 */

                windowStatus = currentWindowStatus();
                if (windowStatus == 2) {
                    guideline.setGuidelinePercent(0);
                } else {
                    guideline.setGuidelinePercent(0.1f);
                }

                AppContext.observerBus.register(this, ObserverType.WINDOW_CHANGE);
                AppContext.observerBus.register(this, ObserverType.WINDOW_TOUCH);
            }

            // Restores the position saved by onDestroyView or by an item click.
            LinearLayoutManager layoutManager = (LinearLayoutManager) newsList.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(lastScrollPos, lastScrollOffset);
        }

        if (!isComposite) {
            rootView = inflater.inflate(LayoutRes.fragment_news_channel, container, false);
            textCategory = rootView.findViewById(IdRes2.category_mtk);
            videoCategory = rootView.findViewById(IdRes2.category_video);
            channelCategory = rootView.findViewById(IdRes2.category_channel);
            newBadge = rootView.findViewById(IdRes2.category_new);

            textCategory.setOnClickListener(categoryClickListener);
            textCategory.setText("文字新聞");
            textCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            textCategory.setTag(TAB_TEXT);


            videoCategory.setOnClickListener(categoryClickListener);
            videoCategory.setText("影音內容");
            videoCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            videoCategory.setTag(TAB_VIDEO);

            newBadge.getLayoutParams().height = newBadge.getLayoutParams().width = DisplayUtil.dpToPx(activity, 15);
            int count = prefs.getInt("NewsVideoClickCount", 0);
            if (count >= 2) {
                newBadge.setVisibility(View.GONE);
            }

            channelCategory.setOnClickListener(categoryClickListener);
            channelCategory.setText("精選媒體");
            channelCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            channelCategory.setTag(TAB_CHANNEL);


            tabLayout = rootView.findViewById(IdRes2.tab);

            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setScrollPosition(tabMode == TAB_VIDEO ? videoPageIndex : textPageIndex, 0, true);
            expandButton = rootView.findViewById(IdRes2.expand);
            expandButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
            expandButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
            // Opens a grid popup listing the current tab's pages over the tab strip. It does
            // nothing before initData exists, and nothing on the media tab.
            rootView.findViewById(IdRes2.bg_expand).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (initData == null) return;
                    popupShowing = true;
                    if (tabMode == TAB_TEXT) {
                        if (textPopup == null) {

                            View contentView = LayoutInflater.from(activity).inflate(LayoutRes.popupwindow_news_channel, null);
                            RecyclerView recyclerView = contentView.findViewById(IdRes2.recycler_view);
                            // Four columns with 8dp gaps, computed by GridSpacingDecoration.
                            recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
                            recyclerView.addItemDecoration(new GridSpacingDecoration(DisplayUtil.dpToPx(activity, 8), 4));

                            TextView tips = ((TextView) contentView.findViewById(IdRes2.text));
                            tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                            tips.setText("選擇頁籤");

                            ImageView close = contentView.findViewById(IdRes2.image);
                            close.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
                            close.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);

                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    textPopup.dismiss();
                                }
                            });
                            contentView.findViewById(IdRes2.line).getLayoutParams().height = DisplayUtil.dpToPx(activity, 1);

                            TextChannelPopupAdapter adapter = new TextChannelPopupAdapter();
                            adapter.setChannels(initData.categories);
                            adapter.setSelected(viewPager.getCurrentItem());
                            recyclerView.setAdapter(adapter);

                            // The height is one 48dp row for every five categories plus two more
                            // rows. Example: 12 categories give 12 / 5 + 2 = 4 rows, which is
                            // 192dp.
                            int height = (int) ((initData.categories.length / 5 + 2) * DisplayUtil.dpToPx(activity, 48));
                            textPopup = new PopupWindow(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, height);
                            textPopup.setContentView(contentView);
                            // A transparent background together with outside touch and focus lets
                            // taps outside the popup and the back key dismiss it.
                            textPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            textPopup.setOutsideTouchable(true);
                            textPopup.setFocusable(true);
                            textPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    popupShowing = false;
                                }
                            });
                            setupInfoButton(contentView);
                        } else {

                            // A later opening reuses the popup and only moves the highlight to the
                            // current page.
                            RecyclerView recyclerView = textPopup.getContentView().findViewById(IdRes2.recycler_view);
                            ((TextChannelPopupAdapter) recyclerView.getAdapter()).setSelected(viewPager.getCurrentItem());
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                        // A negative y offset equal to the tab strip's height places the popup
                        // over the strip instead of below it.
                        textPopup.showAsDropDown(tabLayout, 0, -tabLayout.getHeight());
                    } else if (tabMode == TAB_VIDEO) {
                        if (videoPopup == null) {

                            View contentView = LayoutInflater.from(activity).inflate(LayoutRes.popupwindow_news_channel, null);
                            RecyclerView recyclerView = contentView.findViewById(IdRes2.recycler_view);
                            recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
                            recyclerView.addItemDecoration(new GridSpacingDecoration(DisplayUtil.dpToPx(activity, 8), 4));

                            TextView tips = ((TextView) contentView.findViewById(IdRes2.text));
                            tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                            tips.setText("選擇頁籤");

                            ImageView close = contentView.findViewById(IdRes2.image);
                            close.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
                            close.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);

                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoPopup.dismiss();
                                }
                            });
                            contentView.findViewById(IdRes2.line).getLayoutParams().height = DisplayUtil.dpToPx(activity, 1);

                            VideoChannelPopupAdapter adapter = new VideoChannelPopupAdapter();
                            adapter.setChannels(initData.videoChannels);
                            adapter.setSelected(viewPager.getCurrentItem());
                            recyclerView.setAdapter(adapter);

                            // Same sizing rule as the text popup, counted on video channels.
                            int height = (int) ((initData.videoChannels.length / 5 + 2) * DisplayUtil.dpToPx(activity, 48));
                            videoPopup = new PopupWindow(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, height);
                            videoPopup.setContentView(contentView);
                            videoPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            videoPopup.setOutsideTouchable(true);
                            videoPopup.setFocusable(true);
                            videoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    popupShowing = false;
                                }
                            });
                            setupInfoButton(contentView);
                        } else {

                            RecyclerView recyclerView = videoPopup.getContentView().findViewById(IdRes2.recycler_view);
                            ((VideoChannelPopupAdapter) recyclerView.getAdapter()).setSelected(viewPager.getCurrentItem());
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                        videoPopup.showAsDropDown(tabLayout, 0, -tabLayout.getHeight());
                    }
                }
            });

            viewPager = rootView.findViewById(IdRes2.viewpager);
            channelGrid = rootView.findViewById(IdRes2.recycler_view);
            channelGrid.setBackgroundColor(0xFF0B0D0E);
            channelGrid.setLayoutManager(new GridLayoutManager(activity, 5));

            newNewsCountView = rootView.findViewById(IdRes2.addition_news_count);
            newNewsCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            adContainer = rootView.findViewById(IdRes2.adview_root);
        }

        // Both layouts contain this refresh view, so these lines run in either mode.
        swipeRefresh = rootView.findViewById(IdRes2.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(refreshListener);

        if (!isComposite) {
            switchTab(false);
        }

        return rootView;
    }

    /**
     * Saves what a rebuilt view needs. In composite mode that is the list's first visible
     * position, its top offset and its items; in normal mode it is the same for the current text
     * or video page. It also detaches the refresh and page listeners and evicts the cached icons.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        bitmapCache.evictAll();
        swipeRefresh.setOnRefreshListener(null);
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        if (isComposite) {
            View firstView = newsList.getChildAt(0);
            lastScrollPos = newsList.getChildAdapterPosition(firstView);
            // The offset is the first row's top measured from the list's top padding, or 0 when no
            // row is shown.
            lastScrollOffset = firstView != null ? firstView.getTop() - newsList.getLayoutManager().getPaddingTop() : 0;
            newsData = ((NewsAdapter) newsList.getAdapter()).getNewsData();

        } else {
            if (tabMode == TAB_TEXT && viewPager != null) {
                int pageIndex = viewPager.getCurrentItem();
                View page = viewPager.findViewWithTag("position" + pageIndex);
                RecyclerView recyclerView = null;

                if (page != null) {
                    recyclerView = page.findViewById(IdRes2.recycler_view);
                }

                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    NewsAdapter adapter = (NewsAdapter) recyclerView.getAdapter();
                    View firstView = recyclerView.getChildAt(0);
                    lastScrollPos = recyclerView.getChildAdapterPosition(firstView);
                    lastScrollOffset = firstView != null ? firstView.getTop() - recyclerView.getLayoutManager().getPaddingTop() : 0;
                    newsData = adapter.getNewsData();
                }
            } else if (tabMode == TAB_VIDEO && viewPager != null) {
                int pageIndex = viewPager.getCurrentItem();
                RecyclerView recyclerView = viewPager.findViewWithTag("video_position" + pageIndex);
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    NewsAdapter adapter = (NewsAdapter) recyclerView.getAdapter();
                    View firstView = recyclerView.getChildAt(0);
                    lastScrollPos = recyclerView.getChildAdapterPosition(firstView);
                    lastScrollOffset = firstView != null ? firstView.getTop() - recyclerView.getLayoutManager().getPaddingTop() : 0;
                    videoData = adapter.getVideoData();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreate reads back IsFirst, LastPos, LastOffset and LastData from this bundle.
        outState.putBoolean("IsFirst", firstLoad);
        outState.putInt("LastPos", lastScrollPos);
        outState.putInt("LastOffset", lastScrollOffset);
        outState.putInt("TextViewPagerPos", textPageIndex);
        outState.putInt("VideoViewPagerPos", videoPageIndex);
        outState.putParcelableArrayList("LastData", newsData);
    }

    /**
     * Starts loading. Composite mode loads only on the first creation with refreshCount 0 and only
     * when supported; a nested instance also needs its parent fragment to be visible. Normal mode
     * fetches init data when it is missing, fetches it again after a subscription edit, and
     * otherwise reposts MSG_INIT_DATA to fill the rebuilt pager.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isComposite) {
            if (AppSettings.refreshCount == 0 && firstLoad) {
                firstLoad = false;
                if(supported) {
                    if (isNested) {
                        if (getParentFragment() != null && getParentFragment().getUserVisibleHint()) {

                            loadNews(false);
                        }
                    } else {

                        loadNews(false);
                    }
                }
            }
        } else {
            mainHost.setToolbarVisible(true);
            if (initData == null) {
                loadStockIds();
            } else if (needReload) {
                needReload = false;
                initData = null;
                newsData = null;
                videoData = null;
                // With socket S connected the init data is fetched again; otherwise MSG_INIT_DATA
                // runs with initData null and the tabs stay empty.
                if (NetworkManager.getInstance().isSocketConnected("S")) {
                    loadStockIds();
                } else {
                    handler.sendEmptyMessage(MSG_INIT_DATA);
                }
            } else {
                if (!isComposite) {
                    handler.sendEmptyMessage(MSG_INIT_DATA);
                }
            }
        }
    }


    @Override
    public void onPageResume() {
        super.onPageResume();

    }

    /**
     * Only WINDOW_CHANGE is handled. AFTER_STATUS becomes windowStatus, and MSG_GUIDELINE
     * repositions the guideline.
     */
    @Override
    public void onItemEvent(ObserverType event, Bundle config, Bundle extra) {
        if (event == ObserverType.WINDOW_CHANGE) {
            Message message = new Message();
            message.what = MSG_GUIDELINE;
            message.arg1 = config.getInt("BEFORE_STATUS");
            message.arg2 = config.getInt("AFTER_STATUS");
            windowStatus = message.arg2;
            handler.sendMessage(message);
        }
    }

    /**
     * Parses the first element of root.item into initData, and a JSON error sets it to null. A
     * reply with a non-zero code or subCode leaves initData unchanged and posts nothing. In normal
     * mode, MSG_INIT_DATA then fills the tab being shown.
     */
    private final ConnectionListener initDataCallback = new ConnectionListener() {
        @Override
        public void onConnect() {
            ToastUtil.show(activity, getProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }

        @Override
        public void onMessage(TelegramResponse msg) {
            if (msg.code == 0 && msg.subCode == 0) {
                try {
                    JSONObject content = new JSONObject(msg.content);
                    Gson gson = new Gson();
                    initData = gson.fromJson(content.optJSONObject("root").optJSONArray("item").optJSONObject(0).toString(), GetInitData.class);
                } catch (JSONException e) {
                    initData = null;
                }

                if (!isComposite) {
                    handler.sendEmptyMessage(MSG_INIT_DATA);
                }
            }
        }
    };

    /**
     * Item click for the composite list. It saves the scroll state and items, marks the item id as
     * read in prefs, and opens NewsChannelDetail with the whole list and the tapped index. With
     * refreshCount 0 it starts the detail for result with code 10000, targeting the parent or,
     * when nested, the fragment three levels up. Otherwise it shows the detail in the root_data
     * container.
     */
    private NewsAdapter.ItemClickListener newsClickListener = new NewsAdapter.ItemClickListener() {
        @Override
        public boolean onItemClick(MotionEvent motionEvent, int index) {
            if (AppSettings.refreshCount == 2 && isComposite) {
                toggleWindowFrame();
            }

            Bundle config = new Bundle();
            Bundle data = new Bundle();
            config.putString("FunctionType", "EventManager");
            config.putString("FunctionEvent", "NewsChannelDetail");
            ArrayList<GetNewsData> newsData = newsAdapter.getNewsData();

            View firstView = newsList.getChildAt(0);
            lastScrollPos = newsList.getChildAdapterPosition(firstView);
            lastScrollOffset = firstView != null ? firstView.getTop() - newsList.getLayoutManager().getPaddingTop() : 0;

            NewsChannelFragment.this.newsData = ((NewsAdapter) newsList.getAdapter()).getNewsData();
            prefs.putBoolean(newsData.get(index).id, true);
            if (AppSettings.refreshCount != 0) {
                data.putBoolean("Composite", true);
            }
            data.putParcelableArrayList("NewsData", newsData);
            data.putInt("NewsPosition", index);
            data.putInt("CompositeKey",compositeKey);
            config.putBundle("Config", data);

            if (AppSettings.refreshCount == 0) {
                if (isNested) {
                    mainHost.startForResult(config, 10000, getParentFragment().getParentFragment().getParentFragment());
                    AppContext.observerBus.post(ObserverType.NEWSTOCKDETAIL_SCROLLY_NOTIFY, null, null);
                } else {
                    mainHost.startForResult(config, 10000, getParentFragment());
                }
            } else {
                detailContainer.setVisibility(View.VISIBLE);
                mainHost.showFragment(config, getChildFragmentManager(), IdRes2.root_data);
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // A double tap is consumed and posted as a window change only in composite mode with
            // refreshCount 2.
            if (isComposite && AppSettings.refreshCount == 2) {
                String frame = args.getString("FRAME");

                if (frame == null) {
                    return true;
                }

                Bundle config = new Bundle();
                config.putString("FRAME", frame);

                AppContext.observerBus.post(ObserverType.NOTIFICATION_WINDOW_CHANGE, config, null);
                return true;
            }

            return false;
        }
    };

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set in onCreateView to the button's tab id.
            tabMode = (int) v.getTag();
            switchTab(true);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh restarts from the first stock chunk before the current page is
            // reloaded.
            stockChunkIndex = 0;
            loadNews(false);
        }
    };

    /**
     * Applies replies and other UI changes on the looper thread that created the fragment; network
     * callbacks and click handlers post here. Page data cases find their page by tag and skip the
     * update if the page is gone or another tab is shown.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Fills the showed tab's adapter from initData, or empties it when initData is
                // null. It then restores the page, rebuilds the tabs and schedules MSG_SCROLL_TAB
                // for 500 ms later. News is loaded only when no saved list exists, because
                // instantiateItem restores a saved list.
                case MSG_INIT_DATA:
                    if (tabMode == TAB_TEXT) {
                        if (initData == null) {
                            textPagerAdapter.setChannels(null);
                        } else {
                            textPagerAdapter.setChannels(initData.categories);
                        }
                        textPagerAdapter.notifyDataSetChanged();
                        if (viewPager != null) {
                            viewPager.setCurrentItem(tabMode == TAB_VIDEO ? videoPageIndex : textPageIndex);
                        }
                        tabLayout.setupWithViewPager(viewPager, false);
                        handler.sendEmptyMessageDelayed(MSG_SCROLL_TAB, 500);

                        if (newsData == null) {
                            loadNews(false);
                        }

                    } else if (tabMode == TAB_VIDEO) {
                        if (initData == null) {
                            videoPagerAdapter.setChannels(null);
                        } else {
                            videoPagerAdapter.setChannels(initData.videoChannels);
                        }
                        videoPagerAdapter.notifyDataSetChanged();
                        tabLayout.setupWithViewPager(viewPager, false);
                        handler.sendEmptyMessageDelayed(MSG_SCROLL_TAB, 500);

                        if (videoData == null) {
                            loadNews(false);
                        }
                    } else {
                        if (initData == null) {
                            channelAdapter.setChannels(null);
                        }  else {
                            channelAdapter.setChannels(initData.channels);
                        }
                        channelAdapter.notifyDataSetChanged();
                    }
                    return true;
                // Replaces the list of the page the reply was for. Fewer than 10 items calls
                // setLoadMoreEnabled(false): a reply of 7 turns load-more off, and a reply of 10
                // turns it on.
                case MSG_TEXT_NEWS_PAGE:
                    if (tabMode == TAB_TEXT) {
                        ArrayList<GetNewsData> data = (ArrayList<GetNewsData>) msg.obj;
                        int position = msg.arg1;

                        View page = viewPager.findViewWithTag("position" + position);
                        RecyclerView recyclerView = null;
                        if (page != null) {
                            recyclerView = page.findViewById(IdRes2.recycler_view);
                        }
                        if (recyclerView != null) {
                            ((NewsAdapter) recyclerView.getAdapter()).setNewsData(data);
                            if (data.size() < 10) {
                                ((NewsAdapter) recyclerView.getAdapter()).setLoadMoreEnabled(false);
                            } else {
                                ((NewsAdapter) recyclerView.getAdapter()).setLoadMoreEnabled(true);
                            }
                            ((NewsAdapter) recyclerView.getAdapter()).refreshItems();
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                    return true;
                // Appends a load-more page. A page of fewer than 10 items while chunks remain sets
                // noMoreStockPages, so the next loadNews moves on to the next chunk. Example: with
                // 3 chunks and stockChunkIndex 0, the test 3 != 1 holds and the flag is set. The
                // adapter is told the flag, and onLoadComplete ends its load state.
                case MSG_TEXT_NEWS_APPEND:
                    if (tabMode == TAB_TEXT) {
                        int position = msg.arg1;
                        View page = viewPager.findViewWithTag("position" + position);
                        RecyclerView recyclerView = null;
                        if (page != null) {
                            recyclerView = page.findViewById(IdRes2.recycler_view);
                        }
                        if (recyclerView != null) {
                            ArrayList<GetNewsData> data = (ArrayList<GetNewsData>) msg.obj;
                            if (data.size() < 10) {
                                ((NewsAdapter) recyclerView.getAdapter()).setLoadMoreEnabled(false);
                                if (stockIdChunks != null && stockIdChunks.length != stockChunkIndex + 1) {
                                    noMoreStockPages = true;
                                } else {
                                    noMoreStockPages = false;
                                }
                            } else {
                                ((NewsAdapter) recyclerView.getAdapter()).setLoadMoreEnabled(true);
                                noMoreStockPages = false;
                            }
                            ((NewsAdapter) recyclerView.getAdapter()).setNoMoreStockPages(noMoreStockPages);

                            ((NewsAdapter) recyclerView.getAdapter()).appendNews(data);
                            ((NewsAdapter) recyclerView.getAdapter()).refreshItems();
                            recyclerView.getAdapter().notifyDataSetChanged();
                            ((NewsAdapter) recyclerView.getAdapter()).onLoadComplete();
                        }
                    }
                    return true;
                // Composite full reload. An empty reply shows the NO_NEWS text in the unsupported
                // view when nested with refreshCount 0, and shows a toast otherwise. The adapter
                // receives the list in both cases.
                case MSG_COMPOSITE_NEWS: {
                    ArrayList<GetNewsData> data = (ArrayList<GetNewsData>) msg.obj;
                    if (data.isEmpty()) {
                        if (AppSettings.refreshCount == 0 && isNested) {
                            ((TextView) unsupportedView.findViewById(IdRes2.text)).setText(getProperties(activity).getProperty("NO_NEWS"));
                            unsupportedView.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.show(activity, "無更多新聞");
                        }
                    }
                    NewsAdapter adapter = (NewsAdapter) newsList.getAdapter();
                    ((NewsAdapter) newsList.getAdapter()).setNewsData(data);
                    ((NewsAdapter) newsList.getAdapter()).refreshItems();

                    newsList.getAdapter().notifyDataSetChanged();
                    return true;
                }
                // Appends a composite load-more page and ends the adapter's load state.
                case MSG_COMPOSITE_APPEND:
                    ((NewsAdapter) newsList.getAdapter()).appendNews((ArrayList<GetNewsData>) msg.obj);
                    ((NewsAdapter) newsList.getAdapter()).refreshItems();
                    newsList.getAdapter().notifyDataSetChanged();
                    ((NewsAdapter) newsList.getAdapter()).onLoadComplete();
                    return true;
                case MSG_STOP_REFRESH:
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    return true;
                // Shows the count from arg1 and schedules MSG_HIDE_NEW_COUNT 3 seconds later.
                case MSG_NEW_COUNT:
                    if (newNewsCountView != null) {
                        newNewsCountView.setText("有" + msg.arg1 + "則新報導");
                        newNewsCountView.setVisibility(View.VISIBLE);
                        Message message = Message.obtain(handler, MSG_HIDE_NEW_COUNT);
                        handler.sendMessageDelayed(message, 3000);
                    }
                    return true;
                case MSG_HIDE_NEW_COUNT:
                    if (newNewsCountView != null) {
                        newNewsCountView.setVisibility(View.GONE);
                    }
                    return true;
                // windowStatus 2 sets the guideline to 0; any other state sets it to 0.1.
                case MSG_GUIDELINE:
                    if (windowStatus == 2) {
                        guideline.setGuidelinePercent(0);
                    } else {
                        guideline.setGuidelinePercent(0.1f);
                    }
                    return true;
                // Redraws the composite list after onActivityResult bumped a view count.
                case MSG_REFRESH_ADAPTER:
                    if (newsList != null) {
                        ((NewsAdapter) newsList.getAdapter()).notifyDataSetChanged();
                    }
                    return true;
                case MSG_TOAST:
                    DialogUtil.makeToast(activity, (String) msg.obj).show();
                    return true;

                // Pushes the new font size to the composite list adapter and redraws it.
                case MSG_FONT_SIZE:
                    if (newsList != null) {
                        NewsAdapter adapter = (NewsAdapter) newsList.getAdapter();
                        adapter.setFontSize(fontSize);
                        adapter.notifyDataSetChanged();
                    }

                    return true;
                // Shows the stock name, or the code when there is no name, and clears the list
                // until the new stock's reply arrives.
                case MSG_TITLE:
                    if (stockItem.name == null) {
                        compositeTitle.setText(stockItem.code);
                    } else {
                        compositeTitle.setText(stockItem.name);
                    }
                    ((NewsAdapter) newsList.getAdapter()).setNewsData(null);
                    newsList.getAdapter().notifyDataSetChanged();
                    return true;
                // Sent 500 ms after the tabs are rebuilt, to move the strip to the saved page.
                case MSG_SCROLL_TAB:
                    if (tabLayout != null) {

                        tabLayout.setScrollPosition(tabMode == TAB_VIDEO ? videoPageIndex : textPageIndex, 0, true);
                    }
                    return true;
                // Video load-more uses a threshold of 50: a shorter page turns load-more off.
                case MSG_VIDEO_APPEND:

                    if (tabMode == TAB_VIDEO) {
                        RecyclerView recyclerView = viewPager.findViewWithTag("video_position" + msg.arg1);
                        if (recyclerView != null) {
                            ArrayList<GetVideoData> data = (ArrayList<GetVideoData>) msg.obj;
                            if (data.size() < 50) {
                                ((NewsAdapter) recyclerView.getAdapter()).setLoadMoreEnabled(false);

                            } else {
                                ((NewsAdapter) recyclerView.getAdapter()).setLoadMoreEnabled(true);
                            }
                            ((NewsAdapter) recyclerView.getAdapter()).appendNews(data);
                            ((NewsAdapter) recyclerView.getAdapter()).refreshItems();
                            recyclerView.getAdapter().notifyDataSetChanged();
                            ((NewsAdapter) recyclerView.getAdapter()).onLoadComplete();
                        }
                    }
                    return true;
                // Video full reload; fewer than 10 items turns load-more off.
                case MSG_VIDEO_PAGE:

                    if (tabMode == TAB_VIDEO) {
                        ArrayList<GetVideoData> data = (ArrayList<GetVideoData>) msg.obj;
                        int position = msg.arg1;
                        RecyclerView recyclerView = viewPager.findViewWithTag("video_position" + position);
                        if (recyclerView != null) {
                            ((NewsAdapter) recyclerView.getAdapter()).setVideoData(data);
                            if (data.size() < 10) {
                                ((NewsAdapter) recyclerView.getAdapter()).setLoadMoreEnabled(false);
                            } else {
                                ((NewsAdapter) recyclerView.getAdapter()).setLoadMoreEnabled(true);
                            }
                            ((NewsAdapter) recyclerView.getAdapter()).refreshItems();
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Set when a tab popup opens and cleared by that popup's dismiss listener.
     */
    private boolean popupShowing;
    /**
     * Records the selected page for the current tab, stops any running refresh and reloads the
     * page from the first stock chunk. Text pages also update the edit button and the message
     * view.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            if (tabMode == TAB_VIDEO) {
                videoPageIndex = position;
            } else {
                textPageIndex = position;
                refreshListVisibility();
            }
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            stockChunkIndex = 0;
            loadNews(false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Pager of text categories. Each page is an inflated layout tagged position<N>, holding a news
     * list and a message view; loadNews, the handler and refreshListVisibility find pages by that
     * tag. Pages read initData.categories by position, so initData must be set whenever pages are
     * created.
     */
    private class TextChannelPagerAdapter extends PagerAdapter {
        private MtkCates[] channels;

        /**
         * Copies the array, so a later change to the caller's array does not change the page
         * count.
         */
        public void setChannels(MtkCates[] channelData) {
            if (channelData == null) {
                channels = null;
            } else {
                channels = new MtkCates[channelData.length];
                System.arraycopy(channelData, 0, channels, 0, channelData.length);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Category names arrive URL-encoded.
            return URLDecoder.decode(channels[position].name);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object, because instantiateItem returns the view.
            return view == object;
        }

        @Override
        public int getCount() {
            if (channels == null) return 0;
            return channels.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(activity).inflate(LayoutRes.page_news_channel_text, null);
            ((TextView) view.findViewById(IdRes2.message_view)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            RecyclerView recyclerView = ((RecyclerView) view.findViewById(IdRes2.recycler_view));
            recyclerView.setBackgroundColor(0xFF111416);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            final NewsAdapter adapter = new NewsAdapter(activity, recyclerView, NewsAdapter.TYPE_TEXT);
            adapter.setItemClickListener(new NewsAdapter.ItemClickListener() {
                @Override
                public boolean onItemClick(MotionEvent motionEvent, int index) {
                    Bundle config = new Bundle();
                    Bundle data = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "NewsChannelDetail");

                    ArrayList<GetNewsData> newsData = adapter.getNewsData();
                    prefs.putBoolean(newsData.get(index).id, true);

                    data.putParcelableArrayList("NewsData", newsData);
                    data.putInt("NewsPosition", index);
                    data.putInt("CompositeKey",compositeKey);
                    config.putBundle("Config", data);

                    mainHost.startForResult(config, 10000, NewsChannelFragment.this);

                    // event not handled here
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    // disabled in this mode
                    return false;
                }
            });


            // Only the page matching the saved index receives the saved list and scroll position;
            // other pages start empty until they are selected.
            if (textPageIndex ==position) {
                if (newsData != null) {
                    adapter.setNewsData(newsData);
                    layoutManager.scrollToPositionWithOffset(lastScrollPos, lastScrollOffset);
                }
            }

            adapter.setLoadMoreListener(new NewsAdapter.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadNews(true);
                }
            });

            recyclerView.setAdapter(adapter);
            container.addView(view);
            view.setTag("position" + position);

            // Reuses the channel's existing decoration if there is one, so loadNews can move the
            // marker on the live list, and seeds it with the stored Line id.
            String channelKey = initData.categories[position].id;
            LastReadDecoration decoration;
            if (lastReadDecorations.containsKey(channelKey)) {
                decoration = lastReadDecorations.get(channelKey);
            } else {
                decoration = new LastReadDecoration();
                lastReadDecorations.put(channelKey, decoration);
            }

            decoration.setLastReadLine(prefs.getString(lastNewsLinePrefix + channelKey, null));
            recyclerView.addItemDecoration(decoration);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Pager of video channels. Each page is a bare RecyclerView tagged video_position<N>, using
     * TYPE_VIDEO rows and the shared icon cache. It otherwise follows the text pager, with keys
     * taken from initData.videoChannels.
     */
    private class VideoChannelPagerAdapter extends PagerAdapter {
        private VideoChannel[] channels;

        public void setChannels(VideoChannel[] channelData) {
            if (channelData == null) {
                channels = null;
            } else {
                channels = new VideoChannel[channelData.length];
                System.arraycopy(channelData, 0, channels, 0, channelData.length);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return URLDecoder.decode(channels[position].name);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            if (channels == null) return 0;
            return channels.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setBackgroundColor(0xFF111416);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            final NewsAdapter adapter = new NewsAdapter(activity, recyclerView, NewsAdapter.TYPE_VIDEO);
            adapter.setBitmapCache(bitmapCache);
            adapter.setItemClickListener(new NewsAdapter.ItemClickListener() {
                @Override
                public boolean onItemClick(MotionEvent motionEvent, int index) {
                    Bundle config = new Bundle();
                    Bundle data = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "VideoChannelDetail");

                    ArrayList<GetVideoData> videoData = adapter.getVideoData();
                    // Video read flags are keyed by sortKey, while the detail result with code
                    // 10001 matches items by id.
                    prefs.putBoolean(videoData.get(index).sortKey, true);

                    data.putParcelableArrayList("VideoData", videoData);
                    data.putInt("VideoPosition", index);
                    data.putInt("CompositeKey",compositeKey);
                    config.putBundle("Config", data);

                    mainHost.startForResult(config, 10001, NewsChannelFragment.this);

                    // event not handled here
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    // disabled in this mode
                    return false;
                }
            });


            // Only the page matching the saved video index receives the saved list and scroll
            // position.
            if (videoPageIndex == position) {
                if (videoData != null) {

                    adapter.setVideoData(videoData);

                    layoutManager.scrollToPositionWithOffset(lastScrollPos, lastScrollOffset);
                }
            }

            adapter.setLoadMoreListener(new NewsAdapter.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadNews(true);
                }
            });


            recyclerView.setAdapter(adapter);
            container.addView(recyclerView);
            recyclerView.setTag("video_position" + position);

            String channelKey = initData.videoChannels[position].id;
            LastReadDecoration decoration;
            if (lastReadDecorations.containsKey(channelKey)) {
                decoration = lastReadDecorations.get(channelKey);
            } else {
                decoration = new LastReadDecoration();
                lastReadDecorations.put(channelKey, decoration);
            }

            decoration.setLastReadLine(prefs.getString(lastVideoLinePrefix + channelKey, null));
            recyclerView.addItemDecoration(decoration);
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Draws a 1dp divider under each row. Over the list it draws a blue line with a rounded label
     * at the top of the row whose title tag equals lastReadLine. A row shows the marker only if
     * its title view is tagged with the item's id.
     */
    private class LastReadDecoration extends RecyclerView.ItemDecoration {

        private String label = "上次更新到這裡";
        private String lastReadLine;
        private Paint dividerPaint;
        private Paint labelPaint;
        private Rect labelBounds;
        private RectF labelRect;
        public LastReadDecoration() {
            labelBounds = new Rect();
            dividerPaint = new Paint();
            dividerPaint.setColor(0xFF222527);
            dividerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            dividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            labelPaint = new Paint();
            labelPaint.setTextSize(DisplayUtil.dpToPx(activity, 10));
            labelPaint.setColor(0xFFE1E1E1);
            labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // The label's text bounds are measured once, for the centring maths in onDrawOver.
            labelPaint.getTextBounds(label, 0, label.length(), labelBounds);
            labelRect = new RectF();
        }

        public void setLastReadLine(String lastReadLine) {
            this.lastReadLine = lastReadLine;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every row gets 1dp of bottom space, where onDraw paints the divider.
            outRect.set(0, 0, 0, DisplayUtil.dpToPx(activity, 1));
        }


        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // dividerPaint is shared with onDrawOver, which turns it blue, so its colour is reset
            // on every pass.
            dividerPaint.setColor(0xFF222527);
            // The last visible child gets no divider, and each divider starts 10dp in from the
            // left padding.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();

                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + DisplayUtil.dpToPx(activity, 1);

                c.drawRect(left + DisplayUtil.dpToPx(activity, 10), top, right, bottom, dividerPaint);

            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            dividerPaint.setColor(0xFF0C8BCF);
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                String articleId = null;
                if (parent.getChildAt(i).findViewById(IdRes2.title) != null) {
                    View title = parent.getChildAt(i).findViewById(IdRes2.title);
                    if (title != null) {
                        articleId = (String) title.getTag();
                    }
                }

                // 第一項不畫上次更新線
                if (parent.getChildAdapterPosition(child) != 0) {
                    if (lastReadLine != null && articleId != null && lastReadLine.equals(articleId)) {
                        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                                child.getLayoutParams();

                        final int top = child.getTop();
                        c.drawRect(left, top, right, top + DisplayUtil.dpToPx(activity, 1), dividerPaint);

                        // The label is centred across the width. Its baseline sits half the text
                        // height below the line, so the text straddles the line. The pill reaches
                        // 10dp beyond the text on both sides, 2dp above it and 4dp below the
                        // baseline, with 10dp corners.
                        int labelLeft = (left + right) / 2 - labelBounds.width() / 2;
                        int labelTop = top + labelBounds.height() / 2;
                        labelRect.set(labelLeft - DisplayUtil.dpToPx(activity, 10), labelTop - labelBounds.height() - DisplayUtil.dpToPx(activity, 2), labelLeft + labelBounds.width() + DisplayUtil.dpToPx(activity, 10), labelTop + DisplayUtil.dpToPx(activity, 4));
                        c.drawRoundRect(labelRect, DisplayUtil.dpToPx(activity, 10), DisplayUtil.dpToPx(activity, 10), dividerPaint);
                        c.drawText(label, labelLeft, labelTop, labelPaint);
                        // Only the first matching visible row is marked.
                        return;
                    }
                }
            }
        }

    }

    /**
     * Spaces grid cells so that every column keeps the same width and each gap equals spacing.
     * Example: width 1000, spacing 20 and four columns give left and right insets of 0 and 15, 5
     * and 10, 10 and 5, then 15 and 0. Each cell is then 235 wide and each gap is 20.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        /**
         * Carries state between calls. It is set by the first column and consumed by the next
         * call, so the second column gets its special left inset only when it is measured right
         * after its row's first column.
         */
        private boolean pendingLeft = false;

        public GridSpacingDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // leftOverflow is the cell width once (spanCount - 1) gaps are taken out. leftDiff is
            // how much narrower that is than an even share of the width: 15 in the class example.
            int leftOverflow = (int) ((parent.getWidth() - (float) spacing * (spanCount - 1)) / spanCount);
            int leftDiff = parent.getWidth() / spanCount - leftOverflow;


            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

            // The first row gets no top gap; later rows get spacing.
            if (position < spanCount) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }

            if (position % spanCount == 0) { // 第一個items
                outRect.left = 0;
                outRect.right = leftDiff;
                pendingLeft = true;
            } else if ((position+1) % spanCount == 0) { // 最後一個 items
                pendingLeft = false;
                outRect.right = 0;
                outRect.left = leftDiff;
            } else if (pendingLeft) {
                pendingLeft = false;
                outRect.left = spacing - leftDiff;
                if ((position + 2) % spanCount == 0) {
                    outRect.right = spacing - leftDiff;
                } else {
                    outRect.right = spacing / 2;
                }
            } else if ((position + 2) % spanCount == 0) {
                pendingLeft = false;
                outRect.left = spacing / 2;
                outRect.right = spacing - leftDiff;
            } else {
                pendingLeft = false;
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
            outRect.bottom = 0;
        }
    }

    /**
     * Lists text categories in the popup grid and highlights selectedIndex. Taps are handled by
     * PopupItemHolder, which moves the pager to the tapped position.
     */
    private class TextChannelPopupAdapter extends RecyclerView.Adapter<PopupItemHolder> {
        private MtkCates[] channels;

        private int selectedIndex;
        public void setChannels(MtkCates[] channelData) {
            if (channelData == null) {
                channels = null;
            } else {
                channels = new MtkCates[channelData.length];
                System.arraycopy(channelData, 0, channels, 0, channelData.length);
            }
        }

        public void setSelected(int index) {
            this.selectedIndex = index;
        }

        @Override
        public PopupItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PopupItemHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_news_channel_popup, parent, false));
        }

        @Override
        public void onBindViewHolder(PopupItemHolder holder, int position) {
            String name = channels[position].name;
            holder.label.setText(URLDecoder.decode(name));
            if (position == selectedIndex) {
                holder.label.setBackgroundResource(DrawableRes.bg_news_channel_popupwindow_selected);
            } else {
                holder.label.setBackgroundResource(DrawableRes.bg_news_channel_popwindow_normal);
            }
        }

        @Override
        public int getItemCount() {
            return channels == null ? 0 : channels.length;
        }
    }

    /**
     * Same as the text popup adapter, but for video channels.
     */
    private class VideoChannelPopupAdapter extends RecyclerView.Adapter<PopupItemHolder> {
        private VideoChannel[] channels;

        private int selectedIndex;
        public void setChannels(VideoChannel[] channelData) {
            if (channelData == null) {
                channels = null;
            } else {
                channels = new VideoChannel[channelData.length];
                System.arraycopy(channelData, 0, channels, 0, channelData.length);
            }
        }

        public void setSelected(int index) {
            this.selectedIndex = index;
        }

        @Override
        public PopupItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PopupItemHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_news_channel_popup, parent, false));
        }

        @Override
        public void onBindViewHolder(PopupItemHolder holder, int position) {
            String name = channels[position].name;
            holder.label.setText(URLDecoder.decode(name));
            if (position == selectedIndex) {
                holder.label.setBackgroundResource(DrawableRes.bg_news_channel_popupwindow_selected);
            } else {
                holder.label.setBackgroundResource(DrawableRes.bg_news_channel_popwindow_normal);
            }
        }

        @Override
        public int getItemCount() {
            return channels == null ? 0 : channels.length;
        }
    }

    /**
     * Grid of media channels, five per row. The count is padded with blank cells to a multiple of
     * five. Example: 12 channels give extraCount 3 and 15 cells, where positions 12 to 14 show
     * nothing and ignore taps.
     */
    private class ChannelGridAdapter extends RecyclerView.Adapter<ChannelViewHolder> {
        private Channels[] channels;
        private int extraCount;

        public Channels [] getChannels() {
            return channels;
        }

        public void setChannels(Channels[] channelData) {
            if (channelData == null) {
                channels = null;
                extraCount = 0;
            } else {
                channels = new Channels[channelData.length];
                System.arraycopy(channelData, 0, channels, 0, channelData.length);
                if (channels.length % 5 > 0) {
                    extraCount = 5 - channels.length % 5;
                } else {
                    extraCount = 0;
                }
            }
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(LayoutRes.item_news_channel_channel, parent, false);
            // Each cell is a fifth of the screen width tall.
            view.getLayoutParams().height = (int) DisplayUtil.screenWidth(activity) / 5;
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, int position) {
            Channels channel = null;
            if (position < channels.length) {
                channel = channels[position];
            }

            if (channel == null) {
                holder.title.setVisibility(View.INVISIBLE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(URLDecoder.decode(channel.name));
            }


            // Row 0 draws a top line, and the row whose index equals channels.length / 5 draws a
            // bottom line; for 12 channels that is row 2. Other rows draw neither, and with a
            // single row the row-0 branch applies.
            int line = position / 5;
            if (line == 0) {
                holder.lineTop.setVisibility(View.VISIBLE);
                holder.lineBottom.setVisibility(View.INVISIBLE);
            } else if (line == channels.length / 5) {
                holder.lineTop.setVisibility(View.INVISIBLE);
                holder.lineBottom.setVisibility(View.VISIBLE);
            } else {
                holder.lineTop.setVisibility(View.INVISIBLE);
                holder.lineBottom.setVisibility(View.INVISIBLE);
            }

            if (channel == null) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.icon.setTag(null);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                // The channel id tag lets ChannelIconLoadTask check whether this recycled view
                // still shows the same channel when its download ends.
                holder.icon.setTag(channel.id);

                // A table version that sorts above the stored one triggers a download from
                // iconUrl; when nothing is stored, the default string is compared instead.
                // Otherwise the icon comes from the memory cache, and failing that from
                // files/NewsChannel/<id>.png.
                if  (channel.version.compareTo(prefs.getString(channel.id + "_version", "00000000000000")) > 0) {
                    ChannelIconLoadTask task = new ChannelIconLoadTask(holder.icon);
                    task.execute(channel.id, channel.version, channel.iconUrl);
                } else {
                    Bitmap bitmap = bitmapCache.get(channel.id);
                    if (bitmap == null) {

                        // A missing or unreadable file gives a null bitmap, which clears the icon
                        // and is not cached.
                        bitmap = BitmapFactory.decodeFile(activity.getFileStreamPath("NewsChannel") + "/" + channel.id + ".png");
                        holder.icon.setImageBitmap(bitmap);
                        if (bitmap != null) {
                            bitmapCache.put(channel.id, bitmap);
                        }
                    } else {
                        holder.icon.setImageBitmap(bitmap);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return  channels == null ? 0 : channels.length + extraCount;
        }
    }


    /**
     * Tapping a popup cell selects that page and closes both popups; pageChangeListener then loads
     * the page.
     */
    private class PopupItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView label;
        public PopupItemHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(IdRes2.text);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (viewPager != null) {
                viewPager.setCurrentItem(getAdapterPosition());
            }
            if (textPopup != null) {
                textPopup.dismiss();
            }
            if (videoPopup != null) {
                videoPopup.dismiss();
            }
        }
    }

    /**
     * A cell of the media grid. Tapping a real channel opens its NewsChannelSubCategory view and
     * reports the tap.
     */
    private class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView title;
        private View lineTop;
        private View lineBottom;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(0xFF111416);
            icon = itemView.findViewById(IdRes2.icon);
            title = (TextView) itemView.findViewById(IdRes2.text);

            title.setTextColor(0xFF82898C);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            lineTop = itemView.findViewById(IdRes2.line_top);
            lineBottom = itemView.findViewById(IdRes2.line_bottom);
            lineTop.getLayoutParams().height = DisplayUtil.dpToPx(activity, 1);
            lineBottom.getLayoutParams().height = DisplayUtil.dpToPx(activity, 2);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Padding cells beyond the channel array ignore taps.
            if (getAdapterPosition() >= channelAdapter.getChannels().length) return;
            Bundle config = new Bundle();
            Bundle data = new Bundle();
            config.putString("FunctionType", "EventManager");
            config.putString("FunctionEvent", "NewsChannelSubCategory");
            if (channelAdapter.getChannels() != null) {
                data.putParcelable("Channel", channelAdapter.getChannels()[getAdapterPosition()]);
                reportChannelClick(channelAdapter.getChannels()[getAdapterPosition()].id);
            }

            data.putInt("CompositeKey",compositeKey);

            config.putBundle("Config", data);

            mainHost.openEvent(config);
        }
    }

    /**
     * Copies the bundled NewsChannel/<id>.png asset into files/NewsChannel and records the
     * version, so the copy is not repeated on later starts. A FileNotFoundException, such as from
     * a missing asset, still records the version. Other IO errors leave it unrecorded, so a later
     * loadChannelTable tries again.
     */
    private class ChannelIconDownloadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String id = params[0];
            String version = params[1];

            try {
                InputStream inputStream = getContext().getAssets().open("NewsChannel/" + id + ".png");
                File dir = getContext().getFileStreamPath("NewsChannel");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(dir.getPath(), id + ".png");
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                byte buffer[] = new byte[1024];
                int dataSize = inputStream.read(buffer);
                while (dataSize != -1) {
                    fileOutputStream.write(buffer, 0, dataSize);
                    dataSize = inputStream.read(buffer);
                }

                fileOutputStream.close();
                inputStream.close();

                prefs.putString(id + "_version", version);
            } catch (FileNotFoundException e) {
                prefs.putString(id + "_version", version);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Downloads a channel icon from its URL off the main thread. It saves the icon as a PNG under
     * files/NewsChannel, records the version and caches the bitmap. Any exception makes the result
     * null.
     */
    private class ChannelIconLoadTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView iconView;
        private String channelId;
        private String version;

        public ChannelIconLoadTask(ImageView iconView) {
            this.iconView = iconView;
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            channelId = params[0];
            version = params[1];
            try {
                URL url = new URL(params[2]);

                InputStream in = url.openStream();
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

                File dir = getContext().getFileStreamPath("NewsChannel");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(dir.getPath(), channelId + ".png");
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                prefs.putString(channelId + "_version", version);

                bitmapCache.put(channelId, bitmap);
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Holders are recycled, so the bitmap is applied only if the view is still tagged with
            // this channel id. A null result from a failed download clears that icon.
            if (iconView.getTag() != null && channelId.equals(iconView.getTag())) {
                iconView.setImageBitmap(bitmap);
            }
            // Drops the view reference once the result has been applied.
            iconView = null;
        }
    }


    /**
     * Gesture listener for the composite list and its root. A double tap posts
     * NOTIFICATION_WINDOW_CHANGE carrying the FRAME argument; without FRAME the tap is consumed
     * and nothing is posted.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {

            String frame = args.getString("FRAME");

            if (frame == null) {
                return true;
            }

            Bundle config = new Bundle();
            config.putString("FRAME", frame);

            AppContext.observerBus.post(ObserverType.NOTIFICATION_WINDOW_CHANGE, config, null);
            return true;
        }

        /**
         * Returning true marks each event inside the double-tap sequence as handled.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    /**
     * Orders declarations ascending by their order field. Collections.sort is stable, so
     * declarations with equal orders keep their relative order.
     */
    private class DeclarationComparator implements Comparator<Declarations> {
        @Override
        public int compare(Declarations o1, Declarations o2) {
            return o1.order > o2.order ? 1 : (o1.order < o2.order ? -1 : 0);
        }
    }
}
