package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.fondation.FondationEditFragment;
import com.drateto.function.fondation.FundQueryFragment;
import com.drateto.function.news.NewsChannelEditSubscribe;
import com.drateto.function.news.NewsChannelFragment;
import com.drateto.function.news.StockNewsDetailV2;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.google.android.material.tabs.TabLayout;
import com.pellaza.MyDrateto;
import com.pellaza.R;
import com.pellaza.SecuritiesNotificationFragment;

import java.nio.file.Paths;

import intent.ActionDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.net.NetworkManager;
import app.plugin.ServiceLocator;
import standin.StandInServers;
import start.FreshProcess;
import start.Phone;
import start.StandIn;
import storage.PreferenceStore;

/**
 * The content screens on a phone's screen (360x780 dp), from the launcher's routes with the stand-in servers: what
 * they show and what a user taps has a size there (news, a news item, the subscriptions' editor, the funds, a personal
 * message and the official account's notification, the chips' pages), and 最新公告 opens the page the server list names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Phone.QUALIFIERS)
public class ContentOnAPhoneFromLauncherTest {
    private StandIn standIn;
    private StandInServers servers;

    @After
    public void tearDown() {
        if (standIn != null) {
            standIn.stop();
        }
        if (servers != null) {
            NetworkManager.getInstance().destroy();
            servers.stop();
        }
        FreshProcess.reset();
    }

    /** The news channel's categories, tab picker and search, its picker, and a news item's related stock and text size. */
    @Test
    public void theNewsChannelAndANewsItemShowWhatTheyBind() throws Exception {
        MyDrateto host = connectedLauncher("S", "RDXQueryPush");
        View channel = open(host, "NewsFrame", NewsChannelFragment.class);
        assertTrue(drawnWhen(host, "news", () -> ContentHost.texts(channel).contains("MediaTek unveils new flagship mobile chip")));
        for (int id : new int[] {IdRes2.category_mtk, IdRes2.category_video, IdRes2.category_channel, IdRes2.bg_expand}) {
            Phone.assertShown(channel.findViewById(id), 40);
        }
        TextView search = host.getSupportActionBar().getCustomView().findViewById(IdRes2.search);
        Phone.assertShown(search, 40);
        assertEquals("搜尋", search.getText().toString());
        View back = host.getSupportActionBar().getCustomView().findViewById(IdRes2.back);
        Phone.assertReadable(back, Phone.behind(back));

        // the tab picker: its tabs' names, the declarations' button and close
        channel.findViewById(IdRes2.bg_expand).performClick();
        PopupWindow picker = laidOutPopup(host);
        assertTrue(ContentHost.texts(picker.getContentView()).containsAll(java.util.Arrays.asList("台股", "自選股", "聲明")));
        picker.dismiss();

        // a news item: its related stock's row (name and price) and the text size popup
        RecyclerView list = channel.findViewWithTag("position0").findViewById(IdRes2.recycler_view);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(ContentHost.await(() -> shown(host) instanceof StockNewsDetailV2 && shown(host).getView() != null));
        View item = shown(host).getView();
        item.findViewById(IdRes2.stock).performClick();
        assertTrue(drawnWhen(host, "news-item", () -> item.findViewById(R.id.price) != null));
        Phone.assertShown(item.findViewById(R.id.name), 24);
        Phone.assertShown(item.findViewById(R.id.price), 24);
        host.getSupportActionBar().getCustomView().findViewById(IdRes2.font).performClick();
        assertTrue(ContentHost.texts(laidOutPopup(host).getContentView()).containsAll(java.util.Arrays.asList("A-", "A+")));
    }

    /** The subscriptions' editor: the select-all row and the stocks' names beside their marks. */
    @Test
    public void theSubscriptionsEditorShowsItsStocks() throws Exception {
        MyDrateto host = connectedLauncher("RDXQueryPush");
        host.getCustomStockSource().saveData(host, "1", "1:2330,2317@2:2454@name1:Chips@name2:Phones", null);
        View channel = open(host, "NewsFrame", NewsChannelFragment.class);
        assertTrue(ContentHost.await(() -> ContentHost.texts(channel).contains("自選股")));
        ((TabLayout) channel.findViewById(IdRes2.tab)).getTabAt(1).view.performClick();
        host.getSupportActionBar().getCustomView().findViewById(IdRes2.edit).performClick();
        assertTrue(ContentHost.await(() -> shown(host) instanceof NewsChannelEditSubscribe && shown(host).getView() != null));
        View page = shown(host).getView();
        assertTrue(drawnWhen(host, "news-subscriptions", () -> ContentHost.texts(page).containsAll(java.util.Arrays.asList("全選(2)", "2330", "2317"))));
        Phone.assertShown(page.findViewById(R.id.click_select_all), 40);
        Phone.assertShown(page.findViewById(R.id.icon_select_all), 24);
        Phone.assertShown(page.findViewById(R.id.text_name), 24);
        Phone.assertShown(host.getSupportActionBar().getCustomView().findViewById(IdRes2.info), 24);
    }

    /** The user's funds' editor (names, marks, handles, add and delete with their words) and the fund search's rows. */
    @Test
    public void theFundScreensShowWhatTheyBind() throws Exception {
        MyDrateto host = connectedLauncher("S", "P", "p");
        StandIn.login(host);
        PreferenceStore store = new PreferenceStore(host);
        store.load();
        store.putString(ServiceLocator.pluginApi.getUserId() + "_FondationList", "F001,F002");
        View editor = open(host, "FondationListEdit", FondationEditFragment.class);
        assertTrue(drawnWhen(host, "funds-editor", () -> ContentHost.texts(editor).contains("Asia Bond Fund")));
        assertTrue(ContentHost.texts(editor).containsAll(java.util.Arrays.asList("選取", "基金名稱", "排序", "新增", "刪除")));
        Phone.assertShown(editor.findViewById(R.id.fondationName), 24);
        Phone.assertShown(editor.findViewById(R.id.drawImg), 18);
        RecyclerView funds = editor.findViewById(R.id.recyclerView);
        View buttons = funds.getChildAt(funds.getChildCount() - 1);
        Phone.assertShown(buttons.findViewById(R.id.btn_add), 24);
        Phone.assertShown(buttons.findViewById(R.id.btn_delete), 24);

        View search = open(host, "FondationQuery", FundQueryFragment.class);
        AbsListView conditions = search.findViewById(R.id.listview);
        assertTrue(drawnWhen(host, "funds-search", () -> conditions.getChildCount() == 4));
        Phone.assertShown(search.findViewById(R.id.left_bt), 40);
        assertTrue(conditions.getChildAt(0).getHeight() >= 40 * host.getResources().getDisplayMetrics().density);
    }

    /** A personal message's notice and settings row, and the official account's notification with its texts. */
    @Test
    public void aPersonalMessageAndTheOfficialAccountsNotificationShowTheirTexts() throws Exception {
        MyDrateto host = connectedLauncher("S");
        Bundle config = new Bundle();
        config.putString("Act", "1");
        config.putString("Sn", "M20261215001");
        View message = open(host, "PersonalMessageDetail", config, PersonalMessageDetailFragment.class);
        Phone.draw(host, "personal-message");
        View title = host.getSupportActionBar().getCustomView().findViewById(IdRes2.actionbar_title);
        Phone.assertReadable(title, Phone.behind(title));
        Phone.assertShown(message.findViewById(IdRes2.notification_patent_text), 12);
        Phone.assertShown(message.findViewById(IdRes2.notification_setting_text), 24);
        Phone.assertShown(message.findViewById(IdRes2.notification_setting), 48);

        Bundle push = new Bundle();
        push.putString("EventType", "OfficialAccountNotification");
        push.putString("Message", "Dividend credited");
        push.putString("Time", "12/15 09:30");
        host.dispatchEvent(push);
        Notification notification = shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(49);
        FrameLayout shade = new FrameLayout(host.getApplicationContext());
        View shown = notification.contentView.apply(host.getApplicationContext(), shade);
        assertEquals(java.util.Arrays.asList("官方帳號", "12/15 09:30", "Dividend credited"), ContentHost.texts(shown));
    }

    /** The brokers' rows of a stock's chips page stand under their columns' titles; an index's investors' tabs read. */
    @Test
    public void theBrokersRowsStandUnderTheirColumnsAndTheInvestorsTabsRead() throws Exception {
        MyDrateto host = connectedLauncher("S");
        STKItem item = new STKItem();
        item.code = "2330";
        item.marketType = "01";
        Bundle config = new Bundle();
        config.putString("stkID", "2330");
        config.putParcelable("stkItem", item);
        config.putBoolean("isSeeMore", true);
        View page = open(host, "NewStockDetail_NativeSpBroker", config, app.dividend.BrokersEntryExitFragment.class);
        assertTrue(drawnWhen(host, "chips-brokers", () -> ContentHost.texts(page).contains("Drateto Securities")));
        AbsListView buyers = page.findViewById(IdView.net_buy_listview);
        for (int[] column : new int[][] {{IdView.net_buy_buy, IdView.item_buy}, {IdView.net_buy_net, IdView.item_net}}) {
            assertEquals(page.findViewById(column[0]).getLeft(), buyers.getChildAt(0).findViewById(column[1]).getLeft());
        }

        // an index's investors (its market has no buy/sell table): 買賣超 (chosen) and 持股
        Bundle index = new Bundle(config);
        STKItem indexItem = new STKItem();
        indexItem.code = "0000";
        indexItem.marketType = "05";
        index.putString("stkID", "0000");
        index.putParcelable("stkItem", indexItem);
        View investors = open(host, "NewStockDetail_NativeSpCorp", index, app.dividend.InstitutionalInvestorsFragment.class);
        assertTrue(drawnWhen(host, "chips-investors", () -> ContentHost.texts(investors).contains("2026/12/12")));
        ViewGroup tabs = investors.findViewById(IdRes2.tab_layout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            Phone.assertReadable(tabs.getChildAt(i), Phone.behind(tabs.getChildAt(i)));
        }
    }

    /** 最新公告 (MENU_ANNOUNCE) opens the announcements' page the server list names (AnnounceUrl); a web page's title reads. */
    @Test
    public void theAnnouncementsOpenThePageTheServerListNames() throws Exception {
        FreshProcess.reset();
        ContentHost.dropViewModelFactory();
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(0, 0, 0, StandInServers.SERVER_LIST_PORT);
        MyDrateto host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // the start applies the server list and opens the login page; the menu's entries follow the login
        assertTrue(ContentHost.await(() -> shown(host) != null && "CustomTpLogin".equals(shown(host).getTag())));
        StandIn.login(host);
        assertTrue(ContentHost.await(() -> shown(host) != null && "MENU".equals(shown(host).getTag())));
        ActionDispatcher.dispatch(host, "MENU_ANNOUNCE", null, (IFunction) host, null);
        assertTrue(ContentHost.await(() -> shown(host) instanceof SecuritiesNotificationFragment && shown(host).getView() != null));
        assertEquals("http://127.0.0.1:18080/Announce", shadowOf(ContentHost.webView(shown(host).getView())).getLastLoadedUrl());

        // the web pages' bar: its title reads, as a channel page (雲端智慧) writes it in white
        ActionDispatcher.dispatch(host, "BUTTOM_CHANNEL_SMARTORDER", null, (IFunction) host, null);
        assertTrue(ContentHost.await(() -> shown(host) instanceof com.pellaza.FbsChannelWebFragment && shown(host).getView() != null));
        Phone.draw(host, "channel");
        TextView title = host.getSupportActionBar().getCustomView().findViewWithTag("Text");
        assertEquals("雲端智慧", title.getText().toString());
        Phone.assertReadable(title, Phone.behind(title));
    }

    /** Lays the window out on the phone's screen and draws it until the condition holds. */
    private static boolean drawnWhen(MyDrateto host, String name, java.util.function.BooleanSupplier condition) throws InterruptedException {
        return ContentHost.await(() -> {
            try {
                Phone.draw(host, name);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return condition.getAsBoolean();
        });
    }

    /** The popup last shown, laid out on the phone's width at its own height. */
    private static PopupWindow laidOutPopup(MyDrateto host) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        int width = host.getResources().getDisplayMetrics().widthPixels;
        content.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth() > 0 ? popup.getWidth() : width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(popup.getHeight(), View.MeasureSpec.EXACTLY));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return popup;
    }

    /** The launcher's activity, connected to the named stand-in servers. */
    private MyDrateto connectedLauncher(String... names) throws Exception {
        FreshProcess.reset();
        ContentHost.dropViewModelFactory();
        standIn = StandIn.connect(names);
        return Robolectric.buildActivity(MyDrateto.class).setup().get();
    }

    private static View open(MyDrateto host, String event, Class<? extends Fragment> screen) throws InterruptedException {
        return open(host, event, new Bundle(), screen);
    }

    /** Opens a function by its page bundle, as the menus do; the view of its screen once shown. */
    private static View open(MyDrateto host, String event, Bundle config, Class<? extends Fragment> screen) throws InterruptedException {
        Bundle page = new Bundle();
        page.putString("FunctionType", "EventManager");
        page.putString("FunctionEvent", event);
        page.putBundle("Config", config);
        host.onSaveArgs(page);
        assertTrue(event, ContentHost.await(() -> screen.isInstance(shown(host)) && shown(host).getView() != null));
        return shown(host).getView();
    }

    private static Fragment shown(MyDrateto host) {
        return host.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
