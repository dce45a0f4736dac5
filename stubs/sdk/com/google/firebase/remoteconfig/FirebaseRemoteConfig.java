package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config. fetchAndActivate() fetches a flat JSON object of keys from
 * the URL in the system property {@value #URL_PROPERTY}, off the main thread, activates it and
 * completes its Task on the main looper. Without the property, or on failure, the Task fails and
 * the values stay as they were ("" and false when never set).
 */
public class FirebaseRemoteConfig {
    public static final String URL_PROPERTY = "remoteconfig.url";

    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * The settings are ignored, and the Task always succeeds.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Task<Void> task = new Task<>();
        task.complete(true, null, null);
        return task;
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Boolean> task = new Task<>();
        String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            task.complete(false, false, new IllegalStateException(URL_PROPERTY + " is not set"));
            return task;
        }
        new Thread(() -> {
            try {
                JSONObject json = new JSONObject(read(url));
                Map<String, String> fetched = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, String.valueOf(json.get(key)));
                }
                synchronized (values) {
                    // Keys missing from a later fetch keep their old values, unlike Firebase,
                    // whose activation replaces the whole set.
                    values.putAll(fetched);
                }
                task.complete(true, true, null);
            } catch (Exception e) {
                task.complete(false, false, e);
            }
        }).start();
        return task;
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private String value(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    public String getString(String key) {
        String v = value(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true, whereas Firebase also accepts values such as 1,
        // yes and on.
        return Boolean.parseBoolean(value(key));
    }
}
