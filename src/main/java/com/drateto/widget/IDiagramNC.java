package com.drateto.widget;

/**
 * The display choices of the intraday diagram (DiagramNC).
 */
public interface IDiagramNC {

	/** How the price axis is coloured: by the day's high and low, or up and down from the reference price. */
	enum PriceType {
		PRICE_HIGH_LOW, PRICE_UP_DOWN
	}

	/** Volume bars drawn inside the price area, or in a part of their own below it. */
	enum VolumeType {
		VOLUME_IN, VOLUME_OUT
	}

	/** Odd-lot trading shown in the full diagram, or in a small one beside it. */
	enum OddViewType {
		ODD_FULL, ODD_SMALL
	}
}
