/*
 * Base fragment for the order-entry pages. onCreate loads configuration, account and order-setting
 * state. onCreateView builds the action bar and the page's own order view. setupViews then wires
 * the shared parts: account title, confirm and cancel buttons, stock header and keyboard watcher.
 * Quotes arrive from the push listener and the GETTICK reply, and both hand the parsed stock to
 * onStockUpdate. Work that may come from other threads is funneled through Handlers: alerts,
 * toasts and the hint popup, the progress dialog, order results, press-and-hold repeats, and the
 * confirm-button countdown. Many methods are empty hooks that the extending pages fill in; the
 * password dialogs end in sendOrder, and resetSendState runs on any cancel.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.bridge.LoginBridge;
import support.CertificateChecker;
import util.Logger;
import core.OrderParams;
import core.PasswordStore;
import toast.DialogUtil;
import host.OrderResultHost;
import launcher.FunctionLauncher;
import log.ErrorLogger;
import menu.OptionMenu;
import app.net.ConnectionListener;
import app.net.DataCallback;
import app.net.NetworkManager;
import app.net.PushListener2;
import app.net.ServerInfo;
import app.net.TelegramResponse;
import app.plugin.InputHandler;
import app.pricedetail.PriceDetailAdapter;
import app.request.RequestBuilder;
import app.resource.ColorResources;
import app.resource.LayoutResources;
import app.resource.OrderDrawableIds;
import app.resource.ResourceIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import util.ByteUtils;
import storage.PreferenceStore;
import app.ui.NickNameHelper;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtils;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ErrorPatterns;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeAccount;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.LayoutController;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.AccountPicker;
import com.drateto.trade.widget.OrderWidgetListener;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.TradePanel;
import com.drateto.trade.widget.TradePopup;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.ListDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseTrade extends Fragment implements InputHandler, FunctionLauncher.Callback, OrderWidgetListener {
   /**
    * Page background colors, read once from ColorResources in the static block; setupViews paints
    * the page with pageBackgroundNone.
    */
   protected static final int pageBackgroundBuy;
   protected static final int pageBackgroundNone;
   protected static final int pageBackgroundSell;

   static {
      pageBackgroundBuy = ColorResources.order_page_background_buy;
      pageBackgroundSell = ColorResources.order_page_background_sell;
      pageBackgroundNone = ColorResources.order_page_background_none;
   }

   protected TPLibAdapter tpLibAdapter;
   protected ListDialog accountDialog;
   protected String[] priceKinds;
   /**
    * Set by onCancelClick and by the action-bar back button, cleared again in onCreateView; while
    * it is true messageHandler drops every alert, toast and hint-popup message.
    */
   private boolean closing;
   protected boolean detached;
   /**
    * When a navigator has been set through setBackNavigator, closePage hands going back to it
    * instead of using the fragment back stack or the host's goBack.
    */
   private NewOrderFrame.BackNavigator frameCallback;
   protected TextView accountTitle;
   private TextView menuAnchor;
   protected EditText itemIdInput;
   protected TextView stockNameText;
   protected boolean confirmVisible;
   protected EditText quantityInput;
   protected String pendingMessage;
   /** Price and volume texts waiting to be put into the order inputs after a stock reload. */
   protected String pendingPriceText = "";
   protected String pendingVolumeText = "";
   /** Order data handed to the page (stock code, prices, pay type, side, quantity); presetData when it came with the page. */
   public String[] stockKeys;
   public boolean presetData;
   /** The page sits in NewOrderFrame, whose tab holds it and whose action bar holds the order menu button. */
   public boolean inOrderFrame;
   public int accountPosition;
   protected TextView orderMenuView;
   protected EditText priceInput;
   protected String lastOrderNo;
   protected TextView amountText;
   protected String lastOrderType;
   protected Button confirmButton;
   protected LinearLayout animationLayout;
   protected TickData tickData;
   protected PriceDetailAdapter priceAdapter;
   protected RecyclerView priceRecycler;
   protected CountDownTimer countdownTimer;
   protected View headerView;
   protected View actionBarView;
   /**
    * Milliseconds still to wait before the confirm button is enabled; set from the account's
    * confirm delay and lowered by one countdown step on each tick.
    */
   private int remainingMillis;
   /**
    * Set only by startCountdown and never cleared in this class, so after the first countdown
    * resetSendState re-enables the confirm button only once confirmReady is true.
    */
   private boolean countdownStarted;
   protected Properties messageProps;
   private Handler countdownHandler;
   protected Properties configProps;
   protected PopupWindow hintPopup;
   protected Properties brokerProps;
   protected CustomDialog notifyDialog;
   protected PreferenceStore preferences;
   protected ProgressDialog progressDialog;
   protected Properties uiProps;
   protected Activity activity;
   protected TPParameters tpParameters;
   protected ACCInfo accountInfo;
   protected UserGroup userGroup;
   protected UserInfo userInfo;
   protected TradeInfo tradeInfo;
   protected TradeUtility tradeUtility;
   protected TextView dayTradeText;
   protected IFunction function;
   protected ImageView tradeTypeIcon;
   protected STKItem stockItem;
   protected STKItem secondStockItem;
   protected String[] orderKinds;
   protected boolean skipLayout;
   protected AccountPicker accountPicker;
   protected DataCallback dataCallback;
   protected TradePopup bestFivePopup;
   /**
    * Key of a PublishTelegram subscription; onDestroyView unsubscribes it and clears it when it is
    * non-empty.
    */
   protected String subscriptionKey;
   protected TradePopup secondPopup;
   protected List<UserDetailInfo> userDetails;
   protected OptionMenu optionMenu;
   protected BestFiveOrderView bestFiveView;
   protected int accountIndex;
   /**
    * One press timer is shared by all three touch listeners, so starting a new press cancels the
    * previous press's repeat timer.
    */
   private Timer touchTimer;
   /**
    * Wall-clock time of the last touch-down; a release less than 250 ms later counts as a single
    * tap.
    */
   private long touchTime;
   protected String productId = "";
   protected ActionBar actionBar = null;
   protected int selectedIndex = -999;
   protected CertificateChecker certificateChecker = new CertificateChecker();
   protected String[] accountKeys = {""};
   protected String[] accountLabels = {""};
   protected TradePanel tradePanel = null;
   protected PriceSeekBar priceSeekBar = null;
   /**
    * Direction codes: 1 steps a price up, 2 steps it down. changePriceByTick reads priceDirection
    * to choose the highest or lowest tick band when a price fits no band.
    */
   protected final int directionNone;
   protected final int directionUp;
   protected final int directionDown;
   protected int priceDirection;
   protected View orderView;
   /** The page's view (orderView) under the names the order pages read it by. */
   protected View rootView;
   protected View contentView;
   /** The order confirmation view the pages build before an order is sent. */
   protected View confirmView;
   protected boolean initialized;
   protected boolean resumed;
   protected boolean needAccountSelect;
   protected boolean useTradeAccount;
   protected TradeAccount tradeAccount;
   protected boolean orderSent;
   protected boolean orderReplied;
   protected boolean orderCanceled;
   protected boolean firstLoad;
   protected int pendingCount;
   protected WindowManager windowManager;
   protected WindowManager.LayoutParams windowParams;
   protected ImageView bestFiveIcon;
   protected ImageView bestFiveIconAlt;
   protected boolean dayTradeShown;
   /**
    * Account category clamped to zero or above by initAccountSlot; selectAccount passes it to the
    * user group when it switches accounts.
    */
   protected int accountSlot;
   protected boolean priceEditable;
   protected String defaultPrice;
   protected int orderCount;
   protected boolean orderLocked;
   protected boolean forceRegularLot;
   public boolean hideActionBar;
   protected boolean bestFiveShown;
   protected boolean viewDestroyed;
   protected boolean animating;
   protected boolean oddLotMode;
   /**
    * Row limit of the tick list: setupTickList passes it to the adapter, and onTickList and
    * mergeTicks trim tickData to it.
    */
   protected int maxTickRows;
   protected boolean confirmReady;
   /**
    * Codes handled by countdownControlHandler: 4 stops the countdown and 5 starts it. The handler
    * and its callers use the literals 4 and 5 directly.
    */
   private final int msgStopCountdown;
   private final int msgStartCountdown;
   protected boolean useRegularLabel;
   protected PushListener2 pushListener;
   private AdapterView.OnItemClickListener itemClickListener;
   @SuppressLint("HandlerLeak")
   private Handler progressHandler;
   protected TextWatcher inputWatcher;
   protected TextWatcher noopWatcher;
   protected View.OnClickListener confirmClick;
   protected View.OnClickListener cancelClick;
   private Handler messageHandler;
   private Handler resultHandler;
   private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
   protected boolean layoutRegistered;
   @SuppressLint("HandlerLeak")
   private Handler timerHandler;
   private ConnectionListener tickCallback;
   private Handler countdownControlHandler;
   private Runnable countdownTask;

   /**
    * The constructor builds every listener and handler the page shares. progressHandler,
    * timerHandler and countdownHandler use the no-argument Handler constructor, so they bind to
    * the Looper of the thread that creates them. Creating them on a thread without a Looper
    * throws.
    */
   public BaseTrade() {
      directionNone = 0;
      directionUp = 1;
      directionDown = 2;
      priceDirection = 0;
      orderView = null;
      initialized = false;
      resumed = false;
      needAccountSelect = true;
      useTradeAccount = false;
      tradeAccount = null;
      orderSent = false;
      orderReplied = false;
      orderCanceled = false;
      firstLoad = true;
      pendingCount = 0;
      windowManager = null;
      windowParams = null;
      bestFiveIcon = null;
      bestFiveIconAlt = null;
      dayTradeShown = false;
      accountSlot = 0;
      priceEditable = false;
      defaultPrice = "";
      orderCount = 0;
      orderLocked = false;
      forceRegularLot = false;
      hideActionBar = false;
      bestFiveShown = false;
      viewDestroyed = false;
      confirmVisible = false;
      animating = false;
      oddLotMode = false;
      maxTickRows = 2;
      confirmReady = false;
      msgStopCountdown = 4;
      msgStartCountdown = 5;
      useRegularLabel = false;
      // Push listener that onDestroyView and stopPush remove. It matches each pushed quote against
      // the page's stock and posts onStockUpdate to messageHandler, so the hook always runs on the
      // main thread whatever thread delivers the push.
      pushListener = new PushListener2() {
         @Override
         public void onStatus(String serverName, String status) {
         }

         @Override
         public void onPush(String serverName, String pushKey, byte[] data) {
            if (Logger.getLevel() > 0) {
               Logger.log(ByteUtils.toText(data));
            }
            // Only the first parsed item is used; an empty item list makes get(0) throw inside the
            // callback.
            STKItem item = ParserTelegram.parsePush(ParserTelegram.ParserType.PUSH, data).items.get(0);
            STKItem current = BaseTrade.this.stockItem;
            if (current != null && item != null) {
               if (current.code.equals(item.code)) {
                  BaseTrade.this.messageHandler.post(() -> BaseTrade.this.onStockUpdate(item));
               } else if (item.code.endsWith("")) {
                  String code = BaseTrade.this.stockItem.code;
                  String pushCode = item.code;
                  // Compares the page's code with the pushed code minus its last three characters,
                  // so a code ABCD matches a push for ABCD followed by any three characters. A
                  // pushed code shorter than three characters makes substring throw.
                  if (code.equals(pushCode.substring(0, pushCode.length() - 3))) {
                     BaseTrade.this.messageHandler.post(() -> BaseTrade.this.onStockUpdate(item));
                  }
               }
            }
            // The second stock is matched separately. When both stocks carry the same code,
            // onStockUpdate is posted twice for one push.
            STKItem second = BaseTrade.this.secondStockItem;
            if (second != null && item != null && second.code.equals(item.code)) {
               BaseTrade.this.messageHandler.post(() -> BaseTrade.this.onStockUpdate(item));
            }
         }
      };
      // Shared by the ListDialog and the AccountPicker; the clicked position indexes accountKeys,
      // accountLabels and userDetails, so all three must line up.
      itemClickListener = new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BaseTrade.this.selectAccount(position);
         }
      };
      // what 0 shows the progress dialog with message.obj as text (obj must be non-null for
      // toString); what 1 dismisses it if it is showing. The dialog is created once, then reused
      // with each new text.
      progressHandler = new Handler() {
         @Override
         public void handleMessage(Message message) {
            int what = message.what;
            if (what == 0) {
               if (BaseTrade.this.progressDialog == null) {
                  BaseTrade.this.progressDialog = new ProgressDialog(BaseTrade.this.activity);
                  BaseTrade.this.progressDialog.setIndeterminate(true);
                  BaseTrade.this.progressDialog.setCancelable(true);
                  BaseTrade.this.progressDialog.setCanceledOnTouchOutside(false);
               }
               BaseTrade.this.progressDialog.setMessage(message.obj.toString());
               BaseTrade.this.progressDialog.show();
            } else if (what == 1) {
               if (BaseTrade.this.progressDialog != null && BaseTrade.this.progressDialog.isShowing()) {
                  BaseTrade.this.progressDialog.dismiss();
               }
            }
         }
      };
      // Attached to the order inputs by the pages; each keystroke calls the onPriceChanged hook
      // first, then onInputChanged.
      inputWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
         }

         @Override
         public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            BaseTrade.this.onPriceChanged();
            BaseTrade.this.onInputChanged();
         }
      };
      noopWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
         }

         @Override
         public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence sequence, int start, int before, int count) {
         }
      };
      // When the soft keyboard is active for the clicked view, the first click only shows an alert
      // and hides the keyboard. onConfirmClick runs on a later click, once the keyboard no longer
      // belongs to that view.
      confirmClick = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            InputMethodManager inputManager = (InputMethodManager) BaseTrade.this.activity.getSystemService("input_method");
            if (inputManager.isActive(view)) {
               BaseTrade.this.showAlert("\u8acb\u518d\u6b21\u57f7\u884c\u52d5\u4f5c!\n\u7a0b\u5f0f\u95dc\u9589\u865b\u64ec\u9375\u76e4,\u907f\u514d\u7cfb\u7d71\u932f\u8aa4");
               inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
               return;
            }
            BaseTrade.this.onConfirmClick();
         }
      };
      cancelClick = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            BaseTrade.this.onCancelClick();
         }
      };
      // Main-thread handler behind showAlert (what 1, alert dialog), showToast (what 2, toast) and
      // updateOrderHint (what 3, hint popup). Returning false while closing leaves the message to
      // the handler's default no-op, so nothing is shown on a page being closed.
      messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
         @Override
         public boolean handleMessage(Message message) {
            if (BaseTrade.this.isClosing()) {
               return false;
            }
            int what = message.what;
            if (what != 1) {
               if (what != 2) {
                  if (what == 3) {
                     if (BaseTrade.this.hintPopup != null) {
                        // The hint popup hangs from the menu anchor only when one was set, the
                        // login user has a special menu and the brand id is not 100003; otherwise
                        // it hangs from the action bar's order menu icon.
                        if (BaseTrade.this.menuAnchor != null
                              && UserGroup.getInstance().getLoginUser().getSpecialMenu() != null
                              && AppSettings.brandId != 100003) {
                           BaseTrade.this.hintPopup.showAsDropDown(BaseTrade.this.menuAnchor, 0, 0);
                        } else {
                           BaseTrade.this.hintPopup.showAsDropDown(
                                 BaseTrade.this.actionBarView.findViewById(ViewIds.iv_order_menu), 0, 0);
                        }
                     }
                  }
               } else {
                  Toast.makeText(BaseTrade.this.activity, (String) message.obj, Toast.LENGTH_SHORT).show();
               }
            } else {
               DialogUtil.createAlert(BaseTrade.this.activity, message.obj.toString()).show();
            }
            return true;
         }
      });
      // Receives what 99 from sendResult. It dismisses the progress dialog, uses the result's
      // message or the O_DONE text when that message is empty, and shows it only if the host
      // activity is an OrderResultHost.
      resultHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
         @Override
         public boolean handleMessage(Message message) {
            if (message.what == 99) {
               BaseTrade.this.dismissProgress();
               AccountsObject result = (AccountsObject) message.obj;
               String text;
               if (TextUtils.isEmpty(result.getMessage())) {
                  text = ACCInfo.getMessage("O_DONE");
               } else {
                  text = result.getMessage();
               }
               Activity host = BaseTrade.this.activity;
               if (host instanceof OrderResultHost) {
                  ((OrderResultHost) host).showOrderResult(text);
               }
            }
            return true;
         }
      });
      // Reports keyboard show/hide by comparing the visible frame with the root view height
      layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            if (!BaseTrade.this.viewDestroyed) {
               View view = BaseTrade.this.orderView;
               if (view != null) {
                  View confirmLayout = (LinearLayout) BaseTrade.this.orderView.findViewById(ViewIds.layout_comfirm);
                  LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BaseTrade.this.activity);
                  InputMethodManager inputManager = (InputMethodManager) BaseTrade.this.activity.getSystemService("input_method");
                  boolean priceActive = inputManager.isActive(BaseTrade.this.priceInput);
                  boolean quantityActive = inputManager.isActive(BaseTrade.this.quantityInput);
                  Rect rect = new Rect();
                  confirmLayout.getWindowVisibleDisplayFrame(rect);
                  int height = confirmLayout.getRootView().getHeight();
                  int keyboardHeight = height - rect.bottom;
                  if (keyboardHeight > height * 0.15 && (priceActive || quantityActive)) {
                     if (priceActive) {
                        Intent intent = new Intent("KeyboardWillShow");
                        intent.putExtra("KeyboardHeight", keyboardHeight);
                        broadcastManager.sendBroadcast(intent);
                     }
                  } else {
                     // Runs on every layout pass in which the keyboard counts as hidden, so
                     // onKeyboardHidden and the KeyboardWillHide broadcast repeat as long as
                     // layouts keep coming.
                     BaseTrade.this.onKeyboardHidden();
                     broadcastManager.sendBroadcast(new Intent("KeyboardWillHide"));
                  }
               }
            }
         }
      };
      layoutRegistered = false;
      // Receives the codes posted by RepeatTimerTask from the Timer's background thread: 1 and 2
      // step the price, 3 and 4 the volume, 5 and 6 the second price. The steppers thus run on the
      // handler's own thread, not the timer thread.
      timerHandler = new Handler() {
         @Override
         public void handleMessage(Message message) {
            switch (message.what) {
               case 1:
                  BaseTrade.this.increase();
                  break;
               case 2:
                  BaseTrade.this.decrease();
                  break;
               case 3:
                  BaseTrade.this.increaseVolume();
                  break;
               case 4:
                  BaseTrade.this.decreaseVolume();
                  break;
               case 5:
                  BaseTrade.this.increaseSecond();
                  break;
               case 6:
                  BaseTrade.this.decreaseSecond();
                  break;
               default:
                  break;
            }
            super.handleMessage(message);
         }
      };
      // Reply handler for queryTicks. Only a GETTICK reply with status and error code both 0 is
      // used; timeouts are ignored.
      tickCallback = new ConnectionListener() {
         @Override
         public void onTimeout() {
         }

         @Override
         public void onResponse(TelegramResponse response) {
            if (response.status == 0 && response.errorCode == 0 && response.command.equals("GETTICK")) {
               TickData data = ParserTelegram.parseTicks(response.body, false);
               for (int i = 0; i < data.rows.size(); i++) {
                  String[] row = data.rows.get(i);
                  // Each row's fifth column gets six zeros appended unless it is exactly "0".
                  if (!row[4].equals("0")) {
                     row[4] = row[4] + "000000";
                  }
                  data.rows.set(i, row);
               }
               // The stock's tick list is replaced by a shallow copy of the parsed rows, and
               // onStockUpdate is called directly on the thread that delivered the reply.
               BaseTrade.this.stockItem.ticks = (ArrayList) data.rows.clone();
               BaseTrade.this.onStockUpdate(BaseTrade.this.stockItem);
            }
         }
      };
      // Message 5 starts the confirm countdown, message 4 stops it
      countdownControlHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
         @Override
         public boolean handleMessage(@NonNull Message message) {
            int what = message.what;
            if (what != 4) {
               if (what == 5) {
                  BaseTrade.this.confirmReady = false;
                  BaseTrade.this.setConfirmEnabled(false);
                  BaseTrade.this.countdownHandler = new Handler();
                  BaseTrade.this.remainingMillis = BaseTrade.this.accountInfo.getConfirmDelay();
                  String seconds = " (" + (float) (BaseTrade.this.remainingMillis / 100 * 0.1) + ")";
                  BaseTrade.this.confirmButton.setText(BaseTrade.this.confirmButton.getText() + seconds);
                  BaseTrade.this.remainingMillis -= BaseTrade.this.accountInfo.getCountdownStep();
                  BaseTrade.this.countdownHandler.postDelayed(BaseTrade.this.countdownTask,
                        BaseTrade.this.accountInfo.getCountdownStep());
               }
               return false;
            }
            // Stop path (4): pending ticks are removed and the handler dropped, so a later start
            // builds a fresh one. It runs after a start has set countdownHandler.
            BaseTrade.this.countdownHandler.removeCallbacks(BaseTrade.this.countdownTask);
            BaseTrade.this.countdownHandler = null;
            return true;
         }
      });
      // Each tick shows the time left, then lowers it and posts itself again one step later.
      // Example: delay 1000, step 500. The start shows (1.0) and leaves 500; the first tick shows
      // (0.5) and leaves 0; the next tick stops the countdown, enables confirm and restores the
      // plain label.
      countdownTask = new Runnable() {
         @Override
         public void run() {
            String seconds = " (" + (float) (BaseTrade.this.remainingMillis / 100 * 0.1) + ")";
            if (BaseTrade.this.remainingMillis > 0) {
               BaseTrade.this.remainingMillis -= BaseTrade.this.accountInfo.getCountdownStep();
               BaseTrade.this.countdownHandler.postDelayed(BaseTrade.this.countdownTask,
                     BaseTrade.this.accountInfo.getCountdownStep());
               TextView button = BaseTrade.this.confirmButton;
               String label;
               // The label is the odd-lot text in odd-lot mode unless useRegularLabel is set, else
               // the regular confirm string; both branches below choose the same way.
               if (BaseTrade.this.oddLotMode && !BaseTrade.this.useRegularLabel) {
                  label = ACCInfo.getMessage("ODDLOT_TRADE");
               } else {
                  label = BaseTrade.this.activity.getResources().getString(StringResources.confirm);
               }
               button.setText(new StringBuilder().append(label).append(seconds).toString());
            } else {
               // Stop, readiness and enabling happen in this order: confirmReady must be true
               // before resetSendState runs, or that call would leave the button disabled.
               BaseTrade.this.countdownControlHandler.sendEmptyMessage(4);
               BaseTrade.this.confirmReady = true;
               BaseTrade.this.setConfirmEnabled(true);
               BaseTrade.this.resetSendState();
               TextView button = BaseTrade.this.confirmButton;
               String label;
               if (BaseTrade.this.oddLotMode && !BaseTrade.this.useRegularLabel) {
                  label = ACCInfo.getMessage("ODDLOT_TRADE");
               } else {
                  label = BaseTrade.this.activity.getResources().getString(StringResources.confirm);
               }
               button.setText(label);
            }
         }
      };
   }

   private void hideTitle(ActionBar bar) {
      bar.setDisplayShowTitleEnabled(false);
   }

   /**
    * Builds the order hint popup once. Its cancel text writes show_order_hint = false, which
    * updateOrderHint reads to keep the popup from coming back. The transparent background drawable
    * lets the layout's own rounded background show.
    */
   private void createHintPopup() {
      hintPopup = new PopupWindow(activity);
      View view = activity.getLayoutInflater().inflate(LayoutResources.order_hint_popupwindow, null);
      ((LinearLayoutCompat) view.findViewById(ViewIds.root)).getBackground()
            .setColorFilter(-9344, PorterDuff.Mode.SRC_ATOP);
      int textId = ViewIds.text;
      ((TextView) view.findViewById(textId))
            .setText(Html.fromHtml("\u9023\u7e8c\u4e0b\u55ae\u8acb\u5230\u53f3\u4e0a\u89d2\u7684<br>\u300c<font color='#0c8bcf'>\u4e0b\u55ae\u8a2d\u5b9a</font>\u300d\u5167\u5c07\u300c\u6e05\u7a7a<br>\u4e0b\u55ae\u8cc7\u6599\u300d\u9078\u55ae\u95dc\u9589"));
      ((TextView) view.findViewById(textId)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(activity, 14));
      TextView cancelText = view.findViewById(ViewIds.text_cancel);
      cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(activity, 12));
      ((GradientDrawable) cancelText.getBackground()).setColor(Color.parseColor(""));
      cancelText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            PreferenceStore store = new PreferenceStore(BaseTrade.this.activity);
            store.openDefault();
            store.putBoolean("show_order_hint", false);
            BaseTrade.this.hintPopup.dismiss();
         }
      });
      hintPopup.setContentView(view);
      hintPopup.setBackgroundDrawable(new ColorDrawable(0));
   }

   /**
    * Steps a price one tick up (direction 1) or down. At a band edge the tick of the neighbouring
    * band is used. Example, with bands of tick 0.05 up to 50 and tick 0.1 above: 50 at the upper
    * edge gives 50.05, which falls in the 0.1 band, so the result is 50.1. At the edge of the
    * outermost band the price is returned unchanged.
    */
   private String nextTickPrice(TickInfo info, String price, int direction, String category, boolean allowZero) {
      boolean atEdge = direction == 1 ? info.isUpperEdge(price) : info.isLowerEdge(price);
      BigDecimal value = new BigDecimal(price);
      BigDecimal tick = new BigDecimal(info.tick);
      if (atEdge) {
         if (isEdgeTick(info, price, direction, category)) {
            return price;
         }
         String next = (direction == 1 ? value.add(tick) : value.subtract(tick)).stripTrailingZeros()
               .toPlainString();
         TickInfo nextInfo = TickInfoUtil.getInstance().find(stockItem.marketType, category, next);
         tick = new BigDecimal(nextInfo.tick);
      }
      String result = (direction == 1 ? value.add(tick) : value.subtract(tick)).stripTrailingZeros().toPlainString();
      return (direction != 2 || allowZero) && result.matches("") ? "0" : result;
   }

   /**
    * An empty price is never above the limit; otherwise the price is compared as a float with the
    * max of the highest tick band of the stock's market and category.
    */
   private boolean isAboveMax(String price, String category) {
      if (TextUtils.isEmpty(price)) {
         return false;
      }
      float max = Float.parseFloat(TickInfoUtil.getInstance().getHighest(stockItem.marketType, category).max);
      return Float.parseFloat(price) > max;
   }

   /**
    * True only when the band is the outermost band in the stepping direction: the highest band for
    * up, the lowest for any other direction. It relies on TickInfo.equals to recognise the band.
    */
   private boolean isEdgeTick(TickInfo info, String price, int direction, String category) {
      if (direction == 1) {
         if (info.equals(TickInfoUtil.getInstance().getHighest(stockItem.marketType, category))) {
            return true;
         }
      } else if (info.equals(TickInfoUtil.getInstance().getLowest(stockItem.marketType, category))) {
         return true;
      }
      return false;
   }

   protected boolean isMenuEnabled() {
      return true;
   }

   protected void handleServerInfo(ServerInfo info) {
   }

   /**
    * Returns null when loading is off or the category has no account keys. Otherwise it finds the
    * saved selected account among the details. If that account is not in the list, it falls back
    * to the saved index, or 0 when reading it throws. With no saved selection it takes the first
    * account and records it. An empty detail list makes get(0) throw.
    */
   protected UserInfo loadUserInfo(boolean load, int category) {
      if (!load) {
         return null;
      }
      if ((accountKeys = userGroup.getAccountKeys(activity, category)) == null) {
         return null;
      }
      accountLabels = userGroup.getAccountLabels(activity, category);
      userDetails = userGroup.getAccountDetails(activity, category);
      UserDetailInfo info = userGroup.getSelectedDetail(category);
      if (info != null) {
         Iterator<UserDetailInfo> iterator = userDetails.iterator();
         int index = 0;
         while (true) {
            if (!iterator.hasNext()) {
               try {
                  accountIndex = userGroup.getSavedAccountIndex(activity, category);
               } catch (Exception e) {
                  e.printStackTrace();
                  accountIndex = 0;
               }
               info = userDetails.get(accountIndex);
               break;
            }
            if (iterator.next().isSameAccount(info)) {
               accountIndex = index;
               break;
            }
            index++;
         }
      } else {
         accountIndex = 0;
         info = userDetails.get(0);
         userGroup.setSelectedDetail(category, info);
      }
      // With an empty product id the account is selected by branch and account number; otherwise
      // by its account key.
      if (productId.equals("")) {
         userGroup.selectAccountById(category, info.getBranchId(), info.getAccountNo());
      } else {
         userGroup.selectAccountByKey(category, info.getAccountKey());
      }
      return userGroup.getCurrentUser();
   }

   /**
    * accountKeys entries are split on "-" into branch and account; for example "1234-567890" gives
    * branch 1234 and account 567890. An entry without "-" makes parts[1] throw. The title, its tag
    * and its nickname color follow, the open chooser is closed, and afterAccountChanged reapplies
    * the odd-lot default.
    */
   protected void selectAccount(int index) {
      accountIndex = index;
      String[] parts = accountKeys[index].split("-");
      userGroup.selectAccountById(accountSlot, parts[0], parts[1]);
      userGroup.setSelectedDetail(accountSlot, userDetails.get(index));
      (userInfo = userGroup.getCurrentUser()).setDetail(userDetails.get(index));
      String key = accountKeys[accountIndex];
      String label = accountLabels[accountIndex];
      accountTitle.setText(label);
      accountTitle.setTag(key);
      if (accountInfo.isNicknameColorEnabled()) {
         accountTitle.setTextColor(Color.parseColor(NickNameHelper.getNickNameColor(activity,
               userDetails.get(index).getNickname(), userDetails.get(index).getNicknameColor())));
      }
      if (accountPicker != null) {
         accountPicker.dismiss();
      } else if (accountDialog != null) {
         accountDialog.dismiss();
      }
      afterAccountChanged();
   }

   /**
    * Listeners are keyed by this fragment's toString, so the old one is removed first and each
    * page holds at most one.
    */
   protected void registerDataCallback() {
      unregisterDataCallback();
      dataCallback = new DataCallback() {
         @Override
         public void onServerInfo(ServerInfo info) {
            BaseTrade.this.handleServerInfo(info);
         }
      };
      NetworkManager.getInstance().addListener(toString(), dataCallback);
   }

   /**
    * Calls onDestroy directly before navigating. Without a frame navigator and with an empty back
    * stack, the host is cast to IFunction and asked to go back, which throws ClassCastException
    * for any other host. Otherwise the back stack is popped.
    */
   public void closePage() {
      hideKeyboard();
      onDestroy();
      if (frameCallback != null) {
         frameCallback.goBack();
      } else if (getFragmentManager().getBackStackEntryCount() == 0) {
         Activity host = this.activity;
         ((IFunction) host).goBack(host);
      } else {
         getFragmentManager().popBackStack();
      }
   }

   // Inserts or replaces rows by time, newest first, keeping at most maxTickRows
   protected void mergeTicks(ArrayList<String[]> list) {
      STKItem item = stockItem;
      int column;
      // The time column is 1 for "ZZ" items outside markets 01 and 02, and 4 for everything else.
      if (item != null && item.type.equals("ZZ") && !stockItem.marketType.equals("01")
            && !stockItem.marketType.equals("02")) {
         column = 1;
      } else {
         column = 4;
      }
      if (!list.isEmpty()) {
         // Each incoming row goes in before the first stored row with an older time, replaces a
         // row with the same time, or is appended. Example: stored times 300 and 100, incoming
         // 200: the rows become 300, 200, 100, then the trim below leaves 300 and 200. A stored
         // time that fails to parse is logged and counts as 0; an incoming row that fails is
         // skipped.
         for (int i = list.size() - 1; i >= 0; i--) {
            try {
               String[] row = list.get(i);
               long time = Long.parseLong(row[column]);
               int j = 0;
               for (; j < tickData.rows.size(); j++) {
                  String[] existing = tickData.rows.get(j);
                  long existingTime;
                  try {
                     existingTime = Long.parseLong(existing[column]);
                  } catch (Exception e) {
                     StringBuilder builder = new StringBuilder();
                     for (String value : existing) {
                        builder.append(value);
                        builder.append(",");
                     }
                     ErrorLogger.log(e, "Data :" + builder.toString() + "" + stockItem.toLogString());
                     existingTime = 0L;
                  }
                  if (time > existingTime) {
                     tickData.rows.add(j, row);
                     break;
                  }
                  if (time == existingTime) {
                     tickData.rows.set(j, row);
                     break;
                  }
               }
               if (j == tickData.rows.size()) {
                  tickData.rows.add(row);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      if (tickData.rows.size() > maxTickRows) {
         for (int i = tickData.rows.size() - 1; i >= maxTickRows; i--) {
            tickData.rows.remove(i);
         }
      }
   }

   protected boolean interceptConfirm(View view, TradeInfo info) {
      return false;
   }

   /**
    * The flag keeps the keyboard watcher from being added twice to the same tree; onDestroyView
    * clears it so a new view can register again.
    */
   protected void registerLayoutListener() {
      if (layoutRegistered) {
         return;
      }
      orderView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
      layoutRegistered = true;
   }

   /**
    * Switches the window to adjust-pan if it is not already, and shows the confirm layout again.
    */
   protected void onKeyboardHidden() {
      if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
         activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      }
      orderView.findViewById(ViewIds.layout_comfirm).setVisibility(View.VISIBLE);
   }

   protected void onBackgroundClick() {
   }

   /**
    * Returns true for an empty price. A price that fails the first pattern check shows a toast and
    * clears the price input. One that passes but gets an error text from validateFormat shows that
    * text as an alert. Either failure returns false.
    */
   public boolean checkPrice(String price) {
      if (!TextUtils.isEmpty(price) && !price.contains("") && !price.contains("")
            && !price.contains("") && !price.contains("")) {
         boolean valid = price.matches("");
         if (!valid) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            priceInput.setText("");
         } else {
            String error = validateFormat(price);
            valid = TextUtils.isEmpty(error);
            if (!valid) {
               DialogUtil.createAlert(activity, error).show();
            }
         }
         return valid;
      }
      return true;
   }

   /**
    * The price and quantity +/- (RepeatButtonListener: increase, decrease, increaseVolume, decreaseVolume) hand on
    * to the page's steppers (onIncrement, onDecrement, onVolumeAdd, onVolumeDec), which the stock forms fill.
    */
   public void increase() {
      onIncrement();
   }

   public void onStockUpdate(STKItem item) {
   }

   public void increaseSecond() {
   }

   /**
    * Requests the stock's ticks from the server chosen for its code; the reply arrives in
    * tickCallback, which rewrites stockItem.ticks and calls onStockUpdate.
    */
   public void queryTicks() {
      PublishTelegram telegram = PublishTelegram.getInstance();
      String server = PublishTelegram.getInstance().getServerName(stockItem.code, true);
      RequestBuilder builder = RequestBuilder.getInstance();
      STKItem item = stockItem;
      telegram.send(server, builder.getTickUrl("GETTICK", item.marketType, item.code, -1, 2), tickCallback);
   }

   @Override
   public boolean onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      return false;
   }

   public void decrease() {
      onDecrement();
   }

   /**
    * Normally keeps the current account (userDetails at accountIndex, which must be in range).
    * When the orderFromAccount preference is set, or there are no details yet, the flag is cleared
    * and the account is loaded again from the user group for the page's category.
    */
   protected void refreshAccount() {
      List<UserDetailInfo> details = this.userDetails;
      UserDetailInfo info;
      if (details != null) {
         info = details.get(accountIndex);
      } else {
         info = null;
      }
      PreferenceStore store = new PreferenceStore(activity);
      store.openDefault();
      boolean fromAccount = store.getBoolean("orderFromAccount", false);
      if (info != null && !fromAccount) {
         userGroup.setCurrentDetail(info);
      } else {
         store.putBoolean("orderFromAccount", false);
         userInfo = loadUserInfo(needAccountSelect, getAccountCategory());
      }
   }

   public void decreaseSecond() {
   }

   /**
    * Detaches the floating best-five icons from the window manager; the fields keep their
    * references.
    */
   protected void removeFloatingViews() {
      if (windowManager != null) {
         if (bestFiveIcon != null) {
            windowManager.removeView(bestFiveIcon);
         }
         if (bestFiveIconAlt != null) {
            windowManager.removeView(bestFiveIconAlt);
         }
      }
   }

   @Override
   public void onAccountsChanged() {
      refreshAccount();
   }

   public void increaseVolume() {
      onVolumeAdd();
   }

   /**
    * Returns whether a callback was registered and has now been removed.
    */
   public boolean unregisterDataCallback() {
      if (dataCallback != null) {
         NetworkManager.getInstance().removeListener(toString());
         dataCallback = null;
         return true;
      }
      return false;
   }

   public void decreaseVolume() {
      onVolumeDec();
   }

   /**
    * An empty STKItem blanks the best-five view without hiding it.
    */
   public void clearBestFive() {
      if (bestFiveView != null) {
         bestFiveView.setItemData(new STKItem());
         bestFiveView.invalidate();
      }
   }

   /**
    * Does nothing when the account has no confirm delay. The button is looked up again and changed
    * on the UI thread, since the countdown and resetSendState may call this from other threads.
    */
   protected void setConfirmEnabled(final boolean enabled) {
      if (accountInfo.getConfirmDelay() == 0) {
         return;
      }
      confirmButton = (Button) orderView.findViewById(ViewIds.But_Confirm);
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (enabled) {
               BaseTrade.this.confirmButton.setBackground(BaseTrade.this.activity.getResources()
                     .getDrawable(OrderDrawableIds.btn_confirm_ok_v2, null));
               BaseTrade.this.confirmButton.setEnabled(true);
            } else {
               BaseTrade.this.confirmButton.setBackgroundColor(-10788508);
               BaseTrade.this.confirmButton.setEnabled(false);
            }
         }
      });
   }

   /**
    * Only accounts with the odd-lot option get the odd-lot mode reset to their default;
    * onAccountUpdated then runs in every case.
    */
   protected void afterAccountChanged() {
      if (accountInfo.hasOddLotOption()) {
         if (accountInfo.isOddLotDefault()) {
            setOddLot(Boolean.TRUE);
         } else {
            setOddLot(Boolean.FALSE);
         }
      }
      onAccountUpdated();
   }

   /**
    * Colors four characters starting three past the first marker, and one character at the second
    * marker's position plus 3 plus the length of the trade's highlight text. Flag 33 is
    * SPAN_EXCLUSIVE_EXCLUSIVE.
    */
   protected SpannableStringBuilder buildHighlight(String text) {
      int firstIndex = text.indexOf("");
      int secondIndex = text.indexOf("") + 3 + tradeInfo.getHighlightText().length();
      SpannableStringBuilder builder = new SpannableStringBuilder(text);
      ForegroundColorSpan firstSpan = new ForegroundColorSpan(Color.parseColor(""));
      ForegroundColorSpan secondSpan = new ForegroundColorSpan(Color.parseColor(""));
      builder.setSpan(firstSpan, firstIndex + 3, firstIndex + 7, 33);
      builder.setSpan(secondSpan, secondIndex, secondIndex + 1, 33);
      return builder;
   }

   /**
    * Hands the order result to the main thread as message 99, where resultHandler dismisses the
    * progress dialog and shows the text.
    */
   protected void sendResult(AccountsObject object) {
      resultHandler.sendMessage(resultHandler.obtainMessage(99, object));
   }

   /**
    * Passes when the device holds no certificate or the user has no certificate serial. Otherwise
    * both serials lose leading zeros and are upper-cased before comparing, so "00ab12" on the
    * device matches "AB12" for the user. A mismatch shows CA_STOP2 and returns false.
    */
   protected boolean checkCertificate() {
      if (CertificateChecker.hasCertificate(activity, productId, accountInfo.getCertificateType())) {
         UserInfo user = userGroup.getUser(0);
         if (!user.getCertificateSerial().equals("")) {
            String serial = CertificateChecker.getSerial(activity, productId, accountInfo.getCertificateType());
            String trimmed = TradeUtility.getInstance().trimLeading(serial, '0');
            Locale locale = Locale.US;
            String certificateSerial = trimmed.toUpperCase(locale);
            String userSerial = TradeUtility.getInstance().trimLeading(user.getCertificateSerial(), '0')
                  .toUpperCase(locale);
            if (productId.toUpperCase(locale).equals("SKIS")) {
               if (!userSerial.equals(certificateSerial)) {
                  showAlert(ACCInfo.getMessage("CA_STOP2"));
                  return false;
               }
               return true;
            }
            if (!userSerial.toUpperCase(locale).equals(certificateSerial)) {
               showAlert(ACCInfo.getMessage("CA_STOP2"));
               return false;
            }
         }
      }
      return true;
   }

   /**
    * With one account the title is not clickable and the multi-account icon is hidden. With
    * several, a tap shows the ListDialog (rebuilt on each tap) when one exists, else the
    * AccountPicker. Which one exists is decided by AppSettings.useListDialog at the end.
    * accountIndex must be in range of both keys and labels.
    */
   protected void setupAccountTitle() {
      String key = accountKeys[accountIndex].trim();
      String label = accountLabels[accountIndex].trim();
      View titleLayout = actionBarView.findViewById(ViewIds.order_layout_title);
      titleLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (BaseTrade.this.accountKeys.length > 1) {
               if (BaseTrade.this.accountDialog != null) {
                  ListDialog.Builder builder = new ListDialog.Builder(BaseTrade.this.activity);
                  if (ACCInfo.getInstance().isLargeListDialog()) {
                     builder.setLargeMode(true);
                  }
                  builder.setTitle("");
                  builder.setItems(BaseTrade.this.accountLabels, BaseTrade.this.itemClickListener);
                  BaseTrade.this.accountDialog = (ListDialog) builder.create();
                  BaseTrade.this.accountDialog.show();
               } else {
                  BaseTrade.this.accountPicker.show(view);
               }
            }
         }
      });
      View multiAccountIcon = actionBarView.findViewById(ViewIds.ic_multi_account);
      if (accountKeys.length == 1) {
         titleLayout.setBackgroundColor(Color.TRANSPARENT);
         titleLayout.setOnClickListener(null);
         if (multiAccountIcon != null) {
            multiAccountIcon.setVisibility(View.GONE);
         }
      } else if (multiAccountIcon != null) {
         multiAccountIcon.setVisibility(View.VISIBLE);
      }
      (accountTitle = (TextView) actionBarView.findViewById(ViewIds.tv_account_title)).setText(label);
      accountTitle.setTag(key);
      if (accountInfo.isNicknameColorEnabled()) {
         accountTitle.setTextColor(Color.parseColor(NickNameHelper.getNickNameColor(activity,
               userDetails.get(accountIndex).getNickname(), userDetails.get(accountIndex).getNicknameColor())));
      }
      AccountUtils.applyTextStyle(activity, accountTitle);
      if (AppSettings.useListDialog) {
         ListDialog.Builder builder = new ListDialog.Builder(activity);
         if (ACCInfo.getInstance().isLargeListDialog()) {
            builder.setLargeMode(true);
         }
         builder.setTitle("");
         builder.setItems(accountLabels, itemClickListener);
         accountDialog = (ListDialog) builder.create();
      } else {
         (accountPicker = new AccountPicker(activity, accountLabels.length)).setItems(accountLabels);
         accountPicker.setOnItemClickListener(itemClickListener);
      }
      afterAccountChanged();
   }

   /**
    * Confirm mode "1" sends at once and "2" always asks the trade password. Mode "3" asks only
    * while TradeAccount.needPasswordCheck is set, which a correct password clears in
    * showTradePasswordDialog. Any other mode does nothing.
    */
   protected void verifyAndSend() {
      if (tradeAccount.getConfirmMode().equals("1")) {
         sendOrder();
      } else if (tradeAccount.getConfirmMode().equals("2")) {
         showTradePasswordDialog();
      } else if (tradeAccount.getConfirmMode().equals("3")) {
         if (TradeAccount.needPasswordCheck) {
            showTradePasswordDialog();
         } else {
            sendOrder();
         }
      }
   }

   /**
    * The hint counts as off (allZero) when settings 4 and 5 both exist and are both "0", when only
    * one exists and is "0", or when neither exists. The popup is built and shown 100 ms later
    * through messageHandler only when the hint is on and not switched off by the user. An existing
    * popup is dismissed while allZero holds.
    */
   public void updateOrderHint() {
      if (!accountInfo.isOrderHintEnabled()) {
         return;
      }
      PreferenceStore store = new PreferenceStore(activity);
      store.openDefault();
      boolean hasKey = store.contains("show_order_hint");
      boolean allZero = true;
      boolean showHint;
      if (hasKey) {
         showHint = store.getBoolean("show_order_hint", true);
      } else {
         showHint = true;
      }
      String firstSetting = tradeAccount.getSetting(4);
      String secondSetting = tradeAccount.getSetting(5);
      if (tradeAccount.hasSetting(4) && tradeAccount.hasSetting(5)) {
         if (!firstSetting.equals("0") || !secondSetting.equals("0")) {
            allZero = false;
         }
      } else if (tradeAccount.hasSetting(4)) {
         allZero = firstSetting.equals("0");
      } else if (tradeAccount.hasSetting(5)) {
         allZero = secondSetting.equals("0");
      }
      PopupWindow popup = this.hintPopup;
      if (popup == null) {
         if (!allZero && showHint) {
            createHintPopup();
            if (this.hintPopup != null) {
               messageHandler.sendEmptyMessageDelayed(3, 100L);
            }
         }
      } else if (allZero) {
         if (allZero || !showHint) {
            popup.dismiss();
         }
      } else if (!popup.isShowing() && showHint) {
         messageHandler.sendEmptyMessageDelayed(3, 100L);
      }
   }

   /**
    * Categories below zero map to slot 0.
    */
   protected void initAccountSlot() {
      int category = getAccountCategory();
      accountSlot = category <= -1 ? 0 : category;
   }

   /**
    * True when the account's order settings ask to clear the price, or when the account has no
    * order settings and the product id is empty; && binds tighter than ||, so these are the two
    * cases.
    */
   public boolean shouldClearPrice() {
      return tradeAccount != null && tradeAccount.isClearPrice()
            || !accountInfo.hasOrderSettings() && productId.equals("");
   }

   /**
    * The popup must exist before the floating window is built, because addBestFiveIcon anchors the
    * popup to the new icon.
    */
   public void initBestFivePopup() {
      bestFivePopup = new TradePopup(activity);
      initFloatingWindow();
   }

   public boolean shouldClearVolume() {
      return tradeAccount != null && tradeAccount.isClearVolume()
            || !accountInfo.hasOrderSettings() && productId.equals("");
   }

   protected void setupButtons() {
      (confirmButton = (Button) orderView.findViewById(ViewIds.But_Confirm)).setOnClickListener(confirmClick);
      orderView.findViewById(ViewIds.But_Cancel).setOnClickListener(cancelClick);
   }

   protected void resetInput() {
   }

   protected void showAccount(View view) {
      showAccountInfo(view, tradeInfo);
   }

   protected void clearTicks() {
      priceAdapter.resetRows();
      priceAdapter.notifyDataSetChanged();
   }

   /**
    * Colors the account text from its fourth character to the end, red (-65536) or black
    * (-16777216) depending on the product id, so the text must have at least three characters.
    * Flag 34 is SPAN_EXCLUSIVE_INCLUSIVE.
    */
   protected void showAccountInfo(View view, TradeInfo info) {
      String text = "" + info.getAccountText();
      SpannableStringBuilder builder = new SpannableStringBuilder(text);
      builder.setSpan(ACCInfo.getInstance().getProductId().equals("") ? new ForegroundColorSpan(-65536)
            : new ForegroundColorSpan(-16777216), 3, text.length(), 34);
      int accountId = ViewIds.account;
      ((TextView) view.findViewById(accountId)).setText(builder);
      AccountUtils.applyTextStyle(activity, (TextView) view.findViewById(accountId));
   }

   protected void onTradeReady() {
   }

   /**
    * Clears the sent, replied and canceled flags. Once a countdown has started, the button is
    * re-enabled only when the countdown has finished and a stock is loaded. Without a countdown
    * the button is simply made enabled. Both changes run on the UI thread.
    */
   protected void resetSendState() {
      orderSent = false;
      orderReplied = false;
      orderCanceled = false;
      if (accountInfo.getConfirmDelay() != 0 && countdownStarted) {
         if (confirmReady) {
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  BaseTrade.this.setConfirmEnabled(BaseTrade.this.stockItem != null);
               }
            });
         }
      } else {
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if (!BaseTrade.this.confirmButton.isEnabled()) {
                  BaseTrade.this.confirmButton.setEnabled(true);
               }
            }
         });
      }
   }

   protected void onInputChanged() {
   }

   /**
    * The frame's navigator takes over going back in closePage.
    */
   public void setBackNavigator(NewOrderFrame.BackNavigator navigator) {
      frameCallback = navigator;
   }

   /**
    * Tapping the floating icon opens the best-five popup anchored at it; gravity 53 is TOP |
    * RIGHT, so the icon sits in the top right corner offset by windowParams.y.
    */
   @SuppressLint("RtlHardcoded")
   protected void addBestFiveIcon() {
      (bestFiveIcon = new ImageView(activity)).setImageResource(OrderDrawableIds.best_big);
      bestFivePopup.setAnchor(bestFiveIcon);
      bestFiveIcon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            BaseTrade.this.bestFivePopup.show(view);
         }
      });
      windowParams.gravity = 53;
      windowManager.addView(bestFiveIcon, windowParams);
   }

   /**
    * The icon's top offset is twice the action bar height plus the price row height minus 40 dp,
    * plus 2. Example: 100 px bar, 150 px price row and 40 dp = 120 px give 200 + 30 + 2 = 232 px.
    */
   protected void initFloatingWindow() {
      createFloatingWindow((int) (activity.getResources().getDimension(ResourceIds.actionbar_height) * 2.0F)
            + ((int) activity.getResources().getDimension(ResourceIds.Order_Stock_Price_Height)
            - DisplayUtil.dpToPx(activity, 40)) + 2);
   }

   public boolean hasExtraOptions() {
      return false;
   }

   /**
    * The price input is limited to 15 characters. A locked price is shown in white (-1) and
    * disabled. An open one is enabled with input type 12290: number class with the signed and
    * decimal flags.
    */
   protected void setPriceText(boolean locked, CharSequence text) {
      priceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
      if (locked) {
         priceInput.setText(text, TextView.BufferType.EDITABLE);
         priceInput.getEditableText().setSpan(new ForegroundColorSpan(-1), 0, text.length(), 33);
         priceInput.setEnabled(false);
      } else {
         priceInput.setText(text, TextView.BufferType.EDITABLE);
         priceInput.setEnabled(true);
         priceInput.setInputType(12290);
         priceInput.postInvalidate();
      }
   }

   protected void onAccountUpdated() {
   }

   protected void showStock() {
      showStockInfo(oddLotMode);
   }

   /**
    * Removes the push listener only if the network manager still holds it.
    */
   public void stopPush() {
      if (NetworkManager.getInstance().hasPushListener(pushListener)) {
         NetworkManager.getInstance().removePushListener(pushListener);
      }
   }

   /**
    * Shows the stock's code and name and decides which trade-type icon the page shows. The flags
    * come from the odd-lot field in odd-lot mode, else from the regular one, and are parsed as a
    * decimal long outside the try, so a non-numeric flag text throws.
    */
   protected void showStockInfo(boolean oddLot) {
      EditText input = itemIdInput = (EditText) orderView.findViewById(ViewIds.ET_ITEMID_INPUT);
      STKItem item = stockItem;
      if (item != null) {
         try {
            input.setText(item.code);
            stockNameText.setText(stockItem.name);
            final TextView calculateName = orderView.findViewById(ViewIds.tv_stock_name_for_calculate);
            calculateName.setText(stockItem.name);
            int nameStyle = AppSettings.nameStyle;
            // Name styles 2 and 4 use a scrolling name: a hidden copy measures the name's full
            // width and the scroll layout starts hidden until a layout pass shows the name is too
            // wide.
            if (nameStyle == 2 || nameStyle == 4) {
               stockNameText.setGravity(Gravity.CENTER);
               stockNameText.setVisibility(View.GONE);
               calculateName.setGravity(Gravity.CENTER);
               calculateName.setVisibility(View.INVISIBLE);
               final TextView firstName = orderView.findViewById(ViewIds.tv_item_name_animation1);
               firstName.setText(stockItem.name);
               firstName.setGravity(Gravity.LEFT);
               final TextView secondName = orderView.findViewById(ViewIds.tv_item_name_animation2);
               secondName.setText(stockItem.name);
               secondName.setGravity(Gravity.LEFT);
               (animationLayout = (LinearLayout) orderView.findViewById(ViewIds.item_name_animation_layout))
                     .setVisibility(View.GONE);
               // Scrolls the stock name when it is wider than its container
               firstName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                     // The listener removes itself at once, so the width check and animation setup
                     // run only on the first layout after each call.
                     firstName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                     if (calculateName.getWidth() > BaseTrade.this.orderView.findViewById(ViewIds.hsv_item_name).getWidth()) {
                        BaseTrade.this.animationLayout.setVisibility(View.VISIBLE);
                        secondName.setVisibility(View.VISIBLE);
                        BaseTrade.this.animationLayout.clearAnimation();
                        // The scroll distance is the layout's x minus the name's width minus 25.
                        // The duration grows with it: up to 30 px takes 1 s, up to 100 px 2 s, and
                        // beyond that (floor(distance/100) + 2) s, for example 250 px takes 4 s.
                        float distance = BaseTrade.this.animationLayout.getX() - calculateName.getWidth() - 25.0F;
                        Animation animation = new TranslateAnimation(0, BaseTrade.this.animationLayout.getX(), 0,
                              distance, 0, 0.0F, 0, 0.0F);
                        float abs = Math.abs(distance);
                        if (abs <= 30.0F) {
                           animation.setDuration(1000L);
                        } else if (abs > 30.0F && abs < 100.0F) {
                           animation.setDuration(2000L);
                        } else if (abs >= 100.0F) {
                           animation.setDuration(((int) Math.floor(abs / 100.0F) + 2) * 1000);
                        }
                        // animating is set in onAnimationStart and cleared in onAnimationEnd, so a
                        // new layout pass does not restart a scroll that is still running.
                        if (!BaseTrade.this.animating) {
                           BaseTrade.this.animationLayout.startAnimation(animation);
                           BaseTrade.this.animationLayout.getAnimation()
                                 .setAnimationListener(new Animation.AnimationListener() {
                              @Override
                              public void onAnimationEnd(Animation animation) {
                                 BaseTrade.this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                       BaseTrade.this.animationLayout.setOnTouchListener(null);
                                       secondName.setVisibility(View.GONE);
                                       BaseTrade.this.animating = false;
                                    }
                                 });
                              }

                              @Override
                              public void onAnimationRepeat(Animation animation) {
                              }

                              @Override
                              public void onAnimationStart(Animation animation) {
                                 BaseTrade.this.animating = true;
                              }
                           });
                           BaseTrade.this.animationLayout.setOnTouchListener(new View.OnTouchListener() {
                              @Override
                              public boolean onTouch(View view, MotionEvent event) {
                                 // Action 0 is ACTION_DOWN: a touch stops the scroll and hides the
                                 // second copy, and the listener consumes every touch on the
                                 // layout.
                                 if (event.getAction() == 0) {
                                    BaseTrade.this.animationLayout.clearAnimation();
                                    BaseTrade.this.activity.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                          secondName.setVisibility(View.GONE);
                                       }
                                    });
                                 }
                                 return true;
                              }
                           });
                        }
                     } else {
                        BaseTrade.this.animationLayout.setVisibility(View.GONE);
                        BaseTrade.this.stockNameText.setVisibility(View.VISIBLE);
                     }
                  }
               });
            }
            itemIdInput.setTag(stockItem.code);
         } catch (Exception e) {
            e.printStackTrace();
         }
         if (tradeTypeIcon != null) {
            tradeTypeIcon.setVisibility(View.GONE);
         }
         String flags;
         if (oddLot) {
            flags = stockItem.oddLotFlag;
         } else {
            flags = stockItem.tradeFlag;
         }
         // In odd-lot mode with odd-lot trading hidden by the app settings, both icons are hidden
         // and the no-trade view shown, whatever the flags hold.
         if (oddLot && !AppSettings.showOddLotTrade) {
            orderView.findViewById(ViewIds.binst).setVisibility(View.GONE);
            orderView.findViewById(ViewIds.bsinst).setVisibility(View.GONE);
            orderView.findViewById(ViewIds.nobuynosell).setVisibility(View.VISIBLE);
         } else if (flags != null && (Long.parseLong(flags) & 0x80L) > 0L) {
            if ((0x200L & Long.parseLong(flags)) > 0L) {
               if ((tradeTypeIcon = (ImageView) orderView.findViewById(ViewIds.bsinst)) != null) {
                  int identifier = activity.getResources()
                        .getIdentifier(activity.getPackageName() + ":drawable/" + accountInfo.getBuySellIconName(), null, null);
                  tradeTypeIcon.setImageResource(identifier);
               }
               if (accountInfo.isDayTradeHintEnabled() && dayTradeText != null) {
                  dayTradeShown = true;
                  if (((RadioGroup) orderView.findViewById(ViewIds.SO_SRG_TRADETYPE)).getCheckedRadioButtonId()
                        == ViewIds.RB_PayAll) {
                     showDayTradeHint(true, ACCInfo.getMessage("DAY_TRADE_BOTH"));
                  }
               }
            } else {
               if ((tradeTypeIcon = (ImageView) orderView.findViewById(ViewIds.binst)) != null) {
                  int identifier = activity.getResources()
                        .getIdentifier(activity.getPackageName() + ":drawable/" + accountInfo.getBuyIconName(), null, null);
                  tradeTypeIcon.setImageResource(identifier);
               }
               if (accountInfo.isDayTradeHintEnabled()) {
                  if (dayTradeText != null) {
                     dayTradeShown = true;
                     dayTradeText.setText(ACCInfo.getMessage("DAT_TRADE_ONLY_FIRST_BUY"));
                     if (((RadioGroup) orderView.findViewById(ViewIds.SO_SRG_TRADETYPE)).getCheckedRadioButtonId()
                           == ViewIds.RB_PayAll) {
                        showDayTradeHint(true, ACCInfo.getMessage("DAT_TRADE_ONLY_FIRST_BUY"));
                     }
                  }
               }
            }
            if (tradeTypeIcon != null) {
               tradeTypeIcon.setVisibility(View.VISIBLE);
            }
            int noBuyNoSell = ViewIds.nobuynosell;
            if (orderView.findViewById(noBuyNoSell) != null) {
               orderView.findViewById(noBuyNoSell).setVisibility(View.GONE);
            }
         } else {
            // Without bit 0x80 the icon is still chosen by bit 0x200 but hidden. The no-trade view
            // is shown only when the stock has no alert info; for example flags "0" hide the icon
            // and show that view.
            if (flags != null && (0x200L & Long.parseLong(flags)) > 0L) {
               if ((tradeTypeIcon = (ImageView) orderView.findViewById(ViewIds.bsinst)) != null) {
                  int identifier = activity.getResources()
                        .getIdentifier(activity.getPackageName() + ":drawable/" + accountInfo.getBuySellIconName(), null, null);
                  tradeTypeIcon.setImageResource(identifier);
               }
            } else if ((tradeTypeIcon = (ImageView) orderView.findViewById(ViewIds.binst)) != null) {
               int identifier = activity.getResources()
                     .getIdentifier(activity.getPackageName() + ":drawable/" + accountInfo.getBuyIconName(), null, null);
               tradeTypeIcon.setImageResource(identifier);
            }
            if (tradeTypeIcon != null) {
               tradeTypeIcon.setVisibility(View.GONE);
            }
            int noBuyNoSell = ViewIds.nobuynosell;
            if (orderView.findViewById(noBuyNoSell) != null && stockItem.alertInfo == null) {
               orderView.findViewById(noBuyNoSell).setVisibility(View.VISIBLE);
            }
         }
      }
      // Tapping the code input clears it so a new code can be typed.
      if (itemIdInput != null) {
         itemIdInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               BaseTrade.this.itemIdInput.setText("");
            }
         });
      }
   }

   /**
    * Marks the page as closing, so queued hint, alert and toast messages are dropped.
    * AccountsDetail.fromOrder is set only when the back stack entry below this page is named
    * ACCOUNTS_DETAIL, and it is touched only with two or more entries. Push updates stop before
    * the page closes.
    */
   public void onCancelClick() {
      closing = true;
      removeFloatingViews();
      FragmentManager fragmentManager = getFragmentManager();
      if (fragmentManager.getBackStackEntryCount() >= 2) {
         String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName();
         AccountsDetail.fromOrder = !TextUtils.isEmpty(name) && name.equals("ACCOUNTS_DETAIL");
      }
      stopPush();
      closePage();
   }

   /**
    * Anchor for the hint popup, used only while the login user has a special menu.
    */
   public void setMenuAnchor(TextView view) {
      menuAnchor = view;
   }

   public void onConfirmClick() {
   }

   /**
    * Fills the input with the last deal price. When that price is null, empty or "0", it uses the
    * previous close instead, unless the previous close is null.
    */
   protected void setDefaultPrice(EditText text, STKItem item) {
      if (item != null) {
         text.setText(item.deal);
         if (item.deal == null || item.deal.equals("") || item.deal.equals("0")) {
            if (item.yclose != null) {
               text.setText(item.yclose);
            }
         }
      }
   }

   @SuppressLint("InflateParams")
   protected void showCaPasswordDialog() {
      View content = LayoutInflater.from(activity).inflate(LayoutResources.order_tppwd, null);
      if (TPParameters.getInstance().getCaPasswordMode() == 1) {
         ((TextView) content.findViewById(ViewIds.TV_TPWD)).setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
         int passwordId = ViewIds.ET_TPWD;
         ((EditText) content.findViewById(passwordId)).setHint(ACCInfo.getMessage(""));
         if (!userInfo.getCaPassword().equals("")) {
            ((EditText) content.findViewById(passwordId)).setText(userInfo.getCaPassword());
            ((CheckBox) content.findViewById(ViewIds.CB_TPWD)).setChecked(true);
         }
      }
      final EditText passwordInput = content.findViewById(ViewIds.ET_TPWD);
      final CheckBox rememberBox = content.findViewById(ViewIds.CB_TPWD);
      DialogUtil.builder(activity).setTitle("").setView(content).setCancelable(false)
            .setPositiveButton(ACCInfo.getMessage(""), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            if (TPParameters.getInstance().getCaPasswordMode() != 0 && passwordInput.getText().length() <= 0) {
               ToastUtil.show(BaseTrade.this.activity, ACCInfo.getMessage("O_CAPWD_W"));
               BaseTrade.this.resetSendState();
            } else {
               String input = passwordInput.getText().toString();
               if (!input.equals(PasswordStore.getCaPassword(BaseTrade.this.activity, BaseTrade.this.productId,
                     BaseTrade.this.userInfo.getId()))) {
                  ToastUtil.show(BaseTrade.this.activity, ACCInfo.getMessage("O_CAPWD_W"));
                  BaseTrade.this.resetSendState();
                  return;
               }
               if (rememberBox != null && rememberBox.isChecked()) {
                  BaseTrade.this.userInfo.setCaPassword(passwordInput.getText().toString());
               }
               BaseTrade.this.sendOrder();
            }
         }
      }).setNegativeButton(messageProps.getProperty("BACK", ""), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            BaseTrade.this.resetSendState();
         }
      }).setOnKeyListener(new DialogInterface.OnKeyListener() {
         @Override
         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Key code 4 is KEYCODE_BACK; the send state is reset, and returning false leaves the
            // key to the dialog, which is not cancelable and so stays open.
            if (keyCode == 4) {
               BaseTrade.this.resetSendState();
            }
            return false;
         }
      }).show();
   }

   protected View createActionBarView(LayoutInflater inflater, ViewGroup group) {
      return inflater.inflate(LayoutResources.actionbar_trade_accounts, group, false);
   }

   /**
    * The tick list never scrolls, because its layout manager refuses vertical scrolling and the
    * adapter holds at most maxTickRows rows. With a stock loaded, the adapter gets it and the
    * stock's ticks go to updateTicks; otherwise the rows are reset.
    */
   protected void setupTickList() {
      priceRecycler = (RecyclerView) orderView.findViewById(ViewIds.PriceView);
      LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
         @Override
         public boolean canScrollVertically() {
            return false;
         }
      };
      priceRecycler.setLayoutManager(layoutManager);
      (priceAdapter = new PriceDetailAdapter(activity, tickData)).setRowLimit(maxTickRows);
      if (stockItem != null) {
         priceAdapter.setStkItem(stockItem);
         updateTicks(stockItem.ticks);
      } else {
         priceAdapter.resetRows();
      }
      priceRecycler.setAdapter(priceAdapter);
   }

   public void onMessageReceived(String message) {
   }

   /**
    * The first of the best buy prices when the list is non-empty, else the single buy price;
    * getSellPrice picks the same way.
    */
   protected String getBuyPrice(STKItem item) {
      String price = item.buy;
      String[] prices = item.buyPrices;
      return prices != null && prices.length > 0 ? prices[0] : price;
   }

   protected void savePreference(String value) {
      PreferenceStore store = new PreferenceStore(activity);
      store.open("", 0);
      store.putString("", value);
   }

   @SuppressLint("InflateParams")
   protected void showTradePasswordDialog() {
      final View content = LayoutInflater.from(activity).inflate(LayoutResources.order_tppwd, null, false);
      content.findViewById(ViewIds.CB_TPWD).setVisibility(View.GONE);
      TextView label = content.findViewById(ViewIds.TV_TPWD);
      label.setText(ACCInfo.getMessage("TRANSACTION_PWD_TEXT"));
      label.setTextColor(ContextCompat.getColor(activity, ColorResources.white));
      ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, -2);
      params.setMargins(0, 0, 10, 0);
      label.setLayoutParams(params);
      ((EditText) content.findViewById(ViewIds.ET_TPWD)).setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));
      if (accountInfo.isOrderPwShow) {
         CheckBox showBox = new CheckBox(activity);
         showBox.setTextColor(Color.WHITE);
         showBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
         showBox.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
         showBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
               int passwordId = ViewIds.ET_TPWD;
               int selectionStart = ((EditText) content.findViewById(passwordId)).getSelectionStart();
               if (checked) {
                  ((EditText) content.findViewById(passwordId)).setInputType(145);
               } else {
                  ((EditText) content.findViewById(passwordId)).setInputType(129);
               }
               ((EditText) content.findViewById(passwordId)).setSelection(selectionStart);
            }
         });
         ViewGroup boxLayout = new LinearLayout(activity);
         boxLayout.addView(showBox);
         ((LinearLayout) content.findViewById(ViewIds.order_tppwd)).addView(boxLayout);
      }
      TextView explanation = new TextView(activity);
      explanation.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
      explanation.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
      explanation.setTextColor(-256);
      explanation.setGravity(Gravity.CENTER);
      int layoutId = ViewIds.order_tppwd;
      ((LinearLayout) content.findViewById(layoutId)).addView(explanation);
      ((LinearLayout) content.findViewById(layoutId)).setPadding(10, 10, 10, 10);
      final String key = NickNameHelper.buildAccountKey("", userInfo.getId());
      TextView title = new TextView(activity);
      title.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
      title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
      title.setGravity(Gravity.CENTER);
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setCustomTitle(title);
      builder.setView(content);
      builder.setPositiveButton(ACCInfo.getMessage(""), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            EditText text = content.findViewById(ViewIds.ET_TPWD);
            CompoundButton button = (CheckBox) content.findViewById(ViewIds.CB_TPWD);
            if (text != null) {
               BaseTrade.this.tradeInfo.setTradePassword(text.getText().toString().trim());
            }
            // With a non-zero save mode the entered password is saved under the account key when
            // the box is checked, and removed otherwise.
            if (TPParameters.getInstance().getPasswordSaveMode() != 0 && text != null) {
               if (button != null && button.isChecked()) {
                  PasswordStore.save(BaseTrade.this.activity, key, text.getText().toString().getBytes());
               } else {
                  PasswordStore.remove(BaseTrade.this.activity, key);
               }
            }
            if (BaseTrade.this.userInfo.getTradePassword().equals("")) {
               BaseTrade.this.showToast(ACCInfo.getMessage(""));
               BaseTrade.this.showTradePasswordDialog();
            } else if (text != null && !BaseTrade.this.userInfo.getTradePassword().equals(text.getText().toString().trim())) {
               BaseTrade.this.showToast("");
               BaseTrade.this.showTradePasswordDialog();
            } else if (text != null && BaseTrade.this.userInfo.getTradePassword().equals(text.getText().toString().trim())) {
               if (TradeAccount.needPasswordCheck && BaseTrade.this.tradeAccount.getConfirmMode().equals("3")) {
                  TradeAccount.needPasswordCheck = false;
               }
               BaseTrade.this.sendOrder();
            }
         }
      });
      builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            BaseTrade.this.resetSendState();
         }
      });
      builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
         @Override
         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == 4) {
               BaseTrade.this.resetSendState();
            }
            return false;
         }
      });
      builder.show();
   }

   /**
    * A non-null getOrderType always wins. Otherwise the checks run in order stock, futures,
    * options, then sub-brokerage kinds and overseas futures, each by page class or market type. A
    * futures page showing a stock market type thus comes out Stock. Fund is never derived. Nothing
    * matching leaves null, which makes validateFormat's switch throw.
    */
   public PageOrderType getPageOrderType() {
      String marketType = getMarketType();
      PageOrderType type = getOrderType();
      if (type == null) {
         if (!(this instanceof StockOrder) && !StockFilter.isStock(marketType)) {
            if (!(this instanceof FuturesOrder) && !StockFilter.isFutures(marketType)) {
               if (!(this instanceof OptionsOrder) && !StockFilter.isOptions(marketType)) {
                  if (this instanceof SubBrokerageOrder) {
                     type = PageOrderType.SubBrokerage;
                  } else if (StockFilter.isUsStock(marketType)) {
                     type = PageOrderType.SubBrokerage;
                  } else if (StockFilter.isHkStock(marketType)) {
                     type = PageOrderType.SubBrokerage;
                  } else if (StockFilter.isChinaStock(marketType)) {
                     type = PageOrderType.SubBrokerage;
                  } else if (this instanceof OverseasFuturesOrder || StockFilter.isOverseasFutures(marketType)) {
                     type = PageOrderType.OverSeasFutures;
                  }
               } else {
                  type = PageOrderType.Options;
               }
            } else {
               type = PageOrderType.Futures;
            }
         } else {
            type = PageOrderType.Stock;
         }
      }
      return type;
   }

   protected void updateTicks(ArrayList<String[]> list) {
   }

   /** The order pages take no commands from the host's menus. */
   @Override
   public void handleCommand(String command) {
   }

   /** Hooks of the order pages, called by the pages themselves; each page does its own part. */
   protected void resetConfirmState() {
   }

   protected void onLayoutReady() {
   }

   protected void releaseTick() {
   }

   protected void initWidgetWindow() {
   }

   /** The price slider of the form (priceSeekBar), in a panel under the form's rows. */
   protected void createPricePanel() {
      tradePanel = new TradePanel(activity);
      priceSeekBar = new PriceSeekBar(activity);
      tradePanel.addView(priceSeekBar);
      if (orderView instanceof ViewGroup) {
         ((ViewGroup) orderView).addView(tradePanel);
      }
   }

   protected void bindConfirmButtons() {
   }

   protected void onShow() {
   }

   /** The form's tick list (setupTickList), on a form that has one. */
   protected void initPriceList() {
      if (orderView.findViewById(ViewIds.PriceView) != null) {
         setupTickList();
      }
   }

   /** The best five of the page's stock, on the pages that show it (showBestFive). */
   protected void updateBestFive() {
      showBestFive();
   }

   protected void refreshOrder() {
   }

   protected void onStockIdEntered(String input) {
   }

   /** Fills the order inputs from order data (null: the page keeps its own inputs); the pages that take data override it. */
   protected void onAccountKeys(String[] keys) {
   }

   /** Order data forwarded by a query tab as one text, its values separated by commas. */
   public void applyOrderData(String data) {
      // The limit -1 keeps trailing empty values: "A,,B," gives four entries, A, empty, B, empty,
      // so positions stay fixed.
      onAccountKeys(data.split(",", -1));
   }

   public void setOrderMenuView(TextView view) {
      orderMenuView = view;
   }

   /**
    * Reads ACCOUNTS.css with the platform's default charset; a missing file gives an empty string.
    */
   protected String loadAccountsCss() {
      byte[] bs = ConfigLoader.readFile(activity, "ACCOUNTS.css");
      return bs != null ? new String(bs) : "";
   }

   /**
    * Only the html tag is opened here while both body and html are closed, so head must end with
    * the opening body tag.
    */
   protected String wrapHtml(String head, String body) {
      String html = "<html>" + head;
      html = html + body;
      return html + "</body></html>";
   }

   protected void onItemsLoaded(String[] items) {
   }

   @Override
   public void onNotice(String text) {
   }

   public void sendOrder() {
   }

   public String getMarketType() {
      return stockItem != null ? stockItem.marketType : "";
   }

   protected ArrayAdapter<String> createAdapter(String[] items) {
      ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, LayoutResources.spinner_style_text, items);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      return adapter;
   }

   public void onPriceChanged() {
   }

   protected ArrayAdapter<Object> createObjectAdapter(Object[] items) {
      ArrayAdapter<Object> adapter = new ArrayAdapter<>(activity, LayoutResources.spinner_style_text, items);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      return adapter;
   }

   protected void setOddLot(Boolean oddLot) {
   }

   /** A new stock (or a switch between odd-lot and whole-lot quotes): the tick list starts empty, in the mode's unit. */
   protected void resetPriceAdapter() {
      if (priceAdapter != null) {
         priceAdapter.setStockFlag(oddLotMode);
      }
      clearTicks();
   }

   /** The order menu's settings are read again (as closing the menu does). */
   protected void refreshMenu() {
      tradeAccount = new TradeAccount(activity, productId);
   }

   /** Shows or hides the loan hint row; an empty text keeps the row's text. */
   protected void setLoanVisible(boolean visible, String text) {
      View loan = rootView == null ? null : rootView.findViewById(ViewIds.TV_Loan);
      if (loan instanceof TextView) {
         if (!TextUtils.isEmpty(text)) {
            ((TextView) loan).setText(text);
         }
         loan.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
   }

   /** A page that only shows the order form and sends no order; none here. */
   protected boolean isExtraPage() {
      return false;
   }

   /** Orders go without asking the trade password again (the password was checked for this session). */
   protected boolean isSkipPassword() {
      return !TradeAccount.needPasswordCheck;
   }

   /** An order that needs a certificate the device lacks, and no certificate application to go to: the app ends. */
   protected void showExitDialog() {
      new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
            .setMessage(ACCInfo.getMessage("CA_NOT_FOUND")).setCancelable(false)
            .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  tpLibAdapter.exitApp();
               }
            }).show();
   }

   /**
    * Same stepping as changePriceByTick with allowZero false.
    */
   public String changePrice(String price, int direction, String category) {
      return changePriceByTick(price, direction, category, false);
   }

   protected ArrayAdapter<String> createWhiteAdapter(String[] items) {
      ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, LayoutResources.spinner_textview_white, items);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      return adapter;
   }

   /**
    * In save mode 1, remember mode 0 removes the remember box, and remember mode 1 fills the input
    * from the stored bytes and checks the box. OK with a non-empty entry stores it in tradeInfo,
    * saves or removes it by the box, and sends the order. An empty entry shows a toast and resets
    * the send state.
    */
   @SuppressLint("InflateParams")
   protected void showPasswordDialog() {
      final View content = LayoutInflater.from(activity).inflate(LayoutResources.order_tppwd, null);
      final String key = tradeUtility.buildKey("", userInfo.getId());
      if (tpParameters.getPasswordSaveMode() == 1) {
         if (tpParameters.getPasswordRememberMode() == 0) {
            View rememberBox = (CheckBox) content.findViewById(ViewIds.CB_TPWD);
            ((ViewGroup) rememberBox.getParent()).removeView(rememberBox);
         } else if (tpParameters.getPasswordRememberMode() == 1) {
            byte[] bs = PasswordStore.load(activity, key);
            if (bs != null) {
               ((EditText) content.findViewById(ViewIds.ET_TPWD)).setText(ConfigLoader.decode(bs));
               ((CheckBox) content.findViewById(ViewIds.CB_TPWD)).setChecked(true);
            }
         }
      }
      DialogUtil.builder(activity).setTitle("").setView(content).setCancelable(false)
            .setPositiveButton(ACCInfo.getMessage(""), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            EditText text = content.findViewById(ViewIds.ET_TPWD);
            CompoundButton button = (CheckBox) content.findViewById(ViewIds.CB_TPWD);
            if (text != null && !TextUtils.isEmpty(text.getText())) {
               BaseTrade.this.tradeInfo.setTradePassword(text.getText().toString().trim());
               if (TPParameters.getInstance().getPasswordSaveMode() != 0) {
                  if (button != null && button.isChecked()) {
                     PasswordStore.save(BaseTrade.this.activity, key, text.getText().toString().getBytes());
                  } else {
                     PasswordStore.remove(BaseTrade.this.activity, key);
                  }
               }
               BaseTrade.this.sendOrder();
               return;
            }
            ToastUtil.show(BaseTrade.this.activity, "");
            BaseTrade.this.resetSendState();
         }
      }).setNegativeButton(messageProps.getProperty("BACK", ""), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            BaseTrade.this.resetSendState();
         }
      }).setOnKeyListener(new DialogInterface.OnKeyListener() {
         @Override
         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == 4) {
               BaseTrade.this.resetSendState();
            }
            return false;
         }
      }).create().show();
   }

   /**
    * Returns the price unchanged when no stock is loaded, the price is empty, or it is above the
    * highest band. A price in no band takes the highest band when stepping up or with no
    * direction, and the lowest when stepping down.
    */
   public String changePriceByTick(String price, int direction, String category, boolean allowZero) {
      if (stockItem != null && !TextUtils.isEmpty(price)) {
         TickInfo info;
         if (price.matches("")) {
            info = TickInfoUtil.getInstance().getLowest(stockItem.marketType, category);
         } else {
            if (isAboveMax(price, category)) {
               return price;
            }
            info = TickInfoUtil.getInstance().find(stockItem.marketType, category, price);
         }
         BigDecimal value;
         BigDecimal tick;
         if (info == null) {
            int currentDirection = priceDirection;
            if (currentDirection == 1) {
               info = TickInfoUtil.getInstance().getHighest(stockItem.marketType, category);
            } else if (currentDirection == 2) {
               info = TickInfoUtil.getInstance().getLowest(stockItem.marketType, category);
            } else {
               info = TickInfoUtil.getInstance().getHighest(stockItem.marketType, category);
            }
            value = new BigDecimal(price);
            tick = new BigDecimal(info.tick);
         } else {
            value = new BigDecimal(price);
            tick = new BigDecimal(info.tick);
         }
         // A price off the tick grid is first cut down to it. Example: tick 0.05, price 10.03,
         // remainder 0.03, cut price 10.00. Stepping up then gives 10.05, while stepping down
         // returns 10.00 itself, since the cut already moved the price down.
         BigDecimal remainder = value.remainder(tick);
         String result;
         if (remainder.stripTrailingZeros().toString().matches("")) {
            result = nextTickPrice(info, price, direction, category, allowZero);
         } else {
            String aligned = value.subtract(remainder).stripTrailingZeros().toPlainString();
            result = direction == 1 ? nextTickPrice(info, aligned, direction, category, allowZero) : aligned;
         }
         return result;
      }
      return price;
   }

   /**
    * Sizes are set on each call, and the view is bound to the page's stock in the current odd-lot
    * mode before it redraws.
    */
   public void showBestFive() {
      if (bestFiveView != null) {
         bestFiveView.setVisibility(View.VISIBLE);
         bestFiveView.setIsOrderPage(true);
         bestFiveView.setStockItem(stockItem, oddLotMode);
         bestFiveView.setVirtual(false);
         bestFiveView.setTextSize(DisplayUtil.getTextSize(activity, 20));
         bestFiveView.setTopTextSize(DisplayUtil.getTextSize(activity, 18));
         bestFiveView.setTopHeight(DisplayUtil.getTextSize(activity, 20));
         bestFiveView.invalidate();
      }
   }

   /**
    * The loan row and the day-trade text show and hide together; the text is replaced only when
    * showing a non-empty text, so hiding keeps the old text.
    */
   protected void showDayTradeHint(boolean show, String text) {
      View loanLayout = (LinearLayout) orderView.findViewById(ViewIds.so_layout_loan);
      dayTradeText = (TextView) orderView.findViewById(ViewIds.TV_DATTRADE);
      if (show) {
         loanLayout.setVisibility(View.VISIBLE);
         dayTradeText.setVisibility(View.VISIBLE);
      } else {
         loanLayout.setVisibility(View.GONE);
         dayTradeText.setVisibility(View.GONE);
      }
      if (show && !text.equals("")) {
         dayTradeText.setText(text);
      }
   }

   /**
    * With the active-back option, a host that is a LoginBridge and a visible account view, that
    * view's top padding is the action bar height plus 10 when the confirm layout is visible (8 is
    * GONE), else 0.
    */
   @Override
   public void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      if (accountInfo.isActiveBackNew) {
         Activity host = this.activity;
         if (host instanceof LoginBridge) {
            LayoutController controller = ((LoginBridge) host).createAccountView(host);
            if (controller.isShowing()) {
               View confirmLayout = (LinearLayout) orderView.findViewById(ViewIds.layout_comfirm);
               controller.setPadding(-1, confirmLayout != null && confirmLayout.getVisibility() != 8
                     ? getResources().getDimensionPixelSize(ResourceIds.actionbar_height) + 10 : 0, -1, -1);
            }
         }
      }
   }

   /**
    * activity is set inside the first statement because every later call needs it. Restored state
    * brings back the adapter's state, strategy info and the account index. tradeAccount is always
    * created, and useTradeAccount is true only for accounts with order settings.
    */
   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      preferences = TradeUtility.getPreferences(activity = getActivity());
      configProps = ConfigLoader.loadConfig(activity);
      messageProps = ConfigLoader.loadMessages(activity);
      brokerProps = ConfigLoader.loadBrokerSettings(activity);
      uiProps = ConfigLoader.loadLayoutSettings(activity);
      tpParameters = TPParameters.getInstance();
      userGroup = UserGroup.getInstance();
      tradeUtility = TradeUtility.getInstance();
      tpLibAdapter = TPLibAdapter.getInstance(activity);
      productId = (accountInfo = ACCInfo.getInstance()).getProductId();
      initAccountSlot();
      // A host that is not an IFunction leaves function null, but onCreateView calls it without a
      // check, so the host must implement IFunction.
      try {
         (function = (IFunction) activity).setBottomMenuVisible(false);
      } catch (ClassCastException e) {
         function = null;
      }
      if (bundle != null) {
         tpLibAdapter.restore(activity);
         StrategyInfo.getInstance().restore(bundle.getBundle("StrategyInfo"));
         accountIndex = bundle.getInt("ACCOUNT_INDEX", 0);
      }
      if (accountInfo.hasOrderSettings()) {
         useTradeAccount = true;
         tradeAccount = new TradeAccount(activity, productId);
      }
      // The pages read the account's order settings (tradeAccount) whether or not they apply them (useTradeAccount).
      if (tradeAccount == null) {
         tradeAccount = new TradeAccount(activity, productId);
      }
      stockItem = null;
      registerDataCallback();
      tickData = new TickData();
      maxTickRows = 2;
   }

   /**
    * refreshAccount runs first and needs the user group loaded in onCreate. orderView, rootView
    * and contentView all name the same view from createOrderView, and createPricePanel adds the
    * price slider panel to it.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      refreshAccount();
      closing = false;
      function.setBottomMenuVisible(false);
      (actionBar = obtainActionBar()).setDisplayShowCustomEnabled(true);
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setBackgroundDrawable(null);
      View view = actionBarView = createActionBarView(inflater, group);
      if (!hideActionBar) {
         actionBar.setCustomView(view);
         actionBar.show();
      }
      orderView = rootView = contentView = createOrderView(inflater, group);
      createPricePanel();
      viewDestroyed = false;
      return contentView;
   }

   /**
    * closePage and onKeyDown also call this directly, so it may run more than once for one page.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      if (bestFiveView != null) {
         bestFiveView.setIsOrderPage(false);
      }
   }

   /**
    * Undoes what the view registered: the stock subscription, the push listener, the data
    * callback, the hint popup and the keyboard watcher. Clearing layoutRegistered lets the next
    * view register again.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      viewDestroyed = true;
      if (!TextUtils.isEmpty(subscriptionKey)) {
         PublishTelegram.getInstance().unsubscribe(subscriptionKey);
         subscriptionKey = null;
      }
      if (NetworkManager.getInstance().hasPushListener(pushListener)) {
         NetworkManager.getInstance().removePushListener(pushListener);
      }
      unregisterDataCallback();
      if (hintPopup != null && hintPopup.isShowing()) {
         hintPopup.dismiss();
      }
      if (orderView != null) {
         orderView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
      }
      layoutRegistered = false;
   }

   /**
    * Only the props and the countdown timer are dropped here; the dialogs that read messageProps
    * must not open after detach.
    */
   @Override
   public void onDetach() {
      detached = true;
      super.onDetach();
      messageProps = null;
      configProps = null;
      if (countdownTimer != null) {
         countdownTimer.cancel();
      }
   }

   /**
    * Only key code 4 (back) is handled, as onCancelClick does, without closePage. Returning false
    * leaves the key to the host, which does the navigation.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == 4) {
         ACCInfo.getInstance().setPendingPage("");
         FragmentManager fragmentManager = getFragmentManager();
         if (fragmentManager != null && fragmentManager.getBackStackEntryCount() >= 2) {
            String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2)
                  .getName();
            AccountsDetail.fromOrder = !TextUtils.isEmpty(name) && name.equals("ACCOUNTS_DETAIL");
         }
         onDestroy();
         removeFloatingViews();
      }
      return false;
   }

   /**
    * Stores the strategy info and the account index under the keys onCreate reads on restore.
    */
   @Override
   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      bundle.putBundle("StrategyInfo", StrategyInfo.getInstance().save());
      bundle.putInt("ACCOUNT_INDEX", accountIndex);
   }

   @Override
   public void onStart() {
      super.onStart();
      viewDestroyed = false;
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   /**
    * Returns null when the price is empty, when the page type has no pattern (Fund), or when the
    * price matches. Otherwise it returns the type's format error text. Overseas futures use the
    * fractional pattern when the stock's tick type is fractional, else the decimal one.
    */
   public String validateFormat(String price) {
      if (TextUtils.isEmpty(price)) {
         return null;
      }
      PageOrderType type = getPageOrderType();
      String pattern;
      String error;
      switch (type) {
         case Stock:
            pattern = ErrorPatterns.stockPattern;
            error = com.drateto.securities.object.Message.getInstance().get("STOCK_P_FORMAT_ERROR");
            break;
         case Futures:
         case Options:
         case FuturesOptions:
            pattern = ErrorPatterns.futuresPattern;
            error = com.drateto.securities.object.Message.getInstance().get("FO_P_FORMAT_ERROR");
            break;
         case SubBrokerage:
            pattern = ErrorPatterns.usPattern;
            error = com.drateto.securities.object.Message.getInstance().get("US_P_FORMAT_ERROR");
            break;
         case OverSeasFutures:
            if (TradeUtility.isFractionalPrice(stockItem.tickType)) {
               pattern = ErrorPatterns.osfPattern2;
               error = com.drateto.securities.object.Message.getInstance().get("OSF_P_FORMAT_ERROR2");
               break;
            }
            pattern = ErrorPatterns.osfPattern1;
            error = com.drateto.securities.object.Message.getInstance().get("OSF_P_FORMAT_ERROR1");
            break;
         default:
            pattern = null;
            error = null;
            break;
      }
      if (!TextUtils.isEmpty(pattern) && !price.matches(pattern)) {
         return error;
      }
      return null;
   }

   /**
    * Goes through messageHandler (what 1), so it may be called from any thread and does nothing
    * while the page is closing.
    */
   protected void showAlert(String text) {
      messageHandler.sendMessage(messageHandler.obtainMessage(1, text));
   }

   protected String getSellPrice(STKItem item) {
      String price = item.sell;
      String[] prices = item.sellPrices;
      return prices != null && prices.length > 0 ? prices[0] : price;
   }

   /**
    * The first dialog tells the user the certificate is missing. Its positive button opens a
    * download dialog only when the account allows downloads, and that dialog's button starts the
    * download with the user id, trade password and product id.
    */
   public void showCertificateMissing() {
      (notifyDialog = DialogUtil.createDialog(activity, -999, ACCInfo.getMessage("MSG_NOTIFICATION"),
            ACCInfo.getMessage("CA_NOT_EXIT"), ACCInfo.getMessage(""), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            if (BaseTrade.this.accountInfo.canDownloadCertificate()) {
               String message = ACCInfo.getMessage("");
               DialogUtil.createDialog(BaseTrade.this.activity, -999, "\u4e0b\u8f09\u884c\u52d5\u6191\u8b49\u8a0a\u606f",
                     message, ACCInfo.getMessage(""), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     BaseTrade.this.tpLibAdapter.loginHelper.downloadCertificate(BaseTrade.this.userInfo.getId(),
                           BaseTrade.this.userInfo.getTradePassword(), BaseTrade.this.productId);
                  }
               }, true).show();
            }
         }
      }, true)).show();
   }

   /**
    * The bar is cached after the first lookup. A host that is not an AppCompatActivity, or one
    * without a support action bar, makes the lookup or hideTitle throw, and the result stays null.
    */
   protected ActionBar obtainActionBar() {
      if (actionBar == null) {
         try {
            hideTitle(actionBar = ((AppCompatActivity) activity).getSupportActionBar());
         } catch (Exception e) {
            actionBar = null;
         }
      }
      return actionBar;
   }

   /** The order's estimated amount follows the price and quantity (the estimate pages); nothing to compute here. */
   protected void recalculateEstimate() {
   }

   /** The progress dialog with a text (showProgress), as the estimate pages name it. */
   protected void sendProgressMessage(String text) {
      showProgress(text);
   }

   /**
    * Sends what 0 with the text to progressHandler, which creates the dialog on first use; the
    * text must be non-null.
    */
   public void showProgress(String text) {
      Message message = new Message();
      message.obj = text;
      message.what = 0;
      progressHandler.sendMessage(message);
   }

   /**
    * kind 0 builds new-order data, 1 cancel, 2 change and 3 query data; any other kind, or a
    * builder that throws, returns an empty string, and a throw also shows its message as an alert.
    * The product id is passed for two of the builder's parameters.
    */
   protected String buildRawData(int kind, Hashtable<String, String> hashtable) {
      Hashtable<String, String> params = OrderParams.build(activity, hashtable, tradeInfo, userInfo, productId,
            productId, AppSettings.getVersion(), AppSettings.getDeviceId(), AppConfig.platform,
            ConfigLoader.getNetworkInfo());
      String rawData = "";
      try {
         if (kind == 0) {
            rawData = TPParameters.getInstance().buildOrderData(params);
         } else if (kind == 1) {
            rawData = TPParameters.getInstance().buildCancelData(params);
         } else if (kind == 2) {
            rawData = TPParameters.getInstance().buildChangeData(params);
         } else if (kind == 3) {
            rawData = TPParameters.getInstance().buildQueryData(params);
         }
      } catch (Exception e) {
         showAlert(e.getMessage());
         e.printStackTrace();
      }
      Logger.log("rawData =" + rawData);
      return rawData;
   }

   /**
    * Goes through messageHandler (what 2), like showAlert.
    */
   protected void showToast(String text) {
      messageHandler.sendMessage(messageHandler.obtainMessage(2, text));
   }

   /**
    * Markets 01 and 02 are limited when either the up or the down limit price is not "0". Markets
    * 03 and 04 are always limited; 06 and all others never are. A null item or an empty market
    * type gives false.
    */
   protected boolean hasPriceLimit(STKItem item) {
      if (item != null && !TextUtils.isEmpty(item.marketType)) {
         if (!item.marketType.equals("01") && !item.marketType.equals("02")) {
            if (item.marketType.equals("06")) {
               return false;
            }
            return item.marketType.equals("03") || item.marketType.equals("04");
         }
         String up = item.upPrice;
         String down = item.downPrice;
         return !up.equals("0") || !down.equals("0");
      }
      return false;
   }

   /**
    * Does nothing when the account has no confirm delay. Otherwise it records that a countdown
    * ran, which changes resetSendState, and posts the start message to the main-thread handler.
    */
   protected void startCountdown() {
      if (accountInfo.getConfirmDelay() == 0) {
         return;
      }
      countdownStarted = true;
      countdownControlHandler.sendEmptyMessage(5);
   }

   /**
    * Hides the keyboard only when some view has focus, using that view's window token.
    */
   public void hideKeyboard() {
      if (activity.getCurrentFocus() != null) {
         ((InputMethodManager) activity.getSystemService("input_method"))
               .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
      }
   }

   public void dismissProgress() {
      progressHandler.sendEmptyMessage(1);
   }

   @Override
   public void onTelegram(TelegramResponse response) {
      refreshAccount();
   }

   /**
    * The icon window is TYPE_PHONE (2002) with format 1 (RGBA_8888). Flags 40 are
    * FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL, so keys and touches outside the 40 dp square still
    * reach the page. addBestFiveIcon reads windowParams and windowManager, so both are set first.
    */
   protected void createFloatingWindow(int top) {
      windowManager = (WindowManager) activity.getApplicationContext().getSystemService("window");
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      windowParams = params;
      params.type = 2002;
      params.format = 1;
      params.flags = 40;
      params.x = 0;
      params.y = top;
      int size = DisplayUtil.dpToPx(activity, 40);
      windowParams.width = size;
      windowParams.height = size;
      addBestFiveIcon();
   }

   /**
    * Example: null, "", "0" and "-" all show as "--"; any other text is returned as is.
    */
   protected String formatEmpty(String value) {
      return value == null || value.length() == 0 || value.equals("0") || value.equals("-") ? "--" : value;
   }

   /** Binds the page's common views (setupViews); pages call it once their layout is inflated. */
   protected void bindViews() {
      setupViews();
   }

   /**
    * Order matters: the account title sets up account state and calls afterAccountChanged before
    * showStock reads the odd-lot mode. setupButtons stores confirmButton, which the countdown and
    * resetSendState use, and the keyboard watcher comes last.
    */
   public void setupViews() {
      orderView.setBackgroundColor(getResources().getColor(pageBackgroundNone));
      ((ImageView) actionBarView.findViewById(ViewIds.iv_order_back)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ACCInfo.getInstance().setPendingPage("");
            BaseTrade.this.closing = true;
            if (BaseTrade.this.windowManager != null) {
               // The back button removes bestFiveIcon whenever a window manager exists, so the
               // icon must have been added whenever createFloatingWindow ran.
               BaseTrade.this.windowManager.removeView(BaseTrade.this.bestFiveIcon);
               if (BaseTrade.this.bestFiveIconAlt != null) {
                  BaseTrade.this.windowManager.removeView(BaseTrade.this.bestFiveIconAlt);
               }
            }
            FragmentManager fragmentManager = BaseTrade.this.getFragmentManager();
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() >= 2) {
               String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2)
                     .getName();
               AccountsDetail.fromOrder = !TextUtils.isEmpty(name) && name.equals("ACCOUNTS_DETAIL");
            }
            BaseTrade.this.stopPush();
            BaseTrade.this.closePage();
         }
      });
      View menuButton = actionBarView.findViewById(ViewIds.iv_order_menu);
      // The order menu button's visibility depends on the FORCE_DISABLE_ORDERBOX property,
      // isMenuEnabled and the account's order settings or product id. Only one menu is open at a
      // time. Closing it rebuilds tradeAccount so changed order settings take effect.
      if (configProps.getProperty("FORCE_DISABLE_ORDERBOX", "").equals("")) {
         menuButton.setVisibility(View.GONE);
      } else if (isMenuEnabled() && (accountInfo.hasOrderSettings() || !productId.equals(""))) {
         menuButton.setVisibility(View.VISIBLE);
         menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (BaseTrade.this.optionMenu != null && BaseTrade.this.optionMenu.isShowing()) {
                  return;
               }
               ConfigLoader.hideSoftInput(BaseTrade.this.activity);
               BaseTrade.this.optionMenu = new OptionMenu(BaseTrade.this.activity);
               BaseTrade.this.optionMenu.setOrderMode(true);
               BaseTrade.this.optionMenu.show(BaseTrade.this.orderView);
               BaseTrade.this.optionMenu.setOnDismissListener(new OptionMenu.OnDismissListener() {
                  @Override
                  public void dismiss() {
                     BaseTrade.this.tradeAccount = new TradeAccount(BaseTrade.this.activity, BaseTrade.this.productId);
                  }
               });
            }
         });
      } else {
         menuButton.setVisibility(View.GONE);
      }
      setupAccountTitle();
      showStock();
      amountText = (TextView) orderView.findViewById(ViewIds.order_amuount_vale);
      setupButtons();
      registerLayoutListener();
   }

   /**
    * A list longer than the limit replaces the stored rows with its first maxTickRows rows. A
    * shorter one is merged by time. Example: limit 2 and five incoming rows keep rows 0 and 1. A
    * null list only refreshes the adapter.
    */
   protected void onTickList(ArrayList<String[]> list) {
      if (list != null) {
         if (list.size() > maxTickRows) {
            tickData.rows.clear();
            for (int i = 0; i < maxTickRows; i++) {
               tickData.rows.add(list.get(i));
            }
         } else {
            mergeTicks(list);
         }
      }
      if (priceAdapter != null) {
         priceAdapter.setStkItem(stockItem);
         priceAdapter.notifyDataSetChanged();
      }
   }

   public boolean isClosing() {
      return closing;
   }

   /**
    * Builds the page's order form; the result becomes orderView, rootView and contentView, and
    * most helpers here look their views up in it.
    */
   protected abstract View createOrderView(LayoutInflater inflater, ViewGroup group);

   /**
    * The category used to load accounts; a negative value selects slot 0 in initAccountSlot.
    */
   public abstract int getAccountCategory();

   /**
    * A page may return null here to let getPageOrderType derive the type from its class and market
    * type.
    */
   public abstract PageOrderType getOrderType();

   public enum PageOrderType {
      Stock,
      FuturesOptions,
      Futures,
      Options,
      SubBrokerage,
      OverSeasFutures,
      Fund
   }

   /**
    * Touch-down starts a daemon Timer that posts code 2 after 500 ms and every 250 ms after that.
    * A release within 250 ms of the press steps once; a hold of 300 ms steps nothing, because the
    * timer is cancelled before its first run. Returning false leaves the event to the view, so its
    * own click listener still fires.
    */
   protected class DecrementTouchListener implements View.OnTouchListener {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
         int action = event.getAction();
         if (action != 0) {
            if (action != 1) {
               // Action 3 is ACTION_CANCEL; unlike the release branch, it reads touchTimer without
               // a null check.
               if (action == 3) {
                  BaseTrade.this.touchTimer.cancel();
                  BaseTrade.this.touchTimer.purge();
                  BaseTrade.this.touchTimer = null;
               }
            } else {
               if (BaseTrade.this.touchTimer != null) {
                  BaseTrade.this.touchTimer.cancel();
               }
               if (BaseTrade.this.touchTimer != null) {
                  BaseTrade.this.touchTimer.purge();
               }
               BaseTrade.this.touchTimer = null;
               if (System.currentTimeMillis() - BaseTrade.this.touchTime < 250L) {
                  BaseTrade.this.decrease();
               }
            }
         } else {
            if (BaseTrade.this.touchTimer != null) {
               BaseTrade.this.touchTimer.cancel();
            }
            if (BaseTrade.this.touchTimer != null) {
               BaseTrade.this.touchTimer.purge();
            }
            BaseTrade.this.touchTimer = null;
            BaseTrade.this.touchTimer = new Timer(true);
            BaseTrade.this.touchTimer.schedule(new RepeatTimerTask(2), 500L, 250L);
            BaseTrade.this.touchTime = System.currentTimeMillis();
         }
         return false;
      }
   }

   /**
    * Same timing as the decrement listener, posting code 1 and stepping up on a quick release.
    */
   protected class IncrementTouchListener implements View.OnTouchListener {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
         int action = event.getAction();
         if (action != 0) {
            if (action != 1) {
               if (action == 3) {
                  BaseTrade.this.touchTimer.cancel();
                  BaseTrade.this.touchTimer.purge();
                  BaseTrade.this.touchTimer = null;
               }
            } else {
               if (BaseTrade.this.touchTimer != null) {
                  BaseTrade.this.touchTimer.cancel();
               }
               if (BaseTrade.this.touchTimer != null) {
                  BaseTrade.this.touchTimer.purge();
               }
               BaseTrade.this.touchTimer = null;
               if (System.currentTimeMillis() - BaseTrade.this.touchTime < 250L) {
                  BaseTrade.this.increase();
               }
            }
         } else {
            if (BaseTrade.this.touchTimer != null) {
               BaseTrade.this.touchTimer.cancel();
            }
            if (BaseTrade.this.touchTimer != null) {
               BaseTrade.this.touchTimer.purge();
            }
            BaseTrade.this.touchTimer = null;
            BaseTrade.this.touchTimer = new Timer(true);
            BaseTrade.this.touchTimer.schedule(new RepeatTimerTask(1), 500L, 250L);
            BaseTrade.this.touchTime = System.currentTimeMillis();
         }
         return false;
      }
   }

   /**
    * Taps are routed by the view's tag: add/dec step the price, VolAdd/VolDec the volume,
    * add2/dec2 the second price, and background calls onBackgroundClick. A view without a tag
    * makes getTag().toString() throw.
    */
   class RepeatButtonListener implements View.OnClickListener, View.OnTouchListener {
      @Override
      public void onClick(View view) {
         if (view.getTag().toString().equals("add")) {
            BaseTrade.this.increase();
         } else if (view.getTag().toString().equals("dec")) {
            BaseTrade.this.decrease();
         } else if (view.getTag().toString().equals("VolAdd")) {
            BaseTrade.this.increaseVolume();
         } else if (view.getTag().toString().equals("VolDec")) {
            BaseTrade.this.decreaseVolume();
         } else if (view.getTag().toString().equals("add2")) {
            BaseTrade.this.increaseSecond();
         } else if (view.getTag().toString().equals("dec2")) {
            BaseTrade.this.decreaseSecond();
         } else if (view.getTag().toString().equals("background")) {
            BaseTrade.this.onBackgroundClick();
         }
      }

      // A press shorter than 250 ms counts as a click; holding repeats every 250 ms after 500 ms
      @Override
      public boolean onTouch(View view, MotionEvent event) {
         int action = event.getAction();
         if (action != 0) {
            if (action != 1) {
               if (action == 3) {
                  BaseTrade.this.touchTimer.cancel();
                  BaseTrade.this.touchTimer.purge();
                  BaseTrade.this.touchTimer = null;
               }
            } else {
               if (BaseTrade.this.touchTimer != null) {
                  BaseTrade.this.touchTimer.cancel();
               }
               if (BaseTrade.this.touchTimer != null) {
                  BaseTrade.this.touchTimer.purge();
               }
               BaseTrade.this.touchTimer = null;
               if (System.currentTimeMillis() - BaseTrade.this.touchTime < 250L) {
                  onClick(view);
               }
            }
         } else {
            if (BaseTrade.this.touchTimer != null) {
               BaseTrade.this.touchTimer.cancel();
            }
            if (BaseTrade.this.touchTimer != null) {
               BaseTrade.this.touchTimer.purge();
            }
            BaseTrade.this.touchTimer = null;
            BaseTrade.this.touchTimer = new Timer(true);
            String tag = view.getTag().toString();
            switch (tag) {
               case "VolAdd":
                  BaseTrade.this.touchTimer.schedule(new RepeatTimerTask(3), 500L, 250L);
                  break;
               case "VolDec":
                  BaseTrade.this.touchTimer.schedule(new RepeatTimerTask(4), 500L, 250L);
                  break;
               case "add":
                  BaseTrade.this.touchTimer.schedule(new RepeatTimerTask(1), 500L, 250L);
                  break;
               case "dec":
                  BaseTrade.this.touchTimer.schedule(new RepeatTimerTask(2), 500L, 250L);
                  break;
               case "add2":
                  BaseTrade.this.touchTimer.schedule(new RepeatTimerTask(5), 500L, 250L);
                  break;
               case "dec2":
                  BaseTrade.this.touchTimer.schedule(new RepeatTimerTask(6), 500L, 250L);
                  break;
               default:
                  break;
            }
            BaseTrade.this.touchTime = System.currentTimeMillis();
         }
         // Returning true consumes the touch, so the view's own click never fires; taps reach
         // onClick only through the release branch above. A background tag gets no repeat timer
         // but still clicks on a quick release.
         return true;
      }
   }

   /**
    * Runs on the Timer's daemon thread and only posts its code to timerHandler, so the steppers
    * run on the handler's thread rather than the timer's.
    */
   class RepeatTimerTask extends TimerTask {
      int what;

      public RepeatTimerTask(int what) {
         this.what = what;
      }

      @Override
      public void run() {
         Message message = new Message();
         message.what = what;
         BaseTrade.this.timerHandler.sendMessage(message);
      }
   }
}
