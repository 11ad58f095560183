package com.drateto.function;

import android.os.Bundle;

/**
 * The odd-lot page of the stock detail frame (function OddLot): the five best prices of the stock's
 * odd-lot series, which the frame merges into the stock it hands its pages.
 */
public class OddLotFrame extends BestFiveFrame {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            getArguments().putBoolean("IsOddLotView", true);
        }
        super.onCreate(savedInstanceState);
    }
}
