/*
 * Builds the app's dialogs on CustomDialog and hands each back unshown, so the caller decides when
 * to show it. Most public factories are thin aliases that forward to two private builders: single
 * for one-button dialogs and buttons for dialogs with up to three buttons. Both go through the
 * nested Builder, whose button setters pass every listener through orClose, so a button given a
 * null listener still closes its dialog when pressed. The list factories and SelectDialog work
 * outside those two builders, and show applies an optional window background just before display.
 */
package toast;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.drateto.widget.CustomDialog;
import com.drateto.widget.ThemedDialog;
import com.pellaza.R;

/**
 * The app's dialogs and toasts, built with its own dialog (CustomDialog), under the many names the
 * screens call them by.
 * <p>
 * A message dialog has one "確定" button that closes it. Dialogs with two buttons take (text,
 * listener) pairs: the first pair is the confirm button, the second the cancel button; a third pair
 * is the centre button. A null listener just closes the dialog. An int icon argument (-999: none)
 * is not shown: the app's dialog has no icon. The dialogs are returned unshown.
 */
public final class DialogUtil {
    /**
     * Default button label: single falls back to it when the caller passes a null button text, and
     * SelectDialog uses it for its only button.
     */
    static final String OK = "確定";

    private DialogUtil() {
    }

    /** CustomDialog's builder, with the names the screens chain (setView, setContentView, build). */
    public static class Builder extends CustomDialog.DialogBuilder {
        /**
         * Both button backgrounds are set here, before any button exists, so every dialog built
         * through this Builder gets the same button look whichever factory created it.
         */
        public Builder(Context context) {
            super(context);
            // The app's plain button background; the skin has no drawable for dialog buttons.
            setPositiveButtonBackground(R.drawable.dialog_button_bg);
            setNegativeButtonBackground(R.drawable.dialog_button_bg);
        }

        /**
         * setView and setContentView both go through the overridden setCustomView below, so there
         * is only one path that puts a custom view into the dialog.
         */
        public Builder setView(View view) { setCustomView(view); return this; }
        public Builder setContentView(View view) { setCustomView(view); return this; }
        /**
         * Each override calls super and then returns this typed as Builder, which keeps a chain
         * such as setTitle(...).setView(...).build() on this subclass instead of dropping back to
         * the parent builder type.
         */
        @Override public Builder setCustomView(View view) { super.setCustomView(view); return this; }
        @Override public Builder setTitle(String title) { super.setTitle(title); return this; }
        @Override public Builder setMessage(String message) { super.setMessage(message); return this; }
        @Override public Builder setCancelable(boolean cancelable) { super.setCancelable(cancelable); return this; }
        @Override public Builder setOnCancelListener(DialogInterface.OnCancelListener l) { super.setOnCancelListener(l); return this; }
        @Override public Builder setOnKeyListener(DialogInterface.OnKeyListener l) { super.setOnKeyListener(l); return this; }

        /**
         * The listener is wrapped by orClose before the parent stores it, so a null listener
         * becomes one that dismisses; the same wrapping is applied to the negative and neutral
         * buttons.
         */
        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
            super.setPositiveButton(text, orClose(l));
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
            super.setNegativeButton(text, orClose(l));
            return this;
        }

