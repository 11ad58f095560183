package com.drateto.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The byte limit of the group-name fields (FinanceListEditFragment: 10, SmartAddGroupFragment:
 * 20): printable ASCII counts one byte, anything else two, and what overflows is cut from the
 * end of what was just typed.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxByteLengthWatcherTest {
	private EditText field;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		field = new EditText(activity);
	}

	@Test
	public void typingPastTheLimitKeepsWhatFits() {
		field.addTextChangedListener(new MaxByteLengthWatcher(10));
		field.setText("abcdefghijkl");
		assertEquals("abcdefghij", field.getText().toString());

		field.setText("");
		field.append("ab中文字");
		// 1 + 1 + 2 + 2 + 2 = 8 bytes fit.
		assertEquals("ab中文字", field.getText().toString());
		field.append("x中");
		// "x" brings it to 9; "中" would make 11, so it is cut.
		assertEquals("ab中文字x", field.getText().toString());
	}

	@Test
	public void anInsertionInTheMiddleIsCutNotTheTail() {
		field.setText("abcdefgh");
		field.addTextChangedListener(new MaxByteLengthWatcher(10));
		field.getText().insert(2, "中文");
		// "ab中文cdefgh" is 12 bytes: the newest character, 文, goes; the old tail stays.
		assertEquals("ab中cdefgh", field.getText().toString());
	}

	@Test
	public void anEmojiThatDoesNotFitIsCutWhole() {
		field.addTextChangedListener(new MaxByteLengthWatcher(10));
		field.append("abcdefgh");
		field.append("\uD83D\uDE00");
		// The emoji is two chars, 4 bytes: both go, no lone half is left.
		assertEquals("abcdefgh", field.getText().toString());
	}

	@Test
	public void aNegativeLimitAllowsNothing() {
		field.addTextChangedListener(new MaxByteLengthWatcher(-3));
		field.setText("a");
		assertEquals("", field.getText().toString());
	}
}
