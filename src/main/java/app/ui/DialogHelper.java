/*
 * Static helpers that build and show AlertDialogs: plain messages with one button, option and
 * confirm dialogs with optional positive and negative buttons, an HTML message, and a routine that
 * docks an already built dialog at the bottom of the screen. Each call creates a new builder and
 * dialog and keeps no reference to it, so callers react only through the listeners they pass.
 * Untitled forms use the fixed title 提示訊息, and the one-button forms label their button 確定.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.resource.AnimationResIds;

public class DialogHelper {
    // 用來顯示 訊息的 對話窗
    public static void showMessage(Context context, CharSequence msg) {
        // Passes true for isCancelable, so the back key also closes this dialog.
        showCancelableMessage(context, msg, true);
    }

    // option dialog
    public static void showOptionDialog(Context context, CharSequence msg, String p_title, DialogInterface.OnClickListener p_listener, String n_title, DialogInterface.OnClickListener n_listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Uses the fixed title and cannot be cancelled with the back key, so only its buttons
        // close it.
        builder.setMessage(msg)
                .setTitle("提示訊息")
                .setCancelable(false);

        // Each button is added only when its listener is non-null; with both listeners null the
        // dialog has no button and, being non-cancelable, stays open.
        if (p_listener != null)
            builder.setPositiveButton(p_title, p_listener);

        if (n_listener != null)
            builder.setNegativeButton(n_title, n_listener);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Works like showOptionDialog but takes the caller's title and an Activity as context.
     */
    public static void showConfirmDialog(android.app.Activity context,
                                         String title, CharSequence msg,
                                         String p_title,
                                         android.content.DialogInterface.OnClickListener p_listener,
                                         String n_title,
                                         android.content.DialogInterface.OnClickListener n_listener) {

        android.app.AlertDialog.Builder builder =
                new android.app.AlertDialog.Builder(context);

        builder.setMessage(msg)
                .setTitle(title)
                .setCancelable(false);

        if (p_listener != null) {
            builder.setPositiveButton(p_title, p_listener);
        }
        if (n_listener != null) {
            builder.setNegativeButton(n_title, n_listener);
        }

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showCancelableMessage(Context context, CharSequence msg, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The setCancelable(true) call here is overridden by the final
        // setCancelable(isCancelable), since the last call wins; with isCancelable false, only the
        // button closes the dialog.
        builder.setMessage(msg)
                .setTitle("提示訊息")
                .setCancelable(true)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setCancelable(isCancelable);

        AlertDialog alert = builder.create();
        alert.show();
    }

    // 用來顯示含 title message 的 dialog
    public static void showTitledMessage(Context context, String title, CharSequence msg) {
        // A null or empty title falls back to 提示訊息; the null check comes first, so equals is never
        // called on null.
        if (title == null || title.equals(""))
            title = "提示訊息";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(msg)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // 用來顯示html訊息的dialog
    public static void showHtmlMessage(Context context, String html) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView contentTextView = new TextView(context);
        // Html.fromHtml renders the HTML into a TextView that becomes the dialog's view, so tags
        // such as <b> show as styling rather than as text.
        contentTextView.setText(Html.fromHtml(html));
        builder.setView(contentTextView);

        builder.setTitle("提示訊息")
                .setCancelable(true)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showBottomDialog(Dialog dialog) {
        // show() comes first so that the window's decor view is attached and has layout params to
        // edit.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(AnimationResIds.phone_Animation_Dialog_BottomIn300);
        // 0xAA000000 is ARGB black with alpha 0xAA, about two-thirds opaque.
        window.setBackgroundDrawable(new ColorDrawable(0xAA000000));
        // Width fills the screen and height wraps the content; updateViewLayout pushes the edited
        // params to the window that is already shown.
        window.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
    }
}
