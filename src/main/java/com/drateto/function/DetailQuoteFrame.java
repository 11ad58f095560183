/*
 * Hosts two child fragments, an RTDiagramFragment and a DetailQuoteFragment, in the up and down
 * panes of one layout, and forwards the quote callbacks reset, updateItem, refresh and
 * onItemsChanged to both of them. onCreateView inflates the panes, sets their weights and
 * double-tap handling, and for some composite frames registers for window change and touch events
 * on the observer bus; onDestroyView unregisters them. onActivityCreated then builds one argument
 * Bundle and adds each child only if the child fragment manager has no fragment under its
 * class-name tag. AppSettings.refreshCount picks the variant: at 3 the children swap panes and
 * results go to the parent fragment, and at 0 landscape hides the lower pane and the action bar.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.net.ServerInfo;
import intent.AccessChecker;
import intent.ActionManager;
import observer.AppContext;
import observer.ItemObserver;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockPageFragment;
import com.drateto.variable.utility.ConfigLoader;

/**
 * 詳報價頁面的Frame
 */
public class DetailQuoteFrame extends BaseFragment implements ItemObserver {
    /**
     * Label for the root view, applied only when ConfigLoader reports view tagging as enabled.
     */
    private final String tag = "DetailQuoteFrame";

    private View rootView;

    private View upperPane, lowerPane;

    /**
     * Null until onActivityCreated; every forwarding method null-checks them and casts them to
     * StockPageFragment.
     */
    private Fragment upperFragment, lowerFragment;

    /**
     * Message what codes for the handler: modeUp carries a window change and modeDown carries a
     * window touch.
     */
    private final int modeUp = 0;

    private final int modeDown = 1;

    /**
     * Restored in onCreateView from the saved state or the arguments, written back in
     * onSaveInstanceState, and passed to the children as isDrawClassical.
     */
    private boolean drawClassical = false;

    private boolean volumeTypeOut = false;

    /**
     * resultCount counts requestCode 1 results; windowStatus holds the last value taken from
     * getWindowStatus or from an AFTER_STATUS event.
     */
    private int resultCount, windowStatus;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The action bar is shown only when refreshCount is 0.
        if (AppSettings.refreshCount == 0)
            setActionBarVisible(true);
        else
            setActionBarVisible(false);

        Bundle bundle = new Bundle();

        // Under refreshCount 3 the children get the Simple and Medium flags and VolumeTypeOut
        // false; otherwise they get the odd-lot, first-load, classical-drawing and FRAME values,
        // with VolumeTypeOut true only when refreshCount is 0.
        if (AppSettings.refreshCount == 3) {
            bundle.putBoolean("Composite", true);
            bundle.putBoolean("VolumeTypeOut", false);
            bundle.putBoolean("CompositeChild", true);
            bundle.putBoolean("Simple", args.getBoolean("Simple"));
            bundle.putBoolean("Medium", args.getBoolean("Medium"));

            // Area is copied only when present, so a child can tell a missing area from area 0.
            if (args.containsKey("Area"))
                bundle.putInt("Area", args.getInt("Area"));
        } else {
            if (AppSettings.refreshCount == 0)
                bundle.putBoolean("VolumeTypeOut", true);
            else
                bundle.putBoolean("VolumeTypeOut", false);

            bundle.putBoolean("Composite", true);
            bundle.putBoolean("CompositeChild", true);
            bundle.putBoolean("IsOddLotView", true);
            bundle.putBoolean("isStockMainCome", args.getBoolean("isStockMainCome"));
            bundle.putBoolean("IsFirst", true);
            bundle.putBoolean("isDrawClassical", drawClassical);
            bundle.putString("FRAME", args.getString("FRAME"));
        }
        // Added in both branches, so both children share the same CompositeKey.
        bundle.putInt("CompositeKey", compositeKey);

        // Looking up the child by its class-name tag keeps a recreated frame from adding a second
        // copy of a child that the fragment manager already restored.
        upperFragment = getChildFragmentManager().findFragmentByTag(
                RTDiagramFragment.class.getName());
        if (upperFragment == null) {
            upperFragment = new RTDiagramFragment();
            upperFragment.setArguments(bundle);

            // Under refreshCount 3 the diagram goes into the down pane and the detail quote into
            // the up pane; every other value uses the reverse. commitAllowingStateLoss lets the
            // add run even after state has been saved.
            getChildFragmentManager()
                    .beginTransaction()
                    .add(AppSettings.refreshCount == 3 ? IdRes.detail_quote_down : IdRes.detail_quote_up,
                            upperFragment, upperFragment.getClass().getName())
                    .commitAllowingStateLoss();

        } else {
            Fragment.instantiate(activity, upperFragment.getClass().getName(),
                    bundle);
        }

