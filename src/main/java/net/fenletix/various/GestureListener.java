/*
 * Turns fling gestures into model calls for down, left or right, and returns false from every
 * other gesture callback.
 */
package net.fenletix.various;

import android.view.GestureDetector;
import android.view.MotionEvent;

import net.fenletix.activity.MyModel;

public final class GestureListener implements GestureDetector.OnGestureListener {
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 400;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private MyModel myModel;

    public GestureListener(MyModel model) {
        this.myModel = model;
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Tested in this order, so a fling far enough both down and sideways counts only as down;
        // down needs more than 400 px of downward travel, sideways more than 120 px, each with
        // over 200 px/s on its axis. Example: from (100,100) to (300,150) at vx 500 gives right. A
        // null model still consumes the fling.
        if (e2.getY() - e1.getY() > SWIPE_MAX_OFF_PATH && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            if (myModel != null) myModel.gestureYDown();
            return true;
        } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            if (myModel != null) myModel.gestureXLeft();
            return true;
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            if (myModel != null) myModel.gestureXRight();
            return true;
        }
        return false;
    }
}
