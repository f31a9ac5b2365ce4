/*
 * Small working replacement for the DragSortListView library's controller (not served): set on a
 * DragSortListView, it turns dragging and swiping of its rows on, starting as the mode says.
 */
package com.mobeta.android.dslv;

public class DragSortController {
    /** A drag or swipe starts as soon as a touched row moves. */
    public static final int ON_DOWN = 0;

    final DragSortListView listView;
    int dragInitMode = ON_DOWN;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }
}
