package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

/** A condition of a Drive stand-in query (see {@link Query}). */
public interface Filter {
    boolean matches(Metadata metadata);
}
