/*
 * Turns main-menu selections into app functions and builds the Fragment for each function event.
 * handleEvent matches the menu page id by exact value or by prefix. For most ids it fills an args
 * Bundle with FunctionType "EventManager", a FunctionEvent name and, when needed, a "Config"
 * bundle, then passes it to IFunction.onSaveArgs. Other ids open a dialog, another app, a web view
 * or the browser directly. Each recognised id returns true. When log recording is on, the order
 * menu shows a list dialog kept in the static dialog field; its clicks go to handleOrderMenu,
 * which checks that the user has accounts of the picked kind before saving args, then cancels that
 * dialog. createFragment turns the saved event type into a page, choosing order screens by the
 * main user's accounts, AppSettings.selectedPage and AppSettings.columnCount.
 */
package app.account.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.activemessage.ActiveMessageManager;
import config.BuildFlags;
import org.greenrobot.eventbus.EventBus;
import toast.DialogUtil;
import app.vote.ui.ElecVoteFragment;
import app.launcher.AccountEvent;
import app.launcher.AppLauncher;
import app.plugin.EmptyFragmentProvider;
import app.plugin.ServiceLocator;
import app.plugin.StorageWriter;
import app.res.R;
import app.seldarex.SeldaRexFinanceListEditFragment;
import app.trade.TradePage;

import com.drateto.loginflow.FlowManager;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.AccountEditorFragment;
import com.pellaza.AccountManagerFragment;
import com.drateto.trade.account.AccountsDetail;
import com.pellaza.AccountListFragment;
import com.pellaza.HtmlPageFragment;
import com.drateto.trade.account.PersonalInfoFragment;
import com.drateto.trade.order.BaseOrderFragment;
import com.drateto.trade.order.FuturesOrderNormal;
import com.drateto.trade.order.FuturesOrderXWide;
import com.drateto.trade.order.FuturesOrderCompact;
import com.drateto.trade.order.FuturesOrderWide;
import com.drateto.trade.order.SubBrokerageOrderNormal;
import com.drateto.trade.order.SubBrokerageOrderXWide;
import com.drateto.trade.order.SubBrokerageOrderCompact;
import com.drateto.trade.order.SubBrokerageOrderWide;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.trade.order.OptionOrderPage;
import com.drateto.trade.order.OptionsOrderCompact;
import com.drateto.trade.order.OptionsOrderWide;
import com.drateto.trade.order.OverseasFuturesOrder;
import com.drateto.trade.order.OverseasFuturesOrderXWide;
import com.drateto.trade.order.OverseasFuturesOrderWide;
import com.drateto.trade.order.StockOrderForm;
import com.drateto.trade.order.StockOrderPage;
import com.drateto.trade.order.StockOrderPage2;
import com.drateto.trade.order.StockOrderCompact;
import com.drateto.trade.order.StockOrderWide;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.view.ChannelWebFragment;
import com.drateto.trade.view.FingerTouchDialog;
import com.drateto.trade.view.WebAuctionFragment;
import com.drateto.trade.view.WebPageFragment;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.PhoneUtil;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;

import java.util.List;

/**
 * A single instance serves both the menu dispatch and the fragment factory. Its only instance
 * state is the Context given to the constructor, while the open order dialog is static and
 * therefore shared by every instance.
 */
public class MainMenuHandler extends EmptyFragmentProvider {
    /**
     * Holds the list dialog built for MENU_I10 so that handleOrderMenu, running later from the
     * dialog's click listener, can cancel it and reset it to null. It is null whenever no such
     * dialog is pending.
     */
    private static CustomDialog dialog;
    /**
     * Set once by the constructor; the overridden methods work from the Activity passed to them.
     */
    Context context;

