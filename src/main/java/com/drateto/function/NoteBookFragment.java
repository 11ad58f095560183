/*
 * Edits a free-text note for each stock code in a plain EditText. onCreate picks the stock, and
 * onCreateView builds the editor and loads the stored note. The note is written back in onPause
 * and before setItem switches stock, so stkItem and noteText together decide which record is read
 * or written.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drateto.variable.object.STKItem;

import constants.PrefKeys;
import intent.AccessChecker;
import storage.NoteStore;

/**
 * Note page of the stock detail screens: the user's own note on the shown stock, kept in the
 * app's note store under the stock's code (product "NoteBook") and saved when the page leaves
 * the front or the stock changes.
 */
public class NoteBookFragment extends BaseFragment {
    private static final String PRODUCT = "NoteBook";
    private STKItem stkItem;
    private EditText noteText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "stkItem" argument wins; the composite bundle's item is only a fallback.
        stkItem = args.getParcelable("stkItem");
        Bundle composite = AccessChecker.getCompositeBundle(compositeKey);
        if (stkItem == null && composite != null) {
            stkItem = composite.getParcelable(PrefKeys.KEY_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        noteText = new EditText(activity);
        noteText.setGravity(Gravity.TOP | Gravity.START);
        noteText.setTextColor(Color.WHITE);
        noteText.setBackgroundColor(Color.BLACK);
        showNote();
        return noteText;
    }

    private void showNote() {
        if (noteText != null && stkItem != null && stkItem.code != null) {
            // A new NoteStore is made for each read, and a stock with no stored note gets an empty
            // editor.
            String note = new NoteStore(activity).getValue(stkItem.code, PRODUCT);
            noteText.setText(note == null ? "" : note);
        }
    }

    private void saveNote() {
        if (noteText != null && stkItem != null && stkItem.code != null) {
            // Saving needs both the editor and a stock code, so nothing is written before
            // onCreateView or for a stock without a code.
            new NoteStore(activity).saveRecord(stkItem.code, noteText.getText().toString(), PRODUCT, "");
        }
    }

    @Override
    public void onPause() {
        saveNote();
        super.onPause();
    }

    @Override
    public void setItem(STKItem item) {
        if (item != null) {
            // Saves first so the typed text goes under the old code, then switches and loads the
            // new stock's note. The reverse order would file the text under the new code.
            saveNote();
            stkItem = item;
            showNote();
        }
    }
}
