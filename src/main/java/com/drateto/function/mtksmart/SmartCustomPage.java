package com.drateto.function.mtksmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.BaseFragment;

import storage.PreferenceStore;

/**
 * The user's own page of the picking screen: how many picking groups are saved
 * (SmartCodeStore.groupCountKey), read again whenever the screen refreshes it
 * (onActivityResult with request code 10).
 */
public class SmartCustomPage extends BaseFragment {
    private TextView countText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        countText = new TextView(getContext());
        showGroupCount();
        return countText;
    }

    private void showGroupCount() {
        if (countText == null) {
            return;
        }
        PreferenceStore store = new PreferenceStore(getContext());
        store.load();
        countText.setText(String.valueOf(store.getInt(SmartCodeStore.groupCountKey, 0)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            showGroupCount();
        }
    }

    @Override
    public void onTabSelected() {
        showGroupCount();
    }
}
