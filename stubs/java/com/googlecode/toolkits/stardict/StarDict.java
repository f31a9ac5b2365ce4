/*
 * Stand-in for the StarDict reader library (com.googlecode.toolkits.stardict), which no registry
 * serves; written from the app's calls. A small working reader of real StarDict dictionaries:
 * <base>.ifo (bookname, sametypesequence, and the keys sourcelang, targetlang, parent, subdict that
 * tools/stardict.py writes), <base>.idx (32-bit offsets), <base>.dict or dictzip <base>.dict.dz,
 * and an optional <base>.syn of other forms. Members keep the short names the app calls:
 *   l() = getDictName() id (the file's base name), k() = getDisplayName() title, y() sets it, d()
 *   raw entry, f() entry as HTML, i() headwords starting with a prefix, j() headwords containing a
 *   text, r() index of a headword, w() has the headword, A() headwords that a .syn form leads to,
 *   o() entries loaded (0 when closed), b() open, B() close, E() text size in percent, H() answers
 *   through a lookup instead.
 * Fields: B title, C and D source and target language, E order offset, F has a res/ folder of
 * pictures, H parent dictionary id, I sub-dictionary id, J sub-dictionary, w the .ifo path.
 */
package com.googlecode.toolkits.stardict;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class StarDict {
    static final int MAX_MATCHES = 50;

    public String B;
    public String C;
    public String D;
    public int E;
    public boolean F;
    public String H;
    public String I;
    public StarDict J;
    public String w;

    String id;
    String base;
    String types = "";
    String[] words;
    long[] offsets;
    int[] sizes;
    int[] order;
    String[] keys;
    Map<String, List<Integer>> forms = new HashMap<>();
    RandomAccessFile dictFile;
    byte[] dictData;
    Map<String, String> cache = new HashMap<>();

    public StarDict() {
    }

    public StarDict(String basePath, boolean userEditable) {
        base = basePath;
        w = basePath + ".ifo";
        id = new File(basePath).getName();
        F = new File(new File(basePath).getParentFile(), "res").isDirectory();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(w), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (key.equals("bookname")) B = value;
                else if (key.equals("sametypesequence")) types = value;
                else if (key.equals("sourcelang")) C = value;
                else if (key.equals("targetlang")) D = value;
                else if (key.equals("parent")) H = value;
                else if (key.equals("subdict")) I = value;
            }
        } catch (IOException e) {
            B = id;
        }
    }

    /** Opens the dictionary: reads its index and forms, and opens its data. */
    public synchronized void b() {
        if (words != null || base == null) return;
        try {
            byte[] idx = Files.readAllBytes(new File(base + ".idx").toPath());
            List<String> heads = new ArrayList<>();
            List<long[]> at = new ArrayList<>();
            for (int pos = 0, end; pos < idx.length; pos = end + 9) {
                end = pos;
                while (idx[end] != 0) end++;
                heads.add(new String(idx, pos, end - pos, StandardCharsets.UTF_8));
                at.add(new long[]{readInt(idx, end + 1) & 0xffffffffL, readInt(idx, end + 5)});
            }
            File plain = new File(base + ".dict");
            if (plain.exists()) {
                dictFile = new RandomAccessFile(plain, "r");
            } else {
                try (InputStream in = new GZIPInputStream(new FileInputStream(base + ".dict.dz"))) {
                    dictData = IOUtils.toByteArray(in);
                }
            }
            File syn = new File(base + ".syn");
            if (syn.exists()) {
                byte[] s = Files.readAllBytes(syn.toPath());
                for (int pos = 0, end; pos < s.length; pos = end + 5) {
                    end = pos;
                    while (s[end] != 0) end++;
                    String form = new String(s, pos, end - pos, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
                    if (!forms.containsKey(form)) forms.put(form, new ArrayList<Integer>());
                    forms.get(form).add(readInt(s, end + 1));
                }
            }
            int n = heads.size();
            offsets = new long[n];
            sizes = new int[n];
            final String[] lower = new String[n];
            Integer[] perm = new Integer[n];
            for (int i = 0; i < n; i++) {
                offsets[i] = at.get(i)[0];
                sizes[i] = (int) at.get(i)[1];
                lower[i] = heads.get(i).toLowerCase(Locale.ROOT);
                perm[i] = i;
            }
            Arrays.sort(perm, (x, y) -> lower[x].compareTo(lower[y]));
            order = new int[n];
            keys = new String[n];
            for (int k = 0; k < n; k++) {
                order[k] = perm[k];
                keys[k] = lower[perm[k]];
            }
            words = heads.toArray(new String[0]);
        } catch (IOException | RuntimeException e) {
            B();
        }
    }

    /** Closes the dictionary; lookups give nothing until it is opened again. */
    public synchronized void B() {
        words = null;
        keys = null;
        dictData = null;
        forms.clear();
        clearCache();
        if (dictFile != null) {
            try {
                dictFile.close();
            } catch (IOException e) {
                // closing a read-only file
            }
            dictFile = null;
        }
    }

    public synchronized void clearCache() {
        cache.clear();
    }

    public String getDictName() {
        return id;
    }

    public String l() {
        return getDictName();
    }

    public String getDisplayName() {
        return B;
    }

    public String k() {
        return getDisplayName();
    }

    public void y(String title) {
        B = title;
    }

    public boolean isUserEditable() {
        return false;
    }

    public boolean H() {
        return isUserEditable();
    }

    public int E() {
        return 100;
    }

    public synchronized int o() {
        return words == null ? 0 : words.length;
    }

    /** The entry text of a headword: exact case first, else any case; several entries joined. */
    public synchronized String d(String word) {
        if (words == null || word == null) return null;
        if (cache.containsKey(word)) return cache.get(word);
        String key = word.toLowerCase(Locale.ROOT);
        StringBuilder exact = new StringBuilder();
        StringBuilder other = new StringBuilder();
        try {
            for (int k = lowerBound(key); k < keys.length && keys[k].equals(key); k++) {
                StringBuilder to = words[order[k]].equals(word) ? exact : other;
                if (to.length() > 0) to.append('\n');
                to.append(entryText(order[k]));
            }
        } catch (IOException e) {
            return null;
        }
        String found = exact.length() > 0 ? exact.toString() : other.length() > 0 ? other.toString() : null;
        cache.put(word, found);
        return found;
    }

    /** The entry as HTML: HTML entries as they are, text entries escaped with line breaks. */
    public String f(String word) {
        String text = d(word);
        if (text == null || types.indexOf('h') >= 0 || types.indexOf('g') >= 0) return text;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    /** Headwords starting with the prefix, any case, in order. */
    public synchronized List<String> i(String prefix) {
        List<String> found = new ArrayList<>();
        if (words == null || prefix == null) return found;
        String key = prefix.toLowerCase(Locale.ROOT);
        for (int k = lowerBound(key); k < keys.length && keys[k].startsWith(key) && found.size() < MAX_MATCHES; k++) {
            if (!found.contains(words[order[k]])) found.add(words[order[k]]);
        }
        return found;
    }

    public ArrayList<String> suggest(String key) {
        return new ArrayList<>(i(key));
    }

    /** Headwords (such as example sentences) that contain the text. */
    public synchronized List<String> j(String text, boolean ignoreCase) {
        List<String> found = new ArrayList<>();
        if (words == null || text == null) return found;
        String key = text.toLowerCase(Locale.ROOT);
        for (int k = 0; k < keys.length; k++) {
            if (ignoreCase ? keys[k].contains(key) : words[order[k]].contains(text)) found.add(words[order[k]]);
        }
        return found;
    }

    /** The index file position of the headword, any case; -1 when absent. */
    public synchronized int r(String word) {
        if (words == null || word == null) return -1;
        String key = word.toLowerCase(Locale.ROOT);
        int k = lowerBound(key);
        return k < keys.length && keys[k].equals(key) ? order[k] : -1;
    }

    public boolean w(String word) {
        return r(word) >= 0;
    }

    /** The headwords that the word is another form of (from the .syn file). */
    public synchronized List<String> A(String word) {
        List<String> found = new ArrayList<>();
        List<Integer> targets = word == null || words == null ? null : forms.get(word.toLowerCase(Locale.ROOT));
        if (targets != null) {
            for (int n : targets) {
                if (n < words.length && !words[n].equalsIgnoreCase(word) && !found.contains(words[n])) found.add(words[n]);
            }
        }
        return found;
    }

    /** The text at a location of the data file, cut to at most length characters. */
    public synchronized String getSummary(int length, Location location) {
        if (words == null) return null;
        try {
            String text = new String(read(location.offset, location.size), StandardCharsets.UTF_8);
            return text.length() > length ? text.substring(0, length) : text;
        } catch (IOException e) {
            return null;
        }
    }

    String entryText(int n) throws IOException {
        String text = new String(read(offsets[n], sizes[n]), StandardCharsets.UTF_8);
        if (types.isEmpty() && text.length() > 0) text = text.substring(1); // the entry's type letter
        return text.replace('\0', '\n').trim();
    }

    synchronized byte[] read(long offset, int size) throws IOException {
        if (dictData != null) return Arrays.copyOfRange(dictData, (int) offset, (int) offset + size);
        byte[] data = new byte[size];
        dictFile.seek(offset);
        dictFile.readFully(data);
        return data;
    }

    int lowerBound(String key) {
        int lo = 0;
        int hi = keys.length;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (keys[mid].compareTo(key) < 0) lo = mid + 1;
            else hi = mid;
        }
        return lo;
    }

    static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }
}
