/*
 * Orders word items by count, highest first: with counts 5 and 3, choice2 minus choice1 gives 3 -
 * 5 = -2, so the item with 5 comes first. Equal counts fall back to title order.
 */
package com.dalvifen.dictbox.model;

import com.dalvifen.dictbox.WordItem2;

import java.util.Comparator;

public class FrequencyComparator implements Comparator<WordItem2> {
    public FrequencyComparator() {
    }

    public int compareByFrequency(WordItem2 choice1, WordItem2 choice2) {
        int compare = choice2.getCount() - choice1.getCount();
        if (compare == 0)
            compare = new LabelComparator().compareByTitle(choice1, choice2);
        return compare;
    }

    @Override
    public int compare(WordItem2 o1, WordItem2 o2) {
        return compareByFrequency(o1, o2);
    }
}
