/*
 * Shows a notice page built from string resources, with a custom action bar and two buttons. One
 * button opens the detailed agreement page in the content frame. The other asks for confirmation
 * and then shuts the app down. onCreateView inflates the layout, builds the action bar and binds
 * the views before it calls setupButtons, which relies on contentView and both buttons being set.
 */
package com.pellaza;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.ActionBarFragment;
import com.drateto.function.ChargeNavigator;
import com.drateto.function.util.OnFinishService;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.ConfigLoader;

import java.util.Properties;

import intent.AccessChecker;
import intent.ActionManager;
import state.AppStateManager;

public class TradeRiskAgreementFragment extends ActionBarFragment {

    private View actionBarView = null;
    private View rootView = null;
    private TextView titleView, contentView;
    private Button btnDetails, btnExit;
    private int textSize;

    @Override
    protected void setupButtons() {
        // The {fo_rule_secname} placeholder in the message resource is replaced with the secname
        // resource before parsing.
        String message = getString(R.string.fo_rule_msg_content);
        String fo_secname = getString(R.string.fo_rule_secname);
        message = message.replace("{fo_rule_secname}", fo_secname);
        // Html.fromHtml renders any markup in the message rather than showing the tags as text.
        contentView.setText(Html.fromHtml(message));

        btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle config = new Bundle();
                // Back=false travels in the config handed to ChargeNavigator with the new
                // RiskAgreementFragment and the content_frame container id.
                config.putBoolean("Back", false);

                RiskAgreementFragment fragment = new RiskAgreementFragment();

                ChargeNavigator.switchFragment(getActivity(), getActivity().getSupportFragmentManager(), EnumSet.EventType.USAGE_PERMISSION_DESCRIPTION, fragment, config, null, 0, R.id.content_frame);
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three dialog texts are keys in the message properties loaded for this
                // activity; Properties.getProperty returns null for a key that is absent.
                final Properties AlertStrings = ConfigLoader.getMessageProperties(activity);
                toast.DialogUtil.createDialog(activity, AlertStrings.getProperty("EXIT_APP_ASK"), AlertStrings.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Shut down the running managers and terminate the process
                        ActionManager.getInstance().stop();
                        // Release and clear run before finish, so shared state is torn down while
                        // the activity still exists.
                        ActionManager.getInstance().release();
                        AppStateManager.getInstance().clear();
                        // The finish service is started only when AppConfig.enableOnFinishService
                        // is set.
                        if (AppConfig.enableOnFinishService) {
                            activity.startService(new Intent(activity, OnFinishService.class));
                        }
                        activity.finish();
                        // System.exit(0) ends the process at once, so no code after this point
                        // runs.
                        System.exit(0);
                    }
                }, AlertStrings.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only dismisses the dialog and leaves the app running.
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Back-press or an outside touch is handled the same way as Cancel.
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity comes from the base class and must already be set when onCreate runs.
        textSize = AccessChecker.getTextSize(activity, R.integer.offline_push_description_context_text_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the host attaches the returned view itself.
        rootView = inflater.inflate(R.layout.trade_risk_agreement, container, false);
        setupActionBar(inflater, container);

        contentView = (TextView) rootView.findViewById(R.id.textView01);

        btnDetails = (Button) rootView.findViewById(R.id.button01);
        btnExit = (Button) rootView.findViewById(R.id.button02);

        // This call has to follow the findViewById lookups above, because setupButtons
        // dereferences contentView and both buttons.
        setupButtons();

        return rootView;
    }

    /**
     * The action bar's own background is cleared, so the custom view's bg_title_charge background
     * is the one that shows.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        actionBarView.setBackgroundResource(R.drawable.bg_title_charge);

        // The left button is found by id and the right one by tag; INVISIBLE hides both but keeps
        // their layout space.
        View BtnLeft = actionBarView.findViewById(R.id.BtnLeft);
        BtnLeft.setVisibility(View.INVISIBLE);
        View BtnRight = actionBarView.findViewWithTag("BtnRight");
        BtnRight.setVisibility(View.INVISIBLE);

        titleView = (TextView) actionBarView.findViewById(R.id.headerName);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(getString(R.string.fo_rule_msg_title));

        // Home display is turned off so that only the custom view fills the bar.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarView);
    }

}