        lowerFragment = getChildFragmentManager().findFragmentByTag(
                DetailQuoteFragment.class.getName());
        if (lowerFragment == null) {
            lowerFragment = new DetailQuoteFragment();
            lowerFragment.setArguments(bundle);

            getChildFragmentManager()
                    .beginTransaction()
                    .add(AppSettings.refreshCount == 3 ? IdRes.detail_quote_up : IdRes.detail_quote_down,
                            lowerFragment, lowerFragment.getClass().getName())
                    .commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, lowerFragment.getClass().getName(),
                    bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Under refreshCount 3, codes 100 and 101 reach the parent with a fixed result code (the
        // Area argument, or 0) and no data, code 1 is counted, and any other code is passed
        // through unchanged.
        if (AppSettings.refreshCount == 3) {
            if (requestCode == 100)
                getParentFragment().onActivityResult(100,
                        args.getInt("Area"), null);
            else if (requestCode == 101)
                getParentFragment().onActivityResult(101, 0, null);
            else if (requestCode == 1) {
                // First code-1 result: resultCount is 1 and nothing is sent. Second: resultCount
                // is 2, so a composite frame with Medium set sends code 1 with an Intent holding
                // FunctionCode, and each later result sends it again.
                resultCount++;
                if (resultCount >= 2 && isComposite) {
                    if (AppSettings.refreshCount == 3 && args.getBoolean("Medium")) {
                        Intent i = new Intent();
                        i.putExtra("FunctionCode",
                                args.getString("FunctionCode"));
                        getParentFragment().onActivityResult(1, 0, i);
                    }
                }
            } else
                getParentFragment().onActivityResult(requestCode, resultCode,
                        data);
        }

        // Code 200 goes to the parent whatever refreshCount is; an exception from the parent is
        // printed and then dropped.
        if (requestCode == 200) {
            try {
                getParentFragment().onActivityResult(requestCode, resultCode,
                        data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both ActionManager request codes go to the shared ActionManager, labelled with this
        // frame's name.
        if (requestCode == ActionManager.requestCode
                || requestCode == ActionManager.altRequestCode) {
            ActionManager.getInstance().handleActivityResult(activity, "DetailQuoteFrame",
                    requestCode);
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Rotation changes the layout only when refreshCount is 0; other values keep both panes
        // and the action bar as they are.
        if (AppSettings.refreshCount == 0) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                lowerPane.setVisibility(View.GONE);
                getActionBarCompat().hide();
                setActionBarVisible(false);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
                lowerPane.setVisibility(View.VISIBLE);
                getActionBarCompat().show();
                setActionBarVisible(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set before the base class builds its view.
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Because && binds tighter than ||, this registers when refreshCount is 1 with
        // notifications enabled, or when refreshCount is 2, and only for composite frames.
        if (isComposite) {
            if (AppSettings.refreshCount == 1
                    && AppSettings.isNotifyEnabled
                    || AppSettings.refreshCount == 2) {
                windowStatus = getWindowStatus();
                AppContext.observerBus.register(this,
                        EnumSet.ObserverType.WINDOW_CHANGE);
                AppContext.observerBus.register(this,
                        EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }
        // On recreation the saved state wins over the original arguments, so values changed while
        // running survive.
        if (savedInstanceState == null) {
            volumeTypeOut = args.getBoolean("VolumeTypeOut");
            drawClassical = args.getBoolean("isDrawClassical");
        } else {
            volumeTypeOut = savedInstanceState.getBoolean("VolumeTypeOut");
            drawClassical = savedInstanceState.getBoolean("isDrawClassical");
        }
        config = ConfigLoader.getThemeRes(activity);

        rootView = inflater.inflate(LayoutRes.fragment_detail_quote_frame,
                container, false);

        if (ConfigLoader.isViewTagEnabled(activity)) {
            ConfigLoader.tagView(tag, rootView);
        }

        // The background is transparent under refreshCount 3 and black otherwise.
        if (AppSettings.refreshCount == 3)
            rootView.setBackgroundColor(Color.TRANSPARENT);
        else
            rootView.setBackgroundColor(Color.BLACK);

        upperPane = rootView.findViewById(IdRes.detail_quote_up);
        lowerPane = rootView.findViewById(IdRes.detail_quote_down);

        // The panes must sit in a LinearLayout, or this cast fails; weights 53 and 47 split the
        // spare space about 53:47 between upper and lower.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) upperPane
                .getLayoutParams();
        if (AppSettings.refreshCount != 0) {
            params.weight = 53f;
            upperPane.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) lowerPane.getLayoutParams();
            params.weight = 47f;
            lowerPane.setLayoutParams(params);
        } else if (AppSettings.refreshCount == 0) {
            params.weight = 53f;
            upperPane.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) lowerPane.getLayoutParams();
            params.weight = 47f;
            lowerPane.setLayoutParams(params);
        }

        upperPane = rootView.findViewById(IdRes.detail_quote_up);
        lowerPane = rootView.findViewById(IdRes.detail_quote_down);

        // Every touch on the root view is fed to the detector, and the listener's true returns
        // keep the whole gesture coming so double taps can be seen.
        final GestureDetector gestureDetector = new GestureDetector(activity,
                new DetailGestureListener());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // A frame created while landscape is already requested starts with the lower pane and the
        // action bar hidden, whatever refreshCount is.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 横屏
            lowerPane.setVisibility(View.GONE);
            getActionBarCompat().hide();
            setActionBarVisible(false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (isComposite) {
            AppContext.observerBus.unregister(this,
                    EnumSet.ObserverType.WINDOW_CHANGE);
            AppContext.observerBus.unregister(this,
                    EnumSet.ObserverType.WINDOW_TOUCH);

        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back in landscape asks for portrait and consumes the key, so the first press rotates and
        // the next one goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Each resume tells the parent with request code 105, no result and no data.
        getParentFragment().onActivityResult(105, 0, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Read back in onCreateView when the fragment is recreated.
        outState.putBoolean("VolumeTypeOut", volumeTypeOut);
        outState.putBoolean("isDrawClassical", drawClassical);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Only hiding is passed to the upper child; becoming visible is not forwarded.
        if (!isVisibleToUser && upperFragment != null)
            upperFragment.setUserVisibleHint(false);
    }

    @Override
    protected void onQuoteStatus(ServerInfo info) {

        // Status 0 resets both children, except when refreshCount is 0. Any other status hides the
        // host's progress (MainHost.clearCache).
        if (info.status == 0) {
            if (AppSettings.refreshCount != 0) {
                reset();
            }
        } else {
            MainHost.clearCache();
        }
    }

    @Override
    public void reset() {

        // Resets the lower child and then the upper; each must be a StockPageFragment.
        if (lowerFragment != null) {
            ((StockPageFragment) lowerFragment).reset();
        }

        if (upperFragment != null) {
            ((StockPageFragment) upperFragment).reset();
        }
    }

    @Override
    public void updateItem(STKItem item) {

        // Sends the same item to the lower child and then to the upper.
        if (lowerFragment != null) {
            ((StockPageFragment) lowerFragment).updateItem(item);
        }
        if (upperFragment != null) {
            ((StockPageFragment) upperFragment).updateItem(item);
        }
    }

    @Override
    public void refresh() {

        // Refreshes the lower child and then the upper.
        if (lowerFragment != null) {
            ((StockPageFragment) lowerFragment).refresh();
        }
        if (upperFragment != null) {
            ((StockPageFragment) upperFragment).refresh();
        }
    }

    @Override
    public void onItemsChanged(STKItem from, STKItem to) {

        // Passes the old and new items to both children, lower first.
        if (lowerFragment != null) {
            ((StockPageFragment) lowerFragment).onItemsChanged(from, to);
        }

        if (upperFragment != null) {
            ((StockPageFragment) upperFragment).onItemsChanged(from, to);
        }
    }

    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle value,
                           Bundle register) {

        // windowStatus takes AFTER_STATUS at once and is read again from getWindowStatus when the
        // handler runs; for example BEFORE 1 and AFTER 2 set it to 2, then to whatever
        // getWindowStatus returns.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            Message message = new Message();
            message.what = modeUp;
            message.arg1 = value.getInt("BEFORE_STATUS");
            message.arg2 = value.getInt("AFTER_STATUS");

            windowStatus = message.arg2;

            handler.sendMessage(message);
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // The registration Bundle becomes the message data, so the handler reads the touch
            // kind from it.
            Message message = new Message();
            message.what = modeDown;
            message.setData(register);

            handler.sendMessage(message);
        }
    }

    /**
     * Built with only a callback, this Handler uses the Looper of the thread that created the
     * fragment, so observer events arriving on other threads run here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case modeUp:
                    windowStatus = getWindowStatus();
                    break;
                case modeDown:
                    // The visibility toggles only when the PAGE argument differs from
                    // AccessChecker.getPage(args); TOUCH_DOWN hides the whole frame and any other
                    // touch value shows it.
                    if (args.getInt("PAGE ") != AccessChecker
                            .getPage(args)) {
                        if (msg.getData().getString("TOUCH ")
                                .equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else
                            rootView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    return false;
            }

            return true;
        }
    });

    private class DetailGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Under refreshCount 3 a double tap sends code 101 to the parent; otherwise it posts a
            // window-change notice carrying FRAME, or nothing when FRAME is missing, and the tap
            // is consumed in every case.
            if (AppSettings.refreshCount == 3) {
                getParentFragment().onActivityResult(101, 0, null);
            } else {
                String TAG = args.getString("FRAME");

                if (TAG == null)
                    return true;

                Bundle bundle = new Bundle();
                bundle.putString("FRAME", TAG);

                AppContext.observerBus.post(
                        EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }

            return true;

        }

        /**
         * Returning true from onDown makes the detector keep receiving the later events that a
         * double tap needs.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }
}
