/*
 * Stand-in for DragSortListView (bauerca's drag-sort-listview, not served): a ListView whose rows
 * are moved by dragging one onto another (DropListener) and removed by swiping one sideways past
 * half the width (ConfirmRemoveListener first when set, else RemoveListener), once a
 * DragSortController is set.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {
    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** Asked before a swiped row goes; it calls removeItem to remove it. */
    public interface ConfirmRemoveListener {
        void confirmRemove(int which);
    }

    private DragSortController controller;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private ConfirmRemoveListener confirmRemoveListener;
    private int dragFrom = INVALID_POSITION;
    private float downX;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public void removeItem(int which) {
        if (removeListener != null)
            removeListener.remove(which);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (controller != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
            downX = ev.getX();
        } else if (controller != null && ev.getActionMasked() == MotionEvent.ACTION_UP && dragFrom != INVALID_POSITION) {
            int from = dragFrom, to = pointToPosition((int) ev.getX(), (int) ev.getY());
            dragFrom = INVALID_POSITION;
            if (Math.abs(ev.getX() - downX) > getWidth() / 2f) {
                if (confirmRemoveListener != null)
                    confirmRemoveListener.confirmRemove(from);
                else
                    removeItem(from);
                return true;
            }
            if (to != INVALID_POSITION && to != from && dropListener != null) {
                dropListener.drop(from, to);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
