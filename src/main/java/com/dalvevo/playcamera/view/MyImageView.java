/*
 * Draws its drawable through a matrix that centres the drawable's intrinsic size in the view and
 * then scales it by the current zoom about the view centre. The matrix is rebuilt on each layout,
 * each new drawable and each zoomTo, and a new drawable resets the zoom to 1.
 */
package com.dalvevo.playcamera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows its bitmap centred through an image matrix and zooms it about the view's centre.
 */
public class MyImageView extends ImageView {
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 3f;
	private final Matrix matrix = new Matrix();
	private float scale = MIN_ZOOM;

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		scale = MIN_ZOOM;
		updateMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateMatrix();
	}

	public float getScale() {
		return scale;
	}

	public float getMiniZoom() {
		return MIN_ZOOM;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	public void zoomTo(float scale) {
		this.scale = scale;
		updateMatrix();
	}

	private void updateMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		matrix.setTranslate(centerX - drawable.getIntrinsicWidth() / 2f,
				centerY - drawable.getIntrinsicHeight() / 2f);
		// Scaling after the translate keeps the centre fixed: a 40x30 drawable in a 100x100 view
		// at zoom 3 is first placed at 30..70 across, then spans -10..110.
		matrix.postScale(scale, scale, centerX, centerY);
		setImageMatrix(matrix);
	}
}
