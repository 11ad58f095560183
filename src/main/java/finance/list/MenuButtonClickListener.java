/*
 * Opens the group-selection dialog when the menu button is tapped. Its labels come from the base
 * list's menuLabels, with an extra custom label appended when the plugin API is enabled, or from
 * URL-decoded rawEntries when the custom check passes. The dialog's item clicks go to a
 * MenuItemClickListener, which uses titleView, visibilityView and the shared FinanceListBase kept
 * here.
 */
package finance.list;

import android.view.View;
import android.widget.TextView;

import app.plugin.PluginApi;
import app.plugin.ServiceLocator;

import com.drateto.function.StringIds;
import com.drateto.function.kernal.MainActivity;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;

import toast.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class MenuButtonClickListener implements View.OnClickListener{

    final TextView titleView;
    final View visibilityView;
    final FinanceListBase base;

    MenuButtonClickListener(FinanceListBase base, TextView titleView, View visibilityView) {
        this.base = base;
        this.titleView = titleView;
        this.visibilityView = visibilityView;
    }

    @Override
    public void onClick(View v) {
        String customButtonLabel = ServiceLocator.accountSettings.getText("BACK_LIST_TITLE");
        String[] items = null;
        PluginApi pluginApi = ServiceLocator.pluginApi;
        if (pluginApi != null && pluginApi.isEnabled()) {
            // With the plugin enabled, the custom label is appended after all menu labels.
            // MenuItemClickListener later recognises that last item by comparing it with this
            // label.
            items = new String[base.menuLabels.length + 1];
            for (int i = 0; i < base.menuLabels.length; i++) {
                items[i] = base.menuLabels[i];
            }
            items[base.menuLabels.length] = customButtonLabel;
        } else {
            base.decodedLabels = new String[base.menuLabels.length];
            if (base.customChecker.isEnabledFor(base.activity)) {
                // Decodes the first five raw entries; both rawEntries and menuLabels need at least
                // five elements. The text after the first ':' is URL-decoded as UTF-8, so
                // "name3:Tech%20Stocks" becomes "Tech Stocks". Any failure falls back to
                // menuLabels[i].
                for (int i = 0; i < 5; i++) {

                    try {
                        int pipe_idx = base.rawEntries[i].indexOf(":");
                        base.decodedLabels[i] = URLDecoder.decode(base.rawEntries[i].substring(pipe_idx + 1, base.rawEntries[i].length()), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        base.decodedLabels[i] = base.menuLabels[i];
                    } catch (Exception e) {
                        e.printStackTrace();
                        base.decodedLabels[i] = base.menuLabels[i];
                    }
                }
                items = base.decodedLabels;
            } else {
                items = base.menuLabels;
            }
        }

        // The host activity is notified of the sync button state before the dialog opens.
        if (base.activity instanceof CloudSyncHost) {
            ((CloudSyncHost) base.activity).onSyncAction(null, ICloudSyncListener.ActionType.SyncButtonState,
                    null);
        }

        base.menuDialog = DialogUtil.showListDialog(base.activity,
                base.getProperties(base.activity).getProperty("CUSTOMER_GROUP_MENU", ""), items, true,
                new MenuItemClickListener(this, items, customButtonLabel), StringIds.MENU_TITLE);
        ((MainActivity) base.activity).onNetworkDialogShown(base.menuDialog, StringIds.MENU_BUTTON);
        base.menuDialog.show();
    }
}
