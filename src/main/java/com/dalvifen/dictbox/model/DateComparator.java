/*
 * Orders resources newest first by comparing their getName stamps with the arguments swapped, then
 * breaks ties with TitleComparator.
 */
package com.dalvifen.dictbox.model;

import java.util.Comparator;

public class DateComparator implements Comparator {
    public int compareByDate(ResourceInfo o1, ResourceInfo o2) {
        // The zero-padded stamps sort as text in time order, so the swap puts later dates first.
        int r = o2.getName().compareTo(o1.getName());
        if (r == 0) {
            return new TitleComparator().compareByTitle(o1, o2);
        }
        return r;
    }

    public int compare(Object o1, Object o2) {
        return compareByDate((ResourceInfo) o1, (ResourceInfo) o2);
    }
}
