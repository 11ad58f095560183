/*
 * Builds skinned dialogs from an inflated layout. DialogBuilder collects the title, message, list
 * items, custom view and button settings; createDialog then inflates one of two layouts, fills or
 * hides each section and hands the finished view and listeners to a CustomDialog. CustomDialog
 * only stores that view and the three DialogInterface listeners until onCreate, where it wires the
 * confirm, cancel and center buttons and sets the view as its content. setDialogView must
 * therefore run before the dialog is first shown. DialogItemAdapter renders plain list rows,
 * optionally with a font file loaded from app-private storage.
 */
package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import java.io.File;

import skin.SkinKeys;

public class CustomDialog extends Dialog
{
    // Dialog content view
    protected View contentView;
    // Positive callback
    protected OnClickListener positiveListener;
    // Negative callback
    protected OnClickListener negativeListener;
    // Neutral callback
    protected OnClickListener neutralListener;
    // Sync button click listener
    protected ButtonClickListener buttonClickListener;
    /**
     * Read at click time, so changing it after onCreate still takes effect; it only governs the
     * confirm button, since cancel always dismisses and the center button never does.
     */
    private boolean dismissOnConfirm = true;

    /**
     * Receives the sync button itself, so the caller can change its text or state; invoked from
     * the sync click handler that DialogBuilder installs.
     */
    public interface ButtonClickListener
    {
        public void onClick(Button buttonSync);
    }

    public CustomDialog(Context context)
    {
        super(context);
    }

    /**
     * DialogBuilder always uses this constructor, passing DialogStyles.DratetoDialogStyle.
     */
    public CustomDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * Whether the dialog dismisses itself after the confirm button is clicked.
     */
    public void setDismissOnConfirm(boolean dismissOnConfirm) {
        this.dismissOnConfirm = dismissOnConfirm;
    }

    /**
     * Set dialog view
     *
     * @param view
     *            view
     */
    void setDialogView(View view)
    {
        // Must be non-null by the time onCreate runs, because onCreate looks up the buttons in
        // this view and installs it as content.
        contentView = view;
    }

    /**
     * Set dialog negative button listener
     *
     * @param listener
     *            negative button listener
     */
    void setNegativeListener(OnClickListener listener)
    {
        negativeListener = listener;
    }

    /**
     * Set dialog neutral button listener
     *
     * @param listener
     *            neutral button listener
     */
    void setNeutralListener(OnClickListener listener)
    {
        neutralListener = listener;
    }

    /**
     * Set dialog positive button listener
     *
     * @param listener
     *            positive button listener
     */
    void setPositiveListener(OnClickListener listener)
    {
        // Package-private: DialogBuilder sets this only when both positive text and a positive
        // listener were given.
        positiveListener = listener;
    }

    /**
     * Set sync button click listener
     *
     * @param listener
     *            sync button click listener
     */
    public void setButtonClickListener(ButtonClickListener listener)
    {
        buttonClickListener = listener;
    }

    /**
     * Returns false and changes nothing when the current content view has no drateto_dialog_title
     * view; a content view must already be set.
     */
    public boolean setTitleDescription(String description)
    {

        if (contentView.findViewById(IdResources.drateto_dialog_title) != null) {

            contentView.findViewById(IdResources.drateto_dialog_title).setContentDescription(description);
            return true;

        }

        return false;
    }

