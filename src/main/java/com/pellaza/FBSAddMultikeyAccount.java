/*
 * Drives a form where a logged-in user adds another stock, futures or sub-brokerage account under
 * an ID number and login password. On OK, the inputs are read and validated, the chosen radio
 * button sets the type code, index and label, and addAccount applies the per-type limit and
 * duplicate check. addAccount then builds requestData and shows a progress dialog, and
 * verifyAccount sends that request. Every result reaches the UI through one of two Handlers:
 * messageHandler for alerts and progress, and alertHandler for the server reply, which also closes
 * the progress dialog.
 */
package com.pellaza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.phone.login.TPRequestAgent;
import com.drateto.securities.phone.login.TPRequestTask;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;

import codec.ByteConverter;

import util.NetworkUtils;

import java.util.List;

public class FBSAddMultikeyAccount extends BaseFragment {
    private RelativeLayout contentView;
    /**
     * Values for Message.what handled by messageHandler; the alerts below send the literal 1,
     * which is MSG_ALERT.
     */
    private final int MSG_NAVIGATE = 0;
    private final int MSG_ALERT = 1;
    private final int MSG_REFRESH = 2;
    private final int MSG_DISMISS = 3;
    /**
     * Built in addAccount and sent by verifyAccount, so addAccount must run first.
     */
    public String requestData;

    private EditText idInput;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView explainText;

    private RadioButton stockRadio;
    private RadioButton futuresRadio;
    private RadioButton goRadio;

    private String idNumber;
    private String account;
    private String password;
    private String accountTypeCode;
    private String brokerId;
    private int accountTypeIndex;
    private  String accountTypeLabel;

    private ACCInfo accInfo = ACCInfo.getInstance();

    /**
     * Receives the server reply forwarded from verifyAccount's notification, closes the progress
     * dialog opened by MSG_REFRESH, and shows the text in a dialog. The no-argument Handler binds
     * to the looper of the thread that creates the fragment.
     */
    private Handler alertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = (String) msg.obj;
            ((MyDrateto) activity).dismissProgressDialog();
            new AlertDialog.Builder(activity).setTitle(accInfo.getString("MSG_NOTIFICATION")).setMessage(message)
                    .setPositiveButton(accInfo.getString("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    };
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the message, and only after the user taps OK fires an EventManager event
                // that opens the AccountEditor function with an empty Config bundle.
                case MSG_NAVIGATE:
                    String completeMessage = (String) msg.obj;
                    new AlertDialog.Builder(activity).setTitle(accInfo.getString("MSG_NOTIFICATION")).setMessage(completeMessage)
                            .setPositiveButton(accInfo.getString("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    b.putString("FunctionEvent", "AccountEditor");
                                    Bundle configBundle = new Bundle();

                                    b.putBundle("Config", configBundle);
                                    mainHost.doFunctionEvent(b);
                                }
                            }).show();
                    break;
                case MSG_ALERT:
                    String message = (String) msg.obj;
                    new AlertDialog.Builder(activity).setTitle(accInfo.getString("MSG_NOTIFICATION")).setMessage(message)
                            .setPositiveButton(accInfo.getString("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                case MSG_REFRESH:
                    ((MyDrateto) activity).showProgressDialog();
                    break;
                case MSG_DISMISS:
                    ((MyDrateto) activity).dismissProgressDialog();
                    break;
            }
        }
    };


    /**
     * Reads accountTypeCode, accountTypeIndex and accountTypeLabel, so readAccountType must run
     * first. Stock and sub-brokerage accounts are zero-padded to 7 digits and use the configured
     * limit; futures have leading zeros removed and a fixed limit of 4.
     */
    private void addAccount() {
        UserGroup accGroup = UserGroup.getInstance();
        int maxAccounts;
        if (accountTypeCode.equals("S") || accountTypeCode.equals("G")) {
            maxAccounts = accInfo.getMultiAccountsMax();
            account = padAccountNumber(account);
        } else if (accountTypeCode.equals("F")) {
            maxAccounts = 4;
            account = trimLeadingZeros(account);
        } else {
            // With a limit of 0, count >= maxAccounts always holds, so any other type code ends in
            // the limit alert.
            maxAccounts = 0;
        }

        List<UserDetailInfo> accounts = accGroup.getAccountList(accountTypeIndex);
        boolean isDuplicate = false;

        // Uses the first broker ID when the group has any; otherwise brokerId keeps whatever it
        // held before.
        if (accGroup.getBrokerIds().length > 0) {
            brokerId = accGroup.getBrokerIds()[0];
        }

        int count = 0;
        // The duplicate check compares the normalized account, so for a stock account input "123"
        // matches a stored "0000123".
        if (accounts != null && accounts.size() > 0) {
            for (int i = 0; i < accounts.size(); i++) {
                String tempAccount = accounts.get(i).getAccount();
                if (account.equals(tempAccount)) {
                    isDuplicate = true;
                }
            }
            count = accounts.size();
        }

        // The limit is checked before duplicates. Example: a stock type with a limit of 5 and 5
        // stored accounts shows the limit alert, even if the new account is also a duplicate.
        if (count >= maxAccounts) {
            Message alertMsg = new Message();
            alertMsg.what = 1;
            alertMsg.obj = "目前" + accountTypeLabel + "帳號已達" + maxAccounts + "組上限，無法進行新增，謝謝！";
            messageHandler.sendMessage(alertMsg);
        } else if (isDuplicate) {
            Message alertMsg = new Message();
            alertMsg.what = 1;
            alertMsg.obj = "此帳號已存在，不可重覆加入";
            messageHandler.sendMessage(alertMsg);
        } else {
            // Stores the type code and password under fixed keys before the request goes out.
            ByteConverter.save(activity, "FbsAddMultikeyAccountType", ByteConverter.toBytes(accountTypeCode));
            ByteConverter.save(activity, "FbsAddMultikeyMP", ByteConverter.toBytes(password));
            String groupKey = AppSettings.buildGroupKey();
            String pid = accInfo.getTPProdID();
            String uid = AppConfig.imei;
            String timeMargin = String.valueOf(AppSettings.lastSyncTime);

            requestData = OrderRequestBuilder.buildAddAccountRequest(groupKey, pid, uid, timeMargin, brokerId, idNumber,
                    account, accountTypeCode, password, "", UserGroup.getInstance().getLoginKey());

            // Shows the progress dialog, which alertHandler closes when the reply arrives.
            messageHandler.sendEmptyMessage(MSG_REFRESH);
            verifyAccount();
        }
    }


