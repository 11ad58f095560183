/*
 * Declares the hooks a login and trading host supplies: login dialogs and login controllers, the
 * account view, certificate order handlers and listeners, trade objects by event type, bundles,
 * progress dialogs, alerts and messages. It also declares checks on login, trade and account
 * blocking state. Only the contract is given here; each method's behavior is left to implementers.
 */
package app.account.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginCallback;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.AccountHandler;
import com.drateto.trade.account.LayoutController;
import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import order.OrderEventListener;

import java.util.List;

public interface LoginBridge {

     boolean handleItemClick(View row, String[] fields, STKItem stock, Object parent, int position);
     int getRequestCode(Activity activity);
     boolean handleAccount(AccountHandler handler);
     LayoutController createAccountView(Activity activity);
     boolean isSupported(String method);
     ICAOrder.CaOrderHandler getCertificate();
     boolean isLoggedIn();
     /**
      * createLoginDialog and createLoginTask take the same ITPLoginHelper, TPLoginInfo and
      * LoginResultHolder types, so one implementer can share those objects between the two.
      */
     TPLoginDialog createLoginDialog(ITPLoginHelper helper, LoginCallback callback, ITPNotification notification, TPLoginInfo info, LoginResultHolder holder);
     boolean launchAction(Context context, String action, int code, Bundle extras);
     void attachListener(OrderEventListener listener);
     List<String> getAccountList();
     Bundle buildBundle(String tag);
     Dialog getProgressDialog();
     boolean dispatchRequest(String action, String key, Object value);
     BaseTrade getTradeByEvent(EnumSet.EventType eventType);
     void showAlert(String title, String message);
     TPLoginAction getLoginAction();
     void showMessage(String message);
     ICAOrder.CaOrderListener getCertificateRequest();
     void refresh();
     boolean isTradeEnabled();
     LoginController createLoginTask(ITPLoginHelper helper, TPLoginInfo info, UserInfo user, LoginResultHolder holder);
     Drawable getIcon(String iconKey);
     boolean isBlocked(String accountId);

}
