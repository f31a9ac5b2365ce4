/*
 * Runs on the main thread after a background lookup and puts the found words into MainActivity's
 * list with a "translate online" entry for the query appended. It acts only if the search box
 * still holds the same query.
 */
package com.dalvifen.dictbox;

import com.dalvifen.dictboxar.R;

import java.util.List;

class ResultRunnable implements Runnable {
    final LookupRunnable lookup;
    final List items;

    ResultRunnable(LookupRunnable __lookup, List _items) {
        lookup = __lookup;
        items = _items;

    }

    @Override
    public void run() {
        if (lookup.activity.searchInput == null) return;
        // Case and surrounding spaces are ignored, so a result for "Cat " still applies to "cat",
        // while results for an older query are dropped.
        if (lookup.query.trim().equalsIgnoreCase(lookup.activity.searchInput.getText().toString().trim())) {
            if (items.size() > 0) {
                WordItem3 item = new WordItem3(lookup.query, null);
                item.hint = lookup.activity.getString(R.string.translate_online);
                item.selected = true;
                item.subtitle = lookup.activity.buildTranslateUrl(lookup.query);


                lookup.activity.dictionaries = (List<WordItem3>) items;
                lookup.activity.dictionaries.add(item);
                lookup.activity.showDictAdapter();
            } else {
                // With no matches, an existing status row is kept and history is refreshed only if
                // that row is selected with weight 4. Without such a row, the list becomes just
                // the online entry and history is refreshed.
                int index = lookup.activity.findStatusIndex();

                if (index >= 0) {
                    if (index >= 0 && index < lookup.activity.dictionaries.size()) {
                        WordItem3 item = (WordItem3) lookup.activity.dictionaries.get(index);
                        if (item.selected && item.weight == 4) {
                            lookup.activity.updateNavigationButtons(lookup.activity.currentIndex);
                        }
                    }
                } else {

                    WordItem3 item = new WordItem3(lookup.query, null);
                    item.hint = lookup.activity.getString(R.string.translate_online);
                    item.selected = true;
                    item.subtitle = lookup.activity.buildTranslateUrl(lookup.query);


                    lookup.activity.dictionaries = (List<WordItem3>) items;
                    lookup.activity.dictionaries.add(item);
                    lookup.activity.showDictAdapter();
                    lookup.activity.updateNavigationButtons(lookup.activity.currentIndex);
                }

            }
        }
    }
}
