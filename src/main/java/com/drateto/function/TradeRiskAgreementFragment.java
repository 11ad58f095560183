/*
 * Shows a trade risk statement with agree and exit buttons under a custom action bar. onCreateView
 * inflates the layout, installs the action bar and finds the text view and buttons, and only then
 * calls bindClickListeners, which needs those fields. Agree opens the TradeRiskAgreementFragment
 * from the com.pellaza package in content_frame, passing Back=false. Exit asks for confirmation
 * using texts from app config; on OK it clears the session, cache and app state, then finishes the
 * activity and ends the process.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.util.OnFinishService;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.ConfigLoader;

import intent.AccessChecker;
import intent.ActionManager;
import state.AppStateManager;
import toast.DialogUtil;

import java.util.Properties;

/**
 * 交易風險聲明頁
 */
public class TradeRiskAgreementFragment extends BaseFragment {
	
    private View rootView = null;
    private View actionBarView = null;

    protected TextView headerTitleView;
    protected TextView agreementText;
    protected Button agreeButton;
    protected Button exitButton;
    private int textSize;
    /**
     * Both side buttons are set INVISIBLE, so they keep their space and the title stays in place.
     * The inflated bar replaces the support action bar's content, and its background drawable is
     * cleared.
     */
    private void initActionBar(LayoutInflater inflater, ViewGroup container) {
        actionBarView =  inflater.inflate(LayoutRes.actionbar_normal, container, false);
        actionBarView.setBackgroundResource(DrawableRes.bg_title_charge);
       
        actionBarView.findViewById(IdRes2.BtnLeft).setVisibility(View.INVISIBLE);
		actionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
		
		headerTitleView = (TextView) actionBarView.findViewById(IdRes2.headerName);
		headerTitleView.setTextColor(Color.WHITE);
		headerTitleView.setText(getString(StringRes.prevent_monitor_declare_title));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarView);
    }
    
    protected void bindClickListeners() {
    	// The statement string is rendered as HTML before the listeners are attached.
    	agreementText.setText(Html.fromHtml(getString(StringRes.prevent_monitor_declare)));
    	agreeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putBoolean("Back",false);
				
				// The new fragment replaces this one in content_frame under the TRADERISKAGREEMENT
				// event type.
				FragmentLauncher
				.launch(getActivity(),
						getActivity().getSupportFragmentManager(),
						EnumSet.EventType.TRADERISKAGREEMENT,
						new com.pellaza.TradeRiskAgreementFragment(), b, null,
						0, IdRes2.content_frame);
			}
		});
    	exitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// App config is reloaded on each tap to get the dialog texts.
				Properties appConfig = ConfigLoader.loadAppConfig(activity);

				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// State is cleared before finishing. The finish service starts only when
						// AppSettings.isSplashShown is true. System.exit(0) ends the process after
						// finish is called.
						ActionManager.getInstance().clearSession();
						ActionManager.getInstance().clearCache();
						AppStateManager.getInstance().reset();
						if (AppSettings.isSplashShown) {
							activity.startService(new Intent(activity, OnFinishService.class));
						}
						activity.finish();
						System.exit(0);
					}
				};

				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};

				DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				};

				// getProperty without a default returns null when a key is missing.
				String confirm = appConfig.getProperty("CONFIRM");
				String cancel = appConfig.getProperty("CANCEL");
				String askString = appConfig.getProperty("EXIT_APP_ASK");
				DialogUtil.confirm(activity, askString, confirm, okListener, cancel, cancelListener,
						onCancelListener).show();
			}
		});
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        textSize = AccessChecker.resolveTextSize(activity, IntegerIds.offline_push_description_context_text_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	rootView = inflater.inflate(LayoutRes.trade_risk_agreement, container, false);
    	// The action bar is installed before the views are looked up; bindClickListeners must come
    	// last because it uses the fields assigned in between.
    	initActionBar(inflater, container);
    	agreementText  = (TextView) rootView.findViewById(IdRes2.textView01);
    	agreeButton  = (Button) rootView.findViewById(IdRes2.button01);
    	exitButton  = (Button) rootView.findViewById(IdRes2.button02);
    	bindClickListeners();
        return rootView;
    }
}
