/*
 * Adds nothing to SeldaRexPage: the constructor passes the context, list data and market straight
 * to the parent.
 */
package app.seldarex.page;

import android.content.Context;

import app.seldarex.data.SeldaRexDataProvider;

import com.drateto.variable.object.trade.SeldaRexMarket;

/** The speed-order list editor's page of stocks. */
public class StockSeldaRexPage extends SeldaRexPage {
    public StockSeldaRexPage(Context context, SeldaRexDataProvider.Data data, SeldaRexMarket market) {
        super(context, data, market);
    }
}
