/*
 * Wraps the Universal Image Loader singleton: each constructor sets the singleton up with default
 * settings if nothing has yet. Each display call builds options from this instance's cache flag
 * and pixel cap. A post-processor applies the cap after decoding and shrinks the bitmap in
 * proportion. Separately, createNewPic writes a drawable resource to disk as a PNG.
 */
package com.android.microradio.utils.imageload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 图片加载，交给Universal Image Loader完成
 */
public class ImageLoader {
	/** 是否缓存到内存和SD卡 */
	private boolean isCache;
	/** 图片最大像素数 */
	private int maxNumOfPixels;

	public ImageLoader(Context context) {
		// Caching is off unless asked for.
		this(context, false);
	}

	public ImageLoader(Context context, boolean isCache) {
		this.isCache = isCache;
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (!loader.isInited()) {
			// The application context is used, so the long-lived singleton keeps no reference to
			// an activity passed in.
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	/**
	 * Returns this for chaining; until this is called the cap is 0, which scales every image to
	 * 1×1, so set it before DisplayImage.
	 */
	public ImageLoader setMaxNumOfPixels(int maxNumOfPixels) {
		this.maxNumOfPixels = maxNumOfPixels;
		return this;
	}

	/**
	 * 加载网络图片到imageView，像素数超过maxNumOfPixels时等比缩小
	 */
	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(isCache).cacheOnDisk(isCache)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						// Scaling each side by the square root of cap/area brings the area down to
						// the cap. Example: cap 240000 and a 1200×800 bitmap give sqrt(0.25) =
						// 0.5, so 600×400.
						double scale = Math.sqrt((double) maxNumOfPixels / bitmap.getWidth() / bitmap.getHeight());
						if (scale >= 1) {
							return bitmap;
						}
						// Math.max keeps each side at least 1 pixel, since createScaledBitmap
						// rejects a size of 0.
						return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
								Math.max(1, (int) (bitmap.getHeight() * scale)), true);
					}
				}).build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * 把图片资源保存为folder下的PNG文件
	 * @param name 文件名（不含扩展名），为null时用资源名
	 * @return 文件路径，保存失败返回null
	 */
	public String createNewPic(Context context, String folder, String name, int resId) {
		File dir = new File(folder);
		// The mkdirs result is ignored; a folder that already exists is fine, and a failure shows
		// up as an IOException when the file is opened.
		dir.mkdirs();
		// A file of the same name in the folder is overwritten.
		File file = new File(dir, (name == null ? context.getResources().getResourceEntryName(resId) : name) + ".png");
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// The quality value has no effect for PNG, which is lossless.
			bitmap.compress(CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getAbsolutePath();
	}
}
