/*
 * Orders word items by their word in reverse alphabetical order, since choice2 is compared against
 * choice1; for example "b" sorts before "a". Equal words fall back to the label comparator's title
 * order.
 */
package com.dalvifen.dictbox.model;

import com.dalvifen.dictbox.WordItem2;

import java.util.Comparator;

public class AlphabetComparator  implements Comparator<WordItem2> {
    public AlphabetComparator() {
    }


    public int compareAlphabetically(WordItem2 choice1, WordItem2 choice2) {
        int compare = choice2.getWord().compareTo(choice1.getWord());
        if (compare == 0)
            compare = new LabelComparator().compareByTitle(choice1, choice2);
        return compare;
    }

    @Override
    public int compare(WordItem2 o1, WordItem2 o2) {
        return compareAlphabetically(o1, o2);
    }
}
