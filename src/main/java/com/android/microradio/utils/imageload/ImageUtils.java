/*
 * Both methods act on one Options object that the caller passes to BitmapFactory twice, the first
 * time only to fill outWidth and outHeight.
 */
package com.android.microradio.utils.imageload;

import android.graphics.BitmapFactory.Options;

/**
 * 按像素总数压缩图片：先getOptions()只读尺寸解码一次，再resetOptions()后正式解码
 */
public class ImageUtils {

	/**
	 * 只读取图片尺寸的解码参数
	 */
	public static Options getOptions() {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		return opts;
	}

	/**
	 * 根据读到的尺寸设置采样率（2的幂），使解码后的像素数不超过maxNumOfPixels
	 */
	public static void resetOptions(Options opts, int maxNumOfPixels) {
		int sampleSize = 1;
		// Example: 4000×3000 with cap 1000000 tries 1 (12M), 2 (3M), then 4 (750000) and keeps 4;
		// the long cast keeps the product from overflowing int.
		while ((long) (opts.outWidth / sampleSize) * (opts.outHeight / sampleSize) > maxNumOfPixels) {
			sampleSize *= 2;
		}
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = false;
	}
}
