/*
 * Keeps one shared manager that shows pushed messages through a web page in a dialog that cannot
 * be cancelled, and through a floating icon with a close strip laid over other windows. attach
 * must run first: it stores the activity, the window manager and the screen size, and builds the
 * web view and the dialog. Calls from the page arrive at public methods, which mostly post codes
 * to one Handler, so dialog and window changes run in queue order on that handler's thread. The
 * floating view, the close view, its layout and the instance are static, so they outlive a switch
 * to another activity, while the web view and dialog are rebuilt.
 */
package app.activemessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.drateto.securities.object.ActiveMessage;
import com.drateto.variable.utility.DisplayUtil;

import java.io.File;

import app.resource.LayoutResources;
import app.resource.ViewIds;
import floatingview.FloatingMessageView;

public class ActiveMessageManager implements FloatingMessageView.CloseViewListener {
    private final String jsFunctionName = "execJS";
    private final String onValue = "1";
    private final String offValue = "0";
    /**
     * Reference layout size in pixels; scaleHeight and scaleWidth map design sizes onto the real
     * screen in proportion to these two values.
     */
    private final int designHeight = 667;
    private final int designWidth = 375;
    private ActiveMessageWebView webView;
    private Activity activity;
    private Dialog dialog;
    private WindowManager windowManager;
    private int screenHeight;
    private int screenWidth;
    /**
     * These static views survive attach to a new activity, because attach resets only the web view
     * and the dialog.
     */
    private static FloatingMessageView messageView;
    private static View closeView;
    private static WindowManager.LayoutParams closeLayoutParams = new WindowManager.LayoutParams();
    private static ActiveMessageManager instance;

    /**
     * Codes for the handler below; each one is handled by one case of its callback.
     */
    private final int MSG_SEND = 0;
    private final int MSG_SHOW = 1;
    private final int MSG_DISMISS = 2;
    private final int MSG_ADD_ICON = 3;
    private final int MSG_REMOVE_ALL = 4;
    private final int MSG_ADD_CLOSE = 5;
    private final int MSG_REMOVE_CLOSE = 6;
    private final int MSG_RELOAD = 7;

    /**
     * Built by the field initializers inside the private constructor, so it binds to the Looper of
     * the thread that first calls getInstance, and every queued code runs there in send order.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND:
                    // MSG_SEND carries the message as obj; webView must exist here, which
                    // postMessage ensures before it queues the code.
                    ActiveMessage message = (ActiveMessage) msg.obj;
                    webView.sendActiveMessage(message.messageType, message.messageData, null);
                    return true;
                case MSG_SHOW:
                    if (dialog == null)
                        createDialog();
                    dialog.show();
                    // The size is set again after show, matching createDialog, so the shown window
                    // wraps its content.
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    return true;
                case MSG_DISMISS:
                    if (dialog != null)
                        dialog.dismiss();
                    return true;
                case MSG_ADD_ICON:
                    // The icon is added only when it is detached, because WindowManager throws
                    // when asked to add a view that is already in a window.
                    if (messageView.getParent() == null)
                        windowManager.addView(messageView, (WindowManager.LayoutParams) msg.obj);
                    return true;
                case MSG_REMOVE_ALL:
                    // Resets the view and clears its new-message flag before detaching both
                    // overlays.
                    messageView.resetState();
                    messageView.setHasNewMessage(false);
                    // remove message view
                    if (messageView.getParent() != null)
                        windowManager.removeViewImmediate(messageView);
                    // remove close view
                    if (closeView != null && closeView.getParent() != null) {
                        windowManager.removeViewImmediate(closeView);
                    }
                    return true;
                case MSG_ADD_CLOSE:
                    // The close strip exists only after showNewMessage has called initCloseView;
                    // before that, these close cases do nothing.
                    if (closeView != null && closeView.getParent() == null)
                        windowManager.addView(closeView, closeLayoutParams);
                    return true;
                case MSG_REMOVE_CLOSE:
                    if (closeView != null && closeView.getParent() != null)
                        windowManager.removeViewImmediate(closeView);
                    return true;
                case MSG_RELOAD:
                    reloadWebView();
                    return true;
            }
            return false;
        }
    });

    private ActiveMessageManager() {

    }

    /**
     * Builds the web view once per attached activity and points it at billreport.html in the app's
     * private files directory when that file exists; otherwise the URL keeps its default. It then
     * builds the dialog if there is none.
     */
    private void initViews() {
        if (webView == null) {
            webView = new ActiveMessageWebView(activity);
            File cacheDir = activity.getFileStreamPath("billreport");
            File htmlFile = new File(cacheDir.getPath() + "/billreport.html");
            if (htmlFile.exists()) {
                webView.setActiveMessageUrl("file://" + htmlFile);
            }
            // The page loads only when the web view is first built. Later attach calls with the
            // same activity reuse it.
            webView.loadPage(false);
        }
        // createDialog sets this.dialog before it calls back into initViews, so this check is
        // false on that nested call and the two methods do not recurse.
        if (this.dialog == null) {
            createDialog();
        }
    }

