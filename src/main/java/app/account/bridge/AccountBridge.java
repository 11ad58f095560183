/*
 * Exposes the trading-account module to the plugin host. It answers the BasePluginApi queries from
 * process-wide singletons: UserGroup for users, menus and accounts, ACCInfo for identity and
 * broker values, and TPParameters for module settings. Calls that reach the login or trade layer
 * go through TPLibAdapter, which is fetched by casting a Context to Activity, so those paths need
 * an Activity context. saveState and restoreState are a pair: state is written to device storage
 * under one key and into the Bundle, then read back with the stored copy deleted, and accounts are
 * rebuilt from the saved login file when the session handler reports expiry. resolveUrl and the
 * two find methods turn a menu lookup in the accounts object into a command code.
 */
package app.account.bridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.activemessage.ActiveMessageManager;
import security.LoginSecurityManager;
import util.NetworkUtils;
import app.plugin.BasePluginApi;
import app.plugin.ServiceLocator;
import codec.ByteConverter;
import storage.PreferenceStore;

import com.drateto.loginflow.FlowManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountUtils;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.TelegramParser;
import com.drateto.securities.tpparser.W7003;
import com.drateto.securities.tpparser.W7005Parser;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TradeInitializer;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DeviceInfoUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 帳戶登入連接口<br/>
 * 提供用戶透過指令進行登入動作，並切換開啟用戶目前選擇之帳號<br/>
 * 管理帳號功能<br/>
 * <br/>
 */
