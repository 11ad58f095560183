/*
 * Handles stock actions and menu functions for the account module. Item checks, actions and view
 * binding are passed to the account manager of the adapter, while openFunction turns a menu column
 * into a server query. The query uses the menu item found by the column's title and that item's
 * group. CommandListener sends the prepared command to the server, and its ResponseHandler parses
 * a successful reply and hands the account detail arguments to the calling view as a Bundle.
 * Failures are shown as dialogs on the activity.
 */
package app.account.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import toast.DialogUtil;
import app.login.LoginViewHelper;
import app.net.ConnectionListener;
import app.net.TelegramResponse;
import plugin.ErrorHandler;
import app.plugin.NullStockActionHandler;
import app.plugin.StockActionHandler;
import util.DebugConfig;
import storage.PreferenceStore;

import com.drateto.securities.accounts.AccountQuery;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.MenuItemFilter;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;

import java.util.HashMap;
import java.util.List;

public class MenuBridge extends NullStockActionHandler {
	
	/**
	 * Used for the Activity casts in isSupportedItem and bindItemView and for the menu filter; the
	 * two action methods cast their caller argument instead.
	 */
	Context context;
	
	public MenuBridge(Context context) {
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see app.plugin.NullStockActionHandler#canShowAction(android.content.Context, com.drateto.variable.object.STKItem, int, java.lang.String)
	 */
	@Override
	public boolean canShowAction(Context caller, STKItem item, int column, String menuItem) {
		TPLibAdapter adapter = TPLibAdapter.getInstance((Activity)caller);
		return adapter.getAccountManager().canShow(caller, item, column, menuItem);
	}

	/* (non-Javadoc)
	 * @see app.plugin.NullStockActionHandler#onItemAction(android.content.Context, com.drateto.variable.object.STKItem, int, java.lang.String, boolean)
	 */
	@Override
	public boolean onItemAction(Context caller, STKItem item, int column, String activeField, boolean isBatched) {
		TPLibAdapter adapter = TPLibAdapter.getInstance((Activity)caller);
		return adapter.getAccountManager().handleAction(caller, item, column, activeField, isBatched);
	}

	/* (non-Javadoc)
	 * @see app.plugin.NullStockActionHandler#isSupportedItem(com.drateto.variable.object.STKItem)
	 */
	@Override
	public boolean isSupportedItem(STKItem item) {
		TPLibAdapter adapter = TPLibAdapter.getInstance((Activity)context);
		return adapter.getAccountManager().isSupported(item);
	}

	/* (non-Javadoc)
	 * @see app.plugin.NullStockActionHandler#buildMenuItems(com.drateto.variable.object.STKItem, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String[] buildMenuItems(STKItem defaultItem, String itemName, String itemCode, String itemCommand) {
		MenuItemFilter filter = new MenuItemFilter(context);
		return filter.buildItems(defaultItem, itemName, itemCode, itemCommand);
	}

	/* (non-Javadoc)
	 * @see app.plugin.NullStockActionHandler#getColumns(android.content.Context)
	 */
	@Override
	public String[] getColumns(Context activity) {
		return TradeUtility.getColumns(activity);
	}

	/* (non-Javadoc)
	 * @see app.plugin.NullStockActionHandler#bindItemView(android.view.View, com.drateto.variable.object.STKItem, java.lang.String, int)
	 */
	@Override
	public void bindItemView(View view, STKItem item, String field, int position) {
		TPLibAdapter adapter = TPLibAdapter.getInstance((Activity)context);
		// The view must be a DratetoTextView or the cast throws.
		adapter.getAccountManager().bindView((DratetoTextView) view, item, field, position);
	}

	/* (non-Javadoc)
	 * @see app.plugin.NullStockActionHandler#openPage(java.lang.String, android.app.Activity)
	 */
	@Override
	public void openPage(String name, Activity activity) {
        // Only records the page name under the "thi" key; the int and string writes share that
        // key, and no page is opened here.
        PreferenceStore pre = new PreferenceStore(activity);
        pre.putInt("thi", 0);
        pre.putString("thi", name);
	}

	/* (non-Javadoc)
	 * @see app.plugin.NullStockActionHandler#attachView(android.app.Activity, android.view.View)
	 */
	@Override
	public void attachView(Activity activity, View view) {
	    LoginViewHelper callback = new LoginViewHelper(activity);
	    callback.attach(view);
	}

	/* (non-Javadoc)
	 * @see app.plugin.NullStockActionHandler#openFunction(com.drateto.variable.object.IFunction, android.app.Activity, int)
	 */
	@Override
	public void openFunction(IFunction view, Activity activity, int index) {

	    AccountsObject temp = UserGroup.getInstance().getAccountsObject();
    	AccountVariable variable = new AccountVariable();
    	// Both identifiers carry the "G:" prefix; the serial joins the product id and the device
    	// UUID.
    	variable.sn =  "G:"+ACCInfo.getInstance().getTPProdID() + AppSettings.getDeviceUuid();
		variable.pushToken = "G:" + AppSettings.getPushToken();
		variable.imei = AppConfig.imei;
		variable.timeMargin = AppSettings.lastSyncTime;

		TPLibAdapter adapter = TPLibAdapter.getInstance((Activity)context);
        String[] columns = TradeUtility.getColumns(activity);
        AccountQuery query = null;
        
		// The index must be within the columns array; the title at that index is the name searched
		// for in the menu.
		String id = columns[index];
		String[][] symbolSets = null;
        
        // The accounts object must be non-null here, since its menu helper is used directly.
        AccountMenuHelper.MenuItem selectMenu = temp.getMenuHelper().findItemByName(id);
        
        int selectedIndex = -1;
		if (selectMenu!=null) {
			// Each row of symbolSets holds a group item's name, command code and command.
			// selectedIndex is the first row whose name contains the column title; for example,
			// the title "Stock" against the rows "Stock List" and "Orders" selects row 0.
			List<AccountMenuHelper.MenuItem> subMenu = temp.getMenuHelper().getGroupItems(selectMenu.menuType);
			if (subMenu != null) {
				symbolSets = new String[subMenu.size()][3];
				for (int i = 0; i < subMenu.size(); i++) {
					AccountMenuHelper.MenuItem sub = subMenu.get(i);
					if (selectedIndex == -1 && sub.itemName.contains(columns[index]))
						selectedIndex = i;
					symbolSets[i][0] = sub.itemName;
					symbolSets[i][1] = sub.itemCommandCode;
					symbolSets[i][2] = sub.itemCommand;
				}
			}
			// Items whose stock type is named SO also record the "證券" page through openPage before
			// any query.
			if(selectMenu.menuStockType.name().equals("SO")) {
				openPage("證券", activity);
			}
		}
		
		// The query sends the command and code of the top-level item found by title; the group
		// table and the selected row go with the callback for the result screen.
		if (-1 != selectedIndex) {
			String command = selectMenu.itemCommand;
			String commandCode = selectMenu.itemCommandCode;
			// A row command code starting with "%" is not sent. It is reported as error 100250
			// when the activity is an ErrorHandler and is otherwise dropped without notice.
			if(symbolSets[selectedIndex][1].startsWith("%")){
				if(activity instanceof ErrorHandler){
					((ErrorHandler) activity).notifyError("MENU_SUB_FUNCTION", 100250, symbolSets[selectedIndex][1]);
				}
			} else {				
				query = new AccountQuery(adapter.loginHelper, temp, variable);
				query.setCallback(new CommandListener(view, activity, commandCode, command, selectMenu, selectedIndex, symbolSets));
				// Commands starting with "[" or "{" go out as source telegrams with their command
				// code; all other commands are first expanded by buildCommand with an empty
				// parameter map.
				boolean isSourceTelegram = command.startsWith("[") || command.startsWith("{");
				if (!isSourceTelegram) {
					HashMap<String, String> param = new HashMap<String, String>();
					String tpCmd = query.buildCommand(command, param);
					query.send(tpCmd, true);
				} else {
					query.sendSource(commandCode, command, null);
				}
			}
		} else {
			// When no row matched, the activity handles the function itself if it is a
			// StockActionHandler; otherwise a dialog says that no account is available for the
			// function.
			if(activity instanceof StockActionHandler) {
				((StockActionHandler)activity).openFunction(view, activity, index);
			} else {
				DialogUtil.makeText(activity, "無可用帳號可操作功能。").show();
			}

		}
	}

	/**
	 * Holds what the result screen needs from openFunction, so the reply can become AccountsDetail
	 * arguments without reading the menu again.
	 */
	class CommandListener implements AccountQuery.Callback {
		final IFunction view;
		final Activity activity;
		final String commandCode;
		final String command;
		final AccountMenuHelper.MenuItem menuItem;
		final int index;
		final String[][] symbolSets;

		CommandListener(IFunction view, Activity activity, String code, String cmd, AccountMenuHelper.MenuItem item, int index, String[][] symbolSets){
			this.view = view;
			this.activity = activity;
			commandCode = code;
			command = cmd;
			menuItem = item;
			this.index = index;
			this.symbolSets = symbolSets;
		}

		@Override
		public void onCommandReplaced2(String originCommand, String newCommand) {
			DebugConfig.log("MainUtility.doMenuAction()::onCommandReplaced(" + originCommand + "," + newCommand + ")");
		}

		@Override
		public void onSendCommand(final String cmd, String commandCode) {
			// Empty or null commands are ignored. Text up to and including the first "]" is
			// stripped, or, when there is none, up to the first "}"; for example, "[h]BODY" sends
			// "BODY". The full command is kept for the ResponseHandler.
			if(!TextUtils.isEmpty(cmd)){
				String sendStr = cmd;
				if(sendStr.contains("]")){
					sendStr = sendStr.substring(sendStr.indexOf("]")+1);
				} else if(sendStr.contains("}")){
					sendStr = sendStr.substring(sendStr.indexOf("}")+1);
				}
				// The view enters its loading state before the query; the handler clears the view
				// cache on connect and again on each reply.
				view.startLoading();
				PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), sendStr, new ResponseHandler(cmd));
			}
		}
		@Override
		public void onError(final String error) {
			DialogUtil.makeText(activity, error).show();
		}

