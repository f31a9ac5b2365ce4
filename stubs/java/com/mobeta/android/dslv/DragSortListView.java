/*
 * Small working replacement for the DragSortListView library (not served): a ListView whose rows
 * are moved by touching one and dragging it up or down, and removed by swiping one sideways. A
 * drag ends by telling the DropListener the row's old and new positions; a swipe asks the
 * ConfirmRemoveListener when one is set, else removes the row through removeItem, which tells the
 * RemoveListener. Dragging is on once a DragSortController is set. Only the members the app calls.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface ConfirmRemoveListener {
        void confirmRemove(int which);
    }

    private static final int NONE = 0, DRAG = 1, SWIPE = 2;

    private DragSortController controller;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private ConfirmRemoveListener confirmRemoveListener;
    private final int touchSlop;
    private int gesture = NONE;
    private int touchedPosition = INVALID_POSITION;
    private float downX, downY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFloatViewManager(DragSortController controller) {
        this.controller = controller;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setConfirmRemoveListener(ConfirmRemoveListener listener) {
        confirmRemoveListener = listener;
    }

    /** Removes the row at the position: tells the RemoveListener. */
    public void removeItem(int which) {
        if (removeListener != null)
            removeListener.remove(which);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return track(event) || super.onTouchEvent(event);
    }

    /** Follows a touch on a row; true once it has become a drag or a swipe, which then ends here. */
    private boolean track(MotionEvent event) {
        if (controller == null || controller.dragInitMode != DragSortController.ON_DOWN)
            return false;
        float dx = event.getX() - downX, dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchedPosition = pointToPosition((int) downX, (int) downY);
                gesture = NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (gesture == NONE && touchedPosition != INVALID_POSITION)
                    gesture = Math.abs(dy) > touchSlop ? DRAG : Math.abs(dx) > touchSlop ? SWIPE : NONE;
                return gesture != NONE;
            case MotionEvent.ACTION_UP:
                int done = gesture;
                gesture = NONE;
                if (done == DRAG) {
                    int to = pointToPosition((int) downX, (int) event.getY());
                    if (to == INVALID_POSITION)
                        to = dy < 0 ? 0 : getCount() - 1;
                    if (to != touchedPosition && dropListener != null)
                        dropListener.drop(touchedPosition, to);
                } else if (done == SWIPE && Math.abs(dx) > getWidth() / 3) {
                    if (confirmRemoveListener != null)
                        confirmRemoveListener.confirmRemove(touchedPosition);
                    else
                        removeItem(touchedPosition);
                }
                return done != NONE;
            case MotionEvent.ACTION_CANCEL:
                gesture = NONE;
                return false;
            default:
                return gesture != NONE;
        }
    }
}
