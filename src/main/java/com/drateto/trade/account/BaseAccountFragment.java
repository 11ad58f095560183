/*
 * Builds a flat text list of the logged-in users from UserGroup, each user's row followed by
 * indented rows for its accounts, alongside a second list that maps each row to its user or to
 * null. Tapping a user row asks for confirmation, removes that user from UserGroup and rebuilds
 * the whole list by calling setupViews again. onCreateView must assign contentView before calling
 * setupViews, because setupViews looks up the list inside it.
 */
package com.drateto.trade.account;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.pellaza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts screen: the logged-in users, each followed by its accounts (branch, account,
 * name). Tapping a user asks whether to log that user out.
 */
public class BaseAccountFragment extends BaseTradeFragment {
    protected ACCInfo accountInfo;
    protected ViewGroup contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        accountInfo = ACCInfo.getInstance();
        // attachToRoot is false because the fragment returns the view and its container attaches
        // it.
        contentView = (ViewGroup) inflater.inflate(R.layout.account_manager, container, false);
        setupViews();
        return contentView;
    }

    /** Fills the list from UserGroup; the progress goes away once it is filled. */
    protected void setupViews() {
        ListView list = contentView.findViewById(R.id.account_list);
        // Kept parallel to rows, so index i in both lists describes the same row; account rows
        // hold null so that tapping them does nothing. For example, a user A with two accounts
        // gives rows [A, acct1, acct2] and rowUsers [A, null, null].
        final List<UserInfo> rowUsers = new ArrayList<UserInfo>();
        List<String> rows = new ArrayList<String>();
        for (UserInfo user : UserGroup.getInstance().getUsers()) {
            rows.add(user.getName() + " (" + user.getUserId() + ")");
            rowUsers.add(user);
            for (UserDetailInfo account : user.getAccountDetails()) {
                rows.add("    " + account.getBranch() + "-" + account.getAccount() + " " + account.getAccountName());
                rowUsers.add(null);
            }
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes rowUsers directly, which relies on the adapter
                // showing the rows in the order they were added.
                final UserInfo user = rowUsers.get(position);
                if (user == null) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.account_logout_confirm)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            UserGroup.getInstance().removeUser(user);
                            // Rebuilding sets a fresh adapter and listener from new lists, so the
                            // removed user's rows and their click mapping both disappear.
                            setupViews();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        // The progress is hidden only when a functionHost exists; without one it is left alone.
        if (functionHost != null) {
            setProgressVisible(false);
        }
    }
}
