/*
 * Gives each of the four image-loading events an empty body, so passing an instance directly to
 * the loader makes it ignore starts, failures, completions and cancellations alike.
 */
package com.android.microradio.model;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * ImageLoadingListener的空实现,子类只重写需要的方法
 */
public class ImageLoadingListenerAdapter implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	/**
	 * The failure reason is discarded here, so a subclass that must report errors overrides this.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	/**
	 * The loaded bitmap is dropped unless a subclass overrides this.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
