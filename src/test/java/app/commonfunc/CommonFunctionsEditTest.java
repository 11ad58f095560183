package app.commonfunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.ContentHost;
import com.drateto.function.IdRes2;
import com.pellaza.MyDrateto;
import com.pellaza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.hybrid.PostWebViewFragment;
import intent.ActionDispatcher;
import start.FreshProcess;
import start.StandIn;
import storage.PreferenceStore;

/**
 * The common-functions settings, from the portal's grid (its settings button, FBSCommonFunctions): a
 * function picked from the catalogue joins the shown page, saving stores each page's functions, and
 * the portal's grid shows them. The grid's more page (FBSCommonMore) names every function.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsEditTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P", "p");
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void aPickedFunctionIsSavedOnTheShownPageAndTheGridShowsIt() throws Exception {
        MyDrateto main = portal();
        grid(main).getView().findViewById(R.id.btn_common_setting).performClick();
        assertTrue(ContentHost.await(() -> top(main) instanceof CommonFunctionsFragment2 && top(main).getView() != null));
        View editor = top(main).getView();

        // the third page is shown; 自選報價 (MENU_I3) is on no page yet
        ((ViewPager) editor.findViewById(R.id.comprehensive_view_page_up)).setCurrentItem(2);
        RecyclerView catalogue = editor.findViewById(R.id.recyclerview_list);
        catalogue.measure(0, 0);
        catalogue.layout(0, 0, 1080, 10000);
        int quotes = java.util.Arrays.asList(new CommonFunctionsMenu().getMenuIds()).indexOf("MENU_I3");
        catalogue.findViewHolderForAdapterPosition(quotes).itemView.performClick();

        main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        PreferenceStore prefs = new PreferenceStore(main);
        prefs.load();
        CommonFunctionsMenu menu = new CommonFunctionsMenu();
        assertEquals(String.join(",", menu.getMenuGroupThree()) + ",MENU_I3", String.join(",", prefs.getString(menu.getTag3(), null).split(",")));
        assertEquals(String.join(",", menu.getMenuGroupOne()), String.join(",", prefs.getString(menu.getTag1(), null).split(",")));

        // back on the portal, the grid's third page shows it
        assertTrue(ContentHost.await(() -> grid(main) != null && grid(main).getView() != null));
        ViewPager pages = grid(main).getView().findViewById(R.id.fbs_common_viewpager);
        pages.setCurrentItem(2);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            pages.getChildAt(i).layout(0, 0, 1080, 600);
            shown.addAll(ContentHost.texts(pages.getChildAt(i)));
        }
        assertTrue(shown.toString(), shown.contains("自選報價"));
    }

    /** 還原預設 puts each page's own functions back: the second page starts with 借券專區出借/借入 (MENU_FBS_LEND). */
    @Test
    public void restoringTheDefaultsPutsTheLendingFunctionBackOnPageTwo() throws Exception {
        MyDrateto main = portal();
        grid(main).getView().findViewById(R.id.btn_common_setting).performClick();
        assertTrue(ContentHost.await(() -> top(main) instanceof CommonFunctionsFragment2 && top(main).getView() != null));
        CommonFunctionsFragment2 editor = (CommonFunctionsFragment2) top(main);
        editor.getView().findViewById(R.id.btn_common_default).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        RecyclerView pageTwo = editor.pageViews.get(1);
        pageTwo.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pageTwo.layout(0, 0, 1080, 600);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String text : ContentHost.texts(pageTwo)) {
            names.add(text.replace("\n", ""));
        }
        assertEquals(names.toString(), "借券專區出借/借入", names.get(0));
    }

    @Test
    public void theMorePageNamesEveryFunction() throws Exception {
        RecyclerView tiles = morePageTiles();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String text : ContentHost.texts(tiles)) {
            names.add(text.replace("\n", ""));
        }
        assertEquals(java.util.Arrays.asList(new CommonFunctionsMenu().getMenuTitles()), names);
    }

    /** The portal's more page (its tv_more button), laid out: its tiles. */
    private RecyclerView morePageTiles() throws Exception {
        MyDrateto main = portal();
        grid(main).getView().findViewById(R.id.tv_more).performClick();
        assertTrue(ContentHost.await(() -> top(main) instanceof CommonFunctionsFragment3 && top(main).getView() != null));
        RecyclerView tiles = top(main).getView().findViewById(R.id.rv_list_more);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 10000);
        return tiles;
    }

    /** A tile of the more page that nothing opens (自選報價, MENU_I3) tells the user the function is not supported. */
    @Test
    public void aMorePageTileNothingOpensSaysSo() throws Exception {
        tap("MENU_I3");
        assertEquals("此商品不支援此功能", ShadowToast.getTextOfLatestToast());
    }

    /**
     * 應收在途借款 (MENU_FBS_TAZ) sends the "@W7021" command of the login's answer; after its answer, the account's loan
     * agreements all signed (SIGN_STATE 0), its page opens for the user's stock account, posted that account.
     */
    @Test
    public void theInTransitLoanTileSendsItsCommandAndOpensItsPage() throws Exception {
        MyDrateto main = tap("MENU_FBS_TAZ");
        assertTrue(ContentHost.await(() -> top(main) instanceof PostWebViewFragment));
        assertEquals("應收在途借款", top(main).getArguments().getString("TITLE"));
        assertEquals("[9801, 9801234567]", java.util.Arrays.toString(top(main).getArguments().getStringArray("TAZ_ACC")));
        PostWebViewFragment page = (PostWebViewFragment) top(main);
        assertEquals("http://127.0.0.1:18080/Service/FBSTAZ", page.getUrl());
        assertEquals("9801-9801234567", postedData(page).getString("account"));
    }

    /** 出借/擔保/限制賣出股票 (FBSBlockST) posts the user's first stock account, which MyDrateto hands the page. */
    @Test
    public void theBlockedStockPagePostsItsAccount() throws Exception {
        MyDrateto main = portal();
        main.openFunction("FBSBlockST");
        assertTrue(ContentHost.await(() -> top(main) instanceof PostWebViewFragment));
        assertEquals("9801-9801234567", postedData((PostWebViewFragment) top(main)).getJSONObject("extra").getString("account"));
    }

    /** The post's data as PostDataBuilder encrypts it: AES with the cipher key's first part upper-cased, IV the second. */
    private static org.json.JSONObject postedData(PostWebViewFragment page) throws Exception {
        crypto.KeyHelper keys = new crypto.KeyHelper();
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(keys.getIv().toUpperCase().getBytes(), "AES"),
                new javax.crypto.spec.IvParameterSpec(keys.getKey().toUpperCase().getBytes()));
        String data = java.net.URLDecoder.decode(page.getPostData().substring(page.getPostData().indexOf("&data=") + 6), "UTF-8");
        return new org.json.JSONObject(new String(aes.doFinal(android.util.Base64.decode(data, 0)), "UTF-8"));
    }

    /** 範例說趨勢 (MENU_FBS_TREND) sends "@QRYWEB_C"; the web page at the address its answer gives opens (ShowTradeWebUrl). */
    @Test
    public void theTrendTileOpensTheAddressItsWebQueryAnswers() throws Exception {
        MyDrateto main = tap("MENU_FBS_TREND");
        assertTrue(ContentHost.await(() -> top(main) != null && "ShowTradeWebUrl".equals(top(main).getTag()) && top(main).getView() != null));
        assertEquals("http://127.0.0.1:18080/trend?USER=A123456789&ACCOUNT=9801234567",
                org.robolectric.Shadows.shadowOf(ContentHost.webView(top(main).getView())).getLastLoadedUrl());
    }

    /** ETF (MENU_FBS_ETF, "%SUB3") lists the items of the login's account sub menu SUB3. */
    @Test
    public void theEtfTileListsItsSubMenu() throws Exception {
        tap("MENU_FBS_ETF");
        android.widget.ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals("ETF positions,ETF orders", items.getItem(0) + "," + items.getItem(1));
    }

    /** Taps the more page's tile of a menu id; the activity. */
    private MyDrateto tap(String id) throws Exception {
        RecyclerView tiles = morePageTiles();
        tiles.findViewHolderForAdapterPosition(java.util.Arrays.asList(new CommonFunctionsMenu().getMenuIds()).indexOf(id)).itemView.performClick();
        return (MyDrateto) tiles.getContext();
    }

    /** The launcher's activity, logged in, showing the portal (Menu). */
    private static MyDrateto portal() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        StandIn.login(main);
        ActionDispatcher.dispatch(main, "Menu", null, main, null);
        assertTrue(ContentHost.await(() -> grid(main) != null && grid(main).getView() != null));
        return main;
    }

    private static Fragment top(MyDrateto main) {
        return main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }

    /** The common-functions grid of the portal the content frame shows. */
    private static Fragment grid(MyDrateto main) {
        Fragment portal = top(main);
        return portal == null || portal.getView() == null ? null
                : portal.getChildFragmentManager().findFragmentById(R.id.fragment_common_features);
    }
}
