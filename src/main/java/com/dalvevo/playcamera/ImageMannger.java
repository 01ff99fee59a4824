/*
 * Finds the .png files in a MyPictures folder on external storage and decodes them as bitmaps off
 * the UI thread. It keeps thumbnails and full-size images in two separate in-memory caches.
 * getPaths fills the shared path list, which loadImage and getPath then index by grid position.
 * Thumbnails are decoded at reduced size and handed back through the OnLoadImage listener, so that
 * listener must be set before loadImage runs. Full-size images are scaled to the screen and set
 * directly on the given ImageView.
 */
package com.dalvevo.playcamera;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.dalvevo.playcamera.ui.MainActivity;
import com.dalvevo.playcamera.ui.ShowPicActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 图片资源管理类
 */
@SuppressLint("NewApi")
public class ImageMannger {
	private static LruCache<String,Bitmap> gridBitmaps;
	private static LruCache<String,Bitmap> gallyBitmaps;
	private static ImageMannger instance;
	/**
	 * Filled by getPaths, so it stays empty until getPaths is called; positions passed to
	 * loadImage and getPath index this list.
	 */
	public List<String> paths = new ArrayList<String>();
	//设置接口
	private OnLoadImage onLoadImage;
	public void setOnLoadImageLisenter(MainActivity listener){
		this.onLoadImage = listener;
	}
	public static ImageMannger getInstance(){
		if(instance == null){
			instance = new ImageMannger();
		}
		return instance;
	}
	
	private   ImageMannger(){
		// With no sizeOf override, LruCache counts each entry as 1, so these limits mean six
		// thumbnails and one full-size image; loading a new full image evicts the previous one.
		gridBitmaps = new LruCache<String, Bitmap>(6);
		gallyBitmaps = new LruCache<String, Bitmap>(1);
	}
	
	@SuppressLint("NewApi")
	public void loadImage(int position,MainActivity.viewHolder holder){
		// On a cache miss the placeholder is shown and decoding runs in the background; the task
		// does not set the image itself but reports through the listener.
		if(gridBitmaps.get(paths.get(position)) == null){
			holder.img.setBackgroundDrawable(null);
			holder.img.setImageResource(R.drawable.image_loading);
			new loadImageAnyc().execute(position,paths.get(position),holder);
		}else{
			holder.img.setImageBitmap(gridBitmaps.get(paths.get(position)));
		}
	}
	class loadImageAnyc extends AsyncTask<Object,String,Bitmap>{
		int position;
		String path;
		MainActivity.viewHolder holder;
		@Override
		protected Bitmap doInBackground(Object... params) {
			position = (Integer) params[0];
			path = (String) params[1];
			holder = (MainActivity.viewHolder) params[2];
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of each dimension, so a 4000x3000 file becomes a 1000x750
			// bitmap.
			options.inSampleSize = 4;
			Bitmap bmp = BitmapFactory.decodeFile(path, options);

			if(bmp!=null){
				gridBitmaps.put(path, bmp);
			}
			return bmp;
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread and receives the bitmap, or null when the file could not be
			// decoded.
			onLoadImage.onLoadImageSuccessed(result,holder,position);
			super.onPostExecute(result);
		}
		
	}
	public Bitmap getBitmapByPath(String path){
		return gallyBitmaps.get(path);
	}
	public String getPath(int position){
		return paths.get(position);
	}
	/**
	 * 从大图缓存中删除对应的bitmap
	 * @param path
	 */
	public void removeBitmapBypath(String path){

		gallyBitmaps.remove(path);
	}
	private List<String> getAllImgPath(){
		List<String> imgPaths = new ArrayList<String>();
		if(Environment.getExternalStorageDirectory() == null){
			imgPaths = null;
		}else{
				// Only names ending exactly in .png are collected, and the folder is created if
				// absent; an empty or missing folder yields an empty list.
				String dirpath = Environment.getExternalStorageDirectory()+"/MyPictures/";
				File dirFile = new File(dirpath);
				if(!dirFile.exists()){
					dirFile.mkdirs();	
				}
				File[] lists = dirFile.listFiles();
				if(lists!=null&&lists.length>0){
					for(int i = 0; i < lists.length;i++){				 
						if(lists[i].getName().endsWith(".png")){
							imgPaths.add(lists[i].getPath());								
						}
					}
				}
			}	
		return imgPaths;
	}
	
	public List<String> getPaths() {
		paths = getAllImgPath();		
		return paths;		
	}
	 ////为了保证画面满屏展示，需要knowledge以下dpi
	private Matrix fitHeight() {
		Matrix matrix = new Matrix();
		float fitHeight = ((float) ShowPicActivity.screenHeight / (ShowPicActivity.screenHeight - ShowPicActivity.densityDPI * 76 / 160));
		float[] values = {1.0f, .0f, .0f, 
						  .0f, fitHeight, 0, 
						  .0f, .0f,    1};
		matrix.setValues( values );
		return matrix;
	}
	private Matrix fitWH(Bitmap target) {
		Matrix matrix = new Matrix();
		float scale_x = (float)ShowPicActivity.screenWidth / target.getWidth();
		// Uses the height left after subtracting 76 density-independent units converted to pixels;
		// with screenHeight 1920 and densityDPI 480 that is 1920 - 228 = 1692. Width and height
		// scale independently, so the aspect ratio is not kept.
		float scale_y = (float)(ShowPicActivity.screenHeight - ShowPicActivity.densityDPI*(47+29)/160) / target.getHeight();
		float[] values = {scale_x, 0, 0, 0, scale_y, 0, 0, 0, 1};
		matrix.setValues( values );
		return matrix;
	}
	public void LoadBitmap2ImageView(String path, ImageView v,boolean isFullScreen,int position){
		new loadBitmap2View().execute(path,v,isFullScreen,position);
	}
	class loadBitmap2View extends AsyncTask<Object, String, Bitmap>{
		boolean isFullscreen = false;
		int position;
		ImageView holder;
		String path ;
		@Override
		protected Bitmap doInBackground(Object... params) {
			path = (String)params[0];
			holder = (ImageView) params[1];
			isFullscreen = (Boolean) params[2];
			position = (Integer) params[3];
			// tag_second is true while the full image is loading and is set back to false once it
			// has been shown.
			holder.setTag(R.id.tag_second, true);
			Bitmap bmp = BitmapFactory.decodeFile(path);
			if(bmp!=null){
				gallyBitmaps.put(path, bmp);
			}
			return bmp;
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result!=null){
				if(holder!=null){
					holder.setImageBitmap(Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), fitWH(result), true));
					holder.setTag(R.id.tag_second, false);
				}
				
				super.onPostExecute(result);
		}
		}
	}
}
