package com.tordevik.youmiyou.seller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that decides per gesture whether to take the touch stream for horizontal swiping or
 * leave it to the children, and turns every fling into a single one-item step.
 */
public class AutoGallery extends Gallery {

	private static final int SCROLL_LOCK_NONE = 0;
	private static final int SCROLL_LOCK_VERTICAL = 1;
	private static final int SCROLL_LOCK_HORIZONTAL = 2;

	/** Bounds in Dp to decide tap/scroll */
	private static final int DRAG_BOUNDS_IN_DP = 20;
	/** Bounds in Pixels to decide tap/scroll */
	private int mDragBoundsInPx = 0;

	/** Touch coordinates, starting point */
	private float mTouchStartX;
	private float mTouchStartY;

	/** Scroll lock */
	private int mScrollLock = SCROLL_LOCK_NONE;

	public AutoGallery(Context context) {
		super(context);
		initCustomGallery(context);
	}

	public AutoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCustomGallery(context);
	}

	public AutoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCustomGallery(context);
	}

	private void initCustomGallery(Context context) {
		// Calculate drag bounds in pixels
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds dp to pixels, e.g. 20 dp at density 1.5 gives (int)(30 + 0.5) = 30 px.
		mDragBoundsInPx = (int) (DRAG_BOUNDS_IN_DP * scale + 0.5f);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean retVal = false;
		int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();

			mScrollLock = SCROLL_LOCK_NONE;
			// The down event also goes to the Gallery's own touch handling, so a scroll taken over
			// later starts from the real touch point.
			super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(ev);


			break;
		case MotionEvent.ACTION_MOVE:
			// A vertical lock lasts until the next down event resets it, so no later move of this
			// gesture is intercepted.
			if (mScrollLock == SCROLL_LOCK_VERTICAL)  {
				// Scroll lock is vertical, we do nothing
				break;
			}

			// A move that is more horizontal than vertical by more than the drag bounds locks
			// horizontal at once.
			if(Math.abs(ev.getX() - mTouchStartX) > Math.abs(ev.getY() - mTouchStartY) + mDragBoundsInPx) {
				// We lock scrolling for future moves and set the current
				// drag as true
				mScrollLock = SCROLL_LOCK_HORIZONTAL;
				retVal = true;
				break;
			}

			// Distances are measured from the down point in view coordinates. Vertical is tested
			// first, so any other move past both bounds locks vertical.
			float touchDistanceX = ev.getX() - mTouchStartX;
			float touchDistanceY = ev.getY() - mTouchStartY;

			// See if the move was greater than the drag bounds

			if(Math.abs(touchDistanceY) > mDragBoundsInPx) {
				// We lock scrolling for future moves and store that we are
				// not intercepting this event
				mScrollLock = SCROLL_LOCK_VERTICAL;

			} else if(Math.abs(touchDistanceX) > mDragBoundsInPx) {
				// We lock scrolling for future moves and set the current
				// drag as true
				mScrollLock = SCROLL_LOCK_HORIZONTAL;
				retVal = true;
			}

			break;
		}
		return retVal;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    int kEvent;
	    // A fling is replayed as one D-pad key press, so it moves exactly one item. Returning true
	    // keeps Gallery's own fling from running.
	    if(isScrollingLeft(e1, e2)){
	        kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
	    }else{
	        kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
	    }
	    onKeyDown(kEvent, null);
	    return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
	    // A finger moving right (e2 right of e1) brings in the item on the left.
	    return e2.getX() > e1.getX();
	}
}
