package gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ni.trions.activity.BaseActivity;

/**
 * Turns a fling into one of the swipe codes of BaseActivity.handleSwipeGesture: 1 left, 2 right,
 * 3 top, 4 bottom, 5 drawer (a right fling starting at the left edge).
 */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    // Minimal travel in pixels for a fling to count as a swipe
    public static final int SWIPE_DISTANCE = 100;
    // Width in pixels of the left edge that opens the drawer
    public static final int EDGE_WIDTH = 50;
    public final BaseActivity activity;

    public SwipeGestureListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) return false;
        final float dx = e2.getRawX() - e1.getRawX();
        final float dy = e2.getRawY() - e1.getRawY();
        final int swipe;
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) < SWIPE_DISTANCE) return false;
            swipe = dx < 0 ? 1 : e1.getRawX() < EDGE_WIDTH ? 5 : 2;
        } else {
            if (Math.abs(dy) < SWIPE_DISTANCE) return false;
            swipe = dy < 0 ? 3 : 4;
        }
        return activity.handleSwipeGesture(swipe, e1, e2);
    }
}
