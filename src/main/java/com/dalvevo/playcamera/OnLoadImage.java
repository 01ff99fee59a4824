/*
 * Callback for thumbnail decodes started by ImageMannger.loadImage, with the grid position.
 */
package com.dalvevo.playcamera;

import android.graphics.Bitmap;

import com.dalvevo.playcamera.ui.MainActivity;

public interface OnLoadImage {
	public void onLoadImageSuccessed(Bitmap bmp,MainActivity.viewHolder holder,int positon);
	public void onLoadImageFailed();

}
