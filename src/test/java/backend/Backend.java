package backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Runs the backend stand-in around each test. The run's hosts file and trust store (surefire
 * argLine) point the app's backend names at it.
 */
public class Backend extends ExternalResource {
    public final BackendServer server = new BackendServer(new File("stubs/backend-data"));

    @Override
    protected void before() throws Exception {
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Lets the main looper run the app's network callbacks until done holds (20 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
