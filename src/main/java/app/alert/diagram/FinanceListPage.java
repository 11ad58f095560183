/*
 * Declares what a finance list page offers: building and attaching its view, showing and hiding
 * it, loading and updating STKItem rows, saving and restoring state in a Bundle, and toggling
 * flags such as editing, scrolling and locking.
 */
package app.alert.diagram;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public interface FinanceListPage {
    void applyArguments(Bundle arguments);

    void attachTo(ViewGroup container);

    void clear();

    int getListType();

    View getView();

    void hide();

    void init(Activity activity, Bundle arguments);

    /**
     * FinanceListController treats a busy page as locked.
     */
    boolean isBusy();

    /**
     * FinanceListController treats an editing page as enabled.
     */
    boolean isEditing();

    boolean isTabEnabled(int index);

    void release();

    void reload();

    void reset();

    void restoreState(Bundle state);

    void saveState(Bundle state);

    void setCallback(ResultCallback callback);

    void setColumnNames(String[] names);

    void setDisplayed(boolean displayed);

    /**
     * FinanceListController.setPageAnimated forwards its flag here.
     */
    void setEditable(boolean editable);

    void setHeaderShown(boolean shown);

    void setLoading(boolean loading);

    void setLocked(boolean locked);

    void setRefreshing(boolean refreshing);

    /**
     * Both setPageScrollable and setPageSelectable in FinanceListController forward their flag
     * here.
     */
    void setScrollable(boolean scrollable);

    void setSortType(int sortType);

    void setSwipeEnabled(boolean enabled);

    void setTitleText(String text);

    void show();

    void updateColumns(String key, String[] columns);

    void updateItem(int position, STKItem item, boolean notify);

    void updateItems(ArrayList<STKItem> items);

    void appendItems(ArrayList<STKItem> items);

    void refresh();

    void load();

    boolean onKeyDown(int keyCode, KeyEvent event);
}
