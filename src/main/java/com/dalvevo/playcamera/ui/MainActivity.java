/*
 * Shows the pictures listed by ImageMannger in a grid, opens ShowPicActivity for a tapped cell and
 * opens TakePciActivity from the take-picture button. The activity registers itself as the
 * manager's load listener. The grid adapter tags each cell image with its position and asks the
 * manager to load it, and onLoadImageSuccessed applies a result only if that tag still matches.
 * initViews runs in onCreate and again in every onResume, rebuilding listeners and the adapter
 * from a fresh path list. A header popup menu and a first-use guide overlay complete the screen,
 * and the guide's flag is kept in SharedPreferences.
 */
package com.dalvevo.playcamera.ui;

import android.akimi.AppConnect;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.dalvevo.guard.GuardLauncher;
import com.dalvevo.playcamera.ImageMannger;
import com.dalvevo.playcamera.OnLoadImage;
import com.dalvevo.playcamera.R;
import com.dalvevo.playcamera.view.AndroidShare;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 图片列表展示页面
 * 
 */
public class MainActivity extends Activity implements OnLoadImage {
	private LinearLayout headbar_left;
	private TextView headbar_left_tv;
	private LinearLayout headbar_right;
	private TextView headbar_right_tv;
	private LinearLayout headbar_center;
	private TextView headbar_center_tv;

	private TextView take_pic;

	private GridView mGridView;
	private ImageMannger imageMannger;
	/** 标志是否退出程序 */
	private static Boolean isExit = false;
	private SharedPreferences sp;
	/**
	 * This is taken from the manager in initViews, and both MyAdapter and the item click handler
	 * index it by position.
	 */
	private List<String> imgPaths;
	/**
	 * It is kept so a second tap on the header button closes the open menu, and so onDestroy can
	 * dismiss it.
	 */
	private PopupWindow popupWindow;
	/**
	 * MyAdapter.getCount shows or hides this view depending on whether any paths exist.
	 */
	private LinearLayout emptyView;

