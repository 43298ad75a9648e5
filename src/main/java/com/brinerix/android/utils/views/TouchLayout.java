/*
 * A RelativeLayout that feeds every touch event reaching onInterceptTouchEvent into a
 * SimpleGestureFilter and forwards the filter's swipe callbacks to an optional listener.
 * setListener stores that listener and pushes the chosen orientation into the existing detector.
 */
package com.brinerix.android.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchLayout extends RelativeLayout implements SimpleGestureFilter.SimpleGestureListener {

	private static final String TAG = "TAG";
	private int orientation = SimpleGestureFilter.ORIENTATION_BOTH;
	/**
	 * The detector is created with the default orientation, both; setListener later pushes a new
	 * orientation into it.
	 */
	private SimpleGestureFilter detector = new SimpleGestureFilter(getContext(), this, orientation);
	private SimpleGestureFilter.SimpleGestureListener listener;

	public TouchLayout(Context context) {
		super(context);
	}

	public TouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setListener(SimpleGestureFilter.SimpleGestureListener listener, int orientation){
		this.listener = listener;
		this.orientation = orientation;
		if(detector != null){
			detector.setOrientation(orientation);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// The detector only observes the event. The return value comes from RelativeLayout, so
		// gesture detection never makes this layout intercept on its own.
		detector.onTouchEvent(e);
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public void onSwipe(int direction) {
		// Swipes detected before setListener is called are dropped.
		if(listener != null) {
			listener.onSwipe(direction);
		}
	}
}
