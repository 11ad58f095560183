/*
 * Shows the fingerprint or biometric sign-in offer and records the user's choice. onCreateView
 * builds a custom action bar and the content view, picking texts by the biometric flag. It also
 * shows a masked account and derives accountKey from the login state. The user can skip, opt out
 * for good, or turn the feature on or off, and every one of these paths ends in navigateNext,
 * which picks the next screen from the selected page and the login state. Choices are written to a
 * NoteStore under accountKey and to a preference flag, and getSwitchState reads the NoteStore back
 * to set the initial switch position.
 */
package com.drateto.trade.view;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.plugin.ServiceLocator;

import skin.ColorKeys;

import resource.LayoutResources;
import app.resource.ViewIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.account.BaseTradeFragment;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import storage.PreferenceStore;

import storage.KeyCodec;

import java.util.List;

import util.NetworkUtils;

import storage.NoteStore;

import security.CertificateSecurityManager;

public class FingerTouchDialog extends BaseTradeFragment {

    protected TextView idText;
    private DratetoButton ignoreButton;
    private DratetoButton noMoreShowButton;
    private DratetoButton enableButton;
    private SwitchButton switchButton;
    private String accountKey;
    private View actionBarView;
    private View dialogView;
    /**
     * These three values are read once, when the fragment object is created, so this instance does
     * not see later changes to the current user or to the biometric setting.
     */
    protected ACCInfo accInfo = ACCInfo.getInstance();
    protected UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
    private boolean isBiometric = CertificateSecurityManager.biometricEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 隱藏 Progress Dialog
        functionHost.setProgressVisible(false);

        // The message properties are loaded here because every label and toast below reads
        // appProperties.
        appProperties = ConfigLoader.getMessageProperties(hostActivity);

        /*----動作工具列----*/
        actionBarView = inflater.inflate(LayoutResources.actionbar_style_simple, container, false);
        actionBarView.setBackgroundColor(SkinUtility.getColor(ColorKeys.actionBarBackground));
        // INVISIBLE hides the left action bar slot but keeps its space.
        actionBarView.findViewById(ViewIds.actionbar_left).setVisibility(View.INVISIBLE);

