package com.dalvifen.dictbox.model;

import com.dalvifen.dictbox.WordItem2;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders WordItem2 values by key using the default-locale collator.
 */
public class LabelComparator implements Comparator {
    public int compareByTitle(WordItem2 o1, WordItem2 o2) {
        Collator usCollator = Collator.getInstance();
        // Any null item or key sorts before entries with a key; such entries compare as equal
        // to each other.
        if (o1 == null || o2 == null || o1.getKey() == null || o2.getKey() == null) {
            boolean n1 = o1 == null || o1.getKey() == null;
            boolean n2 = o2 == null || o2.getKey() == null;
            return n1 == n2 ? 0 : (n1 ? -1 : 1);
        }
        return usCollator.compare(o1.getKey(), o2.getKey());
    }

    public int compare(Object o1, Object o2) {
        return compareByTitle((WordItem2) o1, (WordItem2) o2);
    }
}
