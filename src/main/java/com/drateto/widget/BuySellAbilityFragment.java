package com.drateto.widget;

/** The sizes of the buy/sell ability panel's volume ticks: their text and the gap between two texts. */
public final class BuySellAbilityFragment {
    public static final int PANEL_VOL_TICK_TEXT_SIZE = R.dimen.panel_vol_tick_text_size;
    public static final int PANEL_VOL_TICK_TEXT_GAP_WIDTH = R.dimen.panel_vol_tick_text_gap_width;

    private BuySellAbilityFragment() {
    }
}
