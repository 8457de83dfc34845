package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the remote-config service, which no registry serves: a fetch reads key=value pairs
 * from the properties file named by the system property remote.config.file (none named: no values),
 * and activateFetched makes them the active values. Only the members that the app calls.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private Properties fetched;
    private Properties active = new Properties();
    private long fetchedAtMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** A fetch inside the cache window keeps the values of the last one. */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (fetched != null && now - fetchedAtMillis < cacheExpirationSeconds * 1000) {
            // The task is already complete when it is returned, unlike the library's fetch, which
            // finishes later.
            return Tasks.forResult(null);
        }
        Properties values = new Properties();
        String file = System.getProperty("remote.config.file");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
        fetched = values;
        fetchedAtMillis = now;
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        return true;
    }

    public synchronized boolean getBoolean(String key) {
        // Only the text true, in any case, reads as true here, while the library also accepts
        // values such as 1, yes and on.
        return Boolean.parseBoolean(active.getProperty(key));
    }
}
