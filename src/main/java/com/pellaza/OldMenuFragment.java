/*
 * Builds a main menu screen: a three-column grid of image tiles, one per code in the MENU_Code
 * config list, under a custom action bar that holds a theme button, a mail center icon and a smart
 * service button. onCreate prepares the preference store, which the mail polling and smart service
 * flows read and write. onCreateView then sizes everything from display metrics and loads images
 * from app-private files before building the views. Mail state is fetched by a background HTTP
 * request and polled every five seconds through handler, with results passed to the UI through
 * messageHandler. The smart service button asks for confirmation, queries a telegram server for
 * the login user and opens a configured URL.
 */
package com.pellaza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.drateto.function.BaseFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;

import util.Logger;
import util.NetworkUtils;

import intent.ActionDispatcher;
import intent.ActionManager;
import intent.DrawableCache;
import intent.StockNavigation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.net.ConnectionListener;
import app.net.ServerInfo;
import app.net.TelegramResponse;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import app.plugin.ServiceLocator;

import storage.PreferenceStore;

import app.banner.ThemeModeConstants;

/**
 * A tile tap dispatches the code and the name at the same index, so MENU_Code and MENU_Name must
 * list their entries in the same order.
 */
public class OldMenuFragment extends BaseFragment {
    private GridView gridView;
    private ImageView mailCenterIcon;
    /**
     * Bound to the looper of the thread that constructs the fragment; the mail thread sends what=1
     * with a Boolean in obj, and the smart service callbacks send what=0 to offer a guest login.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    showLoginFailedDialog();
                    break;
                case 1:
                    // Unboxes the Boolean that queryMailCenter put in msg.obj.
                    boolean hasmail = (boolean) message.obj;
                    updateMailIcon(hasmail);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Self-rescheduling poll created in addMailIcon; it is kept in this field so onDestroyView can
     * cancel it.
     */
    private Runnable pollRunnable;
    private PreferenceStore preferences;
    /**
     * Bucket from 0 to 3 chosen from screen width in onCreateView; only level 3 changes the top
     * bar height.
     */
    private int screenLevel = 0;
    private int[] imageHeights = new int[]{60, 80, 120, 150}; private int[] fontSizes = new int[]{15, 20, 30, 37};
    final float scaleFactor = 3.0F;
    private Drawable[] iconDrawables;
    private Drawable backgroundDrawable;
    private Drawable topDrawable;
    private Drawable smartServiceIcon;
    /**
     * Tile edge in pixels, computed in onCreateView and used for both the width and the height of
     * each tile.
     */
    private int columnWidth;
    private int padding;
    /**
     * Screen height in inches divided by 3; it scales the top bar height when screenLevel is below
     * 3.
     */
    private float topHeightRatio;
    private String[] menuCodes;
    private String[] menuNames;
    /**
     * Set true in onCreate so that the first addMailIcon call after creation queries the mail
     * center once, right away.
     */
    private boolean needsReconnect;
    private Handler handler = new Handler();
    /**
     * Being static, this debounce timestamp is shared by every instance of this fragment.
     */
    private static long lastClickTime = 0L; // 用于记住上一次点击的时间戳
    private final int mode = 1;

