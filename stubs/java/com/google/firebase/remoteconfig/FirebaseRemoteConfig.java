// Stand-in for Firebase Remote Config's FirebaseRemoteConfig, which no registry serves. It serves
// the keys of the properties file named by the system property "remote.config"
// (e.g. -Dremote.config=stubs/config/remote-config.properties). The fetch fails when that file
// cannot be read; a missing key reads as "" or 0, the real defaults.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {

    public static final String CONFIG_PROPERTY = "remote.config";

    private static FirebaseRemoteConfig instance;

    private Properties values = new Properties();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Completes on the main thread, true once the file's values are active. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            String path = System.getProperty(CONFIG_PROPERTY);
            if (path == null) {
                source.setException(new IOException("no config file: -D" + CONFIG_PROPERTY + " is not set"));
                return;
            }
            Properties fetched = new Properties();
            try (InputStream in = new FileInputStream(path)) {
                fetched.load(in);
            } catch (IOException e) {
                source.setException(e);
                return;
            }
            values = fetched;
            source.setResult(true);
        });
        return source.getTask();
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(values.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
