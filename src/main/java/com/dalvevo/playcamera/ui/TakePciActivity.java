/*
 * Runs a portrait two-shot camera screen that takes one photo with the back camera and one with
 * the front camera, shows each in a top or bottom ImageView, then stacks the two into one PNG. The
 * surface callbacks open the camera named by camera_Flag. A shot goes through autofocus,
 * takePicture and the jpeg callback, which releases the camera. getSuitBitmap then crops, rotates
 * and places the image, and opens the camera for the other slot. The hasToken flags record which
 * slots hold a photo, and tapping a filled half offers reTakePic. Once both are held, the take
 * button runs savePic on a worker thread, which merges with mixPic, writes the file and finishes;
 * devices without a usable front camera take both shots with the back camera.
 */
package com.dalvevo.playcamera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevo.guard.GuardLauncher;
import com.dalvevo.playcamera.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 两张照片拍摄Activity
 */

public class TakePciActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Values for camera_Flag name the slot, back or front, that the next picture is filed under,
	 * which is not always the lens in use: without a front camera the back lens fills the front
	 * slot.
	 */
	private static final int BACK_CAMERA = 2;
	private static final int FRONT_CAMERA = 1;
	private static final int NO_CAMERA = 3;
	/**
	 * Values for mode: UP_BACK puts the back photo in layout_top and the front one in
	 * layout_bottom, and UP_FRONT swaps them; mode also picks which half of each raw JPEG is kept.
	 */
	private static final int UP_BACK = 1;
	private static final int UP_FRONT = 2;

	/**
	 * bBitmap and bData hold the back slot's processed image and raw JPEG bytes, and fBitmap and
	 * fData hold the front slot's; mixPic recycles both bitmaps.
	 */
	private Bitmap bBitmap;
	private byte[] bData;
	
	private int densityDPI;
	private Bitmap fBitmap;
	private byte[] fData;
	private TextView flush_bt;
	private SurfaceHolder frontHolder;

	private SurfaceView frontView;
	private LinearLayout headbar_center;
	private TextView headbar_center_tv;
	private LinearLayout headbar_left;
	
	private TextView headbar_left_tv;
	private LinearLayout headbar_right;
	private TextView headbar_right_tv;
	private ImageView layout_bottom;
	private ImageView layout_top;
	private Camera mCamera;
	private int mode = UP_BACK;
	private int screenHeight;
	private int screenWidth;
	private SharedPreferences sp;
	private Button take;
	
	/**
	 * The jpeg callback files incoming data by this slot, and surfaceCreated reopens the camera by
	 * it.
	 */
	private int camera_Flag = BACK_CAMERA;
	/**
	 * Set when a slot's photo has been processed and cleared by reTakePic; with both set, the take
	 * button saves instead of shooting.
	 */
	private boolean hasTokenBack = false;
	private boolean hasTokenFront = false;
	/**
	 * False when fewer than two cameras exist or the model is in checkFrontCamera's list; both
	 * shots then use the back lens.
	 */
	private boolean hasFrontCamera = true;
	
	private boolean isFlushOn = false;
	/**
	 * Cleared after the first processed shot so getSuitBitmap opens the other camera then; set
	 * again when a save starts, so a second tap on the take button cannot start another save
	 * thread.
	 */
	private boolean isFirstTime = true;
	/** A picture is on its way; set when a shot starts, cleared when a preview starts again. */
	private boolean isTaking = false;

	/**
	 * 获取照片数据并显示于预览
	 */
	Camera.PictureCallback jpeg = new Camera.PictureCallback() {

		// Stops the preview and stores the bytes in the slot named by camera_Flag, unless that
		// slot is already full, in which case the data is dropped. The camera is released before
		// getSuitBitmap opens the next one into the same mCamera field.
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			camera.stopPreview();
			if (camera_Flag == FRONT_CAMERA) {
				if (!hasTokenFront) {
					hasTokenFront = true;
					fData = data;
					mCamera.cancelAutoFocus();
					mCamera.release();
					mCamera = null;
					getSuitBitmap(FRONT_CAMERA);
				}
			}else {
				if (!hasTokenBack) {
					hasTokenBack = true;
					bData = data;
					mCamera.cancelAutoFocus();
					mCamera.release();
					mCamera = null;
					getSuitBitmap(BACK_CAMERA);
				}
			}
			
			// With both slots filled, the take button shows its save image and its next tap saves.
			if (hasTokenBack && hasTokenFront) {
				take.setBackgroundResource(R.drawable.pic_save);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// densityDPI is later used by mixPic to turn the bottom bar's dp height into pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		densityDPI = dm.densityDpi;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		hasFrontCamera = checkFrontCamera();

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		// Portrait is fixed, so setParamsAndPreView rotates every preview by 90 degrees to match.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.takepic_activity_main);
		
		// myConfig holds the isFirstUse2 flag read and written by addGuideView.
		sp = getSharedPreferences("myConfig", MODE_PRIVATE);
		
		// findViews has to run first, because initView uses the views it looks up.
		findViews();
		initView();
		
	}


	/**
	 * 判断是否有前置摄像头
	 */
	private boolean checkFrontCamera() {
		// Reports a front camera only when at least two cameras exist and the model name is not in
		// the fixed list below; for example, a single camera gives false whatever the model.
		boolean flag = true;
		int cameraCount = Camera.getNumberOfCameras();
		String phone = android.os.Build.MODEL;
		
		System.out.println("------->"+phone);
		
		if (cameraCount <= 1) {
			flag = false;
		}else if((phone.contains("HTC HD2") || phone.equals("HTC G10") || phone.equals("HTC G13") || 
				phone.equals("HTC G8") || phone.equals("HTC G7") || phone.equals("HTC T8698") || 
				phone.equals("HTC G6") || phone.equals("HTC G4") || phone.equals("HTC G5") || 
				phone.equals("HTC G3") || phone.equals("HTC G2")|| phone.equals("HTC G1"))){
			flag = false;
		}
		return flag;
	}


	private void initView() {
		// The handlers wired here need findViews to have run first.
		frontHolder = frontView.getHolder();
		
		layout_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TakePciActivity.this);
				builder.setTitle(R.string.dialog_title);
				builder.setMessage(R.string.dialog_content_retake);
				builder.setNegativeButton(R.string.cancel, null);
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reTakePic(v);
					}
				});
				
				// Retake is offered only for a half that holds a photo: the top half holds the
				// front photo in UP_FRONT and the back photo in UP_BACK.
				if (hasTokenFront && mode == UP_FRONT || hasTokenBack && mode == UP_BACK) {
					builder.show();
				}
			}
		});
		
		layout_bottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TakePciActivity.this);
				builder.setTitle(R.string.dialog_title);
				builder.setMessage(R.string.dialog_content_retake);
				builder.setNegativeButton(R.string.cancel, null);
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reTakePic(v);
					}
				});
				
				// The bottom half holds the front photo in UP_BACK and the back photo in UP_FRONT.
				if (hasTokenFront && mode == UP_BACK || hasTokenBack && mode == UP_FRONT) {
					builder.show();
				}
			}
		});
		
		// surfaceCreated opens the first camera, so no camera is held until the surface is ready.
		frontHolder.addCallback(this);
		// Push buffers are the surface type that older platform versions need for a camera
		// preview; newer versions set it on their own.
		frontHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		take.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// savePic runs on a new thread, so merging and file writing happen off the UI
				// thread.
				if (hasTokenBack && hasTokenFront) {
					if (!isFirstTime) {
						isFirstTime = true;
						new Thread(){
							public void run() {
								savePic();
							};
						}.start();
					}
				}else {
					// mCamera is null between a shot and the opening of the next camera, so taps
					// during that gap do nothing.
					if (mCamera != null && !isTaking) {
						isTaking = true;
						// Autofocus runs only in auto or macro focus mode. The flash mode is set
						// first, so the torch stays lit through focusing and capture, and it is
						// requested only while the back slot is empty.
						if ("auto".equals(mCamera.getParameters().getFocusMode()) || "macro".equals(mCamera.getParameters().getFocusMode())) {
							if(isFlushOn && !hasTokenBack){
								Parameters parameters = mCamera.getParameters();
								parameters.setFlashMode("torch");
								mCamera.setParameters(parameters);
							}else{
								Parameters parameters = mCamera.getParameters();
								parameters.setFlashMode("off");
								mCamera.setParameters(parameters);
							}
							
							mCamera.autoFocus(new Camera.AutoFocusCallback() {
								
								@Override
								public void onAutoFocus(boolean success, Camera camera) {
									Camera.Parameters params = camera.getParameters();
									List<Camera.Size> sizes = params.getSupportedPictureSizes();
									Camera.Size size = getSuitSize(sizes);
									params.setPictureSize(size.width, size.height);
									params.setJpegQuality(100);
									camera.setParameters(params);
									camera.takePicture(null, null, jpeg);
								}
							});
						}else {
							// Focus modes other than auto and macro skip autofocus and capture
							// right away, at the listed size whose width plus height is nearest 2000.
							Parameters parameters = mCamera.getParameters();
							Camera.Size size = getSuitSize(parameters.getSupportedPictureSizes());
							parameters.setPictureSize(size.width, size.height);
							parameters.setJpegQuality(100);
							mCamera.setParameters(parameters);
							mCamera.takePicture(null, null, jpeg);
						}
					}
				}
			}
		});

		// Flash starts off. The button's selected state mirrors isFlushOn, which takes effect at
		// the next capture.
		flush_bt.setSelected(false);
		flush_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFlushOn) {
					flush_bt.setSelected(false);
					isFlushOn = false;
				}else {
					flush_bt.setSelected(true);
					isFlushOn = true;
				}
			}
		});
		
	}


	private void findViews() {
		// layout_bottom starts black, hiding the preview in that half until a camera opening makes
		// the half for the next shot transparent.
		take = (Button) findViewById(R.id.takePhoto);
		frontView = (SurfaceView) findViewById(R.id.front_surface);
		layout_top = (ImageView) findViewById(R.id.entity_top);
		layout_bottom = (ImageView) findViewById(R.id.entity_bottom);
		layout_bottom.setBackgroundColor(Color.BLACK);
		flush_bt = (TextView) findViewById(R.id.flush_bt);
	}

	/**
	 * 摄像头预览
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens a camera only when none is held: the back lens for BACK_CAMERA, the front lens for
		// FRONT_CAMERA, or the back lens standing in for a missing front one. This runs when the
		// surface first appears and again each time it is recreated after surfaceDestroyed
		// released the camera.
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				if (camera_Flag != FRONT_CAMERA && mCamera == null) {
					try {
						mCamera = Camera.open(i);
						setParamsAndPreView(90);
						camera_Flag = BACK_CAMERA;
					} catch (Exception e) {
						if (mCamera != null) {
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
						}
						e.printStackTrace();
					}
				}
			} else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				if (camera_Flag == FRONT_CAMERA && mCamera == null) {
					if (hasFrontCamera) {
						try {
							mCamera = Camera.open(i);
							setParamsAndPreView(90);
							camera_Flag = FRONT_CAMERA;
						} catch (Exception e) {
							if (mCamera != null) {
								mCamera.stopPreview();
								mCamera.release();
								mCamera = null;
							}
							e.printStackTrace();
						}
					}else {
						Toast.makeText(this, R.string.no_front_camera, Toast.LENGTH_LONG).show();
						openCamera(BACK_CAMERA);
						// Reset after openCamera set BACK_CAMERA, so the coming shot is filed as
						// the front photo.
						camera_Flag = FRONT_CAMERA;
					}
				}
			}
		}
	}

	/**
	 * Nothing is done here, because the preview size comes from the camera's supported list rather
	 * than from the surface size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera whenever the surface goes away, for example when the activity is
		// left, because a Camera stays exclusively held until release.
		if (holder == frontHolder) {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}
	}

	void savePic() {
		// On any exception the camera is released and the activity finishes without a file.
		try {
			Bitmap bitmap = mixPic();
			if (Environment.getExternalStorageDirectory() == null) {
				// A Toast made on a worker thread needs a Looper on that thread.
				Looper.prepare();
				Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG)
						.show();
			} else {
				String dirpath = Environment.getExternalStorageDirectory()
						+ "/MyPictures/";
				File dirFile = new File(dirpath);
				if (!dirFile.exists())
					dirFile.mkdirs();
				// The file name is the current time to the second with the year first, so names
				// sort in time order.
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String date = dateFormat.format(new Date());
				File file = new File(dirFile, date + ".png");
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				// PNG is lossless, so the quality value of 100 is ignored.
				if (!bitmap.isRecycled())
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
				if (!bitmap.isRecycled())
					bitmap.recycle();
				// The activity finishes after saving, whether or not the bitmap was written.
				finish();
			}
		} catch (Exception e) {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			finish();
			e.printStackTrace();
		}
	}

	/**
	 * 获取合适照片并显示于预览
	 */
	@SuppressLint("NewApi")
	protected void getSuitBitmap(int side) {
		// Turns a slot's JPEG bytes into the portrait image for its half: decode, keep half the
		// width, rotate by 90 degrees, mirror real front-camera shots, show the result in the half
		// chosen by mode, then open the camera for the other slot if that slot is still empty.
		if (side == FRONT_CAMERA) {
			fBitmap = BitmapFactory.decodeByteArray(fData, 0, fData.length);
			if (hasFrontCamera) {
				// Keeps the left half in UP_BACK and the right half in UP_FRONT; without a front
				// camera, the right half is always kept. For example, a 1600x1200 JPEG leaves an
				// 800x1200 half.
				fBitmap = Bitmap.createBitmap(fBitmap, mode==UP_BACK?0:fBitmap.getWidth()/2, 0, fBitmap.getWidth()/2, fBitmap.getHeight());
			} else {
				fBitmap = Bitmap.createBitmap(fBitmap, fBitmap.getWidth()/2, 0, fBitmap.getWidth()/2, fBitmap.getHeight());
			}
			Matrix matrix1 = new Matrix();
			//设置bitmpa宽高相等，防止旋转时被剪切
			Bitmap desBitmap = Bitmap.createBitmap(fBitmap.getHeight(), fBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(desBitmap);
			Paint paint = new Paint();
			matrix1.setRotate(90, fBitmap.getWidth()/2f, fBitmap.getHeight()/2f);
			// Rotating the 800x1200 half about its centre (400,600) gives a 1200x800 box spanning
			// x -200..1000 and y 200..1000. off = |800-1200|/2 = 200 shifts it to x 0..1200 and y
			// 0..800 on the 1200x1200 canvas.
			int off = Math.abs(fBitmap.getWidth() - fBitmap.getHeight()) / 2;
			matrix1.postTranslate(off, -off);
			canvas.drawBitmap(fBitmap, matrix1, paint);
			// Width and height swap here, because fBitmap still holds the unrotated half: 1200x800
			// in the example.
			fBitmap = Bitmap.createBitmap(desBitmap, 0, 0, fBitmap.getHeight(), fBitmap.getWidth());
			if (desBitmap.isRecycled()) {
				desBitmap.recycle();
			}
			
			if (hasFrontCamera) {
				Matrix mMatrix = new Matrix();
				// This matrix maps y to height minus y, mirroring the image top to bottom; it is
				// applied only to shots from a real front camera.
				mMatrix.setValues(new float[]{1f,0,0, 0,-1f,fBitmap.getHeight(), 0,0,1f});
				fBitmap = Bitmap.createBitmap(fBitmap, 0, 0, fBitmap.getWidth(), fBitmap.getHeight(), mMatrix, true);
			}
			
			if (mode == UP_FRONT) {
				layout_top.setImageBitmap(fBitmap);
			} else {
				layout_bottom.setImageBitmap(fBitmap);
			}
			// On the first shot, or when the back slot is empty, the back camera opens for it.
			// When the back slot is full, no camera is opened and mCamera stays null.
			if (isFirstTime || !hasTokenBack) {
				if (isFirstTime) {
					isFirstTime = false;
				}
				openCamera(BACK_CAMERA);
			}

		} else {
			bBitmap = BitmapFactory.decodeByteArray(bData, 0, bData.length);
			// Same crop as the front slot, but back shots are not mirrored afterwards.
			bBitmap = Bitmap.createBitmap(bBitmap, mode==UP_BACK?0:bBitmap.getWidth()/2, 0, bBitmap.getWidth()/2, bBitmap.getHeight());
			//使图片旋转90度
			Matrix matrix1 = new Matrix();
			Bitmap desBitmap = Bitmap.createBitmap(bBitmap.getHeight(), bBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(desBitmap);
			Paint paint = new Paint();
			matrix1.setRotate(90, bBitmap.getWidth()/2f, bBitmap.getHeight()/2f);
			int off = Math.abs(bBitmap.getWidth() - bBitmap.getHeight()) / 2;
			matrix1.postTranslate(off, -off);
			canvas.drawBitmap(bBitmap, matrix1, paint);
			bBitmap = Bitmap.createBitmap(desBitmap, 0, 0, bBitmap.getHeight(), bBitmap.getWidth());
			if (desBitmap.isRecycled()) {
				desBitmap.recycle();
			}
			if (mode == UP_FRONT) {
				layout_bottom.setImageBitmap(bBitmap);
			} else {
				layout_top.setImageBitmap(bBitmap);
			}
			// Opens the front camera for the remaining slot or, without one, the back camera filed
			// as FRONT_CAMERA, so the next shot fills the front slot.
			if (isFirstTime || !hasTokenFront) {
				if (isFirstTime) {
					isFirstTime = false;
				}
				if (hasFrontCamera) {
					openCamera(FRONT_CAMERA);
				}else {
					Toast.makeText(this, R.string.no_front_camera, Toast.LENGTH_LONG).show();
					openCamera(BACK_CAMERA);
					camera_Flag = FRONT_CAMERA;
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void openCamera(int flag) {
		// Releases any held camera, opens the lens facing the requested way, starts its preview
		// and updates camera_Flag. If several cameras face that way, each is opened in turn and
		// the previous one released, so the last one listed stays open.
		int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				if (flag != FRONT_CAMERA) {
					if (mCamera != null) {
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;
					}
					mCamera = Camera.open(i);
					try {
						setParamsAndPreView(90);
						camera_Flag = BACK_CAMERA;
						// The half that will get the next shot is made transparent.
						// This clears, among others, the black set on layout_bottom in findViews.
						if (hasFrontCamera && mode == UP_BACK) {
							layout_top.setBackgroundColor(Color.TRANSPARENT);
						} else {
							layout_bottom.setBackgroundColor(Color.TRANSPARENT);
						}
					} catch (Exception e) {
						if (mCamera != null) {
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
						}
						e.printStackTrace();
					}
				}
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (flag != BACK_CAMERA) {
					if (mCamera != null) {
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;
					}
					mCamera = Camera.open(i);
					try {
						setParamsAndPreView(90);
						camera_Flag = FRONT_CAMERA;
						// A front shot goes to the top half in UP_FRONT and to the bottom half
						// otherwise.
						if (mode == UP_FRONT) {
							layout_top.setBackgroundColor(Color.TRANSPARENT);
						} else {
							layout_bottom.setBackgroundColor(Color.TRANSPARENT);
						}
					} catch (Exception e) {
						if (mCamera != null) {
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
						}
						e.printStackTrace();
					}
				}
			}
		}
	}

	private Bitmap mixPic() {
		// 混合照片
		// 计算底部自定义条的高度
		int bottomBarHeight = (76 * densityDPI) / 160;
		screenHeight = screenHeight - bottomBarHeight;

		Paint paint = new Paint();
		// The halves may differ in size, as the two cameras do: each is scaled to the wider one's
		// width, and the output is as high as both together.
		int width = Math.max(fBitmap.getWidth(), bBitmap.getWidth());
		// For example, a 960x640 front image and a 1200x800 back image give width 1200, fHeight
		// 640*1200/960 = 800 and bHeight 800, so the result is 1200x1600.
		int fHeight = fBitmap.getHeight() * width / fBitmap.getWidth();
		int bHeight = bBitmap.getHeight() * width / bBitmap.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(width,
				fHeight + bHeight, Bitmap.Config.ARGB_8888);
		// If either source is recycled, nothing is drawn and the new, fully transparent bitmap is
		// returned blank.
		if (!fBitmap.isRecycled() && !bBitmap.isRecycled()) {
			Canvas canvas = new Canvas(bitmap);
			// UP_FRONT stacks the front photo on top and otherwise the back photo, matching the
			// halves on screen.
			if (mode == UP_FRONT) {
				canvas.drawBitmap(fBitmap, null, new Rect(0, 0, width, fHeight), paint);
				canvas.drawBitmap(bBitmap, null, new Rect(0, fHeight, width, fHeight + bHeight), paint);
			} else {
				canvas.drawBitmap(bBitmap, null, new Rect(0, 0, width, bHeight), paint);
				canvas.drawBitmap(fBitmap, null, new Rect(0, bHeight, width, bHeight + fHeight), paint);
			}
		}
		// Both sources are recycled here, so they cannot be drawn again after a merge.
		if (!fBitmap.isRecycled())
			fBitmap.recycle();
		if (!bBitmap.isRecycled())
			bBitmap.recycle();
		return bitmap;
	}

	public void reTakePic(View v) {
		// v is the tapped half; which slot it shows follows from mode. The method clears that half
		// and reopens the camera for its slot, and returns unchanged if that slot holds no photo.
		ImageView image = (ImageView) v;
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				if (image == layout_top && mode == UP_FRONT) {
					if (!hasTokenFront) {
						return;
					}
					// The back photo is still missing, so the back preview is running for it: that
					// camera is released and the back half goes black until its turn comes again.
					if (!hasTokenBack && hasTokenFront && mCamera != null) {
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;
						layout_bottom.setBackgroundColor(Color.BLACK);
					}
					// The flag is cleared before opening, so the jpeg callback accepts the new
					// front picture.
					hasTokenFront = false;
					mCamera = Camera.open(i);
					try {
						setParamsAndPreView(90);
						camera_Flag = FRONT_CAMERA;
						image.setImageBitmap(null);
						image.setBackgroundColor(Color.TRANSPARENT);
					} catch (Exception e) {
						if (mCamera != null) {
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
						}
						e.printStackTrace();
					}
				} else if (image == layout_bottom && mode == UP_BACK) {
					if (!hasTokenFront) {
						return;
					}
					if (hasTokenFront && !hasTokenBack && mCamera != null) {
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;
						layout_top.setBackgroundColor(Color.BLACK);
					}
					hasTokenFront = false;
					mCamera = Camera.open(i);
					try {
						setParamsAndPreView(90);
						camera_Flag = FRONT_CAMERA;
						image.setImageBitmap(null);
						image.setBackgroundColor(Color.TRANSPARENT);
					} catch (Exception e) {
						if (mCamera != null) {
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
						}
						e.printStackTrace();
					}
				}
			} else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				// The back half was tapped; this mirrors the front case above.
				if (mode == UP_FRONT && image == layout_bottom) {
					if (!hasTokenBack) {
						return;
					}
					if (hasTokenBack && !hasTokenFront && mCamera != null) {
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;
						layout_top.setBackgroundColor(Color.BLACK);
					}
					hasTokenBack = false;
					mCamera = Camera.open(i);
					try {
						setParamsAndPreView(90);
						camera_Flag = BACK_CAMERA;
						image.setImageBitmap(null);
						image.setBackgroundColor(Color.TRANSPARENT);
					} catch (Exception e) {
						if (mCamera != null) {
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
						}
						e.printStackTrace();
					}
				} else if (mode == UP_BACK && image == layout_top) {
					if (!hasTokenBack) {
						return;
					}
					if (hasTokenBack && !hasTokenFront && mCamera != null) {
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;
						layout_bottom.setBackgroundColor(Color.BLACK);
					}
					hasTokenBack = false;
					mCamera = Camera.open(i);
					try {
						setParamsAndPreView(90);
						camera_Flag = BACK_CAMERA;
						image.setImageBitmap(null);
						image.setBackgroundColor(Color.TRANSPARENT);
					} catch (Exception e) {
						if (mCamera != null) {
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
						}
						e.printStackTrace();
					}
				}else if (mode == UP_BACK && image == layout_bottom) {
					// Without a front camera, the front half was shot with the back lens, so it is
					// retaken with the back lens and still filed as FRONT_CAMERA.
					if (!hasFrontCamera) {
						if (!hasTokenFront) {
							return;
						}
						if (hasTokenFront && !hasTokenBack && mCamera != null) {
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
							layout_top.setBackgroundColor(Color.BLACK);
						}
						hasTokenFront = false;
						mCamera = Camera.open(i);
						try {
							setParamsAndPreView(90);
							camera_Flag = FRONT_CAMERA;
							image.setImageBitmap(null);
							image.setBackgroundColor(Color.TRANSPARENT);
						} catch (Exception e) {
							if (mCamera != null) {
								mCamera.stopPreview();
								mCamera.release();
								mCamera = null;
							}
							e.printStackTrace();
						}
					}
				}else if (mode == UP_FRONT && image == layout_top) {
					if (!hasFrontCamera) {
						if (!hasTokenFront) {
							return;
						}
						if (hasTokenFront && !hasTokenBack && mCamera != null) {
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;
							layout_bottom.setBackgroundColor(Color.BLACK);
						}
						hasTokenFront = false;
						mCamera = Camera.open(i);
						try {
							setParamsAndPreView(90);
							camera_Flag = FRONT_CAMERA;
							image.setImageBitmap(null);
							image.setBackgroundColor(Color.TRANSPARENT);
						} catch (Exception e) {
							if (mCamera != null) {
								mCamera.stopPreview();
								mCamera.release();
								mCamera = null;
							}
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Shows the shutter image again unless a branch returned early, since a slot is open once
		// more.
		take.setBackgroundResource(R.drawable.take_pic_bt_bg);
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Releases a camera still held, for example between the two shots.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onDestroy();
	}

	/**
	 * 设置预览参数并预览
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	void setParamsAndPreView(int degrees) throws IOException {
		// Sets the supported preview size whose width plus height is nearest 2000, rotates the
		// preview by degrees, attaches it to frontHolder and starts it. mCamera has to be open;
		// setPreviewDisplay throws IOException if the surface cannot be used.
		Camera.Parameters parameters = mCamera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size size = getSuitSize(sizes);
		parameters.setPreviewSize(size.width, size.height);
		mCamera.setParameters(parameters);
		mCamera.setDisplayOrientation(degrees);
		mCamera.setPreviewDisplay(frontHolder);
		mCamera.startPreview();
		isTaking = false;
	}
	/**
	 * 选取宽高之和最接近2000的尺寸
	 */
	private Camera.Size getSuitSize (List<Camera.Size> sizes) {
		// Picks the size with the smallest |width + height - 2000| and keeps the earlier one on
		// ties. For example, 640x480 (diff 880), 1280x720 (diff 0) and 1920x1080 (diff 1000) give
		// 1280x720. An empty list throws from get(0).
		Camera.Size suitSize = sizes.get(0);
		int mMax = sizes.get(0).height + sizes.get(0).width;
		int absM = Math.abs(mMax - 2000);
		for (int i=1; i<sizes.size(); i++) {
			int m = sizes.get(i).height + sizes.get(i).width;
			int absMt = Math.abs(m - 2000);
			if (absM > absMt) {
				suitSize = sizes.get(i);
				absM = absMt;
			}
		}
		return suitSize;
	}
	
	@Override
	protected void onStart() {
		// Runs on every start, so the guide check repeats after the activity returns to the
		// foreground.
		addGuideView();
		super.onStart();
	}
	
	private void addGuideView() {
		// my_content_view1 has to exist in the content layout, because it is used without a check.
		View view = getWindow().getDecorView().findViewById(R.id.my_content_view1);
		// The guide overlay is added on a start, unless one is still shown, until one of its taps
		// stores isFirstUse2 = false. It needs the content view's parent to be a FrameLayout.
		if (sp.getBoolean("isFirstUse2", true) && view.getRootView().findViewById(R.id.guide_take_pic1) == null) {
			final ViewParent viewParent = view.getParent();
			if (viewParent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) viewParent;
				final View guideImage = LayoutInflater.from(TakePciActivity.this).inflate(R.layout.take_pic_guide, null);
				// guide_take_pic1 is also the id checked above to tell whether an overlay is
				// already on screen.
				TextView takeView = (TextView) guideImage.findViewById(R.id.guide_take_pic1);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				guideImage.setLayoutParams(params);
				//拍照
				takeView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The take label removes the overlay, shoots at once and records that the
						// guide was seen; commit writes the preference synchronously.
						frameLayout.removeView(guideImage);
						takePic();
						sp.edit().putBoolean("isFirstUse2", false).commit();
					}
				});
				//清除显示
				guideImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						frameLayout.removeView(guideImage);
						sp.edit().putBoolean("isFirstUse2", false).commit();
					}
				});
				
				frameLayout.addView(guideImage);
			}
		}
	}
	
	/**
	 * 拍照
	 */
	private void takePic() {
		// Same capture path as the take button's shooting branch, used from the guide overlay; it
		// does nothing once both photos are held, and it never saves.
		if (!hasTokenBack || !hasTokenFront) {
			if (mCamera != null && !isTaking) {
				isTaking = true;
				if ("auto".equals(mCamera.getParameters().getFocusMode()) || "macro".equals(mCamera.getParameters().getFocusMode())) {
					if(isFlushOn && !hasTokenBack){
						Parameters parameters = mCamera.getParameters();
						parameters.setFlashMode("torch");//开启闪光灯
						mCamera.setParameters(parameters);
					}else{
						Parameters parameters = mCamera.getParameters();
						parameters.setFlashMode("off");//关闭闪光灯
						mCamera.setParameters(parameters);
					}
					
					mCamera.autoFocus(new Camera.AutoFocusCallback() {
						
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							Camera.Parameters params = camera.getParameters();
							List<Camera.Size> sizes = params.getSupportedPictureSizes();
							Camera.Size size = getSuitSize(sizes);
							params.setPictureSize(size.width, size.height);
							params.setJpegQuality(100);
							camera.setParameters(params);
							camera.takePicture(null, null, jpeg);
						}
					});
				}else {
					Parameters parameters = mCamera.getParameters();
					Camera.Size size = getSuitSize(parameters.getSupportedPictureSizes());
					parameters.setPictureSize(size.width, size.height);
					parameters.setJpegQuality(100);
					mCamera.setParameters(parameters);
					mCamera.takePicture(null, null, jpeg);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling is left entirely to the default.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back does not finish by default;
		// GuardLauncher.checkActivity handles the press.
		GuardLauncher.checkActivity(this);
	}
	
}
