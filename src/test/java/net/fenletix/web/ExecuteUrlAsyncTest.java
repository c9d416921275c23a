/*
 * Tests ExecuteUrlAsync, which fetches a URL in the background from a local TestServer. Results
 * arrive through an HtmlAsync callback with text or a DownloadAsync callback with bytes. The test
 * records each text result as one string in a shared list and polls until it appears. The cases
 * cover plain fetches, saving to a file with progress, POST with cookie and referer, redirects, a
 * stopped task and a refused connection.
 */
package net.fenletix.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fenletix.TestServer;
import net.fenletix.Wait;
import net.fenletix.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecuteUrlAsyncTest {

    /**
     * Copy-on-write so callbacks arriving off the test thread can add while the test polls and
     * removes.
     */
    private final List<String> delivered = new CopyOnWriteArrayList<>();
    /**
     * Joins all four callback arguments so a single string comparison checks them together.
     */
    private final HtmlAsync html = (text, url, type, index) -> delivered.add(text + "|" + url + "|" + type + "|" + index);

    /**
     * Removes the delivery it waited for, so the next fetch starts again from an empty list.
     */
    private String fetch(ExecuteUrlAsync task) {
        task.doIt();
        Wait.until(() -> !delivered.isEmpty());
        return delivered.remove(0);
    }

    @Test
    public void deliversTextOrBytesInTheBackground() throws Exception {
        try (TestServer server = new TestServer("<html>é</html>")) {
            String url = server.url("/page");
            // The type and index given to the constructor are passed back unchanged.
            assertEquals("<html>é</html>|" + url + "|links|3", fetch(new ExecuteUrlAsync(url, html, HtmlAsync.class, "links", 3)));

            byte[][] bytes = new byte[1][];
            DownloadAsync download = (data, from, type, index) -> bytes[0] = data;
            new ExecuteUrlAsync(url, download, DownloadAsync.class).doIt();
            Wait.until(() -> bytes[0] != null);
            // The bytes arrive raw: é is two bytes in UTF-8.
            assertArrayEquals("<html>é</html>".getBytes("UTF-8"), bytes[0]);
        }
    }

    @Test
    public void savesAFileWithProgress() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        byte[] content = new byte[50000];
        Arrays.fill(content, (byte) 'x');
        try (TestServer server = new TestServer("")) {
            server.answer = content;
            File file = new File(activity.getFilesDir(), "song.mp3");
            TextView progress = new TextView(activity);
            ExecuteUrlAsync task = new ExecuteUrlAsync(server.url("/song.mp3"), html);
            // With a file set, the body goes to the stream and the callback text is the file name,
            // with type null and index -1.
            task.setFile("song.mp3", new FileOutputStream(file));
            // AUTO_FIND_FILESIZE makes the total come from the response, so progress can be shown
            // as a percentage.
            task.setFileSize(ExecuteUrlAsync.AUTO_FIND_FILESIZE);
            task.setProgressText(progress, activity);
            assertEquals("song.mp3|" + server.url("/song.mp3") + "|null|-1", fetch(task));
            // Progress updates are posted to the main looper; after idle() the last value shown is
            // 99%, not 100%.
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
            assertEquals("99%", progress.getText().toString());
        }
    }

    @Test
    public void postCookieRefererAndTheFallbacks() throws Exception {
        try (TestServer server = new TestServer("ok")) {
            ExecuteUrlAsync post = new ExecuteUrlAsync(server.url("/post"), html);
            post.setPostParameters("a=1&b=2");
            post.setCookie("sid", "42");
            post.setReferer("http://127.0.0.1/from");
            assertTrue(fetch(post).startsWith("ok|"));
            assertEquals(List.of("POST /post a=1&b=2"), server.requests);
            assertEquals("sid=42", server.lastHeaders.getFirst("Cookie"));
            assertEquals("http://127.0.0.1/from", server.lastHeaders.getFirst("Referer"));

            // A 302 with Location makes the callback text the redirect target instead of the body.
            server.status = 302;
            server.answer = new byte[0];
            server.answerHeaders.put("Location", "http://127.0.0.1/elsewhere");
            ExecuteUrlAsync moved = new ExecuteUrlAsync(server.url("/moved"), html);
            moved.setPostParameters("x=1");
            assertTrue(fetch(moved).startsWith("http://127.0.0.1/elsewhere|"));

            ExecuteUrlAsync stopped = new ExecuteUrlAsync(server.url("/stopped"), html);
            // Stopping before doIt sends no request and delivers nothing, so the server still
            // counts only the post and the redirect.
            stopped.stop();
            stopped.doIt();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(delivered.isEmpty());
            assertEquals(2, server.requests.size());
        }
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closedPort + "/";
        // A refused connection still calls back, with null text, null type and index -1.
        assertEquals("null|" + refused + "|null|-1", fetch(new ExecuteUrlAsync(refused, html)));
    }
}
