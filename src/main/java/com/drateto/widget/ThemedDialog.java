/*
 * Builds dialogs from one of two inflated layouts. The body shows a message, a caller-supplied
 * view, or an expandable list of groups with optional children, with up to three buttons and an
 * optional sync button. Builder collects settings through chained setters. create assembles the
 * view in a fixed order: layout, title pattern, sync button, body, cancel behaviour, buttons, and
 * then hands the view to the dialog. GroupedListAdapter backs the list and maps each group string
 * to its child strings through a map keyed by the group text.
 */
package com.drateto.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.ThemeColors;

public class ThemedDialog extends CustomDialog
{

    public ThemedDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * Each create call makes a new ThemedDialog and stores it in the dialog field. The sync and
     * child-click listeners read that field when clicked, so they act on the most recently created
     * dialog.
     */
    public static class Builder
    {
        private String[] items;
        private Context context;
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        private String centerText;
        private View customView;
        private ThemedDialog dialog;
        
        /**
         * Child strings for each group, keyed by the group's display text; a group with no entry
         * has no children.
         */
        private HashMap<String, ArrayList<String>> childItems;
        private GroupedListAdapter adapter;
        
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnKeyListener keyListener;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelClickListener;
        private DialogInterface.OnClickListener centerListener;
        
        /**
         * Receives the group position on a group click. Returning true consumes the click, which
         * stops the list from expanding or collapsing that group.
         */
        private GroupClickListener groupClickListener;
        
        /**
         * Keyed by group text; the matching listener receives the child's position within its
         * group.
         */
        private Map<String, GroupClickListener> childClickListeners;
        
        private View dialogView;
        
        /**
         * In single-choice mode this row is checked; otherwise the list scrolls to it.
         */
        private int selectedIndex = 0;
        /**
         * When false, the dialog cannot be cancelled, and a list body also hides the button row.
         */
        private boolean cancelable = true;
        
        private boolean showSyncButton = false;
        
        /**
         * Any non-empty two-title string takes priority over the three-title strings and the plain
         * title.
         */
        private String title2Left = "";
        private String title2Right = "";
        
        private String title3Right = "";
        private String title3Center = "";
        private String title3Left = "";
        
        /**
         * Only the value 2 selects the alternative layout; every other value uses the default
         * layout.
         */
        private int layoutStyle = 0;
        
        private int messageGravity = Gravity.CENTER;
        
        /**
         * A ListView choice constant; CHOICE_MODE_SINGLE switches both row layouts to the
         * single-choice item layout.
         */
        private int choiceMode = ListView.CHOICE_MODE_NONE;
        
        public Builder(Context context)
        {
            this.context = context;
        }

        public Dialog create()
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             
            // instantiate the dialog with the custom Theme
            dialog = new ThemedDialog(context, DialogStyles.DratetoDialogStyle);
            