    /**
     * Left-pads with "0" to 7 characters, prepending one zero per missing character; for example,
     * "12345" becomes "0012345". Input of 7 or more characters is returned unchanged.
     */
    private String padAccountNumber(String accountNumber) {
        int currentLength = accountNumber.length();
        if (currentLength < 7) {
            for (int i = currentLength; i < 7; i++) {
                accountNumber = new StringBuffer().append("0").append(accountNumber).toString();
            }
        }
        return accountNumber;
    }


    /**
     * Removes one leading "0" per pass, for at most as many passes as the original length; for
     * example, "0012345" becomes "12345".
     */
    private String trimLeadingZeros(String accountNumber) {
        int originalLength = accountNumber.length();
        for (int i = 0; i < originalLength; i++) {
            if (accountNumber.startsWith("0")) {
                accountNumber = accountNumber.substring(1, accountNumber.length());
            }
        }
        return accountNumber;
    }

    /**
     * Maps the checked radio button to a type code, list index and label. If none is checked, the
     * previous values are kept.
     */
    private void readAccountType(){
        if (stockRadio.isChecked()) {
            accountTypeCode = "S";
            accountTypeIndex = 0;
            accountTypeLabel = "證券";
        } else if (futuresRadio.isChecked()) {
            accountTypeCode = "F";
            accountTypeIndex = 1;
            accountTypeLabel = "期貨";
        } else if (goRadio.isChecked()) {
            accountTypeCode = "G";
            accountTypeIndex = 2;
            accountTypeLabel = "複委託";
        }
    }


    /**
     * Returns true when all three inputs pass. Checks run in order (ID length 8 to 10, account
     * length 1 to 7, then a non-empty password) and only the first failure is alerted. A bad ID or
     * account also clears that field.
     */
    private boolean isInputInvalid(String id, String account, String password) {
        boolean hasError = false;
        if (id.length() < 8 || id.length() > 10) {
            Message alertMsg = new Message();
            alertMsg.what = 1;
            alertMsg.obj = ACCInfo.getString("身分證號長度不符,請重新輸入身分證號");
            messageHandler.sendMessage(alertMsg);
            idInput.setText("");
            hasError = true;
        } else if (account == null || account.length() < 1 || account.length() > 7) {
            Message alertMsg = new Message();
            alertMsg.what = 1;
            alertMsg.obj = ACCInfo.getString("帳號長度不符,請重新輸入帳號");
            messageHandler.sendMessage(alertMsg);
            accountInput.setText("");
            hasError = true;
        } else if (password == null || password.length() < 1) {
            Message alertMsg = new Message();
            alertMsg.what = 1;
            alertMsg.obj = ACCInfo.getString("請輸入密碼");
            messageHandler.sendMessage(alertMsg);
            hasError = true;
        }
        return !hasError;
    }


    /**
     * Sends the requestData built in addAccount, using requestType 1 and device details taken from
     * AppSettings and AppConfig. Only notifications with what == 0 are passed on to alertHandler.
     */
    private void verifyAccount() {
        TPRequestAgent agent = new TPRequestAgent();
        agent.brokerId = brokerId;
        agent.requestType = 1;
        agent.notification = new ITPNotification() {

            @Override
            public void onNotify(Message msg) {
                if (msg.what == 0) {
                    alertHandler.sendMessage(alertHandler.obtainMessage(0, (String) msg.obj));
                }
            }
        };
        TPLoginInfo mobileLoginInfo = new TPLoginInfo();
        mobileLoginInfo.SN = AppSettings.buildGroupKey();
        mobileLoginInfo.TimeMargin = AppSettings.lastSyncTime;
        mobileLoginInfo.PhoneModel = AppConfig.phoneModel;
        mobileLoginInfo.PhoneIMEI = AppConfig.imei;

        TPRequestTask task = new TPRequestTask(TPLibAdapter.getDefaultInstance().getActivity(), agent, mobileLoginInfo);
        task.send(requestData);
    }

