/*
 * Holds one saved word with its meaning, notes, language pair, use count and creation timestamps,
 * and exposes these fields through the WordItem2 accessors. Only @Expose fields take part in Gson
 * output, so the selected and checked flags stay in memory. WordList creates these entries, looks
 * them up through equals, and turns them into change-event payloads with toMap.
 */
package com.dalvifen.dictbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Word entry serialized through the Gson annotations; equality and ordering go by word text, and
 * equality also needs matching source and dest languages.
 */
public class WordItem implements Comparable, WordItem2 {
	@Expose
	@SerializedName("word")
	public String word;
	@Expose
	@SerializedName("creation-date")
	public String creationDate;
	@Expose
	@SerializedName("creation-date-ext")
	public String creationDateExt;
	@Expose
	@SerializedName("meaning")
	public String meaning;
	@Expose
	@SerializedName("source-lang")
	public String sourceLang;
	@Expose
	@SerializedName("dest-lang")
	public String destLang;
	@Expose
	@SerializedName("bing-trans")
	public String bingTrans;
	@Expose
	@SerializedName("count")
	public int count = 1;
	@Expose
	@SerializedName("notes")
	public String notes;
	private boolean selected = false;
	public boolean checked = false;
	/**
	 * Returns null when the text cannot be parsed with the second-precision pattern used for
	 * creationDate.
	 */
	public static Date parseDate(String date) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date d = null;
		try {
			d = dateFormat.parse(date);
		} catch (ParseException e) {
		}
		return d;
	}

	/**
	 * A null word is stored as empty. Both timestamps come from one Date, so creationDateExt is
	 * creationDate plus a millisecond suffix.
	 */
	public WordItem(String word) {
		if (word == null)
			word = "";
		this.word = word;
		Date d = new Date();
		creationDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(d);
		creationDateExt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(d);
	}

	/**
	 * Languages are read through getDefinition and getType, which turn null into empty, so a null
	 * and an empty language compare equal. WordList relies on this when it searches with items
	 * whose languages were never set.
	 */
	@Override
	public boolean equals(Object o) {
		WordItem other = (WordItem) o;
		if (other.word != null && this.word != null) {
			return other.word.equals(this.word) && other.getDefinition().equals(this.getDefinition()) && other.getType().equals(this.getType());
		}
		return false;
	}

	/**
	 * Hashes only the word, which stays consistent with equals because equal items always share a
	 * word.
	 */
	@Override
	public int hashCode() {
		return word.hashCode();
	}

	@Override
	public String getKey() {
		if (word == null)
			return "";
		return word;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override 
	public String getListName() {
		if (meaning == null)
			return "";
		else
			return meaning;
	}

	@Override 
    public String getSource() {
    	if(notes!=null && !notes.equals(""))
    		return notes;
    	return "";
	}

	/**
	 * Notes take precedence over the meaning; with neither, the result is empty.
	 */
	@Override 
    public String getTarget()
    {
		if(notes!=null && notes.length()>0) 
			return notes;
		if(meaning!=null)
			return meaning;
		return "";
		
    }
    /**
     * Returns the creation timestamp, preferring the millisecond one. WordList.removeMatchingWord
     * matches its timestamp argument against this value.
     */
    @Override 
    public String getWord()
    {
    	if(creationDateExt!=null && !creationDateExt.equals(""))
    		return creationDateExt;
    	if(creationDate!=null)
    		return creationDate;
    	return "";
    }
    @Override 
    public String getNote()
    {
		return null;
    	
    }
    @Override 
    public String getDefinition()
    {
    	if(sourceLang==null)
    		return "";
    	return sourceLang;
    }
    @Override 
    public String getType()
    {
    	if(destLang==null)
    		return "";
    	return destLang;
    }
    
    /**
     * isRemembered reads checked, while isBookmarked and isSelected both read selected.
     */
    @Override 
    public boolean isRemembered()
    {
    	return checked;
    }
    
    @Override 
    public boolean isBookmarked()
    {
    	return selected;
    }
    
    @Override
    public void setSelected(boolean value)
    {
    	selected = value;
    }
    @Override
    public boolean isSelected()
    {
    	return selected;
    }
    @Override 
	public int getTimestamp()
	{
		return 1;
	}
	@Override
	public int getCount()
	{
		return count;
	}
  @Override 
	public int getPriority()
  {
  	return 0;
  }
  
	@Override
	public int compareTo(Object another) {
		return compareWord((WordItem)another);
	}
	
    /**
     * Case-sensitive order by String.compareTo, so "Zebra" sorts before "apple" because uppercase
     * letters have lower code points. If either word is null the result is -1 whichever side it is
     * on.
     */
    public int compareWord(WordItem another)
    {
    	int result = -1;
    	if(this.word!=null && another.word!=null)
    	{
    		result = this.word.compareTo(another.word);
    	}
    	
    	return result;
    }	
    
    @Override
    public String toString()
    {
    	return "(word: " + word + " | date: " + creationDate + ")";
    }
    
    /**
     * Example: notes "a\nb" become "\ta<br/>b". The getSource check guarantees notes is non-null
     * and non-empty here.
     */
    public String formatNotes()
{
    	if(getSource().equals(""))
    		return "";
    	return "\t" + notes.replace("\n","<br/>");
}   
    
    /**
     * Keys follow the serialized names. Notes appear only when non-empty, and only the
     * second-precision date is included.
     */
    public Map toMap () {
    	Map map = new HashMap();
    	map.put("word",word);
    	map.put("count",count);
    	map.put("creation-date",creationDate);
    	if(notes!=null && notes.length()>0)
	    	map.put("notes",notes);
    	return map;
    }
}
