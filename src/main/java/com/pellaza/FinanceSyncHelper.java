/*
 * Runs the finance list upload and download against the TP server from a dialog button.
 * setupSyncButton shows upload, download and back choices. Confirming upload or download builds a
 * finance sync request ("U" or "D"), records syncAction, publishes it, starts loading, and routes
 * the reply into handleSyncResponse. That handler branches on syncAction. A successful download
 * reply sends a second "S" request that carries the login token and stored settings, and switches
 * syncAction to "ACTION_SYNC". The reply to that request applies the data and refreshes the top
 * fragment. loginToken, syncAction and syncData are shared across these callbacks, and starting a
 * new sync overwrites syncAction.
 */
package com.pellaza;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import app.account.bridge.FunctionDispatcher;
import app.net.ConnectionListener;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import com.drateto.function.BaseFragment;
import com.drateto.function.kernal.MainActivity;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.widget.ActionMenuPopupWindow;
import com.drateto.widget.CustomDialog;
import intent.ActionManager;
import util.NetworkUtils;
import toast.DialogUtil;

public class FinanceSyncHelper {
    private Activity activity;
    private ACCInfo accInfo;
    private UserInfo userInfo;
    /**
     * Filled from the download reply's loginGSTKS and used when the follow-up reply is applied.
     */
    private String loginToken = "";
    /**
     * Holds "SYNC_UPLOAD", "SYNC_DOWNLOAD", "ACTION_SYNC" or the initial "", and decides how
     * handleSyncResponse treats the next reply.
     */
    private String syncAction = "";
    /**
     * Set from NetworkUtils during the download step and used again when applying and dispatching
     * the synced data.
     */
    private String syncData = "";

    public FinanceSyncHelper(Activity activity) {
        this.activity = activity;
        this.accInfo = ACCInfo.getInstance();
        // The current user is looked up once here; every request built later reads its id, session
        // key and branch values from this stored instance.
        this.userInfo = UserGroup.getInstance().getCurrentUser();
    }

