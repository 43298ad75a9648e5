/*
 * Callers pass each MotionEvent to onTouchEvent, and the inner GestureDetector calls back onFling
 * on this object. onFling picks the dominant axis by comparing the absolute values of dx and dy.
 * It reports a swipe only if that axis is allowed and both the distance (60 dp in pixels) and the
 * velocity (the system minimum fling velocity) are exceeded. Each fling reports at most one
 * direction.
 */
package com.brinerix.android.utils.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the touch events it is given into swipes (flings long and fast enough) and reports their
 * direction. The orientation limits which swipes count: horizontal, vertical or both.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_BOTH = 2;

    private static final int MIN_DISTANCE_DP = 60;

    private final GestureDetector detector;
    private final SimpleGestureListener listener;
    private final float minDistance;
    private final int minVelocity;
    /**
     * Not final, so setOrientation can change it between flings; any value other than the three
     * constants allows both axes.
     */
    private int orientation;

    public SimpleGestureFilter(Context context, SimpleGestureListener listener, int orientation) {
        this.listener = listener;
        this.orientation = orientation;
        this.detector = new GestureDetector(context, this);
        // For example, at a density of 3.0 a swipe must move more than 180 px.
        this.minDistance = MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        this.minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without both events no distance can be measured, so no swipe is reported.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // A tie, where the absolute values of dx and dy are equal, goes to the vertical branch.
        boolean horizontal = Math.abs(dx) > Math.abs(dy);

        // Example: dx = -200 and dy = 50 at density 3 with horizontal allowed. 200 is greater than
        // 180, so if the absolute velocityX beats the minimum, SWIPE_LEFT is reported. A fling
        // that fails here is not tried vertically.
        if (horizontal && orientation != ORIENTATION_VERTICAL
                && Math.abs(dx) > minDistance && Math.abs(velocityX) > minVelocity) {
            listener.onSwipe(dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
            return true;
        }
        if (!horizontal && orientation != ORIENTATION_HORIZONTAL
                && Math.abs(dy) > minDistance && Math.abs(velocityY) > minVelocity) {
            listener.onSwipe(dy > 0 ? SWIPE_DOWN : SWIPE_UP);
            return true;
        }
        return false;
    }

    public interface SimpleGestureListener {
        void onSwipe(int direction);
    }
}
