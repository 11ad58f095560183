package com.pellaza;

import android.os.Bundle;

import com.drateto.function.RuleConfirmFragment;

/**
 * The declaration the user must read and agree to (the event PREVENT_MONITOR_DECLARE): the rule page
 * in its declaration mode, whatever its arguments say.
 */
public class DeclarationFragment extends RuleConfirmFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDeclaration = true;
    }
}
