package app.seldarex.page;

import android.content.Context;

import app.seldarex.data.SeldaRexDataProvider;

import com.drateto.variable.object.trade.SeldaRexMarket;

/** The speed-order list editor's page of overseas futures. */
public class OverseasFuturesPage extends SeldaRexPage {
    public OverseasFuturesPage(Context context, SeldaRexDataProvider.Data data, SeldaRexMarket market) {
        super(context, data, market);
    }
}
