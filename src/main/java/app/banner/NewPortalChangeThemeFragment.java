/*
 * Lets the user choose one of three display modes (0 light, 1 dark, 2 old) and save it. The two
 * header tabs only switch which options are visible and re-pin the tab headers with
 * ConstraintSets. The three check boxes act as a single exclusive choice kept in selectedMode. The
 * first choice comes from saved instance state, else from the stored preference, which defaults to
 * the login mode. Saving sends the mode to the server, stores it in the preference and in
 * ThemeModeConstants.themeMode, then reopens the menu and replaces the host's three cached views.
 */
package app.banner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.pellaza.R;
import com.drateto.function.BaseFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IVariableFunction;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import storage.PreferenceStore;
import intent.ActionManager;
import util.Logger;
import toast.DialogUtil;

public class NewPortalChangeThemeFragment extends BaseFragment {

    private View rootView;
    private TextView newTab, oldTab;
    private LinearLayout lightContainer, darkContainer, oldContainer;
    private CheckBox lightCheck, darkCheck, oldCheck;
    private ImageView lightIcon, darkIcon, oldIcon;
    private PreferenceStore themeStore;
    /**
     * The value the Save button acts on; -1 means no box is checked, and Save then only shows an
     * alert.
     */
    private int selectedMode = -1; // 0: light, 1: dark, 2: old

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps an unsaved pick across recreation, but a saved -1 is treated like no saved state
        // and is reloaded from the preference in onCreateView.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedMode")) {
            selectedMode = savedInstanceState.getInt("selectedMode");
        }
        // The host menu stays disabled while this screen is open; only the back button in
        // setupActionBar turns it on again.
        mainHost.setMenuEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fbs_new_portal_change_theme, container, false);
        setupActionBar(inflater, container);

        lightContainer = rootView.findViewById(R.id.ll_light);
        darkContainer = rootView.findViewById(R.id.ll_dark);
        oldContainer = rootView.findViewById(R.id.ll_old);

        lightIcon = rootView.findViewById(R.id.iv_light);
        darkIcon = rootView.findViewById(R.id.iv_dark);
        oldIcon = rootView.findViewById(R.id.iv_old);

        newTab = rootView.findViewById(R.id.tv_new);
        // Tab clicks change only visibility and header layout, never selectedMode, so a box
        // checked under the hidden tab stays the selection.
        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightContainer.setVisibility(View.VISIBLE);
                darkContainer.setVisibility(View.VISIBLE);
                oldContainer.setVisibility(View.GONE);

                lightIcon.setVisibility(View.VISIBLE);
                darkIcon.setVisibility(View.VISIBLE);
                oldIcon.setVisibility(View.GONE);
                applyNewThemeLayout();
            }
        });

        oldTab = rootView.findViewById(R.id.tv_old);
        oldTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightContainer.setVisibility(View.GONE);
                darkContainer.setVisibility(View.GONE);
                oldContainer.setVisibility(View.VISIBLE);

                lightIcon.setVisibility(View.GONE);
                darkIcon.setVisibility(View.GONE);
                oldIcon.setVisibility(View.VISIBLE);
                applyOldThemeLayout();
            }
        });

        lightCheck = rootView.findViewById(R.id.radio_light);
        // The three listeners make the boxes mutually exclusive: the box's state is already set
        // when its listener runs. Example: checking dark sets mode 1, then unchecks light, whose
        // listener sees dark checked and leaves mode at 1. Unchecking the only checked box sets
        // -1.
        lightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedMode = 0;
                    darkCheck.setChecked(false);
                    oldCheck.setChecked(false);
                }else if(!darkCheck.isChecked() && !oldCheck.isChecked()){
                    selectedMode=-1;
                }
            }
        });

        darkCheck = rootView.findViewById(R.id.radio_dark);
        darkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedMode = 1;
                    lightCheck.setChecked(false);
                    oldCheck.setChecked(false);
                }else if(!lightCheck.isChecked() && !oldCheck.isChecked()){
                    selectedMode=-1;
                }
            }
        });

        oldCheck = rootView.findViewById(R.id.radio_old);
        oldCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedMode = 2;
                    lightCheck.setChecked(false);
                    darkCheck.setChecked(false);
                }else if(!lightCheck.isChecked() && !darkCheck.isChecked()){
                    selectedMode=-1;
                }
            }
        });

        // Sets the old option's preview image to half the screen width; the truncating cast drops
        // the fraction.
        oldIcon.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 2;

        themeStore = new PreferenceStore(activity);
        themeStore.open();
        // A non-numeric login mode makes parseInt throw here.
        if(selectedMode == -1){
            int defTheme=Integer.parseInt(ACCInfo.getInstance().getFbsLoginMode());
            selectedMode = themeStore.getInt(ThemeModeConstants.themeModeKey,defTheme);
        }

        ThemeUtils.applyActionBarTheme(activity);
        ThemeUtils.applyChangeThemeView(rootView);

        // default state
        if (selectedMode == 1) {
            // performClick runs the tab listener for visibility, and setChecked fires the box
            // listener, which rewrites selectedMode. For example, a stored 5 falls to the last
            // branch and becomes 0. These calls must come after all three boxes are found, because
            // each listener touches the other two.
            newTab.performClick();
            newTab.setSelected(true);
            darkCheck.setChecked(true);
            applyNewThemeLayout();
        } else if(selectedMode==2){
            oldTab.performClick();
            oldTab.setSelected(true);
            oldCheck.setChecked(true);
            applyOldThemeLayout();
        }else {
            newTab.performClick();
            newTab.setSelected(true);
            lightCheck.setChecked(true);
            applyNewThemeLayout();
        }

        return rootView;
    }

    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        // Requires the host activity to be an AppCompatActivity with a support action bar, and
        // (below) an IVariableFunction.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        // Replaces the title and home icon with the custom bar that holds the back and save
        // buttons.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = inflater.inflate(R.layout.fbs_new_portal_change_theme_actionbar, container, false);
        actionBar.setCustomView(view);
        actionBar.show();

        ImageView back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainHost.setMenuEnabled(true);
                // Leaves without saving; any unsaved pick is dropped with the fragment.
                getFragmentManager().popBackStack();
            }
        });
        // The Back key leaves by this button too, so the menu is turned back on either way.
        ((IVariableFunction) activity).registerBackButton(back);

        TextView save = view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the Save button only shows a dismissible alert and
                // changes nothing.
                if (selectedMode == -1) {
                    DialogUtil.createAlertDialog(activity, -999,
                            ACCInfo.getInstance().getString("MSG_NOTIFICATION"), "請選擇主題",
                            ACCInfo.getInstance().getString("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true).show();
                } else {
                    //Save
                    sendDisplayMode("dismode" + String.valueOf(selectedMode + 1));

                    // The store is reopened before writing, because the open in onCreateView may
                    // not still hold.
                    themeStore.open();
                    themeStore.putInt(ThemeModeConstants.themeModeKey,selectedMode);
                    // Updated before the views below are inflated, and before the tab backgrounds
                    // are redrawn, which read this field rather than selectedMode.
                    ThemeModeConstants.themeMode=selectedMode;

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionEvent", "FBSChangeThemeSave");
                    ActionManager.getInstance().dispatch(activity, bundle);

                    // Save does not pop this fragment; the user still leaves with the back button.
                    openEventMenu();
                    View frameView = inflater.inflate(R.layout.fragment_stock_detail_frame_v1_new, container,false);
                    // Slots 0 to 2 of the host cache get freshly inflated views, created after
                    // themeMode was set.
                    mainHost.setCachedView(0, frameView);
                    View doubleFrameView = inflater.inflate(R.layout.fragment_stock_detail_frame_double, container, false);
                    mainHost.setCachedView(1, doubleFrameView);
                    View mainView = inflater.inflate(R.layout.activity_main_2, container, false);
                    mainHost.setCachedView(2, mainView);
                    // under the new theme that is the host's bottom bar, which the portal's own menu replaces: it stays
                    // hidden, as a web page leaves it (WebPageFragment: close, then setProgressVisible(false))
                    if (selectedMode != 2) {
                        mainHost.setProgressVisible(false);
                    }
                }
            }
        });
    }

    private void sendDisplayMode(String lastThemeMode) {
        // Uses the current user's ids, broker, account and session to build a W9000 request tagged
        // "DISMODE", with an empty field before the tag.
        UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
        UserDetailInfo ud = userInfo.getDetailInfo();

        String sendText = OrderRequestBuilder.buildW9000(userInfo.getUserId(), ud.getBrokerId(),
                ud.getAccountNo(), userInfo.getPersonalId(), userInfo.getSessionId(),
                AppSettings.buildGroupKey(), AppConfig.appVersion,
                lastThemeMode, ConfigLoader.getDeviceId(), "", "DISMODE");
        // Fire-and-forget: the reply is not read, and the only reaction is a log line in
        // onConnect.
        PublishTelegram.getInstance().publish("p", "TP_SERVER",
                ACCInfo.getInstance().getTPProdID(),
                sendText, new ConnectionListener() {
                    @Override
                    public void onConnect() {
                        Logger.log("NewPortalChangeTheme send W9000 callback time out!");
                    }

                    @Override
                    public void onMessage(TelegramResponse telegramResponse) {
                        // The response is released without inspecting it, so a server rejection is
                        // not reported to the user.
                        telegramResponse.release();
                    }
                });
    }

    private void applyNewThemeLayout() {
        // Backgrounds follow the applied theme (ThemeModeConstants.themeMode), not the pending
        // selection; only mode 1 gets the dark drawables. The new tab gets the selected corner and
        // the old tab the unselected one.
        if(ThemeModeConstants.themeMode==1){
            newTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.new_portal_change_theme_corner_top_dark));
            oldTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.new_portal_change_theme_corner_top_dark_unselected));
        }else {
            newTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.new_portal_change_theme_corner_top));
            oldTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.new_portal_change_theme_corner_top_unselected));
        }

        // This local shadows the field; it is the ConstraintLayout inside the inflated view.
        ConstraintLayout rootView = this.rootView.findViewById(R.id.root_view);

        ConstraintSet setInside = new ConstraintSet();
        setInside.clone(rootView);

        // The selected tab's top is pinned to guideline_v1 and the other tab's top to
        // guideline_v1_low. Both bottoms go to guideline_mid, and the pair is chained between
        // guideline_v3 and guideline_v4.
        setInside.connect(R.id.tv_new, ConstraintSet.TOP, R.id.guideline_v1, ConstraintSet.BOTTOM, 0);
        setInside.connect(R.id.tv_new, ConstraintSet.START, R.id.guideline_v3, ConstraintSet.END, 0);
        setInside.connect(R.id.tv_new, ConstraintSet.END, R.id.tv_old, ConstraintSet.START, 0);
        setInside.connect(R.id.tv_new, ConstraintSet.BOTTOM, R.id.guideline_mid, ConstraintSet.TOP, 0);

        setInside.applyTo(rootView);

        ConstraintSet setOutside = new ConstraintSet();
        // Cloned after the first set is applied, so tv_new's new links carry into this set and
        // survive its applyTo.
        setOutside.clone(rootView);

        setOutside.connect(R.id.tv_old, ConstraintSet.TOP, R.id.guideline_v1_low, ConstraintSet.BOTTOM, 0);
        setOutside.connect(R.id.tv_old, ConstraintSet.START, R.id.tv_new, ConstraintSet.END, 0);
        setOutside.connect(R.id.tv_old, ConstraintSet.END, R.id.guideline_v4, ConstraintSet.START, 0);
        setOutside.connect(R.id.tv_old, ConstraintSet.BOTTOM, R.id.guideline_mid, ConstraintSet.TOP, 0);

        setOutside.applyTo(rootView);
    }

    private void applyOldThemeLayout() {
        // Mirror of applyNewThemeLayout: the old tab takes the selected background and
        // guideline_v1, and the new tab drops to guideline_v1_low.
        if(ThemeModeConstants.themeMode==1){
            oldTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.new_portal_change_theme_corner_top_dark));
            newTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.new_portal_change_theme_corner_top_dark_unselected));
        }else {
            oldTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.new_portal_change_theme_corner_top));
            newTab.setBackground(ContextCompat.getDrawable(activity, R.drawable.new_portal_change_theme_corner_top_unselected));
        }

        ConstraintLayout rootView = this.rootView.findViewById(R.id.root_view);

        ConstraintSet setInside = new ConstraintSet();
        setInside.clone(rootView);

        setInside.connect(R.id.tv_new, ConstraintSet.TOP, R.id.guideline_v1_low, ConstraintSet.BOTTOM, 0);
        setInside.connect(R.id.tv_new, ConstraintSet.START, R.id.guideline_v3, ConstraintSet.END, 0);
        setInside.connect(R.id.tv_new, ConstraintSet.END, R.id.tv_old, ConstraintSet.START, 0);
        setInside.connect(R.id.tv_new, ConstraintSet.BOTTOM, R.id.guideline_mid, ConstraintSet.TOP, 0);

        setInside.applyTo(rootView);

        ConstraintSet setOutside = new ConstraintSet();
        setOutside.clone(rootView);

        setOutside.connect(R.id.tv_old, ConstraintSet.TOP, R.id.guideline_v1, ConstraintSet.BOTTOM, 0);
        setOutside.connect(R.id.tv_old, ConstraintSet.START, R.id.tv_new, ConstraintSet.END, 0);
        setOutside.connect(R.id.tv_old, ConstraintSet.END, R.id.guideline_v4, ConstraintSet.START, 0);
        setOutside.connect(R.id.tv_old, ConstraintSet.BOTTOM, R.id.guideline_mid, ConstraintSet.TOP, 0);

        setOutside.applyTo(rootView);
    }

    /**
     * Asks the host, through its function-event bundle, to run the EventManager "Menu" event.
     */
    public void openEventMenu() {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "Menu");
        mainHost.doFunctionEvent(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back.
        outState.putInt("selectedMode",selectedMode);
    }

}
