package app.vote.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.drateto.function.BaseFragment;
import com.drateto.securities.vote.connection.ConnectionRSListener;
import com.drateto.securities.vote.connection.VoteSession;

import java.util.Map;

import intent.AccessChecker;
import util.DebugConfig;

/**
 * The electronic vote's screens: each inflates its title bar (rootView, with the views tagged
 * "BtnBack", "BtnMenu" and "Title") before calling onCreateView, which shows it as the action bar's
 * view (pageView). The vote session (VOTE_LOGIN on the trading server) is opened once, by the
 * first screen; its FIRST_DATA flag is firstDataFlag. A test build (DebugConfig) uses the vote
 * site's test pages (isTestMode).
 */
public class VoteBaseFragment extends BaseFragment implements ConnectionRSListener {
    protected View rootView;
    protected View pageView;
    protected ListView menuListView;
    protected Dialog dialog;
    protected VoteSession session = VoteSession.getInstance();
    protected boolean isTestMode = DebugConfig.isDebug();
    protected String firstDataFlag;
    protected boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstDataFlag = session.getFirstDataFlag();
        if (session.getSessionID().isEmpty()) {
            session.login(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageView = rootView;
        ActionBar bar = getActionBar();
        if (bar != null && pageView != null) {
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            bar.setCustomView(pageView);
        }
        return pageView;
    }

    protected void initBackAndMenuButtons() {
        View back = pageView.findViewWithTag("BtnBack");
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    goBack();
                }
            });
        }
    }

    protected void goBack() {
        getFragmentManager().popBackStack();
    }

    protected void setTitle(String title) {
        TextView tv = pageView == null ? null : (TextView) pageView.findViewWithTag("Title");
        if (tv != null) {
            tv.setText(title);
        }
    }

    protected void hideKeyboard() {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** A vote web page in the app's web screen; withSession adds the vote session's id to it. */
    protected void openPage(String url, String title, boolean zoom, String sessionID) {
        if (sessionID != null && !sessionID.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + "sessionId=" + sessionID;
        }
        showWebPage(url, title, zoom);
    }

    protected void showWebPage(String url, String title, boolean zoom) {
        AccessChecker.openPage(activity, title, url);
    }

    /** The session is open: a screen that waited for it reads firstDataFlag. */
    @Override
    public void onResponse(String function, Map<String, String> fields) {
        if (VoteSession.LOGIN.equals(function)) {
            firstDataFlag = session.getFirstDataFlag();
        }
    }

    @Override
    public void onError(String function, String message) {
        if (activity != null && message != null && !message.isEmpty()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
