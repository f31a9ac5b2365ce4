/*
 * Holds the string keys and limits shared across the app: stored-setting keys, intent extra and
 * notification names, sort and action words, locale tags and a few numeric limits. Other classes
 * read these fields directly. DictImportTask, for one, writes PREF_FINISHED_INSTALL_FROM_ASSETS
 * through DictBoxApp.putSetting. Only ILLEGAL_FILENAME_CHARS and CHECKMARK_LABEL are final, so any
 * code can reassign every other field at run time. A key's string value is what gets stored, so
 * changing one makes values saved under the old string unreachable.
 */
package com.dalvifen.dictbox;

/**
 * Abstract with no abstract members, so it cannot be instantiated directly and only holds static
 * fields.
 */
public abstract class AppConstants {
    // general

    public static String LOG_TAG = "DBTAG";
    /**
     * Characters rejected in file names: both path separators, tab, newline, carriage return, form
     * feed and NUL, plus backtick, double quote, colon, ?, *, <, > and |. The array reference is
     * final but its elements are not, so code could still overwrite them.
     */
    public static final char[] ILLEGAL_FILENAME_CHARS = { '/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':' };

    /**
     * Wraps U+2713, the check mark, in parentheses with a space on each side, giving the
     * five-character label "( ✓ )".
     */
    public static final String CHECKMARK_LABEL = "( " + Character.toString('\u2713') + " )";

    // Sort keys:
    public static String SORT_KEY_CREATION_DATE = "creation-date";

    // Remote API
    public static String SERVER_BASE_URL = "https://api-server.example";

    public static boolean FLAG_ENABLED = true;

    public static String ADMOB_BANNER_ID = "and-admob-banner";
    /**
     * Days of word-reminder alarms set ahead.
     */
    public static int REMINDER_DAYS = 10;

    public static String NOTIF_WORDLIST = "WORDLISTNOTIFICATION";
    public static String NOTIF_WORD_LIST_CHANGED = "NotificationWordListChanged";
    public static String NOTIF_PREPARE_FOR_SAVING = "NotificationPrepareForSaving";
    /**
     * Extra names must stay distinct from each other, because a second extra put under the same
     * key in one Intent replaces the first.
     */
    public static String EXTRA_WORDLIST_INDEX = "WORDLISTINDEX";
    public static String EXTRA_WORDLIST_TRANS_INDEX = "WORDLIST_TRANS_INDEX";
    public static String EXTRA_ONLINE_DICT_INDEX = "ONLINE_DICT_INDEX";
    public static String EXTRA_SCROLL_INDEX = "SCROLLINDEX";
    public static String EXTRA_SORT_BY = "SORTBY";

    public static String EXTRA_WORD_SELECTED = "WORDSELECTED";
    public static String EXTRA_IMAGE_URL_PATH = "IMAGE_URL_PATH";

    // Preference keys
    public static String PREF_ASKED_INSTALL_MORE_DICTS = "KEY_ASKED_TO_INSTALL_MORE_DICTS";
    /**
     * Its value differs from LIVE_TRANSLATION_ENABLED's by one word (TRANSLATION against
     * TRANSLATOR), so the two keys hold separate settings.
     */
    public static String PREF_LIVE_TRANSLATION_ENABLED = "KEY_LIVE_TRANSLATION_ENABLED";
    public static String PREF_SHOW_LIVE_TRANSLATION_ONE_STEP = "KEY_SHOW_LIVE_TRANSLATION_ONE_STEP";
    public static String PREF_ASKED_LIVE_TRANSLATION = "KEY_ASKED_LIVE_TRANSLATION";
    public static String PREF_SHOW_SERVICE_FLOATING = "KEY_SHOW_SERVICE_FLOATING";
    public static String PREF_STOP_SERVICE_FLOATING_BY_USER = "KEY_STOP_SERVICE_FLOATING_BY_USER";
    /** The floating translator (TranslatorServiceFloating): its switch, and the switch asked for without the overlay permission. */
    public static String LIVE_TRANSLATION_ENABLED = "KEY_LIVE_TRANSLATOR_ENABLED";
    public static String LIVE_TRANSLATION_REQUESTED = "KEY_ASKED_LIVE_TRANSLATOR";
    /** Whether copied text brings up the floating translator's icon; unset counts as on. */
    public static String AUTO_TRANSLATE_CLIPBOARD = "KEY_AUTO_TRANSLATE_CLIPBOARD";
    public static String PREF_WORD_OVERLAY_ENABLED = "KEY_WORD_OVERLAY_ENABLED";
    public static String PREF_DEFAULT_WORDLIST_OVERLAY_TITLE = "KEY_DEFAULT_WORDLIST_OVERLAY_TITLE";
    /**
     * The value has two underscores before OVERLAY. Settings are found by the exact string, so it
     * must stay as written.
     */
    public static String PREF_DEFAULT_WORDLIST_OVERLAY_FILENAME = "KEY_DEFAULT_WORDLIST__OVERLAY_FILENAME";
    public static String PREF_VOICE_LANG_DETECTION = "KEY_VOICE_LANG_DETECTION";

    public static String PREF_REMINDER_START_H_TIME = "KEY_REMINDER_START_H_TIME";
    public static String PREF_REMINDER_START_M_TIME = "KEY_REMINDER_START_M_TIME";
    public static String PREF_REMINDER_END_H_TIME = "KEY_REMINDER_END_H_TIME";
    public static String PREF_REMINDER_END_M_TIME = "KEY_REMINDER_END_M_TIME";
    public static String PREF_THEME = "KEY_THEME";
    public static String PREF_APP_OPEN_COUNT = "KEY_APP_OPEN_COUNT";

    /**
     * A format with one %s, which String.format fills with an application id to build a store page
     * address.
     */
    public static String PLAY_STORE_URL_FORMAT = "http://play.google.com/store/apps/details?id=%s";
    /**
     * Most word reminders a day.
     */
    public static int MAX_REMINDER_WORDS_PER_DAY = 30;
    public static int MAX_BACKUP_DAYS = 14;
    /**
     * Key strings mix case styles (keyFontSize, KeyDefaultFontSize, KEY_...). Lookups are
     * case-sensitive, so each key must be used exactly as written.
     */
    public static String PREF_FONT_SIZE = "keyFontSize";

    public static String PREF_OFFLINE_SOUND_FIRST = "KEY_OFFLINE_SOUND_FIRST";
    public static String PREF_DEFAULT_FONT_SIZE = "KeyDefaultFontSize";

    public static String PREF_SOUND_EXT_CLICK = "KEY_SOUND_EXT_CLICK_SOUND";
    public static String PREF_SOUND_SPEED_RATE = "keySoundSpeedRate";
    public static String PREF_DICT_ID_SOUND = "KEY_DICT_ID_SOUND";

    /**
     * BCP 47 language tags for US and British English.
     */
    public static String LOCALE_US_TAG = "en-US";
    public static String LOCALE_GB_TAG = "en-GB";

    public static String PREF_FINISHED_INSTALL_FROM_ASSETS = "KEY_FINISHED_INSTALL_DICTS_FROM_ASSETS_2";
    public static String PREF_DISABLED_AUTO_PRONOUNCE = "KEY_DISABLED_AUTO_PRONOUNCE";
    public static String PREF_DISABLED_WORD_SUGGESTIONS = "KEY_DISABLED_WORD_SUGGESTIONS";
    public static String PREF_DISABLED_CLIPBOARD_LOOKUP = "KEY_DISABLED_AUTO_CLIPBOARD_LOOKUP";
    public static String PREF_DISABLED_3G_IMAGE_SEARCH = "KEY_DISABLED_THREE_G_IMAGE_SEARCH";
    public static String PREF_DISABLED_PREVIEW_DEFINITION = "KEY_DISABLED_SHOW_PREVIEW_DEFINITION";
    public static String PREF_DISABLED_QUICK_TRANSLATE_NOTIF = "KEY_DISABLED_QUICK_TRANSLATE_NOTIFICATION";

    public static String PREF_GOOGLE_EMAIL = "google-email";
    public static String PREF_GOOGLE_NAME = "google-name";
    public static String PREF_GOOGLE_DRIVE_EXPORT_ID = "KEY_GOOGLE_DRIVE_EXPORT_ID";

    public static String PREF_AUTO_SYNC_ENABLED = "KeyAutoSyncEnabled";
    public static String PREF_ADDED_LOCAL_WORDS_FIRST_SYNC = "KeyAddedLocalWordsForFirstSync";

    public static String PREF_ACCENT = "KEY_ACCENT";

    public static String ACTION_REMOVE = "remove";
    public static String ACTION_ADD = "add";

    public static String ONLINE_DICT_DATA_DIR = "online-dict-data";

    public static String APP_CONFIG_NAME = "app-config";
    /** Key of the app config whose value AppConfigTask copies into the settings (the server sends it). */
    public static String SYNCED_CONFIG_KEY = "synced-setting";
}
