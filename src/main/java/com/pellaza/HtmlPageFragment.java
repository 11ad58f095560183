/*
 * Shows account HTML in a web view under a custom action bar whose only visible button closes the
 * page. Both that button and the back key go through closePage(). closePage re-runs the access
 * check when the page was opened from login, and otherwise steps back. That flag comes from the
 * arguments on first creation and from the saved state after recreation. onCreateView calls
 * loadAccountHtml, which builds the web view, routes links and exposes the page bridge. Only after
 * that is the web view added to the layout.
 */
package com.pellaza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.account.AccountHtmlFragment;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.DratetoWebView;

import intent.AccessChecker;
import app.hybrid.WebViewBridge;
import app.plugin.ServiceLocator;

public class HtmlPageFragment extends AccountHtmlFragment {
    /**
     * Chooses what closing does. It is written back in onSaveInstanceState so it survives
     * recreation.
     */
    boolean fromLoginPage = false;

    private void closePage() {
        if( fromLoginPage ) {
            AccessChecker.checkAccess( hostActivity, functionHost );
        } else {
            hostActivity.onBackPressed();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // A saved state takes precedence over the arguments, so a restored fragment keeps the
        // value it had before.
        if( savedInstanceState != null ) {
            fromLoginPage = savedInstanceState.getBoolean( "isLoginHtmlPage", false );
        } else {
            fromLoginPage = arguments.getBoolean( "isLoginHtmlPage", false );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        accountsObject = UserGroup.getInstance().getAccountsObject();
        contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.weight = 1;

        // The title is replaced only when the accounts object supplies one. Otherwise the
        // inherited value stays.
        if (accountsObject.getTitle() != null) {
            title = accountsObject.getTitle();
        }

        LayoutInflater layoutInflater = hostActivity.getLayoutInflater();
        rootView = (ViewGroup) layoutInflater.inflate( R.layout.show_html_page, null );

        // The action bar view is inflated with the container for layout parameters but not
        // attached, because setCustomView attaches it.
        View actionBarView = layoutInflater.inflate( R.layout.trade_actionbar_normal, container, false );
        getActionBar().setDisplayShowCustomEnabled( true );
        getActionBar().setDisplayShowHomeEnabled( false );
        getActionBar().setBackgroundDrawable( null );
        getActionBar().setCustomView( actionBarView );
        ( ( TextView ) actionBarView.findViewWithTag( "Text" ) ).setText( title );
        ( ( Button ) actionBarView.findViewWithTag( "BtnLeft" ) ).setText( appProperties.getProperty( "CLOSE", "關閉" ) );

        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                closePage();
            }
        });

        // INVISIBLE rather than GONE keeps the right button's space, so the title does not shift
        // sideways.
        actionBarView.findViewWithTag("BtnRight").setVisibility( View.INVISIBLE );
        getActionBar().show();
        // This must run before addView because it is what creates the webView that is added next.
        loadAccountHtml( accountsObject );
        rootView.addView( webView, contentParams );
        setProgressVisible( false );
        return rootView;
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // The back key is consumed here, so it always goes through closePage and never reaches the
        // default handling.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            closePage();
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        outState.putBoolean( "isLoginHtmlPage", fromLoginPage );
    }

    // Web links open in an external browser; touchstockfbs links are handled by the app
    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String urlNewString ) {
            // http and https links open outside the app in a new task. Returning true stops the
            // web view from loading them itself.
            if( urlNewString.startsWith("https://") || urlNewString.startsWith("http://") ) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            } else if( urlNewString.startsWith( "touchstockfbs" ) ) {
                ((IFunction)hostActivity).close();
                // The host function is closed first, then the link is handed on. The action is
                // null when the query has no DratetoAction parameter.
                Uri uri = Uri.parse( urlNewString );
                String action = uri.getQueryParameter( "DratetoAction" );
                ServiceLocator.accountSettings.handleAction(action);
                ServiceLocator.accountSettings.handleUrl(urlNewString);
                ((MyDrateto)hostActivity).handleCallApp();
                return true;
            }
            // Any other scheme is left for the web view to load.
            return false;
        }
    }

    @Override
    protected void loadAccountHtml( AccountsObject accountsObject ) {
        // Without HTML data nothing is created or loaded.
        if (accountsObject.getHtmlData() == null) {
            return;
        }

        String accountHtmlData = accountsObject.getHtmlData();
        // extraData is overwritten only by a non-empty value. An empty or null one keeps the
        // previous value.
        if (accountsObject.getExtraData() != null && !accountsObject.getExtraData().equals( "" )) {
            extraData = accountsObject.getExtraData();
        }

        webView = new DratetoWebView( hostActivity );
        webView.setWebViewClient( new LinkWebViewClient() );
        // The page reaches the app as window.external: the bridge opens the app's pages and sends the
        // page's requests to the trading server.
        UserInfo user = UserGroup.getInstance().getUser( 0 );
        // With no logged-in user the bridge is given an empty branch number.
        webView.addJavascriptInterface( new DratetoWebViewExt.ExternalInterface( hostActivity, user != null ? user.getBranchNo() : "",
                new WebViewBridge( hostActivity, webView, functionHost ) ), "external" );

        // Only under this setting, each touch moves focus to the web view. Returning false still
        // passes the touch on to the web view for normal handling.
        if(ACCInfo.getInstance().isNEWCG()){
            webView.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    webView.requestFocus();
                    return false;
                }
            });
        }

        // The page is the output of getHtmlHead(), then the account body data, then closing body
        // and html tags, all wrapped in an html element.
        StringBuffer html = new StringBuffer();
        html.append( "<html>" );
        html.append( getHtmlHead() );
        html.append( accountHtmlData );
        html.append( "</body></html>" );
        // The base URL is the app's files directory, so relative references in the page resolve
        // against files stored there.
        String filePath = hostActivity.getFilesDir().getPath() + "/";
        webView.loadDataWithBaseURL("file://" + filePath, html.toString(), "text/html", "utf-8", null );
    }
}