            // The title bar colour comes from the current skin, with a separate colour key for
            // each layout.
            if (layoutStyle == 2)
            {
                dialogView = inflater.inflate(LayoutIds.drateto_dialog_v2, null);
                (dialogView.findViewById(IdRes2.drateto_dialog_layout_title)).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.DIALOG_TITLE_BG_V2));
            }   
            else
            {
                dialogView = inflater.inflate(LayoutIds.drateto_dialog, null);
                (dialogView.findViewById(IdRes2.drateto_dialog_layout_title)).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.DIALOG_TITLE_BG));
            }
            
            // The title patterns exclude each other and are checked in order: two-title,
            // three-title, plain title, none. Example: title2Left "A" together with title "B"
            // shows the two-title row, and "B" is ignored. With no title of any kind, the title
            // bar is hidden and the body takes the title background drawable instead.
            boolean patternWithTwoTitles = !title2Left.equals("") || !title2Right.equals("");
            boolean patternWithThreeTitles = !title3Left.equals("") || !title3Right.equals("") || !title3Center.equals("");
            
            if (patternWithTwoTitles)
            {
                LinearLayout layout1 = dialogView.findViewById(IdRes2.layout_dialog_title_one);
                layout1.setVisibility(View.GONE);
                
                LinearLayout layout2 = dialogView.findViewById(IdRes2.layout_dialog_title_two);
                layout2.setVisibility(View.VISIBLE);
                
                TextView label2Left = dialogView.findViewById(IdRes2.drateto_dialog_title2_left);
                label2Left.setText(title2Left);
                
                TextView label2Right = dialogView.findViewById(IdRes2.drateto_dialog_title2_right);
                label2Right.setText(title2Right);
            }
            else if (patternWithThreeTitles)
            {
                LinearLayout layout1 = dialogView.findViewById(IdRes2.layout_dialog_title_one);
                layout1.setVisibility(View.GONE);
                
                LinearLayout layout3 = dialogView.findViewById(IdRes2.layout_dialog_title_three);
                layout3.setVisibility(View.VISIBLE);
                
                TextView label3Left = dialogView.findViewById(IdRes2.drateto_dialog_title3_left);
                label3Left.setText(title3Left);
                
                TextView label3Right = dialogView.findViewById(IdRes2.drateto_dialog_title3_right);
                label3Right.setText(title3Right);
                
                TextView label3Center = dialogView.findViewById(IdRes2.drateto_dialog_title3_center);
                label3Center.setText(title3Center);
            }
            else if (title != null && !title.equals(""))
            {
                TextView label = dialogView.findViewById(IdRes2.drateto_dialog_title);
                label.setText(title);
            }
            else 
            {
                dialogView.findViewById(IdRes2.drateto_dialog_layout_title).setVisibility(View.GONE);
                LinearLayout layoutContext = dialogView.findViewById(IdRes2.drateto_dialog_context);
                layoutContext.setBackgroundResource(DrawableIds.drateto_dialog_title_bg);
            }   
            
            if (showSyncButton)
            {
                // Declared final so that the anonymous listener can pass it to the callback.
                final Button syncButton = dialogView.findViewById(IdRes2.sync_button);
                dialogView.findViewById(IdRes2.sync_button_layout).setVisibility(View.VISIBLE);
                syncButton.setText(ConfigLoader.getMessageProperties(context).getProperty("SYNC_FINANCELIST"));
                syncButton.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View view)
                    {
                        // The dialog's listener is read at click time, so one assigned after
                        // create() still receives the click. When it is null the click does
                        // nothing.
                        ButtonClickListener bcl = dialog.buttonClickListener;
                        if (bcl != null) {
                            bcl.onClick(syncButton);
                        }
                    }
                });
                // The gate combines global AppSettings flags. The 15 px right margin is written
                // into the button's existing layout params object in place.
                if (AppSettings.isRecordingLog && (!"100003".equals(AppSettings.productId) || AppSettings.isAutoLogin))
                {
                    syncButton.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.btn_sync_border));
                    ViewGroup.MarginLayoutParams buttonLayoutParams = (ViewGroup.MarginLayoutParams)syncButton.getLayoutParams();
                    buttonLayoutParams.setMargins(0, 0, 15, 0);
                }
                
            }

            LinearLayout layoutButton = dialogView.findViewById(IdRes2.drateto_dialog_layout_button);
            ImageView contextDivider = dialogView.findViewById(IdRes2.drateto_dialog_context_divider);
            ImageView buttonDivider = dialogView.findViewById(IdRes2.dialog_button_divider);
            // The body is chosen by priority: message, then custom view, then list items; only the
            // first one present is used. With none of them, the inflated body stays as it is.
            if (message != null) {
                TextView messageLayout = dialogView.findViewById(IdRes2.drateto_dialog_context_message);
                messageLayout.setVisibility(View.VISIBLE);
                messageLayout.setGravity(messageGravity);
                messageLayout.setText(this.message);

            } else if (customView != null) {
                dialogView.findViewById(IdRes2.drateto_dialog_context_message).setVisibility(View.GONE);
                LinearLayout layout = dialogView.findViewById(IdRes2.drateto_dialog_context);
                // The custom view fills the body on both axes.
                layout.addView(customView, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
            }
            else if (items != null) 
            {
                // The children map is used only when it is non-empty; otherwise every group
                // reports zero children.
                if (childItems != null && childItems.size() > 0)
                {
                    adapter = new GroupedListAdapter(context, items, choiceMode, childItems);
                }
                else
                {
                    adapter = new GroupedListAdapter(context, items, choiceMode);
                }

                ExpandableListView mListView = new ExpandableListView(context);
                // The selection is applied both before and after setAdapter; the later call is
                // made once the adapter's rows are in place.
                if (choiceMode == ListView.CHOICE_MODE_SINGLE)
                {
                    mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    mListView.setItemChecked(selectedIndex, true);
                }
                else
                {
                    mListView.setSelection(selectedIndex);
                }
                ColorDrawable cd = new ColorDrawable(context.getResources().getColor(ColorIds.DIALOG_DIVIDER_COLOR));
                // A list with a single item gets no divider drawable; the divider height is still
                // set to 1 px.
                if (items.length > 1)
                {
                    mListView.setDivider(cd);
                }
                mListView.setDividerHeight(1);
                mListView.setContentDescription("ListView");
                mListView.setAdapter(adapter);
                
                if (choiceMode == ListView.CHOICE_MODE_SINGLE)
                {
                    mListView.setItemChecked(selectedIndex, true);
                }
                else
                {
                    mListView.setSelection(selectedIndex);
                }
                
                // A non-cancelable list dialog hides the button row and its context divider, and
                // gives the body the button-area background. A cancelable one hides only
                // dialog_button_divider.
                if (!cancelable) {
                    contextDivider.setVisibility(View.GONE);
                    layoutButton.setVisibility(View.GONE);
                    dialogView.findViewById(IdRes2.drateto_dialog_context).setBackgroundResource(DrawableIds.drateto_dialog_button_bg);
                } else {
                    buttonDivider.setVisibility(View.GONE);
                }

                // Passing null removes the expand/collapse indicator from group rows.
                mListView.setGroupIndicator(null);
                
                mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

            @SuppressLint("NewApi")
            public boolean onGroupClick(ExpandableListView parent,
                    View v, int groupPosition, long id)
            {
                // With no group listener this returns false, so the list expands or collapses the
                // group as usual.
                return groupClickListener != null && groupClickListener.onGroupClick(groupPosition);
            }
        });
                
                mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
                {
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, 
                            int childPosition, long id)
                    {
                        // The listener is looked up by the group's text from items, so duplicate
                        // group strings share one listener. The dialog closes after any child
                        // click, with or without a listener. Returning false leaves the click
                        // unconsumed.
                        if (childClickListeners != null && childClickListeners.get(items[groupPosition]) != null)
                        {
                            childClickListeners.get(items[groupPosition]).onGroupClick(childPosition);
                        }
                        if (dialog!= null)
                        {
                            dialog.dismiss();
                        }
                        return false;
                    }
                });
                
                dialogView.findViewById(IdRes2.drateto_dialog_context_message).setVisibility(View.GONE);
                LinearLayout layout = dialogView.findViewById(IdRes2.drateto_dialog_context);
                // The list is 80% as wide as DisplayUtil.getScreenWidth reports; for example, 1080
                // gives 864 px.
                layout.addView(mListView, new LayoutParams((int) (0.8f * DisplayUtil.getScreenWidth(context)),
                        LayoutParams.MATCH_PARENT));
            }
            
            // A cancelable dialog also closes on a touch outside it. A non-cancelable one leaves
            // the outside-touch setting at the dialog's default.
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            // Each of the confirm, cancel and centre buttons is shown only when its text is
            // non-null. A button with text but no listener is still shown. Listeners are forwarded
            // to the dialog rather than attached to the buttons here.
            if (confirmText != null) {
                ((Button) dialogView.findViewById(IdRes2.dialog_button_confirm)).setText(confirmText);
                dialogView.findViewById(IdRes2.dialog_button_confirm).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.DIALOG_CONFIRM_BUTTON_BG));
                
                // When present, the confirm button takes the initial focus.
                dialogView.findViewById(IdRes2.dialog_button_confirm).requestFocus();
                
                if (confirmListener != null) {
                    dialog.setPositiveListener(confirmListener);
                }

            } else {
                dialogView.findViewById(IdRes2.dialog_button_confirm).setVisibility(View.GONE);
            }
            if (cancelText != null) {
                ((Button) dialogView.findViewById(IdRes2.dialog_button_cancel)).setText(cancelText);
                dialogView.findViewById(IdRes2.dialog_button_cancel).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.DIALOG_CANCEL_BUTTON_BG));
                if (cancelClickListener != null) {
                    dialog.setNegativeListener(cancelClickListener);
                }
            } else {
                dialogView.findViewById(IdRes2.dialog_button_cancel).setVisibility(View.GONE);
            }
            
            // The centre button and dialog_button_divider2 are made visible explicitly, and they
            // are hidden together when there is no centre text.
            if (centerText != null) {
                dialogView.findViewById(IdRes2.dialog_button_center).setVisibility(View.VISIBLE);
                dialogView.findViewById(IdRes2.dialog_button_divider2).setVisibility(View.VISIBLE);
                ((Button) dialogView.findViewById(IdRes2.dialog_button_center)).setText(centerText);
                if (centerListener != null) {
                    dialog.setNeutralListener(centerListener);
                }
            } else {
                dialogView.findViewById(IdRes2.dialog_button_center).setVisibility(View.GONE);
                dialogView.findViewById(IdRes2.dialog_button_divider2).setVisibility(View.GONE);
            }
            
            // The dialog receives the assembled view and is returned without being shown.
            dialog.setDialogView(dialogView);

            return dialog;
        }

        public Builder setCancelable(boolean cancelable_)
        {
            this.cancelable = cancelable_;
            return this;
        }
        
        /**
         * Keys in both maps are matched against the group strings passed to setGroupItems.
         */
        public Builder setExpandableItems(HashMap<String, ArrayList<String>> newChildren, 
                Map<String, GroupClickListener> listeners)
        {
            this.childItems = newChildren;
            this.childClickListeners = listeners;
            return this;
        }
        
        /**
         * Supplying groups makes the list body possible, unless a message or custom view is also
         * set, since those take priority.
         */
        public Builder setGroupItems(String[] groups, GroupClickListener listener)
        {
            this.items = groups;
            this.groupClickListener = listener;
            return this;
        }

        /**
         * cancelText must be non-null, because toString is called on it.
         */
        public Builder setCancelButton(CharSequence cancelText, DialogInterface.OnClickListener listener)
        {
            this.cancelText = cancelText.toString();
            this.cancelClickListener = listener;
            return this;
        }
        
        public Builder setSyncButton(boolean show)
        {
            showSyncButton = show;
            return this;
        }
        
        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }
        
        /**
         * Used for group clicks, where the index is the group position, and for child clicks,
         * where it is the child's position within its group.
         */
        public static interface GroupClickListener {
            public boolean onGroupClick(int index);
        }
    }
    
    /**
     * Exposes the groups in their given order and looks up children in the shared map by group
     * text. Group and child ids are the positions themselves.
     */
    public static class GroupedListAdapter extends BaseExpandableListAdapter 
    {
        private Context context;
        private int choiceMode;
        private List<String> groups;
        private HashMap<String, ArrayList<String>> children;
        
        public GroupedListAdapter(Context context, String[] listData, int choiceMode) 
        {
            this.context = context;
            this.choiceMode = choiceMode;
            // Copies the array into a list, so later replacement of array elements does not change
            // the groups.
            groups = new ArrayList<String>();
            for (int i = 0; i < listData.length; ++i) 
            {
                groups.add(listData[i]);
            }
        }
        
        public GroupedListAdapter(Context context, String[] listData, int choiceMode, HashMap<String, ArrayList<String>> children) 
        {
            this(context, listData, choiceMode);
            // The map is stored by reference. The three-argument constructor leaves children null,
            // which getChildrenCount treats as zero children.
            this.children = children;
        }
        
        public Object getChild(int groupPosition, int childPosition)
        {
            // Expects children to hold an entry for this group's text.
            return children.get(groups.get(groupPosition)).get(childPosition);
        }
        
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }
        
        public View getChildView(int groupPosition, int childPosition,
                boolean lastChild, View convertView, ViewGroup parent)
        {
            ChildViewHolder holder = null;

            // A row is inflated only when no recycled view is passed in. Its root must be a
            // TextView, because it is cast directly. The holder stored as the tag lets a recycled
            // row be reused without casting again.
            if (convertView == null)
            {
                if (choiceMode == ListView.CHOICE_MODE_SINGLE)
                {
                    convertView = LayoutInflater.from(context).inflate(LayoutIds.list_item_single_choice_view, null);
                }
                else
                {
                    convertView = LayoutInflater.from(context).inflate(LayoutIds.drateto_dialog_listview_item, null);
                }
                holder = new ChildViewHolder();
                holder.label = (TextView) (convertView);
                // Child rows are drawn in dark gray; group rows keep the layout's text colour.
                holder.label.setTextColor(Color.DKGRAY);
                convertView.setTag(holder);
            } else
            {
                holder = (ChildViewHolder) convertView.getTag();
            }

            holder.label.setText(children.get(groups.get(groupPosition)).get(childPosition));

            return convertView;
        }
        
        public int getChildrenCount(int groupPosition)
        {
            // Returns zero when there is no map or no entry for the group. Plain lists and
            // childless groups therefore expand to nothing.
            return children != null && children.get(groups.get(groupPosition)) != null ? children.get(groups.get(groupPosition)).size() : 0;
        }
        
        public Object getGroup(int groupPosition)
        {
            return groups.get(groupPosition);
        }
        
        public int getGroupCount()
        {
            return groups.size();
        }
        
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }
        
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent)
        {
            GroupViewHolder holder = null;

            if (convertView == null)
            {
                if (choiceMode == ListView.CHOICE_MODE_SINGLE)
                {
                    convertView = LayoutInflater.from(context).inflate(LayoutIds.list_item_single_choice_view, null);
                }
                else
                {
                    convertView = LayoutInflater.from(context).inflate(LayoutIds.drateto_dialog_listview_item, null);
                }
                holder = new GroupViewHolder();
                holder.label = (TextView) (convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.label.setText(groups.get(groupPosition));

            return convertView;
        }
        
        /**
         * Ids are positions, and they stay stable because the adapter never changes its group list
         * or the children map.
         */
        public boolean hasStableIds()
        {
            return true;
        }
        
        /**
         * Every child is selectable, so child clicks reach the OnChildClickListener in the
         * builder.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }
        
        class ChildViewHolder
        {
            public TextView label;
        }

        class GroupViewHolder
        {
            public TextView label;
        }
    }
}
