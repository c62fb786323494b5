/*
 * Parses a semicolon-separated key=value settings string into ParsedSettings; findEntry looks up a
 * single key in that result.
 */
package ellevex.android.utils;

public final class SettingsParser {

    public static ParsedSettings parse(String settings) {
        ParsedSettings result = new ParsedSettings();

        // For example, "login=0; language=de; debug" gives the entries [login, 0], [language, de]
        // and [debug, ""], with loggedIn false and language de.
        String[] entries = settings.split(";");
        for (String entry: entries) {

            // An empty value stays as "", and an entry without '=' gets the value "".
            String[] keyValue = entry.trim().split("=", -1);
            // Only the whole entry is trimmed, so in "login = 0" the key is "login " and the value
            // is " 0".
            if (keyValue.length == 1) {
                keyValue = new String[]{keyValue[0], ""};
            }
            result.addEntry(keyValue);

            // Key names match case-insensitively here, and any login value other than "0", even an
            // empty one, counts as logged in.
            if (keyValue[0].equalsIgnoreCase("login")) {
                if ("0".equals(keyValue[1])) {
                    result.setLoggedIn(false);
                } else {
                    result.setLoggedIn(true);
                }
            } else if (keyValue[0].equalsIgnoreCase("language")) {
                result.setLanguage(keyValue[1]);
            }
        }
        return result;
    }

    /**
     * Parses the string again on every call and matches the key case-sensitively. Returns the
     * first entry with that key, or null.
     */
    public static String[] findEntry(String settings, String key) {
        for (String[] data : parse(settings).getEntries()) {
            if (key.equals(data[0])) {
                return data;
            }
        }
        return null;
    }
}
