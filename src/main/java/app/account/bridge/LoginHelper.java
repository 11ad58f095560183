/*
 * Acts as the session handler for the account module. It starts a login from the product id, the
 * app serial and device values, and answers session queries from the UserGroup, Properties,
 * TPLogin and TPParameters singletons. Callback routing goes to the TPLibAdapter of the stored
 * Activity context.
 */
package app.account.bridge;

import android.app.Activity;
import android.content.Context;

import app.plugin.NullSessionHandler;
import app.plugin.SimpleCallback;
import app.resource.StringResources;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;

import java.util.HashMap;

/**
 * 提供登入動作與存取登入資訊
 */
public class LoginHelper extends NullSessionHandler {
    /**
     * This is the adapter for the constructing Activity; the Context must be an Activity or the
     * constructor's cast throws.
     */
    TPLibAdapter adapter;
    Context context;
    public LoginHelper(Context context) {
    	this.context = context;
        adapter = TPLibAdapter.getInstance((Activity)this.context);
    }

    /* (non-Javadoc)
     * @see app.plugin.NullSessionHandler#initSession(android.content.Context)
     */
    @Override
    public void initSession(Context context) {
        TPLoginInfo tpli = new TPLoginInfo();
		// The serial is "G:" followed by the product id and then the app serial string; for
		// example, product id "P1" with app serial "S9" gives "G:P1S9".
		String serial = "G:" + ACCInfo.getInstance().getTPProdID();
		serial += context.getString(StringResources.app_sn);
		tpli.SN = serial;
		tpli.TimeMargin = AppSettings.lastSyncTime;
		tpli.PhoneModel = AppConfig.phoneModel;
		tpli.PhoneIMEI = AppConfig.imei;
		// This uses the adapter for the context passed in, which may differ from the one cached by
		// the constructor. The login runs with that adapter's login helper and dialog callback and
		// is started with 0.
		TPLibAdapter adapter = TPLibAdapter.getInstance((Activity) context);
        TPLogin tpl = new TPLogin(adapter.loginHelper, tpli, adapter.loginDialogCallback);
        tpl.start(0);
    }

    /* (non-Javadoc)
     * @see app.plugin.NullSessionHandler#isExpired()
     */
    @Override
    public boolean isExpired() {
        // Reports expired whenever the group holds a user at index 0, and not expired when it has
        // none. AccountBridge.restoreState reads the session handler's isExpired to decide whether
        // to rebuild accounts from the saved login file.
        return UserGroup.getInstance().get(0) != null;
    }

    /* (non-Javadoc)
     * @see app.plugin.NullSessionHandler#isLoggedIn()
     */
    @Override
    public boolean isLoggedIn() {
        return UserGroup.getInstance().isLoggedIn();
    }

    /* (non-Javadoc)
     * @see app.plugin.NullSessionHandler#isConnected()
     */
    @Override
    public boolean isConnected() {
        return Properties.getInstance().connected;
    }

    /* (non-Javadoc)
     * @see app.plugin.NullSessionHandler#getState()
     */
    @Override
    public int getState() {
        return TPLogin.getStatusCode();
    }

    /* (non-Javadoc)
     * @see app.plugin.NullSessionHandler#getCommandMap()
     */
    @Override
    public HashMap<String, String> getCommandMap() {
        return TPParameters.getInstance().getParameterMap();
    }

    /* (non-Javadoc)
     * @see app.plugin.NullSessionHandler#setCallback(app.plugin.SimpleCallback)
     */
    @Override
    public void setCallback(SimpleCallback callback) {
        // Callbacks are registered on the adapter of the constructor's context, not on the cached
        // field.
        TPLibAdapter.getInstance((Activity) context).setCallbackTarget(callback);
    }

    /* (non-Javadoc)
     * @see app.plugin.NullSessionHandler#getSocialType()
     */
    @Override
    public String getSocialType() {
        // Requires a user at index 0 to be present.
        return UserGroup.getInstance().get(0).loginType;
    }

}
