/*
 * Singleton that keeps the user's word lists as JSON files in the lists folder under the app files
 * directory. The private constructor first moves legacy lists and loads the four fixed lists:
 * History, Bookmarks, Notes and Remembered. It then appends one list for each entry of the
 * wordlist-info settings array, and finally runs migrateConversion. allLists holds the WordList
 * objects and wordListInfos their ListInfo metadata, so the two must be kept in step. Saving
 * writes each list through WordList.save and then the infos back into settings.
 */
package com.dalvifen.dictbox;

import android.Manifest;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvifen.dictbox.model.ListInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.apache.commons.io.FileUtils;

public class WordListManager {
    /**
     * Mirrors the wordlist-info settings array. It is null until loadInfosInto runs at the end of
     * the constructor.
     */
    public List wordListInfos;
    /**
     * Holds the four fixed lists first, then custom lists. Asset lists and the dbsHistory and
     * dbsBookmark lists are never placed here, so saveListsNow does not save them.
     */
    public ArrayList allLists;
    List pendingLists = null;
    List pendingInfos = null;
    public WordList historyList;
    public WordList bookmarkList;
    public WordList rememberedList;
    public WordList notesList;
    /**
     * Runs saveListsNow off the main thread with its one Boolean parameter as the sync flag.
     * saving is true from onPreExecute until onPostExecute.
     */
    public class SaveListsTask extends AsyncTask<Boolean, Integer, String> {

        public boolean saving = false;

        protected String saveInBackground(Boolean... params) {
            boolean sync = params[0];

            saveListsNow(sync);
            return null;
        }

        protected void onSaveDone(String result) {
            super.onPostExecute(result);
            this.saving = false;
        }

        @Override
        protected String doInBackground(Boolean... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveDone(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.saving = true;
        }

    }

