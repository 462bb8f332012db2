package io.lanrilix.video.browser.base;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns vertical flings into onSwipeTop (finger moves up) and onSwipeBottom
 * (finger moves down). The detector can also be fed directly, e.g. from dispatchTouchEvent.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener() {
        gestureDetector = new GestureDetector(new GestureListener());
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /**
     * A down event is not consumed, so a click listener on the same view still works.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onSwipeTop() {
        return false;
    }

    public boolean onSwipeBottom() {
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Only a mostly vertical fling that is long and fast enough counts as a swipe.
            if (Math.abs(diffY) > Math.abs(diffX)
                    && Math.abs(diffY) > SWIPE_THRESHOLD
                    && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                return diffY > 0 ? onSwipeBottom() : onSwipeTop();
            }
            return false;
        }
    }
}