        @Override
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener l) {
            super.setNeutralButton(text, orClose(l));
            return this;
        }

        /**
         * Returns the result of the parent's create() cast to CustomDialog, so callers get the
         * app's dialog type without casting; the cast throws ClassCastException if create() yields
         * any other Dialog type.
         */
        public CustomDialog build() {
            return (CustomDialog) create();
        }
    }

    /**
     * Passes a caller's listener through unchanged, so a given listener replaces the default close
     * and does not dismiss the dialog by itself unless it calls dismiss.
     */
    private static DialogInterface.OnClickListener orClose(final DialogInterface.OnClickListener l) {
        if (l != null) {
            return l;
        }
        // A fresh anonymous listener is made for each null argument; it only dismisses the dialog
        // it was clicked in.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Four names for the same thing: each returns a new, independent Builder for the given
     * context.
     */
    public static Builder builder(Context context) { return new Builder(context); }
    public static Builder create(Context context) { return new Builder(context); }
    public static Builder createBuilder(Context context) { return new Builder(context); }
    public static Builder newBuilder(Context context) { return new Builder(context); }

    // ---------------------------------------------------------------- toasts

    public static Toast makeToast(Context context, String text) {
        // Always a short-duration toast, returned unshown; the caller must call show() on it.
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, String text) { return makeToast(context, text); }

    // ---------------------------------------------------------------- one button

    /** title may be null (no title bar); content is the message. */
    private static CustomDialog single(Context context, String title, String message, View view,
                                       String button, DialogInterface.OnClickListener l, boolean cancelable) {
        // One Builder per call, so dialogs share no state; the title bar is only set when a title
        // is given.
        Builder b = new Builder(context);
        if (title != null) {
            b.setTitle(title);
        }
        // A view takes the place of the message: when view is non-null, message is ignored even if
        // it is also given.
        if (view != null) {
            b.setView(view);
        } else {
            b.setMessage(message);
        }
        // Worked case: createMessageDialog(c, "Saved") reaches here with a null title, message
        // "Saved", button OK and a null listener, so the result is an untitled dialog with one OK
        // button that dismisses it and can be cancelled with the back key.
        return b.setPositiveButton(button != null ? button : OK, l).setCancelable(cancelable).build();
    }

    /**
     * Cancelable is true and the listener is null, so both the button and the back key close the
     * dialog without a callback.
     */
    public static CustomDialog createMessageDialog(Context context, String message) {
        return single(context, null, message, null, OK, null, true);
    }

    /**
     * These eight names all give exactly the same dialog as createMessageDialog(c, m).
     */
    public static CustomDialog create(Context c, String m) { return createMessageDialog(c, m); }
    public static CustomDialog createAlert(Context c, String m) { return createMessageDialog(c, m); }
    public static CustomDialog createAlertDialog(Context c, String m) { return createMessageDialog(c, m); }
    public static CustomDialog createMessage(Context c, String m) { return createMessageDialog(c, m); }
    public static CustomDialog createDialog(Context c, String m) { return createMessageDialog(c, m); }
    public static CustomDialog makeDialog(Context c, String m) { return createMessageDialog(c, m); }
    public static CustomDialog showMessage(Context c, String m) { return createMessageDialog(c, m); }
    public static CustomDialog showMessageDialog(Context c, String m) { return createMessageDialog(c, m); }

    /**
     * Same as the message dialog, but a non-null listener runs in place of the default close when
     * the button is pressed.
     */
    public static CustomDialog createMessageDialog(Context c, String m, DialogInterface.OnClickListener l) {
        return single(c, null, m, null, OK, l, true);
    }

    public static CustomDialog createAlert(Context c, String m, DialogInterface.OnClickListener l) { return createMessageDialog(c, m, l); }
    public static CustomDialog createAlertDialog(Context c, String m, DialogInterface.OnClickListener l) { return createMessageDialog(c, m, l); }
    public static CustomDialog createConfirmDialog(Context c, String m, DialogInterface.OnClickListener l) { return createMessageDialog(c, m, l); }

    /**
     * With cancelable false, the back key does not close the dialog, so its one button is the only
     * way out.
     */
    public static CustomDialog createAlertDialog(Context c, String m, DialogInterface.OnClickListener l, boolean cancelable) {
        return single(c, null, m, null, OK, l, cancelable);
    }

    public static CustomDialog createConfirmDialog(Context c, String m, DialogInterface.OnClickListener l, boolean cancelable) {
        return createAlertDialog(c, m, l, cancelable);
    }

    /**
     * The icon argument is accepted but never read; the dialog is the same as createMessageDialog
     * with a listener.
     */
    public static CustomDialog createIconDialog(Context c, String m, int icon, DialogInterface.OnClickListener l) {
        return single(c, null, m, null, OK, l, true);
    }

    /** (icon, title, message, button, listener, cancelable). */
    public static CustomDialog createDialog(Context c, int icon, String title, String m, String button,
                                            DialogInterface.OnClickListener l, boolean cancelable) {
        // Unlike the shorter overloads, this one lets the caller set the title and the button
        // text; a null button text falls back to OK.
        return single(c, title, m, null, button, l, cancelable);
    }

    public static CustomDialog createAlertDialog(Context c, int icon, String t, String m, String b, DialogInterface.OnClickListener l, boolean cancelable) { return createDialog(c, icon, t, m, b, l, cancelable); }
    public static CustomDialog createMessageDialog(Context c, int icon, String t, String m, String b, DialogInterface.OnClickListener l, boolean cancelable) { return createDialog(c, icon, t, m, b, l, cancelable); }
    public static CustomDialog createNotice(Context c, int icon, String t, String m, String b, DialogInterface.OnClickListener l, boolean cancelable) { return createDialog(c, icon, t, m, b, l, cancelable); }
    public static CustomDialog showConfirm(Context c, int icon, String t, String m, String b, DialogInterface.OnClickListener l, boolean cancelable) { return createDialog(c, icon, t, m, b, l, cancelable); }

    /** (title, message, button, listener, cancelable). */
    public static CustomDialog createCustomDialog(Context c, String title, String m, String b, DialogInterface.OnClickListener l, boolean cancelable) {
        return single(c, title, m, null, b, l, cancelable);
    }

    /** (title, content view, button, listener, cancelable). */
    public static CustomDialog createViewDialog(Context c, String title, View view, String b, DialogInterface.OnClickListener l, boolean cancelable) {
        // The message is passed as null because the view takes its place in single.
        return single(c, title, null, view, b, l, cancelable);
    }

    public static CustomDialog createSingleButtonDialog(Context c, String t, View v, String b, DialogInterface.OnClickListener l, boolean cancelable) { return createViewDialog(c, t, v, b, l, cancelable); }
    public static CustomDialog buildDialog(Context c, String t, View v, String b, DialogInterface.OnClickListener l, boolean cancelable) { return createViewDialog(c, t, v, b, l, cancelable); }

    // ---------------------------------------------------------------- two and three buttons

    private static CustomDialog buttons(Context c, String title, String m, View view,
                                        String t1, DialogInterface.OnClickListener l1,
                                        String t2, DialogInterface.OnClickListener l2,
                                        String t3, DialogInterface.OnClickListener l3,
                                        DialogInterface.OnCancelListener onCancel, boolean cancelable) {
        // Shared by every two- and three-button factory: one new Builder per call, with the title
        // set only when non-null and a view taking the place of the message.
        Builder b = new Builder(c);
        if (title != null) {
            b.setTitle(title);
        }
        if (view != null) {
            b.setView(view);
        } else {
            b.setMessage(m);
        }
        // A button is added only when its text is non-null; a null text leaves the button out and
        // its listener is never used, even if one is given.
        if (t1 != null) {
            b.setPositiveButton(t1, l1);
        }
        if (t2 != null) {
            b.setNegativeButton(t2, l2);
        }
        if (t3 != null) {
            b.setNeutralButton(t3, l3);
        }
        // The cancel listener is attached only when given, so a plain confirm dialog has no cancel
        // callback.
        if (onCancel != null) {
            b.setOnCancelListener(onCancel);
        }
        // Cancelable is applied last, after all the buttons and the cancel listener are set, and
        // then the dialog is built.
        return b.setCancelable(cancelable).build();
    }

    /** (message, confirm text, listener, cancel text, listener). */
    public static CustomDialog confirm(Context c, String m, String t1, DialogInterface.OnClickListener l1,
                                       String t2, DialogInterface.OnClickListener l2) {
        // Cancelable is always true here, so the back key can close the dialog without running
        // either button listener.
        return buttons(c, null, m, null, t1, l1, t2, l2, null, null, null, true);
    }

    public static CustomDialog createConfirm(Context c, String m, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2) { return confirm(c, m, t1, l1, t2, l2); }
    public static CustomDialog createConfirmDialog(Context c, String m, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2) { return confirm(c, m, t1, l1, t2, l2); }
    public static CustomDialog createChoice(Context c, String m, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2) { return confirm(c, m, t1, l1, t2, l2); }
    public static CustomDialog createTwoButtonDialog(Context c, String m, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2) { return confirm(c, m, t1, l1, t2, l2); }

    /** confirm, and what runs when the dialog is cancelled. */
    public static CustomDialog confirm(Context c, String m, String t1, DialogInterface.OnClickListener l1,
                                       String t2, DialogInterface.OnClickListener l2, DialogInterface.OnCancelListener onCancel) {
        // The onCancel callback is what tells a caller that the dialog was closed by cancelling
        // rather than by either button.
        return buttons(c, null, m, null, t1, l1, t2, l2, null, null, onCancel, true);
    }

    public static CustomDialog createConfirmDialog(Context c, String m, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2, DialogInterface.OnCancelListener onCancel) { return confirm(c, m, t1, l1, t2, l2, onCancel); }
    public static CustomDialog createDialog(Context c, String m, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2, DialogInterface.OnCancelListener onCancel) { return confirm(c, m, t1, l1, t2, l2, onCancel); }

    /** (title, message, confirm text, listener, cancel text, listener). */
    public static CustomDialog confirmWithTitle(Context c, String title, String m, String t1, DialogInterface.OnClickListener l1,
                                                String t2, DialogInterface.OnClickListener l2) {
        return buttons(c, title, m, null, t1, l1, t2, l2, null, null, null, true);
    }

    /** confirmWithTitle, and what runs when the dialog is cancelled. */
    public static CustomDialog confirmCancelable(Context c, String title, String m, String t1, DialogInterface.OnClickListener l1,
                                                 String t2, DialogInterface.OnClickListener l2, DialogInterface.OnCancelListener onCancel) {
        return buttons(c, title, m, null, t1, l1, t2, l2, null, null, onCancel, true);
    }

    public static CustomDialog createConfirmDialog(Context c, String title, String m, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2, DialogInterface.OnCancelListener onCancel) { return confirmCancelable(c, title, m, t1, l1, t2, l2, onCancel); }
    public static CustomDialog createConfirmWithCancel(Context c, String title, String m, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2, DialogInterface.OnCancelListener onCancel) { return confirmCancelable(c, title, m, t1, l1, t2, l2, onCancel); }

    /** (icon, title, message, confirm text, listener, cancel text, listener). */
    public static CustomDialog createConfirmDialog(Context c, int icon, String title, String m, String t1, DialogInterface.OnClickListener l1,
                                                   String t2, DialogInterface.OnClickListener l2) {
        // The icon argument is dropped and the call becomes an ordinary titled confirm dialog.
        return confirmWithTitle(c, title, m, t1, l1, t2, l2);
    }

    public static CustomDialog createIconConfirm(Context c, int icon, String title, String m, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2) { return createConfirmDialog(c, icon, title, m, t1, l1, t2, l2); }

    /** createConfirmDialog with an icon, and whether it can be cancelled. */
    public static CustomDialog createConfirmDialog(Context c, int icon, String title, String m, String t1, DialogInterface.OnClickListener l1,
                                                   String t2, DialogInterface.OnClickListener l2, boolean cancelable) {
        // The only icon-taking confirm overload that lets the caller turn cancelling off.
        return buttons(c, title, m, null, t1, l1, t2, l2, null, null, null, cancelable);
    }

    public static CustomDialog showConfirmDialog(Context c, int icon, String title, String m, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2, boolean cancelable) { return createConfirmDialog(c, icon, title, m, t1, l1, t2, l2, cancelable); }

    /** (icon, title, content view, confirm text, listener, cancel text, listener, cancelable); a null text hides its button. */
    public static CustomDialog createCustomDialog(Context c, int icon, String title, View view, String t1, DialogInterface.OnClickListener l1,
                                                  String t2, DialogInterface.OnClickListener l2, boolean cancelable) {
        // With view non-null, buttons shows the view and ignores the message; either button can be
        // hidden by passing null as its text.
        return buttons(c, title, null, view, t1, l1, t2, l2, null, null, null, cancelable);
    }

    public static CustomDialog createWebNotice(Context c, int icon, String t, View v, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2, boolean cancelable) { return createCustomDialog(c, icon, t, v, t1, l1, t2, l2, cancelable); }

    /** (title, content view, confirm text, listener, cancel text, listener, cancelable). */
    public static CustomDialog createTwoButtonDialog(Context c, String title, View view, String t1, DialogInterface.OnClickListener l1,
                                                     String t2, DialogInterface.OnClickListener l2, boolean cancelable) {
        return buttons(c, title, null, view, t1, l1, t2, l2, null, null, null, cancelable);
    }

    public static CustomDialog buildTwoButtonDialog(Context c, String t, View v, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2, boolean cancelable) { return createTwoButtonDialog(c, t, v, t1, l1, t2, l2, cancelable); }

    /**
     * (message, confirm text, listener, cancel text, listener, cancelable, closeOnTouchOutside).
     */
    public static CustomDialog createTwoButtonDialog(Context c, String m, String t1, DialogInterface.OnClickListener l1,
                                                     String t2, DialogInterface.OnClickListener l2, boolean cancelable, boolean closeOnTouchOutside) {
        // Built the same way as the other two-button dialogs, then adjusted after build, because
        // outside-touch closing is a setting on the dialog, not on the Builder.
        CustomDialog d = buttons(c, null, m, null, t1, l1, t2, l2, null, null, null, cancelable);
        // Set after cancelable has already been applied in buttons, so this later call decides how
        // a touch outside the dialog is handled.
        d.setCanceledOnTouchOutside(closeOnTouchOutside);
        return d;
    }

    /** (message, confirm text, listener, centre text, listener, cancel text, listener). */
    public static CustomDialog createThreeButtonDialog(Context c, String m, String t1, DialogInterface.OnClickListener l1,
                                                       String t2, DialogInterface.OnClickListener l2,
                                                       String t3, DialogInterface.OnClickListener l3) {
        // The centre pair (t2, l2) becomes the neutral button and the third pair (t3, l3) the
        // negative button. For example, createThreeButtonDialog(c, m, "A", la, "B", lb, "C", lc)
        // gives positive A, neutral B and negative C.
        return buttons(c, null, m, null, t1, l1, t3, l3, t2, l2, null, true);
    }

    public static CustomDialog createReloginDialog(Context c, String m, String t1, DialogInterface.OnClickListener l1, String t2, DialogInterface.OnClickListener l2, String t3, DialogInterface.OnClickListener l3) { return createThreeButtonDialog(c, m, t1, l1, t2, l2, t3, l3); }

    // ---------------------------------------------------------------- lists

    /** A list to pick from: (items, title, cancelable, listener). */
    public static CustomDialog createListDialog(Context c, String[] items, String title, boolean cancelable,
                                                AdapterView.OnItemClickListener l) {
        // List dialogs have no buttons, so the items are the only choice offered; the title is set
        // only when non-null.
        Builder b = new Builder(c);
        if (title != null) {
            b.setTitle(title);
        }
        // Unlike the button listeners, the item listener is not wrapped by orClose, so no default
        // close is added for a null listener.
        b.setItems(items, l);
        return b.setCancelable(cancelable).build();
    }

    public static CustomDialog showListDialog(Context c, String[] items, String title, boolean cancelable, AdapterView.OnItemClickListener l) { return createListDialog(c, items, title, cancelable, l); }
    public static CustomDialog showSingleChoiceDialog(Context c, String[] items, String title, boolean cancelable, AdapterView.OnItemClickListener l) { return createListDialog(c, items, title, cancelable, l); }

    /** (title, items, cancelable, listener, tag): the tag names the dialog, as its content description. */
    public static CustomDialog showListDialog(Context c, String title, String[] items, boolean cancelable,
                                              AdapterView.OnItemClickListener l, String tag) {
        // Note the argument order differs from createListDialog: title comes before items here.
        CustomDialog d = createListDialog(c, items, title, cancelable, l);
        // The tag is set only when the dialog has a window; otherwise the dialog is returned
        // without it.
        if (d.getWindow() != null) {
            d.getWindow().getDecorView().setContentDescription(tag);
        }
        return d;
    }

    /** The list of a bundle: its "title" and its "menu" items. */
    public static CustomDialog createListDialog(Context c, Bundle bundle, boolean cancelable, AdapterView.OnItemClickListener l) {
        // A missing "menu" or "title" key gives null for that argument; a null title just leaves
        // the title bar out. The bundle itself must not be null.
        return createListDialog(c, bundle.getStringArray("menu"), bundle.getString("title"), cancelable, l);
    }

    /**
     * A list of groups (the app's themed dialog): a click on a group goes to listener. choiceMode,
     * initialSelection and useCustomUi have no counterpart in that dialog.
     */
    public static Dialog buildListDialog(Context c, String title, String[] groups, int choiceMode, boolean cancelable,
                                         ThemedDialog.Builder.GroupClickListener listener, int initialSelection, boolean useCustomUi) {
        // Returns a plain Dialog from ThemedDialog, not a CustomDialog, so none of this class's
        // Builder defaults or orClose wrapping apply to it.
        return new ThemedDialog.Builder(c).setTitle(title).setGroupItems(groups, listener).setCancelable(cancelable).create();
    }

    // ---------------------------------------------------------------- showing

    /** Shows the dialog, over background when one is given. */
    public static void show(Dialog dialog, Drawable background) {
        // The background replaces the window's own background, and it is set before show() so the
        // dialog already appears with it; a null background keeps the dialog's default.
        if (background != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(background);
        }
        dialog.show();
    }

    public static void showDialog(Dialog dialog, Drawable background) { show(dialog, background); }
    public static void showWithBackground(Dialog dialog, Drawable background) { show(dialog, background); }

    /** Colours a dialog button. */
    public static void setButtonColor(View button, int color) {
        // Replaces the button's background with a flat colour, including the drawable that Builder
        // set for dialog buttons.
        button.setBackgroundColor(color);
    }

    /**
     * A notice of the search screen by mode: mode 2 asks for a longer keyword. Its button runs the
     * listener given, else closes it.
     */
    public static class SelectDialog extends Dialog {
        /**
         * Read only in onCreate, so setMode must be called before the dialog is first shown; any
         * value other than 2, including the default 0, shows the selection notice.
         */
        private int mode;
        private View.OnClickListener buttonListener;

        public SelectDialog(Context context) {
            super(context);
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * Also read only in onCreate; a listener set after the first show is not used. A given
         * listener replaces the default dismiss, so it has to close the dialog itself if needed.
         */
        public void setOnButtonClickListener(View.OnClickListener listener) {
            this.buttonListener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            android.widget.LinearLayout root = new android.widget.LinearLayout(getContext());
            root.setOrientation(android.widget.LinearLayout.VERTICAL);
            // Converts 16 dp to pixels for the padding; for example, density 1.5 gives 24 pixels
            // and density 2.0 gives 32. The cast to int drops any fraction.
            int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);
            android.widget.TextView text = new android.widget.TextView(getContext());
            // Mode 2 gives the keyword-length notice; every other mode shows the other text.
            text.setText(mode == 2 ? "請輸入至少2個字的關鍵字" : "請選擇查詢條件");
            android.widget.Button button = new android.widget.Button(getContext());
            button.setText(OK);
            // The default listener dismisses this dialog, which matches the null-listener
            // behaviour of the Builder buttons.
            button.setOnClickListener(buttonListener != null ? buttonListener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            root.addView(text);
            root.addView(button);
            // The layout is built in code, so the dialog needs no layout resource; the text sits
            // above the single OK button.
            setContentView(root);
        }
    }
}