    /**
     * Copies wordListInfos under the manager's lock and writes the copy, so saveInfo iterates a
     * list that later additions cannot change. Failures are only printed.
     */
    private void persistInfo() {
        try {
            ArrayList clonePendingInfos = null;
            synchronized (this) {
                clonePendingInfos = (ArrayList) ((ArrayList) wordListInfos)
                        .clone();
            }
            this.saveInfo(clonePendingInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a copy in which the creation-date string becomes a timestamp entry of whole seconds
     * as a Double. If there is no creation date it returns null, not the input. The division is on
     * a long, so 1500 ms yields 1.0.
     */
    public static Map convertDateToTimestamp(Map properties) {
        Object createdDate = properties
                .get(AppConstants.SORT_KEY_CREATION_DATE);
        if (createdDate == null) {
            return null;
        }

        Map p = new HashMap();
        p.putAll(properties);

        Date date = WordItem.parseDate((String) createdDate);
        p.remove(AppConstants.SORT_KEY_CREATION_DATE);
        p.put("timestamp", new Double(date.getTime() / 1000));
        return p;
    }

    /**
     * Legacy location under the package data directory. An empty argument yields the folder
     * itself; "History.json" yields the folder plus /History.json.
     */
    public static String getListsPath(String path) {
        if (path.length() > 0) {
            return DictBoxApp.getPackageDataDir() + "/lists/" + path;
        } else {
            return DictBoxApp.getPackageDataDir() + "/lists";
        }
    }

    /**
     * Synchronized so only one manager is built, since the constructor reads files and may rewrite
     * them.
     */
    public static synchronized WordListManager getInstance() {
        if (instance == null) {
            instance = new WordListManager();
        }
        return instance;
    }

    /**
     * Current location under the files directory, used for every read and write. It follows the
     * same empty-argument rule as getListsPath.
     */
    public static String getStoragePath(String path) {
        if (path.length() > 0) {
            return DictBoxApp.getFilesDirPath() + "/lists/" + path;
        } else {
            return DictBoxApp.getFilesDirPath()+ "/lists";
        }
    }

    static WordListManager instance;

    /**
     * The name arrives from getList with its pre_lists/ prefix, so it names an asset path. Any
     * open or parse failure yields an empty unnamed list. Results are not cached, so each call
     * parses the file again.
     */
    private WordList loadAssetList(String name) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();


        WordList l=null;
        try {
            InputStream json = DictBoxApp.getInstance().getAssets().open(name + ".json");
            Reader reader = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            l =   gson.fromJson(reader, WordList.class);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (l == null) {
            l = new WordList();
        }
        return l;
    }

    /**
     * Skipped once migrateConversion has stored didlateconversion. Until then, if the legacy
     * directory exists and the storage directory does not, it is passed with the storage directory to FileUtils.copyDirectory,
     * and a finished copy stores didlateconversion itself. Failures are printed
     * and construction continues.
     */
    public static void migrateLegacyLists() {
        try {
            JSONObject settingsJson = DictBoxApp.getSettingsJson();
            if(settingsJson.has("didlateconversion")){
                return;
            }

            File file = new File(getListsPath(""));
            if (file.exists() && file.isDirectory() && !new File(getStoragePath("")).exists()) {
                File destFile = new File(getStoragePath(""));
                try {
                    FileUtils.copyDirectory(file, destFile);
                    // The copied lists hold the legacy words already, so migrateConversion must
                    // not add them again.
                    DictBoxApp.putSetting("didlateconversion", "x");
                    DictBoxApp.saveSettings();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private WordListManager() {
        migrateLegacyLists();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // Each fixed list is read in its own try block, so a missing or corrupt file loses only
        // that list.
        try {
            Reader streamReader = new BufferedReader(new FileReader(
                    getStoragePath("History.json")));

            historyList = gson.fromJson(streamReader, WordList.class);
            streamReader.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            Reader streamReader = new BufferedReader(new FileReader(
                    getStoragePath("Bookmarks.json")));

            bookmarkList = gson.fromJson(streamReader, WordList.class);
            streamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Reader streamReader = new BufferedReader(new FileReader(
                    getStoragePath("Notes.json")));

            notesList = gson.fromJson(streamReader, WordList.class);
            streamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Reader streamReader = new BufferedReader(new FileReader(
                    getStoragePath("Remembered.json")));

            rememberedList = gson.fromJson(streamReader, WordList.class);
            streamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces any list that failed to load, or whose file held JSON null, with an empty one.
        // From here on the four fixed lists are never null.
        if (this.historyList == null) {
            this.historyList = new WordList();

        }
        if (this.bookmarkList == null) {
            this.bookmarkList = new WordList();
        }
        if (this.notesList == null) {
            this.notesList = new WordList();
        }
        if (this.rememberedList == null) {
            this.rememberedList = new WordList();
        }
        // Overwrites name and fileName on the loaded objects, so the fixed lists match their fixed
        // names whatever their files contained.
        this.initListNames();

        // The fixed lists go in first. loadInfosInto then appends custom lists. migrateConversion
        // comes last because it adds words to the fixed lists.
        allLists = new ArrayList();
        allLists.add(historyList);
        allLists.add(bookmarkList);
        allLists.add(notesList);
        allLists.add(rememberedList);

        loadInfosInto();
        migrateConversion();
    }

    /**
     * Replaces only the metadata; allLists keeps its current WordList objects.
     */
    public void reloadInfos() {
        this.wordListInfos = this.loadInfos();
    }

    /**
     * Matches fileName ignoring case and removes only the first match from memory. The file on
     * disk is left alone.
     */
    public void removeListNamed(String name) {
        WordList list = null;
        Iterator it = this.allLists.iterator();
        while (it.hasNext()) {
            WordList l = (WordList) it.next();
            if (l.fileName.toUpperCase().equals(name.toUpperCase())) {
                list = l;
                break;
            }
        }

        if (list != null) {
            this.allLists.remove(list);
        }
    }

    /**
     * Matches fileName case-sensitively, unlike removeListNamed. Only the first matching entry is
     * removed, and an unknown name changes nothing.
     */
    public void removeInfo(String listName) {
        synchronized (this.wordListInfos) {
            int infoIndex = -1;
            for (int i = 0; i < this.wordListInfos.size(); i++) {
                ListInfo info = (ListInfo) this.wordListInfos.get(i);

                if (info.fileName.equals(listName)) {
                    infoIndex = i;
                    break;
                }
            }

            if (infoIndex >= 0) {
                this.wordListInfos.remove(infoIndex);
            }

        }

    }

    /**
     * Writes only the four fixed lists, synchronously and after creating the folder. A single try
     * block covers all four writes, so the first failure skips the rest.
     */
    public void saveAllLists() {
        try {
            String listsPath = WordListManager.getStoragePath("");
            new File(listsPath).mkdirs();
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = "";

            String path = listsPath + "/History.json";
            json = gson.toJson(historyList); // Convert the object to a json
            // string
            File file = new File(path);
            FileUtils.writeStringToFile(file, json);

            path = listsPath + "/Bookmarks.json";
            json = gson.toJson(bookmarkList); // Convert the object to a json
            // string
            file = new File(path);
            FileUtils.writeStringToFile(file, json);

            path = listsPath + "/Notes.json";
            json = gson.toJson(notesList); // Convert the object to a json
            // string
            file = new File(path);
            FileUtils.writeStringToFile(file, json);

            path = listsPath + "/Remembered.json";
            json = gson.toJson(rememberedList); // Convert the object to a json
            // string
            file = new File(path);
            FileUtils.writeStringToFile(file, json);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void saveLists(boolean force) {
        this.saveListsAsync(force, true);
    }

    /**
     * force becomes saveListsNow's sync argument. When async is true the save runs on a parallel
     * executor through SaveListsTask; otherwise it runs on the calling thread.
     */
    public void saveListsAsync(boolean force, boolean async) {
        if (async) {
            AppUtils.executeTaskParallel(new SaveListsTask(), new Boolean[]{force});
        } else {
            saveListsNow(force);
        }
    }

    /**
     * name is the file name without .json. Failures are printed only.
     */
    public void saveListNamed(String name, WordList list) {
        try {

            String listsPath = WordListManager.getStoragePath("");
            new File(listsPath).mkdirs();
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = "";

            String path = listsPath + "/" + name + ".json";
            json = gson.toJson(list); // Convert the object to a json
            // string
            File file = new File(path);
            FileUtils.writeStringToFile(file, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every element must be a ListInfo. Each one's json object goes into the wordlist-info array,
     * and the whole settings object is then saved.
     */
    public void saveInfo(List infos) {
        int i = 0;
        JSONArray jsonArray = new JSONArray();
        for (i = 0; i < infos.size(); i++) {
            ListInfo info = (ListInfo) infos.get(i);
            jsonArray.put(info.json);
        }
        try {
            DictBoxApp.getSettingsJson().put("wordlist-info", jsonArray);
            DictBoxApp.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Records the word and saves the history list at once.
     */
    public void addToHistory(String originalWord) {
        this.historyList.recordWord(originalWord);
        this.historyList.save(true);
    }

    public void addListInfo(String name) {

        // Removing any existing entry first keeps one info per name. The new entry is built with
        // the same arguments getList uses for a new list.
        this.removeInfo(name);
        // add list info
        ListInfo info = new ListInfo(name, name, 2);
        synchronized (this.wordListInfos) {
            this.wordListInfos.add(info);
        }


    }

    /**
     * Removes every occurrence, so "a.json.json" becomes "a".
     */
    public String stripJsonExtension(String string) {
        return string.replace(".json", "");
    }

    /**
     * Empties the list from the front inside one beginGroup/endGroup pair, taking the list's lock
     * for each removal. It then drops the list's info and removes it from allLists; the file is
     * not deleted here.
     */
    void deleteList(WordList list) {
        list.beginGroup();

        while (true) {
            synchronized (list) {
                int n = list.words.size();
                if (n == 0) {
                    break;
                }
                list.removeAt(0);

            }
        }
        list.endGroup();

        synchronized (this.wordListInfos) {
            this.removeInfo(list.name);
        }
        allLists.remove(list);

    }

    public void deleteListNamed(String name) {
        // getList creates, registers and saves any unknown name, so deleting an unknown name first
        // creates it.
        WordList list = this.getList(name);
        synchronized (list.words) {
            // Iterates a snapshot because removeWordAll changes list.words during the loop.
            ArrayList clonePendingLists = (ArrayList) ((ArrayList) list.words)
                    .clone();
            list.beginGroup();
            for (int i = 0; i < clonePendingLists.size(); i++) {
                WordItem2 item = (WordItem2) clonePendingLists.get(i);

                list.removeWordAll(item.getKey(), true);
            }
            list.endGroup();
        }
        // delete list
        this.removeListNamed(name);
        this.removeInfo(name);
        this.persistInfo();

        String filePath = WordListManager.getStoragePath("");
        String file = filePath + "/" + name + ".json";
        FileUtils.deleteQuietly(new File(file));

    }

    /**
     * Copies allLists, and later wordListInfos, under the manager's lock. Each list is saved while
     * holding that list's lock, and the infos are written last. An exception skips the remaining
     * work and is printed.
     */
    public void saveListsNow(boolean sync) {
        try {

            ArrayList clonePendingLists = null;
            ArrayList clonePendingInfos = null;
            synchronized (this) {
                clonePendingLists = (ArrayList) allLists.clone();
            }

            WordList l = null;
            for (Object l2 : clonePendingLists) {
                l = (WordList) l2;
                if (l != null) {
                    synchronized (l) {
                        l.save(sync);
                    }

                }

            }

            synchronized (this) {
                clonePendingInfos = (ArrayList) ((ArrayList) wordListInfos)
                        .clone();
            }
            this.saveInfo(clonePendingInfos);

        } catch (Exception e) {
            e.printStackTrace();

        }
        Log.d("text", "Save Word List");
    }

    /**
     * Returns a new list: the four fixed lists, then getList for each info. A registered info
     * whose list is missing from allLists is therefore created and saved here.
     */
    public List getAllLists() {
        List clonePendingLists = new ArrayList();
        clonePendingLists.add(historyList);
        clonePendingLists.add(bookmarkList);
        clonePendingLists.add(notesList);
        clonePendingLists.add(rememberedList);

        for (ListInfo info : (List<ListInfo>) this.getInfos()) {
            clonePendingLists.add(getList(info.fileName));
        }
        return clonePendingLists;
    }

    /**
     * Falls back to an unnamed empty list; loadOrCreateList differs only by naming the fallback.
     * Neither adds the list to allLists.
     */
    public WordList loadListNamed(String name) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        WordList list = null;

        try {
            Reader streamReader = new BufferedReader(new FileReader(
                    getStoragePath(name + ".json")));

            list = gson.fromJson(streamReader, WordList.class);
            streamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list == null) {
            list = new WordList();
        }
        return list;
    }

    public WordList loadOrCreateList(String name) {
        WordList list = null;
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        try {
            Reader streamReader = new BufferedReader(new FileReader(
                    getStoragePath(name + ".json")));

            list = gson.fromJson(streamReader, WordList.class);
            streamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list == null) {
            list = new WordList(name);
        }
        return list;
    }

    /**
     * Returns bare file names from the pre_lists asset folder, or an empty list on error. getList
     * needs the pre_lists/ prefix added back.
     */
    public List listAssetLists() {
        List list = new ArrayList();

        AssetManager assetManager = DictBoxApp.getInstance().getAssets();

        String[] files = null;
        try {
            files = assetManager.list("pre_lists");
            if (files != null) {
                for (String fileName : files) {
                    list.add(fileName);

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds one ListInfo per element of the settings array; a missing array gives an empty
     * result.
     */
    public List loadInfos() {
        List array = new ArrayList();
        JSONArray sourceJsonData = this.loadInfoJson();
        for (int i = 0; i < sourceJsonData.length(); i++) {
            JSONObject jsonObj = (JSONObject) sourceJsonData.opt(i);

            ListInfo info = new ListInfo(jsonObj);
            array.add(info);
        }

        return array;
    }

    public WordList getList(String name) {
        // Resolution order: the two special names go to getSpecialList, pre_lists/ paths are read
        // from assets, then allLists is searched with matchesName.
        if ((name.equals("dbsHistory")) || (name.equals("dbsBookmark"))) { // special List
            return this.getSpecialList(name);
        }
        if (name.startsWith("pre_lists/")) {
            return this.loadAssetList(name);
        }
        Iterator it = allLists.iterator();
        while (it.hasNext()) {
            WordList l = (WordList) it.next();
            if (l.matchesName(name)) {
                return l;
            }
        }

        // An unknown name is registered, not rejected. The list is added, given an info, saved,
        // and the infos are persisted.
        WordList l = new WordList(name);
        ListInfo info = new ListInfo(name, name, 2);
        synchronized (this) {
            this.allLists.add(l);
            this.wordListInfos.add(info);
        }
        l.save(true);
        this.persistInfo();
        return l;
    }

    /**
     * Special lists are cached in namedLists, apart from allLists. Each is loaded or created, then
     * cached and saved on first access only.
     */
    public WordList getSpecialList(String name) {
        if (this.namedLists == null) {
            this.namedLists = new ArrayList();
        }

        Iterator it = this.namedLists.iterator();
        while (it.hasNext()) {
            WordList l = (WordList) it.next();
            if (l.matchesName(name)) {
                return l;
            }
        }

        WordList l = this.loadOrCreateList(name);

        this.namedLists.add(l);
        l.save(true);
        return l;

    }

    /**
     * Never returns null. The fallback is a fresh list, so anything added to it is lost.
     */
    public List getInfos() {
        if (this.wordListInfos != null) {
            return this.wordListInfos;
        }
        return new ArrayList();
    }

    /**
     * getJSONArray throws when the key is missing or not an array, and that case becomes an empty
     * array.
     */
    public JSONArray loadInfoJson() {
        JSONArray sourceJsonData = null;
        try {
            sourceJsonData = DictBoxApp.getSettingsJson().getJSONArray(
                    "wordlist-info");
        } catch (Exception e) {
            e.printStackTrace();
            sourceJsonData = new JSONArray();
        }
        return sourceJsonData;
    }

    /**
     * Requires all four fixed lists to be non-null, which the constructor ensures just before
     * calling it.
     */
    void initListNames() {
        // History
        this.historyList.fileName = "History";
        this.historyList.name = "History";
        // Bookmarks
        this.bookmarkList.name = "Bookmarks";
        this.bookmarkList.fileName = "Bookmarks";
        // Notes
        this.notesList.name = "Notes";
        this.notesList.fileName = "Notes";
        // Remembered
        this.rememberedList.name = "Remembered";
        this.rememberedList.fileName = "Remembered";

    }

    public ArrayList namedLists;


    /**
     * Merges each legacy fixed-list file into the current list by calling incrementWord for every
     * word. The didlateconversion flag stops the counts being added twice. Without the permission,
     * and with no copy by migrateLegacyLists, the flag is never set, so this and
     * migrateLegacyLists run again at every start.
     */
    public void migrateConversion() {

        if(!DictBoxApp.getInstance().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return;
        }

        JSONObject settingsJson = DictBoxApp.getSettingsJson();
        if(settingsJson.has("didlateconversion")){
            return;
        }

        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

            // History
            try {
                Reader streamReader = new BufferedReader(new FileReader(
                        WordListManager.getListsPath("History.json")));
                WordList list = gson.fromJson(streamReader, WordList.class);
                streamReader.close();

                for (WordItem item : list.words) {
                    this.historyList.incrementWord(item.word);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Bookmark
            try {
                Reader streamReader = new BufferedReader(new FileReader(
                        WordListManager.getListsPath("Bookmarks.json")));
                WordList list = gson.fromJson(streamReader, WordList.class);
                streamReader.close();

                for (WordItem item : list.words) {
                    this.bookmarkList.incrementWord(item.word);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Notes
            try {
                Reader streamReader = new BufferedReader(new FileReader(
                        WordListManager.getListsPath("Notes.json")));
                WordList list = gson.fromJson(streamReader, WordList.class);
                streamReader.close();

                for (WordItem item : list.words) {
                    this.notesList.incrementWord(item.word);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Remembered
            try {
                Reader streamReader = new BufferedReader(new FileReader(
                        WordListManager.getListsPath("Remembered.json")));
                WordList list = gson.fromJson(streamReader, WordList.class);
                streamReader.close();

                for (WordItem item : list.words) {
                    this.rememberedList.incrementWord(item.word);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();

        }

        // Runs even if every read failed, so the flag is set and the legacy files are not read
        // again.
        this.saveAllLists();
        DictBoxApp.putSetting("didlateconversion","x");
        DictBoxApp.saveSettings();

    }

    /**
     * Replays every word from a snapshot of the original through logWordAction inside one group.
     * Each word keeps its properties except word and creation date. The new list is saved, but it
     * is not added to allLists or the infos.
     */
    WordList copyList(WordList originalList, String targetListName) {
        WordList newList = new WordList(targetListName);
        newList.beginGroup();
        List clonePendingLists = null;
        synchronized (originalList) {
            clonePendingLists = (ArrayList) ((ArrayList) originalList.words)
                    .clone();
        }
        Iterator it = clonePendingLists.iterator();
        while (it.hasNext()) {
            WordItem item = (WordItem) it.next();
            Map props = new HashMap();
            props.putAll(item.toMap());
            props.remove("word");
            props.remove(AppConstants.SORT_KEY_CREATION_DATE);

            newList.logWordAction(item.getKey(), null, false, true, props, new HashMap());
        }

        newList.endGroup();
        newList.save(true);

        return newList;

    }

    public WordList findList(String name) {
        WordList list = null;
        Iterator it = allLists.iterator();
        while (it.hasNext()) {
            WordList l = (WordList) it.next();
            if (l.matchesName(name)) {
                list = l;
                break;
            }
        }

        return list;
    }

    /**
     * Copies origList under the new name and then empties and unregisters the original, so the net
     * effect is a move. copyList always returns a list, so the original is always deleted.
     */
    public WordList moveList(WordList origList, String copyListName) {
        WordList newList = null;

        newList = this.copyList(origList, copyListName);
        if (newList != null) {
            this.deleteList(origList);
        }
        return newList;
    }

    /**
     * Appends a loaded-or-created list per info without checking for entries already in allLists.
     */
    public void loadInfosInto() {
        wordListInfos = this.loadInfos();
        Iterator it = wordListInfos.iterator();
        while (it.hasNext()) {
            ListInfo info = (ListInfo) it.next();

            WordList l = this.loadOrCreateList(info.fileName);
            allLists.add(l);
        }
    }

}
