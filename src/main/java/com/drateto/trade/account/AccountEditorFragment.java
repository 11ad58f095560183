/*
 * Builds a scrollable page from the current user's account details, one label and one editable
 * nickname field per account, and writes every edit straight into that account's UserDetailInfo
 * object as the user types, so nothing needs saving afterwards. The rows are rebuilt from
 * UserGroup's current user each time the view is created, and closeEditor leaves the page by
 * popping the back stack.
 */
package com.drateto.trade.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginView;

/**
 * The account editor: the logged-in user's accounts, one row each (branch and account number),
 * with the nickname the user gives each account. The login helper closes it by name
 * ("AccountEditor").
 */
public class AccountEditorFragment extends BaseTradeFragment implements LoginView {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout list = new LinearLayout(hostActivity);
        list.setOrientation(LinearLayout.VERTICAL);
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        // With no logged-in user no rows are added and the page is an empty scroll view.
        if (user != null) {
            // The account is final so the watcher below can capture it; each watcher writes only
            // to its own row's account.
            for (final UserDetailInfo account : user.getAccountDetails()) {
                TextView label = new TextView(hostActivity);
                // For example, branch "001" and account "12345" give "001-12345 " followed by the
                // account name.
                label.setText(account.getBranch() + "-" + account.getAccount() + " " + account.getAccountName());
                label.setTextSize(mediumTextSize);
                EditText nickname = new EditText(hostActivity);
                nickname.setText(account.getNickname());
                nickname.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change stores the field's whole current text, so the nickname
                        // always matches the field; clearing the field stores an empty string.
                        account.setNickname(s.toString());
                    }
                });
                list.addView(label);
                list.addView(nickname);
            }
        }
        // A ScrollView takes a single child, so the rows go into one vertical layout first.
        ScrollView scroll = new ScrollView(hostActivity);
        scroll.addView(list);
        return scroll;
    }

    /** Leaves the editor, back to the page it was opened from. */
    public void closeEditor() {
        // When the fragment is not attached, getParentFragmentManager would throw
        // IllegalStateException, so nothing is popped.
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }
}
