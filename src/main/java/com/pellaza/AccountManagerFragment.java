/*
 * Builds the account-management screen on top of the shared account fragment. onCreateView loads
 * the shared account info, inflates the account_manager layout into contentView, and installs a
 * custom action bar whose title and back label come from appProperties with built-in fallbacks. It
 * then shows the progress indicator and calls setupViews. setupViews needs contentView to be
 * inflated already, because it reveals the sequence button there, which opens the FBSACManeger
 * function through the host activity.
 */
package com.pellaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.account.BaseAccountFragment;
import com.drateto.variable.object.AppSettings;

public class AccountManagerFragment extends BaseAccountFragment {
    @Override
    protected void setupViews() {
        super.setupViews();
        View sequenceButton = (Button) contentView.findViewById(R.id.button_sequence);
        sequenceButton.setVisibility(View.VISIBLE);
        sequenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyDrateto) activity).openFunction("FBSACManeger");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        accountInfo = ACCInfo.getInstance();
        LayoutInflater localInflater = activity.getLayoutInflater();
        contentView = (ViewGroup) localInflater.inflate(R.layout.account_manager, null);

        View actionBarView = localInflater.inflate(R.layout.trade_actionbar_normal, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        ((TextView) actionBarView.findViewWithTag("Text")).setText(appProperties.getProperty("ACCOUNT_MANAGER", "帳號管理"));
        ((Button) actionBarView.findViewWithTag("BtnLeft")).setText(appProperties.getProperty("BACK", "返回"));
        // The left button gets the transparent selector only while AppSettings.refreshCount is
        // zero; otherwise it keeps the layout's background.
        if (AppSettings.refreshCount == 0) {
            ((Button) actionBarView.findViewWithTag("BtnLeft")).setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // GONE removes the right button from the layout entirely, so it takes no space.
        actionBarView.findViewWithTag("BtnRight").setVisibility(View.GONE);

        setProgressVisible(true);
        // setupViews runs last because it looks up button_sequence inside contentView, which must
        // already exist.
        setupViews();
        return contentView;
    }
}
