package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.ContentHost;
import com.drateto.function.FinanceNewsDetailFragment;
import com.drateto.function.IdRes2;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;
import com.pellaza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;

import app.banner.NewPortalChangeThemeFragment;
import app.banner.NewPortalMainPage;
import app.commonfunc.CommonFunctionsFragment2;
import app.commonfunc.CommonFunctionsFragment3;
import app.net.NetworkManager;
import app.vallavio.VallaVioSettingFragment;
import intent.ActionDispatcher;
import standin.StandInServers;

/**
 * From the launcher, logged in, on a phone's screen (360x780 dp): the portal ("Menu") with its bar, blocks and bottom
 * menu, and the pages it opens (the theme page, the more page, the settings, the accounts page) show what a user
 * reads and taps, with a size, where the user taps it; the bars they put in the activity's tool bar fill it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Phone.QUALIFIERS)
public class PortalOnAPhoneTest {
    private StandInServers servers;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(0, 0, 0, StandInServers.SERVER_LIST_PORT);
        activity = (AppCompatActivity) StartApp.launch();
        StartApp.settle();
        StandIn.login(activity);
        ActionDispatcher.dispatch(activity, "Menu", null, (IFunction) activity, null);
        StartApp.settle();
        Phone.draw(activity, "portal");
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().destroy();
        FreshProcess.reset();
        servers.stop();
    }

    /** The bar's icons, the trend block (tabs, gear, charts, function tiles), the common functions, the news and the bottom menu. */
    @Test
    public void thePortalShowsItsBarBlocksNewsAndBottomMenu() throws Exception {
        for (int id : new int[]{R.id.imageView_settings, R.id.imageView_smart_choose, R.id.imageView_service,
                R.id.imageView_message, R.id.iamgeView_mailCenter, R.id.tab_tw_stock, R.id.tab_fr_stock,
                R.id.tab_tw_futures, R.id.tab_fr_futures, R.id.tab_fund, R.id.ll_menu, R.id.ll_portfolio,
                R.id.ll_trade, R.id.ll_quotes, R.id.ll_accounts}) {
            Phone.assertShown(find(id), 40);
        }
        // the gear is as large as VallaVioFragment sizes it (25 of 480 px of the screen's width)
        Phone.assertShown(find(R.id.btn_setting), 18);
        Phone.assertShown(find(R.id.trend_diagram), 90);
        Phone.assertShown(((ViewGroup) find(R.id.fbs_trade_viewpager)).getChildAt(0).findViewById(R.id.item_fbs_func_view_frame), 56);
        Phone.assertShown(find(R.id.function_image), 30);
        Phone.assertShown(find(R.id.function_name), 12);

        View news = find(R.id.fragment_news);
        ((ScrollView) find(R.id.scrollView)).scrollTo(0, ((View) news.getParent()).getHeight());
        Phone.draw(activity, "portal-news");
        Phone.assertShown(news.findViewById(R.id.tab_news), 40);
        Phone.assertShown(news.findViewById(R.id.tab_announcement), 40);
        Phone.assertShown(news.findViewById(R.id.tv_more), 40);
        RecyclerView newsRows = (RecyclerView) ((ViewGroup) news.findViewById(R.id.news_viewpager)).getChildAt(0);
        assertEquals(3, newsRows.getChildCount());
        Phone.assertShown(newsRows.getChildAt(2).findViewById(R.id.tv_news_title), 12);

        news.findViewById(R.id.tab_announcement).performClick();
        StartApp.settle();
        assertTrue(news.findViewById(R.id.tab_announcement).isSelected());
    }

    /** 公告 shows the bulletins under it, though they come after the list was laid out. */
    @Test
    public void theBulletinsShowUnderTheirTab() throws Exception {
        View news = find(R.id.fragment_news);
        ((ScrollView) find(R.id.scrollView)).scrollTo(0, ((View) news.getParent()).getHeight());
        news.findViewById(R.id.tab_announcement).performClick();
        StartApp.settle();
        Phone.draw(activity, "portal-bulletins");
        RecyclerView bulletins = (RecyclerView) ((ViewGroup) news.findViewById(R.id.news_viewpager)).getChildAt(1);
        assertEquals(3, bulletins.getChildCount());
        Phone.assertShown(bulletins.getChildAt(2).findViewById(R.id.tv_bulletin_title), 12);
    }

    /** 自選群組一's three rows on the portal all show when scrolled to, their names sized as the columns. */
    @Test
    public void theOwnListsNamesAreSizedAsTheColumns() throws Exception {
        View list = find(R.id.fragment_portfolio);
        Rect place = new Rect();
        ((ViewGroup) find(R.id.scrollView)).offsetDescendantRectToMyCoords(list, place);
        find(R.id.scrollView).scrollTo(0, place.top);
        Phone.draw(activity, "portal-own-list");
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_name);
            Phone.assertShown(name, 12);
            assertEquals(((TextView) list.findViewById(R.id.tv_title_name)).getTextSize(), name.getTextSize(), 1);
        }
    }

    /** A news row opens its article (FinanceNewsDetail) under its title, the list's name in the bar. */
    @Test
    public void aNewsRowOpensItsArticleUnderItsTitle() throws Exception {
        View news = find(R.id.fragment_news);
        ((ScrollView) find(R.id.scrollView)).scrollTo(0, ((View) news.getParent()).getHeight());
        Phone.draw(activity, "portal-news");
        RecyclerView rows = (RecyclerView) ((ViewGroup) news.findViewById(R.id.news_viewpager)).getChildAt(0);
        Phone.assertShown(rows.getChildAt(1), 40);
        rows.getChildAt(1).performClick();
        StartApp.settle();
        assertTrue(String.valueOf(top()), top() instanceof FinanceNewsDetailFragment);
        Phone.draw(activity, "portal-news-item");
        DratetoTextView bar = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        assertEquals("最新新聞", String.valueOf(bar.getText()));
        ViewGroup page = (ViewGroup) ((ViewGroup) top().getView()).getChildAt(0);
        TextView title = (TextView) page.getChildAt(0);
        TextView article = (TextView) page.getChildAt(2);
        assertEquals("Hon Hai server orders lift fourth-quarter outlook", title.getText().toString());
        assertTrue(article.getText().toString().startsWith("Orders for AI servers lifted the group's outlook"));
        Phone.assertShown(title, 20);
        Phone.assertShown(article, 40);
        assertTrue(title.getBottom() <= article.getTop());
    }

    /**
     * The trend cards of the 證券, 期權 and 海期 tabs, each scrolled into the screen, show their default product's name and
     * price from the quote server, not its error.
     */
    @Test
    public void theTrendCardsShowTheTabsDefaultProducts() throws Exception {
        RecyclerView cards = (RecyclerView) find(R.id.rv_trend);
        String[][] tabs = {VallaVioSettingFragment.DEFAULT_TW_STOCK_CHARTS, VallaVioSettingFragment.DEFAULT_TW_FUTURES_CHARTS,
                VallaVioSettingFragment.DEFAULT_FR_FUTURES_CHARTS};
        int[] tabIds = {R.id.tab_tw_stock, R.id.tab_tw_futures, R.id.tab_fr_futures};
        for (int t = 0; t < tabs.length; t++) {
            tap(tabIds[t], 40);
            for (int i = 0; i < tabs[t].length; i++) {
                cards.scrollToPosition(i);
                Phone.draw(activity, "trend-" + tabs[t][i]);
                View card = cards.findViewHolderForAdapterPosition(i).itemView;
                TextView name = card.findViewById(R.id.tv_stock_name);
                TextView error = card.findViewById(R.id.error_msg);
                assertTrue(tabs[t][i], ContentHost.await(() -> name.length() > 0 || error.isShown()));
                assertFalse(error.getText().toString(), error.isShown());
                assertEquals(servers.market.stock(tabs[t][i]).get("name"), name.getText().toString());
                Phone.assertShown(name, 12);
                Phone.assertShown(card.findViewById(R.id.tv_stock_price), 12);
            }
        }
    }

    /** A trend card drawn once with its data shows its intraday line across its chart, not at the chart's top left. */
    @Test
    public void aTrendCardShowsItsLineFromItsFirstDrawing() throws Exception {
        RecyclerView cards = (RecyclerView) find(R.id.rv_trend);
        int last = VallaVioSettingFragment.DEFAULT_TW_STOCK_CHARTS.length - 1;
        cards.scrollToPosition(last);
        Phone.draw(activity, "trend-last");
        View chart = cards.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.diagram);
        Bitmap picture = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        Path line = new Path();
        // drawn until its data has come: the first drawing with a line is the card's first with its data
        assertTrue(ContentHost.await(() -> {
            chart.draw(new Canvas(picture) {
                @Override
                public void drawPath(Path path, Paint paint) {
                    line.addPath(path);
                    super.drawPath(path, paint);
                }
            });
            return !line.isEmpty();
        }));
        RectF seen = new RectF();
        line.computeBounds(seen, true);
        assertTrue(seen + " in " + chart.getWidth() + "x" + chart.getHeight(),
                new RectF(0, 0, chart.getWidth(), chart.getHeight()).contains(seen) && seen.width() >= chart.getWidth() - 1 && seen.height() > 0);
    }

    /** A trend card fills the area between its intraday line and its middle line with its gradient. */
    @Test
    public void aTrendCardFillsTheAreaOfItsLine() throws Exception {
        View chart = ((RecyclerView) find(R.id.rv_trend)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.diagram);
        Bitmap picture = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        Path line = new Path(), area = new Path();
        assertTrue(ContentHost.await(() -> {
            chart.draw(new Canvas(picture) {
                @Override
                public void drawPath(Path path, Paint paint) {
                    (paint.getStyle() == Paint.Style.FILL && paint.getShader() != null ? area : line).addPath(path);
                    super.drawPath(path, paint);
                }
            });
            return !line.isEmpty();
        }));
        RectF filled = new RectF();
        area.computeBounds(filled, true);
        assertTrue(filled.toString(), filled.width() > 0 && filled.height() > 0);
    }

    /** The portal's bar takes the tool bar's whole width: no strip of the tool bar at its left. */
    @Test
    public void thePortalsBarFillsTheToolBar() {
        Rect seen = new Rect();
        assertTrue(activity.getSupportActionBar().getCustomView().getGlobalVisibleRect(seen));
        assertEquals(0, seen.left);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, seen.right);
    }

    /** The light theme saved on the theme page: the portal shows its own bottom menu alone, not the host's under it. */
    @Test
    public void theLightThemeSavedLeavesThePortalOneBottomMenu() throws Exception {
        tap(R.id.imageView_settings, 40);
        ((CheckBox) find(R.id.radio_light)).setChecked(true);
        tap(R.id.save, 40);
        assertTrue(top() instanceof NewPortalMainPage);
        Phone.draw(activity, "theme-saved");
        assertEquals(1, shown(activity.getWindow().getDecorView(), R.id.ll_menu));
    }

    /** The bottom menu's 帳務 opens the accounts page under a bar of its own: its title and 返回, not the portal's icons. */
    @Test
    public void theAccountsPageShowsItsOwnBar() throws Exception {
        tap(R.id.ll_trade, 40);
        Phone.draw(activity, "accounts");
        View bar = activity.getSupportActionBar().getCustomView();
        assertNull(bar.findViewById(R.id.imageView_settings));
        TextView title = bar.findViewWithTag("Text");
        assertEquals("帳務", title.getText().toString());
        Phone.assertShown(title, 16);
        Phone.assertShown(bar.findViewWithTag("BtnLeft"), 40);
    }

    /**
     * The common functions' gear opens their settings, whose bar shows 取消 and 儲存 whole, 14 dp tall as the code sets
     * them, readable on their buttons.
     */
    @Test
    public void theCommonFunctionSettingsBarShowsItsButtonsWhole() throws Exception {
        tap(R.id.btn_common_setting, 18);
        assertTrue(top() instanceof CommonFunctionsFragment2);
        Phone.draw(activity, "common-settings");
        for (int id : new int[]{R.id.actionbar_left, R.id.actionbar_right}) {
            Button button = (Button) find(id);
            Phone.assertShown(button, 40);
            Phone.assertReadable(button, Phone.behind(button));
            assertEquals(14 * button.getResources().getDisplayMetrics().density, button.getTextSize(), 1);
            assertTrue(button.getText() + " cut", button.getPaint().measureText(button.getText().toString())
                    <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
        }
    }

    /** The settings icon opens the theme page: its two tabs and the choices of each, and its back and save buttons. */
    @Test
    public void theThemePageShowsItsTabsAndChoices() throws Exception {
        tap(R.id.imageView_settings, 40);
        assertTrue(top() instanceof NewPortalChangeThemeFragment);
        Phone.draw(activity, "theme");
        for (int id : new int[]{R.id.back, R.id.save, R.id.tv_new, R.id.tv_old, R.id.radio_light, R.id.radio_dark}) {
            Phone.assertShown(find(id), 40);
        }
        Phone.assertShown(find(R.id.iv_light), 100);

        tap(R.id.tv_old, 40);
        tap(R.id.radio_old, 40);
        assertTrue(((CheckBox) find(R.id.radio_old)).isChecked());
        Phone.assertShown(find(R.id.iv_old), 100);
    }

    /** The common functions' 更多 opens the more page, whose tiles show their icon and name a row after another. */
    @Test
    public void theMorePageShowsItsTiles() throws Exception {
        tap(R.id.tv_more, 40);
        assertTrue(top() instanceof CommonFunctionsFragment3);
        Phone.draw(activity, "more");
        RecyclerView tiles = (RecyclerView) find(R.id.rv_list_more);
        View first = tiles.getChildAt(0);
        View below = tiles.getChildAt(4);
        Phone.assertShown(first.findViewById(R.id.fbs_common_func_item_icon_circle_background), 40);
        Phone.assertShown(first.findViewById(R.id.function_name), 12);
        // the bar's "<" at the 14 dp the page sets
        assertEquals(14 * first.getResources().getDisplayMetrics().density, ((Button) find(R.id.actionbar_left)).getTextSize(), 1);
        // the next row starts where a tile ends: no empty band between the rows
        assertEquals(first.getBottom(), below.getTop());
        Phone.assertShown(below.findViewById(R.id.fbs_common_func_item_icon_circle_background), 40);
    }

    /** The bottom menu's 設定 opens the settings, whose switches show and turn at a tap. */
    @Test
    public void theSettingsSwitchesShowAndTurn() throws Exception {
        tap(R.id.ll_accounts, 40);
        Phone.draw(activity, "settings");
        SwitchButton screenOn = (SwitchButton) find(R.id.switch_layout).getParent().getParent();
        View on = screenOn.findViewById(R.id.on_layout);
        Phone.assertShown(on, 32);
        on.performClick();
        Phone.draw(activity, "settings-off");
        Phone.assertShown(screenOn.findViewById(R.id.off_layout), 32);
        assertEquals(View.GONE, on.getVisibility());
    }

    /** How many views of the id show on the screen, with a size. */
    private static int shown(View view, int id) {
        int count = view.getId() == id && view.isShown() && view.getHeight() > 0 ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += shown(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return count;
    }

    private View find(int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " missing", view != null);
        return view;
    }

    /** Taps the view where it shows on the screen, at least minDp large. */
    private void tap(int id, int minDp) throws Exception {
        Phone.draw(activity, "before-" + activity.getResources().getResourceEntryName(id));
        View view = find(id);
        Phone.assertShown(view, minDp);
        view.performClick();
        StartApp.settle();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
