/*
 * Stand-in for DragSortListView's DragSortController (not served): set on the list, it turns on
 * dragging and swiping; in this stand-in a drag starts when a row is touched (ON_DOWN).
 */
package com.mobeta.android.dslv;

public class DragSortController {
    public static final int ON_DOWN = 0;
    private int dragInitMode = ON_DOWN;

    public DragSortController(DragSortListView listView) {
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }
}