    public MainMenuHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean handleEvent(Activity activity, String MenuPageId, String menuTitle, IFunction fun, Bundle config) {
        // A fresh args Bundle is built for every call. The caller's config is attached under
        // "Config" only when it is non-null. When it is null, an empty Bundle takes its place so
        // later branches can put keys into config without null checks; the branches that need it
        // attach it themselves.
        Bundle args = new Bundle();
        if (config == null) {
            config = new Bundle();
        } else {
            args.putBundle("Config", config);
        }
        // Without log recording, the order page opens at once. With it, a list of order kinds is
        // shown, and the pick is handled later by handleOrderMenu.
        if (MenuPageId.equals("MENU_I10")) {
            if (!AppSettings.isRecordingLog) {
                TradeUtility.showOrderPage(activity);
            } else {
                // The dialog title comes from the text properties, falling back to the given
                // default when ORDER_DIALOG_TITLE is absent.
                String title = ConfigLoader.getTextProperties(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                // The labels are kept final because the click listener indexes them by position
                // and handleOrderMenu matches them against the same text properties.
                final String[] itemName = TradeUtility.getOrderMenu(activity);
                // The listener captures the same args Bundle, so any caller "Config" attached
                // above travels with whatever order event handleOrderMenu saves.
                dialog = DialogUtil.createListDialog(activity, itemName, title, true,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                handleOrderMenu(activity, fun, itemName, position, args);
                            }
                        });
                // handleEvent returns true as soon as the dialog is shown; the pick itself is
                // handled asynchronously when an item is clicked.
                dialog.show();
            }
            return true;
        } else if (MenuPageId.equals("MENU_I26")) {
            // With personal info enabled, the PersonalInfo event is saved; otherwise the
            // AccountManager event is saved with the args as built above.
            if (ServiceLocator.accountSettings.isPersonalInfoEnabled()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "PersonalInfo");
                // A new config replaces the caller's. Putting it under "Config" again overwrites
                // any bundle attached at the start, so the PersonalInfo page receives only the
                // serialized user detail.
                config = new Bundle();
                UserDetailInfo info = UserGroup.getInstance().getUserDetailInfo();
                config.putSerializable("user", info);
                args.putBundle("Config", config);
                fun.onSaveArgs(args);
            } else {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "AccountManager");
                fun.onSaveArgs(args);
            }
            return true;
        } else if(MenuPageId.startsWith("MENU_CHANNEL")) {
            args.putString("FunctionType", "EventManager");
            args.putString("FunctionEvent", "DratetoChannel");
            java.util.Properties cfg = ConfigLoader.getConfigProperties(activity);
            // When the id has no property, "code" is not written, so a code already in the
            // caller's config survives; otherwise it is overwritten.
            if(cfg.containsKey(MenuPageId)) {
                config.putString("code", cfg.getProperty(MenuPageId, ""));
            }
            config.putString("name",menuTitle);
            args.putBundle("Config", config);
            fun.onSaveArgs(args);
            return true;
        } else if(MenuPageId.startsWith("MENU_CALLAPP")) {
            // The app id is looked up first under the menu id itself, then under the id plus
            // "_URI"; when both exist, the plain key wins.
            String appId = null;
            java.util.Properties p = ConfigLoader.getConfigProperties(activity);
            if(p.containsKey(MenuPageId)) {
                appId =  p.getProperty(MenuPageId);
            } else if(p.containsKey(MenuPageId + "_URI")) {
                appId =  p.getProperty(MenuPageId + "_URI");
            }
            // A missing key or an empty value both leave appId empty, which shows the error dialog
            // instead of launching anything.
            if(!TextUtils.isEmpty(appId)) {
                AppLauncher.launchApp(activity, menuTitle, appId, false);
            } else {
                DialogUtil.createMessageDialog(activity, "未定義應用程式id,無法開啟應用程式!").show();
            }
            return true;
        } else if(MenuPageId.startsWith("MENU_OPEN_WEBVIEW")) {
            //開啟內嵌網頁
            String uri = null;
            // This uses the same two-key lookup as MENU_CALLAPP: the plain id first, then the id
            // plus "_URI". An empty or missing value shows an error dialog rather than opening the
            // web view.
            java.util.Properties p = ConfigLoader.getConfigProperties(activity);
            if(p.containsKey(MenuPageId)) {
                uri = p.getProperty(MenuPageId);
            } else if(p.containsKey(MenuPageId + "_URI")){
                uri = p.getProperty(MenuPageId + "_URI");
            }
            if(!TextUtils.isEmpty(uri)) {
                AppLauncher.openWebView(activity, uri, MenuPageId, menuTitle);
            } else {
                DialogUtil.createMessageDialog(activity, "未定義網址，無法開啟網頁!").show();
            }
            return true;
        } else if (MenuPageId.equals("MENU_I10")) {
            if (!AppSettings.isRecordingLog) {
                TradeUtility.showOrderPage(activity);
            } else {
                String title = ConfigLoader.getTextProperties(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                final String[] itemName = TradeUtility.getOrderMenu(activity);
                dialog = DialogUtil.createListDialog(activity, itemName, title, true,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (itemName[position].equals(ConfigLoader.getTextProperties(activity).getProperty("ORDER_VOICE", "語音下單"))) {
                                    String tel = PrefsUtil.getString(activity, "OrderTel");
                                    if (tel != null && !tel.equals("")) {
                                        PhoneUtil.dial(activity, tel);
                                    } else {
                                        TradeUtility.showAlert(activity, ConfigLoader.getTextProperties(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                    }
                                } else if (itemName[position].equals(ConfigLoader.getTextProperties(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
                                    String tel = PrefsUtil.getString(activity, "SaleTel");
                                    if (tel != null && !tel.equals("")) {
                                        PhoneUtil.dial(activity, tel);
                                    } else {
                                        TradeUtility.showAlert(activity, ConfigLoader.getTextProperties(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                    }
                                } else if (itemName[position].equals(ConfigLoader.getTextProperties(activity).getProperty("SO_ORDER"))) {
                                    if (ServiceLocator.pluginApi.getAccountCount(0) > 0) {
                                        args.putString("FunctionType", "EventManager");
                                        args.putString("FunctionEvent", "SO_Order");
                                        fun.onSaveArgs(args);
                                    } else {
                                        String message = ServiceLocator.accountSettings.getText("NO_ACCOUNT_ERROR_MESSAGE");
                                        TradeUtility.showAlert(activity, message);
                                        if (activity instanceof StorageWriter) {
                                            ((StorageWriter) activity).putEntry("SO_Order", "", message);
                                        }
                                    }
                                } else if (itemName[position].equals(ConfigLoader.getTextProperties(activity).getProperty("ODDLOT_ORDER"))) {
                                    if (ServiceLocator.pluginApi.getAccountCount(0) > 0) {
                                        args.putString("FunctionType", "EventManager");
                                        args.putString("FunctionEvent", "ODDLOT_ORDER");
                                        fun.onSaveArgs(args);
                                    } else {
                                        String message = ServiceLocator.accountSettings.getText("NO_ACCOUNT_ERROR_MESSAGE");
                                        TradeUtility.showAlert(activity, message);
                                        if (activity instanceof StorageWriter) {
                                            ((StorageWriter) activity).putEntry("ODDLOT_ORDER", "", message);
                                        }
                                    }
                                } else if (itemName[position].equals(ConfigLoader.getTextProperties(activity).getProperty("FO_ORDER_FUTURE"))) {
                                    if (ServiceLocator.pluginApi.getAccountCount(1) > 0) {
                                        args.putString("FunctionType", "EventManager");
                                        args.putString("FunctionEvent", "FO_Order_Future");
                                        fun.onSaveArgs(args);
                                    } else {
                                        String message = ServiceLocator.accountSettings.getText("NO_ACCOUNT_ERROR_MESSAGE");
                                        TradeUtility.showAlert(activity, message);
                                        if (activity instanceof StorageWriter) {
                                            ((StorageWriter) activity).putEntry("FO_Order_Future", "", message);
                                        }
                                    }
                                } else if (itemName[position].equals(ConfigLoader.getTextProperties(activity).getProperty("FO_ORDER_OPTION"))) {
                                    if (ServiceLocator.pluginApi.getAccountCount(1) > 0) {
                                        args.putString("FunctionType", "EventManager");
                                        args.putString("FunctionEvent", "FO_Order_Option");
                                        fun.onSaveArgs(args);
                                    } else {
                                        String message = ServiceLocator.accountSettings.getText("NO_ACCOUNT_ERROR_MESSAGE");
                                        TradeUtility.showAlert(activity, message);
                                        if (activity instanceof StorageWriter) {
                                            ((StorageWriter) activity).putEntry("FO_Order_Option", "", message);
                                        }
                                    }
                                } else if (itemName[position].equals(ConfigLoader.getTextProperties(activity).getProperty("FO_ORDER_STOP"))) {
                                    if (ServiceLocator.pluginApi.getAccountCount(1) > 0) {
                                        args.putString("FunctionType", "EventManager");
                                        args.putString("FunctionEvent", "FO_Order_Stop");
                                        fun.onSaveArgs(args);
                                    } else {
                                        String message = ServiceLocator.accountSettings.getText("NO_ACCOUNT_ERROR_MESSAGE");
                                        TradeUtility.showAlert(activity, message);
                                        if (activity instanceof StorageWriter) {
                                            ((StorageWriter) activity).putEntry("FO_Order_Stop", "", message);
                                        }
                                    }
                                } else if (itemName[position].equals(ConfigLoader.getTextProperties(activity).getProperty("FO_ORDER_TOUCH", "期權條件下單"))) {
                                    if (ServiceLocator.pluginApi.getAccountCount(1) > 0) {
                                        Bundle b = new Bundle();
                                        b.putString("FunctionType", "EventManager");
                                        b.putString("FunctionEvent", "FO_Order_Touch");
                                        fun.onSaveArgs(b);
                                    } else {
                                        String message = ServiceLocator.accountSettings.getText("NO_ACCOUNT_ERROR_MESSAGE");
                                        TradeUtility.showAlert(activity, message);
                                        if (activity instanceof StorageWriter) {
                                            ((StorageWriter) activity).putEntry("FO_Order_Touch", "", message);
                                        }
                                    }
                                } else if (itemName[position].equals(ConfigLoader.getTextProperties(activity).getProperty("GO_ORDER"))) {
                                    if (ServiceLocator.pluginApi.getAccountCount(2) > 0) {
                                        args.putString("FunctionType", "EventManager");
                                        args.putString("FunctionEvent", "GO_Order");
                                        fun.onSaveArgs(args);
                                    } else {
                                        String message = ServiceLocator.accountSettings.getText("NO_ACCOUNT_ERROR_MESSAGE");
                                        TradeUtility.showAlert(activity, message);
                                        if (activity instanceof StorageWriter) {
                                            ((StorageWriter) activity).putEntry("GO_Order", "", message);
                                        }
                                    }
                                } else if (itemName[position].equals(ConfigLoader.getTextProperties(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                                    if (ServiceLocator.pluginApi.getAccountCount(3) > 0) {
                                        args.putString("FunctionType", "EventManager");

                                        if (AppSettings.isDarkTheme)
                                            args.putString("FunctionEvent", "EO_Order_Future");
                                        else
                                            args.putString("FunctionEvent", "EO_Order");
                                        fun.onSaveArgs(args);
                                    } else {
                                        String message = ServiceLocator.accountSettings.getText("NO_ACCOUNT_ERROR_MESSAGE");
                                        TradeUtility.showAlert(activity, message);
                                        if (activity instanceof StorageWriter) {
                                            ((StorageWriter) activity).putEntry("EO_Order", "", message);
                                        }
                                    }
                                } else if (itemName[position].equals(ConfigLoader.getTextProperties(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                                    if (ServiceLocator.pluginApi.getAccountCount(3) > 0) {
                                        args.putString("FunctionType", "EventManager");
                                        args.putString("FunctionEvent", "EO_Order_Option");
                                        fun.onSaveArgs(args);
                                    } else {
                                        String message = ServiceLocator.accountSettings.getText("NO_ACCOUNT_ERROR_MESSAGE");
                                        TradeUtility.showAlert(activity, message);
                                        if (activity instanceof StorageWriter) {
                                            ((StorageWriter) activity).putEntry("EO_Order_Option", "", message);
                                        }
                                    }
                                } else {
                                    ServiceLocator.stockActionHandler.openFunction(fun, activity, position);
                                }
                                dialog.cancel();
                            }
                        });
                dialog.setTitleDescription("MENU_I10_Title");
                dialog.show();
            }
            return true;

        } else if (MenuPageId.equals("MENU_I11")) {
            // When the plugin has an account list, the Accounts page is opened. Otherwise the
            // favourite-securities path runs only when selectedPage equals 100003, and every other
            // case shows the unavailable message.
            if (ServiceLocator.pluginApi.hasAccountList()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "Accounts");
                fun.onSaveArgs(args);
            } else if (AppSettings.selectedPage == 100003) {
                // The favourite securities are stored as a comma-separated string, and only the
                // first entry is used. An unset preference gives "", which split turns into a
                // one-element array holding "", so code[0] always exists here.
                final String s_code  = TradeUtility.getPreferences(activity).getString(PreferenceKeys.oftenSecurity, "");
                final String[] code = s_code.split(",");
                // In the Hami build the first code must appear in the comma-separated
                // SECURITIES_Code_HAMI property.
                if(BuildFlags.isHamiVersion()){
                    String[] canUseCode = ConfigLoader.getConfigProperties(activity).getProperty("SECURITIES_Code_HAMI").split(",");
                    // The saved code is dropped when it is not in the allowed list
                    boolean found = false;
                    for(int i = 0; i< canUseCode.length; i++){
                        if(canUseCode[i].equals(code[0])) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        code[0] = null;
                    }
                }
                // Both a rejected Hami code (null) and an unset preference ("") lead to the prompt
                // offering to open securities management.
                if (code[0] == null || code[0].length() <= 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle("提示訊息").setMessage("您尚未設定常用券商，您現在要進行設定嗎?");
                    alert.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reuses the args built at the start of handleEvent, so the
                            // SecretiesManage event also carries any caller config.
                            args.putString("FunctionType", "EventManager");
                            args.putString("FunctionEvent", "SecretiesManage");
                            fun.onSaveArgs(args);
                        }
                    });
                    alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();
                } else {
                    // Switches the session to the chosen securities firm. Trading through TP is
                    // turned off and old accounts are cleared. The configuration is cleared before
                    // being reloaded for the code, and the account settings are updated. Only
                    // after these steps does the session start, at the end of the branch.
                    TradePage.getInstance().tradeWithTP = false;
                    ServiceLocator.pluginApi.clearAccounts(activity);
                    ConfigLoader.clear();
                    ConfigLoader.loadSecurities(activity, code[0]);
                    ServiceLocator.accountSettings.setSwitchedSecurities(true);
                    ServiceLocator.accountSettings.setSecuritiesCode(code[0]);
                    ServiceLocator.accountSettings.setAppId(AppSettings.getAppId());
                    // The login tag is the firm code prefixed with "G:". For example, code 9800
                    // gives "G:9800".
                    FlowManager.getInstance().getLoginInfo().loginTag = "G:" + code[0];
                    // These lists are read after loadSecurities, so they come from whatever
                    // configuration that call leaves loaded. The two lists are matched by index.
                    String[] codeList = ConfigLoader.getConfigProperties(activity).getProperty("SECURITIES_Code").split(",");
                    String[] nameList = ConfigLoader.getConfigProperties(activity).getProperty("SECURITIES_Name").split(",");
                    String securityName;
                    // For example, with codes "A,B", names "X,Y" and code B, the loop stops at
                    // index 1 and stores "Y" plus the suffix. When no code matches, the stored
                    // name is left unchanged.
                    for (int i = 0; i < codeList.length; i++) {
                        if (codeList[i].equals(code[0])) {
                            securityName = nameList[i] + "證券";
                            ServiceLocator.accountSettings.setSecuritiesName(securityName);
                            break;
                        }
                    }
                    // initSession runs last, so it sees the cleared accounts and the new
                    // securities code, name and app id.
                    ServiceLocator.sessionHandler.initSession(activity);
                }
            } else {
                DialogUtil.createMessageDialog(activity, ServiceLocator.accountSettings.getText("A_UNAVAILBLE")).show();
            }
            return true;
        } else if (MenuPageId.equals("BUTTOM_CHANNEL_SMARTORDER")) {
            // This works like the MENU_CHANNEL branch, but with the fixed property key
            // MENU_CHANNEL_SMARTORDER and a fixed display name instead of the menu title.
            args.putString("FunctionType", "EventManager");
            args.putString("FunctionEvent", "DratetoChannel");
            java.util.Properties cfg = ConfigLoader.getConfigProperties(activity);
            if (cfg.containsKey("MENU_CHANNEL_SMARTORDER")) {
                config.putString("code", cfg.getProperty("MENU_CHANNEL_SMARTORDER", ""));
            }
            config.putString("name", "雲端智慧");
            args.putBundle("Config", config);
            fun.onSaveArgs(args);
            return true;
        }else if (MenuPageId.startsWith("MENU_EXT_WEB")) {
            //開啟瀏覽器 且用確認彈出視窗
            String uri = null;
            // Only the id plus "_URI" is consulted here, not the plain id. A missing or empty
            // value becomes about:blank, so the confirm dialog is always offered.
            java.util.Properties p = ConfigLoader.getConfigProperties(activity);
            if(p.containsKey(MenuPageId + "_URI")) {
                uri = p.getProperty(MenuPageId + "_URI");
            }
            final String url = TextUtils.isEmpty(uri) ? "about:blank" : uri;
            Message msg = Message.getInstance();
            // The browser opens only after the user confirms. The OK and CANCEL labels fall back
            // to fixed text when no message is defined, while the title and body come straight
            // from Message.
            DialogUtil.createConfirmDialog(activity, android.R.drawable.ic_dialog_alert,
                    msg.getMessage("MSG_NOTIFICATION"),
                    msg.getMessage("OPEN_EXT_WEB_MSG"),
                    msg.getMessageOrDefault("OK", "確定"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openExternalUrl(activity, url);
                        }
                    }, msg.getMessageOrDefault("CANCEL", "取消"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return true;
        } else if (MenuPageId.startsWith("MENU_INTERNAL_WEBVIEW")) {
            // The URL and title are passed to the ShowInternalWebUrl page through config rather
            // than opened here. The title defaults to the menu title and the URL defaults to
            // about:blank. The config keys "webviewtitle" and "webviewrul" must match the names
            // the receiving page reads.
            args.putString("FunctionType", "EventManager");
            args.putString("FunctionEvent", "ShowInternalWebUrl");
            java.util.Properties cfg = ConfigLoader.getConfigProperties(activity);

            final String title = cfg.getProperty(MenuPageId + "_TITLE", menuTitle);
            final String url = cfg.getProperty(MenuPageId + "_URI", "about:blank");
            config.putString("webviewtitle", title);
            config.putString("webviewrul", url);
            config.putBoolean("postData", false);
            args.putBundle("Config", config);
            fun.onSaveArgs(args);
            return true;
        }else {
            // Ids matching none of the branches are reported as not handled.
            return false;
        }
    }

    // Handles the entry picked in the order selection dialog
    private void handleOrderMenu(final Activity activity, final IFunction fun, final String[] items, final int position, final Bundle args) {
        // The LoginBridge activity gets the first chance to act on the pick. If it reports the
        // pick as handled, the order dialog is closed and none of the label checks run.
        boolean handled = false;
        if (activity instanceof LoginBridge) {
            handled = ((LoginBridge)activity).launchAction(activity, items[position], position, args);
        }
        if(handled) {
            if(dialog != null) {
                dialog.cancel();
                dialog = null;
            }
            return;
        }
        // Each option is recognised by comparing its label with a text property, so the labels
        // from TradeUtility.getOrderMenu must equal these property values. A missing property
        // gives null, equals(null) is false, and that option then falls through to the
        // position-based openFunction at the end.
        if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("ORDER_VOICE", "語音下單"))) {
            String tel = PrefsUtil.getString(activity, "OrderTel");
            if (tel != null && !tel.equals("")) {
                PhoneUtil.dial(activity, tel);
            } else
                TradeUtility.showAlert(activity, ConfigLoader.getTextProperties(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
            // The salesperson's number is opened in the dialer only when PhoneUtil.canDial allows
            // it. If starting the dial intent throws, a message dialog shows the label and the
            // number instead. Devices that cannot dial get a toast instead.
            String tel = PrefsUtil.getString(activity, "SaleTel");
            if (tel != null && !tel.equals("")) {
                if (PhoneUtil.canDial(activity)) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                    } catch (Exception e) {
                        DialogUtil.createMessageDialog(activity, ConfigLoader.getTextProperties(activity).getProperty("ORDER_SALES", "營業員電話下單") + "\nTEL:" + tel).show();
                    }
                } else {
                    ToastUtil.show(activity, ConfigLoader.getTextProperties(activity).getProperty("NO_TEL_MSG", "您目前的裝置無法使用此功能。"));
                }
            } else {
                TradeUtility.showAlert(activity, ConfigLoader.getTextProperties(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
            }

        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("SO_ORDER"))) {
            // Each order kind requires at least one account of a matching type: type 0 for stock
            // and odd-lot orders, 1 for futures and options, 2 for GO orders and 3 for overseas
            // orders. A null or empty list counts as having no account.
            List<UserDetailInfo> data = UserGroup.getInstance().getAccountsByType(activity, 0);
            if (data != null && !data.isEmpty()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "SO_Order");
                fun.onSaveArgs(args);
            } else {
                // When the user has no account of that kind, the error text is shown as a toast.
                // If the activity is a StorageWriter, the same text is also recorded there under
                // the event name.
                String message = ACCInfo.getInstance().getString("ERR_SOULIST_NULL");
                ToastUtil.show(activity, message);
                if (activity instanceof StorageWriter) {
                    ((StorageWriter) activity).putEntry("SO_Order", "", message);
                }
            }
        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("ODDLOT_ORDER"))) {
            // The odd-lot check uses the same type-0 account list as the stock order, but it saves
            // the event name "ODDLOT_Order".
            List<UserDetailInfo> data = UserGroup.getInstance().getAccountsByType(activity, 0);
            if (data != null && !data.isEmpty()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "ODDLOT_Order");
                fun.onSaveArgs(args);
            } else {
                String message = ACCInfo.getInstance().getString("ERR_SOULIST_NULL");
                ToastUtil.show(activity, message);
                if (activity instanceof StorageWriter) {
                    ((StorageWriter) activity).putEntry("ODDLOT_Order", "", message);
                }
            }
        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("FO_ORDER_FUTURE"))) {
            List<UserDetailInfo> data = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (data != null && !data.isEmpty()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "FO_Order_Future");
                fun.onSaveArgs(args);
            } else {
                String message = ACCInfo.getInstance().getString("ERR_FULIST_NULL");
                ToastUtil.show(activity, message);
                if (activity instanceof StorageWriter) {
                    ((StorageWriter) activity).putEntry("FO_Order_Future", "", message);
                }
            }
        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("FO_ORDER_OPTION"))) {
            List<UserDetailInfo> data = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (data != null && !data.isEmpty()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "FO_Order_Option");
                fun.onSaveArgs(args);
            } else {
                String message = ACCInfo.getInstance().getString("ERR_FULIST_NULL");
                ToastUtil.show(activity, message);
                if (activity instanceof StorageWriter) {
                    ((StorageWriter) activity).putEntry("FO_Order_Option", "", message);
                }
            }
        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("FO_ORDER_STOP"))) {
            List<UserDetailInfo> data = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (data != null && !data.isEmpty()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "FO_Order_Stop");
                fun.onSaveArgs(args);
            } else {
                String message = ACCInfo.getInstance().getString("ERR_FULIST_NULL");
                ToastUtil.show(activity, message);
                if (activity instanceof StorageWriter) {
                    ((StorageWriter) activity).putEntry("FO_Order_Stop", "", message);
                }
            }
        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("FO_ORDER_TOUCH"))) {
            List<UserDetailInfo> data = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (data != null && !data.isEmpty()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "FO_Order_Touch");
                fun.onSaveArgs(args);
            } else {
                String message = ACCInfo.getInstance().getString("ERR_FULIST_NULL");
                ToastUtil.show(activity, message);
                if (activity instanceof StorageWriter) {
                    ((StorageWriter) activity).putEntry("FO_Order_Touch", "", message);
                }
            }
        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("GO_ORDER"))) {
            List<UserDetailInfo> data = UserGroup.getInstance().getAccountsByType(activity, 2);
            if (data != null && !data.isEmpty()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "GO_Order");
                fun.onSaveArgs(args);
            } else {
                String message = ACCInfo.getInstance().getString("ERR_GULIST_NULL");
                ToastUtil.show(activity, message);
                if (activity instanceof StorageWriter) {
                    ((StorageWriter) activity).putEntry("GO_Order", "", message);
                }
            }
        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
            // The theme decides which overseas event is saved: EO_Order_Future in the dark theme,
            // EO_Order otherwise. The failure entry is always recorded as EO_Order_Future.
            List<UserDetailInfo> data = UserGroup.getInstance().getAccountsByType(activity, 3);
            if (data != null && !data.isEmpty()) {
                args.putString("FunctionType", "EventManager");
                if (AppSettings.isDarkTheme)
                    args.putString("FunctionEvent", "EO_Order_Future");
                else
                    args.putString("FunctionEvent", "EO_Order");
                fun.onSaveArgs(args);
            } else {
                String message = ACCInfo.getInstance().getString("ERR_EULIST_NULL");
                ToastUtil.show(activity, message);
                if (activity instanceof StorageWriter) {
                    ((StorageWriter) activity).putEntry("EO_Order_Future", "", message);
                }
            }
        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
            List<UserDetailInfo> data = UserGroup.getInstance().getAccountsByType(activity, 3);
            if (data != null && !data.isEmpty()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "EO_Order_Option");
                fun.onSaveArgs(args);
            } else {
                String message = ACCInfo.getInstance().getString("ERR_EULIST_NULL");
                ToastUtil.show(activity, message);
                if (activity instanceof StorageWriter) {
                    ((StorageWriter) activity).putEntry("EO_Order_Option", "", message);
                }
            }
        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("FO_ORDER_TOUCH_FUTURES"))) {
            // The touch-futures and touch-option picks use their own property keys and event
            // names, but both require type-1 accounts, like the other futures and options orders.
            List<UserDetailInfo> data = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (data != null && !data.isEmpty()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "FO_Order_Touch_Futures");
                fun.onSaveArgs(args);
            } else {
                String message = ACCInfo.getInstance().getString("ERR_FULIST_NULL");
                ToastUtil.show(activity, message);
                if (activity instanceof StorageWriter) {
                    ((StorageWriter) activity).putEntry("FO_Order_Touch_Futures", "", message);
                }
            }
        } else if (items[position].equals(ConfigLoader.getTextProperties(activity).getProperty("FO_ORDER_TOUCH_OPTION"))) {
            List<UserDetailInfo> data = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (data != null && !data.isEmpty()) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "FO_Order_Touch_Option");
                fun.onSaveArgs(args);
            } else {
                String message = ACCInfo.getInstance().getString("ERR_FULIST_NULL");
                ToastUtil.show(activity, message);
                if (activity instanceof StorageWriter) {
                    ((StorageWriter) activity).putEntry("FO_Order_Touch_Option", "", message);
                }
            }
        } else if (items[position].equals("競價拍賣")) {
            ACCInfo info = ACCInfo.getInstance();
            LinearLayout linearLayout = new LinearLayout(activity);
            TextView title = new TextView(activity);
            title.setText("查詢條件");
            title.setTextSize(0, 49.0f);
            title.setPadding(10, 10, 0, 10);
            title.setTextColor(-1);
            linearLayout.setOrientation(1);
            LinearLayout.LayoutParams lp_wrap = new LinearLayout.LayoutParams(-2, -2);
            LinearLayout.LayoutParams lp_fill = new LinearLayout.LayoutParams(-1, -2);
            TextView tAccountNum = new TextView(activity);
            tAccountNum.setTextSize(0, 40.0f);
            tAccountNum.setText("證券帳號");
            LinearLayout LinearLayout1 = new LinearLayout(activity);
            LinearLayout1.setOrientation(0);
            LinearLayout1.setFocusable(true);
            LinearLayout1.setFocusableInTouchMode(true);
            final Spinner spAcc = new Spinner(activity);
            // The spinner shows the account names from AccountHelper. The position chosen here is
            // later used as an index into UserGroup's accounts, so the two lists have to be in the
            // same order for the right ID to be posted.
            String[] allAccount = AccountHelper.toAccountNames(AccountHelper.getAccountList(activity, "0"));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_textview_small, allAccount);
            adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
            spAcc.setAdapter(adapter);
            spAcc.setSelection(0);
            LinearLayout1.addView(tAccountNum, lp_wrap);
            LinearLayout1.addView(spAcc, lp_fill);
            linearLayout.addView(LinearLayout1);
            new AlertDialog.Builder(activity).setView(linearLayout).setCustomTitle(title)
                    .setPositiveButton(info.getString("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The AccountEvent is posted sticky before the WebAuction event is
                            // saved. A subscriber registering later, such as the page created for
                            // that event, can therefore still receive the chosen account ID.
                            EventBus.getDefault().postSticky(new AccountEvent(UserGroup.getInstance().getAccount(spAcc.getSelectedItemPosition())
                                    .getAccountId()));
                            args.putString("FunctionType", "EventManager");
                            args.putString("FunctionEvent", "WebAuction");
                            fun.onSaveArgs(args);
                        }
                    }).setNegativeButton(info.getString("CANCEL"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            // Any label not matched above is handled by its list position through the stock action
            // handler.
            ServiceLocator.stockActionHandler.openFunction(fun, activity, position);
        }
        // The shared order dialog is cancelled and cleared after every path. The auction dialog is
        // a separate AlertDialog and stays open until the user answers it.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    private void openExternalUrl(Activity activity, String url) {
        // The URL comes from handleEvent's confirm dialog, where it has already been given the
        // about:blank default.
        Intent callIntent = new Intent("android.intent.action.VIEW", Uri.parse(url.toString()));
        callIntent.setFlags(268435456);
        activity.startActivity(callIntent);
    }

    @Override
    public void reset() {
        // Clears the new-message state of the active message manager, but only when ACCInfo
        // reports that a new active message exists.
        if (ACCInfo.getInstance().isNewActiveMessage()) {
            ActiveMessageManager.getInstance().dismissNewMessage();
        }
    }

    /**
     * Returns null for events not listed below. It also returns null for listed events whose
     * columnCount has no matching layout. The screens of another version of the program (stop,
     * touch and overseas option orders, watched and ordered accounts, securities management, speed
     * orders but their list editor, branch maps, the old vote) are not in this one.
     */
    @Override
    public Fragment createFragment(Activity activity, EnumSet.EventType event) {
        // The fragment stays null for any event type without a case and for any case whose
        // conditions pick no page.
        Fragment fragment = null;
        switch (event) {
            case WEB_AUCTION:
                fragment = new WebAuctionFragment();
                break;
            case SO_ORDER:
                // The stock order page depends on two conditions. A main user with no stock
                // account, or selectedPage 100003, gets a layout chosen by columnCount; otherwise
                // NewOrderFrame is used.
                if (UserGroup.getInstance().getMainUser().getStockAccount() == null || AppSettings.selectedPage == 100003) {
                    // columnCount 1 to 4 picks the compact, normal, wide and second-page variants.
                    // For example, 3 gives StockOrderWide, and any other value leaves the fragment
                    // null.
                    if (AppSettings.columnCount == 1){
                        fragment = new StockOrderCompact();
                        } else if (AppSettings.columnCount == 2){
                            fragment = new StockOrderPage();
                        } else if (AppSettings.columnCount == 3){
                            fragment = new StockOrderWide();
                        } else if (AppSettings.columnCount == 4)
                            fragment = new StockOrderPage2();
                    } else {
                    fragment = new NewOrderFrame();
                }
                break;
            case ODDLOT_ORDER:
                // When odd-lot trading is not open, the method returns null at once. Otherwise the
                // page is picked by the same account and selectedPage test as SO_ORDER, but with a
                // single form in place of the column layouts.
                if (ACCInfo.getInstance().isOpenOddLotTrading()) {
                    if (UserGroup.getInstance().getMainUser().getStockAccount() == null || AppSettings.selectedPage == 100003) {
                        fragment = new StockOrderForm();
                    } else {
                        fragment = new NewOrderFrame();
                    }
                } else {
                    return null;
                }
                break;
            case ELEC_VOTE:
                // The vote page is created only when useNewElecVote is set; otherwise the result
                // is null.
                if (Properties.getInstance().useNewElecVote) {
                    fragment = new ElecVoteFragment();
                }
                break;
            case FO_ORDER_FUTURE:
                // Here the test is the reverse of SO_ORDER's: a main user with a futures account,
                // and selectedPage not 100003, gets NewOrderFrame. Otherwise columnCount 1 to 4
                // picks the futures layout.
                if(UserGroup.getInstance().getMainUser().getFuturesAccount() != null && AppSettings.selectedPage != 100003){
                    fragment = new NewOrderFrame();
                } else {
                if (AppSettings.columnCount == 1)
                    fragment = new FuturesOrderCompact();
                else if (AppSettings.columnCount == 2)
                    fragment = new FuturesOrderNormal();
                else if (AppSettings.columnCount == 3)
                    fragment = new FuturesOrderWide();
                else if (AppSettings.columnCount == 4)
                    fragment = new FuturesOrderXWide();
                }
                break;
            case FO_ORDER_OPTION:
                // Options use the same futures-account test. columnCount 2 gives the plain
                // BaseOrderFragment rather than a dedicated options class.
                if(UserGroup.getInstance().getMainUser().getFuturesAccount() != null && AppSettings.selectedPage != 100003){
                    fragment = new NewOrderFrame();
                } else {
                    if (AppSettings.columnCount == 1)
                        fragment = new OptionsOrderCompact();
                    else if (AppSettings.columnCount == 2)
                        fragment = new BaseOrderFragment();
                    else if (AppSettings.columnCount == 3)
                        fragment = new OptionsOrderWide();
                    else if (AppSettings.columnCount == 4)
                        fragment = new OptionOrderPage();
                }
                break;
            case GO_ORDER:
                // GO orders apply the same pattern with the GO account and the sub-brokerage
                // layouts.
                if(UserGroup.getInstance().getMainUser().getGoAccount() != null && AppSettings.selectedPage != 100003){
                    fragment = new NewOrderFrame();
                }else {
                    if (AppSettings.columnCount == 1)
                        fragment = new SubBrokerageOrderCompact();
                    else if (AppSettings.columnCount == 2)
                        fragment = new SubBrokerageOrderNormal();
                    else if (AppSettings.columnCount == 3)
                        fragment = new SubBrokerageOrderWide();
                    else if (AppSettings.columnCount == 4)
                        fragment = new SubBrokerageOrderXWide();
                }
                break;
            case SUB_BROKERAGE_ORDER:
                // the sub-brokerage order form (a web page the app's link or login hands on to)
                fragment = new com.drateto.function.kotlin.subbrokerage.SubBrokerageOrder();
                break;
            // EO_ORDER always uses the overseas futures page, regardless of columnCount.
            case EO_ORDER:
                fragment = new OverseasFuturesOrder();
                break;
            case EO_ORDER_FUTURE:
                // Overseas futures with an overseas account, and selectedPage not 100003, use
                // NewOrderFrame. Otherwise only columnCount 2, 3 and 4 have layouts, so 1 returns
                // null.
                if (UserGroup.getInstance().getMainUser().getOverseasAccount() != null && AppSettings.selectedPage != 100003) {
                    fragment = new NewOrderFrame();
                } else {
                    if (AppSettings.columnCount == 2)
                        fragment = new OverseasFuturesOrder();
                    else if (AppSettings.columnCount == 3)
                        fragment = new OverseasFuturesOrderWide();
                    else if (AppSettings.columnCount == 4)
                        fragment = new OverseasFuturesOrderXWide();
                }
                break;
            case PERSONAL_INFO:
                fragment = new PersonalInfoFragment();
                break;
            case ACCOUNT_EDITOR:
                fragment = new AccountEditorFragment();
                break;
            case ACCOUNT_MANAGER:
                fragment = new AccountManagerFragment();
                break;
            case SHOW_HTML_PAGE:
                fragment = new HtmlPageFragment();
                break;
            case ACCOUNTS:
                // Both Properties flags are read, and each combination creates
                // AccountListFragment.
                if (Properties.getInstance().useNewAccounts) {
                    if (Properties.getInstance().useAccountsTabs) {
                        fragment = new AccountListFragment();
                    } else {
                        fragment = new AccountListFragment();
                    }
                } else {
                    fragment = new AccountListFragment();
                }
                break;
            case SPEED_ORDER_FINANCE_LIST_EDIT:
                fragment = new SeldaRexFinanceListEditFragment();
                break;
            case ACCOUNTS_DETAIL:
                fragment = new AccountsDetail();
                break;
            case DRATETO_CHANNEL:
                fragment = new ChannelWebFragment();
                break;
            case FINGER_TOUCH_ACCOUNT:
                fragment = new FingerTouchAccountFragment();
                break;
            case FINGER_TOUCH:
                fragment = new FingerTouchDialog();
                break;
            case SHOW_TRADE_WEBURL:
                fragment = new WebPageFragment();
                break;
            // Event types not listed fall through with fragment still null.
            default:
                break;
        }
        // Callers must handle a null result, which the cases above can produce even for known
        // event types.
        return fragment;
    }
}
