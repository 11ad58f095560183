package drag;

import android.view.View;

/**
 * Carries a view being dragged from its source (a DragHandler) to where it is dropped.
 */
public interface Dragger {
	/** Starts dragging view out of source; info travels with it, action says what the drop does. */
	void startDrag(View view, DragHandler source, Object info, int action);
}
