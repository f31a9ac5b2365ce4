package com.google.android.gms.drive.query;

/** Order of a Drive stand-in query's results (see {@link Query}): by title. */
public class SortOrder {
    public static class Builder {
        public Builder addSortAscending(SortableField field) {
            return this;
        }

        public SortOrder build() {
            return new SortOrder();
        }
    }
}
