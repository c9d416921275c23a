/*
 * Checks the view helpers of the activity model and the fling thresholds of GestureListener. The
 * first test wires the TestActivity's views through the model, then reads back the recorded calls
 * and the visibilities. The second feeds synthetic flings that start at (500, 500) and checks
 * which of them reach the model's gesture hooks.
 */
package net.fenletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import net.fenletix.R;
import net.fenletix.various.GestureListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyModelTest {

    @Test
    public void wiresButtonsTogglesToolbarAndReadsVideo() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        TestModel model = activity.model;
        // Plain buttons report buttonClick with the id name, while menu buttons report showMenu
        // with the view as well.
        model.setOnButtonClick(activity.settings);
        activity.settings.performClick();
        model.setOnMenuButtonClick(activity.toolbar);
        activity.toolbar.performClick();
        assertEquals(List.of("buttonClick settingsButton", "showMenu toolbarLayout " + R.id.toolbarLayout), model.calls);

        model.hideToolbar();
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        model.showToolbar();
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());

        // The video layout counts as playing while it is visible, and hiding it flips the answer.
        assertTrue(model.isVideoPlaying());
        activity.video.setVisibility(View.GONE);
        assertFalse(model.isVideoPlaying());
    }

    /**
     * Builds a down at (500, 500) and an up 10 ms later, moved by dx and dy, and passes the
     * velocities straight to onFling.
     */
    private static boolean fling(GestureListener listener, float dx, float dy, float vx, float vy) {
        return listener.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0),
                MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 500 + dx, 500 + dy, 0), vx, vy);
    }

    @Test
    public void flingsBeyondTheThresholdsBecomeGestures() {
        // A model with no activity is enough, since only its gesture hooks are used.
        TestModel model = new TestModel(null);
        GestureListener listener = new GestureListener(model);
        // Each accepted fling passes both a distance and a speed limit: 401 down at speed 201,
        // then 121 left and 121 right at speed 201.
        assertTrue(fling(listener, 0, 401, 0, 201));
        assertTrue(fling(listener, -121, 0, -201, 0));
        assertTrue(fling(listener, 121, 0, 201, 0));
        // 400 down or 120 sideways is rejected despite high speed, and 300 sideways at speed 200
        // is rejected as well, so both limits are strict: more than 400 or 120 pixels and faster
        // than 200.
        assertFalse(fling(listener, 0, 400, 0, 1000));
        assertFalse(fling(listener, 120, 0, 1000, 0));
        assertFalse(fling(listener, 300, 0, 200, 0));
        assertEquals(List.of("down", "left", "right"), model.calls);
    }
}
