/*
 * Abstract main-screen activity that sets up the toolbar, the network status bar and the bottom
 * menu, and routes incoming events into screens. Widget intents, deep links, push payloads and
 * observer notifications all go through parseLaunchIntent, isLoading and dispatchEvent, which open
 * screens by passing a bundle of "FunctionType", "FunctionEvent" and "Config" to onSaveArgs. When
 * the user's login level is too low, they park the request in AppContext instead. Launch handling
 * runs in onResume once after each onPause, in a fixed order: third-party data, launch intent,
 * then pending extras. Connection state reaches the UI as popupHandler messages 0, 1, 2 and 9,
 * sent by the network listener and ticker registered in onCreate. Static state in AppContext,
 * AppSettings, AppConfig and MobileAuth survives process death through onSaveInstanceState and
 * restoreSavedState.
 */
package com.drateto.function.kernal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.youtube.player.YouTubePlayer;
import com.drateto.finance.chart.ChartContext;
import com.drateto.function.BoolRes;
import com.drateto.function.ColorRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.FragmentLauncher;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.function.Menu;
import com.drateto.function.StringRes;
import com.drateto.function.kotlin.viewmodel.MainViewModel;
import com.drateto.loginflow.FlowManager;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.OnStockSelectListener;
import com.drateto.variable.object.PermissionFragment;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.PushConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SessionController;
import com.drateto.variable.object.StockFilter2;
import com.drateto.variable.object.StockPageFragment;
import com.drateto.function.util.CustomStockData;
import com.drateto.variable.utility.AppTracker;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DeviceInfoUtil;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StringEncoder;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.NetworkStatusView;
import com.drateto.widget.SlidingMenu;

import client.ClientInfo;
import client.MobileAuth;

import codec.ByteCodec;

import storage.CryptoUtil;
import util.DebugConfig;
import storage.PreferenceStore;

import constants.PrefKeys;

import devicecheck.DeviceCheck;

import app.login.SymbolState;

import intent.AccessChecker;
import intent.ActionDispatcher;
import intent.ActionHelper;
import intent.ActionManager;
import intent.CustomGroupHelper;
import intent.NavigationLog;
import intent.StockNavigation;

import logging.ErrorReporter;
import logging.ExceptionLogger;

import network.ConnectionCallback;
import app.net.ConnectionListener;
import app.net.DataCallback;
import app.net.DebugLog;
import app.net.Frame;
import app.net.NetworkManager;
import app.net.PacketCodec;
import app.net.QuoteItem;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.net.Ticker;

import notes.NoteCallback;
import storage.NoteStore;
import notes.PermissionCallback;

import observer.AppContext;
import observer.ItemObserver;

import app.plugin.InputHandler;
import app.plugin.ModuleApi;
import app.plugin.ServiceLocator;
import app.plugin.SessionHandler;

import app.request.ApiClient;
import request.PayloadBuilder;
import request.RequestTime;

import security.KeyProvider;

import session.SessionRestorer;

import skin.SkinColors;
import skin.SkinMode;

import splash.SplashController;

import startup.Preloader;

import model.CustomStockStore;

import toast.DialogUtil;

