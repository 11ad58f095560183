/*
 * Connects a list of stock entries to a RecyclerView and shows each one as a fixed-height tile
 * with a small chart. Besides those tiles, the list can hold marker rows that become a header or a
 * footer, and Bundle children that are bound as alert rows. Taps, long presses and alert update or
 * cancel events from the holders come back here. They are turned into numbered onResult calls on
 * the ResultCallback, each with an "ItemPosition" extra. The alertState Bundle is shared with
 * every item holder. saveAlertStates fills it with stock codes, and each holder removes a code
 * after playing its delay-text animation once.
 */
package app.alert.diagram;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.LayoutRes;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.STKItem;

import listadapter.ItemAdapter;
import listmodel.ListItem;
import listmodel.MarkerItem;

import java.util.List;

public class DiagramAdapter extends ItemAdapter<DiagramViewHolder, AlertViewHolder>
        implements DiagramViewHolder.DiagramItemListener, AlertViewHolder.AlertListener{
    private LayoutInflater inflater;
    private Activity activity;
    private String marketCode;
    /**
     * Gets result codes 2 (item click), 3 (voice long press), 4 (alert cancel) and 5 (alert
     * update). When it is null, clicks, voice presses and alert updates do nothing.
     */
    private ResultCallback alertHandler;
    private int itemHeight;
    /**
     * The same Bundle instance is handed to each item holder as its pending-animation set, so a
     * key added here is seen by holders that already exist.
     */
    private Bundle alertState;
    private final int backgroundColor = -12169905;

    private boolean showAlert = true;
    /**
     * When true, position 0 of a marker row is typed as header, and every "ItemPosition" sent to
     * alertHandler is shifted down by one.
     */
    private boolean hasHeader;
    /**
     * Read only when the footer holder is created, where it decides whether the footer's delay
     * message is visible; updateItems keeps it in step with alertState.
     */
    private boolean hasFooter = false;

    public void saveAlertStates() {
        // When a Bundle already exists it is cleared rather than replaced, so holders that
        // received it in onCreateItemHolder keep sharing the same instance.
        if (alertState == null) {
            alertState = new Bundle();
        }
        else {
            alertState.clear();
        }

        // Each DiagramItem whose STKItem counts as a dual-market item while alerts are shown gets
        // its stock code stored as true and its alertPending reset. For example, two such items
        // with codes A and B leave the Bundle holding {A:true, B:true}.
        for (int i = 0, j = this.getItems().size(); i < j; i++) {
            if (showAlert && getItems().get(i) instanceof DiagramItem) {
                if (AppSettings.isDualMarketItem(((DiagramItem) getItems().get(i)).item)) {
                    alertState.putBoolean(((DiagramItem) getItems().get(i)).item.stockCode, true);
                    ((DiagramItem) getItems().get(i)).item.alertPending = false;
                }
            }
        }
    }

    public DiagramAdapter(Activity activity, @NonNull List<? extends ListItem> list, String marketCode, int itemHeight, ResultCallback alertHandler, Bundle alertState) {
        super(list);
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.marketCode = marketCode;
        this.itemHeight = itemHeight;
        this.alertState = alertState;
        this.alertHandler = alertHandler;
    }

    @Override
    public AlertViewHolder onCreateAlertHolder(ViewGroup parent) {
        View view = inflater.inflate(LayoutRes.daigram_item_alert_v2, parent, false);
        return new AlertViewHolder(view, activity, this);
    }

    @Override
    public void onBindAlert(AlertViewHolder holder, int position, Object child) {
        // Finds which item's child list holds this Bundle, using the list's contains and indexOf,
        // and keeps the index within that list, not within the adapter. If no item holds it, the
        // value stays -1.
        int childPosition = -1;
        Bundle extras = (Bundle)child;
        List<? extends ListItem> items = getItems();
        for (int i = 0, j = items.size(); i < j; i++) {
            ListItem item = items.get(i);
            if (item.getChildren() != null && item.getChildren().contains(child)) {
                childPosition = item.getChildren().indexOf(child);
            }
            if (childPosition > -1) break;
        }
        // Writes the index into the child Bundle itself, so the holder reads it from the same
        // extras it binds.
        extras.putInt("childPosition", childPosition);
        holder.bindExtras(extras);
    }

    @Override
    public void onBindAlertPartial(AlertViewHolder holder, int position, Object child, List<Object> payloads) {
        // The same lookup as onBindAlert; payloads are not consulted, so a partial bind redoes the
        // full alert bind.
        int childPosition = -1;
        Bundle extras = (Bundle)child;
        List<? extends ListItem> items = getItems();
        for (int i = 0, j = items.size(); i < j; i++) {
            ListItem item = items.get(i);
            if (item.getChildren() != null && item.getChildren().contains(child)) {
                childPosition = item.getChildren().indexOf(child);
            }
            if (childPosition > -1) break;
        }
        extras.putInt("childPosition", childPosition);
        holder.bindExtras(extras);
    }

    @Override
    public DiagramViewHolder onCreateItemHolder(ViewGroup parent, int typeItem) {
        // Type 2 is the footer. Type 3, the header, gets no holder here. Types 0 and 1 both use
        // the diagram tile layout.
        if (typeItem == 2) {
            View view = inflater.inflate(LayoutRes.diagram_footer, parent, false);
            return new DiagramViewHolder(view, activity, typeItem, hasFooter);
        }
        else if(typeItem == 3){
            return null;
        }
        else {
            View view = inflater.inflate(LayoutRes.item_finance_diagram, parent, false);
            // The cast relies on inflating with the parent, which gives the view
            // RecyclerView.LayoutParams. Setting the height here fixes every tile at itemHeight
            // pixels before first layout.
            RecyclerView.LayoutParams viewLayoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
            viewLayoutParams.height = itemHeight;
            view.setBackgroundColor(this.backgroundColor);

            return new DiagramViewHolder(view, activity, this, alertState);
        }
    }

    @Override
    public void onBindItem(DiagramViewHolder diagramViewHolder, int position, ListItem item) {

    }

    @Override
    public void onBindItemPartial(DiagramViewHolder diagramViewHolder, int position, ListItem item, List<Object> payloads) {
        DiagramItem diagramItem = (DiagramItem)item;
        // A non-empty payload list redraws only the chart and leaves texts, colors and animations
        // as they are. An empty list does the full bind.
        if (payloads.size() > 0) {

            diagramViewHolder.refreshChart(diagramItem);

        }
        else {
            // The holder's position comes from indexOf in the item list, not from the adapter
            // position. This is the index later reported back through onItemClick and
            // onVoiceClick.
            diagramViewHolder.bindItem(diagramItem, marketCode, getItems().indexOf(diagramItem), showAlert);
        }

        View view = diagramViewHolder.itemView;
        if (view != null) {
            // Gives each tile a description built from its adapter position, for example
            // "DiagramList4" at position 4.
            view.setContentDescription("DiagramList" + position);
        }
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;

    }

    public void setShowAlert(boolean flag) {
        this.showAlert = flag;
    }

    public void updateItems(@NonNull List<? extends ListItem> list, Bundle alertState) {
        super.setItems(list);
        // A null Bundle keeps both the previous alertState and the previous footer flag. Any
        // non-null Bundle replaces the shared one, and the footer message is enabled exactly when
        // it holds at least one key.
        if (alertState != null) {
            this.alertState = alertState;
            if (alertState.size() > 0) {
                hasFooter = true;
            }
            else {
                hasFooter = false;
            }

        }

        // Rebinds everything. Holders already created still keep the Bundle they were given when
        // they were created.
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // Items carrying an error message ignore taps. This cast assumes the tapped row is a
        // DiagramItem.
        if (((DiagramItem) getItems().get(position)).item.errorMessage != null) {
            return;
        }
        else {
            if (alertHandler != null) {
                Bundle extras = new Bundle();
                // With a header, holder index 3 is reported as ItemPosition 2.
                position = hasHeader ? position-1: position;
                extras.putInt("ItemPosition", position);
                alertHandler.onResult(2, extras, null);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);

        // Marker rows become header (3), footer (2, only when last in the list) or plain marker
        // (0). A null entry throws, and every other item type is 1.
        if (object instanceof MarkerItem) {
            if (hasHeader) {
                if (position == 0) {
                    // Header
                    return 3;
                }
            }
            if (position == items.size()-1) {
                // Footer
                return 2;
            }
            return 0;
        }
        else if (object == null) {
            throw new IllegalStateException("Null object added");
        }
        else {
            return 1;
        }

    }

    @Override
    public long getItemId(int position) {
        // Ids simply follow position, so an item that moves to another row also changes id.
        return position;
    }

    @Override
    public void onVoiceClick(int position, ImageView icon) {

        if (alertHandler != null) {
            Bundle extras = new Bundle();
            // Same header shift as onItemClick, and the icon is passed through to the handler as
            // the third argument.
            position = hasHeader ? position-1 : position;
            extras.putInt("ItemPosition", position);
            alertHandler.onResult(3, extras, icon);
        }
    }

    @Override
    public void onAlertUpdate(int position, String key) {
        if (alertHandler != null) {
            int itemPosition = -1;
            int count = getItems().size();
            // Linear search for the first DiagramItem whose stock code equals the key. Marker rows
            // and other types are skipped because they yield a null STKItem.
            for (int i = 0; i < count; i++) {
                STKItem stkItem = getItems().get(i) instanceof DiagramItem ? ((DiagramItem) getItems().get(i)).item : null;
                if (stkItem != null && stkItem.stockCode.equals(key)) {
                    itemPosition = i;
                    break;
                }
            }

            if (itemPosition > -1) {
                Bundle extras = new Bundle();
                // The handler gets the header-adjusted index, while refreshAlert below gets the
                // raw index into getItems().
                extras.putInt("ItemPosition", hasHeader ? itemPosition-1 : itemPosition);
                extras.putInt("AlertPosition", position);
                alertHandler.onResult(5, extras, null);

                refreshAlert(itemPosition, position);
            }

        }
    }

    @Override
    public void onAlertCancel(int position, String key) {
        // Unlike onAlertUpdate, the search runs before the handler check, but without a handler
        // nothing is sent and refreshAlert is not called.
        int itemPosition = -1;
        int count = getItems().size();
        for (int i = 0; i < count; i++) {
            STKItem stkItem = getItems().get(i) instanceof DiagramItem ? ((DiagramItem) getItems().get(i)).item : null;
            if (stkItem != null && stkItem.stockCode.equals(key)) {
                itemPosition = i;
                break;
            }
        }

        if (itemPosition > -1) {

            if (alertHandler != null) {
                Bundle extras = new Bundle();
                extras.putInt("ItemPosition", hasHeader ? itemPosition-1 : itemPosition);
                extras.putInt("AlertPosition", position);
                alertHandler.onResult(4, extras, null);

                refreshAlert(itemPosition, position);
            }
        }
    }
}
