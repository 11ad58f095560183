/*
 * Shows a single-column grid of text rows for the current user, taken from UserGroup, under a
 * title read from the strings properties. The rows are the ID, the name, and then one row per
 * account.
 */
package com.drateto.trade.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drateto.function.BaseFragment;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.pellaza.R;
import com.pellaza.TypeQuoteFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's personal data (PersonalInfo, the menu's personal data entry): the ID and name,
 * then the accounts of each kind (stocks, futures, overseas, overseas futures) as branch-account.
 */
public class PersonalInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_common, container, false);
        TypeQuoteFragment.showTitle(this, inflater, container, strings.getProperty("PERSONAL_INFO_TITLE", ""));
        GridView list = view.findViewById(R.id.content);
        // With one column, the grid lays its rows out like a list.
        list.setNumColumns(1);
        list.setAdapter(TypeQuoteFragment.menuRows(inflater, rows()));
        return view;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        if (user == null) {
            // With no logged-in user, the page shows a single row holding the NO_LOGIN text, or an
            // empty row if that property is missing.
            rows.add(strings.getProperty("NO_LOGIN", ""));
            return rows;
        }
        rows.add(user.getID());
        rows.add(user.getName());
        // Walks the type constants from TYPE_STOCK to TYPE_OVERSEAS_FUTURES inclusive by
        // incrementing, so rows are grouped by type, with each type's accounts in the order
        // getAccounts returns them.
        for (int type = UserInfo.TYPE_STOCK; type <= UserInfo.TYPE_OVERSEAS_FUTURES; type++) {
            for (UserDetailInfo account : user.getAccounts(type)) {
                // Each row reads as the branch name, a space, then branch-account.
                rows.add(account.getBranchName() + " " + account.getBranch() + "-" + account.getAccount());
            }
        }
        return rows;
    }
}
