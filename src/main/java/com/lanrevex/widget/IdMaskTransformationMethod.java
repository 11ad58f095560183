/*
 * Masks an identifier on screen only: each character whose index falls inside a configured
 * inclusive range shows as an asterisk, while the length and the underlying text stay the same.
 */
package com.lanrevex.widget;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;

public class IdMaskTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }

    private class MaskedCharSequence implements CharSequence {

        private final CharSequence source;

        public MaskedCharSequence(CharSequence source) {
            this.source = source;
        }

        /**
         * The range is read on every call from the ID_HIDE_LENGTH pair as "left,right", defaulting
         * to 6,9 in wide mode or 3,6 otherwise; the value must hold two comma-separated integers
         * or parsing throws. With 3,6, A123456789 displays as A12****789.
         */
        public char charAt(int index) {
            String idHideLength = Properties.getInstance().isWideMask
                    ? ACCInfo.getPairValue("ID_HIDE_LENGTH", "6,9") :
                    ACCInfo.getPairValue("ID_HIDE_LENGTH", "3,6");
            int left = Integer.parseInt(idHideLength.split(",")[0]);
            int right = Integer.parseInt(idHideLength.split(",")[1]);
            if(index >= left && index <= right)
                return '*';
            else
                return source.charAt(index);
        }

        public int length() {
            return source.length();
        }

        public CharSequence subSequence(int start, int end) {
            // Built through charAt, so the copy is masked whatever a CharSequence copy reads.
            StringBuilder masked = new StringBuilder(end - start);
            for (int i = start; i < end; i++)
                masked.append(charAt(i));
            return masked.toString();
        }
    }
}
