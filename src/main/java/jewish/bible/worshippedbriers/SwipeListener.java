/*
 * Touch listener that feeds every event to a GestureDetector and turns qualifying horizontal
 * flings into onSwipeNext or onSwipePrevious; subclasses supply the two callbacks.
 */
package jewish.bible.worshippedbriers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeNext on a swipe to the left and onSwipePrevious on a swipe to the right. Other
 * touches are left to the view.
 */
public abstract class SwipeListener implements View.OnTouchListener {

	private static final int MIN_DISTANCE = 100;
	private static final int MIN_VELOCITY = 100;
	private final GestureDetector detector;

	public SwipeListener(Context context) {
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
				// The first event can be null, and then no distance can be measured.
				if (start == null) {
					return false;
				}

				float dx = end.getX() - start.getX();

				// Rejects a fling shorter than 100 px, more vertical than horizontal, or slower
				// than 100 px/s across: dx -150 with dy 40 passes, dx -150 with dy 200 does not.
				if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(end.getY() - start.getY()) || Math.abs(velocityX) < MIN_VELOCITY) {
					return false;
				}

				// A finger moving left gives negative dx and the next item.
				if (dx < 0) {
					onSwipeNext();
				} else {
					onSwipePrevious();
				}
				return true;
			}

		});
	}

	public abstract void onSwipeNext();

	public abstract void onSwipePrevious();

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

}
