/*
 * Turns each UserInfo into ListItem rows for the inherited account list and shows an add button
 * that raises an AddMultikeyAccount event through functionCallback. getListItem is called per
 * section and row, and the click handler passes its request upward as a nested Bundle.
 */
package com.pellaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.pellaza.AccountListFragment;

import util.NetworkUtils;

public class MultikeyAccountFragment extends AccountListFragment {

    @Override
    protected ListItem getListItem(UserInfo userInfo, int section, int row) {
        // Any section below 1 gives a plain user row from name, id and type.
        if (section < 1) {
            return new ListItem(userInfo.getName(), userInfo.getId(), false, userInfo.getType());
        } else {
            // In later sections row 0 repeats the user row as a header, so n detail entries give
            // n+1 rows; row 3, for example, reads entry 2.
            if (row > 0) {
                // Row 1 onwards maps to detail entries 0 onwards.
                UserDetailInfo userDetailInfo = (UserDetailInfo) userInfo.getDetailInfoList().get(row - 1);
                // The label is the formatted code followed by the detail object's string form, the
                // second value is its account, and the owner's type is reused.
                return new ListItem(NetworkUtils.format(userDetailInfo.getCode()) + userDetailInfo, userDetailInfo.getAccount(), false, userInfo.getType());
            } else {
                return new ListItem(userInfo.getName(), userInfo.getId(), false, userInfo.getType());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the layout and btnAdd, hidden; this page shows it with its action.
        rootLayout = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FunctionType and FunctionEvent name the action, and the inner Config bundle
                // carries Back=false.
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "AddMultikeyAccount");

                Bundle intentConfig = new Bundle();
                intentConfig.putBoolean("Back", false);
                config.putBundle("Config", intentConfig);

                functionCallback.doFunctionEvent(config);
            }
        });

        return rootLayout;
    }
}