    /**
     * Runs on the first show. A button that the builder hid with GONE is still found and wired
     * here; it just cannot be clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set positive button listener with dismiss dialog.
        if (contentView.findViewById(IdResources.dialog_button_confirm) != null)
        {
            ((Button) contentView.findViewById(IdResources.dialog_button_confirm))
                    .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The user callback runs before dismiss, so it sees the dialog still showing;
                    // with dismissOnConfirm false the dialog stays open after the callback.
                    if (positiveListener != null)
                    {
                        positiveListener.onClick(CustomDialog.this,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                    // Dismiss me.
                    if (dismissOnConfirm) {
                        dismiss();
                    }
                }
            });
        }

        // Set negative button listener with dismiss dialog.
        if (contentView.findViewById(IdResources.dialog_button_cancel) != null)
        {
            ((Button) contentView.findViewById(IdResources.dialog_button_cancel))
                    .setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancel dismisses after the callback in every case, regardless of
                    // dismissOnConfirm.
                    if (negativeListener != null)
                    {
                        negativeListener.onClick(CustomDialog.this,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                    // Dismiss me.
                    dismiss();
                }
            });
        }

        // Set neutral button listener.
        if (contentView.findViewById(IdResources.dialog_button_center) != null)
        {
            ((Button) contentView.findViewById(IdResources.dialog_button_center))
                    .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Unlike the other two buttons, the neutral button leaves the dialog open; its
                    // listener must dismiss the dialog if that is wanted.
                    if (neutralListener != null)
                    {
                        neutralListener.onClick(CustomDialog.this,
                                DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });
        }
        setContentView(contentView);
    }

    /**
     * Basic item adapter
     */
    public static class DialogItemAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        private String[] items;
        /**
         * When true, each bound row looks for CBS_custom_font.tte in the app's private fonts
         * directory and applies it if the file exists; otherwise the row keeps its current
         * typeface.
         */
        private boolean useCustomFont;

        public DialogItemAdapter(Context context, String[] items, boolean useCustomFont) {
            this.context = context;
            this.items = items;
            this.useCustomFont = useCustomFont;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // items must be non-null; its length is the row count.
            return items.length;
        }

        @Override
        public Object getItem(int position)
        {
            return items[position];
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids stay stable only while the array is
            // unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses ListDialog's holder type; the holder is kept as the row's tag so recycled
            // rows skip the findViewById lookup.
            ListDialog.ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(LayoutResources.drateto_dialog_listview_item, null);
                holder = new ListDialog.ViewHolder();
                holder.textView = (TextView) convertView.findViewById(IdResources.textview_item);
                convertView.setTag(holder);
            } else {
                holder = (ListDialog.ViewHolder) convertView.getTag();
            }
            holder.textView.setText(items[position]);

            // The file check and font load repeat for every bound row, with no caching; getDir
            // creates the fonts directory if it is absent.
            if (useCustomFont) {

                ContextWrapper cw = new ContextWrapper(context);
                File directory = cw.getDir("fonts", Context.MODE_PRIVATE);
                File fontFile = new File(directory.getAbsolutePath() + "/CBS_custom_font.tte");
                Typeface typeface;
                if (fontFile.exists()) {
                    typeface = Typeface.createFromFile(directory.getAbsolutePath() + "/CBS_custom_font.tte");
                    boolean isBold = typeface.isBold();
                    holder.textView.setTypeface(typeface);

                }
            }

