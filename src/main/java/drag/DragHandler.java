package drag;

import android.view.View;

/**
 * A view that takes part in a drag: told where the dragged view was dropped and whether the drop
 * took.
 */
public interface DragHandler {
	void onDrop(View dropTarget, boolean success);
}
