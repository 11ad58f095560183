/*
 * Lists accounts whose biometric or fingerprint login can be switched on or off, or whose saved
 * record can be deleted. onCreateView opens a NoteStore and fills accountEntries, first through
 * loadAccounts from the user list and then from saved records of users not logged in. It then
 * builds the action bar and column titles and binds AccountAdapter. Each entry carries an array of
 * encoded key, encoded password and a "1" or "0" flag. Delete erases the store record and the row,
 * and the switch writes the flag back with saveRecord. onStop closes the store.
 */
package app.account.bridge;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.plugin.ServiceLocator;
import app.resource.LayoutResources;
import app.resource.OrderDrawableIds;
import app.resource.ViewIds;

import skin.ColorKeys;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.account.BaseTradeFragment;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IVariableFunction;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import storage.NoteStore;
import codec.StringCodec;
import security.CertificateSecurityManager;
import util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FingerTouchAccountFragment extends BaseTradeFragment {
    /**
     * Replaced with a new NoteStore on each onCreateView and closed in onStop. loadAccounts and
     * the row listeners read or write through it, so it must be set before loadAccounts runs.
     */
    private NoteStore accountStore;
    /**
     * Holds plain display names, not encoded keys. The saved-record loop decodes each key before
     * the lookup so both sides compare in the same form.
     */
    protected HashSet<String> accountKeys;
    /**
     * Backs AccountAdapter. loadAccounts entries come first, then matched saved records in reverse
     * store order; delete removes rows from it by position.
     */
    protected ArrayList<AccountEntry> accountEntries;
    /**
     * Overwritten for each user in loadAccounts, so it ends holding the last user's sub-account
     * flag, or false when the list is empty.
     */
    protected boolean isStockAccount;
    /**
     * Read once when the fragment is constructed. It chooses between the BIOMETRIC_ and
     * FINGER_TOUCH_ property keys for the title, column, delete and toast texts.
     */
    private boolean isBiometric = CertificateSecurityManager.biometricEnabled;

    private AccountAdapter accountAdapter;
    private ListView listView;
    private View actionBarView;
    private View rootView;
    private LinearLayout titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        accountStore = new NoteStore(hostActivity);
        new ArrayList<>();
        accountKeys = new HashSet<>();
        accountEntries = new ArrayList<>();
        UserGroup userGroup = UserGroup.getInstance();

        // Must run before the loop below, which skips any saved record whose decoded key
        // loadAccounts already put in accountKeys.
        loadAccounts();

        ArrayList<String[]> savedAccounts = accountStore.getRecords(AppSettings.groupCode);
        // A null result from getRecords is treated as no saved records.
        if (savedAccounts == null) savedAccounts = new ArrayList<>();

        ArrayList<String[]> matchedList = new ArrayList<>();

        // Saved records are walked from last to first. Records whose decoded key is in
        // accountKeys are skipped, since loadAccounts already listed them.
        for (int i = savedAccounts.size() - 1; i >= 0; i--) {
            String accountKey = savedAccounts.get(i)[0];

            if (accountKeys.contains(StringCodec.decode(accountKey))) {
                continue;
            }

            // Only users not logged in are tried. A record is added for the first one whose
            // encoded display name equals the record key, so these rows come out deletable in the
            // adapter.
            for (UserInfo info : userGroup.getAllUsers()) {
                if (!info.isLoggedIn()) {
                    String login_account = getDisplayName(info);

                    if (!TextUtils.isEmpty(login_account) &&
                            accountKey.equals(StringCodec.encode(login_account))) {
                        accountEntries.add(new AccountEntry(info, savedAccounts.get(i)));
                        matchedList.add(savedAccounts.get(i));
                        break;
                    }
                }
            }
        }

        // Loaded before any getProperty call below; the adapter also reads it when rows are bound.
        appProperties = ConfigLoader.getProperties(hostActivity);


        // Both layouts wire the left button to leave the page (leave), which the Back key then does too, and show
        // the same biometric or fingerprint title key.
        if (AppSettings.refreshCount == 3) {
            actionBarView = inflater.inflate(LayoutResources.actionbar_normal_v2, container, false);

            Button backButton = actionBarView.findViewById(ViewIds.left);
            backButton.setBackgroundResource(OrderDrawableIds.btn_back_2);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    leave();
                }
            });
            ((IVariableFunction) hostActivity).registerBackButton(backButton);

            TextView textView = actionBarView.findViewById(ViewIds.text);
            textView.setText(appProperties.getProperty(isBiometric ? "BIOMETRIC_LOGIN" : "FINGER_TOUCH_LOGIN"));
        } else {
            actionBarView = inflater.inflate(LayoutResources.actionbar_style_simple, container, false);
            DratetoActionBarButton button = actionBarView.findViewById(ViewIds.actionbar_left);
            button.setText(appProperties.getProperty("BACK"));
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    leave();
                }
            });
            ((IVariableFunction) hostActivity).registerBackButton(button);

            DratetoTextView title = actionBarView.findViewById(ViewIds.actionbar_title);
            title.setTextSize(DisplayUtil.dpToPx(hostActivity, 20));
            title.setGravity(Gravity.CENTER);
            title.setText(appProperties.getProperty(isBiometric ? "BIOMETRIC_LOGIN" : "FINGER_TOUCH_LOGIN"));
            actionBarView.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.BACKGROUND)); // actionBar
        }

        // Only the custom view is shown, since setting this single option clears the title and
        // home display options.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);
        getActionBar().show();

        rootView = inflater.inflate(LayoutResources.fragment_finger_touch_account, container, false);

        titleBar = (LinearLayout) rootView.findViewById(ViewIds.view_title);
        titleBar.getLayoutParams().height = DisplayUtil.dpToPx(hostActivity, 30);
        titleBar.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.TITLE_BACKGROUND));
        // Children 0, 1 and 2 of the title bar must be DratetoTextView, in column order delete, ID,
        // on/off; otherwise these casts throw.
        DratetoTextView titleDelete = (DratetoTextView) titleBar.getChildAt(0);
        titleDelete.setGravity(Gravity.CENTER);
        titleDelete.setText(appProperties.getProperty(isBiometric ? "BIOMETRIC_DELETE" : "FINGER_TOUCH_DELETE"));
        titleDelete.setTextSize(DisplayUtil.dpToPx(hostActivity, 16));
        titleDelete.setTextColor(SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));

        DratetoTextView titleId = (DratetoTextView) titleBar.getChildAt(1);
        titleId.setGravity(Gravity.CENTER);
        titleId.setText(appProperties.getProperty(isBiometric ? "BIOMETRIC_DIALOG_ID" : "FINGER_TOUCH_DIALOG_ID"));
        titleId.setTextSize(DisplayUtil.dpToPx(hostActivity, 16));
        titleId.setTextColor(SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));

        DratetoTextView titleFinger = (DratetoTextView) titleBar.getChildAt(2);
        titleFinger.setGravity(Gravity.CENTER);
        titleFinger.setText(appProperties.getProperty(isBiometric ? "BIOMETRIC_ON" : "FINGER_TOUCH_ON"));
        titleFinger.setTextSize(DisplayUtil.dpToPx(hostActivity, 16));
        titleFinger.setTextColor(SkinUtility.getSkinColor(ColorKeys.TITLE_TEXT));

        rootView.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.BACKGROUND));

        listView = (ListView) rootView.findViewById(ViewIds.listview);

        // Kept across view rebuilds. It reads accountEntries through the fragment on each call, so
        // it shows the new list made above.
        if(accountAdapter == null){
            accountAdapter = new AccountAdapter();
        }

        listView.setAdapter(accountAdapter);

        return rootView;
    }

    /**
     * 返回 and the Back key: back to the page before; opened in place of the login page (Back false, after a
     * password login), there is none, and the page leads on to the main page, where the login goes.
     */
    private void leave() {
        // An absent Back argument counts as true, so the page pops the back stack.
        if (arguments.getBoolean("Back", true)) {
            getFragmentManager().popBackStack();
        } else {
            functionHost.goToMainPage(hostActivity);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the store opened in onCreateView; a later onCreateView opens a fresh one.
        accountStore.close();
    }


    /**
     * Caches a row's views. getView stores it as the row's tag and reads it back when a view is
     * recycled.
     */
    private class AccountViewHolder {
        TextView titleView;
        DratetoButton deleteButton;
        SwitchButton toggleSwitch;
        View disableMask;
    }

    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return FingerTouchAccountFragment.this.accountEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return FingerTouchAccountFragment.this.accountEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Removes the entry only from the list; the click listener erases the store record first.
         */
        private void removeItem(int position) {
            FingerTouchAccountFragment.this.accountEntries.remove(position);
            notifyDataSetChanged();
        }

        /**
         * An entry is deletable only when its user is not logged in; logged-in entries get the
         * switch instead.
         */
        private boolean canDelete(int position) {
            return !((AccountEntry) getItem(position)).info.isLoggedIn();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AccountEntry entry = (AccountEntry) getItem(position);
            View rowView;
            AccountViewHolder holder;

            if (convertView == null) {
                holder = new AccountViewHolder();
                rowView = LayoutInflater.from(hostActivity).inflate(LayoutResources.item_finger_touch_account, parent, false);

                holder.deleteButton = (DratetoButton) rowView.findViewById(ViewIds.delete);
                holder.titleView = (TextView) rowView.findViewById(ViewIds.text1);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(hostActivity, 18));
                holder.toggleSwitch = (SwitchButton) rowView.findViewById(ViewIds.switch_button);
                holder.disableMask = rowView.findViewById(ViewIds.switch_button_disable_mask);

                // The cast relies on inflate with a ListView parent giving
                // AbsListView.LayoutParams; the row height is then fixed at 48dp.
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) rowView.getLayoutParams();
                layoutParams.height = DisplayUtil.dpToPx(hostActivity, 48);

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (AccountViewHolder) rowView.getTag();
            }

            // With multi-finger on, loadAccounts prefixes the keys of accounts that are not
            // sub-accounts with the broker id, and this strips the prefix for display:
            // "B01-abc123" splits into two parts and shows "abc123". Sub-account keys such as
            // "main-sub" keep the dash and go to maskAccount whole.
            String rawAccount = StringCodec.decode(entry.getValue(0));

            if (rawAccount.contains("-") && ACCInfo.getInstance().getMuitiFinger() && !entry.info.isSubAccount()) {
                String[] parts = rawAccount.split("-");
                if (parts.length == 2) {
                    rawAccount = parts[1];
                }
            }

            String maskedAccount = maskAccount(rawAccount);
            holder.titleView.setText(maskedAccount);

            boolean canDelete = canDelete(position);
            holder.deleteButton.setVisibility(canDelete ? View.VISIBLE : View.INVISIBLE);
            holder.deleteButton.setBackgroundColor(Color.RED);
            holder.deleteButton.setText(appProperties.getProperty(isBiometric ? "BIOMETRIC_DELETE" : "FINGER_TOUCH_DELETE"));

            // Deletes the store record keyed by the entry's encoded key, then drops the row at the
            // position this view was bound for.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountStore.deleteRecord(entry.getValue(0), AppSettings.groupCode);
                    removeItem(position);
                }
            });

            // Cleared first so that setting the switch state below cannot reach a listener left
            // from an earlier row bound to this recycled view and save that row's flag.
            holder.toggleSwitch.setOnCheckedChangeListener(null);

            // Slot 2 holds "1" for on; any other value shows off.
            if (entry.values[2].equals("1")) {
                holder.toggleSwitch.switchToOn();
            } else {
                holder.toggleSwitch.switchToOff();
            }

            // only accounts that cannot be deleted may toggle fingerprint login
            if (!canDelete) {
                holder.toggleSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                    @Override
                    public void onCheckedChange(boolean isChecked) {
                        if (isChecked) {
                            // The flag is written into the entry's own array, so the values[2]
                            // passed to saveRecord below is the new one and a rebind shows the
                            // changed state.
                            entry.getValues()[2] = "1";
                            ToastUtil.show(hostActivity, appProperties.getProperty(isBiometric ? "BIOMETRIC_TOAST_ON" : "FINGER_TOUCH_TOAST_ON"));
                        } else {
                            entry.getValues()[2] = "0";
                            ToastUtil.show(hostActivity, appProperties.getProperty(isBiometric ? "BIOMETRIC_TOAST_OFF" : "FINGER_TOUCH_TOAST_OFF"));
                        }

                        accountStore.saveRecord(
                                entry.getValue(0),
                                entry.getValue(1),
                                AppSettings.groupCode,
                                entry.values[2]
                        );
                    }
                });
            }

            // The switch is usable only for logged-in entries; for the others the mask is brought
            // over it.
            holder.toggleSwitch.setEnabled(!canDelete);
            holder.disableMask.setBackgroundResource(OrderDrawableIds.switch_btn_disable_mask);

            if (!holder.toggleSwitch.isEnabled()) {
                holder.disableMask.setVisibility(View.VISIBLE);
                holder.disableMask.bringToFront();
            } else {
                holder.disableMask.setVisibility(View.GONE);
            }

            // With no current user, every switch is disabled and masked, whatever the entry.
            if (UserGroup.getInstance().getCurrentUser() == null) {
                holder.toggleSwitch.setEnabled(false);
                holder.disableMask.setVisibility(View.VISIBLE);
                holder.disableMask.bringToFront();
            }


            return rowView;
        }
    }

    /**
     * Pairs a user with a row array, which loadAccounts builds as slot 0 encoded key, slot 1
     * encoded password and slot 2 "1" or "0".
     */
    protected class AccountEntry {
        UserInfo info;
        String[] values;

        public AccountEntry(UserInfo info, String[] values) {
            this.info = info;
            this.values = values;
        }

        public String getValue(int index) {
            // Gives an empty string when values is null; an index past the array still throws.
            return (values != null) ? values[index] : "";
        }

        String[] getValues() {
            return values;
        }
    }

    /**
     * Builds each listed user's display name. With multi-finger on and the user not a sub-account,
     * the broker id is prefixed, so broker "B01" and login "abc123" give "B01-abc123". Users with
     * an empty name are skipped. The flag is the store's enabled state when a record exists for
     * the encoded name, and "0" otherwise.
     */
    protected void loadAccounts() {
        List<UserInfo> userList = UserGroup.getInstance().getUserList();
        String[] values;

        for (int i = 0; i < userList.size(); i++) {
            values = new String[3];
            UserInfo userInfo = userList.get(i);
            String display = getDisplayName(userInfo);

            if (ACCInfo.getInstance().getMuitiFinger() && !userInfo.isSubAccount()) {
                display = ServiceLocator.pluginApi.getBrokerId()
                        + "-" + getDisplayName(userInfo);
            }

            this.isStockAccount = userInfo.isSubAccount();

            if (!TextUtils.isEmpty(display)) {
                values[0] = StringCodec.encode(display);
                // The plain name goes into accountKeys so onCreateView can skip saved records
                // already listed.
                accountKeys.add(display);
                values[1] = StringCodec.encode(userInfo.getPassword());
                if (this.accountStore.hasRecord(values[0],
                        AppSettings.groupCode)) {
                    values[2] = this.accountStore.isRecordEnabled(values[0],
                            AppSettings.groupCode) ? "1" : "0";
                } else {
                    values[2] = "0";
                }
                this.accountEntries.add(new AccountEntry(userInfo, values));
            }
        }
    }

    /**
     * Sub-accounts show "mainId-subId". Others show the login id, or the account id when the login
     * id is empty, which may itself be empty.
     */
    protected String getDisplayName(UserInfo info) {
        String display;
        if (info.isSubAccount()) {
            display = info.getMainId() + "-" + info.getSubId();
        } else {
            display = info.getLoginId();
            if (TextUtils.isEmpty(display))
                display = info.getAccountId();
        }
        return display;
    }

    // keeps the first two and last two characters after the dash visible
    protected String maskAccount(String account) {
        StringBuilder sb = new StringBuilder();

        // Only the first two dash-separated parts are used. "B01-abcdef" gives "B01-ab**ef". A
        // part of four or fewer characters stays whole, since each index is then within the first
        // two or the last two.
        if (account.contains("-")) {
            String[] sp = account.split("-");
            sb.append(sp[0]).append("-");
            int length = sp[1].length();
            for (int i = 0; i < length; i++) {
                if (i <= 1 || i >= (length - 2)) {
                    sb.append(sp[1].substring(i, i + 1));
                } else {
                    sb.append("*");
                }
            }
        } else {
            sb.append(NetworkUtils.mask(account));
        }
        return sb.toString();
    }
}
