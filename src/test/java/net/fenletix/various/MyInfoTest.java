/*
 * Tests MyInfo's user messages under Robolectric, reading the results back through shadows. The
 * toast cases cover duration, gravity, looper-posted toasts and how a new toast cancels the one
 * MyInfo kept. Other cases cover an alert dialog whose HTML message keeps its links, and snackbars
 * on a layout named by string whose action and lifetime depend on the duration.
 */
package net.fenletix.various;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import net.fenletix.R;
import net.fenletix.Wait;
import net.fenletix.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    @Test
    public void toastsShowTheTextAndAreKeptForCancel() {
        Context context = RuntimeEnvironment.getApplication();
        // With true the toast is long and sits at the top.
        MyInfo.showToast("long at the top", context, true);
        Toast top = ShadowToast.getLatestToast();
        assertEquals("long at the top", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, top.getDuration());
        assertEquals(Gravity.TOP, top.getGravity());

        MyInfo.showToastShort("short", context);
        // Showing a new toast cancels the one MyInfo kept from the previous call.
        assertTrue(shadowOf(top).isCancelled());
        Toast shortToast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_SHORT, shortToast.getDuration());
        assertFalse(shortToast.getGravity() == Gravity.TOP);

        MyInfo.showToastShort4Looper("from a looper", context, true);
        MyInfo.showToast4Looper("long from a looper", context);
        // The looper variants only post their toasts to the main looper, so the count stays at 2
        // until idle() runs them and it reaches 4.
        assertEquals(2, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("long from a looper", ShadowToast.getTextOfLatestToast());
        assertEquals(4, ShadowToast.shownToastCount());

        // cancelToast cancels the toast shown last.
        MyInfo.cancelToast();
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void showInfoOpensADialogWithTheLinkifiedText() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        MyInfo.showInfo("See <a href=\"https://example.org\">this</a> page", true, activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The HTML tags are removed from the visible text, while the anchor survives as a URLSpan
        // with its address.
        assertEquals("See this page", message.getText().toString());
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals("https://example.org", links[0].getURL());
        assertEquals("OK", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * Looks in the decor view, so the result is null while no snackbar is on screen.
     */
    private static TextView snackbarText(TestActivity activity) {
        return activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
    }

    @Test
    public void snackbarShowsOnTheNamedLayoutWithCloseWhenItLasts() {
        TestActivity brief = Robolectric.buildActivity(TestActivity.class).setup().get();
        MyInfo.showSnackbar("brief", 0, "mainLayout", brief);
        // The snackbar appears asynchronously, so the test polls instead of asserting at once.
        Wait.until(() -> snackbarText(brief) != null);
        assertEquals("brief", snackbarText(brief).getText().toString());
        View action = brief.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        // A zero duration gets no Close action.
        assertEquals(View.GONE, action.getVisibility());

        TestActivity lasting = Robolectric.buildActivity(TestActivity.class).setup().get();
        // A duration of 300 adds a Close action, and the last wait checks that the snackbar then
        // goes away by itself.
        MyInfo.showSnackbar("lasting", 300, "mainLayout", lasting);
        Wait.until(() -> snackbarText(lasting) != null);
        TextView close = lasting.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals("Close", close.getText().toString());
        Wait.until(() -> snackbarText(lasting) == null);
    }
}
