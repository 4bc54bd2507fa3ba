/*
 * Stand-in for Firebase Remote Config, which no registry here serves: a small working replacement.
 * fetchAndActivate reads a JSON object of parameter names to string values from the URL that the system
 * property remoteconfig.url names (file: or http:) and makes those the active values.
 */
package com.google.firebase.remoteconfig;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseRemoteConfig {

    public static final String URL_PROPERTY = "remoteconfig.url";

    private static FirebaseRemoteConfig instance;
    private volatile Map<String, String> activeValues = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Fails when the setting is missing or the config cannot be read or parsed; the active values
     * then stay as they were.
     */
    public Task<Boolean> fetchAndActivate() {
        // Reads the URL on every call, with none of the service's caching or minimum fetch
        // interval. On success the result is always true, whereas the SDK gives false when the
        // fetched values were already active.
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = System.getProperty(URL_PROPERTY);
                if (url == null) {
                    throw new IllegalStateException(URL_PROPERTY + " is not set");
                }
                Map<String, String> values = new HashMap<>();
                try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
                    JsonObject config = new Gson().fromJson(reader, JsonObject.class);
                    for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
                        values.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
                activeValues = values;
                return true;
            }
        });
    }

    /**
     * The active value, or "" for a name that the config does not hold.
     */
    public String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }
}
