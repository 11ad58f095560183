/*
 * Asks the trading server which cost-calculation method applies to the first logged-in user's
 * current account and shows it as a settings row. Each call to refreshData first runs the parent
 * refresh, then sends the query. The asynchronous reply is parsed, and its state code is turned
 * into a label. The label is handed to messageHandler as a Message instead of being written to the
 * view inside the callback.
 */
package com.pellaza;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.function.SystemSettingFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;

import app.net.ConnectionListener;
import app.net.DebugLog;
import app.net.TelegramResponse;

public class AverageCostFragment extends SystemSettingFragment {

    // 平均成本（成本扣息）, 平均成本（成本不扣息）如果顯示不出來不顯示
    private void requestAverageCost(){
        UserInfo userInfo = UserGroup.getInstance().getUser( 0 );
        // Before a login (the settings open from the bottom menu) there is no user to ask for: the
        // row stays as it is.
        if( userInfo == null ) {
            return;
        }
        // Branch and account stay empty strings when the user list is empty, and the request is
        // still built with them.
        String branchNumber = "";
        String accountNumber = "";
        if( UserGroup.getInstance().getUserList().size() > 0 ){
            UserDetailInfo currAccount = UserGroup.getInstance().getUser( 0 ).getCurrentAccount();
            branchNumber = currAccount.getBranchNumber();
            accountNumber = currAccount.getAccountNumber();
        }

        // The request carries the user's id, password, personal id and session key together with
        // the current account. The product id and device UUID are joined behind "G:".
        String tele = OrderRequestBuilder.buildRequest( userInfo.getUserId(), "D", branchNumber, accountNumber, userInfo.getPassword(), userInfo.getPersonalId(), userInfo.getSessionKey(), "G:" + ACCInfo.getInstance().getTPProdID() + AppSettings.getDeviceUuid(), AppConfig.appName, AppSettings.lastSyncTime, "D0012", "" );

        // The full request text is written to the log only when debug logging is enabled.
        if( DebugLog.isEnabled() ) {
            Log.d("SystemSettingCustom", "tele = " + tele);
        }

        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), tele, new ConnectionListener() {
            @Override
            public void onConnect() {

            }

            @Override
            public void onMessage(TelegramResponse response) {
                // A null or failed response sends no message, so the row keeps what it showed
                // before.
                if (response != null && response.isSuccess()) {
                    TPTelegramData data = AccountResultHandler.parseResult(hostActivity, response);

                    // Codes "0", "1" and "2" map to the three labels. An empty or any other code
                    // leaves queryState as the empty string, and that empty label is still sent.
                    String queryState = "";
                    if( !TextUtils.isEmpty( data.queryState ) ) {
                        if( data.queryState.equals( "0" ) ) {
                            queryState = "平均成本（成本扣息）";
                        } else if( data.queryState.equals( "1" ) ) {
                            queryState = "平均成本（成本不扣息）";
                        } else if( data.queryState.equals( "2" ) ) {
                            queryState = "先進先出";
                        }
                    }

                    // The receiving handler tells this result apart by what 3 and arg1 39. The
                    // label travels in obj.
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 39;
                    msg.obj = queryState;
                    messageHandler.sendMessage( msg );
                }
            }
        } );
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // The request runs after the parent refresh, so every refresh sends a fresh query.
        requestAverageCost();
    }
}
