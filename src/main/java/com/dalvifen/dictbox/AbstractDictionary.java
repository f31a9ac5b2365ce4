/*
 * Base for dictionaries that users can edit and that answer a query through a DictionaryListener.
 * Both listener methods receive the dictionary and the query, and onResultFound also carries a
 * result object and a more flag. Suggestions default to an empty list and summaries to null.
 */
package com.dalvifen.dictbox;

import com.googlecode.toolkits.stardict.Location;

import java.util.ArrayList;

public abstract class AbstractDictionary extends BaseDictionary {
       @Override
       public boolean isUserEditable() {
        return true;
    }
    @Override
    public void clearCache() {

    }
    abstract public void lookup(final String query,
                                DictionaryListener listener);
    public interface DictionaryListener {
        void onResultFound(AbstractDictionary dict, String query, Object result, boolean more);
        void onSearchDone(AbstractDictionary dict, String query);
    }

    @Override
    public ArrayList  suggest(String key){

        return new ArrayList();

    }
    @Override
    public String getSummary(int resNumber, Location structuredReference){
        return null;
    }
    /** The HTML that the lookup's answer fills in. */
    @Override
    public String f(String word) {
        return getDefinitionTemplate(word);
    }

    public String getDefinitionTemplate(String word) {
        return getHtmlTemplate(word);
    }

    public String getHtmlTemplate(String word) {
        return super.f(word);
    }
@Override
abstract public String getDictName();

}
