/*
 * Checks FirebaseRemoteConfig when the system property CONFIG_PROPERTY names a properties file. A
 * readable file makes fetchAndActivate succeed and serves its keys as strings and longs; an
 * unreadable path makes the fetch fail. Each test sets the property through fetch, and restore
 * puts back the value saved when the test instance was made, so later tests see the property
 * unchanged.
 */
package com.google.firebase.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * JUnit makes a new instance for each test, so this is read before that test changes the
     * property.
     */
    private final String saved = System.getProperty(FirebaseRemoteConfig.CONFIG_PROPERTY);

    @After
    public void restore() {
        if (saved == null) {
            System.clearProperty(FirebaseRemoteConfig.CONFIG_PROPERTY);
        } else {
            System.setProperty(FirebaseRemoteConfig.CONFIG_PROPERTY, saved);
        }
    }

    private Task<Boolean> fetch(String path) {
        System.setProperty(FirebaseRemoteConfig.CONFIG_PROPERTY, path);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Sets a minimum fetch interval of 1 s and a timeout of 5 s. Idling the main looper
        // afterwards lets the task finish before it is checked.
        config.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1L).setFetchTimeoutInSeconds(5L).build());
        Task<Boolean> task = config.fetchAndActivate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isComplete());
        return task;
    }

    @Test
    public void servesTheFileKeys() {
        Task<Boolean> task = fetch(new File("stubs/config/remote-config.properties").getAbsolutePath());
        assertTrue(task.isSuccessful());
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        assertEquals("com.zendetor.status.video.maker", config.getString("package"));
        assertEquals(6L, config.getLong("version"));
        assertEquals(6L, config.getLong("minimumversion"));
        assertEquals("http://privacy.example/privacy", config.getString("privacyurl"));
        assertFalse(config.getString("publickey").isEmpty());
        // a missing key reads as the defaults
        assertEquals("", config.getString("missing"));
        assertEquals(0L, config.getLong("missing"));
    }

    @Test
    public void failsWhenTheFileCannotBeRead() {
        Task<Boolean> task = fetch("stubs/config/no-such-file.properties");
        // A path that cannot be read makes the task complete unsuccessfully rather than succeed
        // with no keys.
        assertFalse(task.isSuccessful());
    }
}
