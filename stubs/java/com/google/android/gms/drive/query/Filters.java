package com.google.android.gms.drive.query;

/** Filters of the Drive stand-in's queries (see {@link Query}). */
public class Filters {
    public static Filter eq(SearchableField field, String value) {
        return metadata -> value.equals(field.valueOf(metadata));
    }
}
