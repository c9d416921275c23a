/*
 * Checks that an Episode fetches its image from its URL in the background and asks the server only
 * once, and that an episode with no URL makes no request.
 */
package net.fenletix.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import java.util.List;

import net.fenletix.TestServer;
import net.fenletix.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {

    @Test
    public void imageIsDownloadedOnce() throws Exception {
        try (TestServer server = new TestServer("image bytes")) {
            Episode episode = new Episode();
            episode.setImageUrl(server.url("/cover.png"));
            // The download runs in the background, so the test polls until the image is set.
            episode.setImageAsync();
            Wait.until(() -> episode.getImage() != null);
            assertArrayEquals("image bytes".getBytes(), episode.getImage());
            // The image is already held, so this call must not reach the server; the single
            // recorded request below confirms it.
            episode.setImageAsync();

            Episode noUrl = new Episode();
            noUrl.setImageAsync();
            // Runs pending main-thread work, so anything the call posted has finished before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(noUrl.getImage());
            assertEquals(List.of("GET /cover.png "), server.requests);
        }
    }
}
