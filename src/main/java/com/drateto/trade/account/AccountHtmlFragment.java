package com.drateto.trade.account;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drateto.securities.object.AccountsObject;
import com.drateto.widget.DratetoWebView;

/**
 * An account page that shows the trading server's HTML answer (AccountsObject.getHtmlData) in a web
 * view, styled by the answer's style sheet (ACCOUNTS.css, or CSSPREFIX.css) from the files directory.
 */
public class AccountHtmlFragment extends BaseTradeFragment {
    protected AccountsObject accountsObject;
    protected String title;
    protected ViewGroup rootView;
    protected DratetoWebView webView;
    protected LinearLayout.LayoutParams contentParams;
    /** The answer's extra data, kept for the page's scripts. */
    protected String extraData;

    /** The page's head and the opening of its body: UTF-8, the device width, the answer's style sheet. */
    protected String getHtmlHead() {
        String css = accountsObject == null || accountsObject.getCssFile() == null ? "ACCOUNTS.css" : accountsObject.getCssFile();
        return "<head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + css + "\"></head><body>";
    }

    /** Shows the answer's HTML in the page's web view. */
    protected void loadAccountHtml(AccountsObject accountsObject) {
        if (accountsObject.getHtmlData() == null || webView == null) {
            return;
        }
        String html = "<html>" + getHtmlHead() + accountsObject.getHtmlData() + "</body></html>";
        webView.loadDataWithBaseURL("file://" + hostActivity.getFilesDir().getPath() + "/", html, "text/html", "utf-8", null);
    }
}
