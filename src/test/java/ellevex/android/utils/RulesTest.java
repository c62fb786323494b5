/*
 * Unit checks for the static helpers behind the jobs. They parse settings strings, classify and
 * clean URLs, read integer lists and localized remote messages, bound hashes, and match launch and
 * placed-bet counts against configured options. ParsedSettings' private loggedIn and language
 * fields are read through ReflectionHelpers. Some cases change shared state in RemoteConfig, the
 * application locale or AppPreferences before they check.
 */
package ellevex.android.utils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import ellevex.android.AppTestCase;
import ellevex.android.app.ElleVexApplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The parsing and matching rules the jobs rest on.
 */
public class RulesTest extends AppTestCase {

    @Test
    public void settingsParserReadsLoginAndLanguageWithAnyKeyCase() {
        // Entries are split on ';' and '=', with spaces trimmed and the key's case kept; login and
        // language are recognised in any case, and LOGIN=0 reads as logged out.
        ParsedSettings settings = SettingsParser.parse("LOGIN=0; Language=de");
        assertArrayEquals(new String[]{"LOGIN", "0"}, settings.getEntries().get(0));
        assertArrayEquals(new String[]{"Language", "de"}, settings.getEntries().get(1));
        assertFalse(ReflectionHelpers.<Boolean>getField(settings, "loggedIn"));
        assertEquals("de", ReflectionHelpers.getField(settings, "language"));
        assertTrue(ReflectionHelpers.<Boolean>getField(SettingsParser.parse("login=1"), "loggedIn"));
        // An empty value stays an empty entry value, and a language key with no '=' still sets the
        // language to an empty string.
        ParsedSettings empty = SettingsParser.parse("login=; language");
        assertArrayEquals(new String[]{"login", ""}, empty.getEntries().get(0));
        assertEquals("", ReflectionHelpers.getField(empty, "language"));

        // Unlike the login and language keys, findEntry matches case-sensitively, so a lower-case
        // jsessionid is not found.
        assertArrayEquals(new String[]{"JSESSIONID", "a"}, SettingsParser.findEntry("x=1; JSESSIONID=a", "JSESSIONID"));
        assertNull(SettingsParser.findEntry("jsessionid=a", "JSESSIONID"));
    }

    @Test
    public void nativeUrlKindsAndBrowserFlagRemoval() {
        // Native URLs include intent: links, several fixed hosts, custom schemes, the #android
        // fragment on one host, and any URL carrying browser=true.
        assertTrue(UrlClassifier.isNativeUrl("intent://scan/#Intent;scheme=zxing;end"));
        assertTrue(UrlClassifier.isNativeUrl("https://www.acme-pay.example/android/"));
        assertTrue(UrlClassifier.isNativeUrl("https://c.paypal.com"));
        assertTrue(UrlClassifier.isNativeUrl("https://m-casino.acme.example/"));
        assertTrue(UrlClassifier.isNativeUrl("acme-casino://lobby"));
        assertTrue(UrlClassifier.isNativeUrl("https://www.acme-dev-de.example/#android"));
        // The #android fragment alone is not enough on this host; only the dev host accepts it.
        assertFalse(UrlClassifier.isNativeUrl("https://www.acme-de.example/live#android"));
        assertTrue(UrlClassifier.isNativeUrl("https://x.example/?browser=true"));
        // A remote regex filter adds matches on top of the fixed rules, while the sports page
        // still stays non-native.
        RemoteConfig.getInstance().setRegexFilter("https://partner\\.example/.*");
        assertTrue(UrlClassifier.isNativeUrl("https://partner.example/offer"));
        assertFalse(UrlClassifier.isNativeUrl("https://www.acme-de.example/sports"));
        assertTrue(UrlClassifier.isKnownCasinoGameUrl("https://thunderkick.com/game/1"));

        // Both the nativeBrowser and browser flags are removed wherever they sit, and the '?' goes
        // when nothing is left.
        assertEquals("https://x.example/p?a=1", UrlCleaner.stripBrowserParams("https://x.example/p?nativeBrowser=true&a=1"));
        assertEquals("https://x.example/p?a=1&b=2", UrlCleaner.stripBrowserParams("https://x.example/p?a=1&browser=true&b=2"));
        assertEquals("https://x.example/p", UrlCleaner.stripBrowserParams("https://x.example/p?browser=true"));
    }

    @Test
    public void deviceUtilsListsMessagesAndRequestCodes() {
        // Unparsable items are skipped, so "5,x,20" gives [5, 20]. Items are not trimmed, so " 10"
        // is dropped.
        assertEquals(Arrays.asList(5, 20), DeviceUtils.parseIntList("5,x,20"));
        assertEquals(Arrays.asList(5), DeviceUtils.parseIntList("5, 10"));

        String messages = "[{\"locale\":\"de\",\"message\":\"Hallo\"},{\"locale\":\"en\",\"message\":\"Hello\"}]";
        // Before the locale is set, the English message is chosen; after setLocale("de"), the
        // German one is. An unmatched locale or malformed JSON gives null instead of an exception.
        assertEquals("Hello", DeviceUtils.getRemoteMessage(messages));
        ElleVexApplication.getInstance().setLocale("de");
        assertEquals("Hallo", DeviceUtils.getRemoteMessage(messages));
        assertNull(DeviceUtils.getRemoteMessage("[{\"locale\":\"fr\",\"message\":\"Salut\"}]"));
        assertNull(DeviceUtils.getRemoteMessage("{oops"));

        // The names include an empty string and long strings; each result must fall within
        // 0..32766 whatever sign the input's hash has.
        for (String name : new String[]{"polygenelubricants", "ellevex.android.fileChooser", "", "zzzzzzzzz"}) {
            int code = DeviceUtils.toBoundedHash(name);
            assertTrue(name, code >= 0 && code <= 32766);
        }
    }

    @Test
    public void launchAndPlacedBetCountsMatchOnlyListedValues() {
        AppPreferences preferences = AppPreferences.getInstance(ElleVexApplication.getInstance());
        // The options "2,x,4" keep 2 and 4: the first increment gives no match and the second
        // does, while null options match nothing.
        RemoteConfig.getInstance().setLaunchCountOptions("2,x,4");
        preferences.incrementB6AppLaunchCount();
        assertFalse(AppPreferences.isLaunchCountInOptions(ElleVexApplication.getInstance()));
        preferences.incrementB6AppLaunchCount();
        assertTrue(AppPreferences.isLaunchCountInOptions(ElleVexApplication.getInstance()));
        RemoteConfig.getInstance().setLaunchCountOptions(null);
        assertFalse(AppPreferences.isLaunchCountInOptions(ElleVexApplication.getInstance()));

        // Over the first ten placed bets, a match is expected at exactly the 5th and the 10th.
        for (int bet = 1; bet <= 10; bet++) {
            preferences.incrementPlacedBetCount();
            assertEquals(bet == 5 || bet == 10, AppPreferences.isPlacedBetCountInOptions(ElleVexApplication.getInstance()));
        }
    }
}
