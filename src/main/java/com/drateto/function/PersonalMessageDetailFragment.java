/*
 * Shows one personal message in a web view and reacts to links and items that its web view client
 * reports. onActivityCreated picks one of two network requests. Their listeners post the HTML to
 * messageHandler as a WHAT_CONTENT message, and the handler loads it into the web view against a
 * local file base URL. Item callbacks arrive as WHAT_ITEM messages and open a warrant action
 * dialog, while title callbacks may rename the action bar and then load a URL, with a data charge
 * prompt when needed. webContent survives recreation through the saved state, and back navigation
 * depends on login state and on the page the user came from.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import observer.AppContext;
import config.BuildFlags;
import client.ClientInfo;
import toast.DialogUtil;
import intent.ActionManager;
import app.net.ConnectionListener;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.plugin.ServiceLocator;
import app.request.RequestBuilder;
import skin.ColorKeys;
import state.AppStateManager;

import com.drateto.function.util.OnFinishService;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.WarrantActionDialog;

import java.util.ArrayList;

/**
 * Implements the UrlActionListener callbacks (openPage, getPageTitle, onItemReady, onTitleResult)
 * for the UrlWebViewClient created in onCreateView.
 */
public class PersonalMessageDetailFragment extends BaseFragment implements UrlWebViewClient.UrlActionListener {
    private final String screenName = "PersonalMessageDetail";
    private final boolean isRoot = false;

    private DratetoWebView webView;
    private UrlWebViewClient webViewClient;
    private View actionBarTitle;
    private View detailView;

    private String messageType;
    private String baseUrl;
    private String webContent;
    private String serialNo;
    /**
     * Set in onCreateView as screen height in inches divided by DENSITY_BASE, then passed to
     * WarrantActionDialog.setScale.
     */
    private float textScale;
    private boolean isLoggedIn = true;
    private boolean fromMessageList;

    private final int WHAT_CONTENT = 0;
    private final int WHAT_ITEM = 1;
    private final float DENSITY_BASE = 3;