	/**
	 * findViews must run before initViews, which uses the found views. sp is set here so
	 * addGuideView in onStart can read it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sp = getSharedPreferences("myConfig", Context.MODE_PRIVATE);
		initSDK();
		findViews();
		initViews();
	}

	private void initSDK() {
		// Sets the analytics report policy and error capture first. In the update callback below,
		// codes other than 0 and 1 match no case and do nothing.
		MobclickAgent.setDefaultReportPolicy(this, 0);
		MobclickAgent.onError(this);
		AppConnect.getInstance(this).update(this,
				new AppConnect.IUpdateListener() {
					@Override
					public void onUpdateReturned(int caseCode) {
						switch (caseCode) {
						// 有更新版本时，弹出更新对话框。
						case 0:
							AppConnect.getInstance(
									MainActivity.this.getApplicationContext())
									.showUpdateDialog(MainActivity.this);
							break;
						// 没有更新版本时，根据情况绑定积分。
						case 1:
							if (AppConnect.getInstance(MainActivity.this)
									.isBindEnable()) {
								AppConnect
										.getInstance(
												MainActivity.this
														.getApplicationContext())
										.showBindDialog(MainActivity.this);
							}

							break;
						}
					}
				});

		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}
	/***
	 * 初始化界面外观
	 */
	private void initViews() {
		// 加载图片管理类
		imageMannger = ImageMannger.getInstance();
		// Registering on the singleton in every initViews call means the latest registration
		// receives grid load results.
		imageMannger.setOnLoadImageLisenter(this);
		headbar_right.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// 当屏幕检测到第一次触摸的时候触发
				case MotionEvent.ACTION_DOWN:
					headbar_right_tv
							.setBackgroundResource(R.drawable.headbar_more_press);
					break;
				// 当屏幕检测到离开时发生，即最后一次触摸后离开发生
				case MotionEvent.ACTION_UP:
					headbar_right_tv
							.setBackgroundResource(R.drawable.headbar_more_unpress);
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
		headbar_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The header button toggles: a showing popup is dismissed, otherwise a new menu is
				// inflated and shown.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					LinearLayout moreView = (LinearLayout) LayoutInflater.from(
							MainActivity.this).inflate(
							R.layout.main_more_menu, null);
					TextView changeView = (TextView) moreView
							.findViewById(R.id.more_change_week);
					View line = moreView.findViewById(R.id.line);
					// When AppConnect reports ads are off, the offers entry and its divider are
					// hidden instead of wired up.
					if (!AppConnect.getInstance(MainActivity.this).isShowAd()) {
						changeView.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
					} else {
						changeView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								AppConnect
										.getInstance(
												MainActivity.this
														.getApplicationContext())
										.showAppOffers(MainActivity.this);
							}
						});
					}

					TextView recommend = (TextView) moreView
							.findViewById(R.id.recommend);
					recommend.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							UMFeedbackService.openUmengFeedbackSDK(
									MainActivity.this);
							popupWindow.dismiss();
						}
					});

					TextView about = (TextView) moreView
							.findViewById(R.id.about);
					about.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							// Shares the soft_reco text together with the logo file that
							// saveMyAppPictoSdCard copies to external storage.
							AndroidShare as = new AndroidShare(
									MainActivity.this,
									
									getResources().getString(
											R.string.soft_reco),
									Environment.getExternalStorageDirectory()
											+ "/FrontBacklogo.png", false);
							as.show();
						}
					});

					TextView advices = (TextView) moreView
							.findViewById(R.id.advices);
					advices.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							// Unlike the check in initSDK, every code other than 0 here shows the
							// no_new toast.
							AppConnect.getInstance(MainActivity.this).update(	MainActivity.this,
									new AppConnect.IUpdateListener() {
										@Override
										public void onUpdateReturned(int caseCode) {
											switch (caseCode) {
											// 有更新版本时，弹出更新对话框。
											case 0:
												AppConnect
														.getInstance(
																MainActivity.this
																		.getApplicationContext())
														.showUpdateDialog(
																MainActivity.this);
												break;
											// 没有更新版本时，提示用户已经是最新版本。
											default:
												Toast.makeText(MainActivity.this,
														R.string.no_new, Toast.LENGTH_LONG)
														.show();
												break;

											}
										}
									});
						}

					});

					popupWindow = new PopupWindow(moreView,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// The popup takes touches but not focus, so the activity keeps key events.
					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(false);
					popupWindow.setTouchable(true);

					// The background is a plain rectangle in the tou_ming colour.
					popupWindow.setBackgroundDrawable(getDrawable());
					// show the popup window
					popupWindow.showAsDropDown(v, 0, 0);

				}
			}
		});

		take_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						TakePciActivity.class);
				startActivity(intent);
			}
		});
		// 存放该imageloader导入的所有图片路径
		imgPaths = imageMannger.getPaths();
		mGridView.setAdapter(new MyAdapter());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(MainActivity.this,
						ShowPicActivity.class);
				// Passes the tapped path and its index in imgPaths.
				intent.putExtra("path", imgPaths.get(position));
				intent.putExtra("position", position);
				startActivity(intent);

			}
		});
	}

	private void findViews() {
		headbar_left = (LinearLayout) findViewById(R.id.headbar_left);
		headbar_left_tv = (TextView) findViewById(R.id.headbar_left_tv);
		headbar_right = (LinearLayout) findViewById(R.id.headbar_right);
		headbar_right_tv = (TextView) findViewById(R.id.headbar_right_tv);
		headbar_center = (LinearLayout) findViewById(R.id.headbar_center);
		headbar_center_tv = (TextView) findViewById(R.id.headbar_center_tv);
		// INVISIBLE hides the left header slot but keeps its space in the layout.
		headbar_left.setVisibility(View.INVISIBLE);

		take_pic = (TextView) findViewById(R.id.pic_take_tv);

		mGridView = (GridView) findViewById(R.id.pic_scan_list);
		emptyView = (LinearLayout) findViewById(R.id.emptyview_lay);

	}

	private Drawable getDrawable() {
		ShapeDrawable bgdrawable = new ShapeDrawable(new RectShape());
		bgdrawable.getPaint().setColor(getResources().getColor(R.color.tou_ming));
		return bgdrawable;

	}

	protected void onResume() {
		// Because onCreate also calls initViews, the first launch builds the listeners and adapter
		// twice.
		initViews();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onDestroy() {
		// Only this activity's reference is cleared; the singleton and its registered listener
		// stay.
		imageMannger = null;
		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onLoadImageFailed() {

	}

	@Override
	public void onLoadImageSuccessed(Bitmap bit, viewHolder vh, int position) {
		// The tag is the position written in MyAdapter.getView. If a cell tagged 3 was reused for
		// position 15 before its load finished, the late result for 3 no longer matches and is
		// dropped.
		int tag = (Integer) vh.img.getTag();
		if (tag == position) {
			vh.img.setImageBitmap(bit);
		}
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = 0;
			// getCount also toggles emptyView: a null or empty list returns 0 and shows it, and
			// any path hides it.
			if (imgPaths != null && imgPaths.size() > 0) {
				emptyView.setVisibility(View.GONE);
				size = imgPaths.size();
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}

			return size;
		}

		@Override
		public Object getItem(int position) {
			return imgPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This only logs and has no effect on the view.
			if (position == 0) {
				Log.v("测试", "position" + position);
			}
			View myView = convertView;
			viewHolder vHolder = null;
			if (convertView == null) {
				myView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.gridlist_item, null);
				vHolder = new viewHolder();
				// The holder is stored as the cell's tag, so a recycled cell skips findViewById.
				vHolder.img = (ImageView) myView.findViewById(R.id.pic);
				myView.setTag(vHolder);
			} else {
				vHolder = (viewHolder) convertView.getTag();
			}
			// The tag must be set before loadImage, since onLoadImageSuccessed compares against
			// it.
			vHolder.img.setTag(position);
			imageMannger.loadImage(position, vHolder);
			return myView;
		}
	}

	public class viewHolder {
		public ImageView img;
	}

	@Override
	protected void onStart() {
		// Runs on every start, but the guide appears only while isFirstUse is true, which is the
		// default, and no guide is shown yet.
		addGuideView();
		super.onStart();

	}

	private void addGuideView() {

		// The logo copy runs on every start, before the first-use check.
		saveMyAppPictoSdCard();
		// The guide overlay is hosted by the parent of my_content_view, and only a FrameLayout
		// parent gets one.
		View contentView = getWindow().getDecorView().findViewById(
				R.id.my_content_view);
		boolean isFirst = sp.getBoolean("isFirstUse", true);
		// The second check keeps a duplicate overlay from stacking up if onStart runs again before
		// the guide is dismissed.
		if (isFirst && contentView.getRootView().findViewById(R.id.guide_take_pic) == null) {
			ViewParent viewParent = contentView.getParent();
			if (viewParent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) viewParent;
				final View guideImage = LayoutInflater.from(this).inflate(
						R.layout.main_guide, null);
				TextView skipView = (TextView) guideImage
						.findViewById(R.id.guide_take_pic);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				guideImage.setLayoutParams(params);
				// The skip text removes the overlay, opens the camera screen and stores isFirstUse
				// as false, so later starts show no guide.
				skipView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						frameLayout.removeView(guideImage);
						Intent intent = new Intent(MainActivity.this,
								TakePciActivity.class);
						startActivity(intent);
						sp.edit().putBoolean("isFirstUse", false).commit();
					}
				});
				// A tap anywhere else on the overlay dismisses it the same way but does not open
				// the camera screen.
				guideImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						frameLayout.removeView(guideImage);
						sp.edit().putBoolean("isFirstUse", false).commit();
					}
				});
				frameLayout.addView(guideImage);
			}
		}
	}

	private void saveMyAppPictoSdCard() {
		File saveFile = new File(Environment.getExternalStorageDirectory(),
				"FrontBacklogo.png");
		// An existing file is never overwritten; a failed copy is deleted. The copy runs in
		// 1024-byte chunks until read returns -1.
		if (!saveFile.exists()) {
			try {
				// The output file is opened before the asset, so a failed asset open leaves an
				// empty file that the catch deletes.
				FileOutputStream fos = new FileOutputStream(saveFile);

				InputStream is = getAssets().open("logo.png");
				byte[] data = new byte[1024];
				int len;
				while ((len = is.read(data, 0, data.length)) != -1) {
					fos.write(data, 0, len);
				}
				is.close();
				fos.close();
			} catch (FileNotFoundException e) {
				saveFile.delete();
				e.printStackTrace();
			} catch (IOException e) {
				saveFile.delete();
				e.printStackTrace();
			}
		}

	}

	protected void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	private void exitBy2Click() {
		// The first call sets isExit, shows a toast and schedules a fresh Timer to clear the flag
		// after 2000 ms. A second call within that window finishes the activity and ends the
		// process with System.exit(0).
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {

			finish();
			System.exit(0);
		}
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// GuardLauncher.checkContext gets the application context after super.attachBaseContext,
		// which is what makes getApplicationContext available.
		GuardLauncher.checkContext(getApplicationContext());
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so a back press only runs
		// GuardLauncher.checkActivity.
		GuardLauncher.checkActivity(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes every key straight to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
