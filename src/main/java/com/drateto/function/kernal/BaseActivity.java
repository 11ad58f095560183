/*
 * Hosts the app's screens as fragments in a content frame and builds a row of bottom buttons from
 * comma-separated config lists; each button tap goes to ActionDispatcher with the button's code.
 * Progress indicators are changed by sending messages to mainHandler, so the view work runs on the
 * handler's looper and not in the caller. showFragment does the same through runOnUiThread before
 * it calls FragmentLauncher.launch. The back key goes first to a registered back button, then to
 * the sliding menu, then to the current fragment, and at the root of the back stack it opens an
 * exit confirmation through exitHandler1. When sharing is enabled, onResume puts a floating share
 * icon in the window; a tap captures the screen, writes a PNG and opens a share chooser, and the
 * chooser's result puts the icon back.
 */
package com.drateto.function.kernal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.plugin.InputHandler;
import app.plugin.ServiceLocator;

import com.drateto.function.BaseFragment;
import com.drateto.function.DimenIds;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.Menu;
import com.drateto.function.util.OnFinishService;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.ActivityCallbacks;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.IVariableFunction;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ScreenCaptureUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CellToolBar;
import com.drateto.widget.CellToolBarV2;
import com.drateto.widget.FloatingIcon;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SlidingMenu;

import app.net.NetworkManager;
import app.net.QuoteItem;

import storage.PreferenceStore;

import intent.AccessChecker;
import intent.ActionDispatcher;
import intent.ActionManager;
import intent.CredentialChecker;
import intent.DelayHintUtil;
import com.drateto.function.FragmentLauncher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import observer.ActivityResultListener;
import observer.AppContext;

import toast.DialogUtil;

import state.AppStateManager;

import logging.ExceptionLogger;

public abstract class BaseActivity extends AppCompatActivity implements IFunction, ActivityCallbacks, IVariableFunction {

