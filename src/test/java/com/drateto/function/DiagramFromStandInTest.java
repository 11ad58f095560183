package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drateto.widget.DratetoViewPager;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The chart pages of the stock detail (its second part: RTDiagram, TechniqueDiagram), opened by the
 * program's route with the stand-ins connected as in StockDetailFromStandInTest: the intraday chart
 * draws the points the stand-in computes from the product's ticks (GETNCEX), the technical chart
 * gets the daily bars (GETCHART2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagramFromStandInTest {
    private final StockDetailFromStandInTest standIns = new StockDetailFromStandInTest();

    @Before
    public void setUp() throws Exception {
        standIns.setUp();
    }

    @After
    public void tearDown() {
        standIns.tearDown();
    }

    @Test
    public void theIntradayChartShowsTheStandInTicks() throws Exception {
        RTDiagramFragment chart = page(StockDetailFromStandInTest.openDetail("TXFL5", "03"), RTDiagramFragment.class);
        assertTrue(ContentHost.await(() -> chart.ncData != null));
        // TXFL5's ticks, at their minutes from the 08:45 open
        assertEquals(Arrays.asList(23020.0, 23100.0, 22950.0, 23000.0, 23050.0), chart.ncData.prices);
        assertEquals(Arrays.asList(0, 45, 120, 195, 300), chart.ncData.priceTimes);
        assertTrue(drawsFallingLine(chart.ncView)); // 22950 and 23000 are below yesterday's 23010
    }

    @Test
    public void theIntradayChartOfAListedStockShowsItsStandInTicks() throws Exception {
        RTDiagramFragment chart = page(StockDetailFromStandInTest.openDetail("2330", "01"), RTDiagramFragment.class);
        assertTrue(ContentHost.await(() -> chart.ncData != null));
        // 2330's ticks (asked as AAtrend), at their minutes from the 09:00 open
        assertEquals(Arrays.asList(582.0, 588.0, 590.0, 586.0, 585.0), chart.ncData.prices);
        assertEquals(Arrays.asList(0, 60, 120, 180, 270), chart.ncData.priceTimes);
    }

    @Test
    public void theTechnicalChartShowsTheStandInDailyBars() throws Exception {
        Fragment detail = StockDetailFromStandInTest.openDetail("2330", "01");
        ((DratetoViewPager) detail.getView().findViewById(R.id.viewpager2)).setCurrentItem(1);
        TechniqueDiagramFragment chart = page(detail, TechniqueDiagramFragment.class);
        assertTrue(ContentHost.await(() -> chart.chartView.getChartData() != null));
        // 2330's daily closes, the last one today's deal
        List<Double> closes = chart.chartView.getChartData().values;
        assertEquals(14, closes.size());
        assertEquals(Arrays.asList(569.0, 572.0), closes.subList(0, 2));
        assertEquals(Arrays.asList(580.0, 585.0), closes.subList(12, 14));
    }

    /** Drawn at 600 x 400, the chart has the (green) line of prices below yesterday's close, right of its price labels. */
    private static boolean drawsFallingLine(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int x = 40; x < 600; x++) {
            for (int y = 0; y < 400; y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.green(p) > 200 && Color.red(p) < 80 && Color.blue(p) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The detail's page of that class, once it is added. */
    private static <T extends Fragment> T page(Fragment detail, Class<T> type) throws Exception {
        Object[] found = new Object[1];
        assertTrue(ContentHost.await(() -> {
            for (Fragment f : detail.getChildFragmentManager().getFragments()) {
                found[0] = f.getClass() == type && f.isAdded() ? f : found[0];
            }
            return found[0] != null;
        }));
        return type.cast(found[0]);
    }
}
