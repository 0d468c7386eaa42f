/*
 * Names the OCR language and gives the characters the engine may or may not read. The current code
 * is a static field that loadLanguage replaces. The white and black lists come from the default
 * shared preferences when those keys are set, and otherwise from per-language defaults.
 */
package app.ocr.language.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The OCR language: its name, and the characters the engine may (white list) or may not (black
 * list) read, from the preferences with defaults per language.
 */
public final class LanguageHelper {

    /**
     * Shared by the whole process; only loadLanguage changes it.
     */
    public static String currentLanguage = "eng";

    public static void loadLanguage(String languageCode) {
        currentLanguage = languageCode;
    }

    /** The English name of an ISO 639-3 code, such as "English" for "eng". */
    public static String languageName(Context context, String languageCode) {
        // Locales are scanned in order and the first one whose three-letter code matches wins; a
        // locale without one throws MissingResourceException and is passed over.
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                if (locale.getISO3Language().equals(languageCode)) {
                    return locale.getDisplayLanguage(Locale.ENGLISH);
                }
            } catch (java.util.MissingResourceException e) {
                // no three-letter code for this locale
            }
        }
        // No locale matched, so the code itself serves as the name, e.g. "xyz" gives "xyz".
        return languageCode;
    }

    /** Tickets hold numbers only. */
    public static String defaultWhitelist(String languageCode) {
        return "0123456789";
    }

    public static String defaultBlacklist(String languageCode) {
        return "";
    }

    public static String whitelistFor(SharedPreferences preferences, String languageCode) {
        // A stored preference wins even if it differs from the default; only a missing key falls
        // back to the digits.
        return preferences.getString("preference_character_whitelist", defaultWhitelist(languageCode));
    }

    public static String blacklistFor(SharedPreferences preferences, String languageCode) {
        return preferences.getString("preference_character_blacklist", defaultBlacklist(languageCode));
    }
}