    /**
     * Message codes for mainHandler. Each value picks one case in its switch; a code that is not
     * listed falls to the default case and is not handled.
     */
    private final int MSG_SHOW_FRAGMENT = 0;
    private final int MSG_SHOW_PROGRESS = 1;
    private final int MSG_HIDE_PROGRESS = 2;
    private final int MSG_SHOW_NO_PROGRESS = 3;
    private final int MSG_HIDE_NO_PROGRESS = 4;
    /**
     * Public copy of the slots that buildToolBarButtons creates, in slot order. It is replaced by
     * a new array of the same length on every rebuild.
     */
    public ImageView[] bottomImageViews;
    /**
     * Static, so one listener is shared by every BaseActivity instance and stays set after the
     * activity that set it is gone. onActivityResult passes every result to it except request
     * 9901.
     */
    private static ActivityResultListener activityResultListener;
    /**
     * Found by id on the first show or hide and then cached; isReady reads this cached reference.
     */
    private View progressBar;
    private View noProgressBar;
    /**
     * Stays null until setBottomMenuLayout is called, and the methods that use it check for null
     * first; buildToolBarButtons fills it with one ImageView per slot.
     */
    private LinearLayout bottomMenuLayout;
    protected RelativeLayout bottomMenuFrame;
    /**
     * Checked on every back stack change; when it returns true, page tracking for that change is
     * skipped.
     */
    private BackStackListener backStackListener;
    /**
     * When set, the next onActivityResult is handed to this fragment instead of to super, and the
     * field is then cleared, so it gets exactly one result.
     */
    private Fragment pendingFragment;
    /**
     * Codes and names of the bottom frame buttons, kept by setupBottomButtons; entry i belongs to
     * child i of the frame.
     */
    private String[] bottomCodes;
    private ImageView[] bottomIcons;
    private DratetoTextView[] bottomTexts;
    private String[] bottomNames;
    protected FloatingIcon shareButton;
    /**
     * Back stack entry count seen at the previous change. A larger saved value than the new count
     * means entries were popped, and that is when page tracking runs.
     */
    private int backStackCount = 0;
    /**
     * Created on the first call to getFooterView and reused after that.
     */
    private SlidingMenu titleBar;
    /**
     * Found by id on the first call to setSubtitle or setInteractive, then cached.
     */
    private TextView delayHintView;
    private boolean shortcutVisible;
    private CellToolBar bottomToolBar;
    private CellToolBar bottomShortcutBar;
    private CellToolBarV2 shortcutToolBar2;
    /**
     * Picks the Up or Down icon for the "More" cell in refreshData, and whether short_cut_title is
     * shown in setProgressVisible.
     */
    private boolean shortcutExpanded;
    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * constructs the activity.
     */
    private Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_NO_PROGRESS:
                    // Looked up again on each message and not null-checked, so no_progress_bar
                    // must be in the current layout before either of these messages is sent.
                    noProgressBar = findViewById(IdRes2.no_progress_bar);
                    noProgressBar.setVisibility(View.GONE);
                    return true;
                case MSG_SHOW_NO_PROGRESS:
                    noProgressBar = findViewById(IdRes2.no_progress_bar);
                    noProgressBar.setVisibility(View.VISIBLE);
                    noProgressBar.bringToFront();
                    return true;
                case MSG_HIDE_PROGRESS:
                    if (progressBar == null) {
                        progressBar = findViewById(IdRes2.activity_progress_bar);
                    }
                    // INVISIBLE keeps the bar's layout space; a bar that is already hidden, or not
                    // found, is left alone.
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    return true;
                case MSG_SHOW_PROGRESS: {
                    showProgressBar();
                    return true;
                }
                case MSG_SHOW_FRAGMENT: {
                    // msg.obj must be a Bundle. The launch passes no fragment and page code 0, so
                    // the page is chosen from the bundle alone.
                    Bundle args = (Bundle) msg.obj;
                    FragmentLauncher.launch(BaseActivity.this, getSupportFragmentManager(), IdRes2.content_frame, args, null, 0);
                    return true;
                }
                default:
                    // Returning false for an unknown code lets Handler fall back to its own
                    // handleMessage.
                    return false;
            }
        }
    });

    private boolean bottomOpened;

    /**
     * Replaces any earlier listener; passing null stops results from being forwarded.
     */
    public static void setActivityResultListener(ActivityResultListener _activityResultListener) {
        activityResultListener = _activityResultListener;
    }

    /**
     * onBackTo receives the fragment now in content_frame and null for both id and name; returning
     * true skips the tracking done in the back stack callback.
     */
    public interface BackStackListener {
        boolean onBackTo(Fragment fragment, String functionId, String functionName);
    }

    /**
     * Builds the menu only when a layout has been set and it has no children yet, so repeated
     * calls do not add a second set of buttons.
     */
    private void ensureBottomMenu(int pageCode) {
        if (bottomMenuLayout != null) {
            // A null page layout is only valid for page code 2, because any other code reaches
            // setupBottomButtons, which reads views from the layout.
            if (bottomMenuLayout.getChildCount()==0)
            setPageView(pageCode, null);
        }
    }

    /**
     * Clears bottomMenuLayout and refills it with equally weighted ImageViews, one per slot. The
     * layout must already have layout params, because the toolbar height is written into them.
     */
    private void buildToolBarButtons() {
        bottomMenuLayout.removeAllViews();
        int footerColor = Color.rgb(41, 47, 50);
        bottomMenuLayout.setBackgroundColor(footerColor);
        bottomMenuLayout.getLayoutParams().height = (int) getResources().getDimension(DimenIds.toolbar_height);
        String[] buttonCodes;
        try {
            // If BUTTON_Code is missing, getProperty returns null and split throws. The catch then
            // uses BUTTON_CODE_DEFAULT and logs the error together with each server's name and IP
            // segment.
            buttonCodes = ConfigLoader.getConfig(this).getProperty("BUTTON_Code").split(",");
        } catch (Exception e) {
            // This fallback key must exist, or the exception leaves this method.
            buttonCodes = ConfigLoader.getConfig(this).getProperty("BUTTON_CODE_DEFAULT").split(",");
            StringBuffer sb = new StringBuffer();
            NetworkManager netManager = NetworkManager.getInstance();
            QuoteItem[] items = netManager.getSockets();
            if (items != null) {
                for (QuoteItem item : items) {
                    sb.append(item.serverName).append("=");
                    // The backup address is logged in place of the main one whenever it is set.
                    String ip = item.backupIp != null ? item.backupIp : item.ip;
                    sb.append(netManager.extractIpSegment(ip)).append("=====");
                }
            }
            ExceptionLogger.log(e, sb.toString());
        }
        // WRAP_CONTENT width with weight 1 gives each slot an equal share of the space left over,
        // so the slots spread across the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        // these page types use the sixth configured button in the fifth slot
        boolean isChock =
                (AppSettings.pageType == 100002
                        || AppSettings.pageType == 100003
                        || AppSettings.pageType == 100004)
                        ? true : false;
        // For the three page types the slot count is one less than the code count. Example: with
        // six codes A to F, slots 0 to 3 show A to D and slot 4 shows F, so E is skipped. Any
        // other page type always gets five slots, so at least five codes are needed.
        ImageView[] bottomImages = isChock ? new ImageView[buttonCodes.length - 1] : new ImageView[5];
        bottomImageViews = new ImageView[bottomImages.length];

        // An icon is loaded for every configured code, including codes no slot shows. Each is read
        // from an app-private file named code + ".png"; if the file is missing, a solid black
        // placeholder is used.
        final Drawable[] icons = new Drawable[buttonCodes.length];
        for (int i = 0; i < buttonCodes.length; i++) {
            try (InputStream in = openFileInput(buttonCodes[i] + ".png")) {
                icons[i] = Drawable.createFromStream(in, buttonCodes[i] + ".png");
            } catch (FileNotFoundException e) {
                icons[i] = new ColorDrawable(Color.BLACK);
            } catch (IOException e) {
                // closing failed after the icon was read
            }
        }
        for (int i = 0; i < bottomImages.length; i++) {
            bottomImages[i] = new ImageView(this);
            bottomImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
            final String code;
            // Slot 4 on those page types takes the sixth code, its icon, its tag and its content
            // description, as the comment above the flag says.
            if (isChock && i == 4) {
                bottomImages[i].setImageDrawable(icons[5]);
                bottomImages[i].setTag(buttonCodes[5]);
                bottomImages[i].setContentDescription(buttonCodes[5]);
                code = buttonCodes[5];
            } else {
                bottomImages[i].setImageDrawable(icons[i]);
                bottomImages[i].setTag(buttonCodes[i]);
                bottomImages[i].setContentDescription(buttonCodes[i]);
                code = buttonCodes[i];
            }
            // The tracked index is the slot position, not the code's position: slot 4 on the three
            // page types reports 4 while dispatching the sixth code.
            final int index = i;

            bottomImages[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // With saveMenuMode on, each tap stores "9" under FBS_MenuMode before the
                    // click is tracked and dispatched.
                    if (AppSettings.saveMenuMode)
                    {
                        PreferenceStore store = new PreferenceStore(BaseActivity.this);
                        store.load();
                        store.putString("FBS_MenuMode", "9");
                    }
                    ActionManager.getInstance().trackClick(BaseActivity.this, code, index);

                    ActionDispatcher.dispatch(BaseActivity.this, code, null, BaseActivity.this, null);
                }
            });
            // Kept in the public array as well so other code can reach the same views after the
            // row is built.
            bottomImageViews[i] = bottomImages[i];
            bottomMenuLayout.addView(bottomImages[i], params);
        }
    }

    // 設定底部Frame內的Button及其功能
    private void setupBottomButtons(View pageLayout) {

        // pageLayout must not be null and must contain stock_detail_frame_bottom, or the cast and
        // the calls below fail.
        bottomMenuFrame = (RelativeLayout) pageLayout.findViewById(IdRes2.stock_detail_frame_bottom);
        // View.findViewById also matches the view itself, so this call makes the frame visible.
        bottomMenuFrame.findViewById(IdRes2.stock_detail_frame_bottom).setVisibility(View.VISIBLE);

        // Raises the frame by 10dp so it is drawn above the page content and casts a shadow on it.
        ViewCompat.setTranslationZ(bottomMenuFrame, DisplayUtil.dpToPx(this, 10));
        ViewCompat.setElevation(bottomMenuFrame, DisplayUtil.dpToPx(this, 10));

        // 取得底部Button Code,Name;
        String[] buttonCodes;
        String[] buttonNames;
        // The trade lists are used when trading is enabled, unless the page type is 100003 and
        // forceTradeButtons is off. Example: tradeEnabled true with pageType 100003 and
        // forceTradeButtons false gives the plain lists.
        if (AppSettings.tradeEnabled && (AppSettings.pageType != 100003
                || AppSettings.forceTradeButtons)) {
            // There is no fallback here: if a key is missing, split throws.
            buttonCodes = ConfigLoader.getConfig(this).getProperty("BUTTON_CODE_V1_DEFAULT_TRADE").split(",");
            buttonNames = ConfigLoader.getConfig(this).getProperty("BUTTON_NAME_V1_DEFAULT_TRADE").split(",");
        } else {
            buttonCodes = ConfigLoader.getConfig(this).getProperty("BUTTON_CODE_V1_DEFAULT").split(",");
            buttonNames = ConfigLoader.getConfig(this).getProperty("BUTTON_NAME_V1_DEFAULT").split(",");
        }

        bottomIcons = new ImageView[buttonCodes.length];
        bottomTexts = new DratetoTextView[buttonCodes.length];

        bottomCodes = buttonCodes;
        bottomNames = buttonNames;

        // Both arrays reach the current fragment through onActivityResult with request code 1011
        // and RESULT_CANCELED. A fragment must already be in content_frame when this method runs.
        Bundle bndl = new Bundle();
        bndl.putStringArray("bottomCodeArray", bottomCodes);
        bndl.putStringArray("bottomNameArray", bottomNames);

        getCurrentFragment().onActivityResult(1011, Activity.RESULT_CANCELED
                , new Intent().putExtras(bndl));

        // Each child must be a ViewGroup holding an ImageView and then a DratetoTextView. Both
        // config lists need at least as many entries as there are children, and entries beyond the
        // child count leave null slots in bottomIcons and bottomTexts.
        for (int i = 0; i < bottomMenuFrame.getChildCount(); i++) {
            ViewGroup vgroup = (ViewGroup) bottomMenuFrame.getChildAt(i);

            ImageView icon = (ImageView) vgroup.getChildAt(0);
            // Sets every icon to a fixed height of 24dp, whatever the image size, and FIT_CENTER
            // keeps the image's aspect ratio inside that box.
            icon.getLayoutParams().height = DisplayUtil.dpToPx(this, 24);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            DratetoTextView text = (DratetoTextView) vgroup.getChildAt(1);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(DisplayUtil.dpToPx(this, 8));
            text.setTextColor(Color.WHITE);
            text.setText(buttonNames[i]);

            vgroup.setContentDescription(buttonCodes[i]);

            // The index is copied into a local variable so each listener keeps its own button
            // position.
            int buttonIndex = i;
            vgroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tracking failure is printed and the dispatch below still runs, so a broken
                    // tracker does not block the button.
                    try {
                        ActionManager.getInstance().trackClick(BaseActivity.this, buttonCodes[buttonIndex]
                                , buttonIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ActionDispatcher.dispatch(BaseActivity.this, buttonCodes[buttonIndex], null, BaseActivity.this, null);
                }
            });

            // The codes listed here use bundled drawables, and three of them share the voice-buy
            // image. Any other code loads code + ".png" from app-private files in the last branch.
            if (buttonCodes[i].equals("BUTTOM_B1")) {
                icon.setImageResource(DrawableRes.btn_short_home);

            } else if (buttonCodes[i].equals("BUTTOM_B2")) {
                icon.setImageResource(DrawableRes.btn_short_chooseprice2);

            } else if (buttonCodes[i].equals("BUTTOM_B3")) {
                icon.setImageResource(DrawableRes.btn_short_intfinance);

            } else if (buttonCodes[i].equals("BUTTOM_B4")) {
                icon.setImageResource(DrawableRes.btn_short_addchoose);

            } else if (buttonCodes[i].equals("BUTTOM_B51")) {
                icon.setImageResource(DrawableRes.btn_short_voicebuy);

            } else if (buttonCodes[i].equals("BUTTOM_B52")) {
                icon.setImageResource(DrawableRes.btn_short_voicebuy);

            } else if (buttonCodes[i].equals("CUSTOM_ORDER_DLALOG")) {
                icon.setImageResource(DrawableRes.btn_short_voicebuy);

            } else if (buttonCodes[i].equals("BUTTOM_B11")) {
                icon.setImageResource(DrawableRes.btn_short_tradecheck);

            } else if (buttonCodes[i].equals("BUTTOM_CHANNEL_SMARTORDER")) {
                icon.setImageResource(DrawableRes.btn_short_smartorder);
            } else if (buttonCodes[i].equals("BUTTOM_I1")) {
                icon.setImageResource(DrawableRes.btn_short_index);
            } else {
                // A missing file gives a solid black placeholder, the same fallback the tool bar
                // uses.
                Drawable drawable = null;
                try (InputStream in = openFileInput(buttonCodes[i] + ".png")) {
                    drawable = Drawable.createFromStream(in, buttonCodes[i] + ".png");
                } catch (FileNotFoundException e) {
                    drawable = new ColorDrawable(Color.BLACK);
                } catch (IOException e) {
                    // closing failed after the icon was read
                }

                icon.setImageDrawable(drawable);
            }

            // Stored at index i, so setTabText(i, ...) reaches the label of child i.
            bottomIcons[i] = icon;
            bottomTexts[i] = text;

        }
    }

    /**
     * Stops and clears all actions and releases app state first. When runFinishService is set it
     * then starts OnFinishService, and it finishes the activity last.
     */
    protected void exitApp() {
        ActionManager.getInstance().stopAll();
        ActionManager.getInstance().clear();

        AppStateManager.getInstance().release();

        if (AppSettings.runFinishService) {
            final Intent intent = new Intent(getApplicationContext(), OnFinishService.class);
            startService(intent);
        }
        //System.exit(0) 會將APP整個 Process 清除。
        finish();
        // finish() only schedules the activity to close; this call ends the process right after
        // it.
        System.exit(0);
    }

    private void showExitConfirm() {
        // 取得通用字串
        Properties propExit = ConfigLoader.getMessages(this);

        // 判斷由config取出的OPEN_RELOGIN標記，用以顯示「確認退出對話窗」的種類、文字
        String RELOGIN;
        // With OPEN_RELOGIN missing or "N" a two-button confirm dialog is shown; any other value,
        // such as "Y", gives the dialog that adds a relogin button.
        if (ConfigLoader.getConfig(this).getProperty("OPEN_RELOGIN") == null) {
            RELOGIN = null;
        } else {
            RELOGIN = ConfigLoader.getConfig(this).getProperty("OPEN_RELOGIN");
        }
        if (RELOGIN == null || RELOGIN.equals("N")) {
            // Confirm exits the app. The cancel button and a back-key cancel both only dismiss the
            // dialog.
            DialogUtil.createConfirmDialog(this, propExit.getProperty("EXIT_APP_ASK"), propExit
                    .getProperty("CONFIRM")
                    , new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            exitApp();
                        }
                    }, propExit.getProperty("CANCEL")
                    , new DialogInterface.OnClickListener() {

                        public void onClick(
                                DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }

                    }, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                            dialog.dismiss();
                        }
                    }).show();
        } else {
            DialogUtil.createReloginDialog(this, propExit.getProperty("EXIT_APP_ASK"), propExit
                    .getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    exitApp();
                }
            }, propExit.getProperty("RELOGIN"), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Relogin resets status, reconnects all sockets and clears the login flags, in
                    // that order. It then releases the plugin, starts flow 6 and resets the
                    // plugin's menu label. The plugin is checked for null before each of its calls
                    // because it may not be set.
                    AppSettings.resetStatus(1);
                    NetworkManager.getInstance().reconnectAll();
                    resetLoginState();
                    if (ServiceLocator.pluginApi != null)
                        ServiceLocator.pluginApi.release();
                    FlowManager.getInstance().startFlow(6);
                    if (ServiceLocator.pluginApi != null)
                        ServiceLocator.pluginApi.setMenuLabel(1, null);
                }
            }, propExit.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

    }

    /**
     * Handles only what == 1. Opening the dialog through a posted message moves it out of the key
     * event that asked for it.
     */
    @SuppressLint("HandlerLeak")
    private Handler exitHandler1 = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    showExitConfirm();
                    break;
            }
        }
    };

    @Override
    public void clearCache() {
        mainHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);

    }

    /** Hides the progress bar, as the screens that call it after their answers mean (clearCache). */
    @Override
    public void hideProgress() {
        clearCache();
    }

    /** Posts message 1 to exitHandler1, which opens the exit confirmation (the back key's). */
    void confirmExit() {
        exitHandler1.sendEmptyMessage(1);
    }

    @Override
    public void navigateTo(int id, Bundle data) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 1) {
            Fragment targetFragment = fragmentList.get(fragmentList.size() - 2);
            if (targetFragment instanceof BaseFragment) {
                BaseFragment base = (BaseFragment) targetFragment;
                base.onNavigate(id, data);
            }
        }
    }

    /**
     * Returns the name of the newest back stack entry, or "" when the stack is empty or that entry
     * has no name.
     */
    public String getTopBackStackName() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            return "";
        return getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager
                ().getBackStackEntryCount() - 1).getName() != null
                ? getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName() : "";
    }

    @Override
    public Fragment getCurrentFragment() {

        return getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }

    public ViewGroup getContentFrame() {
        return (ViewGroup) findViewById(IdRes2.content_frame);
    }

    /**
     * Does nothing when the bar is already visible. Otherwise it brings the bar to the front
     * first, so it is drawn above the views added after it.
     */
    protected void showProgressBar() {
        if (progressBar == null) {
            progressBar = findViewById(IdRes2.activity_progress_bar);
        }
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.bringToFront();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPageView(int pageCode, View pageLayout) {
        // page code 2 builds the bottom tool bar, any other code the bottom frame of the page
        if (pageCode == 2) {
            buildToolBarButtons();
        } else {

            // Every code other than 2 lands here, so pageLayout must hold the bottom frame.
            setupBottomButtons(pageLayout);

        }
    }

    @Override
    public void resume() {

        if (bottomMenuLayout != null && bottomMenuLayout.getChildCount() > 0) {

            // Unlike buildToolBarButtons there is no fallback to the default list here, so a
            // missing key throws.
            String[] buttonCodes = ConfigLoader.getConfig(this).getProperty("BUTTON_Code").split(",");
            for (int i = 0; i < bottomMenuLayout.getChildCount(); i++) {
                ImageView imv = (ImageView) bottomMenuLayout.getChildAt(i);
                final String code;
                // Uses the same slot-4 substitution as buildToolBarButtons, so slots keep the
                // codes they were built with.
                if ((AppSettings.pageType == 100002 || AppSettings.pageType == 100003 || AppSettings.pageType == 100004)
                        && i == 4) {
                    Drawable icon = null;
                    try (InputStream in = openFileInput(buttonCodes[5] + ".png")) {
                        icon = Drawable.createFromStream(in, buttonCodes[5] + ".png");
                    } catch (FileNotFoundException e) {
                        icon = new ColorDrawable(Color.BLACK);
                    } catch (IOException e) {
                        // closing failed after the icon was read
                    }
                    imv.setImageDrawable(icon);
                    imv.setTag(buttonCodes[5]);
                    code = buttonCodes[5];
                } else {
                    Drawable icon = null;
                    try (InputStream in = openFileInput(buttonCodes[i] + ".png")) {
                        icon = Drawable.createFromStream(in, buttonCodes[i] + ".png");
                    } catch (FileNotFoundException e) {
                        icon = new ColorDrawable(Color.BLACK);
                    } catch (IOException e) {
                        // closing failed after the icon was read
                    }
                    imv.setImageDrawable(icon);
                    imv.setTag(buttonCodes[i]);
                    code = buttonCodes[i];
                }
                // These new listeners only dispatch the code; they neither track the click nor
                // store the menu mode.
                imv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionDispatcher.dispatch(BaseActivity.this, code, null, BaseActivity.this, null);
                    }

                });
            }
        }
    }

    @Override
    public void refresh() {

        if (shareButton != null && shareButton.getParent() != null) {
            ((WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE)).removeView(shareButton);
        }

    }

    @Override
    public void setTabText(int index, String text) {
        bottomTexts[index].setText(text);
    }

    public void setBottomMenuLayout(LinearLayout bottomMenuLayout) {
        this.bottomMenuLayout = bottomMenuLayout;
    }

    public void setBackStackListener(BackStackListener listener) {
        backStackListener = listener;

    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void logoutIfNecessary() {

    }

    @Override
    public LinearLayout getHeaderLayout() {
        return bottomMenuLayout;
    }

    @Override
    public RelativeLayout getContainer() {
        return bottomMenuFrame;
    }

    @Override
    public boolean verifyToken(String a, String b, String c) {
        return CredentialChecker.check(a, b, c);
    }

    /**
     * Clears the four login flags together; the relogin button calls this before starting the
     * login flow again.
     */
    protected void resetLoginState() {
        AppContext.loggedIn = false;
        AppContext.quoteLoggedIn = false;
        AppContext.tradeLoggedIn = false;
        AppContext.accountLoggedIn = false;
    }

    @Override
    public void setSubtitle(String rightTxt) {
        if (delayHintView == null)
            delayHintView = findViewById(IdRes2.activity_delay_hint);

        delayHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(this, 12));
        boolean isDelayVisible = DelayHintUtil.showHint(this, rightTxt, delayHintView);
        delayHintView.setCompoundDrawables(null, null, null, null);
        final boolean finalIsDelayVisible = isDelayVisible;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delayHintView.setVisibility(finalIsDelayVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void refreshData() {

        if (shortcutToolBar2 != null) {
            PreferenceStore prefs = new PreferenceStore(this);
            prefs.load();
            String mExtra = prefs.getString("SHORT_CUT_LIST_2", "");
            ArrayList< CellToolBar.CellItem > listMap = new ArrayList<>();
            if (mExtra.length() > 0) {
                String[] split = mExtra.split(",");
                for (int i = 0; i < 10; i++) {
                    CellToolBar.CellItem cell = new CellToolBar.CellItem();
                    // "More" gets an Up or Down icon depending on shortcutExpanded and cannot be
                    // selected. "Empty" leaves a blank cell. Every other code gets its own icon
                    // and label.
                    if (split[i].equals("More")) {
                        cell.code = split[i];
                        if (shortcutExpanded) {
                            cell.icon = getResources().getDrawable(AccessChecker.getDrawableId(split[i] + "_Up"));
                        } else {
                            cell.icon = getResources().getDrawable(AccessChecker.getIconId(split[i] + "_Down"));
                        }
                        cell.label = AccessChecker.getLabel(this, split[i]);
                        cell.selectable = false;
                    } else if (!split[i].equals("Empty")) {
                        cell.code = split[i];
                        int res = AccessChecker.getIconId(cell.code);
                        // -1 from getIconId means the code has no icon, so the cell shows none.
                        if(res == -1)
                            cell.icon = null;
                        else
                            cell.icon = getResources().getDrawable(res);
                        cell.label = AccessChecker.getLabel(this, split[i]);
                    }
                    listMap.add(cell);
                }
            } else {
                for (int i = 0; i < 10; i++) {
                    listMap.add(new CellToolBar.CellItem());
                }
            }

            shortcutToolBar2.setCellList(listMap);
            shortcutToolBar2.updateCells();


        }
    }

    @Override
    public View getToolbar() {
        return findViewById(IdRes2.activity_baseline);
    }

    @Override
    public View getFooterView() {
        if (titleBar == null) {
            titleBar = new SlidingMenu(this);
        }
        return titleBar;
    }

    @Override
    public void hideKeyboard() {
        ((SlidingMenu) getFooterView()).hideKeyboard();
    }

    @Override
    public void setDividerVisible(boolean isVisible) {
        shortcutVisible = isVisible;
        if (shortcutToolBar2 != null) {
            shortcutToolBar2.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        if (bottomShortcutBar != null) {
            bottomShortcutBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        findViewById(IdRes2.short_cut_title).setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setTitle2(CharSequence title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup view = findViewById(IdRes2.activity_full_screen_progress_bar);
                TextView tvProgress = view.findViewById(IdRes2.full_screen_progress_text);
                if (!TextUtils.isEmpty(title)) {
                    tvProgress.setText(title);
                }
                view.setVisibility(View.VISIBLE);
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true; //屏蔽所有touch事件
                    }
                });
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9901 is the request code of the share chooser; its return only puts the share icon back,
        // and no listener or fragment sees it.
        if (requestCode == 9901) {
            getContentView();
            return;
        }

        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
        // The pending fragment gets the result instead of super; otherwise super's normal dispatch
        // runs.
        if (pendingFragment != null) {
            pendingFragment.onActivityResult(requestCode, resultCode, data);
            pendingFragment = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // For these two codes, the fragment in content_frame gets the result once more, posted to
        // the UI thread, after the delivery above.
        if (requestCode == 998 || requestCode == 111) {
            final Fragment fr = getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
            if (fr != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fr.onActivityResult(requestCode, resultCode, data);
                    }
                });

            }
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the value that onStop last computed, under the key IsOpenBottom.
        outState.putBoolean("IsOpenBottom", bottomOpened);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With the menu layout missing, the previous value is kept.
        if (bottomMenuLayout != null) {
            // The menu counts as open when bottomMenuLayout or bottomToolBar is visible.
            if (bottomMenuLayout.getVisibility() == View.VISIBLE || (bottomToolBar != null && bottomToolBar.getVisibility() == View.VISIBLE)) {
                bottomOpened = true;
            } else {
                bottomOpened = false;
            }
        }
    }

    @Override
    public void setInteractive(boolean result) {
        if (delayHintView == null)
            delayHintView = findViewById(IdRes2.activity_delay_hint);

        DisplayUtil.fitText(delayHintView, ConfigLoader.getMessages(this).getProperty("FINANCE_LIST_DELAY_HINT", ""), (int) DisplayUtil.getScreenWidth(BaseActivity.this), DisplayUtil.dpToPx(this, 12), Color.parseColor("#FF5500"));
        Drawable drawable = getResources().getDrawable(DrawableRes.ic_delay);
        // setCompoundDrawables draws with the bounds the drawable already has, so without this
        // line the icon would have no size.
        drawable.setBounds(0, 0, DisplayUtil.dpToPx(this, 12), DisplayUtil.dpToPx(this, 12));
        delayHintView.setCompoundDrawables(drawable, null, null, null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delayHintView.setVisibility(result ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void addFragment(Bundle bundle, int pageCode, Fragment pageFragment) {
        showFragment(bundle, getSupportFragmentManager(), IdRes2.content_frame, pageCode, pageFragment);
    }

    @Override
    public void showPage(Bundle bundle) {
        addFragment(bundle, 0, null);
    }

    @Override
    public void replaceFragment(Bundle bundle, FragmentManager fm, int drawableResId) {
        showFragment(bundle, fm, drawableResId, 0, null);
    }

    @Override
    public void close() {
        ensureBottomMenu(2);
    }

    @Override
    public void openPage(Activity activity, String flowId) {
    }

    @Override
    public boolean isReady() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public void progressbarClick(View view) {
    }

    @Override
    public void logFileSaveError(Exception e, String msg) {
        ExceptionLogger.log(e, "FileSave_Error :" + msg);
    }

    @Override
    public void showFragment(final Bundle args, final FragmentManager fm, final int targetLayout, final int pageCode, final Fragment pageFragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentLauncher.launch(BaseActivity.this, fm, targetLayout, args, pageFragment, pageCode);
            }
        });
    }

    @Override
    public void reset() {
        showProgressBar();
    }

    @Override
    public View getFunctionLayout() {
        return bottomMenuLayout;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void startLoading() {
        mainHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }

    /**
     * Style 3 uses the second shortcut bar when it exists; other styles use
     * bottomMenuLayout and return early without it. Each branch hides the other bar. addRule
     * replaces the earlier ABOVE anchor, so switching styles re-anchors the content.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        if (AppSettings.menuStyle == 3) {

            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) findViewById(IdRes2.content_frame).getLayoutParams();
            contentParams.addRule(RelativeLayout.ABOVE, IdRes2.short_cut_title);
            findViewById(IdRes2.content_frame).setLayoutParams(contentParams);
            if (bottomMenuLayout != null && bottomMenuLayout.getVisibility() == View.VISIBLE) {
                bottomMenuLayout.setVisibility(View.GONE);
            }
            if (visible) {
                if (shortcutToolBar2 != null)
                    shortcutToolBar2.setVisibility(View.VISIBLE);
                // When visible, the shortcut title shows only while shortcutExpanded is set.
                findViewById(IdRes2.short_cut_title).setVisibility(shortcutExpanded ? View.VISIBLE : View.GONE);

            } else {
                if (shortcutToolBar2 != null)
                    shortcutToolBar2.setVisibility(View.GONE);
                findViewById(IdRes2.short_cut_title).setVisibility(View.GONE);
            }
        } else {
            if (bottomMenuLayout == null) {
                return;
            }
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) findViewById(IdRes2.content_frame).getLayoutParams();
            contentParams.addRule(RelativeLayout.ABOVE, IdRes2.content_bottom_menu);
            findViewById(IdRes2.content_frame).setLayoutParams(contentParams);
            if (shortcutToolBar2 != null && shortcutToolBar2.getVisibility() == View.VISIBLE) {
                shortcutToolBar2.setVisibility(View.GONE);
                findViewById(IdRes2.short_cut_title).setVisibility(View.GONE);
            }
            if (visible) {

                bottomMenuLayout.setVisibility(View.VISIBLE);

            } else {
                bottomMenuLayout.setVisibility(View.GONE);
            }
        }
    }

    /** The back button of the page in front (IVariableFunction): the back key clicks it while it is shown. */
    private View registeredBackButton;

    @Override
    public void registerBackButton(View button) {
        registeredBackButton = button;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getCurrentFragment();
        if (keyCode == 4 && registeredBackButton != null && registeredBackButton.isShown()) {
            registeredBackButton.performClick();
            return true;
        }
        if (keyCode == 4) {
            if (((SlidingMenu) getFooterView()).isOpen()) {
                ((SlidingMenu) getFooterView()).close();
                return true;
            }

            int count = getSupportFragmentManager().getBackStackEntryCount();

            // At the root the fragment may consume back, BaseFragment first and InputHandler
            // second; otherwise the exit dialog is posted. Back is consumed in both cases.
            if (count == 0) {

                if (fragment != null)

                {

                    if (fragment instanceof BaseFragment
                            && ((BaseFragment) fragment).onKeyDown(keyCode, event)) {
                        return true;
                    }
                    if (fragment instanceof InputHandler
                            && ((InputHandler) fragment).onKeyDown(keyCode, event)) {
                        return true;
                    }
                }
                confirmExit();

                return true;
            } else if (count == 1) {
                // With one entry named MENU (case ignored), a Menu fragment with handleBackKey set
                // may consume back through BaseFragment.onKeyDown; otherwise the exit dialog is
                // posted.
                FragmentManager.BackStackEntry firstEntry = getSupportFragmentManager()
                        .getBackStackEntryAt(0);

                if (firstEntry.getName().equalsIgnoreCase(EnumSet
                        .EventType.MENU.name())) {
                    if (fragment instanceof Menu) {
                        if (((Menu) fragment).handleBackKey) {
                            if (fragment instanceof BaseFragment) {
                                if (((BaseFragment) fragment).onKeyDown(keyCode, event))
                                    return true;
                            }
                        }
                    }
                    // After this post the method does not return; it goes on to the generic
                    // fragment handling below.
                    confirmExit();
                } else {
                    String groupCode = AppSettings.groupCode;
                    // Any other single entry asks to exit only when it is CUSTOM_FUNCTION and a
                    // Menu fragment is shown.
                    if (fragment instanceof Menu && firstEntry.getName().equals("CUSTOM_FUNCTION")) {
                        confirmExit();
                    }
                }
            }
        }
        // Other keys, and back cases not consumed above, are offered to the current fragment
        // before super, which does the platform's default back handling.
        if (fragment != null) {
            if (fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).onKeyDown(keyCode, event)) {
                    return true;
                }
            }
            if (fragment instanceof InputHandler) {
                if (((InputHandler) fragment).onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With sharing enabled the floating icon is created or attached again; otherwise it is
        // removed from the window.
        if (ConfigLoader.isShareEnabled(this)) {
            getContentView();
        } else {
            refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity as the static current activity before the back stack listener is
        // added.
        AppSettings.currentActivity = this;

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            public void onBackStackChanged() {
                Fragment currentFragment = (Fragment) getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
                int back = getSupportFragmentManager().getBackStackEntryCount();
                // The listener gets the first say. Tracking runs only when no listener is set or
                // it returns false.
                if (backStackListener == null || (!backStackListener.onBackTo(currentFragment, null, null))) {
                    if (currentFragment instanceof Menu) {

                        // Tracks only when the count dropped, meaning a pop revealed this
                        // fragment. Example: going from 3 entries to 2 tracks "Menu", while going
                        // from 2 to 3 tracks nothing.
                        if (backStackCount > back) {
                            ActionManager.getInstance().trackPage("Menu");
                        }
                    } else {
                        if (currentFragment instanceof BaseFragment && backStackCount > back) {
                            // A BaseFragment revealed by a pop is tracked together with its page
                            // arguments.
                            Bundle bi = ((BaseFragment) currentFragment).getPageArgs();
                            ActionManager.getInstance();
                            ActionManager.trackFragment(BaseActivity.this, null, currentFragment, bi);
                        }
                    }
                }

                // Updated after the comparison, so the next change compares against this count.
                backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                if (currentFragment != null) {
                    String tag = currentFragment.getTag();
                    if (tag != null) {
                        if (!currentFragment.getTag().equals("MENU") && !tag.equals(EnumSet.EventType.FINANCE_LIST_MANAGERV2.name())
                                && !tag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_V3.name())
                                && !tag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_SIMPLE_V3.name())) {
                            tag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3.name());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the share icon from the window so it does not stay there after this activity is
        // gone.
        refresh();
    }

    @Override
    public View getContentView() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (shareButton == null) {
            WindowManager.LayoutParams rl = FloatingIcon.layoutParams;

            rl.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            rl.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal: touches outside the icon go to the activity below
            // it, and the icon takes no key input.
            rl.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            rl.gravity = Gravity.LEFT | Gravity.TOP;
            // Places the icon one and a half icon widths from the right edge, halfway down.
            // Example: a 1080px-wide screen with a 40dp icon of 120px gives x = 1080 - 120 * 3 / 2
            // = 900.
            rl.x = (int) (DisplayUtil.getScreenWidth(this) - DisplayUtil.dpToPx(this, 40) * 3 / 2);
            rl.y = (int) (DisplayUtil.getScreenHeight(this) / 2f);
            rl.width = DisplayUtil.dpToPx(this, 40);
            rl.height = DisplayUtil.dpToPx(this, 40);
            shareButton = new FloatingIcon(this);
            shareButton.setScaleType(ImageView.ScaleType.FIT_XY);
            shareButton.setBackgroundResource(DrawableRes.btn_share_view_normal);
            shareButton.setIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is removed before the capture so it is not in the screenshot; the
                    // 9901 result or the next onResume adds it back.
                    wm.removeViewImmediate(shareButton);
                    Bitmap mCurrentBitmap = ScreenCaptureUtility.captureScreen(BaseActivity.this);

                    try {
                        // One file in the external cache, named with groupCode, is written over on
                        // every share. FileProvider needs the authority packageName.fileprovider
                        // to be declared, or getUriForFile throws.
                        File file = new File(getExternalCacheDir(), AppSettings.groupCode + "share.png");
                        FileOutputStream fos = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 100 has no effect.
                        mCurrentBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        Uri contentUri = FileProvider.getUriForFile(BaseActivity.this,
                                getPackageName() + ".fileprovider", file);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        shareIntent.setType("image/*");
                        startActivityForResult(Intent.createChooser(shareIntent,
                                ConfigLoader.getMessages(BaseActivity.this).getProperty("COMMUNITY_SHARE", "社群分享")), 9901);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(BaseActivity.this, "分享失敗");
                    }
                }
            });
            wm.addView(shareButton, rl);
        } else {
            // A null parent means the icon was removed, for example by a tap or by refresh, so it
            // is added again with the shared params.
            if (shareButton.getParent() == null) {
                wm.addView(shareButton, FloatingIcon.layoutParams);
            }
        }
        return shareButton;
    }

}
