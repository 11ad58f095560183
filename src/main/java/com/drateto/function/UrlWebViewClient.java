package com.drateto.function;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtil;

import java.util.List;
import java.util.Properties;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import app.request.RequestBuilder;

/**
 * The web view client of the message pages. Web pages (http, https, files) load in the view; the
 * app's own links (any other scheme: scheme://action?query) go to the page (UrlActionListener):
 * "page" opens the screen of query "name" with the other query values as its Config; "stock" asks
 * the quote server for the stock of query "code" and hands it to the page; "link" opens the page of
 * query "info" (name;kind;title id;url, ";"-separated; the url may hold ";") under the title of that id.
 */
public class UrlWebViewClient extends WebViewClient {
    public interface UrlActionListener {
        void openPage(String screenName, Bundle params);

        String getPageTitle(int screenIndex);

        void onItemReady(STKItem item);

        void onTitleResult(String[] info, String title);
    }

    private final Activity activity;
    private final IFunction host;
    private final Properties strings;
    private float density = 1;
    private UrlActionListener listener;

    public UrlWebViewClient(Activity activity, IFunction host, Properties strings) {
        this.activity = activity;
        this.host = host;
        this.strings = strings;
    }

    /** The screen's density: the pages are laid out in dp, as the app's own views are. */
    public void setDensity(float density) {
        this.density = density;
    }

    public void setActionListener(UrlActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        view.setInitialScale(Math.round(density * 100));
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || listener == null) {
            return false;
        }
        String action = uri.getHost() == null ? "" : uri.getHost();
        if (action.equals("page")) {
            Bundle params = new Bundle();
            for (String key : uri.getQueryParameterNames()) {
                if (!key.equals("name")) {
                    params.putString(key, uri.getQueryParameter(key));
                }
            }
            listener.openPage(uri.getQueryParameter("name"), params);
        } else if (action.equals("stock")) {
            requestItem(uri.getQueryParameter("code"));
        } else if (action.equals("link")) {
            String[] info = String.valueOf(uri.getQueryParameter("info")).split(";", 4);
            if (info.length >= 4) {
                int titleId;
                try {
                    titleId = Integer.parseInt(info[2]);
                } catch (NumberFormatException e) {
                    titleId = 0;
                }
                listener.onTitleResult(info, listener.getPageTitle(titleId));
            }
        }
        return true;
    }

    /** The stock's quote, handed to the page (an item with its error message when there is none). */
    private void requestItem(final String code) {
        host.showLoading();
        int id = PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().buildQueryDefault(code),
                new ConnectionListener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        host.hideLoading();
                        STKItem item = null;
                        if (response.isSuccess()) {
                            List<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
                            item = items == null || items.isEmpty() ? null : items.get(0);
                        }
                        if (item == null) {
                            item = new STKItem();
                            item.code = code;
                            item.errorMessage = response.message != null ? response.message : strings.getProperty("ERROR_ITEM");
                        }
                        listener.onItemReady(item);
                    }

                    @Override
                    public void onConnect() {
                        host.hideLoading();
                        ToastUtil.show(activity, strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    }
                });
        if (id < 0) {
            host.hideLoading();
        }
    }
}
