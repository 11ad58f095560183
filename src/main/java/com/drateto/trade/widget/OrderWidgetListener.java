package com.drateto.trade.widget;

/**
 * What the order page's input widgets (StockEditText, the price and volume steppers) hand on to
 * the page that holds them. Each page takes the events it has controls for.
 */
public interface OrderWidgetListener {

	/** A stock code was entered in the code field. */
	default void queryStock(String stockId) {
	}

	/** The order was confirmed. */
	default void onConfirm() {
	}

	/** The price input was confirmed; with triggerAction the page checks it now. */
	default void onConfirmInput(boolean triggerAction) {
	}

	/** The price stepper went one tick up. */
	default void onIncrement() {
	}

	/** The price stepper went one tick down. */
	default void onDecrement() {
	}

	/** The volume stepper went one unit up. */
	default void onVolumeAdd() {
	}

	/** The volume stepper went one unit down. */
	default void onVolumeDec() {
	}
}
