/*
 * Drives a TestActivity through Robolectric to check how the activity base class handles Back
 * presses, menus, the menu key, touch gestures, the teardown of the model's observers and runtime
 * permissions. Each test builds a fresh activity, acts on it by dispatching events or calling its
 * methods, and then checks the calls its TestModel recorded, the latest toast or the permission
 * requests the shadow activity saw. Permission answers go through answer, which returns a result
 * the way the system's permission screen does.
 */
package net.fenletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import java.util.Arrays;
import java.util.List;

import net.fenletix.R;
import net.fenletix.Wait;
import net.fenletix.utils.ObservableBroker;
import net.fenletix.utils.ObservableData;
import net.fenletix.various.GestureListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /**
     * Three permissions, so that a request list can put a granted one between two missing ones.
     */
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Sends both the down and the up event of Back, as a real key press delivers them.
     */
    private static void back(TestActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the activity is resumed and
     * has its views.
     */
    private static TestActivity start() {
        return Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @Test
    public void backTwiceShowsExitNoticeThenExits() {
        TestActivity activity = start();
        // The banner box is hidden first, because the next test shows that a visible box takes the
        // Back press for itself.
        activity.banner.setVisibility(View.GONE);
        back(activity);
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press follows at once; only this one is expected to finish the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToPreviousPageThenClosesTheBannerBox() {
        TestActivity activity = start();
        // While the model reports taking the press as a previous-page step, the banner box stays
        // open, so the model is asked before the box.
        activity.model.previousPage = true;
        back(activity);
        assertEquals(View.VISIBLE, activity.banner.getVisibility());
        activity.model.previousPage = false;
        // Once the model declines, Back closes the still-visible banner box, with no toast and
        // without finishing.
        back(activity);
        assertEquals(View.GONE, activity.banner.getVisibility());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backExitsAtOnceWithoutDoubleBack() {
        TestActivity activity = start();
        // With double-back off, a single press finishes the activity and shows no warning toast.
        activity.doubleBack = false;
        activity.banner.setVisibility(View.GONE);
        back(activity);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menusAndMenuKeyReachTheModel() {
        TestActivity activity = start();
        // Item id 7 has no meaning of its own; the recorded strings carry it through to show that
        // the model got the same item.
        RoboMenuItem item = new RoboMenuItem(7);
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu()));
        assertTrue(activity.onOptionsItemSelected(item));
        assertTrue(activity.onMenuItemClick(item));
        // The menu key is expected to open the menu anchored on the settings button, recorded with
        // its id name and view id.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(Arrays.asList("createOptionsMenu", "optionsItemSelected 7", "onMenuItemClick 7",
                "showMenu settingsButton " + R.id.settingsButton), activity.model.calls);

        // With the model set to null, the menu hooks are expected to report false, so the activity
        // copes without a model.
        activity.model = null;
        assertFalse(activity.onCreateOptionsMenu(new RoboMenu()));
        assertFalse(activity.onMenuItemClick(item));
    }

    @Test
    public void gestureDetectorGetsTheTouches() {
        TestActivity activity = start();
        // The listener feeds the activity's model, so dispatched touches reach TestModel's gesture
        // hooks.
        activity.setGestureDetector(new GestureDetectorCompat(activity, new GestureListener(activity.model)));
        long t = SystemClock.uptimeMillis();
        // A drag from x 600 to x 200 at a fixed y of 300 within 20 ms, a fast 400-pixel move to
        // the left, is expected to record exactly one left gesture.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 300, 0));
        assertEquals(Arrays.asList("left"), activity.model.calls);
    }

    @Test
    public void onDestroyTearsTheModelDownWithItsObservers() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestModel model = controller.get().model;
        ObservableBroker broker = ObservableBroker.getInstance();
        // The same name and observer are added twice, yet the first update is recorded only once.
        model.addObserver("first", model, broker);
        model.addObserver("first", model, broker);
        broker.sendUpdate(new ObservableData("type"));
        controller.pause().stop().destroy();
        // After destroy, this update must not reach the model, so onDestroy is expected to remove
        // its observers.
        broker.sendUpdate(new ObservableData("type"));
        assertEquals(Arrays.asList("update", "onDestroy"), model.calls);
    }

    @Test
    public void obtainPermissionsAsksEachMissingOneInTurnThenEnds() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity activity = controller.get();
        // AUDIO is granted beforehand, so only CAMERA and LOCATION are missing; the request codes
        // that follow are their positions in the array, 0 and 2.
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        activity.obtainPermissions(new String[]{CAMERA, AUDIO, LOCATION});
        // The request can be issued after obtainPermissions returns, so the test runs the main
        // looper until it appears.
        Wait.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertRequested(activity, 0, CAMERA);
        // the permission dialog keeps the activity paused while it is answered
        controller.pause();
        // Denying CAMERA moves on to LOCATION; AUDIO is skipped because it is already held.
        answer(activity, CAMERA, DENIED);
        assertRequested(activity, 2, LOCATION);
        // permissionsEnd must not run while a permission is still pending.
        assertEquals(0, activity.permissionsEnded);
        answer(activity, LOCATION, DENIED);
        controller.resume();
        // Only after the last answer and the resume has permissionsEnd run, and exactly once.
        assertEquals(1, activity.permissionsEnded);

        // hasPermissions is expected to return the first permission not held, and null when all
        // are held or the array is null.
        assertEquals(CAMERA, activity.hasPermissions(new String[]{AUDIO, CAMERA}));
        assertNull(activity.hasPermissions(new String[]{AUDIO}));
        assertNull(activity.hasPermissions(null));
        assertTrue(activity.hasPermission(CAMERA));
        assertFalse(activity.hasPermission(AUDIO));
        // A null permission counts as not held.
        assertFalse(activity.hasPermission(null));
    }

    @Test
    public void belowApi23PermissionsEndWithoutAsking() {
        TestActivity activity = start();
        // Both activities are built before SDK_INT is lowered, so their setup runs at the real
        // level.
        TestPermissionsActivity other = Robolectric.buildActivity(TestPermissionsActivity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // Level 22 is the last one before runtime permissions; the finally puts the real value
        // back for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            activity.obtainPermissions(new String[]{CAMERA});
            other.obtainPermissions(new String[]{CAMERA});
            // Below level 23, each activity is expected to call permissionsEnd once and request
            // nothing.
            Wait.until(() -> activity.permissionsEnded == 1 && other.permissionsEnded == 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Checks that the latest request asked for exactly one permission, under the given request
     * code.
     */
    static void assertRequested(Activity activity, int requestCode, String permission) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertEquals(List.of(permission), Arrays.asList(request.requestedPermissions));
    }

    /** Answers the pending request the way the system does, through the activity's result. */
    static void answer(Activity activity, String permission, int result) {
        // Takes the last intent started for a result and hands back RESULT_OK with the extras for
        // the permission names and their results, the form the system's permission screen returns.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /**
     * Counts permissionsEnd calls for a bare PermissionsActivity.
     */
    public static class TestPermissionsActivity extends PermissionsActivity {
        int permissionsEnded;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate, so the base activity starts under
            // it.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void permissionsEnd() {
            permissionsEnded++;
        }
    }

    @Test
    public void permissionsActivityAsksEachMissingOneInTurnThenEnds() {
        TestPermissionsActivity activity = Robolectric.buildActivity(TestPermissionsActivity.class).setup().get();
        // The test expects false before asking, true once a request is out, and false again after
        // the run has ended.
        assertFalse(activity.hasAllPermissions());
        activity.obtainPermissions(new String[]{CAMERA, LOCATION});
        Wait.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertRequested(activity, 0, CAMERA);
        assertTrue(activity.hasAllPermissions());
        // The grant is applied to the application before the answer, so any check made while
        // handling the answer sees CAMERA as held.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        answer(activity, CAMERA, PackageManager.PERMISSION_GRANTED);
        // Request code 1 is LOCATION's index; with nothing granted beforehand, the permissions are
        // asked in array order.
        assertRequested(activity, 1, LOCATION);
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        answer(activity, LOCATION, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, activity.permissionsEnded);
        assertFalse(activity.hasAllPermissions());
    }
}