import ui.StateAware;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MainActivity extends BaseActivity implements ConnectionCallback, ItemObserver, NoteCallback, PermissionCallback {
    /**
     * Built once by showBackgroundNotification and reused on each later call, so the content and
     * cancel intents are created a single time per activity instance.
     */
    private Notification notification;
    /**
     * Looked up in onCreate; popupHandler messages 0 and 1 hide and show it, and applyStatusFlags
     * fills its letter strings.
     */
    private NetworkStatusView networkStatusBar;
    /**
     * The NetworkManager singleton, cached in onCreate, where its context is set to the
     * application context.
     */
    private NetworkManager networkManager;
    /**
     * One store per activity; getStockStore and getSettings2 both return this same instance, so
     * group edits made through either are seen by the other.
     */
    private final CustomStockStore customStockStore = new CustomStockStore();
    /**
     * Read together with itemTypes at the clicked menu position by menuItemClickListener, so both
     * arrays must cover every row the menu shows.
     */
    private String[] itemNames;
    private String[] itemTypes;
    /**
     * Zero means no outage is being timed; the network listener sets it to the current time on the
     * first state-1 report, unless AccessChecker.isReady, and clears it on a state-0 report.
     */
    private long connectStartTime;
    /**
     * Cleared on each state-0 report; while it is true, state-1 reports skip the reconnect and
     * timeout work.
     */
    private boolean reconnectPending;
    /**
     * The networkStatusBits value the ticker last showed, so the bar is redrawn only when the bits
     * change.
     */
    private long lastServerTag;
    /**
     * Extras of the launching or newest intent, still to be processed; parseLaunchIntent prefers
     * them over getIntent's extras, and handlePendingExtras consumes them and sets the field to
     * null.
     */
    private Bundle pendingExtras;
    /**
     * Saved under "LastTime" in onSaveInstanceState and read back in restoreSavedState.
     */
    private long lastActiveTime;
    public MainViewModel viewModel;
    /**
     * Start time of an outage seen at login level 3; 0 means no outage is being timed. It is
     * created lazily by the network listener, which is why popupHandler null-checks it.
     */
    private AtomicLong reconnectStartMillis;
    /**
     * Reset to 0 together with reconnectStartMillis; null-checked before each use.
     */
    private AtomicLong networkDownMillis;
    private boolean isMenuOpen;
    /**
     * The no-network dialog built for popupHandler message 2; message 0 dismisses it once the
     * connection is back.
     */
    private CustomDialog networkDialog;
    private PopupWindow popupWindow;
    /**
     * The callback from the latest requestPermissionsWithCallback call; onRequestPermissionsResult
     * reports to it, and a newer request replaces it.
     */
    private PermissionCallback permissionCallback;
    private YouTubePlayer youtubePlayer;
    /**
     * Set by setYoutubePlaying; together with youtubePlayer it makes onBackPressed stop playback
     * instead of leaving the screen.
     */
    private boolean youtubePlaying;
    /**
     * Set when dispatchEvent sees an EventType, and by onNewIntent when the new intent carries
     * extras.
     */
    private boolean hasPendingEvent = false;
    /**
     * Lets the ticker check the status bits at most once every 500 ms.
     */
    private long lastNetworkCheckTime = 0L;
    /**
     * Shared list that parseStockList refills (it clears it first) for widget stock-detail,
     * add-custom and list-edit events before it is handed to the opened screen.
     */
    private ArrayList<STKItem> stockItems = new ArrayList<>();
    private final int menuPosition;
    private final int itemLimit;
    /**
     * Keeps the no-network dialog (message 2) from being queued again while one outage is still
     * pending; the dialog's reconnect button clears it.
     */
    private boolean reconnectInProgress;
    private AdapterView.OnItemClickListener menuItemClickListener;
    private Handler popupHandler;

    /**
     * Sets the fixed counts and builds the two main-thread callbacks, so both exist before
     * onCreate registers any network listener that sends messages.
     */
    public MainActivity() {
        menuPosition = 3;
        itemLimit = 8;
        reconnectInProgress = false;
        menuItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logs the back-stack depth before the menu navigation changes it.
                NavigationLog.log(String.valueOf(MainActivity.this.getSupportFragmentManager().getBackStackEntryCount()));
                // With more than one entry, pops back to and including the entry named "Menu", so
                // the chosen function replaces what was opened from the menu. If no entry has that
                // name, the named pop removes nothing.
                if (MainActivity.this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    MainActivity.this.getSupportFragmentManager().popBackStackImmediate("Menu", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                Bundle extras = new Bundle();
                // "Back" false opens the chosen function as a root page rather than as a page
                // pushed on top.
                extras.putBoolean("Back", false);
                ActionDispatcher.dispatch(MainActivity.this, itemNames[position], itemTypes[position], MainActivity.this, extras);
                ((SlidingMenu) MainActivity.this.getFooterView()).closeMenu();
            }
        };
        // The handler is bound to the main looper, so network threads can post status changes that
        // touch views. Message 0 means all links are up, 1 shows the status bar, 2 builds the
        // no-network dialog, and 9 tears down the session after a timeout.
        popupHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                DebugLog.log("===> popupHandler (" + message.what + ") !!!!!");
                int what = message.what;
                if (what == 0) {
                    // All links are up: hide the bar and reset both outage timers, so the next
                    // outage is timed from its own start.
                    networkStatusBar.setVisibility(View.GONE);
                    if (networkDownMillis != null) {
                        networkDownMillis.set(0L);
                    }
                    if (reconnectStartMillis != null) {
                        reconnectStartMillis.set(0L);
                    }
                    if (networkDialog != null) {
                        networkDialog.dismiss();
                    }
                } else if (1 == what) {
                    networkStatusBar.setVisibility(View.VISIBLE);
                    networkStatusBar.invalidate();
                } else if (2 == what) {
                    Properties properties = ConfigLoader.getMessageProperties(MainActivity.this);
                    // Builds a new two-button dialog on each message 2 from localized properties,
                    // with a reconnect button and a connection-settings button; it is neither
                    // cancelable nor dismissed by outside touches, going by the two false flags.
                    networkDialog = DialogUtil.createTwoButtonDialog(MainActivity.this, properties.getProperty("NO_NETWORK_AVAILABLE"),
                            properties.getProperty("RECONNECT"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reconnect resets both timers and reconnectInProgress, so a further
                            // outage can be timed and reported again, then asks for a fresh server
                            // list.
                            if (reconnectStartMillis != null) {
                                reconnectStartMillis.set(0L);
                            }
                            if (networkDownMillis != null) {
                                networkDownMillis.set(0L);
                            }
                            reconnectInProgress = false;
                            ServerListManager.requestServerList(MainActivity.this, null);
                        }
                    }, properties.getProperty("CONNECT_SETTING"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The settings button opens the system settings screen, then finishes
                            // this activity and ends the process, so the app restarts from scratch
                            // afterwards.
                            startActivity(new Intent("android.settings.SETTINGS"));
                            finish();
                            System.exit(0);
                        }
                    }, false, false);
                    if (!networkDialog.isShowing()) {
                        networkDialog.show();
                    }
                } else if (9 == what) {
                    // The same teardown that the re-login button in showExitDialog runs: drop all
                    // connections, release the plugin, then move the login flow to step 6.
                    NetworkManager.getInstance().disconnectAll();
                    ServiceLocator.pluginApi.release();
                    FlowManager.getInstance().moveTo(6);
                }
                return true;
            }
        });
    }

    /**
     * Hands the foreground, logged-in and keep-session flags to NetworkManager; onStart passes
     * active=true and onStop passes active=false.
     */
    private void connectNetwork(boolean active, boolean loggedIn, boolean keepSession) {
        NetworkManager.getInstance().setAppState(active, loggedIn, keepSession);
    }

    /**
     * Removes the ongoing notification posted by showBackgroundNotification; tag
     * "ChannelBackground" and id 0 must match the ones used there.
     */
    private void cancelBackgroundNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel("ChannelBackground", 0);
    }

    /**
     * Runs from onResume when the session handler reports expiry. It marks the app as in the
     * foreground, then logs out if the time since onStop recorded the last active moment exceeds
     * the chosen timeout. A last-active time of 0 means nothing was recorded, and the check is
     * skipped.
     */
    private void checkReconnectTimeout() {
        ServiceLocator.accountSettings.setInBackground(false);
        if (ServiceLocator.accountSettings.isTimeoutEnabled() && ServiceLocator.accountSettings.getLastActiveTime() != 0L) {
            long[] timeouts;
            if (ServiceLocator.accountSettings.getTimeoutSteps() != null) {
                timeouts = ServiceLocator.accountSettings.getTimeoutSteps();
            } else {
                // Default timeout steps in milliseconds: 15 minutes, 30 minutes, 1 hour and 2
                // hours, used when the account settings supply no table of their own.
                timeouts = new long[]{15 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 2 * 60 * 60 * 1000};
            }
            PreferenceStore preferenceStore = new PreferenceStore(this);
            preferenceStore.load();
            // The autoLogout preference holds a step index as text, with the account's index as
            // the default; it must parse as an int. Example: "1" selects 1,800,000 ms, and a
            // 40-minute absence (2,400,000 ms) then triggers logout.
            int index = Integer.parseInt(preferenceStore.getString(PreferenceKeys.autoLogout, String.valueOf(ServiceLocator.accountSettings.getIndex())));
            // Index -1 turns the timeout off, and an index past the end of the table is ignored.
            if (index != -1 && index < timeouts.length) {
                if (System.currentTimeMillis() - ServiceLocator.accountSettings.getLastActiveTime() > timeouts[index]) {
                    // Clearing the last-active time first keeps a second onResume from triggering
                    // the same logout again.
                    ServiceLocator.accountSettings.setLastActiveTime(0L);
                    // The teardown runs on the main thread after 500 ms, while resetting the login
                    // state and menu label runs on a separate thread so onResume is not blocked.
                    popupHandler.sendEmptyMessageDelayed(9, 500L);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.resetLoginState();
                            ServiceLocator.pluginApi.setMenuLabel(1, null);
                        }
                    });
                    thread.start();
                }
            }
        }
    }

    /**
     * AES in CBC mode with PKCS5 padding; 2 is Cipher.DECRYPT_MODE. Any failure, such as a key
     * that is not 16, 24 or 32 bytes, an IV that is not 16 bytes, or bad padding, returns null
     * instead of throwing.
     */
    private byte[] decryptAes(byte[] iv, byte[] key, byte[] data) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(2, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns the NetworkManager status bitmask into short letter codes for the status bar. All six
     * strings are cleared first, so a flag that has dropped out disappears. Example: bits 1|64|4 =
     * 69 give query "T", push "H" and TP "TP", and leave both delay strings null.
     */
    private void applyStatusFlags(long statusBits) {
        networkStatusBar.setStrQuery(null);
        networkStatusBar.setStrPush(null);
        networkStatusBar.setStrDelayQuery(null);
        networkStatusBar.setStrDelayPush(null);
        networkStatusBar.setStrTP(null);
        networkStatusBar.setStrRD2Smart(null);
        // Letters always appear in the order T, H, O, U, C within each group, whatever the bit
        // values, because the checks run in that fixed order.
        StringBuffer queryFlags = new StringBuffer();
        StringBuffer pushFlags = new StringBuffer();
        StringBuffer delayQueryFlags = new StringBuffer();
        StringBuffer delayPushFlags = new StringBuffer();
        // Bits 1, 32, 8, 8192 and 512 feed the query string; their push counterparts are 2, 64,
        // 16, 16384 and 1024.
        if ((statusBits & 1L) > 0L) {
            queryFlags.append("T");
        }

        if ((statusBits & 2L) > 0L) {
            pushFlags.append("T");
        }

        if ((statusBits & 32L) > 0L) {
            queryFlags.append("H");
        }

        if ((statusBits & 64L) > 0L) {
            pushFlags.append("H");
        }

        if ((statusBits & 8L) > 0L) {
            queryFlags.append("O");
        }

        if ((statusBits & 16L) > 0L) {
            pushFlags.append("O");
        }

        if ((statusBits & 8192L) > 0L) {
            queryFlags.append("U");
        }

        if ((statusBits & 16384L) > 0L) {
            pushFlags.append("U");
        }

        if ((statusBits & 512L) > 0L) {
            queryFlags.append("C");
        }

        if ((statusBits & 1024L) > 0L) {
            pushFlags.append("C");
        }

        // Delayed-query letters come from bits 128, 32768 and 2048; delayed-push letters come from
        // bits 256, 65536 and 4096.
        if ((statusBits & 128L) > 0L) {
            delayQueryFlags.append("H");
        }

        if ((statusBits & 32768L) > 0L) {
            delayQueryFlags.append("U");
        }

        if ((statusBits & 2048L) > 0L) {
            delayQueryFlags.append("C");
        }

        if ((statusBits & 256L) > 0L) {
            delayPushFlags.append("H");
        }

        if ((statusBits & 65536L) > 0L) {
            delayPushFlags.append("U");
        }

        if ((statusBits & 4096L) > 0L) {
            delayPushFlags.append("C");
        }

        // Bit 4 sets the TP marker and bit 131072 sets the "V" marker; each is independent of the
        // four letter groups.
        if ((statusBits & 4L) > 0L) {
            networkStatusBar.setStrTP("TP");
        }

        if ((statusBits & 131072L) > 0L) {
            networkStatusBar.setStrRD2Smart("V");
        }

        // An empty group keeps its string null, as cleared above, instead of setting an empty
        // string.
        if (queryFlags.length() > 0) {
            networkStatusBar.setStrQuery(queryFlags.toString());
        }

        if (pushFlags.length() > 0) {
            networkStatusBar.setStrPush(pushFlags.toString());
        }

        if (delayQueryFlags.length() > 0) {
            networkStatusBar.setStrDelayQuery(delayQueryFlags.toString());
        }

        if (delayPushFlags.length() > 0) {
            networkStatusBar.setStrDelayPush(delayPushFlags.toString());
        }
    }

    /**
     * Signals the screen in the content frame to reload by posting a synthetic
     * onActivityResult(100, 100, null) to the UI thread; the fragment is captured when the method
     * is called. It does nothing when the frame is empty.
     */
    protected void notifyContentFragment() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        if (fragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.onActivityResult(100, 100, null);
                }
            });
        }
    }

    /**
     * Passes a lifecycle code to the current fragment if it implements StateAware. The codes used
     * are 0 at the end of onCreate, 1 onRestart, 2 onStart (only when composite data exists), 3
     * onResume, 4 onPause, 5 onStop and 6 onDestroy.
     */
    private void notifyFragmentState(int state) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof StateAware) {
            ((StateAware) fragment).onActivityStateChanged(state);
        }
    }

    /**
     * Called from onStop when the activity drops to background network mode.
     */
    private void requestBackgroundNotification() {
        showBackgroundNotification();
    }

    /**
     * Posts an ongoing, non-auto-cancel notification that stays until onStart or onDestroy cancels
     * it. The notification and its channel are built only on the first call; later calls just post
     * the cached notification again.
     */
    @RequiresApi(api = 26)
    private void showBackgroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notification == null) {
            // Tapping the notification reopens this activity with EventType "StatusBar", given
            // both as top-level extras and as "BundleData", which onCreate copies into AppContext.
            Intent intent = createSelfIntent();
            Bundle extras = new Bundle();
            extras.putString("EventType", "StatusBar");
            intent.putExtras(extras);
            intent.putExtra("BundleData", extras);
            int sdkInt = Build.VERSION.SDK_INT;
            // From Android 12 (S) a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
            // used there; older versions use FLAG_UPDATE_CURRENT.
            PendingIntent contentIntent = sdkInt >= Build.VERSION_CODES.S
                    ? PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(this, "ChannelBackground");
            builder.setSmallIcon(DrawableRes.new_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableRes.icon));
            int appName = StringRes.app_name;
            builder.setContentTitle(getString(appName));
            builder.setContentText(getString(appName) + ConfigLoader.getMessageProperties(this).getProperty("PROCESSING"));
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            // The close action sends EventType "Cancel_notify"; onCreate or dispatchEvent handles
            // it by cancelling the notification and ending the process.
            Intent cancelIntent = createSelfIntent();
            Bundle cancelExtras = new Bundle();
            cancelExtras.putString("EventType", "Cancel_notify");
            cancelExtras.putInt("Cancel_notify", 0);
            cancelIntent.putExtras(cancelExtras);
            // The explicit action makes this intent differ from the content intent under
            // Intent.filterEquals, so the two PendingIntents with request code 0 do not replace
            // each other.
            cancelIntent.setAction("ACTION_FROM_MTK");
            builder.addAction(0, "關閉",
                    sdkInt >= Build.VERSION_CODES.S ? PendingIntent.getActivity(this, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getActivity(this, 0, cancelIntent, PendingIntent.FLAG_ONE_SHOT));
            notification = builder.build();
            // Importance 2 is NotificationManager.IMPORTANCE_LOW. The channel id must match the
            // one given to the builder and the tag used to post and cancel.
            NotificationChannel channel = new NotificationChannel("ChannelBackground", "背景程式執行通知", 2);
            channel.setDescription("程式收到背景後，狀態列是否顯示程式執行中(開啟會出現程式icon)");
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify("ChannelBackground", 0, notification);
    }

    /**
     * A bundle without "position" yields 0, the first item.
     */
    private void storeItemPosition(Bundle bundle) {
        AppContext.selectedPosition = bundle.getInt("position");
    }

    /**
     * Fills list from a JSON object whose "stk" array holds objects with "sid" (code) and "n"
     * (name), after clearing the list. When the selected group has stored codes, they set the
     * order and the JSON only supplies names; otherwise the JSON order is used.
     * AppContext.stockCode receives the comma-joined codes.
     */
    private void parseStockList(String json, ArrayList<STKItem> list) {
        list.clear();
        String groupId = AppContext.selectedGroupId;
        String[] codes = getStockStore().getCodes(this, groupId);
        HashMap<String, String> names = new HashMap<>();
        try {
            JSONArray stocks = new JSONObject(json).getJSONArray("stk");
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (int j = 0; j < stocks.length(); j++) {
                JSONObject stock = stocks.getJSONObject(j);
                names.put(stock.optString("sid", ""), stock.optString("n", ""));
            }
            // Example: group codes ["2330", "2317"] with only 2330 named in the JSON give two
            // items, the second without a name, and stockCode "2330,2317," with a trailing comma.
            if (codes != null) {
                for (; i < codes.length; i++) {
                    STKItem item = new STKItem();
                    if (names.containsKey(codes[i])) {
                        item.code = codes[i];
                        item.name = names.get(codes[i]);
                    } else {
                        item.code = codes[i];
                    }
                    builder.append(codes[i]);
                    builder.append(",");
                    list.add(item);
                }
            } else {
                // Without stored codes the builder stays empty, so stockCode ends up as the empty
                // string.
                for (; i < stocks.length(); i++) {
                    JSONObject stock = stocks.getJSONObject(i);
                    STKItem item = new STKItem();
                    item.code = stock.optString("sid", "");
                    item.name = stock.optString("n", "");
                    list.add(item);
                }
            }
            AppContext.stockCode = builder.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppContext.stockCode = "POW00";
            AppContext.stockMarketType = "01";
        }
    }

    /**
     * Reads widget actions from the launch extras into AppContext flags, which isLoading later
     * consumes to open the matching screen. The three fields are cleared first so values from an
     * earlier launch do not fire again.
     */
    private void parseLaunchIntent() {
        AppContext.stockCode = null;
        AppContext.stockMarketType = null;
        AppContext.pendingGroupId = null;
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            Bundle saved = pendingExtras;
            // Extras saved by onCreate or onNewIntent take priority over getIntent's extras.
            if (saved != null) {
                extras = saved;
            }
            if (extras != null) {
                String action = extras.getString("Action", null);
                if (action != null) {
                    Properties messages = ConfigLoader.getMessageProperties(this);
                    // A stock-detail widget sends JSON product info; parseProductInfo pulls the
                    // stock code from it.
                    if (action.equals("com.drateto.appwidget.action.STK_DETAIL")) {
                        parseProductInfo(extras);
                    } else if (action.equals(messages.get("INTENT_ACTION_GROUP_LIST"))) {
                        AppContext.pendingGroupId = extras.getString("gid");
                    } else if (action.equals("com.drateto.appwidget.action.EDGE_STK_DETAIL")) {
                        AppContext.stockCode = extras.getString("code");
                    } else if (action.equals("com.drateto.appwidget.action.EDGE_NEWS")) {
                        AppContext.pendingEvent = extras.getString("EventType");
                    } else if (action.equals("com.drateto.appwidget.action.NEW_GROUP_LIST")) {
                        if (extras.containsKey("EventType")) {
                            AppContext.customListFlag = Boolean.TRUE;
                            AppContext.pendingEvent = extras.getString("EventType");
                            if (extras.containsKey("gid")) {
                                AppContext.selectedGroupId = extras.getString("gid");
                            }
                        }
                    } else if (action.equals("com.drateto.appwidget.action.NEW_STK_DETAIL")) {
                        AppContext.stockDetailFlag = Boolean.TRUE;
                        if (extras.containsKey("gid")) {
                            AppContext.selectedGroupId = extras.getString("gid");
                        }
                        storeItemPosition(extras);
                        AppContext.stockDataJson = extras.getString("stkData");
                    } else if (action.equals("com.drateto.appwidget.action.ADD_CUSTOM")
                            && extras.containsKey("EventType")) {
                        AppContext.addCustomFlag = Boolean.TRUE;
                        AppContext.pendingEvent = extras.getString("EventType");
                        if (extras.containsKey("gid")) {
                            AppContext.selectedGroupId = extras.getString("gid");
                        }
                        AppContext.stockDataJson = extras.getString("stkData");
                        parseStockList(AppContext.stockDataJson, stockItems);
                    }
                }
            }
        }
    }

    /**
     * Reports the message identifiers (SN, TYPE, MSGSNO, each "" if absent) to ActionManager, then
     * routes the same extras through dispatchEvent. The field is cleared afterwards so the next
     * onResume does not handle them twice.
     */
    private void handlePendingExtras() {
        if (pendingExtras != null) {
            ActionManager.getInstance().processMessage(pendingExtras.getString("SN", ""), pendingExtras.getString("TYPE", ""), pendingExtras.getString("MSGSNO", ""));
            dispatchEvent(pendingExtras);
            pendingExtras = null;
        }
    }

    /**
     * Handles a deep link carried as the intent's data URI. It runs unless a subclass makes
     * isSetupSkipped return true.
     */
    private void handleThirdPartyData() {
        if (!isSetupSkipped()) {
            if (getIntent() != null && getIntent().getScheme() != null && getIntent().getData() != null) {
                // The plugin converts the raw URI into the string that is stored and parsed here;
                // the action query parameter selects what to do.
                String data = ServiceLocator.pluginApi.parseUri(getIntent().getData());
                AppContext.thirdPartyData = data;
                Uri uri = Uri.parse(data);
                DebugLog.log("receiverThirdPartyData == " + data);
                DebugLog.log("receiverThirdPartyData (URI) == " + uri);
                String action = uri.getQueryParameter("DratetoAction");
                if (action != null && action.equals("ussapplyform")) {
                    // At login level 2 or above, and when the sub-brokerage order form is not
                    // already the current screen, the form opens now with the link's "wvprops".
                    // Otherwise the whole link is parked in AppSettings.deviceId for isSecure to
                    // pick up later.
                    if (AppSettings.getLoginLevel() >= 2 && !getCurrentEventName().equals(EnumSet.EventType.SUB_BROKERAGE_ORDER.name())) {
                        Bundle bundle = new Bundle();
                        Bundle config = new Bundle();
                        config.putString("wvprops", uri.getQueryParameter("wvprops"));
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "SubBrokerageOrder");
                        bundle.putBundle("Config", config);
                        onSaveArgs(bundle);
                    } else {
                        AppSettings.deviceId = getIntent().getData().toString();
                    }
                } else {
                    // Other actions and the converted link are kept in the account settings as a
                    // pending launch.
                    ServiceLocator.accountSettings.setLaunchAction(action);
                    ServiceLocator.accountSettings.setLaunchUri(data);
                }
                // Clearing the data keeps the next onResume from handling the same link again.
                getIntent().setData(null);
            }
            // A stored pending launch action is run through AccessChecker unless the plugin module
            // is currently on screen.
            if (ServiceLocator.accountSettings.getPendingLaunch() != null && !ServiceLocator.accountSettings.getPendingLaunch().equals("")
                    && !ServiceLocator.moduleApi.isShowing(this)) {
                AccessChecker.launchPendingAction(this, this, true);
            }
        }
    }

    /**
     * Rebuilds static state after process death; onCreate calls it before super.onCreate. The
     * "SAVE_FUNCTION" file written by onSaveInstanceState is deleted as soon as it is read, so it
     * is applied at most once.
     */
    private void restoreSavedState(Bundle bundle) {
        SessionRestorer.prepare(this);
        byte[] saved = DeviceInfoUtil.readBytes(this, "SAVE_FUNCTION");
        if (saved != null) {
            DeviceInfoUtil.delete(this, "SAVE_FUNCTION");
            try {
                // The four parts are restored in order. An exception stops the rest, so a missing
                // "PhoneInfo" also leaves MobileAuth unrestored.
                JSONObject object = new JSONObject(ConfigLoader.bytesToString(saved));
                AppContext.restore(object.getJSONObject("AppInfo"));
                AppSettings.restore(object.getJSONObject("CommonInfo"));
                AppConfig.restore(object.getJSONObject("PhoneInfo"));
                MobileAuth.restore(object.getJSONObject("MobileAuth"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SparseArray<Bundle> composite = bundle.getSparseParcelableArray("AppInfoComposite");
        if (composite != null && composite.size() > 0) {
            int size = composite.size();
            for (int i = 0; i < size; i++) {
                Bundle entry = composite.valueAt(i);
                ArrayList<STKItem> items = new ArrayList<>();
                // Each saved string must have at least three comma-separated parts, code, name and
                // market type, such as "2330,Name,01".
                ArrayList<String> itemStrings = entry.getStringArrayList(PrefKeys.STOCK_ITEM_STRINGS);
                if (itemStrings == null) {
                    itemStrings = new ArrayList<>();
                }
                for (int j = 0; j < itemStrings.size(); j++) {
                    STKItem item = new STKItem();
                    String[] parts = itemStrings.get(j).split(",");
                    item.code = parts[0];
                    item.name = parts[1];
                    item.marketType = parts[2];
                    items.add(item);
                }
                entry.putParcelableArrayList(PrefKeys.ITEM_LIST, items);
                String code = entry.getString(PrefKeys.CODE);
                entry.putParcelable(PrefKeys.ITEM, STKItem.fromString(code));
                String summary = entry.getString(PrefKeys.ITEM_SUMMARY);
                // The list parsed from the item summary replaces the list just built from the item
                // strings.
                entry.putParcelableArrayList(PrefKeys.ITEM_LIST, STKItem.listFromString(summary));
            }
            AppContext.data.putSparseParcelableArray(PrefKeys.COMPOSITE_INFO, composite);
        }
        // When log recording is on, the plugin restores its own state and the saved
        // AppSettings.fontSize value sets both the debug flag and the module tab (3 when above 0,
        // else 0).
        if (AppSettings.isRecordingLog) {
            ServiceLocator.pluginApi.restoreState(this, bundle);
            NetworkManager manager = NetworkManager.getInstance();
            int debugLevel = AppSettings.fontSize;
            manager.debug = debugLevel > 0;
            ServiceLocator.moduleApi.selectTab(debugLevel > 0 ? 3 : 0);
            DebugConfig.setLogLevel(ServiceLocator.moduleApi.getTabCount());
        }
        DebugLog.level = AppSettings.fontSize;
        CustomStockStore stockStore = getStockStore();
        // The restored custom stock data is written back to storage right away through save.
        stockStore.setData((CustomStockData) bundle.getParcelable("CustomStockData"));
        stockStore.save(this);
        PushConfig.getInstance().restore(bundle.getBundle("PushConfigure"));
        lastActiveTime = bundle.getLong("LastTime");
        NetworkManager.getInstance().restoreState(bundle);
        if (ServiceLocator.accountSettings.isSessionSaved()) {
            ServiceLocator.pluginApi.restoreSession(this);
        }
    }

    /**
     * Takes the stock code from productInfo's "stk"."sid". Any failure, including missing or
     * malformed JSON, falls back to the fixed code and market pair. On success the market type
     * stays null.
     */
    private void parseProductInfo(Bundle bundle) {
        String productInfo = bundle.getString("productInfo");
        try {
            AppContext.stockCode = new JSONObject(productInfo).getJSONObject("stk").getString("sid");
        } catch (Exception e) {
            e.printStackTrace();
            AppContext.stockCode = "POW00";
            AppContext.stockMarketType = "01";
        }
    }

    /**
     * Decrypts a Base64 value, decoded with DEFAULT flags (0), using key 0 as the IV and key 1 as
     * the AES key. Returns null when decryption fails; onCreate uses the result to migrate stored
     * notes.
     */
    private String decryptConfig(String value) {
        try {
            byte[] decrypted = decryptAes(KeyProvider.getKey(0).getBytes("UTF-8"), KeyProvider.getKey(1).getBytes("UTF-8"),
                    Base64.decode(value.getBytes("UTF-8"), 0));
            if (decrypted == null) {
                return null;
            }
            return new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates with no arguments; createTabFragment returns null here, so the result is null
     * unless a subclass overrides it.
     */
    @Override
    public Fragment createFragment(String name) {
        return createTabFragment(name, null);
    }

    @Override
    public void bindActivity(Activity activity) {
        AccessChecker.bind(activity, this);
    }

    /**
     * Caps the user's font scale at 1.0 so text does not grow past the layout. Example: density
     * 2.0 at scale 1.3 gives scaledDensity 2.0 instead of 2.6. Scales of 1.0 or less are left as
     * they are.
     */
    public void limitFontScale(Configuration configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0F;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, displayMetrics);
        }
    }

    /**
     * Consumes pending launch state in a fixed priority: a pending group id, then a stock code
     * (unless add-custom is set), then a pending event. Each branch that returns true first sets
     * the last page index to 3; false means nothing was pending.
     */
    @Override
    public boolean isLoading() {
        // The pending group id is not cleared here; this branch only records the page index.
        if (AppContext.pendingGroupId != null) {
            AppSettings.setLastPageIndex(3);
            return true;
        }
        String stockCode = AppContext.stockCode;
        int i = 0;
        if (stockCode != null && !AppContext.addCustomFlag) {
            // A plain stock code opens the detail page for that one stock. Code and market type
            // are cleared before opening so the request is not repeated.
            if (!AppContext.stockDetailFlag) {
                STKItem item = new STKItem();
                item.code = AppContext.stockCode;
                item.marketType = AppContext.stockMarketType;
                AppContext.stockCode = null;
                AppContext.stockMarketType = null;
                Bundle config = new Bundle();
                config.putBoolean("Back", false);
                ArrayList<STKItem> items = new ArrayList<>();
                items.add(item);
                config.putParcelableArrayList("ItemSet", items);
                config.putInt("ItemPosition", 0);
                Bundle args = new Bundle();
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "StockDetail");
                args.putBundle("Config", config);
                onSaveArgs(args);
            } else {
                // The widget list case re-parses the saved JSON so the detail page can swipe
                // through the whole list, starting at the stored position.
                AppContext.stockDetailFlag = Boolean.FALSE;
                ArrayList<STKItem> items = new ArrayList<>();
                parseStockList(AppContext.stockDataJson, items);
                AppContext.stockCode = null;
                AppContext.stockDataJson = null;
                Bundle config = new Bundle();
                config.putBoolean("Back", false);
                config.putParcelableArrayList("ItemSet", items);
                config.putInt("ItemPosition", AppContext.selectedPosition);
                Bundle args = new Bundle();
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "StockDetail");
                args.putBundle("Config", config);
                onSaveArgs(args);
            }
            AppSettings.setLastPageIndex(3);
            return true;
        }
        String event = AppContext.pendingEvent;
        if (event != null) {
            AppContext.pendingEvent = null;
            Bundle config = new Bundle();
            config.putBoolean("Back", false);
            Bundle args = new Bundle();
            // Add-custom builds the group edit config: group id, group name, the stored codes, and
            // a bundle of items keyed by code. A duplicate code keeps only the last item.
            if (AppContext.addCustomFlag) {
                AppContext.addCustomFlag = Boolean.FALSE;
                ArrayList<STKItem> items = new ArrayList<>();
                parseStockList(AppContext.stockDataJson, items);
                String[] groupItemCodes = getStockStore().getGroups(this).getStringArray(AppContext.selectedGroupId);
                config.putString("Gid", AppContext.selectedGroupId);
                config.putString("GroupName", getStockStore().getGroupName(AppContext.selectedGroupId));
                config.putStringArray("GroupItemCode", groupItemCodes);
                Bundle itemData = new Bundle();
                for (; i < items.size(); i++) {
                    itemData.putParcelable(items.get(i).code, items.get(i));
                }
                config.putParcelable("GroupItemData", itemData);
            } else {
                // Without add-custom, the event opens as a custom-list screen and the custom-list
                // flag is cleared.
                AppContext.customListFlag = Boolean.FALSE;
                config.putBoolean("Custom", true);
            }
            args.putString("FunctionType", "EventManager");
            args.putString("FunctionEvent", event);
            args.putBundle("Config", config);
            onSaveArgs(args);
            AppSettings.setLastPageIndex(3);
            return true;
        }
        return false;
    }

    /**
     * Hook for subclasses; while it returns false, handleThirdPartyData processes deep links.
     */
    public boolean isSetupSkipped() {
        return false;
    }

    /**
     * Bundles handed to onSaveArgsShim take the same route as any other event, through
     * dispatchEvent.
     */
    @Override
    public void onSaveArgsShim(Bundle bundle) {
        dispatchEvent(bundle);
    }

    /**
     * Fills the splash layout as three vertical bands weighted 2:7:1: an empty spacer, the logo
     * with the status message, and the version row. Height 0 with a weight lets the weights share
     * the space.
     */
    @Override
    public void buildSplashLayout(LinearLayout layout, String message) {
        int screenWidth = (int) DisplayUtil.getScreenWidth(this);
        if (AppSettings.groupCode.equals("CHT")) {
            layout.setBackgroundColor(-16746816);
        } else {
            layout.setBackgroundResource(DrawableRes.logo);
        }
        layout.addView(new View(this), new LinearLayout.LayoutParams(-1, 0, 2.0F));
        ViewGroup titleGroup = new FrameLayout(this);
        int productId = AppSettings.selectedPage;
        // Only these product ids or the "CHT" group show a title logo.
        if (productId == 100004 || productId == 100002 || productId == 100015 || AppSettings.groupCode.equals("CHT")) {
            View logoView = new ImageView(this);
            if (AppSettings.selectedPage == 100015) {
                logoView.setBackgroundDrawable(getResources().getDrawable(DrawableRes.tv_title_logo));
            } else {
                logoView.setBackgroundDrawable(getResources().getDrawable(DrawableRes.logo_title));
            }
            // The logo is 60% of the screen width: square for "CHT", otherwise 0.28 as tall as
            // wide. Example: on a 1080 px screen the logo is 648 x 181. Gravity 49 is TOP |
            // CENTER_HORIZONTAL.
            if (AppSettings.groupCode.equals("CHT")) {
                int logoSize = (int) (screenWidth * 0.6);
                titleGroup.addView(logoView, new FrameLayout.LayoutParams(logoSize, logoSize, 49));
            } else {
                double logoWidth = screenWidth * 0.6;
                titleGroup.addView(logoView, new FrameLayout.LayoutParams((int) logoWidth, (int) (logoWidth * 0.28), 49));
            }
        }
        TextView messageView = new TextView(this);
        messageView.setId(1100);
        // -1 is opaque white; the three listed group codes switch the text to black. Gravity 83 is
        // BOTTOM | LEFT, and unit 0 is pixels.
        messageView.setTextColor(-1);
        if (AppSettings.groupCode.equals("FEA") || AppSettings.groupCode.equals("FET") || AppSettings.groupCode.equals("FE1")) {
            messageView.setTextColor(Color.BLACK);
        }
        messageView.setGravity(83);
        messageView.setTextSize(0, DisplayUtil.getTextSize(this, 18));
        messageView.setText(message);
        messageView.setMaxLines(4);
        titleGroup.addView(messageView, new FrameLayout.LayoutParams(-1, -2, 83));
        layout.addView(titleGroup, new LinearLayout.LayoutParams(-1, 0, 7.0F));
        ViewGroup versionRow = new LinearLayout(this);
        // The bottom logo is 25% of the screen width and 0.65 as tall. Example: 270 x 175 on a
        // 1080 px screen. The version text beside it matches its height.
        int bottomLogoWidth = (int) (screenWidth * 0.25);
        ViewGroup bottomGroup = new FrameLayout(this);
        if (AppSettings.selectedPage == 100004) {
            View bottomLogo = new ImageView(this);
            bottomLogo.setTag("BottomLogo");
            bottomLogo.setBackgroundResource(DrawableRes.bottom_logo);
            int bottomLogoHeight = (int) (bottomLogoWidth * 0.65);
            versionRow.addView(bottomLogo, new LinearLayout.LayoutParams(bottomLogoWidth, bottomLogoHeight));
            TextView versionView = new TextView(this);
            versionView.setTextColor(getResources().getColor(ColorRes.version_color));
            versionView.setTextSize(0, DisplayUtil.getTextSize(this, 16));
            versionView.setGravity(19);
            // Version text is "versionName/versionCode".
            versionView.setText(AppSettings.getVersionName() + "/" + AppSettings.getVersionCode());
            versionRow.addView(versionView, new LinearLayout.LayoutParams(-2, bottomLogoHeight));
            bottomGroup.addView(versionRow, new FrameLayout.LayoutParams(-2, -1, 17));
        } else {
            TextView versionView = new TextView(this);
            versionView.setTextColor(getResources().getColor(ColorRes.version_color));
            versionView.setTextSize(0, DisplayUtil.getTextSize(this, 16));
            // Without the bottom logo, the version text sits bottom-right (gravity 85 = BOTTOM |
            // RIGHT).
            versionView.setGravity(85);
            versionView.setText(AppSettings.getVersionName() + "/" + AppSettings.getVersionCode());
            versionRow.addView(versionView, new LinearLayout.LayoutParams(-2, -2));
            bottomGroup.addView(versionRow, new FrameLayout.LayoutParams(-2, -2, 85));
        }
        layout.addView(bottomGroup, new LinearLayout.LayoutParams(-1, 0, 1.0F));
    }

    /**
     * Hook; when true, onCreate runs AppTracker on a fresh launch.
     */
    protected boolean shouldCheckDevice() {
        return true;
    }

    /**
     * setScrollable and isScrollable share AppContext.visibleFlag; setLoadingVisible and canScroll
     * share AppContext.scrollFlag.
     */
    @Override
    public void setScrollable(boolean scrollable) {
        AppContext.visibleFlag = scrollable;
    }

    /**
     * The positive button opens this app's page in the system app settings, using a "package:"
     * URI; the negative button only dismisses.
     */
    @Override
    public void showPermissionDeniedDialog(String permissionLabel) {
        new AlertDialog.Builder(this).setTitle(AppSettings.appVersion)
                .setMessage("此功能所需要的" + permissionLabel + "權限尚未取得，所以功能無法正常執行，建議前往系統設定進行授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", MainActivity.this.getApplicationContext().getPackageName(), null));
                MainActivity.this.startActivity(intent);
            }
        }).setNegativeButton("離開", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Hook; returning true makes onRequestPermissionsResult stop before the fragment and callback
     * handling.
     */
    public boolean handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, PermissionCallback callback) {
        return false;
    }

    @Override
    public boolean canScroll() {
        return AppContext.scrollFlag;
    }

    /**
     * True only when a message is parked under PENDING_MESSAGE and its "LOGIN" flag, false if
     * absent, equals the argument.
     */
    @Override
    public boolean toggleSelection(boolean login) {
        BaseBundle pendingMessage = AppContext.data.getBundle(PrefKeys.PENDING_MESSAGE);
        return pendingMessage != null && login == pendingMessage.getBoolean("LOGIN");
    }

    /**
     * Central event router keyed by the bundle's "EventType". It opens screens through onSaveArgs
     * when the user's login level allows. Otherwise it parks the event in AppContext.pendingEvent
     * or the PENDING_MESSAGE bundle for later. interceptEvent lets a subclass take an event first.
     */
    public void dispatchEvent(Bundle bundle) {
        if (interceptEvent(bundle)) {
            return;
        }
        if (bundle != null) {
            String eventType = bundle.getString("EventType");
            if (eventType != null) {
                hasPendingEvent = true;
                int i = 0;
                if (eventType.equals("CheckCustomList")) {
                    // The current custom group id is stored per group code and user name under
                    // "GID_<group>_<user>".
                    String groupId = PrefsUtil.getString(this, "GID_" + AppSettings.groupCode + "_" + AppSettings.userName);
                    int itemIndex = getStockStore().indexOf(this, groupId, bundle.getString("ITEM_CODE"));
                    ActionHelper.prepare(bundle);
                    PreferenceStore preferenceStore = new PreferenceStore(this);
                    preferenceStore.load();
                    int listMode = preferenceStore.getInt("FinanceListMode", 0);
                    // The list is refreshed in place only when the custom list is on screen, the
                    // item's index is greater than zero, and the list mode is 0 or 4. In every
                    // other case the activity is reopened through an intent carrying the bundle.
                    if (AppContext.data.getBoolean("IS_CUSTOM") && itemIndex > 0 && (listMode == 0 || listMode == 4)) {
                        notifyContentFragment();
                    } else {
                        ActionHelper.openWithIntent(this, createSelfIntent(), bundle);
                    }
                } else if (eventType.equals("CheckCustomList2")) {
                    if (AppContext.data.getBoolean("IS_CUSTOM")) {
                        notifyContentFragment();
                    }
                } else if (eventType.equals("MailDC")) {
                    // "LOGIN" defaults to true. Such messages need login level 2 or above, while
                    // LOGIN=false messages need only level 1; below the needed level the whole
                    // bundle is parked.
                    if (bundle.getBoolean("LOGIN", true)) {
                        if (AppSettings.getLoginLevel() >= 2) {
                            Bundle args = new Bundle();
                            args.putString("FunctionType", "EventManager");
                            args.putString("FunctionEvent", "PersonalMessageDetail");
                            Bundle config = new Bundle();
                            config.putString("Act", bundle.getString("TYPE"));
                            config.putString("Sn", bundle.getString("SN"));
                            config.putBoolean("BackToMessageList", true);
                            config.putBoolean("Back", false);
                            args.putBundle("Config", config);
                            onSaveArgs(args);
                        } else {
                            AppContext.data.putBundle(PrefKeys.PENDING_MESSAGE, bundle);
                        }
                    } else if (AppSettings.getLoginLevel() >= 1) {
                        Bundle args = new Bundle();
                        args.putString("FunctionType", "EventManager");
                        args.putString("FunctionEvent", "PersonalMessageDetail");
                        Bundle config = new Bundle();
                        config.putString("Act", bundle.getString("TYPE"));
                        config.putString("Sn", bundle.getString("SN"));
                        config.putBoolean("BackToMessageList", true);
                        args.putBundle("Config", config);
                        onSaveArgs(args);
                    } else {
                        AppContext.data.putBundle(PrefKeys.PENDING_MESSAGE, bundle);
                    }
                } else if (eventType.equals("StockDetail")) {
                    if (AppSettings.getLoginLevel() >= 2) {
                        // A back entry is offered only when the stack has more than one entry.
                        boolean back = getSupportFragmentManager().getBackStackEntryCount() > 1;
                        boolean found = false;
                        for (int j = 0; j < getSupportFragmentManager().getBackStackEntryCount(); j++) {
                            if (getSupportFragmentManager().getBackStackEntryAt(j).getName() != null
                                    && getSupportFragmentManager().getBackStackEntryAt(j).getName()
                                    .equals(EnumSet.EventType.STOCK_DETAIL.name())) {
                                found = true;
                                break;
                            }
                        }
                        // Orientation 0 is SCREEN_ORIENTATION_LANDSCAPE; the detail page is forced
                        // to portrait (1).
                        if (getRequestedOrientation() == 0) {
                            setRequestedOrientation(1);
                        }
                        // An earlier stock-detail entry is popped along with everything above it,
                        // so only one detail page stays on the stack; a single-entry stack is just
                        // popped.
                        if (found) {
                            getSupportFragmentManager().popBackStackImmediate(EnumSet.EventType.STOCK_DETAIL.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                            getSupportFragmentManager().popBackStackImmediate();
                        }
                        // Without "newWidgetToDetail", a single stock built from "code" is opened.
                        // With it, the widget's saved list is opened at the stored position.
                        if (!bundle.containsKey("newWidgetToDetail")) {
                            STKItem item = new STKItem();
                            item.code = bundle.getString("code");
                            Bundle args = new Bundle();
                            args.putString("FunctionType", "EventManager");
                            args.putString("FunctionEvent", "StockDetail");
                            Bundle config = new Bundle();
                            ArrayList<STKItem> items = new ArrayList<>();
                            items.add(item);
                            config.putBoolean("Back", back);
                            config.putParcelableArrayList("ItemSet", items);
                            config.putInt("ItemPosition", 0);
                            args.putBundle("Config", config);
                            onSaveArgs(args);
                            return;
                        }
                        storeItemPosition(bundle);
                        parseStockList(AppContext.stockDataJson, stockItems);
                        AppContext.stockCode = null;
                        Bundle args = new Bundle();
                        args.putString("FunctionType", "EventManager");
                        args.putString("FunctionEvent", "StockDetail");
                        Bundle config = new Bundle();
                        config.putBoolean("Back", back);
                        config.putParcelableArrayList("ItemSet", stockItems);
                        config.putInt("ItemPosition", AppContext.selectedPosition);
                        args.putBundle("Config", config);
                        onSaveArgs(args);
                        return;
                    }
                    // Below level 2 only the position and list are kept; no screen opens here.
                    storeItemPosition(bundle);
                    parseStockList(AppContext.stockDataJson, stockItems);
                } else if (eventType.equals("NewsFrame")) {
                    if (AppSettings.getLoginLevel() >= 2) {
                        Bundle args = new Bundle();
                        args.putString("FunctionType", "EventManager");
                        args.putString("FunctionEvent", "NewsFrame");
                        Bundle config = new Bundle();
                        config.putBoolean("Back", false);
                        args.putBundle("Config", config);
                        onSaveArgs(args);
                    } else {
                        AppContext.pendingEvent = eventType;
                    }
                } else if (eventType.equals("FinanceListEditManager")) {
                    if (AppSettings.getLoginLevel() >= 2) {
                        parseStockList(AppContext.stockDataJson, stockItems);
                        Bundle config = new Bundle();
                        config.putBoolean("Back", true);
                        String[] groupItemCodes = getStockStore().getGroups(this).getStringArray(AppContext.selectedGroupId);
                        Bundle args = new Bundle();
                        args.putString("FunctionType", "EventManager");
                        args.putString("FunctionEvent", "FinanceListEditManager");
                        config.putString("Gid", AppContext.selectedGroupId);
                        config.putString("GroupName", getStockStore().getGroupName(AppContext.selectedGroupId));
                        config.putStringArray("GroupItemCode", groupItemCodes);
                        Bundle itemData = new Bundle();
                        if (stockItems != null) {
                            for (; i < stockItems.size(); i++) {
                                itemData.putParcelable(stockItems.get(i).code, stockItems.get(i));
                            }
                        }
                        config.putParcelable("GroupItemData", itemData);
                        args.putBundle("Config", config);
                        onSaveArgs(args);
                    }
                } else if (eventType.equals("FinanceListManager")) {
                    if (AppSettings.getLoginLevel() >= 2) {
                        // A "gid" in the bundle becomes the stored current group first. In each
                        // branch, Back is false when the custom list is already on screen and true
                        // otherwise.
                        if (bundle.containsKey("gid")) {
                            if (AppContext.data.getBoolean("IS_CUSTOM")) {
                                String groupId = bundle.getString("gid");
                                PrefsUtil.putString(this, "GID_" + AppSettings.groupCode + "_" + AppSettings.userName, groupId);
                                Bundle args = new Bundle();
                                args.putString("FunctionType", "EventManager");
                                args.putString("FunctionEvent", "FinanceListManager");
                                Bundle config = new Bundle();
                                config.putBoolean("Custom", true);
                                config.putBoolean("Back", false);
                                args.putBundle("Config", config);
                                onSaveArgs(args);
                            } else {
                                String groupId = bundle.getString("gid");
                                PrefsUtil.putString(this, "GID_" + AppSettings.groupCode + "_" + AppSettings.userName, groupId);
                                Bundle args = new Bundle();
                                args.putString("FunctionType", "EventManager");
                                args.putString("FunctionEvent", "FinanceListManager");
                                Bundle config = new Bundle();
                                config.putBoolean("Custom", true);
                                config.putBoolean("Back", true);
                                args.putBundle("Config", config);
                                onSaveArgs(args);
                            }
                        } else if (AppContext.data.getBoolean("IS_CUSTOM")) {
                            Bundle args = new Bundle();
                            args.putString("FunctionType", "EventManager");
                            args.putString("FunctionEvent", "FinanceListManager");
                            Bundle config = new Bundle();
                            config.putBoolean("Custom", true);
                            config.putBoolean("Back", false);
                            args.putBundle("Config", config);
                            onSaveArgs(args);
                        } else {
                            Bundle args = new Bundle();
                            args.putString("FunctionType", "EventManager");
                            args.putString("FunctionEvent", "FinanceListManager");
                            Bundle config = new Bundle();
                            config.putBoolean("Custom", true);
                            config.putBoolean("Back", true);
                            args.putBundle("Config", config);
                            onSaveArgs(args);
                        }
                    } else {
                        AppContext.pendingEvent = eventType;
                    }
                } else if (eventType.equals("Cancel_notify")) {
                    // Cancels the background notification with the given id (0 if absent), then
                    // finishes and ends the process.
                    int notifyId = bundle.getInt("Cancel_notify", 0);
                    NotificationManagerCompat.from(this).cancel("ChannelBackground", notifyId);
                    finish();
                    System.exit(0);
                } else if (eventType.equals("OfficialAccountNotification")) {
                    getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
                    String groupCode = AppSettings.groupCode;
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    Intent intent = createSelfIntent();
                    Bundle extras = new Bundle();
                    extras.putString("EventType", "OfficialAccount");
                    extras.putString("Channel", bundle.getString("Channel"));
                    intent.putExtras(extras);
                    // Tapping reopens this activity with EventType "OfficialAccount" and the
                    // channel; request code 49 matches the notification id posted below.
                    PendingIntent contentIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.getActivity(this, 49, intent, PendingIntent.FLAG_IMMUTABLE)
                            : PendingIntent.getActivity(this, 49, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    int alertIcon = DrawableRes.new_ic_alert_icon;
                    long currentTimeMillis = System.currentTimeMillis();
                    // Channels exist only from Android 8 (O); creating one that already exists
                    // changes nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                                new NotificationChannel("OfficialAccount", "官方帳號", NotificationManager.IMPORTANCE_DEFAULT));
                    }
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "OfficialAccount");
                    // setDefaults(3) is DEFAULT_SOUND | DEFAULT_VIBRATE. The text fields of the
                    // custom RemoteViews layout come from the event's message and time.
                    builder.setSmallIcon(alertIcon).setTicker("官方帳號").setWhen(currentTimeMillis).setContentTitle("官方帳號")
                            .setContentText(bundle.getString("Message")).setContentIntent(contentIntent).setAutoCancel(true)
                            .setDefaults(3);
                    RemoteViews views = new RemoteViews(getPackageName(), LayoutRes.notification_alert_v2);
                    int appIcon = DrawableRes.new_icon;
                    views.setImageViewResource(IdRes2.image_delete_action, appIcon);
                    views.setTextViewText(IdRes2.text_type, "官方帳號");
                    views.setTextViewText(IdRes2.text_date, bundle.getString("Time"));
                    views.setTextViewText(IdRes2.text_title, bundle.getString("Message"));
                    builder.setContent(views);
                    notificationManager.notify(49, builder.build());
                } else if (eventType.equals("OfficialAccount")) {
                    // At level 2 or above with a channel, the progress view and action bar are
                    // hidden; below level 2 the bundle is parked under PENDING_MESSAGE.
                    if (AppSettings.getLoginLevel() >= 2) {
                        if (bundle.containsKey("Channel")) {
                            getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
                            bundle.getString("Channel");
                            setProgressVisible(false);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().hide();
                            }
                        }
                    } else {
                        AppContext.data.putBundle(PrefKeys.PENDING_MESSAGE, bundle);
                    }
                }
            }
        }
    }

    /**
     * Hook; a subclass that returns true stops dispatchEvent from handling the bundle.
     */
    protected boolean interceptEvent(Bundle bundle) {
        return false;
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        AppContext.scrollFlag = visible;
    }

    /**
     * The explicit intent used for notifications and widget reopen paths; subclasses can override
     * it.
     */
    public Intent createSelfIntent() {
        return new Intent(this, MainActivity.class);
    }

    /**
     * Maps a full permission name to its group label, or "" when the name lacks the
     * "android.permission." prefix or is not listed. The first switch assigns an index, and the
     * second groups indexes that share a label.
     */
    public String getPermissionLabel(String permission) {
        String[] parts = permission.split("android.permission.");
        int index = 1;
        if (parts.length > 1) {
            switch (parts[1]) {
                case "BODY_SENSORS":
                    index = 0;
                    break;
                // READ_PHONE_STATE keeps the starting index 1, so it gets the same label as
                // CALL_PHONE.
                case "READ_PHONE_STATE":
                    break;
                case "CALL_PHONE":
                    index = 2;
                    break;
                case "READ_SMS":
                    index = 3;
                    break;
                case "RECEIVE_MMS":
                    index = 4;
                    break;
                case "RECEIVE_SMS":
                    index = 5;
                    break;
                case "READ_EXTERNAL_STORAGE":
                    index = 6;
                    break;
                case "ACCESS_COARSE_LOCATION":
                    index = 7;
                    break;
                case "WRITE_CONTACTS":
                    index = 8;
                    break;
                case "GET_ACCOUNTS":
                    index = 9;
                    break;
                case "USE_SIP":
                    index = 10;
                    break;
                case "ACCESS_FINE_LOCATION":
                    index = 11;
                    break;
                case "WRITE_CALENDAR":
                    index = 12;
                    break;
                case "WRITE_CALL_LOG":
                    index = 13;
                    break;
                case "ADD_VOICEMAIL":
                    index = 14;
                    break;
                case "READ_CONTACTS":
                    index = 15;
                    break;
                case "RECEIVE_WAP_PUSH":
                    index = 16;
                    break;
                case "RECORD_AUDIO":
                    index = 17;
                    break;
                case "READ_CALENDAR":
                    index = 18;
                    break;
                case "READ_CALL_LOG":
                    index = 19;
                    break;
                case "PROCESS_OUTGOING_CALLS":
                    index = 20;
                    break;
                case "WRITE_EXTERNAL_STORAGE":
                    index = 21;
                    break;
                case "CAMERA":
                    index = 22;
                    break;
                case "SEND_SMS":
                    index = 23;
                    break;
                default:
                    index = -1;
                    break;
            }
            // Example: "android.permission.READ_SMS" splits to "READ_SMS", index 3, and gets the
            // same label as RECEIVE_SMS and SEND_SMS. An unlisted name gives index -1 and falls
            // through to "".
            switch (index) {
                case 0:
                    return "「感應器」";
                case 1:
                case 2:
                case 10:
                case 13:
                case 14:
                case 19:
                case 20:
                    return "「電話」";
                case 3:
                case 4:
                case 5:
                case 16:
                case 23:
                    return "「簡訊」";
                case 6:
                case 21:
                    return "「儲存」";
                case 7:
                case 11:
                    return "「位置」";
                case 8:
                case 9:
                case 15:
                    return "「聯絡人」";
                case 12:
                case 18:
                    return "「日曆」";
                case 17:
                    return "「麥克風」";
                case 22:
                    return "「相機」";
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Hook; while it returns false, the last start branch of onCreate opens the charge screen.
     */
    public boolean shouldSkipCharge() {
        return false;
    }

    @Override
    public Bundle getPendingMessage() {
        return AppContext.data.getBundle(PrefKeys.PENDING_MESSAGE);
    }

    /**
     * Only permissions[0] is checked, so the array needs at least one entry. If it is already
     * granted, the callback fires at once with (true, false, ""). Otherwise the result arrives
     * later through onRequestPermissionsResult.
     */
    @Override
    public void requestPermissionsWithCallback(String[] permissions, int requestCode, PermissionCallback callback) {
        this.permissionCallback = callback;
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            callback.onPermissionCheckResult(true, false, "");
        }
    }

    @Override
    public boolean registerSecurityCheck(IFunction.OnSecurityCheckListener listener) {
        return false;
    }

    /**
     * The activity's own PermissionCallback; results addressed to it are ignored.
     */
    @Override
    public void onPermissionCheckResult(boolean granted, boolean neverAskAgain, String permissionLabel) {
    }

    /**
     * Opens the sub-brokerage order form from a link parked in AppSettings.deviceId by
     * handleThirdPartyData. The stored URI must carry the action query parameter, and the value is
     * not cleared here.
     */
    @Override
    public boolean isSecure() {
        String pendingUri = AppSettings.deviceId;
        if (pendingUri == null) {
            return false;
        }
        Uri uri = Uri.parse(pendingUri);
        if (uri.getQueryParameter("DratetoAction").equals("ussapplyform")) {
            Bundle args = new Bundle();
            Bundle config = new Bundle();
            config.putString("wvprops", uri.getQueryParameter("wvprops"));
            config.putBoolean("Back", false);
            args.putString("FunctionType", "EventManager");
            args.putString("FunctionEvent", "SubBrokerageOrder");
            args.putBundle("Config", config);
            onSaveArgs(args);
            return true;
        }
        return false;
    }

    @Override
    public void openPage(Context context, String title, String url) {
        AccessChecker.openPage(context, title, url);
    }

    @Override
    public boolean isScrollable() {
        return AppContext.visibleFlag;
    }

    public void showStockListPopup(final OnStockSelectListener listener, String text, int code, View view) {
        // The popup reference is assigned from showPopup's return value and used inside the
        // callbacks, so selections must come only after showPopup has returned.
        popupWindow = StockNavigation.showPopup(this, this, new Bundle(), new OnStockSelectListener() {
            @Override
            public boolean onStockSelected(STKItem item, StockFilter2 filter, int position) {
                // The popup closes only when the outer listener reports the selection as handled;
                // a plain click closes it before forwarding.
                boolean handled = listener.onStockSelected(item, filter, position);
                if (handled) {
                    popupWindow.dismiss();
                }
                return handled;
            }

            @Override
            public void onStockClicked(STKItem item, int position) {
                popupWindow.dismiss();
                listener.onStockClicked(item, position);
            }
        }, text, code, view);
    }

    @Override
    public boolean checkArguments(Bundle bundle) {
        // Marks the official-account flag in AppContext.data and reports the arguments as claimed;
        // every other event type returns false.
        if (bundle.getString("EventType", "").equals("OfficialAccount")) {
            AppContext.data.putBoolean("IsOfficialAccount", true);
            bundle.getString("Channel");
            String groupCode = AppSettings.groupCode;
            return true;
        }
        return false;
    }

    /**
     * Works with setYoutubePlayer: while a player is set and playing, onBackPressed calls the
     * player's c(false) instead of leaving the screen.
     */
    public void setYoutubePlaying(boolean playing) {
        this.youtubePlaying = playing;
    }

    @Override
    public boolean isAttached() {
        return false;
    }

    /** Shows or hides the main screen's bottom menu around a full-screen page. */
    public void showMainHost(boolean visible) {
        setProgressVisible(visible);
    }

    public void setYoutubePlayer(YouTubePlayer player) {
        this.youtubePlayer = player;
    }

    @Override
    public void attachCallback(Activity activity, SessionController controller) {
        AccessChecker.attachController(activity, controller);
    }

    @Override
    public boolean validateInput(String first, String second, Bundle bundle) {
        return false;
    }

    /**
     * 8192 is WindowManager.LayoutParams.FLAG_SECURE. The saved "allow screenshots" preference
     * clears it and false sets it; the default comes from the config property, "true" if it is
     * absent.
     */
    protected void applyScreenshotSetting() {
        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferenceStore.load();
        if (preferenceStore.getBoolean(PreferenceKeys.screenshotSetting,
                Boolean.parseBoolean(ConfigLoader.getConfigProperties(this)
                .getProperty("SYSTEM_SETTING_DEFAULT_SCREENSHOT", "true")))) {
            getWindow().clearFlags(8192);
        } else {
            getWindow().setFlags(8192, 8192);
        }
    }

    public boolean shouldShowRiskAgreement() {
        return false;
    }

    @Override
    public void setTag2(String tag) {
        ExceptionLogger.log(tag);
    }

    /**
     * Hook; empty here.
     */
    public void onNetworkDialogShown(CustomDialog dialog, String message) {
    }

    /**
     * Hook; onCreate calls it on a fresh launch when the IsUseCheckServerStatusMechanism resource
     * is true.
     */
    public void checkServerStatus(Context context) {
    }

    /**
     * Unlike showPermissionDeniedDialog, the positive button hands control to the caller's
     * listener instead of opening settings.
     */
    @Override
    public void showPermissionDialogWithAction(final DialogInterface.OnClickListener listener, String permissionLabel) {
        new AlertDialog.Builder(this).setTitle(AppSettings.appVersion)
                .setMessage("此功能所需要的" + permissionLabel + "權限尚未取得，所以功能無法正常執行，建議前往授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
            }
        }).setNegativeButton("離開", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * When true, onCreate returns before any layout, toolbar, network listener or start screen is
     * set up.
     */
    protected boolean shouldSkipLayout() {
        return false;
    }

    /**
     * Stored in isMenuOpen.
     */
    @Override
    public void setEnabledState(boolean enabled) {
        isMenuOpen = enabled;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean hasSecurityCheck(IFunction.OnSecurityCheckListener listener) {
        return false;
    }

    /**
     * Forwards the three values to ActionManager.saveMessage unchanged.
     */
    @Override
    public void saveValues(String first, String second, String third) {
        ActionManager.getInstance().saveMessage(first, second, third);
    }

    @Override
    public void onBackPressed() {
        YouTubePlayer player = this.youtubePlayer;
        if (player != null && youtubePlaying) {
            player.c(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Prepares the activity in a fixed order: exit on the notification's close action, keep the
     * launch extras, restore saved state, run super.onCreate, then views, network listeners, and
     * on a fresh launch the start screen. A saved state instead rebuilds servers and views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            BaseBundle extras = intent.getExtras();
            if (extras != null) {
                String eventType = extras.getString("EventType");
                // 0x100000 is Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, so relaunching from
                // recents does not act on an old close action again. A real close request ends the
                // process here.
                if (eventType != null && eventType.equals("Cancel_notify") && (intent.getFlags() & 0x100000) == 0) {
                    int notifyId = extras.getInt("Cancel_notify", 0);
                    NotificationManagerCompat.from(this).cancel("ChannelBackground", notifyId);
                    finish();
                    System.exit(0);
                }
            }
        }
        // Only a fresh launch keeps its extras for onResume to process. "BundleData", set by the
        // background notification, goes into AppContext.
        if (getIntent() != null && savedInstanceState == null) {
            pendingExtras = getIntent().getExtras();
            AppContext.data.putBundle(PrefKeys.EVENT_BUNDLE, getIntent().getBundleExtra("BundleData"));
        }
        if (savedInstanceState == null) {
            PreferenceStore preferenceStore = new PreferenceStore(this);
            preferenceStore.load();
            // The "ShowDebug" preference, defaulting to the debug_level resource, sets both
            // AppSettings.fontSize and DebugLog.level. The module API may not exist yet, hence the
            // null check.
            AppSettings.fontSize = DebugLog.level = preferenceStore.getInt("ShowDebug", Integer.parseInt(getString(StringRes.debug_level)));
            ModuleApi moduleApi = ServiceLocator.moduleApi;
            if (moduleApi != null) {
                moduleApi.selectTab(DebugLog.level > 0 ? 3 : 0);
                DebugConfig.setLogLevel(ServiceLocator.moduleApi.getTabCount());
            }
        }
        (networkManager = NetworkManager.getInstance()).context = getApplicationContext();
        int sdkInt = Build.VERSION.SDK_INT;
        UserHandle userHandle = android.os.Process.myUserHandle();
        UserManager userManager = (UserManager) getApplicationContext().getSystemService(USER_SERVICE);
        if (userManager != null) {
            userManager.getSerialNumberForUser(userHandle);
        }
        ConfigLoader.getConfigProperties(this);
        ConfigLoader.getMessageProperties(this);
        // Static state is restored before super.onCreate, which recreates saved fragments, so
        // those fragments already see it. The splash restarts if the restore flag was saved.
        if (savedInstanceState != null) {
            restoreSavedState(savedInstanceState);
            if (AppContext.data.getBoolean(PrefKeys.RESTORE_FLAG, false)) {
                SplashController.getInstance().init(this);
                SplashController.getInstance().start();
            }
        }
        super.onCreate(savedInstanceState);
        (viewModel = new ViewModelProvider(this, new SavedStateViewModelFactory(getApplication(), this))
                .get(MainViewModel.class)).getMessageLive().observe(this, new Observer<Bundle>() {
            @Override
            public void onChanged(final Bundle alert) {
                if (alert != null) {
                    DialogUtil.createAlert(MainActivity.this, alert.getString("Message", ""),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Fragment fragment = MainActivity.this.getCurrentFragment();
                            if (fragment instanceof StockPageFragment) {
                                ((StockPageFragment) fragment).selectMarket(alert.getString("MarketType"));
                            } else if (fragment instanceof InputHandler) {
                                ((InputHandler) fragment).handleCommand(alert.getString("MarketType"));
                            }
                        }
                    }).show();
                }
            }
        });
        viewModel.getReasonLive().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
            }
        });
        // Applies the 1.0 font-scale cap before any layout is inflated.
        limitFontScale(getResources().getConfiguration());
        final PreferenceStore preferences = new PreferenceStore(this);
        preferences.load();
        // Keep-screen-on follows the "screenOn" preference, defaulting to the config property and
        // "true" if that is absent.
        if (preferences.getBoolean("screenOn",
                Boolean.parseBoolean(ConfigLoader.getConfigProperties(this)
                .getProperty("SYSTEM_SETTING_DEFAULT_SCREEN", "true")))) {
            AccessChecker.setKeepScreenOn(this, true);
        } else {
            AccessChecker.setKeepScreenOn(this, false);
        }
        applyScreenshotSetting();
        if (shouldSkipLayout()) {
            return;
        }
        int mainLayout = LayoutRes.activity_main_2;
        setContentView(mainLayout);
        // When nothing is stored under the group code plus "MyIMEI" on Android 10 (Q) or later,
        // Preloader runs on a background thread and its exceptions are only printed. The value is
        // also captured for the "ws" payload in the network listener.
        final String savedImei = PrefsUtil.getString(this, AppSettings.groupCode + "MyIMEI");
        if (TextUtils.isEmpty(savedImei) && sdkInt >= Build.VERSION_CODES.Q) {
            Runnable preload = new Runnable() {
                @Override
                public void run() {
                    try {
                        Preloader.load(MainActivity.this.getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(preload).start();
        }
        if (shouldSkipLayout()) {
            return;
        }
        setContentView(mainLayout);
        Toolbar toolbar = findViewById(IdRes2.activity_toolbar);
        setSupportActionBar(toolbar);
        // When the action bar's custom view is attached to the toolbar, it is stretched to
        // MATCH_PARENT in both directions, so it fills the bar.
        toolbar.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                View customView = MainActivity.this.getSupportActionBar().getCustomView();
                if (customView != null && customView == child) {
                    ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
                    layoutParams.width = -1;
                    layoutParams.height = -1;
                    customView.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Title, home, logo and up are all hidden, leaving only the custom view in the bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        (networkStatusBar = (NetworkStatusView) findViewById(IdRes2.network_status_bar)).setTextSize(DisplayUtil.getTextSize(this, 18));
        // Handles per-server status changes. State 0 clears the outage timers and runs follow-up
        // work per server name. State 1 times outages and starts a reconnect. State 2 sends
        // handshake payloads, and state 7 records a sync time.
        networkManager.addNetworkListener("MainNetworkListener", new DataCallback() {
            @Override
            public void onServerInfo(final ServerInfo status) {
                DebugLog.log("MainActivity::MainNetworkListener:onNetworkStatusChanged(" + status.serverName + ") == " + status.status);
                int state = status.status;
                int i = 0;
                if (state == 0) {
                    connectStartTime = 0L;
                    reconnectPending = false;
                    if (reconnectStartMillis == null) {
                        reconnectStartMillis = new AtomicLong(0L);
                    } else {
                        reconnectStartMillis.set(0L);
                    }
                    // Sends a request with path "99" to the auth service over this server's
                    // connection.
                    if (status.serverName.equals("RDXQueryPush")) {
                        Frame frame = new Frame();
                        frame.token = "RDXQueryPush";
                        frame.account = "RDX_AUTH_SERVICE";
                        frame.path = "99";
                        NetworkManager.getInstance().sendRequest(frame);
                    } else if (status.serverName.equals("ws")) {
                        PacketCodec codec = PacketCodec.getInstance();
                        String token = codec.getToken();
                        if (token != null && token.length() > 0) {
                            return;
                        }
                        String saved = PrefsUtil.getString(MainActivity.this, "RD2Smart_1004");
                        if (saved != null) {
                            String[] parts = saved.split(",");
                            if (parts.length >= 2 && parts[0].equals(String.valueOf(codec.getVersion())) && parts[1].equals(codec.getServerId())) {
                                byte[] data = ConfigLoader.readData(MainActivity.this, "RD2Smart_1004");
                                if (data != null) {
                                    codec.setData(ByteCodec.decode(data));
                                    return;
                                }
                            }
                        }
                        PacketCodec loaded = AccessChecker.loadPacketCodec(MainActivity.this);
                        String value = Integer.toString(loaded.getVersion()) + "," + loaded.getServerId();
                        PrefsUtil.putString(MainActivity.this, "RD2Smart_1004", value);
                    } else if (status.serverName.equals("IPB")) {
                        String address = ServiceLocator.pluginApi.getServerAddress();
                        networkManager.authenticate(ServiceLocator.accountSettings.getDeviceUuid(), address, status.serverName, 1);
                    } else if (status.serverName.equals("p")) {
                        PreferenceStore preferenceStore = new PreferenceStore(MainActivity.this);
                        preferenceStore.load();
                        if (preferenceStore.getBoolean("tpDisConnect", false)) {
                            preferenceStore.putBoolean("tpReConnect", true);
                            preferenceStore.putBoolean("tpDisConnect", false);
                        }
                    }
                } else if (state == 1) {
                    if (reconnectStartMillis == null) {
                        reconnectStartMillis = new AtomicLong(0L);
                    }
                    // Skips reconnect work when the manager has been disconnected on purpose, a
                    // reconnect is pending, or "p" reports after tpRemoved is set.
                    if (!networkManager.disconnected && !reconnectPending && (!networkManager.tpRemoved || !"p".equals(status.serverName))) {
                        if (connectStartTime == 0L) {
                            connectStartTime = AccessChecker.isReady(MainActivity.this) ? 0L : System.currentTimeMillis();
                        }
                        QuoteItem[] sockets = networkManager.getSockets();
                        int length = sockets.length;
                        boolean quoteDisconnected = false;
                        boolean otherDisconnected = false;
                        for (; i < length; i++) {
                            QuoteItem socket = sockets[i];
                            // Sockets whose market codes are in this list count as quote links and
                            // set quoteDisconnected when down. For the rest, only "p" or IPA/IPB
                            // quote types count, setting otherDisconnected.
                            if (!socket.marketCode.equals("S") && !socket.marketCode.equals("P") && !socket.marketCode.equals("HKQ") && !socket.marketCode.equals("HKP")
                                    && !socket.marketCode.equals("DHKQ") && !socket.marketCode.equals("DHKP") && !socket.marketCode.equals("USQ")
                                    && !socket.marketCode.equals("USP") && !socket.marketCode.equals("DUSQ") && !socket.marketCode.equals("DUSP")
                                    && !socket.marketCode.equals("SSQ") && !socket.marketCode.equals("SSP") && !socket.marketCode.equals("DSSQ")
                                    && !socket.marketCode.equals("DSSP") && !socket.marketCode.equals("E") && !socket.marketCode.equals("e")) {
                                if (socket.marketCode.equals("p") ? !socket.isConnected()
                                        : (socket.quoteType.equals("IPA") || socket.quoteType.equals("IPB")) && !socket.isConnected()) {
                                    otherDisconnected = true;
                                }
                            } else if (!socket.isConnected()) {
                                quoteDisconnected = true;
                            }
                            // At login level 3 the first disconnect starts the timer. Once the
                            // outage outlasts "ReConnectTime" (10000 ms by default), the
                            // no-network dialog is queued once. Example: first seen at t, checked
                            // at t+12 s; 12000 > 10000 shows it.
                            if (AppSettings.getLoginLevel() == 3 && (quoteDisconnected || otherDisconnected)) {
                                if (reconnectStartMillis.get() > 0L) {
                                    long reconnectTime = preferences.getInt("ReConnectTime", 10000);
                                    if (System.currentTimeMillis() - reconnectStartMillis.get() > reconnectTime
                                            && !reconnectInProgress) {
                                        reconnectInProgress = true;
                                        reconnectStartMillis.set(0L);
                                        popupHandler.sendEmptyMessage(2);
                                    }
                                } else if (reconnectStartMillis.get() == 0L) {
                                    reconnectStartMillis.set(System.currentTimeMillis());
                                }
                            }
                        }
                        // The reconnect runs on a new thread so this listener does not block.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                networkManager.reconnect(status.serverName);
                            }
                        }).start();
                    }
                    // Records that "p" dropped, so its next state-0 report sets the reconnect
                    // flag.
                    if (status.serverName.equals("p")) {
                        PreferenceStore preferenceStore = new PreferenceStore(MainActivity.this);
                        preferenceStore.load();
                        preferenceStore.putBoolean("tpDisConnect", true);
                    }
                } else if (state == 2) {
                    if (status.serverName.equals("ws")) {
                        // Publishes the group code, the value stored under "MyIMEI" and the
                        // version code.
                        PublishTelegram.getInstance().publish(PayloadBuilder.build(AppSettings.groupCode, savedImei, AppSettings.getVersionCode()), null);
                    } else if (status.serverName.equals("tfb") || status.serverName.equals("braum")) {
                        Frame.RequestInfo request = new Frame.RequestInfo(1, 1);
                        // Local-time stamp with 14 digits; the source joins group code, device
                        // model, SDK level, time and serial with "@".
                        String time = new SimpleDateFormat("yyyyMMddHHmmss")
                                .format(Long.valueOf(System.currentTimeMillis()));
                        String source = AppSettings.groupCode + "@" + AppSettings.deviceModel + "@" + String.valueOf(Build.VERSION.SDK_INT) + "@" + time + "@"
                                + AppSettings.deviceSerial;
                        String encoded = new StringEncoder().encode(source);
                        // the last digit of the timestamp decides how the encoded text is rotated
                        int offset = Integer.parseInt(time.substring(time.length() - 1));
                        // Worked example with offset 3 and encoded "ABCDEFGHIJ": head "ABC",
                        // middle "DEFG", tail "HIJ", giving "HIJDEFGABC". Offset 0 leaves the text
                        // unchanged. The encoded text must be at least twice the offset long.
                        String head = encoded.substring(0, offset);
                        String middle = encoded.substring(offset, encoded.length() - offset);
                        String signature = encoded.substring(encoded.length() - offset, encoded.length()) + middle + head;
                        if (status.serverName.equals("tfb")) {
                            // The signature bytes are stored in the manager before publishing; the
                            // request label comes from the same timestamp, so both describe one
                            // moment.
                            NetworkManager.getInstance().setTfbData(signature.getBytes());
                            request.requestLabel = RequestTime.create(time);
                            PublishTelegram.getInstance().publishTfb(request, new ConnectionListener() {
                                @Override
                                public void onConnect() {
                                }

                                @Override
                                public void onMessage(TelegramResponse response) {
                                }
                            });
                        } else if (status.serverName.equals("braum")) {
                            NetworkManager.getInstance().setBraumData(signature.getBytes());
                            request.requestLabel = ApiClient.sign(time);
                            PublishTelegram.getInstance().publishBraum(request, new ConnectionListener() {
                                @Override
                                public void onConnect() {
                                }

                                @Override
                                public void onMessage(TelegramResponse response) {
                                }
                            });
                        }
                    }
                } else if (state == 7) {
                    // For state 7 the status data holds a Long.
                    AppSettings.lastSyncTime = (Long) status.data;
                }
            }
        });
        // Runs on each network tick but acts at most every 500 ms and only when the status bits
        // changed. Zero bits send message 0 to hide the bar; any other value fills the letters,
        // then sends message 1.
        networkManager.addTicker(new Ticker() {
            @Override
            public void tick() {
                if (System.currentTimeMillis() - lastNetworkCheckTime > 500L
                        && networkManager.networkStatusBits != lastServerTag) {
                    DebugLog.log("===> disconnectServer : " + networkManager.networkStatusBits + ", showConnectStatusBarTag : "
                            + lastServerTag);
                    if (0L == networkManager.networkStatusBits) {
                        popupHandler.sendEmptyMessage(0);
                    } else {
                        applyStatusFlags(networkManager.networkStatusBits);
                        popupHandler.sendEmptyMessage(1);
                    }
                    lastServerTag = networkManager.networkStatusBits;
                    lastNetworkCheckTime = System.currentTimeMillis();
                }
            }
        });
        networkManager.addTicker(new Ticker() {
            @Override
            public void tick() {
            }
        });
        // Registers this activity as a connection callback only once, even across recreation.
        if (!networkManager.isCallbackRegistered(this)) {
            networkManager.registerCallback(this);
        }
        AppSettings.isCompanyUser = false;
        // A "Y" in the has_app_widget resource sets AppSettings.isLocked.
        AppSettings.isLocked = getString(StringRes.has_app_widget).equals("Y");
        LinearLayout bottomMenu = findViewById(IdRes2.content_bottom_menu);
        // Skin color when refreshCount is 3; the listed group codes then override it with black.
        if (AppSettings.refreshCount == 3) {
            bottomMenu.setBackgroundColor(SkinUtility.getColor(SkinColors.menuBackground));
        }
        if (AppSettings.groupCode.equals("FEA") || AppSettings.groupCode.equals("FET") || AppSettings.groupCode.equals("FE1")) {
            bottomMenu.setBackgroundColor(Color.BLACK);
        }
        setBottomMenuLayout(bottomMenu);
        if (savedInstanceState == null) {
            if (shouldCheckDevice()) {
                AppTracker.track(this);
            }
            String uniqueId = getString(StringRes.unique_id);
            // Push is turned on unless the unique id is one of the listed codes. A stored
            // "offlinePushStatus" of "false" turns it off again, and registration runs only when
            // PushConfig reports it available.
            if (!uniqueId.equals("FE1") && !uniqueId.equals("FEA") && !uniqueId.equals("QMA") && !uniqueId.equals("FED")
                    && !uniqueId.equals("TCC")) {
                PushConfig.getInstance().setPushEnabled(true);
                String offlinePushStatus = PrefsUtil.getString(this, "offlinePushStatus");
                if (offlinePushStatus != null && offlinePushStatus.equals("false")) {
                    PushConfig.getInstance().setPushEnabled(false);
                }
                if (PushConfig.getInstance().isAvailable()) {
                    ActionDispatcher.registerPush(this);
                }
            } else {
                PushConfig.getInstance().setPushEnabled(false);
            }
            ChartContext.application = getApplication();
            // Stores the WebView's default user-agent string through setPushToken; the package
            // name, version name and version code go into the setters below.
            AppSettings.setPushToken(new WebView(this).getSettings().getUserAgentString());
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                AppSettings.setMemberId(packageInfo.packageName);
                AppSettings.setBranchCode(packageInfo.versionName);
                AppSettings.setAccountType(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // The risk agreement applies only if the resource enables it and it has not been read
            // yet. shouldShowRiskAgreement then decides, and a true answer launches no start
            // screen here.
            boolean showRiskAgreement = getResources().getBoolean(BoolRes.IsShowTradeRiskAgreement);
            if (showRiskAgreement && ServiceLocator.moduleApi.readData(this, "IsReadTradeRiskAgreement") == null) {
                showRiskAgreement = shouldShowRiskAgreement();
            } else {
                showRiskAgreement = false;
            }
            if (!showRiskAgreement) {
                int productId = AppSettings.selectedPage;
                // These three product ids skip the charge check: charge type 0, then straight to
                // login.
                if (productId != 100002 && productId != 100015 && productId != 100016) {
                    if (!ClientInfo.isVerified(this)) {
                        // An unverified client reads its charge type from the "charge" preference;
                        // a missing or non-numeric value falls back to type 0.
                        String charge = PrefsUtil.getString(this, "charge");
                        try {
                            ClientInfo.setChargeType(Integer.parseInt(charge));
                            AppSettings.telecomCharge = TelecomCharge.fromCode(ClientInfo.getChargeType());
                        } catch (Exception e) {
                            ClientInfo.setChargeType(0);
                            AppSettings.telecomCharge = TelecomCharge.fromCode(0);
                        }
                        Bundle config = new Bundle();
                        config.putBoolean("Back", false);
                        FragmentLauncher.launch(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, config,
                                IdRes2.content_frame);
                    } else if (AppSettings.selectedPage == 100003) {
                        if (getString(StringRes.isOnline).equals("0")) {
                            Bundle config = new Bundle();
                            config.putBoolean("Back", false);
                            FragmentLauncher.launch(this, getSupportFragmentManager(), EnumSet.EventType.CHARGE, config,
                                    IdRes2.content_frame);
                        } else {
                            Bundle config = new Bundle();
                            config.putBoolean("Back", false);
                            FragmentLauncher.launch(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, config,
                                    IdRes2.content_frame);
                        }
                    } else if (!getResources().getBoolean(BoolRes.IsShowCharge)) {
                        ClientInfo.setChargeType(0);
                        AppSettings.telecomCharge = TelecomCharge.fromCode(0);
                        Bundle config = new Bundle();
                        config.putBoolean("Back", false);
                        FragmentLauncher.launch(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, config,
                                IdRes2.content_frame);
                    } else if (!shouldSkipCharge()) {
                        Bundle config = new Bundle();
                        config.putBoolean("Back", false);
                        FragmentLauncher.launch(this, getSupportFragmentManager(), EnumSet.EventType.CHARGE, config, IdRes2.content_frame);
                    }
                } else {
                    ClientInfo.setChargeType(0);
                    AppSettings.telecomCharge = TelecomCharge.fromCode(0);
                    Bundle config = new Bundle();
                    config.putBoolean("Back", false);
                    FragmentLauncher.launch(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, config,
                            IdRes2.content_frame);
                }
            }
            if (getResources().getBoolean(BoolRes.IsUseCheckServerStatusMechanism)) {
                checkServerStatus(this);
            }
        } else {
            // A recreated activity rebuilds its servers from "DratetoServerInfo" saved by
            // onSaveInstanceState, adding them only if the manager has no sockets yet.
            Hashtable<String, ArrayList<String>> servers = networkManager.parseServerInfo(savedInstanceState.getString("DratetoServerInfo"));
            networkManager.initServers();
            if (networkManager.getSockets() == null) {
                for (String server : servers.keySet()) {
                    networkManager.addServer(server);
                }
            }
            close();
            // Restores the bottom menu state, then rebuilds the content for landscape or refreshes
            // it for portrait.
            setProgressVisible(savedInstanceState.getBoolean("IsOpenBottom"));
            if (ConfigLoader.isLandscapeLayout(this)) {
                getContentView();
            } else {
                refresh();
            }
        }
        // The "SystemSettingTheme" preference, defaulting to SkinMode.DEFAULT, goes to
        // setLoginType.
        AppSettings.setLoginType(preferences.getInt("SystemSettingTheme", SkinMode.DEFAULT));
        if (getString(StringRes.isOnline).equals("1")) {
            ErrorReporter.report(this);
        }
        // Migrates stored notes when log recording is on, the product is not 100003 or auto-login
        // is on, and "FingerTouch" data exists. A note whose first two fields AES-decrypt to
        // non-empty text is deleted and saved again in CryptoUtil encoding, keeping its third
        // field. Other notes stay as they are.
        if (AppSettings.isRecordingLog && (AppSettings.selectedPage != 100003 || AppSettings.isAutoLogin)
                && ServiceLocator.moduleApi.readData(this, "FingerTouch") != null) {
            NoteStore noteStore = new NoteStore(this);
            ArrayList<String[]> notes = noteStore.loadNotes(AppSettings.getGroupCode());
            if (notes != null && notes.size() > 0) {
                for (String[] note : notes) {
                    String first = decryptConfig(note[0]);
                    String second = decryptConfig(note[1]);
                    if (!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)) {
                        noteStore.deleteNote(note[0], AppSettings.getGroupCode());
                        noteStore.saveNote(CryptoUtil.encode(first), CryptoUtil.encode(second), AppSettings.getGroupCode(), note[2]);
                    }
                }
            }
        }
        notifyFragmentState(0);
    }

    /**
     * Stops observer delivery, resets the page index to -1, releases the network manager, removes
     * the background notification and marks the app as in the background.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.observers.unregister(this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        AppSettings.setLastPageIndex(-1);
        NetworkManager.getInstance().release();
        cancelBackgroundNotification();
        ServiceLocator.accountSettings.setInBackground(true);
        notifyFragmentState(6);
    }

    /**
     * Replacing the intent lets onResume, which follows, handle the new launch. Pending extras are
     * reset and replaced by the new intent's extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pendingExtras = null;
        if (intent != null) {
            pendingExtras = intent.getExtras();
            hasPendingEvent = (pendingExtras != null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering means observer notifications reach dispatchEvent only while the activity
        // is resumed. Clearing isWebViewEnabled makes the next onResume run the launch handling
        // again.
        AppContext.observers.unregister(this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        AppSettings.isWebViewEnabled = false;
        ActionManager.getInstance().pause();
        notifyFragmentState(4);
    }

    /**
     * Tried in order: the handlePermissionResult hook, then a visible PermissionFragment, then the
     * stored callback; super runs only if none returned early. Only the first result is read:
     * granted gives (true, false, ""); denied gives the label and neverAskAgain true when the
     * system will no longer show a rationale.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (handlePermissionResult(requestCode, permissions, grantResults, this.permissionCallback)) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        if (fragment != null && fragment.isVisible() && fragment instanceof PermissionFragment
                && ((PermissionFragment) fragment).handlePermissionResult(requestCode, permissions, grantResults)) {
            return;
        }
        if (grantResults.length >= 1 && this.permissionCallback != null) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.permissionCallback.onPermissionCheckResult(true, false, "");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                this.permissionCallback.onPermissionCheckResult(false, false, getPermissionLabel(permissions[0]));
            } else {
                this.permissionCallback.onPermissionCheckResult(false, true, getPermissionLabel(permissions[0]));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        notifyFragmentState(1);
    }

    @Override
    protected void onResume() {
        // Checks the sub-brokerage login only for level 2 or above with a session token and at
        // least one of the three flags at "1".
        if (viewModel != null && AppSettings.getLoginLevel() >= 2 && AppSettings.sessionToken != null
                && (AppSettings.subBrokerageFlag.equals("1") || AppSettings.subBrokerageFlag2.equals("1") || AppSettings.subBrokerageFlag3.equals("1"))) {
            viewModel.checkSubBrokerageLoginInfo(true);
        }
        AccessChecker.setKeepAlive(this, false);
        // Registers for notifications before super.onResume, so events posted while resuming are
        // not missed.
        AppContext.observers.register(this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        super.onResume();
        // Launch handling runs once per pause/resume cycle, in order: deep link, widget intent,
        // then pending extras. If AccessChecker is not ready, the login flow is checked instead.
        if (!AppSettings.isWebViewEnabled) {
            AppSettings.isWebViewEnabled = true;
            if (AccessChecker.isReady(this)) {
                handleThirdPartyData();
                parseLaunchIntent();
                handlePendingExtras();
            } else {
                FlowManager.getInstance().checkStatus();
            }
        }
        ActionManager.getInstance().resume(this);
        // A paused network manager resumes only after the charge check. For "CHT" clients with
        // charge type 1 that are not the full version, the device check runs and applies its
        // result when enabled.
        if (NetworkManager.getInstance().isPaused() && ClientInfo.isChargeChecked()) {
            NetworkManager.getInstance().setPaused(false);
            boolean fullVersion = AccessChecker.isFullVersion(this);
            if (ClientInfo.getChargeType() == 1 && AppSettings.groupCode.equals("CHT") && !fullVersion) {
                if (DebugLog.level > 0) {
                    DebugLog.log("LITE = " + !fullVersion);
                }
                DeviceCheck deviceCheck = new DeviceCheck();
                deviceCheck.check(Build.VERSION.RELEASE, Build.DEVICE, this);
                SymbolState result = deviceCheck.getResult();
                if (result != null && result.isEnabled()) {
                    result.apply();
                }
            }
        }
        // The auto-logout timeout is checked only when the session handler reports expiry.
        if (ServiceLocator.sessionHandler.isExpired()) {
            checkReconnectTimeout();
        }
        notifyFragmentState(3);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves view model state before the framework saves its own.
        MainViewModel model = viewModel;
        if (model != null) {
            model.saveState();
        }
        super.onSaveInstanceState(outState);
        // Each composite entry's item becomes a "CODE" string and its list an "ITEM_SUMMARY"
        // string, and the parcelable list is removed. These are the entries held in
        // AppContext.data, so onStart rebuilds their lists; SparseArray.clone copies only the
        // array, not the bundles.
        if (AppContext.data.containsKey(PrefKeys.COMPOSITE_INFO)) {
            SparseArray<Bundle> composite = AppContext.data.getSparseParcelableArray(PrefKeys.COMPOSITE_INFO);
            if (composite != null && composite.size() > 0) {
                int size = composite.size();
                for (int i = 0; i < size; i++) {
                    Bundle entry = composite.valueAt(i);
                    STKItem item = (STKItem) entry.getParcelable(PrefKeys.ITEM);
                    ArrayList<STKItem> items = entry.getParcelableArrayList(PrefKeys.ITEM_LIST);
                    entry.putString(PrefKeys.CODE, item.serialize());
                    if (items != null && !items.isEmpty()) {
                        outState.putString(PrefKeys.ITEM_SUMMARY, STKItem.listToString(items));
                        entry.putString(PrefKeys.ITEM_SUMMARY, outState.getString(PrefKeys.ITEM_SUMMARY));
                    }
                    entry.remove(PrefKeys.ITEM_LIST);
                }
            }
            outState.putSparseParcelableArray("AppInfoComposite", composite.clone());
        }
        outState.putBundle("PushConfigure", PushConfig.getInstance().getConfig());
        // Each static holder is serialized in its own try, so one failure does not block the
        // others. The JSON goes to the "SAVE_FUNCTION" file, which restoreSavedState reads and
        // then deletes.
        JSONObject object = new JSONObject();
        try {
            object.put("AppInfo", AppContext.toJson());
        } catch (Exception e) {
        }
        try {
            object.put("CommonInfo", AppSettings.toJson());
        } catch (Exception e) {
        }
        try {
            object.put("PhoneInfo", AppConfig.toJson());
        } catch (Exception e) {
        }
        try {
            object.put("MobileAuth", MobileAuth.toJson());
        } catch (Exception e) {
        }
        DeviceInfoUtil.write(this, "SAVE_FUNCTION", object.toString());
        if (AppSettings.isRecordingLog) {
            // The plugin returns the bundle used from here on, so the values below are written
            // into what it returns.
            outState = ServiceLocator.pluginApi.saveState(this, outState);
        }
        // Saved server info lets onCreate rebuild the server list after recreation.
        String serverInfo = networkManager.serializeServerInfo();
        if (serverInfo != null) {
            if (DebugLog.level > 0) {
                DebugLog.log("SaveServerIP==" + serverInfo);
            }
            outState.putString("DratetoServerInfo", serverInfo);
        }
        outState.putInt("ChartVersionType", ChartContext.chartVersionType);
        outState.putParcelable("CustomStockData", getStockStore().getData(this));
        outState.putLong("LastTime", lastActiveTime);
        outState.putBundle("NetWorkManager", NetworkManager.getInstance().getState());
    }

    @Override
    protected void onStart() {
        // Rebuilds each composite entry's item list from "code,name,market" strings, then replaces
        // it with the summary list when one exists. Unlike restoreSavedState, a missing summary
        // keeps the list built from the strings.
        SparseArray<Bundle> composite = AppContext.data.getSparseParcelableArray(PrefKeys.COMPOSITE_INFO);
        if (composite != null && composite.size() > 0) {
            int size = composite.size();
            for (int i = 0; i < size; i++) {
                Bundle entry = composite.valueAt(i);
                ArrayList<STKItem> items = new ArrayList<>();
                ArrayList<String> itemStrings = entry.getStringArrayList(PrefKeys.STOCK_ITEM_STRINGS);
                if (itemStrings == null) {
                    itemStrings = new ArrayList<>();
                }
                for (int j = 0; j < itemStrings.size(); j++) {
                    STKItem item = new STKItem();
                    String[] parts = itemStrings.get(j).split(",");
                    item.code = parts[0];
                    item.name = parts[1];
                    item.marketType = parts[2];
                    items.add(item);
                }
                entry.putParcelableArrayList(PrefKeys.ITEM_LIST, items);
                String summary = entry.getString(PrefKeys.ITEM_SUMMARY);
                if (summary != null) {
                    ArrayList<STKItem> summaryItems = STKItem.listFromString(summary);
                    entry.putParcelableArrayList(PrefKeys.ITEM_LIST, summaryItems);
                }
            }
            notifyFragmentState(2);
        }
        super.onStart();
        // Flow step 3 reconnects everything. Otherwise, when the flow status is non-zero, the
        // manager goes to foreground mode and keeps the session only for session states 8 and 3.
        if (FlowManager.getInstance().isStep(3)) {
            NetworkManager.getInstance().reconnectAll();
        } else if (FlowManager.getInstance().checkStatus() != 0) {
            SessionHandler sessionHandler = ServiceLocator.sessionHandler;
            if (sessionHandler != null) {
                int sessionState = sessionHandler.getState();
                if (sessionState != 8 && sessionState != 3) {
                    connectNetwork(true, AppSettings.getLoginLevel() >= 2, false);
                } else {
                    connectNetwork(true, AppSettings.getLoginLevel() >= 2, ServiceLocator.sessionHandler.shouldKeepConnection());
                }
            } else {
                connectNetwork(true, AppSettings.getLoginLevel() >= 2, false);
            }
        }
        // Back in the foreground, so the ongoing background notification is removed.
        cancelBackgroundNotification();
    }

    @Override
    protected void onStop() {
        // && binds tighter than || here. The connection stays alive when the screen is off and
        // either the "screenOn" preference is set, or the horizontal custom list with items is
        // showing. Otherwise the network drops to background mode and the ongoing notification is
        // posted.
        super.onStop();
        boolean interactive = ((PowerManager) getSystemService(POWER_SERVICE)).isInteractive();
        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferenceStore.load();
        boolean keepScreen = preferenceStore.getBoolean("screenOn", false);
        // A missing group id counts as zero items.
        String groupId = PrefsUtil.getString(this, "GID_" + AppSettings.groupCode + "_" + AppSettings.userName);
        int itemCount = groupId == null ? 0 : CustomGroupHelper.getCount(this, groupId);
        if (keepScreen && !interactive || !interactive && AppSettings.isHorizontal && AppContext.data.getBoolean("IS_CUSTOM") && itemCount > 0) {
            AccessChecker.setKeepAlive(this, true);
        } else {
            AccessChecker.setKeepAlive(this, false);
            connectNetwork(false, AppSettings.getLoginLevel() >= 2, false);
            requestBackgroundNotification();
        }
        // The last-active time written here is what checkReconnectTimeout measures the absence
        // from.
        ServiceLocator.accountSettings.setInBackground(true);
        ServiceLocator.accountSettings.setLastActiveTime(System.currentTimeMillis());
        notifyFragmentState(5);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Opens a function by name through ActionManager with only "FunctionEvent" set.
     */
    @Override
    public void startFunction(String functionEvent) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionEvent", functionEvent);
        ActionManager.open(this, bundle);
    }

    /**
     * Hook; returns null here, and createFragment relies on it.
     */
    @Override
    public Fragment createTabFragment(String name, Bundle bundle) {
        return null;
    }

    /**
     * Shows the stock popup with no anchor view.
     */
    @Override
    public void addItem(OnStockSelectListener listener, String text, int code) {
        showStockListPopup(listener, text, code, null);
    }

    /**
     * Returns CUSTOM_FUNCTION for any name.
     */
    @Override
    public EnumSet.EventType parseEventType(String name) {
        return EnumSet.EventType.CUSTOM_FUNCTION;
    }

    @Override
    public void updatePersonalInfo() {
        // Runs on the UI thread, so it can be called from network threads. It fills the left
        // menu's name and account fields from AppSettings and MobileAuth.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View menuView = ((SlidingMenu) MainActivity.this.getFooterView()).getMenuView(LayoutRes.view_left_menu);
                TextView nameView = menuView.findViewById(IdRes2.left_menu_personal_info_name);
                TextView accountView = menuView.findViewById(IdRes2.left_menu_personal_info_account);
                Button headButton = menuView.findViewById(IdRes2.left_menu_head_img);
                nameView.setText(AppSettings.userName);
                accountView.setText(MobileAuth.getAccount());
            }
        });
    }

    @Override
    public void handleWidgetAction(String action, String data) {
        // Like the CheckCustomList event: refreshes in place when the custom list is showing,
        // otherwise reopens the activity with the bundle. Invalid bundles are ignored.
        Bundle bundle = ActionHelper.buildBundle(this, data);
        if (ActionHelper.isValid(this, bundle)) {
            if (AppContext.data.getBoolean("IS_CUSTOM", false)) {
                notifyContentFragment();
            } else {
                ActionHelper.openWithIntent(this, createSelfIntent(), bundle);
            }
        }
    }

    @Override
    public void refreshViewModel() {
        MainViewModel model = viewModel;
        if (model != null) {
            model.checkSubBrokerageLogin();
        }
    }

    @Override
    public void onDataReceived(String first, String second, byte[] data) {
    }

    /**
     * Three choices: confirm stops ActionManager and ends the process, re-login runs the same
     * teardown as popupHandler message 9 and clears menu label 1, and cancel only dismisses.
     */
    @Override
    public void showExitDialog() {
        Properties properties = ConfigLoader.getMessageProperties(this);
        DialogUtil.createThreeButtonDialog(this, properties.getProperty("EXIT_APP_ASK"), properties.getProperty("CONFIRM"),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActionManager.getInstance().stop();
                ActionManager.getInstance().pause();
                MainActivity.this.finish();
                System.exit(0);
            }
        }, properties.getProperty("RELOGIN"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NetworkManager.getInstance().disconnectAll();
                ServiceLocator.pluginApi.release();
                FlowManager.getInstance().moveTo(6);
                ServiceLocator.pluginApi.setMenuLabel(1, null);
            }
        }, properties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /** The FunctionEvent of the screen in the content frame (FragmentLauncher tags each screen with it). */
    public String getCurrentEventName() {
        // Returns "" when the frame is empty or the fragment has no tag, so callers can compare
        // without a null check.
        Fragment fragment = getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        return fragment != null && fragment.getTag() != null ? fragment.getTag() : "";
    }

    /** The custom stock lists of the signed-in user (IFunction.getSettings2 hands the same store out). */
    public CustomStockStore getStockStore() {
        return customStockStore;
    }

    @Override
    public CustomStockStore getSettings2() {
        return customStockStore;
    }

    @Override
    public Fragment getTopFragment() {
        // Returns a new Menu on each call, not a shared instance.
        return new Menu();
    }

    @Override
    public void onNotificationReceived(EnumSet.ObserverType type, Bundle bundle, Bundle extras) {
        // Only notification-receiver events are routed; onResume registers this observer and
        // onPause and onDestroy unregister it.
        if (type == EnumSet.ObserverType.NOTIFICATION_RECEIVER) {
            dispatchEvent(bundle);
        }
    }
}
