/*
 * Orders resources by description using the default-locale Collator, so the order follows language
 * rules, not raw character codes.
 */
package com.dalvifen.dictbox.model;

import java.text.Collator;
import java.util.Comparator;

public class TitleComparator implements Comparator {
    public int compareByTitle(ResourceInfo o1, ResourceInfo o2) {
        return Collator.getInstance().compare(o1.getDescription(), o2.getDescription());
    }

    public int compare(Object o1, Object o2) {
        return compareByTitle((ResourceInfo) o1, (ResourceInfo) o2);
    }
}
