package com.google.android.gms.drive.query;

/** The metadata a Drive stand-in query can sort on (see {@link SortOrder}). */
public final class SortableField {
    public static final SortableField TITLE = new SortableField();

    private SortableField() {
    }
}
