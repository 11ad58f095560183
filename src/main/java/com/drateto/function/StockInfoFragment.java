package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The stock info overlay of the stock detail frames (their request 1025): it shows, inside itself,
 * the info function its arguments name (functionID), opened for the frame's stock as the host opens
 * a screen of that function event (FragmentLauncher).
 */
public class StockInfoFragment extends BaseFragment {
    protected Bundle infoArgs;
    private final int containerId = View.generateViewId();

    public void setInfoArgs(Bundle args) {
        infoArgs = args;
    }

    public void setStockInfoArgs(Bundle args) {
        setInfoArgs(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(containerId);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (infoArgs != null && infoArgs.getString("functionID") != null
                && getChildFragmentManager().findFragmentById(containerId) == null) {
            Bundle page = new Bundle();
            page.putString("FunctionType", "EventManager");
            page.putString("FunctionEvent", infoArgs.getString("functionID"));
            Bundle config = new Bundle(infoArgs);
            config.putBoolean("Back", false);
            page.putBundle("Config", config);
            FragmentLauncher.launch(activity, getChildFragmentManager(), containerId, page, null, 0);
        }
    }
}
