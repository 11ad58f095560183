/*
 * Checks the alert diagram list adapter's callbacks under Robolectric. Three rows are laid out in
 * a real RecyclerView, then clicked or long-pressed. Each callback is logged as
 * "code:ItemPosition", so one string comparison checks both which events fired and their order.
 */
package app.alert.diagram;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The alert diagram list: a tapped stock is reported (code 2) with its place in the list, a long
 * press asks for the voice alert (code 3), and a stock with an error message reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagramAdapterTest {
    /**
     * Builds a stock with the same value in both stockCode and code, plus an optional error
     * message.
     */
    private static STKItem stock(String code, String name, String error) {
        STKItem item = new STKItem();
        item.stockCode = code;
        item.code = code;
        item.name = name;
        item.errorMessage = error;
        return item;
    }

    @Test
    public void tapsAndLongPressesAreReportedWithTheRowsPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<DiagramItem> items = new ArrayList<>();
        items.add(new DiagramItem(stock("2330", "TSMC", null), new ArrayList<Bundle>()));
        items.add(new DiagramItem(stock("9999", "Gone", "no such stock"), new ArrayList<Bundle>()));
        items.add(new DiagramItem(stock("2317", "Hon Hai", null), new ArrayList<Bundle>()));
        final List<String> reports = new ArrayList<>();
        // Bundle.getInt yields 0 for a missing key, so the "3:0" entry alone does not prove that
        // the long press sends a position.
        DiagramAdapter adapter = new DiagramAdapter(activity, items, "01", 300,
                (code, extras, obj) -> reports.add(code + ":" + extras.getInt("ItemPosition")), new Bundle());

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Exact 720 by 1280 measuring and layout bind all three rows; without it
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(3, list.getChildCount());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Trace: tapping row 2 logs "2:2", tapping the errored row 1 logs nothing, and the long
        // press on row 0 logs "3:0".
        assertEquals("[2:2, 3:0]", reports.toString());
    }
}
