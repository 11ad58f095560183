package oddlot;

import order.OrderEventListener;

/**
 * Hears the odd-lot order events; the login adapter hands it to the host (LoginBridge.attachListener).
 */
public interface OddLotListener extends OrderEventListener {
}
