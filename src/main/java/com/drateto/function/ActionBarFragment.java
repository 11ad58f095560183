package com.drateto.function;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * A page that puts its own view into the host's action bar and sets up its buttons.
 */
public abstract class ActionBarFragment extends Fragment {
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /** The host's action bar; null when the host has none. */
    protected ActionBar getSupportActionBar() {
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    /** Binds the page's buttons once its views exist. */
    protected void setupButtons() {
    }
}
