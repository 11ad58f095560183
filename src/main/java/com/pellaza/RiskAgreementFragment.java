/*
 * Shows an agreement text from a string resource and makes the user either accept it or leave the
 * app. Accepting stores a flag under IsReadTradeRiskAgreement and opens the CHARGE screen in the
 * content frame. Rejecting asks for confirmation; if the user confirms, it stops and clears the
 * action manager, releases app state and ends the process. onCreateView must find the text view
 * and both buttons before bindButtons runs, since that method uses them directly.
 */
package com.pellaza;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.plugin.ServiceLocator;
import com.drateto.function.BaseFragment;
import com.drateto.function.FragmentLauncher;
import com.drateto.function.util.OnFinishService;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.ConfigLoader;
import state.AppStateManager;
import intent.ActionManager;
import toast.DialogUtil;

import java.util.Properties;

public class RiskAgreementFragment extends BaseFragment {
    private Button rejectButton;
    private Button agreeButton;
    private TextView headerTitleView;
    private TextView contentView;
    private View rootView = null;
    private View actionBarView = null;

    private void initActionBar(LayoutInflater inflater, ViewGroup container) {
        actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        actionBarView.setBackgroundResource(R.drawable.bg_title_charge);
        // Both side buttons are made INVISIBLE rather than GONE, which keeps their space so the
        // white title stays where the layout puts it.
        actionBarView.findViewById(R.id.BtnLeft).setVisibility(View.INVISIBLE);
        actionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);

        headerTitleView = (TextView) actionBarView.findViewById(R.id.headerName);
        headerTitleView.setTextColor(0xFFFFFFFF);
        headerTitleView.setText(getString(R.string.usage_permission_descriptionfo_msg_title));

        // Home is hidden and the default background cleared, so only the custom bar with its own
        // drawable shows.
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionBarView);
    }

    private void bindButtons() {
        String content = getString(R.string.usage_permission_descriptionfo_msg_content);
        // The resource text is parsed as HTML, so markup in it is rendered as formatting instead
        // of shown as tags.
        contentView.setText(Html.fromHtml(content));

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-byte flag is saved before navigating, so acceptance is stored before the
                // charge screen opens.
                byte[] value = new byte[]{(byte) 0x31};
                ServiceLocator.moduleApi.saveData(activity, "IsReadTradeRiskAgreement", value);

                Bundle bundle = new Bundle();
                // The charge screen is opened in R.id.content_frame with a bundle whose Back flag
                // is false.
                bundle.putBoolean("Back", false);
                FragmentLauncher.launch(
                    getActivity(),
                    getActivity().getSupportFragmentManager(),
                    EnumSet.EventType.CHARGE,
                    bundle,
                    R.id.content_frame
                );
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties labels = ConfigLoader.loadMessages(activity);
                String askExitMsg = labels.getProperty("EXIT_APP_ASK");
                String confirmText = labels.getProperty("CONFIRM");
                String cancelText = labels.getProperty("CANCEL");
                DialogUtil.createConfirmDialog(
                    activity,
                    askExitMsg,
                    confirmText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleanup runs before finish and System.exit, because System.exit(0)
                            // ends the process and nothing after it runs. OnFinishService is
                            // started only when AppSettings.isSplashShown is true.
                            ActionManager.getInstance().stopAll();
                            ActionManager.getInstance().clearAll();
                            AppStateManager.getInstance().release();
                            if (AppSettings.isSplashShown) {
                                activity.startService(new Intent(
                                    activity,
                                    OnFinishService.class
                                ));
                            }
                            activity.finish();
                            System.exit(0);
                        }
                    },
                    cancelText,
                    new DialogInterface.OnClickListener() {
                        // Both the cancel button and cancelling the dialog by other means just
                        // close it, leaving the agreement screen in place.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }
                ).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_risk_agreement, container, false);
        initActionBar(inflater, container);

        // Views are looked up after the layout is inflated and before bindButtons, which sets the
        // content text and click listeners on them.
        contentView = (TextView) rootView.findViewById(R.id.textView01);
        agreeButton = (Button) rootView.findViewById(R.id.button01);
        rejectButton = (Button) rootView.findViewById(R.id.button02);
        // The reject label is set in code, replacing whatever text the layout gives button02.
        rejectButton.setText("拒絕");

        bindButtons();
        return rootView;
    }
}
