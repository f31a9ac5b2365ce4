/*
 * Represents a language by its locale code and display name, and instances sort by that name.
 */
package com.dalvifen.dictbox.model;

import java.util.Locale;

public class Language implements Comparable {
    public String displayName;
    public String localeCode;
    public String suffix = "";

    /**
     * Builds a Locale from the code and names it in the current default locale. zh_CN and zh_TW
     * map to the Chinese constants because the one-argument Locale constructor treats the whole
     * string as a language code. Any exception sets the name to Unknown.
     */
    public Language(String code) {
        this.localeCode = code;
        // The name is computed from a local Locale, leaving the process-wide default untouched
        // for other threads.
        Locale oldLoc = Locale.getDefault();
        try {
            Locale loc = new Locale(code);
            if (code.equals("zh_CN")) {
                loc = Locale.SIMPLIFIED_CHINESE;
            } else if (code.equals("zh_TW")) {
                loc = Locale.TRADITIONAL_CHINESE;
            }
            this.displayName = loc.getDisplayName(oldLoc);
        } catch (Exception e) {
            this.displayName = "Unknown";
        }
    }

    public Language(String code, String name) {
        this.localeCode = code;
        this.displayName = name;
    }

    public int compareTo(Object o) {
        return compareByName((Language) o);
    }

    public int compareByName(Language another) {
        // Plain String comparison, so the order is case-sensitive and ignores locale rules.
        return this.displayName.compareTo(another.displayName);
    }
}
