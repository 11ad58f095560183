/*
 * Robolectric tests of three rules the content screens depend on: how PermissionHelper reports one
 * permission across repeated requests, which child page InstitutionalInvestorsFragment shows for
 * an item's market type, and how UrlWebViewClient separates web links from dratetoapp links. Each
 * test builds its own ContentHost. Listener callbacks are recorded as strings in a list, so one
 * assertEquals on that list checks both which callbacks fired and in what order.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.dividend.CompanyTabFragment;
import app.dividend.CorpBuySellFragment;
import app.dividend.InstitutionalInvestorsFragment;
import intent.PermissionHelper;

/** The rules the content screens rest on: permission states, the page a stock's market gets, the message pages' links. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    @Test
    public void aPermissionIsAskedOnceThenTakenAsRefusedUntilGranted() {
        ContentHost host = new ContentHost();
        List<String> said = new ArrayList<>();
        // Each callback appends a fixed word, so the final list is the sequence of outcomes the
        // helper reported; "rationale" never appears in the expected list, so onRationaleNeeded
        // must not fire on any of the three calls.
        PermissionHelper.PermissionResultListener listener = new PermissionHelper.PermissionResultListener() {
            public void onGranted() {
                said.add("granted");
            }

            public void onRationaleNeeded() {
                said.add("rationale");
            }

            public void onRequestNeeded() {
                said.add("request");
            }

            public void onDenied() {
                said.add("denied");
            }
        };
        PermissionHelper helper = new PermissionHelper(host.activity);
        // The first request for a permission that was never granted is expected to report
        // onRequestNeeded. The identical second request, still ungranted, is expected to report
        // onDenied instead of asking again.
        helper.request(Manifest.permission.CALL_PHONE, listener);
        helper.request(Manifest.permission.CALL_PHONE, listener);
        // Granting through Robolectric's application shadow changes what the permission check
        // returns, so the third request is expected to report onGranted.
        Shadows.shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        helper.request(Manifest.permission.CALL_PHONE, listener);
        assertEquals(List.of("request", "denied", "granted"), said);
    }

    @Test
    public void theInvestorsPageFitsTheStocksMarket() {
        ContentHost host = new ContentHost();
        // The page opens with an empty Bundle; its stock arrives afterwards through setItem.
        InstitutionalInvestorsFragment page = host.open(new InstitutionalInvestorsFragment(), "InstitutionalInvestors", new Bundle());
        STKItem listed = new STKItem();
        listed.code = "2330";
        // With marketType "01", setItem is expected to show CorpBuySellFragment and pass the
        // item's code to it as the "stkID" argument.
        listed.marketType = "01";
        page.setItem(listed);
        // Idling the main looper lets any transaction posted by setItem run before the child
        // fragment list is read.
        ShadowLooper.idleMainLooper();
        Fragment shown = page.getChildFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof CorpBuySellFragment);
        assertEquals("2330", shown.getArguments().getString("stkID"));

        STKItem index = new STKItem();
        index.code = "0000";
        index.marketType = "05";
        // A second setItem on the same page swaps the child. Index 0 is read again and is expected
        // to hold a CompanyTabFragment for marketType "05".
        page.setItem(index);
        ShadowLooper.idleMainLooper();
        assertTrue(page.getChildFragmentManager().getFragments().get(0) instanceof CompanyTabFragment);
    }

    @Test
    public void aMessagePagesLinksGoToThePageAndWebLinksLoad() {
        ContentHost host = new ContentHost();
        List<String> said = new ArrayList<>();
        UrlWebViewClient client = new UrlWebViewClient(host.activity, host.host, new java.util.Properties());
        client.setActionListener(new UrlWebViewClient.UrlActionListener() {
            public void openPage(String screenName, Bundle params) {
                said.add(screenName + " " + params.getString("Act"));
            }

            public String getPageTitle(int screenIndex) {
                return "title " + screenIndex;
            }

            public void onItemReady(STKItem item) {
                said.add("item " + item.code);
            }

            public void onTitleResult(String[] info, String title) {
                said.add(title + " " + info[3]);
            }
        });
        WebView view = new WebView(host.activity);
        // An https URL returns false, so the WebView loads it itself and no callback is recorded.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.org/notice.html"));
        // A page link is handled (true) and reported through openPage with its name value and its
        // Act parameter, which records "PersonalMessageList 2".
        assertTrue(client.shouldOverrideUrlLoading(view, "dratetoapp://page?name=PersonalMessageList&Act=2"));
        // The expected record "title 7 free;page.html" means the info field 7 reaches
        // getPageTitle, which returns "title 7". It also means info[3] holds the rest of the
        // value, "free;page.html", with its semicolon kept.
        assertTrue(client.shouldOverrideUrlLoading(view, "dratetoapp://link?info=Notice;2;7;free;page.html"));
        assertEquals(List.of("PersonalMessageList 2", "title 7 free;page.html"), said);
    }
}
