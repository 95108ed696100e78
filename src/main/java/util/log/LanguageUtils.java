package util.log;

/**
 * The app's language codes, index for index with the names in the languages array resource.
 */
public class LanguageUtils {
    private static final String[] LANGUAGE_CODES = {"en", "de", "fr", "ja"};

    public static String[] getLanguageCodes() {
        return LANGUAGE_CODES.clone();
    }

    public static String getDefaultLanguageCode() {
        return LANGUAGE_CODES[0];
    }
}
