/*
 * Sets up an ItemTouchHelper so that only the grid-card rows of SectionedCardAdapter can be
 * dragged, and only up or down. Each move is passed to an ItemMoveListener, which reorders the
 * data. Long-press dragging is off, so a drag starts only when code calls startDrag on the helper.
 * The swipe directions are zero, so rows cannot be swiped with these flags.
 */
package app.cardlist;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private ItemMoveListener listener;

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    public ItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView
                                                      .ViewHolder viewHolder, int i) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                        @NonNull RecyclerView
                                                .ViewHolder viewHolder) {
        // Any other holder type, such as a footer, section or highlight row, gets no movement
        // flags and cannot be dragged.
        if (viewHolder instanceof SectionedCardAdapter.GridCardViewHolder) {
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
        return 0;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder
                                    viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades the row as it slides sideways: on a list 1000 pixels wide, a dX of -250 gives
            // alpha 0.75. Alpha changes only in swipe state, and the default drawing then moves
            // the row.
            final float alpha = 1 - Math.abs(dX) / recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                                 @NonNull RecyclerView.ViewHolder viewHolder,
                                 @NonNull RecyclerView.ViewHolder target) {

        // Reports the adapter positions of both rows. True is returned whatever the listener did
        // with the move.
        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition(),
                viewHolder, target);
        return true;
    }

    public interface ItemMoveListener {
        void onItemMoved(int fromPos, int targetPos, RecyclerView.ViewHolder viewHolder,
                         RecyclerView.ViewHolder targetViewHolder);
        void onItemSwiped(int pos);
    }

}