    private void initViews() {
        idInput = (EditText) contentView.findViewById(R.id.ET_id);
        idInput.setHint("請輸入新增帳號的所屬身分證號");
        idInput.setHintTextColor(Color.GRAY);
        idInput.setKeyListener(NetworkUtils.getKeyListener());
        // These filters only cap typing length; isInputInvalid enforces the real ranges.
        idInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

        stockRadio = (RadioButton) contentView.findViewById(R.id.RB_stock);
        futuresRadio = (RadioButton) contentView.findViewById(R.id.RB_fo);
        goRadio = (RadioButton) contentView.findViewById(R.id.RB_go);
        accountInput = (EditText) contentView.findViewById(R.id.ET_account);
        accountInput.setHint("請輸入證券帳號");
        accountInput.setHintTextColor(Color.GRAY);
        accountInput.setKeyListener(NetworkUtils.getKeyListener());
        accountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

        explainText = (TextView) contentView.findViewById(R.id.TV_explain);

        passwordInput = (EditText) contentView.findViewById(R.id.ET_password);
        passwordInput.setHint("請輸入身分證號的登入密碼");
        passwordInput.setHintTextColor(Color.GRAY);
        passwordInput.setKeyListener(NetworkUtils.getKeyListener());
        passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });

        TextView title = contentView.findViewById(R.id.TV_message);
        Button okButton = contentView.findViewById(R.id.BTN_ok);
        Button cancelButton = contentView.findViewById(R.id.BTN_cancel);

        String resultMsg = accInfo.getString("ADD_MULTIKEY_ACCOUNT_MSG");
        // Turns literal backslash-n sequences in the resource text into real line breaks.
        String replaceMsg = resultMsg.replace("\\n", "\n");
        title.setText(replaceMsg);

        RadioGroup radioGroup = contentView.findViewById(R.id.RadioGroup);
        // Changing the type clears the account and password fields and updates the hint and
        // example, so a value typed for one type is not sent as another.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.RB_stock) {
                    accountInput.setText("");
                    passwordInput.setText("");
                    accountInput.setHint("請輸入證券帳號");
                    explainText.setText("帳號範例：9655-1234567，請輸入1234567");
                }
                else if (checkedId == R.id.RB_fo) {
                    accountInput.setText("");
                    passwordInput.setText("");
                    accountInput.setHint("請輸入期貨帳號");
                    explainText.setText("帳號範例：F026000-1234567，請輸入1234567");
                }
                else if (checkedId == R.id.RB_go) {
                    accountInput.setText("");
                    passwordInput.setText("");
                    accountInput.setHint("請輸入複委託帳號");
                    explainText.setText("帳號範例：9655-1234567，請輸入1234567");
                }
            }
        });

        // Normalizes the ID to trimmed upper case when the field loses focus; the OK handler
        // repeats this in case focus never left.
        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String id = idInput.getText().toString().trim().toUpperCase();
                    idInput.setText(id);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idNumber = idInput.getText().toString().trim().toUpperCase();
                account = accountInput.getText().toString().trim();
                // The password is trimmed too, so leading or trailing spaces are never sent.
                password = passwordInput.getText().toString().trim();

                // The call returns true for valid input, so the type is read and the add flow runs
                // only when validation passes.
                if(isInputInvalid(idNumber, account, password)){
                    readAccountType();
                    addAccount();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LayoutInflater activityInflater = activity.getLayoutInflater();
        // Inflated with a null root, so the layout's root layout params are not applied by a
        // parent here.
        contentView = (RelativeLayout) activityInflater.inflate(R.layout.add_multikey_account, null);

        LinearLayout titleBarLayout = (LinearLayout) activityInflater.inflate(R.layout.fbs_add_multikey_account_title, null);
        TextView titleLabel = titleBarLayout.findViewById(R.id.tv_title);
        titleLabel.setText("新增委任帳號");
        titleLabel.setTextColor(Color.WHITE);
        getCustomActionBar().setDisplayShowCustomEnabled(true);
        getCustomActionBar().setDisplayShowHomeEnabled(false);
        getCustomActionBar().setBackgroundDrawable(null);
        // Replaces the action bar contents with a custom title bar that has no home icon and no
        // background.
        getCustomActionBar().setCustomView(titleBarLayout);

        initViews();
        // Hides the host's bottom menu while this form is shown.
        mainHost.setBottomMenuVisible(false);

        return contentView;

    }
}
