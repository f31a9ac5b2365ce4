/*
 * Keeps one named, ordered list of WordItems, saves it as JSON, and announces changes made through
 * its logging and index-based removal paths on EventBus. The logging methods first drop the
 * earliest entry with the same word through applyWordUpdate, then append a fresh entry, so a
 * repeated word moves to the end with its updated count. Each add or remove becomes an action map.
 * While beginGroup has opened a group, grouped actions wait in pendingGroupActions until endGroup
 * posts them together as one NOTIF_WORD_LIST_CHANGED event. The instance monitor guards words,
 * groupLock guards the group state, lock orders saves, and dateFormat guards both formatters.
 */
package com.dalvifen.dictbox;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalvifen.dictbox.model.DictItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

public class WordList  {
	/**
	 * Entries are appended, so index 0 holds the oldest one; guarded by this instance's monitor.
	 */
	@Expose
	@SerializedName("list")
	public List<WordItem> words = new ArrayList();
	/**
	 * Set by the three logging methods and by removeAtWithAction; cleared by save just before
	 * writing.
	 */
	public boolean dirty;
	@Expose
	@SerializedName("name")
	public String name = "";
	@Expose
	@SerializedName("file-name")
	public String fileName = "";
	/**
	 * String literals are interned, so every WordList shares this monitor and saves of different
	 * lists run one at a time; the same holds for groupLock.
	 */
	String lock = "lock";
	String groupLock = "lock_group_action_list";
	/**
	 * Nesting depth of open groups. While it is above zero, actions marked grouped are queued
	 * rather than posted.
	 */
	public int groupDepth;
	public List pendingGroupActions = new ArrayList();
	/**
	 * SimpleDateFormat is not thread-safe, so both formatters are used only inside a block
	 * synchronized on dateFormat.
	 */
	SimpleDateFormat dateFormat = null;
	SimpleDateFormat dateTimeFormat = null;

