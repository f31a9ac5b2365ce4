/*
 * DictionaryManager keeps one shared, ordered list of dictionary objects and answers lookups, word
 * searches and language questions over it. The list is filled by scanning directories for .ifo
 * files and adding a few built-in sources, then ordered by positions stored in the settings JSON
 * under "dorder-" keys. Static helpers unpack dictionary files from an OBB zip, an asset zip or an
 * asset directory tree into the predicts directory, guarded by the static installing flag. Writers
 * hold the list's monitor, while most readers iterate a cloned snapshot from copyDicts.
 * MeaningLoadTask fills meaningCache with plain-text meanings keyed by word.
 */
package com.dalvifen.dictbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.googlecode.toolkits.stardict.StarDict;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * One instance lives on the application object as dictionaryStore and is reached through
 * getInstance.
 */
public class DictionaryManager {
	/**
	 * Raw list of BaseDictionary objects. Every mutation and direct iteration synchronizes on this
	 * list, and code that iterates without the lock works on copyDicts snapshots.
	 */
	ArrayList dicts = null;
	boolean extra;

	/**
	 * Same location as getExtraDictsPath(false).
	 */
	public static String getExtraDictsDir() {
		return DictBoxApp.getPackageDataDir() + "/extradicts";
	}

	/**
	 * forBackup selects the app files directory; otherwise the package data directory is used, as
	 * in getExtraDictsDir.
	 */
	public static String getExtraDictsPath(boolean forBackup) {
		if (forBackup) {
			return DictBoxApp.getFilesDirPath() + "/extradicts";
		}
		return DictBoxApp.getPackageDataDir() + "/extradicts";
	}

	/**
	 * Returns the instance already held by the application and never creates one, so it is null
	 * until the application has set dictionaryStore.
	 */
	public static synchronized DictionaryManager getInstance() {
		DictBoxApp app = DictBoxApp.getInstance();
		return app.dictionaryStore;
	}

