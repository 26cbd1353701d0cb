package app.selvera;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns horizontal flings, single taps and double taps on a view into
 * onSwipeLeft, onSwipeRight, onTap and onDoubleTap. Subclasses override the ones they need.
 * Touches are only watched: the view still gets them, so its scrolling and item clicks keep
 * working.
 */
public class SwipeGestureListener implements View.OnTouchListener {

	/** Shortest horizontal travel, in pixels, that counts as a swipe. */
	private static final int SWIPE_DISTANCE = 100;
	/** Slowest horizontal speed, in pixels per second, that counts as a swipe. */
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector;

	public SwipeGestureListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return false;
	}

	/** The finger moved from right to left. */
	public void onSwipeLeft() {
	}

	/** The finger moved from left to right. */
	public void onSwipeRight() {
	}

	/** A single tap that did not become a double tap. */
	public void onTap() {
	}

	public void onDoubleTap() {
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			onTap();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			SwipeGestureListener.this.onDoubleTap();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null) {
				return false;
			}
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// Only a mostly horizontal fling that is long and fast enough is a swipe.
			if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE
					&& Math.abs(velocityX) > SWIPE_VELOCITY) {
				if (diffX > 0) {
					onSwipeRight();
				} else {
					onSwipeLeft();
				}
				return true;
			}
			return false;
		}
	}
}
