/*
 * Dictionary source that ignores null terms and hands lookups to DictionaryRequests' Urban
 * Dictionary search. It supplies one fixed HTML block with an element id and an image placeholder,
 * the same for every dictionary name.
 */
package com.dalvifen.dictbox;

public class UrbanDictProvider extends AbstractDictionary {

    @Override
    public void lookup(String searchTerm, DictionaryListener listener) {
        if (searchTerm != null) {
            DictionaryRequests.getInstance().searchUrbanDictionary(listener, this, searchTerm);
        }
    }

    @Override
    public String getHtmlTemplate(String dictName) {
        return "<div style='text-align:left' id='urbandict-def'> <img style='max-width:95%; max-height:300px'  class='db' /> </div>";
    }

    @Override
    public String getDisplayName() {
        return "Urban Dictionary";
    }

    @Override
    public String getDictName() {
        return "urbandict";
    }
}
