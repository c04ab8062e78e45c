package d.d.b.z;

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

    private final String saved = System.getProperty(k.CONFIG_PROPERTY);

    @After
    public void restore() {
        if (saved == null) {
            System.clearProperty(k.CONFIG_PROPERTY);
        } else {
            System.setProperty(k.CONFIG_PROPERTY, saved);
        }
    }

    private Task<Boolean> fetch(String path) {
        System.setProperty(k.CONFIG_PROPERTY, path);
        k config = k.e();
        config.s(new p.b_2().e(1L).d(5L).c());
        Task<Boolean> task = config.c();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isComplete());
        return task;
    }

    @Test
    public void servesTheFileKeys() {
        Task<Boolean> task = fetch(new File("stubs/config/remote-config.properties").getAbsolutePath());
        assertTrue(task.isSuccessful());
        k config = k.e();
        assertEquals("com.zendetor.status.video.maker", config.g("package"));
        assertEquals(6L, config.d("version"));
        assertEquals(6L, config.d("minimumversion"));
        assertEquals("http://privacy.example/privacy", config.g("privacyurl"));
        assertFalse(config.g("publickey").isEmpty());
        // a missing key reads as the defaults
        assertEquals("", config.g("missing"));
        assertEquals(0L, config.d("missing"));
    }

    @Test
    public void failsWhenTheFileCannotBeRead() {
        Task<Boolean> task = fetch("stubs/config/no-such-file.properties");
        assertFalse(task.isSuccessful());
    }
}