            return convertView;
        }
    }

    /**
     * Mutable builder whose state persists across create calls. Most setters return this for
     * chaining, but setMessageGravity, setLayoutStyle, setUseCustomFont and the two background
     * setters return void.
     */
    public static class DialogBuilder {

        protected BaseAdapter adapter;
        protected Context context;
        protected String title;
        protected String message;
        protected String positiveText;
        protected DialogInterface.OnClickListener positiveListener;
        protected String negativeText;
        protected DialogInterface.OnClickListener negativeListener;
        protected SpannableStringBuilder neutralText;
        protected DialogInterface.OnClickListener neutralListener;
        protected OnCancelListener cancelListener;
        protected OnKeyListener keyListener;
        /**
         * 1 selects a single-choice list with a checked row; any other value gives the plain
         * DialogItemAdapter list.
         */
        protected int choiceMode = 0;
        protected String[] items;
        /**
         * In single-choice mode this is the checked row, otherwise the row scrolled to; e.g. 2
         * with choiceMode 1 checks the third item.
         */
        protected int selectedIndex = 0;
        protected boolean cancelable = true;
        protected AdapterView.OnItemClickListener itemClickListener;
        protected View contentView;
        protected boolean showSyncButton = false;
        protected boolean showCloseButton = false;
        protected boolean useCustomFont = false;
        /**
         * An empty string, not null, means unset here: createDialog tests these with equals(""),
         * so the title setters need non-null arguments.
         */
        protected String titleTwoLeft = "";
        protected String titleTwoRight = "";
        protected String titleThreeRight = "";
        protected String titleThreeCenter = "";
        protected String titleThreeLeft = "";
        protected View.OnClickListener closeButtonListener;
        /**
         * 2 selects the v2 layout with a skin-colored title bar; any other value uses the default
         * layout, whose title color depends on createDialog's theme flags.
         */
        protected int layoutStyle = 0;
        /**
         * Displayed only when message is null or empty and this text is non-empty.
         */
        protected SpannableStringBuilder fallbackMessage;
        protected int messageGravity = Gravity.CENTER;
        /**
         * -1 keeps the layout's text color; since -1 is also opaque white as an ARGB int, white
         * itself cannot be requested through this field.
         */
        protected int messageTextColor = -1;
        private boolean enabledFlag = false;
        /**
         * -1 means the skin color is used instead of a drawable resource; the same holds for
         * negativeBackgroundRes.
         */
        private int positiveBackgroundRes = -1;
        private int negativeBackgroundRes = -1;

        /**
         * Used only for customView: full width, with height wrapping its content.
         */
        private ViewGroup.LayoutParams customViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        protected View customView;

        public DialogBuilder(Context context)
        {
            this(context, 0);
        }

        public DialogBuilder(Context context, int choiceMode)
        {
            this.choiceMode = choiceMode;
            this.context = context;
        }

        /**
         * Same as createDialog(false, false): the title bar takes the skin color rather than
         * either fixed theme color.
         */
        public Dialog create()
        {
            return createDialog(false, false);
        }

        @SuppressWarnings("deprecation")
        public Dialog createDialog(boolean themeDialog, boolean isDark)
        {
            // Inflate dialog view
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, DialogStyles.DratetoDialogStyle);
            // Layout style 2 ignores themeDialog and isDark; e.g. createDialog(true, true) with
            // style 2 still paints the title with the v2 skin color.
            if (layoutStyle == 2) {

                contentView = inflater.inflate(LayoutResources.drateto_dialog_v2, null);
                contentView.findViewById(IdResources.drateto_dialog_layout_title).setBackgroundColor(
                        SkinUtility.getSkinColor(SkinKeys.DIALOG_TITLE_V2_BACKGROUND));
            } else {

                contentView = inflater.inflate(LayoutResources.drateto_dialog, null);
                // With themeDialog, the title bar takes one of two fixed opaque colors chosen by
                // isDark; without it, the skin title color applies.
                if (themeDialog) {

                    if (isDark) {

                        contentView.findViewById(IdResources.drateto_dialog_layout_title)
                                .setBackgroundColor(0xff8b0000);
                    } else {

                        contentView.findViewById(IdResources.drateto_dialog_layout_title)
                                .setBackgroundColor(0xff005900);
                    }

                } else {

                    contentView.findViewById(IdResources.drateto_dialog_layout_title)
                            .setBackgroundColor(SkinUtility.getSkinColor(SkinKeys.DIALOG_TITLE_BACKGROUND));
                }
            }

            // The root takes focus first; a visible positive button requests focus later and takes
            // it over.
            contentView.setFocusable(true);
            contentView.requestFocus();

            // Set title
            if (titleTwoLeft.equals("") == false || titleTwoRight.equals("") == false) {

                ((LinearLayout) contentView.findViewById(IdResources.layout_dialog_title_one))
                        .setVisibility(View.GONE);
                ((LinearLayout) contentView.findViewById(IdResources.layout_dialog_title_two))
                        .setVisibility(View.VISIBLE);

                ((TextView) contentView.findViewById(IdResources.drateto_dialog_title2_left))
                        .setText(titleTwoLeft);
                ((TextView) contentView.findViewById(IdResources.drateto_dialog_title2_right))
                        .setText(titleTwoRight);

            } else if (titleThreeLeft.equals("") == false || titleThreeRight.equals("") == false ||
                       titleThreeCenter.equals("") == false) {

                ((LinearLayout) contentView.findViewById(IdResources.layout_dialog_title_one))
                        .setVisibility(View.GONE);
                ((LinearLayout) contentView.findViewById(IdResources.layout_dialog_title_three))
                        .setVisibility(View.VISIBLE);

                ((TextView) contentView.findViewById(IdResources.drateto_dialog_title3_left)).setText(titleThreeLeft);
                ((TextView) contentView.findViewById(IdResources.drateto_dialog_title3_right))
                        .setText(titleThreeRight);
                ((TextView) contentView.findViewById(IdResources.drateto_dialog_title3_center))
                        .setText(titleThreeCenter);

            } else if (title != null && !title.equals("")) {

                ((TextView) contentView.findViewById(IdResources.drateto_dialog_title)).setText(title);
                // Reached only when neither the two-part nor the three-part titles are set.
                // Priority is two-part, then three-part, then the plain title; with none of them
                // the title bar is hidden. The close button exists only in this plain-title
                // branch.
                contentView.findViewById(IdResources.drateto_dialog_title).setContentDescription(title);

                // set up close button
                if (showCloseButton) {

                    ImageView iv_close_btn = contentView.findViewById(IdResources.close_btn);
                    if (iv_close_btn != null) {

                        iv_close_btn.setVisibility(View.VISIBLE);
                        // Forces a 25dp square through DisplayUtil.dpToPx by changing the existing
                        // params object before the view is laid out.
                        iv_close_btn.getLayoutParams().width = iv_close_btn.getLayoutParams().height
                                = DisplayUtil.dpToPx(context, 25);
                        iv_close_btn.setOnClickListener(closeButtonListener);
                    }
                }
            } else {

                // No title at all: the bar is hidden and the content area takes
                // drateto_dialog_title_bg as its background instead.
                contentView.findViewById(IdResources.drateto_dialog_layout_title).setVisibility(View.GONE);

                LinearLayout dialogContext = contentView.findViewById(IdResources.drateto_dialog_context);

                dialogContext.setBackgroundResource(DrawableResources.drateto_dialog_title_bg);
            }

            //set up sync button
            if (showSyncButton) {
                // The label comes from the message properties key SYNC_FINANCELIST.
                // dialog.buttonClickListener is read at click time, so setButtonClickListener may
                // be called after create.
                contentView.findViewById(IdResources.sync_button_layout).setVisibility(View.VISIBLE);
                final Button buttonSync = contentView.findViewById(IdResources.sync_button);
                buttonSync.setText(ConfigLoader.getMessageProperties(context).getProperty("SYNC_FINANCELIST"));
                buttonSync.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog.buttonClickListener != null) {
                            dialog.buttonClickListener.onClick(buttonSync);
                        }
                    }
                });
            }

            //set up UpperRightCorner button
            if (showUpperRightButton) {

                // Text and listener come from the protected upperRight fields as they stand at
                // create time.
                contentView.findViewById(IdResources.UpperRightCorner_button_layout).setVisibility(View.VISIBLE);
                final Button buttonRightCorner = contentView.findViewById(IdResources.UpperRightCorner_button);
                buttonRightCorner.setText(upperRightButtonText);
                buttonRightCorner.setOnClickListener(upperRightButtonListener);
            }

            // Set message
            LinearLayout layoutButton = contentView.findViewById(IdResources.drateto_dialog_layout_button);
            // The dividers and the button row are looked up once here; only the list branch
            // changes them.
            ImageView dialogContextDiv = contentView.findViewById(IdResources.drateto_dialog_context_divider);
            ImageView dialogButtonDiv = contentView.findViewById(IdResources.dialog_button_divider);

            // Content precedence is message, then customView, then items, and only one of them is
            // placed; e.g. setting both a message and items shows just the message.
            if (message != null)
            {
                TextView tv_contextMessage = contentView.findViewById(IdResources.drateto_dialog_context_message);
                tv_contextMessage.setVisibility(View.VISIBLE);
                tv_contextMessage.setGravity(messageGravity);
                tv_contextMessage.setText(message);
                if (messageTextColor != -1) tv_contextMessage.setTextColor(messageTextColor);

            }
            else if (customView != null) {

                // The message view is hidden and the custom view is added to the content area with
                // customViewParams.
                TextView tv_contextMessage = contentView.findViewById(IdResources.drateto_dialog_context_message);
                tv_contextMessage.setVisibility(View.GONE);
                LinearLayout dialogContext = contentView.findViewById(IdResources.drateto_dialog_context);
                dialogContext.addView(customView, customViewParams);
            }
            else if (items != null) {

                // Single-choice mode uses the platform ArrayAdapter with a checkable row layout,
                // so useCustomFont has no effect there.
                if (choiceMode == 1) {

                    adapter = new ArrayAdapter<String>(context, LayoutResources.list_item_single_choice_view, items);
                } else {

                    adapter = new DialogItemAdapter(context, items, useCustomFont);
                }

                ListView listView = new ListView(context);
                if (choiceMode == 1) {

                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    listView.setItemChecked(selectedIndex, true);
                } else {

                    listView.setSelection(selectedIndex);
                }
                ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(ColorIds.DIALOG_DIVIDER_COLOR));
                // A divider is drawn only with two or more items, while the height of 1 is set
                // either way.
                if (items.length > 1) {

                    listView.setDivider(drawable);
                }
                listView.setDividerHeight(1);
                listView.setContentDescription("ListView");
                listView.setAdapter(adapter);

                // The check or selection is applied again after setAdapter so it acts on the
                // populated list.
                if (choiceMode == 1) {

                    listView.setItemChecked(selectedIndex, true);
                } else {

                    listView.setSelection(selectedIndex);
                }

                listView.setOnItemClickListener(itemClickListener);

                // A non-cancelable list hides both the content divider and the whole button row,
                // and the content area takes drateto_dialog_button_bg; a cancelable list hides
                // only the button divider.
                if (!cancelable) {

                    dialogContextDiv.setVisibility(View.GONE);
                    layoutButton.setVisibility(View.GONE);

                    LinearLayout dialogContext = contentView.findViewById(IdResources.drateto_dialog_context);

                    dialogContext.setBackgroundResource(DrawableResources.drateto_dialog_button_bg);
                } else {

                    dialogButtonDiv.setVisibility(View.GONE);
                }

                ((TextView) contentView.findViewById(IdResources.drateto_dialog_context_message)).setVisibility(View.GONE);
                // The list width is 80% of the screen width, e.g. 864px on a 1080px-wide screen;
                // its height matches the parent.
                LinearLayout dialogContext = contentView.findViewById(IdResources.drateto_dialog_context);
                // Add the list to the dialog content
                dialogContext.addView(listView, new ViewGroup.LayoutParams((int) (0.8f * DisplayUtil.getScreenWidth(context)),
                        ViewGroup.LayoutParams.MATCH_PARENT));

            }

            // Runs after the content branch, so a non-empty fallbackMessage makes the message view
            // visible again even above a custom view or list. E.g. setMessage("  ") trims to "",
            // and the fallback text replaces it.
            if (TextUtils.isEmpty(message) && !TextUtils.isEmpty(fallbackMessage))
            {
                TextView tv_contextMessage = contentView.findViewById(IdResources.drateto_dialog_context_message);
                tv_contextMessage.setVisibility(View.VISIBLE);
                tv_contextMessage.setGravity(messageGravity);
                tv_contextMessage.setText(fallbackMessage);
            }

            // First parameter: whether dialog can be cancelled or not (Boolean type input).
            dialog.setCancelable(cancelable);
            // Outside-touch cancel is enabled only for cancelable dialogs.
            if (cancelable)
            {
                // The dialog can be canceled when touch outside of its window.
                dialog.setCanceledOnTouchOutside(true);
            }
            if (cancelListener != null)
            {
                dialog.setOnCancelListener(cancelListener);
            }
            if (keyListener != null)
            {
                dialog.setOnKeyListener(keyListener);
            }

            // A null positiveText hides the confirm button. The listener is forwarded only when
            // text is also set, so setPositiveButton("OK", null) shows a button that just
            // dismisses the dialog.
            if (positiveText != null) {

                ((Button)contentView.findViewById(IdResources.dialog_button_confirm)).setText(positiveText);
                contentView.findViewById(IdResources.dialog_button_confirm).setContentDescription(positiveText);
                // Any value other than -1 is used as a background resource id in place of the skin
                // confirm color.
                if (positiveBackgroundRes != -1) {
                    ((Button) contentView.findViewById(IdResources.dialog_button_confirm)).setBackgroundResource(positiveBackgroundRes);
                } else {
                    ((Button) contentView.findViewById(IdResources.dialog_button_confirm))
                            .setBackgroundColor(SkinUtility.getSkinColor(SkinKeys.DIALOG_CONFIRM_BUTTON_BACKGROUND));
                }
                ((Button) contentView.findViewById(IdResources.dialog_button_confirm)).requestFocus();

                if (positiveListener != null) {

                    dialog.setPositiveListener(positiveListener);
                }
            } else {

                contentView.findViewById(IdResources.dialog_button_confirm).setVisibility(View.GONE);
            }

            // Mirrors the positive branch, except this button does not request focus.
            if (negativeText != null) {

                ((Button) contentView.findViewById(IdResources.dialog_button_cancel)).setText(negativeText);
                contentView.findViewById(IdResources.dialog_button_cancel).setContentDescription(negativeText);
                if (negativeBackgroundRes != -1) {
                    ((Button) contentView.findViewById(IdResources.dialog_button_cancel)).setBackgroundResource(negativeBackgroundRes);
                } else {
                    ((Button) contentView.findViewById(IdResources.dialog_button_cancel))
                            .setBackgroundColor(SkinUtility.getSkinColor(SkinKeys.DIALOG_CANCEL_BUTTON_BACKGROUND));
                }

                if (negativeListener != null) {

                    dialog.setNegativeListener(negativeListener);
                }
            } else {

                contentView.findViewById(IdResources.dialog_button_cancel).setVisibility(View.GONE);
            }

            // The neutral button and its divider are shown only when neutralText is set.
            if (neutralText != null) {

                ((Button) contentView.findViewById(IdResources.dialog_button_center)).setVisibility(View.VISIBLE);
                ((ImageView) contentView.findViewById(IdResources.dialog_button_divider2))
                        .setVisibility(View.VISIBLE);
                ((Button) contentView.findViewById(IdResources.dialog_button_center)).setText(neutralText);

                if (neutralListener != null) {

                    dialog.setNeutralListener(neutralListener);
                }
            } else {

                contentView.findViewById(IdResources.dialog_button_center).setVisibility(View.GONE);
                ((ImageView) contentView.findViewById(IdResources.dialog_button_divider2))
                        .setVisibility(View.GONE);
            }

            // The view is only stored here; CustomDialog.onCreate wires the buttons and calls
            // setContentView when the dialog is shown.
            dialog.setDialogView(contentView);
            return dialog;
        }

        /**
         * @param cancelable the cancelable to set
         */
        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        public void setMessageGravity(int messageGravity) {
            this.messageGravity = messageGravity;
        }

        /**
         * The list appears only when neither a message nor a customView is set; the listener is
         * attached to the ListView as given.
         */
        public DialogBuilder setItems(String[] items, AdapterView.OnItemClickListener listener) {
            this.items = items;
            itemClickListener = listener;
            return this;
        }

        /**
         * Set the message to display.
         *
         * @param message
         *            the message to be displayed
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public DialogBuilder setMessage(String message)
        {
            // The message must be non-null. Trimming turns an all-space message into "", which
            // lets fallbackMessage take over.
            this.message = message.trim();
            return this;
        }

        /**
         * Set the cancel text and listener for the negative button of the
         * dialog, along with a listener.
         *
         * @param text
         *            the text of negative button
         *
         * @param listener
         *            the listener for negative button
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public DialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener)
        {
            // text must be non-null; converting it to a String drops any styling, and
            // setPositiveButton and setNeutralButton do the same.
            negativeText = text.toString();
            negativeListener = listener;
            return this;
        }

        public void setNegativeButtonBackground(int resourceId) {
            negativeBackgroundRes = resourceId;
        }

        /**
         * Set the neutral text and listener for the neutral button of the
         * dialog, along with a listener.
         *
         * @param text
         *            the text of neutral button
         *
         * @param listener
         *            the listener for neutral button
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public DialogBuilder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {

            neutralText = new SpannableStringBuilder(text.toString());
            neutralListener = listener;
            return this;
        }

        public DialogBuilder setOnCancelListener(OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public DialogBuilder setOnKeyListener(OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        /**
         * Not range-checked here; the value is passed straight to the ListView as a position.
         */
        public DialogBuilder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        /**
         * Set the positive text and listener for the positive button of the
         * dialog, along with a listener.
         *
         * @param text
         *            the text of positive button
         *
         * @param listener
         *            the listener for positive button
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public DialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener)
        {
            positiveText = text.toString();
            positiveListener = listener;
            return this;
        }

        public void setPositiveButtonBackground(int resourceId) {
            positiveBackgroundRes = resourceId;
        }

        /**
         * The close button appears only when the title comes from setTitle and no two- or
         * three-part titles are set.
         */
        public DialogBuilder setCloseButton(boolean showCloseButton, View.OnClickListener listener) {

            this.showCloseButton = showCloseButton;
            closeButtonListener = listener;

            return this;
        }

        public DialogBuilder setShowSyncButton(boolean show) {
            showSyncButton = show;
            return this;
        }

        protected String upperRightButtonText;
        protected boolean showUpperRightButton;
        protected View.OnClickListener upperRightButtonListener;

        public void setLayoutStyle(int layoutStyle) {

            this.layoutStyle = layoutStyle;
        }

        /**
         * Ignored when any two- or three-part title is non-empty; a null or empty title hides the
         * title bar when no other title is set.
         */
        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Either part being non-empty selects the two-part title row; both arguments must be
         * non-null.
         */
        public DialogBuilder setTwoTitles(String titleLeft, String titleRight) {

            titleTwoLeft = titleLeft;
            titleTwoRight = titleRight;

            return this;
        }

        public DialogBuilder setThreeTitles(String titleLeft, String titleCenter, String titleRight) {

            titleThreeLeft = titleLeft;
            titleThreeCenter = titleCenter;
            titleThreeRight = titleRight;

            return this;
        }

        /**
         * Affects only lists that are not single-choice.
         */
        public void setUseCustomFont(boolean useCustomFont) {

            this.useCustomFont = useCustomFont;
        }

        public DialogBuilder setCustomView(View view) {
            customView = view;
            return this;
        }

        /**
         * Builds with the default theme flags, shows the dialog at once and returns it so the
         * caller can dismiss it later.
         */
        public Dialog show()
        {
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }

    }

}
