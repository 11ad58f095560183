/*
 * Risk agreement screen that shows a declaration and offers agree and exit. Agree navigates to
 * this package's TradeRiskAgreementFragment inside content_frame. Exit asks for confirmation, and
 * on confirm it stops the app's action and state managers before ending the activity and the
 * process.
 */
package com.pellaza;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.ChargeNavigator;
import com.drateto.function.TradeRiskAgreementFragment;
import com.drateto.function.util.OnFinishService;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;

import toast.DialogUtil;

import state.AppStateManager;

import intent.ActionManager;

import java.util.Properties;

public class RiskAgreementFragment2 extends TradeRiskAgreementFragment {
    @Override
    protected void bindClickListeners() {
        // The string resource holds HTML, which Html.fromHtml turns into styled text for the
        // agreement view.
        final String declare = getString(com.pellaza.R.string.prevent_monitor_declare);
        agreementText.setText(android.text.Html.fromHtml(declare));

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle appState = new Bundle();
                // This bundle is handed to the next page as its state, with Back set to false.
                appState.putBoolean("Back", false);

                // Fully qualified, because the superclass has the same simple name in another
                // package.
                ChargeNavigator.navigate(getActivity(), getActivity().getSupportFragmentManager(),
                        EnumSet.EventType.TRADERISKAGREEMENT, new com.pellaza.TradeRiskAgreementFragment(), appState, null, 0,
                        com.pellaza.R.id.content_frame);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog texts come from locally loaded properties, and a missing key yields null.
                final Properties localDB = com.drateto.variable.utility.ConfigLoader.loadProperties(hostActivity);

                DialogUtil.createConfirmDialog(hostActivity, localDB.getProperty("EXIT_APP_ASK"), localDB.getProperty("CONFIRM"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Teardown order: ActionManager is stopped then released,
                                // AppStateManager is cleared, OnFinishService is started only when
                                // the splash flag is set, the activity finishes, and
                                // System.exit(0) ends the process last.
                                ActionManager.getInstance().stop();
                                ActionManager.getInstance().release();
                                AppStateManager.getInstance().clear();

                                if (AppSettings.isSplashShown) {
                                    Intent intent = new Intent(hostActivity, OnFinishService.class);
                                    hostActivity.startService(intent);
                                }

                                hostActivity.finish();
                                System.exit(0);
                            }
                        }, localDB.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

                            // Cancel, and cancelling the dialog by other means, only close the
                            // dialog and leave the app running.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }
}
