package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for Firebase Remote Config (the client this code is written against is not served and
 * its server cannot be reached here). The config server is a file: fetch reads key=value lines
 * from the file that the system property "remote.config" names and fails when there is none, so
 * the defaults stay; activateFetched makes the fetched values active; getters fall back to the
 * defaults.
 */
public class FirebaseRemoteConfig {

    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    static final int LAST_FETCH_STATUS_SUCCESS = -1;
    static final int LAST_FETCH_STATUS_FAILURE = 1;

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Properties fetched = new Properties();
    private final Properties active = new Properties();
    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();

    /**
     * Firebase requires an initialized default FirebaseApp here, but this stub builds the instance
     * without that check.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        info.configSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    /**
     * The cache expiration argument is ignored, so every call reads the file again. Firebase uses
     * that argument to serve cached values or throttle fetches, and can report a throttled status,
     * which this stub never sets.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String path = System.getProperty("remote.config");
        if (path == null) {
            info.lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
            return Tasks.forException(new IOException("No config server: the system property remote.config is not set"));
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            fetched.clear();
            fetched.load(reader);
            info.lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
            return Tasks.forResult(null);
        } catch (IOException e) {
            info.lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
            return Tasks.forException(e);
        }
    }

    public boolean activateFetched() {
        if (fetched.isEmpty()) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched.clear();
        return true;
    }

    public String getString(String key) {
        if (active.containsKey(key)) {
            return active.getProperty(key);
        }
        return defaults.containsKey(key) ? String.valueOf(defaults.get(key)) : "";
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue(getString(key));
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>(defaults.keySet());
        keys.addAll(active.stringPropertyNames());
        Set<String> matching = new TreeSet<>();
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                matching.add(key);
            }
        }
        return matching;
    }
}
