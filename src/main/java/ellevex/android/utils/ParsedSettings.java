/*
 * Mutable result holder filled by SettingsParser. It keeps every key/value pair in input order,
 * plus the language and login state taken from those pairs.
 */
package ellevex.android.utils;

import java.util.ArrayList;
import java.util.List;

public class ParsedSettings {

    /**
     * Each element is a key/value array with at least two items.
     */
    private List<String[]> entries = new ArrayList<>();
    private String language;
    private boolean loggedIn;

    public List<String[]> getEntries() {
        return entries;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    void addEntry(String[] entry) {
        this.entries.add(entry);
    }
}
