/*
 * Builds a themed dialog whose body is an inflated layout holding a title and, when items were
 * set, a full-size ListView of strings. Builder gathers the settings. Its create method inflates
 * the layout, fills the title, wires the adapter and listeners, applies the cancel and width
 * options, and stores the view with attachContent. onCreate later sets that stored view as the
 * content, so the view must be attached before the dialog is first shown. StringArrayAdapter binds
 * one string per row, reuses rows through a ViewHolder tag, and can apply a font file read from
 * the app's private fonts directory.
 */
package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class ListDialog extends Dialog {
    /**
     * Set only through attachContent and read by onCreate, which makes it the dialog's content
     * view.
     */
    private View contentView;

    public ListDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(contentView);
    }

    /**
     * Package-private, so only code in this package, such as Builder.create, can supply the
     * content view.
     */
    void attachContent(View view) {
        this.contentView = view;
    }


    public static class Builder {
        private Context context;
        private View dialogView;
        private String title;
        private String[] items;
        private AdapterView.OnItemClickListener itemClickListener;
        /**
         * Passed to ListView.setSelection. The builder has no setter for it, so the list always
         * starts at the first row.
         */
        private int selectedIndex = 0;
        private boolean showCustomFont = false;
        private StringArrayAdapter adapter;
        private DialogInterface.OnKeyListener keyListener;
        private boolean largeMode;

        /**
         * Constructor using a context for this builder and the {@link ListDialog} it creates.
         */
        public Builder(Context context) {
            this.context = context;
        }


        /**
         * Creates a {@link ListDialog } with the arguments supplied to this builder.
         *
         * @see ListDialog
         */
        public Dialog create() {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ListDialog dialog = new ListDialog(context, DialogStyles.DratetoDialogStyle);
            dialogView = inflater.inflate(LayoutIds.select_accounts_dialog, null);
            ((TextView) dialogView.findViewById(IdRes2.drateto_dialog_title)).setText(title);

            // With null items no adapter or ListView is created, and the dialog shows only the
            // inflated layout with its title.
            if (items != null) {
                adapter = new StringArrayAdapter(context, items, showCustomFont);
                ListView listView = new ListView(context);

                Drawable divider = context.getResources().getDrawable(DrawableIds.list_divider);
                // The custom one-pixel divider is applied only when there are two or more rows.
                // With a single item the ListView keeps its default divider settings.
                if(items.length>1){
                    listView.setDivider(divider);
                    listView.setDividerHeight(1);
                }
                listView.setContentDescription("ListView");
                listView.setAdapter(adapter);
                listView.setSelection(selectedIndex);
                // The listener may be null, in which case item clicks have no handler.
                listView.setOnItemClickListener(itemClickListener);

                ((LinearLayout) dialogView.findViewById(IdRes2.drateto_dialog_context))
                        .addView(listView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            // Large mode: the dialog takes the whole width of the screen.
            if (largeMode && dialog.getWindow() != null) {
                // Height stays WRAP_CONTENT, so only the width is widened and the dialog is no
                // taller than its content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Must run before the dialog is shown, because onCreate passes this stored view to
            // setContentView.
            dialog.attachContent(dialogView);

            return dialog;
        }


        /**
         * Sets the list of items to be displayed in the dialog as the content,
         * and sets the listener to be called when an item is clicked.
         *
         * @param items Items to be displayed.
         * @param listener The listener to handle the item click event.
         */
        public Builder setItems(String[] items, AdapterView.OnItemClickListener listener) {
            this.items = items;
            this.itemClickListener = listener;
            return this;
        }

        /**
         * Set the title of the dialog.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setLargeMode(boolean largeMode) {
            this.largeMode = largeMode;
            return this;
        }

        /**
         * Unlike the other setters this returns void, so it cannot be chained. It only takes
         * effect if called before create, which passes the flag to the adapter.
         */
        public void setShowCustomFont(boolean showCustomFont) {
            this.showCustomFont = showCustomFont;
        }

    }

    /**
     * Adapts a fixed string array to list rows. Each row's id is simply its position.
     */
    public static class StringArrayAdapter extends BaseAdapter {

        private boolean showCustomFont;
        private String[] items;
        private LayoutInflater inflater;
        private Context context;

        public StringArrayAdapter(Context context, String[] items, boolean showCustomFont) {
            this.context = context;
            this.items = items;
            this.showCustomFont = showCustomFont;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Builder creates this adapter only when items is non-null, so the length is always
            // available there.
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no recycled row is available, so a row is inflated and its
            // TextView lookup is cached in the tag. Recycled rows reuse that cached lookup instead
            // of searching again.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutIds.drateto_dialog_listview_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(IdRes2.textview_item);
                // set the view holder as the tag of current convert view
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(items[position]);

            // Checked on every bind. When the flag is set, each row shown repeats the file check
            // and builds a new Typeface from the file.
            if (showCustomFont) {
                ContextWrapper cw= new ContextWrapper(context);
                // getDir creates the private directory if it does not exist yet, so the path below
                // always has a parent directory.
                File directory = cw.getDir("fonts", Context.MODE_PRIVATE);
                File file=new File(directory.getAbsolutePath()+"/CBS_custom_font.tte");
                // When the font file is absent the row keeps the font defined by its layout.
                if(file.exists()) {
                    Typeface typeface = Typeface.createFromFile(directory.getAbsolutePath() + "/CBS_custom_font.tte");
                    typeface.isBold();
                    holder.textView.setTypeface(typeface);
                }
            }
            return convertView;
        }
    }

    /**
     * Caches a row's TextView in the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView textView;
    }
}
