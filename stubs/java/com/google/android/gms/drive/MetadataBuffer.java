package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

/** Result items of a Drive stand-in query (see {@link Drive}). */
public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }
}
