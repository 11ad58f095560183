/*
 * Runs an order screen as a tabbed pager. The first one or two tabs are order-entry pages; for
 * futures and options there is a futures page and an options page. Every later tab is a query page
 * built from the account data's tab config. onCreate picks the order type and account type from
 * the FunctionEvent argument. onCreateView builds the pages through initTabs on its first pass; on
 * later passes, while the pager exists, it only rebinds the action bar. Server replies reach
 * onTelegram, which routes them by function ID prefix and tag into dialogs, query reloads and
 * messages for messageHandler. messageHandler runs the follow-up steps on the thread that created
 * it. currentTab and firstDynamicTab are read almost everywhere, and any tab index above
 * firstDynamicTab is cast to TradeQueryFragment.
 */
package com.drateto.trade.order;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drateto.securities.accounts.AccountsHelper;
import com.drateto.securities.accounts.AccountsView;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.TradeAccount;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.account.BaseTradeFragment;
import com.drateto.trade.account.OrderAssistant;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.view.TradeQueryFragment;
import com.drateto.trade.widget.AutoResizeTextView;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.ListDialog;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.TradeActionDialog;

import app.account.bridge.LoginBridge;
import toast.DialogUtil;
import host.MessageHost;
import model.ResultItem;
import app.plugin.NavigationHost;
import app.net.ConnectionListener;
import app.net.TelegramResponse;
import orderbox.OrderBoxDialog;
import parse.ParseResult;
import app.request.RequestBuilder;
import app.resource.LayoutResources;
import app.resource.ViewIds;
import util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NewOrderFrame extends BaseTradeFragment implements IActiveMessage, TelegramListener, OrderAssistant.Callback {
	/**
	 * When set, the next msgRefreshPage skips the detach/attach of this fragment and clears the
	 * flag. Being static, it can be set from outside before that message arrives.
	 */
	public static boolean skipNextReload;
	private final String logTag = "NewOrderFrame";
	protected BaseTrade mainTrade;
	private BaseTrade subTrade;
	private UserGroup userGroup;
	private ACCInfo accInfo;
	private UserInfo currentUserInfo;
	private BackNavigator backNavigator;
	private SparseArray<Fragment> fragments;
	private ArrayList<String> tabTitles;
	private OrderPagerAdapter pagerAdapter;
	private DratetoViewPager viewPager;
	private View rootView;
	/**
	 * Index of the shown tab, used as the key into fragments and as the pager position. onCreate
	 * restores it from tradeSession under NewOrderFrame_TAB.
	 */
	private int currentTab = 0;
	private boolean loading = false;
	private boolean loadFailed = false;
	/**
	 * Set elsewhere. On the next successful telegram, it marks the current query page as needing
	 * reload and sets reloadDone; resetFlags clears it on failure.
	 */
	private boolean awaitingReload;
	/**
	 * On the next successful telegram, this clears the current query page's selection and then
	 * resets itself; resetFlags also clears it on failure.
	 */
	private boolean pendingFilterRefresh;
	private AccountsObject lastAccountData;
	private AccountsObject initialAccountData = null;
	private String[][] tabConfigs;
	private boolean accountChanged = false;
	private boolean fragmentReattached = false;
	private boolean reloadDone = false;
	private String[] accountLabels = { "" };
	private String[] accountNames = { "" };
	private JSONCollection jsonData = null;
	/**
	 * The "what" codes handled by messageHandler. The auto-reload path uses the literal 99, which
	 * has no named field.
	 */
	private final int msgReloadQuery = 20;
	private final int msgShowError = 22;
	private final int msgAccountData = 17;
	private final int msgRefreshPage = 10;
	private final int msgRefreshDelayed = 12;
	/**
	 * Shared index into accountLabels, accountNames and accountDetailList, which must list the
	 * accounts in the same order. It is saved under ACCOUNT_INDEX and read back in onCreate.
	 */
	private int accountIndex;
	private TPLibAdapter libAdapter;
	private AutoResizeTextView accountInfoText;
	private TextView accountTypeText;
	private ImageView refreshButton;
	private ImageView filterButton;
	private TextView orderMenuButton;
	private ListDialog accountDialog;
	private AccountsHelper accountsHelper;
	private boolean refreshPending = false;
	/**
	 * Starts at -1 in onCreate. Once OrderActionListener.sendTelegram sets it to 1, bindMessage
	 * shows no progress dialog for any later send.
	 */
	private int reloadSource;
	/**
	 * Last command sent or reloaded, with its leading bracket tag cut off by bindMessage;
	 * msgReloadQuery stores the full command here instead.
	 */
	private String currentCode;
	/**
	 * Runs the current page's autoReload only while refreshPending is still set. cancelRefresh
	 * clears the flag and also removes any pending post of this runnable.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// The check-and-clear makes a posted run do nothing if a refresh was cancelled after
			// it was queued.
			if (refreshPending) {
				refreshPending = false;
				((TradeQueryFragment) fragments.get(currentTab)).autoReload();
			}
		}
	};
	private boolean pageChangedByTab = false;
	private String confirmText;
	private String confirmActionKey;
	private String cancelText;
	private String cancelActionKey;
	private String selectedStockCode;
	private STKItem selectedStock;
	private OrderAssistant tradeHelper;
	private TradeAccount orderMenuInfo;
	private OrderBoxDialog orderMenuDialog;
	private String titleKey = "";
	private int accountType = 0;
	protected com.drateto.trade.order.NewOrderFrame.OrderType orderType = com.drateto.trade.order.NewOrderFrame.OrderType.SO;
	protected List<UserDetailInfo> accountDetailList;
	private String tabTitle = "證券";
	/**
	 * It is 0 unless the futures/options branch of initTabs sets it to 1, because tab 1 is then
	 * the options order page rather than a query page.
	 */
	private int firstDynamicTab = 0; // 索引大於此值的 tab 為查詢頁
	/**
	 * Handles a pick in the account dialog. position indexes the label, name and detail arrays
	 * that showAccountPicker reloaded just before it showed the list.
	 */
	private AdapterView.OnItemClickListener accountItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			accountIndex = position;
			// Each label is expected in the form branch-account. The first two parts go to
			// selectAccount, so a label without a hyphen would fail on parts[1].
			final String[] parts = accountLabels[accountIndex].split("-");
			userGroup.selectAccount(accountType, parts[0], parts[1]);
			currentUserInfo.setCurrentAccount(accountDetailList.get(position));
			final String title = accountLabels[accountIndex];
			final String account = accountNames[accountIndex];
			mainTrade.accountTitle.setText(account);
			mainTrade.accountTitle.setTag(title);
			if (subTrade != null) {
				subTrade.accountTitle.setText(account);
				subTrade.accountTitle.setTag(title);
			}
			DisplayUtil.fitText(accountInfoText, account, accountInfoText.getWidth(), DisplayUtil.dpToPx(hostActivity, 16));
			if (accountDialog != null) {
				accountDialog.dismiss();
			}
			// 帳戶變更請重讀
			if (currentTab > firstDynamicTab) {
				// On a query tab, the filter's ID, branch, account and password entries are
				// overwritten with the newly chosen account before re-querying, so the page shows
				// that account's data.
				final HashMap filterResult = ((TradeQueryFragment) fragments.get(currentTab)).getFilter().getFilterResult();
				filterResult.put("IDNO", userGroup.getUserInfo().getId());
				filterResult.put("BID", userGroup.getUserInfo().getAccount(accountType).getBranchId());
				filterResult.put("ACC", userGroup.getUserInfo().getAccount(accountType).getAccountNumber());
				filterResult.put("PWD", userGroup.getUserInfo().getPassword());
				((TradeQueryFragment) fragments.get(currentTab)).query();
			}
		}
	};
	private final int msgFilterRefresh = 1;
	private final int msgQuoteChoice = 2;  // 選擇報價功能
	private final int msgActiveOrder = 3;
	private final int msgActiveDeal = 4;
	private final int msgTabSelect = 5;
	private final int msgAlert = 6;
	private final int msgReserved = 7;
	private final int msgStockUnavailable = 8;
	/**
	 * Every follow-up step of onTelegram and of the dialogs is posted here. Messages are handled
	 * one at a time in posting order, which is why msgReloadQuery can be posted before
	 * msgRefreshPage.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (msg.what == msgFilterRefresh) {
				if (currentTab > firstDynamicTab) {
					// Same filter rewrite as the account picker. onCreateView posts this two
					// seconds after a re-entry on a query tab, so the page re-queries with the
					// current account.
					final HashMap filterResult = ((TradeQueryFragment) fragments.get(currentTab)).getFilter().getFilterResult();
					filterResult.put("IDNO", userGroup.getUserInfo().getId());
					filterResult.put("BID", userGroup.getUserInfo().getAccount(accountType).getBranchId());
					filterResult.put("ACC", userGroup.getUserInfo().getAccount(accountType).getAccountNumber());
					filterResult.put("PWD", userGroup.getUserInfo().getPassword());
					((TradeQueryFragment) fragments.get(currentTab)).query();
				}
			} else if (msg.what == msgReloadQuery) {
				// The full last command is kept in currentCode. The sent copy has everything up to
				// the first "]" cut off, then everything up to the first "}", so "[A]{B}X" becomes
				// "{B}X" and then "X".
				String command = ((TradeQueryFragment) fragments.get(currentTab)).getLastRequest().command;
				currentCode = new String(command);
				// A command without either bracket is sent unchanged.
				if (command.indexOf("]") != -1) {
					command = command.substring(command.indexOf("]") + 1);
				}
				if (command.indexOf("}") != -1) {
					command = command.substring(command.indexOf("}") + 1);
				}
				((TradeQueryFragment) fragments.get(currentTab)).setReloadNeeded(true);
				// 重讀查詢
				libAdapter.loginHelper.send(NewOrderFrame.this, command);
				libAdapter.loginHelper.showProgress("重新查詢中請稍候...");
			} else if (msg.what == msgShowError) {
				final MessageData data = (MessageData) msg.obj;
				if (data != null) {
					showConfirmDialog(data.text, data.key);
				}
			} else if (msg.what == 99) {
				// Auto-reload path, posted by onTelegram for a RELOAD tag: it re-queries, sets the
				// page's reload flag from data.reload, and schedules a redraw, which runs
				// refreshPage.
				final MessageData data = (MessageData) msg.obj;

				((TradeQueryFragment) fragments.get(currentTab)).query();
				((TradeQueryFragment) fragments.get(currentTab)).setReloadNeeded(data.reload);

				// 1500 * 3 gives a 4500 ms delay before msgRefreshDelayed calls refreshPage.
				messageHandler.sendEmptyMessageDelayed(msgRefreshDelayed, 1500 * 3);

				if (hostActivity instanceof MessageHost) {
					((MessageHost) hostActivity).showMessage(data.text);
				}

				// Clears any pending auto refresh, since the re-query above replaces it.
				if (accInfo.isAutoReload()) {
					cancelRefresh();
				}
			} else if (msg.what == msgAccountData) {
				showAccountMessage((AccountsObject) msg.obj);
			} else if (msg.what == msgRefreshPage) {
				// Detaching and re-attaching the fragment recreates its view. onCreateView then
				// finds viewPager set and takes its short re-entry branch instead of rebuilding
				// the tabs.
				libAdapter.loginHelper.dismissProgress();
				if (selfFragment != null && getFragmentManager() != null) {
					if (skipNextReload) {
						NewOrderFrame.skipNextReload = false;  // 用完重設
					} else {
						fragmentReattached = true;
						// commitAllowingStateLoss lets this commit run even after the activity's
						// state has been saved, where a plain commit would throw.
						getFragmentManager().beginTransaction().detach(selfFragment).attach(selfFragment).commitAllowingStateLoss();
					}
				}
			} else if (msg.what == msgRefreshDelayed) {
				refreshPage();
			} else if (msg.what == msgQuoteChoice) {
				// msg.obj is a quoted item from OrderActionListener.onForward. The dialog offers
				// buy, sell and three views for its code, bound in bindQuoteOptions with the
				// item's market as label.
				final STKItem item = (STKItem) msg.obj;
				String[] data = new String[]{ "", "", item.code, "選擇報價功能" };
				TradeActionDialog actionDialog = new TradeActionDialog(hostActivity);
				actionDialog.setupContent(1, data, true);
				bindQuoteOptions(actionDialog, item.market, item.code);
				final ColorDrawable drawable = new ColorDrawable(0xE05C5C5C);
				DialogUtil.showWithBackground(actionDialog, drawable);
			} else if (msg.what == msgActiveDeal) {
				onActiveMessage(ActiveType.DEAL, msg.obj);
			} else if (msg.what == msgActiveOrder) {
				onActiveMessage(ActiveType.ORDER, msg.obj);
			} else if (msg.what == msgTabSelect) {
				selectTab((Integer) msg.obj);
			} else if (msg.what == msgAlert) {
				// msg.obj must be a String; it is shown in a notification dialog that only closes
				// itself.
				new AlertDialog.Builder(hostActivity).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage((String) msg.obj).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						dialog.dismiss();
					}
				}).show();
			}
		}
	};

	@Override
	public void onValueChanged(final String key, final String value, final String label, final Object tag) {
	}

	@Override
	public void onError(final String code, final String message) {
	}

	/**
	 * The view, cell, context and row callbacks pass straight through to the page under
	 * currentTab, cast to TradeQueryFragment. onContextAction hands it hostActivity in place of
	 * the given context.
	 */
	@Override
	public void onViewSelected(final View view, final String value, final boolean selected) {
		((TradeQueryFragment) fragments.get(currentTab)).onViewSelected(view, value, selected);
	}

	@Override
	public void onCellAction(final View view, final String[] value) {
		((TradeQueryFragment) fragments.get(currentTab)).onCellAction(view, value);
	}

	@Override
	public void onContextAction(final Context context, final View view, final String[] value) {
		((TradeQueryFragment) fragments.get(currentTab)).onContextAction(hostActivity, view, value);
	}

	@Override
	public void onKeys(final String[] value) {
	}

	@Override
	public void onRowAction(final String[] data, final View view) {
		((TradeQueryFragment) fragments.get(currentTab)).onRowAction(data, view);
	}

	@Override
	public void onTelegram(final TPTelegramData data) {
		// A reply counts as a success only when both gatewayCode and peterCode are zero; anything
		// else goes to the error branch.
		if ((data.gatewayCode == 0) && (data.peterCode == 0)) {
			libAdapter.loginHelper.dismissProgress();
			final AccountsObject tp = (AccountsObject) data.tp;
			// An empty payload is reported with a toast. The query page is redrawn and no further
			// step runs.
			if (tp == null) {
				Toast.makeText(hostActivity, "無資料回傳!!", Toast.LENGTH_SHORT).show();
				refreshPage();
				return;
			}
			if (!TextUtils.isEmpty(tp.getMessage())) {
				// Computed before the tag checks but used only afterwards, when the reply carries
				// a message and its tag led to no early return.
				final boolean isWaitingFlag = data.parse_funcID.startsWith("W8001") || data.parse_funcID.startsWith("WBNK");

				// With a message but no tag, the reply is shown. For W2801, the current page's
				// last command is sent again with no progress dialog; for others the page is only
				// redrawn.
				if (tp.getTag() == null) {
					if (data.parse_funcID.startsWith("W2801")) {
						showMessageDialog(tp.getMessage());

						bindMessage(((TradeQueryFragment) fragments.get(currentTab)).getLastRequest().command, null, false);
						return;
					}
					showMessageDialog(tp.getMessage());
					refreshPage();
					return;
				} else if (tp.getTag().endsWith("RELOAD")) {
					((TradeQueryFragment) fragments.get(currentTab)).setReloadNeeded(true);

					// A RELOAD tag re-runs the query. With auto reload on and a reload count other
					// than "-1", message 99 runs at once. Otherwise msgShowError is posted after
					// 100 ms and opens showConfirmDialog.
					final MessageData messaagData = new MessageData(tp.getMessage(), "RELOAD");
					messaagData.reload = true;
					if (accInfo.isAutoReload() && !"-1".equals(tp.getReloadCount())) {
						messageHandler.sendMessage(messageHandler.obtainMessage(99, messaagData));
					} else {
						messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msgShowError, messaagData), 100);
					}
					return;
				} else if (tp.getTag().startsWith("@")) {
					// An "@" tag names its own entry in the forward map, whose code is sent
					// without a progress dialog. Unlike the other tags, this path falls through to
					// the steps below.
					showMessageDialog(tp.getMessage());

					final String key = tp.getTag();
					final String code = tp.getForwardMap().get(key);
					final boolean load = false;
					bindMessage(code, null, load);
				}
				// W8001 and WBNK replies that carry a message stop here after a redraw.
				if (isWaitingFlag) {
					refreshPage();
					return;
				}
			}
			// Replies with confirm messages are shown by showAccountMessage through
			// msgAccountData; the rest of the success handling is skipped.
			if (tp.getConfirmMessages() != null) {
				messageHandler.sendMessage(messageHandler.obtainMessage(msgAccountData, tp));
				refreshPage();
				return;
			}

			if (pendingFilterRefresh) {
				((TradeQueryFragment) fragments.get(currentTab)).clearSelection();
				pendingFilterRefresh = false;
			}
			if (awaitingReload) {
				((TradeQueryFragment) fragments.get(currentTab)).setReloadNeeded(true);
				awaitingReload = false;
				reloadDone = true;
			}
			// A done message is shown only when tp.getMessage() is null. An empty string also
			// skipped the message block above, but here it is not null, so no done message is
			// shown.
			if ((data.parse_funcID.startsWith("W2001")) || (data.parse_funcID.startsWith("W2002")) || (data.parse_funcID.startsWith("W2011")) || (data.parse_funcID.startsWith("W2012")) || (data.parse_funcID.startsWith("W1801")) || (data.parse_funcID.startsWith("W2801"))) {
				if (tp.getMessage() == null) {
					showMessageDialog(ACCInfo.getMessage("A_DONE"));
				}
			}

			// Replies from these function families mark the page for reload, so the needsReload
			// check below posts msgReloadQuery.
			if ((data.parse_funcID.startsWith("W2012")) || (data.parse_funcID.startsWith("W2011"))) {
				((TradeQueryFragment) fragments.get(currentTab)).setReloadNeeded(true);
			}

			if ((data.parse_funcID.startsWith("W2001")) || (data.parse_funcID.startsWith("W2002"))) {
				((TradeQueryFragment) fragments.get(currentTab)).setReloadNeeded(true);
			}

			lastAccountData = tp;
			// msgReloadQuery is posted before msgRefreshPage, so the reload request is sent before
			// the fragment is detached and re-attached.
			if (((TradeQueryFragment) fragments.get(currentTab)).needsReload()) {
				messageHandler.sendEmptyMessage(msgReloadQuery);
			}
			messageHandler.sendEmptyMessage(msgRefreshPage);
		} else {
			// On failure, both pending flags are dropped and the user cache is cleared, so stale
			// data is not shown after the error.
			resetFlags();
			clearAndShowError(data.message); // 清除 cache 並顯示錯誤訊息
		}
		// Both the success path that reaches the end and the failure branch redraw the current
		// query page here.
		refreshPage();
	}

	private void showMessageDialog(final String message) {
		// Goes through runOnUiThread so any thread that gets a reply can show the dialog.
		hostActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.createMessage(hostActivity, message).show();
			}
		});
	}

	private void cancelRefresh() {
		refreshPending = false;
		messageHandler.removeCallbacks(refreshRunnable);
	}

	private void refreshPage() {
		hostActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Order tabs (index at or below firstDynamicTab) are not redrawn.
				if (currentTab > firstDynamicTab) {
					((TradeQueryFragment) fragments.get(currentTab)).refresh();
				}
			}
		});
	}

	private void dispatchTradeCode(String forwardCode) {
		String code = null;
		// The code is the text between the first opening bracket and the first matching closing
		// one, so "[AB]xyz" gives "AB". The input must contain that closing bracket. A string with
		// no leading bracket passes a null code along with the full string.
		if (forwardCode.startsWith("[") || forwardCode.startsWith("{")) {
			if (forwardCode.startsWith("[")) {
				code = forwardCode.substring(forwardCode.indexOf("[") + 1, forwardCode.indexOf("]"));
			} else {
				code = forwardCode.substring(forwardCode.indexOf("{") + 1, forwardCode.indexOf("}"));
			}
		}
		((TradeQueryFragment) fragments.get(currentTab)).forward(code, forwardCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared singletons and the saved tab are read here, before onCreateView builds anything
		// from them.
		hostActivity = getActivity();
		userGroup = UserGroup.getInstance();
		accInfo = ACCInfo.getInstance();
		currentUserInfo = userGroup.getUserInfo();
		initialAccountData = userGroup.getAccountsObject();
		reloadSource = -1;
		currentTab = tradeSession.getInt("NewOrderFrame_TAB", 0);
		titleKey = getArguments().getString("TitleKey");

		// For example, a FO_Order_Option event gives OrderType.FOOption with account type 1, and
		// onCreateView then opens on tab 1.
		if ((getArguments() != null) && (getArguments().getString("FunctionEvent") != null)) {
			String functionType = getArguments().getString("FunctionEvent");
			// The account type follows the function event: 0 for stock and odd lot, 1 for futures
			// and options, 2 for GO, 3 for EO. An unknown event keeps SO and type 0. The event comes
			// as the menus name it (ODDLOT_Order) or as its event type (ODDLOT_ORDER, the fragment
			// provider's frame).
			if (functionType.equalsIgnoreCase("SO_Order")) {
				orderType = com.drateto.trade.order.NewOrderFrame.OrderType.SO;
				accountType = 0;
			} else if (functionType.equalsIgnoreCase("ODDLOT_Order")) {
				orderType = com.drateto.trade.order.NewOrderFrame.OrderType.ODD;
				accountType = 0;
			} else if (functionType.equalsIgnoreCase("FO_Order_Future")) {
				orderType = com.drateto.trade.order.NewOrderFrame.OrderType.FO;
				accountType = 1;
			} else if (functionType.equalsIgnoreCase("FO_Order_Option")) {
				orderType = com.drateto.trade.order.NewOrderFrame.OrderType.FOOption;
				accountType = 1;
			} else if (functionType.equalsIgnoreCase("GO_Order")) {
				orderType = com.drateto.trade.order.NewOrderFrame.OrderType.GO;
				accountType = 2;
			} else if (functionType.equalsIgnoreCase("EO_Order_Future")) {
				orderType = com.drateto.trade.order.NewOrderFrame.OrderType.EO;
				accountType = 3;
			} else if (functionType.equalsIgnoreCase("EO_Order_Option")) {
				orderType = OrderType.EOOption;
				accountType = 3;
			}
		}
		libAdapter = TPLibAdapter.getInstance(hostActivity);

		if (savedInstanceState != null) {
			// Only the account index is restored from saved state; the tab comes from
			// tradeSession.
			accountIndex = savedInstanceState.getInt("ACCOUNT_INDEX", 0);
		}

		backNavigator = new BackNavigator();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The action bar view is inflated anew on every call, including re-entries after the
		// fragment is re-attached, so its buttons are looked up and rebound each time.
		functionHost.setProgressVisible(true);

		View v = inflater.inflate(LayoutResources.fragment_accounts_actionbar_v2, container, false);

		((ImageView) v.findViewById(ViewIds.backBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backNavigator.goBack();
			}
		});

		accountInfoText = ((AutoResizeTextView) v.findViewById(ViewIds.accountInfo));
		accountTypeText = ((TextView) v.findViewById(ViewIds.accountInfo_type));

		LinearLayout linearLayout = ((LinearLayout) v.findViewById(ViewIds.accountInfo_linearlayout));
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showAccountPicker();
			}
		});

		// 依設定不同，控制帳號選擇部分之顯示
		accountLabels = userGroup.getAccountLabels(hostActivity, accountType);
		// With only one account there is nothing to pick, so the bar loses its highlight and its
		// click handler.
		if (accountLabels.length == 1) {
			linearLayout.setBackgroundColor(Color.TRANSPARENT);
			linearLayout.setOnClickListener(null);
		}

		refreshButton = ((ImageView) v.findViewById(ViewIds.refreshBtn));
		filterButton = ((ImageView) v.findViewById(ViewIds.filterBtn));
		orderMenuButton = ((TextView) v.findViewById(ViewIds.iv_order_menu));
		orderMenuButton.setVisibility(View.VISIBLE);

		// The property wins: "Y" hides the quick-order button whatever the other settings say.
		// Otherwise it is hidden only when the order box is off and the product id matches one
		// fixed value.
		if (functionProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
			// 隱藏快速下單
			orderMenuButton.setVisibility(View.GONE);
		} else {
			if (!accInfo.isOrderBoxEnabled() && accInfo.getProductId().equals("TCB")) {
				//  隱藏快速下單
				orderMenuButton.setVisibility(View.GONE);
			} else {
				//  顯示快速下單
				orderMenuButton.setVisibility(View.VISIBLE);
				orderMenuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A second tap while the dialog is showing is ignored, so only one dialog
						// is open at a time.
						if (orderMenuDialog != null && orderMenuDialog.isShowing()) {
							return;
						}

						ConfigLoader.load(hostActivity);
						orderMenuDialog = new OrderBoxDialog(hostActivity);
						orderMenuDialog.setCancelable(true);
						orderMenuDialog.show(rootView);

						orderMenuDialog.setOnDismissListener(new OrderBoxDialog.OnDismissListener() {
							@Override
							public void dismiss() {
								// Each dismissal builds a fresh TradeAccount for the current
								// product id.
								orderMenuInfo = new TradeAccount(hostActivity, accInfo.getProductId());
							}
						});
					}
				});
			}
		}

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(v);

		// Re-entry path, reached after msgRefreshPage re-attaches the fragment. The pager and
		// pages already exist, so only the new bar buttons are bound to the current tab and the
		// existing rootView is returned.
		if (viewPager != null) {
			// 已建立過 tab view
			refreshAccountInfo();

			// 查詢更新
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						((TradeQueryFragment) pagerAdapter.getItem(currentTab)).query();
					} catch (Exception ignore) {
						ignore.printStackTrace();
					}
				}
			});

			// 查詢按鈕
			filterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TradeQueryFragment) pagerAdapter.getItem(currentTab)).showFilter();
				}
			});

			// Order pages show the quick-order button and get null keys. Query pages show refresh,
			// show the filter only when they have a filter config, and are bound to the account
			// title views.
			if (pagerAdapter.getItem(currentTab) instanceof BaseTrade) {
				// 下單
				orderMenuButton.setVisibility(View.VISIBLE);
				((BaseTrade) pagerAdapter.getItem(currentTab)).onAccountKeys(null);
			} else {
				// 查詢
				refreshButton.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(((TradeQueryFragment) pagerAdapter.getItem(currentTab)).getFilterConfig())) {
					filterButton.setVisibility(View.GONE);
				} else {
					filterButton.setVisibility(View.VISIBLE);
				}
				orderMenuButton.setVisibility(View.GONE);

				final TextView anotherAccoutTitle = (null != subTrade) ? subTrade.accountTitle : null;
				((TradeQueryFragment) fragments.get(currentTab)).bindAccountViews(mainTrade.accountTitle, anotherAccoutTitle, accountInfoText);
				// The delayed msgFilterRefresh re-queries the page with the current account after
				// the re-attached views have settled.
				messageHandler.sendEmptyMessageDelayed(msgFilterRefresh, 2000);
			}

			return rootView;
		}

		// First pass: build the pager, create every page and pick the opening tab.
		rootView = inflater.inflate(LayoutResources.fragment_new_order_frame, container, false);
		viewPager = ((DratetoViewPager) rootView.findViewById(ViewIds.viewpager));

		fragments = new SparseArray<Fragment>();
		tabTitles = new ArrayList<String>();
		initTabs();

		// mainTrade is assigned inside initTabs, so the order menu view can only be handed to it
		// after that call.
		mainTrade.setOrderMenuView(orderMenuButton);
		pagerAdapter = new OrderPagerAdapter(getChildFragmentManager(), fragments, tabTitles);

		viewPager.setAdapter(pagerAdapter);
		// With the limit set to the page count, every page stays alive. This keeps the fragments
		// in the sparse array usable when selectTab or the handler reach them directly.
		viewPager.setOffscreenPageLimit(fragments.size());

		final PagerSlidingTabStrip tabs = rootView.findViewById(ViewIds.tabs);
		// Both tab clicks and swipes go through selectTab; pageChangedByTab records which of the
		// two came last. selectTab ignores a position equal to currentTab, so a repeated call for
		// the same tab changes nothing.
		tabs.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {
			@Override
			public void onTabClick(int position) {
				selectTab(position);
				NetworkUtils.reset(hostActivity);
				pageChangedByTab = true;
			}
		});
		tabs.setViewPager(viewPager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				NetworkUtils.reset(hostActivity);
				pageChangedByTab = false;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// An incoming order or deal notice is marked read and handled 500 ms later through
		// messageHandler, after the pager is attached.
		if (getArguments().containsKey("ActiveMessage")) {
			final ActiveMessage message = (ActiveMessage) getArguments().getParcelable("ActiveMessage");
			if (message != null) {
				message.setRead(true);
				if (message.isOrder()) {
					messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msgActiveOrder, message), 500);
				} else if (message.isDeal()) {
					messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msgActiveDeal, message), 500);
				}
			}
		} else if ((currentTab == 0) && (orderType == OrderType.FOOption)) {
			selectTab(1);
		} else if ((currentTab == 0) && !TextUtils.isEmpty(titleKey)) {
			// titleKey is matched as a config file name by findTabIndex. A -1 result makes
			// selectTab do nothing, so the frame stays on tab 0.
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msgTabSelect, findTabIndex(titleKey)), 500);
		} else {
			selectTab(currentTab);
		}
		refreshAccountInfo();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds the quick-order button to the order page each time the fragment resumes.
		mainTrade.setOrderMenuView(orderMenuButton);
	}

	private void resetFlags() {
		awaitingReload = false;
		pendingFilterRefresh = false;
	}

	private void clearAndShowError(String message) {
		// Clears the cached data and the progress dialog before showing the error text.
		userGroup.getCache().clear();
		libAdapter.loginHelper.dismissProgress();
		showMessageDialog(message);
	}

	/**
	 * 切換至指定的 tab
	 *
	 * @param position tab位置
	 */
	private void selectTab(int position) {
		// Negative positions, such as -1 from findTabIndex, and the tab already shown are ignored.
		// Otherwise the old query page is told it is left and the old page is scrolled to the top.
		if (currentTab != position && position >= 0) {
			if (currentTab > firstDynamicTab) {
				((TradeQueryFragment) fragments.get(currentTab)).onPageLeave();
			}

			// This instanceof check also lets the scroll-to-top run when leaving a query page, but
			// never on an order page.
			if (fragments.get(currentTab) instanceof TradeQueryFragment) {
				((TradeQueryFragment) fragments.get(currentTab)).scrollTo(0);
			}

			currentTab = position;
			viewPager.setCurrentItem(position);
			// The refresh and filter listeners capture position, so they keep acting on this page
			// until the next tab switch binds new ones.
			if (position > firstDynamicTab) {
				((TradeQueryFragment) pagerAdapter.getItem(position)).onPageEnter();

				refreshButton.setVisibility(View.VISIBLE);
				refreshButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							((TradeQueryFragment) pagerAdapter.getItem(position)).query();
						} catch (Exception ignore) {
							ignore.printStackTrace();
						}
					}
				});

				((TradeQueryFragment) pagerAdapter.getItem(position)).setFilterButton(filterButton);
				if (TextUtils.isEmpty(((TradeQueryFragment) pagerAdapter.getItem(position)).getFilterConfig())) {
					filterButton.setVisibility(View.GONE);
				} else {
					filterButton.setVisibility(View.VISIBLE);
				}
				filterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((TradeQueryFragment) pagerAdapter.getItem(position)).showFilter();
					}
				});
				orderMenuButton.setVisibility(View.GONE);

				final TextView secondAccountTitle = (subTrade != null) ? subTrade.accountTitle : null;
				((TradeQueryFragment) fragments.get(currentTab)).bindAccountViews(mainTrade.accountTitle, secondAccountTitle, accountInfoText);
			} else {
				// Order tabs hide the query buttons and show quick order.
				refreshButton.setVisibility(View.GONE);
				filterButton.setVisibility(View.GONE);
				orderMenuButton.setVisibility(View.VISIBLE);
			}

			// A query page is queried on entry only if it has a filter to build the request from.
			if (position > firstDynamicTab) {
				if (((TradeQueryFragment) fragments.get(currentTab)).getFilter() != null) {
					((TradeQueryFragment) fragments.get(currentTab)).query();
				}
			}
		}
	}

	// 建立下單頁及設定檔中的查詢頁
	private void initTabs() {
		// The host's stock order page is the default. prepareTrade and the branches below may
		// replace it depending on the order type and AppSettings.columnCount.
		mainTrade = ((LoginBridge) hostActivity).getTradeByEvent(EnumSet.EventType.SO_ORDER);

		prepareTrade();

		AccountsObject data = userGroup.getAccountsObject();
		// Each tab config row is a title and a config file name: column 0 becomes the tab title
		// and column 1 the file given to createTabFragment.
		if (orderType == OrderType.SO) {
			tabConfigs = data.getStockTabs();
			if (getArguments() != null) {
				// Preset order data marks the page as preset. Otherwise SYDATA fills the page, and
				// for a stock order it also puts the page in read-only mode.
				mainTrade.stockKeys = getArguments().getStringArray("SODATA");
				if (mainTrade.stockKeys != null) {
					mainTrade.presetData = true;
				} else {
					mainTrade.stockKeys = getArguments().getStringArray("SYDATA");
					if (mainTrade.stockKeys != null) {
						((StockOrderPage) mainTrade).isReadOnlyMode = true;
					}
				}

			}
			tabTitles.add("下單");
			tabTitle = "證券";
		} else if (orderType == OrderType.ODD) {
			tabConfigs = data.getStockTabs();
			if (getArguments() != null) {
				mainTrade.stockKeys = getArguments().getStringArray("ODDDATA");
				if (mainTrade.stockKeys != null) {
					mainTrade.presetData = true;
				} else {
					mainTrade.stockKeys = getArguments().getStringArray("SYDATA");
					if (mainTrade.stockKeys != null) {
						((StockOrderForm) mainTrade).checkOrderLimit = true;
					}
				}

			}
			tabTitles.add("下單");
			tabTitle = "零股";
		} else if ((orderType == OrderType.FO) || (orderType == OrderType.FOOption)) {
			tabConfigs = data.getFuturesTabs();

			// A columnCount of 1 to 4 picks the futures and options page variants. Any other value
			// leaves mainTrade from above and subTrade null.
			if (AppSettings.columnCount == 1) {
				mainTrade = new FuturesOrderCompact();
				subTrade = new OptionsOrderCompact();
			} else if (AppSettings.columnCount == 2) {
				mainTrade = new FuturesOrderNormal();
				subTrade = new OptionsOrderNormal();
			} else if (AppSettings.columnCount == 3) {
				mainTrade = new FuturesOrderWide();
				subTrade = new OptionsOrderWide();
			} else if (AppSettings.columnCount == 4) {
				mainTrade = new FuturesOrderXWide();
				subTrade = new OptionsOrderXWide();
			}
			if (getArguments() != null) {
				// A futures frame fills the futures page; an options frame fills the options page
				// from the same FODATA or FYDATA keys.
				if (orderType == OrderType.FO) {
					mainTrade.stockKeys = getArguments().getStringArray("FODATA");
					if (mainTrade.stockKeys != null) {
						mainTrade.presetData = true;
					} else {
						mainTrade.stockKeys = getArguments().getStringArray("FYDATA");
					}
				} else {
					subTrade.stockKeys = getArguments().getStringArray("FODATA");
					if (subTrade.stockKeys != null) {
						subTrade.presetData = true;
					} else {
						subTrade.stockKeys = getArguments().getStringArray("FYDATA");
					}
				}
			}
			tabTitle = "期權交易";
			tabTitles.add("期貨下單");
			tabTitles.add("選擇權下單");
			firstDynamicTab = 1;

		} else if (orderType == OrderType.GO) {
			tabConfigs = data.getSubBrokerageTabs();

			if (AppSettings.columnCount == 1) {
				mainTrade = new SubBrokerageOrderCompact();
			} else if (AppSettings.columnCount == 2) {
				mainTrade = new SubBrokerageOrderNormal();
			} else if (AppSettings.columnCount == 3) {
				mainTrade = new SubBrokerageOrderWide();
			} else if (AppSettings.columnCount == 4) {
				mainTrade = new SubBrokerageOrderXWide();
			}

			if (getArguments() != null) {
				mainTrade.stockKeys = getArguments().getStringArray("GODATA");
				if (mainTrade.stockKeys != null) {
					mainTrade.presetData = true;
				}
			}
			tabTitle = "複委託";
			tabTitles.add("下單");
		} else if (orderType == OrderType.EO) {
			tabConfigs = data.getOverseasFuturesTabs();
			if (AppSettings.columnCount == 1) {
				mainTrade = new OverseasFuturesOrder();
			} else if (AppSettings.columnCount == 2) {
				mainTrade = new OverseasFuturesOrder();
			} else if (AppSettings.columnCount == 3) {
				mainTrade = new OverseasFuturesOrderWide();
			} else if (AppSettings.columnCount == 4) {
				mainTrade = new OverseasFuturesOrderXWide();
			}
			if (getArguments() != null) {
				mainTrade.stockKeys = getArguments().getStringArray("EODATA");
				if (mainTrade.stockKeys != null) {
					mainTrade.presetData = true;
				}
			}
			tabTitle = "海期";
			tabTitles.add("下單");
		}
		// Order pages take keys 0 and, when an options page exists, 1. Both share the frame's back
		// navigator.
		mainTrade.inOrderFrame = true;
		mainTrade.setBackNavigator(backNavigator);
		fragments.put(0, mainTrade);
		int offset = 0;
		if (subTrade != null) {
			subTrade.inOrderFrame = true;
			subTrade.setBackNavigator(backNavigator);
			fragments.put(1, subTrade);
			offset = 1;
		}
		// 加入交易連動功能頁面
		if ((tabConfigs != null) && (tabConfigs.length > 0)) {
			// Tab keys are shifted past the order pages. Without an options page (offset 0),
			// config entry 0 goes under key 1. With one (offset 1), entry 0 goes under key 2 and
			// entry 1 under key 3. Entries with an empty title are skipped, and later entries take
			// the next key.
			for (int i = offset; i < tabConfigs.length + offset; i++) {
				// Config rows with an empty title add no tab.
				if (!TextUtils.isEmpty(tabConfigs[i - offset][0])) {
					String[] tabConfig = tabConfigs[i - offset];
					tabTitles.add(tabConfig[0]);
					// Each title is appended in the same step as its page, so tabTitles index n
					// names the page under key n. The pager adapter relies on this pairing.
					fragments.put(fragments.size(), createTabFragment(tabConfig[1]));
				}
			}
		}
	}

	private TradeQueryFragment createTabFragment(String fileName) {
		TradeQueryFragment fragment = new TradeQueryFragment();
		// filterButton is already assigned, because onCreateView finds it before it calls
		// initTabs.
		fragment.setFilterButton(filterButton);
		// The page loads its layout from the named file in the app's private files directory,
		// given as a file URL.
		fragment.init("file://" + hostActivity.getFileStreamPath(fileName).getPath(), accountType, functionHost);
		fragment.setActionListener(new OrderActionListener(hostActivity, functionHost));

		userGroup.getUserInfo().getId();
		// A StockOrder forward switches to the order tab and passes the data twice: once through
		// onActivityResult under the "sodata" extra, and again through applyOrderData when the
		// page is a BaseTrade and the data is not empty.
		fragment.setForwardListener(new TradeQueryFragment.ForwardListener() {
			@Override
			public void onForward(ForwardId id, String data) {
				if (id == ForwardId.StockOrder) {
					Intent intent = new Intent();
					intent.putExtra("sodata", data);
					selectTab(0);
					Fragment currentFragment = getCurrentFragment();
					currentFragment.onActivityResult(100, 100, intent);
					if ((currentFragment instanceof BaseTrade) && !TextUtils.isEmpty(data)) {
						((BaseTrade) currentFragment).applyOrderData(data);
					}
				}
			}
		});
		return fragment;
	}

	private Fragment getCurrentFragment() {
		return pagerAdapter.getItem(currentTab);
	}

	/**
	 * Looks up a tab by config file name and returns its pager index, or -1 when no titled row has
	 * that file or no tab carries the row's title. For example, a futures frame with rows [T1, a]
	 * and [T2, b] resolves "b" to row 1, title T2 and tab 3.
	 */
	private int findTabIndex(String title) {
		int index = -1;
		if ((tabConfigs != null) && (tabConfigs.length > 0)) {
			for (int i = 0; i < tabConfigs.length; i++) {
				if ((tabConfigs[i] != null) && (!TextUtils.isEmpty(tabConfigs[i][0])) && TextUtils.equals(title, tabConfigs[i][1])) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				return -1;
			}
			// With duplicate titles, the first tab carrying the title wins.
			for (int i = 0; i < tabTitles.size(); i++) {
				if (TextUtils.equals(tabConfigs[index][0], tabTitles.get(i))) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	private void forwardAction(String key, String code, String data, String label) {
		accountsHelper.performAction(key, code, data, label);
	}

	/**
	 * Payload for msgShowError and message 99: the text shown, a key, and whether the page should
	 * be reloaded.
	 */
	class MessageData {
		String text;

		String key;

		boolean reload;

		public MessageData(String text, String key) {
			this.text = text;
			this.key = key;
			reload = false;
		}
	}

	private void showConfirmDialog(final String text, final String data) {
		((TradeQueryFragment) fragments.get(currentTab)).query();
		messageHandler.sendEmptyMessageDelayed(msgRefreshDelayed, 1500 * 3);
		new AlertDialog.Builder(hostActivity).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(Html.fromHtml(text)).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (accInfo.isAutoReload()) {
					cancelRefresh();
				}
				if (!reloadDone) {
					reloadDone = false;
				} else {
					dialog.dismiss();
				}
			}
		}).show();
	}

	private void refreshAccountInfo() {
		if (accountDetailList == null) {
			// The detail list is loaded once and then reused. It must not be empty, because both
			// fallbacks below read from it.
			accountDetailList = userGroup.getAccountDetails(hostActivity, accountType);
		}
		// The selected account is searched for in the list; on a match, its position goes to
		// accountIndex and to the order page.
		UserDetailInfo accountInfo = userGroup.getSelectedAccount(accountType);
		if (accountInfo != null) {
			int index = 0;
			final Iterator<UserDetailInfo> i = accountDetailList.iterator();
			while (true) {
				if (!i.hasNext()) {
					// 找不到相同帳號時改用預設帳號
					try {
						// If the selected account is not in the list, userGroup's own index is
						// used, or 0 if that lookup throws.
						accountIndex = userGroup.getSelectedAccountIndex(hostActivity, accountType);
					} catch (Exception e) {
						e.printStackTrace();
						accountIndex = 0;
					}
					accountInfo = accountDetailList.get(accountIndex);
					break;
				}
				if (i.next().isSameAccount(accountInfo)) {
					accountIndex = index;
					mainTrade.accountPosition = index;
					break;
				}
				index++;
			}
		} else {
			// With nothing selected yet, the first account becomes the selection and is stored
			// back in userGroup.
			accountInfo = accountDetailList.get(0);
			accountIndex = 0;
			userGroup.setSelectedAccount(accountType, accountInfo);
		}
		if (accountInfo != null) {
			// The bar shows the order type label, such as 期權交易 for futures and options, beside the
			// account name, which is shrunk to fit a 16 dp size.
			accountTypeText.setText(tabTitle);
			accountTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			DisplayUtil.fitText(accountInfoText, accountInfo.getDisplayName() + " " + accountInfo.getAccountName(), accountInfoText.getWidth(), DisplayUtil.dpToPx(hostActivity, 16));
		} else {
			accountInfoText.setText("無此類型帳號");
		}
	}

	private void bindQuoteOptions(TradeActionDialog dialog, final String label, final String item) {
		// Buy and sell load a five-field key array headed by the item code into the main order
		// page and switch to tab 0; only the last field differs, "B" for buy and "S" for sell.
		dialog.setBuyListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] value = new String[]{ item, "", "1000", "C", "B" };
				mainTrade.onAccountKeys(value);
				selectTab(0);
				dialog.dismiss();
			}
		});
		dialog.setSellListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] value = new String[]{ item, "", "1000", "C", "S" };
				mainTrade.onAccountKeys(value);
				selectTab(0);
				dialog.dismiss();

			}
		});
		// The three other buttons navigate by code and market, or request a quote for the code
		// and, on a reply with at least one item, open the stock detail, trend or finance view
		// through onSaveArgs.
		dialog.setFirstButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((NavigationHost) hostActivity).navigate(item, label, hostActivity);
				dialog.dismiss();
			}
		});
		dialog.setSecondButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host cache is cleared on timeout, on every response and right away when send
				// returns a negative result.
				int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQuoteRequest(item), new ConnectionListener() {
					@Override
					public void onTimeout() {
						ToastUtil.show(hostActivity, appProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						functionHost.clearCache();
					}

					@Override
					public void onResponse(TelegramResponse response) {
						functionHost.clearCache();
						if (response.statusCode == 0 && response.errorCode == 0) {
							ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.data);
							ArrayList<STKItem> itemset = result.items;

							if (itemset == null || itemset.isEmpty() || itemset.get(0) == null) {
								ToastUtil.show(hostActivity, appProperties.getProperty("GetStockOptionInfoError"));
								return;
							}

							Bundle stockDetail = new Bundle();
							stockDetail.putString("FunctionType", "EventManager");
							stockDetail.putString("FunctionEvent", "StockDetail");

							Bundle config = new Bundle();
							config.putParcelableArrayList("ItemSet", itemset);
							config.putInt("ItemPosition", 0);
							stockDetail.putBundle("Config", config);

							functionHost.onSaveArgs(stockDetail);
						} else {
							ToastUtil.show(hostActivity, response.message);
						}
					}
				});

				if (result < 0) {
					functionHost.clearCache();
				}
				dialog.dismiss();
			}
		});
		dialog.setThirdButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQuoteRequest(item), new ConnectionListener() {
					@Override
					public void onTimeout() {
						ToastUtil.show(hostActivity, appProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						functionHost.clearCache();
					}

					@Override
					public void onResponse(TelegramResponse response) {
						functionHost.clearCache();
						if (response.statusCode == 0 && response.errorCode == 0) {
							ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.data);
							ArrayList<STKItem> itemset = result.items;

							if (itemset == null || itemset.isEmpty() || itemset.get(0) == null) {
								ToastUtil.show(hostActivity, appProperties.getProperty("GetStockOptionInfoError"));
								return;
							}

							Bundle stockDetail = new Bundle();
							stockDetail.putString("FunctionType", "EventManager");
							stockDetail.putString("FunctionEvent", "TrendAnalysis");

							Bundle config = new Bundle();
							config.putParcelable("stkItem", itemset.get(0));
							config.putString("Code", item);
							stockDetail.putBundle("Config", config);

							functionHost.onSaveArgs(stockDetail);
						} else {
							ToastUtil.show(hostActivity, response.message);
						}
					}
				});

				if (result < 0) {
					functionHost.clearCache();
				}
				dialog.dismiss();
			}
		});
		dialog.setFourthButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQuoteRequest(item), new ConnectionListener() {
					@Override
					public void onTimeout() {
						ToastUtil.show(hostActivity, appProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						functionHost.clearCache();
					}

					@Override
					public void onResponse(TelegramResponse response) {
						functionHost.clearCache();
						if (response.statusCode == 0 && response.errorCode == 0) {
							ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.data);
							ArrayList<STKItem> itemset = result.items;

							if (itemset == null || itemset.isEmpty() || itemset.get(0) == null) {
								ToastUtil.show(hostActivity, appProperties.getProperty("GetStockOptionInfoError"));
								return;
							}

							Bundle comingData = new Bundle();
							comingData.putString("FunctionType", "EventManager");
							comingData.putString("FunctionEvent", "FinanceAnalysis");

							Bundle nextConfig = new Bundle();
							nextConfig.putParcelable("stkItem", itemset.get(0));
							nextConfig.putString("Code", item);
							comingData.putBundle("Config", nextConfig);

							functionHost.onSaveArgs(comingData);
						} else {
							ToastUtil.show(hostActivity, response.message);
						}
					}
				});

				if (result < 0) {
					functionHost.clearCache();
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onActiveMessageUpdate(final ActiveType activeType, final Object obj) {
	}

	@Override
	public void onActiveMessage(final ActiveType activeType, final Object obj) {
		final ActiveMessage message = (ActiveMessage) obj;
		// Notices need to be valid and to carry a market. When the market matches this frame's
		// order type, the frame switches to its order or deal query tab and selects the notice's
		// account.
		if (message.isValid() && !TextUtils.isEmpty(message.market)) {
			// Both stock and odd-lot frames take S notices; F notices match only a futures frame,
			// not an options frame.
			if (TextUtils.equals("S", message.market) && ((orderType == OrderType.SO) || (orderType == OrderType.ODD))) {
				if (TextUtils.equals(message.type, "ORDER")) {
					selectTab(findTabIndex(TPParameters.getInstance().getStockOrderTab()));
				} else if (TextUtils.equals(message.type, "DEAL")) {
					selectTab(findTabIndex(TPParameters.getInstance().getStockDealTab()));
				}
				refreshAccountLabels(message.getAccount());
			} else if (TextUtils.equals("F", message.market) && (orderType == OrderType.FO)) {
				if (TextUtils.equals(message.type, "ORDER")) {
					selectTab(findTabIndex(TPParameters.getInstance().getFuturesOrderTab()));
				} else if (TextUtils.equals(message.type, "DEAL")) {
					selectTab(findTabIndex(TPParameters.getInstance().getFuturesDealTab()));
				}
				refreshAccountLabels(message.getAccount());
			} else if (TextUtils.equals("E", message.market) && (orderType == OrderType.EO)) {
				if (TextUtils.equals(message.type, "ORDER")) {
					selectTab(findTabIndex("委回"));
				} else if (TextUtils.equals(message.type, "DEAL")) {
					selectTab(findTabIndex("成回"));
				}
				refreshAccountLabels(message.getAccount());
			} else if (TextUtils.equals("G", message.market) && (orderType == OrderType.GO)) {
				if (TextUtils.equals(message.type, "ORDER")) {
					selectTab(findTabIndex("委回"));
				} else if (TextUtils.equals(message.type, "DEAL")) {
					selectTab(findTabIndex("成回"));
				}
				refreshAccountLabels(message.getAccount());
			} else {
				// A notice for another market opens that market's order frame. TitleKey names the
				// tab, which the new frame's onCreateView resolves through findTabIndex.
				String market = message.market;
				String type = message.type;
				String functionType = "";
				String key = "";

				if (market != null && type != null) {
					if (market.equals("S")) {
						functionType = "SO_Order";
						if (type.equals("ORDER")) key = TPParameters.getInstance().getStockOrderTab();
						else key = TPParameters.getInstance().getStockDealTab();
					} else if (market.equals("F")) {
						functionType = "FO_Order_Future";
						if (type.equals("ORDER")) key = TPParameters.getInstance().getFuturesOrderTab();
						else key = TPParameters.getInstance().getFuturesDealTab();
					} else if (market.equals("E")) {
						functionType = "EO_Order_Future";
						if (type.equals("ORDER")) key = "ActivePopMsg_E_ORDER";
						else key = "ActivePopMsg_E_DEAL";
					} else if (market.equals("G")) {
						functionType = "GO_Order";
						if (type.equals("ORDER")) key = "ActivePopMsg_G_ORDER";
						else key = "ActivePopMsg_G_DEAL";
					}

					// Markets other than S, F, E and G leave the function event and key empty, but
					// the request is still sent.
					Bundle bd = new Bundle();
					bd.putString("FunctionType", "EventManager");
					bd.putString("FunctionEvent", functionType);

					Bundle data = new Bundle();
					data.putString("TitleKey", key);
					data.putBoolean("Back", false);
					bd.putBundle("Config", data);

					functionHost.onSaveArgs(bd);
				}
			}
		}
	}

	protected void prepareTrade() {
		// With no host page, the stock page variant follows columnCount. Four columns give
		// StockOrderPage2 for stock and StockOrderForm for odd lot.
		if (mainTrade == null) {
			if (AppSettings.columnCount == 1) {
				mainTrade = new StockOrderCompact();
			} else if (AppSettings.columnCount == 2) {
				mainTrade = new StockOrderNormal();
			} else if (AppSettings.columnCount == 3) {
				mainTrade = new StockOrderWide();
			} else if (AppSettings.columnCount == 4) {
				if (orderType == OrderType.SO) {
					mainTrade = new StockOrderPage2();
				} else if (orderType == OrderType.ODD) {
					mainTrade = new StockOrderForm();
				}
			}
		} else {
			// With a host page present, only the odd-lot frame replaces it, so initTabs can cast
			// mainTrade to StockOrderForm.
			if (orderType == OrderType.ODD) {
				mainTrade = new StockOrderForm();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the read in onCreate, so the chosen account survives recreation.
		outState.putInt("ACCOUNT_INDEX", accountIndex);
	}

	private void refreshAccountLabels(final String label) {
		accountLabels = userGroup.getAccountLabels(hostActivity, accountType);
		accountNames = userGroup.getAccountNames(hostActivity, accountType);
		if (accountDetailList == null) {
			accountDetailList = userGroup.getAccountDetails(hostActivity, accountType);
		}
		// Matches with hyphens removed, so a label A-B matches the notice account AB. With no
		// match, the previous accountIndex is kept.
		for (int i = 0; i < accountLabels.length; i++) {
			if (TextUtils.equals(label, accountLabels[i].replace("-", ""))) {
				accountIndex = i;
				accountLabels[i].split("-");
				break;
			}
		}
		// The current user, both order-page titles and the bar text all switch to the matched
		// account before the re-query.
		currentUserInfo.setCurrentAccount(accountDetailList.get(accountIndex));
		final String accountLabel = accountLabels[accountIndex];
		final String accountName = accountNames[accountIndex];
		mainTrade.accountTitle.setText(accountName);
		mainTrade.accountTitle.setTag(accountLabel);
		if (subTrade != null) {
			subTrade.accountTitle.setText(accountName);
			subTrade.accountTitle.setTag(accountLabel);
		}

		DisplayUtil.fitText(accountInfoText, currentUserInfo.getAccount(accountType).getDisplayName(), accountInfoText.getWidth(), DisplayUtil.dpToPx(hostActivity, 16));
		// 帳戶變更請重讀
		final HashMap filterResult = ((TradeQueryFragment) fragments.get(currentTab)).getFilter().getFilterResult();
		// The current page is cast to a query page and its filter rewritten, so this must run
		// while a query tab is shown, as onActiveMessage arranges with selectTab first.
		filterResult.put("IDNO", userGroup.getUserInfo().getId());
		filterResult.put("BID", userGroup.getUserInfo().getAccount(accountType).getBranchId());
		filterResult.put("ACC", userGroup.getUserInfo().getAccount(accountType).getAccountNumber());
		filterResult.put("PWD", userGroup.getUserInfo().getPassword());
		((TradeQueryFragment) fragments.get(currentTab)).query();
	}

	private void showAccountPicker() {
		// All three lists are reloaded together so the picker's positions line up in
		// accountItemClickListener.
		accountLabels = userGroup.getAccountLabels(hostActivity, accountType);
		accountNames = userGroup.getAccountNames(hostActivity, accountType);
		accountDetailList = userGroup.getAccountDetails(hostActivity, accountType);
		// With no accounts the dialog is not shown.
		if ((accountLabels == null) || (accountLabels.length <= 0)) {
			return;
		}
		ListDialog.Builder builder = new ListDialog.Builder(hostActivity);
		builder.setTitle("請選擇");
		builder.setItems(accountNames, accountItemClickListener);
		accountDialog = (ListDialog) builder.create();
		accountDialog.show();
	}

	private void showAccountMessage(final AccountsObject data) {
		// The four button fields are shared with the click listeners below, so they are cleared
		// before each parse.
		confirmText = null;
		cancelText = null;
		confirmActionKey = null;
		cancelActionKey = null;
		// The first confirm message is read as text:confirmLabel,confirmKey;cancelLabel,cancelKey.
		// For example, "Go?:Yes,K1;No,CANCEL" shows "Go?" with a Yes button that forwards K1 and a
		// No button that only closes the progress dialog.
		String cause = data.getConfirmMessages()[0];
		String[] parts = cause.split(":");
		cause = parts[0];
		// Only text before the first colon is shown. Without a colon there are no buttons from the
		// message, so the dialog falls back to a single default label.
		if (parts.length > 1) {
			String[] events = parts[1].split(";");
			String[] fragments = events[0].split(",");
			confirmText = fragments[0];
			if (fragments.length > 1) {
				confirmActionKey = fragments[1];
			}
			if (events.length > 1) {
				fragments = events[1].split(",");
				cancelText = fragments[0];
				if (fragments.length > 1) {
					cancelActionKey = fragments[1];
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity).setTitle("確認訊息").setMessage(cause);
		if (confirmText == null) {
			if (!TextUtils.isEmpty(confirmActionKey)) {
				confirmText = confirmActionKey;
			} else {
				confirmText = "確定";
			}
		}
		// Confirm forwards only when its key is present in the reply's forward map.
		builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!TextUtils.isEmpty(confirmActionKey) && data.hasForward(confirmActionKey)) {
					String forwardCode = data.getForwardMap().get(confirmActionKey);
					dispatchTradeCode(forwardCode);
				}
			}
		});
		// A cancel button exists only when the message supplies a cancel label.
		if (!TextUtils.isEmpty(cancelText)) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!TextUtils.isEmpty(cancelActionKey)) {
						// A key containing CANCEL only dismisses progress; other keys forward like
						// the confirm key.
						if (cancelActionKey.contains("CANCEL")) {
							libAdapter.loginHelper.dismissProgress();
						} else if (data.hasForward(cancelActionKey)) {
							String forwardCode = data.getForwardMap().get(cancelActionKey);
							dispatchTradeCode(forwardCode);
						}
					}
				}
			});
		}
		builder.show();
	}

	@Override
	public boolean isOrderFrame() {
		return true;
	}

	public boolean bindMessage(final String key, final String text, boolean showLoading) {
		if (accInfo.isAutoReload()) {
			cancelRefresh();
		}
		// Returns true when a request is sent and false for an empty key, so callers can tell
		// whether anything went out.
		if (!TextUtils.isEmpty(key)) {
			String code = key;
			// Only one tag is cut, through the first "]", or otherwise through the first "}". So
			// "[A]{B}X" is sent as "{B}X", unlike the two cuts in msgReloadQuery.
			if (key.indexOf("]") != -1) {
				code = key.substring(key.indexOf("]") + 1);
			} else if (key.indexOf("}") != -1) {
				code = key.substring(key.indexOf("}") + 1);
			}
			currentCode = code;
			// reloadSource 為 1 時不顯示 loading
			if ((reloadSource != 1)) {
				if (showLoading) {
					if (TextUtils.isEmpty(text)) {
						libAdapter.loginHelper.showProgress("進入功能頁面中...");
					} else {
						libAdapter.loginHelper.showProgress(text);
					}
				}
			}
			// The reply returns to this frame's onTelegram.
			libAdapter.loginHelper.send(this, code);
			return true;
		}
		return false;
	}

	/**
	 * Shares the frame's page array and title list, so its positions are the sparse array's keys.
	 */
	private class OrderPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
		private ArrayList<String> titles;
		private SparseArray<Fragment> pages;

		public OrderPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager, SparseArray<Fragment> fragments, ArrayList<String> tabTitles) {
			super(fragmentManager);
			pages = fragments;
			titles = tabTitles;
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			if (pages == null) {
				return 0;
			}
			return pages.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager that every page has changed whenever the adapter is
			// notified of a change.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	/**
	 * Pops this fragment manager's back stack; when the stack is empty, it returns control to the
	 * host activity.
	 */
	public class BackNavigator {
		public void goBack() {
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {
				((IFunction) hostActivity).bindActivity(hostActivity);
			}
		}
	}

	/**
	 * SO and ODD use stock accounts (type 0), FO and FOOption type 1, GO type 2, and EO and
	 * EOOption type 3, as set in onCreate.
	 */
	public enum OrderType {
		SO, FO, FOOption, GO, EO, EOOption, ODD
	}

	/**
	 * Callbacks from the query pages. They mostly route into the frame's order pages, tabs and
	 * bindMessage.
	 */
	public class OrderActionListener implements AccountsView.ActionCallback {
		private Activity activity;
		private IFunction functionHost;

		public OrderActionListener(final Activity activity, final IFunction next) {
			this.activity = activity;
			functionHost = next;
		}

		@Override
		public void onOpenQuickOrder(String[] keys, List<View> fields, String[] values, Boolean editable) {
			// The quick order helper is a shared instance. Its callback is pointed at this frame
			// before it is shown.
			if (accInfo.isQuickOrderEnabled()) {
				tradeHelper = OrderAssistant.getInstance();
				tradeHelper.setCallback(NewOrderFrame.this);
				tradeHelper.init(activity, keys, values);
				// The helper is given the first account label, accountLabels[0], rather than the
				// picked account.
				tradeHelper.setAccount(accountLabels[0]);
				tradeHelper.setRootView(rootView);
				tradeHelper.show();
			}
		}

		@Override
		public boolean sendTelegram(String code, String text) {
			// From this point on, bindMessage shows no progress dialog for any send, including
			// later ones.
			reloadSource = 1;
			if (text == null) {
				return bindMessage(code, null, false);
			}
			return bindMessage(code, text, true);
		}

		@Override
		public void onCodeSelected(String code) {
		}

		@Override
		public void onMessage(String code) {
		}

		@Override
		public void onForward(ForwardId flag, Object data) {
			// Stock, sub-brokerage and overseas futures orders fill the main order page, except in
			// an odd-lot frame, which opens a stock order frame with the data as SODATA.
			if ((flag == ForwardId.StockOrder) || (flag == ForwardId.SubBrokerageOrder) || (flag == ForwardId.OverseasFuturesOrder)) {
				if (orderType == OrderType.ODD) {
					Bundle bd = new Bundle();
					Bundle value = new Bundle();
					bd.putString("FunctionType", "EventManager");
					bd.putString("FunctionEvent", "SO_Order");
					value.putStringArray("SODATA", (String[]) data);
					value.putBoolean("Back", false);
					bd.putBundle("Config", value);

					functionHost.onSaveArgs(bd);
				} else {
					mainTrade.onAccountKeys((String[]) data);
					selectTab(0);
				}
			} else if (flag == ForwardId.OddLotOrder) { // 零股下單
				// Odd-lot orders are the reverse: filled here in an odd-lot frame, otherwise an
				// odd-lot frame is opened with ODDDATA.
				if (orderType == OrderType.ODD) {
					mainTrade.onAccountKeys((String[]) data);
					selectTab(0);
				} else {
					Bundle bd = new Bundle();
					Bundle dataConfig = new Bundle();
					bd.putString("FunctionType", "EventManager");
					bd.putString("FunctionEvent", "ODDLOT_Order");
					dataConfig.putStringArray("ODDDATA", (String[]) data);
					dataConfig.putBoolean("Back", false);
					bd.putBundle("Config", dataConfig);

					functionHost.onSaveArgs(bd);
				}
			} else if (flag == ForwardId.FuturesOptionsOrder) {
				String[] keys = (String[]) data;
				// keys must have at least five entries. An empty fifth entry means a futures order
				// for tab 0; any other value means an options order for tab 1.
				if (TextUtils.isEmpty(keys[4])) {
					mainTrade.onAccountKeys(keys);
					selectTab(0);
				} else {
					subTrade.onAccountKeys(keys);
					selectTab(1);
				}
			} else {

				// Any other forward treats data as a code string, requests its quote and posts one
				// msgQuoteChoice per returned item.
				PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQuoteRequest((String) data), new ConnectionListener() {
					@Override
					public void onTimeout() {
						ToastUtil.show(activity, "伺服器回應逾時。");
					}

					@Override
					public void onResponse(TelegramResponse response) {
						if (response.errorCode == 0 && response.statusCode == 0) {
							ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.decode(response.data));
							for (int i = 0; i < result.items.size(); i++) {
								Message msg = Message.obtain();
								msg.obj = result.items.get(i);
								msg.what = msgQuoteChoice;
								messageHandler.sendMessage(msg);
							}
						}
					}
				});
			}
		}

		@Override
		public void onResult(String title, ResultItem value) {
		}

		@Override
		public void onComplete(boolean success) {
		}

		@Override
		public void onSelect(String accountType, ResultItem value) {
		}

		@Override
		public boolean onForwardRequest(AccountsView.ActionCallback.ForwardRequest param) {
			// A progress dialog is shown only when the request carries a message.
			return bindMessage(param.code, param.message, param.message != null);
		}

		public String getAccountText() {
			return accountInfoText.getText().toString();
		}

		@Override
		public void onCodeChanged(String code) {
		}

		public String getPageTitle2() {
			return pagerAdapter.getPageTitle(currentTab).toString();
		}

		@Override
		public void onActionKeys(String[] value) {
		}

		@Override
		public void back() {
			getFragmentManager().popBackStack();
		}

		@Override
		public void onDataKeys(String[] value) {
		}

		@Override
		public void onTitle(String value) {
		}

		@Override
		public void performAction(String key, String code, String data, String label) {
			forwardAction(key, code, data, label);
		}

		@Override
		public View createView(String[] data) {
			return null;
		}

		@Override
		public void onQueryStock(String[] data) {
			// Cleared first, so a failed lookup leaves no code from an earlier query.
			selectedStockCode = null;
			String code;
			// With quick order on, the code comes from data[6], so data needs at least 17 entries;
			// ".OD" is appended when data[16] contains 盤中. Otherwise data[1] is used.
			if (accInfo.isQuickOrderEnabled()) {
				if (!TextUtils.isEmpty(data[16]) && data[16].contains("盤中")) {
					code = data[6] + ".OD";
				} else {
					code = data[6];
				}
			} else {
				code = data[1];
			}
			PublishTelegram pub = PublishTelegram.getInstance();
			pub.send(pub.resolveSymbolMarket(code, true), RequestBuilder.getInstance().buildStockRequest(code), new ConnectionListener() {
				@Override
				public void onTimeout() {
					messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, "發送帳務電文逾時!"));
				}

				@Override
				public void onResponse(TelegramResponse response) {
					if (response.isSuccess()) {
						// Only a GETSTK reply is parsed; any other function ID is reported as an
						// unknown product.
						if ("GETSTK".equals(AccountResultHandler.parse(activity, response).funcID)) {
							ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.decode(response.data));
							STKItem item = result.items.isEmpty() ? null : result.items.get(0);
							// An item is accepted only with no error, a name and a type other than
							// "ZZ". It is then stored, and passed to the quick order helper when
							// quick order is on.
							if ((item != null) && (item.errorMessage == null) && (item.name != null) && (item.type != null) && !item.type.equals("ZZ")) {
								selectedStock = item;
								selectedStockCode = item.code;
								if (accInfo.isQuickOrderEnabled()) {
									if (tradeHelper != null) {
										tradeHelper.setStock(selectedStock);
									}
								} else {
									messageHandler.sendEmptyMessage(msgStockUnavailable);
								}
							} else if (item != null && item.errorMessage != null) {
								// An item's own error text is shown when present; otherwise a
								// general unavailable message is shown.
								messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, item.errorMessage));
							} else {
								messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, ACCInfo.getMessage("O_STOCK_UNAVAILBLE")));
							}
						} else {
							messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, "查無此商品!"));
						}
					} else {
						messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, response.message));
					}
				}
			});
		}

		@Override
		public void onForwardUpdate(AccountsView.ActionCallback.ForwardRequest param) {
		}
	}
}
