/*
 * Returns the first .pos-body section of an entry's HTML from d(word), with a line break inserted
 * after each .runon element; two .runon elements get two <br> tags. The result is empty when d
 * gives null, the section is missing or the section has no .runon.
 */
package com.dalvifen.dictbox;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PosBodyDictionary extends BaseDictionary {

    public PosBodyDictionary(String filename, boolean isBaseDir) {
        super(filename, isBaseDir);
    }

    public String getDefinitionText(String word) {
        String buff = "";
        String data = d(word);
        if (data != null) {
            Document doc = Jsoup.parse(data);
            Element div = doc.select(".pos-body").first();
            if (div != null) {
                Elements spans = div.select(".runon");
                int length = spans.size();
                for (int i = 0; i < spans.size(); i++) {
                    spans.get(i).after("<br>");
                }

                if (length > 0) {
                    buff += div.toString();
                }
            }
        }
        return buff;
    }

}
