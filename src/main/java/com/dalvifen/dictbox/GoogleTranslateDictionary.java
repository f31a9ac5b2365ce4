/*
 * Reads an entry's HTML through d(word), parses it with Jsoup and returns one section of it as
 * HTML. Definitions come from the first .gt-cd-mmd element and synonyms from the first .gt-cd-mss
 * element. Each method parses on its own and returns an empty string when d gives null or the
 * section is absent.
 */
package com.dalvifen.dictbox;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GoogleTranslateDictionary extends BaseDictionary {

    public GoogleTranslateDictionary(String filename, boolean isBaseDir) {
        super(filename, isBaseDir);
    }

    public String getDefinitionText(String word) {
        String buff = "";
        String data = d(word);
        if (data != null) {
            Document doc = Jsoup.parse(data);
            // Definitions
            Element div = doc.select(".gt-cd-mmd").first();
            if (div != null) {
                Elements items = div.select(".gt-def-synonym");
                for (Element item : items) {
                    Elements spans = item.select(".gt-cd-cl");
                    int i = 0;
                    // Prefixes a comma to every .gt-cd-cl span after the first, so spans a, b, c
                    // render as "a, b, c".
                    for (Element span : spans) {
                        if (i > 0) {
                            span.html(", " + span.html().trim());
                        }
                        i++;
                    }
                }
                buff += div.toString();
            }

        }

        return buff;
    }

    public String getSynonymText(String word) {
        String buff = "";
        String data = d(word);
        if (data != null) {
            Document doc = Jsoup.parse(data);
            Element div = doc.select(".gt-cd-mss").first();
            if (div != null) {
                Elements items = div.select(".gt-syn-span");
                int length = items.size();
                for (Element item : items) {
                    Elements spans = item.select(".gt-cd-cl");
                    int i = 0;
                    // Same joining as for definitions, but the first span also gets the bold
                    // class.
                    for (Element span : spans) {
                        if (i > 0) {
                            span.html(", " + span.html().trim());
                        }
                        else {
                            span.addClass("bold");
                        }
                        i++;
                    }
                }
                // Unlike definitions, this section is returned only when it holds at least one
                // .gt-syn-span.
                if (length > 0) {
                    buff += div.toString();
                }

            }

        }

        return buff;
    }
}