		class ResponseHandler implements ConnectionListener {
			final String commandText;
			ResponseHandler(String command){
				this.commandText = command;
			}
			@Override
			public void onConnect() {
				ToastUtil.showMessage(activity, ConfigLoader.getMessages(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				view.clearCache();
			}

			@Override
			public void onMessage(final TelegramResponse response) {
				view.clearCache();
				// Success needs both status and result code to be 0. A failure shows the response
				// message on the UI thread, while success calls onSaveArgs on the thread that
				// delivered the reply.
				if (response.status == 0 && response.resultCode == 0) {
					new AccountResultHandler();
					TPTelegramData telegram = AccountResultHandler.parse(activity, response);
					// The last constructor flag is true only when the selected page equals 100001;
					// the product id fills the first two slots.
					AccountVariable variable = new AccountVariable(ACCInfo.getInstance().getTPProdID(), ACCInfo.getInstance().getTPProdID(), AppSettings.buildGroupKey(), AppSettings.lastSyncTime, AppConfig.imei, "G:" + AppSettings.getPushToken(), ACCInfo.getInstance().getTPAccountId(), AppSettings.selectedPage == 100001);
					// The parameter keeps code=command from the menu, while sendCommand pairs the
					// code with the command text as received, including any prefix stripped before
					// sending.
					AccountsDetail.Parameter parameter = new AccountsDetail.Parameter(commandCode + "=" + command);
					parameter.fromMenu = true;
					parameter.title = menuItem.itemName;
					parameter.selectedIndex = index;
					parameter.menuItems = symbolSets;
					parameter.sendCommand = commandCode + "=" + commandText;
					PassArguments next = new PassArguments((AccountsObject) telegram.tp, variable, parameter);
					// The view receives FunctionType "EventManager" and FunctionEvent
					// "AccountsDetail", with the PassArguments bundle under "args" inside
					// "Config".
					Bundle out = new Bundle();
					out.putString("FunctionType", "EventManager");
					out.putString("FunctionEvent", "AccountsDetail");
					Bundle args = new Bundle();
					args.putBundle("args", next.toBundle());
					out.putBundle("Config", args);
					view.onSaveArgs(out);
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.makeText(activity, response.message).show();
						}
					});
				}
			}
		}
	}
}
