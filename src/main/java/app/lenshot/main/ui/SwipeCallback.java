/*
 * Lets ItemTouchHelper swipe rows in the directions given at construction but never drag them,
 * because onMove always refuses; onSwiped queues DeleteItemTask with the swiped record and its
 * position.
 */
package app.lenshot.main.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.tallelia.lenshot.MyActivity;

/**
 * Rows are not moved; a swipe deletes the row's scan.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final MyActivity activity;

    public SwipeCallback(MyActivity activity, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.activity = activity;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read from the adapter when the swipe happens; the same index picks the
        // record and is passed on to the task.
        int position = viewHolder.getAdapterPosition();
        activity.new DeleteItemTask(activity.adapter.items.get(position), position).execute();
    }
}
