/*
 * Adapts ItemTouchHelper gestures on a RecyclerView into DragListener calls. Drags start on long
 * press. Each move reports the from and to adapter positions, and releasing a row restores its
 * alpha and reports onDragCleared. Drag directions come from the constructor flags, or LEFT|RIGHT
 * in the three-argument form, and can be limited to view types listed in allowedTypes. Swipe flags
 * passed to makeMovementFlags are zero.
 */
package app.vallavio;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class FuncDragCallback extends ItemTouchHelper.Callback{

    public interface DragListener{
        void onItemMoved(int fromPosition, int toPosition);
        void onItemSwiped(int adapterPosition);
        void onDragCleared();
    }

    private DragListener listener;
    private int dragFlags;
    private boolean restrictToTypes = false;
    private int[] allowedTypes;
    public FuncDragCallback(int flags, DragListener listener) {
        dragFlags = flags;
        this.listener = listener;
    }
    public FuncDragCallback(int flags, DragListener listener, boolean restrictToTypes, int[] allowedTypes) {
        dragFlags = flags;
        this.listener = listener;
        this.restrictToTypes = restrictToTypes;
        this.allowedTypes = allowedTypes;
    }

    public FuncDragCallback(DragListener listener, boolean restrictToTypes, int[] allowedTypes) {
        dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        this.listener = listener;
        this.restrictToTypes = restrictToTypes;
        this.allowedTypes = allowedTypes;
    }


    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the 0.7 alpha that onSelectedChanged applies when a drag starts.
        viewHolder.itemView.setAlpha(1.0f);

        if(listener != null){
            listener.onDragCleared();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int applyFlag = dragFlags;
        // When restricting, a holder whose view type is not in allowedTypes gets no drag flags and
        // cannot be dragged; e.g. allowedTypes {1} with a type-0 holder yields 0. With
        // restrictToTypes set but allowedTypes null, every holder gets dragFlags.
        if(restrictToTypes && allowedTypes != null){
            applyFlag = 0;
            int typeToCheck = viewHolder.getItemViewType();
            for(int type: allowedTypes){
                applyFlag = (type == typeToCheck) ? dragFlags: applyFlag;
                // Stops at the first matching type. If dragFlags is itself zero, the loop runs to
                // the end with the same result.
                if(applyFlag != 0){
                    break;
                }
            }
        }
        return makeMovementFlags(applyFlag, 0);
    }
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if(listener != null){
            // Returning true tells ItemTouchHelper the move took effect, so it keeps calling
            // onMove as the row passes further targets.
            listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only a drag dims the row; swipe and idle states leave alpha unchanged.
        if(actionState == ItemTouchHelper.ACTION_STATE_DRAG){
            viewHolder.itemView.setAlpha(0.7f);
        }
    }
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }
}
