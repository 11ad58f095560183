/*
 * Sets up a trend finance screen from configuration before the parent view is built. onCreateView
 * reads the title from app config. When the side config has a SIDEC_Code key, it takes the second
 * comma-separated entry of the code, file and name lists into inherited fields, then delegates to
 * the parent's onCreateView. Results for analysis or detail requests are passed to the
 * ActionManager singleton together with this screen's name.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import intent.ActionManager;
import com.drateto.variable.utility.ConfigLoader;

/**
 * 財務分析頁
 */
public class FinanceAnalysisFragment extends TrendFinanceFragment {
	private java.util.Properties appConfig, sideConfig;
	private final String screenName = "FinanceAnalysis";

	public FinanceAnalysisFragment() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActionManager.REQUEST_ANALYSIS || requestCode == ActionManager.REQUEST_DETAIL) {
			ActionManager
					.getInstance()
					.handleResult(activity, screenName, requestCode);
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appConfig = ConfigLoader.loadAppConfig(activity);
		sideConfig = ConfigLoader.loadSideConfig(activity);
		titleName = appConfig.getProperty("FINANCE_ANALYSIS_TITLE", "");
		// All three lists are read at index 1, so each must hold at least two comma-separated
		// entries; for example "X,Y" gives "Y", while a value without a comma throws
		// ArrayIndexOutOfBoundsException.
		if (sideConfig.containsKey("SIDEC_Code")) {
			String[] tmpSideCCode = sideConfig.getProperty("SIDEC_Code", "") .split(",");
			String[] tmpSideCFile = sideConfig.getProperty("SIDEC_File", "").split(",");
			String[] tmpSideCName = sideConfig.getProperty("SIDEC_Name", "").split(",");
			sideCCode = tmpSideCCode[1];
			sideCFile = tmpSideCFile[1];
			sideCName = tmpSideCName[1];
		}
		// The title and side fields are assigned above so they are already set when the parent's
		// onCreateView runs.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
