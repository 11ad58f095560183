/*
 * Wires the apply and renew buttons of the CA page, and for accounts set to show only personal
 * info that have no CA account, it blanks the page and skips loading details. Both buttons send an
 * EventManager function event through functionCallback. The event name depends on the OTP flag
 * from ACCInfo, and a caStatus of 0 or 1 tells apply from renew. bindCaViews and loadDetails test
 * the same condition, so the blanked view and the skipped detail request always go together.
 */
package com.pellaza;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.account.CaBaseFragment;

public class CaApplyFragment extends CaBaseFragment {

    @Override
    protected void bindCaViews() {
        // The parent binds the inherited buttons and views first, so listeners are set on views
        // that already exist.
        super.bindCaViews();
        applyButton.setOnClickListener(caApplyListener);
        updateButton.setOnClickListener(caRenewListener);

        // When both hold, the apply, update, delete and open layouts are hidden, all four buttons
        // are disabled, the info text is cleared and the detail text is replaced by a fixed
        // message.
        if (accountConfig.isOnlyShowPersonalInfo && isNoCaAccount()) {
            contentView.findViewById(com.pellaza.R.id.Layout_CA_APPLY).setVisibility(View.GONE);
            contentView.findViewById(com.pellaza.R.id.Layout_CA_UPDATE).setVisibility(View.GONE);
            contentView.findViewById(com.pellaza.R.id.Layout_CA_DEL).setVisibility(View.GONE);
            contentView.findViewById(com.pellaza.R.id.Layout_CA_OPEN).setVisibility(View.GONE);
            setCaButtonsEnabled(false, false, false, false);
            caInfoText.setText("");
            ((TextView)contentView.findViewById(com.pellaza.R.id.TV_CA_DETAIL)).setText("無相關資料");
        }
    }

    /**
     * Apply sends caStatus 0. With the OTP flag on, the event is FBS_OTPCheck instead of
     * CaApplyFrm, and the same Config bundle with caStatus goes along with it.
     */
    protected View.OnClickListener caApplyListener = new View.OnClickListener() {
        public void onClick(View view) {
            if ( ACCInfo.getInstance().isFbsOpenOtp() ) {
                Bundle actionData = new Bundle();
                actionData.putString("FunctionType", "EventManager");
                actionData.putString("FunctionEvent", "FBS_OTPCheck");

                Bundle configData = new Bundle();
                configData.putInt("caStatus", 0);

                actionData.putBundle("Config", configData);
                functionCallback.doFunctionEvent(actionData);
            } else {
                Bundle actionData = new Bundle();
                actionData.putString("FunctionType", "EventManager");
                actionData.putString("FunctionEvent", "CaApplyFrm");

                Bundle configData = new Bundle();
                configData.putInt("caStatus", 0);

                actionData.putBundle("Config", configData);
                functionCallback.doFunctionEvent(actionData);
            }

        }
    };

    /**
     * Builds the same bundles as the apply listener except for caStatus 1, which the receiving
     * event gets in Config to mark a renewal.
     */
    protected View.OnClickListener caRenewListener = new View.OnClickListener() {
        public void onClick(View view) {
            if ( ACCInfo.getInstance().isFbsOpenOtp() ) {
                Bundle actionData = new Bundle();
                actionData.putString("FunctionType", "EventManager");
                actionData.putString("FunctionEvent", "FBS_OTPCheck");

                Bundle configData = new Bundle();
                configData.putInt("caStatus", 1);

                actionData.putBundle("Config", configData);
                functionCallback.doFunctionEvent(actionData);
            } else {
                Bundle actionData = new Bundle();
                actionData.putString("FunctionType", "EventManager");
                actionData.putString("FunctionEvent", "CaApplyFrm");

                Bundle configData = new Bundle();
                configData.putInt("caStatus", 1);

                actionData.putBundle("Config", configData);
                functionCallback.doFunctionEvent(actionData);
            }
        }
    };

    @Override
    protected void loadDetails() {
        // This is the negation of the bindCaViews condition, so details load unless that method
        // blanked the page.
        if (!accountConfig.isOnlyShowPersonalInfo || !isNoCaAccount()) {
            super.loadDetails();
        }
    }
}