public class AccountBridge extends BasePluginApi {
	/**
	 * Used for the Activity casts in setMenuLabel and release; an application context would make
	 * those casts throw ClassCastException.
	 */
	Context context;
	public AccountBridge(Context context) {
		this.context = context;
		
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getPluginName()
	 */
	@Override
	public String getPluginName() {
		return TPParameters.getInstance().getModuleID();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getPluginPath(java.lang.String)
	 */
	@Override
	public String getPluginPath(String path) {
		// When the group has no user at index 0 the fallback is an empty string, otherwise that
		// user's home URL. A non-empty path argument always wins, and either result is passed
		// through normalizeUrl.
		String defaultPath = UserGroup.getInstance().get(0) != null ? UserGroup.getInstance().get(0).getHomeURL() : "";
		defaultPath = TextUtils.isEmpty(path)?defaultPath:path;
		return NetworkUtils.normalizeUrl(defaultPath);
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getVersionCode()
	 */
	@Override
	public int getVersionCode() {
		return TPParameters.getInstance().getVersionCode();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getHkMode()
	 */
	@Override
	public String getHkMode() {
		return UserGroup.getInstance().getAccountpi().HKT;
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getId()
	 */
	@Override
	public String getId() {
		return ACCInfo.getInstance().getTPUniqueID();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getCnMode()
	 */
	@Override
	public String getCnMode() {
		return UserGroup.getInstance().getAccountpi().SST;
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getLabel()
	 */
	@Override
	public String getLabel() {
		return ACCInfo.getInstance().getTPBranchNo();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getSummary()
	 */
	@Override
	public String getSummary() {
		return UserGroup.getInstance().getAccountpi().getSummary();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getDescription()
	 */
	@Override
	public String getDescription() {
		return UserGroup.getInstance().getAccountpi().getDescription();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getAuthor()
	 */
	@Override
	public String getAuthor() {
		return ACCInfo.getInstance().getTPBrokerName();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return UserGroup.getInstance().getAccountpi().getHelpText();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getMenuCount()
	 */
	@Override
	public int getMenuCount() {
		return ACCInfo.getInstance().getMenuCount();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getPriority()
	 */
	@Override
	public int getPriority() {
		// Priority equals the number of accounts in the list, so it is 0 when no accounts are
		// loaded.
		return UserGroup.getInstance().getAccountList().size();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getPosition()
	 */
	@Override
	public int getPosition() {
		return TPParameters.getInstance().getDefaultPosition();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getMenuLabel(int)
	 */
	@Override
	public String getMenuLabel(int index) {
		// The first user in getUsers order that has a menu at this index supplies the label; only
		// when no user has one is the base class default used.
		for(UserInfo user :UserGroup.getInstance().getUsers()) {
			if(user.hasMenu(index)) {
				return user.getMenuLabel(index);
			}
		}
		return super.getMenuLabel(index);
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#setMenuLabel(int, java.lang.String)
	 */
	@Override
	public void setMenuLabel(int index, String menuLabel) {
		// Despite the setter name, this starts a login through the adapter with the index and
		// label, and stores nothing here; the stored context must be an Activity.
		TPLibAdapter.getInstance((Activity)context).startLogin(index, menuLabel);
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getMenuItems(int)
	 */
	@Override
	public String[] getMenuItems(int index) {
		return UserGroup.getInstance().getMenuItems(index);
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getAccountCount(int)
	 */
	@Override
	public int getAccountCount(int position) {
		return UserGroup.getInstance().getUserDetails(position).size();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#hasAccountList()
	 */
	@Override
	public boolean hasAccountList() {
		return !UserGroup.getInstance().getAccountList().isEmpty();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#getUsMode()
	 */
	@Override
	public String getUsMode() {
		return UserGroup.getInstance().getAccountpi().UST;
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#initialize(android.content.Context)
	 */
	@Override
	public void initialize(Context applicationContext) {
		TradeInitializer.initialize(applicationContext);
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#refresh()
	 */
	@Override
	public void refresh() {
		
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#release()
	 */
	@Override
	public void release(){
		// Releasing the plugin clears the user data held by the adapter.
		TPLibAdapter.getInstance((Activity)context).clearUserData();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#isVisible()
	 */
	@Override
	public boolean isVisible() {
		return TPParameters.getInstance().isShowOnMainMenu();
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		// Any positive enable status counts as enabled; zero or a negative value disables the
		// module.
		return TPParameters.getInstance().getEnableStatus()>0;
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#isRequireLogin()
	 */
	@Override
	public boolean isRequireLogin() {
		// Returns false instead of throwing when the group or its account properties are absent.
		if(UserGroup.getInstance() != null && UserGroup.getInstance().getAccountpi() != null) {
			return UserGroup.getInstance().getAccountpi().isLoginRequired();
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#saveState(android.content.Context, android.os.Bundle)
	 */
	@Override
	public Bundle saveState(Context context, Bundle out) {
	        JSONObject obj = new JSONObject();
        	// Each section is serialized in its own try block, so a failure leaves only that key
        	// out of the JSON while the other sections are still saved; the blob goes to storage
        	// under "SAVE_TRADE", the key restoreState reads back.
        	try {
					obj.put(ACCInfo.class.getSimpleName(), ACCInfo.getInstance().toJson(out));
			} catch (Exception ex) {
			}
        	
        	try {
					obj.put(UserGroup.class.getSimpleName(), UserGroup.getInstance().toJson(out));
			} catch (Exception ex) {
			}

        	try {
					obj.put(TPParameters.class.getSimpleName(), TPParameters.getInstance().toJson(out));
			} catch (Exception ex) {
			}
        	
        	DeviceInfoUtil.saveData(context, "SAVE_TRADE", obj.toString());
		// These objects travel in the Bundle rather than in the JSON; restoreState reads them back
		// under the same keys.
		out.putParcelable(RawDataHelper.class.getSimpleName(), RawDataHelper.getInstance());
		out.putParcelable("SecProperties", Properties.getInstance());
		out.putParcelable("FlowManager", FlowManager.getInstance());
		
		/*把用指紋登入與 Login 時得到的 static 變數都傳遞近來*/
		out.putByte("FingerPrintIsSupport", LoginSecurityManager.fingerprintSupported?(byte)1:(byte)0);
		out.putByte("isNativeFingerOK", LoginSecurityManager.nativeFingerOk?(byte)1:(byte)0);

		// This casts the method's context parameter, which hides the field, to Activity to reach
		// the adapter's login helper.
		TPLogin.saveLoginState(context, TPLibAdapter.getInstance((Activity) context).loginHelper);
		return out;
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#restoreState(android.content.Context, android.os.Bundle)
	 */
	@Override
	public void restoreState(Context sender, Bundle bundle) {
		// The sender must be an Activity; the adapter is obtained for it and ACCInfo is pointed at
		// it before any account data is reloaded.
		Activity sendA=(Activity)sender;
		TPLibAdapter.getInstance(sendA);
		ACCInfo.getInstance().setActivity(sendA);
		byte[] save = DeviceInfoUtil.loadData(sender, "SAVE_TRADE");
        if (save != null) {
        	// The stored copy is deleted before parsing, so a saved state is restored at most
        	// once, even if parsing then fails.
        	DeviceInfoUtil.deleteData(sender, "SAVE_TRADE");
            try {
                JSONObject obj = new JSONObject(ConfigLoader.toUtf8String(save));
                
                // Sections load in this order. getJSONObject throws on a missing key, so a section
                // left out at save time skips itself and every section after it, and the exception
                // is only printed.
                ACCInfo.getInstance().loadFromJson(obj.getJSONObject(ACCInfo.class.getSimpleName()), bundle);
                UserGroup.getInstance().loadFromJson(obj.getJSONObject(UserGroup.class.getSimpleName()), bundle);
                TPParameters.getInstance().loadFromJson(obj.getJSONObject(TPParameters.class.getSimpleName()), bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // When the session handler reports expiry, accounts are rebuilt from the login file named
        // after the product id, read with the device IMEI and phone model.
        if(ServiceLocator.sessionHandler.isExpired()){
			byte[] data = ByteConverter.readFile(sender, ACCInfo.getInstance().getTPProdID()+"_loginData.txt", AppConfig.imei, AppConfig.phoneModel);
			if(data != null && data.length >0){
				String utf8Data = ByteConverter.decode(data);
				// The decoded text is split on CRLF, and the resulting lines are the parser's
				// input rows.
				String[] readAllLines = utf8Data.split("\r\n");
				int size = readAllLines.length;

				String[] _content = new String[size];
				System.arraycopy(readAllLines, 0, _content, 0, size);
				readAllLines = _content;

				AccountsObject datas = new AccountsObject();
				TPTelegramData tpdata = new TPTelegramData();
				TPParameters te = TPParameters.getInstance();
				// the stored flag decides which telegram parser rebuilds the account data
				TelegramParser parser;
				final PreferenceStore pre = new PreferenceStore(sender);
				pre.reload();
				// The "isW7003" preference selects W7003; when it is false or unset, W7005Parser
				// is used. funcID is set to match the chosen parser.
				if(pre.getBoolean("isW7003", false)){
					parser = new W7003();
					tpdata.funcID = "W7003";
					parser.parse(sender, tpdata, readAllLines, datas, te);
				} else {
					parser = new W7005Parser();
					tpdata.funcID = "W7005";
					parser.parse(sender, tpdata, readAllLines, datas, te);
				}


				// The rebuilt accounts are taken from tpdata.tp, not from datas, and the cast
				// requires them to be an AccountsObject.
				UserGroup.getInstance().updateAccounts((AccountsObject) tpdata.tp);
			}
		}
		// Messages and the Bundle values below are restored whether or not a saved JSON state was
		// found.
		Message.getInstance().load("acc_message.properties");
		Properties.restore(bundle.getParcelable("SecProperties"));
		bundle.getParcelable(RawDataHelper.class.getSimpleName());
		FlowManager.restore(bundle.getParcelable("FlowManager"));
		/*把用指紋登入與 Login 時得到的 static 變數都傳遞近來*/
		LoginSecurityManager.fingerprintSupported = bundle.getByte("FingerPrintIsSupport") == (byte)0 ? false : true;
		LoginSecurityManager.nativeFingerOk = bundle.getByte("isNativeFingerOK") == (byte)0 ? false : true;
	}
	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#clearCache()
	 */
	@Override
	public void clearCache() {
		
	}

	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#resolveUrl(android.content.Context, java.lang.String)
	 */
	@Override
	public String resolveUrl(Context context, String code) {
		// Without user details at position 0, nothing is looked up and null is returned.
		List<UserDetailInfo> ac = UserGroup.getInstance().getUserDetails(0);
		if(ac == null || ac.isEmpty()) {
			return null;
		}
		// The code argument is ignored and overwritten. First the configured STOCK_PURCHASE_CODE
		// is matched against item codes. If that finds nothing, the configured STOCK_PURCHASE_NAME
		// is matched by name. Only when no name is configured are the two built-in titles tried in
		// turn. For example, with no code match and a configured name absent from the menu, null
		// is returned without trying the built-ins.
		String merKey = ConfigLoader.getConfig(context).getProperty("STOCK_PURCHASE_CODE");
		code = findMenuCodeByName(merKey);
		if(TextUtils.isEmpty(code)) {
			String key = ConfigLoader.getConfig(context).getProperty("STOCK_PURCHASE_NAME");
			if(!TextUtils.isEmpty(key)) {
				code = findMenuCode(key);
			} else {
				code = findMenuCode("股票申購");
				if(TextUtils.isEmpty(code)) {
					code = findMenuCode("承銷申購");
				}
			}
		}
		
		return code;
	}
	
	/**
	 * Matches the argument against item codes, not names, and returns that item's command code.
	 * Returns null when there is no accounts object, the argument is empty or null, or nothing
	 * matches.
	 */
	public String findMenuCodeByName(String menuName) {
		AccountsObject object = UserGroup.getInstance().getAccountsObject();
		if(object == null) {
			return null;
		}
		AccountMenuHelper.MenuItem item = null;
		if(!TextUtils.isEmpty(menuName)) {
			item = object.getMenuHelper().findItemByCode(menuName);
		}
		return item !=null?item.itemCommandCode:null;
	}
	
	/**
	 * Matches by item name and returns its command code, or null when there is no accounts object
	 * or no match; the title is passed on without an empty check.
	 */
	public String findMenuCode(String title) {
		AccountsObject object = UserGroup.getInstance().getAccountsObject();
		if(object == null) {
			return null;
		}
		AccountMenuHelper.MenuItem item = object.getMenuHelper().findItemByName(title);
		return item !=null?item.itemCommandCode:null;
	}

	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#showIn(android.app.Activity)
	 */
	@Override
	public void showIn(Activity activity) {
		TPLibAdapter.getDefaultInstance().attachActivity(activity);
		
	}

	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#launchIn(android.app.Activity)
	 */
	@Override
	public void launchIn(final Activity activity) {
		// runOnUiThread runs the attach at once when already on the UI thread and otherwise posts
		// it there, so the attach may happen after launchIn returns.
		activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ActiveMessageManager activeMessage = ActiveMessageManager.getInstance();
                        activeMessage.attach(activity);
                    }
                });
		
	}

	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#isMenuVisible(int)
	 */
	@Override
	public boolean isMenuVisible(int index) {
		boolean isVisible = false;
		// Returns true as soon as any user has a menu at this index; an empty user list gives
		// false.
		for(UserInfo user :UserGroup.getInstance().getUsers()) {
			if(user.hasMenu(index)) {
				return true;
			}
		}
		return isVisible;
	}

	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#parseUri(android.net.Uri)
	 */
	@Override
	public String parseUri(Uri uri) {
		return AccountUtils.parseUri(uri);
	}

	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#formatText(java.lang.String)
	 */
	@Override
	public String formatText(String code) {
		String text = "";
		// isSupported has already found an enabled user for this code, so findUser is expected to
		// return non-null here. An unsupported code yields an empty string, not null.
		if(isSupported(code)) {
			UserInfo user = UserGroup.getInstance().findUser(code);
			text = user.getDisplayText();
		}
		return text;
	}

	@Override
	public boolean isTradable(STKItem item) {
		return TradeUtility.isTradable(item);
	}

	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#isSupported(java.lang.String)
	 */
	@Override
	public boolean isSupported(String code) {
		// Empty or null codes, unknown codes and disabled users all give false. A found user also
		// needs a code exactly equal to the argument.
		if(TextUtils.isEmpty(code)) {
			return false;
		}
		UserInfo detail = UserGroup.getInstance().findUser(code);
		if(detail != null && detail.isEnabled()) {
			return detail.getCode().equals(code);
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see app.plugin.BasePluginApi#isDirty()
	 */
	@Override
	public boolean isDirty() {
		// Always reports no unsaved changes.
		return false;
	}

	/** The current user's id (the finger-touch records' key). */
	@Override
	public String getIdNo() {
		// Both the id and the key come from the current user and are null when no user is current.
		UserInfo user = UserGroup.getInstance().getCurrentUser();
		return user == null ? null : user.getIdNo();
	}

	/** The current user's password, which a finger-touch login fills in. */
	@Override
	public String getUserKey() {
		UserInfo user = UserGroup.getInstance().getCurrentUser();
		return user == null ? null : user.getPassword();
	}

	/** The same id under the name the login page's finger-touch check reads (tryFingerLogin). */
	@Override
	public String getUserId() {
		return getIdNo();
	}

	/** The same password under the name the login page's finger-touch check reads. */
	@Override
	public String getPassword() {
		return getUserKey();
	}
}
