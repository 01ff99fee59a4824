/*
 * Hands each touch to the gesture detector, when one is set, before Gallery's own handling, so
 * flings keep working; the detector's result is ignored and never stops the gallery from seeing
 * the event.
 */
package com.dalvevo.playcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that also hands every touch to a detector, so the screen gets double and single taps.
 */
public class PicGallery extends Gallery {
	private GestureDetector detector;

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
}
