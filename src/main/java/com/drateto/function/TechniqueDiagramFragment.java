package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import constants.PrefKeys;
import observer.AppContext;

/**
 * Technical chart page of the stock detail screens (function code TechniqueDiagram): the
 * real-time diagram page opened on its period chart, the first range of RTDIAGRAM_RANGE_CODE whose
 * code starts with CHART2 (its K line of the period and count the code names). It opens on that
 * range and leaves the range the other diagram pages share (the real-time diagram beside it) as it
 * was; without such a range it opens as the real-time diagram does.
 */
public class TechniqueDiagramFragment extends RTDiagramFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String[] codes = getConfigProperties(activity).getProperty("RTDIAGRAM_RANGE_CODE", "").split(",");
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].startsWith("CHART2")) {
				arguments.putInt("RangeCodeIndex", i);
				Bundle shared = AppContext.dataBundle;
				boolean held = shared.containsKey(PrefKeys.RANGE_CODE_INDEX);
				int before = shared.getInt(PrefKeys.RANGE_CODE_INDEX);
				shared.putInt(PrefKeys.RANGE_CODE_INDEX, i);
				View view = super.onCreateView(inflater, container, savedInstanceState);
				if (held) {
					shared.putInt(PrefKeys.RANGE_CODE_INDEX, before);
				} else {
					shared.remove(PrefKeys.RANGE_CODE_INDEX);
				}
				return view;
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
