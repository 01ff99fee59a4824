/*
 * Shows the image paths held by the shared ImageMannger instance in a swipeable PicGallery,
 * starting at the index passed in the launching intent's "position" extra, and lets the user
 * share, delete or view the current image full screen. The static curPosition tracks the selected
 * item: onCreate sets it from the intent, the gallery's selection listener updates it, and the
 * share and delete handlers read it to pick a path. Full-screen state lives in isFullScreen, and
 * each place that changes it also changes the window flags and the head and bottom bars, then
 * tells the adapter to redraw. findViews must run before initViews, because initViews attaches
 * listeners to the views it looks up.
 */
package com.dalvevo.playcamera.ui;

import android.akimi.AppConnect;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevo.guard.GuardLauncher;
import com.dalvevo.playcamera.ImageMannger;
import com.dalvevo.playcamera.R;
import com.dalvevo.playcamera.adapter.GalleryAdapter;
import com.dalvevo.playcamera.view.AndroidShare;
import com.dalvevo.playcamera.view.MyImageView;
import com.dalvevo.playcamera.view.PicGallery;

import java.io.File;

public class ShowPicActivity extends Activity {
	private GalleryAdapter mAdapter;
	/** 全屏标识 */
	private boolean isFullScreen = false;
	/** 图片浏览 */
	private PicGallery picGallery;
	private LinearLayout headbar_left;
	private TextView headbar_left_tv;
	private LinearLayout headbar_right;
	private TextView headbar_right_tv;
	private LinearLayout headbar_center;
	private TextView headbar_center_tv;
	private Activity activity;
	/** 分享 */
	private TextView share;
	/** 删除 */
	private TextView delete;
	/** 全屏 */
	private TextView fullScreen;
	/** 全屏时头部 */
	private RelativeLayout headbar;
	/** 全屏时脚部 */
	private LinearLayout bottomLayout;
	
	private ImageMannger imageMannger;

	/**
	 * 显示位置
	 */
	public static int curPosition;

