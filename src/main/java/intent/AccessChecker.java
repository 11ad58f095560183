package intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.net.PacketCodec;
import app.plugin.ServiceLocator;

import com.drateto.loginflow.FlowManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PushSettings;
import com.drateto.variable.object.SessionController;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.variable.utility.SkinUtility;
import com.pellaza.MyDrateto;

import skin.ColorKeys;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;

import constants.PrefKeys;
import observer.AppContext;
import util.NetworkUtils;

/**
 * What the screens may show for a stock (its function codes in the settings), the bundles a stock
 * page shares with its parts (kept in AppContext.data under COMPOSITE_INFO, by the page's key), and
 * small view helpers: keyboard, screen kept on, the fade of a changed quote, text sizes.
 */
public final class AccessChecker {
    private AccessChecker() {
    }

    // ---------------------------------------------------------------- functions of a stock

    /** The function code is among the stock's function codes (ConfigLoader.getStockFunctionCodes). */
    /** A screen's custom action bar view is read out by accessibility services. */
    public static void markAccessible(View view) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public static boolean isFunctionEnabled(Context context, STKItem item, String functionCode) {
        if (item == null || functionCode == null) {
            return false;
        }
        String[] codes = ConfigLoader.getStockFunctionCodes(context, item.marketType, item.type, item.code);
        if (codes != null) {
            for (String code : codes) {
                if (functionCode.equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasAccess(Context context, STKItem item, String functionCode) { return isFunctionEnabled(context, item, functionCode); }
    public static boolean hasPermission(Context context, STKItem item, String functionCode) { return isFunctionEnabled(context, item, functionCode); }

    // ---------------------------------------------------------------- bundles of a stock page

    private static SparseArray<Bundle> composite(boolean create) {
        SparseArray<Bundle> all = AppContext.data.getSparseParcelableArray(PrefKeys.COMPOSITE_INFO);
        if (all == null && create) {
            all = new SparseArray<>();
            AppContext.data.putSparseParcelableArray(PrefKeys.COMPOSITE_INFO, all);
        }
        return all;
    }

    /** The bundle of the page with this key; null when it has none. */
    public static Bundle getCompositeBundle(int key) {
        SparseArray<Bundle> all = composite(false);
        return all == null ? null : all.get(key);
    }

    public static Bundle getCompositeData(int key) { return getCompositeBundle(key); }
    public static Bundle newBundle(int key) { return getCompositeBundle(key); }

    public static void putCompositeBundle(int key, Bundle bundle) {
        composite(true).put(key, bundle);
    }

    public static void removeCompositeBundle(int key) {
        SparseArray<Bundle> all = composite(false);
        if (all != null) {
            all.remove(key);
        }
    }

    /** A stock id of a subscription list: not blank. */
    public static boolean isValid(String stockId) {
        return stockId != null && stockId.trim().length() > 0;
    }

    // ---------------------------------------------------------------- views

    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, View view) { hideKeyboard(context, view); }

    /** The back button of a page closes the keyboard it may have left open. */
    public static void onBackClicked(Context context, View view) { hideKeyboard(context, view); }

    /** Keeps the screen on while the activity shows, or lets it turn off. */
    public static void setScreenOn(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void setKeepScreenOn(Activity activity, boolean on) { setScreenOn(activity, on); }

    /** Plays the animation resource on the view (the mark under a changed quote). */
    public static void startAnimation(Context context, View view, int animation) {
        if (view != null) {
            view.startAnimation(AnimationUtils.loadAnimation(context, animation));
        }
    }

    public static void playFadeInOut(Context context, View view, int animation) { startAnimation(context, view, animation); }
    public static void playFadeInOutV2(Context context, View view, int animation) { startAnimation(context, view, animation); }

    /** A text size in pixels from an integer resource in dp. */
    public static int getTextSize(Context context, int integerRes) {
        return DisplayUtil.dpToPx(context, context.getResources().getInteger(integerRes));
    }

    public static int resolveTextSize(Context context, int integerRes) { return getTextSize(context, integerRes); }

    // ---------------------------------------------------------------- menu cells

    /** A drawable of the app by name (lower-cased, as resource names are); 0 when there is none. */
    public static int getDrawableId(String name) {
        Context context = AppContext.context;
        return context == null || name == null ? 0
                : context.getResources().getIdentifier(name.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }

    /** The icon of a function code: the drawable of that name. */
    public static int getIconId(String code) { return getDrawableId(code); }

    /** The label of a function code: the setting of that name, else the code itself. */
    public static String getLabel(Context context, String code) {
        return ConfigLoader.load(context).getProperty(code, code);
    }

    // ---------------------------------------------------------------- network, clock, links

    public static boolean hasNetwork(Context context) { return NetworkUtils.isNetworkAvailable(context); }
    public static boolean isNetworkAvailable(Context context) { return NetworkUtils.isNetworkAvailable(context); }

    /** The name the requests give the active network: its type (WIFI, MOBILE, ...) as names maps it, else the type itself. */
    public static String getNetworkTypeName(Context context, Bundle names) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        String type = info == null ? "" : info.getTypeName();
        return names != null && names.containsKey(type) ? names.getString(type) : type;
    }

    /** The server clock (this device's clock moved by offset milliseconds) as HH:mm:ss. */
    public static String formatTime(long offset) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offset));
    }

    /** The server clock as yyyyMMddHHmmss. */
    public static String getLoginTime(long offset) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + offset));
    }

    /** Where a new version of the app is had: the setting UPDATE_URL, else the app's store page. */
    public static String getUpdateUrl(Context context) {
        return ConfigLoader.load(context).getProperty("UPDATE_URL", "market://details?id=" + context.getPackageName());
    }

    public static String getDownloadUrl(Context context) { return getUpdateUrl(context); }

    /** The broker's name: the setting BROKER_NAME, else the app's name. */
    public static String getBrokerName(Context context) {
        return ConfigLoader.load(context).getProperty("BROKER_NAME", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }

    // ---------------------------------------------------------------- the stock page's functions

    private static String[] list(Context context, String key) {
        String value = ConfigLoader.load(context).getProperty(key);
        return value == null || value.trim().length() == 0 ? null : value.trim().split("\\s*,\\s*");
    }

    /**
     * The function codes of a part of the stock page: the setting key_&lt;marketType&gt;, else the
     * setting key, as a comma list; none when neither is set.
     */
    public static String[] getFunctions(Context context, STKItem item, String key) {
        String[] codes = item == null ? null : list(context, key + "_" + item.marketType);
        if (codes == null) {
            codes = list(context, key);
        }
        return codes != null ? codes : new String[0];
    }

    public static String[] getAreaFunctions(Context context, int area, STKItem item) { return getFunctions(context, item, "STOCK_DETAIL_AREA" + area + "_FUNCTIONS"); }
    public static String[] getMenuFunctions(Context context, STKItem item) { return getFunctions(context, item, "STOCK_DETAIL_MENU_FUNCTIONS"); }
    public static String[] getF10Codes(Context context, STKItem item) { return getFunctions(context, item, "STOCK_DETAIL_F10_FUNCTIONS"); }
    public static String[] getFunctionCodes(Context context, STKItem item) { return getFunctions(context, item, "STOCK_DETAIL_FUNCTIONS"); }

    /** The kind of a stock (its page layout): ITEM_KIND_&lt;marketType&gt;_&lt;type&gt;, else ITEM_KIND_&lt;marketType&gt;; null when unset. */
    public static String getItemKind(Context context, String marketType, String type, String code) {
        java.util.Properties p = ConfigLoader.load(context);
        return p.getProperty("ITEM_KIND_" + marketType + "_" + type, p.getProperty("ITEM_KIND_" + marketType));
    }

    /** The icon of a function: the drawable of its code. */
    public static int getFunctionIcon(String code) { return getDrawableId(code); }

    /** The stock now in view, for the screens that open later (AppContext). */
    public static void onStockLoaded(Context context, STKItem item) {
        if (item != null) {
            AppContext.stockCode = item.code;
            AppContext.stockMarketType = item.marketType;
        }
    }

    /** What to tell the user when a request could not be sent (a negative request id). */
    public static String getErrorMessage(Context context, int requestId) {
        return ConfigLoader.load(context).getProperty("CAN_NOT_CONNECT", "無法連線至伺服器，請稍後再試。");
    }

    /** Shows a stock's five-day trend in its chart; with no trend the chart is cleared. */
    public static void bindTrend(com.drateto.telegram.object.AA5Dtrend trend, com.drateto.widget.TrendDiagram view, Intent intent) {
        if (view == null) {
            return;
        }
        if (trend == null) {
            view.clearData();
        } else {
            view.setTrendData(trend);
        }
        view.invalidate();
    }

    // ---------------------------------------------------------------- text of answers

    public static String bytesToString(byte[] data) { return data == null ? "" : new String(data, StandardCharsets.UTF_8); }
    public static String decodeText(byte[] data) { return bytesToString(data); }
    public static String decodeContent(byte[] data) { return bytesToString(data); }
    public static String prepareContent(byte[] data) { return bytesToString(data); }

    // ---------------------------------------------------------------- screenshots

    private static File screenshotFile(Context context, String name) {
        return new File(context.getCacheDir(), name + ".png");
    }

    /** Draws the view into name.png of the cache; false when it has no size or the file fails. */
    public static boolean saveScreenshot(View view, String name) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(screenshotFile(view.getContext(), name))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Offers the saved screenshot to the apps that take an image. */
    public static void shareScreenshot(Activity activity, String title, String name) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", screenshotFile(activity, name)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    // ---------------------------------------------------------------- pages of the stock page

    /**
     * The page now shown in the pager a part belongs to: the up or down pager of the two-pager stock
     * page keeps it in AppContext (UP_CURRENT_PAGE, DOWN_CURRENT_PAGE), named by the part's "FRAME"
     * argument. Where it is not known, the part's own page ("PAGE ") counts as the current one.
     */
    public static int getPageIndex(Bundle args) {
        String frame = args.getString("FRAME");
        int own = args.getInt("PAGE ");
        if ("FRAME_UP ".equals(frame)) {
            return AppContext.appPrefs.getInt(PrefKeys.UP_CURRENT_PAGE, own);
        }
        if ("FRAME_DOWN ".equals(frame)) {
            return AppContext.appPrefs.getInt(PrefKeys.DOWN_CURRENT_PAGE, own);
        }
        return own;
    }

    public static int getPage(Bundle args) { return getPageIndex(args); }

    // ---------------------------------------------------------------- the main activity and the login

    private static SessionController sessionController;

    /**
     * The login session of the app's own server that follows the trade login (IFunction.attachCallback,
     * which a login page starts with its result handler): a LoginFlow round that reports to the
     * controller, as the start screen's flow does.
     */
    public static void attachController(Activity activity, SessionController controller) {
        sessionController = controller;
        new app.login.flow.LoginFlow(activity, com.drateto.variable.utility.ConfigLoader.getMessages(activity),
                com.drateto.variable.utility.ConfigLoader.getConfig(activity), controller).requestLogin();
    }

    public static SessionController getSessionController() {
        return sessionController;
    }

    /** The menu page (function "Menu"), where the app goes after the login and back from a page. */
    public static void openMainPage(Activity activity, IFunction host) {
        ActionDispatcher.dispatch(activity, "Menu", null, host, null);
    }

    /** Hands control back to the host activity: its menu page. */
    public static void bind(Activity activity, IFunction host) {
        openMainPage(activity, host);
    }

    /** Leaving the rule or HTML page of the login: on to the menu page. */
    public static void checkAccess(Activity activity, IFunction host) {
        openMainPage(activity, host);
    }

    /** The login page (function "CustomTpLogin") of the activity. */
    public static void openLogin(Activity activity) {
        if (activity instanceof IFunction) {
            ActionDispatcher.dispatch(activity, "CustomTpLogin", null, (IFunction) activity, null);
        }
    }

    /** The start flow (server list, quote server, login page) has run to its end in this run of the app. */
    public static boolean isReady(Context context) {
        return FlowManager.getInstance().getState() == FlowManager.STEP_DONE;
    }

    /** The app runs with all its functions (FULL_MODE). */
    public static boolean isFullVersion(Context context) {
        return ConfigLoader.isFullMode(context);
    }

    /**
     * Opens the function a link to the running app names (its DratetoAction code, the link kept in
     * AppContext.thirdPartyData) as the host opens a link's code after a login (MyDrateto.handleCallApp);
     * once when clear is set. Before a login the code is kept, as at a cold start, for the login to open.
     */
    public static void launchPendingAction(Activity activity, IFunction host, boolean clear) {
        String code = ServiceLocator.accountSettings.getPendingLaunch();
        if (clear) {
            ServiceLocator.accountSettings.setLaunchAction("");
        }
        ServiceLocator.accountSettings.setCallAppCode(code);
        ServiceLocator.accountSettings.setCallAppData(AppContext.thirdPartyData);
        if (AppSettings.getLoginLevel() >= 2) {
            ((MyDrateto) host).handleCallApp();
        }
    }

    /** The codec of the quote socket's packets, whose session the server's answer sets. */
    public static PacketCodec loadPacketCodec(Context context) {
        return PacketCodec.getInstance();
    }

    /** A web page in the app's web page screen (ShowTradeWebUrl), else in the browser. */
    public static void openPage(Context context, String title, String url) {
        if (context instanceof IFunction) {
            Bundle config = new Bundle();
            config.putString("webviewtitle", title);
            config.putString("webviewrul", url);
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "ShowTradeWebUrl");
            bundle.putBundle("Config", config);
            ((IFunction) context).onSaveArgs(bundle);
        } else {
            NetworkUtils.openUrl(context, url);
        }
    }

    /** Keeps the screen, and with it the quote connection, on while set. */
    public static void setKeepAlive(Activity activity, boolean keep) {
        setScreenOn(activity, keep);
    }

    /** The settings the login's files changed take effect (read again). */
    public static void applyAccessRules(Context context) {
        ConfigLoader.clear();
        ConfigLoader.load(context);
    }

    // ---------------------------------------------------------------- custom lists and alerts

    /** The custom lists' upload text: the stocks, then the group names when they are sent too. */
    public static String buildCustomGroupParam(boolean withNames, String stocks, String names) {
        String list = stocks == null ? "" : stocks;
        return withNames && names != null ? list + names : list;
    }

    public static String mergeCustomData(boolean withNames, String stocks, String names) {
        return buildCustomGroupParam(withNames, stocks, names);
    }

    /** Keeps the lists' serial (LIST_ID_) and stocks (LIST_STK_) of the current id. */
    public static void saveListIds(Context context, String gsn, String stocks) {
        String suffix = AppSettings.groupCode + "_" + AppSettings.quoteLayout;
        PrefsUtil.putString(context, "LIST_ID_" + suffix, gsn);
        PrefsUtil.putString(context, "LIST_STK_" + suffix, stocks);
    }

    public static void saveCustomList(Context context, String gsn, String stocks) {
        saveListIds(context, gsn, stocks);
    }

    /** mergeCustomData and saveCustomList under the old stock detail frame's names. */
    public static String resolveGroupName(boolean withNames, String stocks, String names) {
        return mergeCustomData(withNames, stocks, names);
    }

    public static void updateGroupSymbols(Context context, String gsn, String stocks) {
        saveCustomList(context, gsn, stocks);
    }

    /** Keeps the push kinds the user switched on ("PUSH_" + code, Y or N). */
    public static void savePushSettings(Context context) {
        for (PushSettings.Item item : PushSettings.getInstance().getItems()) {
            PrefsUtil.putString(context, "PUSH_" + item.code, item.enabled ? "Y" : "N");
        }
    }

    /** A price alert may be set on the stock (AlertNotification is among its functions). */
    public static boolean canSetAlert(Context context, STKItem item) {
        return isFunctionEnabled(context, item, "AlertNotification");
    }

    /** The file of the news alert settings of a kind (market type and sub type): NEWS_CONFIG_FILE_kind; null when unset. */
    public static String getNewsConfigFile(Context context, String kind) {
        return ConfigLoader.load(context).getProperty("NEWS_CONFIG_FILE_" + kind);
    }

    /** An overseas item: its code carries a market suffix (".US", ".HK", ".SH", ...); ".OD" is the odd lot. */
    public static boolean isOverseasItem(String code) {
        return code != null && code.indexOf('.') > 0 && !code.endsWith(".OD");
    }

    /** A foreign market: Shanghai, Shenzhen, Hong Kong, overseas futures, US. */
    public static boolean isForeignCode(String marketId) {
        return marketId != null && java.util.Arrays.asList(STKItem.MARKET_SHANGHAI, STKItem.MARKET_SHENZHEN,
                STKItem.MARKET_HONG_KONG, STKItem.MARKET_OVERSEAS_FUTURES, "11", "12", "13").contains(marketId);
    }

    // ---------------------------------------------------------------- others

    /** The user logged in now (their account id and data). */
    public static UserInfo forContext(Context context) {
        return UserGroup.getInstance().getCurrentUser();
    }

    /** The action bar in the skin's colours: title background, its texts in the title text colour. */
    public static void fixViewTheme(View view) {
        if (view == null) {
            return;
        }
        view.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.actionBarBackground));
        applyTitleText(view, SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));
    }

    private static void applyTitleText(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyTitleText(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }

    /** An answer's text as the parsers take it (empty for none). */
    public static String convert(String text) {
        return text == null ? "" : text;
    }
}
