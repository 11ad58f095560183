package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.IFunction;

/**
 * The screens' common base: each screen is a fragment in the main activity's content frame, opened
 * with a bundle of page arguments (FunctionType, FunctionEvent, Config). It keeps the host activity
 * and the page arguments and takes the back key before the activity does.
 */
public class BaseFragment extends Fragment {
    protected Activity activity;
    protected IFunction mainHost;
    protected Bundle pageArgs;

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        activity = getActivity();
        if (activity instanceof IFunction) {
            mainHost = (IFunction) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pageArgs == null) {
            pageArgs = getArguments();
        }
    }

    /** The bundle the page was opened with. */
    public Bundle getPageArgs() {
        return pageArgs != null ? pageArgs : getArguments();
    }

    public void setPageArgs(Bundle args) {
        pageArgs = args;
    }

    /** True when the screen used the key; the activity then leaves it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