	/** 设备分辨率 */
	public static int densityDPI;
	/** 屏幕宽 */
	public static int screenWidth;
	/** 屏幕高 */
	public static int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpic);
		// Becomes -1 when the intent carries no "position" extra.
		curPosition = getIntent().getIntExtra("position", -1);
		// Kept for the share handler, where "this" inside the anonymous listener would be the
		// listener, not the activity.
		activity = this;
		findViews();
		initViews();
	}

	private void findViews() {
		picGallery = (PicGallery) findViewById(R.id.pic_gallery);
		headbar_left = (LinearLayout) findViewById(R.id.headbar_left);
		headbar_left_tv = (TextView) findViewById(R.id.headbar_left_tv);
		headbar_right = (LinearLayout) findViewById(R.id.headbar_right);
		headbar_right_tv = (TextView) findViewById(R.id.headbar_right_tv);
		headbar_center = (LinearLayout) findViewById(R.id.headbar_center);
		headbar_center_tv = (TextView) findViewById(R.id.headbar_center_tv);
		headbar_center_tv.setText(R.string.scan_pic);
		headbar_right_tv.setText(R.string.more_reco);
		headbar_right_tv.setBackgroundResource(R.drawable.reco_bg);
		// setPadding takes raw pixels, so this inset does not scale with screen density.
		headbar_right_tv.setPadding(15, 10, 15, 10);
		
		share = (TextView) findViewById(R.id.share);
		delete = (TextView) findViewById(R.id.delete);
		fullScreen = (TextView) findViewById(R.id.fullScreen);
		headbar = (RelativeLayout) findViewById(R.id.head_bar);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_menu);
	}

	private void initViews() {
		headbar_right.setClickable(true);
		imageMannger = ImageMannger.getInstance();
		
		headbar_left.setClickable(true);
		// The offers screen opens from the right button only when isShowAd returns true.
		if (AppConnect.getInstance(this).isShowAd()) {
			headbar_right_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConnect.getInstance(getApplicationContext())
							.showAppOffers(ShowPicActivity.this);
				}
			});
		} else {
			// The button is hidden but keeps its layout space.
			headbar_right_tv.setVisibility(View.INVISIBLE);
		}
		
		// Only swaps the back button's background on press and release. Returning false leaves the
		// event unconsumed, so the click listener below still runs finish().
		headbar_left.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					headbar_left_tv.setBackgroundResource(R.drawable.headbar_back_press);
					break;
				case MotionEvent.ACTION_UP:
					headbar_left_tv.setBackgroundResource(R.drawable.headbar_back_unpress);
					break;
				default:
					break;
				}
				return false;
			}
		});
		headbar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		densityDPI = dm.densityDpi;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		picGallery.setVerticalFadingEdgeEnabled(false);
		picGallery.setHorizontalFadingEdgeEnabled(false);
		// Taps on the gallery are handed to MySimpleGesture for double-tap zoom and single-tap
		// exit from full screen.
		picGallery.setDetector(new GestureDetector(this,
				new MySimpleGesture()));
		mAdapter = new GalleryAdapter(this);

		if(imageMannger.paths == null || imageMannger.paths.size() == 0){
			finish();
		}
		
		mAdapter.setData(imageMannger.paths);
		picGallery.setAdapter(mAdapter);

		// Opens on the image the caller chose.
		picGallery.setSelection(curPosition);
		picGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Keeps curPosition in step with swiping, so share and delete act on the
						// image on screen. Outside full screen, each selection also shows the
						// bottom bar.
						curPosition = position;
						if (isFullScreen) {
							bottomLayout.setVisibility(View.INVISIBLE);
						} else {
							bottomLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		picGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});

		// A long press only leaves full screen. Returning false leaves the long press unconsumed.
		picGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						if (isFullScreen) {
							headbar.setVisibility(View.VISIBLE);
							bottomLayout.setVisibility(View.VISIBLE);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
									| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
							isFullScreen = false;
							mAdapter.setFullScreen(isFullScreen);
							mAdapter.notifyDataSetChanged();
						}
						return false;
					}
				});

		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AndroidShare share = new AndroidShare(activity, 
						getResources().getString(R.string.fb), imageMannger.paths.get(curPosition), true);
				share.show();
			}
		});
		
		// Deletion asks for confirmation first. Only when File.delete returns true is the cached
		// bitmap dropped and the path removed.
		delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ShowPicActivity.this);
						builder.setTitle(R.string.dialog_title)
								.setMessage(R.string.dialog_content)
								.setNegativeButton(R.string.cancel, null)
								.setPositiveButton(R.string.sure,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												File file = new File(
														imageMannger.paths.get(curPosition));
												if (file.delete()) {
													// This must run before paths.remove, because it
													// looks up the path at curPosition, which is still
													// in the list.
													imageMannger.removeBitmapBypath(imageMannger.paths.get(curPosition));
													// curPosition is an int, so this removes by index,
													// not by value.
													imageMannger.paths.remove(curPosition);
													if(imageMannger.paths == null || imageMannger.paths.size() == 0){
														finish();
													}
													// Hands the shortened list back to the adapter.
													mAdapter.setData(imageMannger.paths);
												}
											}
										});
						builder.show();
					}
				});

		fullScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears FLAG_FULLSCREEN through the window attributes and shows only the head
				// bar. The bottom bar becomes visible again when the selection listener next fires
				// outside full screen.
				if (isFullScreen) {// 退出全屏
					WindowManager.LayoutParams attrs = getWindow()
							.getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					getWindow().setAttributes(attrs);
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					headbar.setVisibility(View.VISIBLE);
				} else {// 进入全屏
					WindowManager.LayoutParams attrs = getWindow()
							.getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					getWindow().setAttributes(attrs);
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					bottomLayout.setVisibility(View.INVISIBLE);
					headbar.setVisibility(View.INVISIBLE);
				}
				// The flag flips after either branch, and the adapter is then told to redraw its
				// items for the new mode.
				isFullScreen = !isFullScreen;
				mAdapter.setFullScreen(isFullScreen);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	public int getCurPosition() {
		return curPosition;
	}

	/**
	 * Writes the static field, so the change is seen by every instance.
	 */
	public void setCurPosition(int curPosition) {
		ShowPicActivity.curPosition = curPosition;
	}

	/**
	 * Each handler returns true, so the detector treats these taps as handled.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		// 按两下的第二下Touch down时触发
		public boolean onDoubleTap(MotionEvent e) {
			// Zoom only happens when the selected gallery child is a MyImageView. If it is zoomed
			// above its minimum, a double tap returns it to the minimum; at the minimum, it jumps
			// to the maximum.
			View view = picGallery.getSelectedView();
			if (view instanceof MyImageView) {
				MyImageView imageView = (MyImageView) view;
				if (imageView.getScale() > imageView.getMiniZoom()) {
					imageView.zoomTo(imageView.getMiniZoom());
				} else {
					imageView.zoomTo(imageView.getMaxZoom());
				}
			}
			return true;
		}

		/**
		 * GestureDetector calls this only once a second tap has been ruled out, so a double tap
		 * zooms without also leaving full screen.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (isFullScreen) {
				headbar.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				isFullScreen = false;
				mAdapter.setFullScreen(isFullScreen);
				mAdapter.notifyDataSetChanged();
			}
			return true;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key does not close the activity by
		// default. The outcome depends entirely on GuardLauncher.checkActivity.
		GuardLauncher.checkActivity(this);
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes every key straight to the default Activity handling.
		return super.onKeyDown(keyCode, event);
	};
}
