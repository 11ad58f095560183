package com.drateto.trade.order;

/**
 * The futures order page NewOrderFrame builds for AppSettings.columnCount (Compact); it is the futures page ThemeSettings with its layout (fo_order_future_v4).
 */
public class FuturesOrderCompact extends ThemeSettings {
}
