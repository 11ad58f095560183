/*
 * Builds the finance list page that matches the mode stored under the FinanceListMode preference,
 * then passes flag changes and state queries on to that page. The constructor first adjusts the
 * stored mode using AppSettings.selectedPage and AppSettings.channelIndex. It then picks
 * DefaultListPage for mode 0, MarketListPage for 3 and WatchListPage for 4. setMode later swaps
 * the page when a different mode is set.
 */
package app.alert.diagram;

import android.content.Context;

import com.drateto.variable.object.AppSettings;

public class FinanceListController {
    private Context context;
    protected int mode;
    protected FinanceListPage page;

    public FinanceListController(Context context, boolean updateMode) {
        this.context = context;
        h5.PreferenceStore pref = new h5.PreferenceStore(context);
        pref.load();
        // With no stored value the mode starts at 0, which gives the default page.
        int tempMode = pref.getInt("FinanceListMode", 0);
        // Mode 3 becomes 4 only when channelIndex is 4 and selectedPage is not 100003. Mode 4
        // drops back to 0 when channelIndex is 3. In both cases the preference is rewritten
        // together with the local value.
        if (tempMode == 3 && AppSettings.selectedPage != 100003 && AppSettings.channelIndex == 4) {
            pref.putInt("FinanceListMode", 4);
            tempMode = 4;
        } else if (tempMode == 4 && AppSettings.channelIndex == 3) {
            pref.putInt("FinanceListMode", 0);
            tempMode = 0;
        }
        if (updateMode) {
            if (tempMode == 0) {
                this.page = new DefaultListPage();
            } else if (tempMode == 3) {
                this.page = new MarketListPage();
            } else if (tempMode == 4) {
                this.page = new WatchListPage();
            } else {
                // Any stored value other than 0, 3 or 4 falls back to the default page, and the
                // preference is reset to 0.
                this.page = new DefaultListPage();
                pref.putInt("FinanceListMode", 0);
            }
        } else {
            // Without updateMode the default page is always used, and the mode is recorded as 0 to match it.
            this.page = new DefaultListPage();
            tempMode = 0;
        }
        this.mode = tempMode;
    }

    public boolean isPageActive() {
        // A page counts as active only when it reports isEditing and does not report isBusy.
        return isPageEnabled() && !isPageLocked();
    }

    public FinanceListPage getPage() {
        return this.page;
    }

    public int getMode() {
        return this.mode;
    }

    public boolean isPageEnabled() {
        return this.page.isEditing();
    }

    public boolean isPageLocked() {
        return this.page.isBusy();
    }

    public void setPageScrollable(boolean isScrollable) {
        this.page.setScrollable(isScrollable);
    }

    public void setPageAnimated(boolean isAnimated) {
        this.page.setEditable(isAnimated);
    }

    public void setPageSelectable(boolean isSelectable) {
        this.page.setScrollable(isSelectable);
    }

    public void setMode(int mode) {
        // Setting the current mode again keeps the existing page object and whatever state it
        // holds.
        if (this.mode != mode) {
            if (mode == 0) {
                this.page = new DefaultListPage();
            } else if (mode == 3) {
                this.page = new MarketListPage();
            } else if (mode == 4) {
                this.page = new WatchListPage();
            } else {
                this.page = new DefaultListPage();
            }
            this.mode = mode;
        }
    }
}
