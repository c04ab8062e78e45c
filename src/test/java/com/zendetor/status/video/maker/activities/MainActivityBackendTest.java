/*
 * Robolectric tests that launch MainActivity and watch what it writes to the app's "filterimages"
 * folder. It downloads filter pictures that are not yet in the folder and leaves a file already
 * there untouched. A list entry whose file name would point outside the folder is neither
 * requested nor written. The Backend rule supplies the usual server, and the second test replaces
 * it with a hand-made one whose answers it controls.
 */
package com.zendetor.status.video.maker.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.zendetor.status.video.maker.device.DeviceStandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBackendTest {
    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder both tests read back; Android's getDir creates it if it is absent.
     */
    private final File dir = app.getDir("filterimages", 0);

    @Before
    public void device() throws Exception {
        DeviceStandIns.install(app, app.getFilesDir());
    }

    @Test
    public void startDownloadsMissingFilterPicturesAndKeepsCachedOnes() throws Exception {
        // Seeds sea.png with a marker text so the test can tell whether the later download
        // overwrote it.
        Files.write(new File(dir, "sea.png").toPath(), "kept".getBytes());
        Robolectric.setupActivity(MainActivity.class);
        // Polls until both missing pictures have appeared; only then is the seeded file checked
        // for its original content.
        Backend.await(() -> new File(dir, "meadow.png").exists() && new File(dir, "sunset.png").exists());
        assertEquals("kept", new String(Files.readAllBytes(new File(dir, "sea.png").toPath())));
    }

    @Test
    public void entryWhoseFileNameLeavesTheFolderIsNeitherFetchedNorWritten() throws Exception {
        // Stops the rule's server so that only the hand-made server below answers the activity's
        // requests.
        backend.server.stop();
        // Two entries: the first URL's last path segment is "..", which as a file name would
        // resolve to the folder's parent, and the second is an ordinary ok.png.
        String list = "[{\"imagefilterurl\":\"http://127.0.0.1/x/..\"},{\"imagefilterurl\":\"http://127.0.0.1/ok.png\"}]";
        // The list is wrapped as Base64 text in a "data" field, the shape the activity decodes.
        byte[] answer = ("{\"data\":\"" + Base64.getEncoder().encodeToString(list.getBytes()) + "\"}").getBytes();
        byte[] png = Files.readAllBytes(new File("stubs/backend-data/filters/sea.png").toPath());
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // The first request gets the list and every later request gets the PNG bytes, so the
            // recorded paths show exactly which pictures were fetched.
            byte[] body = asked.size() == 1 ? answer : png;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Robolectric.setupActivity(MainActivity.class);
            Backend.await(() -> new File(dir, "ok.png").exists());
        } finally {
            server.stop(0);
        }
        // Only ok.png ends up in the folder, and the two recorded paths prove the ".." entry was
        // never requested.
        assertArrayEquals(new String[]{"ok.png"}, dir.list());
        assertEquals(Arrays.asList("/api/v1/imagefilters", "/ok.png"), asked);
    }
}