    /**
     * Makes sure a window manager exists before the add is queued; showNewMessage and
     * updateNewMessage both use this path.
     */
    private void addMessageView(WindowManager.LayoutParams layoutParams) {
        initWindowManager();
        handler.sendMessage(handler.obtainMessage(MSG_ADD_ICON, layoutParams));
    }

    private void initWindowManager() {
        // Falls back to the application context's window manager only when attach has not already
        // set one.
        if (windowManager == null)
            windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Builds a dialog with no title that neither the back key nor an outside tap can close, then
     * places the web view in its rootView at a size of 340 by 300 design units. On a 750 by 1334
     * screen the view becomes 680 by 600 pixels.
     */
    private void createDialog() {
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(LayoutResources.active_msg_dialog);
        this.dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        LinearLayout rootView = this.dialog.findViewById(ViewIds.rootView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Ensures the web view exists before it is added; dialog is already set at this point, so
        // initViews does not build a second one.
        initViews();

        // The web view has layout params only after addView, so its size is set after this line.
        rootView.addView(webView, layoutParams);
        this.webView.getLayoutParams().height = scaleHeight(300);
        this.webView.getLayoutParams().width = scaleWidth(340);
    }

    /**
     * Prepares the close strip as a full-width band (-1 is MATCH_PARENT) whose top sits at 80% of
     * the screen height, so y is 1600 on a screen 2000 pixels high. Its height scales 80 design
     * units by the width ratio.
     */
    private void initCloseView() {
        initWindowManager();
        closeLayoutParams.type = 2;
        closeLayoutParams.format = 1;
        closeLayoutParams.flags = 32808;
        closeLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        closeLayoutParams.x = 0;
        closeLayoutParams.y = (int) (screenHeight * 0.8);
        closeLayoutParams.width = -1;
        closeLayoutParams.height = scaleWidth(80);
        // Inflated without a parent because it is added straight to the window manager.
        closeView = LayoutInflater.from(activity).inflate(LayoutResources.active_message_close_view, null);
    }

    /**
     * Creates the floating icon the first time a message arrives. Its window params, held
     * statically on FloatingMessageView, place it at the top right, 25 dp down; on a
     * 1080-pixel-wide screen scaleWidth(47) is 135, so x is 945. The add is queued, the text is
     * set on the UI thread, and the close strip is then inflated and wired so the view can ask
     * this manager to show or hide it.
     */
    private void showNewMessage(final String title, final String date, final String des, final String quote) {
        initWindowManager();
        FloatingMessageView.iconLayoutParams.type = 2;
        FloatingMessageView.iconLayoutParams.format = 1;
        FloatingMessageView.iconLayoutParams.flags = 32808;
        FloatingMessageView.iconLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        FloatingMessageView.iconLayoutParams.x = this.screenWidth - scaleWidth(47);
        FloatingMessageView.iconLayoutParams.y = DisplayUtil.dpToPx(activity, 25);
        FloatingMessageView.iconLayoutParams.width = scaleWidth(47);
        FloatingMessageView.iconLayoutParams.height = scaleWidth(70);
        messageView = new FloatingMessageView(activity);
        messageView.setIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tap on the icon calls the page's execJS function with "1", on the UI
                        // thread.
                        webView.callJavaScript(null, "1", jsFunctionName);
                    }
                });
            }
        });
        addMessageView(FloatingMessageView.iconLayoutParams);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.showMessage(title, date, des, quote);
            }
        });
        // closeView must be inflated here, before setCloseViews looks up its child views.
        initCloseView();
        messageView.setCloseViewListener(this);
        messageView.setCloseViews(closeView.findViewById(ViewIds.close_view),
                closeView.findViewById(ViewIds.close_bg_view));
    }

    /**
     * Divides in float before multiplying and then rounds to the nearest pixel; integer division
     * would drop the fraction of the ratio.
     */
    private int scaleHeight(int origin) {
        return Math.round((float) screenHeight / designHeight * origin);
    }

    private int scaleWidth(int origin) {
        return Math.round((float) screenWidth / designWidth * origin);
    }

    /**
     * synchronized so that threads calling at the same time share one instance; it has no activity
     * until attach runs.
     */
    public static synchronized ActiveMessageManager getInstance() {
        if (instance == null) {
            instance = new ActiveMessageManager();
        }

        return instance;
    }

    /**
     * Builds the web view if it is missing, then queues the send so it runs on the handler's
     * thread after any codes queued earlier.
     */
    private void postMessage(ActiveMessage message) {
        if (this.webView == null) {
            initViews();
        }
        handler.sendMessage(handler.obtainMessage(MSG_SEND, message));
    }

    private void reloadWebView() {
        if (webView != null) {
            webView.loadPage(false);
        }
    }

    /**
     * Forwards the active message to the web view.
     */
    public void showActiveMessage(ActiveMessage activeMessage) {
        // Messages that arrive before attach are dropped.
        if (this.activity == null) {
            return;
        }

        // When neither the dialog nor the floating icon exists, the dialog is built first; each
        // branch then posts the message.
        if (this.dialog == null && messageView == null) {
            createDialog();
            postMessage(activeMessage);
        } else if (this.dialog.isShowing()) {
            postMessage(activeMessage);
        } else {
            postMessage(activeMessage);
        }
    }

    /**
     * Only queues the code, so callers on any thread reach the dialog through the handler;
     * MSG_SHOW builds the dialog if it is missing.
     */
    public void showDialog() {
        handler.sendEmptyMessage(MSG_SHOW);
    }

    /**
     * Reuses the floating icon if it was ever created, re-adding it when a removal left it
     * detached, and updates its text on the UI thread; otherwise it builds the icon through
     * showNewMessage.
     */
    public void updateNewMessage(final String title, final String date, final String description, final String quote) {
        if (messageView != null) {
            // 有加過了就不加了
            if (messageView.getParent() == null) {
                addMessageView(FloatingMessageView.iconLayoutParams);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageView.showMessage(title, date, description, quote);
                }
            });
        } else {
            showNewMessage(title, date, description, quote);
        }
    }

    /**
     * Called by the floating view to take the close strip off screen; the removal is queued on the
     * handler.
     */
    @Override
    public void onHideCloseView() {
        initWindowManager();
        handler.sendMessage(handler.obtainMessage(MSG_REMOVE_CLOSE));
    }

    @Override
    public void onCloseMessage() {
        // Queued in this order, so the page reloads only after both overlays have been removed.
        handler.sendEmptyMessage(MSG_REMOVE_ALL);
        handler.sendEmptyMessage(MSG_RELOAD);
    }

    @Override
    public void onShowCloseView() {
        initWindowManager();
        handler.sendEmptyMessage(MSG_ADD_CLOSE);
    }

    public void hideDialog() {
        handler.sendEmptyMessage(MSG_DISMISS);
    }

    /**
     * Does nothing until a floating icon has been created; after that, it removes both the icon
     * and the close strip.
     */
    public void removeViews() {
        initWindowManager();

        if (messageView != null) {
            handler.sendEmptyMessage(MSG_REMOVE_ALL);
        }
    }

    /**
     * A different activity drops the web view and dialog so that initViews rebuilds them with its
     * context; the same activity keeps them and the loaded page. The screen size is read before
     * initViews because createDialog scales by it, and this window manager replaces any set by
     * initWindowManager.
     */
    public void attach(Activity activity) {
        if (this.activity != activity) {
            this.webView = null;
            this.dialog = null;
        }
        this.activity = activity;
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        initViews();
    }

    /**
     * Acts only on an icon that is attached; the dismissal goes straight to the view rather than
     * through the handler.
     */
    public void dismissNewMessage() {
        if (messageView != null && messageView.getParent() != null) {
            // 直接取消就好，不用再送消息出去
            messageView.dismiss();
        }
    }
}
