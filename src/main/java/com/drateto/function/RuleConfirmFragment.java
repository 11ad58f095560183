/*
 * Shows either pending declarations that the user must agree to, or the precautions text shown
 * before mobile authorization, in a web view with Back and Agree buttons. For declarations, a
 * per-group map table lists entries. Entries the current user has not yet agreed to are shown one
 * at a time, starting from the first. Agreeing stores a preference, sends a request built from the
 * entry's URL template, and then shows the next entry, opens a privacy page, runs the access check
 * or goes back. Both Back and the hardware back key end the app.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;

import observer.AppContext;
import intent.AccessChecker;
import intent.ActionManager;
import app.net.HttpDispatcher;
import app.net.HttpRequest;
import app.net.Record;
import app.net.ResponseListener;
import app.net.TelegramTask;
import app.plugin.ServiceLocator;
import skin.ColorKeys;
import state.AppStateManager;

import com.drateto.function.util.OnFinishService;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

public class RuleConfirmFragment extends BaseFragment {
    protected final String TAG = "RuleConfirmFragment";
    protected final boolean hasActionBarTitle = false;

    protected Button backButton;
    protected Button agreeButton;
    protected DratetoWebView contentWebView;
    protected View actionBarView;

    protected String contentHtml;

    private View fragmentView;

    /**
     * Read from the "Declaration" argument. It chooses the layout, the content file and what the
     * Agree button does.
     */
    protected boolean isDeclaration;

    private final int DIVIDER_COLOR = 0xFFBED6FF;

    private final String MIME_HTML = "text/html";
    private final String ENCODING_UTF8 = "utf-8";

    private String pageTitle;
    /**
     * Holds the fields of the first map table line not yet agreed to: [0] is the title, [1] the
     * declaration key, [2] the URL template. It stays null when no map table exists.
     */
    private String[] declarationItems;
    private boolean hasMultipleItems;
    private boolean directToMainMenu;

    /**
     * A hook for subclasses: when it returns true, setupContent passes the prepared HTML through
     * transformContent before loading it.
     */
    protected boolean isContentTransformed() {
        return false;
    }

    protected String transformContent(String content) {
        return content;
    }

    /**
     * An empty or null privacy link both give null, so callers can use a single emptiness test.
     */
    private String getPrivacyUrl() {
        if (!TextUtils.isEmpty(ServiceLocator.accountSettings.getPrivacyLink())) {
            return ServiceLocator.accountSettings.getPrivacyLink();
        } else {
            return null;
        }
    }

    /**
     * Reads agree_<group>_MapTable.txt as CRLF-separated lines. Lines starting with "#" and lines
     * with fewer than three ";" fields are skipped. A line counts as pending when the preference
     * agree_<group>_<userId>_<key> is not "1". For example, with "T1;k1;u1" agreed and "T2;k2;u2"
     * pending, the count is 1, the title becomes T2 and agree_<group>_k2 is returned. The return
     * value is used as the content file name.
     */
    private String prepareDeclarationKey() {
        String filePrefix = "agree_" + AppSettings.groupCode + "_";
        String agreeKey;

        byte[] rawData = ConfigLoader.readFileBytes(activity, filePrefix + "MapTable.txt");
        if (rawData != null) {
            String[] lines = ConfigLoader.decodeText(rawData).split("\r\n");
            int newDeclarationCount = 0;

            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].startsWith("#")) {
                    String[] list = lines[i].split(";");
                    if (list.length < 3) {
                        continue;
                    }

                    String agreeKey2check = filePrefix + ServiceLocator.accountSettings.getUserId() + "_" + list[1];
                    String hasAgreeValue = PrefsUtil.getPref(activity, agreeKey2check);
                    boolean toShowDeclaration = hasAgreeValue == null || !hasAgreeValue.equals("1");

                    if (toShowDeclaration) {
                        newDeclarationCount++;

                        // Only the first pending line is kept. Because agreeAndContinue clears
                        // this field before rebuilding, the next pass picks the next pending line.
                        if (declarationItems == null) {
                            declarationItems = list;
                        }
                    }
                }
            }

            hasMultipleItems = newDeclarationCount > 1;

            pageTitle = declarationItems[0];
            agreeKey = filePrefix + declarationItems[1];
        } else {
            // Without a map table, the fixed declaration file is used and pageTitle keeps the
            // value set in onCreateView.
            agreeKey = "declaration.txt";
        }

        return agreeKey;
    }

    /**
     * Does nothing when no declaration entry is held. The stored preference uses the same key
     * format that prepareDeclarationKey checks, so this entry is not shown again.
     */
    protected void agreeAndContinue() {
        if (declarationItems != null) {
            String GID = AppSettings.groupCode;
            String userId = ServiceLocator.accountSettings.getUserId();
            String agreeKey = "agree_" + GID + "_" + userId + "_" + declarationItems[1];
            PrefsUtil.putPref(activity, agreeKey, "1");

            String url = declarationItems[2];
            String server = FlowManager.getInstance().getServerAddress();
            String pid = GID;
            String id = userId;
            String org = "GPHONE";
            String pushToken = AppSettings.getPushToken();
            String hid = AppConfig.hostId;

            // Fills the {SERVER}, {PID}, {ID}, {ORG} and {HID} placeholders in the entry's URL.
            // The push token travels as a request field rather than in the URL.
            url = url.replace("{SERVER}", server);
            url = url.replace("{PID}", pid);
            url = url.replace("{ID}", id);
            url = url.replace("{ORG}", org);
            url = url.replace("{HID}", hid);

            HttpRequest request = new HttpRequest();
            request.url = url;
            request.pushToken = pushToken;
            // The listener ignores both the result and any error, so the flow below goes on
            // without waiting for the request.
            request.listener = new ResponseListener() {
                @Override
                public void onRecord(Record record) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            };

            TelegramTask task = new TelegramTask(request);
            HttpDispatcher.dispatch(task);

            // When more than one entry was pending, the flag and the entry are cleared and the
            // same view is rebuilt, which selects the next pending entry and updates the title.
            if (hasMultipleItems) {
                hasMultipleItems = false;
                declarationItems = null;
                setupContent(fragmentView);
            } else if (directToMainMenu) {
                // With a privacy link, the HTML page event is shown through the host and
                // showingHtml is set. Without one, the flag is cleared and the access check runs.
                if (!TextUtils.isEmpty(getPrivacyUrl())) {
                    AppContext.showingHtml = true;
                    Bundle schemeParam = new Bundle();
                    schemeParam.putString("FunctionType", "EventManager");
                    schemeParam.putString("FunctionEvent", "ShowHtmlPage");

                    Bundle config = new Bundle();
                    schemeParam.putBundle("Config", config);

                    mainHost.showHtmlPage(schemeParam);
                } else {
                    AppContext.showingHtml = false;
                    AccessChecker.checkAccess(activity, mainHost);
                }
            } else {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Loads the default precautions file, or the declaration file chosen by prepareDeclarationKey,
     * through AccessChecker.prepareContent. It then fills the title from pageTitle and wires the
     * two buttons.
     */
    protected void setupContent(View view) {
        contentWebView = (DratetoWebView) view.findViewById(IdRes2.content);

        WebSettings contentSettings = contentWebView.getSettings();
        contentSettings.setBuiltInZoomControls(false);
        contentWebView.setWebViewClient(new WebViewClient());

        String filePath = "precautions.txt";
        if (isDeclaration) {
            filePath = prepareDeclarationKey();
        }

        byte[] rawContent = ConfigLoader.readFileBytes(activity, filePath);
        contentHtml = AccessChecker.prepareContent(rawContent);
        if (isContentTransformed()) {
            contentHtml = transformContent(contentHtml);
        }
        contentWebView.loadDataWithBaseURL("about:blank", contentHtml, MIME_HTML, ENCODING_UTF8, null);

        ((DratetoTextView) actionBarView.findViewById(IdRes2.actionbar_title)).setText(pageTitle);
        ((DratetoTextView) actionBarView.findViewById(IdRes2.actionbar_title)).setTextSize(DisplayUtil.scaledDp(activity, 20));
        ((DratetoTextView) actionBarView.findViewById(IdRes2.actionbar_title)).setGravity(Gravity.CENTER);

        // Each button is given half the screen width, so the two fill one row.
        float bw = DisplayUtil.screenWidth(activity) / 2.0F;

        backButton = (Button) view.findViewById(IdRes2.back);
        backButton.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.backButtonBackground));
        backButton.setTextColor(SkinUtility.getSkinColor(ColorKeys.backButtonText));
        DisplayUtil.setButtonLabel(backButton, strings.getProperty("BACK", ""), (int) bw, DisplayUtil.scaledDp(activity, 18));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });

        agreeButton = (Button) view.findViewById(IdRes2.agree);
        agreeButton.setContentDescription("閱讀並同意");
        agreeButton.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.agreeButtonBackground));
        agreeButton.setTextColor(0xFFFFFFFF);
        DisplayUtil.setButtonLabel(agreeButton, strings.getProperty("READANDAGREE", ""), (int) bw, DisplayUtil.scaledDp(activity, 18));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In declaration mode Agree records consent. Otherwise it opens the change-number
                // screen with the mobile authorization title.
                if (isDeclaration) {
                    agreeAndContinue();
                } else {
                    Bundle params = new Bundle();
                    params.putBoolean("Back", false);
                    params.putString("functionName", strings.getProperty("AUTHORIZE_MOBILE_TITLE"));
                    openScreen("MobileAuthorizeChangeNumber", params);
                }
            }
        });
    }

    /**
     * Clears pending actions and app state, starts OnFinishService only if the splash was shown,
     * then finishes the activity and ends the process with System.exit(0).
     */
    protected void exitApp() {
        ActionManager.getInstance().clearAll();
        AppStateManager.getInstance().reset();
        if (AppSettings.isSplashShown) {
            activity.startService(new Intent(activity, OnFinishService.class));
        }
        activity.finish();
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isDeclaration = arguments.getBoolean("Declaration", false);
        directToMainMenu = arguments.getBoolean("DirectIntoMainMenu", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActionBar().show();
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBarView = (View) inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        actionBarView.setBackgroundResource(DrawableRes.background_black);
        // Sets the default title before setupContent, which may replace it with the map table
        // entry's title.
        pageTitle = isDeclaration ? strings.getProperty("DECLARATION_TITLE", "注意事項") : strings.getProperty("RULE_CONFIRM_TITLE", "注意事項");
        // The left action bar button is hidden, so leaving this screen is only possible through
        // the Back button or the back key, and both exit the app.
        actionBarView.findViewById(IdRes2.actionbar_left).setVisibility(View.INVISIBLE);
        getActionBar().setCustomView(actionBarView);

        if (isDeclaration) {
            fragmentView = inflater.inflate(LayoutRes.fragment_rule_confirm, container, false);
        } else {
            fragmentView = inflater.inflate(LayoutRes.fragment_mobile_authorize_precautions, container, false);
            fragmentView.setBackgroundColor(DIVIDER_COLOR);
        }

        setupContent(fragmentView);
        return fragmentView;
    }

    /**
     * The back key exits the whole app instead of returning to the previous screen, and the event
     * is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