        DratetoTextView title = actionBarView.findViewById(ViewIds.actionbar_title);
        title.setTextSize(DisplayUtil.getTextSize(hostActivity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(appProperties.getProperty(isBiometric ? "BIOMETRIC_DIALOG_TITLE" : "FINGER_TOUCH_DIALOG_TITLE"));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);
        getActionBar().show();
        /*----動作工具列----結束*/

        /*----內容----*/
        dialogView = inflater.inflate(LayoutResources.dialog_finger_touch, container, false);
        dialogView.setBackgroundColor(SkinUtility.getColor(ColorKeys.pageBackground));

        TextView description = dialogView.findViewById(ViewIds.dialog_finger_touch_description);
        description.setText(appProperties.getProperty(isBiometric ? "BIOMETRIC_DIALOG_DESCRIPTION" : "FINGER_TOUCH_DIALOG_DESCRIPTION"));
        idText = (TextView) dialogView.findViewById(ViewIds.dialog_finger_touch_id);

        // Biometric mode hides the fingerprint view and shows the biometric view instead.
        if (isBiometric) {
            dialogView.findViewById(ViewIds.dialog_finger_touch_fingerprint).setVisibility(View.GONE);
            dialogView.findViewById(ViewIds.dialog_finger_touch_biometric).setVisibility(View.VISIBLE);
        }

        // This runs before accountKey is set, and it reads accInfo and the current user directly.
        updateIdText();

        ignoreButton = (DratetoButton) dialogView.findViewById(ViewIds.dialog_finger_touch_button_ignore);
        noMoreShowButton = (DratetoButton) dialogView.findViewById(ViewIds.dialog_finger_touch_button_no_more_show);

        ignoreButton.setText(appProperties.getProperty(isBiometric ? "BIOMETRIC_DIALOG_IGNORE" : "FINGER_TOUCH_DIALOG_IGNORE"));
        noMoreShowButton.setText(appProperties.getProperty(isBiometric ? "BIOMETRIC_DIALOG_NO_MORE_SHOW" : "FINGER_TOUCH_DIALOG_NO_MORE_SHOW"));

        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateNext();
            }
        });

        noMoreShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opting out stores false for fingerTouchShow and saves state "0" for this
                // account, then moves on the same way as skipping.
                PreferenceStore preferenceStore = new PreferenceStore(hostActivity);
                preferenceStore.load();
                preferenceStore.putBoolean(PreferenceKeys.fingerTouchShow, false);

                NoteStore noteStore = new NoteStore(hostActivity);
                String key = KeyCodec.encode(ServiceLocator.pluginApi.getUserKey());
                noteStore.save(accountKey, key, accInfo.getTPProdID(), "0");

                ToastUtil.makeText(hostActivity, appProperties.getProperty(isBiometric ? "BIOMETRIC_TOAST_NO_MORE_SHOW" : "FINGER_TOUCH_TOAST_NO_MORE_SHOW"), Toast.LENGTH_LONG).show();
                navigateNext();
            }
        });

        /*-----登入者狀態-----*/
        if (UserGroup.getInstance().getCurrentUser() != null) {
            if (userInfo.isBranchAccount()) {
                accountKey = KeyCodec.encode(accInfo.getKeyInBid() + "-" + accInfo.getKeyInAc());
            } else {
                accountKey = ServiceLocator.pluginApi.getIdNo();
                if (TextUtils.isEmpty(accountKey)) {
                    accountKey = ServiceLocator.pluginApi.getAccountId();
                }
                accountKey = KeyCodec.encode(accountKey);

                if (accInfo.getMuitiFinger()) {
                    accountKey = KeyCodec.encode(accInfo.getKeyInBid() + "-" + ServiceLocator.pluginApi.getAccountId());
                }
            }
        }
        /*-----登入者狀態結束-----*/

        // Biometric mode swaps the on/off switch for a single enable button, so it can only turn
        // the feature on.
        if (isBiometric) {
            dialogView.findViewById(ViewIds.dialog_finger_touch_layout_switch).setVisibility(View.GONE);
            enableButton = (DratetoButton) dialogView.findViewById(ViewIds.dialog_finger_touch_button_enable);
            enableButton.setVisibility(View.VISIBLE);
            enableButton.setBackgroundColor(0xFF0C8BCE);
            enableButton.setText(appProperties.getProperty("BIOMETRIC_DIALOG_SWITCH"));
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFingerTouchEnabled(true);
                }
            });
        } else {
            dialogView.findViewById(ViewIds.dialog_finger_touch_layout_switch).setBackgroundColor(SkinUtility.getColor(ColorKeys.actionBarBackground));

            TextView switchOn = dialogView.findViewById(ViewIds.dialog_finger_touch_switch_on);
            switchOn.setText(appProperties.getProperty("FINGER_TOUCH_DIALOG_SWITCH"));

            // The switch starts on only when getSwitchState returns "1".
            switchButton = (SwitchButton) dialogView.findViewById(ViewIds.dialog_finger_touch_switch_button);
            // 設定開關打開或關閉
            if (getSwitchState().equals("1"))
                switchButton.switchToOn();
            else
                switchButton.switchToOff();

            // Each toggle saves at once and then navigates away through setFingerTouchEnabled.
            switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {

                @Override
                public void onCheckedChange(boolean isChecked) {
                    setFingerTouchEnabled(isChecked);
                }
            });
        }
        /*----內容----結束*/

        return dialogView;
    }

    /**
     * Walks every user in the user list and builds each NoteStore key the same way accountKey is
     * built. switchState ends as the state of the last listed user whose key is stored, and stays
     * "0" when none is stored. For branch accounts the key comes from the shared ACCInfo instance,
     * so every branch user yields the same key.
     */
    private String getSwitchState(){
        NoteStore noteStore = new NoteStore(hostActivity);

        String result = "0";
        String switchState = "0";
        List<UserInfo> list = UserGroup.getInstance().getUserList();
        for (int i = 0; i < list.size(); i++) {
            String[] accInfoWithoutAP = new String[3];

            if (list.get(i).isBranchAccount()) {
                ACCInfo accInfo = ACCInfo.getInstance();
                accInfoWithoutAP[0] = KeyCodec.encode(accInfo.getKeyInBid() + "-" + accInfo.getKeyInAc());

            } else {
                accInfoWithoutAP[0] = list.get(i).getIdNo();
                if (accInfoWithoutAP[0] == null || accInfoWithoutAP[0].length() == 0) {
                    accInfoWithoutAP[0] = list.get(i).getAccountId();
                }
                if (accInfo.getMuitiFinger()) {
                    accInfoWithoutAP[0] = accInfo.getKeyInBid() + "-" + list.get(i).getAccountId();
                }
                accInfoWithoutAP[0] = KeyCodec.encode(accInfoWithoutAP[0]);

            }

            //參考此筆資料是否存在
            if (noteStore.contains(accInfoWithoutAP[0], AppSettings.groupCode)) {
                //從記事撈出資料參考
                boolean state;
                state = noteStore.isEnabled(accInfoWithoutAP[0], AppSettings.groupCode);

                if (state) {
                    switchState = "1";
                } else {
                    switchState = "0";
                }
            }
        }

        // 多帳號管理且登入帳號含 AP 時，只以該帳號的開關為準
        if(accInfo.isMultiAccountManageCap() && KeyCodec.decode(accountKey).contains("AP")) {
            // For example, if the decoded key contains AP and has no stored entry, the result is
            // "0" even when another user's entry is on.
            if(noteStore.contains(accountKey, AppSettings.groupCode)) {
                if(noteStore.isEnabled(accountKey, AppSettings.groupCode)) {
                    result = "1";
                }
            }
        } else {
            // In every other case the last matching state from the loop is used.
            result = switchState;
        }

        return result;
    }

    // 設定下個畫面
    private void navigateNext() {
        Bundle bundle;
        // Page index 3 is recorded before routing.
        AppSettings.setLastPageIndex(3);
        int pageIndex = AppSettings.selectedPage;

        // Selected pages 100015 and 100016 open TVMainMenu and NewEasyMenu, each with Back set to
        // false. Every other page goes through the menu step and the first-run checks below.
        if (pageIndex == 100015) {
            bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "TVMainMenu");
            Bundle configB = new Bundle();
            configB.putBoolean("Back", false);
            bundle.putBundle("Config", configB);
            functionHost.onSaveArgs(bundle);
        } else if (pageIndex == 100016) {
            bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "NewEasyMenu");
            Bundle configB = new Bundle();
            configB.putBoolean("Back", false);
            bundle.putBundle("Config", configB);
            functionHost.onSaveArgs(bundle);
        } else {
            // The Menu event is skipped for restored logins, but the first-run checks still run.
            if (!ServiceLocator.sessionHandler.isRestoredLogin()) {
                bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "Menu");
                Bundle configB = new Bundle();
                configB.putBoolean("Back", false);
                bundle.putBundle("Config", configB);
                functionHost.onSaveArgs(bundle);
            }

            // The first-run checks apply on a fresh login or when the selected page is 100004.
            if (ServiceLocator.sessionHandler.isFreshLogin() || AppSettings.selectedPage == 100004) {
                PreferenceStore preferenceStore = new PreferenceStore(hostActivity);
                preferenceStore.load();

                //判斷是否第一次切換app顯示模式
                boolean settingIsFirstGoToMode = preferenceStore.getBoolean(PreferenceKeys.isFirstIntoAppComeToSystemSetting,
                        Boolean.parseBoolean(functionProperties.getProperty("SYSTEM_SETTING_IS_FIRST_GO_TO", "false")));
                // The ShowMode event takes priority. The theme prompt is considered only when
                // ShowMode is not due, and only while selling is enabled and isFirstSetTheme is
                // still true.
                if (settingIsFirstGoToMode) {
                    sendEventManagerEvent("ShowMode", new Bundle());
                } else {

                    if (AppSettings.isSellEnabled && preferenceStore.getBoolean(PreferenceKeys.isFirstSetTheme, true)) {
                        Bundle argKeys = new Bundle();
                        argKeys.putBoolean("fromMode", false);
                        BaseTradeFragment.sendEventToActivity(hostActivity, "SkinSetting", argKeys);
                        preferenceStore.putBoolean(PreferenceKeys.isFirstSetTheme, false);
                    }
                }
                // The system-setting flag is stored as false after either branch.
                preferenceStore.putBoolean(PreferenceKeys.isFirstIntoAppComeToSystemSetting, false);
            }
        }
    }

    // 設定指紋開關
    private void setFingerTouchEnabled(boolean value){
        //將開關狀態存到note
        NoteStore noteStore = new NoteStore(hostActivity);
        // The NoteStore entry pairs accountKey with the encoded user key and the TP product ID,
        // saved with state "1" or "0".
        String key = KeyCodec.encode(ServiceLocator.pluginApi.getUserKey());

        String state = value ? "1" : "0";
        PreferenceStore preferenceStore = new PreferenceStore(hostActivity);
        preferenceStore.load();

        if (value) {
            noteStore.save(accountKey, key, accInfo.getTPProdID(), "1");
            // Turning the feature on also stores false for fingerTouchShow; turning it off leaves
            // that flag unchanged.
            preferenceStore.putBoolean(PreferenceKeys.fingerTouchShow, false);
        } else {
            noteStore.save(accountKey, key, accInfo.getTPProdID(), "0");
        }

        // The toast text is built by buildToastMessage from the same "1"/"0" state string.
        Toast.makeText(hostActivity, buildToastMessage(state), Toast.LENGTH_SHORT).show();

        navigateNext();
    }

    protected void updateIdText() {
        StringBuilder id = new StringBuilder();

        if (userInfo.isBranchAccount()) { // 分公司+帳號
            String rawData = accInfo.getKeyInAc();
            int length =  rawData.length();
            id.append(accInfo.getKeyInBid());
            id.append("-");
            // Masks every character except the first two and the last two, so "1234567" becomes
            // "12***67", shown after the branch code and a dash. Accounts of four characters or
            // fewer are shown in full.
            for (int i=0; i<length; i++) {
                if(i > 1 && i < (length - 2)){
                    id.append("*");
                } else {
                    id.append(rawData.substring(i, i+1));
                }
            }
            idText.setText(String.format("分公司+帳號 %s", String.valueOf(id)));
        } else {
            // A null current user shows an empty ID; otherwise NetworkUtils formats the ID number.
            UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
            String userAccount = userInfo == null ? "" : NetworkUtils.formatAccount(userInfo.getIdNo());
            idText.setText(String.format(appProperties.getProperty(isBiometric ? "BIOMETRIC_DIALOG_ID" : "FINGER_TOUCH_DIALOG_ID") + " %s", userAccount));
        }
    }

    protected String buildToastMessage(String state) {
        StringBuilder message = new StringBuilder();

        // Branch accounts use the same masking rule as updateIdText, with their own label spacing.
        if (userInfo.isBranchAccount()) {
            String rawData = accInfo.getKeyInAc();
            message.append("分公司+帳號  " + accInfo.getKeyInBid() + "-");
            for (int i=0; i<rawData.length(); i++) {
                if (i > 1 && i < (rawData.length() - 2)) {
                    message.append("*");
                } else {
                    message.append(rawData.substring(i,i+1));
                }
            }
        } else {
            // Other accounts show the plugin's formatted ID number.
            String userIdNo = ServiceLocator.pluginApi.getIdNo();
            message.append("身分證號  ");
            message.append(ServiceLocator.pluginApi.formatIdNo(userIdNo));
        }

        message.append("\n");
        // Only state "1" yields the enabled line; any other value yields the disabled line.
        if (state.equals("1")) {
            message.append("已啟動指紋辨識功能");
        } else {
            message.append("已關閉指紋辨識功能");
        }

        return message.toString();
    }
}
