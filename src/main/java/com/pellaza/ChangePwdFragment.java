/*
 * Adds change-password behavior to LoginFragmentBase. It caps the length of the old, new and
 * confirmation password fields from config properties. It can also strip a typed character that is
 * not an ASCII letter or digit, lets one checkbox unmask all three fields together, and checks the
 * new password before it is accepted. The fields, account info and showError come from the base
 * class, and the overridden methods are where this class changes its behavior.
 */
package com.pellaza;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.LoginFragmentBase;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.variable.utility.ConfigLoader;

import util.NetworkUtils;
import toast.DialogUtil;

import java.util.Properties;

class ChangePwdFragment extends LoginFragmentBase {
    public ChangePwdFragment(ITPLoginHelper helper, TPLoginInfo loginInfo, UserInfo userInfo, LoginResultHolder resultHolder) {
        super(helper, loginInfo, userInfo, resultHolder);
    }

    /**
     * Switches an EditText between plain and masked display by swapping its transformation method.
     * A null view is ignored, and any non-null view must be an EditText or the cast throws.
     */
    private void setPasswordVisible(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                ((EditText)view).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((EditText)view).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }

    }

    @Override
    protected void bindInputListeners() {
        // Character filtering is installed only when the account's key limit is on. Each field
        // gets its own watcher holding that field, so the watcher can rewrite the right text.
        if (this.accountInfo.isPwKeyLimit()) {
            this.oldPwdEdit.addTextChangedListener(new PasswordTextWatcher(this.oldPwdEdit));
            this.newPwdEdit.addTextChangedListener(new PasswordTextWatcher(this.newPwdEdit));
            confirmPwdEdit.addTextChangedListener(new PasswordTextWatcher(confirmPwdEdit));
        }

    }

    @Override
    protected void applyLengthFilters() {
        // Limits are applied only when LOGIN_PW_LIMIT is set; otherwise the three fields accept
        // text of any length.
        if (this.accountInfo.LOGIN_PW_LIMIT) {
            int pwdLength = this.accountInfo.LOGIN_PW_LIMIT_MAX;
            Properties config = ConfigLoader.loadConfig(this.activity);

            // The old-password cap comes from changePwdOldLength and falls back to
            // LOGIN_PW_LIMIT_MAX both when the key is missing and when its value is not an
            // integer.
            try {
                pwdLength = Integer.parseInt(config.getProperty("changePwdOldLength", String.valueOf(pwdLength)));
            } catch (Exception e) {
                e.printStackTrace();
                pwdLength = this.accountInfo.LOGIN_PW_LIMIT_MAX;
            }

            this.oldPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
            // The new-password cap has two different fallbacks: a missing key gives 20, while a
            // value that fails to parse, such as "abc", gives 12.
            String newPwdLengthRaw = config.getProperty("changePwdNewLength", "20");

            int newPwdLength;
            try {
                newPwdLength = Integer.parseInt(newPwdLengthRaw);
            } catch (Exception e) {
                e.printStackTrace();
                newPwdLength = 12;
            }

            this.newPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(newPwdLength)});
            // The confirmation field gets the same cap as the new field, so a matching
            // confirmation can always be typed in full.
            confirmPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(newPwdLength)});
        }

    }

    /**
     * Checks run in a fixed order and only the first failure is shown: all three fields non-empty,
     * then the length range when isPwLimit is on (both ends inclusive), then new equals
     * confirmation, then NetworkUtils.isValidPassword. True is returned only when every check
     * passes. For example, with limits 6 and 12, a 5-character new password reports the length
     * error even if the confirmation also differs.
     */
    @Override
    protected boolean validateNewPassword(String confirmPassword) {
        boolean result = false;
        if (this.oldPassword.length() > 0 && this.newPassword.length() > 0 && confirmPassword.length() > 0) {
            if (this.accountInfo.isPwLimit() && (this.newPassword.length() < this.accountInfo.getPwLimitMin() || this.newPassword.length() > this.accountInfo.getPwLimitMax())) {
                this.showError(ACCInfo.getPairValue("CHANGE_PWD_LENGTH_ERROR", "密碼長度錯誤，請設定為7~12位英數字組合"));
            } else if (!this.newPassword.equals(confirmPassword)) {
                this.showError(ACCInfo.getString("PWD_ERR_COMPARE"));
            } else if (NetworkUtils.isValidPassword(this.newPassword)) {
                result = true;
            } else {
                // The message holds literal backslash-n pairs, which are turned into real line
                // breaks before display.
                this.showError(ACCInfo.getString("CHANGEPW_PW_RAW").replace("\\n", "\n"));
            }
        } else {
            this.showError(ACCInfo.getString("PWD_ERR_EMPTY"));
        }

        return result;
    }

    /**
     * Reveals the show-password row and ties its checkbox to all three fields, so checking it
     * unmasks the old, new and confirmation passwords together and unchecking masks them again.
     */
    @Override
    protected void setupShowPasswordToggle(View view) {
        view.findViewById(R.id.show_pwd_view).setVisibility(View.VISIBLE);
        ((CheckBox)view.findViewById(R.id.changepwd_show_pwd)).setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ChangePwdFragment.this.setPasswordVisible(ChangePwdFragment.this.oldPwdEdit, isChecked);
                    ChangePwdFragment.this.setPasswordVisible(ChangePwdFragment.this.newPwdEdit, isChecked);
                    ChangePwdFragment.this.setPasswordVisible(confirmPwdEdit, isChecked);
                }
            }

        );
    }

    /**
     * Watches one password field, and when the last character of its text is not allowed, shows a
     * toast and removes that character.
     */
    public class PasswordTextWatcher implements TextWatcher {
        private EditText editText;

        private PasswordTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            String text = sequence.toString();
            // Empty text, as after the field is cleared, needs no check.
            if (text.length() > 0) {
                // Only the final character of the whole text is examined, wherever in the field
                // the edit was made.
                String lastChar = text.substring(text.length() - 1, text.length());
                // Remove the last typed character unless it is an ASCII letter or digit
                if (!lastChar.matches("[^\\x00-\\xff]") && !lastChar.matches("[\\u4e00-\\u9fa5]+") && !lastChar.matches("[^0-9a-zA-Z]")) {
                    return;
                }

                DialogUtil.makeToast(ChangePwdFragment.this.activity, ACCInfo.getPairValue("PWD_ERROR_TXT", "輸入格式有誤,請重新輸入!")).show();
                // String.replace drops every occurrence of the rejected character, not only the
                // last one. setText then fires this watcher again on the shortened text, and the
                // cursor is moved back to the end of what remains.
                this.editText.setText(text.replace(lastChar, ""));
                EditText target = this.editText;
                target.setSelection(target.getText().length());
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