	/**
	 * Returns the first listed file whose name contains "main.", ".obb" and the package name
	 * anywhere, e.g. "main.12.<package>.obb". It returns null when nothing matches or when
	 * listFiles returns null because the directory is missing or unreadable.
	 */
	public static String findObbFile() {
		File obbDir = new File(getObbDir());
		File[] files = obbDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().indexOf("main.") >= 0
						&& file.getName().indexOf(".obb") >= 0
						&& file.getName().indexOf(
								DictBoxApp.getInstance().getPackageName()) >= 0) {
					return file.getAbsolutePath();
				}
			}
		}
		return null;
	}

	/**
	 * External storage root plus "/Android/obb/<package>".
	 */
	public static String getObbDir() {
		DictBoxApp app = DictBoxApp.getInstance();
		String PATH_OBBDIR = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Android/obb/" + app.getPackageName();
		return PATH_OBBDIR;
	}

	/**
	 * Builds the exact expected name from the installed versionCode, e.g. version 7 of package p
	 * gives "<storage>/Android/obb/p/main.7.p.obb".
	 */
	public static String getObbPath(Context ctx) {
		PackageInfo pInfo = null;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String obbNameFormat = "main." + pInfo.versionCode + "."
				+ ctx.getPackageName() + ".obb";
		String obbStr = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String obbPath = String.format("%s/Android/obb/%s/%s", obbStr,
				ctx.getPackageName(), obbNameFormat);
		return obbPath;
	}

	public static boolean isSupported() {
		return true;
	}

	/**
	 * Tests only the version-specific path from getObbPath, not the looser name match of
	 * findObbFile.
	 */
	public static boolean hasObbFile() {
		DictBoxApp app = DictBoxApp.getInstance();
		File obbFile = new File(getObbPath(app));
		return obbFile.exists();
	}
	
	/**
	 * Same location as getPredictsPath(false).
	 */
	public static String getPredictsDir() {
		return DictBoxApp.getPackageDataDir() + "/predicts";
	}

	/**
	 * forBackup selects the files directory, mirroring getExtraDictsPath.
	 */
	public static String getPredictsPath(boolean forBackup) {
		if (forBackup) {
			return DictBoxApp.getFilesDirPath() + "/predicts";
		}
		return DictBoxApp.getPackageDataDir() + "/predicts";
	}

	/**
	 * Unpacks the asset "dicts/dicts.zip" into a staging directory under the files directory and
	 * then replaces the files-directory predicts folder with it. When installNow is false, the
	 * method only sets and clears the installing flag. Being static synchronized, it shares the
	 * class lock with installDicts.
	 */
	public static synchronized void installDictsFromAssets(final Context this_,
			DownloadProgressListener downloadProgressListener,
			boolean installNow) {
		Log.d("text", "checkToInstallDictsFromAsset");
		if (installing) {
			Log.v("", "installing, quit");
			return; // avoid double calling
		}
		installing = true;
		AssetManager assetManager = this_.getAssets();
		if (installNow) {
            String dictsPath = DictBoxApp.getInstance().getFilesDirPath();
            Log.d("text", "checkToInstallDictsFromAsset:"+dictsPath);
			String predictsDir = getPredictsPath(true);
			try {
				if (!new File(dictsPath).exists()) {
					new File(dictsPath).mkdirs();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The staging directory is wiped and recreated so leftovers from an earlier
			// interrupted extraction cannot be moved into predicts.
			String targetPath = dictsPath + "/tmp/dicts";
			try {
				FileUtils.deleteQuietly(new File(targetPath));
				FileUtils.forceMkdir(new File(targetPath));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If the asset cannot be opened, is stays null and the extraction is skipped, but the
			// flag is still cleared below.
			InputStream is = null;
			try {
				is = assetManager.open("dicts/dicts.zip");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (is != null) {
				ZipExtractor ex = new ZipExtractor();
				// The predicts directory is cleared just before the move, so it ends up holding
				// only what the zip contained; a failed extraction leaves it as it was.
				if (ex.extractZipStream(is, new File(targetPath),
						downloadProgressListener)) {
					FileUtils.deleteQuietly(new File(predictsDir));
					try {
						// FileUtils.moveDirectory refuses an existing destination, which is why
						// predictsDir is deleted on the line before.
						FileUtils.moveDirectory(new File(targetPath), new File(predictsDir));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		installing = false;
	}

	/**
	 * Prefers an OBB archive. The exact version-specific path replaces findObbFile's looser match
	 * when that file exists, and the archive is extracted through a staging directory into the
	 * package-data predicts directory. Without any OBB, and only when installNow is set, the asset
	 * tree "dicts" is copied instead. With neither, nothing is installed.
	 */
	public static synchronized void installDicts(final Context this_,
			DownloadProgressListener downloadProgressListener,
			boolean installNow) {
		if (installing) {
			Log.v("", "installing, quit");
			return; // avoid double calling
		}
		installing = true;
		AssetManager assetManager = this_.getAssets();
		String patchOBBFilePath = findObbFile();
		if (hasObbFile()) {
			patchOBBFilePath = getObbPath(DictBoxApp.getInstance());
		}
		// patchOBBFilePath is null when neither lookup found a file.
		if (patchOBBFilePath != null && new File(patchOBBFilePath).exists()) {
			DictBoxApp app = DictBoxApp.getInstance();
			String dictsPath = app.getPackageDataDir();
			String predictsDir = DictionaryManager.getPredictsDir();
			try {
				if (!new File(dictsPath).exists()) {
					new File(dictsPath).mkdirs();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			String targetPath = dictsPath + "/tmp/dicts";
			try {
				FileUtils.deleteQuietly(new File(targetPath));
				FileUtils.forceMkdir(new File(targetPath));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ZipExtractor ex = new ZipExtractor();
			if (ex.extractZip(new File(patchOBBFilePath), new File(targetPath),
					downloadProgressListener)) {
				FileUtils.deleteQuietly(new File(predictsDir));
				try {
					FileUtils.moveDirectory(new File(targetPath), new File(predictsDir));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (installNow) {
				Log.v(AppConstants.LOG_TAG, "copying from assets");
				try {
					// With depth 1 the "dicts" prefix is kept in every target path, so files land
					// under "<predicts>/dicts/...". Any exception here is swallowed.
					String predictsDir = DictionaryManager.getPredictsDir();
					FileUtils.forceMkdir(new File(predictsDir));
					DictionaryManager.copyAssetDir(assetManager,
							DictionaryManager.getPredictsDir(), "dicts", 1);
				} catch (Exception e) {

				}
			}
		}
		installing = false;
	}

	/**
	 * Static flag shared by both install methods. It is set on entry and cleared at the end so
	 * that a second call made during an install returns at once.
	 */
	public static boolean installing = false;

	/**
	 * Copies in 1 KB chunks until read returns -1. It neither flushes nor closes either stream;
	 * the caller does that.
	 */
	private static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Both streams are closed whether or not the copy succeeds. A null
	 * exception message would make Log.e itself throw inside the catch block.
	 */
	private static void copyAssetFile(AssetManager assetManager,
			String assetPath, String targetPath, long size) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(assetPath);
			out = new FileOutputStream(targetPath);
			copyStream(in, out);
			out.flush();
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * An asset path whose listing is non-empty is treated as a directory and recursed into. An
	 * empty listing is treated as a file, so an empty asset directory reaches openFd and its
	 * IOException is caught and logged below.
	 */
	public static void copyAssetDir(AssetManager assetManager,
			String targetDir, String assetPath, int depth) {
		try {
			String[] assets = assetManager.list(assetPath);
			if (assets.length > 0) {
				new File(targetDir + File.separator + assetPath).mkdirs();
				for (int i = 0; i < assets.length; i++) {
					// At depth 1 or more, each child keeps its parent prefix, e.g. "dicts" becomes
					// "dicts/a.ifo". Both the asset lookup and the target path reuse that prefixed
					// path.
					if (depth >= 1) {
						copyAssetDir(assetManager, targetDir, assetPath + "/"
								+ assets[i], depth + 1);
					} else {
						copyAssetDir(assetManager, targetDir, assets[i],
								depth + 1);
					}
				}
			} else {
				// openFd throws for assets stored compressed. That IOException lands in the catch
				// at the end, so such a file is logged and not copied.
				AssetFileDescriptor assetFd = assetManager.openFd(assetPath);
				long assetSize = assetFd.getLength();
				assetFd.close();
				String targetPath = targetDir + File.separator + assetPath;
				// the ".mp3" suffix is dropped from the copied file name
				if (assetPath.endsWith(".mp3")) {
					targetPath = targetPath.substring(0,
							targetPath.length() - 4);
				}
				// A file is copied only when it is missing or shorter than the asset. For example,
				// an existing 4096-byte file for a 5000-byte asset is recopied, but an equal or
				// larger file is kept as is.
				File targetFile = new File(targetPath);
				Boolean needCopy = Boolean.FALSE;
				if (!targetFile.exists()) {
					needCopy = Boolean.TRUE;
				} else if (targetFile.length() < assetSize) {
					needCopy = Boolean.TRUE;
				}
				if (needCopy) {
					copyAssetFile(assetManager, assetPath, targetPath,
							assetSize);
				}
			}
		} catch (IOException e) {
			Log.v("exception", "list error:" + assetPath);
		}
	}

	/**
	 * Built-in sources added by loadDictsFromDir when add is true. reloadDicts resets the first
	 * four to null so they are recreated; dbgDict and camDict are instead assigned as a side
	 * effect of createDict.
	 */
	public NoteDictionary placeholderDict;
	public UrbanDictProvider extraDict;
	public WikipediaDictionary englishDict;
	public ImageSearchSource builtinDict;
	public GoogleTranslateDictionary dbgDict;
	public PosBodyDictionary camDict;

	/**
	 * The list starts empty until reloadDicts or loadDictsFromDir fills it.
	 */
	public DictionaryManager(boolean extra) {
		super();
		this.extra = extra;
		this.dicts = new ArrayList();
	}

	/**
	 * Orders WordItem3 entries by word, ignoring case. "Apple" and "apple" compare as 0, and
	 * Collections.sort, being stable, keeps them in insertion order.
	 */
	public class WordComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareWords((WordItem3) o1, (WordItem3) o2);
		}

		public int compareWords(WordItem3 arg0, WordItem3 arg1) {
			return arg0.word.compareToIgnoreCase(arg1.word);
		}
	}

	/**
	 * For example, "abc" gives "ddisabled-abc".
	 */
	String disabledKey(String name) {
		return String.format("ddisabled-%s", name);
	}

	/**
	 * JSONObject.getBoolean throws when the key is absent or not a boolean, and any exception
	 * yields false. A dictionary therefore counts as enabled unless true was explicitly stored.
	 */
	public boolean isDisabled(String dictId) {
		String key = disabledKey(dictId);
		boolean disabled;
		try {
			disabled = DictBoxApp.getSettingsJson().getBoolean(key);
		} catch (Exception e) {
			e.printStackTrace();
			disabled = false;
		}
		Log.v("", "key: " + key + " disabled: " + disabled);
		return disabled;
	}

	/**
	 * Returns dict.C of the first dictionary, in list order, for which r(word) is non-negative and
	 * C is non-null. A hit with a null C keeps the scan going. Returns null when there is no such
	 * dictionary.
	 */
	public String getLanguageOf(String word) {
		synchronized (dicts) {
			for (Iterator iter = dicts.iterator(); iter.hasNext();) {
				StarDict dict = (BaseDictionary) iter.next();
				int pos = dict.r(word);
				if (pos >= 0) {
					if (dict.C != null)
						return dict.C;
				}
			}
		}
		return null;
	}

	/**
	 * Goes through the shared instance rather than this, excluding the dictionary whose l() is
	 * "englishwordforms". Hidden divs and the listed tags are removed outright, and the body text
	 * is returned with newlines turned into spaces. The result is "" when no dictionary has the
	 * word.
	 */
	public String getMeaningText(String word) {
		List excluded = Arrays.asList("englishwordforms");
		DictEntry entry = getInstance().lookupWordExcluding(word, excluded);
		String meaning = null;
		if (entry != null) {
			String tagsWillRemove[] = { "img", "style", "script", "br", "hr" };
			Document doc = Jsoup.parse(entry.definition);
			Elements elements = doc.select("div");
			for (Element e : elements) {
				// Jsoup's attr returns "" for a missing attribute, so the null test always passes.
				// The substring tests then remove any div whose style mentions both words, e.g.
				// "display:none" but also "display:block;border:none".
				if (e.attr("style") != null
						&& e.attr("style").indexOf("none") >= 0
						&& e.attr("style").indexOf("display") >= 0) {
					e.remove();
				}
			}

			try {
				// The bound 5 equals the length of tagsWillRemove.
				for (int i = 0; i < 5; i++) {
					Elements ons = doc.getElementsByTag(tagsWillRemove[i]);
					for (Element e : ons) {
						e.remove();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Element body = doc.body();
			meaning = body.text().replace("\n", " ");
		}
		if (meaning == null)
			meaning = "";
		return meaning;
	}

	/**
	 * Empties the list and drops the four built-ins so the one loadDictsFromDir call made with add
	 * set true recreates them, sorts and saves the order. In every branch exactly one call passes
	 * add true, and it is the last call made. When dictionaries are stored under the files
	 * directory, that call is the final data-directory scan.
	 */
	public void reloadDicts() {
		synchronized (this.dicts) {
			this.dicts.clear();
		}
		this.placeholderDict = null;
		this.extraDict = null;
		this.englishDict = null;
		this.builtinDict = null;
		boolean storeDUnderFilesDir = DictBoxApp.getInstance()
				.isStoreDictsUnderFilesDir();
		File dictsPathAsFile = new File(getPredictsPath(true));
		dictsPathAsFile.mkdirs();
		File extraDictsPathAsFile = new File(
				DictionaryManager.getExtraDictsPath(true));
		extraDictsPathAsFile.mkdirs();

		// With ads enabled and app language "en", only the data path is scanned; otherwise both
		// the predicts and extra directories are scanned.
		if (DictBoxApp.isAdsEnabled()
				&& DictBoxApp.getInstance().getLanguageCode()
						.equals("en")) {
			loadDictsFromDir(DictBoxApp.getDataPath(),
					storeDUnderFilesDir == false, false);
		} else {
			loadDictsFromDir(getPredictsPath(true), false, false);
			loadDictsFromDir(DictionaryManager.getExtraDictsPath(true),
					storeDUnderFilesDir == false, false);
		}
		if (DictBoxApp.getInstance()
				.isStoreDictsUnderFilesDir()) {
			File dictsPath = new File(DictBoxApp.getDataDirPath());
			dictsPath.mkdirs();
			loadDictsFromDir(DictBoxApp.getDataDirPath(), true, false);
		}
	}

	/**
	 * NFC normalization makes composed and decomposed input look up alike. Dictionaries whose
	 * isInstalled() returns true are skipped. When dictLang is given, only dictionaries whose C
	 * equals it are searched. Duplicates are dropped as far as WordItem3.equals defines them, and
	 * the result is sorted case-insensitively.
	 */
	public List searchWords(String word, String dictLang) {
		word = Normalizer.normalize(word, Normalizer.Form.NFC);
		ArrayList results = new ArrayList();
		List copyDicts = copyDicts();
		for (Iterator iter = copyDicts.iterator(); iter.hasNext();) {
			BaseDictionary dict = (BaseDictionary) iter.next();
			if (dict.isInstalled())
				continue;
			if (dictLang != null && !dictLang.equals(dict.C))
				continue;
			List dictResults = dict.i(word);
			for (Iterator iterator = dictResults.iterator(); iterator.hasNext();) {
				String name = (String) iterator.next();
				WordItem3 wordItem = new WordItem3(name, dict);
				if (!results.contains(wordItem)) {
					results.add(wordItem);
				}
			}
		}
		Collections.sort(results, new WordComparator());
		return results;

	}

	public DictEntry lookupWord(String word) {
		return lookupWordExcluding(word, null);
	}

	/**
	 * The first dictionary in the current order whose d(word) is non-null wins. excluded is
	 * matched against each dictionary's l(). Returns null when nothing matches or every dictionary
	 * is excluded.
	 */
	public DictEntry lookupWordExcluding(String word, List excluded) {
		List copyDicts = copyDicts();
		for (Iterator iter = copyDicts.iterator(); iter.hasNext();) {
			BaseDictionary dict = (BaseDictionary) iter.next();

			if (excluded != null && excluded.indexOf(dict.l()) >= 0) {
				continue;
			}
			try {
				// Normalizing on every pass changes the word only on the first, since NFC of an
				// NFC string is the same string.
				word = Normalizer.normalize(word, Normalizer.Form.NFC);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String meaning = dict.d(word);
			if (meaning != null) {
				DictEntry entry = new DictEntry();
				entry.word = word;
				entry.definition = meaning;
				entry.dictionary = dict;
				return entry;
			}

		}
		return null;
	}

	// returns the first match from a "com_" dictionary, otherwise the first match found
	public DictEntry lookupPreferredCom(String word,
			List excluded) {
		boolean comDictFound = false;
		DictEntry entry = null;

		List copyDicts = copyDicts();
		for (Iterator iter = copyDicts.iterator(); iter.hasNext();) {
			BaseDictionary dict = (BaseDictionary) iter.next();

			if (excluded != null && excluded.indexOf(dict.l()) >= 0) {
				continue;
			}
			// After a match from a dictionary without "com_", only ids containing "com_" are still
			// tried. For order A (no com_, hit), B (no com_), C ("com_x", hit), C's entry is
			// returned; if C misses, A's entry is returned. contains is used, so "my_com_x" also
			// counts.
			if (!dict.l().contains("com_") && comDictFound == true) {
				continue;
			}

			try {
				word = Normalizer.normalize(word, Normalizer.Form.NFC);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String meaning = dict.d(word);
			if (meaning != null) {
				entry = new DictEntry();
				entry.word = word;
				entry.definition = meaning;
				entry.dictionary = dict;
				if (dict.l().contains("com_")) {
					return entry;
				}
				comDictFound = true;
			}

		}
		return entry;
	}

	/**
	 * Same as loadDictsFromDir with addOnTop false.
	 */
	public void scanDir(String path, boolean add) {
		loadDictsFromDir(path, add, false);
	}

	/**
	 * Walks path recursively for .ifo files whose names do not start with ".", creating one
	 * dictionary per base path. Entries with a non-null H go into subDicts keyed by l(), and all
	 * others become candidates. A candidate whose l() is already in the list is skipped. Each
	 * candidate added is linked through J to the sub-dictionary whose key equals its I. A later
	 * sub-dictionary with the same key replaces an earlier one in the map.
	 */
	public void loadDictsFromDir(String path, boolean add, boolean addOnTop) {
		List dicts = new ArrayList();
		Map subDicts = new HashMap();
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory())
			return;

		Iterator iter = FileUtils.iterateFiles(dir, (String[]) null, true);
		while (iter.hasNext()) {
			File file = (File) iter.next();
			if (FilenameUtils.getExtension(file.getName()).equals("ifo")
					&& file.getName().indexOf(".") != 0) {
				FilenameUtils.getBaseName(file.getName());
				StarDict dict = createDict(FilenameUtils.removeExtension(file
						.getAbsolutePath()), false);
				// createDict has just stored the new instance in dbgDict or camDict, so these
				// identity tests catch exactly the file just created and keep it out of the list.
				if (dict == this.dbgDict)
					continue;
				if (dict == this.camDict)
					continue;
				if (dict.H != null) { // has parent
					subDicts.put(dict.l(), dict);
				} else {
					dicts.add(dict);
				}
			}
		}
		for (Iterator iterator = dicts.iterator(); iterator.hasNext();) {
			BaseDictionary dict = (BaseDictionary) iterator.next();
			// containsDict reads the live list, which grows inside this loop, so a second file
			// with the same l() in one scan is also skipped.
			if (!this.containsDict(dict.l())) {
				// b() is skipped for disabled dictionaries, but a linked sub-dictionary gets b()
				// regardless.
				if (!this.isDisabled(dict.l()))
					dict.b();
				if (dict.I != null) {
					BaseDictionary subDict = (BaseDictionary) subDicts
							.get(dict.I);
					if (subDict != null) {
						dict.J = subDict;
						subDict.b();
					}
				}

				synchronized (this.dicts) {
					this.dicts.add(dict);
				}
				// With addOnTop and no saved order, the font size is set to one less than
				// builtinDict.E().
				if (addOnTop == true) {
					int order = DictBoxApp
							.getSettingsJson()
							.optInt(orderKey(dict.l()), -1);
					if (order == -1) {
						if (this.builtinDict != null) {
							Log.v("x", "y");
							dict.setFontSize(this.builtinDict.E() - 1);
						}
					}
				}
			}
		}
		// b() runs on these each scan, including instances created by an earlier scan.
		if (this.dbgDict != null) {
			this.dbgDict.b();
		}
		if (this.camDict != null) {
			this.camDict.b();
		}
		// Each built-in is created at most once while its field is non-null. englishDict is
		// created but not listed in the kid app, and extraDict is skipped for packages containing
		// "dictboxur", for the kid app, and when FLAG_ENABLED is set with ads disabled.
		if (add) {
			if (placeholderDict == null) {
				this.placeholderDict = new NoteDictionary();
				synchronized (this.dicts) {
					this.dicts.add(this.placeholderDict);
				}
			}
			if (extraDict == null
					&& DictBoxApp.getInstance().getPackageName()
							.indexOf("dictboxur") < 0
					&& !DictBoxApp.isKidApp()
					&& !(AppConstants.FLAG_ENABLED && !DictBoxApp
							.isAdsEnabled())) {
				this.extraDict = new UrbanDictProvider();
				synchronized (this.dicts) {
					this.dicts.add(this.extraDict);
				}
			}

			if (this.englishDict == null) {
				this.englishDict = new WikipediaDictionary("en", "x", "y");
				if (!DictBoxApp.isKidApp()) {
					synchronized (this.dicts) {
						this.dicts.add(this.englishDict);
					}
				}
			}
			if (builtinDict == null) {
				builtinDict = new ImageSearchSource(true);
				synchronized (this.dicts) {
					this.dicts.add(builtinDict);
				}
			}

			// Sorting by the stored or default positions and then saving the indices makes the
			// current order the stored order.
			sortDicts();
			saveDictOrder();
		}
	}

	/**
	 * The difference of two order values; a negative result places dict1 first.
	 */
	int compareDicts(StarDict dict1, StarDict dict2) {
		return getOrderOf(dict1) - getOrderOf(dict2);
	}

	public void clearDictSettings() {
		synchronized (this.dicts) {
			for (Iterator iter = this.dicts.iterator(); iter.hasNext();) {
				BaseDictionary dict = (BaseDictionary) iter.next();
				dict.setFontSize(null);
			}
		}
	}

	/**
	 * For example, "abc" gives "dorder-abc".
	 */
	String orderKey(String dictId) {
		return String.format("dorder-%s", dictId);
	}

	/**
	 * Writes each dictionary's snapshot index into the settings JSON, overwriting earlier values.
	 * Afterwards getOrderOf returns exactly the current index for every listed dictionary.
	 */
	void saveDictOrder() {
		List dicts = copyDicts();
		for (int i = 0; i < dicts.size(); i++) {
			StarDict dict = (StarDict) dicts.get(i);
			String key = orderKey(dict.l());
			try {
				DictBoxApp.getSettingsJson()
						.put(key, i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A saved index wins. Otherwise a default is built: 10, or -1 for the placeholder, or 4, 3 or
	 * 20 by language pair, with AbstractDictionary forced to 50, then dict.E added. For example,
	 * with app language "vi", C "vi", D "en" and E 0, the result is 4, so an unsaved dictionary
	 * sorts among saved indices at about position 4.
	 */
	int getOrderOf(StarDict dict) {
		int extraPos = 10;
		String dictId = dict.l();
		String key = orderKey(dictId);
		Log.v("dictid", dictId);
		int pos = 0;
		try {
			pos = DictBoxApp.getSettingsJson()
					.getInt(key);

		} catch (Exception e) {
			// no saved order: derive a default position from the dictionary's languages
			if (dict == this.placeholderDict) {
				extraPos = -1;
			} else if (dict.C == null || dict.D == null) {
				if (dict instanceof AbstractDictionary) {
					extraPos = 20;
				}
			} else {
				if (dict.C.equals(DictBoxApp
						.getInstance().getLanguageCode())
						&& dict.D.equals("en")) {
					extraPos = 4;
				} else if (dict.D.equals(DictBoxApp
						.getInstance().getLanguageCode())
						&& dict.C.equals("en")) {
					extraPos = 3;
				} else {
					if (dict.C.equals("en") && dict.D.equals("en")) {
						extraPos = 20;
					}
				}

			}

			if (dict instanceof AbstractDictionary) {
				extraPos = 50;
			}

			extraPos += dict.E;
			return extraPos;
		}
		return pos;
	}

	/**
	 * Returns the first dictionary whose l() equals name, or null.
	 */
	public BaseDictionary findDictByName(String name) {
		synchronized (dicts) {
			for (Iterator iterator = dicts.iterator(); iterator.hasNext();) {
				BaseDictionary dict = (BaseDictionary) iterator.next();
				if (dict.l().equals(name)) {
					return dict;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the dictionary with the highest o() whose C equals lang. Ties keep the earlier one.
	 * A dictionary with o() ≤ 0 is never chosen.
	 */
	BaseDictionary findDictByLang(String lang, boolean excludeSents) {
		int prio = 0;
		BaseDictionary ret = null;
		synchronized (dicts) {
			for (Iterator iterator = dicts.iterator(); iterator.hasNext();) {
				BaseDictionary dict = (BaseDictionary) iterator.next();
				// With excludeSents, any id containing "sents" is passed over.
				if (excludeSents && dict.l().indexOf("sents") >= 0)
					continue;
				if (dict.C != null) {
					if (dict.C.equals(lang)) {
						if (prio < dict.o()) {
							ret = dict;
							prio = dict.o();
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Stores disabled as !enabled, which is what isDisabled reads, and then calls b() or B(). If
	 * put throws, neither b() nor B() runs.
	 */
	public void setDictEnabled(StarDict dict, boolean enabled) {
		String key = disabledKey(dict.l());
		try {
			DictBoxApp.getSettingsJson()
					.put(disabledKey(dict.l()), !enabled);

			if (enabled) {
				dict.b();
			} else {
				dict.B();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exchange sort by compareDicts on the live list, which is returned itself rather than a copy.
	 * Equal positions can change relative order: [2a, 2b, 1] becomes [1, 2b, 2a]. getOrderOf is
	 * evaluated for every pair compared.
	 */
	public List sortDicts() {
		synchronized (dicts) {
			for (int i = 0; i < dicts.size(); i++) {
				for (int j = i + 1; j < dicts.size(); j++) {
					if (compareDicts((StarDict) dicts.get(i),
							(StarDict) dicts.get(j)) > 0) {
						BaseDictionary tmp = (BaseDictionary) dicts.get(i);
						dicts.set(i, (BaseDictionary) dicts.get(j));
						dicts.set(j, tmp);
					}
				}
			}
			return this.dicts;
		}
	}

	public boolean containsDict(String dictId) {
		synchronized (dicts) {
			for (Iterator iter = dicts.iterator(); iter.hasNext();) {
				StarDict dict = (StarDict) iter.next();
				if (dict.l().equals(dictId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Acts only on the first match and only when isUserEditable() is false. It deletes every file
	 * in dict.w's directory whose name contains dictId as a substring, so an id "en" would also
	 * match "en2vi.ifo". An editable match is left in place, and the loop still stops.
	 */
	public void deleteDict(String dictId) {
		List copyDicts = copyDicts();
		for (Iterator iter = copyDicts.iterator(); iter.hasNext();) {
			BaseDictionary dict = (BaseDictionary) iter.next();
			if (dict.l().equals(dictId)) {
				if (!dict.isUserEditable()) {
					String path = FilenameUtils.getFullPath(dict.w);
					File d = new File(path);
					for (File f : d.listFiles()) {
						if (f.getName().indexOf(dictId) >= 0) {
							f.delete();
						}
					}
					synchronized (this.dicts) {
						this.dicts.remove(dict);
					}
				}
				break;
			}
		}
	}

	/**
	 * False only for ImageSearchSource.
	 */
	public boolean isNotBuiltin(BaseDictionary dict) {
		return (dict instanceof ImageSearchSource) == false;
	}

	/**
	 * Splits on runs of whitespace and . , : ? !, so "Hi, there!" gives ["Hi", "there"]. Leading
	 * delimiters yield an empty first element, while trailing ones are dropped by split. The
	 * returned list is fixed-size.
	 */
	public List splitWords(String line) {
		List words = Arrays.asList(line
				.split("(\\s|[.]|[,]|[:]|[?]|[!])+"));
		return words;
	}

	/**
	 * Substring tests run in order, so a path containing "sents_" is a SentenceDictionary even if
	 * it also contains "dbgdict". The two special cases replace any earlier dbgDict or camDict
	 * instance.
	 */
	public BaseDictionary createDict(String ifoPath, boolean userEditable) {
		BaseDictionary dict = null;
		if (ifoPath.indexOf("sents_") >= 0) {
			dict = new SentenceDictionary(ifoPath, userEditable);
		} else if (ifoPath.indexOf("dbgdict") >= 0) {
			dict = new GoogleTranslateDictionary(ifoPath, userEditable);

			this.dbgDict = (GoogleTranslateDictionary) dict;
		} else if (ifoPath.indexOf("dbg_cam") >= 0) {
			dict = new PosBodyDictionary(ifoPath, userEditable);
			this.camDict = (PosBodyDictionary) dict;
		} else {
			dict = new BaseDictionary(ifoPath, userEditable);
		}
		return dict;

	}

	/**
	 * Collects C of every dictionary except "en", in list order, with duplicates kept.
	 */
	public List getTargetLanguages(boolean excludeSents) {
		List langs = new ArrayList();
		synchronized (dicts) {
			for (Iterator iter = dicts.iterator(); iter.hasNext();) {
				BaseDictionary dict = (BaseDictionary) iter.next();
				if (excludeSents && dict.l().indexOf("sents") >= 0)
					continue;
				if (dict.C != null
						&& dict.C.equals("en") == false) {
					langs.add(dict.C);
				}
			}
		}
		return langs;
	}

	/**
	 * Same as getTargetLanguages but over D.
	 */
	public List getSourceLanguages(boolean excludeSents) {
		List langs = new ArrayList();
		synchronized (dicts) {
			for (Iterator iter = dicts.iterator(); iter.hasNext();) {
				BaseDictionary dict = (BaseDictionary) iter.next();
				if (excludeSents && dict.l().indexOf("sents") >= 0)
					continue;
				if (dict.D != null
						&& dict.D.equals("en") == false) {
					langs.add(dict.D);
				}
			}
		}
		return langs;
	}

	/**
	 * With ratio 0, the best language is returned whenever it matched at least one word.
	 */
	public String findBestDict(String sentence, List merges) {
		return matchBestDict(sentence, merges, 0);
	}

	/**
	 * For each language, counts how many words its best dictionary accepts through w(). Ties go to
	 * the later language, and mostMatch holds the runner-up count. For counts a 3, b 5, c 4, the
	 * result is b with runner-up 4: ratio 1 returns b because 5 > 4, and ratio 1.5 returns null
	 * because 5 is not greater than 6. No matches at all gives null.
	 */
	public String matchBestDict(String sentence, List merges, float ratio) {
		sentence = sentence.trim();
		List words = splitWords(sentence);
		String ret = null;
		int retMatch = 0;
		int mostMatch = 0;
		Iterator iter = merges.iterator();
		while (iter.hasNext()) {
			String lang = (String) iter.next();
			BaseDictionary dict = findDictByLang(lang, true);

			if (dict != null) {
				int matchCount = 0;
				Iterator iter2 = words.iterator();
				while (iter2.hasNext()) {
					String word = (String) iter2.next();
					if (dict.w(word)) {
						++matchCount;
					}
				}
				if (matchCount >= retMatch) {
					ret = lang;
					mostMatch = retMatch;
					retMatch = matchCount;
				} else if (matchCount > mostMatch) {
					mostMatch = matchCount;
				}
			}
		}
		if (retMatch > mostMatch * ratio) {
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * Same effect as clearMeaningCache.
	 */
	public void resetMeaningCache() {
		synchronized (meaningCache) {
			meaningCache.clear();
		}
	}

	/**
	 * doInBackground answers from the cache when it can. Otherwise it takes lookupPreferredCom's
	 * entry, prefers the short form from extractMeaningFor, and else strips the HTML.
	 * onPostExecute stores the text under word and passes the word, not the text, to the callback,
	 * which then reads getCachedMeaning.
	 */
	public class MeaningLoadTask extends ResultTask {
		StringCallback callback;
		String word;

		MeaningLoadTask(StringCallback callback) {
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Object... args) {
			word = (String) args[0];
			if (DictionaryManager.this.isCached(word)) {
				return DictionaryManager.getInstance().getCachedMeaning(
						word);
			}
			List excluded = Arrays.asList("englishwordforms");
			DictEntry entry = DictionaryManager.getInstance().lookupPreferredCom(
					word, excluded);
			String ret = null;
			if (entry != null) {
				String tagsWillRemove[] = { "img", "style", "script", "br", "hr" };
				String extractedMeaning = extractMeaningFor(entry);
				if (extractedMeaning != null) {
					return extractedMeaning;
				}

				Document doc = Jsoup.parse(entry.definition);
				Elements elements = doc.select("div");
				for (Element e : elements) {
					if (e.attr("style") != null
							&& e.attr("style").indexOf("none") >= 0
							&& e.attr("style").indexOf("display") >= 0) {
						// Replacing hidden divs and tags with a space, rather than removing them
						// as getMeaningText does, keeps the words on either side from running
						// together.
						TextNode tn = new TextNode(" ");
						e.replaceWith(tn);
					}
				}
				try {
					for (int i = 0; i < 5; i++) {
						Elements ons = doc.getElementsByTag(tagsWillRemove[i]);
						for (Element e : ons) {
							TextNode tn = new TextNode(" ");
							e.replaceWith(tn);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Element body = doc.body();
				ret = body.text().replace("\n", " ");
			}
			if (ret == null)
				ret = "";
			return ret;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			synchronized (meaningCache) {
				// This runs for cache hits too, re-storing the same text.
				meaningCache.put(word, (String) result);
				Log.v("", "cached meaning size: " + meaningCache.size());
			}

			if (callback != null) {
				callback.onResult(word);
			}
		}
	}

	/**
	 * False only when the last entry's dictionary id equals id. A null or empty list gives true.
	 */
	public boolean canAppendDict(String id, List merges) {
		if (merges != null && merges.size() > 0) {
			DictEntry lastEntry = (DictEntry) merges.get(merges
					.size() - 1);
			if (lastEntry.dictionary != null) {
				if (lastEntry.dictionary
						.l().equals(id)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * False when the first entry is an OnlineTranslation or already has id.
	 */
	public boolean canPrependDict(String id, List merges) {
		if (merges != null && merges.size() > 0) {
			DictEntry firstEntry = (DictEntry) merges.get(0);
			if (firstEntry.dictionary != null) {
				if (firstEntry.dictionary instanceof OnlineTranslation) {
					return false;
				}
				if (firstEntry.dictionary
						.l().equals(id)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * False when id is already first. When the first entry is an OnlineTranslation, it is also
	 * false when id is last.
	 */
	public boolean canMoveFirst(String id, List merges) {
		if (merges != null && merges.size() > 0) {
			DictEntry firstEntry = (DictEntry) merges.get(0);
			if (firstEntry.dictionary != null) {
				if (firstEntry.dictionary
						.l().equals(id)) {
					return false;
				} else if (firstEntry.dictionary instanceof OnlineTranslation) {
					DictEntry lastEntry = (DictEntry) merges.get(merges
							.size() - 1);
					if (lastEntry.dictionary != null) {
						if (lastEntry.dictionary
								.l().equals(id)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Both move methods lock merges before dicts, keeping one lock order. For dicts [A,B,C,D] with
	 * merges showing B then D, moving B down gives fromPos 1 and toPos 3, so B ends after D:
	 * [A,C,D,B].
	 */
	public void moveDictDown(String currentDictName, List merges) {
		if (merges == null)
			return;
		synchronized (merges) {
			synchronized (this.dicts) {
				BaseDictionary d = findDictByName(currentDictName);
				int fromPos = this.dicts.indexOf(d);
				int idx = -1;
				for (int i = 0; i < merges.size(); i++) {
					DictEntry entry = (DictEntry) merges.get(i);
					if (entry.dictionary != null) {
						if (entry.dictionary.l() != null) {
							if (entry.dictionary.l().equals(
									currentDictName)) {
								idx = i;
								break;
							}
						}
					}
				}

				int toPos = -1;

				if (idx + 1 >= 0 && idx + 1 <= merges.size() - 1) {
					if (merges.get(idx + 1) != null
							&& ((DictEntry) merges.get(idx + 1)).dictionary != null) {
						String targetDictName = ((DictEntry) merges.get(idx + 1)).dictionary
								.l();
						if (targetDictName != null) {
							BaseDictionary t_dict = findDictByName(targetDictName);
							if (t_dict != null) {
								toPos = this.dicts.indexOf(t_dict);
							}
						}
					}

				}

				if (this.dicts.size() > 1 && fromPos >= 0 && toPos > 0) {
					moveDict(fromPos, toPos);
				}
			}
		}
	}

	/**
	 * The target is the dictionary of the previous merges entry. For dicts [A,B,C,D] with merges A
	 * then C, moving C up gives fromPos 2 and toPos 0, so the result is [C,A,B,D].
	 */
	public void moveDictUp(String currentDictName, List merges) {
		if (merges == null)
			return;
		synchronized (merges) {
			synchronized (dicts) {

				BaseDictionary d = findDictByName(currentDictName);
				int fromPos = dicts.indexOf(d);
				int idx = -1;
				for (int i = 0; i < merges.size(); i++) {
					DictEntry entry = (DictEntry) merges.get(i);
					if (entry.dictionary != null) {
						if (entry.dictionary.l() != null) {
							if (entry.dictionary.l().equals(
									currentDictName)) {
								idx = i;
								break;
							}
						}
					}
				}

				int toPos = -1;

				if (idx - 1 >= 0) {
					if (merges.get(idx - 1) != null
							&& ((DictEntry) merges.get(idx - 1)).dictionary != null) {
						String targetDictName = ((DictEntry) merges.get(idx - 1)).dictionary
								.l();
						if (targetDictName != null) {
							BaseDictionary t_dict = findDictByName(targetDictName);
							if (t_dict != null) {
								toPos = dicts.indexOf(t_dict);
							}
						}
					}

				}

				if (this.dicts.size() > 1 && fromPos > 0 && toPos >= 0) {
					moveDict(fromPos, toPos);
				}

			}
		}
	}

	/**
	 * When no built-in has been loaded, it returns a new ImageSearchSource that is neither stored
	 * nor listed.
	 */
	public ImageSearchSource getBuiltinDict() {
		if (this.builtinDict != null) {
			return this.builtinDict;
		}
		return new ImageSearchSource(true);
	}

	public List getDicts() {
		return copyDicts();
	}

	/**
	 * Shallow clone taken under the lock; the dictionaries themselves are shared.
	 */
	List copyDicts() {
		List ret = new ArrayList();
		synchronized (dicts) {
			ret = (List) dicts.clone();
		}
		return ret;
	}

	public void clearMeaningCache() {
		synchronized (this.meaningCache) {
			this.meaningCache.clear();
		}
	}

	/**
	 * Maps word to plain-text meaning and is guarded by its own monitor. Entries leave only
	 * through the two clear methods.
	 */
	public HashMap meaningCache = new HashMap();

	public String getCachedMeaning(String word) {
		synchronized (this.meaningCache) {
			return (String) this.meaningCache.get(word);
		}
	}

	public boolean isCached(String word) {
		synchronized (this.meaningCache) {
			return this.meaningCache.containsKey(word);
		}
	}

	/**
	 * dst indexes the list after removal. saveDictOrder then stores that order, so the following
	 * sortDicts, seeing distinct increasing positions, swaps nothing.
	 */
	public void moveDict(int src, int dst) {
		synchronized (this.dicts) {
			BaseDictionary dict = (BaseDictionary) this.dicts.get(src);
			this.dicts.remove(dict);

			this.dicts.add(dst, dict);
			saveDictOrder();
			this.sortDicts();
		}
	}

	/**
	 * Places the dictionary whose id is currentId just before dict. If dict is not in the list,
	 * current is put back at its old position.
	 */
	public void moveDictBefore(String currentId, StarDict dict) {
		synchronized (this.dicts) {
			BaseDictionary current = null;
			int srcPos = -1;
			for (int i = 0; i < this.dicts.size(); i++) {
				if (((BaseDictionary) this.dicts.get(i)).l().equals(
						currentId) == true) {
					current = (BaseDictionary) this.dicts.get(i);
					srcPos = i;
					this.dicts.remove(i);
					break;
				}
			}

			if (current != null) {
				// The index is found after current was removed, so insertion lands directly before
				// dict. If dict is current itself, indexOf gives -1 and current goes back to
				// srcPos.
				int dst = this.dicts.indexOf(dict);
				if (dst >= 0) {
					this.dicts.add(dst, current);
					saveDictOrder();
					this.sortDicts();
				} else {
					this.dicts.add(srcPos, current);
					Log.d("", "can't find dict to sort");
				}

			}
		}
	}

	/**
	 * Null until createDict has seen a path containing "dbg_cam".
	 */
	public static PosBodyDictionary getCamDict() {
		return getInstance().camDict;
	}

	/**
	 * Null until createDict has seen a path containing "dbgdict".
	 */
	public static GoogleTranslateDictionary getDbgDict() {
		return getInstance().dbgDict;
	}

	/**
	 * A null word is ignored. Otherwise the word is handed to a new MeaningLoadTask as its only
	 * argument.
	 */
	public void fetchMeaningAsync(String word, StringCallback callback) {
		if (word == null)
			return;
		MeaningLoadTask meaningLoadTask = new MeaningLoadTask(callback);

		TaskQueue.getInstance().submit(meaningLoadTask, new String[] { word });
	}

	/**
	 * Counts entries that are not user editable, leaving out the placeholder.
	 */
	public int countDicts() {
		int count = 0;
		synchronized (this.dicts) {
			for (Iterator iter = this.dicts.iterator(); iter.hasNext();) {
				BaseDictionary dict = (BaseDictionary) iter.next();
				if (dict.isUserEditable() == false
						&& dict != this.placeholderDict) {
					++count;
				}
			}
		}
		return count;
	}

	/**
	 * Null or empty text gives "". Otherwise speaker markup is prefixed: US and UK buttons for
	 * "en" while firstEn holds, one button calling onDictSpeakerClicked with dictId for other
	 * cases, and none for ids containing "sents" or a null lang. The format always joins with a
	 * space, so a null lang gives " " + text.
	 */
	public String buildSpeakerHtml(String text, String lang, String dictId,
			boolean firstEn) {
		String html = "";
		if (text == null || text.length() == 0)
			return "";
		if (lang != null) {
			if (lang.equals("en") && firstEn && !dictId.contains("sents")) {
				html = "<div class='procont' style='float:right;display:block;'> <span lang='en-US' onclick=''>us<input class='b-sspk-ex'/></span> <span lang='en-GB' onclick=''> uk<input class='b-sspk-ex'/></span></div>";
			} else {
				if (!dictId.contains("sents"))
					html = String
							.format("<div class='procont' style='float:right;display:block;'><input class='button-dict-speaker' onclick='onDictSpeakerClicked(\"%s\")'/></div>",
									dictId);
			}
		}
		return String.format("%s %s", html, text);
	}

	/**
	 * After the move, saving and re-sorting make the new first place persist.
	 */
	public void moveDictToTop(String dictId) {
		synchronized (this.dicts) {
			BaseDictionary dict = findDictByName(dictId);
			if (dict != null) {
				this.dicts.remove(dict);
				this.dicts.add(0, dict);

				saveDictOrder();
				this.sortDicts();
			}
		}
	}

	public List searchMeanings(String word) {
		return searchMeaningsWithLinks(word, true);
	}

	/**
	 * For "hd_en2vi", this is the text of the first div with class m. For ids containing "com_",
	 * it is the first span whose style, trimmed and ignoring case, equals "font-weight:bold";
	 * "font-weight: bold" with a space does not match. Empty text falls through, giving null when
	 * neither case applies.
	 */
	private String extractMeaningFor(DictEntry entry) {
		if (entry.dictionary != null) {
			if (entry.dictionary.l().equals("hd_en2vi")) {
				Document doc = Jsoup.parse(entry.definition);
				Elements elements = doc.select("div.m");
				Element ele = elements.first();
				String ret = null;
				if (ele != null) {
					ret = ele.text();
				}
				if (ret != null && ret.length() > 0)
					return ret;
			}
			if (entry.dictionary.l().contains("com_")) {
				Document doc = Jsoup.parse(entry.definition);
				Elements elements = doc
						.select("span[style=font-weight:bold]");
				Element ele = elements.first();
				String ret = null;
				if (ele != null) {
					ret = ele.text();
				}
				if (ret != null && ret.length() > 0)
					return ret;
			}
		}
		return null;
	}

	/**
	 * Builds one entry per dictionary whose f(word) is non-null or whose A(word) list is
	 * non-empty, skipping those with isInstalled() true. Each A item with non-empty f text becomes
	 * a child entry.
	 */
	public List searchMeaningsWithLinks(String word, boolean linking) {
		List merges = new ArrayList();
		if (word == null)
			return merges;

		word = Normalizer.normalize(word, Normalizer.Form.NFC);
		List copyDicts = copyDicts();
		for (Iterator iter = copyDicts.iterator(); iter.hasNext();) {
			BaseDictionary dict = (BaseDictionary) iter.next();

			if (dict.isInstalled())
				continue;
			String meaning = dict.f(word);
			List meanings2 = dict.A(word);
			if (meaning != null || meanings2.size() > 0) {
				if (meaning == null)
					meaning = "";
				DictEntry entry = new DictEntry();
				entry.definition = meaning;
				entry.word = word;
				entry.dictionary = dict;
				List children = new ArrayList();
				for (Iterator iterator = meanings2.iterator(); iterator
						.hasNext();) {
					String word3 = (String) iterator.next();
					String meaning3 = dict.f(word3);
					if (meaning3 != null && meaning3.length() > 0) {
						DictEntry childEntry = new DictEntry();
						childEntry.dictionary = dict;
						childEntry.children = null;
						childEntry.word = word3;
						childEntry.definition = meaning3;
						children.add(childEntry);
					}

				}
				entry.children = children;
				merges.add(entry);
			}
		}

		if (!linking) {
			return merges;
		}

		// lastLang is set once, from the first entry with a language, so speaker markup goes on
		// that entry and on every later entry in a different language. For languages en, en, vi,
		// vi, entry 0 gets US/UK buttons, entry 1 nothing, and entries 2 and 3 each a single
		// button.
		boolean enFound = false;
		String lastLang = null;
		Iterator iter2 = merges.iterator();
		while (iter2.hasNext()) {
			DictEntry entry = (DictEntry) iter2.next();
			String lang = entry.dictionary.C;
			if (lang != null)
				if (lastLang == null || !lastLang.equals(lang)) {
					entry.definition = this.buildSpeakerHtml(entry.definition,
							entry.dictionary.C, entry.dictionary.l(), !enFound);
					if (entry.dictionary.C != null) {
						if (entry.dictionary.C.equals("en"))
							enFound = true;
					}

					if (entry.dictionary.C != null && lastLang == null) {
						lastLang = entry.dictionary.C;
					}
				}
		}
		return merges;
	}

}
