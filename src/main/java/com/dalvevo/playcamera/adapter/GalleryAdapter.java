/*
 * Supplies full-width image views for a Gallery from a list of path strings, and gets the bitmaps
 * from the shared ImageMannger singleton. getView reuses a recycled view through a tag. If the
 * manager already holds a bitmap, getView scales it so its width matches
 * ShowPicActivity.screenWidth. Otherwise it hands the view, the isFullScreen flag and the position
 * to the manager's LoadBitmap2ImageView. setData swaps the list and refreshes the Gallery.
 */
package com.dalvevo.playcamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dalvevo.playcamera.ImageMannger;
import com.dalvevo.playcamera.R;
import com.dalvevo.playcamera.ui.ShowPicActivity;
import com.dalvevo.playcamera.view.MyImageView;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private List<String> mItems;
	private Context context;
	private ImageMannger imageMannger;
	private boolean isFullScreen = false;

	public GalleryAdapter(Context context) {
		this.context = context;
		imageMannger = ImageMannger.getInstance();
	}

	public void setData(List<String> list) {
		mItems = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setData supplies a list the count is 0, so the Gallery asks for no views.
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		MyImageView imageView = null;
		view = convertView;
		if (view == null) {
			imageView = new MyImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			// The view stores itself under tag_first, so a recycled view is recovered through the
			// same tag in the else branch.
			imageView.setTag(R.id.tag_first, imageView);
			view = imageView;
		} else {
			imageView = (MyImageView) view.getTag(R.id.tag_first);
		}
		// The entry in mItems is only checked for null here. The bitmap is looked up through the
		// manager's own path at the same position, so the two lists are expected to line up.
		String path = mItems.get(position);
		if (path != null) {
			Bitmap bm = imageMannger.getBitmapByPath(imageMannger
					.getPath(position));
			if (bm != null) {
				// Both axes use fitWH's factor with filtering, which keeps the aspect ratio. For
				// example, a 480-px-wide bitmap on a 1080-px screen is scaled by 2.25.
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), fitWH(bm), true);

				imageView.setImageBitmap(bm);
			} else if (imageView.getTag(R.id.tag_second) == null
					|| !(Boolean) imageView.getTag(R.id.tag_second)) {
				// This load is requested only when tag_second is unset or false.
				imageMannger.LoadBitmap2ImageView(imageMannger.paths
						.get(position), imageView, isFullScreen, position);
			}
		}

		return view;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	/***
	 * 适配高度方法
	 */
	private Matrix fitHeight() {

		Matrix matrix = new Matrix();

		// This converts 76 dp to pixels, multiplying before dividing so the integer result
		// truncates. At densityDPI 320 that is 152, and with screenHeight 1280 the y scale becomes
		// 1280/1128, about 1.135.
		int barsHeight = 76 * ShowPicActivity.densityDPI / 160;
		float mHeight = ShowPicActivity.screenHeight;
		float fitheigt = ShowPicActivity.screenHeight - barsHeight;
		float scale = mHeight / fitheigt;

		float[] floatmatrix = new float[] { 1f, 0, 0, 0, scale, 0, 0, 0,
				1f };

		matrix.setValues(floatmatrix);
		return matrix;
	}

	/***
	 * 适配宽度方法
	 */
	private Matrix fitWH(Bitmap bitmap) {
		Matrix matrix = new Matrix();

		float mWidth = ShowPicActivity.screenWidth;
		float fitWidth = bitmap.getWidth();
		// The factor is screen width over bitmap width, so the scaled width equals screenWidth.
		float scale = mWidth / fitWidth;

		matrix.setScale(scale, scale);

		return matrix;
	}

}
