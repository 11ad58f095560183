package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.utility.ConfigLoader;

import java.util.Properties;

/**
 * Trend analysis page: the first of the side pages (SIDEC_Code, SIDEC_File, SIDEC_Name, comma
 * separated; the finance analysis page is the second), shown by TrendFinanceFragment.
 */
public class TrendAnalysisFragment extends TrendFinanceFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Properties sideConfig = ConfigLoader.loadSideConfig(activity);
		titleName = ConfigLoader.loadAppConfig(activity).getProperty("TREND_ANALYSIS_TITLE", "");
		if (sideConfig.containsKey("SIDEC_Code")) {
			sideCCode = sideConfig.getProperty("SIDEC_Code", "").split(",")[0];
			sideCFile = sideConfig.getProperty("SIDEC_File", "").split(",")[0];
			sideCName = sideConfig.getProperty("SIDEC_Name", "").split(",")[0];
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
