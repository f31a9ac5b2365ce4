/*
 * A Wikipedia dictionary for one language: lookup passes words to
 * DictionaryRequests.searchWikipedia, and both names derive from the language code, or are null
 * without one.
 */
package com.dalvifen.dictbox;

public class WikipediaDictionary extends  AbstractDictionary {

    public String wikiLanguageCode; 

    public WikipediaDictionary(String wikiLanguageCode, String dictName, String displayName){
      this.wikiLanguageCode=wikiLanguageCode;
    }

    @Override
    public void lookup(String word, DictionaryListener listener) {
        // A null word is dropped and the listener is never called.
        if(word!=null){
            DictionaryRequests.getInstance().searchWikipedia(listener, this, word);
        }
    }

    @Override
    public String getDefinitionTemplate(String word) {
        String template = "<div style='text-align:left' id='__DICTID__-def'> <img style='max-width:95%; max-height:300px'  class='db' /> </div>";
        // The dictionary name becomes the element id, so code fr gives wikipedia_fr-def.
        template = template.replace("__DICTID__", this.getDictName());
        return template;
    }
    
    @Override
    public String getDisplayName() {
        if(this.wikiLanguageCode==null) return null;
        // Code fr gives Wikipedia (FR).
        return "Wikipedia ("+this.wikiLanguageCode.toUpperCase()+")";
   }

   @Override
   public String getDictName() {
        if(this.wikiLanguageCode==null) return null;
       return "wikipedia_"+ this.wikiLanguageCode;
   } 
}