	public WordList() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

	}

	/**
	 * Writes when dirty, or always when requireDirty is true. The file is the storage directory
	 * plus "/" + fileName + ".json", holding the keys name, file-name and list. Any exception is
	 * logged and not rethrown.
	 */
	public void save(boolean requireDirty) {
		synchronized (lock) {
			if (dirty || requireDirty == true) {
				dirty = false;
				try {
					String saveDirs = WordListManager.getStoragePath("");
					new File(saveDirs).mkdirs();
					Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
					String fileSavePath = saveDirs + "/" + fileName
							+ ".json";
					Map mapWSave = new HashMap();
					
					// The map is filled and serialized under the instance lock.
					String strContent;
					synchronized (this) {
						mapWSave.put("name", name);
						mapWSave.put("file-name", fileName);
						mapWSave.put("list", words);
						strContent = gson.toJson(mapWSave);
					}
					Log.d("WordList","saveWithForcing:path-"+fileSavePath);
					// The disk write runs after the instance monitor is released, so other threads
					// can edit the list while the file is being written.
					FileUtils.writeStringToFile(new File(fileSavePath),
							strContent);
					Log.d("text", "save_word_success");
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("text", "save_word_fail");
				}
			}
		}
	}

	public int size() {
		return words.size();
	}

	/**
	 * Returns the first entry whose key matches, or null; with matchCase false, "Apple" also finds
	 * "apple".
	 */
	WordItem findItem(String word, boolean matchCase) {
		int i;
		synchronized (this) {
			i = indexOfWord(word, matchCase);
			if (i > -1)
				return words.get(i);
			else
				return null;
		}

	}

	/**
	 * Lookup goes through WordItem.equals with no languages set, so only entries whose languages
	 * are null or empty match. A match is replaced at the end with its count one higher: an entry
	 * at count 3 comes back at 4. No event is posted and dirty is left unchanged.
	 */
	public synchronized void addWordWithNotes(String word, String notes) {
		if (word.length() < 1)
			return;
		WordItem item = new WordItem(word);
		item.notes = notes;
		int i = words.indexOf(item);
		int count = 1;
		if (i >= 0) {
			WordItem Other = words.get(i);
			count = Other.count + 1;
			words.remove(i);
		}
		item.count = count;
		words.add(item);
	}

	/**
	 * Returns false for an empty word, or when a matching entry exists and neither bForce nor
	 * bKeepNotes is set, which leaves the list untouched. Otherwise the new item replaces the
	 * match at the end with count + 1. bKeepNotes also stores meaning in bingTrans. No event is
	 * posted and dirty is not set.
	 */
	public synchronized boolean addOrUpdateWord(String word, String meaning,
			String notes, String sourceLang, String destLang, boolean bForce,
			boolean bKeepNotes) {
		if (word.length() < 1)
			return false;
		WordItem item = new WordItem(word);
		item.meaning = meaning;
		item.notes = notes;
		if (bKeepNotes)
			item.bingTrans = meaning;
		item.sourceLang = sourceLang;
		item.destLang = destLang;

		int i = words.indexOf(item);
		int count = 1;
		if (i >= 0) {
			WordItem Other = words.get(i);
			count = Other.count + 1;
			if (bForce) {
				words.remove(i);
				item.count = count;
				words.add(item);
				return true;
			}

			// keep the notes of the existing record
			if (bKeepNotes) {
				// The passed notes are replaced only when the old entry has non-empty notes.
				if (Other.getSource().length() > 0) {
					item.notes = Other.notes;
				}
				// Update count and return
				words.remove(i);
				item.count = count;
				words.add(item);
				return true;
			}
			return false;
		}
		item.count = 1;
		words.add(item);
		return true;

	}

	/**
	 * A new entry keeps the default count of 1.
	 */
	public synchronized void addIfAbsent(String word) {
		if (word.length() < 1)
			return;
		WordItem item = new WordItem(word);
		int i = words.indexOf(item);
		if (i >= 0) {
			return;
		}
		words.add(item);
	}

	/**
	 * Synchronized, like the other add methods.
	 */
	public synchronized void incrementWord(String word) {
		// Same replace-and-move-to-end as addWordWithNotes, without notes; an absent word starts
		// at 1.
		if (word.length() < 1)
			return;
		WordItem item = new WordItem(word);

		int i = words.indexOf(item);
		int c = 1;
		if (i >= 0) {
			WordItem Other = words.get(i);
			c = Other.count + 1;

			words.remove(i);
		}
		item.count = c;
		words.add(item);

	}

	/**
	 * No increment and an empty info map, so the count comes from the existing entry, as traced in
	 * logWordAction.
	 */
	public void recordWord(String word) {
		logWordAction(word, null, false, false, new HashMap(), new HashMap());
	}

	/**
	 * @param word
	 *            word to add
	 * 
	 * @param date
	 *            creation date of the word, the current time if null
	 * 
	 * @param updateAndIncrement
	 *            true to increment the counter, false to take the count from
	 *            info
	 * 
	 * @param grouped
	 *            true if the action may be queued while a group is open
	 * @param info
	 * @param extras
	 */
	public void logWordAction(String word, Date date,
			boolean updateAndIncrement, boolean grouped, Map info, Map extras)
	{
		if (word == null) {
			return;
		}
		if (word.length() <= 0) {
			return;
		}

		if (date == null) {
			date = new Date();
		}

		String sdate;
		String strExtDate;
		synchronized (dateFormat) {
			sdate = dateFormat.format(date);
			strExtDate = dateTimeFormat.format(date);
		}
		WordItem itemFind = findItem(word, true);
		// Trace: an existing count of 2 gives 3, then 4 if updateAndIncrement is set. A stored 0
		// becomes 1 and is then bumped to 2. With no existing entry, no increment and no info
		// count, count stays 0: the map then gets no count key and the item is stored with 1.
		int count = 0;
		if (itemFind != null) {
			count = itemFind.count + 1;
			if (count == 1) {
				count = count + 1;
			}
		}

		if (updateAndIncrement)
			count = count + 1;
		else {
			// When not incrementing, a count in info overrides the computed one.
			if (info.get("count") != null)
				count = AppUtils.toInt(info.get("count"));
		}
		String notesTranslated = "";
		if (info.get("notes") != null)
			notesTranslated = (String) info.get("notes");

		// Removes the earliest entry with exactly this word and posts or queues a grouped remove
		// action. That call writes the removed item's fields and the remove action keys into
		// extras itself, so the copy made below also carries them; word-info and word_action are
		// then overwritten.
		applyWordUpdate(word, extras);

		Map map = null;
		if (count > 0) {
			map = new HashMap();
			map.put("word", word);
			map.put(AppConstants.SORT_KEY_CREATION_DATE, sdate);
			map.put("count", count);
		} else {
			map = new HashMap();
			map.put("word", word);
			map.put(AppConstants.SORT_KEY_CREATION_DATE, sdate);
		}
		// Entries in info overwrite the word, date and count keys here.
		map.putAll(info);
		WordItem item = new WordItem(word);
		item.creationDate = sdate;
		item.creationDateExt = strExtDate;
		item.count = count > 0 ? count : 1;
		item.notes = notesTranslated;
		synchronized (this) {
			Log.d("text", "mWordCount:" + item.getKey() + "-" + item.getCount());
			words.add(item);
		}
		this.dirty = true;
		
		Map mapGroup = new HashMap();
		mapGroup.putAll(extras);
		mapGroup.put("word-info", map);
		mapGroup.put("word_action", AppConstants.ACTION_ADD);
		// Posts at once when no group is open or the action is not groupable; otherwise the action
		// waits for endGroup.
		if (this.groupDepth == 0 || !grouped) {
			DictItem item2 = new DictItem(AppConstants.NOTIF_WORD_LIST_CHANGED);
			List tmpArray = new ArrayList();
			tmpArray.add(mapGroup);
			Map mapExtra = new HashMap();
			mapExtra.put("word-actions", tmpArray);
			item2.extras = (Map) mapExtra;
			item2.listEntry = this;
			EventBus.getDefault().post(item2);
		} else {
			synchronized (this.groupLock) {
				this.pendingGroupActions.add(mapGroup);
			}
		}

		// drop the oldest entry once the list grows past 40000 words
		boolean bLimit = false;
		synchronized (this) {
			if (words.size() > 40000) {
				bLimit = true;
			}
		}
		// Only one entry is removed per call.
		if (bLimit) {
			removeAtWithAction(0, null, grouped);
		}

	}

	/**
	 * Follows logWordAction step for step, but also sets meaning on the new entry; a change to one
	 * usually belongs in the other.
	 */
	public void logWordActionWithMeaning(String word, String meaning,
			Date date, boolean updateAndIncrement, boolean grouped, Map info,
			Map extras)
	{
		if (word == null) {
			return;
		}
		if (word.length() <= 0) {
			return;
		}

		if (date == null) {
			date = new Date();
		}

		String sdate;
		String strExtDate;
		synchronized (dateFormat) {
			sdate = dateFormat.format(date);
			strExtDate = dateTimeFormat.format(date);
		}
		WordItem itemFind = findItem(word, true);
		int count = 0;
		if (itemFind != null) {
			count = itemFind.count + 1;
			if (count == 1) {
				count = count + 1;
			}
		}

		if (updateAndIncrement)
			count = count + 1;
		else {
			if (info.get("count") != null)
				count = AppUtils.toInt(info.get("count"));
		}
		String notesTranslated = "";
		if (info.get("notes") != null)
			notesTranslated = (String) info.get("notes");

		applyWordUpdate(word, extras);

		Map map = null;
		if (count > 0) {
			map = new HashMap();
			map.put("word", word);
			map.put(AppConstants.SORT_KEY_CREATION_DATE, sdate);
			map.put("count", count);
		} else {
			map = new HashMap();
			map.put("word", word);
			map.put(AppConstants.SORT_KEY_CREATION_DATE, sdate);
		}
		map.putAll(info);
		WordItem item = new WordItem(word);
		item.meaning = meaning;
		item.creationDate = sdate;
		item.creationDateExt = strExtDate;
		item.count = count > 0 ? count : 1;
		item.notes = notesTranslated;
		synchronized (this) {
			Log.d("text", "mWordCount:" + item.getKey() + "-" + item.getCount());
			words.add(item);
		}
		this.dirty = true;
		
		Map mapGroup = new HashMap();
		mapGroup.putAll(extras);
		mapGroup.put("word-info", map);
		mapGroup.put("word_action", AppConstants.ACTION_ADD);
		if (this.groupDepth == 0 || !grouped) {
			DictItem item2 = new DictItem(AppConstants.NOTIF_WORD_LIST_CHANGED);
			List tmpArray = new ArrayList();
			tmpArray.add(mapGroup);
			Map mapExtra = new HashMap();
			mapExtra.put("word-actions", tmpArray);
			item2.extras = (Map) mapExtra;
			item2.listEntry = this;
			EventBus.getDefault().post(item2);
		} else {
			synchronized (this.groupLock) {
				this.pendingGroupActions.add(mapGroup);
			}
		}

		// drop the oldest entry once the list grows past 40000 words
		boolean bLimit = false;
		synchronized (this) {
			if (words.size() > 40000) {
				bLimit = true;
			}
		}
		if (bLimit) {
			removeAtWithAction(0, null, grouped);
		}

	}

	/**
	 * No increment and empty info, so the count is the existing entry's count plus one, as in
	 * logWordActionWithMeaning.
	 */
	public void logWordMeaning(String word, String meaning, boolean grouped) {
		logWordActionWithMeaning(word, meaning, null, false, grouped,
				new HashMap(), new HashMap());
	}

	/**
	 * Works like logWordAction but posts no add event and applies no size limit; applyWordUpdate
	 * still posts or queues the removal of a replaced entry. The count is not bumped: an existing
	 * 5 stays 5, or becomes 6 with updateAndIncrement. With no entry and no increment the item is
	 * stored with 0.
	 */
	public void addWordSilently(String word, Date date,
			boolean updateAndIncrement, boolean grouped, Map info, Map extras)
	{
		if (word == null) {
			return;
		}
		if (word.length() <= 0) {
			return;
		}

		if (date == null) {
			date = new Date();
		}

		String sdate;
		String strExtDate;
		synchronized (dateFormat) {
			sdate = dateFormat.format(date);
			strExtDate = dateTimeFormat.format(date);
		}
		WordItem itemFind = findItem(word, true);
		int count = 0;
		if (itemFind != null) {
			count = itemFind.count;
		}

		if (updateAndIncrement)
			count = count + 1;
		else {
			if (info.get("count") != null)
				count = AppUtils.toInt(info.get("count"));
		}
		String notesTranslated = "";
		if (info.get("notes") != null)
			notesTranslated = (String) info.get("notes");

		applyWordUpdate(word, extras);

		WordItem item = new WordItem(word);
		item.creationDate = sdate;
		item.creationDateExt = strExtDate;
		item.count = count;
		item.notes = notesTranslated;
		synchronized (this) {
			words.add(item);
		}
		this.dirty = true;
	}

	/**
	 * Each call must be paired with endGroup.
	 */
	public void beginGroup() {

		synchronized (this.groupLock) {
			groupDepth++;
		}
	}

	/**
	 * Matches only entries with null or empty languages, and reads the list without taking the
	 * monitor.
	 */
	public boolean containsWord(String word) {
		WordItem item = new WordItem(word);
		return words.contains(item);
	}

	/**
	 * Needs the word and both languages to match; unlike findInLangs, it reads without the
	 * monitor.
	 */
	public boolean hasWordInLangs(String word, String sourceLang,
			String destLang) {
		boolean exist = false;
		if (word.length() < 0)
			return exist;
		WordItem item = new WordItem(word);
		item.sourceLang = sourceLang;
		item.destLang = destLang;
		int i = words.indexOf(item);
		if (i >= 0) {
			exist = true;
		}
		return exist;

	}

	/** The entry of a word in one language pair, or null. */
	public synchronized WordItem findInLangs(String word, String sourceLang,
			String destLang) {
		WordItem item = new WordItem(word);
		item.sourceLang = sourceLang;
		item.destLang = destLang;
		int i = words.indexOf(item);
		return i >= 0 ? words.get(i) : null;
	}

	/**
	 * Going below zero logs an error and resets the depth to 0. Queued actions are flushed
	 * whenever any exist, even when an outer group is still open.
	 */
	public void endGroup() {
		int count = 0;
		synchronized (this.groupLock) {
			count = --groupDepth;
		}
		if (count < 0) {
			Log.d("text", "ERROR: too many end group call....");
			groupDepth = 0;
		}

		ArrayList array = null;

		synchronized (this.groupLock) {
			if (this.pendingGroupActions.size() > 0) {
				// Copying and then clearing under groupLock gives the event its own list, so
				// actions queued later cannot change it.
				array = (ArrayList) ((ArrayList) this.pendingGroupActions)
						.clone();
				this.pendingGroupActions.clear();
			}
		}
		if (array != null && array.size() > 0) {
			DictItem item2 = new DictItem(AppConstants.NOTIF_WORD_LIST_CHANGED);
			Map mapExtra = new HashMap();
			mapExtra.put("word-actions", array);
			item2.extras = (Map) mapExtra;
			item2.listEntry = this;
			EventBus.getDefault().post(item2);
		}
	}

	/**
	 * Linear scan that returns the first match, or -1.
	 */
	int indexOfWord(String word, boolean matchCase) {
		int i = -1;
		synchronized (this) {
			int size = words.size();

			for (i = 0; i < size; i++) {
				WordItem item = words.get(i);
				if (word.equals(item.getKey()) || (!matchCase && word
						.toLowerCase().equals(item.getKey().toLowerCase())))
					return i;

			}
			return -1;
		}

	}

	/**
	 * Shallow copy: the list is new, but its WordItem objects are shared with this list.
	 */
	public synchronized List getWordsCopy() {
		return (List) ((ArrayList) this.words).clone();
	}

	String getDisplayName() {
		if (this.name.equals("Bookmarks"))
			return "Starred";
		else
			return this.name;
	}

	/**
	 * Exact, case-sensitive match on the word field, ignoring languages; reads without the
	 * monitor.
	 */
	public WordItem findByWord(String word) {
		int size = words.size();
		for (int i = 0; i < size; i++) {
			WordItem wordItem = words.get(i);
			if (word.equals(wordItem.word)) {
				return words.get(i);
			}
		}
		return null;
	}

	/**
	 * Case-insensitive name match, plus "starred" in any case for the list named exactly
	 * "Bookmarks", so "STARRED" matches it.
	 */
	boolean matchesName(String listName) {
		if (listName == null)
			return false;
		String param = "";
		if (listName != null)
			param = listName.toUpperCase();
		if (this.name.toUpperCase().equals(param))
			return true;
		if (param.toUpperCase().equals("STARRED")) {
			if (this.name.equals("Bookmarks"))
				return true;
		}
		return false;
	}

	/**
	 * The file name equals the list name, so save writes <name>.json.
	 */
	public WordList(String listName) {
		this.name = listName;
		this.fileName = listName;

		dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

	}

	/**
	 * Removes the first entry equal in word and both languages, without an event and without
	 * setting dirty.
	 */
	public synchronized void removeWordWithLangs(String word,
			String sourceLang, String destLang) {
		WordItem item = new WordItem(word);
		item.sourceLang = sourceLang;
		item.destLang = destLang;
		int i = words.indexOf(item);
		if (i >= 0) {
			words.remove(i);
		}
	}
	/**
	 * List.remove drops the first equal entry, meaning this word with null or empty languages; no
	 * event is posted and dirty is unchanged.
	 */
	public synchronized void removeWord(String word) {
		WordItem item = new WordItem(word);
		words.remove(item);
	}

	/**
	 * Removes the first entry with this key and reports it as a grouped remove action; nothing is
	 * added back.
	 */
	public void refreshWord(String word) {		
		applyWordUpdate(word, new HashMap());
	}
	/**
	 * Removes at most one entry: the first with this key, or, when timestamp is given, the first
	 * whose getWord value also equals it. Java monitors are reentrant, so the nested locking in
	 * removeAtWithAction works, and the event is posted while this monitor is held.
	 */
	void removeMatchingWord(String word, String timestamp, boolean grouped) {
		synchronized (this) {
			int size = words.size();
			for (int i = 0; i < size; i++) {
				if (word.equals(words.get(i).getKey())) {
					if ((timestamp != null && words.get(i).getWord()
							.equals(timestamp) || timestamp == null)) {
						removeAtWithAction(i, null, grouped);
						return;
					}
				}
			}
		}

	}

	public void applyWordUpdate(String word, Map extras) {
		synchronized (this) {		
		int size = words.size();
		for (int i = 0; i < size; i++) {
			if (word.equals(words.get(i).getKey())) {					
					removeAtWithAction(i, extras, true);
					return;								
			}
		}
		}
	}
	/**
	 * Removes only the first entry with this word, because removeMatchingWord stops after one.
	 */
	public void removeWordAll(String word, boolean grouped) {
		removeMatchingWord(word, null, grouped);
	}

	/**
	 * Grouped, so the action is queued while a group is open.
	 */
	public void removeAt(int index) {
		removeAtWithAction(index, null, true);
	}

	/**
	 * index must be in range. The caller's extras map is filled in place with the removed item's
	 * toMap fields at top level, the same map under word-info, and the remove action; it is then
	 * posted alone or queued.
	 */
	void removeAtWithAction(int index, Map extras, boolean grouped) {
		Map mapItem = null;
		if (extras == null) {
			extras = new HashMap();
		}
		synchronized (this) {
			mapItem = ((WordItem) words.get(index)).toMap();
			this.words.remove(index);
		}
		this.dirty = true;
		

		if (mapItem != null) {
			extras.putAll(mapItem);
			extras.put("word-info", mapItem);
			extras.put("word_action", AppConstants.ACTION_REMOVE);
		}

		if (this.groupDepth == 0 || !grouped) {
			DictItem item = new DictItem(
					AppConstants.NOTIF_WORD_LIST_CHANGED);
			List tmpArray = new ArrayList();
			tmpArray.add(extras);
			Map mapExtra = new HashMap();
			mapExtra.put("word-actions", tmpArray);
			item.extras = (Map) mapExtra;
			item.listEntry = this;
			EventBus.getDefault().post(item);
		} else {
			// Queued under groupLock, like the other queuing paths.
			synchronized (this.groupLock) {
				this.pendingGroupActions.add(extras);
			}
		}

	}
}
