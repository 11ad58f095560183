package com.pellaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.PreferenceKeys;

import storage.PreferenceStore;

/**
 * The app's own system settings (SystemSettingCustom): whether screenshots of the app are allowed
 * (ALLOW_SCREENSHOT, which the main activity reads for its secure flag when it starts).
 */
public class SystemSettingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_setting, container, false);
        ((TextView) view.findViewById(R.id.actionbar_title)).setText(strings.getProperty("SYSTEM_SETTING_TITLE", ""));
        final PreferenceStore store = new PreferenceStore(activity);
        store.load();
        CompoundButton screenshot = view.findViewById(R.id.allow_screenshot);
        screenshot.setChecked(store.getBoolean(PreferenceKeys.ALLOW_SCREENSHOT, false));
        screenshot.setOnCheckedChangeListener((button, checked) -> store.putBoolean(PreferenceKeys.ALLOW_SCREENSHOT, checked));
        return view;
    }
}
