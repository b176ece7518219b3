/*
 * Watches the touches that reach a RecyclerView before its rows get them, and reports each
 * completed single tap on a row to a ClickListener with the row's view and adapter position. A
 * GestureDetector decides what counts as a tap. The detector never claims a touch, so scrolling
 * and the rows' own handling still work.
 */
package app.lenshot.main.ui.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a tap on a row of the list into the listener's call with the row's view and position.
 */
public class ItemClickDetector implements RecyclerView.OnItemTouchListener {
    public interface ClickListener {
        void onClick(View view, int position);
    }

    public final RecyclerView recyclerView;
    public final ClickListener listener;
    public final GestureDetector gestureDetector;

    public ItemClickDetector(Context context, RecyclerView recyclerView, ClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        // Only onSingleTapUp returns true, so onTouchEvent reports true when the finger lifts at
        // the end of a tap, and false for scrolls and flings.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // An event goes to the gesture detector only when it lands on a row; a touch between rows
        // or below the last row is ignored.
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false leaves every event to the list and its rows, so the empty onTouchEvent
        // below is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