    private void handleSyncResponse(TelegramResponse response) {
        new AccountResultHandler();
        // A null parse result makes the whole method do nothing, with no message and no cache
        // clearing.
        TPTelegramData tpTelegramData = AccountResultHandler.parse(activity, response);

        if (tpTelegramData != null) {
            // A reply counts as successful only when both the gateway code and the peter code are
            // 0.
            if (tpTelegramData.gatewayCode == 0 && tpTelegramData.peterCode == 0) {
                // Final step of a download: settings are updated on the calling thread, then the
                // UI thread dispatches the data and forces the top fragment to refresh.
                if (syncAction.equals("ACTION_SYNC")) {
                    ((IFunction) activity).getSettings2().update(activity, syncData, loginToken, null);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FunctionDispatcher.invoke(activity, syncData, loginToken);
                            BaseFragment currentFragment = getCurrentFragment();
                            if (currentFragment != null) {
                                currentFragment.needRefresh = true;
                                currentFragment.refresh();
                            }
                        }
                    });
                } else if (syncAction.equals("SYNC_DOWNLOAD")) {
                    // Download step: a successful "D" reply does not carry the list itself. A
                    // second "S" request is built from the reply's loginGSTKS and the settings
                    // stored under it.
                    syncData = NetworkUtils.getSyncData(AppSettings.PRODUCT_CODE);
                    String requestContent = RequestBuilder.getInstance().buildSyncRequest(activity, accInfo.getTpServer(),
                            syncData, tpTelegramData.loginGSTKS,
                            ((IFunction) activity).getSettings2().getData(activity, tpTelegramData.loginGSTKS));
                    // syncAction and loginToken are set before sending, so the reply to this
                    // request takes the "ACTION_SYNC" branch above instead of repeating the
                    // download step.
                    syncAction = "ACTION_SYNC";
                    loginToken = tpTelegramData.loginGSTKS;
                    PublishTelegram.getInstance().send("S", requestContent, new ConnectionListener() {
                        @Override
                        public void onTimeout() {
                            showErrorMessage(ConfigLoader.getMessages(activity).getProperty("ERROR_PUBLISH_TIMEOUT"));
                        }

                        @Override
                        public void onResponse(TelegramResponse response) {
                            // The cache is cleared after the final reply is handled, because the
                            // "ACTION_SYNC" branch does not clear it itself.
                            handleSyncResponse(response);
                            ((MyDrateto) activity).clearCache();
                        }
                    });
                } else {
                    // Any other success, which in practice is an upload, only shows the success
                    // toast and clears the cache.
                    showToast(ConfigLoader.getMessages(activity).getProperty("FINANCE_UPD_SYNC_SUCCESSFUL"));
                    ((MyDrateto) activity).clearCache();
                }
            } else {
                // On failure a server message takes precedence as an alert. Without one, uploads
                // and other actions get different toasts, and the cache is cleared in every
                // failure case.
                if (!TextUtils.isEmpty(tpTelegramData.message)) {
                    showErrorMessage(tpTelegramData.message);
                } else if (syncAction.equals("SYNC_UPLOAD")) {
                    showToast(ConfigLoader.getMessages(activity).getProperty("FINANCE_UPD_SYNC_FAILED"));
                } else {
                    showToast(ConfigLoader.getMessages(activity).getProperty("FINANCE_SYNC_FAILED"));
                }
                ((MyDrateto) activity).clearCache();
            }
        }
    }

    /**
     * Both display helpers post to the UI thread, so the network callbacks can call them as well
     * as UI code can.
     */
    private void showErrorMessage(String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.createAlert(activity, message).show();
            }
        });
    }

    private void showToast(String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns null when the back stack is empty; otherwise it finds the fragment whose tag equals
     * the name of the top back stack entry. The casts require the activity to be a MainActivity.
     */
    public BaseFragment getCurrentFragment() {
        if (((MainActivity) activity).getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        String mFragmentTag = ((MainActivity) activity).getSupportFragmentManager()
                .getBackStackEntryAt(((MainActivity) activity).getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        BaseFragment currentFragment = (BaseFragment) ((MainActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(mFragmentTag);
        return currentFragment;
    }

    public void setupSyncButton(final CustomDialog customDialog) {
        customDialog.setButtonClickListener(new CustomDialog.ButtonClickListener() {
            @Override
            public void onClick(Button button) {
                ActionManager.getInstance().sendEvent(activity, "Toutch_Sync_Btn");

                // The order of these items matters: position 0 is upload, 1 is download, and any
                // other position only closes the popup.
                final String[] strings = {
                        ConfigLoader.getMessages(activity).getProperty("SECURITIES_CUSTOME_LIST_UPLOAD"),
                        ConfigLoader.getMessages(activity).getProperty("SECURITIES_CUSTOME_LIST_DOWNLOAD"),
                        ConfigLoader.getMessages(activity).getProperty("BACK")
                };

                ActionMenuPopupWindow popup = new ActionMenuPopupWindow(activity, false);
                popup.setItems(strings);
                popup.setItemClickListener(new ActionMenuPopupWindow.ItemClickListener() {
                    @Override
                    public void onItemClick(final ActionMenuPopupWindow menu, int position) {
                        if (position == 0) {
                            ActionManager.getInstance().sendEvent(activity, "Sync_UP");
                            // The customer id is read when the item is chosen, before the
                            // confirmation dialog, and is captured for the request.
                            final String custId = ((IFunction) activity)
                                    .getSettings2()
                                    .getAccount(activity).customerId;
                            DialogUtil.createConfirm(activity,
                                    ConfigLoader.getMessages(activity).getProperty("FINANCE_SYNC_UPL_MSG"),
                                    ConfigLoader.getMessages(activity).getProperty("YES"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String content = OrderRequestBuilder.buildFinanceSync(
                                                    userInfo.getId(),
                                                    "U",
                                                    accInfo.getBrokerId(),
                                                    accInfo.getBranchId(),
                                                    userInfo.getSessionKey(),
                                                    custId,
                                                    userInfo.getAccountType(),
                                                    userInfo.getBranchCode(),
                                                    AppSettings.getDeviceInfo(),
                                                    AppConfig.APP_VERSION,
                                                    AppSettings.PRODUCT_CODE
                                            );
                                            // syncAction is set before publishing so the reply is
                                            // handled by the upload branch of handleSyncResponse.
                                            syncAction = "SYNC_UPLOAD";
                                            PublishTelegram.getInstance().publish("p", "TP_SERVER",
                                                    accInfo.getTpServer(), content, new ConnectionListener() {
                                                        @Override
                                                        public void onTimeout() {
                                                            showErrorMessage(ConfigLoader.getMessages(activity).getProperty("ERROR_PUBLISH_TIMEOUT"));
                                                        }

                                                        @Override
                                                        public void onResponse(TelegramResponse response) {
                                                            handleSyncResponse(response);
                                                        }
                                                    });
                                            // The popup is dismissed and loading starts only after
                                            // the request has been published.
                                            menu.dismiss();
                                            ((MyDrateto) activity).startLoading();
                                        }
                                    },
                                    ConfigLoader.getMessages(activity).getProperty("NO"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            menu.dismiss();
                                        }
                                    }).show();
                            // The outer dialog closes as soon as the confirmation is shown,
                            // whichever answer the user then gives.
                            customDialog.dismiss();
                        } else if (1 == position) {
                            ActionManager.getInstance().sendEvent(activity, "Sync_Down");
                            final String custId = ((IFunction) activity)
                                    .getSettings2()
                                    .getAccount(activity).customerId;
                            DialogUtil.createConfirm(activity,
                                    ConfigLoader.getMessages(activity).getProperty("FBS_FINANCELIST_ALERT_MSG"),
                                    ConfigLoader.getMessages(activity).getProperty("YES"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Same request as the upload except for the direction
                                            // flag "D".
                                            String content = OrderRequestBuilder.buildFinanceSync(
                                                    userInfo.getId(),
                                                    "D",
                                                    accInfo.getBrokerId(),
                                                    accInfo.getBranchId(),
                                                    userInfo.getSessionKey(),
                                                    custId,
                                                    userInfo.getAccountType(),
                                                    userInfo.getBranchCode(),
                                                    AppSettings.getDeviceInfo(),
                                                    AppConfig.APP_VERSION,
                                                    AppSettings.PRODUCT_CODE
                                            );
                                            // Marks the reply as the first download step, which
                                            // triggers the follow-up "S" request.
                                            syncAction = "SYNC_DOWNLOAD";
                                            PublishTelegram.getInstance().publish("p", "TP_SERVER",
                                                    accInfo.getTpServer(), content, new ConnectionListener() {
                                                        @Override
                                                        public void onTimeout() {
                                                            showErrorMessage(ConfigLoader.getMessages(activity).getProperty("ERROR_PUBLISH_TIMEOUT"));
                                                        }

                                                        @Override
                                                        public void onResponse(TelegramResponse response) {
                                                            handleSyncResponse(response);
                                                        }
                                                    });
                                            menu.dismiss();
                                            ((MyDrateto) activity).startLoading();
                                        }
                                    },
                                    ConfigLoader.getMessages(activity).getProperty("NO"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            menu.dismiss();
                                        }
                                    }).show();
                            // As with upload, the outer dialog closes right after the confirmation
                            // appears.
                            customDialog.dismiss();
                        } else {
                            menu.dismiss();
                        }
                    }
                });
                popup.show(button);
            }
        });
    }
}
