/*
 * Tests the status check and the in-app rating timer. VariousUtils.checkStatus posts the device
 * and app details to a URL, fills the Status singleton from the first words of the answer and
 * calls back when done. showStatusMsg then shows the message as a toast, a dialog or a snackbar,
 * depending on the message type. The rating test drives RateMeInApp through the modification time
 * of its marker file.
 */
package net.fenletix.various;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import net.fenletix.R;
import net.fenletix.TestServer;
import net.fenletix.Wait;
import net.fenletix.activity.TestActivity;
import net.fenletix.utils.RateMeInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    /**
     * Counts callbacks; it is atomic so the polling wait sees each increment whichever thread runs
     * the callback.
     */
    private final AtomicInteger ready = new AtomicInteger();

    /**
     * Takes the count before starting, so the wait ends on this call's own callback and not on an
     * earlier one; returns the shared Status.
     */
    private Status check(TestActivity activity, String url) {
        int before = ready.get();
        VariousUtils.checkStatus("device-1", url, object -> ready.incrementAndGet(), activity);
        Wait.until(() -> ready.get() > before);
        return Status.getInstance();
    }

    private static String dialogText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void checkPostsTheDeviceAndEachAnswerShowsByType() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Sets the version so the posted app_version becomes "57-2.1", the version code and the
        // version name joined by a dash.
        info.versionCode = 57;
        info.versionName = "2.1";

        int closedPort;
        // Binds a free port and closes it at once, so nothing listens there and the request is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Status status = check(activity, "http://127.0.0.1:" + closedPort + "/status");
        assertTrue(status.isConnectionError());
        VariousUtils.showStatusMsg(false, activity);
        // The connection-error toast is posted to the main looper, so it shows only after idle().
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The status could not be checked. Please try again later.", ShadowToast.getTextOfLatestToast());

        try (TestServer server = new TestServer("continue all is well")) {
            status = check(activity, server.url("/status"));
            // The body is form-encoded; the model is the manufacturer and the model joined by " |
            // ", encoded as %20%7C%20.
            assertEquals("POST /status app_version=57-2.1&android_version=" + Build.VERSION.RELEASE
                    + "&app_id=device-1&model=" + Build.MANUFACTURER + "%20%7C%20" + Build.MODEL, server.requests.get(0));
            assertFalse(status.isConnectionError());
            assertTrue(status.isAvailable());
            assertEquals("all is well", status.getMsg());
            VariousUtils.showStatusMsg(false, activity);
            // An answer starting with continue and no type marks the service available, and the
            // dialog shows the whole answer.
            assertEquals("continue all is well", dialogText());

            // stop marks the service unavailable; type_t shows the text after the type word as a
            // toast.
            server.answer = "stop type_t update the app".getBytes();
            status = check(activity, server.url("/status"));
            assertFalse(status.isAvailable());
            assertEquals(Status.TYPE_T, status.getMsgType());
            VariousUtils.showStatusMsg(false, activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("update the app", ShadowToast.getTextOfLatestToast());

            server.answer = "continue type_i <b>news</b>".getBytes();
            status = check(activity, server.url("/status"));
            assertTrue(status.isAvailable());
            VariousUtils.showStatusMsg(true, activity);
            // type_i shows a dialog with the HTML rendered, so only "news" is visible.
            assertEquals("news", dialogText());

            server.answer = "continue type_s see the site".getBytes();
            check(activity, server.url("/status"));
            VariousUtils.showStatusMsg(false, activity);
            Wait.until(() -> activity.findViewById(R.id.snackbar_text) != null);
            // type_s shows the message in a snackbar.
            assertEquals("see the site", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());

            // an answer without a type after a typed one still ends the check
            server.answer = "continue".getBytes();
            assertNull(check(activity, server.url("/status")).getMsgType());
        }
    }

    @Test
    public void ratingWaitsSevenDaysThenRunsTheReviewRequest() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The first check creates the marker file and returns false.
        assertFalse(RateMeInApp.check(activity));
        File marker = new File(activity.getFilesDir(), "rate.me.in.app");
        assertTrue(marker.exists());
        // Backdating the file by 8 days (691,200,000 ms) is enough for the next check to return
        // true.
        assertTrue(marker.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));
        assertTrue(RateMeInApp.check(activity));

        assertTrue(RateMeInApp.showInAppRating(activity));
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric the review request shows no dialog and starts no activity, yet
        // showInAppRating still returned true.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
