/*
 * Shows a stock's trend or finance analysis by fetching trade detail data, filling a local .lst
 * template with it and loading the result as HTML in a web view. onCreate decides window mode and
 * copies the stock before any view exists. onCreateView builds either the standalone action bar
 * or, in window mode, the observer and double-tap hooks. onResume loads CSS.lst once and starts a
 * request when allowed. The network callback parses the reply into tdData and posts
 * MSG_RENDER_LST, so renderLst, loadTemplate and wrapHtml run through uiHandler; telegram events,
 * observer events and refreshData feed the same request path.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.ConnectionListener;
import app.net.Frame;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import constants.PrefKeys;
import intent.AccessChecker;
import observer.AppContext;
import observer.ItemObserver;
import toast.DialogUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StringUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

public class TrendFinanceFragment extends BaseFragment implements ItemObserver {

    protected String titleName;
    protected String sideCCode;
    protected String sideCFile;
    protected String sideCName;
    /** A page of the composite (multi-window) stock detail, and the message texts. */
    private boolean isWindowMode;
    private java.util.Properties labels;

    private View rootView;
    private RelativeLayout progressBar;
    private DratetoWebView webView;
    private RelativeLayout notSupportView;
    private View actionBarView;

    private String cssText;
    /**
     * Keys are the field names looked up by loadTemplate, and values replace those slots in the
     * page.
     */
    private Bundle tdData; // 用來存放請求到的資料
    private STKItem stkItem;

    private int windowStatus;

    private String lastCode;

    private ConnectionListener requestCallback;

    private final int MSG_NONE = 0;
    private final int MSG_SHOW_PROGRESS = 1;
    private final int MSG_HIDE_PROGRESS = 2;
    private final int MSG_SHOW_ERROR = 3;
    private final int MSG_SHOW_CONTENT = 4;
    private final int MSG_RENDER_LST = 5;
    private final int MSG_WINDOW_TOUCH = 6;

    /**
     * Bound to the Looper of the thread that constructs the fragment; network callbacks reach the
     * views only by posting here. MSG_SHOW_PROGRESS hides the host's loading indicator and makes
     * progressBar invisible, while MSG_HIDE_PROGRESS makes it visible. Known codes return true,
     * and unknown codes return false so Handler's own handleMessage sees them.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NONE:
                    break;
                case MSG_SHOW_PROGRESS:
                    mainHost.hideLoading();
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case MSG_HIDE_PROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case MSG_SHOW_ERROR:
                    String errorMsg = (String) msg.obj;
                    DialogUtil.createMessageDialog(context, errorMsg, null).show();
                    return true;
                case MSG_SHOW_CONTENT:
                    clearWebView();
                    requestData();
                    return true;
                case MSG_RENDER_LST:
                    renderLst();
                    return true;
                case MSG_WINDOW_TOUCH: {
                    // Only acts when this page's "PAGE " argument differs from the current page
                    // index. In that case "TOUCH_DOWN " hides the whole root view and any other
                    // action shows it again. The keys are read exactly as written, trailing space
                    // included.
                    if (arguments.getInt("PAGE ") != AccessChecker.getPageIndex(arguments)) {
                        Bundle windowTouch = msg.getData();
                        String action = windowTouch.getString("TOUCH ");
                        if (action.equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
                default:
                    return false;
            }
            return true;
        }
    });

    private String loadTemplate(String lstFileName) {
        byte[] lstData = com.drateto.variable.utility.ConfigLoader.readFileBytes(context, lstFileName);

        if (lstData == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        String lst = new String(lstData);

        lst = lst.replaceAll("#", "");

        // text between two 0x1F separators is a key looked up in tdData
        String[] keys = new String[2];
        int span = 0;
        int okey = lst.indexOf((char) 31);
        while (okey != -1) {
            int ekey = lst.indexOf((char) 31, okey + 1);
            if (ekey != -1) {
                keys[0] = lst.substring(span, okey);
                keys[1] = lst.substring(okey + 1, ekey);
                if (tdData.containsKey(keys[1])) {
                    keys[1] = tdData.getString(keys[1]);
                } else {
                    keys[1] = "--";
                }
                body.append(keys[0]).append(keys[1].replaceAll("%", "％"));
                span = ekey + 1;
                okey = lst.indexOf((char) 31, span);
            } else {
                keys[0] = lst.substring(span, okey);
                keys[1] = lst.substring(okey + 1);
                span = lst.length();
                okey = lst.indexOf(span);
            }
        }

        if (span < lst.length()) {
            body.append(lst.substring(span));
        }

        return body.toString();
    }

    /**
     * Loads an empty document against about:blank, discarding the previous page.
     */
    private void clearWebView() {
        String emptyData = "";
        webView.loadDataWithBaseURL("about:blank", emptyData, "text/html", "utf-8", null);
    }

    /**
     * Prepends "<html>" and cssText and appends the closing body and html tags; no opening body
     * tag is written here.
     */
    private String wrapHtml(String body) {
        StringBuilder html = new StringBuilder();
        html.append("<html>").append(cssText).append(body);
        html.append("</body></html>");
        return html.toString();
    }

    /**
     * The template name is sideCFile plus ".lst", so sideCFile "TREND01" reads TREND01.lst. A read
     * failure shows a toast naming the file and returns false, which uiHandler ignores.
     */
    private boolean renderLst() {
        String content = this.loadTemplate(sideCFile + ".lst");

        if (content == null) {
            ToastUtil.showToast(context, "Read " + sideCFile + ".lst Fail");
            return false;
        }

        content = wrapHtml(content);
        webView.loadDataWithBaseURL("about:blank", content, "text/html", "utf-8", null);
        return true;
    }

    /**
     * Shows the not-supported text, with titleName formatted into it, when the stock is missing or
     * carries an error. It does the same when the market type is neither "01" nor "02" or the type
     * is "ZZ". Null fields count as "", so "01" with type "ZZ" is refused, while "02" with a null
     * type is requested.
     */
    private void requestData() {
        if (stkItem == null || stkItem.error != null) {
            TextView tv = (TextView) notSupportView.findViewWithTag("Text");
            tv.setText(String.format(labels.getProperty("FUNCTION_NOT_SUPPORT_1"), titleName));
            notSupportView.setVisibility(View.VISIBLE);
        } else {
            String itemType = stkItem.marketType != null ? stkItem.marketType : "";
            String itemSubType = stkItem.type != null ? stkItem.type : "";
            if ((itemType.equals("01") || itemType.equals("02")) && !itemSubType.equals("ZZ")) {
                notSupportView.setVisibility(View.INVISIBLE);
                if (isWindowMode) {
                    uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                }
                submitRequest(
                        PublishTelegram.getInstance().queryServer(
                                "S",
                                RequestBuilder.getInstance().getTradeDetailUrl(stkItem.code, "", "00000000000000", "", sideCCode, "Y"),
                                "TDATA",
                                new ConnectionListener() {
                                    // Hides the host loading indicator. In window mode it also
                                    // hides the progress bar; in standalone mode it posts the
                                    // WITH_SERVER_EXCHANGE_DATA_TIMEOUT label as a dialog.
                                    public void onConnect() {
                                        mainHost.hideLoading();
                                        if (isWindowMode) {
                                            uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                                        }
                                        if (!isWindowMode) {
                                            Message msg = new Message();
                                            msg.what = MSG_SHOW_ERROR;
                                            msg.obj = labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                                            uiHandler.sendMessage(msg);
                                        }
                                    }

                                    public void onMessage(TelegramResponse resp) {
                                        mainHost.hideLoading();
                                        if (isWindowMode) {
                                            uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                                        }
                                        // Only a reply with statusCode and errorCode both 0
                                        // replaces tdData and triggers a render. Any other reply
                                        // keeps the old data and shows resp.message in an error
                                        // toast.
                                        if (resp.statusCode == 0 && resp.errorCode == 0) {
                                            byte[] decodeBody = ConfigLoader.decodeBytes(resp.content);
                                            String body = AccessChecker.bytesToString(decodeBody);

                                            tdData = ParserTelegram.parseBundle(body);

                                            uiHandler.sendEmptyMessage(MSG_RENDER_LST);
                                        } else {
                                            ToastUtil.showErrorToast(context, resp.message);
                                        }
                                    }
                                }, Frame.version));
            } else {
                TextView tv = (TextView) notSupportView.findViewWithTag("Text");
                tv.setText(String.format(labels.getProperty("FUNCTION_NOT_SUPPORT_1"), titleName));
                notSupportView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A status 0 event refreshes only when it comes from the server resolved for the stock with
     * the true flag. An event from the server resolved with the false flag pushes the stock code
     * there, outside window mode only, and returns without refreshing; other servers are ignored.
     * A nonzero status clears the loading indicators.
     */
    @Override
    protected void onTelegramEvent(ServerInfo serverInfo) {
        if (serverInfo.status == 0)
        {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            // 檢查是否為目標
            if (serverInfo.serverName.equals(publishTelegram.resolveSymbolMarket(stkItem.code, true)) == false) {
                if (serverInfo.serverName.equals(publishTelegram.resolveSymbolMarket(stkItem.code, false))) {
                    if (isWindowMode == false) {
                        publishTelegram.pushStockCodes(publishTelegram.resolveSymbolMarket(stkItem.code, false), stkItem.code);
                    }
                }
                return;
            }
            refreshData();
        } else {
            Message msg = new Message();
            msg.what = MSG_SHOW_PROGRESS;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Keeps its own new STKItem instance, with fields copied in, rather than the caller's object.
     */
    @Override
    public void setStkItem(STKItem stkItem) {
        this.stkItem = new STKItem();

        StringUtil.copyFields(this.stkItem, stkItem);
    }

    /**
     * Drops the callback reference and every pending uiHandler message, so queued renders, dialogs
     * or touch updates no longer run.
     */
    @Override
    public void resetState() {
        requestCallback = null;
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemUpdated(STKItem oldItem, STKItem item) {
    }

    /**
     * A refreshCount of 0 in window mode hides the action bar. A refreshCount of 3 in window mode
     * sends the FunctionCode argument to the parent: request code 1 with result 0 for "Medium"
     * pages, or 111 with the "Area" argument for "Simple" pages. A visible window page with
     * nonzero refreshCount requests data here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (AppSettings.refreshCount == 0 && isWindowMode) {
            getActionBar().hide();
        }
        if (isWindowMode && AppSettings.refreshCount == 3) {
            if (arguments.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            } else if (arguments.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, arguments.getInt("Area"), intent);
            }
        }
        if (isWindowMode && AppSettings.refreshCount != 0 && getUserVisibleHint()) {
            requestData();
        }
    }

    /**
     * Must finish before onCreateView and onResume, which read isWindowMode, stkItem and the sideC
     * fields. Either isComposite or a true "Composite" argument turns on window mode. On first
     * creation, window mode copies the stock from the composite bundle under compositeKey, and
     * standalone mode copies it from the "stkItem" argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isWindowMode = isComposite || arguments.getBoolean("Composite");

        stkItem = new STKItem();
        if (savedInstanceState == null) {
            if (isWindowMode) {
                if (AccessChecker.getCompositeBundle(compositeKey) != null) {
                    StringUtil.copyFields(stkItem, (STKItem) AccessChecker.getCompositeBundle(compositeKey).getParcelable(PrefKeys.STK_ITEM));
                }
            } else {
                StringUtil.copyFields(stkItem, (STKItem) arguments.getParcelable("stkItem"));
            }
            // Starting empty makes every template slot render as "--" until a reply arrives.
            tdData = new Bundle();
        } else {
            // Window mode always takes the stock from the detail's shared bundle, even after a restore,
            // because onSaveInstanceState does not store it in that mode.
            if (isWindowMode) {
                if (AccessChecker.getCompositeBundle(compositeKey) != null) {
                    StringUtil.copyFields(stkItem, (STKItem) AccessChecker.getCompositeBundle(compositeKey).getParcelable(PrefKeys.STK_ITEM));
                }
                tdData = savedInstanceState.getBundle("TDData");
            } else {
                // Rebuilds the stock from the string that onSaveInstanceState wrote with
                // serialize.
                stkItem = STKItem.deserialize(savedInstanceState.getString("stkItem"));
                tdData = savedInstanceState.getBundle("TDData");
            }
            // onCreate sets these four fields only when restoring; on first creation they keep
            // their current values.
            titleName = savedInstanceState.getString("TitleName");
            sideCCode = savedInstanceState.getString("SIDECCode");
            sideCFile = savedInstanceState.getString("SIDECFile");
            sideCName = savedInstanceState.getString("SIDECName");
        }
    }

    /**
     * Only standalone mode sets useCustomView, calls the superclass and builds an action bar.
     * Window mode instead registers for WINDOW_CHANGE and WINDOW_TOUCH, and onDestroyView must
     * unregister them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!isWindowMode) {
            useCustomView = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        labels = ConfigLoader.loadLabels(context);

        if (isWindowMode) //多視窗
        {
            // Starts from the "STATUS" argument, 0 when absent, and is updated later by
            // WINDOW_CHANGE events.
            windowStatus = arguments.getInt("STATUS", 0);
            AppContext.observerBus.register(this, ObserverType.WINDOW_CHANGE);
            AppContext.observerBus.register(this, ObserverType.WINDOW_TOUCH);
        } else {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View btnBack;
            // A refreshCount of 3 uses the newer layout with the btn_back_2 background. Other
            // values use the simple layout with a BACK label and a scaled, centered title. Both
            // back buttons pop the back stack.
            if (AppSettings.refreshCount == 3) {
                actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
                TextView centerTitle = actionBarView.findViewById(IdRes2.text);
                btnBack = actionBarView.findViewById(IdRes2.left);
                btnBack.setBackgroundResource(DrawableRes.btn_back_2);
                centerTitle.setText(titleName);
            } else {
                actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
                DratetoTextView centerTitle = actionBarView.findViewById(IdRes2.actionbar_title);
                btnBack = actionBarView.findViewById(IdRes2.actionbar_left);
                ((DratetoActionBarButton) btnBack).setText(labels.getProperty("BACK", ""));
                centerTitle.setTextSize(DisplayUtil.scaleSize(context, 20));
                centerTitle.setGravity(Gravity.CENTER);
                centerTitle.setText(titleName);
            }

            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    getFragmentManager().popBackStack();
                }
            });

            getActionBar().setCustomView(actionBarView);
            getActionBar().show();
        }
        rootView = inflater.inflate(LayoutRes.fragment_trend_and_finance_analysis, container, false);
        // The background becomes fully transparent for refreshCount 0 or 3.
        if (AppSettings.refreshCount == 3 || AppSettings.refreshCount == 0) {
            rootView.setBackgroundColor(0x00000000);
        }
        progressBar = (RelativeLayout) rootView.findViewWithTag("ProgressBar");

        notSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        TextView tv = (TextView) notSupportView.findViewWithTag("Text");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(context, 16));
        tv = (TextView) notSupportView.findViewWithTag("Text");
        // Filled in ahead of time; requestData and onResume overwrite this text before showing the
        // view.
        tv.setText(String.format(labels.getProperty("FUNCTION_NOT_SUPPORT_1"), titleName));
        webView = (DratetoWebView) rootView.findViewById(IdRes2.webView);
        webView.setBackgroundColor(0xFF000000);
        // The root view and the web view feed one GestureDetector, so a double tap anywhere on the
        // page reaches DoubleTapListener. onDestroyView removes both listeners.
        if (isWindowMode) {
            final GestureDetector detector = new GestureDetector(context, new DoubleTapListener());
            rootView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });

            webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }

        // A brokerName of "1" turns on zoom controls and both scroll bars; any other value turns
        // them off.
        if (AppSettings.brokerName.equals("1")) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }

        if (AppSettings.refreshCount == 3) {
            rootView.setBackgroundColor(0x00000000);
        }
        if (AppSettings.refreshCount == 3 && arguments.getBoolean("Simple")) {
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
        }
        return rootView;
    }

    /**
     * Reverses the registrations from onCreateView and removes queued messages, so nothing posted
     * earlier touches the discarded views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isWindowMode) {
            AppContext.observerBus.unregister(this, ObserverType.WINDOW_CHANGE);
            AppContext.observerBus.unregister(this, ObserverType.WINDOW_TOUCH);
        }

        requestCallback = null;
        rootView.setOnTouchListener(null);
        webView.setOnTouchListener(null);
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The sideCCode check returns before any CSS or network work. cssText must be loaded before a
     * request here, because wrapHtml inserts it into the page. CSS.lst is read once with "#"
     * removed; a missing file shows an alert in standalone mode only and skips the request below.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Window mode shows FUNCTION_NOT_SUPPORT followed by the title in parentheses; standalone
        // mode shows FUNCTION_NOT_SUPPORT_ on its own.
        if (sideCCode == null) {
            if (isWindowMode) {
                TextView tv = (TextView) notSupportView.findViewWithTag("Text");
                tv.setText(String.format("%s(%s)", labels.getProperty("FUNCTION_NOT_SUPPORT"), titleName));
            } else {
                TextView tv = (TextView) notSupportView.findViewWithTag("Text");
                tv.setText(labels.getProperty("FUNCTION_NOT_SUPPORT_"));
            }
            notSupportView.setVisibility(View.VISIBLE);
            return;
        }

        if (cssText == null) {
            byte[] cssData = ConfigLoader.readFileBytes(context, "CSS.lst");

            if (cssData != null) {
                cssText = new String(cssData);
                cssText = cssText.replaceAll("#", "");
            } else {
                if (isWindowMode == false) {
                    DialogUtil.createAlertDialog(context, labels.getProperty("NO_FIND_CSS_FILE")).show();
                }
            }
        }

        if (cssText != null) {
            // Standalone pages request on every resume. Window pages request only when
            // refreshCount is 0 or the "Reload" argument is true. If the stock's resolved market
            // socket is not connected, no request is made here; onTelegramEvent refreshes once
            // that server reports status 0.
            if (isWindowMode == false || (AppSettings.refreshCount == 0 || arguments.getBoolean("Reload"))) {

                if (arguments.containsKey("Reload")) {
                    // the reload request is consumed once
                    arguments.putBoolean("Reload", false);
                }

                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                if (NetworkManager.getInstance().isSocketConnected(publishTelegram.resolveSymbolMarket(stkItem.code, true))) {
                    requestData();
                }
            }
        }
    }

    /**
     * tdData, the title and the three sideC fields are saved in both modes and read back in
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Window mode saves only LastCode and not the stock. On restore, onCreate reloads the
        // stock from the detail's shared bundle instead.
        if (isWindowMode) {
            outState.putString("LastCode", lastCode);
        } else if (stkItem != null) {
            outState.putString("stkItem", stkItem.serialize());
        }

        outState.putBundle("TDData", tdData);
        outState.putString("TitleName", titleName);
        outState.putString("SIDECCode", sideCCode);
        outState.putString("SIDECFile", sideCFile);
        outState.putString("SIDECName", sideCName);
    }

    /**
     * For example, a standalone page with isComposite true and refreshCount 3 returns without a
     * request.
     */
    @Override
    public void refreshData() {
        // Outside window mode, once isComposite is set, only refreshCount 1 or 2 refetches. Window
        // mode always refetches.
        if ((isComposite && !isWindowMode) && (AppSettings.refreshCount != 1 && AppSettings.refreshCount != 2)) {
            return;
        } else {
            requestData();
        }
    }

    /**
     * WINDOW_CHANGE takes the new status from the "AFTER_STATUS" key of the before bundle.
     * WINDOW_TOUCH forwards the after bundle to uiHandler, so the visibility change runs on the
     * handler's thread.
     */
    @Override
    public void onObserverEvent(ObserverType type, Bundle before, Bundle after) {
        if (type == ObserverType.WINDOW_CHANGE) {
            if (isWindowMode) {
                windowStatus = before.getInt("AFTER_STATUS");
            }
        } else if (type == ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = MSG_WINDOW_TOUCH;
            msg.setData(after);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * With refreshCount 3, a double tap reports to the parent through onActivityResult with null
     * data: request code 100 with the "Area" argument for "Simple" pages, otherwise 101 with 0.
     * Other refreshCount values broadcast the "FRAME" argument as NOTIFICATION_WINDOW_CHANGE, and
     * do nothing when FRAME is missing. The tap always counts as consumed.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            String frame = null;
            if (AppSettings.refreshCount == 3) {
                if (arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                frame = arguments.getString("FRAME");
                if (frame == null) {
                    return true;
                }

                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                AppContext.observerBus.notifyObservers(ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
            return true;
        }
    }
}
