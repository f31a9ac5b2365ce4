package com.dalvifen.dictbox.model;

import java.util.Locale;

public class Language implements Comparable {
    public String displayName;
    public String localeCode;
    public String suffix = "";

    public Language(String code) {
        this.localeCode = code;
        // The process-wide default locale is swapped while the name is computed and restored
        // afterwards, so other threads reading it meanwhile see the temporary one.
        Locale oldLoc = Locale.getDefault();
        try {
            Locale loc = new Locale(code);
            if (code.equals("zh_CN")) {
                loc = Locale.SIMPLIFIED_CHINESE;
            } else if (code.equals("zh_TW")) {
                loc = Locale.TRADITIONAL_CHINESE;
            }
            Locale.setDefault(loc);
            // The name is rendered in the language of the caller's original locale, so a device
            // set to English sees "French" for "fr".
            this.displayName = Locale.getDefault().getDisplayName(oldLoc);
        } catch (Exception e) {
            this.displayName = "Unknown";
        }
        // Restored outside the try so the default comes back even when building the name failed.
        Locale.setDefault(oldLoc);
    }

    public Language(String code, String name) {
        this.localeCode = code;
        this.displayName = name;
    }

    public int compareTo(Object o) {
        return compareByName((Language) o);
    }

    public int compareByName(Language another) {
        // Throws if either display name is null, which only the two-argument constructor can
        // leave.
        return this.displayName.compareTo(another.displayName);
    }
}
