/*
 * Base fragment that, each time its view is created, initializes the shared ImageLoader singleton
 * with a weak-reference memory cache limited to the screen width. It also builds display options
 * for subclasses to use when loading images. The view itself comes from Fragment's default, so
 * subclasses override onCreateView and must call super to get this setup. It also provides the
 * same dialog helpers as BaseActivity.
 */
package com.android.microradio.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.microradio.application.MyApplication;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BaseFragment extends Fragment implements View.OnClickListener{

	public ImageLoader loader = ImageLoader.getInstance();
	public DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This is 0 when MyApplication.getScreenSize has not run yet.
		int size = MyApplication.phonewidth;
		
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
        	.memoryCacheExtraOptions(size, size)
			.memoryCache(new WeakMemoryCache())
			.build();
		// The loader is a process-wide singleton, so this configuration is shared with every other
		// fragment.
		loader.init(configuration);
		// RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT downsamples large
		// images by an integer factor. Images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisc(true)
			.resetViewBeforeLoading(false)
			.build();
		
		// Fragment's default returns null, so a subclass that relies on this gets no view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(View view, int id) {
		return (T) view.findViewById(id);
	}
	
	protected Dialog initDialog(String msg) {
		Dialog mDialog = ProgressDialog.show(getActivity(), null, msg);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(true);
		return mDialog;
	}
	
	protected void closeDialog(Dialog mDialog) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
}
