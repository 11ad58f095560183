package com.drateto.trade.order;

/**
 * The option order page NewOrderFrame builds for AppSettings.columnCount (Wide); it is OptionOrderPage with its layout (fo_order_option_v4).
 */
public class OptionsOrderWide extends OptionOrderPage {
}
