package request;

import android.content.Context;

import app.net.ConnectionListener;

/** The news home's start data (GetInitData) for the portfolio's stock ids, comma separated. */
public class StockIdsRequest extends NewsRequest {
    public StockIdsRequest(Context context) {
        super(context);
    }

    public int request(String stockIds, ConnectionListener listener) {
        return get("GetInitData?stkids=" + (stockIds == null ? "" : stockIds), listener);
    }
}