    /**
     * Set only by requestContent when the send returns -3, and consumed by onServerInfo to retry
     * the request once.
     */
    private boolean pendingRetry = false;
    private String pushKey;

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * fragment. The network listeners post here so that the web view and dialogs are touched on
     * that thread. Both known what values return true, and any other value returns false so it is
     * not treated as handled.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CONTENT:
                    webContent = (String) msg.obj;
                    // Null content becomes an empty string, so the web view load and
                    // onSaveInstanceState both get a non-null value.
                    if (webContent == null) {
                        webContent = "";
                    }
                    // webView is nulled in onDestroyView, so a response that arrives after the
                    // view is gone is kept in webContent but not loaded.
                    if (webView != null) {
                        // Using the app files directory as the base lets relative paths in the
                        // message HTML resolve to local files.
                        webView.loadDataWithBaseURL(baseUrl, webContent, "text/html", "utf-8", "root");
                    }
                    break;
                case WHAT_ITEM: {
                    final STKItem stkItem = (STKItem) msg.obj;
                    // The item is usable only with no error message and with both name and alias
                    // present. Any other case shows a dialog and stops here.
                    boolean stockValid = stkItem != null && stkItem.errorMessage == null && stkItem.name != null && stkItem.alias != null;
                    if (!stockValid) {
                        if (stkItem != null && stkItem.errorMessage != null) {
                            DialogUtil.showMessage(activity, stkItem.errorMessage).show();
                        } else {
                            DialogUtil.showMessage(activity, strings.getProperty("ERROR_ITEM")).show();
                        }
                        // Returns true so the message counts as handled even though no action
                        // dialog is shown.
                        return true;
                    }

                    final String[] info = new String[]{
                            stkItem.code, stkItem.marketType, stkItem.name
                    };
                    // enableAction decides both the dialog's mode and which presenter method fills
                    // it: trade buttons or information only.
                    boolean enableAction = ServiceLocator.stockActionHandler.isSupportedItem(stkItem);
                    final WarrantActionDialog warrantActionDialog = new WarrantActionDialog(activity, info, enableAction);
                    warrantActionDialog.setScale(textScale);
                    WarrantDialogPresenter presenter = new WarrantDialogPresenter(activity, mainHost, detailView);

                    // When the user is not logged in, the presenter shows the dialog without
                    // animation.
                    if (!isLoggedIn) {
                        presenter.setAnimated(false);
                    }
                    if (enableAction) {
                        presenter.showTradeOptions(warrantActionDialog, stkItem.marketType, stkItem.code, stkItem.name, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The two trade buttons differ only in the action value handed to
                                // onItemAction (2 here, 3 below). Each button dismisses the dialog
                                // after passing the item on.
                                ServiceLocator.stockActionHandler.onItemAction(activity, stkItem, 2, stkItem.productType, false);
                                warrantActionDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ServiceLocator.stockActionHandler.onItemAction(activity, stkItem, 3, stkItem.productType, false);
                                warrantActionDialog.dismiss();
                            }
                        });
                    } else {
                        presenter.showInfoOnly(warrantActionDialog, stkItem.marketType, stkItem.code, stkItem.name);
                    }
                    warrantActionDialog.show();
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * A user who is not logged in gets the activity's default back behaviour. A logged-in user
     * pops the back stack only when the last page index is 3 or more and the page was not opened
     * from the message list. Otherwise the message list is opened with this message type. For
     * example, a last page index of 1 opens PersonalMessageList with BackToMessageList set to
     * true.
     */
    private void goBack() {
        if (!isLoggedIn) {
            activity.onBackPressed();
        } else {
            if (AppSettings.getLastPageIndex() >= 3 && true != fromMessageList) {
                getFragmentManager().popBackStack();
            } else {
                Bundle params = new Bundle();
                params.putBoolean("Back", false);
                params.putString("Act", messageType);
                params.putBoolean("BackToMessageList", true);
                openScreen("PersonalMessageList", params);
            }
        }
    }

    /**
     * Returns false when there is no active network, so an unknown connection state leads to the
     * charge prompt.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
            return true;
        }
        return false;
    }

    /**
     * The retry runs only for a server info with port 0 and address "S", and only if the last
     * requestContent send returned -3. The flag is cleared first, and requestContent sets it again
     * from its own new result code.
     */
    @Override
    protected void onServerInfo(ServerInfo serverInfo) {
        super.onServerInfo(serverInfo);
        if (serverInfo.port == 0 && serverInfo.address.equals("S") && pendingRetry) {
            pendingRetry = false;
            requestContent();
        }
    }

    /**
     * Fetches the message by serial number and client code. Success needs a result code of 0, an
     * error code of 0 and a parsed status of "000". On failure a toast shows the error unless the
     * status is "005", and the loading indicator is hidden. On success the loading indicator is
     * left to ProgressChromeClient, which hides it when the page finishes.
     */
    public void requestMessageDetail() {
        String url = RequestBuilder.getInstance().getSerialNoUrl(serialNo, ClientInfo.code);
        int code = PublishTelegram.getInstance().sendGetRequest(url, new ConnectionListener() {
            @Override
            public void onMessage(TelegramResponse response) {
                String status = ParserTelegram.parseStatus(response.raw);
                if (response.resultCode == 0 && response.errorCode == 0 && status.equals("000")) {
                    String messageDetail = ParserTelegram.parseMessage(response.raw);
                    messageHandler.obtainMessage(WHAT_CONTENT, messageDetail).sendToTarget();

                    // After the content is posted, the first push entry under pushKey whose TYPE
                    // equals messageType is removed from the saved push data list. The loop stops
                    // at the first match.
                    Bundle pushData = AppContext.appPrefs.getBundle("PUSH_DATA");
                    if (pushData == null || !pushData.containsKey(pushKey)) {
                        return;
                    }

                    ArrayList<Bundle> array = pushData.<Bundle>getParcelableArrayList(pushKey);
                    for (int i = 0; i < array.size(); i++) {
                        String type = array.get(i).getString("TYPE");
                        if (type.equals(messageType)) {
                            array.remove(i);
                            return;
                        }
                    }
                } else {
                    if (!status.equals("005")) {
                        ToastUtil.show(activity, response.errorMessage);
                    }
                    mainHost.hideLoading();
                }
            }

            @Override
            public void onConnect() {
                // The onConnect callback is handled as a timeout: it shows the data exchange
                // timeout text and clears the loading indicator.
                ToastUtil.show(activity, strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                mainHost.hideLoading();
            }
        });
        handleSendResult(code);
    }

    /**
     * Fetches the message body over the "S" channel, using a URL built from the group code, the
     * message type and the serial number. The body is turned into bytes and decoded to text before
     * it is posted as WHAT_CONTENT.
     */
    public void requestContent() {
        String url = RequestBuilder.getInstance().getMailDcUrl(AppSettings.groupCode, messageType, serialNo);
        int code = PublishTelegram.getInstance().queryStock("S", url, new ConnectionListener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // Once the fragment is detached, the response is dropped, so no toast or handler
                // post targets a dead screen.
                if (detached) {
                    return;
                }
                if (response.resultCode == 0 && response.errorCode == 0) {
                    messageHandler.obtainMessage(WHAT_CONTENT, ConfigLoader.decodeText(ConfigLoader.toBytes(response.body))).sendToTarget();

                    Bundle pushData = AppContext.appPrefs.getBundle("PUSH_DATA");
                    if (pushData == null || !pushData.containsKey(pushKey)) {
                        return;
                    }

                    ArrayList<Bundle> array = pushData.<Bundle>getParcelableArrayList(pushKey);
                    for (int i = 0; i < array.size(); i++) {
                        String type = array.get(i).getString("TYPE");
                        if (type.equals(messageType)) {
                            array.remove(i);
                            return;
                        }
                    }
                } else {
                    ToastUtil.show(activity, response.errorMessage);
                    mainHost.hideLoading();
                }
            }

            @Override
            public void onConnect() {
                ToastUtil.show(activity, strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                mainHost.hideLoading();
            }
        });

        // -3 is the only result that arms a retry on the next matching onServerInfo. Any other
        // code clears pendingRetry.
        pendingRetry = (code == -3);
        handleSendResult(code);
    }

    @Override
    public void openPage(String screenName, Bundle params) {
        openScreen(screenName, params);
    }

    @Override
    public String getPageTitle(int screenIndex) {
        return getTitleById(screenIndex);
    }

    /**
     * The dialog work is deferred to messageHandler's WHAT_ITEM case instead of being done in this
     * callback.
     */
    @Override
    public void onItemReady(STKItem item) {
        messageHandler.obtainMessage(WHAT_ITEM, item).sendToTarget();
    }

    /**
     * The title is replaced only when info[1] is "2" or "3". The view is cast to TextView when
     * refreshCount is 3 and to DratetoTextView otherwise. info must hold at least 4 entries,
     * because info[3] is the URL.
     */
    @Override
    public void onTitleResult(String[] info, String title) {
        // The title only changes when info[1] is 2 or 3, but the URL in info[3] is loaded for
        // every value.
        if (true == info[1].equalsIgnoreCase("2") || true == info[1].equalsIgnoreCase("3")) {
            if (AppSettings.refreshCount == 3) {
                ((TextView) actionBarTitle).setText(title);
            } else {
                ((DratetoTextView) actionBarTitle).setText(title);
            }
        }
        loadUrlWithCharge(info[3]);
    }

    /**
     * Loads the URL at once when a "free;" marker is present, when the build mode is 0 or 5, or
     * when on Wi-Fi. Otherwise a confirm dialog warns about data charges, and only OK loads the
     * page.
     */
    private void loadUrlWithCharge(String url) {
        boolean passCharge = false;

        // A "free;" prefix skips the data charge warning
        if (url.length() > "free;".length() && url.indexOf("free;") > -1) {
            passCharge = true;
            // The cut is made after the first "free;" anywhere in the string, not only at the
            // start. For example, "free;page.html" becomes "page.html" with passCharge set.
            url = url.substring(url.indexOf("free;") + "free;".length());
        }

        int buildMode = BuildFlags.getMode();
        boolean needReveal = passCharge || buildMode == 0 || buildMode == 5 || isWifiConnected();

        if (!needReveal) {
            // A final copy is needed because url was reassigned above and the anonymous listener
            // can only capture an effectively final value.
            final String targetUrl = url;
            DialogUtil.showConfirmDialog(activity, android.R.drawable.ic_dialog_alert,
                    strings.getProperty("MSG_NOTIFICATION"), strings.getProperty("TO_SAY_CHARGE"),
                    strings.getProperty("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            webView.loadUrl(targetUrl);
                        }
                    },
                    strings.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, true).show();
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Requests are sent here, after onCreateView has built webView, so the content handler has a
     * view to load into. Once the guide has been shown, the serial-number detail request is used;
     * otherwise the content is fetched directly.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (AppSettings.isGuideShown()) {
            requestMessageDetail();
        } else {
            requestContent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageType = arguments.getString("Act");
        serialNo = arguments.getString("Sn");
        // isLogin defaults to true, so without that argument the logged-in back path applies and
        // no exit button is shown.
        isLoggedIn = arguments.getBoolean("isLogin", true);
        fromMessageList = arguments.getBoolean("BackToMessageList", false);
        // The trailing slash makes baseUrl a directory, so relative resource paths in the HTML
        // resolve inside the files directory.
        baseUrl = "file://" + activity.getFilesDir().getPath() + "/";

        // On recreation the saved HTML is restored, so onCreateView can show it before the new
        // request in onActivityCreated answers.
        if (savedInstanceState == null) {
            webContent = "";
        } else {
            webContent = savedInstanceState.getString("WebContent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppSettings.isSoundOn = false;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height in pixels divided by density times 160 gives the height in inches. For example,
        // 1920 px at density 3 is 4 inches, and 4 / 3 gives a scale of about 1.33.
        textScale = (metrics.heightPixels / (metrics.density * 160f)) / DENSITY_BASE;

        getActionBar().show();
        mainHost.resetView();

        if (isLoggedIn) {
            mainHost.setNavigationVisible(false);
        } else {
            mainHost.setNavigationVisible(false);
        }

        // The strings are reloaded before any label below reads them.
        strings = ConfigLoader.loadProperties(activity);

        View actionBar = (View) inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        actionBarTitle = actionBar.findViewById(IdRes2.actionbar_title);
        View backBtn = actionBar.findViewById(IdRes2.actionbar_left);
        ((DratetoActionBarButton) backBtn).setText(strings.getProperty("BACK", ""));
        View exitBtn = actionBar.findViewById(IdRes2.actionbar_right);
        exitBtn.setVisibility(View.INVISIBLE);

        ((DratetoTextView) actionBarTitle).setText(strings.getProperty("PERSONAL_MESSAGE_TITLE", ""));
        ((DratetoTextView) actionBarTitle).setTextSize(DisplayUtil.scaledDp(activity, 20));
        ((DratetoTextView) actionBarTitle).setGravity(Gravity.CENTER);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The exit button appears only for a user who is not logged in. It clears pending actions,
        // resets app state, starts OnFinishService if the splash was shown, finishes the activity
        // and ends the process with System.exit(0).
        if (!isLoggedIn) {
            exitBtn.setVisibility(View.VISIBLE);
            // When refreshCount is 3, the right action bar view is treated as a plain Button;
            // otherwise it is a DratetoActionBarButton.
            if (AppSettings.refreshCount == 3) {
                ((Button) exitBtn).setText(strings.getProperty("EXIT", ""));
            } else {
                ((DratetoActionBarButton) exitBtn).setText(strings.getProperty("EXIT", ""));
            }
            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionManager.getInstance().clearAll();
                    AppStateManager.getInstance().reset();
                    if (AppSettings.isSplashShown) {
                        activity.startService(new Intent(activity, OnFinishService.class));
                    }
                    activity.finish();
                    System.exit(0);
                }
            });
        }

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);

        detailView = inflater.inflate(LayoutRes.fragment_personal_message_detail, container, false);

        // All four margins of the notification setting entry are set to 5 scaled dp, and the
        // changed params are assigned back to the view.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) detailView.findViewById(IdRes2.notification_setting).getLayoutParams();
        layoutParams.leftMargin = (int) DisplayUtil.scaledDp(activity, 5);
        layoutParams.rightMargin = (int) DisplayUtil.scaledDp(activity, 5);
        layoutParams.bottomMargin = (int) DisplayUtil.scaledDp(activity, 5);
        layoutParams.topMargin = (int) DisplayUtil.scaledDp(activity, 5);
        detailView.findViewById(IdRes2.notification_setting).setLayoutParams(layoutParams);
        detailView.findViewById(IdRes2.notification_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                openScreen("PushMessageSetting", params);
            }
        });

        detailView.findViewById(IdRes2.notification_patent_layout).setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.patentBackground));
        TextView patentText = detailView.findViewById(IdRes2.notification_patent_text);
        patentText.setText(getStrings(activity).getProperty("PERSONAL_MESSAGE_PATENT", ""));
        patentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledDp(activity, 12));

        detailView.findViewById(IdRes2.notification_setting_layout).setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.settingBackground));

        TextView settingText = detailView.findViewById(IdRes2.notification_setting_text);
        settingText.setText(getStrings(activity).getProperty("PERSONAL_MESSAGE_NOTIFICATION", ""));
        settingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledDp(activity, 16));

        Resources resources = activity.getResources();
        // Passing null uses no theme. The icon gets explicit 30 dp bounds because
        // setCompoundDrawables, unlike the intrinsic-bounds variant, draws nothing without them.
        Drawable settingIcon = resources.getDrawable(DrawableRes.btn_actionbar_setting, null);
        if (settingIcon != null) {
            settingIcon.setBounds(0, 0, (int) DisplayUtil.scaledDp(activity, 30), (int) DisplayUtil.scaledDp(activity, 30));
            settingText.setCompoundDrawables(settingIcon, null, null, null);
        }

        webView = (DratetoWebView) detailView.findViewById(IdRes2.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        webView.setBackgroundColor(0xFF000000);

        webViewClient = new UrlWebViewClient(activity, mainHost, strings);
        // The client gets the screen density and this fragment as its action listener, which
        // routes its callbacks to the methods above.
        webViewClient.setDensity(activity.getResources().getDisplayMetrics().density);
        webViewClient.setActionListener(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        // The first load uses webContent as set in onCreate: empty on a fresh start or the saved
        // HTML after recreation.
        webView.loadDataWithBaseURL(baseUrl, webContent, "text/html", "utf-8", "root");

        return detailView;
    }

    /**
     * Mirrors page progress on the host's loading indicator. Progress below 100 shows it and 100
     * hides it.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int process) {
            if (process < 100) {
                mainHost.showLoading();
            } else if (process >= 100) {
                mainHost.hideLoading();
            }

            super.onProgressChanged(view, process);
        }
    }

    /**
     * Removes the web view from the layout, destroys it, and nulls the field so later WHAT_CONTENT
     * messages skip loading.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            if (detailView != null) {
                ((ViewGroup) detailView).removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * The hardware back key follows the same path as the action bar back button and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the last loaded HTML under the key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("WebContent", webContent);
    }
}
