/*
 * Builds example-sentence HTML for a word. Candidates come from super.j(word, true), and each kept
 * sentence takes its text from super.f. The results are stacked as list items, six at most.
 */
package com.dalvifen.dictbox;

import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SentenceDictionary extends BaseDictionary {
    public SentenceDictionary(String filename, boolean isBaseDir) {
        super(filename, isBaseDir);
    }

    private String wrapSentence(String content) {
        // Falls back to "en" when C is null; the value goes into the lang attribute.
        String lang = C == null ? "en" : C;
        String div = "<div class='sents'><div class='sent' lang='%s'>\u2022&nbsp; %s<input class='b-sspk'/></div></div>";
        return String.format(div, lang, content);
    }

    public String highlightListItems(String content) {
        Document doc = Jsoup.parse(content);
        Elements items = doc.select("li");
        for (Element item : items) {
            // Overwrites any existing style on every li. The body's inner HTML is returned because
            // Jsoup.parse wraps its input in html and body.
            item.attr("style", "color:#006400");
        }
        return doc.body().html();
    }

    @Override
    public String f(String word) {
        String result = "";
        int c = 0;

        List sentences = super.j(word, true);

        for (String sentence : (List<String>) sentences) {
            // 1. Check if sentence contains a whole word
            String pattern = String.format(".*\\b%s\\b.*", Pattern.quote(word.toLowerCase()));

            try {
                if (!sentence.toLowerCase().matches(pattern) && !sentence.equalsIgnoreCase(word)) {
                    continue;
                }

                // 2. Get definition
                String definition = super.f(sentence);
                if (definition == null) {
                    continue;
                }

                String item = "<ul><li>%s %s </li></ul>";

                definition = highlightListItems(definition);
                item = String.format(item, wrapSentence(sentence), definition);
                result += item;

                if (++c >= 6) {
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Returns null, not an empty string, when no sentence qualified.
        return result.length() == 0 ? null : result;
    }
}
