/*
 * Adapter base that sets up the shared Universal Image Loader singleton, with default settings if
 * nothing has set it up yet. It builds one display option set that subclass rows pass when loading
 * images. The static get caches each row's child views by id in that row view's tag.
 */
package com.android.microradio.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 适配器基类:子类只需实现getCount和getView
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	public MyBaseAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// 还没有初始化过时用默认配置初始化
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
		// pixel and drops alpha.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisc(true)
			.resetViewBeforeLoading(false)
			.build();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so a subclass that needs getItem must override it.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ViewHolder:子view按id缓存在convertView的tag中
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row view's tag must be this cache or unset; a tag of another type set elsewhere
		// makes this cast throw.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			// The first lookup of an id walks the view tree; later calls on the same row view are
			// answered from the SparseArray.
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}

	protected int getColor(int resId) {
		return context.getResources().getColor(resId);
	}
}
