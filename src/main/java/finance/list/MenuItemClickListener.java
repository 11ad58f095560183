/*
 * Handles a tap on an item in the group-selection dialog. It stops refreshing and push updates,
 * then either closes an active custom menu or switches the list to the chosen group and reloads it
 * from page 1.
 */
package finance.list;

import android.view.View;
import android.widget.AdapterView;

import app.net.NetworkManager;

import com.drateto.function.IdRes2;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.PrefsUtil;
import com.drateto.widget.FinanceListExpanableListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class MenuItemClickListener implements AdapterView.OnItemClickListener{

    final String[] items;
    final MenuButtonClickListener buttonListener;
    /**
     * Holds the custom button label passed in by MenuButtonClickListener, not the dialog title.
     */
    final String title;

    MenuItemClickListener(MenuButtonClickListener buttonListener, String[] items, String title) {
        this.buttonListener = buttonListener;
        this.items = items;
        this.title = title;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FinanceListBase base = buttonListener.base;
        // Refreshing and push updates stop on every tap, including taps that match neither branch
        // below.
        base.stopRefresh();
        NetworkManager.getInstance().removePushListener(base.pushListener);
        // Tapping the custom label while the current menu is active cancels and clears that menu
        // and closes the dialog.
        if (base.currentMenu != null && base.currentMenu.isActive() && items[position].equals(title)) {
            base.currentMenu.cancel();
            base.currentMenu.clear();
            if (base.menuDialog.isShowing())
                base.menuDialog.dismiss();
        } else if (position < base.groupNames.length) {
            base.pendingItem = null;
            base.refreshPending = false;
            base.forceReload = false;
            base.selectedGroup = base.groupNames[position];
            // The choice is saved under a key built from the current group code and quote layout,
            // so each combination keeps its own selection.
            PrefsUtil.putString(base.activity, "GID_" + AppSettings.groupCode + "_" + AppSettings.quoteLayout,
                    base.selectedGroup);
            if (base.customChecker.isEnabledFor(base.activity)) {
                // The default display text is the group's label. An entry containing "name" +
                // group + ":" replaces it with the URL-decoded text after its first ':'; if
                // decoding fails, the label is kept.
                base.selectedText = base.groupLabels.getString(base.selectedGroup);
                for (int i = 0; i < base.rawEntries.length; i++) {

                    if (base.rawEntries[i].indexOf("name" + base.selectedGroup + ":") != -1) {
                        int pipe_idx = base.rawEntries[i].indexOf(":");
                        base.selectedText = base.groupLabels.getString(base.selectedGroup);
                        try {
                            base.selectedText = URLDecoder.decode(
                                    base.rawEntries[i].substring(pipe_idx + 1, base.rawEntries[i].length()),
                                    "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else {
                base.selectedText = base.groupLabels.getString(base.selectedGroup);
            }
            buttonListener.titleView.setText(base.selectedText);
            buttonListener.visibilityView.setVisibility(View.VISIBLE);
            // Pull-down is turned off on every page's list view after the switch.
            base.pullDownEnabled = false;
            int viewCount = base.pageViews.size();
            for (int f = 0; f < viewCount; f++) {
                FinanceListExpanableListView expandableListView = (FinanceListExpanableListView) base.pageViews.get(f)
                        .findViewById(IdRes2.expanablelistview);
                expandableListView.setPullDownEnable(base.pullDownEnabled);
            }
            // The list is loaded again from page 1 for the new group.
            base.loadPage(1);
        }
    }
}
