/*
 * Checks the intents Share starts from the application context. It reads them back one by one with
 * the shadow's getNextStartedActivity, which removes the intent it returns and gives null when
 * none is left. The cases cover a text chooser, single files exposed through the file provider as
 * content URIs, a missing file, a Bluetooth target and several files at once.
 */
package net.fenletix.various;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call consumes one started intent, so every assertion reads the intent of the call just
     * before it.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private File file(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), "data".getBytes());
        return file;
    }

    @Test
    public void textStartsASendChooser() {
        Share.text("hello", "Share with", app);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void filesGoThroughTheFileProvider() throws Exception {
        Uri uri = Uri.parse("content://net.fenletix.provider/files/notes.txt");
        // A null title with ACTION_VIEW starts the view intent directly, with no chooser; the .txt
        // name gives the type text/plain.
        Share.uri(file("notes.txt").getPath(), null, Intent.ACTION_VIEW, app);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("text/plain", view.getType());
        assertEquals(uri, view.getParcelableExtra(Intent.EXTRA_STREAM));

        // A path that does not exist starts nothing.
        Share.uri(new File(app.getFilesDir(), "missing.txt").getPath(), null, Intent.ACTION_VIEW, app);
        assertNull(started());

        // from a Context that is not an activity, as every path starts a new task
        Share.uri(file("cover.png").getPath(), "Play with", Intent.ACTION_VIEW, app);
        // With a title, the intent comes wrapped in a chooser carrying that title.
        assertEquals("Play with", started().getStringExtra(Intent.EXTRA_TITLE));
        // Passing true targets the Bluetooth share activity by explicit component.
        Share.uri(file("photo.png").getPath(), "Share", "image/png", app, true);
        Intent bluetooth = started();
        assertEquals(new ComponentName("com.android.bluetooth",
                "com.android.bluetooth.opp.BluetoothOppLauncherActivity"), bluetooth.getComponent());
        assertEquals(Uri.parse("content://net.fenletix.provider/files/photo.png"),
                bluetooth.getParcelableExtra(Intent.EXTRA_STREAM));
        // the same value without Bluetooth shares the file, typed by its name
        Share.uri(file("photo.png").getPath(), "Share", "image/png", app, false);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());

        // The list overload sends ACTION_SEND_MULTIPLE inside a chooser, with the content URIs in
        // the order of the paths.
        Share.uri(List.of(file("a.txt").getPath(), file("b.txt").getPath()), "Send", app);
        Intent multiple = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.getAction());
        assertEquals(List.of(Uri.parse("content://net.fenletix.provider/files/a.txt"),
                Uri.parse("content://net.fenletix.provider/files/b.txt")),
                multiple.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
