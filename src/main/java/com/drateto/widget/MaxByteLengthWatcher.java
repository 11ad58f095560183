/*
 * Caps an editable's length by a byte count in which each char from 0x20 to 0x7E costs 1 and any
 * other UTF-16 char costs 2. onTextChanged records where the latest change ends. afterTextChanged
 * then deletes whole code points backwards from that point until the total fits.
 */
package com.drateto.widget;

import android.text.Editable;
import android.text.TextWatcher;

public class MaxByteLengthWatcher implements TextWatcher {

	private int changeEnd = 0;
	private int maxBytes;

	public MaxByteLengthWatcher(int maxBytes) {
		this.setMaxBytes(maxBytes);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// End of the inserted range, which is where the trimming loop starts deleting.
		changeEnd = start + count;
	}

	@Override
	public void afterTextChanged(Editable e) {
		int stringByteLength = countBytes(e);

		// Deletes one code point backwards from changeEnd until it fits. Example: maxBytes 4 and "ab中文"
		// counts 6, so 文 is removed, leaving 4.
		while (stringByteLength > maxBytes) { // length數 > maximum limit時
			int removed = Character.charCount(Character.codePointBefore(e, changeEnd));
			e.delete(changeEnd - removed, changeEnd);
			changeEnd -= removed;
			stringByteLength = countBytes(e);
		}
	}

	protected int countBytes(CharSequence e) {
		int count = 0;
		char tempChar;
		// Counts UTF-16 chars, so a supplementary character made of two surrogates costs 4.
		for (int i = 0; i < e.length(); i += 1) {
			tempChar = e.charAt(i);
			if (tempChar >= 0x20 && tempChar <= 0x7E) {
				count = count + 1;
			} else {
				count = count + 2;
			}
		}
		return count;
	}

	public final void setMaxBytes(int maxBytes) {
		// Negative limits are stored as 0.
		if(maxBytes >= 0) {
			this.maxBytes = maxBytes;
		} else {
			this.maxBytes = 0;
		}
	}
}