    private void addThemeButton(final RelativeLayout layout){

        final ImageView themeImageView = new ImageView(this.activity);
        Bitmap themeBitmap = ((BitmapDrawable) this.activity.getResources().getDrawable(R.drawable.ic_fbs_theme_change)).getBitmap();
        // The bitmap is wrapped in a fresh, mutated drawable so that tinting it white does not
        // change the shared resource drawable.
        Drawable themeDrawable = DrawableCompat.wrap(new BitmapDrawable(this.activity.getResources(), themeBitmap).getConstantState().newDrawable().mutate());
        DrawableCompat.setTint(themeDrawable, Color.WHITE);
        themeImageView.setImageDrawable(themeDrawable);
        themeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // 987 is the id addMailIcon gives the mail icon, so this button sits to its right;
        // RelativeLayout resolves the rule at layout time, so the mail icon can be added after
        // this view.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 987);
        themeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle eventBundle = new Bundle();
                eventBundle.putString("FunctionType", "EventManager");
                eventBundle.putString("FunctionEvent", "FBSChangeTheme");
                mainHost.doFunctionEvent(eventBundle);
            }
        });
        layout.addView(themeImageView, layoutParams);
        // Sizing waits until layout has run, because the parent height is still 0 before then; for
        // example, a 100 px bar gives an image 80 px high and 160 px wide.
        layout.post(new Runnable() {
            @Override
            public void run() {
                int imageHeight = layout.getHeight() - 20;
                int imageWidth = imageHeight * 2;
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
                themeImageView.setLayoutParams(layoutParams);
            }
        });
    }

    private void addMailIcon(RelativeLayout layout) {
        mailCenterIcon = new ImageView(this.activity);
        mailCenterIcon.setId(987);
        mailCenterIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mailCenterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the center clears both flags, so the poll shows the no-message icon and
                // does not query again until tpReConnect is set to true again.
                ActionManager.getInstance().trackClick("FBSMC");
                preferences.putBoolean("hasMCData", false);
                preferences.putBoolean("tpReConnect", false);
                Bundle eventBundle = new Bundle();
                eventBundle.putString("FunctionType", "EventManager");
                eventBundle.putString("FunctionEvent", "FBS_PostWebView");
                Bundle configBundle = new Bundle();
                configBundle.putString("FUTURE_NAME", "FBSMC");
                configBundle.putString("TXID", "FBSMC");
                configBundle.putString("PLATFORM", "A");
                configBundle.putString("TITLE", "訊息中心");
                eventBundle.putBundle("Config", configBundle);
                mainHost.doFunctionEvent(eventBundle);
            }
        });

        int mailIconWidth;
        // Runs at most once per onCreate, because the flag is cleared here.
        if (needsReconnect) {
            needsReconnect = false;
            queryMailCenter();
        }

        pollRunnable = new Runnable() {
            @Override
            public void run() {

                // Reads the cached flag that queryMailCenter writes, instead of going to the
                // network on every tick.
                if (preferences.getBoolean("hasMCData", false)){
                    updateMailIcon(true);
                }
                else {
                    updateMailIcon(false);

                    if (preferences.getBoolean("tpReConnect", false)){
                        queryMailCenter();
                    }
                }

                // Reschedules itself every 5000 ms until onDestroyView removes it from handler.
                handler.postDelayed(this, 5000L);
            }
        };
        handler.post(pollRunnable);

        // The cast applies before the integer division; for example, a 1080 x 2400 screen gives a
        // 154 x 266 px icon.
        mailIconWidth = (int) DisplayUtil.getScreenWidth(this.activity) / 7; int mailIconHeight = (int) DisplayUtil.getScreenHeight(this.activity) / 9;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mailIconWidth, mailIconHeight);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = 5;
        layout.addView(mailCenterIcon, layoutParams);
    }

    private void addSmartServiceButton(RelativeLayout layout) {
        ImageView smartImageView = new ImageView(this.activity);
        smartImageView.setImageDrawable(smartServiceIcon);
        smartImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // For example, a 1080 x 2400 screen gives a 180 x 266 px box, which CENTER_CROP fills,
        // clipping the overflow.
        int smartImageWidth = (int) DisplayUtil.getScreenWidth(this.activity) / 6;
        int smartImageHeight = (int) DisplayUtil.getScreenHeight(this.activity) / 9;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(smartImageWidth, smartImageHeight);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = 10;
        layoutParams.topMargin = 5;
        layoutParams.bottomMargin = 5;
        smartImageView.setOnClickListener(this.smartServiceClickListener);
        layout.addView(smartImageView, layoutParams);
    }

    /**
     * Reads an image from the app's private files directory; a missing file gives a black
     * ColorDrawable instead of an exception.
     */
    private Drawable loadDrawable(String fileName) {
        try {
            FileInputStream fileInputStream = this.activity.openFileInput(fileName);
            try {
                return Drawable.createFromStream(fileInputStream, fileName);
            } finally {
                // Closing runs after decoding, and a close failure is ignored because the drawable
                // has already been built.
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            return new ColorDrawable(Color.BLACK);
        }
    }

    private void queryMailCenter() {
        Thread mailThread = new Thread() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // Cleared first, so the five-second poll and the connection callback do not
                    // start another query while this one runs.
                    preferences.putBoolean("tpReConnect", false);
                    // Position 1 selects the _UAT key, 2 the _DEV key, and anything else
                    // _OFFICIAL; for example, 0 reads MCRequestURL_OFFICIAL.
                    int urlPosition = preferences.getInt("loadURLPosition", 0);
                    String urlSuffix;
                    switch (urlPosition) {
                        case 1:
                            urlSuffix = "_UAT";
                            break;
                        case 2:
                            urlSuffix = "_DEV";
                            break;
                        default:
                            urlSuffix = "_OFFICIAL";
                    }

                    String url = ACCInfo.getConfigValue("MCRequestURL" + urlSuffix);
                    Logger.log("oldMenu MailCenterURL = " + url);
                    HttpPost httpPost = new HttpPost(url);
                    String idno = UserGroup.getInstance().getAccount(0).getIdNo();
                    // Posts a JSON body with a single Idno field taken from the account at index
                    // 0.
                    StringEntity params = new StringEntity("{\"Idno\":\"" + idno + "\"}");
                    httpPost.addHeader("Content-Type", "application/json");
                    httpPost.setEntity(params);
                    org.apache.http.HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    Message msg = new Message();
                    msg.what = 1;
                    String result = EntityUtils.toString(entity);
                    boolean hasMailData = false;
                    // Only a body containing "total" is parsed, and that field must be a numeric
                    // string; for example, "3" marks mail and "0" clears the flag.
                    if (result.contains("total")) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (Integer.parseInt(jsonObject.getString("total")) > 0) {
                            hasMailData = true;
                            preferences.putBoolean("hasMCData", true);
                        } else {
                            preferences.putBoolean("hasMCData", false);
                        }
                    } else {
                        preferences.putBoolean("hasMCData", false);
                    }
                    msg.obj = hasMailData;
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    preferences.putBoolean("hasMCData", false);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = false;
                    messageHandler.sendMessage(msg);
                    e.printStackTrace();
                } finally {
                    // Releases the client's connections whether or not the request succeeded.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        mailThread.start();
    }

    private View buildGridLayout(ActionBar actionBar) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.weight = 1.0F;

        LinearLayout mainLayout = new LinearLayout(this.activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(params);
        mainLayout.setBackgroundResource(R.color.black);
        // The loaded background replaces the black color set just above; when fbsbg.png is
        // missing, loadDrawable's black fallback is shown.
        mainLayout.setBackgroundDrawable(this.backgroundDrawable);

        // Fills the action bar with the top bar before the grid is built; the top bar is not part
        // of the returned view.
        setupTopBar(actionBar);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; weight 1 lets the grid take the remaining
        // height.
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(-1, -2);
        gridParams.weight = 1.0F;

        gridView = new GridView(this.activity);
        gridView.setNumColumns(3);
        gridView.setGravity(Gravity.CENTER);

        gridView.setColumnWidth(columnWidth);
        MenuGridAdapter gridAdapter = new MenuGridAdapter();

        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this.onItemClickListener);

        mainLayout.addView(gridView, gridParams);
        return mainLayout;
    }

    /**
     * One icon per menu code; iconDrawables is built with the same length as menuCodes, so the
     * positions line up.
     */
    private class MenuGridAdapter extends BaseAdapter {
        public MenuGridAdapter() {
        }

        public final int getCount() {
            return OldMenuFragment.this.menuCodes.length;
        }

        public final Object getItem(int position) {
            return OldMenuFragment.this.menuCodes[position];
        }

        public final long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are ImageViews created here, so the cast holds; a new view gets a
            // square size of columnWidth.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(OldMenuFragment.this.activity);
                imageView.setLayoutParams(new AbsListView.LayoutParams(OldMenuFragment.this.columnWidth, OldMenuFragment.this.columnWidth));
            }

            imageView.setImageDrawable(OldMenuFragment.this.iconDrawables[position]);
            return imageView;
        }
    }

    private android.widget.AdapterView.OnItemClickListener onItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // MENU_I10 also records a tracking event before the common dispatch.
            if (menuCodes[position].equals("MENU_I10")) {
                ActionManager.getInstance().trackEvent(activity, "OldMenuToTrade");
            }
            ActionDispatcher.dispatch(activity, menuCodes[position], menuNames[position], mainHost, null);
        }
    };

    /**
     * Returns true for a click less than 20000 ms after the last accepted one, and records the
     * time only when a click is accepted. For example, after a click accepted at 1000, a click at
     * 15000 is rejected and 1000 is kept, while a click at 21000 is accepted. A non-positive
     * difference also counts as accepted.
     */
    private boolean isRecentClick() {
        long currentTime = System.currentTimeMillis();
        long timeDifference = currentTime - lastClickTime;
        //点击操作发生在 20 秒以内。
        if (0 >= timeDifference || timeDifference >= 20000) {
            lastClickTime = currentTime;
            return false;
        } else {
            return true;
        }
    }

    private View.OnClickListener smartServiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks inside the window do nothing, so the dialog cannot be stacked by repeated
            // taps.
            if (!isRecentClick()) {

                Bundle bundle = new Bundle();
                bundle.putString("FunctionEvent", "FBSSC");
                ActionManager.getInstance().prepareEvent(activity);
                ActionManager.getInstance().sendEvent(activity, bundle);

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("智能客服");
                builder.setMessage("是否開啟外部連結？");
                builder.setCancelable(false);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is dismissed in both the timeout callback and the
                        // response callback.
                        mainHost.showProgressDialog();
                        String request = OrderRequestBuilder.buildQuery(UserGroup.getInstance().getCurrentAccount(), AppSettings.buildGroupKey(), AppConfig.appCode, ConfigLoader.getAppVersion());

                        ConnectionListener listener = new ConnectionListener() {
                            @Override
                            public void onTimeout() {
                                mainHost.dismissProgressDialog();
                                // what=0 makes messageHandler offer the guest-login dialog.
                                messageHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onResponse(TelegramResponse tr) {
                                mainHost.dismissProgressDialog();
                                if (tr.isSuccess()) {
                                    String list = null;
                                    try {
                                        // The field prefixed with "1" carries the login user
                                        String[] arr = new String(tr.data, "UTF-8").split("[|]>");
                                        // The pattern [|]> matches the literal characters |>; a
                                        // later field starting with 1 overwrites an earlier one,
                                        // and only its first character is dropped.
                                        for (int i = 0; i < arr.length; i++) {
                                            if (arr[i].startsWith("1")) {
                                                list = arr[i].substring(1, arr[i].length());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // list stays null when decoding fails or no field starts with
                                    // 1, and openSmartService then uses the base URL alone.
                                    openSmartService(list);
                                } else {
                                    messageHandler.sendEmptyMessage(0);
                                }
                            }
                        };
                        // Sends the request to TP_SERVER on source "p"; the listener above handles
                        // timeout, success and failure.
                        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), request, listener);
                    }
                });
                builder.show();
            }
        }
    };

    /**
     * For example, base "U" and account "X" give "U&loginUser=X"; a null or empty account leaves
     * just "U".
     */
    private void openSmartService(String userAccount) {
        // The base URL comes from the config key FBS_SMART_SERVICE and is empty when that key is
        // absent.
        String url = config.getProperty("FBS_SMART_SERVICE", "");
        StringBuilder smartUrl = new StringBuilder();
        if (!TextUtils.isEmpty(userAccount)) {
            smartUrl.append(url);
            smartUrl.append("&");
            smartUrl.append("loginUser=");
            smartUrl.append(userAccount);
        } else {
            smartUrl.append(url);
        }

        // Opens the base URL without the loginUser part, as the portal does; the full one goes to the TP server.
        NetworkUtils.openUrl(activity, url);
        // The host activity must be MyDrateto, or this cast throws.
        MyDrateto myDrateto = (MyDrateto) activity;
        myDrateto.sendSignTelegram(smartUrl.toString(), "");
    }

    private void updateMailIcon(boolean hasMail) {
        // The icon is null until addMailIcon runs, so results that arrive earlier are dropped.
        if (mailCenterIcon != null) {
            if (hasMail) {
                mailCenterIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_fbs_mc_msg));
            } else {
                mailCenterIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_fbs_mc_no_msg));
            }

        }
    }

    /**
     * Shows the guide layout over the module's content root; its click listener does nothing.
     */
    private void showGuide() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View guideView = inflater.inflate(R.layout.guide_view, null);
        StockNavigation.showGuideView(activity, ServiceLocator.moduleApi.getContentRoot(activity), guideView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, false);
    }

    private void setupTopBar(final ActionBar actionBar) {
        RelativeLayout topLayout = new RelativeLayout(this.activity);
        topLayout.setBackgroundDrawable(topDrawable);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(-1, -1);
        topLayout.setLayoutParams(topParams);
        addThemeButton(topLayout);
        addMailIcon(topLayout);
        addSmartServiceButton(topLayout);
        // The base height is 60 px, level 3 screens use one eighth of the screen height, and a
        // MenuTopImageHeight config value overrides both. For example, level 3 on a 2400 px screen
        // gives 300, then 240 after the 0.8 factor; below level 3, with a ratio of 1.333, 60 gives
        // 80.
        int topHeight = 60;
        if (this.screenLevel == 3) {
            topHeight = (int) (DisplayUtil.getScreenHeight(this.activity) / 8.0F);
        }

        if (this.config.containsKey("MenuTopImageHeight")) {
            topHeight = Integer.parseInt(this.config.getProperty("MenuTopImageHeight"));
        }

        if (this.screenLevel == 3) {
            actionBar.setCustomView(topLayout, new ActionBar.LayoutParams(-1, (int) (topHeight * 0.8)));
        } else {
            actionBar.setCustomView(topLayout, new ActionBar.LayoutParams(-1, (int) (topHeight * this.topHeightRatio)));
        }
    }

    @Override
    protected void onConnectionStateChanged(ServerInfo serverInfo) {
        super.onConnectionStateChanged(serverInfo);
        // Queries again only for address "p" on port 0, and only when a reconnect has been
        // flagged.
        if (serverInfo.port == 0 && serverInfo.address.equals("p") && preferences.getBoolean("tpReConnect", false)){
            queryMailCenter();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preferences must exist before onCreateView, because addMailIcon and the poll read it.
        this.preferences = new PreferenceStore(this.activity);
        this.needsReconnect = true;

        // Loads the stored values before the theme mode and the guide flag are read.
        this.preferences.load();
        ThemeModeConstants.themeMode = this.preferences.getInt("NewPortalThemeMode", 2);
        ServiceLocator.moduleApi.init(activity);
        if(ServiceLocator.accountSettings.getApid()){
            // The guide appears once: the flag defaults to true and is set to false right after
            // the guide is shown.
            if(this.preferences.getBoolean(PreferenceKeys.activeMessageGuideView, true)) {
                showGuide();
                this.preferences.putBoolean(PreferenceKeys.activeMessageGuideView, false);
            }
        }

        // The inherited initialize runs last, after the preferences and theme mode are set.
        this.initialize();
    }

    private void showLoginFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("『無法取得智能客服認證碼，將以訪客身分登入』");
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming opens the smart service with an empty account, so only the base URL
                // is sent.
                openSmartService("");
            }
        });
        builder.show();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ActionBar actionBar = getActionBarCompat();
        actionBar.show();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);
        // Marks the host as on the main menu and turns its bottom menu off while this screen
        // shows.
        this.mainHost.enterMainMenu();
        this.mainHost.setBottomMenuEnable(false);
        this.mainHost.refreshActionBar();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // density times 160 is the screen dpi, so this is height in inches over 3; for example,
        // 1920 px at density 3.0 gives 4 / 3 = 1.333.
        this.topHeightRatio = displayMetrics.heightPixels / (displayMetrics.density * 160.0F) / 3.0F;
        int displayWidth = (int) DisplayUtil.getScreenWidth(this.activity);
        // For example, a width of 1080 gives thirds of 360, so columnWidth is 288 and padding is
        // 36.
        this.columnWidth = (int) (0.8D * (displayWidth / 3));
        this.padding = (int) ((displayWidth / 3) * 0.1);
        // A width above 480 is level 3, above 320 level 2, above 240 level 1 and above 120 level
        // 0; at 120 or below, screenLevel keeps its earlier value.
        if (displayWidth > 480) {
            this.screenLevel = 3;
        } else if (displayWidth > 320) {
            this.screenLevel = 2;
        } else if (displayWidth > 240) {
            this.screenLevel = 1;
        } else if (displayWidth > 120) {
            this.screenLevel = 0;
        }
        this.menuCodes = this.config.getProperty("MENU_Code").split(",");
        this.menuNames = this.config.getProperty("MENU_Name").split(",");
        this.backgroundDrawable = loadDrawable("fbsbg.png");
        this.topDrawable = loadDrawable("fbstop.png");
        this.smartServiceIcon = loadDrawable("fbssmart.png");

        // Icons are resolved once per fragment instance, and later onCreateView calls reuse the
        // array.
        if (this.iconDrawables == null) {
            this.iconDrawables = new Drawable[this.menuCodes.length];

            for (int i = 0; i < this.menuCodes.length; i++) {
                // Reuse cached icons; load and cache missing ones
                if (DrawableCache.getInstance().get(this.menuCodes[i]) == null) {
                    // Each icon file is named after its code, so MENU_I10 loads MENU_I10.png, and
                    // the shared DrawableCache lets other instances reuse it.
                    this.iconDrawables[i] = this.loadDrawable(this.menuCodes[i] + ".png");
                    DrawableCache.getInstance().put(this.menuCodes[i], this.iconDrawables[i]);
                } else {
                    this.iconDrawables[i] = DrawableCache.getInstance().get(this.menuCodes[i]);
                }
            }
        }

        return this.buildGridLayout(actionBar);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Stops the poll loop once the view is gone; the field is null if addMailIcon never ran.
        if (this.pollRunnable != null) {
            this.handler.removeCallbacks(this.pollRunnable);
        }
    }

    public void onStart() {
        super.onStart();
        // Hands control to the host activity only when hasLoginHTML is stored as true and an order
        // type URL is present; the cast requires the host to be MyDrateto.
        if (this.preferences.getBoolean("hasLoginHTML", false) && !TextUtils.isEmpty(ACCInfo.getInstance().getUrlOrderType())) {
            ((MyDrateto)this.activity).handleCallApp();
        }

    }
}
