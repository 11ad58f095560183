package com.drateto.trade.order;

/**
 * The overseas futures order page NewOrderFrame builds for AppSettings.columnCount (XWide); it is OverseasFuturesOrder with its layout (eo_order_future_v2).
 */
public class OverseasFuturesOrderXWide extends OverseasFuturesOrder {
}
